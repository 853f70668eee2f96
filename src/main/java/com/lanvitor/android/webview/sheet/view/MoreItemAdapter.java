/*
 * RecyclerView adapter over its own copy of a MenuItem list; each row shows the item's title and
 * an icon. The icon comes from a resource id when one is set, otherwise from the ImageLoader2
 * given by the owner. Taps are reported through ItemClickListener with the row's current adapter
 * position.
 */
package com.lanvitor.android.webview.sheet.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvitor.android.webview.TowerResources;
import com.lanvitor.android.webview.bean.MenuItem;
import com.lanvitor.android.webview.sheet.ShareResultReceiver;

import java.util.ArrayList;
import java.util.List;

public class MoreItemAdapter extends RecyclerView.Adapter<MoreItemAdapter.ItemViewHolder> {
    private Context mContext;
    private ShareResultReceiver.ImageLoader2 imageLoader;

    private ItemClickListener itemClickListener;
    List<MenuItem> mItems = new ArrayList<>();

    public MoreItemAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Copies into mItems, so later changes to the caller's list do not appear until the next call;
     * null just clears the rows.
     */
    public void setDatas(List<MenuItem> data) {
        mItems.clear();
        if (data != null) {
            mItems.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setImageLoader(ShareResultReceiver.ImageLoader2 loader) {
        this.imageLoader = loader;
    }

    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(TowerResources.LayoutIds.tower_item_more, parent, false);
        ItemViewHolder viewHolder = new ItemViewHolder(itemView);
        // The listener field is read at tap time, so a listener set after rows are created still
        // receives the click, along with the position at that moment.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, viewHolder.getAdapterPosition());
                }
            }
        });
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void onBindViewHolder(ItemViewHolder holder, int position) {
        MenuItem menuItem = mItems.get(position);
        holder.title.setText(menuItem.getTitle());
        // A non-zero resource id wins over the URL; the refresh items supply one, so they never
        // reach the image loader.
        if (menuItem.getIconRes() != 0) {
            holder.icon.setImageResource(menuItem.getIconRes());
        } else {
            // With no loader set, the icon view is left untouched.
            if (imageLoader != null) {
                imageLoader.loadImage(holder.icon, menuItem.getIconUrl());
            }
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView title;

        public ItemViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(TowerResources.ViewIds.img);
            title = (TextView) itemView.findViewById(TowerResources.ViewIds.tv);
        }
    }

    public int getMenuItemId(int position) {
        // Returns -1 for any position at or past the end of the list.
        return mItems.size() > position ? mItems.get(position).getId() : -1;
    }
}
