/*
 * Rewrites the field after each edit, so digits are grouped by four with single spaces wherever
 * the user types or pastes.
 */
package com.fenvetix.cashier.common;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 输入卡号时每四位空一格
 */
public class CardNumberWatcher implements TextWatcher {
    private boolean formatting;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // s.replace fires this watcher again; the flag makes that nested call return at once.
        if (formatting) {
            return;
        }
        // All whitespace is removed and the spaces rebuilt, for example "6222 02121234" becomes
        // "6222 0212 1234".
        String digits = s.toString().replaceAll("\\s", "");
        StringBuilder spaced = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && i % 4 == 0) {
                spaced.append(' ');
            }
            spaced.append(digits.charAt(i));
        }
        // Replaces only when the text differs, so text already in form is left untouched.
        if (!spaced.toString().equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), spaced);
            formatting = false;
        }
    }
}
