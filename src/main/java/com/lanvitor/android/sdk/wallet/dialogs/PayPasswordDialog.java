/*
 * Full-screen popup that asks for a new pay password twice and reports it only when both entries
 * match. The grid's change listener stores the first six-character entry in firstPassword, clears
 * the grid, flips isFirst and shows a disabled submit button, which it enables once the second
 * entry reaches six characters. Submit compares the grid with firstPassword and either calls the
 * confirm listener or shows a mismatch dialog that returns to the first step. Cancel either closes
 * at once or asks through a yes/no dialog, and both closing paths run the optional give-up action.
 */
package com.lanvitor.android.sdk.wallet.dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.WalletResources;
import com.lanvitor.android.sdk.wallet.helper.ClickUtils;
import com.lanvitor.android.sdk.wallet.helper.StringUtils;
import com.lanvitor.android.sdk.wallet.widgets.gridpasswordview.GridPasswordView;

/**
 * 设置/修改支付密码
 */
public class PayPasswordDialog extends PopupWindow implements View.OnClickListener {

    protected Context mContext;
    GridPasswordView passwordView;
    private TextView infoText;
    /**
     * First complete entry, held until submit compares the second entry against it.
     */
    String firstPassword;
    /**
     * When true, cancel goes straight to the give-up dialog even if nothing has been typed.
     */
    private boolean skipAllowed;
    /**
     * Run from dismiss() before the window is closed.
     */
    DismissCallback dismissCallback;

    protected View contentView;

    protected View anchorView;

    private final String TAG = "PayPasswordSetPopWindow";

    private PayPasswordListener confirmListener;
    /**
     * Two dialogs, created once and reused: this one reports a mismatch, confirmDialog asks
     * whether to give up.
     */
    AlertDialog2 setPasswordDialog;
    AlertDialog2 confirmDialog;
    /**
     * True while the first entry is being typed, false after it is stored; the mismatch dialog's
     * button sets it back to true.
     */
    boolean isFirst = true;
    private Runnable giveUpAction;

    /**
     * Info text restored when a mismatch resets the flow; only setInfoText assigns it.
     */
    private int infoResId;


    /**
     * setTitle switches this to the modify-password message when the modify title is used.
     */
    private int giveUpMessageResId = WalletResources.StringResources.giveup_set_password;

    /**
     * Focusable so the grid can take keyboard input; ADJUST_RESIZE lets the window shrink when the
     * soft keyboard appears.
     */
    public PayPasswordDialog(View anchorView) {
        super(anchorView.getContext());
        mContext = anchorView.getContext();
        setPasswordDialog = new AlertDialog2(mContext);
        confirmDialog = new AlertDialog2(mContext);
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
        // The password listener drives the two-step flow, so it is bound once the grid has been
        // found.
        bindPasswordListener();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Taps that ClickUtils reports as a fast double click are ignored.
        if (!ClickUtils.isFastDoubleClick(v)) {
            if (id == WalletResources.Id.iv_cancel) {
                if (!skipAllowed) {
                    // Closes at once only while still on the first entry with a blank grid; for
                    // example, after three digits of the first entry the give-up dialog appears
                    // instead.
                    if (isFirst && StringUtils.isBlank(passwordView.getPassWord())) {//尚未输入任何密码时直接关闭


                        dismiss();
                        if (giveUpAction != null) {
                            giveUpAction.run();
                        }
                        return;
                    }
                }
                showGiveUpDialog(mContext.getResources().getString(giveUpMessageResId));
            } else if (id == WalletResources.Id.tv_submit) {
                // If no first entry was stored, firstPassword is null, equals returns false and
                // the mismatch dialog is shown.
                if (passwordView.getPassWord().equals(firstPassword)) {
                    if (confirmListener != null) {
                        // The popup stays open here; the listener decides whether to dismiss it.
                        confirmListener.onPasswordConfirmed(firstPassword);
                    }
                } else {
                    showMismatchDialog(mContext.getResources().getString(WalletResources.StringResources.twice_input_not_same));
                }
            }
        }
    }

    public void setGiveUpAction(Runnable giveUpAction) {
        this.giveUpAction = giveUpAction;
    }

