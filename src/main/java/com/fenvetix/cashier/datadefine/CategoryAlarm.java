/*
 * Record that CategoryAlarmStore saves and loads with Gson; each field is a JSON key of the same
 * name.
 */
package com.fenvetix.cashier.datadefine;

/**
 * 一类提醒: 标题, 内容, 每月第几天的几点几分, 是否每月重复
 */
public class CategoryAlarm {
    public String title;
    public String content;
    public int hour;
    public int minute;
    public int notifyDay;
    public boolean repeat;
}
