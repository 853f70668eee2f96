/*
 * Handles two share events from the page. In H5SingleShareBridge, one message carries everything:
 * sharetype picks which bean to fill, and the filled bean goes to a ShareListener method with the
 * platform code, with no reply to the page. H5ShareBridge instead asks the page for share data
 * over a second Jockey event and hands the data to requestShareParams. When a ShareAdapterItem
 * comes back, it shows the share sheet through the fragment's web helper.
 */
package com.lanvitor.android.webview.bridge.handler;

import android.webkit.WebView;

import com.jockey.JockeyCallback;
import com.jockey.JockeyHandler;
import com.lanvitor.android.webview.BridgeMessage;
import com.lanvitor.android.webview.TowerFragment;
import com.lanvitor.android.webview.sheet.ShareResultReceiver;
import com.lanvitor.android.webview.bean.ShareAdapterItem;
import com.lanvitor.android.webview.bean.ShareBeautyItem;
import com.lanvitor.android.webview.bean.ShareLinkItem;
import com.lanvitor.android.webview.bean.ShareMultiImageItem;
import com.lanvitor.android.webview.bean.ShareParams;
import com.lanvitor.android.webview.bean.SharePicItem;
import com.lanvitor.android.webview.bean.ShareTextItem;
import com.lanvitor.android.webview.bridge.ShareListener;
import com.lanvitor.android.webview.helper.util.BridgeArgs;

import java.util.Map;

public class ShareBridgeHandler extends BaseBridgeHandler {
  private ShareListener shareListener;

  ShareBridgeHandler(TowerFragment fragment, ShareListener shareListener) {
    super(fragment);
    this.shareListener = shareListener;
  }

  /**
   * Both names are claimed even with no shareListener. Nothing is registered then, but dispatch
   * still stops here.
   */
  @Override protected boolean handleBridge(String bridgeName) {
    switch (bridgeName) {
      // H5SingleShareBridge：H5分享
      case "H5SingleShareBridge":
        if (shareListener != null) {
          shareSingle();
        }
        return true;
      // H5ShareBridge：H5分享参数
      case "H5ShareBridge":
        if (shareListener != null) {
          shareViaH5();
        }
        return true;
    }

    return false;
  }

