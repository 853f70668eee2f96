/*
 * Serializable holder for a trade's contact details, remark, date and code, filled through
 * setters.
 */
package com.fenvetix.cashier.datadefine;

import java.io.Serializable;

public class TradeInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps previously serialized instances readable after compatible
     * changes to the class.
     */
    private static final long serialVersionUID = 6799883456641266417L;
    private String address; // 地址
    private String name; // 姓名
    private String phone; // 电话
    private String remark;
    private String date;
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getRemark() {
        return remark;
    }

    public String getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Resets every field to an empty string rather than null, so getters return "" after clear()
     * while fields never set on a new instance return null.
     */
    public void clear() {
        this.address = "";
        this.name = "";
        this.phone = "";
        this.remark = "";
        this.code = "";
        this.date = "";
    }
}
