/*
 * Carries a route-building failure and rethrows it each time start is called.
 */
package com.lanvitor.android.router.core;

import android.content.Context;

/**
 * a route that could not be built; starting it throws why
 */
public class ErrorRoute extends Route<Exception> {
    private final Exception error;

    public ErrorRoute(Exception error) {
        this(error, null);
    }

    public ErrorRoute(Exception error, String message) {
        // With a message, the original error becomes the cause of a new IllegalArgumentException;
        // without one, it is thrown as it is.
        this.error = message == null ? error : new IllegalArgumentException(message, error);
    }

    @Override
    public void start(Context context) throws Exception {
        throw error;
    }
}
