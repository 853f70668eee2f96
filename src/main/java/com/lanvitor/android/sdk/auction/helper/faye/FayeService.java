/*
 * Keeps one Faye client connection alive from an Android service and passes its events to static
 * listener lists. Client callbacks set the shared static connState and post codes to
 * FayeMessageHandler, which either rebuilds the connection, delivers a received message or
 * notifies connection listeners. Received messages cross from the client callback to the handler
 * through a SynchronousQueue hand-off. A monitor task repeating every 2 s retries failed
 * connections while listeners exist and closes a connection left without listeners for 3 min.
 * Connectivity broadcasts and the check/init local broadcasts feed the same restart path.
 */
package com.lanvitor.android.sdk.auction.helper.faye;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.saulpower.fayeclient2.FayeClient;
import com.lanvitor.android.sdk.auction.data.config.UrlConfig;
import com.lanvitor.android.sdk.auction.util.CommonUtil;
import com.lanvitor.android.sdk.auction.util.LogUtil;
import com.lanvitor.android.sdk.sdkbase.ServerUrls;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Faye消息服务
 * 提供消息分发
 * 提供消息发送
 */
public class FayeService extends Service implements FayeClient.FayeListener {
    /**
     * Codes carried in Message.what to FayeMessageHandler: the first four become
     * connection-listener callbacks in dispatchEvent, FAYE_RESTART runs initConnection and
     * FAYE_RECEIVED runs deliverMessage.
     */
    private static final int FAYE_CONNECTING = 0;
    private static final int FAYE_CONNECTED = 1;
    private static final int FAYE_CONNECT_FAILED = 2;
    private static final int FAYE_DISCONNECT = -1;
    private static final int FAYE_RESTART = 100;
    private static final int FAYE_RECEIVED = 200;
    private static final String TAG = "FayeService";
    /**
     * Static, so the client and state outlive any one service instance, and a recreated service
     * reuses the existing client in initConnection; connState is null until the first attempt,
     * which checkConnection treats as needing a restart.
     */
    private static FayeClient fayeClient;
    private static ConnState connState;

