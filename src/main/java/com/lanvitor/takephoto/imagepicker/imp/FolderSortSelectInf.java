/*
 * One callback that takes the same arguments as AdapterView.OnItemClickListener.
 */
package com.lanvitor.takephoto.imagepicker.imp;

import android.view.View;
import android.widget.AdapterView;

/**
 * A row of the folder popup was chosen; row 0 is "all pictures".
 */
public interface FolderSortSelectInf {
    void folderSelect(AdapterView<?> parent, View view, int position, long id);
}
