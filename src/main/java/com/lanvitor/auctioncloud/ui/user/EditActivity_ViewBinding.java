/*
 * Fills EditActivity's four view fields from the given source view by id, and clears them again in
 * unbind; no click listeners are wired. Each lookup requires the id to exist with the declared
 * type, so a layout change that drops or retypes one fails at bind time. unbind nulls the fields
 * and its own target, and a second call throws.
 */
package com.lanvitor.auctioncloud.ui.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanvitor.android.sdk.auction.segment.TopBarView;
import com.lanvitor.cloud.yuntongpai.R;

public class EditActivity_ViewBinding<T extends EditActivity> implements Unbinder {
  protected T target;

  @UiThread
  public EditActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", TopBarView.class);
    target.etInput = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'etInput'", EditText.class);
    target.tvLeft = Utils.findRequiredViewAsType(source, R.id.tv_left, "field 'tvLeft'", TextView.class);
    target.ivClear = Utils.findRequiredViewAsType(source, R.id.iv_clear, "field 'ivClear'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.topBar = null;
    target.etInput = null;
    target.tvLeft = null;
    target.ivClear = null;

    this.target = null;
  }
}
