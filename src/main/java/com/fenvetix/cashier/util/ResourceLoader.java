/*
 * Reads an image asset into a Drawable and reports any failure as null.
 */
package com.fenvetix.cashier.util;

import android.graphics.drawable.Drawable;

import com.fenvetix.cashier.config.AppConfig;

import java.io.InputStream;

/**
 * 从 assets 读图 (如银行图标 "<bankIcon>.png"); 没有则为 null
 */
public class ResourceLoader {
    public static Drawable loadDrawable(String fileName) {
        try {
            InputStream in = AppConfig.appContext.getAssets().open(fileName);
            try {
                return Drawable.createFromStream(in, fileName);
            } finally {
                // Closing in finally releases the stream even when decoding throws.
                in.close();
            }
        } catch (Exception e) {
            // A missing asset makes open throw IOException, and that also ends here as null.
            return null;
        }
    }
}
