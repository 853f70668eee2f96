/*
 * An edit text with a clear icon at its right edge, shown only while it is focused and non-empty,
 * that clears the text when tapped. It registers itself as its own touch, focus and text listener.
 * The overridden setters store outside listeners, which it calls after its own handling.
 */
package com.lanvitor.android.sdk.wallet.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ClearableEditText extends AppCompatEditText implements TextWatcher,
        View.OnFocusChangeListener, View.OnTouchListener {

    private Drawable clearIcon;
    private OnFocusChangeListener focusChangeListener;
    private OnTouchListener touchListener;

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        Drawable[] drawables = getCompoundDrawables();
        // A right drawable set in the layout is reused as the clear icon; otherwise the platform's
        // input-delete icon is wrapped so it can be tinted with the hint color.
        clearIcon = drawables[2] != null ? drawables[2] : DrawableCompat.wrap(
                ContextCompat.getDrawable(context, android.R.drawable.ic_input_delete));
        DrawableCompat.setTint(clearIcon, getCurrentHintTextColor());
        // Both sides use the intrinsic height, which makes the bounds square.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicHeight(), clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);

        // super is used because the overrides here would only store this object as the outside
        // listener.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    private void setClearIconVisible(boolean visible) {
        // onTouch checks the icon's own visible flag, while removing the icon from the right slot
        // hides it on screen.
        clearIcon.setVisible(visible, false);
        Drawable[] compoundDrawables = getCompoundDrawables();
        setCompoundDrawables(compoundDrawables[0], compoundDrawables[1],
                visible ? clearIcon : null, compoundDrawables[3]);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        focusChangeListener = listener;
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        touchListener = listener;
    }

    @Override
    public void onFocusChange(View view, boolean focused) {
        if (focused) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }

        if (focusChangeListener != null) {
            focusChangeListener.onFocusChange(view, focused);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int x = (int) motionEvent.getX();
        // The hit zone is the icon's width inside the right padding: with width 400, padding 16
        // and an icon of 48, x above 336 hits.
        if (clearIcon.isVisible() && x > getWidth()
                - getPaddingRight() - clearIcon.getIntrinsicWidth()) {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                setText("");
            }
            // Every event in the zone is consumed, so the outside listener never sees it; the text
            // clears only on ACTION_UP.
            return true;
        } else if (touchListener != null) {
            return touchListener.onTouch(view, motionEvent);
        }
        return false;
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        if (isFocused()) {
            setClearIconVisible(charSequence.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}
