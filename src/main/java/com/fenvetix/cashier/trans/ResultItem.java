/*
 * One display row. The two-string and three-string constructors differ in argument order: the
 * three-string form takes the note before the value.
 */
package com.fenvetix.cashier.trans;

import java.io.Serializable;

/**
 * 确认页, 账单和结果页的一行: 标题, 值, 是否突出; 三个字符串时为 标题, 说明, 值
 */
public class ResultItem implements Serializable {
    public final String label;
    public final String value;
    public final String note;
    public final boolean highlight;

    public ResultItem(String label, String value) {
        this(label, value, false);
    }

    public ResultItem(String label, String value, boolean highlight) {
        this.label = label;
        this.value = value;
        // Rows made without a note get an empty string rather than null.
        this.note = "";
        this.highlight = highlight;
    }

    public ResultItem(String label, String note, String value) {
        this.label = label;
        this.value = value;
        this.note = note;
        this.highlight = false;
    }

    @Override
    public String toString() {
        // The text form leaves out the note and the highlight flag.
        return label + " " + value;
    }
}
