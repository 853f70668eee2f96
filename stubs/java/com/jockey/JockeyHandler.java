package com.jockey;

import java.util.Map;

/**
 * Stand-in for the Jockey JS bridge (not served by a registry, see README "Stand-ins"): the handler of one page event.
 * {@link Jockey} runs it with the event's payload; the handler answers the page through its listener.
 */
public abstract class JockeyHandler {

    public interface OnCompletedListener {
        void onCompleted(String result);
    }

    protected abstract void doPerform(Map<Object, Object> params, OnCompletedListener complete);
}
