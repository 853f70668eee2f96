/*
 * Splits an Alipay synchronous result on ";" and keeps the values of resultStatus, result and
 * memo, each written key={value}. Parts without "={", not ending in "}", or with other keys are
 * skipped, so missing fields stay null; a null input leaves all three null.
 */
package com.lanvitor.android.sdk.wallet.api.model;

/**
 * 支付宝同步返回: "resultStatus={9000};memo={...};result={...}"
 */
public class AliPayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public AliPayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            int open = part.indexOf("={");
            if (open < 0 || !part.endsWith("}")) {
                continue;
            }
            // Example: "memo={ok}" has open 4, so the value runs from index 6 to the last brace,
            // giving "ok". A value that contains ";" is cut there by the split.
            String value = part.substring(open + 2, part.length() - 1);
            switch (part.substring(0, open)) {
                case "resultStatus":
                    resultStatus = value;
                    break;
                case "result":
                    result = value;
                    break;
                case "memo":
                    memo = value;
                    break;
                default:
                    break;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
