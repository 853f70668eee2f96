/*
 * Looks up the registration screen's views inside a source view, stores them in the target
 * activity's fields, and wires five clickable views to the target's handler methods through
 * debounced click listeners. The constructor runs on the UI thread and must finish before the
 * activity reads these fields. unbind reverses it: it nulls every bound field, detaches the five
 * listeners and drops the target. A second unbind call throws because the target reference is
 * already null by then.
 */
package com.lanvitor.auctioncloud.ui.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanvitor.cloud.yuntongpai.R;

public class RegisterActivity_ViewBinding<T extends RegisterActivity> implements Unbinder {
  /**
   * Held until unbind; a null value here marks the bindings as already cleared.
   */
  protected T target;

  /**
   * This and the next four view fields are kept only so unbind can reach the views that carry
   * click listeners.
   */
  private View viewSubmitPhone;

  private View viewSendValidateLeftTime;

  private View viewSmsValidate;

  private View viewSubmitValidate;

  private View viewSubmit;

  @UiThread
  public RegisterActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // The quoted description is used in the error raised when the id is absent from the source or
    // the view has another type.
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
    target.ivClearPhone = Utils.findRequiredViewAsType(source, R.id.iv_clear_phone, "field 'ivClearPhone'", ImageView.class);
    View view;
    // The view is looked up untyped and then cast, because the same view is needed both as the
    // typed field and as the listener holder kept below.
    view = Utils.findRequiredView(source, R.id.tv_submit_phone, "field 'tvSubmitPhone' and method 'onSubmitPhone'");
    target.tvSubmitPhone = Utils.castView(view, R.id.tv_submit_phone, "field 'tvSubmitPhone'", TextView.class);
    viewSubmitPhone = view;
    // The debouncing listener suppresses rapid repeated clicks, so a quick double tap calls
    // onSubmitPhone once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSubmitPhone();
      }
    });
    target.llStepInputPhone = Utils.findRequiredViewAsType(source, R.id.ll_step_input_phone, "field 'llStepInputPhone'", LinearLayout.class);
    target.etValidate = Utils.findRequiredViewAsType(source, R.id.et_validate, "field 'etValidate'", EditText.class);
    // The view bound to tvSendValidateLeftTime is also clickable, and a click calls resend.
    view = Utils.findRequiredView(source, R.id.tv_send_validate_left_time, "field 'tvSendValidateLeftTime' and method 'resend'");
    target.tvSendValidateLeftTime = Utils.castView(view, R.id.tv_send_validate_left_time, "field 'tvSendValidateLeftTime'", TextView.class);
    viewSendValidateLeftTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.resend();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_sms_validate, "field 'tvSmsValidate' and method 'onSmsValidate'");
    target.tvSmsValidate = Utils.castView(view, R.id.tv_sms_validate, "field 'tvSmsValidate'", TextView.class);
    viewSmsValidate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSmsValidate();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_submit_validate, "field 'tvSubmitValidate' and method 'onValidateCode'");
    target.tvSubmitValidate = Utils.castView(view, R.id.tv_submit_validate, "field 'tvSubmitValidate'", TextView.class);
    viewSubmitValidate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onValidateCode();
      }
    });
    target.llStepInputValidate = Utils.findRequiredViewAsType(source, R.id.ll_step_input_validate, "field 'llStepInputValidate'", LinearLayout.class);
    target.tvPhoneSubmited = Utils.findRequiredViewAsType(source, R.id.tv_phone_submited, "field 'tvPhoneSubmited'", TextView.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    target.ivClearPassword = Utils.findRequiredViewAsType(source, R.id.iv_clear_password, "field 'ivClearPassword'", ImageView.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", EditText.class);
    target.ivClearName = Utils.findRequiredViewAsType(source, R.id.iv_clear_name, "field 'ivClearName'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_submit, "field 'tvSubmit' and method 'onRegister'");
    target.tvSubmit = Utils.castView(view, R.id.tv_submit, "field 'tvSubmit'", TextView.class);
    viewSubmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRegister();
      }
    });
    target.llStepInputName = Utils.findRequiredViewAsType(source, R.id.ll_step_input_name, "field 'llStepInputName'", LinearLayout.class);
    target.tvVoiceTip = Utils.findRequiredViewAsType(source, R.id.tv_voice_tip, "field 'tvVoiceTip'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // This guard makes a repeated unbind fail loudly instead of silently touching a target that
    // was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.etPhone = null;
    target.ivClearPhone = null;
    target.tvSubmitPhone = null;
    target.llStepInputPhone = null;
    target.etValidate = null;
    target.tvSendValidateLeftTime = null;
    target.tvSmsValidate = null;
    target.tvSubmitValidate = null;
    target.llStepInputValidate = null;
    target.tvPhoneSubmited = null;
    target.etPassword = null;
    target.ivClearPassword = null;
    target.etName = null;
    target.ivClearName = null;
    target.tvSubmit = null;
    target.llStepInputName = null;
    target.tvVoiceTip = null;

    // Removing the listeners stops the views from holding the anonymous listeners, which capture
    // the target activity.
    viewSubmitPhone.setOnClickListener(null);
    viewSubmitPhone = null;
    viewSendValidateLeftTime.setOnClickListener(null);
    viewSendValidateLeftTime = null;
    viewSmsValidate.setOnClickListener(null);
    viewSmsValidate = null;
    viewSubmitValidate.setOnClickListener(null);
    viewSubmitValidate = null;
    viewSubmit.setOnClickListener(null);
    viewSubmit = null;

    // Clearing the target last means any later unbind hits the guard above.
    this.target = null;
  }
}
