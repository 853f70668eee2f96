/*
 * Shows one shop's page, with a header holding the shop's name and logo above a paged list of its
 * auction cars, drawn by an AuctionCarAdapter with cover tips turned off. initData reads the shop
 * id from the "shopid" intent extra. That id is then used by the header click, by the shop info
 * request and, through buildExtraParams, as authshop_id in car requests. Refresh and load-more
 * both go through loadCars, which either replaces or appends results and ends load-more once a
 * page returns fewer than 20 cars.
 */
package com.lanvitor.android.sdk.auction.ui.carsource;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lanvitor.android.sdk.auction.AuctionResources;
import com.lanvitor.android.sdk.auction.data.config.UrlConfig;
import com.lanvitor.android.sdk.auction.data.vo.AuctionCarVO;
import com.lanvitor.android.sdk.auction.data.vo.ShopVO;
import com.lanvitor.android.sdk.auction.helper.subscriber.SimpleCallback;
import com.lanvitor.android.sdk.auction.ui.AbstractListActivity;
import com.lanvitor.android.sdk.auction.ui.webview.WebviewActivity;
import com.lanvitor.android.sdk.auction.util.LogUtil;
import com.lanvitor.android.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopPageActivity extends AbstractListActivity {
    private String shopId;
    private ImageView shopLogo;
    private TextView shopName;
    private View headerView;

    /**
     * An empty or missing shop id finishes the activity, because the header link and every request
     * built here depend on it.
     */
    @Override protected void initData() {
        super.initData();
        shopId = getIntent().getStringExtra("shopid");
        if (TextUtils.isEmpty(shopId)) {
            finish();
        }
    }

    /**
     * The header is inflated without a parent and added to the adapter, so it scrolls with the car
     * list. The shop request starts only after the header views it fills have been looked up.
     */
    @Override protected void initView() {
        super.initView();
        headerView = LayoutInflater.from(this).inflate(AuctionResources.layout.header_shop_page, null);
        shopLogo = (ImageView) headerView.findViewById(AuctionResources.id.iv_head);
        shopName = (TextView) headerView.findViewById(AuctionResources.id.tv_name);
        listAdapter.addHeaderView(headerView);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Formats the shop detail URL with shopId and 0, then opens it in WebviewActivity
                // tagged with the shop-detail type.
                String url = String.format(UrlConfig.shopDetailUrl, shopId, 0);
                Intent intent = new Intent(ShopPageActivity.this, WebviewActivity.class);
                intent.putExtra("type", WebviewActivity.TYPE_SHOP_DETAIL);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });
        loadShopInfo();

    }

    @Override protected void initTopBar() {
        super.initTopBar();
        topBar.setTitleText("品牌店铺");
    }

    /**
     * Cover tips are disabled for every row in this list.
     */
    @Override protected void createAdapter() {
        listAdapter = new AuctionCarAdapter(false);
    }

    /**
     * Adds the shop filter to the given map in place and returns that same map.
     */
    @Override protected Map<String, Object> buildExtraParams(Map<String, Object> baseParams) {
        baseParams.put("authshop_id", shopId);
        return baseParams;
    }

    /**
     * isRefresh chooses between two paths. On refresh it replaces the adapter data and ends
     * pull-to-refresh; otherwise it appends and ends the current load-more. carList is kept equal
     * to the adapter data in both paths.
     */
    private void loadCars(Map<String, Object> params, final boolean isRefresh) {
        auctionApi.getAuctionCars(params, new SimpleCallback<List<AuctionCarVO>>(this) {
            @Override public void onNext(List<AuctionCarVO> auctionCarVOs) {

                if (isRefresh) {
                    listAdapter.setNewData(auctionCarVOs);
                    ptrFrame.refreshComplete();
                    // The empty view is updated only on refresh, so an empty load-more page leaves
                    // it as it was.
                    if (auctionCarVOs.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    carList.clear();
                    carList.addAll(auctionCarVOs);
                } else {
                    listAdapter.addData(auctionCarVOs);
                    carList.addAll(auctionCarVOs);
                    listAdapter.loadMoreComplete();
                }

                // A page under 20, the page size, means no further page can exist, so
                // load-more stops.
                if (auctionCarVOs.size() < 20) {
                    listAdapter.loadMoreEnd();
                }
            }

            @Override public void onError(String errorMessage, @Nullable Throwable throwable) {
                super.onError(errorMessage, throwable);
                // endFailedLoad receives isRefresh so the matching refresh or load-more indicator
                // is stopped before the error toast appears.
                endFailedLoad(isRefresh);
                ToastUtils.show(errorMessage);

            }

        });

    }

    /**
     * Fetches the shop and fills the header. The logo is drawn rounded with a 200-pixel corner
     * radius and a 3-pixel margin, and a holder image is shown while loading, for an empty URI and
     * on failure.
     */
    private void loadShopInfo() {
        auctionApi.getShop(shopId, new SimpleCallback<ShopVO>(this) {
            @Override public void onNext(ShopVO shopVO) {
                shopName.setText(shopVO.name);
                DisplayImageOptions options =
                        new DisplayImageOptions.Builder().showImageOnLoading(AuctionResources.drawable.auction_ic_shop_logo_holder)
                                .showImageForEmptyUri(AuctionResources.drawable.auction_ic_shop_logo_holder)
                                .showImageOnFail(AuctionResources.drawable.auction_ic_shop_logo_holder)
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .bitmapConfig(Bitmap.Config.RGB_565)
                                .considerExifParams(true)
                                .displayer(new RoundedBitmapDisplayer(200, 3))
                                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                                .build();
                ImageLoader.getInstance().displayImage(shopVO.logo, shopLogo, options);
            }

            // A failed shop request only shows the message and logs the cause when there is one.
            // The header keeps whatever it had when inflated.
            @Override public void onError(String errorMessage, @Nullable Throwable throwable) {
                super.onError(errorMessage, throwable);
                ToastUtils.show(errorMessage);
                if (throwable != null) {
                    LogUtil.e(throwable.getMessage());
                }

            }
        });
    }

    /**
     * Refresh always asks for page 1 with 20 cars per page.
     */
    @Override protected void onRefresh() {
        loadCars(buildPageParams(1, 20), true);
    }

    /**
     * The next page number comes from the rows already loaded, for example 40 rows give 40 / 20 +
     * 1 = 3. The header is not part of getData, so it does not shift the count.
     */
    @Override protected void loadMore() {
        int size = listAdapter.getData().size();
        loadCars(buildPageParams(size / 20 + 1, 20), false);
    }

    /**
     * Reloads everything in one request treated as a refresh: page 1 with per_page set to the
     * number of rows currently loaded. For example, 45 loaded rows are fetched again as a single
     * page of 45.
     */
    @Override protected void loadData() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", 1);
        params.put("per_page", listAdapter.getData().size());
        params.put("authshop_id", shopId);
        loadCars(buildExtraParams(params), true);
    }
}
