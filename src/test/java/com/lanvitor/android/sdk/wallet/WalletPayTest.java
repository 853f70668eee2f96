package com.lanvitor.android.sdk.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.fenvetix.cashier.ui.core.BusinessCode;
import com.fenvetix.cashier.ui.core.FenvetixPayment;
import com.lanvitor.android.sdk.sdkbase.BuildType;
import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.sdk.sdkbase.UserSession;
import com.lanvitor.android.sdk.wallet.activity.ForgetPayPwdListActivity;
import com.lanvitor.android.sdk.wallet.activity.NewChargeMethodActivity;
import com.lanvitor.android.sdk.wallet.activity.PayActivity;
import com.lanvitor.android.sdk.wallet.activity.PayOrRechargeActivity;
import com.lanvitor.android.sdk.wallet.activity.TransResultActivity;
import com.lanvitor.android.sdk.wallet.activity.WXPayEntryActivity;
import com.lanvitor.android.sdk.wallet.api.model.PayPrepareInfo;
import com.lanvitor.android.sdk.wallet.api.model.PaymentInfo;
import com.lanvitor.android.sdk.wallet.dialogs.MyDialog;
import com.lanvitor.android.sdk.wallet.model_helper.WalletDataManager;
import com.lanvitor.android.sdk.wallet.model_helper.items.MyWalletInfo;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.CashierEndpoints;
import backend.StandInBackend;
import backend.WalletEndpoints;
import backend.WalletPayEndpoints;

@RunWith(RobolectricTestRunner.class)
public class WalletPayTest {
    private StandInBackend backend;
    private Application app;
    private Map<String, Object> wallet;

    @Before
    public void setUp() throws Exception {
        backend = WalletEndpoints.shared();
        WalletEndpoints.reset(backend);
        WalletPayEndpoints.install(backend);
        CashierEndpoints.install(backend);
        app = RuntimeEnvironment.getApplication();
        com.lanvitor.android.utils.ToastUtils.init(app);
        Sdk.init(app, BuildType.PROD, () -> new UserSession("7", "tok", "3", "13800000000"));
        WalletSdk.newBuilder().setWeixin("wxapp", "mch").setBusinessCode("YTP").setDebug(false).build();
        wallet = WalletEndpoints.wallet(backend);
        wallet.put(WalletEndpoints.PASSWORD, "135790");
        PayTask.result = PayTask.CANCELLED;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Clicks as a first click: the wallet's double-click guard remembers only the last view clicked. */
    private static void click(android.view.View view) {
        com.lanvitor.android.sdk.wallet.helper.ClickUtils.isFastDoubleClick(new android.view.View(view.getContext()));
        view.performClick();
    }

    private void loadWalletInfo() throws InterruptedException {
        WalletDataManager.getInstance().loadWalletInfo(null);
        await(() -> WalletDataManager.getInstance().getWalletInfo() != MyWalletInfo.DEFAULT);
    }

    /** The activity the app started last, created with its intent. */
    private <T extends Activity> T started(Class<T> type) throws InterruptedException {
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Opens the recharge screen the way the routers do, with the one channel the server offers, and submits. */
    private NewChargeMethodActivity recharge(String channel, long index, String amount) throws Exception {
        WalletPayEndpoints.channels(backend).clear();
        WalletPayEndpoints.channels(backend).add(WalletPayEndpoints.channel(channel, channel, index));
        NewChargeMethodActivity.startDefault(app);
        NewChargeMethodActivity screen = started(NewChargeMethodActivity.class);
        ((EditText) screen.findViewById(WalletResources.Id.et_amount)).setText(amount);
        await(() -> screen.findViewById(WalletResources.Id.tv_submit).isEnabled());
        click(screen.findViewById(WalletResources.Id.tv_submit));
        return screen;
    }

    /** Stands in WeChat's app: installed with WeChat's signature (as the opensdk checks it) and pay support. */
    private void installWeChat() throws Exception {
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[] {new Signature((String) signature.get(null))};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION",
                com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT);
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "PayUI");
        shadowOf(app.getPackageManager()).installPackage(weChat);
    }

    /** WeChat hands the pay result to the app's WXPayEntryActivity, the way its opensdk channel sends it. */
    private void deliverWeChatResult(PayReq req, int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = req.prepayId;
        resp.extData = req.extData;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.launchMode = 0;
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        Intent[] sent = new Intent[1];
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }

