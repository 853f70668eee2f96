/*
 * Offers two choices. The personal option opens a router URL right away. The corporate option
 * first asks the API for the bind status, then opens the URL PayUtils derives from it. On the
 * corporate path, every failure except a transport failure ends without feedback.
 */
package com.lanvitor.android.sdk.wallet.activity;

import android.os.Bundle;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.wallet.WalletResources;
import com.lanvitor.android.sdk.wallet.helper.ErrorHandler;
import com.lanvitor.android.sdk.wallet.helper.PayUtils;
import com.lanvitor.android.sdk.wallet.network.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.ext.bean.StdResponse;

/**
 * 企业用户选择账户: 对公账户 (按绑定状态打开修改/转账验证/审核页) 或个人银行卡列表
 */
public class SelectAccountTypeActivity extends BaseActivity2 implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(WalletResources.Layout.walletsdk_activity_select_account_type);
        findView(WalletResources.Id.iv_cancel).setOnClickListener(this);
        findView(WalletResources.Id.tv_business).setOnClickListener(this);
        findView(WalletResources.Id.tv_personal).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == WalletResources.Id.iv_cancel) {
            finish();
        } else if (id == WalletResources.Id.tv_personal) {
            // The same helper is called with 1 and a fixed status of 0, versus 0 and the fetched
            // status for the corporate option, so no request is needed here.
            Router.open(this, PayUtils.getBusinessAccountUrl(1, 0));
        } else if (id == WalletResources.Id.tv_business) {
            ApiClient.getApi().getBindStatus().enqueue(new Callback<StdResponse<JsonObject>>() {
                @Override
                public void onResponse(Call<StdResponse<JsonObject>> call, Response<StdResponse<JsonObject>> response) {
                    // A non-2xx response is treated like an empty body, so the checks below return
                    // silently instead of showing an error.
                    StdResponse<JsonObject> body = response.isSuccessful() ? response.body() : null;
                    JsonObject data = body != null ? body.getData() : null;
                    JsonElement bindStatus = data != null ? data.get("bindStatus") : null;
                    // A missing or JSON-null bindStatus opens nothing and shows no toast.
                    if (bindStatus == null || bindStatus.isJsonNull()) {
                        return;
                    }
                    String url = PayUtils.getBusinessAccountUrl(0, bindStatus.getAsInt());
                    // A null URL from PayUtils is skipped, leaving the user on this screen.
                    if (url != null) {
                        Router.open(SelectAccountTypeActivity.this, url);
                    }
                }

                @Override
                public void onFailure(Call<StdResponse<JsonObject>> call, Throwable t) {
                    // Only transport failures reach here, and only they show a toast.
                    ErrorHandler.showError(t, "获取账户状态失败");
                }
            });
        }
    }
}
