/*
 * Wraps a CustomPopup holding two horizontal RecyclerViews and a cancel button that dismisses it.
 * Builder collects an adapter for each row, constructs the sheet and then attaches the adapters; a
 * null adapter hides its row. show scrolls both rows back to the first item before displaying.
 */
package com.lanvitor.android.webview.sheet.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanvitor.android.webview.TowerResources;
import com.lanvitor.widgets.popup.CustomPopup;

public class BottomSheet {

    private Context mContext;

    private CustomPopup dialog;

    private TextView cancelButton;

    private RecyclerView.Adapter downAdapter;
    private RecyclerView downRecycler;

    private RecyclerView.Adapter upAdapter;
    private RecyclerView upRecycler;

    public BottomSheet(Context context) {
        this.mContext = context;
        init();
    }

    private void init() {
        // The layout is inflated without a parent; it becomes the popup's content view below.
        View contentView = LayoutInflater.from(mContext).inflate(TowerResources.LayoutIds.tower_bottomsheet_more, null);
        upRecycler = (RecyclerView) contentView.findViewById(TowerResources.ViewIds.recy_up);
        downRecycler = (RecyclerView) contentView.findViewById(TowerResources.ViewIds.recy_down);
        cancelButton = (TextView) contentView.findViewById(TowerResources.ViewIds.tv_btn_cancel);
        upRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        downRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        upRecycler.setHasFixedSize(true);
        downRecycler.setHasFixedSize(true);
        // The popup is built in the constructor, so show and dismiss work as soon as the sheet
        // exists.
        dialog = new CustomPopup.Builder(mContext).setView(contentView).build();
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Called once by Builder.build; a hidden row is never made visible again, so a sheet built
     * with a null adapter keeps that row hidden.
     */
    private void setAdapters(RecyclerView.Adapter downAdapter, RecyclerView.Adapter upAdapter) {
        this.downAdapter = downAdapter;
        this.upAdapter = upAdapter;
        if (this.downAdapter != null) {
            downRecycler.setAdapter(this.downAdapter);
        } else {
            downRecycler.setVisibility(View.GONE);
        }
        if (this.upAdapter != null) {
            upRecycler.setAdapter(this.upAdapter);
        } else {
            upRecycler.setVisibility(View.GONE);
        }
    }

    public void show() {
        // Reset on every show, so reopening the sheet starts each row at its first item.
        downRecycler.scrollToPosition(0);
        upRecycler.scrollToPosition(0);
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {
        private Context context;
        private RecyclerView.Adapter downAdapter;
        private RecyclerView.Adapter upAdapter;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDownAdapter(RecyclerView.Adapter adapter) {
            this.downAdapter = adapter;
            return this;
        }

        public Builder setUpAdapter(RecyclerView.Adapter adapter) {
            this.upAdapter = adapter;
            return this;
        }

        /**
         * The sheet is constructed first and adapters are attached afterwards, because setAdapters
         * needs the recyclers that init creates.
         */
        public BottomSheet build() {
            BottomSheet dialog = new BottomSheet(context);
            dialog.setAdapters(downAdapter, upAdapter);
            return dialog;
        }
    }
}
