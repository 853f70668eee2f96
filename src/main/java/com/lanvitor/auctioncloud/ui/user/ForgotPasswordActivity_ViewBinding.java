/*
 * Wires the forgot-password screen's views into the fields of an activity and routes taps on five
 * views to its step methods: submitting the phone number, resending the code, submitting the code,
 * choosing SMS validation and resetting the password. The constructor looks up every view from the
 * given root and fails at once if a required one is absent or of the wrong type. The five
 * clickable views are also kept in private fields, because unbind needs them to detach their
 * listeners after it has nulled the activity's fields. unbind may run once per binding; a second
 * call throws.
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

public class ForgotPasswordActivity_ViewBinding<T extends ForgotPasswordActivity> implements Unbinder {
  /**
   * Activity being bound; it is set to null at the end of unbind, and a null here is how a
   * repeated unbind is detected.
   */
  protected T target;

  /**
   * Kept only so unbind can remove the click listener; the activity's own field for the same view
   * is nulled separately.
   */
  private View viewSubmitPhone;

  private View viewSmsValidate;

  private View viewSubmitValidate;

  private View viewSendValidateLeftTime;

  private View viewSubmit;

  @UiThread
  public ForgotPasswordActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an IllegalStateException naming the quoted field when the id
    // is not in the layout. A layout change that drops a view therefore fails here rather than
    // later with a null.
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
    target.ivClearPhone = Utils.findRequiredViewAsType(source, R.id.iv_clear_phone, "field 'ivClearPhone'", ImageView.class);
    // One lookup serves both the field and the listener; castView checks the type separately so
    // its error message can name just the field.
    view = Utils.findRequiredView(source, R.id.tv_submit_phone, "field 'tvSubmitPhone' and method 'onSubmitPhone'");
    target.tvSubmitPhone = Utils.castView(view, R.id.tv_submit_phone, "field 'tvSubmitPhone'", TextView.class);
    viewSubmitPhone = view;
    // The debouncing listener ignores clicks that arrive before the main thread has re-enabled it
    // after the previous click, so a rapid double tap calls onSubmitPhone once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSubmitPhone();
      }
    });
    target.llStepInputPhone = Utils.findRequiredViewAsType(source, R.id.ll_step_input_phone, "field 'llStepInputPhone'", LinearLayout.class);
    target.tvVoiceTip = Utils.findRequiredViewAsType(source, R.id.tv_voice_tip, "field 'tvVoiceTip'", TextView.class);
    target.etValidate = Utils.findRequiredViewAsType(source, R.id.et_validate, "field 'etValidate'", EditText.class);
    // The countdown text view is also the resend button; its taps go to resend whatever it is
    // currently showing.
    view = Utils.findRequiredView(source, R.id.tv_send_validate_left_time, "field 'tvSendValidateLeftTime' and method 'resend'");
    target.tvSendValidateLeftTime = Utils.castView(view, R.id.tv_send_validate_left_time, "field 'tvSendValidateLeftTime'", TextView.class);
    viewSendValidateLeftTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.resend();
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
    view = Utils.findRequiredView(source, R.id.tv_sms_validate, "field 'tvSmsValidate' and method 'onSmsValidate'");
    target.tvSmsValidate = Utils.castView(view, R.id.tv_sms_validate, "field 'tvSmsValidate'", TextView.class);
    viewSmsValidate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSmsValidate();
      }
    });
    target.llStepInputValidate = Utils.findRequiredViewAsType(source, R.id.ll_step_input_validate, "field 'llStepInputValidate'", LinearLayout.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    target.ivClearPassword = Utils.findRequiredViewAsType(source, R.id.iv_clear_password, "field 'ivClearPassword'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_submit, "field 'tvSubmit' and method 'onReset'");
    target.tvSubmit = Utils.castView(view, R.id.tv_submit, "field 'tvSubmit'", TextView.class);
    viewSubmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onReset();
      }
    });
    target.llStepInputName = Utils.findRequiredViewAsType(source, R.id.ll_step_input_name, "field 'llStepInputName'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.etPhone = null;
    target.ivClearPhone = null;
    target.tvSubmitPhone = null;
    target.llStepInputPhone = null;
    target.tvVoiceTip = null;
    target.etValidate = null;
    target.tvSendValidateLeftTime = null;
    target.tvSubmitValidate = null;
    target.tvSmsValidate = null;
    target.llStepInputValidate = null;
    target.etPassword = null;
    target.ivClearPassword = null;
    target.tvSubmit = null;
    target.llStepInputName = null;

    // Listeners are removed because each anonymous listener holds the final target parameter;
    // leaving them attached would keep the activity reachable from its views.
    viewSubmitPhone.setOnClickListener(null);
    viewSubmitPhone = null;
    viewSendValidateLeftTime.setOnClickListener(null);
    viewSendValidateLeftTime = null;
    viewSubmitValidate.setOnClickListener(null);
    viewSubmitValidate = null;
    viewSmsValidate.setOnClickListener(null);
    viewSmsValidate = null;
    viewSubmit.setOnClickListener(null);
    viewSubmit = null;

    this.target = null;
  }
}
