/*
 * Robolectric tests that drive the wallet screens from a click to the backend's stored state. They
 * cover bank card listing, deletion and binding, the SMS code countdown, resetting the pay
 * password through a card, bill paging, filtering and failures, margin accounts with recharge, and
 * the FAQ page. Each test puts data into maps and lists it reads from the shared backend through
 * WalletEndpoints. It then builds a screen, presses views, follows the intents that screen starts
 * with started and open, and asserts on view text, toasts, dialogs and the backend data
 * afterwards. Results arrive asynchronously, so the checks are conditions handed to await rather
 * than immediate reads.
 */
package com.lanvitor.android.sdk.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Waits.await;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvitor.android.sdk.sdkbase.BuildType;
import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.sdk.sdkbase.UserSession;
import com.lanvitor.android.sdk.wallet.activity.AddBankCardActivity;
import com.lanvitor.android.sdk.wallet.activity.BindBankcardAuthActivity;
import com.lanvitor.android.sdk.wallet.activity.ChooseBankCardForWithdrawActivity;
import com.lanvitor.android.sdk.wallet.activity.EarnestMoneyActivity;
import com.lanvitor.android.sdk.wallet.activity.ForgetPayPwdDetailActivity;
import com.lanvitor.android.sdk.wallet.activity.ForgetPayPwdListActivity;
import com.lanvitor.android.sdk.wallet.activity.MyBankCardDetailActivity;
import com.lanvitor.android.sdk.wallet.activity.MyBankCardListActivity;
import com.lanvitor.android.sdk.wallet.activity.NewChargeMethodActivity;
import com.lanvitor.android.sdk.wallet.activity.NewTransDetailActivity;
import com.lanvitor.android.sdk.wallet.activity.ReservedPhoneActivity;
import com.lanvitor.android.sdk.wallet.activity.SendVCodeActivity;
import com.lanvitor.android.sdk.wallet.activity.TransRecordActivity;
import com.lanvitor.android.sdk.wallet.activity.WalletActivity;
import com.lanvitor.android.sdk.wallet.activity.WebViewActivity;
import com.lanvitor.android.sdk.wallet.api.ApiUrls;
import com.lanvitor.android.sdk.wallet.api.model.BankCard;
import com.lanvitor.android.sdk.wallet.api.model.Option;
import com.lanvitor.android.sdk.wallet.model_helper.WalletDataManager;
import com.lanvitor.android.sdk.wallet.model_helper.items.MyWalletInfo;
import com.lanvitor.android.utils.ToastUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import backend.StandInBackend;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import backend.WalletCardEndpoints;
import backend.WalletEndpoints;
import backend.WalletPayEndpoints;
import support.Screens;

