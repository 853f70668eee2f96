/*
 * Binds the login screen: the two text fields and two clear icons are stored in the activity, and
 * taps on the clear icons and on the submit, register and forgot-password views reach its methods
 * through debounced listeners. Submit, register and forgot-password are bound for clicks only and
 * never stored in the activity. Each clickable view is kept privately so unbind can detach its
 * listener, and unbind throws if called a second time.
 */
package com.lanvitor.auctioncloud.ui.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanvitor.cloud.yuntongpai.R;

public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
  protected T target;

  /**
   * These five references exist only for unbind; they hold the same views the listeners were set
   * on.
   */
  private View viewClearPhone;

  private View viewClearPassword;

  private View viewSubmit;

  private View viewReg;

  private View viewForgot;

  @UiThread
  public LoginActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'mPhone'", EditText.class);
    target.mPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'mPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iv_clear_password, "field 'mClearPwd' and method 'clearPassword'");
    target.mClearPwd = Utils.castView(view, R.id.iv_clear_password, "field 'mClearPwd'", ImageView.class);
    viewClearPassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clearPassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_clear_phone, "field 'mClearPhone' and method 'clearPhone'");
    target.mClearPhone = Utils.castView(view, R.id.iv_clear_phone, "field 'mClearPhone'", ImageView.class);
    viewClearPhone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clearPhone();
      }
    });
    // A method-only binding: the view must exist, but no cast is done and no activity field is
    // set, since the activity declares no field for it.
    view = Utils.findRequiredView(source, R.id.tv_submit, "method 'onLogin'");
    viewSubmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_reg, "method 'onReg'");
    viewReg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onReg();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_forgot, "method 'onForgot'");
    viewForgot = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onForgot();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is null only after an earlier unbind, so a second call fails here before touching any
    // view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mPhone = null;
    target.mPassword = null;
    target.mClearPwd = null;
    target.mClearPhone = null;

    // Detaching the listeners drops their captured reference to the activity.
    viewClearPassword.setOnClickListener(null);
    viewClearPassword = null;
    viewClearPhone.setOnClickListener(null);
    viewClearPhone = null;
    viewSubmit.setOnClickListener(null);
    viewSubmit = null;
    viewReg.setOnClickListener(null);
    viewReg = null;
    viewForgot.setOnClickListener(null);
    viewForgot = null;

    this.target = null;
  }
}