  // H5分享
  private void shareSingle() {
    getJockey().on("H5SingleShareBridge", new JockeyHandler() {
      // sharetype selects the bean: 0 picture, 1 text, 2 link, 3 beauty, 4 multi-image. When it is
      // absent the value is 2, so the content is shared as a link; any other number does nothing.
      // This handler never calls listener.onCompleted.
      @Override protected void doPerform(final Map<Object, Object> parameters,
          final OnCompletedListener listener) {
        // 分享类型identifier
        int type = BridgeArgs.getInt(parameters, "sharetype", 2);
        // 分享平台
        int platform = BridgeArgs.getInt(parameters, "platform", 0);

        // 分享图片
        if (type == 0) {
          // Unlike the other branches, the picture fields default to null rather than empty when
          // absent.
          SharePicItem item = new SharePicItem();
          // 大图地址
          item.setFullImage(BridgeArgs.getString(parameters, "kShareFullImage", null));
          // 分享缩略图地址
          item.setThumbnailImage(BridgeArgs.getString(parameters, "kShareThumbnailImage", null));

          // platform is forwarded as received, and is 0 when absent.
          shareListener.sharePic(platform, item);

          // 分享文字
        } else if (1 == type) {
          ShareTextItem item = new ShareTextItem();
          item.setText(BridgeArgs.getString(parameters, "shareText", ""));
          shareListener.shareText(platform, item);

          // 分享链接
        } else if (2 == type) {
          ShareLinkItem item = new ShareLinkItem();
          item.setTitle(BridgeArgs.getString(parameters, "title", ""));
          item.setContent(BridgeArgs.getString(parameters, "content", ""));
          item.setUrl(BridgeArgs.getString(parameters, "url", ""));
          item.setImageUrl(BridgeArgs.getString(parameters, "imageUrl", ""));
          shareListener.shareLink(platform, item);

          // 分享美图
        } else if (3 == type) {
          ShareBeautyItem item = new ShareBeautyItem();
          item.setCarId(BridgeArgs.getString(parameters, "carId", ""));
          // A bad imgs value is only logged; setImgs is skipped and the share still goes ahead
          // with the remaining fields.
          try {
            item.setImgs(BridgeArgs.getList(parameters, "imgs"));
          } catch (Exception e) {
            e.printStackTrace();
          }
          item.setBrand(BridgeArgs.getString(parameters, "brand", ""));
          item.setAvatarUrl(BridgeArgs.getString(parameters, "avatarUrl", ""));
          item.setCarUrl(BridgeArgs.getString(parameters, "carUrl", ""));
          item.setDate(BridgeArgs.getString(parameters, "date", ""));
          item.setMile(BridgeArgs.getString(parameters, "mile", ""));
          item.setSeries(BridgeArgs.getString(parameters, "series", ""));
          item.setPrice(BridgeArgs.getString(parameters, "price", ""));

          shareListener.shareBeauty(platform, item);

          // 多图分享
        } else if (4 == type) {
          // Reads the same keys as the beauty branch but fills a different bean and calls a
          // different listener method.
          ShareMultiImageItem item = new ShareMultiImageItem();
          item.setCarId(BridgeArgs.getString(parameters, "carId", ""));
          try {
            item.setImgs(BridgeArgs.getList(parameters, "imgs"));
          } catch (Exception e) {
            e.printStackTrace();
          }
          item.setBrand(BridgeArgs.getString(parameters, "brand", ""));
          item.setAvatarUrl(BridgeArgs.getString(parameters, "avatarUrl", ""));
          item.setCarUrl(BridgeArgs.getString(parameters, "carUrl", ""));
          item.setDate(BridgeArgs.getString(parameters, "date", ""));
          item.setMile(BridgeArgs.getString(parameters, "mile", ""));
          item.setSeries(BridgeArgs.getString(parameters, "series", ""));
          item.setPrice(BridgeArgs.getString(parameters, "price", ""));
          // The platform value goes in as the first argument.
          shareListener.shareMultiImage(platform, item);
        }
      }
    });
  }

  // H5分享参数
  private void shareViaH5() {
    getJockey().on("H5ShareBridge", new JockeyHandler() {
      @Override
      protected void doPerform(final Map<Object, Object> params, final OnCompletedListener listener) {
        // The WebView is obtained from the fragment's createWebView, using the fragment's context,
        // and serves as the target of the outgoing shareBridge request.
        WebView webView = getFragment().createWebView(getFragment().getContext());
        // Asks the page for the share data. Everything after this runs in the callback when the
        // page answers, so nothing happens if the page never answers.
        getJockey().send("shareBridge", webView, new JockeyCallback() {
          @Override public void call(Map<Object, Object> parameters) {
            String title = BridgeArgs.getString(parameters, "title", "");
            String content = BridgeArgs.getString(parameters, "content", "");
            String url = BridgeArgs.getString(parameters, "url", "");
            String image = BridgeArgs.getString(parameters, "image", "");
            // beauty is an integer flag, 0 when absent.
            int beauty = BridgeArgs.getInt(parameters, "beauty", 0);

            ShareParams sa = new ShareParams(title, content, url, image, beauty);

            BridgeMessage<ShareParams, ShareAdapterItem> message =
                new BridgeMessage<>(sa, listener);
            // The callback is set before requestShareParams, so it is in place whenever the
            // listener delivers its result. The original H5ShareBridge completion listener also
            // travels in the message.
            message.setResultListener(new BridgeMessage.ResultCallback() {
              @Override public void onResult(Object resultObj) {
                // The result is cast to ShareAdapterItem; any other type throws
                // ClassCastException.
                handleResult((ShareAdapterItem) resultObj);
              }

              private void handleResult(ShareAdapterItem item) {
                // A null result, or a missing web helper below, ends quietly without showing the
                // sheet.
                if (item == null) return;

                ShareResultReceiver receiver = getFragment().getWebHelper();
                if (receiver != null) {
                  receiver.showShare(item);
                }
              }
            });
            shareListener.requestShareParams(message);
          }
        });
      }
    });
  }
}
