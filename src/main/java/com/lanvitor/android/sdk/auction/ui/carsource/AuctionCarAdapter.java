/*
 * Binds auction car rows for a list. Each item is cast to AuctionCarVO and passed to bindCar.
 * bindCar loads the cover image through the shared ImageLoader with options built once in the
 * constructor, fills the text views from the car and its nested CarVO, and makes the whole row
 * open the car detail page. The coverTipEnabled flag given at construction is passed to
 * getCoverTip for every row, so one adapter applies the same cover-tip setting to all rows.
 */
package com.lanvitor.android.sdk.auction.ui.carsource;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.lanvitor.android.sdk.auction.AuctionResources;
import com.lanvitor.android.sdk.auction.data.vo.AuctionCarVO;
import com.lanvitor.android.sdk.auction.data.vo.CarVO;
import com.lanvitor.android.sdk.auction.ui.webview.WebviewActivity;

import java.util.ArrayList;

public class AuctionCarAdapter extends BaseQuickAdapter {

    private boolean coverTipEnabled;

    /**
     * The empty ArrayList starts as the adapter's backing data, and rows arrive later through the
     * base adapter's data methods. Cover options decode in RGB_565 with power-of-two sampling.
     * They show the same placeholder while loading, for a missing URI and on failure, with memory
     * and disk caching on.
     */
    public AuctionCarAdapter(boolean coverTipEnabled) {
        super(AuctionResources.layout.item_auction_car_source, new ArrayList<AuctionCarVO>());
        this.coverTipEnabled = coverTipEnabled;
        carOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .showImageOnLoading(AuctionResources.drawable.auction_car_placeholder)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .showImageForEmptyUri(AuctionResources.drawable.auction_car_placeholder)
                .showImageOnFail(AuctionResources.drawable.auction_car_placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

    }

    /**
     * Items arrive as Object because the base adapter is used raw, so any item that is not an
     * AuctionCarVO fails here with a ClassCastException.
     */
    @Override protected void convert(BaseViewHolder helper, Object item) {
        bindCar(helper, (AuctionCarVO) item);
    }

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected DisplayImageOptions carOptions;

    /**
     * Runs for each bound row, including recycled views, so every view it touches is set again
     * each time and the row click listener is replaced rather than added.
     */
    protected void bindCar(BaseViewHolder helper, final AuctionCarVO car) {

        ImageView coverView = (ImageView) helper.getView(AuctionResources.id.iv_cover);
        imageLoader.displayImage(car.carVO.getCover(), coverView, carOptions);
        final CarVO carVO = car.carVO;
        helper.setText(AuctionResources.id.tv_model, carVO.name);
        // The rank label and the divider beside it are shown only when rankText is not empty, by
        // passing that test as the visibility flag of setGone.
        helper.setGone(AuctionResources.id.tv_rank, !TextUtils.isEmpty(carVO.rankText));
        helper.setText(AuctionResources.id.tv_rank, carVO.rankText);
        helper.setGone(AuctionResources.id.div_3, !TextUtils.isEmpty(carVO.rankText));

        helper.setText(AuctionResources.id.tv_location, car.getShownCityName());
        String coverTip = car.getCoverTip(coverTipEnabled);
        helper.setText(AuctionResources.id.tv_cover_state, coverTip);
        helper.setGone(AuctionResources.id.tv_cover_state, coverTip != null);
        // New cars put the no-licence text in the location slot and move the city name into the
        // year slot. Other cars show the city and the load-year text.
        if (car.isNewCar()) {
            helper.setText(AuctionResources.id.tv_location, AuctionResources.string.no_licence_number);
            helper.setText(AuctionResources.id.tv_year, car.getShownCityName());
        } else {
            helper.setText(AuctionResources.id.tv_location, car.getShownCityName());
            helper.setText(AuctionResources.id.tv_year, car.getLoadYearInfo());
        }
        helper.setText(AuctionResources.id.tv_mileage, car.getMiliege());
        // The price array is read by position: index 0 is the price, 1 its tag and 2 the top line,
        // so getPrice must return at least three entries.
        String[] priceArr = car.getPrice();
        helper.setText(AuctionResources.id.tv_price, priceArr[0]);
        helper.setText(AuctionResources.id.tv_price_tag, priceArr[1]);

        helper.setText(AuctionResources.id.tv_price_top, priceArr[2]);

        // The session array needs at least two entries. Index 0 fills the left-time view, and
        // whether it is null also sets the start-time view's visibility through setGone.
        String[] session = car.getSession();
        helper.setText(AuctionResources.id.tv_left_time, session[0]);
        helper.setText(AuctionResources.id.tv_start_time_info, session[1]).setGone(AuctionResources.id.tv_start_time_info, session[0] == null);
        // The click passes the adapter context, the car's CarVO and the auction id to the car
        // detail page.
        helper.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                WebviewActivity.startCarDetail(mContext, car.carVO, car.id);
            }
        });
    }

}
