/*
 * Base of every startable route. start may throw any exception to its caller.
 */
package com.lanvitor.android.router.core;

import android.content.Context;

/**
 * a parsed route, ready to start
 *
 * @param <T> what the route runs
 */
public abstract class Route<T> {
    public abstract void start(Context context) throws Exception;
}
