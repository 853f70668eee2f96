/*
 * Holds the login result for the app: token, phones and id.
 */
package com.lanvitor.auctioncloud.data.vo;

import java.io.Serializable;

public class LoginInfoVO implements Serializable {
    public String token;
    public String phone;
    public String registerPhone;
    public long id;
}
