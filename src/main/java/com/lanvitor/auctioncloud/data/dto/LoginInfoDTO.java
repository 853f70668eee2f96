/*
 * Carries the fields of a login response and converts them into a LoginInfoVO, renaming reg_phone
 * to registerPhone on the way.
 */
package com.lanvitor.auctioncloud.data.dto;

import android.text.TextUtils;

import com.lanvitor.auctioncloud.CloudApplication;
import com.lanvitor.auctioncloud.data.vo.LoginInfoVO;
import com.lanvitor.cloud.yuntongpai.R;

import java.io.Serializable;

import retrofit2.ext.Transformable;

public class LoginInfoDTO implements Serializable, Transformable<LoginInfoVO> {
    public long id;
    public String phone;
    public String token;
    public String reg_phone;

    @Override
    public LoginInfoVO transform() {
        LoginInfoDTO data = this; // the server wraps once: StdResponse.data is this object
        // A missing or empty token counts as a failed login: transform throws a
        // NullPointerException with the localized data_exception message instead of returning a
        // partly filled VO.
        if (data == null || TextUtils.isEmpty(data.token)) {
            throw new NullPointerException(CloudApplication.getInstance().getString(R.string.data_exception));
        } else {
            LoginInfoVO vo = new LoginInfoVO();
            vo.id = data.id;
            vo.token = data.token;
            vo.phone = data.phone;
            vo.registerPhone = data.reg_phone;
            return vo;
        }
    }
}
