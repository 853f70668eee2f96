/*
 * Backs the folder chooser list with one extra row at position 0 that stands for all images, so
 * real folders sit at position minus one. Each row shows a cover loaded with Glide and a label
 * built by getItemName. Row 0 uses the first folder's cover and the image total summed by
 * getTotalImageSize.
 */
package com.lanvitor.takephoto.imagepicker;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanvitor.takephoto.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends BaseAdapter {

    /**
     * The empty list is replaced by the constructor argument. A null list there would make
     * getCount throw.
     */
    private List<Folder> folders = new ArrayList<>();
    private Context mContext;

    public FolderAdapter(Context context, List<Folder> folders) {
        this.mContext = context;
        this.folders = folders;
    }

    @Override
    public int getCount() {
        // One extra row for the combined entry, so an empty folder list still yields one row.
        return folders.size() + 1;
    }

    @Override
    public Folder getItem(int position) {
        // Position 0 is the combined row and has no Folder, so callers must expect null.
        if (position == 0) return null;
        return folders.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // Row views are recycled, and the ViewHolder in the tag saves repeated findViewById calls.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.popuplist_item, parent, false);
            holder = new ViewHolder();
            holder.tv_foldername = (TextView) view.findViewById(R.id.tv_folder_name);
            holder.iv_folderpic = (ImageView) view.findViewById(R.id.iv_folderiamge);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        if (position == 0) {
            holder.tv_foldername.setText(getItemName("全部图片", getTotalImageSize()));
            // With no folders, row 0 starts no cover load.
            if (folders.size() > 0) {
                Glide.with(mContext).load(new File(folders.get(0).getCover().path)).centerCrop().into(holder.iv_folderpic);
            }
        } else {
            Folder folder = getItem(position);
            Glide.with(mContext).load(new File(folder.getCover().path)).centerCrop().into(holder.iv_folderpic);
            holder.tv_foldername.setText(getItemName(folder.getName(), folder.getImageItems().size()));
        }
        return view;
    }

    /**
     * Adds up the image counts of all folders. For example, folders holding 3 and 5 images give 8,
     * shown as "(8)".
     */
    private int getTotalImageSize() {
        int result = 0;
        if (folders != null && folders.size() > 0) {
            for (Folder f : folders) {
                result += f.getImageItems().size();
            }
        }
        return result;
    }

    /**
     * Builds "name (size)", for example "DCIM (5)", which is 8 characters long. Characters 0 to 4
     * keep full size in baselib_black_1. From the end of the name onward, the space and the count
     * are drawn at 0.8 size in baselib_black_3.
     */
    public SpannableStringBuilder getItemName(String name, int size) {
        String sizeStr = "(" + size + ")";
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(name).append(" ").append(sizeStr);
        spannableStringBuilder.setSpan(new RelativeSizeSpan(1.0f), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.baselib_black_1)), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new RelativeSizeSpan(0.8f), name.length(), spannableStringBuilder.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.baselib_black_3)), name.length(), spannableStringBuilder.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    class ViewHolder {
        ImageView iv_folderpic;
        TextView tv_foldername;
    }
}
