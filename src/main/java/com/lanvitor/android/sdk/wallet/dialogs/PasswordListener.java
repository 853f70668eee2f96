/*
 * Callback that MyDialog calls with the entered password once the server has accepted it.
 */
package com.lanvitor.android.sdk.wallet.dialogs;

public interface PasswordListener {

    void onPasswordVerified(String password);

}
