/*
 * Drives the wallet screens under Robolectric against a shared test backend whose wallet map and
 * lists each test fills before building a screen. setUp empties that backend, then starts the SDK
 * and the wallet module, so every test begins from the same data and settings. Each test builds
 * WalletActivity through the Screens rule, waits for the loaded values to appear, then taps
 * entries and checks which activity each tap starts and with what extras. Enterprise wallets lead
 * to a React Native host, and the last test shows that an unaudited user is sent straight on to
 * authentication.
 */
package com.lanvitor.android.sdk.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Views.texts;
import static support.Waits.await;
import static support.Waits.awaitAnswered;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanvitor.android.reactnative.ReactNativeHostActivity;
import com.lanvitor.android.sdk.sdkbase.BuildType;
import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.sdk.sdkbase.UserSession;
import com.lanvitor.android.sdk.wallet.activity.BindBankcardAuthActivity;
import com.lanvitor.android.sdk.wallet.activity.EarnestMoneyActivity;
import com.lanvitor.android.sdk.wallet.activity.MyBankCardListActivity;
import com.lanvitor.android.sdk.wallet.activity.NewChargeMethodActivity;
import com.lanvitor.android.sdk.wallet.activity.NewWithdrawActivity;
import com.lanvitor.android.sdk.wallet.activity.OpenPosActivity;
import com.lanvitor.android.sdk.wallet.activity.SelectAccountTypeActivity;
import com.lanvitor.android.sdk.wallet.activity.TransRecordActivity;
import com.lanvitor.android.sdk.wallet.activity.WalletActivity;
import com.lanvitor.android.sdk.wallet.network.ApiClient;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import backend.StandInBackend;
import backend.WalletEndpoints;
import support.Screens;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    @Rule
    public final Screens screens = new Screens();

    /** One for the whole run: network.ApiClient keeps the base URL it was first built with. */
    private static StandInBackend backend;

    @Before
    public void setUp() throws Exception {
        // The same backend object comes back on every call, and reset clears whatever the previous
        // test put in it, so nothing carries over between tests.
        backend = WalletEndpoints.shared();
        WalletEndpoints.reset(backend);
        // The session supplier hands the SDK a fixed logged-in user, so the wallet calls are made
        // as that user.
        Sdk.init(RuntimeEnvironment.getApplication(), BuildType.PROD, () -> new UserSession("7", "tok", "3", "13800000000"));
        // The business code set here is the value the recharge test later expects in the
        // key_business_code extra.
        WalletSdk.newBuilder().setWeixin("wxapp", "mch").setBusinessCode("YTP").setDebug(false).build();
    }

    /**
     * Throws a ClassCastException if the id belongs to a view that is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** An entry a person can find and tap: it shows its word and has a size on the screen. */
    private static void assertEntry(Activity activity, int id, String word) {
        // The entry is found by id, so a missing id gives a NullPointerException rather than a
        // failed assertion.
        View entry = activity.findViewById(id);
        // A width and height above zero show the view has been laid out with a size, not only that
        // it exists in the tree. The word is used as the failure message.
        assertTrue(word, texts(entry).contains(word) && entry.getWidth() > 0 && entry.getHeight() > 0);
    }

    private static Intent click(Activity activity, int id) throws InterruptedException {
        // The activity start can come after the click has returned, so the next line polls for it
        // instead of reading it at once.
        activity.findViewById(id).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent it returns, so each later click waits for and
        // reads only its own start.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Builds one entry for the MARGINS list. The balance is kept as a string, as the backend sends
     * it.
     */
    private static Map<String, Object> margin(String balance) {
        Map<String, Object> account = new HashMap<>();
        account.put("accountName", "保证金");
        account.put("availableBalance", balance);
        return account;
    }

    @Test
    public void homeShowsTheWalletAndOpensItsScreens() throws Exception {
        Map<String, Object> wallet = WalletEndpoints.wallet(backend);
        wallet.put(WalletEndpoints.BALANCE, "1234.56");
        wallet.put(WalletEndpoints.FROZEN, "10.5");
        wallet.put(WalletEndpoints.PASSWORD, "135790");
        // Two empty card maps are enough to get "2张", because only the number of entries is shown.
        WalletEndpoints.list(backend, WalletEndpoints.CARDS).add(new HashMap<>());
        WalletEndpoints.list(backend, WalletEndpoints.CARDS).add(new HashMap<>());
        // The home screen adds up the margin balances: 500.00 + 20.25 gives the 520.25元 checked
        // below.
        WalletEndpoints.list(backend, WalletEndpoints.MARGINS).add(margin("500.00"));
        WalletEndpoints.list(backend, WalletEndpoints.MARGINS).add(margin("20.25"));

        WalletActivity home = screens.build(WalletActivity.class).setup().get();
        // the card entry opens the personal card list once the account type has come
        await(() -> text(home, WalletResources.Id.balance_tv).equals("1,234.56")
                && text(home, WalletResources.Id.tv_my_bank_card).equals("我的银行卡"));
        // The frozen amount 10.5 comes back padded to two decimals, and the balance 1234.56 above
        // comes back with a thousands separator.
        assertEquals("冻结金额 10.50元", text(home, WalletResources.Id.frozen_balance_tv));
        assertEquals("2张", text(home, WalletResources.Id.bank_card_count_tv));
        assertEquals("520.25元", text(home, WalletResources.Id.earnest_money_amount));
        assertEntry(home, WalletResources.Id.cancel_tv, "返回");
        assertEntry(home, WalletResources.Id.order_list_tv, "交易记录");
        assertEntry(home, WalletResources.Id.recharge_tv, "充值");
        assertEntry(home, WalletResources.Id.withdraw_tv, "提现");
        assertEntry(home, WalletResources.Id.faq_tv, "常见问题");
        assertEntry(home, WalletResources.Id.my_bank_card_area, "我的银行卡");
        assertEntry(home, WalletResources.Id.my_bank_card_area, "2张");
        assertEntry(home, WalletResources.Id.pos_collection_area, "POS收款");
        assertEntry(home, WalletResources.Id.earnest_money_area, "520.25元");

        Intent recharge = click(home, WalletResources.Id.recharge_tv);
        assertEquals(NewChargeMethodActivity.class.getName(), recharge.getComponent().getClassName());
        assertEquals("YTP", recharge.getStringExtra("key_business_code"));
        // Each click call waits for a new start, so these assertions also check that every entry
        // opens its screen on its own tap.
        assertEquals(NewWithdrawActivity.class.getName(), click(home, WalletResources.Id.withdraw_tv).getComponent().getClassName());
        assertEquals(MyBankCardListActivity.class.getName(),
                click(home, WalletResources.Id.my_bank_card_area).getComponent().getClassName());
        assertEquals(TransRecordActivity.class.getName(), click(home, WalletResources.Id.order_list_tv).getComponent().getClassName());
        assertEquals(OpenPosActivity.class.getName(), click(home, WalletResources.Id.pos_collection_area).getComponent().getClassName());
        Intent margins = click(home, WalletResources.Id.earnest_money_area);
        assertEquals(EarnestMoneyActivity.class.getName(), margins.getComponent().getClassName());
        // The wallet is not marked enterprise in this test, so the margin screen gets FALSE as a
        // Boolean extra.
        assertEquals(Boolean.FALSE, margins.getSerializableExtra("KEY_IS_ENTERPRISE"));
        // Opening the other screens leaves the home screen running.
        assertFalse(home.isFinishing());
    }

    /** What the stand-in React Native host opened by the intent shows: its module and route. */
    private String reactNative(Intent intent) {
        // Checks the target first, then starts that host with the same intent and returns every
        // text under its content view.
        assertEquals(ReactNativeHostActivity.class.getName(), intent.getComponent().getClassName());
        return texts(screens.build(ReactNativeHostActivity.class, intent).setup().get()
                .findViewById(android.R.id.content));
    }

    @Test
    public void enterpriseBankAccountsOpenTheirReactNativePages() throws Exception {
        WalletEndpoints.wallet(backend).put(WalletEndpoints.ENTERPRISE, true);
        // With bind status 2 the card entry goes to the account-type chooser and not straight to
        // the personal card list.
        WalletEndpoints.wallet(backend).put(WalletEndpoints.BIND_STATUS, 2);

        WalletActivity home = screens.build(WalletActivity.class).setup().get();
        await(() -> text(home, WalletResources.Id.tv_my_bank_card).equals("我的银行账户"));
        Intent select = click(home, WalletResources.Id.my_bank_card_area);
        Activity accounts = screens.build(SelectAccountTypeActivity.class, select).setup().get();
        // The host shows the module name and the route on two lines. The expected strings include
        // the trailing space.
        assertEquals("dfc_wallet_rn\n/BusinessAccount/AuditAccount ", reactNative(click(accounts, WalletResources.Id.tv_business)));
        assertEquals("dfc_wallet_rn\n/BusinessAccount/BankCardList ", reactNative(click(accounts, WalletResources.Id.tv_personal)));
    }

    @Test
    public void anEnterpriseWalletWhoseBindStatusComesWithoutItWaitsForItToWithdraw() throws Exception {
        WalletEndpoints.wallet(backend).put(WalletEndpoints.ENTERPRISE, true);
        // Removing the key, rather than setting it to a value, is the case where bind status is
        // missing from the answer.
        WalletEndpoints.wallet(backend).remove(WalletEndpoints.BIND_STATUS);

        WalletActivity home = screens.build(WalletActivity.class).setup().get();
        await(() -> text(home, WalletResources.Id.tv_my_bank_card).equals("我的银行账户"));
        // Waiting until the client's calls are answered means the tap below comes after loading
        // has finished, not while it is still going on.
        awaitAnswered(ApiClient.class, "CLIENT");
        home.findViewById(WalletResources.Id.withdraw_tv).performClick();
        // The tap neither starts a screen nor closes home, so withdrawal stays blocked while the
        // bind status is missing.
        assertTrue(!home.isFinishing() && shadowOf(home).peekNextStartedActivity() == null);
    }

    @Test
    public void gateSendsAnUnverifiedUserToRealNameAuthentication() throws Exception {
        // An unaudited wallet makes the home screen start authentication without any tap.
        WalletEndpoints.wallet(backend).put(WalletEndpoints.AUDITED, false);

        WalletActivity home = screens.build(WalletActivity.class).setup().get();
        // The gate starts authentication for a result, so the for-result queue is checked rather
        // than the plain one used by click.
        await(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        assertEquals(BindBankcardAuthActivity.class.getName(),
                shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
