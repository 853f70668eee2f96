/*
 * Gathers picture helpers used by the photo editor. loadBitmap and roatePic share decode, a
 * two-pass decode from bytes sampled with BitmapUtils.sampleSize. saveStick draws stickers into a
 * copy of a picture and hands it to savePic, which writes a new JPEG file and returns its file
 * Uri.
 */
package com.lanvitor.takephoto.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.lanvitor.takephoto.stick.Matrix3;
import com.lanvitor.takephoto.stick.stickinf.StickerItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;

/**
 * Downloading, rotating, drawing stickers on and saving pictures.
 */
public class ImageUtils {
    /** Downloads a picture (call off the main thread) and decodes it to cover width x height; null on failure. */
    public static Bitmap loadBitmap(String url, Context context, int width, int height) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                // The whole body is kept in memory because decode reads the same bytes twice.
                return decode(bytes.toByteArray(), width, height);
            } finally {
                // Runs on success and on error.
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private static Bitmap decode(byte[] data, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the size; the second decodes pixels at the chosen sample.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = BitmapUtils.sampleSize(options.outWidth, options.outHeight, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /** Decodes a camera JPEG to about screen size and turns it upright by rotation degrees; null if unreadable. */
    public static Bitmap roatePic(int rotation, byte[] jpeg, Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Bitmap bitmap = decode(jpeg, dm.widthPixels, dm.heightPixels);
        // Negative multiples count too: -360 % 360 is 0. The decoded bitmap is returned unturned.
        if (bitmap == null || rotation % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(rotation);
        // Example: a 1080x1920 bitmap turned 90 degrees comes out 1920x1080; filtering smooths the
        // resampled pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Draws the stickers, placed in view coordinates, onto a copy of the picture by undoing the
     * picture's view matrix, and saves it. Returns the file's path, or null.
     */
    public static String saveStick(Context context, Matrix imageViewMatrix, LinkedHashMap stickers, Bitmap main) {
        // A mutable copy is needed for a Canvas; the caller's bitmap is not drawn on.
        Bitmap result = main.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        float[] values = new float[9];
        imageViewMatrix.getValues(values);
        Matrix toBitmap = new Matrix();
        // The nine values go through Matrix3 and back into a new Android Matrix.
        toBitmap.setValues(new Matrix3(values).inverseMatrix().getValues());
        // Set before drawing, so each sticker's view-space matrix is applied first and this one
        // after it.
        canvas.concat(toBitmap);
        for (Object item : stickers.values()) {
            // The map is raw, so each value must be a StickerItem or the cast throws.
            StickerItem sticker = (StickerItem) item;
            canvas.drawBitmap(sticker.bitmap, sticker.matrix, null);
        }
        Uri uri = savePic(context, result, false);
        // getPath gives the file's path from its file Uri.
        return uri == null ? null : uri.getPath();
    }

    /** Writes the picture as a new JPEG in the app's picture folder; compress lowers its quality. Null on failure. */
    public static Uri savePic(Context context, Bitmap bitmap, boolean compress) {
        // null when external storage is not available, in which case the internal files folder is
        // used.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        try {
            dir.mkdirs();
            // A new unique name each time, so earlier files are never overwritten.
            File file = File.createTempFile("IMG_", ".jpg", dir);
            try (OutputStream out = new FileOutputStream(file)) {
                // Quality 70 when compressing, otherwise 100.
                bitmap.compress(Bitmap.CompressFormat.JPEG, compress ? 70 : 100, out);
            }
            return Uri.fromFile(file);
        } catch (IOException e) {
            return null;
        }
    }
}
