/*
 * Runs a one-page list screen. onCreate builds the title bar, the list and the pull-to-refresh
 * frame, then starts a refresh at once, which calls the subclass's onRefresh. The subclass sends
 * its request through auctionApi and reports back through showFirstPage or showError, and both of
 * these close the refresh indicator. They rely on ptrFrame and emptyView, which onCreate sets, so
 * they only work after onCreate has run.
 */
package com.lanvitor.android.sdk.auction.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanvitor.android.sdk.auction.AuctionResources;
import com.lanvitor.android.sdk.auction.api2.AuctionApi;
import com.lanvitor.android.sdk.auction.segment.TopBarView;
import com.lanvitor.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * 简单列表页: 标题栏 (返回即关闭)、下拉刷新的列表和空视图, 进入时刷新. 子类给出标题、适配器和刷新时的请求.
 */
public abstract class SimpleListActivity extends FragmentActivity {
    protected final AuctionApi auctionApi = new AuctionApi();
    /**
     * The subclass's constructor supplies it, so each screen instance owns a fresh adapter.
     */
    protected final BaseQuickAdapter adapter;
    private final String title;
    private PtrFrameLayout ptrFrame;
    private View emptyView;

    protected SimpleListActivity(String title, BaseQuickAdapter adapter) {
        this.title = title;
        this.adapter = adapter;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AuctionResources.Layout.auction_activity_simple_list);
        TopBarView topBar = (TopBarView) findViewById(AuctionResources.Id.top_bar);
        topBar.setTitleText(title);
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
        ptrFrame = (PtrFrameLayout) findViewById(AuctionResources.Id.ptr_frame);
        // A pull is only accepted when the list is scrolled to its top, as PtrDefaultHandler
        // decides; a refresh that starts goes straight to onRefresh.
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                onRefresh();
            }
        });
        // Starts the first load on entry through the same onRefreshBegin path as a manual pull.
        ptrFrame.autoRefresh();
    }

    /** 下拉刷新: 重新请求第一页 */
    protected abstract void onRefresh();

    /** 第一页到了: 换掉列表, 收起刷新, 没有数据时显示空视图 */
    @SuppressWarnings("unchecked")
    protected void showFirstPage(List<?> rows) {
        // The rows are copied into a new list, so later appends to the adapter never touch the
        // caller's list; an empty result shows emptyView instead of blank space.
        adapter.setNewData(new ArrayList<Object>(rows));
        ptrFrame.refreshComplete();
        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    protected void showError(String msg) {
        ptrFrame.refreshComplete();
        ToastUtils.show(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Requests made through auctionApi are released when the screen goes away.
        auctionApi.unsubscribeAll();
    }
}
