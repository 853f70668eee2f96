/*
 * Verifies the user's bank card and identity so a forgotten pay password can be reset. The card
 * arrives as either a BankCard or a SupportBank extra, and onCreate copies its bank name, number
 * and holder name into shared fields that initView and onActivityResult use to build the card
 * label and masked name hint. Each of the four inputs carries a boolean view tag under
 * tagEnableKey, kept by SubmitEnableWatcher. Submit is enabled once every tag is true and the
 * agreement box is checked. submit checks the ID length, builds a SupportBank, calls
 * WalletClient.verifyBankCardWithIdentity, and on success hands the phone and SupportBank to
 * SendVCodeActivity.
 */
package com.lanvitor.android.sdk.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.WalletResources;
import com.lanvitor.android.sdk.wallet.api.AbstractRestClient;
import com.lanvitor.android.sdk.wallet.api.ApiResponse;
import com.lanvitor.android.sdk.wallet.api.ApiUrls;
import com.lanvitor.android.sdk.wallet.api.WalletClient;
import com.lanvitor.android.sdk.wallet.api.model.BankCard;
import com.lanvitor.android.sdk.wallet.api.model.PaymentInfo;
import com.lanvitor.android.sdk.wallet.api.model.SupportBank;
import com.lanvitor.android.sdk.wallet.dialogs.AlertDialog2;
import com.lanvitor.android.sdk.wallet.dialogs.BottomDialog;
import com.lanvitor.android.sdk.wallet.helper.ClickUtils;
import com.lanvitor.android.sdk.wallet.helper.StringUtils;

import java.lang.ref.WeakReference;

/**
 * 找回支付密码验证身份信息
 */
public class ForgetPayPwdDetailActivity extends BaseActivity2 implements View.OnClickListener {

