/*
 * Records an offline payment voucher for one order. onCreate loads the order named by "order_id"
 * to show the amount due, and the user picks photos in the grid. submit uploads them with
 * FileUtil, then sends the resulting URLs and the order code to createPaymentVoucher. The loaded
 * order is the only state the two steps share, so submit waits for it. Once the voucher is
 * accepted the screen closes; each failure just shows a toast.
 */
package com.lanvitor.android.sdk.auction.ui.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lanvitor.android.sdk.auction.AuctionResources;
import com.lanvitor.android.sdk.auction.api.AuctionApiClient;
import com.lanvitor.android.sdk.auction.api2.AuctionApi;
import com.lanvitor.android.sdk.auction.data.vo.OrderVO;
import com.lanvitor.android.sdk.auction.helper.reactive.ResponseTransformer;
import com.lanvitor.android.sdk.auction.helper.reactive.ResultSubscriber;
import com.lanvitor.android.sdk.auction.helper.reactive.SchedulerTransformer;
import com.lanvitor.android.sdk.auction.helper.subscriber.SimpleCallback;
import com.lanvitor.android.sdk.auction.segment.TopBarView;
import com.lanvitor.android.sdk.auction.util.FileUtil;
import com.lanvitor.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 线下付款凭证 (extra "order_id"): 选好凭证照片, 上传后提交凭证
 */
public class PayinfoActivity extends FragmentActivity {
    private final AuctionApi auctionApi = new AuctionApi();
    private PhotoGridAdapter photoAdapter;
    /**
     * Null until getOrder answers; createVoucher reads its orderCode.
     */
    private OrderVO order;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AuctionResources.Layout.auction_activity_payinfo);
        TopBarView topBar = (TopBarView) findViewById(AuctionResources.Id.top_bar);
        topBar.setTitleText("付款凭证");
        topBar.setLeftRunnable(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
        photoAdapter = new PhotoGridAdapter(this);
        ((GridView) findViewById(AuctionResources.Id.gv_photos)).setAdapter(photoAdapter);
        findViewById(AuctionResources.Id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // The extra key here is "order_id", not the "orderId" that the order detail screen reads;
        // a missing one requests order 0.
        auctionApi.getOrder(getIntent().getIntExtra("order_id", 0), new SimpleCallback<OrderVO>(this) {
            @Override
            public void onNext(OrderVO vo) {
                order = vo;
                ((TextView) findViewById(AuctionResources.id.tv_price)).setText(vo.getNeedPay());
            }

            @Override
            public void onError(String msg, @Nullable Throwable error) {
                ToastUtils.show(msg);
            }
        });
    }

    private void submit() {
        List<String> photos = photoAdapter.getPhotoPaths();
        // A submit before the order has loaded gets the same prompt as having no photos, so
        // nothing is uploaded without an order code.
        if (order == null || photos.isEmpty()) {
            ToastUtils.show("请添加付款凭证");
            return;
        }
        // Only onSuccess leads on to the voucher; a failed file shows one toast and no voucher is
        // sent.
        FileUtil.uploadMultiFile(this, photos, true, new FileUtil.UploadFileInMutiThreadCallBack() {
            @Override
            public void onProcess(SparseArray<FileUtil.UploadProgress> eachProgress, double totalProgress) {
            }

            @Override
            public void onSuccess(SparseArray<String> pathMap) {
                List<String> urls = new ArrayList<>();
                // SparseArray walks its keys in ascending order, so the URL list follows key order
                // rather than the order in which uploads finished.
                for (int i = 0; i < pathMap.size(); i++) {
                    urls.add(pathMap.valueAt(i));
                }
                createVoucher(urls);
            }

            @Override
            public void onFailure(int failedIndex) {
                ToastUtils.show("上传失败");
            }

            @Override
            public void onFinish(boolean isSuccess) {
            }
        });
    }

    private void createVoucher(List<String> urls) {
        Map<String, Object> params = new HashMap<>();
        params.put("order_code", order.orderCode);
        // The URLs are sent as one comma-separated string: two URLs u1 and u2 become "u1,u2".
        params.put("images", TextUtils.join(",", urls));
        // This request goes through AuctionApiClient directly, not auctionApi. It is composed with
        // the IO-to-main scheduler transformer and the standard-response transformer, then
        // subscribed with a ResultSubscriber that wraps a SimpleCallback.
        AuctionApiClient.getAuctionApi().createPaymentVoucher(params)
                .compose(SchedulerTransformer.<retrofit2.ext.bean.StdResponse<Void>>ioToMainTransformer())
                .compose(ResponseTransformer.<Void>stdResponseTransformer())
                .subscribe(new ResultSubscriber<Void>(new SimpleCallback<Void>(this) {
                    @Override
                    public void onNext(Void aVoid) {
                    }
                }) {
                    @Override
                    public void onSuccess(Void data) {
                    }

                    @Override
                    public void onBeforeComplete() {
                        ToastUtils.show("凭证已提交");
                        finish();
                    }

                    @Override
                    public void onFailure(String msg, Throwable error) {
                        ToastUtils.show(msg);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        auctionApi.unsubscribeAll();
    }
}
