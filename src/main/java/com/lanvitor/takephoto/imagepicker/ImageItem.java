/*
 * Public mutable fields; equals is not overridden, so two items are equal only when they are the
 * same object.
 */
package com.lanvitor.takephoto.imagepicker;

/**
 * One picture: its file path (rewritten when an editor saves a new file), name and time added.
 */
public class ImageItem {
    public String path;
    public String name;
    /**
     * Filled from DATE_ADDED, which MediaStore stores in seconds.
     */
    public long time;

    public ImageItem(String path, String name, long time) {
        this.path = path;
        this.name = name;
        this.time = time;
    }
}