            @Override
            public void startActivity(Intent intent) {
                sent[0] = intent;
            }
        }, args);
        Robolectric.buildActivity(WXPayEntryActivity.class, sent[0]).setup();
    }

    @Test
    public void rechargePaysThroughWeChatAlipayThePosAndQuickPay() throws Exception {
        wallet.put(WalletEndpoints.POS_ACTIVE, true);
        wallet.put(WalletEndpoints.POS_BANK_CODE, "0102");
        wallet.put(WalletEndpoints.POS_BANK_NAME, "示例银行");
        loadWalletInfo();
        installWeChat();

        // WeChat: the order's prepay id goes to WeChat; its result comes back through WXPayEntryActivity
        NewChargeMethodActivity screen = recharge("WEIXIN", 2, "100");
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent toWeChat = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        PayReq req = new PayReq();
        req.fromBundle(toWeChat.getExtras());
        assertEquals("wxO1", req.prepayId);
        assertEquals("10000", WalletPayEndpoints.orders(backend).get(0).get("amountFens"));
        deliverWeChatResult(req, PayResp.ErrCode.ERR_USER_CANCEL);
        assertEquals(PaymentInfo.PAY_RESULT_CANCELED, PaymentInfo.getLastPaymentInfo().getPayResult());
        assertTrue(!screen.isFinishing());
        deliverWeChatResult(req, PayResp.ErrCode.ERR_OK);
        assertEquals(PaymentInfo.PAY_RESULT_SUCCESS, PaymentInfo.getLastPaymentInfo().getPayResult());
        assertTrue(screen.isFinishing());

        // Alipay: the order string goes to Alipay, which answers unpaid unless set
        screen = recharge("ALIPAY", 1, "50");
        await(() -> PaymentInfo.getLastPaymentInfo().getPayResult() == PaymentInfo.PAY_RESULT_CANCELED);
        assertEquals("out_trade_no=O2&total_fee=50.00", PayTask.orders.get(PayTask.orders.size() - 1));
        assertTrue(!screen.isFinishing());
        PayTask.result = "resultStatus={9000};memo={};result={}";
        screen = recharge("ALIPAY", 1, "50");
        NewChargeMethodActivity paid = screen;
        await(paid::isFinishing);

        // POS: the cashier opens a RECHARGE session; its result shows the result screen
        screen = recharge("POS", 3, "80");
        Activity entrance = started(com.fenvetix.cashier.ui.phone.common.BusinessEntranceActivity.class);
        assertEquals(BusinessCode.RECHARGE, FenvetixPayment.getInstance().getBusinessCode());
        FenvetixPayment.getInstance().notifySucceed("T1");
        TransResultActivity result = started(TransResultActivity.class);
        assertEquals("成功充值80元", ((TextView) result.findViewById(WalletResources.Id.tv_message)).getText().toString());
        entrance.finish();

        // quick pay: the amount with its fee goes to the quick-pay screen
        WalletPayEndpoints.channels(backend).clear();
        Map<String, Object> quick = WalletPayEndpoints.channel("QUICKPAY", "快捷支付", 5);
        quick.put("feeRate", 6);
        quick.put("feeType", 2);
        WalletPayEndpoints.channels(backend).add(quick);
        NewChargeMethodActivity.startDefault(app);
        screen = started(NewChargeMethodActivity.class);
        ((EditText) screen.findViewById(WalletResources.Id.et_amount)).setText("100");
        NewChargeMethodActivity fee = screen;
        await(() -> "含手续费0.60元".equals(((TextView) fee.findViewById(WalletResources.Id.tv_fee)).getText().toString()));
        assertEquals("100.60", ((TextView) fee.findViewById(WalletResources.Id.tv_indeed_pay_amount)).getText().toString());
        click(screen.findViewById(WalletResources.Id.tv_submit));
        Intent quickPay = shadowOf(screen).getNextStartedActivity();
        assertEquals(PayOrRechargeActivity.class.getName(), quickPay.getComponent().getClassName());
        assertEquals(10060L, quickPay.getLongExtra("key_amount", 0));
    }

    @Test
    public void anOrderIsPaidFromTheBalanceAfterThePasswordAndAWrongOneOffersForgotPassword() throws Exception {
        wallet.put(WalletEndpoints.BALANCE, "500.00");
        loadWalletInfo();
        PayPrepareInfo order = new PayPrepareInfo();
        order.setOrderId("A1");
        order.setMoney_amount("120.50");
        order.setBusiness_code("YTP");
        order.setSign("sig");
        order.setTrade_list("[]");
        order.setSeller_acc_type("1");
        PayActivity.start(app, order);
        PayActivity screen = started(PayActivity.class);
        await(() -> screen.findViewById(WalletResources.id.tv_submit).isEnabled());
        assertEquals("免手续费", ((TextView) screen.findViewById(WalletResources.id.fee_tip_tv)).getText().toString());

        click(screen.findViewById(WalletResources.id.tv_submit));
        Dialog password = ShadowDialog.getLatestDialog();
        assertEquals("￥120.50", text(password, WalletResources.id.tv_pay_money));
        ((EditText) password.findViewById(WalletResources.id.gpv_pay_password)).setText("111111");
        await(() -> ShadowDialog.getLatestDialog() != password && ShadowDialog.getLatestDialog().isShowing());
        Dialog wrong = ShadowDialog.getLatestDialog();
        assertEquals("支付密码错误", text(wrong, WalletResources.Id.tv_message));
        assertEquals("忘记密码", text(wrong, WalletResources.id.tv_right_action));
        wrong.findViewById(WalletResources.id.tv_right_action).performClick();
        assertEquals(ForgetPayPwdListActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("500.00", wallet.get(WalletEndpoints.BALANCE));

        // closing the error reopens the password dialog
        await(() -> ShadowDialog.getLatestDialog() instanceof MyDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog retry = ShadowDialog.getLatestDialog();
        ((EditText) retry.findViewById(WalletResources.id.gpv_pay_password)).setText("135790");
        await(() -> ShadowDialog.getLatestDialog() != retry
                && "支付成功".equals(text(ShadowDialog.getLatestDialog(), WalletResources.id.tv_message)));
        assertEquals("379.50", wallet.get(WalletEndpoints.BALANCE));
        await(screen::isFinishing);
        assertEquals(PaymentInfo.PAY_RESULT_SUCCESS, PaymentInfo.getLastPaymentInfo().getPayResult());
    }
}
