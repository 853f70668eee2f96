/*
 * Drives three status views from FayeService's shared connection state. An internal connection
 * listener re-reads FayeService.getConnState() on every event, shows the matching view and then
 * forwards the event to an optional external listener. startWatching sets the initial views and
 * registers that listener; stopWatching detaches it. Tapping the failed view broadcasts a
 * connection check to the running service.
 */
package com.lanvitor.android.sdk.auction.helper.faye;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

/**
 * 订阅faye工具
 */
public class FayeStateWatcher {

    private final String TAG = "FayeStateWatcher";


    private FayeConnectionListener stateListener;
    private View connectingView;
    private View failedView;
    private View connectedView;
    private FayeConnectionListener externalListener;

    /**
     * Uses the looper of the thread that constructs the watcher; its only job is hiding the
     * connected view 1 s after it appears.
     */
    private Handler mHandler = new Handler();


    /**
     * 定义三种视图
     * @param connecting
     * @param failed 点击重试
     * @param connected
     */
    public FayeStateWatcher(View connecting, View failed, View connected) {
        this.connectingView = connecting;
        this.failedView = failed;
        this.connectedView = connected;

        // A tap asks the running FayeService to reconnect through checkConnection, which does
        // nothing if it is already connecting or connected.
        failedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(FayeService.ACTION_CHECK_FAYE_CONNECTION);
                LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(intent);
            }
        });

        // Each callback ignores which event fired and rebuilds the views from the current static
        // state before forwarding to the external listener, if one is set.
        stateListener = new FayeConnectionAdapter() {
            @Override
            public void onDisconnect() {
                updateView();
                if (externalListener != null) {
                    externalListener.onDisconnect();
                }

            }

            @Override
            public void onConnecting() {
                updateView();
                if (externalListener != null) {
                    externalListener.onConnecting();
                }
            }

            @Override
            public void onConnected() {
                updateView();
                if (externalListener != null) {
                    externalListener.onConnected();
                }
            }

            @Override
            public void onConnectFailed() {
                updateView();
                if (externalListener != null) {
                    externalListener.onConnectFailed();
                }
            }
        };
    }

    /**
     * Read on every event, so it can be replaced or set to null at any time.
     */
    public void setExternalListener(FayeConnectionListener externalListener) {
        this.externalListener = externalListener;
    }

    /**
     * Hides all three views first, so at most one is visible afterwards; a null state leaves all
     * of them hidden.
     */
    private void updateView() {
        connectingView.setVisibility(View.GONE);
        connectedView.setVisibility(View.GONE);
        failedView.setVisibility(View.GONE);

        if (FayeService.ConnState.CONNECTING.equals(FayeService.getConnState())) {
            connectingView.setVisibility(View.VISIBLE);
        } else if (FayeService.ConnState.CONNECTED.equals(FayeService.getConnState())) {
            connectedView.setVisibility(View.VISIBLE);
            //1s后关闭界面
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (connectedView.getVisibility() == View.VISIBLE) {
                        connectedView.setVisibility(View.GONE);
                    }
                }
            }, 1000);
        } else if (FayeService.ConnState.CONNECT_FAILED.equals(FayeService.getConnState())) {
            failedView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Unlike updateView, this never shows the connected view, so starting while already connected
     * shows none of the three views.
     */
    private void refreshInitialViews(){
        connectingView.setVisibility(View.GONE);
        connectedView.setVisibility(View.GONE);
        failedView.setVisibility(View.GONE);

        if (FayeService.ConnState.CONNECTING.equals(FayeService.getConnState())) {
            connectingView.setVisibility(View.VISIBLE);
        } else if (FayeService.ConnState.CONNECT_FAILED.equals(FayeService.getConnState())) {
            failedView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 开始监听
     */
    public void startWatching() {
        // Views are set from the current state before registering, so they are right even if no
        // event arrives.
        refreshInitialViews();
        FayeService.addConnectionListener(stateListener);
    }

    /**
     * 结束监听
     */
    public void stopWatching() {
        // Views keep their last visibility after this, and a pending 1 s hide task still runs.
        FayeService.removeConnectionListener(stateListener);
    }
}
