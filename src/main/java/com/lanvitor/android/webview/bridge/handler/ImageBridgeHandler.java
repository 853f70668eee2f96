/*
 * Turns the page's crop, pick and browse image events into typed requests for the host's
 * ImageListener. When the dispatcher offers a name, handleBridge registers the matching Jockey
 * handler. When the page fires that event, the handler reads its arguments with defaults and
 * builds the request bean. It passes the bean, together with the Jockey completion listener, in a
 * BridgeMessage, so replying to the page is left to the ImageListener.
 */
package com.lanvitor.android.webview.bridge.handler;

import com.jockey.JockeyHandler;
import com.lanvitor.android.webview.BridgeMessage;
import com.lanvitor.android.webview.TowerFragment;
import com.lanvitor.android.webview.bean.BrowseImageItem;
import com.lanvitor.android.webview.bean.CutImageItem;
import com.lanvitor.android.webview.bean.PickImageItem;
import com.lanvitor.android.webview.bean.ResultBrowseImageItem;
import com.lanvitor.android.webview.bean.ResultCutImageItem;
import com.lanvitor.android.webview.bean.ResultPickImageItem;
import com.lanvitor.android.webview.bridge.ImageListener;
import com.lanvitor.android.webview.helper.util.BridgeArgs;

import java.util.ArrayList;
import java.util.Map;

public class ImageBridgeHandler extends BaseBridgeHandler {
  private ImageListener imageListener;

  ImageBridgeHandler(TowerFragment fragment, ImageListener imageListener) {
    super(fragment);
    this.imageListener = imageListener;
  }

  /**
   * All three names are claimed even when imageListener is null. In that case nothing is
   * registered, but dispatch still stops here, so no later handler sees these names.
   */
  @Override protected boolean handleBridge(String bridgeName) {
    switch (bridgeName) {
      // CutImageBridge：裁剪图片
      case "CutImageBridge":
        if (imageListener != null) {
          openCutImage();
        }
        return true;
      // CapturePicBridge：选取图片
      case "CapturePicBridge":
        if (imageListener != null) {
          openCapturePic();
        }
        return true;
      // BrowsePicBridge：预览图片
      case "BrowsePicBridge":
        if (imageListener != null) {
          openBrowsePic();
        }
        return true;
    }

    return false;
  }

  // 预览图片
  private void openBrowsePic() {
    getJockey().on("BrowsePicBridge", new JockeyHandler() {
      @Override protected void doPerform(final Map<Object, Object> parameters,
          final OnCompletedListener listener) {
        // A missing pics entry gives null, which becomes an empty list below.
        ArrayList<Object> picObjs = BridgeArgs.getList(parameters, "pics");
        int index = BridgeArgs.getInt(parameters, "index", 0);
        // The page sends a numeric flag: 1 or 2 enable delete, while 0 or an absent value disable
        // it.
        boolean enableDelete = BridgeArgs.getInt(parameters, "enableDelete", 0) != 0;

        ArrayList<String> pics = new ArrayList<>();
        if (picObjs != null) {
          for (Object pic : picObjs) {
            // Each entry is cast to String; a non-string entry throws ClassCastException and the
            // event goes unanswered.
            pics.add((String) pic);
          }
        }

        BrowseImageItem browseImageItem = new BrowseImageItem(pics, index, enableDelete);

        BridgeMessage<BrowseImageItem, ResultBrowseImageItem> message =
            new BridgeMessage<>(browseImageItem, listener);
        imageListener.browseImages(message);
      }
    });
  }

  // 选取图片
  private void openCapturePic() {
    getJockey().on("CapturePicBridge", new JockeyHandler() {
      @Override protected void doPerform(final Map<Object, Object> parameters,
          final OnCompletedListener listener) {
        // Both counts default to 0 and are passed without any range check, so the listener must
        // cope with 0, or with a startNum above maxPicCount.
        int count = BridgeArgs.getInt(parameters, "maxPicCount", 0);
        int current = BridgeArgs.getInt(parameters, "startNum", 0);

        // type defaults to normal when absent.
        String type = BridgeArgs.getString(parameters, "type", "normal");

        String pickerType = BridgeArgs.getString(parameters, "pickerType", "");

        PickImageItem pickImageItem = new PickImageItem(count, current, type, pickerType);

        BridgeMessage<PickImageItem, ResultPickImageItem> message =
            new BridgeMessage<>(pickImageItem, listener);
        imageListener.pickImage(message);
      }
    });
  }

  // 裁剪图片
  private void openCutImage() {
    getJockey().on("CutImageBridge", new JockeyHandler() {
      @Override protected void doPerform(final Map<Object, Object> parameters,
          final OnCompletedListener listener) {
        // A missing width or height arrives as 0 and a missing imageUrl as empty; the listener
        // gets them unchecked.
        int width = BridgeArgs.getInt(parameters, "width", 0);
        int height = BridgeArgs.getInt(parameters, "height", 0);
        String imageUrl = BridgeArgs.getString(parameters, "imageUrl", "");

        CutImageItem item = new CutImageItem(imageUrl, width, height);

        BridgeMessage<CutImageItem, ResultCutImageItem> message =
            new BridgeMessage<>(item, listener);
        imageListener.cutImage(message);
      }
    });
  }
}
