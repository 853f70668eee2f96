/*
 * CustomDialog is reused with the cashier_list_dialog layout, which adds a title view and a list
 * of plain string rows. Item clicks go straight to the caller's listener, which receives the row
 * position and must dismiss the dialog itself.
 */
package com.fenvetix.cashier.ui.custom;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetix.cashier.util.ResourceUtils;

/**
 * 带标题的列表对话框, 下有一个取消按钮
 */
public class CustomListViewDialog extends CustomDialog {
    private final TextView title;
    private final ListView list;

    public CustomListViewDialog(Context context) {
        super(context, "cashier_list_dialog");
        title = findViewById(ResourceUtils.getId(context, "cashier_dialog_title", "id"));
        list = findViewById(ResourceUtils.getId(context, "cashier_dialog_list", "id"));
    }

    /**
     * Dialog.setTitle is redirected to the layout's own title view, because the window is created
     * without a title bar.
     */
    @Override
    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener, String[] items) {
        // Each call builds a fresh adapter, replacing any earlier items.
        list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener(listener);
    }
}
