package com.lanvitor.android.webview.bridge;

import android.view.View;
import android.widget.ImageView;

import com.lanvitor.android.webview.bean.MenuItem;

/**
 * 统一桥接，菜单setting，
 */
public interface MenuListener extends BridgeModule {

  /**
   * 更新菜单
   */
  void updateMenuItem(String key, int index, String value);

  /**
   * 创建菜单按钮
   */
  View createMenuButton(MenuItem item);

  /**
   * 创建右侧按钮
   */
  View createRightButton(MenuItem item);

  /**
   * 创建左侧按钮
   */
  View createLeftButton(MenuItem item);

  /**
   * 设置标题
   */
  void setTitle(String title);

  /**
   * 设置副标题
   */
  void setSubtitle(String subtitle);

  /**
   * 隐藏右侧第二个按钮 (createMenuButton 的按钮)
   */
  void hideMenuButton();

  /**
   * 隐藏右侧按钮
   */
  void hideRightButton();

  /**
   * 获取关闭按钮
   */
  View getCloseButton();

  /**
   * 隐藏关闭按钮
   */
  void hideCloseButton();

  /**
   * 隐藏左侧按钮
   */
  void hideLeftButton();

  /**
   * 加载图标
   */
  void loadImage(ImageView mImageView, String url);

  /**
   * 设置状态栏颜色
   */
  void setStatusBarColor(int color);

  /**
   * 设置背景图片
   */
  void setBackgroundUrl(String url);
}
