/*
 * Empties the app's internal and external cache directories and the image loader's disk cache. It
 * returns how many files and directories were deleted.
 */
package com.lanvitor.auctioncloud.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 *  清除缓存
 */
public class CacheCleaner {

    /**
     * Only entries inside the two cache directories are counted. The directories themselves
     * remain, and clearing the image-loader disk cache adds nothing to the count.
     */
    public static int clearCache(Context context) {
        int count = 0;
        File externalCacheDir = context.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable; then only the
        // internal cache is cleared.
        if (externalCacheDir != null) {
            File[] listFiles = externalCacheDir.listFiles();
            for (File file : listFiles) {
                count += deleteRecursively(file);
            }
        }

        File[] listFiles = context.getCacheDir().listFiles();
        for (File file : listFiles) {
            count += deleteRecursively(file);
        }

        ImageLoader.getInstance().clearDiskCache();

        return count;
    }

    /**
     * Deletes children before their parent because File.delete fails on a non-empty directory.
     * Example: a directory holding two files returns 3, and an entry whose delete fails adds
     * nothing.
     */
    public static int deleteRecursively(File file) {
        int count = 0;
        if(file.isDirectory()) {

            // Loop through its children:
            String[] children = file.list();
            for(String child : children) {

                // Compute the full path to this child:
                File childFile = new File(file, child);

                // Recurse:
                count += deleteRecursively(childFile);
            }
        }

        // Now delete the original file:
        if(file.delete()) count++;
        return count;
    }
}
