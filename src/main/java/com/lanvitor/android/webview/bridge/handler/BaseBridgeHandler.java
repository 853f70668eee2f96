/*
 * Common base for bridge handlers. It holds the fragment, exposes the fragment's Jockey for
 * registering events, and leaves handleBridge to decide which names a subclass claims.
 */
package com.lanvitor.android.webview.bridge.handler;

import com.jockey.Jockey;
import com.lanvitor.android.webview.TowerFragment;

abstract class BaseBridgeHandler {

  private TowerFragment fragment;

  BaseBridgeHandler(TowerFragment fragment) {
    this.fragment = fragment;
  }

  protected abstract boolean handleBridge(String bridgeName);

  Jockey getJockey() {
    return fragment.getJockey();
  }

  TowerFragment getFragment() {
    return fragment;
  }
}
