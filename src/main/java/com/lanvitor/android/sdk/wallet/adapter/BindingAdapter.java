/*
 * RecyclerView adapter that keeps its own copy of the items and leaves the binding of each row to
 * its holder. Subclasses create the holders, building rows with inflateItemView, and every holder
 * must be a BindingViewHolder. setItems replaces the whole list and redraws everything.
 */
package com.lanvitor.android.sdk.wallet.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表项由 {@link BindingViewHolder#bind} 绑定的 RecyclerView 适配器
 */
public abstract class BindingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<Object> items = new ArrayList<>();

    public abstract static class BindingViewHolder<T> extends RecyclerView.ViewHolder {
        public BindingViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(T item, BindingAdapter adapter);
    }

    /**
     * Copies the elements, so later changes to the caller's list are not seen; null just empties
     * the list.
     */
    public void setItems(List<?> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    protected View inflateItemView(ViewGroup parent, int layoutRes) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
    }

    /**
     * The unchecked cast assumes every holder is a BindingViewHolder whose type fits the item at
     * that position; otherwise a ClassCastException arises here or inside bind.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BindingViewHolder<Object>) holder).bind(items.get(position), this);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
