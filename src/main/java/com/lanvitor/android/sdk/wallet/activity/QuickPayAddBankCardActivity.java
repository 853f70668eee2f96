/*
 * Collects a bank card number for a quick-pay flow and picks the next screen. onCreate reads the
 * amount extra and initView wires the views, then starts two independent requests: loadSupportBank
 * fills the supported-bank text and the H5 URL, and loadAuditInfo fetches the user's real-name
 * record into auditInfo or closes the screen when the user is not authenticated. submit branches
 * on auditInfo: for an authenticated user it validates the card and asks the server to identify
 * it, and handleCardIdentify then opens QuickPayCheckPhoneActivity; otherwise it sends name and ID
 * number to the authentication API. The submit button is enabled only while the typed number has
 * 12 to 19 digits once spaces are removed.
 */
package com.lanvitor.android.sdk.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.WalletResources;
import com.lanvitor.android.sdk.wallet.api.AbstractRestClient;
import com.lanvitor.android.sdk.wallet.api.ApiResponse;
import com.lanvitor.android.sdk.wallet.api.UserAuthClient;
import com.lanvitor.android.sdk.wallet.api.WalletClient;
import com.lanvitor.android.sdk.wallet.api.model.IdentifyBankCard;
import com.lanvitor.android.sdk.wallet.api.model.PaymentInfo;
import com.lanvitor.android.sdk.wallet.api.model.SupportBank;
import com.lanvitor.android.sdk.wallet.api.model.SupportBankInfo;
import com.lanvitor.android.sdk.wallet.dialogs.AlertDialog2;
import com.lanvitor.android.sdk.wallet.dialogs.LoadingDialog;
import com.lanvitor.android.sdk.wallet.helper.CardNumberValidator;
import com.lanvitor.android.sdk.wallet.helper.ClickUtils;
import com.lanvitor.android.sdk.wallet.helper.ErrorHandler;
import com.lanvitor.android.sdk.wallet.helper.StringUtils;
import com.lanvitor.android.sdk.wallet.network.ApiClient;
import com.lanvitor.android.sdk.wallet.network.response_data.AuditInfo;
import com.lanvitor.android.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.ext.bean.StdResponse;

/**
 * Expects the amount under "key_amount", which start puts there; onCreate reads it back and submit
 * forwards it unchanged to identifyBankCard.
 */
public class QuickPayAddBankCardActivity extends BaseActivity2 implements View.OnClickListener {

    private EditText etCardOwner;
    private EditText etCardNo;
    private EditText etIdCard;

    private TextView submitView;

    /**
     * Created once in initView and reused by every showTipDialog call, so its title and content
     * carry over between uses.
     */
    AlertDialog2 confirmDialog;

    /**
     * Filled in submit with the card number, name, ID number and H5 URL before each request is
     * sent.
     */
    private SupportBank supportBank;

    LinearLayout alreadyAuthNameLayout, notAuthNameLayout, idCardLayout;

    EditText cardOwnerAlreadyAuthEdit;

    private TextView supportBankInfoView, checkView;

    /**
     * Null until loadAuditInfo gets data; submit reads isAuthenticated, getRealName and
     * getIdNumber from it.
     */
    private AuditInfo auditInfo;

    private String amount;

    /**
     * Empty until loadSupportBank succeeds with at least one item; it is the page opened by
     * tv_check and is copied into supportBank on submit.
     */
    private String supportBankH5Url = "";

    /**
     * Stores the amount under the same key that onCreate reads back with getStringExtra.
     */
    public static void start(BaseActivity2 activity, String amount) {
        activity.startActivity(new Intent(activity, QuickPayAddBankCardActivity.class)
                .putExtra("key_amount", amount));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(WalletResources.Layout.walletsdk_activity_add_bank_card);
        PaymentInfo.getInstance().putIntoFlow(QuickPayAddBankCardActivity.this);
        amount = getIntent().getStringExtra("key_amount");
        initView();
    }

