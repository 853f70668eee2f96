/*
 * Card readers are listed from DeviceDatabase, and actions on them are chosen by list position.
 * load() rebuilds three parallel lists in step: ids and addresses are kept as fields, and labels
 * go to the adapter, so row n matches ids.get(n) and addresses.get(n). Tapping a row opens a
 * CustomDialog whose buttons set that reader as default by address or remove it by id. Either
 * action then reloads the list.
 */
package com.fenvetix.cashier.ui.phone.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenvetix.cashier.devicestore.DeviceDatabase;
import com.fenvetix.cashier.ui.custom.CustomDialog;
import com.fenvetix.cashier.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备管理: 列出保存的刷卡器, 点一个可设为默认或删除
 */
public class DeviceManagementActivity extends Activity {
    private ListView list;
    /**
     * This list runs parallel to the adapter rows; both are cleared and refilled together in load.
     */
    private final List<String> ids = new ArrayList<String>();
    private final List<String> addresses = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getId(this, "cashier_activity_device_management", "layout"));
        list = findViewById(ResourceUtils.getId(this, "cashier_device_list", "id"));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showActions(position);
            }
        });
        load();
    }

    private void load() {
        ids.clear();
        addresses.clear();
        List<String> labels = new ArrayList<String>();
        Cursor cursor = DeviceDatabase.getInstance().getDeviceCursor();
        // On an empty cursor, moveToFirst fails and isAfterLast is already true, so the loop body
        // never runs and the list shows no rows.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            ids.add(cursor.getString(cursor.getColumnIndex("_id")));
            addresses.add(cursor.getString(cursor.getColumnIndex("address")));
            // Each label is the device name, a newline and the address, with "  (默认)" appended for
            // the default device.
            labels.add(cursor.getString(cursor.getColumnIndex("device_name")) + "\n"
                    + cursor.getString(cursor.getColumnIndex("address"))
                    + ("true".equals(cursor.getString(cursor.getColumnIndex("isDefault"))) ? "  (默认)" : ""));
        }
        cursor.close();
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
    }

    private void showActions(final int position) {
        final CustomDialog dialog = new CustomDialog(this);
        // The dialog message is the row's label text.
        dialog.setMessage(String.valueOf(list.getItemAtPosition(position)));
        // CustomDialog buttons do not dismiss the dialog themselves, so each listener dismisses
        // before acting.
        dialog.setPositiveButton("设为默认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                dialog.dismiss();
                // position was captured when the dialog opened. load replaces the lists only after
                // the action, so the action uses the entry shown at that time.
                DeviceDatabase.getInstance().setDefaultDevice(addresses.get(position));
                load();
            }
        });
        dialog.setNegativeButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                dialog.dismiss();
                DeviceDatabase.getInstance().removeDevice(ids.get(position));
                load();
            }
        });
        dialog.show();
    }
}
