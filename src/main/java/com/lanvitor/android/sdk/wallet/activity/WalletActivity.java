/*
 * Drives the wallet home screen. onCreate attaches a ChargeFragment once and asks the server
 * whether the account is an enterprise; the answer sets bankAccountType and the bank card label,
 * and for enterprises it triggers loadBindStatus to fill bindStatus. Each onResume starts a wallet
 * info reload and calls refreshView at once with what WalletDataManager already holds, then again
 * when the load succeeds. refreshView maps that info onto the balance, notice, earnest money,
 * recharge/withdraw and bank card views. The click handlers then choose between the personal and
 * enterprise flows from bankAccountType and bindStatus.
 */
package com.lanvitor.android.sdk.wallet.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.wallet.WalletResources;
import com.lanvitor.android.sdk.wallet.WalletSdk;
import com.lanvitor.android.sdk.wallet.api.ApiUrls;
import com.lanvitor.android.sdk.wallet.fragment.ChargeFragment;
import com.lanvitor.android.sdk.wallet.helper.ActivityNavigator;
import com.lanvitor.android.sdk.wallet.helper.ClickUtils;
import com.lanvitor.android.sdk.wallet.helper.MoneyUtils;
import com.lanvitor.android.sdk.wallet.helper.PayUtils;
import com.lanvitor.android.sdk.wallet.helper.PreferenceUtils;
import com.lanvitor.android.sdk.wallet.helper.StringUtils;
import com.lanvitor.android.sdk.wallet.model_helper.WalletDataManager;
import com.lanvitor.android.sdk.wallet.model_helper.WalletInfoCallback;
import com.lanvitor.android.sdk.wallet.model_helper.items.MyWalletInfo;
import com.lanvitor.android.sdk.wallet.network.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.ext.bean.StdResponse;

/**
 * 钱包首页
 *
 */
public class WalletActivity extends BaseActivity2 implements View.OnClickListener, ActivityNavigator.ActivityInterceptor {
    /**
     * Set by refreshView from the bank card count and passed to PayUtils.showAuditOrBind when an
     * enterprise account taps withdraw.
     */
    private boolean hasBankCards;

    private View rechargeWithdrawContainer;

    private TextView noticeTv;
    private TextView balanceTv;
    private TextView frozenBalanceTv;
    private TextView bankCardCountTv;
    private View rechargeTv;
    private View withdrawTv;
    private View earnestMoneyArea;
    private TextView earnestMoneyAmountTv;

