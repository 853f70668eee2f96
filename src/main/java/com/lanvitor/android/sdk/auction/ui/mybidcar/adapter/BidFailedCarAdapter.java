/*
 * Binds each failed-bid record to one list row. The cover image loads asynchronously through the
 * shared image loader, text fields are filled from the record and its car, and a tap opens the car
 * detail page. The base adapter calls convert once per row, and convert casts the item and hands
 * it to bindCarItem, so every data item must be a BidCarVO. The rows come from the list fragment,
 * which feeds this adapter with setNewData on refresh and addData on load-more.
 */
package com.lanvitor.android.sdk.auction.ui.mybidcar.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.recycler.adapter.helper.base.BaseRecyclerAdapter;
import com.recycler.adapter.helper.base.RecyclerViewHolder;
import com.lanvitor.android.sdk.auction.AuctionResources.Drawable;
import com.lanvitor.android.sdk.auction.AuctionResources.Id;
import com.lanvitor.android.sdk.auction.AuctionResources.Layout;
import com.lanvitor.android.sdk.auction.AuctionResources.StringRes;
import com.lanvitor.android.sdk.auction.data.vo.BidCarVO;
import com.lanvitor.android.sdk.auction.data.vo.CarVO;
import com.lanvitor.android.sdk.auction.ui.webview.WebviewActivity;

public class BidFailedCarAdapter extends BaseRecyclerAdapter {
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * RGB_565 uses two bytes per pixel instead of four. The placeholder stands in while loading,
     * for an empty URL and on failure, and decoded images are cached in memory and on disk.
     */
    protected DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .showImageOnLoading(Drawable.auction_car_placeholder)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .showImageForEmptyUri(Drawable.auction_car_placeholder)
            .showImageOnFail(Drawable.auction_car_placeholder)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    @Override
    protected void convert(final RecyclerViewHolder holder, final Object item) {
        // Any item that is not a BidCarVO throws ClassCastException here.
        bindCarItem(holder, (BidCarVO) item);
    }

    public BidFailedCarAdapter() {
        super(Layout.item_my_bid_failed_car, null);
    }

    protected void bindCarItem(final RecyclerViewHolder holder, final BidCarVO item) {
        ImageView coverView = (ImageView) holder.getView(Id.iv_cover);
        imageLoader.displayImage(item.carVO.getCover(), coverView, displayOptions);
        holder.setText(Id.tv_model, item.carVO.name);
        holder.setText(Id.tv_cover_state, item.getCoverTip())
                .setText(Id.tv_bid_state, item.getFailState());

        // A new car has no plate, so the location slot shows the no-licence-number string and the
        // city moves into the year slot.
        if (item.isNewCar()) {
            holder.setTextRes(Id.tv_location, StringRes.no_licence_number);
            holder.setText(Id.tv_year, item.getShownCityName());
        } else {
            holder.setText(Id.tv_location, item.getShownCityName());
            holder.setText(Id.tv_year, item.getLoadYearInfo());
        }

        holder.setText(Id.tv_mileage, item.getMiliege());

        CarVO carVO = item.carVO;
        // The rank label and its divider div_3 are hidden together when rankText is null or empty.
        holder.setVisible(Id.tv_rank, !TextUtils.isEmpty(carVO.rankText))
                .setText(Id.tv_rank, carVO.rankText)
                .setVisible(Id.div_3, !TextUtils.isEmpty(carVO.rankText));
        // The listener is set again on every bind, so a recycled row opens the record it currently
        // shows.
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebviewActivity.startCarDetail(mContext, item.carVO, item.id);
            }
        });
    }
}
