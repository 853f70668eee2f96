/*
 * Bid-car list for cars still being bid on, kept live by two helpers created once in onStart. The
 * auction state watcher receives the loaded list and asks for a full reload on refresh or state
 * change, or for a redraw on each countdown tick. The connection watcher switches between three
 * status views and reloads after it connects. Both helpers are enabled in onResume and stopped in
 * onPause.
 */
package com.lanvitor.android.sdk.auction.ui.mybidcar.fragment;

import com.lanvitor.android.sdk.auction.AuctionResources.Id;
import com.lanvitor.android.sdk.auction.AuctionResources.StringRes;
import com.lanvitor.android.sdk.auction.helper.faye.FayeConnectionAdapter;
import com.lanvitor.android.sdk.auction.helper.faye.FayeStateWatcher;
import com.lanvitor.android.sdk.auction.helper.watcher.AuctionStateWatcher;
import com.lanvitor.android.sdk.auction.helper.watcher.WatcherCallback;
import com.lanvitor.android.sdk.auction.ui.mybidcar.adapter.BiddingCarAdapter;

public class BiddingCarFragment extends BaseBidCarFragment {

    private AuctionStateWatcher carSyncHelper;

    private FayeStateWatcher connectionView;

    @Override
    protected void createAdapter() {
        adapter = new BiddingCarAdapter();
    }

    @Override
    public void onStart() {
        super.onStart();
        // initHelpers runs on every start, but its null checks create each helper only once.
        initHelpers();
    }

    private void initHelpers() {
        if (carSyncHelper == null) {
            // The watcher receives the fragment's shared list, holding the same rows the adapter
            // shows.
            carSyncHelper = new AuctionStateWatcher(getContext(), null, list, null);
            carSyncHelper.setCallback(new WatcherCallback() {
                @Override
                public void onRefresh() {
                    reloadCars();
                }

                @Override
                public void onCountDown() {
                    // A countdown tick only redraws the rows; it does not fetch again.
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onStateChanged() {
                    reloadCars();
                }
            });
        }

        if (connectionView == null) {
            connectionView = new FayeStateWatcher(
                    rootView.findViewById(Id.ll_connecting),
                    rootView.findViewById(Id.ll_connect_failed),
                    rootView.findViewById(Id.ll_connected)
            );
            connectionView.setExternalListener(new FayeConnectionAdapter(){
                @Override
                public void onConnected() {
                    super.onConnected();
                    // The reload is skipped while a refresh is already running, so connecting does
                    // not start a second first-page request.
                    if (!refreshLayout.isRefreshing()) {
                        reloadCars();
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // initHelpers ran in onStart, so both helpers exist by this point.
        carSyncHelper.setEnabled(true);
        connectionView.startWatching();
    }

    @Override
    public void onPause() {
        super.onPause();
        carSyncHelper.setEnabled(false);
        connectionView.stopWatching();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        carSyncHelper.onDestroy();
    }

    @Override
    protected String getState() {
        return "biding";
    }

    @Override
    protected int getEmptyTipRes() {
        return StringRes.tip_no_biding_biding_car;
    }

    /** 按已加载的数量重新拉取第一页 */
    private void reloadCars() {
        // With 45 rows loaded this asks for page 1 with per_page 45, replacing the rows in one
        // call; the next load-more then computes page 45 / 20 + 1 = 3.
        loadCars(1, list.size(), "biding", true);
    }
}
