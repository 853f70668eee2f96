/*
 * Robolectric test that showing a popup built around a plain text view puts two things on screen,
 * a dialog used as the dim and the popup window holding that view, and that dismissing the popup
 * takes both away.
 */
package com.lanvitor.widgets.popup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CustomPopupTest {
    @Test
    public void showPutsSheetAndDimOnScreenAndDismissTakesBoth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView content = new TextView(activity);
        CustomPopup popup = new CustomPopup.Builder(activity).setView(content).build();

        popup.show();
        // Idling the main looper runs any work that show left queued there, so the checks below
        // see the finished state.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dim = ShadowDialog.getLatestDialog();
        assertTrue(dim.isShowing());
        assertTrue(popup.popupWindow.isShowing());
        assertTrue(content.isAttachedToWindow());

        popup.dismiss();
        // Only the window is checked straight after dismiss; the dim dialog is checked after the
        // main looper has run 200 ms of posted and delayed work.
        assertFalse(popup.popupWindow.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(dim.isShowing());
    }
}
