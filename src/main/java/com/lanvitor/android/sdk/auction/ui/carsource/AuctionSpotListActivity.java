package com.lanvitor.android.sdk.auction.ui.carsource;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.lanvitor.android.sdk.auction.AuctionResources;
import com.lanvitor.android.sdk.auction.api2.AuctionApi;
import com.lanvitor.android.sdk.auction.data.vo.SessionSummaryVO;
import com.lanvitor.android.sdk.auction.helper.subscriber.SimpleCallback;
import com.lanvitor.android.sdk.auction.segment.TopBarView;
import com.lanvitor.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * 现场拍: 场次列表 (extra "shopId" 时只列该店铺的场次), 点场次进场次车源
 */
public class AuctionSpotListActivity extends FragmentActivity {
    private final AuctionApi auctionApi = new AuctionApi();
    private final SpotSessionAdapter adapter = new SpotSessionAdapter();
    private PtrFrameLayout ptrFrame;
    private View emptyView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AuctionResources.Layout.auction_activity_simple_list);
        TopBarView topBar = (TopBarView) findViewById(AuctionResources.Id.top_bar);
        topBar.setTitleText("现场拍");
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
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadSessions();
            }
        });
        ptrFrame.autoRefresh();
    }

    private void loadSessions() {
        Map<String, Object> params = new HashMap<>();
        String shopId = getIntent().getStringExtra("shopId");
        if (!TextUtils.isEmpty(shopId)) {
            params.put("shop_id", shopId);
        }
        auctionApi.getSessions(params, new SimpleCallback<List<SessionSummaryVO>>(this) {
            @Override
            @SuppressWarnings("unchecked")
            public void onNext(List<SessionSummaryVO> sessions) {
                adapter.setNewData(new ArrayList<Object>(sessions));
                ptrFrame.refreshComplete();
                emptyView.setVisibility(sessions.isEmpty() ? View.VISIBLE : View.GONE);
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
