package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's client (a location service, not served). There is no location here: a started
 * client hands its listeners a fix only when a test has set {@link #fix}; otherwise none comes.
 */
public class LocationClient {
    /** The fix a started client reports, or null for none. Set by a test. */
    public static BDLocation fix;

    private final List<BDLocationListener> listeners = new ArrayList<>();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners run at once on the caller's thread; Baidu's client reports fixes later, once its
     * location service has located.
     */
    public void start() {
        started = true;
        if (fix != null) {
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(fix);
            }
        }
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }
}
