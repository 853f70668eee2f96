/*
 * Describes one menu entry. Every shorter constructor except the title-only one chains to the
 * four-argument constructor, filling missing values with 0 or null.
 */
package com.lanvitor.android.webview.bean;

/**
 * 标题栏按钮或更多菜单的一项; iconRes 为 0 时用 iconUrl
 */
public class MenuItem {
    private int id;
    private String title;
    private String iconUrl;
    private int iconRes;

    public MenuItem() {
    }

    /**
     * Leaves iconUrl null and both ints 0, so the entry has no icon source.
     */
    public MenuItem(String title) {
        this.title = title;
    }

    public MenuItem(String title, String iconUrl) {
        // For example, new MenuItem("Share", url) gives id 0 and iconRes 0, so the icon comes from
        // url.
        this(0, title, iconUrl, 0);
    }

    public MenuItem(int id, String title, String iconUrl) {
        this(id, title, iconUrl, 0);
    }

    public MenuItem(int id, String title, int iconRes) {
        this(id, title, null, iconRes);
    }

    public MenuItem(int id, String title, String iconUrl, int iconRes) {
        this.id = id;
        this.title = title;
        this.iconUrl = iconUrl;
        this.iconRes = iconRes;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getIconRes() {
        return iconRes;
    }
}
