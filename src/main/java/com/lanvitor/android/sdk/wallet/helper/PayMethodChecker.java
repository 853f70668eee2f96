/*
 * Decides, per payment-method id, whether a method can be offered and, if not, what message to
 * show. isPayMethodAvailable answers yes or no from SDK presence, the WeChat check and the cached
 * POS flag. getPayMethodUnavailableReason repeats similar checks against the cached wallet info
 * and the order amount, and returns null when nothing blocks the method. Only the reason method
 * looks at balance and the current user, so the two can disagree for the same id.
 */
package com.lanvitor.android.sdk.wallet.helper;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alipay.sdk.app.PayTask;
import com.fenvetix.cashier.ui.core.FenvetixPayment;
import com.lanvitor.android.sdk.wallet.WalletSdk;
import com.lanvitor.android.sdk.wallet.model_helper.WalletDataManager;
import com.lanvitor.android.sdk.wallet.model_helper.items.MyWalletInfo;
import com.lanvitor.android.sdk.wallet.model_helper.items.PayMethodInfo;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 帮助判断支付方式是否可用
 */

public final class PayMethodChecker {
    /**
     * Returns false for any id outside 1 to 6. Ids 5 and 6 are always reported available here,
     * whatever the balance.
     */
    public static boolean isPayMethodAvailable(@NonNull PayMethodInfo payMethod) {
        boolean isAvailable = true;

        // 6: wallet balance, 2: WeChat, 1: Alipay, 3/4: Fenvetix
        if (payMethod.getIndexId() == 6L) {
            isAvailable = true;
        } else if (payMethod.getIndexId() == 2L) {
            // The SDK check runs first, so PayUtils.checkWxPayAvailable() is never reached when
            // the WeChat classes are absent; only a zero result counts as usable.
            isAvailable = isWechatSdkPresent() && PayUtils.checkWxPayAvailable() == 0;
        } else if (payMethod.getIndexId() == 1L) {
            isAvailable = isAlipaySdkPresent();
        } else if (payMethod.getIndexId() == 3L) {
            // Ids 3 and 4 share the same rule: the Fenvetix SDK is present and POS is active on the
            // cached wallet info.
            isAvailable = isFenvetixSdkPresent() && WalletDataManager.getInstance().getWalletInfo().isPosActive();
        } else if (payMethod.getIndexId() == 4L) {
            isAvailable = isFenvetixSdkPresent() && WalletDataManager.getInstance().getWalletInfo().isPosActive();
        } else if (payMethod.getIndexId() == 5L) {
            isAvailable = true;
        } else {
            isAvailable = false;
        }

        return isAvailable;
    }

    public static boolean isFenvetixSdkPresent() {
        boolean isPresent = false;
        try {
            // Resolving the class literal forces the class to load; if the SDK is not packaged,
            // the VM throws NoClassDefFoundError, which turns into false. The WeChat and Alipay
            // probes work the same way.
            FenvetixPayment.class.getSimpleName();
            isPresent = true;
        } catch (NoClassDefFoundError e) {
            isPresent = false;
        }
        return isPresent;
    }

    public static boolean isWechatSdkPresent() {
        boolean isPresent = false;
        try {
            WXAPIFactory.class.getSimpleName();
            isPresent = true;
        } catch (NoClassDefFoundError e) {
            isPresent = false;
        }
        return isPresent;
    }

    public static boolean isAlipaySdkPresent() {
        boolean isPresent = false;
        try {
            PayTask.class.getSimpleName();
            isPresent = true;
        } catch (NoClassDefFoundError e) {
            isPresent = false;
        }
        return isPresent;
    }

    @Nullable
    public static String getPayMethodUnavailableReason(@NonNull PayMethodInfo payMethod, long amountInCents) {
        String reason = null;

        if (payMethod.getIndexId() == 6L) {
            MyWalletInfo myWalletInfo = WalletDataManager.getInstance().getWalletInfo();
            // DEFAULT is compared by identity as the marker for unloaded wallet info, so a real
            // zero balance still reaches the amount check. Example: balance 500 against amount
            // 1000 gives the top-up text, while equal values give null.
            if (myWalletInfo == MyWalletInfo.DEFAULT) {
                reason = "无法获取账户余额";
            } else if (myWalletInfo.getBalance() < amountInCents) {
                reason = "可用余额:" + MoneyUtils.toString(myWalletInfo.getBalance()) + "，请充值";
            }
        } else if (payMethod.getIndexId() == 2L) {
            if (!isWechatSdkPresent()) {
                reason = "暂不支持微信支付";
            } else if (PayUtils.checkWxPayAvailable() != 0) {
                reason = "您未安装微信，暂无法使用";
            } else if (WalletSdk.getInstance().getCurrentUser() == null) {
                reason = "暂不支持微信支付";
            }
        } else if (payMethod.getIndexId() == 1L) {
            if (!isAlipaySdkPresent()) {
                reason = "暂不支持支付宝支付";
            }
        } else if (payMethod.getIndexId() == 3L) {
            if (!isFenvetixSdkPresent()) {
                reason = "暂不支持拉卡拉支付";
            } else {
                MyWalletInfo myWalletInfo = WalletDataManager.getInstance().getWalletInfo();
                if (myWalletInfo == MyWalletInfo.DEFAULT) {
                    reason = "无法获取POS开通状态";
                } else if (!myWalletInfo.isPosActive()) {
                    reason = "未开通POS机，请先开通";
                }
            }
        } else if (payMethod.getIndexId() == 4L) {
            if (!isFenvetixSdkPresent()) {
                reason = "暂不支持拉卡拉支付";
            } else {
                MyWalletInfo myWalletInfo = WalletDataManager.getInstance().getWalletInfo();
                if (myWalletInfo == MyWalletInfo.DEFAULT) {
                    reason = "无法获取POS开通状态";
                } else if (!myWalletInfo.isPosActive()) {
                    reason = "未开通POS机，请先开通";
                }
            }
        } else if (payMethod.getIndexId() == 5L) {

        }

        return reason;
    }
}
