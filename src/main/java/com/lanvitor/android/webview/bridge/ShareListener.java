/*
 * Host-side share actions driven by the page. requestShareParams is the only method given a
 * BridgeMessage, so it is the only one that can send a result back. The share methods receive the
 * page's platform code unchanged, along with an already filled item, and have no reply path.
 */
package com.lanvitor.android.webview.bridge;

import com.lanvitor.android.webview.BridgeMessage;
import com.lanvitor.android.webview.bean.ShareAdapterItem;
import com.lanvitor.android.webview.bean.ShareBeautyItem;
import com.lanvitor.android.webview.bean.ShareLinkItem;
import com.lanvitor.android.webview.bean.ShareMultiImageItem;
import com.lanvitor.android.webview.bean.ShareParams;
import com.lanvitor.android.webview.bean.SharePicItem;
import com.lanvitor.android.webview.bean.ShareTextItem;

public interface ShareListener extends BridgeModule {
  /**
   * 向App端请求分享参数
   */
  void requestShareParams(BridgeMessage<ShareParams, ShareAdapterItem> message);

  /**
   * 分享文字
   */
  void shareText(int platform, ShareTextItem textItem);

  /**
   * 分享图片
   */
  void sharePic(int platform, SharePicItem shareItem);

  /**
   * 分享链接
   */
  void shareLink(int platform, ShareLinkItem shareItem);

  /**
   * 分享美图
   */
  void shareBeauty(int platform, ShareBeautyItem item);

  /**
   * 多图分享
   */
  void shareMultiImage(int type, ShareMultiImageItem item);
}
