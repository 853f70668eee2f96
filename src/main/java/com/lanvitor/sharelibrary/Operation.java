/*
 * Base for share menu entries; subclasses supply the action in perform.
 */
package com.lanvitor.sharelibrary;

/**
 * 分享弹窗中的一个操作项: 图标 (资源 id 或图片地址), 文字, 点击时执行的动作
 */
public abstract class Operation {
    public CharSequence text;
    public int icon_drawable;
    public String icon_uri;

    public abstract void perform();
}
