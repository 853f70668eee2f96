package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for android-gif-drawable's GifImageView (a renderer): the served library's native decoder
 * (libpl_droidsonroids_gif.so) does not load under Robolectric, so a GIF shows as a plain ImageView here.
 */
public class GifImageView extends ImageView {

    /**
     * The library has more constructors than this.
     */
    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
