/*
 * Single-field editor for one profile value, chosen by the integer extra "requst_code": 1 edits
 * the name, 2 edits the phone with a phone keyboard, and any other value saves the text as the
 * intro. The starting text comes from the "orginal_data" extra. Submitting, from the top bar's
 * right action or the keyboard's done key, sends the value as a one-entry map to updateProfile. On
 * success the activity finishes with RESULT_OK and no result data, and on failure it stays open
 * showing the error.
 */
package com.lanvitor.auctioncloud.ui.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanvitor.android.sdk.auction.helper.subscriber.SimpleCallback;
import com.lanvitor.android.sdk.auction.segment.TopBarView;
import com.lanvitor.android.utils.ToastUtils;
import com.lanvitor.auctioncloud.api2.AccountApi;
import com.lanvitor.auctioncloud.ui.BaseCloudActivity;
import com.lanvitor.auctioncloud.util.UiHelper;
import com.lanvitor.cloud.yuntongpai.R;

import java.util.HashMap;
import java.util.Map;

public class EditActivity extends BaseCloudActivity {

  @BindView(R.id.top_bar)         TopBarView topBar;
  @BindView(R.id.et_input)        EditText   etInput;
  @BindView(R.id.tv_left)         TextView   tvLeft;
  @BindView(R.id.iv_clear)        ImageView  ivClear;
  /**
   * The code defaults to 1 when the extra is absent, so an unset code edits the name.
   */
  private int      requestCode;
  private String   originalData;
  private AccountApi repository = new AccountApi();

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_edit);
    ButterKnife.bind(this);

    requestCode = getIntent().getIntExtra("requst_code", 1);
    originalData = getIntent().getStringExtra("orginal_data");

    initView();
  }

  private void initView() {
    topBar.setRightRunnable(new Runnable() {
      @Override public void run() {
        submitEdit();
      }
    });

    // Only code 3 switches the field to five lines with a 1000-character limit and shows tvLeft;
    // tvLeft is hidden for every other code.
    if (requestCode == 3) {
      topBar.setTitleText("简介");
      tvLeft.setVisibility(View.VISIBLE);
      etInput.setSingleLine(false);
      etInput.setPadding(10, 10, 10, 40);
      etInput.setLines(5);
      etInput.setFilters(new InputFilter[] {
          // 最大1000个字
          new InputFilter.LengthFilter(1000)
      });
    } else {
      tvLeft.setVisibility(View.GONE);
      topBar.setTitleText("用户名");
      // The title is set to the name title first and replaced only for code 2, so codes other than
      // 2 and 3 keep the name title.
      if (requestCode == 2) {
        topBar.setTitleText("手机号");
        etInput.setInputType(InputType.TYPE_CLASS_PHONE);
      }
    }

    etInput.setText(originalData);
    etInput.requestFocus();
    etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns false even after submitting, so the editor's default handling of the done action
        // still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          submitEdit();
        }
        return false;
      }
    });
    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(etInput, 0);
    UiHelper.connectEditTextAndClearButton(etInput, ivClear);
  }

  private void submitEdit() {
    String input = etInput.getText().toString();
    // Empty input is rejected locally with a toast and no request is made; whitespace-only text
    // counts as non-empty and is sent.
    if (TextUtils.isEmpty(input)) {
      ToastUtils.show("请填写修改数据");
      return;
    }

    // The map key is chosen by code: 1 gives "name", 2 gives "phone", and anything else gives
    // "intro".
    Map<String, Object> params = new HashMap<>();
    if (requestCode == 1) {
      params.put("name", input);
    } else if (requestCode == 2) {
      params.put("phone", input);
    } else {
      params.put("intro", input);
    }

    repository.updateProfile(params, new SimpleCallback<Void>(this) {
      @Override public void onNext(Void aVoid) {
        setResult(RESULT_OK, null);
        finish();
      }

      // Calls super first so that SimpleCallback's own error handling runs, then shows the
      // server's message; the screen stays open for another try.
      @Override public void onError(String text, @Nullable Throwable e) {
        super.onError(text, e);
        ToastUtils.show(text);
      }
    });
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Drops the repository's pending requests when the screen is destroyed.
    repository.unsubscribeAll();
  }
}
