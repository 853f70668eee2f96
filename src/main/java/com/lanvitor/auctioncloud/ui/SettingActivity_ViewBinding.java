/*
 * Binds a SettingActivity's version text view and wires five clickable rows to the activity's
 * single onClick handler, then undoes all of it in unbind. The constructor looks up each view in
 * the given source view, keeps a reference to every clickable one, and installs a listener that
 * passes the clicked view to target.onClick. unbind is meant to run once after construction: it
 * clears the target's field, detaches each listener and nulls its own references.
 */
package com.lanvitor.auctioncloud.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanvitor.cloud.yuntongpai.R;

public class SettingActivity_ViewBinding<T extends SettingActivity> implements Unbinder {
  /**
   * Activity whose fields are filled and whose onClick receives the clicks; it is null once unbind
   * has run, which is how a second unbind is detected.
   */
  protected T target;

  /**
   * These view fields are kept only so that unbind can remove the listeners installed on them.
   */
  private View viewLogOut;

  private View viewModifyPersonalInfo;

  private View viewModifyPassword;

  private View viewDeleteCache;

  private View viewCheckUpdate;

  @UiThread
  public SettingActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequired lookups fail when the id is absent from the layout, so a layout missing any of
    // these ids breaks binding here at construction rather than on first use.
    target.tvCurrentVersion = Utils.findRequiredViewAsType(source, R.id.tv_current_version, "field 'tvCurrentVersion'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_modify_personal_info, "method 'onClick'");
    viewModifyPersonalInfo = view;
    // DebouncingOnClickListener drops clicks that arrive too close together, so a rapid double tap
    // reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_modify_password, "method 'onClick'");
    viewModifyPassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_delete_cache, "method 'onClick'");
    viewDeleteCache = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_check_update, "method 'onClick'");
    viewCheckUpdate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_log_out, "method 'onClick'");
    viewLogOut = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws instead of touching cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvCurrentVersion = null;

    // Each anonymous listener captures target, so leaving a listener set would keep the activity
    // reachable from its views.
    viewModifyPersonalInfo.setOnClickListener(null);
    viewModifyPersonalInfo = null;
    viewModifyPassword.setOnClickListener(null);
    viewModifyPassword = null;
    viewDeleteCache.setOnClickListener(null);
    viewDeleteCache = null;
    viewCheckUpdate.setOnClickListener(null);
    viewCheckUpdate = null;
    viewLogOut.setOnClickListener(null);
    viewLogOut = null;

    this.target = null;
  }
}
