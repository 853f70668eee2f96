/*
 * Names the four server environments; select returns whichever of a Selector's four values matches
 * the current constant, so callers keep per-environment choices in one Selector.
 */
package com.lanvitor.android.sdk.sdkbase;

/**
 * 构建类型: 决定 SDK 访问哪一套服务器
 */
public enum BuildType {
    DEV, TEST, PRE, PROD;

    /**
     * 按当前构建类型取对应的值
     */
    public <T> T select(Selector<T> selector) {
        switch (this) {
            case DEV:
                return selector.devLevel();
            case TEST:
                return selector.testLevel();
            case PRE:
                return selector.preLevel();
            // The default branch serves PROD, so prodLevel is the answer for every constant not
            // matched above.
            default:
                return selector.prodLevel();
        }
    }

    public interface Selector<T> {
        T devLevel();

        T testLevel();

        T preLevel();

        T prodLevel();
    }
}
