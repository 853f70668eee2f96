/*
 * An EditText limited to six masked numeric digits, which reports every change, and each completed
 * entry, to one listener. Callers set the listener, read the digits with getPassWord and reset
 * with clearPassword. The reset itself triggers a change report with an empty string.
 */
package com.lanvitor.android.sdk.wallet.widgets.gridpasswordview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 6 位数字支付密码输入框: 每次变化报 onTextChanged, 输满 6 位报 onInputFinish
 */
public class GridPasswordView extends EditText {
    private static final int PASSWORD_LENGTH = 6;
    private OnPasswordChangedListener listener;

    public interface OnPasswordChangedListener {
        void onTextChanged(String psw);

        void onInputFinish(String psw);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The filter rejects a seventh digit, so the text cannot grow past six, and onInputFinish
        // cannot fire twice without a deletion in between.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With no listener set, changes are dropped rather than kept for later.
                if (listener == null) {
                    return;
                }
                listener.onTextChanged(s.toString());
                // Runs after onTextChanged for the same text, so on the sixth digit the listener
                // receives both calls in that order. Deleting back to five digits and retyping
                // fires it again.
                if (s.length() == PASSWORD_LENGTH) {
                    listener.onInputFinish(s.toString());
                }
            }
        });
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        this.listener = listener;
    }

    public String getPassWord() {
        return getText().toString();
    }

    public void clearPassword() {
        setText("");
    }

    public void focusInput() {
        requestFocus();
    }
}
