package com.recycler.adapter.helper.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the list adapter of the recycler adapter helper library (com.recycler.adapter.helper, not served; its
 * API mirrors BRVAH's): rows inflated from one layout and bound in {@link #convert}; data set, appended and read;
 * load-more asked when the last row of a full page is bound, until {@link #loadMoreEnd()}.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {

    public interface OnLoadMoreListener {
        void onLoadMoreRequested();
    }

    protected Context mContext;
    private final int layoutResId;
    private List<T> data;
    private OnLoadMoreListener loadMoreListener;
    private int pageSize = 10;
    private boolean loading;
    private boolean loadMoreEnd;

    public BaseRecyclerAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(RecyclerViewHolder holder, T item);

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public List<T> getData() {
        return data;
    }

    public void setNewData(List<T> newData) {
        data = newData == null ? new ArrayList<T>() : newData;
        loading = false;
        loadMoreEnd = false;
        notifyDataSetChanged();
    }

    public void addData(List<T> newData) {
        data.addAll(newData);
        loading = false;
        notifyDataSetChanged();
    }

    public void loadMoreEnd() {
        loading = false;
        loadMoreEnd = true;
    }

    /** The page failed: load-more is asked again when the last row is bound next. */
    public void loadMoreFail() {
        loading = false;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        return new RecyclerViewHolder(LayoutInflater.from(mContext).inflate(layoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        convert(holder, data.get(position));
        if (position == data.size() - 1 && data.size() >= pageSize && loadMoreListener != null && !loading && !loadMoreEnd) {
            loading = true;
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    loadMoreListener.onLoadMoreRequested();
                }
            });
        }
    }
}
