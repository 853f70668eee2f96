/*
 * Adapts a list of Operation items to grid cells, each showing a title and an icon. getView reuses
 * recycled cells through a holder stored in the view's tag. It uses the item's drawable resource
 * when one is set and otherwise loads the icon from its URI.
 */
package com.lanvitor.sharelibrary;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvitor.sharelibrary.util.ImageHelper;

import java.util.List;

public class OperationGridAdapter extends BaseAdapter {

    Context mContext;

    /**
     * The list is stored by reference, not copied, so the caller's later changes to it show once
     * the adapter is refreshed.
     */
    List<Operation> operations;

    public OperationGridAdapter(Context mContext, List<Operation> operations) {
        this.mContext = mContext;
        this.operations = operations;
    }

    @Override
    public int getCount() {
        return operations.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A cell is inflated only when there is no recycled view; its holder caches both view
        // lookups so reused cells skip findViewById.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.shlib_car_manage_grid_item, null);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_car_manage);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_car_manage_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Operation operation = operations.get(position);
        viewHolder.title.setText(operation.text);
        // A positive resource id wins; a zero or negative value falls back to icon_uri, for
        // example icon_drawable 0 loads the URI.
        if (operation.icon_drawable > 0) {
            viewHolder.icon.setImageResource(operation.icon_drawable);
        } else {
            ImageHelper.displayImage(viewHolder.icon, operation.icon_uri);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView icon;
        TextView title;
    }
}
