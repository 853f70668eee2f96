/*
 * Blurs in two passes sharing one temp array: rows from pixels into tmp, then columns from tmp
 * back into pixels.
 */
package com.lanvitor.takephoto.utils;

import android.graphics.Bitmap;

/**
 * Box blur, one horizontal and one vertical pass over the pixels.
 */
public class FastBlurUtil {
    /** Returns a new blurred bitmap; the source is left as it is. */
    public static Bitmap toBlur(Bitmap src, int radius) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        // Rows: each line is w pixels long with step 1, and lines start w apart.
        pass(pixels, tmp, w, h, 1, w, radius);
        // Columns: each line is h pixels long with step w, and lines start 1 apart.
        pass(tmp, pixels, h, w, w, 1, radius);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /** Averages each pixel with its neighbours along one axis: step within a line, stride between lines. */
    private static void pass(int[] in, int[] out, int length, int lines, int step, int stride, int radius) {
        for (int line = 0; line < lines; line++) {
            int base = line * stride;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // Edge windows are clipped, so n is smaller there: radius 2 at i = 0 averages 3
                // pixels. Radius 0 copies the pixel.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++, n++) {
                    int c = in[base + k * step];
                    // Unsigned shift, so alpha is read as 0 to 255.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                // Integer division rounds each channel down.
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
            }
        }
    }
}
