/*
 * Applies the theme colour string from ConfigManager to drawables in two ways: in place through a
 * colour filter, or on a mutated, wrapped copy through a tint.
 */
package com.lanvitor.takephoto.utils;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.widget.ImageView;

import com.lanvitor.takephoto.ConfigManager;

/**
 * Colours icons with the theme colour of ConfigManager.
 */
public class ImageColourUtils {
    /** Colours the drawable's shared state, so every view showing this icon takes the colour. */
    public static Drawable colorDrawable(Drawable drawable) {
        if (drawable != null) {
            // SRC_IN keeps the icon's shape and alpha but replaces its colours.
            drawable.setColorFilter(themeColor(), PorterDuff.Mode.SRC_IN);
        }
        return drawable;
    }

    /** Shows a coloured copy of the drawable in the view. */
    public static void tintDrawable(Drawable drawable, ImageView view) {
        if (drawable == null) {
            return;
        }
        // mutate gives the drawable its own state, so the tint does not reach other users of the
        // same resource.
        Drawable tinted = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(tinted, themeColor());
        view.setImageDrawable(tinted);
    }

    private static int themeColor() {
        // Color.parseColor throws IllegalArgumentException for a string it does not recognise.
        return Color.parseColor(ConfigManager.getInstence().getColor());
    }
}
