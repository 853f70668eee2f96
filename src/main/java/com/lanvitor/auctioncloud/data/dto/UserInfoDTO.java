/*
 * Holds user profile fields in their response naming (snake case) and copies each one into a
 * UserInfoVO under a camel-case name, one assignment per field.
 */
package com.lanvitor.auctioncloud.data.dto;

import com.lanvitor.auctioncloud.CloudApplication;
import com.lanvitor.auctioncloud.data.vo.UserInfoVO;
import com.lanvitor.cloud.yuntongpai.R;

import java.io.Serializable;

import retrofit2.ext.Transformable;

public class UserInfoDTO implements Serializable, Transformable<UserInfoVO> {
    public String iid;
    public String shop_code;
    public int credit_score;
    public boolean paimai_active;
    public int authenticate;
    public String name;
    public String real_name;
    public String cheniu_id;
    public String head_url;
    public String phone;
    public String id_number;
    public String introduce;


    @Override
    public UserInfoVO transform() {
        UserInfoDTO data = this; // the server wraps once: StdResponse.data is this object
        if (data == null) {
            throw new NullPointerException(CloudApplication.getInstance().getString(R.string.data_exception));
        } else {
            // Every field is copied without checks, so null strings and zero or false primitives
            // pass straight through. A field added here must also be added to UserInfoVO and
            // assigned below, or it is silently dropped.
            UserInfoVO vo = new UserInfoVO();
            vo.creditScore = data.credit_score;
            vo.authenticate = data.authenticate;
            vo.shopCode = data.shop_code;
            vo.headUrl = data.head_url;
            vo.idNumber = data.id_number;

            vo.name = data.name;
            vo.cheniuId = data.cheniu_id;
            vo.iid = data.iid;
            vo.realName = data.real_name;
            vo.paimaiActive = data.paimai_active;
            vo.phone = data.phone;

            vo.introduce = data.introduce;
            return vo;
        }
    }
}
