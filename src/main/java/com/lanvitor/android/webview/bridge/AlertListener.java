/*
 * Alert module type with no methods of its own, passed by the dispatcher to the alert handler.
 */
package com.lanvitor.android.webview.bridge;

public interface AlertListener extends BridgeModule {
}
