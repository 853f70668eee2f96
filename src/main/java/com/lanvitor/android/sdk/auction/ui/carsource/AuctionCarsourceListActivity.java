/*
 * Lists all auction cars in pages of 20. A pull-to-refresh loads page 1 and replaces the list,
 * while load-more asks for the next page and appends it. Both go through requestCars, whose
 * refresh flag decides whether the data, the empty view and carList are reset or extended.
 */
package com.lanvitor.android.sdk.auction.ui.carsource;

import android.support.annotation.Nullable;
import android.view.View;

import com.lanvitor.android.sdk.auction.data.vo.AuctionCarVO;
import com.lanvitor.android.sdk.auction.helper.subscriber.SimpleCallback;
import com.lanvitor.android.sdk.auction.ui.AbstractListActivity;
import com.lanvitor.android.utils.ToastUtils;

import java.util.List;
import java.util.Map;

/**
 * 全部拍卖车源
 */
public class AuctionCarsourceListActivity extends AbstractListActivity {

    @Override
    protected void initTopBar() {
        super.initTopBar();
        topBar.setTitleText("全部车源");
    }

    @Override
    protected void createAdapter() {
        listAdapter = new AuctionCarAdapter(true);
    }

    @Override
    protected Map<String, Object> buildExtraParams(Map<String, Object> params) {
        return params;
    }

    @Override
    protected void onRefresh() {
        requestCars(buildPageParams(1, 20), true);
    }

    @Override
    protected void loadMore() {
        // The next page comes from the rows already shown: with 40 cars loaded, 40 / 20 + 1 asks
        // for page 3.
        requestCars(buildPageParams(listAdapter.getData().size() / 20 + 1, 20), false);
    }

    @SuppressWarnings("unchecked")
    private void requestCars(Map<String, Object> params, final boolean refresh) {
        auctionApi.getAuctionCars(params, new SimpleCallback<List<AuctionCarVO>>(this) {
            @Override
            public void onNext(List<AuctionCarVO> cars) {
                if (refresh) {
                    listAdapter.setNewData(cars);
                    ptrFrame.refreshComplete();
                    emptyView.setVisibility(cars.isEmpty() ? View.VISIBLE : View.GONE);
                    // carList is cleared here and refilled just below, so it always mirrors the
                    // adapter's rows.
                    carList.clear();
                } else {
                    listAdapter.addData(cars);
                    listAdapter.loadMoreComplete();
                }
                carList.addAll(cars);
                // A page shorter than 20 means the end was reached, so load-more is switched off.
                // A full last page needs one more, empty, request before this fires.
                if (cars.size() < 20) {
                    listAdapter.loadMoreEnd();
                }
            }

            @Override
            public void onError(String msg, @Nullable Throwable error) {
                ptrFrame.refreshComplete();
                if (!refresh) {
                    listAdapter.loadMoreFail();
                }
                ToastUtils.show(msg);
            }
        });
    }
}
