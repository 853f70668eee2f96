/*
 * Robolectric tests check the side index bar, the pull-to-refresh list and the common dialog. Each
 * widget is the content of a bare Activity, and its callbacks append strings to events, so each
 * test compares the order of callbacks. Touch input is fed directly to onTouchEvent, and the main
 * looper is idled wherever layout or posted animation must finish before checking.
 */
package com.lanvitor.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanvitor.widgets.dialog.CommonDialog;
import com.lanvitor.widgets.lettersidebar.IndexSideBar;
import com.lanvitor.widgets.niuxlistview.NiuXListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {
    /**
     * A fresh activity per test hosts the widget under test.
     */
    private Activity activity;
    /**
     * Cleared for each test because JUnit makes a new instance per test method.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The widget fills the width at a fixed 1000-pixel height, and idling runs layout so getWidth
     * and getHeight are set.
     */
    private void show(View view) {
        activity.setContentView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1000));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Down time and event time are equal and meta state is 0.
     */
    private static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
    }

    @Test
    public void indexSideBarReportsTheLetterUnderTheFinger() {
        IndexSideBar sideBar = new IndexSideBar(activity);
        sideBar.setOnSelectIndexItemListener(new IndexSideBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(String index) {
                events.add(index);
            }
        });
        show(sideBar);
        // One pixel inside the right edge, where the letter column is.
        float x = sideBar.getWidth() - 1;
        // A down left of the letter column is not taken.
        assertFalse(sideBar.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, sideBar.getHeight() / 2f)));
        // The middle of the 27 items is the 14th, "N"; a move above the list keeps the first, "A".
        sideBar.onTouchEvent(touch(MotionEvent.ACTION_DOWN, x, sideBar.getHeight() / 2f));
        sideBar.onTouchEvent(touch(MotionEvent.ACTION_MOVE, x, 0));
        // The up at y = 0 reports "A" again, so a down, a move and an up give three events.
        sideBar.onTouchEvent(touch(MotionEvent.ACTION_UP, x, 0));
        assertEquals(Arrays.asList("N", "A", "A"), events);
    }

    private NiuXListView listView(List<String> items) {
        NiuXListView listView = new NiuXListView(activity);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));
        listView.setNiuXListViewListener(new NiuXListView.NiuXListViewListener() {
            @Override
            public void onRefresh() {
                events.add("refresh");
            }

            @Override
            public void onLoadMore() {
                events.add("more");
            }
        });
        return listView;
    }

    @Test
    public void niuXListViewPullPastHeaderRefreshes() {
        NiuXListView listView = listView(Arrays.asList("a", "b"));
        listView.setPullLoadEnable(false);
        show(listView);
        // A short pull stays under the header's height.
        listView.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 0));
        // The 20-pixel pull stays under the header's height, so no refresh fires.
        listView.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 20));
        listView.onTouchEvent(touch(MotionEvent.ACTION_UP, 10, 20));
        assertTrue(events.isEmpty());

        listView.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 0));
        listView.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 200));
        // A 400-pixel pull, made in two moves, goes past the header.
        listView.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 400));
        listView.onTouchEvent(touch(MotionEvent.ACTION_UP, 10, 400));
        assertEquals(Collections.singletonList("refresh"), events);
        shadowOf(Looper.getMainLooper()).idle();
        // After the release, the header stays open while refreshing.
        assertTrue(listView.getXHeaderView().getHeight() > 0);

        listView.stopRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        // stopRefresh collapses the header to zero height once the looper runs.
        assertEquals(0, listView.getXHeaderView().getHeight());
    }

    @Test
    public void niuXListViewReachingTheEndLoadsMoreOnceUntilStopped() {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < 50; i++) {
            items.add("item " + i);
        }
        NiuXListView listView = listView(items);
        listView.setPullLoadEnable(true);
        show(listView);
        assertTrue(events.isEmpty());

        // Jumping past the end and then to the last item scrolls to the bottom, which asks for
        // more exactly once.
        listView.setSelection(items.size());
        shadowOf(Looper.getMainLooper()).idle();
        listView.setSelection(items.size() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("more"), events);

        listView.stopLoadMore();
        listView.setPullLoadEnable(false);
        listView.setSelection(0);
        listView.setSelection(items.size());
        // With loading stopped and disabled, a second trip to the end asks for nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("more"), events);
        // Only the list's own footer: a caller's "no more" footer goes after it.
        assertEquals(1, listView.getFooterViewsCount());
    }

    @Test
    public void niuXListViewEmptyAdapterShowsEmptyView() {
        NiuXListView listView = listView(Collections.<String>emptyList());
        listView.configEmptyView(android.R.drawable.ic_menu_info_details, null, "暂无消息", 2, null, null);
        // The empty view is configured and shown before the list is laid out.
        listView.showEmptyView();
        show(listView);
        TextView message = findText(listView, "暂无消息");
        assertTrue(message.isShown());

        listView.hideEmptyView();
        assertFalse(message.isShown());
    }

    private static TextView findText(View view, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Matches views whose text contains the string, ignoring case, and takes the first one,
        // throwing if none is found.
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return (TextView) found.get(0);
    }

    /**
     * Positive dismisses and records "confirm"; negative only dismisses.
     */
    private AlertDialog confirmDialog() {
        AlertDialog dialog = new CommonDialog.Builder(activity).setMessage("确定删除该车辆的所有信息吗?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        events.add("confirm");
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void commonDialogConfirmRunsItsListenerAndCancelDoesNot() {
        AlertDialog dialog = confirmDialog();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Cancelling closes the dialog without recording anything.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(events.isEmpty());

        dialog = confirmDialog();
        // A second dialog, confirmed, closes and records exactly one "confirm".
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(Collections.singletonList("confirm"), events);
    }
}