    /**
     * Listeners stay registered until removed; a non-empty list of either kind is what
     * hasActiveListeners counts as demand for a connection, which drives reconnects and idle
     * shutdown.
     */
    private static final List<FayeConnectionListener> connectionListeners = new ArrayList<FayeConnectionListener>();
    private static final List<FayeMessageListener> messageListeners = new ArrayList<FayeMessageListener>();
    /**
     * Milliseconds the connection has stayed open with no listeners, advanced by 2000 on each
     * monitor tick and reset to 0 whenever a listener exists.
     */
    private long idleElapsed = 0;

    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * creates the service; reconnects, message delivery and listener callbacks all run there.
     */
    private final FayeMessageHandler handler = new FayeMessageHandler(this);
    /**
     * Has no capacity: an offer in messageReceived waits until deliverMessage polls on the handler
     * thread, so a message passes only when a poll takes it.
     */
    private final SynchronousQueue<FayeMessage> messageQueue = new SynchronousQueue<FayeMessage>();
    /**
     * Watchdog posted 10 s after each delivered message and re-posted on the next one, so it only
     * runs after 10 s without messages; it then restarts the connection if any listener is still
     * registered.
     */
    private final Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            if (hasActiveListeners()) {
                LogUtil.i("FayeService", "some listener is alive, reconnect.");
                handler.sendEmptyMessage(FAYE_RESTART);
            } else {
                LogUtil.i("FayeService", "no listener is alive, abort reconnect.");
            }
        }
    };


    private boolean hasActiveListeners() {
        return !connectionListeners.isEmpty() || !messageListeners.isEmpty();
    }

    /**
     * 启动服务, 如果服务未启动
     * @param context 上下文
     */
    public synchronized static void startFayeService(Context context) {

        // A second startService would not reconnect an already running service, so a local
        // broadcast asks the running instance to run checkConnection instead.
        if (!CommonUtil.isServiceRunning(context, FayeService.class)) {
            LogUtil.i(TAG, "Starting FayeService...");
            context = context.getApplicationContext();
            context.startService(new Intent(context, FayeService.class));
        } else {
            //如果已经启动，检查连接
            LogUtil.i(TAG, "FayeService is running");

            Intent intent = new Intent(FayeService.ACTION_CHECK_FAYE_CONNECTION);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        }
    }

    /**
     * 关闭服务
     * @param context
     */
    public synchronized static void stopFayeService(Context context) {
        context = context.getApplicationContext();
        context.stopService(new Intent(context, FayeService.class));
    }


    /**
     * 取当前连接状态
     *
     * @return
     */
    public synchronized static ConnState getConnState() {
        // Read by FayeStateWatcher and the monitor task; written by the client callbacks, the
        // monitor's idle shutdown and deliverMessage.
        return connState;
    }

    /**
     * 添加消息监听器
     * @param fayeMessageListener
     */
    public synchronized static void addMessageListener(FayeMessageListener fayeMessageListener) {
        messageListeners.add(fayeMessageListener);
    }

    /**
     * 移除消息监听器
     * @param fayeMessageListener
     */
    public synchronized static void removeMessageListener(FayeMessageListener fayeMessageListener) {
        messageListeners.remove(fayeMessageListener);
    }

    /**
     * 添加连接状态监听器
     * @param fayeConnectionListener
     */
    public synchronized static void addConnectionListener(FayeConnectionListener fayeConnectionListener) {

        connectionListeners.add(fayeConnectionListener);

    }

    /**
     * 移除连接状态监听器
     * @param fayeConnectionListener
     */
    public synchronized static void removeConnectionListener(FayeConnectionListener fayeConnectionListener) {
        connectionListeners.remove(fayeConnectionListener);
    }



    public static final String ACTION_CHECK_FAYE_CONNECTION = "com.lanvitor.cheniu.ACTION_CHECK_FAYE_CONNECTION";
    public static final String ACTION_INIT_FAYE_CONNECTION = "com.lanvitor.cheniu.ACTION_INIT_FAYE_CONNECTION";

    /**
     * Handles the local broadcasts registered in onCreate: CHECK goes through checkConnection,
     * which skips when connecting or connected, while INIT calls initConnection directly and
     * reconnects in any state.
     */
    private BroadcastReceiver fayeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.d(TAG, "onReceive " + action);

            if (ACTION_CHECK_FAYE_CONNECTION.equals(action)) {

                checkConnection();

            } else if (ACTION_INIT_FAYE_CONNECTION.equals(action)) {

                initConnection();

            }
        }
    };

    /**
     * Registered for system connectivity changes; when an active network is connected,
     * checkConnection starts a reconnect unless one is already up or in progress.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.d(TAG, "onReceive " + action);

            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    LogUtil.d(TAG, "current network: " + info.getTypeName());
                    checkConnection(); //开始连接服务器
                } else {
                    LogUtil.d(TAG, "No network is connected");
                }
            }
        }
    };

    /**
     * First runs 1 s after initConnection, then every 2 s. While not connected it only retries
     * from CONNECT_FAILED with listeners present and the network up, so CONNECTING and a null
     * state are left alone.
     */
    private final Runnable connectionMonitorTask = new Runnable() {
        @Override
        public void run() {
            if (!ConnState.CONNECTED.equals(getConnState())) {
                LogUtil.i(TAG, "Faye disconnected.");
                if (hasActiveListeners()) { //没有存活的监听器，不重连

                    if (ConnState.CONNECT_FAILED.equals(getConnState())) {

                        if (CommonUtil.isNetworkAvailable(FayeService.this)) {//重连
                            LogUtil.i(TAG, "connect failed, retry.");
                            handler.sendEmptyMessage(FAYE_RESTART);
                        } else {
                            LogUtil.i(TAG, "network unavailable, abort retry.");
                        }
                    }

                }
            } else {
                if (hasActiveListeners()) { //有存活的监听器重设回收时间
                    idleElapsed = 0;
                } else { //检查回收时间 3min后关闭连接
                    // With no listeners each tick adds 2000 ms, so the 90th idle tick reaches
                    // 180000 ms (3 min) and closes the connection; marking it CONNECT_FAILED lets
                    // a later tick reconnect once a listener is added and the network is up.
                    idleElapsed += 2000;
                    if (idleElapsed >= 3 * 60 * 1000 && fayeClient != null) {
                        LogUtil.i(TAG, "no listener is alive, close connection now.");
                        fayeClient.disconnectFromServer();
                        connState = ConnState.CONNECT_FAILED;
                        idleElapsed = 0;
                    }
                }
            }

            //2s after check
            handler.postDelayed(this, 2000);
        }
    };

    /**
     * 发起一次检查faye的请求
     *
     * 如果faye已经连接, 或者正在连接, 将不做任何动作
     *
     * 否则, 将尝试重新连接
     */
    private synchronized void checkConnection() {
        // A null state, as before the first attempt, falls through to the else branch and triggers
        // a restart.
        if (ConnState.CONNECTING.equals(connState)) {
            LogUtil.d(TAG, "Faye is connecting. abort");
        } else if (ConnState.CONNECTED.equals(connState)) {
            LogUtil.d(TAG, "Faye is connected. abort");
        } else {
            // Posted rather than called, so initConnection runs on the handler's thread.
            handler.sendEmptyMessage(FAYE_RESTART);
        }
    }

    /**
     * 连接
     */
    private synchronized void initConnection() {
        LogUtil.i(TAG, "init Faye ...");
        // The client is built once, subscribed to the fixed channel list below, and reused for
        // every later reconnect; its URL is the configured Faye URL passed through
        // ServerUrls.redirect.
        if (fayeClient == null) {
            LogUtil.i(TAG, "create client.");
            fayeClient = new FayeClient(handler, URI.create(ServerUrls.redirect(UrlConfig.fayeUrl)),
                    Arrays.asList("/cars", "/top_robot", "/heartbeat", "/car_publish", "/close_bid", "/close_session", "/auction_change"));
            fayeClient.setFayeListener(this);
        }
        // Set before connecting, so checkConnection and the monitor treat the attempt as in
        // progress and do not start another.
        connState = ConnState.CONNECTING;
        fayeClient.connectToServer(new JSONObject());
        scheduleMonitor(); //检查faye连接状态
    }

    /**
     * 重新设定检查trigger
     */
    private void scheduleMonitor() {
        // Removing before posting keeps a single monitor chain, however many times initConnection
        // runs.
        handler.removeCallbacks(connectionMonitorTask);
        handler.postDelayed(connectionMonitorTask, 1000);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Only posts FAYE_RESTART, so the first connection attempt runs on the handler after
        // onCreate has registered the receivers.
        checkConnection(); //开始连接服务器

        IntentFilter intentFilter = new IntentFilter();
        LogUtil.d(TAG, "onCreate,registerReceiver");

        intentFilter.addAction(ACTION_CHECK_FAYE_CONNECTION);
        intentFilter.addAction(ACTION_INIT_FAYE_CONNECTION);

        LocalBroadcastManager.getInstance(this).registerReceiver(fayeBroadcastReceiver, intentFilter);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "onDestroy,unregisterReceiver");
        // Stops the self-reposting monitor and the 10 s watchdog, which would otherwise keep
        // running on the handler.
        handler.removeCallbacks(connectionMonitorTask);
        handler.removeCallbacks(reconnectTask);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(fayeBroadcastReceiver);
        unregisterReceiver(networkReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; callers use the static methods and local broadcasts instead.
        return null;
    }


    /**
     * Each FayeClient state callback sets connState first and then posts the matching code, so
     * connection listeners already see the new state when they are notified on the handler thread.
     */
    @Override
    public void connectedToServer() {
        LogUtil.i(TAG, "connected...");
        connState = ConnState.CONNECTED;
        handler.sendEmptyMessage(FAYE_CONNECTED);
    }

    @Override
    public void disconnectedFromServer() {
        LogUtil.i(TAG, "disconnected...");
        connState = ConnState.CONNECT_FAILED;
        handler.sendEmptyMessage(FAYE_DISCONNECT);
    }

    @Override
    public void subscribedToChannel(String channel) {
        LogUtil.i(TAG, String.format("Subscribed channel %s", channel));
    }

    @Override
    public void messageReceived(String channel, JSONObject message) {
        LogUtil.v(TAG, String.format("Received message from channel %s %s", channel, message.toString()));
        FayeMessage fayeMessage = new FayeMessage();
        fayeMessage.setChannel(channel);
        fayeMessage.setJson(message);

        // The handler message is posted before the blocking offer, so the poll in deliverMessage
        // is what releases this call; if the offer times out or is interrupted, the message is
        // dropped.
        handler.sendEmptyMessage(FAYE_RECEIVED);
        try {
            messageQueue.offer(fayeMessage, 2000, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            LogUtil.e(TAG, "offer message error");
        }

    }


    @Override
    public void connecting() {
        LogUtil.i(TAG, "connecting...");
        connState = ConnState.CONNECTING;
        handler.sendEmptyMessage(FAYE_CONNECTING);
    }

    @Override
    public void connectFailed() {
        LogUtil.i(TAG, "connectFailed...");
        connState = ConnState.CONNECT_FAILED;
        handler.sendEmptyMessage(FAYE_CONNECT_FAILED);
    }


    public enum ConnState {
        CONNECTED,
        CONNECTING,
        CONNECT_FAILED,
    }

    public interface FayeMessageListener {

        void onMessage(FayeMessage fayeMessage);

    }

    /**
     * Static nested class holding the service weakly, so queued messages and delayed tasks do not
     * keep a destroyed service reachable; once the service is collected, messages are ignored.
     */
    private static final class FayeMessageHandler extends android.os.Handler {
        private final WeakReference<FayeService> serviceRef;

        private FayeMessageHandler(FayeService service) {
            serviceRef = new WeakReference<FayeService>(service);
        }

        @Override
        public void handleMessage(Message msg) {

            final FayeService fayeService = serviceRef.get();
            if (fayeService != null) {

                if (msg.what == FAYE_RESTART) {
                    fayeService.initConnection();
                } else if (msg.what == FAYE_RECEIVED) { //消息推送
                    deliverMessage(fayeService);
                } else {
                    dispatchEvent(msg);
                }
            }
            super.handleMessage(msg);
        }

        /**
         * Notifies every registered connection listener in registration order; codes other than
         * these four do nothing.
         */
        private void dispatchEvent(Message msg) {
            switch (msg.what) {
                case FAYE_CONNECTING:
                    for (FayeConnectionListener listener : connectionListeners) {
                        listener.onConnecting();
                    }
                    break;
                case FAYE_CONNECTED:
                    for (FayeConnectionListener listener : connectionListeners) {
                        listener.onConnected();
                    }

                    break;
                case FAYE_CONNECT_FAILED:
                    for (FayeConnectionListener listener : connectionListeners) {
                        listener.onConnectFailed();
                    }

                    break;
                case FAYE_DISCONNECT:
                    for (FayeConnectionListener listener : connectionListeners) {
                        listener.onDisconnect();
                    }
                    break;
            }
        }

        private void deliverMessage(final FayeService fayeService) {

            try {
                // Any delivery attempt marks the connection as CONNECTED, even if the poll below
                // then returns nothing.
                connState = ConnState.CONNECTED;
                // Waits for the matching offer from messageReceived; a null result delivers
                // nothing and leaves the watchdog as it was.
                FayeMessage message = fayeService.messageQueue.poll(1000, TimeUnit.SECONDS);
                if(message!=null){
                    if (!messageListeners.isEmpty()){
                        // Iterates over a copy, so listeners may add or remove themselves inside
                        // onMessage without disturbing the loop.
                        for (FayeMessageListener messageListener : new ArrayList<FayeMessageListener>(messageListeners)) {
                            messageListener.onMessage(message);
                        }

                    }
                    //成功收到消息,不发故障转移.除非没有心跳消息,10秒后故障转移
                    removeCallbacks(fayeService.reconnectTask);
                    postDelayed(fayeService.reconnectTask, 10000);
                }
            } catch (InterruptedException e) {
                LogUtil.e(TAG, "take message error");
            }


        }

    }

}
