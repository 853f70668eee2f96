/*
 * Base screen for auction car lists. onCreate inflates the shared layout and runs initData, then
 * stops if that finished the activity. Otherwise it builds the adapter, wires the views and
 * triggers an automatic pull-to-refresh. Pull-to-refresh, the state watcher's refresh request and
 * a Faye reconnect all lead into onRefresh, and scrolling to the end leads into loadMore;
 * subclasses fill these hooks with their requests. The watcher is handed carList itself and is
 * enabled only between onResume and onPause, as is the connection view.
 */
package com.lanvitor.android.sdk.auction.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanvitor.android.sdk.auction.AuctionResources;
import com.lanvitor.android.sdk.auction.api2.AuctionApi;
import com.lanvitor.android.sdk.auction.data.vo.AuctionCarVO;
import com.lanvitor.android.sdk.auction.helper.faye.FayeConnectionAdapter;
import com.lanvitor.android.sdk.auction.helper.faye.FayeStateWatcher;
import com.lanvitor.android.sdk.auction.helper.watcher.AuctionStateWatcher;
import com.lanvitor.android.sdk.auction.helper.watcher.WatcherCallback;
import com.lanvitor.android.sdk.auction.segment.TopBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * 拍卖车辆列表页的基类: 标题栏、筛选栏容器、下拉刷新和加载更多的列表、空视图; 列表中的车随 Faye 推送和本地倒计时更新,
 * 连接状态条显示 Faye 的连接. 子类给出适配器、请求参数和各自的请求.
 */
public abstract class AbstractListActivity extends FragmentActivity {
    protected TopBarView topBar;
    protected ViewGroup filterLayout;
    protected PtrFrameLayout ptrFrame;
    protected RecyclerView recyclerView;
    protected View emptyView;
    /**
     * Created by the subclass in createAdapter. initView attaches it, so it must exist before
     * initView runs.
     */
    protected BaseQuickAdapter listAdapter;
    protected AuctionApi auctionApi = new AuctionApi();
    /**
     * The same list object is handed to the state watcher, so subclasses change its contents in
     * place.
     */
    protected final List<AuctionCarVO> carList = new ArrayList<>();

    private AuctionStateWatcher stateWatcher;
    private FayeStateWatcher connectionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AuctionResources.Layout.auction_activity_list);
        initData();
        // initData may finish the activity. Returning here skips building the views, the watchers
        // and the auto refresh.
        if (isFinishing()) {
            return;
        }
        // createAdapter must come before initView, which sets listAdapter on the RecyclerView and
        // registers load-more on it. In the reverse order, those calls would reach a null adapter.
        createAdapter();
        initView();
        initTopBar();
        // Starts the first load through the PtrHandler set in initView, whose onRefreshBegin calls
        // onRefresh.
        ptrFrame.autoRefresh();
    }

    protected void initData() {
    }

    @SuppressWarnings("unchecked")
    protected void initView() {
        topBar = (TopBarView) findViewById(AuctionResources.Id.top_bar);
        filterLayout = (ViewGroup) findViewById(AuctionResources.Id.filter_layout);
        ptrFrame = (PtrFrameLayout) findViewById(AuctionResources.Id.ptr_frame);
        recyclerView = (RecyclerView) findViewById(AuctionResources.Id.rv_list);
        emptyView = findViewById(AuctionResources.Id.bg_empty);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(listAdapter);
        listAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        });
        // Keeps the refresh header shown for at least one second, even when the request returns
        // sooner.
        ptrFrame.setLoadingMinTime(1000);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh starts only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                onRefresh();
            }
        });

        stateWatcher = new AuctionStateWatcher(this, carList, null, null);
        // The watcher's refresh request reloads through loadData. Countdown ticks and state
        // changes only redraw the rows already in the list.
        stateWatcher.setCallback(new WatcherCallback() {
            @Override
            public void onRefresh() {
                loadData();
            }

            @Override
            public void onCountDown() {
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void onStateChanged() {
                listAdapter.notifyDataSetChanged();
            }
        });
        connectionView = new FayeStateWatcher(findViewById(AuctionResources.Id.ll_connecting),
                findViewById(AuctionResources.Id.ll_connect_failed), findViewById(AuctionResources.Id.ll_connected));
        connectionView.setExternalListener(new FayeConnectionAdapter() {
            @Override
            public void onConnected() {
                super.onConnected();
                // On connect, reload unless a refresh is already running, so one connect does not
                // start a second concurrent load.
                if (!ptrFrame.isRefreshing()) {
                    loadData();
                }
            }
        });
    }

    protected void initTopBar() {
        topBar.setLeftRunnable(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    /**
     * 按已加载的数量重新拉取第一页
     */
    protected void loadData() {
        onRefresh();
    }

    protected void onRefresh() {
    }

    protected void loadMore() {
    }

    /** A page request failed: a refresh ends its indicator, a load-more is marked failed so it can be asked again. */
    protected void endFailedLoad(boolean refresh) {
        if (refresh) {
            ptrFrame.refreshComplete();
        } else {
            listAdapter.loadMoreFail();
        }
    }

    /**
     * 分页参数加上子类的筛选参数
     */
    protected Map<String, Object> buildPageParams(int page, int perPage) {
        // For example, buildPageParams(2, 20) yields page=2 and per_page=20 before the subclass
        // adds its filters. The map the subclass returns is what gets sent.
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("per_page", perPage);
        return buildExtraParams(params);
    }

    protected abstract Map<String, Object> buildExtraParams(Map<String, Object> params);

    protected abstract void createAdapter();

    @Override
    protected void onResume() {
        super.onResume();
        // This is null when onCreate returned early after initData finished the activity.
        // connectionView is set in the same step, so one check covers both watchers.
        if (stateWatcher != null) {
            stateWatcher.setEnabled(true);
            connectionView.startWatching();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (stateWatcher != null) {
            stateWatcher.setEnabled(false);
            connectionView.stopWatching();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (stateWatcher != null) {
            stateWatcher.onDestroy();
        }
        // Runs even when onCreate returned early, since auctionApi is created with the instance.
        auctionApi.unsubscribeAll();
    }
}
