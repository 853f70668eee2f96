/*
 * A plain serializable holder of shop details, filled by ShopInfoDTO.transform.
 */
package com.lanvitor.auctioncloud.data.vo;

import java.io.Serializable;

public class ShopInfoVO implements Serializable {
    public String id;
    public String addresscall;
    public String location;
    public String logo;
    public String name;
    public String phone;
}
