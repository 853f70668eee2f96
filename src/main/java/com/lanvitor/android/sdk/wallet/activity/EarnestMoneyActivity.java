/*
 * Lists the deposit accounts and reloads the list from the API on every resume, so returning from
 * a top-up or withdrawal shows fresh figures. The account type arrives as a nullable Boolean
 * extra. For enterprise accounts, onCreate fetches the corporate bind status once and keeps it in
 * a field. A withdrawal tap builds PayUtils parameters from that state and starts the auth flow.
 * Enterprise accounts supply the password flag and bind status, and personal accounts supply the
 * root view.
 */
package com.lanvitor.android.sdk.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.lanvitor.android.sdk.wallet.WalletResources;
import com.lanvitor.android.sdk.wallet.adapter.EarnestMoneyAdapter;
import com.lanvitor.android.sdk.wallet.helper.ErrorHandler;
import com.lanvitor.android.sdk.wallet.helper.PayUtils;
import com.lanvitor.android.sdk.wallet.model_helper.WalletDataManager;
import com.lanvitor.android.sdk.wallet.network.ApiClient;
import com.lanvitor.android.sdk.wallet.network.response_data.EarnestMoneyList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.ext.HttpFailureException;
import retrofit2.ext.bean.StdResponse;

/**
 * 押金 (保证金) 账户列表: 每个账户的余额、冻结金额, 明细、充值和提现; 提现先走授权流程
 */
public class EarnestMoneyActivity extends BaseActivity2 implements EarnestMoneyAdapter.EarnestMoneyListener {
    private static final String KEY_IS_ENTERPRISE = "KEY_IS_ENTERPRISE";
    /**
     * null: 账户类型未知, 提现不可用
     */
    private Boolean isEnterprise;
    /**
     * Stays -1 until the bind-status request answers. It remains -1 for non-enterprise users and
     * when the request fails, and onWithdraw passes whatever value it holds.
     */
    private int bindStatus = -1;
    private EarnestMoneyAdapter adapter;

    /**
     * @param isEnterprise null 表示账户类型未知
     */
    public static void start(Context context, Boolean isEnterprise) {
        Intent intent = new Intent(context, EarnestMoneyActivity.class);
        // A Boolean object, possibly null, is stored as a Serializable extra, which is why
        // onCreate reads it back with getSerializableExtra.
        intent.putExtra(KEY_IS_ENTERPRISE, isEnterprise);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(WalletResources.Layout.walletsdk_activity_earnest_money);
        isEnterprise = (Boolean) getIntent().getSerializableExtra(KEY_IS_ENTERPRISE);
        findView(WalletResources.Id.iv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView listView = (RecyclerView) findView(WalletResources.Id.earnest_money_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        // The first argument is true whenever the account type is known, whether enterprise or
        // personal.
        adapter = new EarnestMoneyAdapter(isEnterprise != null, this);
        listView.setAdapter(adapter);
        // Boolean.TRUE.equals avoids unboxing a null isEnterprise.
        if (Boolean.TRUE.equals(isEnterprise)) {
            ApiClient.getApi().getBindStatus().enqueue(new Callback<StdResponse<JsonObject>>() {
                @Override
                public void onResponse(Call<StdResponse<JsonObject>> call, Response<StdResponse<JsonObject>> response) {
                    if (response.body() != null && response.body().getData() != null) {
                        // Set only when both body and data exist; otherwise the earlier value,
                        // initially -1, is kept.
                        bindStatus = response.body().getData().get("bindStatus").getAsInt();
                    }
                }

                @Override
                public void onFailure(Call<StdResponse<JsonObject>> call, Throwable t) {
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ApiClient.getApi().getEarnestMoneyList().enqueue(new Callback<StdResponse<EarnestMoneyList>>() {
            @Override
            public void onResponse(Call<StdResponse<EarnestMoneyList>> call, Response<StdResponse<EarnestMoneyList>> response) {
                StdResponse<EarnestMoneyList> body = response.body();
                // A non-2xx status, empty body or null data are all wrapped in an
                // HttpFailureException so ErrorHandler shows the same message as for a network
                // failure.
                if (!response.isSuccessful() || body == null || body.getData() == null) {
                    ErrorHandler.showError(new HttpFailureException(response), "获取押金信息失败");
                    return;
                }
                adapter.setItems(body.getData().list);
            }

            @Override
            public void onFailure(Call<StdResponse<EarnestMoneyList>> call, Throwable t) {
                ErrorHandler.showError(t, "获取押金信息失败");
            }
        });
    }

    @Override
    public void onWithdraw(EarnestMoneyList.EarnestMoneyItem item) {
        // Unknown account type: the tap does nothing.
        if (isEnterprise == null) {
            return;
        }
        PayUtils.ParamsBuilder params = new PayUtils.ParamsBuilder(isEnterprise);
        // isEnterprise is non-null at this point, so auto-unboxing cannot throw.
        if (isEnterprise) {
            params.setEnterpriseParams(WalletDataManager.getInstance().getWalletInfo().isHasPassword(), bindStatus);
        } else {
            params.setRootView(findView(WalletResources.Id.root));
        }
        PayUtils.startAuthFlow(this, params.setEarnestItem(item));
    }
}
