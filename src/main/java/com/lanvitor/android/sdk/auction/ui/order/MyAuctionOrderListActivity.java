/*
 * Lists the user's orders of every status, 20 per page. Refresh and reload both fetch page 1,
 * which replaces the list through showFirstPage. The adapter's load-more listener fetches the page
 * after the rows already shown, and that page is appended.
 */
package com.lanvitor.android.sdk.auction.ui.order;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanvitor.android.sdk.auction.data.vo.OrderVO;
import com.lanvitor.android.sdk.auction.helper.subscriber.SimpleCallback;
import com.lanvitor.android.sdk.auction.ui.SimpleListActivity;

import java.util.List;

/**
 * 我的拍卖订单: 分页的订单列表, 付款或确认提车后 {@link #reload()}
 */
public class MyAuctionOrderListActivity extends SimpleListActivity {
    /** 全部状态 */
    private static final int STATUS_ALL = 0;
    private static final int PAGE_SIZE = 20;

    public MyAuctionOrderListActivity() {
        super("我的订单", new OrderListAdapter());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so the adapter is already attached to the list. The page is
        // the row count over PAGE_SIZE plus one, so 20 rows ask for page 2.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadOrders(adapter.getData().size() / PAGE_SIZE + 1);
            }
        });
    }

    @Override
    protected void onRefresh() {
        loadOrders(1);
    }

    public void reload() {
        loadOrders(1);
    }

    @SuppressWarnings("unchecked")
    private void loadOrders(final int page) {
        auctionApi.getOrders(STATUS_ALL, page, new SimpleCallback<List<OrderVO>>(this) {
            @Override
            public void onNext(List<OrderVO> orders) {
                if (page == 1) {
                    showFirstPage(orders);
                } else {
                    adapter.addData(orders);
                    adapter.loadMoreComplete();
                }
                // A page with fewer than 20 orders, including an empty first page, turns load-more
                // off.
                if (orders.size() < PAGE_SIZE) {
                    adapter.loadMoreEnd();
                }
            }

            @Override
            public void onError(String msg, @Nullable Throwable error) {
                // Only a failed later page marks the load-more footer as failed; showError closes
                // the refresh indicator in either case.
                if (page > 1) {
                    adapter.loadMoreFail();
                }
                showError(msg);
            }
        });
    }
}
