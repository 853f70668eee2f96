/*
 * An immutable description of one parsed call: the module name, the method name, and the params in
 * either raw or parsed form. The only factory builds the raw form and leaves the parsed map null,
 * so getParams returns null for such intents. isRawParams tells callers which form to read.
 */
package com.lanvitor.android.router.core;

import java.util.List;
import java.util.Map;

/**
 * a call of a module's method parsed from a uri, with its params still raw (name, value, name, value...)
 */
public class RouteIntent {
    private final String methodName;
    private final String moduleName;
    private final List<String> rawParams;
    private final Map<String, Object> params;

    private RouteIntent(String methodName, String moduleName, List<String> rawParams, Map<String, Object> params) {
        this.methodName = methodName;
        this.moduleName = moduleName;
        this.rawParams = rawParams;
        this.params = params;
    }

    public static RouteIntent createWithRawParams(String methodName, String moduleName, List<String> rawParams) {
        return new RouteIntent(methodName, moduleName, rawParams, null);
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getMethodName() {
        return methodName;
    }

    public boolean isRawParams() {
        // A raw intent with an empty list still counts as raw. Only a null list makes this false.
        return rawParams != null;
    }

    public List<String> getRawParams() {
        return rawParams;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
