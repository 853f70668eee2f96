/*
 * Callbacks for each stage of a swiper check, all delivered on the checking task's handler thread.
 */
package com.fenvetix.cashier.alarm;

public interface StateListener {

    public void onBegin();

    public void onReady();

    public void onStateChecked();
    
    public void onResult(SwiperStateTask.FailureCause failureCause, Object extra, String message,
            Exception exception);
}