    private int bankAccountType = -1; //-1:没设置，0:个人，1:企业
    /**
     * Stays -1 until a bind status answer arrives, which only happens for enterprise accounts;
     * while it is -1 an enterprise withdraw tap is ignored.
     */
    private int bindStatus = -1;
    /**
     * True only until the end of the first onResume call.
     */
    private boolean firstResume = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(WalletResources.Layout.walletsdk_activity_wallet);
        initView();
        // The tag check keeps a second ChargeFragment from being added when the activity is
        // recreated and the fragment manager has restored the first one.
        if (getSupportFragmentManager().findFragmentByTag(ChargeFragment.class.getName()) == null) {
            getSupportFragmentManager().beginTransaction().add(ChargeFragment.newInstance(false), ChargeFragment.class.getName()).commit();
        }
        TextView myBankCardTv = (TextView) findViewById(WalletResources.Id.tv_my_bank_card);
        ApiClient.getApi().getEnterpriseInfo().enqueue(new Callback<StdResponse<JsonObject>>() {
            @Override
            public void onResponse(Call<StdResponse<JsonObject>> call, Response<StdResponse<JsonObject>> response) {
                try {
                    // A missing body, data or isEnterprise field throws inside this try. The catch
                    // resets the type to -1, which makes the bank card area ignore taps and sends
                    // withdraw down the non-enterprise path.
                    bankAccountType = response.body().getData().get("isEnterprise").getAsBoolean() ? 1 : 0;
                    myBankCardTv.setText(isEnterprise() ? WalletResources.StringResources.my_bank_account : WalletResources.StringResources.my_bank_card);
                    // Bind status is requested only after the type is known, because
                    // loadBindStatus does nothing unless isEnterprise is true.
                    loadBindStatus();
                } catch (Exception e){
                    e.printStackTrace();
                    bankAccountType = -1;
                }
            }

            @Override
            public void onFailure(Call<StdResponse<JsonObject>> call, Throwable t) {
                bankAccountType = -1;
            }
        });
    }

    private void initView() {
        findViewById(WalletResources.Id.cancel_tv).setOnClickListener(this);
        findViewById(WalletResources.Id.order_list_tv).setOnClickListener(this);

        noticeTv = (TextView) findView(WalletResources.Id.notice_tv);
        balanceTv = (TextView) findView(WalletResources.Id.balance_tv);
        frozenBalanceTv = (TextView) findView(WalletResources.Id.frozen_balance_tv);

        rechargeWithdrawContainer = findViewById(WalletResources.Id.recharge_withdraw_container);

        rechargeTv = findView(WalletResources.Id.recharge_tv);
        rechargeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewChargeMethodActivity.startDefault(WalletActivity.this);
            }
        });

        withdrawTv = findView(WalletResources.Id.withdraw_tv);
        withdrawTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records that the flow was entered from the wallet's withdraw button before
                // handing off to PayUtils.
                PreferenceUtils.setParam(WalletActivity.this, "KEY_WALLET_ENTRANCE_AND_PAY", "WALLET_WITHDRAW");
                // Enterprise accounts go through the audit-or-bind check and need bindStatus
                // loaded first. Every other value, including -1 when the type is unknown, runs the
                // auth check.
                if (bankAccountType == 1) {
                    if (bindStatus == -1) {
                        return;
                    }
                    PayUtils.showAuditOrBind(WalletActivity.this, hasBankCards, bindStatus);
                } else {
                    PayUtils.checkAuthAndRun(WalletActivity.this, findViewById(WalletResources.Id.root));
                }
            }
        });

        findViewById(WalletResources.Id.my_bank_card_area).setOnClickListener(this);
        bankCardCountTv = (TextView) findView(WalletResources.Id.bank_card_count_tv);

        View posCollectionArea = findView(WalletResources.Id.pos_collection_area);
        posCollectionArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayUtils.openPosPage(WalletActivity.this);
            }
        });
        // The POS entry keeps its layout visibility unless the SDK has POS collection turned off.
        if (!WalletSdk.getInstance().isPosCollectionEnabled()) {
            posCollectionArea.setVisibility(View.GONE);
        }

        findViewById(WalletResources.Id.faq_tv).setOnClickListener(this);

        earnestMoneyAmountTv = (TextView) findViewById(WalletResources.Id.earnest_money_amount);
        earnestMoneyArea = findViewById(WalletResources.Id.earnest_money_area);
        earnestMoneyArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes null when the account type is unknown; otherwise passes whether the
                // account is an enterprise.
                EarnestMoneyActivity.start(v.getContext(), bankAccountType == -1 ? null : bankAccountType == 1);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The callback refreshes only on success; on error the screen keeps what the earlier
        // refreshView call drew.
        WalletDataManager.getInstance().loadWalletInfo(new WalletInfoCallback<MyWalletInfo>() {
            @Override
            public void onSuccess(MyWalletInfo myWalletInfo) {
                refreshView();
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
        // Draws immediately from the cached wallet info, so the screen is filled before the reload
        // returns.
        refreshView();
        // On the first resume the bind status comes from the enterprise-info callback instead.
        if (!firstResume){
            loadBindStatus();
        }
        firstResume = false;
    }

    private void loadBindStatus() {
        //企业才加载绑定状态
        if (isEnterprise()){
            // Network failures are ignored, so bindStatus keeps its previous value, which is -1 if
            // no answer has arrived yet.
            ApiClient.getApi().getBindStatus().enqueue(new Callback<StdResponse<JsonObject>>() {
                @Override
                public void onResponse(Call<StdResponse<JsonObject>> call, Response<StdResponse<JsonObject>> response) {
                    // An error answer or one without the field leaves the status as it was.
                    JsonObject data = response.body() == null ? null : response.body().getData();
                    if (data != null && data.has("bindStatus") && !data.get("bindStatus").isJsonNull()) {
                        bindStatus = data.get("bindStatus").getAsInt();
                    }
                }

                @Override
                public void onFailure(Call<StdResponse<JsonObject>> call, Throwable t) {

                }
            });
        }
    }

    /**
     * 是否是企业用户
     * @return
     */
    private boolean isEnterprise(){
        return bankAccountType == 1;
    }

    /**
     * Reads the current MyWalletInfo from WalletDataManager and expects it to be non-null. The
     * recharge/withdraw container shows when either option is open, with the closed one hidden.
     * For example, openRecharge true and openWithdraw false shows the container with only the
     * recharge button.
     */
    public void refreshView() {//刷新钱包信息展示
        MyWalletInfo walletInfo = WalletDataManager.getInstance().getWalletInfo();
        boolean openRecharge = walletInfo.openRecharge;
        boolean openWithdraw = walletInfo.openWithdraw;

        if (openRecharge || openWithdraw) {
            rechargeWithdrawContainer.setVisibility(View.VISIBLE);
            if (!openRecharge) {
                rechargeTv.setVisibility(View.GONE);
            }
            if (!openWithdraw) {
                withdrawTv.setVisibility(View.GONE);
            }
        } else {
            rechargeWithdrawContainer.setVisibility(View.GONE);
        }

        if (!walletInfo.showEarnestMoney) {
            earnestMoneyArea.setVisibility(View.GONE);
        } else {
            earnestMoneyArea.setVisibility(View.VISIBLE);
            earnestMoneyAmountTv.setText(walletInfo.earnestMoneyBalance);
        }

        // Updated on every refresh so that the withdraw handler sees the latest count.
        hasBankCards = walletInfo.getBankCardCount() > 0;

        if (StringUtils.isEmpty(walletInfo.getNotifyMessage())) {
            noticeTv.setVisibility(View.GONE);
        } else {
            noticeTv.setVisibility(View.VISIBLE);

            // With a URL, the notice gets a trailing 查看详情 link span, and LinkMovementMethod is
            // needed for that span to receive taps. Without a URL, the plain message is shown.
            if (!TextUtils.isEmpty(walletInfo.getNotifyUrl())) {
                noticeTv.setMovementMethod(LinkMovementMethod.getInstance());
                noticeTv.setText(StringUtils.applyClickSpan(walletInfo.getNotifyMessage() + "  查看详情", "查看详情", new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        String url = walletInfo.getNotifyUrl();
                        // http and https links open in the SDK web view; anything else is handed
                        // to Router.open as an in-app route.
                        if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)){
                            WebViewActivity.start(WalletActivity.this, url);
                        } else {
                            Router.open(WalletActivity.this, url);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Draws the link in a fixed blue without the default underline.
                        ds.setColor(Color.parseColor("#4DA6FF"));
                        ds.setUnderlineText(false);
                    }
                }));
            } else {
                noticeTv.setText(walletInfo.getNotifyMessage());
            }
        }

        balanceTv.setText(MoneyUtils.format(walletInfo.getBalance()));

        frozenBalanceTv.setText(StringUtils.format("冻结金额 %s元", MoneyUtils.toString(walletInfo.getFrozenAmount())));

        // For example, a count of 3 shows "3张"; a count of zero or less shows the not-added text.
        if (walletInfo.getBankCardCount() > 0) {
            bankCardCountTv.setText(StringUtils.format("%d张", walletInfo.getBankCardCount()));
        } else {
            bankCardCountTv.setText(WalletResources.StringResources.not_added);
        }
    }

    @Override
    public void onClick(View v) {
        // Fast repeated taps on the same view are dropped before any id is checked.
        if (ClickUtils.isFastDoubleClick(v)) {
            return;
        }

        int id = v.getId();
        if (id == WalletResources.Id.cancel_tv) {
            ClickUtils.finishWithAnim(this, WalletResources.AnimResources.slide_right_out);
        } else if (id == WalletResources.Id.order_list_tv) {
            Intent intent = new Intent(this, TransRecordActivity.class);
            ClickUtils.startActivityWithAnim(this, intent);
        } else if (id == WalletResources.Id.my_bank_card_area) {
                // Personal accounts go through the auth check and enterprise accounts pick an
                // account type; while the type is still -1, the tap does nothing.
                if (bankAccountType == 0) {
                    PreferenceUtils.setParam(this, "KEY_WALLET_ENTRANCE_AND_PAY", "WALLET_MY_BANK_CARD");
                    PayUtils.checkAuthAndRun(WalletActivity.this, findViewById(WalletResources.Id.root));
                } else if (bankAccountType == 1){
                    Intent intent = new Intent(this, SelectAccountTypeActivity.class);
                    startActivity(intent);
                }
        } else if (id == WalletResources.Id.faq_tv) {
            WebViewActivity.start(this, ApiUrls.helpPageUrl);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ClickUtils.finishWithAnim(this, WalletResources.AnimResources.slide_right_out);
    }


    /**
     * Returns true for every navigation, whatever the source, target, animation flag or options.
     */
    @Override
    public boolean intercept(Class<? extends Activity> fromClass, Class<? extends Activity> toClass, boolean useAnim, Bundle options) {
        return true;
    }
}