/**
 * Runs under Robolectric, so activities, the main Looper clock, popups, dialogs and toasts are all
 * driven inside the JVM, and time only moves when a test idles the Looper.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletCardsTest {
    /**
     * Every screen in these tests is built through this rule's build method, either from a class
     * alone or from a class plus the Intent another screen started.
     */
    @Rule
    public final Screens screens = new Screens();

    /**
     * Reassigned from WalletEndpoints.shared() before every test. Tests seed it through
     * WalletEndpoints.wallet and list, replace a route with on, and read what the app sent with
     * takeRequest.
     */
    private static StandInBackend backend;

    /**
     * Runs before each test. The SDK, the wallet builder and ToastUtils are set up with the
     * Robolectric application first; the backend is prepared only after that.
     */
    @Before
    public void setUp() throws Exception {
        // The session is passed as a lambda, so Sdk builds a UserSession from it whenever it asks,
        // not at this call.
        Sdk.init(RuntimeEnvironment.getApplication(), BuildType.PROD, () -> new UserSession("7", "tok", "3", "13800000000"));
        WalletSdk.newBuilder().setWeixin("wxapp", "mch").setBusinessCode("YTP").setDebug(false).build();
        ToastUtils.init(RuntimeEnvironment.getApplication());
        backend = WalletEndpoints.shared();
        // Card endpoints go on before the reset runs. install also serves the bill query route:
        // the paging-failure test calls it again to undo a 500 override on that route and then
        // gets its rows.
        WalletCardEndpoints.install(backend);
        WalletEndpoints.reset(backend);
    }

    /**
     * Casts whatever the id finds to TextView, so it also works for EditText and Button labels. A
     * missing id fails with a NullPointerException and a non-text view with a ClassCastException,
     * either of which ends the test.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches from the window's decor view, so views anywhere in the activity's window are found,
     * not only those under the content view.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Sets the text directly, with no key events. Any TextWatcher still sees the change, but no
     * keyboard is involved.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks a view (past the double-click guard) and returns the next activity it starts for the given class. */
    private static Intent click(Activity activity, View view, Class<?> next) throws InterruptedException {
        // The pending intent is read only after the click, so a screen started by this click is
        // among those started() scans.
        press(view);
        return started(activity, next);
    }

    /** Clicks a view a second after the last click, so that the screens' double-click guard lets it through. */
    private static void press(View view) {
        // Idling for a second also runs any posted work that falls due in that time, so UI updates
        // already queued land before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    /**
     * Returns the first started intent aimed at the given class. getNextStartedActivity removes
     * each intent it returns, so intents for other classes met on the way are discarded and a
     * later call will not see them.
     */
    private static Intent started(Activity activity, Class<?> next) throws InterruptedException {
        // A one-element array lets the await lambda hand its result out, since a lambda cannot
        // assign a local variable.
        Intent[] found = new Intent[1];
        await(() -> {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            // Compares full class names as strings. For example, waiting for ReservedPhoneActivity
            // while another screen's intent is queued first drops that intent and reads the next
            // one.
            while (intent != null && !intent.getComponent().getClassName().equals(next.getName())) {
                intent = shadowOf(activity).getNextStartedActivity();
            }
            // The assignment keeps the last intent read, and the condition holds once it is a
            // match.
            return (found[0] = intent) != null;
        });
        return found[0];
    }

    /**
     * The activity class comes from the intent's component name, so the cast to T is unchecked. A
     * caller whose variable type does not match would get a ClassCastException where it assigns
     * the result.
     */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Intent intent) {
        try {
            // setup() takes the screen through create, start and resume, so it is visible and has
            // loaded before the test touches it.
            return screens.build((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            // Wrapped in AssertionError so callers need not declare the checked exception, while a
            // bad class name still fails the test.
            throw new AssertionError(e);
        }
    }

    /** Types into the password popup that is showing (a pay-password entry or a twice-entered new password). */
    static View password(String password) throws InterruptedException {
        // getLatestPopupWindow is the most recently shown popup, so this acts on whichever
        // password popup appeared last. The wait also covers the popup still being on its way.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(WalletResources.Id.gpvNormalTwice)).setText(password);
        // Idling lets the popup react to the full entry, for example by submitting the password,
        // before control returns.
        shadowOf(Looper.getMainLooper()).idle();
        return popup;
    }

    /**
     * Builds one card the way the backend stores it, under its JSON field names. tail_num is the
     * last four characters of number, so "6222020200112233" gives "2233"; a number shorter than
     * four characters throws. Owner, ID number and phone are the same for every card, and the
     * binding test expects those values on the card it binds.
     */
    static Map<String, Object> card(String id, String bank, String number, String attribute) {
        Map<String, Object> card = new HashMap<>();
        card.put("id", id);
        card.put("bank_name", bank);
        card.put("bank_code", number);
        card.put("tail_num", number.substring(number.length() - 4));
        card.put("owner_name", "张三");
        card.put("id_number", "110101199003077777");
        card.put("phone", "13912345678");
        card.put("cardAttribute", attribute);
        return card;
    }

    /** The wallet home once its account type and its wallet info (which the card entry reads) have come. */
    private WalletActivity home() throws InterruptedException {
        // The wallet info held before the screen is built is kept so the wait below can tell when
        // a new one has been stored.
        MyWalletInfo before = WalletDataManager.getInstance().getWalletInfo();
        WalletActivity home = screens.build(WalletActivity.class).setup().get();
        // != compares references, so the wait ends only when WalletDataManager holds a different
        // object, not one with equal content.
        await(() -> text(home, WalletResources.Id.tv_my_bank_card).equals("我的银行卡")
                && WalletDataManager.getInstance().getWalletInfo() != before);
        return home;
    }

    @Test
    public void cardListOpensACardWhoseDeleteTakesThePayPassword() throws Exception {
        // The live backend list is kept, so after the delete the assertions read the backend's own
        // remaining cards.
        WalletEndpoints.wallet(backend).put(WalletEndpoints.PASSWORD, "135790");
        List<Map<String, Object>> cards = WalletEndpoints.list(backend, WalletEndpoints.CARDS);
        cards.add(card("1", "招商银行", "6225880137706876", "1"));
        cards.add(card("2", "工商银行", "6222020200112233", "1"));

        WalletActivity home = home();
        // the card entry reads the wallet info the home loaded: its card count
        await(() -> text(home, WalletResources.Id.bank_card_count_tv).equals("2张"));
        Activity list = open(click(home, home.findViewById(WalletResources.Id.my_bank_card_area),
                MyBankCardListActivity.class));
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        // ListView wraps its adapter when it has header or footer views, so the count includes
        // those. The wait ends once exactly the two seeded cards are listed.
        await(() -> rows.getAdapter().getCount() == rows.getHeaderViewsCount() + 2 + rows.getFooterViewsCount());
        int first = rows.getHeaderViewsCount();
        // Position first + 1 is the second data row, the card with id "2"; it is also passed as
        // the row id.
        rows.performItemClick(null, first + 1, first + 1);
        Activity detail = open(started(list, MyBankCardDetailActivity.class));
        // Card attribute "1" is shown as a debit card, and the number keeps only its first and
        // last four digits.
        assertEquals("工商银行 借记卡 6222 **** 2233", text(detail, WalletResources.Id.tv_bank_name) + " "
                + text(detail, WalletResources.Id.tv_card_no));

        press(detail.findViewById(WalletResources.Id.tv_delete));
        password("135790");
        // The detail screen finishes only after the pay password is accepted and the delete has
        // gone through.
        await(detail::isFinishing);
        assertEquals(1, cards.size());
        assertEquals("1", cards.get(0).get("id"));
    }

    @Test
    public void businessAccountCardHeadsTheCardsOfAnEnterprise() throws Exception {
        List<Map<String, Object>> cards = WalletEndpoints.list(backend, WalletEndpoints.CARDS);
        // Attribute "0" marks the business account card: it is shown in the header, while the
        // attribute "1" card is the only list row.
        cards.add(card("1", "建设银行", "6217000010001234", "0"));
        cards.add(card("2", "工商银行", "6222020200112233", "1"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                ChooseBankCardForWithdrawActivity.class);
        // The enterprise flag is what makes the screen show the business account header.
        Activity list = open(intent.putExtra("IS_ENTERPRISE_USER", true));
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        View header = list.findViewById(WalletResources.Id.business_account_card_container);
        await(() -> header.getVisibility() == View.VISIBLE && rows.getAdapter().getCount()
                == rows.getHeaderViewsCount() + 1 + rows.getFooterViewsCount());
        // The add-business-card entry stays hidden because a business card already exists.
        assertEquals(View.GONE, list.findViewById(WalletResources.Id.add_new_business_account_card).getVisibility());
        assertEquals("建设银行 尾号1234", text(header, WalletResources.Id.bank_name) + " " + text(header, WalletResources.Id.card_num));
    }

    @Test
    public void realNameThenACardIsBoundWithTheSmsCode() throws Exception {
        Map<String, Object> wallet = WalletEndpoints.wallet(backend);
        // With the wallet not audited, the card entry leads to real-name authentication rather
        // than the card list.
        wallet.put(WalletEndpoints.AUDITED, false);
        wallet.put(WalletEndpoints.PASSWORD, "135790");
        Map<String, Object> bank = new HashMap<>();
        bank.put("bin", "622588");
        bank.put("bank_name", "招商银行");
        // The bank table maps the bin "622588" to a bank name; the card typed later starts with
        // it. singletonList is immutable, so the entry is copied into an ArrayList that can be
        // changed.
        wallet.put(WalletCardEndpoints.BANKS, new ArrayList<>(Collections.singletonList(bank)));

        WalletActivity home = home();
        Activity auth = open(click(home, home.findViewById(WalletResources.Id.my_bank_card_area), BindBankcardAuthActivity.class));
        type(auth, WalletResources.Id.et_card_owner, "张三");
        type(auth, WalletResources.Id.et_id_card, "110101199003077777");
        press(auth.findViewById(WalletResources.Id.tv_submit));
        // Authentication is confirmed with the pay password before the add-card screen opens with
        // the owner's name filled in.
        password("135790");
        Activity add = open(started(auth, AddBankCardActivity.class));
        await(() -> text(add, WalletResources.Id.et_card_owner_already_auth).equals("张三"));
        // This number differs from the accepted one only in its last digit, and the screen refuses
        // it.
        type(add, WalletResources.Id.et_confirm_card_no, "6225880137706870");
        press(add.findViewById(WalletResources.Id.tv_submit));
        assertEquals("卡号输入有误，请核对后重新输入", ShadowToast.getTextOfLatestToast());
        // a number written with dashes is refused the same way
        ShadowToast.reset();
        type(add, WalletResources.Id.et_confirm_card_no, "6225-8801-3770-6876");
        press(add.findViewById(WalletResources.Id.tv_submit));
        assertEquals("卡号输入有误，请核对后重新输入", ShadowToast.getTextOfLatestToast());
        type(add, WalletResources.Id.et_confirm_card_no, "6225880137706876");
        Activity phone = open(click(add, add.findViewById(WalletResources.Id.tv_submit), ReservedPhoneActivity.class));
        assertEquals("招商银行 借记卡 (6876)", text(phone, WalletResources.Id.et_card_type));
        type(phone, WalletResources.Id.et_phone, "13912345678");
        // The agreement box must be ticked before submit leads to the code screen.
        press(phone.findViewById(WalletResources.Id.cb_agree));
        Activity code = codeScreen(click(phone, phone.findViewById(WalletResources.Id.tv_submit), SendVCodeActivity.class));

        type(code, WalletResources.Id.et_validate, "000000");
        press(code.findViewById(WalletResources.Id.tv_submit));
        // A wrong code only raises a toast; the test stays on the code screen.
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        TextView resend = (TextView) code.findViewById(WalletResources.Id.tv_send_sms);
        String first = (String) wallet.get(WalletCardEndpoints.SMS_CODE);
        // 61 seconds covers a whole countdown, after which the send label reads as a resend link.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重发短信验证码", resend.getText().toString());
        press(resend);
        // Resending stores a new code on the backend, so the wait ends when the stored code
        // differs from the first one.
        await(() -> !first.equals(wallet.get(WalletCardEndpoints.SMS_CODE)));
        type(code, WalletResources.Id.et_validate, (String) wallet.get(WalletCardEndpoints.SMS_CODE));
        // The list screen opens only after the correct code binds the card; the backend's first
        // card then holds the typed data.
        click(code, code.findViewById(WalletResources.Id.tv_submit), MyBankCardListActivity.class);
        Map<String, Object> card = WalletEndpoints.list(backend, WalletEndpoints.CARDS).get(0);
        assertEquals("招商银行 6225880137706876 张三 110101199003077777 13912345678", card.get("bank_name") + " "
                + card.get("bank_code") + " " + card.get("owner_name") + " " + card.get("id_number") + " " + card.get("phone"));
    }

    /** The code screen as the window shows it: it asks for the first SMS code once it has the focus. */
    private Activity codeScreen(Intent intent) throws InterruptedException {
        // started() consumed the intent, so it is passed here to build the screen with its extras.
        Activity code = screens.build(SendVCodeActivity.class, intent).setup().windowFocusChanged(true).get();
        // Returns only after the backend has issued a code, so callers can read it from the wallet
        // map and type it.
        await(() -> WalletEndpoints.wallet(backend).containsKey(WalletCardEndpoints.SMS_CODE));
        return code;
    }

    @Test
    public void theSmsCodeCanBeSentAgainWhenTheUserLeftItsScreenDuringTheCountdown() throws Exception {
        // The phone number extra is all this screen needs to send a code on its own.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendVCodeActivity.class)
                .putExtra("KEY_TELEPHONE_NUMBER", "13912345678");
        leaveDuringTheCountdown(screens.build(SendVCodeActivity.class, intent).setup().windowFocusChanged(true));
    }

    /** The user leaves a code screen 5 s into its SMS countdown and comes back: the countdown goes on and ends. */
    static void leaveDuringTheCountdown(ActivityController<?> code) {
        // Package-private and static, it works on any code screen controller built with focus.
        // After 5 s the send view is not clickable because the countdown is still running.
        TextView send = (TextView) code.get().findViewById(WalletResources.Id.tv_send_sms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(!send.isClickable());
        // Pause, stop, restart and resume is the lifecycle of leaving the screen and coming back.
        code.pause().stop().restart().resume();
        // 5 s plus 60 s passes the end of the countdown, so the view must show the resend text and
        // take clicks again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重发短信验证码", send.getText().toString());
        assertTrue(send.isClickable());
    }

    @Test
    public void forgottenPayPasswordIsResetThroughABoundCard() throws Exception {
        Map<String, Object> wallet = WalletEndpoints.wallet(backend);
        wallet.put(WalletEndpoints.PASSWORD, "135790");
        WalletEndpoints.list(backend, WalletEndpoints.CARDS).add(card("1", "招商银行", "6225880137706876", "1"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyBankCardDetailActivity.class);
        // The card is parsed from the backend's own map through JSONObject, so the screen gets the
        // same fields the backend holds.
        Activity detail = open(intent.putExtra("BANK_CARD", new BankCard().fromJson(null,
                new JSONObject(WalletEndpoints.list(backend, WalletEndpoints.CARDS).get(0)))));
        press(detail.findViewById(WalletResources.Id.tv_delete));
        // "111111" is not the stored password, so the refusal dialog appears. Its right-hand
        // action leads to the forgotten-password list.
        password("111111");
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View forget = ShadowDialog.getLatestDialog().findViewById(WalletResources.id.tv_right_action);
        Activity list = open(click(detail, forget, ForgetPayPwdListActivity.class));
        ListView rows = (ListView) list.findViewById(WalletResources.Id.xlv_back_card_list);
        // Exactly one row, the single bound card.
        await(() -> rows.getAdapter().getCount() == rows.getHeaderViewsCount() + 1 + rows.getFooterViewsCount());
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        Activity verify = open(started(list, ForgetPayPwdDetailActivity.class));
        type(verify, WalletResources.Id.et_card_no, "6225880137706876");
        type(verify, WalletResources.Id.et_name, "张三");
        type(verify, WalletResources.Id.et_id_card, "110101199003077777");
        type(verify, WalletResources.Id.et_telephone, "13912345678");
        press(verify.findViewById(WalletResources.Id.tv_submit));
        // Submitting before ticking the agreement shows this message in a dialog instead of moving
        // on.
        assertEquals("请先阅读并同意《用户协议》", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                WalletResources.Id.tv_message));
        press(verify.findViewById(WalletResources.Id.cb_agree));
        Activity code = codeScreen(click(verify, verify.findViewById(WalletResources.Id.tv_submit), SendVCodeActivity.class));
        RecordedRequest check;
        // takeRequest returns the backend's recorded requests in order, so earlier calls are
        // skipped until the identity check arrives.
        do {
            check = backend.takeRequest();
        } while (!check.getPath().endsWith("verify_identity"));
        // The request body is form encoded, and the check must be sent as a rebind.
        assertTrue(check.getBody().readUtf8().contains("verify_type=rebind"));

        type(code, WalletResources.Id.et_validate, (String) wallet.get(WalletCardEndpoints.SMS_CODE));
        press(code.findViewById(WalletResources.Id.tv_submit));
        // The new password is typed twice into popups; the second call's popup is kept so its
        // submit can be pressed.
        password("246802");
        View popup = password("246802");
        press(popup.findViewById(WalletResources.Id.tv_submit));
        await(code::isFinishing);
        // The stored password changes only after the whole chain: the code, both entries and the
        // submit.
        assertEquals("246802", wallet.get(WalletEndpoints.PASSWORD));
    }

    /**
     * n drives the name, amount and serial, so bill(40, "3", null) has amount "40.00" and serial
     * "S40". All bills share one creation time, which the row and detail format differently.
     */
    private static Map<String, Object> bill(int n, String category, String accountCode) {
        Map<String, Object> bill = new HashMap<>();
        bill.put("recordName", "账单" + n);
        bill.put("recordDetailTitle", "交易成功");
        bill.put("transactionStatus", "1");
        bill.put("transactionMoney", n + ".00");
        bill.put("serialNumber", "S" + n);
        bill.put("recordCreatTime", "2024-05-01 12:30:45");
        bill.put("category", category);
        bill.put("accountCode", accountCode);
        return bill;
    }

    /**
     * Counts only data rows by unwrapping the list's adapter. It assumes that adapter is a
     * HeaderViewListAdapter, which ListView uses once it has header or footer views.
     */
    private static int billCount(Activity bills) {
        return ((HeaderViewListAdapter) ((ListView) bills.findViewById(android.R.id.list)).getAdapter())
                .getWrappedAdapter().getCount();
    }

    @Test
    public void billsArePagedFilteredByTypeAndOpenTheirDetail() throws Exception {
        List<Map<String, Object>> store = WalletEndpoints.list(backend, WalletEndpoints.BILLS);
        for (int n = 1; n <= 41; n++) {
            // n % 20 == 0 puts bills 20 and 40 in category "3"; the other 39 are category "4".
            store.add(bill(n, n % 20 == 0 ? "3" : "4", null));
        }
        // This bill carries an account code. The full list ends at 41 rows out of 42 stored, and
        // the category "3" filter finds 2 rows rather than 3, so bills with an account code are
        // kept out of the general list.
        store.add(bill(99, "3", "M1"));

        WalletActivity home = home();
        Activity bills = open(click(home, home.findViewById(WalletResources.Id.order_list_tv), TransRecordActivity.class));
        // The first page stops at 40 rows, and pressing the footer loads the 41st.
        await(() -> billCount(bills) == 40);
        press(bills.findViewById(R.id.niuxlistview_footer_content));
        await(() -> billCount(bills) == 41);

        press(bills.findViewById(WalletResources.Id.tv_filter));
        PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        filter.getContentView().findViewById(R.id.walletsdk_filter_option_3).performClick();
        // Filter option 3 leaves bills 20 and 40, and the header names the recharge type.
        await(() -> billCount(bills) == 2);
        assertEquals("充值" + bills.getString(WalletResources.StringResources.walletsdk_trans_record),
                text(bills, WalletResources.Id.bill_state_info));

        ListView rows = (ListView) bills.findViewById(android.R.id.list);
        // The view is built straight from the adapter. Position headers + 1 is the second filtered
        // row, bill 40.
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount() + 1, null, rows);
        // The row trims the seconds from recordCreatTime, while the detail below shows the full
        // value.
        assertEquals("2024-05-01 12:30", text(row, WalletResources.id.tv_time));
        Activity detail = open(click(bills, row, NewTransDetailActivity.class));
        assertEquals("交易成功 40.00 S40 2024-05-01 12:30:45", text(detail, WalletResources.id.tv_state) + " "
                + text(detail, WalletResources.id.tv_amount) + " " + text(detail, WalletResources.id.tv_order_id) + " "
                + text(detail, WalletResources.id.tv_create_time));
    }

    @Test
    public void billsShowOneListAfterTheirScreenIsRecreated() throws Exception {
        WalletEndpoints.list(backend, WalletEndpoints.BILLS).add(bill(1, "4", null));
        // The controller is kept so the screen can be recreated through it.
        ActivityController<TransRecordActivity> bills = screens.build(TransRecordActivity.class).setup();
        await(() -> billCount(bills.get()) == 1);
        // turning the phone recreates the screen, which restores its list
        bills.recreate();
        await(() -> billCount(bills.get()) == 1);
        // After recreation only one fragment is attached, so the restored list is not shown twice.
        assertEquals(1, bills.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void billsAnsweredWithAnHttpErrorShowTheFailure() throws Exception {
        // The override makes every bill query fail with status 500, and the toast reports that
        // code.
        backend.on("POST", "/bill/query.json", request -> new MockResponse().setResponseCode(500));
        screens.build(TransRecordActivity.class).setup();
        await(() -> "加载失败(网络返回了不正确的结果: 500)".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aFurtherBillPageThatFailsShowsTheFailureAndCanBeAskedForAgain() throws Exception {
        List<Map<String, Object>> store = WalletEndpoints.list(backend, WalletEndpoints.BILLS);
        for (int n = 1; n <= 41; n++) {
            store.add(bill(n, "4", null));
        }
        Activity bills = screens.build(TransRecordActivity.class).setup().get();
        await(() -> billCount(bills) == 40);
        // The override is installed only after the first 40 rows have loaded, so only the request
        // for the next page fails.
        backend.on("POST", "/bill/query.json", request -> new MockResponse().setResponseCode(500));
        press(bills.findViewById(R.id.niuxlistview_footer_content));
        await(() -> "加载失败(网络返回了不正确的结果: 500)".equals(ShadowToast.getTextOfLatestToast()));
        // Reinstalling the card endpoints brings back the normal bill route, so the second footer
        // press loads the last bill.
        WalletCardEndpoints.install(backend);
        press(bills.findViewById(R.id.niuxlistview_footer_content));
        await(() -> billCount(bills) == 41);
    }

    @Test
    public void billsFailingAfterTheUserLeftTheirScreenShowTheFailure() throws Exception {
        CountDownLatch left = new CountDownLatch(1);
        // The handler blocks on the latch, so the response only arrives after the screen has been
        // destroyed. The connection is then dropped before any response is written.
        backend.on("POST", "/bill/query.json", request -> {
            left.await();
            return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START);
        });
        screens.build(TransRecordActivity.class).setup().pause().stop().destroy();
        left.countDown();
        // The message for a dropped connection is not fixed, so only the prefix is checked.
        // String.valueOf turns a missing toast into "null", which keeps the wait going.
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("加载失败("));
    }

    @Test
    public void earnestMoneyListsTheMarginAccountsAndOpensTheirBills() throws Exception {
        List<Map<String, Object>> margins = WalletEndpoints.list(backend, WalletEndpoints.MARGINS);
        for (String code : new String[]{"M1", "M2"}) {
            Map<String, Object> account = new HashMap<>();
            account.put("accountName", "保证金" + code);
            account.put("accountCode", code);
            account.put("availableBalance", code.equals("M1") ? "500.00" : "20.25");
            account.put("frozenBalance", "10.00");
            account.put("businessCode", "B" + code);
            account.put("showRecharge", true);
            margins.add(account);
        }
        WalletPayEndpoints.install(backend);
        // Only the balance channel is kept, so the recharge is paid from the wallet balance.
        WalletPayEndpoints.channels(backend).removeIf(channel -> !"BALANCE".equals(channel.get("channelName")));
        WalletEndpoints.wallet(backend).put(WalletEndpoints.BALANCE, "300.00");
        WalletEndpoints.wallet(backend).put(WalletEndpoints.PASSWORD, "135790");
        WalletEndpoints.list(backend, WalletEndpoints.BILLS).add(bill(1, "4", null));
        // Bill 2 belongs to margin account M1, and bill 1 has no account code.
        WalletEndpoints.list(backend, WalletEndpoints.BILLS).add(bill(2, "3", "M1"));

        WalletActivity home = home();
        ActivityController<EarnestMoneyActivity> list = screens.build(EarnestMoneyActivity.class,
                click(home, home.findViewById(WalletResources.Id.earnest_money_area), EarnestMoneyActivity.class)).setup();
        Activity earnest = list.get();
        RecyclerView accounts = (RecyclerView) earnest.findViewById(WalletResources.Id.earnest_money_list);
        await(() -> accounts.getAdapter().getItemCount() == 2);
        // A RecyclerView creates child views only during layout, so it is measured and laid out by
        // hand to give getChildAt(0) the first account, M1.
        accounts.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        accounts.layout(0, 0, 1080, 1920);
        View first = accounts.getChildAt(0);
        assertEquals("保证金M1 余留金额：500.00元 冻结金额：10.00元", text(first, R.id.earnest_money_name) + " "
                + text(first, R.id.remaining_amount) + " " + text(first, R.id.frozen_amount));
        Activity bills = open(click(earnest, first.findViewById(R.id.view_details), TransRecordActivity.class));
        // The M1 bill screen lists only bill 2, the one carrying that account code.
        await(() -> billCount(bills) == 1);
        ListView rows = (ListView) bills.findViewById(android.R.id.list);
        assertEquals("账单2", text(rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows),
                WalletResources.id.tv_business_type_info));

        // M1 recharged from the balance after the pay password: the list, shown again, holds the grown account
        WalletPayTest.submit(open(click(earnest, first.findViewById(R.id.recharge), NewChargeMethodActivity.class)), "100");
        WalletPayTest.payPassword("135790");
        // Paying 100 from the 300.00 balance leaves 200.00; the wait ends when the backend records
        // this.
        await(() -> "200.00".equals(WalletEndpoints.wallet(backend).get(WalletEndpoints.BALANCE)));
        // Pausing and resuming the list makes it load the accounts again. The row is then bound by
        // hand, because the laid-out children may still hold old values.
        list.pause().resume();
        await(() -> {
            RecyclerView.ViewHolder row = accounts.getAdapter().createViewHolder(accounts, 0);
            accounts.getAdapter().bindViewHolder(row, 0);
            // M1 grew by the 100 paid, from 500.00 to 600.00.
            return text(row.itemView, R.id.remaining_amount).equals("余留金额：600.00元");
        });
    }

    @Test
    public void webPageShowsTheFaqAndCallsThePageHookAfterLoading() throws Exception {
        WalletActivity home = home();
        Activity page = open(click(home, home.findViewById(WalletResources.Id.faq_tv), WebViewActivity.class));
        WebView web = (WebView) page.findViewById(WalletResources.Id.webView);
        // The FAQ entry opens the help page URL from ApiUrls.
        assertEquals(ApiUrls.helpPageUrl, shadowOf(web).getLastLoadedUrl());
        // Robolectric's WebView does not run page loads itself, so the test calls the client's
        // onPageFinished directly.
        shadowOf(web).getWebViewClient().onPageFinished(web, ApiUrls.helpPageUrl);
        // After loading, the page hook is called by loading a javascript: URL, which becomes the
        // last loaded URL.
        assertEquals("javascript:window.onCheNiuLoaded()", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Builds one region entry as a map with the keys code, name and parent.
     */
    static Map<String, Object> region(String code, String name, String parent) {
        Map<String, Object> region = new HashMap<>();
        region.put("code", code);
        region.put("name", name);
        region.put("parent", parent);
        return region;
    }

    /** Picks an option by its label in the region popup that is showing. */
    static void pick(String label) throws InterruptedException {
        // Arrays let the await lambda pass out the list it found and the index it matched.
        ListView[] list = new ListView[1];
        int[] at = {-1};
        await(() -> {
            // The popup's list is looked up again on every check, so a popup that shows up or
            // refreshes late is still picked up.
            list[0] = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(android.R.id.list);
            for (int i = 0; i < list[0].getAdapter().getCount(); i++) {
                Object item = list[0].getAdapter().getItem(i);
                // Only Option items are compared, and the loop does not stop, so if several labels
                // match, the last one is picked.
                if (item instanceof Option && label.equals(((Option) item).getLabel())) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        });
        // Clicks a fresh view from the adapter for that position, so the pick goes through
        // whatever click listener the adapter sets on its row views.
        list[0].getAdapter().getView(at[0], null, list[0]).performClick();
    }
}
