/*
 * A serializable user profile, filled field by field by UserInfoDTO.transform; every field keeps
 * its default value until that copy runs.
 */
package com.lanvitor.auctioncloud.data.vo;

import java.io.Serializable;

public class UserInfoVO implements Serializable {
    public String iid;
    public String shopCode;
    public int creditScore;
    public boolean paimaiActive;
    public int authenticate;
    public String name;
    public String realName;
    public String cheniuId;
    public String headUrl;
    public String phone;
    public String introduce;
    public String idNumber;

}
