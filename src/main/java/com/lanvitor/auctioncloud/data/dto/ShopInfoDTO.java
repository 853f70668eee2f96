/*
 * Holds shop fields from a response and copies them one to one into a ShopInfoVO.
 */
package com.lanvitor.auctioncloud.data.dto;

import com.lanvitor.auctioncloud.CloudApplication;
import com.lanvitor.auctioncloud.data.vo.ShopInfoVO;
import com.lanvitor.cloud.yuntongpai.R;

import java.io.Serializable;

import retrofit2.ext.Transformable;

public class ShopInfoDTO implements Serializable, Transformable<ShopInfoVO> {
    public String addresscall;
    public String id;
    public String logo;
    public String name;
    public String phone;
    public String location;

    @Override
    public ShopInfoVO transform() {
        // Only id is required. A null id throws a NullPointerException with the localized
        // data_exception text, while any other field may be null and is copied as it is.
        if (id == null) {
            throw new NullPointerException(CloudApplication.getInstance().getString(R.string.data_exception));
        } else {
            ShopInfoVO vo = new ShopInfoVO();
            vo.id = id;
            vo.addresscall = addresscall;
            vo.logo = logo;
            vo.name = name;
            vo.phone = phone;
            vo.location = location;
            return vo;
        }
    }

}
