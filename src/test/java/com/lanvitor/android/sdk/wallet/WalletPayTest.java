/*
 * Drives the wallet's pay, recharge, withdraw, quick-pay, split-order, POS and pay-password
 * screens end to end under Robolectric, against an HTTP backend whose endpoint groups are
 * installed in setUp and whose state lives in plain maps that tests seed and then read back. Each
 * test starts screens the way the app's own routers do, then collects the started intents from the
 * application shadow and builds them through the Screens rule. It waits on background network
 * replies with await, which also runs the main looper. Assertions check both what the screens show
 * and the backend's maps (balance, orders, cards, password), so a flow counts as passing only when
 * the money moved on the server side too.
 */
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
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.fenvetix.cashier.ui.core.BusinessCode;
import com.fenvetix.cashier.ui.core.FenvetixPayment;
import com.lanvitor.android.sdk.sdkbase.BuildType;
import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.sdk.sdkbase.UserSession;
import com.lanvitor.android.sdk.wallet.activity.BindBankcardAuthActivity;
import com.lanvitor.android.sdk.wallet.activity.ChooseBankCardForWithdrawActivity;
import com.lanvitor.android.sdk.wallet.activity.CollectActivity;
import com.lanvitor.android.sdk.wallet.activity.OpenPosActivity;
import com.lanvitor.android.sdk.wallet.helper.PayPasswordDialogs;
import com.lanvitor.android.sdk.wallet.activity.ForgetPayPwdListActivity;
import com.lanvitor.android.sdk.wallet.activity.NewWithdrawActivity;
import com.lanvitor.android.sdk.wallet.activity.WithdrawConfrimActivity;
import com.lanvitor.android.sdk.wallet.helper.PayUtils;
import com.lanvitor.android.sdk.wallet.activity.NewChargeMethodActivity;
import com.lanvitor.android.sdk.wallet.activity.PayActivity;
import com.lanvitor.android.sdk.wallet.activity.SeparateOrdersActivity;
import com.lanvitor.android.sdk.wallet.activity.PayOrRechargeActivity;
import com.lanvitor.android.sdk.wallet.activity.QuickPayAddBankCardActivity;
import com.lanvitor.android.sdk.wallet.activity.QuickPayCheckPhoneActivity;
import com.lanvitor.android.sdk.wallet.activity.QuickPayResultActivity;
import com.lanvitor.android.sdk.wallet.activity.QuickPaySendVCodeActivity;
import com.lanvitor.android.sdk.wallet.activity.TransRecordActivity;
import com.lanvitor.android.sdk.wallet.activity.TransResultActivity;
import com.lanvitor.android.sdk.wallet.activity.WXPayEntryActivity;
import com.lanvitor.android.sdk.wallet.activity.WalletActivity;
import com.lanvitor.android.sdk.wallet.adapter.PayMethodAdapter;
import com.lanvitor.android.sdk.wallet.api.model.PayPrepareInfo;
import com.lanvitor.android.sdk.wallet.api.model.PaymentInfo;
import com.lanvitor.android.sdk.wallet.dialogs.MyDialog;
import com.lanvitor.android.sdk.wallet.model_helper.WalletDataManager;
import com.lanvitor.android.sdk.wallet.model_helper.items.MyWalletInfo;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.CashierEndpoints;
import backend.StandInBackend;
import backend.WalletCardEndpoints;
import backend.WalletEndpoints;
import backend.WalletPayEndpoints;
import support.Screens;

@RunWith(RobolectricTestRunner.class)
public class WalletPayTest {
    /**
     * Builds every activity the tests open, so each built screen goes through this rule rather
     * than a bare Robolectric controller.
     */
    @Rule
    public final Screens screens = new Screens();

    /**
     * One backend shared across tests and reset in setUp; tests change its state and its handlers,
     * for example making an endpoint answer 500.
     */
    private StandInBackend backend;
    private Application app;
    /**
     * The backend's live wallet state map: putting a key here changes what the next request sees,
     * and tests read balances and the password back from it.
     */
    private Map<String, Object> wallet;

    @Before
    public void setUp() throws Exception {
        // Resetting before installing is what keeps state and overriding handlers from a previous
        // test out of this one; the install order decides which group's handler a path gets if two
        // groups share one.
        backend = WalletEndpoints.shared();
        WalletEndpoints.reset(backend);
        WalletPayEndpoints.install(backend);
        CashierEndpoints.install(backend);
        WalletCardEndpoints.install(backend);
        app = RuntimeEnvironment.getApplication();
        com.lanvitor.android.utils.ToastUtils.init(app);
        // The session supplier gives every request a logged-in user, so wallet calls don't stop at
        // a login step.
        Sdk.init(app, BuildType.PROD, () -> new UserSession("7", "tok", "3", "13800000000"));
        // Builds the wallet SDK with its WeChat app and merchant ids and business code; the
        // recharge and pay screens read these when they build orders.
        WalletSdk.newBuilder().setWeixin("wxapp", "mch").setBusinessCode("YTP").setDebug(false).build();
        wallet = WalletEndpoints.wallet(backend);
        // Most flows type this password; tests that need no password remove the key, and
        // wrong-password tests type anything else.
        wallet.put(WalletEndpoints.PASSWORD, "135790");
        // Alipay payments answer with this result until a test sets another, so a recharge through
        // Alipay is reported as cancelled by default.
        PayTask.result = PayTask.CANCELLED;
    }

