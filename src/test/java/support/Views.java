/*
 * Flattens a view tree into the text it shows, so tests can compare a whole screen with one
 * string.
 */
package support;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** What the tests read off a screen. */
public final class Views {
    private Views() {
    }

    /** The texts a view shows, in order, each followed by a space. */
    public static String texts(View view) {
        // A view that is not visible counts as empty, and so does everything under it.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            // An empty text view adds nothing, so there is no stray space; a row holding "Name"
            // and "Bob" gives "Name Bob ".
            return ((TextView) view).getText().length() == 0 ? "" : ((TextView) view).getText() + " ";
        }
        StringBuilder texts = new StringBuilder();
        // Children are read depth first, in child order; for a view that is not a group the loop
        // never runs and the result is empty.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }
}
