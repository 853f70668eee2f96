/*
 * Wraps a ListView in a full-width popup. A row tap is forwarded unchanged to the
 * FolderSortSelectInf, and notifyList swaps in a fresh FolderAdapter for a new folder list.
 */
package com.lanvitor.takephoto.imagepicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanvitor.takephoto.imagepicker.imp.FolderSortSelectInf;

import java.util.List;

/**
 * The folder list of the picker: row 0 is all pictures, the others one folder each.
 */
public class PopwindowList extends PopupWindow {
    private final Context context;
    private final ListView listView;

    public PopwindowList(Context context, List<Folder> folders, final FolderSortSelectInf folderSortSelectInf) {
        // Full width, with the height fitted to the list's content.
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        listView = new ListView(context);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                folderSortSelectInf.folderSelect(parent, view, position, id);
            }
        });
        setContentView(listView);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Focusable, so the list takes key events and Back closes the popup.
        setFocusable(true);
        notifyList(folders);
    }

    public void notifyList(List<Folder> folders) {
        // A new adapter each time instead of notifying the old one, so the list's scroll position
        // starts from the top again.
        listView.setAdapter(new FolderAdapter(context, folders));
    }
}
