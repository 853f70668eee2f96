/*
 * Shows a native two-button dialog when the page fires AlertBridge, and reports which button was
 * pressed. When the dispatcher offers the name, handleBridge registers a Jockey handler. When the
 * page later sends the event, that handler reads the title, message and both button labels (each
 * empty when absent). It then replies with an action code built by ResponseBuilder.
 */
package com.lanvitor.android.webview.bridge.handler;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.jockey.JockeyHandler;
import com.lanvitor.android.webview.TowerFragment;
import com.lanvitor.android.webview.bridge.AlertListener;
import com.lanvitor.android.webview.helper.util.BridgeArgs;
import com.lanvitor.android.webview.helper.util.ResponseBuilder;

import java.util.HashMap;
import java.util.Map;

class AlertBridgeHandler extends BaseBridgeHandler {

  private Context mContext;
  private AlertListener alertListener;

  public AlertBridgeHandler(TowerFragment fragment, AlertListener listener) {
    super(fragment);
    this.alertListener = listener;
    // The context is captured once, so the fragment must already have one when the dispatcher
    // first builds this handler; every dialog is built on it.
    this.mContext = fragment.getContext();
  }

  @Override protected boolean handleBridge(String bridgeName) {
    switch (bridgeName) {
      case "AlertBridge":
        showAlertDialog();
        return true;
    }
    return false;
  }

  // 弹出提示框
  private void showAlertDialog() {
    // This only registers the handler; the dialog appears later, each time the page sends
    // AlertBridge.
    getJockey().on("AlertBridge", new JockeyHandler() {
      @Override protected void doPerform(final Map<Object, Object> parameters,
          final OnCompletedListener listener) {
        // 提示内容
        String title = BridgeArgs.getString(parameters, "title", "");
        String message = BridgeArgs.getString(parameters, "message", "");
        String otherButtonTitle = BridgeArgs.getString(parameters, "other", "");
        String cancelButtonTitle = BridgeArgs.getString(parameters, "cancel", "");

        // 弹出提示框
        new AlertDialog.Builder(mContext).setTitle(title)
            .setMessage(message)
            .setNegativeButton(cancelButtonTitle, new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int which) {
                Map<Object, Object> results = new HashMap<>();
                // 0 marks the cancel button; the page tells the two buttons apart only by this
                // value.
                results.put("action", 0);
                listener.onCompleted(ResponseBuilder.getInstance().build(results));
              }
            })
            .setPositiveButton(otherButtonTitle, new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int which) {
                Map<Object, Object> results = new HashMap<>();
                // 1 marks the other button. Closing the dialog without pressing either button
                // sends no reply at all.
                results.put("action", 1);
                listener.onCompleted(ResponseBuilder.getInstance().build(results));
              }
            })
            .show();
      }
    });
  }
}
