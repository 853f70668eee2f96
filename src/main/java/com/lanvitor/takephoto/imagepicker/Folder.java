/*
 * A name plus a list that callers fill through getImageItems.
 */
package com.lanvitor.takephoto.imagepicker;

import java.util.ArrayList;
import java.util.List;

/**
 * A directory of pictures; its cover is its first (newest) picture.
 */
public class Folder {
    private final String name;
    private final List<ImageItem> imageItems = new ArrayList<>();

    public Folder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ImageItem getCover() {
        // Throws IndexOutOfBoundsException on an empty folder; LocalDataSource only creates a
        // folder together with its first item.
        return imageItems.get(0);
    }

    public List<ImageItem> getImageItems() {
        return imageItems;
    }
}
