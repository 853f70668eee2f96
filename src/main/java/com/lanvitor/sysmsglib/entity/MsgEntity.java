/*
 * A plain serializable holder whose public fields are read and set directly; it has no behaviour
 * of its own.
 */
package com.lanvitor.sysmsglib.entity;

import java.io.Serializable;

/**
 * One message of v1/message/list: its card, whether it was clicked, and the trace reported when it is opened.
 */
public class MsgEntity implements Serializable {
    public Long messageId;
    public String timeDisplay;
    public String traceId;
    public boolean isClick;
    public CardEntity cardDef;
}
