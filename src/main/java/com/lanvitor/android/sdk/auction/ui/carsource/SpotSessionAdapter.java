/*
 * Binds session summary rows. Each item is cast to SessionSummaryVO and filled from its date,
 * time, theme, shop, car count, tip and bid type, and tapping the content area opens
 * SessionListActivity for that session. Sessions where isBiding is true get red time and state
 * text, while the others use black shades.
 */
package com.lanvitor.android.sdk.auction.ui.carsource;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanvitor.android.sdk.auction.AuctionResources;
import com.lanvitor.android.sdk.auction.data.vo.SessionSummaryVO;

import java.util.ArrayList;

public class SpotSessionAdapter extends BaseQuickAdapter {

    public SpotSessionAdapter() {
        super(AuctionResources.layout.item_spot_session, new ArrayList<SessionSummaryVO>());
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindSession(helper, (SessionSummaryVO) item);
    }

    protected void bindSession(BaseViewHolder helper, final SessionSummaryVO session) {
        helper.setText(AuctionResources.id.tv_date, session.getDate());
        // The date label is visible only on rows whose isShowDate flag is true.
        helper.setGone(AuctionResources.id.tv_date, session.isShowDate);
        helper.setText(AuctionResources.id.tv_time, session.getTime());
        // The same isBiding test drives both the time color here and the state color below, so the
        // two always switch together.
        helper.setTextColor(AuctionResources.id.tv_time, ContextCompat.getColor(mContext, session.isBiding() ? AuctionResources.color.red_1 : AuctionResources.color.black_1));
        helper.setText(AuctionResources.id.tv_location, session.themeName);
        helper.setText(AuctionResources.id.tv_org_name, session.shopName);
        helper.setText(AuctionResources.id.tv_car_qty, session.getCarCount());
        helper.setText(AuctionResources.id.tv_state, session.getTipType());
        helper.setTextColor(AuctionResources.id.tv_state, ContextCompat.getColor(mContext, session.isBiding() ? AuctionResources.color.red_1 : AuctionResources.color.black_3));
        helper.setText(AuctionResources.id.tv_bid_type_tag, session.getBidType());
        // The listener is set on the content area rather than the whole row view, so only taps
        // inside it open the session list.
        helper.getView(AuctionResources.id.ll_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SessionListActivity.class);
                // The numeric session id is passed as a String extra named "sessionId".
                intent.putExtra("sessionId", String.valueOf(session.id));
                mContext.startActivity(intent);
            }
        });
    }
}
