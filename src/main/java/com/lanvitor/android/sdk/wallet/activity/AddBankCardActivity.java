/*
 * Collects a bank card number plus the holder's name and ID number, or only name and ID in the
 * identity-only entrances WALLET_PAY, CONFIRM_PAY and SET_PAY_PASSWORD. onCreate reads the
 * password extras and the entrance stored in preferences. initView then builds the form and starts
 * two independent requests: loadSupportBank fills the supported-bank text and help link, and
 * loadAuditInfo swaps the name rows depending on whether the user is already authenticated. submit
 * later branches on the same entrance and on whatever auditInfo has arrived, and hands off to
 * PayUtils.
 */
package com.lanvitor.android.sdk.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.WalletResources;
import com.lanvitor.android.sdk.wallet.api.ApiResponse;
import com.lanvitor.android.sdk.wallet.api.AbstractRestClient;
import com.lanvitor.android.sdk.wallet.api.WalletClient;
import com.lanvitor.android.sdk.wallet.api.model.PaymentInfo;
import com.lanvitor.android.sdk.wallet.api.model.SupportBank;
import com.lanvitor.android.sdk.wallet.api.model.SupportBankInfo;
import com.lanvitor.android.sdk.wallet.dialogs.AlertDialog2;
import com.lanvitor.android.sdk.wallet.helper.CardNumberValidator;
import com.lanvitor.android.sdk.wallet.helper.ClickUtils;
import com.lanvitor.android.sdk.wallet.helper.ErrorHandler;
import com.lanvitor.android.sdk.wallet.helper.PayUtils;
import com.lanvitor.android.sdk.wallet.helper.PreferenceUtils;
import com.lanvitor.android.sdk.wallet.helper.StringUtils;
import com.lanvitor.android.sdk.wallet.dialogs.MyDialog;
import com.lanvitor.android.sdk.wallet.network.ApiClient;
import com.lanvitor.android.sdk.wallet.network.response_data.AuditInfo;
import com.lanvitor.android.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.ext.bean.StdResponse;

/**
 * @desc 新增银行卡号
 */

