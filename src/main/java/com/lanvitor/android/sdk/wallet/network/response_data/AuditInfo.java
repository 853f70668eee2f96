/*
 * Holds a member's verification state as public fields and answers questions about it. memberType
 * selects the branch: 1 is checked against the personal state and 2 against the business state.
 * Any other value makes every boolean check false.
 */
package com.lanvitor.android.sdk.wallet.network.response_data;

import java.io.Serializable;

public class AuditInfo implements Serializable {

    public UserInfo userInfo;
    public PersonRealNameState personRealNameState;
    public BusinessRealNameState businessRealNameState;
    public int memberType;

    /**
     * 获取手机号
     *
     * @return 手机号
     */
    public String getPhone() {
        // The three user getters read only userInfo, whatever the member type, and return null
        // when userInfo is absent.
        return userInfo != null ? userInfo.phone : null;
    }

    /**
     * 获取身份证号
     *
     * @return 身份证号
     */
    public String getIdNumber() {
        return userInfo != null ? userInfo.idNumber : null;
    }

    /**
     * 获取真实姓名
     *
     * @return 真实姓名
     */
    public String getRealName() {
        return userInfo != null ? userInfo.realName : null;
    }

    /**
     * 是否已经进行认证
     *
     * @return 已认证: true; 未认证: false
     */
    public boolean isAuthenticated() {
        // Example: memberType 2 with shopCertifyStatus 1 is authenticated even when
        // personRealNameState is null, while memberType 1 needs hasPersonAuth == 1.
        return (memberType == 1 && personRealNameState != null && personRealNameState.hasPersonAuth()) ||
                (memberType == 2 && businessRealNameState != null && businessRealNameState.shopCertifyStatus == 1);
    }

    public String getBusinessProtocol() {
        // Returns toUrl of the business state, or null when that state is absent.
        return businessRealNameState != null ? businessRealNameState.toUrl : null;
    }

    /**
     * 是否是企业用户
     *
     * @return true: 是企业用户; false: 是个人用户
     */
    public boolean isCompanyType() {
        return memberType == 2;
    }

    /**
     * 是否已经进行公司认证
     *
     * @return true: 是； false: 否
     */
    public boolean hasNewAuth() {
        // Same test as the company branch of isAuthenticated.
        return memberType == 2 && businessRealNameState != null && businessRealNameState.shopCertifyStatus == 1;
    }

    /**
     * 是否需要进行公司认证
     *
     * @return true: 需要 ; false: 不需要
     */
    public boolean needCompanyAuth() {
        // Reads hasShopAuth, not shopCertifyStatus; a missing business state gives false.
        return memberType == 2 && businessRealNameState != null &&
                businessRealNameState.hasShopAuth == 0;

    }

    /**
     * 是否已经授权车行
     *
     * @return true: 已经授权; false: 未授权
     */
    public boolean hasOperateAuth() {
        // Tests hasShopAuth, not the hasOperateAuth field. A value of 1 gives true here, 0 makes
        // needCompanyAuth true instead, and other values make both false.
        return memberType == 2 && businessRealNameState != null
                && businessRealNameState.hasShopAuth == 1;

    }

    public static class UserInfo implements Serializable {
        public String userId;
        public String phone;
        public String realName;
        public String idNumber;
    }

    public static class PersonRealNameState implements Serializable {
        public String userId;
        public String phone;
        public String realName;
        public String idNumber;
        public int hasPersonAuth;

        public boolean hasPersonAuth() {
            return hasPersonAuth == 1;
        }
    }

    public static class BusinessRealNameState implements Serializable {
        public int hasOperateAuth;
        public int shopCertifyStatus;
        public String shopCode;
        public int hasShopAuth;
        public String toUrl;
        public String toShopAuthUrl;
    }
}
