package com.lanvitor.android.webview.bean;

/**
 * 多图分享: 与美图分享同样的车辆信息
 */
public class ShareMultiImageItem extends ShareBeautyItem {
}
