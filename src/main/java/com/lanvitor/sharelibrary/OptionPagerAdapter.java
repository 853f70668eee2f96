/*
 * Serves a fixed list of prebuilt page views to a ViewPager, adding each page to the container
 * when it is instantiated and removing it when destroyed.
 */
package com.lanvitor.sharelibrary;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 条带选项分页适配器
 */
class OptionPagerAdapter extends PagerAdapter {

  List<View> views;

  public OptionPagerAdapter(List<View> views) {
    this.views = views;
  }

  @Override public int getCount() {
    return views.size();
  }

  @Override public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }

  @Override public Object instantiateItem(ViewGroup container, int position) {
    container.addView(views.get(position));
    // The view itself is the key object, so isViewFromObject can match pages by identity.
    return views.get(position);
  }

  @Override public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView(views.get(position));
  }
}
