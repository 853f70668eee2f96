/*
 * Shows the live-auction sessions as a single page. Each refresh calls getSessions and passes the
 * list to showFirstPage, or the error message to showError.
 */
package com.lanvitor.android.sdk.auction.ui.carsource;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lanvitor.android.sdk.auction.data.vo.SessionSummaryVO;
import com.lanvitor.android.sdk.auction.helper.subscriber.SimpleCallback;
import com.lanvitor.android.sdk.auction.ui.SimpleListActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 现场拍: 场次列表 (extra "shopId" 时只列该店铺的场次), 点场次进场次车源
 */
public class AuctionSpotListActivity extends SimpleListActivity {

    /**
     * The adapter is created per instance here, in the no-arg constructor that Android uses to
     * build the activity.
     */
    public AuctionSpotListActivity() {
        super("现场拍", new SpotSessionAdapter());
    }

    @Override
    protected void onRefresh() {
        Map<String, Object> params = new HashMap<>();
        String shopId = getIntent().getStringExtra("shopId");
        // Without a shop id the request goes out with empty params, which lists sessions from
        // every shop; an empty extra counts as absent.
        if (!TextUtils.isEmpty(shopId)) {
            params.put("shop_id", shopId);
        }
        auctionApi.getSessions(params, new SimpleCallback<List<SessionSummaryVO>>(this) {
            @Override
            public void onNext(List<SessionSummaryVO> sessions) {
                showFirstPage(sessions);
            }

            @Override
            public void onError(String msg, @Nullable Throwable error) {
                showError(msg);
            }
        });
    }
}
