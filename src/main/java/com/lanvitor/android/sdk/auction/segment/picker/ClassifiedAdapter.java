/*
 * Base ListView adapter that shows items grouped under catalog headings, with an optional icon,
 * summary, divider and arrow on each row, and reports row taps through a ResultCallback.
 * Subclasses convert their raw data once, in the constructor, through buildItems; it must return
 * the items ordered so that equal catalogs sit next to each other. getView uses the SectionIndexer
 * methods to show a heading only on the first row of each catalog run. onClick stores the tapped
 * position as selectedPosition, notifies the subclass and the callback, then redraws to move the
 * highlight.
 */
package com.lanvitor.android.sdk.auction.segment.picker;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvitor.android.sdk.auction.AuctionResources;
import com.lanvitor.android.sdk.auction.data.ClassifiedItem;
import com.lanvitor.android.sdk.auction.segment.callback.ResultCallback;
import com.lanvitor.android.sdk.auction.util.CommonUtil;

import java.util.List;

/**
 * 排序列表基类，如品牌
 */
public abstract class ClassifiedAdapter<T> extends BaseAdapter implements View.OnClickListener, SectionIndexer {

    /**
     * Image options shared by all rows: a transparent drawable while loading, for an empty URI and
     * on failure, RGB_565 bitmaps, and memory plus disk caching.
     */
    private final DisplayImageOptions imageOptions;
    protected Context mContext;
    /**
     * -1 means no row is highlighted; onClick and setSelectedPosition change it.
     */
    protected int selectedPosition = -1;
    protected ItemSource<T> itemSource;
    private List<ClassifiedItem<T>> items = null;
    private int arrowMode = -1;// -1不显示箭头,0显示箭头
    private ResultCallback<ClassifiedItem> resultCallback;

    public ClassifiedAdapter(Context context, List<T> functions, ItemSource<T> itemSource) {
        this.mContext = context;
        this.itemSource = itemSource;
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(AuctionResources.DrawableIds.transparent)
                .showImageForEmptyUri(AuctionResources.DrawableIds.transparent)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .showImageOnFail(AuctionResources.DrawableIds.transparent)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // buildItems is called before any subclass constructor body runs, so implementations must
        // not rely on their own fields.
        items = buildItems(functions);
    }

    public void setResultCallback(ResultCallback<ClassifiedItem> callback) {
        this.resultCallback = callback;
    }

    protected abstract List<ClassifiedItem<T>> buildItems(List<T> functions);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final ClassifiedItem<T> mContent = items.get(position);
        // New rows cache their child views in a ViewHolder stored as the tag of both the row and
        // its content layout; onClick and itemOf later read the content layout's tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    AuctionResources.Layout.item_classified_list_2, parent, false);
            viewHolder.iconView = (ImageView) convertView.findViewById(AuctionResources.Id.iv_icon);
            viewHolder.labelText = (TextView) convertView.findViewById(AuctionResources.Id.label);
            viewHolder.catalogText = (TextView) convertView.findViewById(AuctionResources.Id.catalog);
            viewHolder.summaryText = (TextView) convertView.findViewById(AuctionResources.Id.tv_summary);
            viewHolder.catalogLayout = convertView.findViewById(AuctionResources.Id.rl_catalog);
            viewHolder.dividerView = convertView.findViewById(AuctionResources.Id.label_line);
            viewHolder.rightArrow = (ImageView) convertView.findViewById(AuctionResources.Id.iv_right);
            viewHolder.root = convertView.findViewById(AuctionResources.Id.root);
            viewHolder.contentLayout = convertView.findViewById(AuctionResources.Id.rl_content);
            convertView.setTag(viewHolder);
            viewHolder.contentLayout.setTag(viewHolder);
            viewHolder.contentLayout.setOnClickListener(this);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        int section = getSectionForPosition(position);

        // A heading shows only when this row is the first with its section; for catalogs A, A, B
        // the headings appear on rows 0 and 2.
        if (position == getPositionForSection(section)) {
            viewHolder.catalogLayout.setVisibility(View.VISIBLE);
            viewHolder.catalogText.setText(mContent.getCatalog());
            viewHolder.catalogText.setText(mContent.getCatalog());
            // A catalog that starts with "#" and has more characters is shown without the "#", so
            // "#X" displays as "X"; a lone "#" is shown as is.
            if (mContent.getCatalog().startsWith("#") && mContent.getCatalog().length() > 1) {
                viewHolder.catalogText.setText(mContent.getCatalog().substring(1));
            } else {
                viewHolder.catalogText.setText(mContent.getCatalog());
            }
        } else {
            viewHolder.catalogLayout.setVisibility(View.GONE);
        }

