/*
 * Shows a paged list of bill records filtered by a type code, loading pages over Retrofit into one
 * shared items list that backs the adapter. Pull-to-refresh fetches page 1 and replaces the list;
 * load-more computes the next page from how many items are held and appends to it. fetchBills
 * picks the margin-bill endpoint when an accountCode argument is present and the general bill
 * endpoint otherwise. Both flows end in updateListState, which toggles the empty view and stops
 * the list's indicators.
 */
package com.lanvitor.android.sdk.wallet.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvitor.android.sdk.wallet.WalletResources;
import com.lanvitor.android.sdk.wallet.adapter.TransRecordAdapter;
import com.lanvitor.android.sdk.wallet.api.model.Bill;
import com.lanvitor.android.sdk.wallet.api.model.BillsData;
import com.lanvitor.android.sdk.wallet.helper.ErrorHandler;
import com.lanvitor.android.sdk.wallet.network.ApiClient;
import com.lanvitor.widgets.niuxlistview.NiuXListView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.ext.HttpFailureException;
import retrofit2.ext.bean.StdResponse;

public class RecordFragment extends BaseBillFragment implements NiuXListView.NiuXListViewListener {

    /**
     * Meant for setArguments; an empty or absent accountCode makes fetchBills call queryBills.
     */
    public static Bundle newArguments(String accountCode) {
        Bundle args = new Bundle();
        args.putString("accountCode", accountCode);
        return args;
    }

    private final List<Bill> items = new ArrayList<>();
    private TransRecordAdapter adapter;

    private View rootView;

    private NiuXListView listView;

    /**
     * Type code sent with every bill query; setType changes it and reloads the list.
     */
    private String mType = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls so loaded items survive; a reused
        // view must first be removed from its old parent, because Android refuses to add a view
        // that already has one.
        if (rootView == null) {
            rootView = inflater.inflate(WalletResources.Layout.walletsdk_fragment_base_list, container, false);
            initListView(inflater);
        } else {// 如果已经创建则删除父视图
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    public void setType(String type) {
        this.mType = type;
        // Needs listView, so call this only after onCreateView has built it.
        listView.autoRefresh();
    }

    public void initListView(LayoutInflater inflater) {
        listView = rootView.findViewById(android.R.id.list);
        listView.addHeaderView(inflater.inflate(WalletResources.Layout.walletsdk_view_default_margin, null));
        listView.setShowRefreshTime(false);
        listView.configEmptyView(WalletResources.Drawable.ic_empty_bill, "没有相关明细", "", 2, null, null);

        adapter = new TransRecordAdapter(rootView.getContext(), items);
        listView.setAdapter(adapter);
        listView.setNiuXListViewListener(this);

        listView.autoRefresh();
    }

    private Call<StdResponse<BillsData>> fetchBills(int page) {
        String accountCode = null;
        if (getArguments() != null) {
            accountCode = getArguments().getString("accountCode");
        }
        if (TextUtils.isEmpty(accountCode)) {
            return ApiClient.getApi().queryBills(mType, page, BillsData.PAGE_SIZE);
        } else {
            return ApiClient.getApi().queryMarginBills(mType, page, BillsData.PAGE_SIZE, accountCode);
        }
    }

    @Override
    public void onRefresh() {
        // Load-more is off during a refresh so a later page cannot be appended while page 1
        // replaces the list; the response turns it back on from isHasMore.
        listView.setPullLoadEnable(false);
        fetchBills(1).enqueue(new retrofit2.Callback<StdResponse<BillsData>>() {
            @Override
            public void onResponse(Call<StdResponse<BillsData>> call, Response<StdResponse<BillsData>> response) {
                // A null body is wrapped in an HttpFailureException and routed to onFailure so
                // both error kinds share one path.
                if (response.body() == null) {
                    onFailure(call, new HttpFailureException(response));
                    return;
                }
                BillsData data = response.body().getData();
                // A refresh replaces the list rather than appending to it.
                items.clear();
                items.addAll(data.getItems());
                listView.setPullLoadEnable(data.isHasMore());
                updateListState();
            }

            @Override
            public void onFailure(Call<StdResponse<BillsData>> call, Throwable t) {
                // On failure the current items are kept and only the indicators are reset.
                ErrorHandler.showError(t, rootView.getContext().getString(WalletResources.Strings.load_failed));
                updateListState();
            }
        });
    }

    private void updateListState() {
        if (items.size() == 0) {
            listView.showEmptyView();
        } else {
            listView.hideEmptyView();
        }

        // Both indicators are always stopped, whichever action started the load.
        adapter.notifyDataSetChanged();
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public void onLoadMore() {
        // Example: if PAGE_SIZE is 20, 40 held items give page 3, and 45 items also give page 3
        // because integer division drops the remainder.
        int page = items.isEmpty() ? 1 : (items.size() / BillsData.PAGE_SIZE + 1);
        fetchBills(page).enqueue(new retrofit2.Callback<StdResponse<BillsData>>() {
            @Override
            public void onResponse(Call<StdResponse<BillsData>> call, Response<StdResponse<BillsData>> response) {
                if (response.body() == null) {
                    onFailure(call, new HttpFailureException(response));
                    return;
                }
                BillsData data = response.body().getData();
                items.addAll(data.getItems());
                listView.setPullLoadEnable(data.isHasMore());
                updateListState();
            }

            @Override
            public void onFailure(Call<StdResponse<BillsData>> call, Throwable t) {
                ErrorHandler.showError(t, rootView.getContext().getString(WalletResources.Strings.load_failed));
                updateListState();
            }
        });
    }
}
