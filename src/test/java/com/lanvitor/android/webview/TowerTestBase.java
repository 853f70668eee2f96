package com.lanvitor.android.webview;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanvitor.android.webview.bean.MenuItem;
import com.lanvitor.android.webview.bridge.BridgeModule;
import com.lanvitor.android.webview.bridge.MenuListener;
import com.lanvitor.towerwebview.TowerWebView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A FragmentActivity hosting a TowerFragment, as the app's web activity does, and a page that talks to it over
 * jockey:// URLs; what the bridge sends to the page is read from the web view's last loadUrl.
 */
public abstract class TowerTestBase {
    /**
     * Contains the single URL rule that setUpConfig returns from getUrls.
     */
    static final String PAGE = "https://m.cheniu.example/car?id=1";
    /**
     * Groups: 1 event name, 2 numeric callback id, 3 raw payload; e.g.
     * javascript:Jockey.trigger("setTitle", 3, {"a":1}) gives setTitle, 3 and {"a":1}. The greedy
     * last group runs to the final ")", so payloads containing parentheses stay whole.
     */
    private static final Pattern TRIGGER = Pattern.compile("javascript:Jockey\\.trigger\\(\"(\\w+)\", (\\d+), (.*)\\)");
    /**
     * Group 1 is the quoted id that reply() compares with pageId; group 2 is the argument, later
     * parsed by Gson.
     */
    private static final Pattern CALLBACK = Pattern.compile("javascript:Jockey\\.triggerCallback\\(\"(\\d+)\", (.*)\\)");

    /**
     * Filled in call order by TitleBar as "kind:argument" entries; JUnit makes a new instance per
     * test, so each test starts with it empty.
     */
    final List<String> calls = new ArrayList<>();
    ActivityController<FragmentActivity> controller;
    FragmentActivity activity;
    TowerFragment fragment;
    TowerWebView webView;
    /**
     * Pre-incremented by fire(), so the first page event has id 1; answer() never changes it.
     */
    private int pageId;

    @Before
    public void setUpConfig() {
        // Assigned directly each test so an earlier test's config never leaks into the next one.
        TowerConfig.instance = TowerConfig.builder().setAppName("yuntongpai").setUserProvider(new TowerConfig.UserProvider() {
            @Override
            public String getUserToken() {
                return "tok";
            }
        }).setPageRules(new TowerConfig.PageRules() {
            @Override
            public List<String> getUrls() {
                return Collections.singletonList("cheniu.example");
            }

            @Override
            public Map<String, String> getExtraParams() {
                return Collections.singletonMap("token", "abc");
            }
        }).build();
    }

    /** Starts the host with the page URL in the intent and the fragment with these plugins, up to started. */
    void create(BridgeModule... plugins) {
        // Only created here, so the fragment can be added and its plugins registered before the
        // activity starts.
        controller = Robolectric.buildActivity(FragmentActivity.class, new Intent().putExtra("Tower_EXTRA_URL", PAGE)
                .putExtra("Tower_h5_data", "{\"from\":\"list\"}")).create();
        activity = controller.get();
        fragment = new TowerFragment();
        // Plugins go in before the transaction, that is, before the fragment has a view.
        for (BridgeModule plugin : plugins) {
            fragment.addPlugin(plugin);
        }
        // commitNow runs the transaction synchronously, so fragment.getView() is set once start()
        // returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        controller.start();
        // The fragment's root view must be the TowerWebView itself; otherwise this cast throws
        // ClassCastException.
        webView = (TowerWebView) fragment.getView();
    }

    void start(BridgeModule... plugins) {
        create(plugins);
        // Resume plus idle lets work posted during resume, such as the first page load, run before
        // the test continues.
        controller.resume().visible();
        idle();
    }

