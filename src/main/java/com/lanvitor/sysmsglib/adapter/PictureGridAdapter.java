/*
 * Adapts a list of image URLs to a grid: each cell is a square FixedRatioImageView, recycled
 * through convertView and filled by Universal Image Loader with the shared options from
 * BaseMsgItem.
 */
package com.lanvitor.sysmsglib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanvitor.sysmsglib.adapter.card.BaseMsgItem;
import com.lanvitor.sysmsglib.ui.FixedRatioImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * picBlock 卡片的图片网格: 每格一张方图
 */
public class PictureGridAdapter extends BaseAdapter {
    /**
     * The list is used as given, so later changes to it need notifyDataSetChanged before the grid
     * shows them.
     */
    private final List<String> urls;
    private final Context context;

    public PictureGridAdapter(List<String> urls, Context context) {
        this.urls = urls;
        this.context = context;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = convertView == null ? new FixedRatioImageView(context, 1f) : (ImageView) convertView;
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A recycled view may still have a load pending for its old position; cancelling first
        // stops that image from landing over the new one.
        ImageLoader.getInstance().cancelDisplayTask(imageView);
        ImageLoader.getInstance().displayImage(urls.get(position), imageView, BaseMsgItem.IMAGE_OPTIONS);
        return imageView;
    }
}
