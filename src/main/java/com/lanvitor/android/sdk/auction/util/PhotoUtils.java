/*
 * Reads only image headers, to test whether a file is an image and to pick a power-of-two
 * downsampling factor. It then decodes the image, writes a JPEG copy to the cache directory and
 * frees the bitmap.
 */
package com.lanvitor.android.sdk.auction.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoUtils {
    /** 压缩后的长边上限 */
    private static final int MAX_SIDE = 1280;

    /**
     * 能按图片解出尺寸的文件是图片
     */
    public static boolean isImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // When the header can't be read, the sizes are not positive, so such a file counts as not
        // an image.
        return options.outWidth > 0 && options.outHeight > 0;
    }

    /**
     * 缩到长边不超过 1280 并按质量存成 JPEG 放在缓存目录, 返回新文件的路径; 失败时返回原路径
     */
    public static String compressImage(Context context, String path, int quality) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Halves until the long side fits: for 4000x3000 the long side goes 4000, 2000, 1000, so
        // sample is 4 and the bitmap is 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        // A fresh Options drops inJustDecodeBounds, so this decode returns pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        // The timestamp keeps repeated compressions of the same file from overwriting one another.
        File out = new File(context.getCacheDir(), "compressed_" + System.currentTimeMillis() + "_" + new File(path).getName());
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        } catch (IOException e) {
            LogUtil.e(e.getMessage());
            return path;
        } finally {
            // The bitmap is recycled on success and on failure, after compress has used it.
            bitmap.recycle();
        }
        return out.getAbsolutePath();
    }
}
