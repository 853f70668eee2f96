/*
 * A dialog used for the wallet's payment password, withdrawal confirmation and bound-card notice.
 * Each public show method sets type and its other fields, then calls show(). onCreate then uses
 * type to choose a layout and the setup method that wires it up. On the payment layout, a
 * six-character password is sent to WalletClient for checking. Success closes the dialog and
 * passes the password to the PasswordListener. Failure closes the dialog, shows an error dialog,
 * and posts an EventBus message based on the server's error count.
 */
package com.lanvitor.android.sdk.wallet.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.WalletResources;
import com.lanvitor.android.sdk.wallet.api.AbstractRestClient;
import com.lanvitor.android.sdk.wallet.api.ApiResponse;
import com.lanvitor.android.sdk.wallet.api.WalletClient;
import com.lanvitor.android.sdk.wallet.api.model.WithdrawFee;
import com.lanvitor.android.sdk.wallet.helper.JsonUtils;
import com.lanvitor.android.sdk.wallet.helper.PayUtils;
import com.lanvitor.android.sdk.wallet.helper.StringUtils;
import com.lanvitor.android.sdk.wallet.widgets.gridpasswordview.GridPasswordView;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class MyDialog extends BaseDialog {

    public void setRemindEnabled(boolean remindEnabled) {
        this.remindEnabled = remindEnabled;
    }

    public enum PayDialogType {
        WALLET_PAY, WITHDRAW, CONFIRM_PAY, NO_EXTRA_TIP,
    }

    /**
     * type selects the layout in onCreate and defaults to the payment layout. Dialog.onCreate runs
     * only once per instance, so a type change after the first show does not rebuild the content.
     */
    private int type = 5;
    private PasswordListener resultListener;
    private String amount;
    private PayDialogType payType;
    private WithdrawFee withdrawFee;
    private boolean remindEnabled;
    private boolean businessAccount;
    private Activity activity;

    public MyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This switch runs only when the dialog is first created. The fields it relies on (type,
        // payType, activity, amount or withdrawFee) must already be set, which the show methods do
        // before calling show().
        switch (type) {
            case 4:
                setContentView(WalletResources.layout.walletsdk_dialog_guarantee);
                setupGuarantee();
                break;
            case 5:
                setContentView(WalletResources.layout.walletsdk_dialog_cheniu_wallet_pay);
                setupWalletPay();
                break;
            case 9:
                setContentView(WalletResources.layout.walletsdk_dialog_bound_card_remind);
                setupBoundCardRemind();
            default:
                break;
        }
    }

    private void setupBoundCardRemind() {
        TextView tvCancel = (TextView) findViewById(WalletResources.id.tv_cancle);
        TextView tvAuth = (TextView) findViewById(WalletResources.id.tv_auth_info);
        // Building the text needs activity, which showBoundCardRemind sets before show().
        SpannableString spannableString = new SpannableString(activity.getResources()
                .getString(WalletResources.string.walletsdk_auth_dialog_info));
        // The red style covers characters 22 to 30 and 35 to 40 of the resource string. The text
        // must be at least 40 characters long, or setSpan throws.
        spannableString.setSpan(new TextAppearanceSpan(activity, WalletResources.style.auth_style_red), 22, 30,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new TextAppearanceSpan(activity, WalletResources.style.auth_style_red), 35, 40,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvAuth.setText(spannableString, TextView.BufferType.SPANNABLE);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyDialog.this.dismiss();
            }
        });
    }

    public void showBoundCardRemind(Activity activity) {
        type = 9;
        this.activity = activity;
        this.show();
    }

    private void setupWalletPay() {
        TextView tvPayMoney = (TextView) findViewById(WalletResources.id.tv_pay_money);
        TextView tvLeft = (TextView) findViewById(WalletResources.id.tv_pay_money_left);
        TextView tvRight = (TextView) findViewById(WalletResources.id.tv_pay_money_right);
        TextView tvWithdrawInfo = (TextView) findViewById(WalletResources.id.tv_detail_info);
        TextView tvPayChannel = (TextView) findViewById(WalletResources.id.tv_pay_channel);
        final GridPasswordView gpvPayPassword = (GridPasswordView) findViewById(WalletResources.id.gpv_pay_password);

        // payType must have been set by showPay or showWithdraw, because a switch on a null enum
        // throws. WALLET_PAY has no case of its own and is handled by the default branch.
        switch (payType) {
            case WITHDRAW:
                // The label changes when businessAccount is set; see setBusinessAccount.
                tvPayChannel.setText(businessAccount ? "对公账户实际到账金额" : "实际到账金额");
                tvLeft.setVisibility(View.VISIBLE);
                tvRight.setVisibility(View.VISIBLE);
                tvWithdrawInfo.setVisibility(View.VISIBLE);
                if (withdrawFee != null) {
                    //将计算到账金额显示至屏幕上
                    tvPayMoney.setText(withdrawFee.getCalculateAmount());
                    // In withdraw mode the large amount shown is the calculated amount actually
                    // received, not the amount the user entered.
                    tvPayMoney.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);

                    //提现金额提示
                    if (withdrawFee.getT1State() == 1) {
                        tvWithdrawInfo.setText("申请转出" + withdrawFee.getInputAmount() + "元");
                    } else {
                        tvWithdrawInfo.setText("申请转出" + withdrawFee.getInputAmount() + "元"
                                + ",手续费" + withdrawFee.getFee() + "元");
                    }

                }
                break;
            case NO_EXTRA_TIP:
                tvPayChannel.setVisibility(View.INVISIBLE);
                tvPayMoney.setVisibility(View.GONE);
                break;
            case CONFIRM_PAY:
                tvPayChannel.setText(WalletResources.string.confrim_pay_dialog_info);
                tvPayMoney.setVisibility(View.GONE);
                break;
            default:
                // Shows nothing when amount is empty. For example, an amount of "12.50" is shown
                // as "￥12.50".
                tvPayMoney.setText(StringUtils.isEmpty(amount) ? "" : ("￥" + amount));
                break;
        }
        gpvPayPassword.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {

            }

            @Override
            public void onInputFinish(String psw) {
                // Verification starts only when the input holds exactly six characters, so partial
                // input never reaches the server.
                if (psw.length() == 6) {
                    verifyPassword(psw);
                }
            }
        });
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == WalletResources.id.iv_cancle) {
                    // activity must be set here, since it supplies the input method service. The
                    // keyboard is hidden only while the password view is still attached to a
                    // window.
                    InputMethodManager inputMethodManager = (InputMethodManager)
                            activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (gpvPayPassword.getWindowToken() != null) {
                        inputMethodManager.hideSoftInputFromWindow(gpvPayPassword.getWindowToken(),
                                0);
                    }
                    MyDialog.this.dismiss();
                }
            }
        };
        findViewById(WalletResources.id.iv_cancle).setOnClickListener(clickListener);
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Focus is requested once the dialog is showing, so the password input is ready to
                // receive keys.
                gpvPayPassword.focusInput();
            }
        });
    }

    private void verifyPassword(final String psw) {
        WalletClient.getInstance()
                .verifyPassword(psw, new AbstractRestClient.ResponseCallback() {
                    @Override
                    public void onFailure(ApiResponse response, final Throwable throwable) {
                        // The payment dialog is closed before the error dialog appears, so the two
                        // are never on screen together.
                        dismiss();
                        if (response != null) {
                            JSONObject object = (JSONObject) response.getData();
                            if (object != null) {
                                // The error count is read from the response's JSON data. When
                                // there is no response or no data, nothing is shown and no event
                                // is posted.
                                final int errorCount = JsonUtils.optIntOr(object, "r_error_count");
                                final AlertDialog2 dialog = PayUtils.showPasswordErrorDialogWithForget(activity,
                                        response.getMessage(), errorCount, remindEnabled);
                                dialog.setDismissListener(new AlertDialog2.ErrorDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        // 错误次数达到五次发送101，否则发送102
                                        if (errorCount >= 5) {
                                            Message message = new Message();
                                            message.what = 0x65;
                                            EventBus.getDefault().post(message);
                                        } else {
                                            Message message = new Message();
                                            message.what = 0x66;
                                            EventBus.getDefault().post(message);
                                        }
                                    }
                                });
                                dialog.setPressListener(new AlertDialog2.ErrorPressListener() {
                                    @Override
                                    public void onPressed() {
                                        dialog.dismiss();
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onSuccess(ApiResponse response) {
                        // The dialog closes first, and then the listener receives the plain
                        // password that was just verified.
                        dismiss();
                        if (resultListener != null) {
                            resultListener.onPasswordVerified(psw);
                        }
                    }
                });
    }

    /**
     * 转出到对公账户 (提现框的到账说明随之改变)
     */
    public void setBusinessAccount(boolean businessAccount) {
        this.businessAccount = businessAccount;
    }

    public void setResultListener(PasswordListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * The order matters: the fields are set before show() so onCreate can read them, and the width
     * is applied after show().
     */
    public void showPay(Activity activity, PayDialogType payType, String amount) {
        type = 5;
        this.amount = amount;
        this.activity = activity;
        this.payType = payType;
        this.show();
        adjustWidth();
    }

    public void showWithdraw(Activity activity, PayDialogType payType, WithdrawFee withdrawFee) {
        type = 5;
        this.withdrawFee = withdrawFee;
        this.activity = activity;
        this.payType = payType;
        this.show();
        adjustWidth();
    }

    private void setupGuarantee() {
        TextView tvLeft = (TextView) findViewById(WalletResources.id.tv_left_action);
        TextView tvRight = (TextView) findViewById(WalletResources.id.tv_right_action);
        tvLeft.setVisibility(View.INVISIBLE);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyDialog.this.dismiss();
            }
        });
    }

    /**
     * The window is set to 90% of the display width using integer arithmetic. For example, a width
     * of 1080 gives 1080 * 9 / 10 = 972.
     */
    private void adjustWidth() {
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = point.x * 9 / 10;
            window.setAttributes(params);
        }
    }

}