    /**
     * Polls the condition for up to 15 s of wall time. Each turn sleeps 10 ms so background
     * network threads get to reply, then runs the main looper's tasks due within 100 ms of its
     * clock, so posted callbacks and delayed work such as debounced fee requests also run. A false
     * condition at the deadline fails the test with "timed out".
     */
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
        // Without the throwaway view, a second click on the same view, for example a submit
        // pressed twice in one test, could be swallowed by the guard as a double click.
        com.lanvitor.android.sdk.wallet.helper.ClickUtils.isFastDoubleClick(new android.view.View(view.getContext()));
        view.performClick();
    }

    private void loadWalletInfo() throws InterruptedException {
        // An array slot, because the anonymous callback can only capture an effectively final
        // local.
        boolean[] loaded = new boolean[1];
        WalletDataManager.getInstance().loadWalletInfo(new com.lanvitor.android.sdk.wallet.model_helper.WalletInfoCallback<MyWalletInfo>() {
            @Override
            public void onSuccess(MyWalletInfo info) {
                loaded[0] = true;
            }

            @Override
            public void onError(Throwable error) {
                // A load failure surfaces as an AssertionError carrying the cause.
                throw new AssertionError(error);
            }
        });
        // Callers rely on WalletDataManager holding this answer afterwards; the pay and POS
        // screens read the cached info instead of waiting for it.
        await(() -> loaded[0]);
    }

    /** The activity the app started last, created with its intent. */
    private <T extends Activity> T started(Class<T> type) throws InterruptedException {
        // Returns the live activity for tests that never need to pause or resume it.
        return start(type).get();
    }

    private <T extends Activity> ActivityController<T> start(Class<T> type) throws InterruptedException {
        // getNextStartedActivity consumes the intent, so each call takes exactly one start off the
        // queue; starts must be collected in the order the app made them.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Asserting the class by name catches a flow that went to a different screen before the
        // test drives the wrong one.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start, resume and being visible, so its first
        // network requests are already sent when this returns.
        return screens.build(type, intent).setup();
    }

    /** Types the pay password into the wallet's password dialog once it shows. */
    static void payPassword(String password) throws InterruptedException {
        // Waits for the dialog to be a MyDialog that is showing, since an error dialog or the
        // loading dialog may be the latest one first. Typing all six digits is enough for the
        // dialog to act; no button is pressed.
        await(() -> ShadowDialog.getLatestDialog() instanceof MyDialog && ShadowDialog.getLatestDialog().isShowing());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(WalletResources.id.gpv_pay_password)).setText(password);
    }

    private static String text(View view, int id) {
        // The view overload serves screens, list rows and popups.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        // A separate overload, because Dialog is not a View but has its own findViewById.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Opens the recharge screen the way the routers do, with the one channel the server offers, and submits. */
    private NewChargeMethodActivity recharge(String channel, long index, String amount) throws Exception {
        // Clearing first makes the given channel the only one offered, so it is selected without a
        // tap.
        WalletPayEndpoints.channels(backend).clear();
        WalletPayEndpoints.channels(backend).add(WalletPayEndpoints.channel(channel, channel, index));
        NewChargeMethodActivity.startDefault(app);
        // The started intent is consumed here, so the caller gets the screen with the amount
        // already submitted.
        return submit(started(NewChargeMethodActivity.class), amount);
    }

    /** Types the amount on the recharge screen and submits once its fee has come. */
    static NewChargeMethodActivity submit(NewChargeMethodActivity screen, String amount) throws Exception {
        ((EditText) screen.findViewById(WalletResources.Id.et_amount)).setText(amount);
        // the screen asks for the fee 200 ms after the typing stops and enables submit when it has come
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Submit stays disabled until the fee answer arrives, so clicking earlier would do
        // nothing.
        await(() -> screen.findViewById(WalletResources.Id.tv_submit).isEnabled());
        click(screen.findViewById(WalletResources.Id.tv_submit));
        return screen;
    }

    /** Stands in WeChat's app: installed with WeChat's signature (as the opensdk checks it) and pay support. */
    private void installWeChat() throws Exception {
        // The opensdk compares an installed app's signature with this private constant, so reading
        // it by reflection lets the fake package pass that check without the test holding the
        // value.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[] {new Signature((String) signature.get(null))};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        weChat.applicationInfo.metaData = new Bundle();
        // The opensdk reads this version from the installed app's metadata to decide whether
        // WeChat pay is supported; setting it to the pay-supported level lets the recharge send
        // the pay request.
        weChat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION",
                com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT);
        // Names the pay activity inside the fake WeChat package, so the app's pay request has a
        // component to point at.
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "PayUI");
        // Installing into Robolectric's package manager is what makes isWXAppInstalled-style
        // checks see WeChat.
        shadowOf(app.getPackageManager()).installPackage(weChat);
    }

    /** WeChat hands the pay result to the app's WXPayEntryActivity, the way its opensdk channel sends it. */
    private void deliverWeChatResult(PayReq req, int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        // Copying the prepay id and extData from the request is what lets the app match this
        // response to the order it started.
        resp.prepayId = req.prepayId;
        resp.extData = req.extData;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.launchMode = 0;
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // The channel's sender bundle carries this token entry alongside the response.
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        Intent[] sent = new Intent[1];
        // The wrapper claims to be the WeChat package, so the message reads as coming from WeChat,
        // and captures the intent instead of launching it.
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
        // Building the entry activity with the captured intent makes its onCreate hand the
        // response to the opensdk handler, which records the payment result.
        screens.build(WXPayEntryActivity.class, sent[0]).setup();
    }

    /**
     * One long walk through four recharge channels on one wallet: WeChat with cancel then success,
     * Alipay answering cancelled then paid, POS through the cashier, and quick pay with a fee.
     * Orders are numbered by the backend in sequence, so the assertions rely on these steps
     * running in this order.
     */
    @Test
    public void rechargePaysThroughWeChatAlipayThePosAndQuickPay() throws Exception {
        // An active POS with a bank lets the POS channel appear among the recharge channels in
        // this test.
        wallet.put(WalletEndpoints.POS_ACTIVE, true);
        wallet.put(WalletEndpoints.POS_BANK_CODE, "0102");
        wallet.put(WalletEndpoints.POS_BANK_NAME, "示例银行");
        loadWalletInfo();
        // WeChat must be installed before the recharge submits, or the WeChat path has no app to
        // send the request to.
        installWeChat();

        // from the wallet home with a balance: a recharge is not offered the balance; the channel chosen, WeChat,
        // gets the order's prepay id and its result comes back through WXPayEntryActivity
        wallet.put(WalletEndpoints.BALANCE, "500.00");
        click(screens.build(WalletActivity.class).setup().get().findViewById(WalletResources.Id.recharge_tv));
        NewChargeMethodActivity screen = started(NewChargeMethodActivity.class);
        RecyclerView channels = (RecyclerView) screen.findViewById(WalletResources.Id.listView);
        // Three channels are offered; the first, Alipay, is selected by default.
        await(() -> channels.getAdapter().getItemCount() == 3);
        PayMethodAdapter offered = (PayMethodAdapter) channels.getAdapter();
        assertEquals("ALIPAY", offered.getSelectedChannelName());
        // A holder for row 1 is made and bound by hand, so its item view carries the row's click
        // handling without waiting on RecyclerView layout.
        RecyclerView.ViewHolder weChat = offered.createViewHolder(channels, offered.getItemViewType(1));
        offered.bindViewHolder(weChat, 1);
        click(weChat.itemView);
        assertEquals("WEIXIN", offered.getSelectedChannelName());
        submit(screen, "100");
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent toWeChat = shadowOf(app).getNextStartedActivity();
        // The pay request goes out as an activity start into the WeChat package, not through the
        // wallet's own screens.
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        PayReq req = new PayReq();
        req.fromBundle(toWeChat.getExtras());
        // The prepay id comes from the backend's first order, which the pay request carries to
        // WeChat.
        assertEquals("wxO1", req.prepayId);
        // 100 yuan typed is stored as 10000 fens, with the channel chosen on the screen.
        assertEquals("10000 WEIXIN", WalletPayEndpoints.orders(backend).get(0).get("amountFens") + " "
                + WalletPayEndpoints.orders(backend).get(0).get("channelName"));
        deliverWeChatResult(req, PayResp.ErrCode.ERR_USER_CANCEL);
        // A user cancel is recorded as cancelled and leaves the recharge screen open for another
        // try.
        assertEquals(PaymentInfo.PAY_RESULT_CANCELED, PaymentInfo.getLastPaymentInfo().getPayResult());
        assertTrue(!screen.isFinishing());
        deliverWeChatResult(req, PayResp.ErrCode.ERR_OK);
        // The same request delivered again with success marks the payment paid and closes the
        // screen.
        assertEquals(PaymentInfo.PAY_RESULT_SUCCESS, PaymentInfo.getLastPaymentInfo().getPayResult());
        assertTrue(screen.isFinishing());

        // Alipay: the order string goes to Alipay, which answers unpaid unless set
        screen = recharge("ALIPAY", 1, "50");
        // PayTask answers cancelled here, which the screen reports as a cancelled payment.
        await(() -> PaymentInfo.getLastPaymentInfo().getPayResult() == PaymentInfo.PAY_RESULT_CANCELED);
        // The second order is O2; its string carries the 50 yuan typed as 50.00.
        assertEquals("out_trade_no=O2&total_fee=50.00", PayTask.orders.get(PayTask.orders.size() - 1));
        assertTrue(!screen.isFinishing());
        // With this result string set, the next Alipay payment finishes the recharge screen.
        PayTask.result = "resultStatus={9000};memo={};result={}";
        screen = recharge("ALIPAY", 1, "50");
        NewChargeMethodActivity paid = screen;
        await(paid::isFinishing);

        // POS: the cashier opens a RECHARGE session; its result shows the result screen
        screen = recharge("POS", 3, "80");
        // The POS channel hands the payment to the cashier, whose entrance screen opens in
        // recharge mode.
        Activity entrance = started(com.fenvetix.cashier.ui.phone.common.BusinessEntranceActivity.class);
        assertEquals(BusinessCode.RECHARGE, FenvetixPayment.getInstance().getBusinessCode());
        // A cashier success reports the recharge, and the wallet opens its result screen with the
        // amount typed, 80 yuan.
        FenvetixPayment.getInstance().notifySucceed("T1");
        TransResultActivity result = started(TransResultActivity.class);
        assertEquals("成功充值80元", ((TextView) result.findViewById(WalletResources.Id.tv_message)).getText().toString());
        // Finishing the cashier entrance keeps it from covering the quick-pay steps that follow.
        entrance.finish();

        // quick pay: the amount with its fee goes to the quick-pay screen
        WalletPayEndpoints.channels(backend).clear();
        Map<String, Object> quick = WalletPayEndpoints.channel("QUICKPAY", "快捷支付", 5);
        // With this rate and fee type, 100 yuan carries a fee of 0.60, which the screen shows and
        // adds to the amount to pay.
        quick.put("feeRate", 6);
        quick.put("feeType", 2);
        WalletPayEndpoints.channels(backend).add(quick);
        // The screen is started directly rather than through recharge, because the amount has to
        // be typed only after the channel and its empty-amount fee have arrived.
        NewChargeMethodActivity.startDefault(app);
        screen = started(NewChargeMethodActivity.class);
        NewChargeMethodActivity fee = screen;
        // the amount is typed once the channel has come and the fee it asked for (no amount yet) has come
        await(() -> "QUICKPAY".equals(((PayMethodAdapter) ((RecyclerView) fee.findViewById(WalletResources.Id.listView))
                .getAdapter()).getSelectedChannelName()) && fee.findViewById(WalletResources.Id.tv_submit).isEnabled());
        ((EditText) screen.findViewById(WalletResources.Id.et_amount)).setText("100");
        // No looper advance is done here; await itself runs the 200 ms debounce and the fee reply.
        await(() -> "含手续费0.60元".equals(((TextView) fee.findViewById(WalletResources.Id.tv_fee)).getText().toString()));
        assertEquals("100.60", ((TextView) fee.findViewById(WalletResources.Id.tv_indeed_pay_amount)).getText().toString());
        click(screen.findViewById(WalletResources.Id.tv_submit));
        // The shadow of the screen, not of the app, is read, since the screen itself starts the
        // quick-pay screen.
        Intent quickPay = shadowOf(screen).getNextStartedActivity();
        assertEquals(PayOrRechargeActivity.class.getName(), quickPay.getComponent().getClassName());
        // 100.60 yuan with the fee is passed on as 10060 fens.
        assertEquals(10060L, quickPay.getLongExtra("key_amount", 0));
    }

    /**
     * A lone decimal point is not an amount, so submit stays disabled; ".5" is 0.50 yuan, which
     * the order stores as 50 fens.
     */
    @Test
    public void aRechargeAmountTypedFromItsDecimalPointIsRechargedOnceItHasADigit() throws Exception {
        WalletPayEndpoints.channels(backend).clear();
        WalletPayEndpoints.channels(backend).add(WalletPayEndpoints.channel("ALIPAY", "ALIPAY", 1));
        NewChargeMethodActivity.startDefault(app);
        NewChargeMethodActivity screen = started(NewChargeMethodActivity.class);
        PayMethodAdapter offered = (PayMethodAdapter) ((RecyclerView) screen.findViewById(WalletResources.Id.listView)).getAdapter();
        // The amount is typed only once a method is selected, so the fee request has a channel to
        // ask about.
        await(() -> offered.getSelectedPayMethod() != null);
        ((EditText) screen.findViewById(WalletResources.Id.et_amount)).setText(".");
        assertTrue(!screen.findViewById(WalletResources.Id.tv_submit).isEnabled());
        submit(screen, ".5");
        await(() -> !WalletPayEndpoints.orders(backend).isEmpty());
        assertEquals("50 ALIPAY", WalletPayEndpoints.orders(backend).get(0).get("amountFens") + " "
                + WalletPayEndpoints.orders(backend).get(0).get("channelName"));
    }

    /**
     * The default channels lay out three rows, and clicking the third adds one channel. The
     * observer checks that every change notice stays inside the rows RecyclerView already knows
     * and counts each insert; a change notice that covered the new row would fail the assertion.
     */
    @Test
    public void showMoreTellsTheListOfTheRechargeChannelsItAdds() throws Exception {
        NewChargeMethodActivity.startDefault(app);
        RecyclerView channels = (RecyclerView) started(NewChargeMethodActivity.class).findViewById(WalletResources.Id.listView);
        // Counts laid-out children, not adapter items, so the click lands on a real laid-out row.
        await(() -> channels.getChildCount() == 3);
        // RecyclerView lays out from these notices: a change within the rows it knows, an insert for each new row
        int[] rows = {channels.getAdapter().getItemCount()};
        channels.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count) {
                assertTrue(start + count <= rows[0]);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                rows[0] += count;
            }
        });
        click(channels.getChildAt(2));
        // Only inserts raise the count, so four here shows the new row came as an insert.
        assertEquals(4, rows[0]);
        assertEquals(4, channels.getAdapter().getItemCount());
    }

    /** An order of 120.50 from a business seller. */
    private static PayPrepareInfo order(String orderId) {
        // The signature and empty trade list are only there to fill the order's fields; the pay
        // amount, 120.50, is what the screens and balance checks use.
        PayPrepareInfo order = new PayPrepareInfo();
        order.setOrderId(orderId);
        order.setMoney_amount("120.50");
        order.setBusiness_code("YTP");
        order.setSign("sig");
        order.setTrade_list("[]");
        order.setSeller_acc_type("1");
        return order;
    }

    /**
     * The balance of 500.00 covers the 120.50 order, so the balance is the pay method and the fee
     * tip reads no fee. A wrong password shows an error whose right-hand action opens the
     * forgot-password list and leaves the balance alone; dismissing it brings the password dialog
     * back, and the right password pays: 500.00 − 120.50 = 379.50.
     */
    @Test
    public void anOrderIsPaidFromTheBalanceAfterThePasswordAndAWrongOneOffersForgotPassword() throws Exception {
        wallet.put(WalletEndpoints.BALANCE, "500.00");
        loadWalletInfo();
        PayPrepareInfo order = order("A1");
        PayActivity.start(app, order);
        PayActivity screen = started(PayActivity.class);
        // The fee tip fills only after the methods and fee have loaded, so submit is not pressed
        // before then.
        await(() -> text(screen.getWindow().getDecorView(), WalletResources.id.fee_tip_tv).length() > 0);
        assertEquals("免手续费", ((TextView) screen.findViewById(WalletResources.id.fee_tip_tv)).getText().toString());

        click(screen.findViewById(WalletResources.id.tv_submit));
        Dialog password = ShadowDialog.getLatestDialog();
        // The password dialog shows the amount being paid.
        assertEquals("￥120.50", text(password, WalletResources.id.tv_pay_money));
        ((EditText) password.findViewById(WalletResources.id.gpv_pay_password)).setText("111111");
        // The error dialog replaces the password dialog, so the wait is for a different dialog
        // that is showing.
        await(() -> ShadowDialog.getLatestDialog() != password && ShadowDialog.getLatestDialog().isShowing());
        Dialog wrong = ShadowDialog.getLatestDialog();
        assertEquals("支付密码错误", text(wrong, WalletResources.Id.tv_message));
        assertEquals("忘记密码", text(wrong, WalletResources.id.tv_right_action));
        wrong.findViewById(WalletResources.id.tv_right_action).performClick();
        assertEquals(ForgetPayPwdListActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The wrong password spent nothing.
        assertEquals("500.00", wallet.get(WalletEndpoints.BALANCE));

        // closing the error reopens the password dialog
        await(() -> ShadowDialog.getLatestDialog() instanceof MyDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog retry = ShadowDialog.getLatestDialog();
        ((EditText) retry.findViewById(WalletResources.id.gpv_pay_password)).setText("135790");
        await(() -> ShadowDialog.getLatestDialog() != retry
                && "支付成功".equals(text(ShadowDialog.getLatestDialog(), WalletResources.id.tv_message)));
        assertEquals("379.50", wallet.get(WalletEndpoints.BALANCE));
        // A successful payment closes the pay screen and records a success that the host can read.
        await(screen::isFinishing);
        assertEquals(PaymentInfo.PAY_RESULT_SUCCESS, PaymentInfo.getLastPaymentInfo().getPayResult());
    }

    /**
     * With 500.00 the balance covers the 120.50 order and comes first, selected. The user picks
     * Alipay, then the wallet info reloads with 100.00, which no longer covers the order, so the
     * balance moves last; the choice must follow the method, Alipay, and not stay on its old row.
     */
    @Test
    public void aMethodChosenBeforeTheWalletInfoComesStaysChosenWhenTheMethodsAreReordered() throws Exception {
        wallet.put(WalletEndpoints.BALANCE, "500.00");
        loadWalletInfo();
        PayActivity.start(app, order("A3"));
        RecyclerView methods = (RecyclerView) started(PayActivity.class).findViewById(WalletResources.id.listView);
        PayMethodAdapter offered = (PayMethodAdapter) methods.getAdapter();
        // Waits for both the default selection and two laid-out rows, so clicking row 1 hits
        // Alipay.
        await(() -> "BALANCE".equals(offered.getSelectedChannelName()) && methods.getChildCount() == 2);
        click(methods.getChildAt(1));
        assertEquals("ALIPAY", offered.getSelectedChannelName());
        // the balance no longer covers the order when the wallet info comes: the balance goes last
        wallet.put(WalletEndpoints.BALANCE, "100.00");
        loadWalletInfo();
        assertEquals("ALIPAY", offered.getSelectedChannelName());
    }

    /**
     * Two failures on one order: the method list answering 500 shows a toast with the status, and
     * the payment call answering 500 shows its own toast, records the payment as failed and keeps
     * the balance at 500.00.
     */
    @Test
    public void anOrderWhosePayServerAnswersWithAnErrorIsReportedUnpaid() throws Exception {
        wallet.put(WalletEndpoints.BALANCE, "500.00");
        loadWalletInfo();
        PayPrepareInfo order = order("A2");

        // the pay methods can't be had: the screen says so
        backend.on("POST", "/channel/v1/list.json", request -> new okhttp3.mockwebserver.MockResponse().setResponseCode(500));
        PayActivity.start(app, order);
        started(PayActivity.class);
        await(() -> "获取支付方式失败(网络返回了不正确的结果: 500)".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));

        // the payment itself fails on the server: reported unpaid, the balance kept
        WalletPayEndpoints.install(backend);
        backend.on("POST", "/payment/v4/mobilePay.htm", request -> new okhttp3.mockwebserver.MockResponse().setResponseCode(500));
        PayActivity.start(app, order);
        PayActivity screen = started(PayActivity.class);
        await(() -> text(screen.getWindow().getDecorView(), WalletResources.id.fee_tip_tv).length() > 0);
        click(screen.findViewById(WalletResources.id.tv_submit));
        payPassword("135790");
        await(() -> "统一订单中心注册失败(网络返回了不正确的结果: 500)".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(PaymentInfo.PAY_RESULT_FAILED, PaymentInfo.getLastPaymentInfo().getPayResult());
        assertEquals("500.00", wallet.get(WalletEndpoints.BALANCE));
    }

    /** Taps the listed card at the position on PayOrRechargeActivity. */
    private static void tapCard(PayOrRechargeActivity screen, int position) throws InterruptedException {
        // Views are taken from the adapter, not the laid-out children, so a card row can be
        // clicked whether or not the list has laid it out; the wait needs more items than the
        // position asked.
        android.widget.ListView cards = (android.widget.ListView) screen.findViewById(WalletResources.Id.bank_cards_lv);
        await(() -> cards.getAdapter().getCount() > position);
        click(cards.getAdapter().getView(position, null, cards));
    }

    /** Pays with the card tapped on PayOrRechargeActivity after the password, and opens the result screen. */
    private QuickPayResultActivity quickPay(PayOrRechargeActivity screen, int position) throws InterruptedException {
        // Used for cards already authorised for quick pay, which go straight to the password after
        // the tap.
        tapCard(screen, position);
        payPassword("135790");
        QuickPayResultActivity result = started(QuickPayResultActivity.class);
        // The pay screen closes once the result screen opens.
        assertTrue(screen.isFinishing());
        return result;
    }

    /** Agrees and confirms the reserved phone once the owner's name and ID have loaded behind the loading dialog. */
    private static void submitPhone(QuickPayCheckPhoneActivity phone) throws InterruptedException {
        // This must run before anything else opens a dialog, since the latest dialog at this point
        // is the loading one.
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        // The owner's name and ID arrive behind the loading dialog; the form is filled only after
        // it hides.
        await(() -> !loading.isShowing());
        ((android.widget.CheckBox) phone.findViewById(WalletResources.Id.cb_agree)).setChecked(true);
        ((EditText) phone.findViewById(WalletResources.Id.et_phone)).setText("13800000000");
        // Submit enables only with the agreement checked and a phone number typed.
        await(() -> phone.findViewById(WalletResources.Id.tv_submit).isEnabled());
        click(phone.findViewById(WalletResources.Id.tv_submit));
    }

    /** Confirms the reserved phone and then the SMS code sent to it; the screens leave for the pay screen. */
    private void checkPhoneAndCode() throws InterruptedException {
        // A controller is kept so the phone screen can be paused and resumed later.
        ActivityController<QuickPayCheckPhoneActivity> phone = start(QuickPayCheckPhoneActivity.class);
        submitPhone(phone.get());
        QuickPaySendVCodeActivity code = started(QuickPaySendVCodeActivity.class);
        ((EditText) code.findViewById(WalletResources.id.et_validate)).setText((String) wallet.get(WalletCardEndpoints.SMS_CODE));
        click(code.findViewById(WalletResources.id.tv_submit));
        await(code::isFinishing);
        // The phone screen acts on the code screen's outcome when it resumes, so cycling it is
        // what makes it finish.
        phone.pause().resume();
        assertTrue(phone.get().isFinishing());
    }

    /**
     * A bound card not yet authorised for quick pay first goes through the phone and code check,
     * then pays 10000 fens: the wallet grows to 100.00 and the card's funds drop from 1000.00 to
     * 900.00. A new card whose number starts with the listed bin is matched to that bank and bound
     * with the phone. It then pays 5000 fens straight after the password, fails for lack of funds,
     * then shows processing when the bank's answer is delayed; neither attempt changes the
     * balance.
     */
    @Test
    public void quickPayRechargesWithABoundCardAndBindsANewOneThroughThePhoneCheckAndSmsCode() throws Exception {
        wallet.put(WalletCardEndpoints.REAL_NAME, "张三");
        wallet.put(WalletCardEndpoints.ID_NUMBER, "110101199003077777");
        Map<String, Object> bank = new HashMap<>();
        // Card numbers starting with this bin are matched to this bank and channel when a new card
        // is typed.
        bank.put("bin", "622588");
        bank.put("bank_name", "招商银行");
        bank.put("channel", "LLPAY");
        wallet.put(WalletCardEndpoints.BANKS, new ArrayList<>(Collections.singletonList(bank)));
        Map<String, Object> bound = WalletCardsTest.card("1", "建设银行", "6217000010001234", "1");
        bound.put("channel", "LLPAY");
        // The bound card's funds, which quick pay debits.
        bound.put(WalletPayEndpoints.FUNDS, "1000.00");
        WalletEndpoints.list(backend, WalletEndpoints.CARDS).add(bound);

        // a bound card not yet authorised for quick pay goes through the phone check first, then pays after the
        // password: the bank debits it and the balance grows
        PayOrRechargeActivity.start(app, 10000, true, null);
        ActivityController<PayOrRechargeActivity> pay = start(PayOrRechargeActivity.class);
        tapCard(pay.get(), 0);
        checkPhoneAndCode();
        // Cycling the pay screen makes it go on with the payment once the phone check is done, so
        // the password dialog appears.
        pay.pause().resume();
        payPassword("135790");
        QuickPayResultActivity result = started(QuickPayResultActivity.class);
        assertEquals("充值成功", ((TextView) result.findViewById(WalletResources.id.trade_result_tv)).getText().toString());
        assertEquals("100.00元", ((TextView) result.findViewById(WalletResources.id.actual_pay_tv)).getText().toString());
        assertEquals("100.00", wallet.get(WalletEndpoints.BALANCE));
        assertEquals("900.00", bound.get(WalletPayEndpoints.FUNDS));

        // a new card: identified, its reserved phone checked, bound with the SMS code, then back to pay
        PayOrRechargeActivity.start(app, 5000, true, null);
        pay = start(PayOrRechargeActivity.class);
        click(pay.get().findViewById(WalletResources.Id.add_bank_card_tv));
        ActivityController<QuickPayAddBankCardActivity> add = start(QuickPayAddBankCardActivity.class);
        // The owner field shows the name already verified once the identity has loaded; the card
        // number is typed after.
        await(() -> text(add.get().getWindow().getDecorView(), WalletResources.Id.et_card_owner_already_auth).equals("张三"));
        ((EditText) add.get().findViewById(WalletResources.Id.et_confirm_card_no)).setText("6225880137706876");
        await(() -> add.get().findViewById(WalletResources.Id.tv_submit).isEnabled());
        click(add.get().findViewById(WalletResources.Id.tv_submit));
        checkPhoneAndCode();
        add.pause().resume();
        pay.pause().resume();
        // The add-card screen closes and the pay screen stays for the payment.
        assertTrue(add.get().isFinishing() && !pay.get().isFinishing());
        // The new card is the second in the list, named from its bin's bank and given the phone
        // that was checked.
        Map<String, Object> added = WalletEndpoints.list(backend, WalletEndpoints.CARDS).get(1);
        assertEquals("招商银行", added.get("bank_name"));
        assertEquals("13800000000", added.get("phone"));

        // authorised now, the new card pays straight after the password; its account can't cover it: failure
        result = quickPay(pay.get(), 1);
        assertEquals("支付失败", ((TextView) result.findViewById(WalletResources.id.trade_result_tv)).getText().toString());
        assertEquals("银行卡余额不足", ((TextView) result.findViewById(WalletResources.id.failure_reason_tv)).getText().toString());
        // the bank answers later: processing, whose button opens the bills
        added.put(WalletPayEndpoints.DELAYED, true);
        PayOrRechargeActivity.start(app, 5000, true, null);
        result = quickPay(started(PayOrRechargeActivity.class), 1);
        assertEquals("银行处理中", ((TextView) result.findViewById(WalletResources.id.trade_result_tv)).getText().toString());
        click(result.findViewById(WalletResources.id.confirm_tv));
        assertEquals(TransRecordActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        // Neither the failed nor the processing payment added anything to the balance.
        assertEquals("100.00", wallet.get(WalletEndpoints.BALANCE));
    }

    /**
     * Builds the phone screen as a new binding for a card, submits the phone, and hands the code
     * screen, focused, to the shared check that leaving during the countdown still lets the code
     * be sent again.
     */
    @Test
    public void theQuickPayCodeCanBeSentAgainWhenTheUserLeftItsScreenDuringTheCountdown() throws Exception {
        wallet.put(WalletCardEndpoints.REAL_NAME, "张三");
        wallet.put(WalletCardEndpoints.ID_NUMBER, "110101199003077777");
        QuickPayCheckPhoneActivity phone = screens.build(QuickPayCheckPhoneActivity.class, new Intent(app, QuickPayCheckPhoneActivity.class)
                .putExtra("key_bank_name", "招商银行").putExtra("key_bank_card_no", "6225880137706876")
                .putExtra("key_channel_code", "LLPAY").putExtra("key_is_new_bind", true)).setup().get();
        submitPhone(phone);
        WalletCardsTest.leaveDuringTheCountdown(start(QuickPaySendVCodeActivity.class).windowFocusChanged(true));
    }

    /**
     * A wallet that is not verified and has no password: the recharge screen first starts
     * verification. Once verification is answered OK, the wallet asks for a pay password in a
     * popup window, and cancelling that popup closes the recharge screen.
     */
    @Test
    public void aUserVerifiedOnTheWayToRechargeWhoGivesUpSettingThePayPasswordLeavesTheRecharge() throws Exception {
        wallet.put(WalletEndpoints.AUDITED, false);
        wallet.remove(WalletEndpoints.PASSWORD);
        NewChargeMethodActivity.startDefault(app);
        NewChargeMethodActivity screen = started(NewChargeMethodActivity.class);
        // The verification screen is started by the recharge screen while it loads, so its intent
        // is taken from the queue here.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent auth = shadowOf(app).getNextStartedActivity();
        assertEquals(BindBankcardAuthActivity.class.getName(), auth.getComponent().getClassName());
        // verified there, the user comes back and gives up the pay password that is asked for next
        wallet.put(WalletEndpoints.AUDITED, true);
        shadowOf(screen).receiveResult(auth, Activity.RESULT_OK, null);
        await(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(WalletResources.Id.iv_cancel));
        assertTrue(screen.isFinishing());
    }

    /** Opens the withdraw screen the way the wallet's withdraw entrance ends, with the amount typed. */
    private ActivityController<NewWithdrawActivity> withdrawScreen(String amount) throws Exception {
        // This preference tells jumpAfterBankCheck where the entrance leads, so the check ends on
        // the withdraw screen.
        com.lanvitor.android.sdk.wallet.helper.PreferenceUtils.setParam(app, "KEY_WALLET_ENTRANCE_AND_PAY", "WALLET_WITHDRAW");
        // The two nulls go through as given; the check still routes by the preference.
        PayUtils.jumpAfterBankCheck(app, null, null);
        ActivityController<NewWithdrawActivity> withdraw = start(NewWithdrawActivity.class);
        View screen = withdraw.get().getWindow().getDecorView();
        // the fee is asked for the card shown, so the amount is typed once the balance and the card have come
        await(() -> text(screen, WalletResources.Id.balance_tip_tv).startsWith("可转余额")
                && text(screen, WalletResources.Id.tv_bank_name).length() > 0);
        ((EditText) screen.findViewById(WalletResources.Id.et_amount)).setText(amount);
        // the screen asks for the fee 200 ms after the typing stops and enables submit when it has come
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Submit enables only once the fee answer for the amount and card has come.
        await(() -> screen.findViewById(WalletResources.Id.tv_submit).isEnabled());
        return withdraw;
    }

    /**
     * Withdraw 100 from 500.00 to a chosen card that has no branch. The in-hour fee of 2.00 comes
     * off what arrives, so the order carries 9800 fens, type T0, card 2 and the branch picked,
     * while the balance drops by the whole 100 to 400.00. Then 50 next day is free: type T1,
     * balance 350.00.
     */
    @Test
    public void withdrawToAChosenCardPicksItsBranchThenInTheHourWithItsFeeOrNextDayFree() throws Exception {
        wallet.put(WalletEndpoints.BALANCE, "500.00");
        WalletEndpoints.list(backend, WalletEndpoints.CARDS).add(WalletCardsTest.card("1", "招商银行", "6225880137706876", "1"));
        WalletEndpoints.list(backend, WalletEndpoints.CARDS).get(0).put("bank_branch_name", "招商银行北京分行");
        Map<String, Object> noBranch = WalletCardsTest.card("2", "工商银行", "6222020200112233", "1");
        // This card's id links it to the regions below whose parent is the same id, so the branch
        // picker lists those provinces for it.
        noBranch.put("old_id", "ICBC");
        WalletEndpoints.list(backend, WalletEndpoints.CARDS).add(noBranch);
        // Regions form a tree through their parent field: provinces under the card, Guangzhou
        // under Guangdong, two branches under Guangzhou.
        wallet.put(WalletCardEndpoints.REGIONS, new ArrayList<>(Arrays.asList(WalletCardsTest.region("11", "北京市", "ICBC"),
                WalletCardsTest.region("44", "广东省", "ICBC"), WalletCardsTest.region("50", "重庆市", "ICBC"), WalletCardsTest.region("4401", "广州市", "44"),
                WalletCardsTest.region("440101", "天河支行", "4401"), WalletCardsTest.region("440102", "越秀支行", "4401"))));

        ActivityController<NewWithdrawActivity> withdraw = withdrawScreen("100");
        View screen = withdraw.get().getWindow().getDecorView();
        assertEquals("可转余额500.00元，", text(screen, WalletResources.Id.balance_tip_tv));
        assertEquals("招商银行 借记卡", text(screen, WalletResources.Id.tv_bank_name));
        assertEquals("手续费2.00元", text(screen, WalletResources.Id.tv_arrive_in_hour_detail));
        click(screen.findViewById(WalletResources.Id.rl_my_bank_card));
        // The request intent is peeked before started consumes it, so the card screen's result can
        // be delivered against it later.
        Intent choose = shadowOf(app).peekNextStartedActivity();
        ChooseBankCardForWithdrawActivity cards = started(ChooseBankCardForWithdrawActivity.class);
        android.widget.ListView rows = (android.widget.ListView) cards.findViewById(android.R.id.list);
        // Waits for both cards to be listed between any header and footer rows.
        await(() -> rows.getAdapter() != null
                && rows.getAdapter().getCount() == rows.getHeaderViewsCount() + 2 + rows.getFooterViewsCount());
        // Picks the second card; positions count the header rows.
        rows.performItemClick(null, rows.getHeaderViewsCount() + 1, 1);
        assertTrue(cards.isFinishing());
        // The card screen's result is handed back by hand, as Robolectric doesn't deliver it on
        // its own.
        shadowOf(withdraw.get()).receiveResult(choose, Activity.RESULT_OK, shadowOf(cards).getResultIntent());
        assertEquals("工商银行 借记卡", text(screen, WalletResources.Id.tv_bank_name));

        // the card has no branch yet: the branch row asks for it, picked by province and city, before submitting
        await(() -> screen.findViewById(WalletResources.Id.bank_branch_area).getVisibility() == View.VISIBLE);
        // Submit stays disabled while the card has no branch.
        assertTrue(!screen.findViewById(WalletResources.Id.tv_submit).isEnabled());
        click(screen.findViewById(WalletResources.Id.tv_bank_branch_name));
        // the provinces are found by their pinyin
        View regions = shadowOf(app).getLatestPopupWindow().getContentView();
        android.widget.ListView provinces = (android.widget.ListView) regions.findViewById(android.R.id.list);
        await(() -> provinces.getAdapter().getCount() > provinces.getHeaderViewsCount() + provinces.getFooterViewsCount());
        ((EditText) regions.findViewById(R.id.et_keyword)).setText("chongqing");
        // The search keeps the empty view hidden, so a pinyin search found a province.
        assertEquals(View.GONE, regions.findViewById(R.id.empty).getVisibility());
        ((EditText) regions.findViewById(R.id.et_keyword)).setText("");
        WalletCardsTest.pick("广东省");
        WalletCardsTest.pick("广州市");
        WalletCardsTest.pick("越秀支行");
        assertEquals("越秀支行", text(screen, WalletResources.Id.tv_bank_branch_name));

        // in the hour: the fee comes off what arrives; the balance drops by the amount asked; the card keeps its branch
        await(() -> screen.findViewById(WalletResources.Id.tv_submit).isEnabled());
        click(screen.findViewById(WalletResources.Id.tv_submit));
        payPassword("135790");
        WithdrawConfrimActivity done = started(WithdrawConfrimActivity.class);
        // 500.00 − 100 = 400.00: the fee is not added on top of the amount.
        assertEquals("400.00", wallet.get(WalletEndpoints.BALANCE));
        Map<String, Object> order = WalletPayEndpoints.orders(backend).get(0);
        assertEquals("9800 T0 2 越秀支行", order.get("amountFens") + " " + order.get("codeType") + " " + order.get("cardId")
                + " " + order.get("bankBranchName"));
        // The branch picked is saved onto the card itself.
        assertEquals("越秀支行", noBranch.get("bank_branch_name"));
        assertTrue(withdraw.get().isFinishing() && !done.isFinishing());

        // next day: free, the whole amount arrives
        withdraw = withdrawScreen("50");
        // Choosing next day drops the fee, so the whole 50 arrives.
        click(withdraw.get().findViewById(WalletResources.Id.ll_arrive_next_day));
        click(withdraw.get().findViewById(WalletResources.Id.tv_submit));
        payPassword("135790");
        started(WithdrawConfrimActivity.class);
        assertEquals("350.00", wallet.get(WalletEndpoints.BALANCE));
        assertEquals("T1", WalletPayEndpoints.orders(backend).get(1).get("codeType"));
    }

    /**
     * A withdrawal that the pay server answers with 500 shows a toast with the status and leaves
     * the user on the withdraw screen with nothing started.
     */
    @Test
    public void aWithdrawalThePayServerAnswersWithAnErrorStaysOnItsScreen() throws Exception {
        wallet.put(WalletEndpoints.BALANCE, "500.00");
        WalletEndpoints.list(backend, WalletEndpoints.CARDS).add(WalletCardsTest.card("1", "招商银行", "6225880137706876", "1"));
        WalletEndpoints.list(backend, WalletEndpoints.CARDS).get(0).put("bank_branch_name", "招商银行北京分行");
        // Only the withdraw call fails; the balance, card and fee requests still answer normally.
        backend.on("POST", "/withdraw/v4/mobilePay.htm", request -> new okhttp3.mockwebserver.MockResponse().setResponseCode(500));
        ActivityController<NewWithdrawActivity> withdraw = withdrawScreen("50");
        click(withdraw.get().findViewById(WalletResources.Id.ll_arrive_next_day));
        click(withdraw.get().findViewById(WalletResources.Id.tv_submit));
        payPassword("135790");
        await(() -> "提交失败(网络返回了不正确的结果: 500)".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertTrue(!withdraw.get().isFinishing() && shadowOf(app).peekNextStartedActivity() == null);
    }

    /** A part of 100.00 paid by this method on Dec 1st. */
    private static Map<String, Object> paid(String payMethod) {
        // Each record's method is shown by its label in the timeline, and its amount counts toward
        // what was paid.
        Map<String, Object> paid = new HashMap<>();
        paid.put("pay_method", payMethod);
        paid.put("amount_yuan", 100.0);
        paid.put("trade_code", "T1");
        paid.put("created_at", "2026-12-01 10:00");
        paid.put("status_text", "支付成功");
        return paid;
    }

    /** An order of 300.00 to pay in parts, with these records in its timeline. */
    @SafeVarargs
    private static Map<String, Object> partOrder(Map<String, Object>... records) {
        // The records list is mutable, so the backend can append the parts paid later.
        Map<String, Object> order = new HashMap<>();
        order.put("total", "300.00");
        order.put("businessCode", "YTP");
        order.put("records", new ArrayList<>(Arrays.asList(records)));
        return order;
    }

    /**
     * An order of 300.00 with 100.00 already paid shows 200.00 still to pay. A part of 250 exceeds
     * that and is refused with a toast; a part of 120 is paid from the balance (500.00 → 380.00),
     * and on resume the timeline holds it, paid now 220.00. "Order detail" sends the order code to
     * the host by local broadcast and closes the screen.
     */
    @Test
    public void anOrderIsPaidInPartsWithItsTimelineAndOpensItsDetailThroughTheHost() throws Exception {
        wallet.put(WalletEndpoints.BALANCE, "500.00");
        loadWalletInfo();
        Map<String, Object> order = partOrder(paid("微信支付"));
        WalletPayEndpoints.partOrders(backend).put("C1", order);

        com.lanvitor.android.sdk.auction.util.AuctionPayUtil.orderPay(app, "C1");
        ActivityController<SeparateOrdersActivity> parts = start(SeparateOrdersActivity.class);
        android.widget.ListView timeline = (android.widget.ListView) parts.get().findViewById(WalletResources.Id.listview);
        // Two items: the header row and the one record.
        await(() -> timeline.getAdapter() != null && timeline.getAdapter().getCount() == 2);
        View header = timeline.getAdapter().getView(0, null, timeline);
        assertEquals("100.00 300.00 200.00", text(header, WalletResources.Id.tv_separate_orders_has_pay) + " "
                + text(header, WalletResources.Id.tv_separate_orders_total_amount) + " " + text(header, WalletResources.Id.tv_wait_pay_amount));
        ((EditText) header.findViewById(WalletResources.Id.et_amount)).setText("250");
        click(header.findViewById(WalletResources.Id.tv_to_pay));
        assertEquals("支付金额不得超过待支付金额，请重新输入", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // a part of 120 is prepared and paid from the balance; the timeline then holds it
        ((EditText) header.findViewById(WalletResources.Id.et_amount)).setText("120");
        click(header.findViewById(WalletResources.Id.tv_to_pay));
        PayActivity pay = started(PayActivity.class);
        await(() -> text(pay.getWindow().getDecorView(), WalletResources.id.fee_tip_tv).length() > 0);
        click(pay.findViewById(WalletResources.id.tv_submit));
        payPassword("135790");
        await(pay::isFinishing);
        assertEquals("380.00", wallet.get(WalletEndpoints.BALANCE));
        // The split-order screen reloads when it resumes, which is when the new part appears.
        parts.pause().resume();
        await(() -> timeline.getAdapter().getCount() == 3);
        View updated = timeline.getAdapter().getView(0, null, timeline);
        assertEquals("220.00", text(updated, WalletResources.Id.tv_separate_orders_has_pay));

        // "order detail" hands the order to the host app
        String[] detail = new String[1];
        // The host's side of the hand-off: a local broadcast receiver for this action reads the
        // order code.
        android.support.v4.content.LocalBroadcastManager.getInstance(app).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                detail[0] = intent.getStringExtra("KEY_ORDER_CODE");
            }
        }, new android.content.IntentFilter("action_goto_order_detail"));
        click(updated.findViewById(WalletResources.Id.tv_order_detail));
        await(() -> detail[0] != null);
        assertEquals("C1", detail[0]);
        assertTrue(parts.get().isFinishing());
    }

    @Test
    public void aRefundInAnOrdersTimelineShowsItsAmountWithTheSign() throws Exception {
        // The refund copies the paid record and changes its amount, code, time and status, so it
        // keeps the balance method.
        Map<String, Object> paid = paid("balance");
        Map<String, Object> refund = new HashMap<>(paid);
        refund.put("amount_yuan", -20.5);
        refund.put("trade_code", "T2");
        refund.put("created_at", "2026-12-02 10:00");
        refund.put("status_text", "已退款");
        WalletPayEndpoints.partOrders(backend).put("C2", partOrder(paid, refund));

        com.lanvitor.android.sdk.auction.util.AuctionPayUtil.orderPay(app, "C2");
        ActivityController<SeparateOrdersActivity> parts = start(SeparateOrdersActivity.class);
        android.widget.ListView timeline = (android.widget.ListView) parts.get().findViewById(WalletResources.Id.listview);
        // Three items: the header, the payment and the refund.
        await(() -> timeline.getAdapter() != null && timeline.getAdapter().getCount() == 3);
        // The refund of −20.5 is shown with its sign and two decimals after the balance method's
        // label.
        assertEquals("账户余额支付-20.50元", text(timeline.getAdapter().getView(2, null, timeline), R.id.tv_pay_amount));
    }

    /** The cashier's entrance that the POS screen opened last. */
    private Activity cashier;

    /** Opens the wallet's POS entry, which must be the given screen, and presses its button: the cashier opens. */
    private <T extends Activity> T pos(Class<T> type, int button, BusinessCode business) throws InterruptedException {
        // Which screen opens depends on whether the cached wallet info has the POS active, so
        // callers load the wallet info first when it matters.
        PayUtils.openPosPage(app);
        T screen = started(type);
        click(screen.findViewById(button));
        // Kept in the field so the test can finish it or press its views afterwards.
        cashier = started(com.fenvetix.cashier.ui.phone.common.BusinessEntranceActivity.class);
        assertEquals(business, FenvetixPayment.getInstance().getBusinessCode());
        return screen;
    }

    /**
     * With the POS not active, the POS entry opens the open-POS screen, which asked the server for
     * the wallet info again. Its button opens the cashier to register the merchant, and a cashier
     * success shows a toast and a tip and reloads the info as active. The POS entry then opens the
     * collect screen with the POS bank, and the cashier opens for collection and goes on to amount
     * entry.
     */
    @Test
    public void posIsOpenedByRegisteringTheMerchantThenCollects() throws Exception {
        wallet.put(WalletEndpoints.POS_BANK_CODE, "0102");
        wallet.put(WalletEndpoints.POS_BANK_NAME, "示例银行");
        loadWalletInfo();
        // Kept only to tell when the open-POS screen's own reload has replaced it.
        MyWalletInfo inactive = WalletDataManager.getInstance().getWalletInfo();
        OpenPosActivity open = pos(OpenPosActivity.class, WalletResources.id.tv_open, BusinessCode.MERCHANT_REGISTER);
        // the screen asked for the wallet info again when it opened; its answer (not active) has come
        await(() -> WalletDataManager.getInstance().getWalletInfo() != inactive);
        // the merchant registers on the cashier's POS device; the pay server learns of it
        wallet.put(WalletEndpoints.POS_ACTIVE, true);
        FenvetixPayment.getInstance().notifySucceed("M1");
        assertEquals("开通POS机收款成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals("第三方绑定用户已开通商户", text(open.getWindow().getDecorView(), WalletResources.id.tv_tip));
        await(() -> WalletDataManager.getInstance().getWalletInfo().isPosActive());
        cashier.finish();

        CollectActivity collect = pos(CollectActivity.class, WalletResources.Id.tv_collect, BusinessCode.ORDER_COLLECTION);
        assertEquals("示例银行", text(collect.getWindow().getDecorView(), WalletResources.Id.tv_pos_bank));
        // The cashier's view is looked up by name in the app's resources, since its id is not in
        // the wallet's resource class.
        click(cashier.findViewById(cashier.getResources().getIdentifier("to_collection", "id", app.getPackageName())));
        started(com.fenvetix.cashier.ui.phone.common.FenvetixAmoutInputActivity.class);
    }

    /**
     * The cashier is opened with the registration parameters the server hands out; when the
     * cashier refuses the session, its message shows as a toast on the POS page.
     */
    @Test
    public void aCashierSessionRefusedShowsTheServersMessageOnThePosPage() throws Exception {
        // the pay server hands out a secret the cashier doesn't know
        backend.on("POST", "/pos/registerParams.json", request -> new okhttp3.mockwebserver.MockResponse()
                .setBody("{\"success\":true,\"code\":0,\"msg\":\"\",\"data\":{\"secret\":\"gone\"}}"));
        loadWalletInfo();
        PayUtils.openPosPage(app);
        click(started(OpenPosActivity.class).findViewById(WalletResources.id.tv_open));
        await(() -> "会话无效".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The call button first asks for the phone permission; once it is granted and the result
     * delivered, the page calls the service line.
     */
    @Test
    public void thePosPagesCallButtonAsksForThePhonePermissionThenCallsTheServiceLine() throws Exception {
        PayUtils.openPosPage(app);
        OpenPosActivity open = started(OpenPosActivity.class);
        click(open.findViewById(WalletResources.id.tv_call));
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(open).getLastRequestedPermission();
        assertEquals(Arrays.asList(android.Manifest.permission.CALL_PHONE), Arrays.asList(asked.requestedPermissions));
        // The grant and the result callback are both needed: the shadow permission state for the
        // later check, and the callback for the page to go on.
        shadowOf(app).grantPermissions(android.Manifest.permission.CALL_PHONE);
        open.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(open).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:4000000000", call.getAction() + " " + call.getDataString());
    }

    /**
     * Sets a password twice: a mismatch is refused and nothing is saved, then matching entries
     * save it. Giving up after typing asks first and then runs the caller's give-up action.
     * Modifying fails once on a dropped connection and succeeds on retry. Verifying rejects the
     * old password and passes the new one to the callback.
     */
    @Test
    public void payPasswordIsSetTwiceMatchingGivenUpModifiedAndVerified() throws Exception {
        wallet.remove(WalletEndpoints.PASSWORD);
        // A bare activity's content view is the anchor the password popups show from.
        View root = screens.build(Activity.class).setup().get().findViewById(android.R.id.content);
        boolean[] set = new boolean[1];
        PayPasswordDialogs.showSetPayPasswordDialog(root, () -> set[0] = true);
        WalletCardsTest.password("123456");
        // The helper types into the popup and returns its content view, so the submit button can
        // be found.
        View popup = WalletCardsTest.password("654321");
        click(popup.findViewById(WalletResources.Id.tv_submit));
        Dialog mismatch = ShadowDialog.getLatestDialog();
        assertEquals("两次输入的密码不一致", text(mismatch, WalletResources.Id.tv_message));
        // The mismatch's right-hand action goes back to entry without saving.
        mismatch.findViewById(WalletResources.id.tv_right_action).performClick();
        assertTrue(!wallet.containsKey(WalletEndpoints.PASSWORD));
        WalletCardsTest.password("123456");
        WalletCardsTest.password("123456");
        click(popup.findViewById(WalletResources.Id.tv_submit));
        await(() -> set[0]);
        assertEquals("123456", wallet.get(WalletEndpoints.PASSWORD));

        // giving up after typing asks first, then runs the caller's give-up action
        boolean[] gaveUp = new boolean[1];
        PayPasswordDialogs.showSetPayPasswordDialogWithDismiss(root, null, () -> gaveUp[0] = true);
        popup = WalletCardsTest.password("12");
        // Two typed digits count as started, so cancelling asks before giving up.
        click(popup.findViewById(WalletResources.Id.iv_cancel));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定放弃设置支付密码吗？", text(ask, WalletResources.Id.tv_message));
        ask.findViewById(WalletResources.id.tv_right_action).performClick();
        assertTrue(gaveUp[0] && !shadowOf(app).getLatestPopupWindow().isShowing());

        // modify (after the reset code was verified), then verify against the new one
        wallet.put(WalletCardEndpoints.RESET_VERIFIED, true);
        boolean[] modified = new boolean[1];
        PayPasswordDialogs.showModifyPayPasswordDialog(root, new PayPasswordDialogs.PasswordCallback() {
            @Override
            public void onComplete() {
                modified[0] = true;
            }
        });
        // the first try gets no answer (the connection drops): the dialog says it failed and starts over
        backend.on("POST", "/api/v1/wallet/password/modify", request -> new okhttp3.mockwebserver.MockResponse()
                .setSocketPolicy(okhttp3.mockwebserver.SocketPolicy.DISCONNECT_AT_START));
        // The same helper both types the first entry and returns the popup, whose title checks
        // that this is the modify dialog.
        assertEquals("修改支付密码", text(WalletCardsTest.password("246810"), WalletResources.Id.tv_title));
        click(WalletCardsTest.password("246810").findViewById(WalletResources.Id.tv_submit));
        // The failure dialog is a new one after the give-up dialog.
        await(() -> ShadowDialog.getLatestDialog() != ask && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(WalletResources.id.tv_right_action).performClick();
        // Reinstalling restores a working modify endpoint for the retry.
        WalletCardEndpoints.install(backend);
        WalletCardsTest.password("246810");
        click(WalletCardsTest.password("246810").findViewById(WalletResources.Id.tv_submit));
        // The second try goes through and saves the new password.
        await(() -> modified[0]);
        assertEquals("246810", wallet.get(WalletEndpoints.PASSWORD));
        String[] entered = new String[1];
        PayPasswordDialogs.showInputPayPasswordDialog(root, new PayPasswordDialogs.PasswordCallback() {
            @Override
            public void onPasswordEntered(String password) {
                entered[0] = password;
            }
        });
        // The old password is rejected with an error dialog and never reaches onPasswordEntered.
        WalletCardsTest.password("123456");
        await(() -> ShadowDialog.getLatestDialog() != ask && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("支付密码错误", text(ShadowDialog.getLatestDialog(), WalletResources.Id.tv_message));
        assertEquals(null, entered[0]);
        // Dismissing the error brings entry back for a second try.
        ShadowDialog.getLatestDialog().dismiss();
        WalletCardsTest.password("246810");
        await(() -> entered[0] != null);
        // Only the matching password is passed to the callback.
        assertEquals("246810", entered[0]);
    }
}
