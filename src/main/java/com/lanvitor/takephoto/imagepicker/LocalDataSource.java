/*
 * Runs one CursorLoader over the external images table, newest first. Each result refills the
 * picker's shared list in place and builds folders keyed by parent directory. The listener gets
 * the full list first, then the folders. The context must be an Activity, because the loader
 * manager comes from it.
 */
package com.lanvitor.takephoto.imagepicker;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import com.lanvitor.takephoto.imagepicker.imp.OnImagesLoadedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's pictures from the MediaStore, newest first, and groups them by directory.
 */
public class LocalDataSource implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * The order of these columns matters: onLoadFinished reads them by index 0, 1 and 2.
     */
    private static final String[] PROJECTION = {MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED};
    private final Context context;
    private OnImagesLoadedListener listener;

    public LocalDataSource(Context context) {
        this.context = context;
    }

    /**
     * Each call replaces the listener. initLoader with id 0 reuses an existing loader, so a second
     * call gets the last cursor again and runs no new query.
     */
    public void provideMediaItems(OnImagesLoadedListener listener) {
        this.listener = listener;
        ((Activity) context).getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null cursor delivers nothing, and the last lists stay as they were.
        if (cursor == null || listener == null) {
            return;
        }
        // Cleared and refilled in place, so any adapter holding this list sees the new content.
        List<ImageItem> images = AndroidImagePicker.getInstance().getAllImages();
        images.clear();
        // LinkedHashMap keeps folders in the order of their first, newest picture.
        Map<String, Folder> folders = new LinkedHashMap<>();
        // A reused loader can hand back a cursor that was already read, so it is rewound to before
        // the first row.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            ImageItem item = new ImageItem(cursor.getString(0), cursor.getString(1), cursor.getLong(2));
            images.add(item);
            // Grouped by the full parent path: /a/DCIM and /b/DCIM stay separate folders, but both
            // are shown as "DCIM".
            String dir = new File(item.path).getParent();
            Folder folder = folders.get(dir);
            if (folder == null) {
                folder = new Folder(new File(dir).getName());
                folders.put(dir, folder);
            }
            folder.getImageItems().add(item);
        }
        // The list passed on is the picker's own list, not a copy.
        listener.onImagesLoaded(images);
        listener.onImagesFolderSortLoaded(new ArrayList<>(folders.values()));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The pictures stay shown; the next load replaces them.
    }
}
