/*
 * Process-wide holder of wallet info, seeded from WalletPrefs and refreshed through
 * ApiClient.getWalletInfo. Each successful load replaces walletInfo, writes it back to prefs, then
 * notifies the caller's callback followed by every registered callback. When nothing is cached,
 * construction starts from MyWalletInfo.DEFAULT and begins a load, so getWalletInfo returns the
 * default until that load succeeds.
 */
package com.lanvitor.android.sdk.wallet.model_helper;

import android.support.annotation.NonNull;

import com.lanvitor.android.sdk.wallet.model_helper.items.MyWalletInfo;
import com.lanvitor.android.sdk.wallet.network.ApiClient;
import com.lanvitor.android.sdk.wallet.network.response_data.MyWalletInfoDTO;
import com.lanvitor.android.sdk.wallet.store.WalletPrefs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.ext.bean.StdResponse;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 钱包 数据获取类
 */
public final class WalletDataManager {

    /**
     * Created eagerly when the class is initialised, which may start a network request.
     */
    private static final WalletDataManager INSTANCE = new WalletDataManager();
    private MyWalletInfo walletInfo;
    /**
     * A copy-on-write list lets callbacks be registered while a load is iterating over it.
     */
    private final List<WalletInfoCallback<MyWalletInfo>> registeredCallbacks = new CopyOnWriteArrayList<>();

    public static WalletDataManager getInstance() {
        return INSTANCE;
    }

    private WalletDataManager() {
        walletInfo = WalletPrefs.getInstance().getMyWalletInfo();
        if (walletInfo == null) {
            walletInfo = MyWalletInfo.DEFAULT;
            loadWalletInfo(null);
        }
    }

    /**
     * 拉取钱包信息
     *
     * @param callback 拉取结果回调, 可为 null
     */
    public void loadWalletInfo(final WalletInfoCallback<MyWalletInfo> callback) {
        ApiClient.getApi()
                .getWalletInfo()
                .enqueue(new Callback<StdResponse<MyWalletInfoDTO>>() {
                    @Override
                    public void onResponse(Call<StdResponse<MyWalletInfoDTO>> call, Response<StdResponse<MyWalletInfoDTO>> response) {
                        // Any exception here, from a null body or data, the conversion, or a
                        // callback, goes to the caller's onError; registered callbacks hear
                        // nothing on failure, and one that throws stops those after it.
                        try {
                            // Assigned before saving, so getWalletInfo sees the new value even if
                            // a callback later throws.
                            walletInfo = new MyWalletInfo(response.body().getData());
                            WalletPrefs.getInstance().setMyWalletInfo(walletInfo);
                            if (callback != null) {
                                callback.onSuccess(WalletDataManager.this.walletInfo);
                            }
                            for (WalletInfoCallback<MyWalletInfo> registered : registeredCallbacks) {
                                registered.onSuccess(walletInfo);
                            }
                        } catch (Exception error) {
                            if (callback != null) {
                                callback.onError(error);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<StdResponse<MyWalletInfoDTO>> call, Throwable error) {
                        // On network failure walletInfo keeps its previous value and registered
                        // callbacks are not notified.
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                });
    }

    /**
     * 之后每次拉取成功都通知 callback
     */
    public void registerCallback(WalletInfoCallback<MyWalletInfo> callback) {
        registeredCallbacks.add(callback);
    }

    /**
     * Starts a load without a callback only when isPosActive() is false; registered callbacks
     * still receive the result.
     */
    public void refreshIfInactive() {
        if (!walletInfo.isPosActive()) {
            loadWalletInfo(null);
        }
    }

    @NonNull
    public MyWalletInfo getWalletInfo() {
        return walletInfo;
    }

}
