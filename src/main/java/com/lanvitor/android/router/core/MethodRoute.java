/*
 * Runs a module method at once with the params the route was built with.
 */
package com.lanvitor.android.router.core;

import android.content.Context;

import java.util.Map;

/**
 * a route that runs a method of a module
 */
public class MethodRoute extends Route<Method> {
    private final Method method;
    private final Map<String, Object> params;

    public MethodRoute(Method method, Map<String, Object> params) {
        this.method = method;
        this.params = params;
    }

    @Override
    public void start(Context context) throws Exception {
        // The params map is passed as held, not copied, so the method sees the route's own map.
        method.invoke(context, params);
    }
}
