/*
 * Binds each won-bid record to one list row, the same way as the failed-bid list but with the
 * success state text and its own row layout. The base adapter calls convert per row, and convert
 * casts the item to BidCarVO before delegating to bindCarItem. Fields come from the record and its
 * carVO, the cover image is loaded asynchronously with a placeholder fallback, and tapping the row
 * starts the car detail page with the car and the record id.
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

public class BidSuccessCarAdapter extends BaseRecyclerAdapter {
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * These are two-byte RGB_565 bitmaps downsampled by powers of two. The same placeholder covers
     * the loading, empty-URL and failed states, and both the memory and disk caches are on.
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
        bindCarItem(holder, (BidCarVO) item);
    }

    public BidSuccessCarAdapter() {
        // No initial data is passed; rows arrive later from the fragment's loads.
        super(Layout.item_my_bid_successed_car, null);
    }

    protected void bindCarItem(final RecyclerViewHolder holder, final BidCarVO item) {
        ImageView coverView = (ImageView) holder.getView(Id.iv_cover);
        imageLoader.displayImage(item.carVO.getCover(), coverView, displayOptions);
        holder.setText(Id.tv_model, item.carVO.name);
        holder.setText(Id.tv_cover_state, item.getCoverTip())
                .setText(Id.tv_bid_state, item.getSuccessState());

        // For a new car the location field shows the no-licence-number string resource, and the
        // city takes the year field instead.
        if (item.isNewCar()) {
            holder.setTextRes(Id.tv_location, StringRes.no_licence_number);
            holder.setText(Id.tv_year, item.getShownCityName());
        } else {
            holder.setText(Id.tv_location, item.getShownCityName());
            holder.setText(Id.tv_year, item.getLoadYearInfo());
        }

        holder.setText(Id.tv_mileage, item.getMiliege());

        CarVO carVO = item.carVO;
        // TextUtils.isEmpty treats null as empty, so a missing rank hides both the label and
        // div_3.
        holder.setVisible(Id.tv_rank, !TextUtils.isEmpty(carVO.rankText))
                .setText(Id.tv_rank, carVO.rankText)
                .setVisible(Id.div_3, !TextUtils.isEmpty(carVO.rankText));

        // Each bind replaces the click listener, so the captured final item always matches the row
        // on screen.
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebviewActivity.startCarDetail(mContext, item.carVO, item.id);
            }
        });
    }
}
