/*
 * Checks whether the attached card swiper may be used. run() works on a background thread started
 * through TaskRegistry, while every listener callback is delivered by a Handler bound to the
 * constructing thread's looper. The worker stores failureCause, resultExtra, resultMessage and
 * lastException in fields before sending MSG_RESULT, so handleMessage reads values set before the
 * message was sent. The check goes from login, to connection or KSN reading, to a server query in
 * checkSwiperState; that query's outcome lands in AppConfig.swiperState and decides between
 * MSG_READY and a failure report. Opening the swiper is handed to the handler thread, and the
 * worker blocks on lock until it finishes.
 */
package com.fenvetix.cashier.alarm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.fenvetix.cashier.alarm.api.ApiClient;
import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.device.SwiperFilter;
import com.fenvetix.cashier.device.SwiperVerifier;
import com.fenvetix.cashier.devicepairing.DeviceConnector;
import com.fenvetix.cashier.swiper.SwiperManager;
import com.fenvetix.cashier.swiper.SwiperState;
import com.fenvetix.cashier.model.ResponseResult;
import com.fenvetix.cashier.ui.phone.common.OpenSwiperActivity;
import com.fenvetix.cashier.util.AndroidUtils;
import com.fenvetix.cashier.util.AndroidUtils.DeviceInfo;

import org.json.JSONObject;

public class SwiperStateTask implements Handler.Callback, Runnable {

    /**
     * Reasons passed to StateListener.onResult; FAILED_CAUSE_STATE_NOTUSE comes with the
     * SwiperState as the extra argument.
     */
    public static enum FailureCause {
        FAILED_CAUSE_NOT_LOGGED_IN,
        FAILED_CAUSE_SWIPER_NOT_MATCH,
        FAILED_CAUSE_GET_SWIPER_STATE_FAIL,
        FAILED_CAUSE_STATE_NOTUSE,
        FAILED_CAUSE_UNTOUCHABLE
    }

    private static final int MSG_READY = 1;

    private static final int MSG_RESULT = 2;

    private static final int MSG_OPEN_SWIPER = 5;

    private static final int MSG_STATE_CHECKED = 6;

    private SwiperManager swiper;

    private StateListener listener;

    private String resultMessage;

    private Exception lastException;

    private Handler handler;

    private FailureCause failureCause;

    private Object resultExtra;

    /**
     * Monitor that parks the worker in run() until the handler thread has run initSwiper.
     */
    private final Object lock;

    /**
     * Key under which TaskRegistry keeps this task's thread; at most one live thread is kept per
     * key.
     */
    private String taskKey;

    private Context context;

    /**
     * Must be constructed on a thread with a Looper, since the Handler binds to the current
     * thread's looper and every callback runs there.
     */
    public SwiperStateTask(Context context, String taskKey, StateListener listener) {
        this.swiper = SwiperManager.getInstance(context);
        this.handler = new Handler(this);
        this.lock = new Object();

        this.taskKey = taskKey;
        this.listener = listener;
        this.context = context;
    }

    /**
     * Creates the task and asks TaskRegistry to start it; if a live thread already holds taskKey,
     * nothing runs, yet the unstarted task is still returned.
     */
    public static SwiperStateTask startTask(Context context, String taskKey,
            StateListener listener) {
        SwiperStateTask task = new SwiperStateTask(context, taskKey, listener);
        TaskRegistry.startThread(taskKey, task);
        return task;
    }

