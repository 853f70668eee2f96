/*
 * Starts a screen through its method and registers a result slot under a newly generated request
 * code.
 */
package com.lanvitor.android.router.core;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * a route that starts an Activity and keeps a {@link RouteEntry} for its result under a new request code
 */
public class ActivityRoute extends Route<ActivityMethod> {
    private final ActivityMethod method;
    private final Map<String, Object> params;

    public ActivityRoute(ActivityMethod method, Map<String, Object> params) {
        this.method = method;
        this.params = params;
    }

    /**
     * @return the request code the result is filled under
     */
    public int launch(Context context) throws Exception {
        int code = Router.getCodeGenerator().nextCode(method);
        // The route's map is copied, so adding the request code leaves it unchanged and the route
        // can be launched again with a new code.
        Map<String, Object> args = new HashMap<>(params);
        args.put(ActivityMethod.REQUEST_CODE, code);
        method.invoke(context, args);
        // The entry is cached only after invoke returns, so a method that throws leaves no entry.
        Router.RouteCache.put(code, new RouteEntry());
        return code;
    }

    @Override
    public void start(Context context) throws Exception {
        // start discards the code; callers that need the result call launch instead.
        launch(context);
    }
}
