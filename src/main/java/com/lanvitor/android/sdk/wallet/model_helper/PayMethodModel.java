/*
 * Holds the pay methods for one scene and business type, fetched through ApiClient.getPayMethods,
 * and orders them so the last saved method comes first. fetchPayMethods refills the list and
 * extraChannel on each response with a body and re-arms pendingSort. getPayMethods applies that
 * sort lazily, once per fetch, and returns a copy. saveDefaultPayMethod writes the choice to
 * WalletPrefs, which findDefaultIndex reads when sorting.
 */
package com.lanvitor.android.sdk.wallet.model_helper;

import com.lanvitor.android.sdk.wallet.model_helper.items.PayMethodInfo;
import com.lanvitor.android.sdk.wallet.network.ApiClient;
import com.lanvitor.android.sdk.wallet.network.response_data.PayMethodListDTO;
import com.lanvitor.android.sdk.wallet.store.WalletPrefs;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.ext.HttpFailureException;
import retrofit2.ext.bean.StdResponse;

public final class PayMethodModel {

    private final String scene;
    private final String businessType;
    /**
     * Taken from the last response with data; a response whose data is null leaves the previous
     * value.
     */
    private PayMethodListDTO.ExtraChannel extraChannel;
    private final List<PayMethodInfo> payMethods = new ArrayList<>();
    /**
     * True until getPayMethods has sorted the current list; starting true makes the first read
     * sort.
     */
    private boolean pendingSort = true;

    public PayMethodModel(String scene, String businessType) {
        this.scene = scene;
        this.businessType = businessType;
    }

    public String getBusinessType() {
        return businessType;
    }

    public PayMethodListDTO.ExtraChannel getExtraChannel() {
        return extraChannel;
    }

    /**
     * Returns a copy, so callers cannot reorder the held list; before any fetch succeeds it is
     * empty.
     */
    public List<PayMethodInfo> getPayMethods() {
        sortDefaultFirst();
        return new ArrayList<>(payMethods);
    }

    /**
     * 拉取支付方式
     *
     * @param payMethodInfoCallback 拉取结果回调
     * @param adCallback            广告渠道回调
     */
    public void fetchPayMethods(final WalletInfoCallback<Void> payMethodInfoCallback,
                                final PayMethodChangeListener<PayMethodListDTO.ADChannel> adCallback) {
        ApiClient.getApi()
                .getPayMethods(scene, businessType)
                .enqueue(new Callback<StdResponse<PayMethodListDTO>>() {
                    @Override
                    public void onResponse(Call<StdResponse<PayMethodListDTO>> call, Response<StdResponse<PayMethodListDTO>> response) {
                        StdResponse<PayMethodListDTO> body = response.body();
                        // With no body, the error callback gets an HttpFailureException and the
                        // list and extraChannel keep their previous contents.
                        if (body == null) {
                            if (payMethodInfoCallback != null) {
                                payMethodInfoCallback.onError(new HttpFailureException(response));
                            }
                            return;
                        }
                        // Each response with a body empties the list and re-arms the sort; with no
                        // items, the list stays empty.
                        pendingSort = true;
                        payMethods.clear();
                        PayMethodListDTO payMethodListDTO = body.getData();
                        if (payMethodListDTO != null) {
                            extraChannel = payMethodListDTO.extraChannel;
                        }
                        if (payMethodListDTO != null && payMethodListDTO.items != null) {
                            // Items whose conversion throws are skipped; for example, five items
                            // with one that throws leave four in the list.
                            for (PayMethodListDTO.PayMethodDTO payMethodDTO : payMethodListDTO.items) {
                                try {
                                    payMethods.add(new PayMethodInfo(payMethodDTO));
                                } catch (Exception ignored) {
                                }
                            }

                            // The ad channel is reported only when items is non-null, always with
                            // null as the old value.
                            if (adCallback != null) {
                                adCallback.onChanged(null, payMethodListDTO.adChannel);
                            }
                        }

                        if (payMethodInfoCallback != null) {
                            // Success carries no data; callers read the result through
                            // getPayMethods.
                            payMethodInfoCallback.onSuccess(null);
                        }
                    }

                    @Override
                    public void onFailure(Call<StdResponse<PayMethodListDTO>> call, Throwable error) {
                        if (payMethodInfoCallback != null) {
                            payMethodInfoCallback.onError(error);
                        }
                    }
                });
    }

    /**
     * Moves the saved method to index 0 and keeps the others in order: with [A, B, C] and C saved,
     * the list becomes [C, A, B]. The flag is cleared even when nothing matches, so a method saved
     * later only takes effect after the next fetch.
     */
    private void sortDefaultFirst() {
        if (pendingSort) {
            pendingSort = false;
            int defaultIndex = findDefaultIndex();
            if (defaultIndex >= 0) {
                PayMethodInfo defaultPayMethod = payMethods.remove(defaultIndex);
                payMethods.add(0, defaultPayMethod);
            }
        }
    }

    /**
     * Matches with equals against the method stored in WalletPrefs and returns the first match; -1
     * when nothing is stored or nothing matches.
     */
    private int findDefaultIndex() {
        PayMethodInfo defaultPayMethod = WalletPrefs.getInstance().getLastPayMethod();
        if (defaultPayMethod != null) {
            int loop = 0, size = payMethods.size();
            while (loop < size) {
                PayMethodInfo payMethodInfo = payMethods.get(loop);
                if (payMethodInfo.equals(defaultPayMethod)) {
                    return loop;
                }
                loop++;
            }
            return -1;
        }
        return -1;
    }

    /**
     * Only stores the choice; the list keeps its order until a new fetch re-arms the sort.
     */
    public void saveDefaultPayMethod(PayMethodInfo payMethodInfo) {
        WalletPrefs.getInstance().setLastPayMethod(payMethodInfo);
    }
}
