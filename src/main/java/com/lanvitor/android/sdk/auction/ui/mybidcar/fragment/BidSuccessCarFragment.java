/*
 * Bid-car list for won bids: it requests state "success", binds rows with the success adapter and
 * shows the no-success-car tip when empty.
 */
package com.lanvitor.android.sdk.auction.ui.mybidcar.fragment;

import com.lanvitor.android.sdk.auction.AuctionResources.StringRes;
import com.lanvitor.android.sdk.auction.ui.mybidcar.adapter.BidSuccessCarAdapter;

public class BidSuccessCarFragment extends BaseBidCarFragment {

    @Override
    protected void createAdapter() {
        adapter = new BidSuccessCarAdapter();
    }

    @Override
    protected String getState() {
        return "success";
    }

    @Override
    protected int getEmptyTipRes() {
        return StringRes.tip_no_biding_success_car;
    }
}
