/*
 * Routes a bridge name to the first handler that claims it, keeping one handler per area. Handlers
 * are built lazily the first time they are needed and capture the listener set at that moment.
 * Listeners must therefore be set before dispatchBridge first reaches the matching handler; an
 * existing handler never sees a later setter call. The menu handler differs in timing, because
 * setMenuListener builds it at once if it is still missing.
 */
package com.lanvitor.android.webview.bridge.handler;

import com.lanvitor.android.webview.TowerFragment;
import com.lanvitor.android.webview.bridge.AlertListener;
import com.lanvitor.android.webview.bridge.GpsListener;
import com.lanvitor.android.webview.bridge.ImageListener;
import com.lanvitor.android.webview.bridge.MenuListener;
import com.lanvitor.android.webview.bridge.ShareListener;

public class BridgeDispatcher {

  private MenuListener menuListener;
  private ImageListener imageListener;
  private ShareListener shareListener;
  private AlertListener alertListener;
  private GpsListener gpsListener;

  private BaseBridgeHandler menuHandler;
  private BaseBridgeHandler imageHandler;
  private BaseBridgeHandler shareHandler;
  private BaseBridgeHandler alertHandler;
  private BaseBridgeHandler gpsHandler;

  private TowerFragment fragment;

  public BridgeDispatcher(TowerFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * The short-circuit OR asks menu, image, share, alert, then GPS, and stops at the first true. A
   * later handler is never built or asked for a name an earlier one claims. An unknown name walks
   * all five handlers and returns false.
   */
  public boolean dispatchBridge(String bridgeName) {
    return getMenuHandler().handleBridge(bridgeName)// 菜单栏
        || getImageHandler().handleBridge(bridgeName)// 图片
        || getShareHandler().handleBridge(bridgeName)// 分享
        || getAlertHandler().handleBridge(bridgeName)// Alert
        || getGpsHandler().handleBridge(bridgeName);// GPS
  }

  public void setAlertListener(AlertListener alertListener) {
    this.alertListener = alertListener;
  }

  public void setImageListener(ImageListener imageListener) {
    this.imageListener = imageListener;
  }

  public void setGpsListener(GpsListener gpsListener) {
    this.gpsListener = gpsListener;
  }

  public void setShareListener(ShareListener shareListener) {
    this.shareListener = shareListener;
  }

  public MenuListener getMenuListener() {
    return menuListener;
  }

  /**
   * Builds the menu handler right away with this listener. If the handler already exists, it keeps
   * the listener it was built with.
   */
  public void setMenuListener(MenuListener menuListener) {
    this.menuListener = menuListener;

    if (menuHandler == null) {
      menuHandler = new NavBarBridge(fragment, this.menuListener);
    }
  }

  /**
   * Each getter creates its handler once from the current listener field, then reuses it.
   */
  private BaseBridgeHandler getMenuHandler() {
    if (menuHandler == null) {
      this.menuHandler = new NavBarBridge(fragment, menuListener);
    }
    return menuHandler;
  }

  private BaseBridgeHandler getImageHandler() {
    if (imageHandler == null) {
      this.imageHandler = new ImageBridgeHandler(fragment, imageListener);
    }
    return imageHandler;
  }

  private BaseBridgeHandler getShareHandler() {
    if (shareHandler == null) {
      this.shareHandler = new ShareBridgeHandler(fragment, shareListener);
    }
    return shareHandler;
  }

  private BaseBridgeHandler getAlertHandler() {
    if (alertHandler == null) {
      this.alertHandler = new AlertBridgeHandler(fragment, alertListener);
    }
    return alertHandler;
  }

  private BaseBridgeHandler getGpsHandler() {
    if (gpsHandler == null) {
      this.gpsHandler = new SystemBridgeHandler(fragment, gpsListener);
    }
    return gpsHandler;
  }
}
