/*
 * Serializable card description: the adapter items pick a renderer from cardType ("text" or
 * "picText") together with isShowFooter, read the header and body strings, and use the footer text
 * and colour.
 */
package com.lanvitor.sysmsglib.entity;

import java.io.Serializable;
import java.util.Map;

public final class CardEntity implements Serializable {
    /**
     * Block and list bodies stay as untyped maps, one map per entry.
     */
    public Map<String, Object>[] bodyBlock;
    public String cardType;
    public String title;
    public String titleVice;
    public String titleViceRight;
    public String bodyText;
    public String bodyPicture;
    public String bodyLink;
    public String bodyLinkTemporary;
    public Map<String, Object>[] bodyList;
    /** false 的时候 footer 应该隐藏 */
    public boolean isShowFooter;
    public Footer footer;

    public static final class Footer implements Serializable{
        public String text;
        public String color;
        public String link;
        public String linkTemporary;
    }
}
