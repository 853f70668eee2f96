/*
 * Lets the user move wallet balance, or an earnest-money amount passed in the intent, out to a
 * bank card. onCreate reads the intent extras and starts three independent requests: the card
 * list, the copy-writer texts (whose reply then loads the balance), and a check that a pay
 * password exists. Each edit of the amount is debounced for 50 ms before a fee check. The
 * WithdrawFee returned by that check decides which arrival options are enabled and whether submit
 * is enabled. The checked state of each arrival option is kept both as an icon view tag (0
 * unchecked, 1 checked, 2 disabled) and as the T0/T1 state on withdrawFee. Submitting asks for the
 * pay password, or uses one already carried by supportBank, then posts the withdrawal and opens
 * the confirmation screen.
 */
package com.lanvitor.android.sdk.wallet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.WalletResources;
import com.lanvitor.android.sdk.wallet.WalletSdk;
import com.lanvitor.android.sdk.wallet.api.AbstractRestClient;
import com.lanvitor.android.sdk.wallet.api.ApiResponse;
import com.lanvitor.android.sdk.wallet.api.ApiUrls;
import com.lanvitor.android.sdk.wallet.api.WalletClient;
import com.lanvitor.android.sdk.wallet.api.model.BankCard;
import com.lanvitor.android.sdk.wallet.api.model.ListResult;
import com.lanvitor.android.sdk.wallet.api.model.SupportBank;
import com.lanvitor.android.sdk.wallet.api.model.WithdrawCopyWriter;
import com.lanvitor.android.sdk.wallet.api.model.WithdrawFee;
import com.lanvitor.android.sdk.wallet.dialogs.LoadingDialog;
import com.lanvitor.android.sdk.wallet.dialogs.MyDialog;
import com.lanvitor.android.sdk.wallet.dialogs.PasswordListener;
import com.lanvitor.android.sdk.wallet.helper.BankRegionPicker;
import com.lanvitor.android.sdk.wallet.helper.ClickUtils;
import com.lanvitor.android.sdk.wallet.helper.ErrorHandler;
import com.lanvitor.android.sdk.wallet.helper.ImageLoaderHelper;
import com.lanvitor.android.sdk.wallet.helper.MoneyUtils;
import com.lanvitor.android.sdk.wallet.helper.PayPasswordDialogs;
import com.lanvitor.android.sdk.wallet.helper.StringUtils;
import com.lanvitor.android.sdk.wallet.model_helper.WalletDataManager;
import com.lanvitor.android.sdk.wallet.model_helper.WalletInfoCallback;
import com.lanvitor.android.sdk.wallet.model_helper.items.MyWalletInfo;
import com.lanvitor.android.sdk.wallet.network.ApiClient;
import com.lanvitor.android.sdk.wallet.network.response_data.WithdrawResultDTO;
import com.lanvitor.android.sdk.wallet.widgets.BusinessAccountCard;
import com.lanvitor.android.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.ext.HttpFailureException;
import retrofit2.ext.bean.StdResponse;

public class NewWithdrawActivity extends BaseActivity2 {
    /**
     * Shared by every instance, for the fee-check debounce and the delayed closing of the failure
     * dialog. removeCallbacks(refreshRunnable) only removes this instance's runnable, because each
     * activity has its own refreshRunnable object.
     */
    private static final Handler mainHandler = new Handler();

    protected TextView importantInfoTv;
    protected ImageView bankIcon;
    protected TextView bankNameTv;
    protected TextView bankNumTv;
    protected TextView balanceTipTv;
    protected EditText amountEdit;
    protected View amountClearView;

    protected ViewGroup arriveTypeArea;
    protected LinearLayout nextDayLayout;
    protected ImageView nextDayIcon;
    protected TextView nextDayTv;
    protected LinearLayout inHourLayout;
    protected ImageView inHourIcon;
    protected TextView inHourTv;
    protected TextView inHourDetailTv;
    protected TextView nextDayDetailTv;

    protected ViewGroup bankBranchArea;
    protected TextView bankBranchNameTv;

    protected View submitButton;

    private boolean isEnterpriseUser;
    /**
     * The card being withdrawn to. It is set by loadBankCards or by onActivityResult. While it is
     * null, loadWithdrawFee sends nothing and the card path of submit does nothing.
     */
    private BankCard bankCard;
    private View bankCardView;
    private BusinessAccountCard businessAccountCard;
    private WithdrawCopyWriter copyWriter;
    /**
     * Null until the first successful fee check. Each reply replaces it with a new object, so
     * refreshFeeState copies the on-screen selection into the new object's T0/T1 states.
     */
    private WithdrawFee withdrawFee;
    /**
     * Compared with parsed amounts and fees from MoneyUtils.parseToFen. It comes from wallet info,
     * or from the earnest-money extra when IS_EARNEST_MONEY is set.
     */
    private long balance;
    private String businessCode;
    private String extension;
    /**
     * Optional card passed by the caller. When it reports that the pay password was already
     * entered, submit withdraws at once with its stored password instead of opening the pay
     * dialog.
     */
    private SupportBank supportBank;
    private boolean isEarnestMoney;