        viewHolder.labelText.setText(mContent.getLabel());
        if (TextUtils.isEmpty(mContent.getSummary())) {
            viewHolder.summaryText.setVisibility(View.GONE);
        } else {
            viewHolder.summaryText.setText(mContent.getSummary());
            viewHolder.summaryText.setVisibility(View.VISIBLE);
        }
        String iconUrl = mContent.getIconUrl();
        // A URL that is empty, or ends in "null" or "/", counts as no icon, so the image view is
        // hidden and nothing is loaded.
        if (TextUtils.isEmpty(iconUrl) || iconUrl.endsWith("null") || iconUrl.endsWith("/")) {
            viewHolder.iconView.setVisibility(View.GONE);
        } else {
            viewHolder.iconView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(mContent.getIconUrl(), viewHolder.iconView, imageOptions);
        }

        // The divider under a row stays visible only when the next row is in the same section, so
        // it is hidden at the end of each group.
        if (position < getCount() - 1) {
            if (getSectionForPosition(position + 1) == section) {
                viewHolder.dividerView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.dividerView.setVisibility(View.GONE);
            }
        }

        viewHolder.item = mContent;
        viewHolder.position = position;
        // After notifyDataSetChanged, only the row at selectedPosition shows its root as selected.
        viewHolder.root.setSelected(position == selectedPosition);

        if (this.arrowMode == 0) {
            viewHolder.rightArrow.setVisibility(View.VISIBLE);
        } else {
            viewHolder.rightArrow.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Maps a row to a section number. An empty catalog gives 0 and a one-character catalog gives
     * its character code. A longer catalog gives the sum of its upper-cased character codes. For
     * example, "A" gives 65 and "ab" gives 65 + 66 = 131.
     */
    @Override
    public int getSectionForPosition(int position) {
        int section = 0;
        String cataLog = items.get(position).getCatalog();
        if (!TextUtils.isEmpty(cataLog)) {
            if (cataLog.length() > 1) {
                for (int i = 0; i < cataLog.length(); i++) {
                    section += cataLog.toUpperCase().charAt(i);
                }
            } else {
                section = cataLog.charAt(0);
            }
        }

        return section;
    }

    /**
     * Scans rows from the top and returns the first row whose catalog yields the given section, or
     * -1 if none does. An empty catalog matches the code of '#'. A longer catalog is summed after
     * upper-casing, and a one-character catalog is compared after upper-casing.
     */
    @Override
    public int getPositionForSection(int section) {

        for (int i = 0; i < getCount(); i++) {
            ClassifiedItem item = items.get(i);
            String cataLog = item.getCatalog();
            if (TextUtils.isEmpty(cataLog)) {
                if ((int) '#' == section) {
                    return i;
                }
            } else {
                char firstChar = cataLog.toUpperCase().charAt(0);
                if (cataLog.length() > 1) {
                    int sectionSum = 0;
                    for (int index = 0; index < cataLog.length(); index++) {
                        sectionSum += cataLog.toUpperCase().charAt(index);
                    }
                    if (sectionSum == section) {
                        return i;
                    }
                } else if (firstChar == section) {
                    return i;
                }
            }
        }

        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * Reads the item from the ViewHolder tag, so the view passed in must carry that tag, as a
     * row's content layout does.
     */
    protected ClassifiedItem itemOf(View view) {
        ViewHolder holder = (ViewHolder) view.getTag();
        return holder.item;
    }

    @Override
    public final void onClick(View v) {

        // Taps that CommonUtil reports as a fast double click are dropped before any state
        // changes.
        if (CommonUtil.isFastDoubleClick(v)) {
            return;
        }
        ViewHolder holder = (ViewHolder) v.getTag();
        // The position is stored before the hook and the callback run, so both already see the new
        // selection; the redraw at the end moves the highlight.
        selectedPosition = holder.position;
        onItemClick(v, holder.item);
        if (resultCallback != null) {
            resultCallback.onItemSelected(itemOf(v).getLabel(), itemOf(v).getValue(), holder.position, itemOf(v));
        }
        notifyDataSetChanged();
    }

    /**
     * Hook for subclasses, called before the ResultCallback; it does nothing by default.
     */
    protected void onItemClick(View v, ClassifiedItem item) {
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Passing -1 clears the highlight; the list redraws at once.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    static final class ViewHolder {
        /**
         * 控件容器，用于选中状态显示
         */
        View root;
        View catalogLayout;
        /**
         * catalog文案
         */
        TextView catalogText;
        /**
         * 内容labelView
         */
        TextView labelText;

        TextView summaryText;
        /**
         * 图标View
         */
        ImageView iconView;
        /**
         * 内容与catalog 的分割线
         */
        View dividerView;
        /**
         * 子项右侧箭头
         */
        ImageView rightArrow;

        View contentLayout;

        /**
         * view对应的数据
         */
        ClassifiedItem item;

        int position;
    }
}
