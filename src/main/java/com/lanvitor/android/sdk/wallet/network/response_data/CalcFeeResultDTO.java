/*
 * Fee estimate response with the fee and payable amount as long fen values; 12345 fen is 123.45
 * yuan.
 */
package com.lanvitor.android.sdk.wallet.network.response_data;

import java.io.Serializable;

/**
 * 手续费试算 (channel/v1/calculate.json): 金额为分; type 为 null/0 免费, 1 含在金额内, 其他另收
 */
public final class CalcFeeResultDTO implements Serializable {
    public long feeFens;
    public long payableFens;
    public String tip;
    public Integer type;
}
