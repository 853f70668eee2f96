/*
 * Holds a withdrawal response: the fund-out time as a string and a result object that declares no
 * fields.
 */
package com.lanvitor.android.sdk.wallet.network.response_data;

import java.io.Serializable;

public final class WithdrawResultDTO implements Serializable {

    public String fundoutTime;
    public ResultDetail result;

    public static final class ResultDetail implements Serializable {
    }
}