public class AddBankCardActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * Compared with entrance to decide whether an authenticated user's stored name is shown
     * through maskRealName.
     */
    private final static String FORGET_PAY_PASSWORD = "FORGET_PAY_PASSWORD";

    /**
     * Read once in onCreate; every layout choice and submit branch keys off this value, which is
     * "" when nothing was stored.
     */
    private String entrance;          //入口标记
    private TextView submitButton;
    private EditText cardNoEdit;
    private EditText ownerNameEdit;
    private EditText idCardEdit;
    EditText alreadyAuthNameEdit;
    /**
     * Created in initView and filled by submit; only the authenticated submit branch passes it on,
     * to PayUtils.identifyBankCard.
     */
    private SupportBank supportBank;
    /**
     * Created once and reused by showTipDialog, so a title set earlier stays when a later call
     * passes a blank title.
     */
    AlertDialog2 tipDialog;

    LinearLayout alreadyAuthNameLayout;
    LinearLayout notAuthNameLayout;
    LinearLayout idCardLayout;

    private View notAuthNameDivider;
    private View idCardDivider;

    private TextView supportBankInfoText;
    private TextView checkText;

    /**
     * Null until loadAuditInfo receives a body with data; submit treats null the same as an
     * unauthenticated user.
     */
    private AuditInfo auditInfo;
    /**
     * Taken from the KEY_PASSWORD extra in onCreate and, together with hasInputPassword, copied
     * into supportBank only on the authenticated submit path.
     */
    private String pwd; // 支付密码
    private boolean hasInputPassword; // 是否已输入支付密码

    /**
     * Stays "" until loadSupportBank succeeds, and that request never runs in the identity-only
     * entrances; the check link and the authenticated submit both pass the value on as it is.
     */
    private String supportBankH5 = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(WalletResources.layout.walletsdk_activity_add_bank_card);
        // Hands this activity to the shared PaymentInfo instance before any view is set up.
        PaymentInfo.getInstance().putIntoFlow(this);
        final Intent intent = getIntent();
        hasInputPassword = intent.getBooleanExtra("KEY_HAS_INPUT_PASSWORD", false);
        pwd = intent.getStringExtra("KEY_PASSWORD");

        // The entrance comes from preferences, not the intent, so it must be stored under
        // KEY_WALLET_ENTRANCE_AND_PAY before launch; a missing value yields "" and the full card
        // form.
        entrance = (String) PreferenceUtils.getParam(this, "KEY_WALLET_ENTRANCE_AND_PAY", "");
        initView();
    }

    private void initView() {
        tipDialog = new AlertDialog2(this);
        LinearLayout llNameCarno;
        supportBank = new SupportBank();
        TextView title = (TextView) findViewById(WalletResources.id.title);
        llNameCarno = (LinearLayout) findViewById(WalletResources.id.ll_name_carno);
        idCardEdit = (EditText) findViewById(WalletResources.id.et_id_card);
        alreadyAuthNameEdit = (EditText) findViewById(WalletResources.id.et_card_owner_already_auth);
        cardNoEdit = (EditText) findViewById(WalletResources.id.et_confirm_card_no);
        ownerNameEdit = (EditText) findViewById(WalletResources.id.et_card_owner);
        alreadyAuthNameLayout = (LinearLayout) findViewById(WalletResources.id.ll_already_auth_name);
        notAuthNameLayout = (LinearLayout) findViewById(WalletResources.id.ll_not_auth_name);
        idCardLayout = (LinearLayout) findViewById(WalletResources.id.ll_id_card);
        notAuthNameDivider = findViewById(WalletResources.id.view_not_auth_name_divide);
        idCardDivider = findViewById(WalletResources.id.view_id_card_divide);

        supportBankInfoText = (TextView) findViewById(WalletResources.id.tv_support_bank_info);
        checkText = (TextView) findViewById(WalletResources.id.tv_check);

        findViewById(WalletResources.id.rl_real_name_detail).setOnClickListener(this);
        submitButton = (TextView) findViewById(WalletResources.id.tv_submit);
        submitButton.setOnClickListener(this);
        findViewById(WalletResources.id.iv_cancel).setOnClickListener(this);
        findViewById(WalletResources.id.tv_check).setOnClickListener(this);
        ClickUtils.connectEditTextAndClearButton(idCardEdit, findViewById(WalletResources.id.iv_clear_amount));
        ClickUtils.connectEditTextAndClearButton(cardNoEdit, findViewById(WalletResources.id.iv_clear_confirm_card));
        ClickUtils.formatBankCardInput(cardNoEdit);

        // Identity-only entrances hide the card number row, retitle the screen and show the name
        // and ID rows; only the other entrances fetch supported-bank info.
        if (entrance.equals("WALLET_PAY") || entrance.equals("CONFIRM_PAY") || entrance.equals("SET_PAY_PASSWORD")) {
            llNameCarno.setVisibility(View.GONE);
            title.setText("验证身份信息");
            showNotAuthLayout();
        } else {
            loadSupportBank();
        }
        // Runs for every entrance; its callback may switch the layout again later, for example to
        // the read-only authenticated name.
        loadAuditInfo();
        // Only card edits re-evaluate the submit button; the name and ID fields never change its
        // enabled state.
        cardNoEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        });
    }

    /**
     * Spaces are removed before counting, so only 12 to 19 remaining characters enable submit:
     * "1234 5678 9012" gives 12 and enables it, while 11 or 20 characters disable it.
     */
    private void updateSubmitState() {
        String card = cardNoEdit.getText().toString().replace(" ", "").trim();
        submitButton.setEnabled(card.length() >= 12 && card.length() <= 19);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == WalletResources.id.tv_submit) {
            submit();
        } else if (id == WalletResources.id.iv_cancel) {
            finish();
        } else if (id == WalletResources.id.rl_real_name_detail) {
            // Shows the holder explanation from string resources under a fixed title.
            showTipDialog(getResources().getString(WalletResources.string.ic_real_name_detail),"持卡人说明");

        } else if (id == WalletResources.id.tv_check) {
            // Opens the supported-bank page; the address is still "" if loadSupportBank has not
            // succeeded.
            WebViewActivity.start(AddBankCardActivity.this, supportBankH5);
        }
    }

    /**
     * The message and the confirm listener are replaced on every call, and the confirm button only
     * dismisses the dialog.
     */
    private void showTipDialog(String message,String title) {
        if (!StringUtils.isBlank(title)) {
            tipDialog.setTitleText(title);
        }
        tipDialog.setMessageText(message);
        tipDialog.setConfirmButton("我知道了", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
            }
        });
        tipDialog.show();
    }

    /**
     * 获取身份信息
     */
    private void loadAuditInfo() {
        ApiClient.getApi().getAuditInfo().enqueue(new Callback<StdResponse<AuditInfo>>() {
            @Override
            public void onResponse(Call<StdResponse<AuditInfo>> call, Response<StdResponse<AuditInfo>> response) {
                // An error response with no body leaves auditInfo null. A failed
                // request is ignored and auditInfo stays null.
                auditInfo = response.body() != null ? response.body().getData() : null;

                if (auditInfo == null) {
                    return;
                }
                // Authenticated users outside the identity-only flows see their stored name read-only.
                // In the forget-password flow the name is masked.
                if (auditInfo.isAuthenticated()) {
                    // Identity-only entrances keep the name and ID inputs that initView already
                    // showed, even for authenticated users.
                    if (entrance.equals("WALLET_PAY") || entrance.equals("CONFIRM_PAY") || entrance.equals("SET_PAY_PASSWORD")) {
                        return;
                    }
                    // Hides the name and ID inputs, so submit takes the identity from auditInfo
                    // instead.
                    alreadyAuthNameLayout.setVisibility(View.VISIBLE);
                    notAuthNameLayout.setVisibility(View.GONE);
                    idCardLayout.setVisibility(View.GONE);
                    if (auditInfo.getRealName() != null) {
                        if (FORGET_PAY_PASSWORD.equals(entrance)) {
                            String name = auditInfo.getRealName();
                            alreadyAuthNameEdit.setText(maskRealName(name));
                        } else {
                            alreadyAuthNameEdit.setText(auditInfo.getRealName());
                        }
                        // The name becomes read-only only when a stored name exists; with a null
                        // name the field stays empty and focusable.
                        alreadyAuthNameEdit.setFocusable(false);
                    }
                } else {
                    //提示尚未实名认证
                    showNotAuthLayout();
                    // Comes after showNotAuthLayout, so an unauthenticated user in any entrance
                    // sees the name and ID inputs behind the MyDialog reminder.
                    showAuthDialog();
                }

            }

            @Override
            public void onFailure(Call<StdResponse<AuditInfo>> call, Throwable t) {

            }
        });
    }

    // 加载支持银行信息
    private void loadSupportBank() {
        // Failures are reported through ErrorHandler with a fixed fallback message, and the text
        // and link keep their defaults.
        WalletClient.getInstance().getSupportBankInfo(this, new AbstractRestClient.ResponseCallback() {
            @Override
            public void onFailure(ApiResponse response, Throwable tr) {
                ErrorHandler.showApiError(response, tr, "获取支持银行信息失败");
            }

            @Override
            public void onSuccess(ApiResponse response) {
                // Only the first item is used; a null or empty list, or a null first item, leaves
                // the text, link and check label untouched.
                List<SupportBankInfo.Info> list = ((SupportBankInfo) response.getModel()).getItems();
                if (list == null || list.size() == 0 || list.get(0) == null) {
                    return;
                }
                supportBankInfoText.setText(list.get(0).getSupportBankInfo());
                supportBankH5 = list.get(0).getH5();
                checkText.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 获取打码的姓名
     */
    private String maskRealName(String realName) {
        // Replaces every character but the last with '*': "ABC" becomes "**C", a one-character
        // name is returned unchanged, and null or "" comes back as given.
        if (realName != null && !realName.equals("")) {
            int len = realName.length();
            StringBuilder temp = new StringBuilder("");
            for (int i = 0; i < len - 1; i++) {
                temp.append('*');
            }
            temp.append(realName.charAt(len - 1));
            return temp.toString();
        } else {
            return realName;
        }
    }

    /**
     * 显示未实名认证布局
     */
    private void showNotAuthLayout() {
        // Shared by initView and loadAuditInfo; besides the name and ID rows it also shows both
        // dividers.
        alreadyAuthNameLayout.setVisibility(View.GONE);
        notAuthNameLayout.setVisibility(View.VISIBLE);
        idCardLayout.setVisibility(View.VISIBLE);
        notAuthNameDivider.setVisibility(View.VISIBLE);
        idCardDivider.setVisibility(View.VISIBLE);
    }

    private void showAuthDialog() {
        // Builds a fresh full-screen MyDialog on every call rather than reusing one.
        MyDialog dialog = new MyDialog(this, WalletResources.style.full_screem_dialog);
        dialog.showBoundCardRemind(this);
    }

    /**
     * 提交绑定/支付
     *
     */
    private void submit() {
        // Identity-only entrances check the name first, then the ID, and toast for the first blank
        // one; the trimmed values go to PayUtils as "name" and "id_number".
        if (entrance.equals("WALLET_PAY") || entrance.equals("SET_PAY_PASSWORD") || entrance.equals("CONFIRM_PAY")) {

            if (StringUtils.isBlank(ownerNameEdit.getText().toString())) {
                ToastUtils.show("请输入真实姓名");
            } else if (StringUtils.isBlank(idCardEdit.getText().toString())) {
                ToastUtils.show("请输入身份证号码");
            } else {
                // 携带姓名、身份证号
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("name", ownerNameEdit.getText().toString().trim());
                params.put("id_number", idCardEdit.getText().toString().trim());

                supportBank.setRealName(ownerNameEdit.getText().toString().trim());
                supportBank.setIdCardNum(idCardEdit.getText().toString().trim());

                PayUtils.submitOrderForm(this, entrance, params);
            }
        } else {
            // Depends on loadAuditInfo having returned; before that auditInfo is null and the last
            // branch runs, which needs the name and ID inputs.
            if (auditInfo != null && auditInfo.isAuthenticated()) {

                if (StringUtils.isBlank(cardNoEdit.getText().toString())) {
                    ToastUtils.show("请输入银行卡号");
                } else {
                    // The card number is stored untrimmed, and CardNumberValidator only runs after
                    // supportBank is filled, so a rejected number still leaves these fields set.
                    supportBank.setCardNo(cardNoEdit.getText().toString());
                    supportBank.setRealName(auditInfo.getRealName() + "");
                    supportBank.setIdCardNum(auditInfo.getIdNumber());

                    supportBank.setHasInputPayPassword(hasInputPassword);
                    supportBank.setPwd(pwd);
                    supportBank.setSupppotBankH5(supportBankH5);
                    if (CardNumberValidator.isValidCardNumber(cardNoEdit.getText().toString())) {
                        PayUtils.identifyBankCard(this, entrance, supportBank, "0");
                    } else {
                        ToastUtils.show("卡号输入有误，请核对后重新输入");
                    }
                }
            } else {

                // Card number, name and ID are checked in that order; only name and id_number go
                // into params, and the card number reaches supportBank alone.
                if (StringUtils.isBlank(cardNoEdit.getText().toString())) {
                    ToastUtils.show("请输入银行卡号");
                } else if (StringUtils.isBlank(ownerNameEdit.getText().toString())) {
                    ToastUtils.show("请输入真实姓名");
                } else if (StringUtils.isBlank(idCardEdit.getText().toString())) {
                    ToastUtils.show("请输入身份证号码");
                } else {
                    // 携带姓名、身份证号
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("name", ownerNameEdit.getText().toString().trim());
                    params.put("id_number", idCardEdit.getText().toString().trim());

                    supportBank.setRealName(ownerNameEdit.getText().toString().trim());
                    supportBank.setCardNo(cardNoEdit.getText().toString().trim());
                    supportBank.setIdCardNum(idCardEdit.getText().toString().trim());
                    supportBank.setSupppotBankH5(supportBankH5);

                    PayUtils.submitOrderForm(this, entrance, params);
                }
            }
        }
    }
}
