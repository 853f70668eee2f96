/*
 * A serializable holder of one array field, which stays null until it is set.
 */
package com.lanvitor.sysmsglib.entity;

import java.io.Serializable;

/**
 * The data of v1/message/type: the message types.
 */
public class TypeWrapperEntity implements Serializable {
    public TypeEntity[] list;
}
