/*
 * Shows the settlement bank name from the cached wallet info. When the collect button is tapped,
 * it fetches a secret from the payment API and starts the cashier payment with it. A loading
 * dialog covers the request and is dismissed on both response and failure. The business listener
 * then refreshes wallet info on success and turns failures, timeouts and interruptions into
 * toasts.
 */
package com.lanvitor.android.sdk.wallet.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvetix.cashier.ui.core.BusinessCode;
import com.fenvetix.cashier.ui.core.BusinessListener;
import com.fenvetix.cashier.ui.core.FenvetixPayment;
import com.google.gson.JsonObject;
import com.lanvitor.android.sdk.wallet.WalletResources;
import com.lanvitor.android.sdk.wallet.dialogs.LoadingDialog;
import com.lanvitor.android.sdk.wallet.helper.ErrorHandler;
import com.lanvitor.android.sdk.wallet.helper.StringUtils;
import com.lanvitor.android.sdk.wallet.model_helper.WalletDataManager;
import com.lanvitor.android.sdk.wallet.model_helper.items.MyWalletInfo;
import com.lanvitor.android.sdk.wallet.network.ApiClient;
import com.lanvitor.android.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.ext.bean.StdResponse;

/**
 * POS 收款 (已开通): 显示结算银行卡, 收款交给收银台
 */
public class CollectActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * Created once in onCreate and reused for every collect tap.
     */
    private LoadingDialog loadingDialog;

    /**
     * Kept in a final field so every startPayment call gets the same listener instance.
     */
    private final BusinessListener businessListener = new BusinessListener() {
        @Override
        public void onBusinessSucceed(BusinessCode code, String result) {
            // Reloads wallet info after a successful collection, passing null as the argument.
            WalletDataManager.getInstance().loadWalletInfo(null);
        }

        @Override
        public void onBusinessFailed(BusinessCode code, String result, String resultNote) {
            // Blank notes are skipped so no empty toast appears.
            if (!StringUtils.isBlank(resultNote)) {
                ToastUtils.show(resultNote);
            }
        }

        @Override
        public void onBusinessTimeout(BusinessCode code) {
            ToastUtils.show("收款超时");
        }

        @Override
        public void onInterrupted(BusinessCode code, int errorCode, String message) {
            if (!StringUtils.isBlank(message)) {
                ToastUtils.show(message);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(WalletResources.Layout.walletsdk_activity_collect);
        // Reads whatever wallet info WalletDataManager already holds; no request is made here.
        MyWalletInfo walletInfo = WalletDataManager.getInstance().getWalletInfo();
        ((TextView) findView(WalletResources.Id.tv_pos_bank)).setText(walletInfo.getPosBankName());
        findView(WalletResources.Id.iv_cancel).setOnClickListener(this);
        findView(WalletResources.Id.tv_collect).setOnClickListener(this);
        loadingDialog = new LoadingDialog(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == WalletResources.Id.iv_cancel) {
            finish();
            return;
        }
        // Only iv_cancel and tv_collect have this listener, so any click that reaches this point
        // is the collect path.
        loadingDialog.show();
        ApiClient.getApi().getPosRegisterParams().enqueue(new Callback<StdResponse<JsonObject>>() {
            @Override
            public void onResponse(Call<StdResponse<JsonObject>> call, Response<StdResponse<JsonObject>> response) {
                // Dismissed before the result checks so the dialog closes on every response,
                // including unusable ones.
                loadingDialog.dismiss();
                StdResponse<JsonObject> body = response.body();
                JsonObject data = body == null ? null : body.getData();
                // A missing body, missing data, absent "secret" key or JSON null all end in the
                // same toast; for example {"secret": null} stops here instead of failing in
                // getAsString().
                if (data == null || data.get("secret") == null || data.get("secret").isJsonNull()) {
                    ToastUtils.show("获取参数失败");
                    return;
                }
                String secret = data.get("secret").getAsString();
                // Uses CollectActivity.this because this here is the Retrofit callback.
                FenvetixPayment.getInstance().startPayment(CollectActivity.this, businessListener, secret);
            }

            @Override
            public void onFailure(Call<StdResponse<JsonObject>> call, Throwable t) {
                loadingDialog.dismiss();
                ErrorHandler.showError(t, "获取参数失败");
            }
        });
    }
}
