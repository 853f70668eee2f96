/*
 * Collects the result params of one pending route in a single map that grows with each fill.
 */
package com.lanvitor.android.router.core;

import java.util.HashMap;
import java.util.Map;

/**
 * the pending result of an activity route, kept by its request code until {@link Router#fillEntry(int, Map)} fills it
 */
public class RouteEntry {
    private final Map<String, Object> params = new HashMap<>();

    void fillParams(Map<String, Object> params) {
        // putAll merges the maps. A key filled twice keeps the later value, and keys filled
        // earlier stay.
        this.params.putAll(params);
    }

    /**
     * @return the result params filled so far
     */
    public Map<String, Object> getParams() {
        // Returns the live map, not a copy, so later fills show up in a map obtained earlier.
        return params;
    }
}
