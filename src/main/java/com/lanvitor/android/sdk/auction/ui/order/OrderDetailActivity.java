/*
 * Shows one order by id. loadOrder fetches it and fills in the code, state, car name, price,
 * declaration text, cover image and action button. The button passes the loaded order to
 * AuctionPayUtil.PayOrConfirm with a callback that runs loadOrder again. So after paying or
 * confirming, every view, including the button and its listener, is rebound to the fresh order.
 * Errors are only shown as a toast.
 */
package com.lanvitor.android.sdk.auction.ui.order;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvitor.android.sdk.auction.AuctionResources;
import com.lanvitor.android.sdk.auction.api2.AuctionApi;
import com.lanvitor.android.sdk.auction.data.vo.OrderVO;
import com.lanvitor.android.sdk.auction.helper.subscriber.SimpleCallback;
import com.lanvitor.android.sdk.auction.segment.TopBarView;
import com.lanvitor.android.sdk.auction.util.AuctionPayUtil;
import com.lanvitor.android.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import rx.functions.Func0;

/**
 * 订单详情 (extra "orderId"): 车辆、成交价、状态和付款说明, 付款或确认提车
 */
public class OrderDetailActivity extends FragmentActivity {
    private final AuctionApi auctionApi = new AuctionApi();
    private int orderId;

    /**
     * 付款说明里的"转账说明": 点开该订单的线下转账说明
     */
    public static class DescriptionSpan extends ClickableSpan {
        /**
         * Stays 0 until setId is called; the dialog shows whatever id is held at the moment of the
         * click.
         */
        private int id;

        public void setId(int id) {
            this.id = id;
        }

        @Override
        public void onClick(View widget) {
            Context context = widget.getContext();
            // The dialog is built from the clicked view's context, so the span needs no reference
            // to an activity.
            new AlertDialog.Builder(context).setTitle(AuctionResources.StringRes.bank_transfer_explain)
                    .setMessage("订单 " + id + "：请按订单金额转账至平台账户，转账时备注订单号。")
                    .setPositiveButton("知道了", null).show();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AuctionResources.Layout.auction_activity_order_detail);
        TopBarView topBar = (TopBarView) findViewById(AuctionResources.Id.top_bar);
        topBar.setTitleText("订单详情");
        topBar.setLeftRunnable(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
        // A missing "orderId" extra requests order 0.
        orderId = getIntent().getIntExtra("orderId", 0);
        loadOrder();
    }

    private void loadOrder() {
        auctionApi.getOrder(orderId, new SimpleCallback<OrderVO>(this) {
            @Override
            public void onNext(final OrderVO order) {
                text(AuctionResources.id.tv_id, order.getOrderCode());
                text(AuctionResources.id.tv_state, order.stateInfo);
                // An order without a car leaves the model text empty and skips the cover image
                // below.
                text(AuctionResources.id.tv_model, order.car == null ? "" : order.car.name);
                text(AuctionResources.id.tv_price, order.getCheckOutPrice());
                order.setDeclaration(OrderDetailActivity.this, (TextView) findViewById(AuctionResources.Id.tv_declaration));
                // Universal Image Loader must be initialised before displayImage, so the cover is
                // simply left unset when it is not.
                if (order.car != null && ImageLoader.getInstance().isInited()) {
                    ImageLoader.getInstance().displayImage(order.car.logo, (ImageView) findViewById(AuctionResources.id.iv_cover));
                }
                TextView pay = (TextView) findViewById(AuctionResources.id.btn_pay);
                pay.setVisibility(order.isShowBtn() ? View.VISIBLE : View.GONE);
                pay.setText(order.getBtnText());
                // The listener captures the order from this response. Each reload replaces the
                // listener, so a click always acts on the latest state.
                pay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AuctionPayUtil.PayOrConfirm(OrderDetailActivity.this, order, new Func0<Void>() {
                            @Override
                            public Void call() {
                                loadOrder();
                                return null;
                            }
                        });
                    }
                });
            }

            @Override
            public void onError(String msg, @Nullable Throwable error) {
                ToastUtils.show(msg);
            }
        });
    }

    /**
     * The id must name a TextView in the inflated layout, or the cast fails.
     */
    private void text(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Requests made through auctionApi are released when the screen closes.
        auctionApi.unsubscribeAll();
    }
}
