/*
 * Two callbacks that LocalDataSource calls one after the other on each finished load, the flat
 * list first.
 */
package com.lanvitor.takephoto.imagepicker.imp;

import com.lanvitor.takephoto.imagepicker.Folder;
import com.lanvitor.takephoto.imagepicker.ImageItem;

import java.util.List;

/**
 * Results of the media query: all pictures, then the folders that hold them.
 */
public interface OnImagesLoadedListener {
    void onImagesLoaded(List<ImageItem> images);

    void onImagesFolderSortLoaded(List<Folder> folderList);
}
