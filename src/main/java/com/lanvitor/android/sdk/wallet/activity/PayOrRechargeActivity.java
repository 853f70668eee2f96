/*
 * Runs a screen that either recharges the wallet or pays a prepared order with a bank card.
 * onCreate reads the amount and mode from the intent, builds the views, creates a recharge order
 * when recharging, and loads the cards offered for that amount. Tapping a valid card checks its
 * authority: an authorised card opens the password dialog, and an unauthorised one first goes to a
 * phone check, which is checked again in onResume when the user comes back. After the password, a
 * recharge posts the order number from createOrder, and a payment goes through PayUtils; a result
 * with data opens the result screen and closes this one. The nextActivity field records which
 * screen was launched, so onResume knows whether to reload the cards or re-check the selected
 * card.
 */
package com.lanvitor.android.sdk.wallet.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.WalletResources;
import com.lanvitor.android.sdk.wallet.WalletSdk;
import com.lanvitor.android.sdk.wallet.adapter.BankCardAdapter2;
import com.lanvitor.android.sdk.wallet.api.model.PayPrepareInfo;
import com.lanvitor.android.sdk.wallet.api.model.PaymentInfo;
import com.lanvitor.android.sdk.wallet.dialogs.AlertDialog2;
import com.lanvitor.android.sdk.wallet.dialogs.LoadingDialog;
import com.lanvitor.android.sdk.wallet.dialogs.MyDialog;
import com.lanvitor.android.sdk.wallet.dialogs.PasswordListener;
import com.lanvitor.android.sdk.wallet.helper.ErrorHandler;
import com.lanvitor.android.sdk.wallet.helper.MoneyUtils;
import com.lanvitor.android.sdk.wallet.helper.PayUtils;
import com.lanvitor.android.sdk.wallet.model_helper.items.BankCardInfo;
import com.lanvitor.android.sdk.wallet.network.ApiClient;
import com.lanvitor.android.sdk.wallet.network.request_data.RechargeUseQuickPayRequestData;
import com.lanvitor.android.sdk.wallet.network.response_data.AuditInfo;
import com.lanvitor.android.sdk.wallet.network.response_data.BankCardListWithChannelDTO;
import com.lanvitor.android.sdk.wallet.network.response_data.CheckIsBankCardAuthorityDTO;
import com.lanvitor.android.sdk.wallet.network.response_data.OrderDTO;
import com.lanvitor.android.sdk.wallet.network.response_data.QuickPayResultData;
import com.lanvitor.android.sdk.wallet.network.response_data.ThirdPartyPaymentResultDTO;

import de.greenrobot.event.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.ext.bean.StdResponse;

/**
 * 快捷支付或快捷充值
 */