    /**
     * Its button resets to the first step: submit is hidden, the grid cleared, isFirst set back to
     * true, the info text restored from infoResId and the grid refocused.
     */
    public void showMismatchDialog(String message) {
        final String confirm = mContext.getResources().getString(WalletResources.StringResources.confirm);
        setPasswordDialog.setMessage(message);
        setPasswordDialog.setPositiveButton(confirm,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setPasswordDialog.dismiss();
                        contentView.findViewById(WalletResources.Id.tv_submit).setVisibility(View.GONE);
                        passwordView.clearPassword();
                        isFirst = true;
                        infoText.setText(infoResId);
                        focusPasswordView();
                    }
                });
        setPasswordDialog.show();
    }

    /**
     * "否" keeps the popup and clears only the grid, so isFirst and firstPassword are unchanged and
     * the user stays in the same step; "是" closes the dialog and the popup and runs giveUpAction.
     */
    private void showGiveUpDialog(String message) {
        confirmDialog.setMessage(message);
        confirmDialog.setNegativeButton("否",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDialog.dismiss();
                        passwordView.clearPassword();
                        focusPasswordView();
                    }
                }).setPositiveButton("是", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDialog.dismiss();
                        dismiss();
                        if (giveUpAction != null) {
                            giveUpAction.run();
                        }
                    }
                }
        );
        confirmDialog.show();
    }

    void bindPasswordListener() {
        passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
                // First step complete: the entry is saved and the grid emptied for the repeat.
                if (psw.length() == 6 && isFirst) {//第一次密码数字渲染完毕

                    passwordView.clearPassword();
                    isFirst = false;
                    firstPassword = psw;
                    // Submit becomes visible but stays disabled until the repeat is also six
                    // characters long.
                    contentView.findViewById(WalletResources.Id.tv_submit).setVisibility(View.VISIBLE);
                    contentView.findViewById(WalletResources.Id.tv_submit).setEnabled(false);
                    infoText.setText(WalletResources.StringResources.reinput_pay_password_info);
                } else if (psw.length() == 6 && !isFirst) {//第二次密码完整
                    contentView.findViewById(WalletResources.Id.tv_submit).setEnabled(true);
                }
            }

            @Override
            public void onInputFinish(String psw) {
            }
        });
    }

    /**
     * Any exception from showAtLocation is caught and ignored, and focusing is still scheduled.
     */
    public void show() {
        try {
            showAtLocation(anchorView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        } catch (Exception e) {

        }

        focusPasswordView();
    }

    /**
     * Focus is requested 200 ms later so the popup window is attached before focusInput runs.
     */
    private void focusPasswordView() {
        contentView.postDelayed(new Runnable() {

            @Override
            public void run() {
                passwordView.focusInput();
            }
        }, 200);
    }

    public void setConfirmListener(PayPasswordListener callback) {
        this.confirmListener = callback;
    }

    /**
     * The keyboard is hidden first while the grid still has a window token, then the callback
     * runs, then the window closes; exceptions from closing are ignored.
     */
    @Override
    public void dismiss() {
        hideKeyBoard();
        if (dismissCallback != null) {
            dismissCallback.onDismiss();
        }
        try {
            super.dismiss();
        } catch (Exception e) {
        }
    }

    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no window token the grid is not attached, so there is no keyboard to hide.
        if (passwordView.getWindowToken() != null) {
            imm.hideSoftInputFromWindow(passwordView.getWindowToken(), 0);
        }
    }

    /**
     * Only the modify_pay_password title changes the give-up message; any other title keeps the
     * current one.
     */
    public void setTitle(int resId) {
        ((TextView) contentView.findViewById(WalletResources.Id.tv_title)).setText(resId);
        if (resId == WalletResources.StringResources.modify_pay_password) {
            giveUpMessageResId = WalletResources.StringResources.giveup_modify_password;
        }
    }

    /**
     * Also records the resource so the mismatch reset can show the same text again.
     */
    public void setInfoText(int resId) {
        ((TextView) contentView.findViewById(WalletResources.Id.tv_info)).setText(resId);
        infoResId = resId;
    }


    public interface PayPasswordListener {
        void onPasswordConfirmed(String password);
    }

    public interface DismissCallback {
        void onDismiss();
    }

}
