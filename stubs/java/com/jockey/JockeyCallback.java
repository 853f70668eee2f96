package com.jockey;

import java.util.Map;

/**
 * Stand-in for the Jockey JS bridge (see README "Stand-ins"): runs when the page answers an event that
 * {@link Jockey#send(String, android.webkit.WebView, JockeyCallback)} handed it, with the page's payload.
 */
public interface JockeyCallback {
    void call(Map<Object, Object> params);
}