    /**
     * Runs this same task again on a new thread under its key, which only happens once any earlier
     * thread for that key has terminated.
     */
    public void register() {
        TaskRegistry.startThread(this.taskKey, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = true;
        switch (msg.what) {
            case MSG_READY:
                if (this.listener != null) {
                    this.listener.onReady();
                }
                break;
            case MSG_RESULT:
                if (this.listener != null) {
                    this.listener.onResult(this.failureCause, this.resultExtra, this.resultMessage,
                            this.lastException);
                }
                break;
            case MSG_OPEN_SWIPER:
                this.swiper.initSwiper(null);
                // Wakes the worker thread waiting in run()
                synchronized (this.lock) {
                    this.lock.notifyAll();
                }
                break;
            case MSG_STATE_CHECKED:
                listener.onStateChecked();
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    @Override
    public void run() {
        if (context != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    listener.onBegin();
                }
            });
        }

        // Not being logged in stops the check before the swiper is touched.
        if (!AndroidUtils.isLoggedIn()) {
            this.failureCause = FailureCause.FAILED_CAUSE_NOT_LOGGED_IN;
            this.handler.sendEmptyMessage(MSG_RESULT);
            return;
        }

        // Already connected: skip the KSN and server steps and report ready, or UNTOUCHABLE if the
        // swiper is not ready.
        if (this.swiper.getConnected()) {
            if (!this.swiper.isReady()) {
                this.failureCause = FailureCause.FAILED_CAUSE_UNTOUCHABLE;
                this.handler.sendEmptyMessage(MSG_RESULT);
                return;
            }
            this.handler.sendEmptyMessage(MSG_READY);
            return;
        } else if (!this.swiper.isTypeMatched()) {
            // The swiper has to be set up on the handler thread; block until it is done
            synchronized (this.lock) {
                // Sending while holding lock means the handler's synchronized notifyAll cannot run
                // until wait() releases the lock, so the wake-up is not lost.
                this.handler.sendEmptyMessage(MSG_OPEN_SWIPER);
                try {
                    this.lock.wait();
                } catch (InterruptedException e) {
                }
            }

            // After setup, the KSN read must leave AppConfig.ksn non-empty, or the swiper is
            // reported as not matching.
            this.swiper.validateAndReadKsn();
            if (AndroidUtils.isEmpty(AppConfig.ksn)) {
                this.failureCause = FailureCause.FAILED_CAUSE_SWIPER_NOT_MATCH;
                this.handler.sendEmptyMessage(MSG_RESULT);
                return;
            }
        } else {
            // Type already matched: read the KSN only if none is cached, then apply the same
            // empty-KSN rule.
            if (AndroidUtils.isEmpty(AppConfig.ksn)) {
                this.swiper.validateAndReadKsn();
                if (AndroidUtils.isEmpty(AppConfig.ksn)) {
                    this.failureCause = FailureCause.FAILED_CAUSE_SWIPER_NOT_MATCH;
                    this.handler.sendEmptyMessage(MSG_RESULT);
                    return;
                }
            }
        }

        // Tells the listener the local checks passed before the network query starts.
        this.handler.sendEmptyMessage(MSG_STATE_CHECKED);
        try {
            // The returned text is the verifier's message, empty unless verification failed; any
            // exception from the query becomes GET_SWIPER_STATE_FAIL, with the exception passed on
            // to the listener.
            this.resultMessage = checkSwiperState(context);

        } catch (Exception e) {
            this.lastException = e;
            this.failureCause = FailureCause.FAILED_CAUSE_GET_SWIPER_STATE_FAIL;
            this.handler.sendEmptyMessage(MSG_RESULT);
            return;
        }

        // A disable state starts OpenSwiperActivity and then, like the unusable states, reports
        // FAILED_CAUSE_STATE_NOTUSE, so the listener is no longer left connecting.
        switch (AppConfig.swiperState) {
            case enable:
                // Marks the swiper connected so the next run takes the short connected path.
                this.swiper.setConnected(true);
                this.handler.sendEmptyMessage(MSG_READY);

                break;
            case disable:

                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent(context, OpenSwiperActivity.class);
                        ((Activity) context).startActivityForResult(intent, DeviceConnector.REQUEST_CODE);
                    }
                });

            case conflict:
            case unusable:
            case imsiError:
                this.failureCause = FailureCause.FAILED_CAUSE_STATE_NOTUSE;
                // The listener receives the specific SwiperState as extra to tell these cases
                // apart.
                this.resultExtra = AppConfig.swiperState;
                this.handler.sendEmptyMessage(MSG_RESULT);
                break;
            default:
                break;
        }

    }

    /**
     * Queries the server with the KSN and device identifiers, stores loginName on code "0000",
     * maps the answer into AppConfig.swiperState and returns the verifier's message, which is
     * empty except when verification of an enabled swiper fails.
     */
    public static String checkSwiperState(Context context) throws Exception {
        String swiperState = "";
        String errorMessage = "";
        ResponseResult result = null;

        String version = DeviceInfo.getVersion(context);

        String versionName = DeviceInfo.getVersionName(context);

        String deviceIMSI = DeviceInfo.getImsi();
        String deviceIMEI = DeviceInfo.getImei();
        String simNumber = DeviceInfo.getSimNumber();

        result = ApiClient.getInstance().querySwiperState(AppConfig.ksn, version, versionName, deviceIMSI,
                deviceIMEI, simNumber);

        // Only a "0000" code reads the payload; any other code leaves swiperState unset, which
        // reaches the final else below.
        if ("0000".equals(result.code)) {
            final JSONObject data = (JSONObject) result.data;
            AppConfig.loginName = data.optString("loginName");
            swiperState = data.optString("state");
            if ("-1".equals(swiperState)) {
                data.optString("msg");
            }
        }

        // Maps the server's state code to the local swiper state
        if ("-2".equals(swiperState)) {
            AppConfig.swiperState = SwiperState.conflict;
        } else if ("-1".equals(swiperState)) {
            AppConfig.swiperState = SwiperState.imsiError;
        } else if ("0".equals(swiperState)) {
            AppConfig.swiperState = SwiperState.disable;
        } else if ("1".equals(swiperState)) {
            // Example: state "1" with a non-exempt KSN that fails verify gives unusable and
            // returns the verifier's text; an exempt KSN becomes enable without verification and
            // without storing the KSN in params.
            if (!SwiperFilter.isExempt(AppConfig.ksn)) {
                StringBuilder msg = new StringBuilder();

                if (SwiperVerifier.getInstance().verify(AppConfig.ksn, msg)) {
                    AppConfig.swiperState = SwiperState.enable;
                    AppConfig.params.put(AppConfig.Keys.KSN,
                            AppConfig.ksn);
                } else {
                    errorMessage = msg.toString();
                    AppConfig.swiperState = SwiperState.unusable;
                }
            } else {
                AppConfig.swiperState = SwiperState.enable;
            }
        } else {
            // Covers any unrecognised state code.
            AppConfig.swiperState = SwiperState.unusable;
        }

        return errorMessage;
    }
}
