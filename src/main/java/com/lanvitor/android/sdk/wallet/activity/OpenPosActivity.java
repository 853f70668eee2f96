/*
 * Lets the user turn on POS payment collection through the FenvetixPayment cashier, or call a
 * service line. onCreate binds the views first and then takes the POS flag from the cached wallet
 * info. If that flag is false, it reloads the wallet info to pick up a newer value. refreshTipText
 * has to run after initView, because it writes to tipText. Tapping open fetches a "secret"
 * parameter from the API and hands it to FenvetixPayment.startPayment, whose results come back
 * through businessListener. A MERCHANT_REGISTER success sets posActive, and posActive then blocks
 * any further open attempts.
 */
package com.lanvitor.android.sdk.wallet.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.fenvetix.cashier.ui.core.BusinessCode;
import com.fenvetix.cashier.ui.core.BusinessListener;
import com.fenvetix.cashier.ui.core.FenvetixPayment;
import com.lanvitor.android.sdk.wallet.WalletResources;
import com.lanvitor.android.sdk.wallet.dialogs.LoadingDialog;
import com.lanvitor.android.sdk.wallet.helper.ErrorHandler;
import com.lanvitor.android.sdk.wallet.helper.StringUtils;
import com.lanvitor.android.sdk.wallet.model_helper.WalletDataManager;
import com.lanvitor.android.sdk.wallet.model_helper.WalletInfoCallback;
import com.lanvitor.android.sdk.wallet.model_helper.items.MyWalletInfo;
import com.lanvitor.android.sdk.wallet.network.ApiClient;
import com.lanvitor.android.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.ext.bean.StdResponse;

/**
 * 开通收款的pos
 */
public class OpenPosActivity extends BaseActivity2 implements View.OnClickListener{

    // 是否开通了pos机
    private boolean posActive = false;

    private final String servicePhone = "4000000000";
    private View callButton;
    private View openButton;
    private TextView tipText;
    private View cancelButton;
    /**
     * Shown while the register parameters are requested. It is dismissed in both the response and
     * failure callbacks, so it never outlives the request.
     */
    private LoadingDialog loadingDialog;
    private final String TAG = "OpenPosActivity";
    /**
     * Ties the CALL_PHONE permission request in onClick to the check in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CALL_PHONE = 1;

    /**
     * Callbacks from the Fenvetix cashier. Only MERCHANT_REGISTER success changes state; failures
     * and interrupts show their message only when it is non-blank.
     */
    private BusinessListener businessListener = new BusinessListener() {

        @Override
        public void onBusinessSucceed(BusinessCode bCode, String result) {
            Log.i(TAG,"onBusinessSucceed,bCode="+bCode+" param="+result);
            if(BusinessCode.MERCHANT_REGISTER.equals(bCode)){
                ToastUtils.show("开通POS机收款成功");
                // Reloads the shared wallet info with no callback so that other readers see the
                // new POS state. The local flag is set directly rather than waiting for that load.
                WalletDataManager.getInstance().loadWalletInfo(null);
                posActive = true;
                refreshTipText();
            }
        }

        @Override
        public void onBusinessFailed(BusinessCode bCode, String result, String resultNote) {
            Log.i(TAG,"onBusinessFailed,bCode="+bCode+" param="+result+" errMsg="+resultNote);
            if(!StringUtils.isBlank(resultNote)){
                ToastUtils.show(resultNote);
            }
        }

        @Override
        public void onBusinessTimeout(BusinessCode bCode) {
            Log.i(TAG,"onBusinessTimeout,bCode="+bCode);
            // Unlike failures and interrupts, a timeout always shows a message. None of these
            // three cases changes posActive.
            ToastUtils.show(getString(WalletResources.string.opera_timeout));
        }

        @Override
        public void onInterrupted(BusinessCode bCode, int state, String result) {
            Log.i(TAG,"onInterrupted,bCode="+bCode+" code="+state+" err="+result);
            if(!StringUtils.isBlank(result)){
                ToastUtils.show(result);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(WalletResources.layout.walletsdk_activity_open_pos);
        initView();
        // The cached value is used first, so the tip is already correct when the cache says the
        // POS is active.
        posActive = WalletDataManager.getInstance().getWalletInfo().isPosActive();
        if(!posActive){
            // Only a false flag triggers a reload. On success, the flag and tip are updated from
            // the fresh MyWalletInfo. On error, the cached value and its text stay.
            WalletDataManager.getInstance().loadWalletInfo(new WalletInfoCallback() {
                @Override
                public void onSuccess(Object data) {
                    MyWalletInfo walletInfo = (MyWalletInfo) data;
                    posActive = walletInfo.isPosActive();
                    refreshTipText();
                }

                @Override
                public void onError(Throwable e) {

                }
            });
        }
        // Runs at once with the cached flag. The reload callback above may overwrite the text
        // later.
        refreshTipText();
    }

    private void refreshTipText() {
        if(posActive) {
            tipText.setText("第三方绑定用户已开通商户");
        }else{
            tipText.setText("您尚未开通示例POS机收款功能");
        }
    }

    private void initView(){
        callButton = findViewById(WalletResources.id.tv_call);
        callButton.setOnClickListener(this);
        openButton = findViewById(WalletResources.id.tv_open);
        openButton.setOnClickListener(this);
        tipText = (TextView) findViewById(WalletResources.id.tv_tip);
        cancelButton = findViewById(WalletResources.id.iv_cancel);
        cancelButton.setOnClickListener(this);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("正在获取数据");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == WalletResources.id.iv_cancel){
            finish();
        }
        else if(id == WalletResources.id.tv_call) {
            Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + servicePhone));
            // ACTION_CALL needs CALL_PHONE; without the permission the tap asks for it, and the
            // call is made once it is granted.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                startActivity(dialIntent);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
            }
        }else if(id == WalletResources.id.tv_open){
            // When already active, shows the same text as the tip and sends no request, so
            // registration is not started twice.
            if(posActive){
                ToastUtils.show("第三方绑定用户已开通商户");
                return;
            }
            loadingDialog.show();
            ApiClient.getApi().getPosRegisterParams().enqueue(new Callback<StdResponse<JsonObject>>() {
                @Override
                public void onResponse(Call<StdResponse<JsonObject>> call, Response<StdResponse<JsonObject>> response) {
                    loadingDialog.dismiss();
                    StdResponse<JsonObject> body = response.body();
                    JsonObject data = body == null ? null : body.getData();
                    // A missing body, missing data, or an absent or JSON-null "secret" all count
                    // as failure and get the same toast. This way getAsString is only reached when
                    // a value is present.
                    if (data == null || !data.has("secret") || data.get("secret").isJsonNull()) {
                        ToastUtils.show("获取参数失败");
                        return;
                    }
                    String params = data.get("secret").getAsString();
                    // The secret string is passed unchanged as the payment parameters. The outcome
                    // arrives in businessListener, not here.
                    FenvetixPayment.getInstance().startPayment(OpenPosActivity.this, businessListener, params);
                }

                @Override
                public void onFailure(Call<StdResponse<JsonObject>> call, Throwable t) {
                    loadingDialog.dismiss();
                    ErrorHandler.showError(t,"获取参数失败");
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The call button's request granted: the tap goes ahead with the call.
        if (requestCode == REQUEST_CALL_PHONE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Runs the click path again with callButton. The intent is rebuilt, passes the
            // permission check this time, and starts the call. A denied or empty result does
            // nothing.
            onClick(callButton);
        }
    }
}
