/*
 * An in-app digit keypad replaces the system soft keyboard for chosen EditText fields. The keypad
 * view is built once by initNumberKeyboard, and it must exist before any field's focus listener
 * fires, because setNumberKeyboardVisible does nothing while the view is null. When a field gains
 * focus, it and its length cap are stored in the shared fields target and targetMaxLength. onClick
 * then edits that field. Subclasses learn of each show or hide, with the keypad's measured height,
 * through onNumberKeyboardVisibilityChanged.
 */
package com.fenvetix.cashier.ui.custom;

import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.fenvetix.cashier.ui.BaseActivity;

/**
 * 带应用内数字键盘的页面: initNumberKeyboard 把键盘 (布局 cashier_number_keyboard) 放在页面底部, initNumberEdit 让一个
 * 输入框获得焦点时弹出它; 键盘的键经 onClick 输入到当前的输入框, 返回键先收起键盘。
 */
public class BasePwdAndNumberKeyboardActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These are the suffixes of the digit key view ids. Each one must exist in the keypad layout
     * as cashier_key_<digit>; otherwise findViewById returns null and setOnClickListener throws.
     */
    private static final String[] KEYS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
    private View numberKeyboard;
    /**
     * This is the field that last gained focus. It is never cleared, so key presses keep editing
     * it after it loses focus.
     */
    private EditText target;
    private int targetMaxLength;

    protected void initNumberKeyboard() {
        // The view is inflated with a null parent, so the FrameLayout params given to
        // addContentView decide its width, height and bottom gravity.
        numberKeyboard = getLayoutInflater().inflate(getLayout("cashier_number_keyboard"), null);
        // The keypad starts hidden, so isShowNumberKeyboard reports false until a field gains
        // focus.
        numberKeyboard.setVisibility(View.GONE);
        addContentView(numberKeyboard, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        for (String key : KEYS) {
            numberKeyboard.findViewById(getId("cashier_key_" + key)).setOnClickListener(this);
        }
        numberKeyboard.findViewById(getId("cashier_key_delete")).setOnClickListener(this);
        numberKeyboard.findViewById(getId("cashier_key_done")).setOnClickListener(this);
    }

    /**
     * 输入框获得焦点时用数字键盘输入, 至多 maxLength 个字符
     */
    protected void initNumberEdit(final EditText edit, int minLength, final int maxLength) {
        // This stops the system keyboard from appearing on focus, so only this keypad shows.
        edit.setShowSoftInputOnFocus(false);
        edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus does not hide the keypad. Only the done key, the back key or
                // hideNumberKeyboard do that.
                if (hasFocus) {
                    target = edit;
                    targetMaxLength = maxLength;
                    setNumberKeyboardVisible(true);
                }
            }
        });
    }

    public boolean isShowNumberKeyboard() {
        return numberKeyboard != null && numberKeyboard.getVisibility() == View.VISIBLE;
    }

    /** 本构建里没有页面绑定密码键盘 */
    public boolean isShowPwdKeyboard() {
        return false;
    }

    public void hideNumberKeyboard() {
        setNumberKeyboardVisible(false);
    }

    private void setNumberKeyboardVisible(boolean visible) {
        // Calls that would not change the state are skipped, so the callback fires once per real
        // change. For example, focusing two fields in a row gives only one show callback.
        if (numberKeyboard != null && isShowNumberKeyboard() != visible) {
            numberKeyboard.setVisibility(visible ? View.VISIBLE : View.GONE);
            // measure(0, 0) passes unspecified specs, so a height is known before layout. The view
            // is measured when hiding too, and the callback gets that height alongside false.
            numberKeyboard.measure(0, 0);
            onNumberKeyboardVisibilityChanged(visible, numberKeyboard.getMeasuredHeight());
        }
    }

    protected void onNumberKeyboardVisibilityChanged(boolean isShowing, int keyboardHeight) {
    }

    /**
     * 键盘显示时给滚动区留出键盘的高度
     */
    protected void resizeScrollView(ScrollView scrollView) {
        // This reads the height measured in setNumberKeyboardVisible, so it gives the right
        // padding when called after a visibility change, for example from the callback.
        scrollView.setPadding(0, 0, 0, isShowNumberKeyboard() ? numberKeyboard.getMeasuredHeight() : 0);
    }

    @Override
    public void onClick(View view) {
        // Keys pressed before any field has had focus are ignored.
        if (target == null) {
            return;
        }
        if (view.getId() == getId("cashier_key_done")) {
            hideNumberKeyboard();
        } else if (view.getId() == getId("cashier_key_delete")) {
            int length = target.getText().length();
            if (length > 0) {
                target.getText().delete(length - 1, length);
            }
        } else if (target.getText().length() < targetMaxLength) {
            // The key's own label is appended, so each digit key must be a TextView whose text is
            // its digit. With targetMaxLength 6 and "12345" typed, one more digit is accepted and
            // the next is dropped.
            target.getText().append(((android.widget.TextView) view).getText());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the keypad first and consumes the event; a second back goes to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && isShowNumberKeyboard()) {
            hideNumberKeyboard();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
