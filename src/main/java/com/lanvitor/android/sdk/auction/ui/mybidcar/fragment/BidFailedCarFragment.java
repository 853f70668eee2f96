/*
 * Bid-car list for failed bids: it requests state "fail", binds rows with the failed-bid adapter
 * and shows the no-failed-car tip when empty.
 */
package com.lanvitor.android.sdk.auction.ui.mybidcar.fragment;

import com.lanvitor.android.sdk.auction.AuctionResources.StringRes;
import com.lanvitor.android.sdk.auction.ui.mybidcar.adapter.BidFailedCarAdapter;

public class BidFailedCarFragment extends BaseBidCarFragment {

    @Override
    protected void createAdapter() {
        adapter = new BidFailedCarAdapter();
    }

    @Override
    protected String getState() {
        return "fail";
    }

    @Override
    protected int getEmptyTipRes() {
        return StringRes.tip_no_biding_fail_car;
    }
}
