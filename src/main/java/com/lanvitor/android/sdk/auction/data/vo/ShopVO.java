/*
 * Serializable shop record of five string fields, including addresscall and phone, with no
 * behaviour.
 */
package com.lanvitor.android.sdk.auction.data.vo;

/**
 * 店铺
 *
 * 1.名字
 * 2.地址
 * 3.电话
 */
public final class ShopVO implements java.io.Serializable {

    public String id;
    public String logo;
    public String name;
    public String addresscall;
    public String phone;
}
