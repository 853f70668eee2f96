/*
 * Binds OrderVO records into rows of the item_order_list layout for a BaseQuickAdapter list. The
 * library calls convert for each row, which casts the item and hands it to bindOrder. bindOrder
 * fills the cover image, order code, time, state, car and price, then attaches two click handlers.
 * The pay button runs AuctionPayUtil.PayOrConfirm and reloads the hosting order list when it
 * completes, while tapping the content area opens OrderDetailActivity for that order.
 */
package com.lanvitor.android.sdk.auction.ui.order;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.lanvitor.android.sdk.auction.AuctionResources;
import com.lanvitor.android.sdk.auction.data.vo.OrderVO;
import com.lanvitor.android.sdk.auction.util.AuctionPayUtil;

import java.util.ArrayList;

import rx.functions.Func0;

public class OrderListAdapter extends BaseQuickAdapter {

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * RGB_565 uses two bytes per pixel instead of four for ARGB_8888. The car placeholder covers
     * loading, empty-URI and failed loads, and results are cached in memory and on disk.
     */
    protected DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .showImageOnLoading(AuctionResources.drawable.auction_car_placeholder)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .showImageForEmptyUri(AuctionResources.drawable.auction_car_placeholder)
            .showImageOnFail(AuctionResources.drawable.auction_car_placeholder)
            .cacheInMemory(true).cacheOnDisk(true).build();

    public OrderListAdapter() {
        // The adapter is raw-typed, so convert must cast each item back to OrderVO.
        super(AuctionResources.layout.item_order_list, new ArrayList<OrderVO>());
    }

    @Override
    protected void convert(com.chad.library.adapter.base.BaseViewHolder viewHolder, Object item) {
        // A ClassCastException is thrown here if anything other than an OrderVO is ever added to
        // the data list.
        bindOrder(viewHolder, (OrderVO) item);
    }

    protected void bindOrder(com.chad.library.adapter.base.BaseViewHolder viewHolder, final OrderVO order) {
        ImageView view = (ImageView) viewHolder.getView(AuctionResources.id.iv_cover);
        imageLoader.displayImage(order.car.logo, view, displayOptions);
        viewHolder.setText(AuctionResources.id.tv_id, order.getOrderCode());
        viewHolder.setText(AuctionResources.id.tv_time, order.createdAt);
        viewHolder.setText(AuctionResources.id.tv_state, order.stateInfo);

        viewHolder.setText(AuctionResources.id.tv_model, order.car.name);
        viewHolder.setText(AuctionResources.id.tv_car_id, "编号：" + order.car.id);

        viewHolder.setText(AuctionResources.id.tv_price, order.getCheckOutPrice());
        // The tip row's visibility follows isShowBtn(), and the order only receives the tip
        // TextView in that same case.
        viewHolder.setGone(AuctionResources.id.rl_tip, order.isShowBtn());
        if (order.isShowBtn()) {
            order.setTip((TextView) viewHolder.getView(AuctionResources.id.tv_tip));
        }
        viewHolder.setText(AuctionResources.id.btn_pay, order.getBtnText());
        // Listeners are replaced on every bind, so a recycled row always acts on the order it
        // currently shows rather than on an earlier one.
        viewHolder.getView(AuctionResources.id.btn_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mContext is the adapter's context from BaseQuickAdapter; the Func0 runs after
                // the pay or confirm flow and returns null because Void has no value.
                AuctionPayUtil.PayOrConfirm(mContext, order, new Func0<Void>() {
                    @Override
                    public Void call() {
                        // The list refreshes only when hosted by MyAuctionOrderListActivity. In
                        // any other host the callback does nothing.
                        if (mContext instanceof MyAuctionOrderListActivity) {
                            ((MyAuctionOrderListActivity) mContext).reload();
                        }
                        return null;
                    }
                });
            }
        });
        viewHolder.getView(AuctionResources.id.ll_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, OrderDetailActivity.class);
                // OrderDetailActivity reads the order through this "orderId" extra.
                intent.putExtra("orderId", order.id);
                mContext.startActivity(intent);
            }
        });
    }

}
