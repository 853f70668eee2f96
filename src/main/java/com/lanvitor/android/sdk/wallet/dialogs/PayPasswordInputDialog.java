/*
 * Full-screen popup that asks for an existing pay password once and checks it with the server.
 * When the grid reaches six characters, the listener saves the entry in password and calls
 * WalletClient.verifyPassword. Success hands the password to the listener; a failure carrying data
 * shows an error dialog whose button closes the popup and whose dismissal clears and refocuses the
 * grid half a second later. show focuses the grid 200 ms after display, and dismiss hides the
 * keyboard and runs dismissCallback.
 */
package com.lanvitor.android.sdk.wallet.dialogs;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.WalletResources;
import com.lanvitor.android.sdk.wallet.api.AbstractRestClient;
import com.lanvitor.android.sdk.wallet.api.ApiResponse;
import com.lanvitor.android.sdk.wallet.api.WalletClient;
import com.lanvitor.android.sdk.wallet.helper.ClickUtils;
import com.lanvitor.android.sdk.wallet.helper.PayUtils;
import com.lanvitor.android.sdk.wallet.widgets.gridpasswordview.GridPasswordView;

import org.json.JSONObject;

/**
 * 单独弹框输入支付密码
 */
public class PayPasswordInputDialog extends PopupWindow implements View.OnClickListener {

    protected Context mContext;
    GridPasswordView passwordView;
    private TextView infoText;
    /**
     * Latest six-character entry, sent for verification and passed to the listener on success.
     */
    String password;
    DismissCallback dismissCallback;

    protected View contentView;

    protected View anchorView;

    private final String TAG = "PayPasswordPopWindow";

    /**
     * Receives onPasswordVerified with the entry once the server accepts it.
     */
    private PasswordListener listener;
    boolean isFirst = true;

    /**
     * Created on the constructing thread's looper; used to delay the refocus after an error dialog
     * closes.
     */
    private Handler handler = new Handler();

    /**
     * Focusable so the grid can take keyboard input; ADJUST_RESIZE lets the window shrink when the
     * soft keyboard appears.
     */
    public PayPasswordInputDialog(View anchorView) {
        super(anchorView.getContext());
        mContext = anchorView.getContext();
        this.anchorView = anchorView;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(mContext.getResources().getDrawable(
                WalletResources.Color2.white));
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setAnimationStyle(WalletResources.StyleResources.RLAnimation);

        contentView = LayoutInflater.from(mContext).inflate(WalletResources.Layout.walletsdk_popwindow_pay_password, null);
        setContentView(contentView);

        initView();
    }

    private void initView() {
        contentView.findViewById(WalletResources.Id.tv_submit).setOnClickListener(this);
        contentView.findViewById(WalletResources.Id.iv_cancel).setOnClickListener(this);

        passwordView = (GridPasswordView) contentView.findViewById(WalletResources.Id.gpvNormalTwice);//六位密码渲染
        infoText = (TextView) contentView.findViewById(WalletResources.Id.tv_info);

        contentView.findViewById(WalletResources.Id.tv_submit).setOnClickListener(this);
        // Default title and info text are set here; callers can replace them afterwards with
        // setTitle and setInfoText.
        setInfoText(WalletResources.StringResources.input_pay_password_info);
        setTitle(WalletResources.StringResources.input_pay_password);
        bindPasswordListener();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Taps that ClickUtils reports as a fast double click are ignored.
        if (!ClickUtils.isFastDoubleClick(v)) {
            if (id == WalletResources.Id.iv_cancel) {
                dismiss();
            } else if (id == WalletResources.Id.tv_submit) {
            }
        }
    }


    void bindPasswordListener() {
        passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
                // Each time the text reaches six characters a verify request is sent; for example,
                // typing the sixth digit starts the call.
                if (psw.length() == 6) {//输入密码完毕
                    password = psw;
                    WalletClient.getInstance().verifyPassword(password, new AbstractRestClient.ResponseCallback() {
                        @Override
                        public void onFailure(ApiResponse apiResponse, Throwable error) {
                            // With no response or no data, nothing is shown and the popup stays
                            // open with the entry still in the grid.
                            if (apiResponse != null) {
                                JSONObject data = (JSONObject) apiResponse.getData();
                                if (data != null) {
                                    // A missing r_error_count counts as 0; it is passed with the
                                    // server message so PayUtils can build the error dialog.
                                    int errorCount = data.optInt("r_error_count", 0);
                                    final AlertDialog2 errorDialog = PayUtils.showPasswordErrorDialog(mContext, apiResponse.getMessage(), errorCount);
                                    // Pressing the error dialog's button closes that dialog and
                                    // this popup.
                                    errorDialog.setErrorPressListener(new AlertDialog2.ErrorPressListener() {
                                        @Override
                                        public void onPressed() {
                                            if (errorDialog != null) {
                                                errorDialog.dismiss();
                                            }
                                            dismiss();
                                        }
                                    });
                                    // Any other way the error dialog closes brings the user back:
                                    // after 500 ms the grid is focused and cleared for another
                                    // try.
                                    errorDialog.setErrorDismissListener(new AlertDialog2.ErrorDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            if (handler != null) {
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (passwordView != null) {
                                                            passwordView.focusInput();
                                                            passwordView.clearPassword();
                                                        }
                                                    }
                                                }, 500);
                                            }
                                        }
                                    });
                                }

                            }
                        }

                        @Override
                        public void onSuccess(ApiResponse apiResponse) {
                            if (listener != null) {
                                listener.onPasswordVerified(password);
                            }
                        }
                    });
                }
            }

            @Override
            public void onInputFinish(String psw) {

            }
        });
    }

    /**
     * Focus is requested 200 ms after showing so the popup window is attached before focusInput
     * runs.
     */
    public void show() {
        showAtLocation(anchorView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        contentView.postDelayed(new Runnable() {

            @Override
            public void run() {
                passwordView.focusInput();
            }
        }, 200);

    }

    /**
     * The keyboard is hidden first while the grid still has a window token, then the callback
     * runs, then the window closes.
     */
    @Override
    public void dismiss() {
        hideKeyBoard();
        if (dismissCallback != null) {
            dismissCallback.onDismiss();
        }
        super.dismiss();
    }

    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no window token the grid is not attached, so there is no keyboard to hide.
        if (passwordView.getWindowToken() != null) {
            imm.hideSoftInputFromWindow(passwordView.getWindowToken(), 0);
        }
    }

    public void setTitle(int resId) {
        ((TextView) contentView.findViewById(WalletResources.Id.tv_title)).setText(resId);
    }

    public void setInfoText(int resId) {
        ((TextView) contentView.findViewById(WalletResources.Id.tv_info)).setText(resId);
    }

    public interface DismissCallback {
        void onDismiss();
    }

    public void setListener(PasswordListener listener) {
        this.listener = listener;
    }


}