    private void initView() {
        confirmDialog = new AlertDialog2(this);
        supportBank = new SupportBank();

        etIdCard = (EditText) findViewById(WalletResources.Id.et_id_card);
        cardOwnerAlreadyAuthEdit = (EditText) findViewById(WalletResources.Id.et_card_owner_already_auth);
        etCardNo = (EditText) findViewById(WalletResources.Id.et_confirm_card_no);
        etCardOwner = (EditText) findViewById(WalletResources.Id.et_card_owner);
        alreadyAuthNameLayout = (LinearLayout) findViewById(WalletResources.Id.ll_already_auth_name);
        notAuthNameLayout = (LinearLayout) findViewById(WalletResources.Id.ll_not_auth_name);
        idCardLayout = (LinearLayout) findViewById(WalletResources.Id.ll_id_card);
        supportBankInfoView = (TextView) findViewById(WalletResources.Id.tv_support_bank_info);
        checkView = (TextView) findViewById(WalletResources.Id.tv_check);

        findViewById(WalletResources.Id.rl_real_name_detail).setOnClickListener(this);
        submitView = (TextView) findViewById(WalletResources.Id.tv_submit);
        submitView.setOnClickListener(this);
        findViewById(WalletResources.Id.iv_cancel).setOnClickListener(this);
        findViewById(WalletResources.Id.tv_check).setOnClickListener(this);

        ClickUtils.connectEditTextAndClearButton(etIdCard,
                findViewById(WalletResources.Id.iv_clear_amount));
        ClickUtils.connectEditTextAndClearButton(etCardNo,
                findViewById(WalletResources.Id.iv_clear_confirm_card));
        ClickUtils.formatBankCardInput(etCardNo);

        // Both loads run at once, each with its own LoadingDialog; their callbacks may finish in
        // either order because they write separate fields and views.
        loadSupportBank();
        loadAuditInfo();

        // Only afterTextChanged acts, re-evaluating the submit button after every edit of the card
        // number.
        etCardNo.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        });
    }

    //当输入框内容扩大或减少时，做相相应处理
    private void updateSubmitState() {

        // Spaces are removed before counting, so an entry such as "1234 5678 9012 3456" counts as
        // 16 digits and enables the button, while 11 or 20 digits disable it.
        String temp = etCardNo.getText().toString().replace(" ", "").trim();
        submitView.setEnabled(temp.length() >= 12 && temp.length() <= 19);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == WalletResources.Id.tv_submit) {
            submit();

        } else if (id == WalletResources.Id.iv_cancel) {
            finish();

        } else if (id == WalletResources.Id.rl_real_name_detail) {
            // Opens the shared tip dialog with the real-name explanation string resource and a
            // fixed title.
            showTipDialog(getResources().getString(WalletResources.StringResources.ic_real_name_detail), "持卡人说明");

        } else if (id == WalletResources.Id.tv_check) {
            // Uses whatever URL loadSupportBank stored, which is the empty string until that
            // request succeeds.
            WebViewActivity.start(this, supportBankH5Url);

        }
    }

    /**
     * A blank title leaves whatever title confirmDialog already had, since the dialog is reused;
     * the single left button only dismisses it.
     */
    private void showTipDialog(String content, String title) {
        if (!StringUtils.isBlank(title)) {
            confirmDialog.setTitleText(title);

        }
        confirmDialog.setContentText(content);
        confirmDialog.setLeftButton("我知道了", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    private void loadAuditInfo() {
        // A local dialog per request, dismissed on both response and failure.
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

        ApiClient.getApi().getAuditInfo().enqueue(new Callback<StdResponse<AuditInfo>>() {
            @Override
            public void onResponse(Call<StdResponse<AuditInfo>> call,
                                   Response<StdResponse<AuditInfo>> response) {
                loadingDialog.dismiss();

                // 获取信息
                auditInfo = response.body() != null ? response.body().getData() : null;

                // A null data field leaves the layouts as inflated and auditInfo null. submit()
                // then does nothing.
                if (auditInfo != null) {
                    // Authenticated users get the read-only name row in place of the name and ID
                    // entry rows; focus is disabled so the fetched name cannot be edited.
                    if (auditInfo.isAuthenticated()) {
                        alreadyAuthNameLayout.setVisibility(View.VISIBLE);
                        notAuthNameLayout.setVisibility(View.GONE);
                        idCardLayout.setVisibility(View.GONE);
                        cardOwnerAlreadyAuthEdit.setText(auditInfo.getRealName());
                        cardOwnerAlreadyAuthEdit.setFocusable(false);

                    } else {
                        ToastUtils.show("请先进行实名认证");
                        // Unauthenticated users see a toast and the screen closes.
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<StdResponse<AuditInfo>> call, Throwable t) {
                // Failure shows no message and leaves the layouts as inflated.
                loadingDialog.dismiss();
            }
        });
    }

    private void loadSupportBank() {
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

        WalletClient.getInstance().getSupportBankInfo(this, new AbstractRestClient.ResponseCallback() {
            @Override
            public void onFailure(ApiResponse apiResponse, Throwable e) {
                loadingDialog.dismiss();
                // Shows the API error with a fixed fallback text; supportBankH5Url keeps its empty
                // default.
                ErrorHandler.showApiError(apiResponse, e, "获取支持银行信息失败");
            }

            @Override
            public void onSuccess(ApiResponse response) {
                loadingDialog.dismiss();

                // The model is cast straight to SupportBankInfo; only the first item of its list
                // is used, and a null or empty list leaves the text, URL and check link untouched.
                SupportBankInfo supportBankInfo = (SupportBankInfo) response.getModel();

                List<SupportBankInfo.Info> list = supportBankInfo.getItems();

                if (list == null || list.size() == 0) {
                    return;
                }

                final SupportBankInfo.Info info = list.get(0);

                if (info != null) {
                    supportBankInfoView.setText(info.getSupportBankInfo());
                    supportBankH5Url = info.getH5();
                    // The check link is made visible only after a URL has been stored.
                    checkView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void submit() {
        // Raw text with spaces included; the authenticated path sends it as typed to validation
        // and identification.
        final String cardNo = etCardNo.getText().toString();

        // This needs loadAuditInfo to have returned data. Until then auditInfo is null and
        // nothing is submitted.
        if (auditInfo == null) {
            return;
        }
        // Authenticated users only need the card number, since name and ID number come from
        // auditInfo.
        if (auditInfo.isAuthenticated()) {
            if (StringUtils.isBlank(cardNo)) {
                ToastUtils.show("请输入银行卡号");
            } else {

                supportBank.setCardNo(cardNo);
                // Concatenating with "" turns a null real name into the text "null" rather than
                // null.
                supportBank.setRealName("" + auditInfo.getRealName());
                supportBank.setIdCardNum(auditInfo.getIdNumber());
                supportBank.setSupppotBankH5(supportBankH5Url);

                // CardNumberValidator decides locally before any network call; a failing number
                // only shows a toast.
                if (CardNumberValidator.isValidCardNumber(cardNo)) {
                    final LoadingDialog loadingDialog = new LoadingDialog(this);
                    loadingDialog.show();
                    // Sends the typed number, the fixed "quickpay" tag and the amount from the
                    // intent.
                    WalletClient.getInstance().identifyBankCard(QuickPayAddBankCardActivity.this, cardNo, "quickpay", amount,
                            new AbstractRestClient.ResponseCallback() {
                                @Override
                                public void onFailure(ApiResponse apiResponse, Throwable e) {
                                    loadingDialog.dismiss();

                                    // A failure response can still carry a card description: when
                                    // its data is a JSONObject it is parsed and handled exactly
                                    // like success, so the user can still reach the phone step;
                                    // otherwise the API error is shown with an empty fallback.
                                    IdentifyBankCard card = apiResponse != null && apiResponse.getData() instanceof org.json.JSONObject
                                            ? new IdentifyBankCard().fromJson(QuickPayAddBankCardActivity.this,
                                            (org.json.JSONObject) apiResponse.getData()) : null;
                                    if (card != null) {
                                        handleCardIdentify(cardNo, card);
                                    } else {
                                        ErrorHandler.showApiError(apiResponse, e, "");
                                    }
                                }

                                @Override
                                public void onSuccess(ApiResponse response) {
                                    loadingDialog.dismiss();
                                    // The model is cast to IdentifyBankCard and passed on without
                                    // a null check.
                                    IdentifyBankCard card = (IdentifyBankCard) response.getModel();
                                    handleCardIdentify(cardNo, card);
                                }
                            });
                } else {
                    ToastUtils.show("卡号输入有误，请核对后重新输入");
                }
            }
        } else if (StringUtils.isBlank(etCardNo.getText().toString())) {
            ToastUtils.show("请输入银行卡号");

        } else if (StringUtils.isBlank(etCardOwner.getText().toString())) {
            ToastUtils.show("请输入真实姓名");

        } else if (StringUtils.isBlank(etIdCard.getText().toString())) {
            ToastUtils.show("请输入身份证号码");

        } else {
            // Only the trimmed name and ID number go into the authentication request; the trimmed
            // card number is kept in supportBank.
            Map<String, Object> requests = new HashMap<>();
            requests.put("name", etCardOwner.getText().toString().trim());//姓名
            requests.put("id_number", etIdCard.getText().toString().trim());//输入身份证号码

            supportBank.setRealName(etCardOwner.getText().toString().trim());
            supportBank.setCardNo(etCardNo.getText().toString().trim());
            supportBank.setIdCardNum(etIdCard.getText().toString().trim());
            supportBank.setSupppotBankH5(supportBankH5Url);

            final LoadingDialog loadingDialog = new LoadingDialog(this);
            loadingDialog.show();
            UserAuthClient.getInstance().applyAuthentication(requests,
                    new AbstractRestClient.ResponseCallback() {
                        @Override
                        public void onFailure(ApiResponse apiResponse, Throwable e) {
                            loadingDialog.dismiss();
                            ErrorHandler.showApiErrorRes(apiResponse, e,
                                    WalletResources.StringResources.submit_failed);
                        }

                        public void onSuccess(ApiResponse response) {
                            loadingDialog.dismiss();
                            // On success the server message is toasted and a Message with what set
                            // to 100 is posted on the default EventBus; this screen stays open.
                            ToastUtils.show(response.getMessage());
                            Message msg = new Message();
                            msg.what = 100;
                            EventBus.getDefault().post(msg);
                        }
                    });
        }
    }

    /**
     * Both outcomes can lead to QuickPayCheckPhoneActivity with an empty bank id and isNewBind
     * true; an invalid card first shows a dialog where Back only closes it and Continue opens that
     * same next screen.
     */
    private void handleCardIdentify(String cardNo, IdentifyBankCard card) {
        if (card.is_valid()) {
            //识别卡支持交易
            QuickPayCheckPhoneActivity.start(this, card.getBank_name(), "", cardNo, card.getChannel(), true);
        } else {
            //识别卡不支持交易
            final AlertDialog2 dialog = new AlertDialog2(this);
            dialog.setMessageText("该卡不支持本次交易，您可返回进行更换银行卡或继续完成绑卡");
            dialog.setLeftButton(WalletResources.StringResources.back,
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
            dialog.setRightButton("继续",
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                            QuickPayCheckPhoneActivity.start(QuickPayAddBankCardActivity.this, card.getBank_name(), "", cardNo, card.getChannel(), true);
                        }
                    });
            dialog.show();
        }
    }

}
