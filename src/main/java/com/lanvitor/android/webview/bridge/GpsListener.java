/*
 * Host hook the GPSBridge event calls; the message carries no input and expects a ResultGPSItem.
 */
package com.lanvitor.android.webview.bridge;

import com.lanvitor.android.webview.BridgeMessage;
import com.lanvitor.android.webview.bean.ResultGPSItem;

/**
 * GPS
 */
public interface GpsListener extends BridgeModule {

  /**
   * Replying goes through the message, which holds the page's completion listener.
   */
  void requestLocation(BridgeMessage<Void, ResultGPSItem> message);
}
