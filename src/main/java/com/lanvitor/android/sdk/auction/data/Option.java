/*
 * Extends the wallet option (display text plus submitted value) with four plain optional fields.
 * The no-arg constructor leaves everything unset. The two-argument constructor hands label and
 * value to the wallet option constructor and leaves the four extra fields null.
 */
package com.lanvitor.android.sdk.auction.data;

/**
 * 筛选/选择项: 钱包的选项 (显示文字和提交的值), 品牌等还带图标、首字母和摘要
 */
public class Option extends com.lanvitor.android.sdk.wallet.api.model.Option {
    private String iconUrl;
    private String keyword;
    private String summary;
    private String type;

    public Option() {
    }

    public Option(String label, String value) {
        super(label, value);
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
