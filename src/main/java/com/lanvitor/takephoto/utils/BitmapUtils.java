/*
 * Reads picture sizes and decodes local files with BitmapFactory, opening a new file stream for
 * each decode. loadImageByPath first reads only the bounds, then picks a power-of-two sample with
 * sampleSize and decodes again with it. Read failures come back as null bitmaps.
 */
package com.lanvitor.takephoto.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decoding of local picture files.
 */
public class BitmapUtils {
    public static class Size {
        public int width;
        public int height;
    }

    public static Size getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds only: decoding fills outWidth and outHeight without building pixels.
        options.inJustDecodeBounds = true;
        decodeFile(path, options);
        Size size = new Size();
        size.width = options.outWidth;
        size.height = options.outHeight;
        return size;
    }

    /** The whole picture, at its own size. */
    public static Bitmap getImage(String path) {
        return decodeFile(path, new BitmapFactory.Options());
    }

    /** Decoded at a power-of-two reduction that still covers reqWidth x reqHeight; null if unreadable. */
    public static Bitmap loadImageByPath(String path, int reqWidth, int reqHeight) {
        Size size = getImageSize(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Example: a 4000x3000 file asked for 1000x700 gets sample 4 and is decoded at 1000x750.
        options.inSampleSize = sampleSize(size.width, size.height, reqWidth, reqHeight);
        return decodeFile(path, options);
    }

    /** Decodes from a stream that this opens and closes; null if the file can't be read. */
    private static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        // The stream is closed on return and on error; a missing or unreadable file ends in the
        // catch.
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    /** The picture reduced to about the screen's size. */
    public static Bitmap getSmallBitmap(String path, Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return loadImageByPath(path, dm.widthPixels, dm.heightPixels);
    }

    static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sample = 1;
        // Doubles while halving again still meets both requested sizes. Example: 4000x3000 for
        // 1000x700 passes at 2 (2000x1500) and 4 (1000x750), then stops since 500 is under 1000.
        while (width / (sample * 2) >= reqWidth && height / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }
}
