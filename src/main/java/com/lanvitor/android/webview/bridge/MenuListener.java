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
   * 显示标题
   */
  void showTitleBar();

  /**
   * 隐藏标题
   */
  void hideTitleBar();

  /**
   * 获取titlebar
   */
  View getTitleBar();

  /**
   * 显示进度
   */
  void showLoading();

  /**
   * 隐藏进度
   */
  void hideLoading();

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
