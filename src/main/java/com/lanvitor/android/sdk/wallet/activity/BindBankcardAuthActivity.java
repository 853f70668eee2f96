/*
 * Asks for the holder's real name and ID number before a card is bound. initView reads the
 * entrance from preferences, wires the inputs and calls loadAuditInfo. An already authenticated
 * user is sent straight on to AddBankCardActivity and this screen finishes, while others get the
 * reminder dialog and fill in the form. submit then passes name and ID to
 * PayUtils.submitOrderForm. From onCreate until onDestroy the activity is subscribed to EventBus,
 * and a Message with what 100 triggers PayUtils.checkAuthAndRun.
 */
package com.lanvitor.android.sdk.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.WalletResources;
import com.lanvitor.android.sdk.wallet.api.model.PaymentInfo;
import com.lanvitor.android.sdk.wallet.api.model.SupportBank;
import com.lanvitor.android.sdk.wallet.dialogs.AlertDialog2;
import com.lanvitor.android.sdk.wallet.dialogs.LoadingDialog;
import com.lanvitor.android.sdk.wallet.helper.ClickUtils;
import com.lanvitor.android.sdk.wallet.helper.PayUtils;
import com.lanvitor.android.sdk.wallet.helper.PreferenceUtils;
import com.lanvitor.android.sdk.wallet.helper.StringUtils;
import com.lanvitor.android.sdk.wallet.dialogs.MyDialog;
import com.lanvitor.android.sdk.wallet.network.ApiClient;
import com.lanvitor.android.sdk.wallet.network.response_data.AuditInfo;
import com.lanvitor.android.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.ext.bean.StdResponse;

public class BindBankcardAuthActivity extends BaseActivity2 implements View.OnClickListener {

    private String entrance;          //入口标记
    private TextView submitButton;
    private EditText ownerNameEdit;
    private EditText idCardEdit;
    /**
     * Filled by submit; only the authenticated branch passes it to PayUtils.identifyBankCard.
     */
    private SupportBank supportBank;

    private AuditInfo auditInfo;
    private LoadingDialog loadingDialog;
    private TextView title;
    AlertDialog2 tipDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(WalletResources.layout.walletsdk_activity_bind_bankcard_auth);
        PaymentInfo.getInstance().putIntoFlow(this);
        // Registered before initView starts loadAuditInfo; the matching unregister in onDestroy
        // stops the bus from keeping a reference to the finished activity.
        EventBus.getDefault().register(this);
        initView();
    }

    private void initView() {
        tipDialog = new AlertDialog2(this);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(true);
        supportBank = new SupportBank();
        title = (TextView) findViewById(WalletResources.id.title);
        submitButton = (TextView) findViewById(WalletResources.id.tv_submit);

        // Read here rather than in onCreate; "" when absent, which keeps the default title.
        entrance = (String) PreferenceUtils.getParam(this, "KEY_WALLET_ENTRANCE_AND_PAY", "");

        idCardEdit = (EditText) findViewById(WalletResources.id.et_id_card);
        ownerNameEdit = (EditText) findViewById(WalletResources.id.et_card_owner);

        findViewById(WalletResources.id.tv_submit).setOnClickListener(this);
        findViewById(WalletResources.id.iv_cancel).setOnClickListener(this);
        ClickUtils.connectEditTextAndClearButton(idCardEdit, findViewById(WalletResources.id.iv_clear_amount));
        // Only the title depends on the entrance; the form is the same for every entrance.
        if (entrance.equals("WALLET_PAY") || entrance.equals("CONFIRM_PAY") || entrance.equals("SET_PAY_PASSWORD")) {
            title.setText("验证身份信息");
        }
        // Both inputs re-run updateSubmitState, so the button follows a change to either field.
        idCardEdit.addTextChangedListener(new TextWatcher() {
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
        ownerNameEdit.addTextChangedListener(new TextWatcher() {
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
        loadAuditInfo();
    }

    /**
     * Enables submit only when the ID is exactly 15 or 18 characters and the name is non-empty: 18
     * characters plus a name enables it, while 17 characters, or 18 with no name, disables it. Raw
     * length counts spaces, and a name of only spaces passes here but is rejected by the isBlank
     * check in submit.
     */
    private void updateSubmitState() {
        String id = idCardEdit.getText().toString();
        if (id.length() == 15 || id.length() == 18) {
            if (ownerNameEdit.getText().length() > 0) {
                submitButton.setEnabled(true);
            } else {
                submitButton.setEnabled(false);
            }
        } else {
            submitButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == WalletResources.id.tv_submit) {
            submit();
        } else if (id == WalletResources.id.iv_cancel) {
            finish();
        }
    }

    /**
     * 获取身份信息
     */
    private void loadAuditInfo() {
        ApiClient.getApi().getAuditInfo().enqueue(new Callback<StdResponse<AuditInfo>>() {
            @Override
            public void onResponse(Call<StdResponse<AuditInfo>> call, Response<StdResponse<AuditInfo>> response) {
                // A missing body or a failed request is ignored and leaves auditInfo null.
                StdResponse<AuditInfo> body = response.body();
                auditInfo = body == null ? null : body.getData();

                if (auditInfo == null) {
                    return;
                }
                if (auditInfo.isAuthenticated()) {
                    // Caches FORGET_PWD_ADD_CARD under KEY_FORGET_PWD before AddBankCardActivity
                    // starts; finish removes this screen, so going back does not return here.
                    PreferenceUtils.setCacheParam(BindBankcardAuthActivity.this, "KEY_FORGET_PWD", "FORGET_PWD_ADD_CARD");
                    Intent intent = new Intent(BindBankcardAuthActivity.this, AddBankCardActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                } else {
                    //提示尚未实名认证
                    showAuthDialog();
                }
            }

            @Override
            public void onFailure(Call<StdResponse<AuditInfo>> call, Throwable t) {

            }
        });
    }

    /**
     * EventBus delivers posted Message objects to this method by its onEvent name; only what ==
     * 100 acts, passing the root view to PayUtils.checkAuthAndRun.
     */
    public void onEvent(Message message) {
        if (message.what == 100) {
            PayUtils.checkAuthAndRun(this, findViewById(WalletResources.id.root));
        }
    }

    private void showAuthDialog() {
        MyDialog dialog = new MyDialog(this, WalletResources.style.full_screem_dialog);
        dialog.showBoundCardRemind(this);
    }

    /**
     * 提交绑定/支付
     *
     */
    private void submit() {

        // Identity-only entrances check the name first, then the ID, and send the trimmed values
        // as "name" and "id_number".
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
            // Uses the stored name and ID and ignores the inputs, calling identifyBankCard with
            // "0" as AddBankCardActivity does.
            if (auditInfo != null && auditInfo.isAuthenticated()) {

                supportBank.setRealName(auditInfo.getRealName());
                supportBank.setIdCardNum(auditInfo.getIdNumber());

                PayUtils.identifyBankCard(this, entrance, supportBank, "0");

            } else {

                // Same checks and parameters as the identity-only branch; an unauthenticated user
                // ends here for the other entrances.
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
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
