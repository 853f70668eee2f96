/*
 * Collects a bank, a card number (typed twice when the confirmation row is visible) and the
 * holder's name, then submits request M20021 to open the large-amount service. The bank comes back
 * from CommonBankListActivity through onActivityResult and replaces openBankInfo. Later,
 * isInputValid copies the field texts into that same object, and dredgeBigAmountBusiness sends it
 * from a worker thread. The worker reports progress and outcome only by posting DIALOG_SHOW,
 * SHOW_NEXT, ERROR_MSG or DIALOG_CANCEL to defaultHandler, which handleMessage turns into a
 * progress bar, a toast or navigation. The failure text travels between the threads in the info
 * field.
 */
package com.fenvetix.cashier.ui.phone.remittance;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.common.CardNumberWatcher;
import com.fenvetix.cashier.model.OpenBankInfo;
import com.fenvetix.cashier.model.ResponseResult;
import com.fenvetix.cashier.alarm.api.TransactionService;
import com.fenvetix.cashier.util.ResourceLoader;
import com.fenvetix.cashier.util.StringUtils;
import com.fenvetix.cashier.ui.common.CommonBankListActivity;
import com.fenvetix.cashier.ui.component.BtnWithTopLine;
import com.fenvetix.cashier.ui.custom.BasePwdAndNumberKeyboardActivity;
import com.fenvetix.cashier.ui.phone.common.ProtocalActivity;

/**
 * 大额开通页面
 *
 */
