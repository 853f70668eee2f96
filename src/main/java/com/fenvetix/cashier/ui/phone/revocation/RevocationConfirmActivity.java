/*
 * Asks the user to re-enter their password before a transaction is revoked, showing the phone
 * number of the signed-in user. The password's length is checked locally, then the password is
 * formatted and checked by the service on a background thread. On success the same incoming
 * intent, with all its extras, is sent on to RevocationPaymentActivity. Handler messages show and
 * hide a "verifying" dialog and pass a BaseInfo result to dealResult. The payment SDK is exited
 * when this screen is destroyed.
 */
package com.fenvetix.cashier.ui.phone.revocation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvetix.cashier.alarm.TaskRegistry;
import com.fenvetix.cashier.alarm.client.ServiceClient;
import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.model.BaseInfo;
import com.fenvetix.cashier.model.ResponseResult;
import com.fenvetix.cashier.pin.PinFormatter;
import com.fenvetix.cashier.util.StringUtils;
import com.fenvetix.cashier.ui.BaseActivity;
import com.fenvetix.cashier.ui.component.BtnWithTopLine;
import com.fenvetix.cashier.ui.custom.CustomDialog;
import com.fenvetix.cashier.ui.custom.DialogCreator;
import com.fenvetix.cashier.ui.phone.common.ProtocalActivity;

public class RevocationConfirmActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText cancelPwd;// 密码输入框
	private TextView cancelPhone;// 手机号码
	private CustomDialog verifyingDialog;

	/**
	 * Message codes read by handleMessage; a DEALLING_RESULT message must carry a BaseInfo in
	 * message.obj.
	 */
	final private int DEALLING_RESULT = 0;
	final private int SHOW_VERIFYING = 1;
	final private int HIDE_VERIFYING = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout("fenvetix_activity_shoudan_collections_cancel_psw_input"));
		initUI();
	}

	@Override
	protected void initUI() {
		super.initUI();
		navigationBar.setTitle("撤销交易");
		navigationBar.setActionBtnText("帮助");
		navigationBar.setOnActionClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProtocalActivity(ProtocalActivity.EProtocalType.COLLECTION_CANCEL_HELP);
			}
		});

		BtnWithTopLine nextBtn = this
				.findViewById(getId("shoudan_cancel_pwd_next"));
		nextBtn.setBtnText("确定");
		nextBtn.setBtnTextSize(20);
		nextBtn.setOnClickListener(this);
		cancelPwd = findViewById(getId("shoudan_cancel_pwd"));
		cancelPhone = findViewById(getId("tv_phone"));
		// The phone number is read from the shared AppConfig.userInfo, so that must be set before
		// this screen starts.
		cancelPhone.setText(AppConfig.userInfo.phone);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The password field is cleared whenever the screen comes back to the foreground, for
		// example after returning from the payment screen.
		cancelPwd.setText("");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == getId("shoudan_cancel_pwd_next")) {
			String pwd = cancelPwd.getText().toString();
			// Only lengths from 6 to 20 go on to verification: a 5-character or 21-character entry
			// shows the range message and clears the field.
			if (pwd.length() == 0) {
				this.showToast("您还没有输入密码");
				cancelPwd.setText("");
			} else {
				if (pwd.length() < 6 || pwd.length() > 20) {
					this.showToast("请输入6-20位密码");
					cancelPwd.setText("");
				} else
					pwdVerified(pwd);// 密码验证
			}
		} else if (v.getId() == getId("reset_pwd")) {
		}
	}

	private void pwdVerified(final String pwd) {
		// Runs on a named worker thread so the network call stays off the UI thread; the progress
		// bar is hidden in finally for success, error codes and exceptions alike.
		TaskRegistry.startThread("PwdVerified", new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				try {
					ResponseResult result = ServiceClient.getInstance().verifyPassword(
							PinFormatter.create(1).formatPin(pwd));
					// "0000" is the only success code; any other code shows the server's message
					// instead.
					if ("0000".equals(result.code)) {
						runOnUiThread(new Runnable() {
							public void run() {
								// The caller's intent is reused, so its extras carry over;
								// startActivity is posted back to the UI thread.
								Intent intent = getIntent();
								intent.setClass(
										RevocationConfirmActivity.this,
										RevocationPaymentActivity.class);
								startActivity(intent);
							}
						});

					} else
						showToast(result.message);
				} catch (Exception e) {
					// Any exception, including one from a null result, is reported with the same
					// network-timeout message.
					StringUtils.printException(e);
					showToast("网络链接超时");
				} finally {
					hideProgressBar();
				}
			}
		});
	}

	/**
	 * On success a new RevocationInfo is put under "trans_info" on the caller's intent before
	 * moving on; on failure a confirm dialog shows the result's message.
	 */
	private void dealResult(BaseInfo result) {
		if (result.isSuccess()) {
			Intent intent = this.getIntent();
			intent.putExtra("trans_info", new RevocationInfo());
			intent.setClass(RevocationConfirmActivity.this,
					RevocationPaymentActivity.class);
			startActivity(intent);
		} else {
			DialogCreator.createConfirmDialog(this, "确认",
					result.getMessage()).show();
		}
	}

	// 显示正在验证对话框
	private void verifyingPwd() {
		defaultHandler.sendEmptyMessage(SHOW_VERIFYING);
	}

	private void hideVerifying() {
		defaultHandler.sendEmptyMessage(HIDE_VERIFYING);
	}

	protected void showProtocalActivity(ProtocalActivity.EProtocalType type) {
		Intent i = new Intent();
		i.setClass(this, ProtocalActivity.class);
		i.putExtra("protocalKey", type);
		this.startActivity(i);
	}

	@Override
	public boolean handleMessage(Message message) {
		switch (message.what) {
		case DEALLING_RESULT:
			dealResult((BaseInfo) message.obj);
			break;
		case SHOW_VERIFYING:
			// The dialog is created once and reused, and it is shown only when not already
			// visible, so repeated SHOW messages do not stack dialogs.
			if (verifyingDialog == null) {
				verifyingDialog = DialogCreator
						.createDialogWithMessage(this, "正在验证密码...");
			}
			if (!verifyingDialog.isShowing())
				verifyingDialog.show();
			break;
		case HIDE_VERIFYING:
			if (verifyingDialog != null && verifyingDialog.isShowing())
				verifyingDialog.dismiss();
			break;
		default:
			break;
		}
		// After its own handling every message is still passed to the base class.
		return super.handleMessage(message);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		fenvetixPayment.exitSDK();
	}

	@Override
	protected void cancelClick() {
		usrCancel();
	}
}
