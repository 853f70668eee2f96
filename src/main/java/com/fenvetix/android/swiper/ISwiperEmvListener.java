/*
 * Callbacks for the IC-card EMV flow, forwarded by SwiperController from the device thread;
 * onError gets the same message that the state listener's onError receives.
 */
package com.fenvetix.android.swiper;

import com.newland.mtype.module.common.emv.EmvTransInfo;

/**
 * IC 卡 EMV 流程事件
 */
public interface ISwiperEmvListener {
    void onResetScreenCompleted(SwiperController controller);

    void onRequestSelectApplication(EmvTransInfo info);

    void onRequestTransferConfirm(EmvTransInfo info);

    void onRequestPinEntry(EmvTransInfo info);

    void onRequestOnline(EmvTransInfo info);

    void onEmvFinished(boolean success, EmvTransInfo info);

    void onFallback(EmvTransInfo info);

    void onError(String message);
}