    private EditText cardNoInput;
    private EditText telephoneInput;
    private TextView submitText;
    private EditText nameInput;
    private EditText idCardInput;
    private SupportBank selectedSupportBank;
    private SupportBank supportBankToSubmit;
    private ImageView bankPhoneIcon;
    private CheckBox agreeCheckBox;
    private BankCard bankCard;
    private String cardNo;
    private TextView cardNoText;
    private TextView idCardErrorText;
    private String bankName;
    private String realName;
    private EditText[] allInputs;
    private int tagEnableKey;
    /**
     * Verification mode sent to the server; it defaults to "new", and ForgetPayPwdListActivity
     * passes "rebind" when a saved card is tapped.
     */
    private String verifyType="new";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A BankCard takes precedence over a SupportBank when both extras are present, here and
        // again in submit. One of them must be present, because initView calls cardNo.length().
        bankCard = (BankCard) getIntent().getSerializableExtra("BANK_CARD");
        selectedSupportBank = (SupportBank) getIntent().getSerializableExtra("SUPPORT_SELECT_BANK_CARD");
        verifyType=(String) getIntent().getStringExtra("verify_type");
        // A missing "verify_type" extra gives null from getStringExtra, so the mode falls back to
        // "new" whenever StringUtils.isEmpty reports it empty.
        if(StringUtils.isEmpty(verifyType)){
               verifyType="new";
        }
        // View.setTag(int, Object) needs a resource id as its key, so a string resource id serves
        // as the key for every input's "filled" flag.
        tagEnableKey = WalletResources.StringResources.tag_should_enable;
        setContentView(WalletResources.Layout.walletsdk_activity_forget_pwd_detail);
        if (bankCard != null) {
            cardNo = bankCard.getCardNo();
            bankName = bankCard.getBankName();
            realName = bankCard.getOwnerName();
        } else if (selectedSupportBank != null) {
            bankName = selectedSupportBank.getName();
            cardNo = selectedSupportBank.getCardNo();
            realName = selectedSupportBank.getRealName();
        }
        PaymentInfo.getInstance().putIntoFlow(this);
        initView();
    }

    private void initView() {
        cardNoText = (TextView) findViewById(WalletResources.Id.tv_card_no);
        findViewById(WalletResources.Id.tv_cancel).setOnClickListener(this);
        cardNoInput = (EditText) findViewById(WalletResources.Id.et_card_no);
        ClickUtils.formatBankCardInput(cardNoInput);
        nameInput = (EditText) findViewById(WalletResources.Id.et_name);
        idCardInput = (EditText) findViewById(WalletResources.Id.et_id_card);
        idCardErrorText = (TextView) findViewById(WalletResources.Id.tv_idcard_number_wrong);
        // Hides the ID error shown by submit as soon as the ID text changes, so a stale error
        // never stays beside corrected input.
        idCardInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (idCardErrorText.getVisibility() == View.VISIBLE) {
                    idCardErrorText.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        telephoneInput = (EditText) findViewById(WalletResources.Id.et_telephone);
        submitText = (TextView) findViewById(WalletResources.Id.tv_submit);
        // Submit starts disabled. The only places that enable it are the agreement click and
        // SubmitEnableWatcher, and both need every input filled and the box checked.
        submitText.setEnabled(false);
        agreeCheckBox = (CheckBox) findViewById(WalletResources.Id.cb_agree);
        agreeCheckBox.setOnClickListener(this);

        // Every watcher and the agreement click walk this same array. resetTags must run before
        // any of them reads a tag, since each read casts the tag to Boolean and unboxes it, and an
        // unset tag is null.
        allInputs = new EditText[]{cardNoInput, nameInput, idCardInput, telephoneInput};
        resetTags(allInputs);

        //each edit enabled addwather
        cardNoInput.addTextChangedListener(new SubmitEnableWatcher(cardNoInput, allInputs, submitText, tagEnableKey, agreeCheckBox));
        nameInput.addTextChangedListener(new SubmitEnableWatcher(nameInput, allInputs, submitText, tagEnableKey, agreeCheckBox));
        telephoneInput.addTextChangedListener(new SubmitEnableWatcher(telephoneInput, allInputs, submitText, tagEnableKey, agreeCheckBox));
        idCardInput.addTextChangedListener(new SubmitEnableWatcher(idCardInput, allInputs, submitText, tagEnableKey, agreeCheckBox));

        bankPhoneIcon = (ImageView) findViewById(WalletResources.Id.iv_bank_phone);
        submitText.setOnClickListener(this);
        bankPhoneIcon.setOnClickListener(this);
        findViewById(WalletResources.Id.tv_agreement).setOnClickListener(this);

        // The label shows the last four digits: a cardNo of "6222021234567890" has length 16,
        // subSequence(12, 16) gives "7890", and the text reads "<bank> 借记卡(7890)". cardNo
        // therefore needs at least four characters.
        int lenth = cardNo.length();
        if (bankCard != null) {
            // With a BankCard, the label is only a hint and the user must type the full card
            // number into the visible input; submit sends that typed text.
            cardNoInput.setVisibility(View.VISIBLE);
            cardNoText.setVisibility(View.GONE);
            cardNoInput.setHint(bankName + " 借记卡(" + cardNo.subSequence(lenth - 4, lenth) + ")");
        } else if (selectedSupportBank != null) {
            cardNoInput.setVisibility(View.GONE);
            // The card input is hidden here, but setting its text fires its watcher and marks it
            // filled, so it never blocks the submit button. Submit sends the SupportBank's stored
            // number, not this label text.
            cardNoInput.setText(bankName + " 借记卡(" + cardNo.subSequence(lenth - 4, lenth) + ")");
            cardNoText.setVisibility(View.VISIBLE);
            cardNoText.setText(bankName + " 借记卡(" + cardNo.subSequence(lenth - 4, lenth) + ")");
        }
        // The hint shows the masked holder name, so realName must be non-null when this runs.
        nameInput.setHint(maskName(realName) + " (请输入完整姓名)");
    }



    private void resetTags(EditText[] allInputs) {
        for (EditText edit : allInputs) {
            edit.setTag(tagEnableKey, false);
        }
    }

    /**
     * Replaces every character except the last with '*': "张三丰" (length 3) gets two stars and
     * becomes "**丰". Names of length 0 or 1 are returned unchanged.
     */
    private String maskName(String name) {
        StringBuilder builder = new StringBuilder("");
        int len = name.length();
        if (len > 1) {
            for (int i = 0; i <= len - 2; ++i) {
                builder.append('*');
            }
            name = builder.append(name.charAt(len - 1)).toString();
        }
        return name;
    }
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Rapid repeated taps are dropped before any dispatch, so submit cannot fire two
        // verification requests this way.
        if (ClickUtils.isFastDoubleClick(v)) {
            return;
        }

        if (viewId == WalletResources.Id.tv_cancel) {
            finish();
        } else if (viewId == WalletResources.Id.iv_bank_phone) {
            showBottomDialog();
        } else if (viewId == WalletResources.Id.tv_submit) {
            //校验输入是否通过
            submit();
        } else if (viewId == WalletResources.Id.cb_agree) {
            // Checking the box enables submit only if every input's tag is true; otherwise it
            // returns and leaves submit as it was. Unchecking always disables it.
            if (agreeCheckBox.isChecked()) {
                for (EditText edit : allInputs) {
                    if (!(Boolean) edit.getTag(tagEnableKey))
                        return;
                }
                submitText.setEnabled(true);
            } else {
                submitText.setEnabled(false);
            }
        } else if (viewId == WalletResources.Id.tv_agreement) {
            WebViewActivity.start(this, ApiUrls.agreementUrl);
        }
    }

    private void submit() {
        if (!agreeCheckBox.isChecked()) {
            final AlertDialog2 alertDialog = new AlertDialog2(this);
            alertDialog.setMessage("请先阅读并同意《用户协议》")
                    .setButton("好", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    }).show();
        } else {
            // Only the character count of the ID is checked, from 15 to 21 inclusive. An
            // 18-character ID passes; 14 or 22 characters show the error and send nothing.
            if (idCardInput.length()<15 || idCardInput.length()>21) {
                idCardErrorText.setVisibility(View.VISIBLE);
            } else {
                // Kept in a field rather than a local so onSuccess can pass this exact object to
                // the next screen.
                supportBankToSubmit=new SupportBank();
                if (bankCard != null) {
                    supportBankToSubmit.setCardNo(cardNoInput.getText().toString());
                } else if (selectedSupportBank != null) {
                    supportBankToSubmit.setCardNo(selectedSupportBank.getCardNo());
                }
                supportBankToSubmit.setIdCardNum(idCardInput.getText().toString());
                supportBankToSubmit.setRealName(nameInput.getText().toString());
                supportBankToSubmit.setName(bankName);
                // The card number is passed on its own and also inside the SupportBank, together
                // with the verification mode and the phone read at tap time.
                WalletClient.getInstance().verifyBankCardWithIdentity(verifyType,supportBankToSubmit.getCardNo(),supportBankToSubmit, telephoneInput.getText().toString(), new AbstractRestClient.ResponseCallback() {
                    @Override
                    public void onFailure(ApiResponse response, Throwable t) {
                        //验证卡和身份信息失败
                        final AlertDialog2 errorDialog = new AlertDialog2(ForgetPayPwdDetailActivity.this);
                        // A failure with a null response shows no dialog, so the user sees nothing
                        // for it.
                        if (response != null) {
                            errorDialog.setMessage(response.getMessage())
                                    .setButton("确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            errorDialog.dismiss();
                                        }
                                    }).show();
                        }
                    }

                    @Override
                    public void onSuccess(ApiResponse response) {
                        //进入发送短信验证码页面
                        Intent sendMsgIntent = new Intent(ForgetPayPwdDetailActivity.this, SendVCodeActivity.class);
                        // The phone is read again from the input when the callback runs. Finishing
                        // afterwards removes this page from the back stack.
                        sendMsgIntent.putExtra("KEY_TELEPHONE_NUMBER", telephoneInput.getText().toString());
                        sendMsgIntent.putExtra("SUPPORT_SELECT_BANK_CARD", supportBankToSubmit);
                        startActivity(sendMsgIntent);
                        finish();
                    }
                });
            }

        }
    }
    /**
     * A RESULT_OK result with data replaces selectedSupportBank and refreshes the card label and
     * name hint from it. A BankCard received at start still takes precedence in submit.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            selectedSupportBank = (SupportBank) data.getSerializableExtra("SUPPORT_SELECT_BANK_CARD");
            bankName = selectedSupportBank.getName();
            cardNo = selectedSupportBank.getCardNo();
            realName = selectedSupportBank.getRealName();
            int lenth = cardNo.length();
            cardNoText.setText(bankName + " 借记卡(" + cardNo.subSequence(lenth - 4, lenth) + ")");
            nameInput.setHint(maskName(realName) + " (请输入完整姓名)");
        }
    }
    /**
     * Stretches the bottom dialog's window to full width and height, anchored to the bottom. The
     * layout change is skipped when getWindow returns null.
     */
    private void showBottomDialog() {
        BottomDialog dialog = new BottomDialog(this, WalletResources.StyleResources.dialog);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        dialog.show();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Closes the soft keyboard for whichever view holds focus when the page pauses.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)
                    getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Marks its input as filled or not and enables submit only when all inputs are filled
     * and the agreement is checked.
     */
    private static class SubmitEnableWatcher implements TextWatcher {

        /**
         * All views are held weakly, so the watcher does not keep them alive. afterTextChanged
         * does nothing once any of them has been cleared.
         */
        private WeakReference<EditText> editRef;
        private WeakReference<EditText[]> allInputsRef;
        private WeakReference<TextView> submitRef;
        private int tag;
        private WeakReference<CheckBox> agreeRef;

        public SubmitEnableWatcher(EditText edit, EditText[] allInputs, TextView submit, int tag, CheckBox agree) {
            this.editRef = new WeakReference<>(edit);
            this.allInputsRef = new WeakReference<>(allInputs);
            this.submitRef = new WeakReference<>(submit);
            this.tag = tag;
            this.agreeRef = new WeakReference<>(agree);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            TextView submit = submitRef.get();
            EditText edit = editRef.get();
            EditText[] allInputs = allInputsRef.get();
            CheckBox agree = agreeRef.get();
            if (edit != null && allInputs != null && submit != null && agree != null) {
                // Empty text clears this input's flag and disables submit whatever the other
                // inputs hold. Non-empty text sets the flag, then enables submit only if the box
                // is checked and every flag is true. Example: name, ID and phone filled but the
                // card number empty means the loop meets a false tag and submit stays disabled.
                if (edit.getText() == null || edit.getText().toString().equals("")) {
                    edit.setTag(tag, false);
                    submit.setEnabled(false);
                } else {
                    edit.setTag(tag, true);
                    if (agree.isChecked()) {
                        for (EditText anotherEdit : allInputs) {
                            if (!(Boolean) anotherEdit.getTag(tag)) {
                                submit.setEnabled(false);
                                return;
                            }
                        }
                        submit.setEnabled(true);
                    } else {
                        submit.setEnabled(false);
                    }
                }
            }
        }
    }

}
