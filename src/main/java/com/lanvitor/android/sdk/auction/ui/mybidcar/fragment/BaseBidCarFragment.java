/*
 * Shared list screen for the user's bid cars, filtered by a state string. Each subclass supplies
 * that string, its adapter and its empty-state text. The view is inflated once and kept, and the
 * first creation wires up the pull-to-refresh frame and the recycler, then starts an automatic
 * refresh. Both pull-to-refresh and the adapter's load-more request go through loadCars, which
 * replaces the rows on refresh and appends them otherwise, keeping the protected list in step with
 * the adapter's data.
 */
package com.lanvitor.android.sdk.auction.ui.mybidcar.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.recycler.adapter.helper.base.BaseRecyclerAdapter;
import com.lanvitor.android.sdk.auction.AuctionResources.Id;
import com.lanvitor.android.sdk.auction.AuctionResources.Layout;
import com.lanvitor.android.sdk.auction.api.CarApi;
import com.lanvitor.android.sdk.auction.data.vo.BidCarVO;
import com.lanvitor.android.sdk.auction.helper.subscriber.SimpleCallback;
import com.lanvitor.android.sdk.auction.ui.BaseFragment;
import com.lanvitor.android.utils.ToastUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseBidCarFragment extends BaseFragment {
    protected View rootView;
    protected PtrClassicFrameLayout refreshLayout;
    protected RecyclerView recyclerView;
    protected BaseRecyclerAdapter adapter;
    protected LinearLayout emptyView;
    protected TextView emptyTipView;

    protected CarApi carApi = new CarApi();
    private String state;

    private final int pageSize = 20;
    /**
     * This mirrors the adapter's rows for subclasses: it is cleared and refilled on refresh, and
     * appended to on load-more.
     */
    protected final List<BidCarVO> list = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view survives view recreation. On reuse it is detached from its old parent,
        // because adding a view that still has a parent throws IllegalStateException.
        if (rootView == null) {
            rootView = inflater.inflate(Layout.fragment_my_biding_car, container, false);
            // Both listeners read state, so it is set before the refresh below can fire a request.
            state = getState();
            initView();
            // autoRefresh reaches onRefreshBegin, which loads page 1 as a refresh.
            refreshLayout.autoRefresh();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    protected void initView() {
        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(Id.ptr_frame);
        recyclerView = (RecyclerView) rootView.findViewById(Id.rv_bid_cars);
        emptyView = (LinearLayout) rootView.findViewById(Id.bg_empty);
        emptyTipView = (TextView) rootView.findViewById(Id.tv_empty_tip);

        // The refresh header stays for at least 1000 ms even when the response is faster.
        refreshLayout.setLoadingMinTime(1000);
        refreshLayout.setPtrHandler(refreshHandler);

        // Subclasses must assign adapter here, or the calls below throw NullPointerException.
        createAdapter();
        adapter.setOnLoadMoreListener(loadMoreListener);
        adapter.setPageSize(pageSize);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        emptyTipView.setText(getEmptyTipRes());
    }

    protected abstract String getState();
    protected abstract void createAdapter();
    protected abstract int getEmptyTipRes();

    /**加载更多*/
    private BaseRecyclerAdapter.OnLoadMoreListener loadMoreListener = new BaseRecyclerAdapter.OnLoadMoreListener() {
        @Override
        public void onLoadMoreRequested() {
            // The next page is derived from the rows already shown: 40 rows with pageSize 20 gives
            // 40 / 20 + 1 = page 3.
            int size = adapter.getData().size();
            loadCars(size / pageSize + 1, pageSize, state, false);
        }
    };

    PtrHandler refreshHandler = new PtrHandler() {
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // A pull is allowed only when the content is scrolled to its top.
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // A refresh always restarts from page 1 with a full page size.
            loadCars(1, pageSize, state, true);
        }
    };

    protected void loadCars(int page, int perPage, String state, final boolean isRefresh) {
        Map<String, Object> data = new HashMap<>();
        data.put("page", new Integer(page));
        data.put("per_page", new Integer(perPage));
        data.put("state", state);

        carApi.getMyBidCars(data, new SimpleCallback(getActivity()) {
            @Override
            public void onNext(Object o) {
                handleCars((List<BidCarVO>) o);
            }

            public void handleCars(List<BidCarVO> data) {
                // On refresh the returned rows replace all rows and decide whether the empty view
                // shows; zero rows makes it visible.
                if (isRefresh) {
                    adapter.setNewData(data);
                    // Ends the pull-to-refresh animation; onError ends it as well.
                    refreshLayout.refreshComplete();
                    if (data.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    list.clear();
                    list.addAll(data);
                } else {
                    adapter.addData(data);
                    list.addAll(data);
                }

                // 不足一页说明没有更多数据
                if (data.size() < pageSize) {
                    adapter.loadMoreEnd();
                }
            }

            @Override
            public void onError(String message, @Nullable Throwable e) {
                // A failed refresh stops the spinner and keeps the current rows, while a failed
                // load-more is reported to the adapter.
                ToastUtils.show(message);
                if (isRefresh) {
                    refreshLayout.refreshComplete();
                } else {
                    adapter.loadMoreFail();
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the outstanding subscriptions carApi holds.
        carApi.unsubscribeAll();
    }
}