public class PayOrRechargeActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * Its current text is also the amount shown in the password dialog, so both modes must set it
     * before a card can be tapped.
     */
    private TextView amountView;
    private boolean isRecharge;
    private BankCardAdapter2 adapter;
    /**
     * Last card passed to checkAuthority; it is cleared when the user returns from adding a card,
     * and it is the card used by the payment path and by the bus event.
     */
    private BankCardListWithChannelDTO.BankCardDTO selectedCard;
    /**
     * Set only by createOrder in recharge mode, then sent with the recharge and used to query the
     * order on retry; it stays null in payment mode.
     */
    private String outOrderNo;
    /**
     * Null means the caller gave no request code; otherwise it is handed on to
     * PayUtils.payByBankCard.
     */
    private Integer requestCode;
    /**
     * In payment mode initView overwrites this with the prepared order's real pay amount converted
     * to fen, so the intent value only counts for recharges.
     */
    private long amount;
    private LoadingDialog loadingDialog;
    /**
     * Set just before another screen is launched and cleared at the end of onResume, so each
     * return triggers its follow-up once.
     */
    private Class<? extends Activity> nextActivity = null;

    /**
     * @param amount  单位是分
     */
    public static void start(Context context, long amount, boolean isRecharge, Integer requestCode) {
        // The request code is added only when non-null, so readRequestCode can tell a missing code
        // from a code of 0.
        Intent intent = new Intent(context, PayOrRechargeActivity.class);
        intent.putExtra("key_amount", amount);
        intent.putExtra("key_is_recharge", isRecharge);
        if (requestCode != null) {
            intent.putExtra("request_code", requestCode);
        }
        // Starting an activity from a non-Activity context, such as the application context, needs
        // FLAG_ACTIVITY_NEW_TASK on Android.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void readRequestCode(Intent intent) {
        // hasExtra is checked first because getIntExtra would turn a missing code into 0; the
        // default 0 is never kept.
        if (intent.hasExtra("request_code")) {
            requestCode = intent.getIntExtra("request_code", 0);
        } else {
            requestCode = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initView reads isRecharge and amount from the extras, createOrder
        // shows the loading dialog that initView creates, and loadBankCards needs the amount that
        // initView sets in payment mode.
        setContentView(WalletResources.Layout.walletsdk_activity_pay_or_recharge);
        readIntentExtras(getIntent());
        initView();
        createOrder();
        loadBankCards();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the fields are updated here; the title, amount text, order and card list stay as
        // they were built in onCreate.
        readIntentExtras(intent);
    }

    private void readIntentExtras(Intent intent) {
        amount = intent.getLongExtra("key_amount", 0);
        // A missing mode extra is treated as a recharge, and a missing amount as 0.
        isRecharge = intent.getBooleanExtra("key_is_recharge", true);
        readRequestCode(intent);
    }

    private void createOrder() {
        // Payment mode has no order to create, so outOrderNo stays null and no request is sent.
        if (isRecharge) {
            loadingDialog.show();
            ApiClient.getApi().createRechargeOrder().enqueue(new Callback<StdResponse<OrderDTO>>() {
                @Override
                public void onResponse(Call<StdResponse<OrderDTO>> call, Response<StdResponse<OrderDTO>> response) {
                    loadingDialog.dismiss();
                    OrderDTO dto = response.body() == null ? null : response.body().getData();
                    outOrderNo = dto != null ? dto.outOrderNo : null;
                    // A reply with no body, no data or an empty order number is sent to onFailure
                    // with a null throwable, which shows the fixed message and closes the screen,
                    // since a recharge cannot go on without an order number.
                    if (TextUtils.isEmpty(outOrderNo)) {
                        onFailure(call, null);
                    }
                }

                @Override
                public void onFailure(Call<StdResponse<OrderDTO>> call, Throwable throwable) {
                    loadingDialog.dismiss();
                    ErrorHandler.showError(throwable, "创建订单失败，请重试");
                    finish();
                }
            });
        }
    }

    private void initView() {
        loadingDialog = new LoadingDialog(this);
        TextView title = (TextView) findViewById(WalletResources.Id.title);
        amountView = (TextView) findViewById(WalletResources.Id.tv_amount);
        findViewById(WalletResources.Id.iv_cancel).setOnClickListener(this);
        // For example, in payment mode a real pay amount of 12.5 is shown as given, while amount
        // becomes its fen value from MoneyUtils.parseToFen.
        if (isRecharge) {
            title.setText("充值");
            amountView.setText(MoneyUtils.toString(amount));
        } else {
            title.setText("快捷支付");
            PayPrepareInfo info = PaymentInfo.getInstance().getPayPrepareInfo();
            amount = MoneyUtils.parseToFen(info.getRealPayAmount());
            amountView.setText(String.valueOf(info.getRealPayAmount()));
        }
        ListView bankCards = (ListView) findViewById(WalletResources.Id.bank_cards_lv);
        adapter = new BankCardAdapter2();
        bankCards.setAdapter(adapter);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final BankCardListWithChannelDTO.BankCardDTO dto = adapter.getBankCard(position);
                // Invalid cards stay in the list but do nothing when tapped.
                if (dto.is_valid) {
                    checkAuthority(dto);
                }
            }
        });
        findViewById(WalletResources.Id.add_bank_card_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The audit check decides the route: an authenticated user goes to the quick-pay
                // add-card screen with the formatted amount, and nextActivity is set so the card
                // list reloads on return; anyone else goes to the bind-auth screen, and nothing is
                // reloaded. A reply with no data does nothing.
                ApiClient.getApi().getAuditInfo().enqueue(new Callback<StdResponse<AuditInfo>>() {
                    @Override
                    public void onResponse(Call<StdResponse<AuditInfo>> call, Response<StdResponse<AuditInfo>> response) {
                        AuditInfo audit = response.body() == null ? null : response.body().getData();
                        if (audit != null) {
                            if (audit.isAuthenticated()) {
                                nextActivity = AddBankCardActivity.class;
                                QuickPayAddBankCardActivity.start(PayOrRechargeActivity.this, MoneyUtils.toString(amount));
                            } else {
                                startActivity(new Intent(getApplicationContext(), BindBankcardAuthActivity.class));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<StdResponse<AuditInfo>> call, Throwable throwable) {
                        // An empty default message is passed here, unlike the other failure
                        // handlers, which give their own text.
                        ErrorHandler.showError(throwable, "");
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so bus events only reach this screen while
        // it is in the foreground.
        EventBus.getDefault().register(this);
        if (nextActivity == AddBankCardActivity.class) {
            // The old selection is dropped because the reloaded list may differ from the one it
            // came from.
            selectedCard = null;
            loadBankCards();
        } else if (nextActivity == QuickPayCheckPhoneActivity.class) {
            // Passing null keeps the current selectedCard. Because card is null in the callback,
            // an unauthorised card is not sent to the phone check again, so a returning user does
            // not loop back to that screen.
            checkAuthority(null);
        }
        // Cleared after both branches so a later resume, for example after the password dialog or
        // the result screen, does not repeat the reload or the check.
        nextActivity = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(Message message) {
        // A message whose what is 102 opens the password dialog for the card already selected;
        // other messages are ignored.
        if (message.what == 102) {
            showPayDialog(selectedCard);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == WalletResources.Id.iv_cancel) {
            finish();
        }
    }

    private void loadBankCards() {
        // The list is requested for the formatted amount; a reply with no data leaves the adapter
        // unchanged, while a network failure shows an error and closes the screen.
        ApiClient.getApi().queryBankCards(MoneyUtils.toString(amount))
                .enqueue(new Callback<StdResponse<BankCardListWithChannelDTO>>() {
                    @Override
                    public void onResponse(Call<StdResponse<BankCardListWithChannelDTO>> call, Response<StdResponse<BankCardListWithChannelDTO>> response) {
                        BankCardListWithChannelDTO data = response.body() == null ? null : response.body().getData();
                        if (data != null) {
                            adapter.setBankCards(data.bankcards);
                        }
                    }

                    @Override
                    public void onFailure(Call<StdResponse<BankCardListWithChannelDTO>> call, Throwable throwable) {
                        ErrorHandler.showError(throwable, "网络异常，查询列表失败");
                        finish();
                    }
                });
    }

    private void checkAuthority(@Nullable final BankCardListWithChannelDTO.BankCardDTO card) {
        // A non-null card replaces the selection, and null reuses the current one; with no
        // selection at all, nothing is sent.
        if (card != null) {
            selectedCard = card;
        }
        if (selectedCard != null) {
            ApiClient.getApi().checkBankCardAuthority(selectedCard.bankcardId, selectedCard.channel)
                    .enqueue(new Callback<StdResponse<CheckIsBankCardAuthorityDTO>>() {
                        @Override
                        public void onResponse(Call<StdResponse<CheckIsBankCardAuthorityDTO>> call, Response<StdResponse<CheckIsBankCardAuthorityDTO>> response) {
                            // An unauthorised card is sent to the phone check first, and only when
                            // the user tapped it directly; an authorised card opens the password
                            // dialog at once.
                            CheckIsBankCardAuthorityDTO data = response.body() == null ? null : response.body().getData();
                            // A reply with no data counts as a failure; the error is shown but the
                            // screen stays open so another card can be tapped.
                            if (data == null) {
                                onFailure(call, null);
                            } else if (!data.authorityFlg) {
                                if (card != null) {
                                    nextActivity = QuickPayCheckPhoneActivity.class;
                                    QuickPayCheckPhoneActivity.start(PayOrRechargeActivity.this, card.bank_name, card.bankcardId, card.bank_num, card.channel, false);
                                }
                            } else {
                                showPayDialog(selectedCard);
                            }
                        }

                        @Override
                        public void onFailure(Call<StdResponse<CheckIsBankCardAuthorityDTO>> call, Throwable throwable) {
                            ErrorHandler.showError(throwable, "检查鉴权失败");
                        }
                    });
        }
    }

    private void showPayDialog(final BankCardListWithChannelDTO.BankCardDTO card) {
        MyDialog dialog = new MyDialog(PayOrRechargeActivity.this, WalletResources.StyleResources.Alphadialog);
        // A recharge uses the card argument, while a payment builds its BankCardInfo from the
        // selectedCard field and uses the card argument only for the bank name on the result
        // screen.
        dialog.setResultListener(new PasswordListener() {
            @Override
            public void onPasswordVerified(String password) {
                if (isRecharge) {
                    rechargeByQuickPay(password, card);
                } else {
                    PayUtils.payByBankCard(PayOrRechargeActivity.this, password,
                            new BankCardInfo(selectedCard), requestCode,
                            new Callback<StdResponse<ThirdPartyPaymentResultDTO>>() {
                                @Override
                                public void onResponse(Call<StdResponse<ThirdPartyPaymentResultDTO>> call, Response<StdResponse<ThirdPartyPaymentResultDTO>> response) {
                                    // A missing body or data counts as a failure; payment failures
                                    // only show an error, with no retry dialog as in the recharge
                                    // path.
                                    if (response.body() == null || response.body().getData() == null) {
                                        onFailure(call, null);
                                        return;
                                    }
                                    showResult(new QuickPayResultData(response.body().getData()), card);
                                }

                                @Override
                                public void onFailure(Call<StdResponse<ThirdPartyPaymentResultDTO>> call, Throwable throwable) {
                                    ErrorHandler.showError(throwable, "支付失败");
                                }
                            });
                }
            }
        });
        dialog.showPay(PayOrRechargeActivity.this, MyDialog.PayDialogType.NO_EXTRA_TIP, amountView.getText().toString());
    }

    private void rechargeByQuickPay(final String password, final BankCardListWithChannelDTO.BankCardDTO card) {
        loadingDialog.show();
        // The request carries the amount in fen, the SDK's default business code, the password,
        // the order number from createOrder and the card details.
        ApiClient.getApi().rechargeByQuickPay(new RechargeUseQuickPayRequestData(
                amount, WalletSdk.getInstance().getDefaultBusinessCode(), password,
                outOrderNo, new BankCardInfo(card)
        )).enqueue(new Callback<StdResponse<QuickPayResultData>>() {
            @Override
            public void onResponse(Call<StdResponse<QuickPayResultData>> call, Response<StdResponse<QuickPayResultData>> response) {
                loadingDialog.dismiss();
                if (response.body() == null || response.body().getData() == null) {
                    onFailure(call, null);
                    return;
                }
                showResult(response.body().getData(), card);
            }

            @Override
            public void onFailure(Call<StdResponse<QuickPayResultData>> call, Throwable throwable) {
                loadingDialog.dismiss();
                showNetworkErrorDialog(password, card);
            }
        });
    }

    private void queryOrderResult(final String password, final BankCardListWithChannelDTO.BankCardDTO card) {
        loadingDialog.show();
        // Retrying queries the existing order by outOrderNo instead of posting the recharge again,
        // so a second charge is not sent for the same order.
        ApiClient.getApi().queryOrder(outOrderNo)
                .enqueue(new Callback<StdResponse<QuickPayResultData>>() {
                    @Override
                    public void onResponse(Call<StdResponse<QuickPayResultData>> call, Response<StdResponse<QuickPayResultData>> response) {
                        loadingDialog.dismiss();
                        if (response.body() == null || response.body().getData() == null) {
                            onFailure(call, null);
                            return;
                        }
                        showResult(response.body().getData(), card);
                    }

                    // The same dialog is shown again on failure, so retries can repeat until a
                    // result comes back or the user picks back.
                    @Override
                    public void onFailure(Call<StdResponse<QuickPayResultData>> call, Throwable throwable) {
                        loadingDialog.dismiss();
                        showNetworkErrorDialog(password, card);
                    }
                });
    }

    private void showNetworkErrorDialog(final String password, final BankCardListWithChannelDTO.BankCardDTO card) {
        final AlertDialog2 dialog = new AlertDialog2(this);
        dialog.setMessage("网络连接中断，暂时无法获取付款结果，您可至订单页、明细页查看付款，或重试交易");
        // Back only closes the dialog and leaves this screen open with no result.
        dialog.setNegativeButton(WalletResources.StringResources.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton("重试", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                queryOrderResult(password, card);
            }
        });
        dialog.show();
    }

    private void showResult(QuickPayResultData data, BankCardListWithChannelDTO.BankCardDTO card) {
        // The card must be non-null here because its bank name is read; the screen is finished
        // afterwards so back from the result does not return to the payment flow.
        QuickPayResultActivity.start(this, data.getResultCode(), data.getRetMsg(), data.getErrMsg(), data.getRealAmount(),
                card.bank_name, data.getSeqNo(), data.getTradeTime());
        finish();
    }
}
