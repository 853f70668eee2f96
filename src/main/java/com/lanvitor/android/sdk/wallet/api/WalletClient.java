/*
 * Wallet endpoints on the niu service: listing, recognizing, verifying, binding and deleting bank
 * cards, payment-password checks, SMS and voice codes, and withdrawal copy and fees. Each method
 * builds a parameter map and calls requestObject (kind 1 form POST, 0 GET) or requestList, with
 * the model class for the data or null to keep only the ApiResponse. Methods without a Context
 * argument use the application from the Sdk config.
 */
package com.lanvitor.android.sdk.wallet.api;

import android.content.Context;

import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.sdk.wallet.api.model.BankCard;
import com.lanvitor.android.sdk.wallet.api.model.IdentifyBankCard;
import com.lanvitor.android.sdk.wallet.api.model.SupportBank;
import com.lanvitor.android.sdk.wallet.api.model.SupportBankInfo;
import com.lanvitor.android.sdk.wallet.api.model.WithdrawCopyWriter;
import com.lanvitor.android.sdk.wallet.api.model.WithdrawFee;

import java.util.HashMap;
import java.util.Map;

/**
 * 钱包接口: 银行卡、支付密码、短信验证码、提现文案与手续费
 */
public class WalletClient extends AbstractRestClient {
    private static WalletClient instance;

    /**
     * Shared instance, created on the first getInstance call.
     */
    public static WalletClient getInstance() {
        return instance == null ? (instance = new WalletClient()) : instance;
    }

    @Override
    protected String getBaseUrl() {
        return ApiUrls.niuBaseUrl + "/api";
    }

    /**
     * Sdk config must be set before any method that uses this runs.
     */
    private static Context app() {
        return Sdk.getConfig().getApplication();
    }

    /**
     * Takes alternating key/value arguments and drops pairs with a null value, so optional fields
     * are simply not sent. Example: params("pwd", "a", "id", null) yields {pwd=a}. Keys must be
     * Strings, and an odd number of arguments throws ArrayIndexOutOfBoundsException.
     */
    private static Map<String, Object> params(Object... pairs) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                params.put((String) pairs[i], pairs[i + 1]);
            }
        }
        return params;
    }

    /**
     * Gathers every SupportBank field the server may need, then lets the extra pairs replace keys
     * of the same name. Example: card(bank, "phone", p) sends p as "phone" even when bank holds
     * another number; an extra pair with a null value is dropped, so the bank's value stays. bank
     * must not be null.
     */
    private static Map<String, Object> card(SupportBank bank, Object... pairs) {
        Map<String, Object> params = params("bank_name", bank.getName(), "card_no", bank.getCardNo(), "real_name", bank.getRealName(),
                "id_number", bank.getIdCardNum(), "phone", bank.getPhoneNum(), "code", bank.getvCode(),
                "pwd", bank.getPwd(), "old_id", bank.getOld_id(), "result_id", bank.getResultId());
        params.putAll(params(pairs));
        return params;
    }

    public void getSupportBankInfo(Context context, ResponseCallback callback) {
        requestObject(context, 0, "v1/wallet/support_banks", null, SupportBankInfo.class, callback);
    }

    public void verifyBankCardWithIdentity(String verifyType, String cardNo, SupportBank bank, String phone,
                                           ResponseCallback callback) {
        // The explicit cardNo and phone replace the ones held in bank.
        requestObject(app(), 1, "v1/wallet/bank_cards/verify_identity",
                card(bank, "verify_type", verifyType, "card_no", cardNo, "phone", phone), null, callback);
    }

    /**
     * @param type "W" 可用于找回密码的卡, "N" 全部
     */
    public void listBankCards(Context context, String type, ResponseCallback callback) {
        // The response model is a ListResult of BankCard.
        requestList(context, "v1/wallet/bank_cards", params("type", type), BankCard.class, callback);
    }

    public void deleteBankCard(Context context, String password, String cardId, ResponseCallback callback) {
        requestObject(context, 1, "v1/wallet/bank_cards/delete", params("pwd", password, "id", cardId), null, callback);
    }

    public void getWithdrawCopyWriter(Context context, ResponseCallback callback) {
        requestObject(context, 0, "v1/wallet/withdraw/copywriter", null, WithdrawCopyWriter.class, callback);
    }

    public void checkWithdrawAmount(Context context, String amount, String bankName, ResponseCallback callback) {
        // The amount is sent as the given string; the result becomes a WithdrawFee.
        requestObject(context, 1, "v1/wallet/withdraw/fee", params("amount", amount, "bank_name", bankName),
                WithdrawFee.class, callback);
    }

    /**
     * @param type  "quickpay" 快捷支付, "yinshangW" 绑卡
     * @param extra 快捷支付为金额, 绑卡为身份证号
     */
    public void identifyBankCard(Context context, String cardNo, String type, String extra, ResponseCallback callback) {
        requestObject(context, 1, "v1/wallet/bank_cards/identify", params("card_no", cardNo, "type", type, "extra", extra),
                IdentifyBankCard.class, callback);
    }

    public void verifyBankCard(SupportBank bank, String phone, ResponseCallback callback) {
        // Only phone is replaced; every other field comes from bank.
        requestObject(app(), 1, "v1/wallet/bank_cards/verify", card(bank, "phone", phone), null, callback);
    }

    public void sendSmsCode(String phone, ResponseCallback callback) {
        requestObject(app(), 1, "v1/wallet/sms_code", params("phone", phone), null, callback);
    }

    public void sendVoiceCode(String phone, ResponseCallback callback) {
        requestObject(app(), 1, "v1/wallet/voice_code", params("phone", phone), null, callback);
    }

    public void verifyResetPwdCode(String code, ResponseCallback callback) {
        requestObject(app(), 1, "v1/wallet/password/verify_code", params("code", code), null, callback);
    }

    /**
     * data: {"r_code": 是否已设支付密码}
     */
    public void hasPassword(ResponseCallback callback) {
        requestObject(app(), 0, "v1/wallet/password", null, null, callback);
    }

    /**
     * 失败时 data: {"r_error_count": 已错次数}
     */
    public void verifyPassword(String password, ResponseCallback callback) {
        requestObject(app(), 1, "v1/wallet/password/verify", params("pwd", password), null, callback);
    }

    public void setPassword(String password, ResponseCallback callback) {
        requestObject(app(), 1, "v1/wallet/password", params("pwd", password), null, callback);
    }

    public void directModifyPassword(String password, ResponseCallback callback) {
        requestObject(app(), 1, "v1/wallet/password/modify", params("pwd", password), null, callback);
    }

    public void addBankCard(SupportBank bank, ResponseCallback callback) {
        // The server gets only the fields bank holds; null ones are left out of the request.
        requestObject(app(), 1, "v1/wallet/bank_cards", card(bank), null, callback);
    }
}