    /**
     * Set when the last fee check failed, so the next tap on an arrival option retries the check
     * instead of only re-checking the submit button.
     */
    private boolean isFeeRequestFailed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(WalletResources.Layout.walletsdk_activity_new_withdraw);

        // Views must be bound first, because initView and the earnest-money branch below write
        // into them.
        bindViews();
        // Registration is what lets onEvent(Message) receive the message that reopens the pay
        // dialog. onDestroy unregisters it.
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        isEnterpriseUser = intent.getBooleanExtra("IS_ENTERPRISE_USER", false);
        isEarnestMoney = intent.getBooleanExtra("IS_EARNEST_MONEY", false);
        extension = intent.getStringExtra("KEY_EXTENSION");
        businessCode = intent.getStringExtra("BUSINESS_CODE");
        // A missing or empty BUSINESS_CODE extra falls back to the SDK default, so withdraw always
        // sends some business code.
        if (TextUtils.isEmpty(businessCode)) {
            businessCode = WalletSdk.getInstance().getDefaultBusinessCode();
        }
        String searchAmount = intent.getStringExtra("AVAILABLE_EARNEST_MONEY_AMOUNT");
        supportBank = (SupportBank) getIntent().getSerializableExtra("SUPPORT_SELECT_BANK_CARD");
        // initView calls refreshArriveOptions, which sets the check-state tag on both icons to 0.
        // refreshFeeState later casts those tags to Integer, so they must exist before any fee
        // reply arrives.
        initView();

        // In earnest-money mode the balance comes from the extra and loadBalance leaves it
        // unchanged. Without a non-empty amount extra, balance stays 0, and every amount is
        // rejected at submit.
        if (isEarnestMoney && !TextUtils.isEmpty(searchAmount)) {
            balance = MoneyUtils.parseToFen(searchAmount);
            balanceTipTv.setText(String.format("可转余额%s元，", searchAmount));
        }
        // These three requests have no fixed order. If the copy writer arrives before the cards,
        // it picks the non-business limit tips; updateBankCardView rewrites the next-day detail
        // once a card is known.
        loadBankCards();
        loadCopyWriter();

