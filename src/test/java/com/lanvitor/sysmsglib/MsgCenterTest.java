/*
 * Robolectric tests for the message centre list. A local HTTP backend keeps messages, types and
 * registrations as lists of maps; tests fill these before opening a screen and read them
 * afterwards to see what the app sent. MsgListActivity is opened with a type, page size, filter
 * flag and title. Its requests finish off the main thread, so await polls a condition while
 * advancing the main looper. The host callback records link opens, traces and centre opens in
 * order in host, so click behaviour is checked as one sequence.
 */
package com.lanvitor.sysmsglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Views.texts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.lanvitor.android.sdk.sdkbase.BuildType;
import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.sdk.sdkbase.UserSession;
import com.lanvitor.sysmsglib.adapter.card.BaseMsgItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.MsgCenterEndpoints;
import backend.StandInBackend;
import okhttp3.mockwebserver.MockResponse;

@RunWith(RobolectricTestRunner.class)
public class MsgCenterTest {
    /** One for the whole run: RetrofitClient keeps the base URL it was first built with. */
    private static StandInBackend backend;
    /**
     * Each host callback action in call order, such as "open <url>", "trace <id>" or "center".
     */
    private final List<String> host = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        // The backend is started and given its endpoints only once. Later tests reuse it and just
        // empty its lists, which keeps the base URL the client was first built with valid.
        if (backend == null) {
            backend = new StandInBackend();
            MsgCenterEndpoints.install(backend);
            backend.start();
        }
        for (String key : Arrays.asList(MsgCenterEndpoints.MESSAGES, MsgCenterEndpoints.TYPES,
                MsgCenterEndpoints.REGISTRATIONS)) {
            list(key).clear();
        }
        // Each test starts in PROD; the registration test switches to PRE itself.
        init(BuildType.PROD);
        // User id 7 and version 2.1.0 are what the registration payload carries, and the three
        // recording methods fill host.
        SysMsgManager.init(new SysMsgManager.HostCallback() {
            @Override
            public String getUserId() {
                return "7";
            }

            @Override
            public String getAppVersion() {
                return "2.1.0";
            }

            @Override
            public void onOpenMessageList(Context context, String typeId) {
            }

            @Override
            public void onOpenMessageDetail(Context context, String msgId) {
            }

            @Override
            public void onOpenLogin(Context context) {
            }

            @Override
            public List<BaseMsgItem> getFilterTypes() {
                return null;
            }

            @Override
            public void openSysMsgCenter(Context context) {
                host.add("center");
            }

            @Override
            public void openLink(Context context, String url) {
                host.add("open " + url);
            }

            @Override
            public void reportTrace(Context context, String traceId) {
                host.add("trace " + traceId);
            }
        });
    }

    private static void init(BuildType type) {
        // The session's user id 7 matches the userId on every seeded message.
        Sdk.init(RuntimeEnvironment.getApplication(), type, () -> new UserSession("7", "tok", "3", "13800000000"));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(String key) {
        return (List<Map<String, Object>>) backend.store.get(key);
    }

    private static Map<String, Object> map(Object... pairs) {
        // Arguments alternate key, value, so an odd count fails with an index error.
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * Builds one message record with a card definition and appends it to the messages list, so
     * list order follows call order. A footer with a red colour and its own link is added only
     * when footer is true. The card pairs are merged last, so they can add fields or replace
     * defaults. The same map is returned so a test can later see isRead or isClick written by the
     * backend.
     */
    private static Map<String, Object> message(long id, String type, String cardType, boolean clicked, boolean footer,
                                               Object... card) {
        Map<String, Object> cardDef = map("cardType", cardType, "title", "title " + id, "titleViceRight", "vice " + id,
                "bodyLink", "https://body/" + id, "isShowFooter", footer);
        if (footer) {
            cardDef.put("footer", map("text", "footer " + id, "color", "#FF0000", "link", "https://footer/" + id));
        }
        cardDef.putAll(map(card));
        Map<String, Object> message = map("messageId", id, "userId", "7", "type", type, "timeDisplay", "t" + id,
                "traceId", "trace" + id, "isClick", clicked, "cardDef", cardDef);
        list(MsgCenterEndpoints.MESSAGES).add(message);
        return message;
    }

    private static void type(String code, String name) {
        // Every type has parent notice, which is the type the filter test opens to list them.
        list(MsgCenterEndpoints.TYPES).add(map("code", code, "name", name, "parentCode", "notice"));
    }

    /**
     * Waits up to 250 rounds, each a 20 ms sleep plus a 20 ms advance of the main looper, about
     * five seconds in all, then fails if the condition still does not hold.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    private static MsgListActivity open(String type, int pageSize, boolean showFilter) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MsgListActivity.class)
                .putExtra("key_type", type).putExtra("key_page_size", pageSize)
                .putExtra("key_show_filter", showFilter).putExtra("key_title", "消息");
        return Robolectric.buildActivity(MsgListActivity.class, intent).setup().get();
    }

    private static View row(MsgListActivity activity, int position) {
        // Builds a fresh row with no recycled view, so the text reflects the message at that
        // position.
        return activity.adapter.getView(position, null, activity.listView);
    }

    private static MotionEvent touch(int action, float y) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0);
    }

    @Test
    public void listShowsEachCardKindPagesOnAndRefreshes() throws InterruptedException {
        Object[] picBlock = {"bodyBlock", new Object[]{map("picture", "https://img/1"), map("picture", "https://img/2")},
                "titleVice", "pics"};
        // With page size 4, only the eight trade messages count, because message 5 is of type bid.
        // The first page holds messages 1 to 4 and the second holds 6 to 9.
        message(1, "trade", "text", false, true, "bodyText", "body 1");
        message(2, "trade", "picText", true, false, "bodyText", "body 2", "bodyPicture", "https://img/2");
        message(3, "trade", "block", false, true, "bodyBlock", new Object[]{map("blockText", "a", "blockFooter", "b",
                "blockColor", "#00FF00")});
        message(4, "trade", "itemList", true, true, "bodyList", new Object[]{map("name", "n", "value", "v")});
        message(5, "bid", "text", false, false, "bodyText", "other type");
        message(6, "trade", "picBlock", false, false, picBlock);
        message(7, "trade", "picItemList", true, false, "bodyList", new Object[]{map("description", "single")});
        message(8, "trade", "picItemList", false, false, "bodyList", new Object[]{map("description", "head"),
                map("description", "item a"), map("description", "item b")});
        // video is not a known card type, so its row shows the upgrade prompt in place of the
        // card.
        message(9, "trade", "video", false, false);
        MsgListActivity activity = open("trade", 4, false);
        // The title comes from the key_title extra. The right action, which opens the filter,
        // stays hidden because show_filter is false.
        assertEquals("消息", ((TextView) activity.findViewById(AppResources.IdRes.tv_title)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(AppResources.IdRes.tv_right_action).getVisibility());
        await(() -> activity.adapter.getCount() == 4);

        // A full page: scrolled to the end, the list asks for the messages after the last one shown (lastId); then
        // the next, empty page ends it with the "no more" footer.
        activity.listView.setSelection(activity.adapter.getCount());
        await(() -> activity.adapter.getCount() == 8);
        activity.listView.setSelection(activity.adapter.getCount());
        // The empty third page adds a second footer, the no more footer.
        await(() -> activity.listView.getFooterViewsCount() == 2);
        String[] rows = {
                "t1 title 1 vice 1 body 1 footer 1 ",
                "t2 title 2 vice 2 body 2 ",
                "t3 title 3 vice 3 a b footer 3 ",
                "t4 title 4 vice 4 n v footer 4 ",
                "t6 title 6 pics ",
                "t7 title 7 single ",
                "t8 head item a item b ",
                "t9 升级版本 当前版本不支持此消息类型，快去升级吧~ 去升级版本 "};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], texts(row(activity, i)));
        }
        // Unread cards take the server's colours, read ones the layout's.
        View unread = row(activity, 2);
        assertEquals(Color.RED, ((TextView) unread.findViewById(AppResources.IdRes.tv_bottom)).getCurrentTextColor());
        assertEquals(Color.GREEN, ((TextView) unread.findViewById(AppResources.IdRes.tv_block_text)).getCurrentTextColor());
        // Row 3 is message 4, which is read, so its text keeps the layout's grey 0xFF999999.
        assertEquals(0xFF999999, ((TextView) row(activity, 3).findViewById(AppResources.IdRes.tv_left)).getCurrentTextColor());
        // Row 4 is message 6, whose block has two pictures.
        assertEquals(2, ((GridView) row(activity, 4).findViewById(AppResources.IdRes.gv_imgs)).getAdapter().getCount());

        // Pull to refresh: the first page again, with what came since.
        message(10, "trade", "text", false, false, "bodyText", "new");
        // Message 10 was appended as entry 9; moving it to the front makes it the newest, so the
        // first page now begins with it.
        list(MsgCenterEndpoints.MESSAGES).add(0, list(MsgCenterEndpoints.MESSAGES).remove(9));
        activity.listView.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // A press at the top followed by a 400 pixel drag downward is a pull to refresh on the
        // list scrolled to its start.
        activity.listView.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
        activity.listView.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 200));
        activity.listView.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 400));
        activity.listView.onTouchEvent(touch(MotionEvent.ACTION_UP, 400));
        // The refresh replaces the list with only the first page, four rows headed by the new
        // message.
        await(() -> activity.adapter.getCount() == 4 && texts(row(activity, 0)).contains("new"));

        activity.findViewById(AppResources.IdRes.rl_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    private static View text(View root, String text) {
        // Returns the first view under root showing the text, and fails when none does.
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    private static void choose(MsgListActivity activity, String label) {
        // Opens the filter popup, then taps the named tag with raw down and up touches instead of
        // performClick.
        activity.findViewById(AppResources.IdRes.tv_right_action).performClick();
        View tag = text(activity.filterPopup.getContentView(), label);
        tag.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
        tag.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0));
    }

    @Test
    public void filterListsTheTypesAndReloadsWithTheChosenOne() throws InterruptedException {
        type("trade", "交易");
        type("bid", "竞价");
        type("system", "系统");
        message(1, "trade", "text", false, false, "bodyText", "a trade");
        message(2, "bid", "text", false, false, "bodyText", "a bid");
        // Opening the parent type notice with the filter on loads both child types' messages, plus
        // the three types for the popup.
        MsgListActivity activity = open("notice", 20, true);
        await(() -> activity.adapter.getCount() == 2 && activity.typeItems.size() == 3);

        choose(activity, "竞价");
        // The popup lists type names in the backend's order and closes once a tag is chosen.
        assertEquals("交易 竞价 系统 ", texts(activity.filterPopup.getContentView()));
        assertFalse(activity.filterPopup.isShowing());
        // Choosing a type reloads the list with only that type's messages.
        await(() -> activity.adapter.getCount() == 1 && texts(row(activity, 0)).contains("a bid"));

        // A type with no messages shows the empty view.
        choose(activity, "系统");
        await(() -> activity.adapter.getCount() == 0);
        assertTrue(text(activity.listView, "暂无消息").isShown());
    }

    @Test
    public void openingMarksTheTypeReadAndACardClickOpensItsLink() throws InterruptedException {
        // Three trade messages with page size 2, so message 3 is not on the first page.
        for (long id = 1; id <= 3; id++) {
            message(id, "trade", "text", false, true, "bodyText", "body " + id);
        }
        Map<String, Object> other = message(4, "bid", "text", false, false, "bodyText", "other");
        MsgListActivity activity = open("trade", 2, false);
        await(() -> activity.adapter.getCount() >= 2);
        // The whole type is read, also what is not on the first page; no other type.
        await(() -> list(MsgCenterEndpoints.MESSAGES).stream()
                .allMatch(m -> m == other || Boolean.TRUE.equals(m.get("isRead"))));
        // The other type's message is never given an isRead field.
        assertNull(other.get("isRead"));

        // Clicking the card title marks it clicked at once in the adapter's list and then on the
        // backend. It also opens the body link and reports the trace, which are the first two host
        // entries.
        row(activity, 0).findViewById(AppResources.IdRes.title).performClick();
        assertTrue(activity.messages.get(0).isClick);
        await(() -> Boolean.TRUE.equals(list(MsgCenterEndpoints.MESSAGES).get(0).get("isClick")));
        // The footer tries its own link first.
        row(activity, 1).findViewById(AppResources.IdRes.footer).performClick();
        assertEquals(Arrays.asList("open https://body/1", "trace trace1", "open https://footer/2", "trace trace2"), host);
    }

    @Test
    public void pictureListHeaderAndRowsOpenTheirLinksAndUnknownCardsOpenTheCentre() throws InterruptedException {
        // A picture-list card whose header and one row each carry their own link.
        Map<String, Object> grid = message(1, "trade", "picItemList", false, false, "bodyList", new Object[]{
                map("description", "head", "link", "https://head"), map("description", "row", "link", "https://row")});
        // poll is not a known card type.
        Map<String, Object> unknown = message(2, "trade", "poll", false, false);
        MsgListActivity activity = open("trade", 20, false);
        await(() -> activity.adapter.getCount() == 2);

        View card = row(activity, 0);
        // The header opens its own link, and the first body row opens its row link. Both report
        // the message's trace, trace1.
        card.findViewById(AppResources.IdRes.title).performClick();
        ((ViewGroup) card.findViewById(AppResources.IdRes.body)).getChildAt(0).performClick();
        // Clicking an unknown card opens the message centre rather than a link.
        row(activity, 1).performClick();
        assertEquals(Arrays.asList("open https://head", "trace trace1", "open https://row", "trace trace1", "center"), host);
        // The header click marks the message clicked; the unknown card's does not.
        await(() -> Boolean.TRUE.equals(grid.get("isClick")));
        assertEquals(false, unknown.get("isClick"));
    }

    @Test
    public void picturesListsSevenRowsApartKeepTheirOwnRows() throws InterruptedException {
        // Sixteen picture-list messages: ids 1 to 8 unread and 9 to 16 already clicked, each with
        // a head row and one body row.
        for (long id = 1; id <= 16; id++) {
            message(id, "trade", "picItemList", id > 8, false, "bodyList", new Object[]{
                    map("description", "head " + id), map("description", "row " + id)});
        }
        MsgListActivity activity = open("trade", 20, false);
        await(() -> activity.adapter.getCount() == 16);
        // Unread cards at 0 and 7, read ones at 8 and 15: the later one shares the earlier one's cached rows.
        for (int first : new int[]{0, 8}) {
            View card = row(activity, first);
            // The card seven positions on has id first + 8. Its body must show its own row, not
            // the one from the earlier card whose rows it shares.
            View later = row(activity, first + 7);
            assertEquals("row " + (first + 1) + " ", texts(card.findViewById(AppResources.IdRes.body)));
            assertEquals("row " + (first + 8) + " ", texts(later.findViewById(AppResources.IdRes.body)));
        }
    }

    @Test
    public void aRefreshAnsweredWithAnHttpErrorEndsAndSaysSo() throws InterruptedException {
        message(1, "trade", "text", false, false, "bodyText", "body 1");
        // Every list request now gets HTTP 503, so the first load fails.
        backend.on("GET", "/v1/message/list", request -> new MockResponse().setResponseCode(503));
        try {
            MsgListActivity activity = open("trade", 20, false);
            await(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(0, activity.adapter.getCount());
            // After the failure the list stays empty and shows the empty view.
            assertTrue(text(activity.listView, "暂无消息").isShown());
        } finally {
            // The default handlers go back in place even when an assertion fails, because the
            // backend is shared by all later tests.
            MsgCenterEndpoints.install(backend);
        }
    }

    @Test
    public void registerAndUnregisterDeviceChangeTheRegistrations() throws InterruptedException {
        // PRE is what makes the registration's env come out as prepub.
        init(BuildType.PRE);
        SysMsgManager.registerDevice("reg1", "alias1");
        await(() -> list(MsgCenterEndpoints.REGISTRATIONS).size() == 1);
        Map<String, Object> registration = list(MsgCenterEndpoints.REGISTRATIONS).get(0);
        // The backend stores the registration body: user id and version from the host callback,
        // the given reg id and alias, and the platform android.
        assertEquals(map("userId", "7", "regId", "reg1", "alias", "alias1", "version", "2.1.0", "env", "prepub",
                "platform", "android"), registration);

        SysMsgManager.unregisterDevice("reg1", "alias1");
        // Unregistering with the same reg id and alias removes the stored registration.
        await(() -> list(MsgCenterEndpoints.REGISTRATIONS).isEmpty());
    }
}
