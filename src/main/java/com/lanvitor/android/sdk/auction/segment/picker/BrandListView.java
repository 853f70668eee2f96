/*
 * Shows brands in an alphabetically grouped ListView with an extra header row that stands for all
 * brands. Tapping a brand or the header sets selectedOption and calls commit at once, which hands
 * the option to the OnCommitListener. There is no separate confirm step, and submitSelection
 * simply reports success.
 */
package com.lanvitor.android.sdk.auction.segment.picker;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvitor.android.sdk.auction.AuctionResources;
import com.lanvitor.android.sdk.auction.data.ClassifiedItem;
import com.lanvitor.android.sdk.auction.data.Option;
import com.lanvitor.android.sdk.auction.segment.callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 品牌列表二级选框
 */
public class BrandListView extends BasePickerView {

    private OnCommitListener commitListener;
    private List<Option> items;
    private ClassifiedAdapter adapter;
    private Context mContext;
    private ListView listView;
    private Option selectedOption;
    private Option allOption;

    public BrandListView(Context context, List<Option> functions) {
        super(context);
        this.mContext = context;
        items = functions;
        // A null list becomes empty, so the adapter never receives null.
        if (functions == null) {
            items = new ArrayList<>();
        }
        // The all-brands entry carries the brand string resource as its label and an empty value.
        allOption = new Option(this.mContext.getString(AuctionResources.StringRes.brand), "");
        addView(View.inflate(context, AuctionResources.Layout.view_auction_brand_select, null));
        initView();
    }

    private void initView() {
        listView = (ListView) findViewById(AuctionResources.Id.lv_brand);
        adapter = new BrandAdapter(mContext, items);
        // The header is added before setAdapter because older ListView versions reject
        // addHeaderView once an adapter is set.
        listView.addHeaderView(buildHeader());
        listView.setAdapter(adapter);
        adapter.setResultCallback(new ResultCallback<ClassifiedItem>() {
            @Override
            public void onItemSelected(String label, String value, int position, ClassifiedItem function) {
                // Builds a fresh Option from the item's label and value instead of reusing the
                // original Option stored in the item.
                selectedOption = new Option(label, value);
                commit();
            }
        });
    }

    private View buildHeader() {
        View headerView = View.inflate(mContext, AuctionResources.Layout.header_auction_brand_select, null);
        headerView.findViewById(AuctionResources.Id.list_head_content).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedOption = allOption;
                        // Position -1 matches no row, so choosing the header clears the adapter's
                        // highlight.
                        adapter.setSelectedPosition(-1);
                        commit();
                    }
                });
        return headerView;
    }

    @Override
    public boolean submitSelection() {
        return true;
    }

    @Override
    public void onOptionSelected(TextView view) {

    }

    public void setOnCommitListener(OnCommitListener listener) {
        this.commitListener = listener;
    }

    @Override
    protected void commit() {
        // Without a listener, the choice stays in selectedOption but is reported nowhere.
        if (commitListener != null) {
            commitListener.onCommit(selectedOption);
        }
    }

    public interface OnCommitListener {
        public void onCommit(Option option);
    }

}