        checkPasswordSet();
    }

    private void checkPasswordSet() {
        final Activity activity = this;
        // A null wallet info does nothing. A wallet without a password gets the set-password
        // dialog, and dismissing that dialog closes this screen. A load error also closes it, so
        // the user cannot stay here without a usable pay password.
        WalletDataManager.getInstance().loadWalletInfo(new WalletInfoCallback() {
            public void onWalletInfo(MyWalletInfo myWalletInfo) {
                if (myWalletInfo == null) return;
                if (!myWalletInfo.isHasPassword()) {
                    PayPasswordDialogs.showSetPayPasswordDialogWithDismiss(activity.findViewById(android.R.id.content), new PayPasswordDialogs.SuccessCallback() {
                        @Override
                        public void onSuccess() {

                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            activity.finish();
                        }
                    });
                }
            }

            @Override
            public void onSuccess(Object o) {
                // The result is cast to MyWalletInfo and handled by onWalletInfo above.
                onWalletInfo((MyWalletInfo) o);
            }

            @Override
            public void onError(Throwable throwable) {
                ErrorHandler.showApiError(null, throwable, "网路异常");
                activity.finish();
            }
        });
    }

    private void bindViews() {
        importantInfoTv = (TextView) findViewById(WalletResources.Id.tv_important_info);
        bankIcon = (ImageView) findViewById(WalletResources.Id.iv_bank_ic);
        bankNameTv = (TextView) findViewById(WalletResources.Id.tv_bank_name);
        bankNumTv = (TextView) findViewById(WalletResources.Id.tv_bank_num);
        balanceTipTv = (TextView) findViewById(WalletResources.Id.balance_tip_tv);
        amountEdit = (EditText) findViewById(WalletResources.Id.et_amount);
        amountClearView = findViewById(WalletResources.Id.et_amount_clear);
        nextDayDetailTv = (TextView) findViewById(WalletResources.Id.tv_only_arrive_next_day_detail);

        arriveTypeArea = (ViewGroup) findViewById(WalletResources.Id.rl_choose_arrive_type_area);
        nextDayLayout = (LinearLayout) findViewById(WalletResources.Id.ll_arrive_next_day);
        nextDayIcon = (ImageView) findViewById(WalletResources.Id.iv_arrive_next_day);
        nextDayTv = (TextView) findViewById(WalletResources.Id.tv_arrive_next_day);
        inHourLayout = (LinearLayout) findViewById(WalletResources.Id.ll_arrive_in_hour);
        inHourIcon = (ImageView) findViewById(WalletResources.Id.iv_arrive_in_hour);
        inHourTv = (TextView) findViewById(WalletResources.Id.tv_arrive_in_hour);
        inHourDetailTv = (TextView) findViewById(WalletResources.Id.tv_arrive_in_hour_detail);

        bankBranchArea = (ViewGroup) findViewById(WalletResources.Id.bank_branch_area);
        bankBranchNameTv = (TextView) findViewById(WalletResources.Id.tv_bank_branch_name);

        submitButton = findViewById(WalletResources.Id.tv_submit);

        // Setting a click listener also makes the two rows clickable. setInHourEnabled,
        // setNextDayEnabled and the check methods then read isClickable as the row's enabled flag.
        findViewById(WalletResources.Id.ll_arrive_next_day).setOnClickListener(arriveTypeClickListener);
        findViewById(WalletResources.Id.ll_arrive_in_hour).setOnClickListener(arriveTypeClickListener);
        findViewById(WalletResources.Id.iv_cancel).setOnClickListener(actionClickListener);
        bankCardView = findViewById(WalletResources.Id.rl_my_bank_card);
        businessAccountCard = (BusinessAccountCard) findViewById(WalletResources.Id.business_account_card_container);
        businessAccountCard.setOnClickListener(actionClickListener);
        bankCardView.setOnClickListener(actionClickListener);
        findViewById(WalletResources.Id.et_amount_clear).setOnClickListener(actionClickListener);
        findViewById(WalletResources.Id.tv_bank_branch_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastDoubleClick(v)) return;

                // The old bank id comes from the selected card first, then from supportBank. When
                // neither gives a non-blank id, a bank message is shown instead of the region
                // picker.
                String oldBankId = "";
                if (bankCard != null) {
                    oldBankId = bankCard.getOld_id();
                } else if(supportBank != null) {
                    oldBankId = supportBank.getOld_id();
                }
                if (StringUtils.isBlank(oldBankId)) {
                    BankRegionPicker.showBankMessage(NewWithdrawActivity.this, true);
                } else {
                    BankRegionPicker.showProvinces(getWindow().getDecorView(), new BankRegionPicker.RegionSelectListener() {
                        @Override
                        public void onProvinceSelected(String provinceCode, String provinceName) {

                        }

                        @Override
                        public void onCitySelected(String cityCode, String cityName) {

                        }

                        // Only choosing a branch changes the screen. The chosen name fills the
                        // branch field, which can enable submit once the branch area is visible.
                        @Override
                        public void onBranchSelected(String branchCode, String branchName) {
                            bankBranchNameTv.setText(branchName);
                            updateSubmitButton();
                        }
                    }, oldBankId);
                }
            }
        });
        findViewById(WalletResources.Id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastDoubleClick(v)) return;

                // The amount must be above zero and at most the balance. With balance 1000, a text
                // that parses to 1001 or to 0 shows a toast and stops here.
                long amount = MoneyUtils.parseToFen(amountEdit.getText().toString());
                if (amount <= 0 || amount > balance) {
                    ToastUtils.show("请输入正确的金额");
                    return;
                }

                // A branch is required only while the branch area is shown. It is hidden for
                // business cards, or when the fee reply does not ask for one.
                if (bankBranchArea.getVisibility() == View.VISIBLE && TextUtils.isEmpty(bankBranchNameTv.getText())) {
                    ToastUtils.show("请选择支行");
                    return;
                }

                // Before either path, the typed text, the calculated amount and the fee are copied
                // into withdrawFee for the dialog and the confirmation screen. The fee comes from
                // the copy writer when it is loaded, otherwise withdrawFee keeps its own. With
                // neither a pre-entered supportBank password nor a card, the tap does nothing.
                if (supportBank != null && supportBank.isHasInputPayPassword()) {
                    withdrawFee.setInputAmount(amountEdit.getText().toString());
                    withdrawFee.setCalculateAmount(getCalculateAmount() + "");
                    withdrawFee.setFee(copyWriter == null ? withdrawFee.getFee() : copyWriter.getFee() + "");
                    doWithdraw(getCalculateAmount(), supportBank.getPwd());
                } else if (bankCard != null) {
                    withdrawFee.setInputAmount(amountEdit.getText().toString());
                    withdrawFee.setCalculateAmount(getCalculateAmount() + "");
                    withdrawFee.setFee(copyWriter == null ? withdrawFee.getFee() : copyWriter.getFee() + "");
                    showPayDialog();
                }
            }
        });
        findViewById(WalletResources.Id.withdraw_all_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the text fires the amount watcher, so filling in the full balance also
                // schedules a fee check.
                amountEdit.setText(MoneyUtils.toString(balance));
            }
        });
        findViewById(WalletResources.Id.account_opening_branch_tip_tv).setOnClickListener(webClickListener);
        findViewById(WalletResources.Id.iv_withdraw_info).setOnClickListener(webClickListener);
        findViewById(WalletResources.Id.tv_agreement).setOnClickListener(webClickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is hidden with INVISIBLE rather than GONE, so it keeps its space
                // in the layout.
                if (!StringUtils.isBlank(amountEdit.getText().toString().trim())) {
                    amountClearView.setVisibility(View.VISIBLE);
                } else {
                    amountClearView.setVisibility(View.INVISIBLE);
                }
                // Each edit cancels the pending check and schedules a new one 50 ms later. A burst
                // of keystrokes therefore sends one fee request, for the last text.
                mainHandler.removeCallbacks(refreshRunnable);
                mainHandler.postDelayed(refreshRunnable, 50);
            }
        });
        refreshArriveOptions();
    }

    private void loadBankCards() {
        // An empty or null list leaves bankCard unset. Otherwise the first business account card
        // is preferred, and if there is none the first card is used. For [personal A, business B,
        // business C], B is chosen.
        WalletClient.getInstance().listBankCards(this, "N", new AbstractRestClient.ResponseCallback() {
            @Override
            public void onFailure(ApiResponse response, Throwable throwable) {
                ErrorHandler.showApiError(response, throwable, "查询银行卡列表失败");
            }

            @Override
            public void onSuccess(ApiResponse response) {
                ListResult<BankCard> result = (ListResult<BankCard>) response.getModel();
                List<BankCard> cards = result.getList();
                if (cards == null || cards.isEmpty()) {
                    return;
                }
                BankCard bussinessAccountCard = null;
                for (BankCard card : cards) {
                    if (card.isBussinessAccountCard()) {
                        bussinessAccountCard = card;
                        break;
                    }
                }
                bankCard = bussinessAccountCard == null ? cards.get(0) : bussinessAccountCard;
                updateBankCardView(bankCard);
            }
        });
    }

    private void loadCopyWriter() {
        WalletClient.getInstance().getWithdrawCopyWriter(this, new AbstractRestClient.ResponseCallback() {
            @Override
            public void onFailure(ApiResponse response, Throwable throwable) {
                ErrorHandler.showApiError(response, throwable, "获取信息通知失败");
            }

            @Override
            public void onSuccess(ApiResponse response) {

                // The items list must have at least two entries: index 0 labels the next-day row,
                // and index 1 labels and describes the in-hour row.
                if (response != null) {
                    copyWriter = (WithdrawCopyWriter) response.getModel();
                    String notification = copyWriter.getNotification();
                    if (!StringUtils.isEmpty(notification)) {
                        importantInfoTv.setVisibility(View.VISIBLE);
                        importantInfoTv.setText(notification);
                        findViewById(WalletResources.Id.view_default_divide).setVisibility(View.GONE);
                    }
                    nextDayTv.setText(copyWriter.getItems().get(0).getTxTitle());
                    inHourTv.setText(copyWriter.getItems().get(1).getTxTitle());
                    inHourDetailTv.setText(copyWriter.getItems().get(1).getTxTip());

                    TextView bankLimitTv = (TextView) findViewById(WalletResources.Id.tv_bank_limit);

                    String limitTips = bankCard != null && bankCard.isBussinessAccountCard() ? copyWriter.getToBLimitTips() : copyWriter.getLimitTips();

                    // When T0 is disabled, the arrival chooser is hidden and updateSubmitButton
                    // forces the next-day option on withdrawFee. The limit tips then move into the
                    // next-day detail, and the bank-limit text shows the T1 title.
                    if (copyWriter.isT0Enabled()) {
                        arriveTypeArea.setVisibility(View.VISIBLE);
                        nextDayDetailTv.setVisibility(View.GONE);
                        bankLimitTv.setText(limitTips);
                    } else {
                        arriveTypeArea.setVisibility(View.GONE);
                        nextDayDetailTv.setVisibility(View.VISIBLE);
                        nextDayDetailTv.setText(limitTips);
                        bankLimitTv.setText(copyWriter.getT1TxTitle());
                    }

                    // The balance is loaded only after the copy writer is set, so
                    // refreshArriveOptions can compare the balance with the copy-writer fee.
                    loadBalance();
                }
            }
        });
    }

    private void loadBalance() {
        WalletDataManager.getInstance().loadWalletInfo(new WalletInfoCallback() {
            public void onWalletInfo(MyWalletInfo myWalletInfo) {
                // In earnest-money mode the balance from the intent is kept, but the arrival
                // options are still refreshed.
                if (!isEarnestMoney) {
                    balance = myWalletInfo.getBalance();
                    balanceTipTv.setText(String.format("可转余额%s元，", MoneyUtils.toString(myWalletInfo.getBalance())));
                }
                refreshArriveOptions();
            }

            @Override
            public void onSuccess(Object o) {
                onWalletInfo((MyWalletInfo) o);
            }

            @Override
            public void onError(Throwable t) {
                ErrorHandler.showError(t, "网络异常，查询余额失败");
            }
        });
    }

    private void refreshArriveOptions() {
        // Both rows are first re-enabled and unchecked. With a non-blank copy-writer fee, a
        // balance above that fee checks the in-hour row; otherwise next-day is checked and in-hour
        // is disabled. If the fee parses to 200, a balance of 500 checks in-hour and a balance of
        // 150 disables it.
        setInHourEnabled(true);
        checkInHour(false);
        setNextDayEnabled(true);
        checkNextDay(false);
        String fee = copyWriter == null ? "" : copyWriter.getFee();
        if (!StringUtils.isBlank(fee)) {
            if (balance > MoneyUtils.parseToFen(fee)) {
                setInHourEnabled(true);
                checkInHour(true);
                checkNextDay(false);
            } else {
                setNextDayEnabled(true);
                checkNextDay(true);
                setInHourEnabled(false);
            }
        }
        updateSubmitButton();
    }


    /**
     * One runnable per activity, so that removeCallbacks can cancel a pending check before a new
     * one is scheduled.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            loadWithdrawFee();
        }
    };

    private void setInHourEnabled(boolean enabled) {
        // Re-enabling a row that was disabled resets it to unchecked. Calling checkInHour only
        // works after setClickable(true), because it ignores non-clickable rows. Disabling shows
        // the disabled icon, sets tag 2 and sets T0 state 2, and the check methods leave those
        // alone while the row stays non-clickable.
        boolean isLastTimeEnable = inHourLayout.isClickable();
        inHourLayout.setClickable(enabled);
        inHourTv.setEnabled(enabled);

        if (enabled) {
            if (!isLastTimeEnable) {
                checkInHour(false);
            }
        } else {
            inHourIcon.setBackgroundResource(WalletResources.Drawable.icon_cashier_method_disable);
            inHourIcon.setTag(WalletResources.Id.tag_check_state, 2);
            if (withdrawFee != null){
                withdrawFee.setT0State(2);
            }
        }
    }

    protected View.OnClickListener arriveTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This listener only fires for a clickable row, so a disabled option cannot be chosen.
            if (ClickUtils.isFastDoubleClick(v)) return;

            if (v == inHourLayout) {
                checkInHour(true);
                checkNextDay(false);
            } else {
                checkInHour(false);
                checkNextDay(true);
            }
            // When an amount is typed, the fee object's states are set directly to match the
            // tapped row, making the two options exclusive.
            if (!StringUtils.isBlank(amountEdit.getText().toString()) && withdrawFee != null) {
                if (v.getId() == WalletResources.Id.ll_arrive_in_hour) {
                    withdrawFee.setT0State(1);
                    withdrawFee.setT1State(0);
                } else if (v.getId() == WalletResources.Id.ll_arrive_next_day) {
                    withdrawFee.setT1State(1);
                    withdrawFee.setT0State(0);
                }
            }
            // After a failed fee check, a tap retries it and the reply updates the button.
            // Otherwise only the button state is re-evaluated.
            if (isFeeRequestFailed) {
                loadWithdrawFee();
            } else {
                updateSubmitButton();
            }
        }
    };

    protected View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ClickUtils.isFastDoubleClick(v)) return;

            int id = v.getId();
            if (id == WalletResources.Id.iv_cancel) {
                // Both card views open the card chooser with request code 101, which
                // onActivityResult handles.
                ClickUtils.finishWithAnim(NewWithdrawActivity.this, WalletResources.AnimResources.slide_right_out);
            } else if (id == WalletResources.Id.rl_my_bank_card || id == WalletResources.Id.business_account_card_container) {
                Intent intent = new Intent(NewWithdrawActivity.this, ChooseBankCardForWithdrawActivity.class);
                intent.putExtra("IS_ENTERPRISE_USER", isEnterpriseUser);
                startActivityForResult(intent, 101);
            } else if (id == WalletResources.Id.et_amount_clear) {
                // Clearing the text fires the amount watcher, which hides this icon and schedules
                // a fee check.
                amountEdit.setText("");
            }
        }
    };

    private void checkInHour(boolean checked) {
        // Does nothing while the row is disabled, so tag 2 and T0 state 2 survive. Otherwise it
        // sets tag 0 or 1, the matching icon, and T0 state when a fee object exists.
        if (inHourLayout.isClickable()) {
            if (checked) {
                inHourIcon.setTag(WalletResources.Id.tag_check_state, 1);
                inHourIcon.setBackgroundResource(WalletResources.Drawable.icon_checkbox_trans_checked);
                if (withdrawFee != null) {
                    withdrawFee.setT0State(1);
                }
            } else {
                inHourIcon.setTag(WalletResources.Id.tag_check_state, 0);
                inHourIcon.setBackgroundResource(WalletResources.Drawable.icon_checkbox_trans_uncheck);
                if (withdrawFee != null) {
                    withdrawFee.setT0State(0);
                }
            }
        }
    }

    private void checkNextDay(boolean checked) {
        // The next-day mirror of checkInHour: tag 0 or 1, the matching icon, and T1 state when a
        // fee object exists.
        if (nextDayLayout.isClickable()) {
            if (checked) {
                nextDayIcon.setTag(WalletResources.Id.tag_check_state, 1);
                nextDayIcon.setBackgroundResource(WalletResources.Drawable.icon_checkbox_trans_checked);
                if (withdrawFee != null) {
                    withdrawFee.setT1State(1);
                }
            } else {
                nextDayIcon.setTag(WalletResources.Id.tag_check_state, 0);
                nextDayIcon.setBackgroundResource(WalletResources.Drawable.icon_checkbox_trans_uncheck);
                if (withdrawFee != null) {
                    withdrawFee.setT1State(0);
                }
            }
        }
    }

    private void setNextDayEnabled(boolean enabled) {
        // The next-day mirror of setInHourEnabled. Re-enabling from disabled resets to unchecked,
        // and disabling sets tag 2 and T1 state 2.
        boolean isLastTimeEnable = nextDayLayout.isClickable();

        nextDayLayout.setClickable(enabled);
        nextDayTv.setEnabled(enabled);
        if (enabled) {
            if (!isLastTimeEnable) {
                checkNextDay(false);
            }
        } else {
            nextDayIcon.setBackgroundResource(WalletResources.Drawable.icon_cashier_method_disable);
            nextDayIcon.setTag(WalletResources.Id.tag_check_state, 2);
            if (withdrawFee != null){
                withdrawFee.setT1State(2);
            }
        }
    }

    /**
     * Applies a fee reply. A T0-capable reply keeps in-hour checked if its tag was 1. Otherwise,
     * when the copy-writer fee is known, the row is unchecked if the balance exceeds that fee, or
     * disabled if not. A reply without T0 disables the row. T1 keeps its checked tag when allowed
     * and is disabled when not.
     */
    private void refreshFeeState() {
        if (withdrawFee != null) {
            if (withdrawFee.isT0()) {
                setInHourEnabled(true);
                // The cast relies on the tag set to 0 in initView. A row disabled earlier reads 2
                // here, and the else branch then unchecks or disables it.
                if (((Integer) inHourIcon.getTag(WalletResources.Id.tag_check_state)) == 1) {
                    inHourIcon.setBackgroundResource(WalletResources.Drawable.icon_checkbox_trans_checked);
                    inHourIcon.setTag(WalletResources.Id.tag_check_state, 1);
                    withdrawFee.setT0State(1);
                } else if (copyWriter != null && !StringUtils.isBlank(copyWriter.getFee())) {
                    if (balance > MoneyUtils.parseToFen(copyWriter.getFee())) {
                        inHourIcon.setBackgroundResource(WalletResources.Drawable.icon_checkbox_trans_uncheck);
                        inHourIcon.setTag(WalletResources.Id.tag_check_state, 0);
                        withdrawFee.setT0State(0);
                    } else {
                        setInHourEnabled(false);
                    }
                }
            } else {
                setInHourEnabled(false);
            }
            if (withdrawFee.isT1()) {
                setNextDayEnabled(true);
                if (((Integer) nextDayIcon.getTag(WalletResources.Id.tag_check_state)) == 1) {
                    nextDayIcon.setBackgroundResource(WalletResources.Drawable.icon_checkbox_trans_checked);
                    nextDayIcon.setTag(WalletResources.Id.tag_check_state, 1);
                    withdrawFee.setT1State(1);
                } else {
                    nextDayIcon.setBackgroundResource(WalletResources.Drawable.icon_checkbox_trans_uncheck);
                    nextDayIcon.setTag(WalletResources.Id.tag_check_state, 0);
                    withdrawFee.setT1State(0);
                }
            } else {
                setNextDayEnabled(false);
            }

            // Business account cards never show the branch area. Other cards follow the reply's
            // show_branch flag.
            if (bankCard != null && bankCard.isBussinessAccountCard()) {
                bankBranchArea.setVisibility(View.GONE);
            } else {
                bankBranchArea.setVisibility(withdrawFee.isShow_branch() ? View.VISIBLE : View.GONE);
            }

            updateSubmitButton();
        }
    }

    /**
     * Business cards use the business card widget and hide the branch area. Other cards fill the
     * card row, take the branch visibility from withdrawFee when one exists, and prefill the
     * branch name from the card.
     */
    private void updateBankCardView(@NonNull BankCard card) {
        boolean isBussinessAccount = card.isBussinessAccountCard();
        if (isBussinessAccount) {
            bankBranchArea.setVisibility(View.GONE);
            businessAccountCard.setVisibility(View.VISIBLE);
            bankCardView.setVisibility(View.GONE);
            businessAccountCard.setBankCard(card);
        } else {
            if (withdrawFee != null) {
                bankBranchArea.setVisibility(withdrawFee.isShow_branch() ? View.VISIBLE : View.GONE);
            }
            businessAccountCard.setVisibility(View.GONE);
            bankCardView.setVisibility(View.VISIBLE);

            ImageLoaderHelper.display(bankIcon, card.getIconUrl());
            bankNameTv.setText(String.format("%s 借记卡", card.getBankName()));
            // Only numbers longer than four characters show a tail, so "123456789" shows "6789".
            // Shorter numbers leave the previous text unchanged.
            if (card.getCardNo().length() > 4) {
                bankNumTv.setText(String.format("尾号%s", card.getCardNo().substring(card.getCardNo().length() - 4)));
            }
            bankBranchNameTv.setText(card.getBankBranchName());
        }

        if (copyWriter != null) {
            nextDayDetailTv.setText(isBussinessAccount ? copyWriter.getToBLimitTips() : copyWriter.getLimitTips());
        }
    }

    private void loadWithdrawFee() {
        // Sends the current amount text and bank name. A failure shows nothing; it only disables
        // submit and sets the retry flag. A success replaces withdrawFee and re-applies the option
        // states.
        if (bankCard != null) {
            WalletClient.getInstance().checkWithdrawAmount(this, amountEdit.getText().toString(), bankCard.getBankName(), new AbstractRestClient.ResponseCallback() {
                @Override
                public void onFailure(ApiResponse response, Throwable throwable) {
                    isFeeRequestFailed = true;
                    submitButton.setEnabled(false);
                }

                @Override
                public void onSuccess(ApiResponse response) {
                    isFeeRequestFailed = false;
                    withdrawFee = (WithdrawFee) response.getModel();
                    refreshFeeState();
                }
            });
        }
    }

    private double getCalculateAmount() {
        // Returns 0 without a fee reply. With next-day checked (T1 state 1) it returns the T1
        // figure; in any other state it returns the T0 figure, and that value is sent to withdraw
        // as the amount.
        return withdrawFee == null ? 0 : withdrawFee.getT1State() == 1 ? withdrawFee.getT1Fee() : withdrawFee.getT0Fee();
    }

    private void updateSubmitButton() {
        // With T0 turned off by the copy writer, the arrival chooser is hidden, so the fee object
        // is forced to next-day. Only the fee object changes, not the icon tags.
        if (copyWriter != null && !copyWriter.isT0Enabled() && withdrawFee != null) {
            withdrawFee.setT1State(1);
            withdrawFee.setT0State(0);
        }

        // Enabled only with a fee reply, a non-empty amount, one checked option, and either a
        // hidden branch area or a filled branch name.
        submitButton.setEnabled(withdrawFee != null && !TextUtils.isEmpty(
                amountEdit.getText()) && (withdrawFee.getT0State() == 1 || withdrawFee.getT1State() == 1)
                && (bankBranchArea.getVisibility() == View.GONE || !TextUtils.isEmpty(bankBranchNameTv.getText())));
    }

    private void showPayDialog() {
        final MyDialog dialog = new MyDialog(this, WalletResources.StyleResources.Alphadialog);
        // The dialog shows withdrawFee and reports a verified password. The withdrawal then uses
        // the amount calculated at that moment.
        dialog.setBusinessAccount(bankCard != null && bankCard.isBussinessAccountCard());
        dialog.showWithdraw(this, MyDialog.PayDialogType.WITHDRAW, withdrawFee);
        dialog.setResultListener(new PasswordListener() {
            @Override
            public void onPasswordVerified(String pwd) {
                doWithdraw(getCalculateAmount(), pwd);
            }
        });
    }

    /**
     * 响应paypassWord
     */
    public void onEvent(Message messge) {
        // The event bus delivers any Message posted to it, and only what == 102 reopens the pay
        // dialog.
        if (messge.what == 102) {
            showPayDialog();
        }
    }

    /**
     * 使用当前银行卡提现
     */
    private void doWithdraw(double withdrawAmount, String payPassWord) {
        // Always uses the currently selected card, including on the supportBank path.
        withdraw(withdrawAmount, payPassWord, bankCard);
    }

    /**
     * Shows a blocking progress dialog and submits the withdrawal. On a response with a body it
     * closes this screen and opens the confirmation screen with the card, the fee and the amount.
     */
    private void withdraw(final double withdrawAmount, String payPassWord, final BankCard selectedCard) {
        final LoadingDialog progressDialog = new LoadingDialog(this);
        progressDialog.setMessage("正在转出");
        progressDialog.show();

        String bank_num = selectedCard.getBank_num();
        // Defaults to T1. T0 is sent only when T1 is not checked and T0 is.
        String repayway = "T1";
        if (withdrawFee != null && withdrawFee.getT1State() == 1) {
            repayway = "T1";
        } else if (withdrawFee != null && withdrawFee.getT0State() == 1) {
            repayway = "T0";
        }

        // Business cards send their own branch name. Other cards send the branch field's text, or
        // an empty string when it is null.
        String branch = selectedCard.isBussinessAccountCard() ? selectedCard.getBankBranchName() : (bankBranchNameTv.getText() == null ? "" :
                bankBranchNameTv.getText().toString());
        ApiClient.getApi().withdraw(
                MoneyUtils.roundToFen(withdrawAmount),
                businessCode,
                bank_num,
                selectedCard.getBankName(),
                branch,
                selectedCard.getOwnerName(),
                selectedCard.getId(),
                repayway,
                payPassWord,
                selectedCard.isBussinessAccountCard() ? "0" : "1",
                isEarnestMoney ? "MARGIN" : "FUNDOUT", extension)
                .enqueue(new retrofit2.Callback<StdResponse<WithdrawResultDTO>>() {
                    @Override
                    public void onResponse(Call<StdResponse<WithdrawResultDTO>> call, Response<StdResponse<WithdrawResultDTO>> response) {
                        // A reply without a body goes through onFailure, so the dialog and error
                        // handling are shared with network failures.
                        if (response.body() == null) {
                            onFailure(call, new HttpFailureException(response));
                            return;
                        }
                        progressDialog.dismiss();
                        ClickUtils.finishWithAnim(NewWithdrawActivity.this, WalletResources.AnimResources.slide_right_out);

                        Intent intent = new Intent(NewWithdrawActivity.this, WithdrawConfrimActivity.class);
                        intent.putExtra("KEY_BANK_DATA", selectedCard);
                        intent.putExtra("KEY_WITHDRAW_FEE", withdrawFee);
                        intent.putExtra("KEY_WITHDRAW_AMOUNT", withdrawAmount + "");
                        intent.putExtra("KEY_RESULT_INFO", copyWriter == null ? "" : copyWriter.getResultTips());
                        intent.putExtra("KEY_TO_ACCOUT_TIME", copyWriter == null ? "" : copyWriter.getFundoutTimeTips());
                        // The success tip follows the T1 state. It is read from withdrawFee only
                        // when a copy writer exists.
                        intent.putExtra("KEY_SUCCESS_TIP", copyWriter == null ? "" : withdrawFee.getT1State() == 1 ? copyWriter.getSuccessTipT1() : copyWriter.getSuccessTipT0());

                        startActivity(intent);
                    }

                    @Override
                    public void onFailure(Call<StdResponse<WithdrawResultDTO>> call, Throwable t) {
                        // The dialog switches to the failure icon and is closed 1000 ms later
                        // through the shared handler, while the error message is shown at once.
                        progressDialog.setMessage("转出失败");
                        progressDialog.setIconRes(WalletResources.Drawable.ic_pay_fail);
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                            }
                        }, 1000);
                        ErrorHandler.showError(t, getString(WalletResources.StringResources.submit_failed));
                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ClickUtils.finishWithAnim(NewWithdrawActivity.this, WalletResources.AnimResources.slide_right_out);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the card chooser counts. The new card replaces the old one
        // and the fee check is rescheduled with the same 50 ms debounce, because the fee request
        // sends the bank name.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            bankCard = (BankCard) data.getSerializableExtra("BANK_CARD");
            updateBankCardView(bankCard);
            mainHandler.removeCallbacks(refreshRunnable);
            mainHandler.postDelayed(refreshRunnable, 50);
        }
    }

    protected View.OnClickListener webClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ClickUtils.isFastDoubleClick(v)) return;

            int id = v.getId();
            // Each help view opens its URL from ApiUrls in WebViewActivity. Other ids do nothing.
            if (id == WalletResources.Id.account_opening_branch_tip_tv) {
                WebViewActivity.start(NewWithdrawActivity.this, ApiUrls.bankAccountUrl);
            } else if (id == WalletResources.Id.iv_withdraw_info) {
                WebViewActivity.start(NewWithdrawActivity.this, ApiUrls.withdrawUrl);
            } else if (id == WalletResources.Id.tv_agreement) {
                WebViewActivity.start(NewWithdrawActivity.this, ApiUrls.chargeUrl);
            }
        }
    };
}
