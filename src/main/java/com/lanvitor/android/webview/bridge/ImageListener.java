package com.lanvitor.android.webview.bridge;

import com.lanvitor.android.webview.BridgeMessage;
import com.lanvitor.android.webview.bean.BrowseImageItem;
import com.lanvitor.android.webview.bean.CutImageItem;
import com.lanvitor.android.webview.bean.PickImageItem;
import com.lanvitor.android.webview.bean.ResultBrowseImageItem;
import com.lanvitor.android.webview.bean.ResultCutImageItem;
import com.lanvitor.android.webview.bean.ResultPickImageItem;

/**
 * 原生与图片相关桥接
 */
public interface ImageListener extends BridgeModule {

  /**
   * 选取图片
   */
  void pickImage(BridgeMessage<PickImageItem, ResultPickImageItem> message);

  /**
   * 浏览图片
   */
  void browseImages(BridgeMessage<BrowseImageItem, ResultBrowseImageItem> message);

  /**
   * 裁剪图片
   */
  void cutImage(BridgeMessage<CutImageItem, ResultCutImageItem> message);
}
