/*
 * List adapter for rows grouped by a catalog string: the first row of each group shows the catalog
 * as a header, and a tapped row is marked selected. Subclasses turn raw objects into
 * ClassifiedItem rows through toClassifiedItems, which the constructor calls once with a non-null
 * list. A section number is the upper-cased first character of the catalog. getView combines
 * getSectionForPosition and getPositionForSection to decide whether a row starts its group.
 */
package com.lanvitor.android.sdk.wallet.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.WalletResources;
import com.lanvitor.android.sdk.wallet.api.model.ClassifiedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 按分组 (catalog, 如首字母) 排列的选项列表; 每组第一行显示组名
 */
public abstract class ClassifiedListAdapter<T> extends BaseAdapter implements SectionIndexer {
    protected final Context mContext;
    private List<ClassifiedItem<T>> items;
    /**
     * Index of the highlighted row, or -1 when none; updateItems resets it.
     */
    private int selectedPosition = -1;

    public ClassifiedListAdapter(Context context, List<T> list) {
        mContext = context;
        // Runs during construction, before subclass field initializers, so implementations must
        // not rely on their own instance fields.
        items = toClassifiedItems(list == null ? new ArrayList<T>() : list);
    }

    protected abstract List<ClassifiedItem<T>> toClassifiedItems(List<T> list);

    /**
     * 选中一行; 子类在此通知选择结果
     */
    protected void onItemSelected(View v, ClassifiedItem<T> item) {
        // If the item is no longer in the list, the selection becomes -1 and no row is
        // highlighted.
        selectedPosition = items.indexOf(item);
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    public void updateItems(List<ClassifiedItem> items) {
        this.items = new ArrayList<>();
        for (ClassifiedItem item : items) {
            this.items.add(item);
        }
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ClassifiedItem<T> getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(WalletResources.Layout.walletsdk_item_classified, parent, false);
        final ClassifiedItem<T> item = items.get(position);
        TextView catalogView = (TextView) view.findViewById(WalletResources.Id.tv_title);
        // A row starts its group when it is the first index with its section. Example: catalogs
        // "A", "A", "B" give sections 65, 65, 66; row 1 maps to 65, whose first index is 0, so row
        // 1 gets no header. The scan is linear, so each getView costs O(n).
        boolean first = position == getPositionForSection(getSectionForPosition(position));
        // Rows with an empty or null catalog all fall into section 0 and never show a header.
        catalogView.setVisibility(first && !TextUtils.isEmpty(item.getCatalog()) ? View.VISIBLE : View.GONE);
        catalogView.setText(item.getCatalog());
        ((TextView) view.findViewById(WalletResources.Id.tv_name)).setText(item.getLabel());
        view.setSelected(position == selectedPosition);
        // A new listener is set on every bind so it holds the row's current item, not the one from
        // the view's last use.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemSelected(v, item);
            }
        });
        return view;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * 分组的首字符
     */
    @Override
    public int getSectionForPosition(int position) {
        String catalog = items.get(position).getCatalog();
        // Only the first character counts, so catalogs "Ab" and "aC" share section 'A' (65).
        return TextUtils.isEmpty(catalog) ? 0 : Character.toUpperCase(catalog.charAt(0));
    }

    /**
     * 该组第一行的位置, 无此组为 -1
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < items.size(); i++) {
            if (getSectionForPosition(i) == section) {
                return i;
            }
        }
        return -1;
    }
}
