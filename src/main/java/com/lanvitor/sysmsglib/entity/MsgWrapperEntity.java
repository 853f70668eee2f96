/*
 * A serializable wrapper with one list field, read and set directly, with no logic.
 */
package com.lanvitor.sysmsglib.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The data of v1/message/list: one page of messages.
 */
public class MsgWrapperEntity implements Serializable {
    public List<MsgEntity> list;
}
