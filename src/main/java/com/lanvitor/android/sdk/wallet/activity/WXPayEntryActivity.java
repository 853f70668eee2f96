/*
 * Receives WeChat Pay callbacks. onResume and onNewIntent pass the incoming intent to the IWXAPI
 * from PayUtils, which calls back onReq or onResp on this activity. The payment id taken from the
 * request or response extData is shared through the payId field. onResp reports success, cancel or
 * failure for that id to PaymentInfo, then unregisters the API and finishes.
 */
package com.lanvitor.android.sdk.wallet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanvitor.android.sdk.wallet.api.model.PaymentInfo;
import com.lanvitor.android.sdk.wallet.helper.PayUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private IWXAPI wxApi;
	private Integer payId = null;
	private Intent handledIntent = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		wxApi = PayUtils.getWxApi();
		// Comparing against the last handled intent keeps a later resume from handling the same
		// intent a second time.
		if (getIntent() != handledIntent) {
			handledIntent = getIntent();
			wxApi.handleIntent(getIntent(), this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		setIntent(intent);
		handledIntent = intent;
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		if (req != null && req instanceof PayReq) {
			PayReq payReq = (PayReq) req;
			if (!TextUtils.isEmpty(payReq.extData)) {
				try {
					// A non-numeric extData is logged and leaves payId unchanged.
					payId = Integer.parseInt(payReq.extData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void onResp(BaseResp resp) {
		// A pay result echoes the request code sent in PayReq.extData.
		if (resp instanceof PayResp && ((PayResp) resp).extData != null && ((PayResp) resp).extData.matches("-?\\d+")) {
			payId = Integer.valueOf(((PayResp) resp).extData);
		}
		// payId can still be null here when neither the request nor the response carried a numeric
		// extData.
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				PaymentInfo.getInstance().notifyAllPaymentIsSuccess(payId);
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				PaymentInfo.getInstance().notifyAllPaymentIsCanceled(payId);
				break;
			// Every error code other than OK and user cancel is reported as a failure.
			default:
				PaymentInfo.getInstance().notifyAllPaymentIsFailed(payId);
				break;
		}

		if (wxApi != null) {
			wxApi.unregisterApp();
			wxApi = null;
		}
		finish();
	}
}
