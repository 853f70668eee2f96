/*
 * Shows a list of image URLs full screen in a swipeable ViewPager inside a PopupWindow, with a
 * "current/total" label and a back view that dismisses it. The constructor builds the window and
 * inflates the layout, then initView wires the pager, its adapter and the page listener and picks
 * the starting page. show must be called afterwards to put it on screen. The adapter and the label
 * both read the shared urls list, and the adapter loads each page's image through the ImageLoader
 * singleton with one shared set of display options.
 */
package com.lanvitor.android.sdk.auction.segment;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.lanvitor.android.sdk.auction.AuctionResources;

import java.util.List;

/**
 * 全屏图片预览
 */

public class ImagePreviewPopup extends PopupWindow implements View.OnClickListener {

    private Context mContext;
    private View contentView;
    private ViewPager viewPager;
    private TextView pageNumberView;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * RGB_565 uses 2 bytes per pixel instead of 4, and power-of-2 sampling decodes large images at
     * 1/2, 1/4 and so on of their size. The same placeholder stands in while loading, for an empty
     * URL and on failure.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .showImageOnLoading(AuctionResources.Drawable.auction_car_placeholder)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .showImageForEmptyUri(AuctionResources.Drawable.auction_car_placeholder)
            .showImageOnFail(AuctionResources.Drawable.auction_car_placeholder).cacheInMemory(true)
            .cacheOnDisk(true).build();
    private List<String> urls;
    private int index;
    private View anchorView;

    public ImagePreviewPopup(View anchorView, List<String> urls, int index) {
        this(anchorView, com.lanvitor.android.sdk.auction.AuctionResources.StyleIds.RLAnimation, urls, index);
    }

    public ImagePreviewPopup(View anchorView, int animStyle, List<String> urls, int index) {
        super(anchorView.getContext());
        this.anchorView = anchorView;
        mContext = anchorView.getContext();

        // Both dimensions match the parent, so the popup covers the whole window of the anchor
        // view.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        setBackgroundDrawable(ContextCompat.getDrawable(mContext, AuctionResources.DrawableIds.auction_bg_vp)); //设置背景
        setFocusable(true);//设置弹框中的内容可点击,够获取点击事件
        setTouchable(true); //设置弹框可触摸
        setOutsideTouchable(true); //设置点击弹框外部可以令该弹框消失

        //设置动画
        setAnimationStyle(animStyle);

        //加载弹框中的布局
        contentView = LayoutInflater.from(mContext).inflate(com.lanvitor.android.sdk.auction.AuctionResources.Layout.popup_full_screen_image, null);

        //设置弹框布局
        setContentView(contentView);

        // urls and index must be stored before initView, because the adapter sizes its cache from
        // urls and the starting page comes from index.
        this.urls = urls;
        this.index = index;
        initView();
    }

    private void initView() {
        viewPager = (ViewPager) contentView.findViewById(com.lanvitor.android.sdk.auction.AuctionResources.Id.vp_image);
        pageNumberView = (TextView) contentView.findViewById(com.lanvitor.android.sdk.auction.AuctionResources.Id.tv_num);
        contentView.findViewById(com.lanvitor.android.sdk.auction.AuctionResources.Id.iv_back).setOnClickListener(this);
        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updatePageNumber(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // An out-of-range index leaves the pager on its first page and shows position 0, so index
        // 7 with 5 URLs shows "1/5". With an empty list the label reads "1/0".
        if (index >= 0 && index < urls.size()) {
            viewPager.setCurrentItem(index);
            updatePageNumber(index);
        } else {
            updatePageNumber(0);
        }
    }

    private void updatePageNumber(int position) {
        // Positions are zero-based, so position 2 of five URLs shows "3/5".
        pageNumberView.setText((position + 1) + "/" + urls.size());
    }

    public void show() {
        showAtLocation(anchorView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void setCurrentPage(int index) {
        // Out-of-range requests are ignored. The label is updated through onPageSelected rather
        // than here.
        if (index >= 0 && index < urls.size()) {
            viewPager.setCurrentItem(index);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.lanvitor.android.sdk.auction.AuctionResources.Id.iv_back) {
            this.dismiss();
        }
    }

    /**
     * 多图预览adapter
     */
    class ImagePagerAdapter extends PagerAdapter {

        /**
         * Holds one cached page per URL, filled lazily. The array is sized once from urls, so the
         * list must keep its size while this adapter is attached.
         */
        View[] itemViews;

        public ImagePagerAdapter() {
            itemViews = new View[urls.size()];
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A page is inflated and its image requested only the first time. After destroyItem
            // the same view is re-added, so scrolling back does not reload the image.
            if (itemViews[position] == null) {
                View view = LayoutInflater.from(container.getContext()).inflate(com.lanvitor.android.sdk.auction.AuctionResources.Layout.item_image_vp, null);
                imageLoader.displayImage(urls.get(position), (ImageView) view.findViewById(com.lanvitor.android.sdk.auction.AuctionResources.Id.iv_content), displayOptions);
                itemViews[position] = view;
            }
            container.addView(itemViews[position]);
            return itemViews[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view from the pager; the cached entry stays in itemViews for
            // reuse.
            container.removeView((View) object);
        }
    }
}
