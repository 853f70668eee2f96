/*
 * Two small checks for picture paths: an http prefix test and a path match within a list.
 */
package com.lanvitor.takephoto.utils;

import com.lanvitor.takephoto.imagepicker.ImageItem;

import java.util.List;

public class Utils {
    /** True for an http or https address. */
    public static boolean isHttp(String path) {
        return path != null && path.toLowerCase().startsWith("http");
    }

    /** True when the list holds a picture with the same path. */
    public static boolean isContain(List<ImageItem> list, ImageItem item) {
        for (ImageItem each : list) {
            // Only paths are compared; list entries with a null path never match.
            if (each.path != null && each.path.equals(item.path)) {
                return true;
            }
        }
        return false;
    }
}
