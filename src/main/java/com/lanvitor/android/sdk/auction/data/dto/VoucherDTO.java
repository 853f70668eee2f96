/*
 * Maps a voucher response into a VoucherVO. The response wraps a nested voucher of this same type,
 * and transform reads only that nested object and its order, so the top-level scalar fields are
 * never copied. A missing voucher or order throws NullPointerException with 获取数据异常.
 */
package com.lanvitor.android.sdk.auction.data.dto;

import com.lanvitor.android.sdk.auction.data.vo.VoucherVO;

import java.io.Serializable;

import retrofit2.ext.Transformable;

public class VoucherDTO implements Serializable, Transformable<VoucherVO> {

    public VoucherDTO voucher;

    public String state;
    public String recipient;
    public String online_amount;
    public String offline_amount;
    public Order order;
    public String remark;
    public String created_at;
    public String[] voucher_images;

    @Override
    public VoucherVO transform() {
        if (voucher == null || voucher.order == null) {
            throw new NullPointerException("获取数据异常");
        }
        VoucherVO vo = new VoucherVO();
        vo.state = voucher.state;
        vo.recipient = voucher.recipient;
        vo.onlineAmount = voucher.online_amount;
        vo.offlineAmount = voucher.offline_amount;
        vo.remark = voucher.remark;
        vo.createdAt = voucher.created_at;
        vo.voucherImages = voucher.voucher_images;
        // Identity and prices come from the order, not the voucher, so the view's id is the order
        // id.
        vo.id = voucher.order.id;
        vo.orderCode = voucher.order.order_code;
        vo.strikePrice = voucher.order.strike_price;
        vo.checkoutPrice = voucher.order.checkout_price;
        return vo;
    }

    static class Order implements Serializable {
        public int id;
        public String order_code;
        public String strike_price;
        public String checkout_price;
    }
}
