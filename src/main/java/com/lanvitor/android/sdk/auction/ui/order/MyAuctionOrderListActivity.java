package com.lanvitor.android.sdk.auction.ui.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanvitor.android.sdk.auction.AuctionResources;
import com.lanvitor.android.sdk.auction.api2.AuctionApi;
import com.lanvitor.android.sdk.auction.data.vo.OrderVO;
import com.lanvitor.android.sdk.auction.helper.subscriber.SimpleCallback;
import com.lanvitor.android.sdk.auction.segment.TopBarView;
import com.lanvitor.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * 我的拍卖订单: 分页的订单列表, 付款或确认提车后 {@link #reload()}
 */
public class MyAuctionOrderListActivity extends FragmentActivity {
    /** 全部状态 */
    private static final int STATUS_ALL = 0;
    private static final int PAGE_SIZE = 20;

    private final AuctionApi auctionApi = new AuctionApi();
    private final OrderListAdapter adapter = new OrderListAdapter();
    private PtrFrameLayout ptrFrame;
    private View emptyView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AuctionResources.Layout.auction_activity_simple_list);
        TopBarView topBar = (TopBarView) findViewById(AuctionResources.Id.top_bar);
        topBar.setTitleText("我的订单");
        topBar.setLeftRunnable(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
        emptyView = findViewById(AuctionResources.Id.bg_empty);
        RecyclerView list = (RecyclerView) findViewById(AuctionResources.Id.rv_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadOrders(adapter.getData().size() / PAGE_SIZE + 1);
            }
        });
        ptrFrame = (PtrFrameLayout) findViewById(AuctionResources.Id.ptr_frame);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadOrders(1);
            }
        });
        ptrFrame.autoRefresh();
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
                    adapter.setNewData(new ArrayList<Object>(orders));
                    ptrFrame.refreshComplete();
                    emptyView.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    adapter.addData(orders);
                }
                if (orders.size() < PAGE_SIZE) {
                    adapter.loadMoreEnd();
                }
            }

            @Override
            public void onError(String msg, @Nullable Throwable error) {
                ptrFrame.refreshComplete();
                ToastUtils.show(msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        auctionApi.unsubscribeAll();
    }
}