    static void idle() {
        // Runs only the tasks due now and does not advance the looper clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String loaded() {
        // Only the latest loadUrl is kept, so read it right after the step whose output you want.
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** The page fires an event. */
    void fire(String name, String payload) {
        // The payload is spliced in unquoted and must already be JSON text. With pageId 0,
        // fire("setTitle", "{\"title\":\"A\"}") sends event/1 with
        // {"type":"setTitle","payload":{"title":"A"}}.
        page("event/" + ++pageId, "{\"type\":\"" + name + "\",\"payload\":" + payload + "}");
    }

    /** The page answers the event that the bridge sent last. */
    void answer(String payload) {
        // The failure message is the loaded URL, so a mismatch shows what the bridge actually
        // sent.
        Matcher sent = TRIGGER.matcher(loaded());
        assertTrue(loaded(), sent.matches());
        // Reuses the bridge's own id; after trigger("x", 5, {}), this posts callback/5.
        page("callback/" + sent.group(2), "{\"payload\":" + payload + "}");
    }

    private void page(String path, String envelope) {
        // Uri.encode keeps the JSON intact inside the query. A true result means the client
        // claimed the URL instead of letting the web view navigate, and the idle lets the bridge's
        // posted work run.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "jockey://" + path + "?" + Uri.encode(envelope)));
        idle();
    }

    /** The event the bridge sent last, as name and payload. */
    String sent() {
        Matcher sent = TRIGGER.matcher(loaded());
        assertTrue(loaded(), sent.matches());
        // Returns the name and the raw payload JSON joined by one space.
        return sent.group(1) + " " + sent.group(3);
    }

    /** The bridge's answer to the page's last event. */
    String reply() {
        Matcher reply = CALLBACK.matcher(loaded());
        // Fails unless the callback answers the last fire(); an answer() exchange does not count.
        assertTrue(loaded(), reply.matches() && reply.group(1).equals(String.valueOf(pageId)));
        // The argument must be a JSON string literal, which comes back unquoted; "ok" gives ok.
        return new Gson().fromJson(reply.group(2), String.class);
    }

    /** A row of the bottom sheet that is up, laid out. */
    static RecyclerView sheetRow(int id) {
        // The latest popup shown in the application is taken as the open sheet.
        RecyclerView row = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
        // Measures at exactly 1080 px wide and at most 300 px tall, then lays out, so the
        // RecyclerView binds view holders; without layout the holder lookup returns null.
        row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST));
        row.layout(0, 0, 1080, row.getMeasuredHeight());
        return row;
    }

    static void click(RecyclerView row, int position) {
        // The position must have been laid out within those 300 px, otherwise the holder is null
        // and this throws.
        row.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** The host's title bar: records the calls and keeps the buttons it made. */
    class TitleBar implements MenuListener {
        /**
         * Every view made by button(), in creation order, so tests can click them later.
         */
        final List<View> buttons = new ArrayList<>();
        /**
         * The same view is returned for every getCloseButton call.
         */
        final View bar = new View(RuntimeEnvironment.getApplication());

        private View button(String kind, MenuItem item) {
            calls.add(kind + ":" + item.getTitle());
            TextView button = new TextView(RuntimeEnvironment.getApplication());
            buttons.add(button);
            return button;
        }

        @Override
        public void updateMenuItem(String key, int index, String value) {
            calls.add("updateMenuItem:" + key + "," + index + "," + value);
        }

        @Override
        public View createMenuButton(MenuItem item) {
            return button("menu", item);
        }

        @Override
        public View createRightButton(MenuItem item) {
            return button("right", item);
        }

        @Override
        public View createLeftButton(MenuItem item) {
            return button("left", item);
        }

        @Override
        public void setTitle(String title) {
            calls.add("setTitle:" + title);
        }

        @Override
        public void setSubtitle(String subtitle) {
            calls.add("setSubtitle:" + subtitle);
        }

        @Override
        public void hideMenuButton() {
            calls.add("hideMenuButton");
        }

        @Override
        public void hideRightButton() {
            calls.add("hideRightButton");
        }

        @Override
        public View getCloseButton() {
            return bar;
        }

        @Override
        public void hideCloseButton() {
            calls.add("hideCloseButton");
        }

        @Override
        public void hideLeftButton() {
            calls.add("hideLeftButton");
        }

        @Override
        public void loadImage(ImageView view, String url) {
            calls.add("loadImage:" + url);
        }

        @Override
        public void setStatusBarColor(int color) {
            // Lower-case hex with no "#" and no leading zeros; 0xFF112233 is logged as ff112233.
            calls.add("setStatusBarColor:" + Integer.toHexString(color));
        }

        @Override
        public void setBackgroundUrl(String url) {
            calls.add("setBackgroundUrl:" + url);
        }
    }
}
