/*
 * Runs a list of routes as one. launch starts them in list order and prints each failure, then
 * swallows it, so later routes still run. start throws away the count that launch returns.
 */
package com.lanvitor.android.router.core;

import android.content.Context;

import java.util.List;

/**
 * several routes from one uri, started in order; one that fails doesn't stop the others
 */
public class RouteGroup extends Route<List<Route<?>>> {
    private final List<Route<?>> routes;

    public RouteGroup(List<Route<?>> routes) {
        this.routes = routes;
    }

    /**
     * @return how many routes started
     */
    public int launch(Context context) {
        int started = 0;
        for (Route<?> route : routes) {
            try {
                route.start(context);
                // A route is counted only when its start returned without throwing. For example,
                // three routes where the second fails give 2.
                started++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return started;
    }

    @Override
    public void start(Context context) {
        launch(context);
    }
}