public class RemittanceOpenActivity extends BasePwdAndNumberKeyboardActivity
        implements View.OnClickListener {

    /**
     * 显示状态
     */
    private final int DIALOG_SHOW = 0;
    /**
     * 隐藏状态
     */
    private final int DIALOG_CANCEL = 1;

    /**
     * 显示界面
     */
    private final int SHOW_NEXT = 2;

    /**
     * 错误消息
     */
    private final int ERROR_MSG = 3;

    /**
     * 错误描述
     */
    private String info = "";

    /**
     * 开户行小图标
     */
    private ImageView openBankImg;
    /**
     * 开户行
     */
    private TextView openBankEdit;
    /**
     * 账户输入框
     */
    private EditText codeEdit;
    /**
     * 第二次输入账户输入框
     */
    private EditText repeatCodeEdit;
    /**
     * 包含第二次输入账户的布局
     */
    private LinearLayout repeatLayout;
    /**
     * 姓名输入框
     */
    private EditText nameEdit;

    /**
     * 协议复选框
     */
    private CheckBox protocalCheck;
    /**
     * 使用协议
     */
    private TextView protocalText;
    /**
     * 下一步按钮
     */
    private BtnWithTopLine nextButton;

    /**
     * 开户行信息
     */
    private OpenBankInfo openBankInfo = new OpenBankInfo();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initUI runs after setContentView because every findViewById inside it needs the inflated
        // layout.
        setContentView(getLayout("fenvetix_activity_remittance_open"));
        initUI();
    }

    @Override
    protected void initUI() {
        super.initUI();
        navigationBar.setTitle("大额开通申请");
        nextButton = findViewById(getId("id_common_guide_button"));
        nextButton.setBtnText("提交申请");

        // The bank row is a composite view, so its label, icon and bank-name text are looked up
        // inside openLayout. Both the row itself and its right-hand part are routed to onClick,
        // where either one opens the bank list.
        RelativeLayout openLayout = findViewById(getId("account_pay_bank"));
        TextView openText = openLayout.findViewById(
                getId("id_combination_text_image_text_image_LeftText"));
        openBankImg = openLayout.findViewById(
                getId("id_combination_text_image_text_image_leftImage"));
        openBankEdit = openLayout.findViewById(
                getId("id_combination_text_image_text_image_rightText"));
        openText.setText(StringUtils.getLabel("银行名称"));
        findViewById(getId("id_combination_right_layout")).setOnClickListener(this);
        openLayout.setOnClickListener(this);

        TextView codeText = findViewById(
                getId("account_pay_code")).findViewById(getId("id_combinatiion_text_edit_text"));
        codeEdit = findViewById(
                getId("account_pay_code")).findViewById(getId("id_combination_text_edit_edit"));
        codeText.setText(StringUtils.getLabel("转出卡卡号"));
        codeEdit.setHint("输入卡号");
        // The phone input type asks the soft keyboard for a dialpad-style layout, and a
        // CardNumberWatcher is attached to follow each edit of the card number.
        codeEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        codeEdit.addTextChangedListener(new CardNumberWatcher());
        // Disabling long press suppresses the text selection menu, so the number cannot be pasted
        // in and has to be typed.
        codeEdit.setLongClickable(false);

        // The confirmation field gets the same label, input type, watcher and long-press setting
        // as the first card field. isInputValid compares the two only while repeatLayout is
        // visible.
        repeatLayout = findViewById(
                getId("id_repeat_layout"));
        TextView repeatCodeText = findViewById(
                getId("account_pay_repeat_code")).findViewById(
                getId("id_combinatiion_text_edit_text"));
        repeatCodeEdit = findViewById(
                getId("account_pay_repeat_code")).findViewById(
                getId("id_combination_text_edit_edit"));
        repeatCodeText.setText(StringUtils.getLabel("转出卡卡号"));
        repeatCodeEdit.setHint("再次确认卡号");
        repeatCodeEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        repeatCodeEdit.addTextChangedListener(new CardNumberWatcher());
        repeatCodeEdit.setLongClickable(false);

        TextView nameText = findViewById(
                getId("account_pay_name")).findViewById(getId("id_combinatiion_text_edit_text"));
        nameEdit = findViewById(
                getId("account_pay_name")).findViewById(getId("id_combination_text_edit_edit"));
        nameText.setText(StringUtils.getLabel("持卡人姓名"));
        nameEdit.setHint("请输入真实姓名");
        nameEdit.setFocusableInTouchMode(true);
        // setFilters replaces any filters already on the field. The single LengthFilter caps the
        // name at 20 characters, so longer typing or pasting is cut off.
        InputFilter[] filter = new InputFilter[1];
        filter[0] = new InputFilter.LengthFilter(20);
        nameEdit.setFilters(filter);
        nameEdit.setInputType(InputType.TYPE_CLASS_TEXT);

        protocalCheck = findViewById(
                getId("check_agree"));
        protocalText = findViewById(
                getId("scan_agreement"));
        protocalText.setText(Html.fromHtml("<u>《示例转账汇款大额转账服务协议》</u>"));
        // setTextSize takes sp units: 12 on HDPI, 15 on XHDPI and 10 on MDPI. Any other density
        // keeps the size given in the layout.
        switch (AppConfig.screenDensity) {
            case HDPI:
                protocalCheck.setTextSize(12);
                protocalText.setTextSize(12);
                break;
            case XHDPI:
                protocalCheck.setTextSize(15);
                protocalText.setTextSize(15);
                break;
            case MDPI:
                protocalCheck.setTextSize(10);
                protocalText.setTextSize(10);
                break;
            default:
                break;
        }
        protocalText.setOnClickListener(this);
        // The box starts checked, so the submit button starts enabled. Checking it before the
        // listener is attached means this first change fires no callback.
        protocalCheck.setChecked(true);
        protocalCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // Unchecking disables the submit button and swaps in the disabled background, so
                // taps on it do nothing until the box is checked again, which restores both.
                if (isChecked) {
                    nextButton.setEnabled(true);
                    nextButton.setBackgroundResource(getDrawable("fenvetix_common_button_selector"));
                } else {
                    nextButton.setEnabled(false);
                    nextButton.setBackgroundResource(getDrawable("fenvetix_disable_btn_bg"));
                }
            }
        });
        openBankEdit.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // The base class's number keyboard is set up first, then both card fields are bound to it
        // through initNumberEdit.
        initNumberKeyboard();
        initNumberEdit(codeEdit, 0, 30);
        initNumberEdit(repeatCodeEdit, 0, 30);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back closes the screen only when neither the number keyboard nor the password keyboard
        // is showing. In every case the event still goes on to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isShowNumberKeyboard() && !isShowPwdKeyboard()) {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(final View view) {
        // For submit, the number keyboard is hidden first. The request is sent only when
        // isInputValid passes, and that call has also filled openBankInfo from the fields.
        if (view.getId() == getId("id_common_guide_button")) {
            hideNumberKeyboard();
            if (isInputValid()) {
                dredgeBigAmountBusiness();
            }
        } else if (view.getId() == getId("id_combination_right_layout")
                || view.getId() == getId("account_pay_bank")) {
            hideNumberKeyboard();
            // The current bank name and the code M20021 are passed to the list. The choice comes
            // back under request code 8, the value onActivityResult checks.
            Intent intent = CommonBankListActivity.getIntent(this, openBankEdit.getText()
                    .toString().trim(), "M20021");
            startActivityForResult(intent, 8);
        } else if (view.getId() == getId("scan_agreement")) {
            // The agreement link opens ProtocalActivity with the large-amount protocol type under
            // the protocalKey extra.
            Intent intent = new Intent(this, ProtocalActivity.class);
            intent.putExtra("protocalKey", ProtocalActivity.EProtocalType.BIG_AMOUNT_REMITP_ROTOCAL);
            startActivity(intent);
        } else {
            // Views not matched above are left to the base class's onClick.
            super.onClick(view);
        }
    }

    @Override
    protected void onNumberKeyboardVisibilityChanged(boolean isShowing, int keyboardHeight) {
        // Each time the number keyboard shows or hides, the input scroll view is resized through
        // the base class helper.
        resizeScrollView(findViewById(getId("id_input_scroll")));
    }

    @Override
    public boolean handleMessage(final Message msg) {
        // The base class sees every message first. This method then always reports the message as
        // handled by returning true.
        super.handleMessage(msg);
        switch (msg.what) {
            case DIALOG_CANCEL:
                hideProgressBar();
                break;
            case DIALOG_SHOW:
                showProgressBar();
                break;

            // On success, the card list opens and RESULT_OK goes back to the caller before this
            // screen closes.
            case SHOW_NEXT:
                hideProgressBar();
                startActivity(new Intent(RemittanceOpenActivity.this,
                        RemittanceCardListActivity.class));
                setResult(Activity.RESULT_OK);
                finish();
                break;
            // The worker thread set info before it posted ERROR_MSG, so the toast shows the
            // server's message for that request.
            case ERROR_MSG:
                hideProgressBar();
                StringUtils.showToast(info);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 检测用户输入的合法性，并组装开户行信息
     */
    protected boolean isInputValid() {
        // The three values are copied into openBankInfo before any check runs, so they are
        // overwritten even when validation fails. The bank name and holder name are trimmed; the
        // card number is kept exactly as typed.
        openBankInfo.bankName = openBankEdit.getText().toString().trim();
        openBankInfo.cardNumber = codeEdit.getText().toString();
        openBankInfo.payeeName = nameEdit.getText().toString().trim();

        // Checks run in the order bank, card, confirmation, name. The first failure shows its
        // toast and returns false, so each tap shows at most one message.
        if (openBankInfo.bankName.length() == 0) {
            StringUtils.showToast("请先选择收款银行");
            return false;
        }
        if (openBankInfo.cardNumber.equals("")) {
            StringUtils.showToast("请输入收款人账号");
            return false;
        }
        String second_nubmer = repeatCodeEdit.getText().toString().trim();
        // The confirmation check is skipped entirely while repeatLayout is hidden. When it is
        // visible, entries such as 1234 and 1243 fail with the mismatch toast.
        if (repeatLayout.getVisibility() == View.VISIBLE) {
            if (second_nubmer.equals("")) {
                StringUtils.showToast("再次确认卡号");
                return false;
            }
            if (!openBankInfo.cardNumber.equals(second_nubmer)) {
                StringUtils.showToast("两次输入的卡号不一致");
                return false;
            }

        }
        if (openBankInfo.payeeName.equals("")) {
            StringUtils.showToast("请输入收款人姓名");
            return false;
        }

        return true;
    }

    /**
     * 大额开通
     */
    private void dredgeBigAmountBusiness() {
        // The request runs off the UI thread. Every change to the screen is posted to
        // defaultHandler instead of being made here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    defaultHandler.sendEmptyMessage(DIALOG_SHOW);
                    // bankCode comes only from the OpenBankInfo returned by the bank list;
                    // bankName, payeeName and cardNumber were refreshed by isInputValid just
                    // before this call.
                    ResponseResult result = TransactionService.getInstance().request(
                            "M20021",
                            AppConfig.merchant.merchantId,
                            "FENVETIX",
                            AppConfig.merchant.terminalId,
                            "", openBankInfo.bankName, openBankInfo.bankCode,
                            openBankInfo.payeeName, openBankInfo.cardNumber, "156"
                    );
                    String code = result.code;
                    // info has to be written before the message is posted, because handleMessage
                    // reads it when ERROR_MSG arrives.
                    info = result.message;
                    // Only code 0000 counts as success. Any other code shows the server message
                    // and leaves the form open for correction.
                    if (code.equals("0000")) {
                        defaultHandler.sendEmptyMessage(SHOW_NEXT);
                    } else {
                        defaultHandler.sendEmptyMessage(ERROR_MSG);
                    }
                } catch (Exception e) {
                    // On an exception, only the progress bar is closed through the handler. No
                    // success or error message is posted, and the exception goes to
                    // exceptionFilter and the log.
                    defaultHandler.sendEmptyMessage(DIALOG_CANCEL);
                    exceptionFilter(e);
                    StringUtils.logException(e);
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result Intent leaves the current bank selection as it is.
        if (data != null) {
            if (requestCode == 8) {
                // The whole object is replaced, so bankCode and bankIcon come from the list. The
                // icon file name is bankIcon plus .png, and if no drawable loads, the previous
                // image stays.
                openBankInfo = (OpenBankInfo) data.getSerializableExtra("openBankInfo");
                openBankEdit.setText(openBankInfo.bankName);
                Drawable drawable = ResourceLoader.loadDrawable(openBankInfo.bankIcon + ".png");
                if (drawable != null) {
                    openBankImg.setBackgroundDrawable(drawable);
                }
            }
        }
    }
}
