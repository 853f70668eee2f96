/*
 * Static helpers for wallet screens: a double-click guard whose last-click state every caller
 * shares, wiring for an input's clear button, card-number formatting, and starting or finishing
 * activities with custom transition animations.
 */
package com.lanvitor.android.sdk.wallet.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.lang.ref.WeakReference;

import com.fenvetix.cashier.common.CardNumberWatcher;
import com.lanvitor.android.sdk.wallet.WalletResources;

/**
 * 点击、输入框和页面切换的小工具
 */
public final class ClickUtils {
    private static final long MIN_CLICK_INTERVAL = 500;
    /**
     * Held weakly, so remembering the last clicked view does not keep that view, or its activity,
     * in memory.
     */
    private static WeakReference<View> lastClickView = new WeakReference<>(null);
    private static long lastClickTime;

    private ClickUtils() {
    }

    /**
     * 同一个 View 在 500ms 内的再次点击算连击
     */
    public static boolean isFastDoubleClick(View view) {
        // elapsedRealtime is monotonic, so a change to the wall clock cannot upset the interval
        // check.
        long now = SystemClock.elapsedRealtime();
        boolean fast = view == lastClickView.get() && now - lastClickTime < MIN_CLICK_INTERVAL;
        // Every call is recorded, including one that returns true, so a burst is measured from the
        // latest tap. Taps on the same view at 0, 300 and 700 ms give false, true, true, since 700
        // - 300 is under 500. A tap on a different view always gives false.
        lastClickView = new WeakReference<>(view);
        lastClickTime = now;
        return fast;
    }

    /**
     * 输入框有内容时显示清除按钮, 点清除按钮清空输入框
     */
    public static void connectEditTextAndClearButton(final EditText editText, final View clearButton) {
        // Set once here because the watcher below reacts only to later changes.
        clearButton.setVisibility(TextUtils.isEmpty(editText.getText()) ? View.GONE : View.VISIBLE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text also runs afterTextChanged, which hides the button. Each call
                // to this method adds another watcher to the input.
                editText.setText("");
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearButton.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * 银行卡号每 4 位插入一个空格 (取值时去掉空格)
     */
    public static void formatBankCardInput(EditText editText) {
        editText.addTextChangedListener(new CardNumberWatcher());
    }

    public static void startActivityWithAnim(Activity activity, Intent intent) {
        activity.startActivity(intent);
        // Slides the new activity in from the right with no exit animation for the current one.
        // The override must come directly after startActivity to take effect.
        activity.overridePendingTransition(WalletResources.anim.slide_right_in, 0);
    }

    /**
     * 结束页面, 以 animRes 退出
     */
    public static void finishWithAnim(Activity activity, int animRes) {
        activity.finish();
        // Enter animation 0 means the activity underneath appears without animation, while this
        // one leaves with animRes.
        activity.overridePendingTransition(0, animRes);
    }
}
