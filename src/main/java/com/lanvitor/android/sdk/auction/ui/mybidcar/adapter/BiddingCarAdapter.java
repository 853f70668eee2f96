/*
 * Binds each car the user is still bidding on to a list row. The row shows the cover image, model,
 * a grey price line, the cover tip, a three-part price and session timing, and a tap opens the car
 * detail page. convert casts every item to BidCarVO and delegates to bindCarItem. When the bidding
 * fragment's countdown callback calls notifyDataSetChanged, each row is rebound and getSession is
 * read again.
 */
package com.lanvitor.android.sdk.auction.ui.mybidcar.adapter;

import android.graphics.Bitmap;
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
import com.lanvitor.android.sdk.auction.data.vo.BidCarVO;
import com.lanvitor.android.sdk.auction.ui.webview.WebviewActivity;

/**
 * @Desc 竞拍中的车辆adapter
 */
public class BiddingCarAdapter extends BaseRecyclerAdapter {
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * The bitmaps are RGB_565, downsampled by powers of two and cached in memory and on disk. A
     * placeholder is shown while loading, for an empty URL and on failure.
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
        // Any item other than a BidCarVO throws ClassCastException.
        bindCarItem(holder, (BidCarVO) item);
    }

    public BiddingCarAdapter() {
        super(Layout.item_my_bidding_car, null);
    }

    protected void bindCarItem(final RecyclerViewHolder holder, final BidCarVO item) {
        ImageView coverView = (ImageView) holder.getView(Id.iv_cover);
        imageLoader.displayImage(item.carVO.getCover(), coverView, displayOptions);
        holder.setText(Id.tv_model, item.carVO.name);
        holder.setText(Id.tv_price_gray, item.getPriceGray());
        holder.setText(Id.tv_cover_state, item.getCoverTip());

        // getPrice must return at least three entries: index 0 fills tv_price, 1 fills
        // tv_price_tag and 2 fills tv_price_top. A shorter array throws
        // ArrayIndexOutOfBoundsException.
        String[] priceData = item.getPrice();
        holder.setText(Id.tv_price, priceData[0])
                .setText(Id.tv_price_tag, priceData[1])
                .setText(Id.tv_price_top, priceData[2]);

        // The start-time line is visible only when sessionData[0] is null, so a row shows either
        // the left-time text or the start info.
        String[] sessionData = item.getSession();
        holder.setText(Id.tv_left_time, sessionData[0])
                .setText(Id.tv_start_time_info, sessionData[1])
                .setVisible(Id.tv_start_time_info, sessionData[0] == null);

        // The listener is reset on each bind so a recycled row opens its current record.
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebviewActivity.startCarDetail(mContext, item.carVO, item.id);
            }
        });
    }
}
