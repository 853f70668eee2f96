/*
 * Binds the change-password screen: the three password fields, their clear icons and the submit
 * button are stored in the activity. Taps on submit and on the forgot-password link both go to the
 * one onClick method, which tells them apart by view id. The two clickable views are kept
 * privately so unbind can remove their listeners, and a second unbind throws.
 */
package com.lanvitor.auctioncloud.ui.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanvitor.cloud.yuntongpai.R;

public class ModifyPasswordActivity_ViewBinding<T extends ModifyPasswordActivity> implements Unbinder {
  protected T target;

  private View viewForgetPassword;

  private View viewSubmit;

  @UiThread
  public ModifyPasswordActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.etOldPassword = Utils.findRequiredViewAsType(source, R.id.et_old_password, "field 'etOldPassword'", EditText.class);
    target.ivClearOldPassword = Utils.findRequiredViewAsType(source, R.id.iv_clear_old_password, "field 'ivClearOldPassword'", ImageView.class);
    target.etNewPassword = Utils.findRequiredViewAsType(source, R.id.et_new_password, "field 'etNewPassword'", EditText.class);
    target.ivClearNewPassword = Utils.findRequiredViewAsType(source, R.id.iv_clear_new_password, "field 'ivClearNewPassword'", ImageView.class);
    target.etConfirmPassword = Utils.findRequiredViewAsType(source, R.id.et_confirm_password, "field 'etConfirmPassword'", EditText.class);
    target.ivClearConfirmPassword = Utils.findRequiredViewAsType(source, R.id.iv_clear_confirm_password, "field 'ivClearConfirmPassword'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_submit, "field 'tvSubmit' and method 'onClick'");
    // Submit is both stored and clicked, because the activity toggles its enabled state from its
    // text watcher.
    target.tvSubmit = Utils.castView(view, R.id.tv_submit, "field 'tvSubmit'", TextView.class);
    viewSubmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The forgot-password link is click-only; the listener passes the tapped view on so onClick
    // can switch on its id.
    view = Utils.findRequiredView(source, R.id.tv_forget_password, "method 'onClick'");
    viewForgetPassword = view;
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.etOldPassword = null;
    target.ivClearOldPassword = null;
    target.etNewPassword = null;
    target.ivClearNewPassword = null;
    target.etConfirmPassword = null;
    target.ivClearConfirmPassword = null;
    target.tvSubmit = null;

    // Removing the listeners releases their captured activity reference; after this the binding
    // holds no views.
    viewSubmit.setOnClickListener(null);
    viewSubmit = null;
    viewForgetPassword.setOnClickListener(null);
    viewForgetPassword = null;

    this.target = null;
  }
}
