/*
 * Serializable message-type summary holding identifiers, level, icon, name and unread count, plus
 * a nested latest message with content, raw timestamp and display time.
 */
package com.lanvitor.sysmsglib.entity;

import java.io.Serializable;

public class TypeEntity implements Serializable {
    public LatestMessage latestMessage;
    public int unReadCount;
    public long id;
    public String level;
    public String code;
    public String icon;
    public String name;

    public static final class LatestMessage implements Serializable{
        public String content;
        public String timestamp;
        public String timeDisplay;
    }
}
