/*
 * Exercises the auction SDK's screens against the shared backend from AuctionEndpoints. Each test
 * seeds backend lists with maps built by the map, auction, car, session and order helpers, starts
 * a screen with Robolectric and waits for the data to bind. The view helpers lay out, bind, tap
 * and click as a user would, and filter opens a bar's popup and picks options in turn. Together
 * they check list paging, countdowns, filters, sharing, orders, uploads and dialogs through the
 * requests the screens send. setUp resets the backend and restarts the SDK before every test, so
 * no seeded data carries over.
 */
package com.lanvitor.android.sdk.auction;

import static com.lanvitor.android.sdk.auction.AuctionTest.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Waits.await;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanvitor.android.sdk.auction.ui.car.SetDelegateActivity;
import com.lanvitor.android.sdk.auction.ui.mybidcar.MyBidCarActivity;
import com.lanvitor.android.sdk.auction.ui.mybidcar.fragment.BidFailedCarFragment;
import com.lanvitor.android.sdk.auction.ui.mybidcar.fragment.BiddingCarFragment;
import com.lanvitor.android.sdk.auction.ui.order.MyAuctionOrderListActivity;
import com.lanvitor.android.sdk.auction.ui.order.PayinfoActivity;
import com.lanvitor.android.sdk.wallet.activity.SeparateOrdersActivity;
import com.lanvitor.sharelibrary.SharePopupWindow;
import com.lanvitor.takephoto.ConfigManager;
import com.lanvitor.takephoto.camera.CameraActivity;
import com.lanvitor.takephoto.imagepicker.ImagePickerActivity;
import com.lanvitor.android.sdk.auction.data.ClassifiedItem;
import com.lanvitor.android.sdk.auction.data.config.UrlConfig;
import com.lanvitor.android.sdk.auction.segment.OperateDialog;
import com.lanvitor.android.sdk.auction.segment.TopBarView;
import com.lanvitor.android.sdk.auction.data.vo.AuctionStateVO;
import com.lanvitor.android.sdk.auction.ui.carsource.AuctionCarsourceListActivity;
import com.lanvitor.android.sdk.auction.ui.carsource.AuctionSpotListActivity;
import com.lanvitor.android.sdk.auction.ui.carsource.RealTimeListActivity;
import com.lanvitor.android.sdk.auction.ui.carsource.SessionListActivity;
import com.lanvitor.android.sdk.auction.ui.carsource.ShopPageActivity;
import com.lanvitor.android.sdk.auction.util.CommonUtil;
import com.lanvitor.android.sdk.auction.util.EncryptUtils;
import com.lanvitor.android.sdk.auction.util.FileUtil;
import com.lanvitor.android.sdk.auction.ui.webview.WebviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.Year;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import backend.AuctionEndpoints;
import in.srain.cube.views.ptr.PtrFrameLayout;
import backend.StandInBackend;

@RunWith(RobolectricTestRunner.class)
public class AuctionScreensTest {
    /**
     * The server's clock in seconds; auctions close a set number of seconds after it, so
     * countdowns don't depend on the real time.
     */
    private static final long NOW = 1_700_000_000L;
    private StandInBackend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The backend is one shared instance, so it is cleared rather than replaced.
        backend = AuctionEndpoints.shared();
        AuctionEndpoints.reset(backend);
        app = AuctionTest.startSdk();
    }

    /**
     * Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException when
     * the last key looks for its value.
     */
    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** A live auction of type 0 closing {@code left} seconds after the server's now. */
    private static Map<String, Object> auction(int id, String type, long left, Map<String, Object> car) {
        // State 110 with closed_at = NOW + left, so left 600 closes ten minutes after server_time.
        return map("id", id, "state", 110, "auction_type_text", type, "current_price", "100000", "open_price", "90000",
                "server_time", NOW, "closed_at", NOW + left, "car", car);
    }

    private static Map<String, Object> car(String brand, String rank, int year, String city) {
        // begin_at is the year with month 05 appended, so 2020 gives "2020-05".
        return map("id", 500, "name", "宝马X1", "brand", brand, "rank", rank, "begin_at", year + "-05", "city_name", city);
    }

    /** Lays the view out on a screen this tall; rows of a list bind as far as they fit. */
    private static void layout(View view, int height) {
        // Width is always 1080 px; the height is exact, so only rows that fit within it are laid
        // out.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
    }

    /** The row as the list binds it now. */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView rows, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = rows.getAdapter();
        // A fresh holder bound at this position, apart from the rows the list shows, so it
        // reflects the adapter's current data even for a position that is off screen.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rows, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String rowText(RecyclerView rows, int position, int id) {
        // Assumes the view with this id in that row is a TextView.
        return ((TextView) row(rows, position).findViewById(id)).getText().toString();
    }

    /**
     * Taps the clickable view holding this text once it shows (lists such as the provinces come from the backend; a
     * user's taps are apart: the pickers ignore one on the same kind of row within 500 ms).
     */
    private static void tap(View root, String text) throws InterruptedException {
        // A real sleep, 50 ms past the pickers' 500 ms window, so this tap isn't dropped as a
        // repeat of the previous one.
        Thread.sleep(550);
        // Popups that hold a drawer are laid out from the drawer, others from the given root; null
        // means there is no drawer.
        View drawer = root.findViewById(AuctionResources.Id.dl_bg);
        await(() -> {
            // The layout is repeated on every poll, 4000 px tall so long lists bind all their
            // rows, because the texts may arrive from the backend after the first pass.
            layout(drawer != null ? drawer : root, 4000);
            return findText(root, text) != null;
        });
        click(findText(root, text));
    }

    /** Clicks the view or the nearest of its parents that takes clicks. */
    private static void click(View view) {
        // Walks up to the first ancestor with a listener; if none has one, the walk reaches a
        // parent that isn't a View and fails with an exception.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Runs whatever the click posted to the main looper before the test checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The pull-to-refresh header moves at once: its scroller runs on the clock, which stands while the looper idles. */
    private static <T extends Activity> T still(T screen) {
        PtrFrameLayout ptr = (PtrFrameLayout) screen.findViewById(AuctionResources.Id.ptr_frame);
        // Both close durations are set to zero, so the header snaps back without the clock having
        // to advance.
        ptr.setDurationToClose(0);
        ptr.setDurationToCloseHeader(0);
        return screen;
    }

    /** Opens a filter of the bar and taps these texts in its popup. */
    private void filter(Activity screen, int bar, String... texts) throws InterruptedException {
        // the last refresh shows for its second at least; until then a new one doesn't start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(bar).performClick();
        for (String text : texts) {
            // The latest popup is looked up again for every text, so a pick that opens a second
            // level, such as a province's cities, taps in whatever popup is showing then.
            tap(shadowOf(app).getLatestPopupWindow().getContentView(), text);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // texts measured as on a device, for the rows' heights
    public void realTimeListCountsDownLoadsTheNextPageFiltersAndOpensTheCar() throws Exception {
        // Brands are added B before A; the picker still lists the A group first.
        AuctionEndpoints.list(backend, AuctionEndpoints.BRANDS).add(map("code", "bmw", "name", "宝马", "initialsLetter", "B"));
        AuctionEndpoints.list(backend, AuctionEndpoints.BRANDS).add(map("code", "audi", "name", "奥迪", "initialsLetter", "A"));
        AuctionEndpoints.list(backend, AuctionEndpoints.PROVINCES).add(map("name", "浙江",
                "cities", Arrays.asList(map("name", "杭州"), map("name", "宁波"))));
        int year = Year.now().getValue();
        // Auction i closes 3725·i seconds after NOW. Even ids are bmw, ids 1 to 3 are rank A, ids
        // 1 to 4 are two years old, and only id 2 is in the second city.
        for (int i = 1; i <= 21; i++) {
            AuctionEndpoints.addAuction(backend, auction(i, "realtime", 3725L * i,
                    car(i % 2 == 0 ? "bmw" : "audi", i <= 3 ? "A" : "B", i <= 4 ? year - 2 : year - 6, i == 2 ? "宁波" : "杭州")));
        }
        // Auction 2 becomes a sealed bid, closing 7450 s after NOW.
        AuctionEndpoints.auction(backend, 2).put("bid_type", "sealed");
        // A live-type auction; the 21 counted below are the realtime ones only, so it never shows
        // in this list.
        AuctionEndpoints.addAuction(backend, auction(30, "live", 60, car("bmw", "A", year, "杭州")));

        RealTimeListActivity screen = still(Robolectric.buildActivity(RealTimeListActivity.class).setup().get());
        RecyclerView rows = (RecyclerView) screen.findViewById(AuctionResources.Id.rv_list);
        BaseQuickAdapter<?, ?> cars = (BaseQuickAdapter<?, ?>) rows.getAdapter();
        // The first page holds 20 of the 21 realtime auctions.
        await(() -> cars.getData().size() == 20);
        // Auction 1 closes 3725 s after NOW: 1 h, 2 min, 5 s.
        assertEquals("01:02:05", rowText(rows, 0, AuctionResources.id.tv_left_time));
        // a row is as high as its content: a phone's screen (640dp) shows two cars at once
        layout(screen.getWindow().getDecorView(), 640);
        // The second row's bottom edge must be within the list's height.
        assertTrue(rows.getChildCount() >= 2 && rows.getChildAt(1).getBottom() <= rows.getHeight());
        // a sealed auction two hours from closing is not nearly over
        assertEquals("正在投标", rowText(rows, 1, AuctionResources.id.tv_price_tag));
        // One second on the looper's clock ticks every countdown down by one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("01:02:04", rowText(rows, 0, AuctionResources.id.tv_left_time));

        // the end of the list asks for page 2, and its one car ends the paging
        rows.scrollToPosition(19);
        // Scrolling to the last loaded row asks for page 2, which holds the 21st car.
        await(() -> cars.getData().size() == 21);
        rows.scrollToPosition(20);
        // Page 2 was short, so reaching its row asks for nothing more and the count stays 21.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(21, cars.getData().size());

        row(rows, 0).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), detail.getComponent().getClassName());
        // data-2 carries the auction id of the tapped row, here 1.
        assertEquals(1, detail.getIntExtra("data-2", 0));

        // Only auctions 1 to 4 have a car two years old, so the age filter leaves 4.
        filter(screen, R.id.ll_filter_age, "3年以内");
        await(() -> cars.getData().size() == 4);
        // Filters combine: of those 4, ids 1 to 3 are rank A, leaving 3.
        filter(screen, R.id.ll_filter_level, "A级");
        await(() -> cars.getData().size() == 3);
        // the brands come grouped by their pinyin initial
        filter(screen, R.id.ll_seller_brand);
        View brands = shadowOf(app).getLatestPopupWindow().getContentView();
        android.widget.ListView list = (android.widget.ListView) brands.findViewById(AuctionResources.Id.lv_brand);
        // Position 1 is in the A group and position 2 is bmw's 宝马, though bmw was added first.
        assertEquals("A", ((ClassifiedItem<?>) list.getItemAtPosition(1)).getCatalog());
        assertEquals("宝马", ((ClassifiedItem<?>) list.getItemAtPosition(2)).getLabel());
        tap(brands, "宝马");
        // Of auctions 1 to 3 only 2 is a bmw, leaving 1.
        await(() -> cars.getData().size() == 1);
        assertEquals("宝马", ((TextView) screen.findViewById(R.id.tv_seller_brand)).getText().toString());
        filter(screen, R.id.ll_location, "浙江", "杭州");
        // Auction 2's car is in 宁波, so picking 杭州 empties the list and the empty view shows.
        await(() -> cars.getData().isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(AuctionResources.Id.bg_empty).getVisibility());
        assertEquals("杭州", ((TextView) screen.findViewById(R.id.tv_location)).getText().toString());
    }

    @Test
    public void theUnlimitedCityAfterTheWholeCountryPicksTheProvinceStillShown() throws Exception {
        AuctionEndpoints.list(backend, AuctionEndpoints.PROVINCES).add(map("name", "浙江",
                "cities", Arrays.asList(map("name", "杭州"))));
        AuctionEndpoints.addAuction(backend, auction(1, "realtime", 600, car("bmw", "A", 2020, "杭州")));
        RealTimeListActivity screen = still(Robolectric.buildActivity(RealTimeListActivity.class).setup().get());
        BaseQuickAdapter<?, ?> cars = (BaseQuickAdapter<?, ?>) ((RecyclerView) screen.findViewById(AuctionResources.Id.rv_list)).getAdapter();
        await(() -> cars.getData().size() == 1);
        TextView location = (TextView) screen.findViewById(R.id.tv_location);
        // Picking 全国 after a province clears the location, and the bar falls back to its label
        // 所在地.
        filter(screen, R.id.ll_location, "浙江", "全国");
        assertEquals("所在地", location.getText().toString());
        // the province's city panel is still open when the picker shows again
        filter(screen, R.id.ll_location, "不限");
        // 不限 picks the province whose panel is open, so the bar shows 浙江.
        assertEquals("浙江", location.getText().toString());
    }

    private static TextView rightButton(Activity screen) throws Exception {
        // TopBarView keeps its right button in a private field, read here by reflection.
        java.lang.reflect.Field button = TopBarView.class.getDeclaredField("rightButton");
        button.setAccessible(true);
        return (TextView) button.get(screen.findViewById(AuctionResources.Id.top_bar));
    }

    private Map<String, Object> session(int id, String shopId) {
        // A session of two cars in state biding at the given shop, starting at NOW with an open
        // bid type.
        return map("id", id, "theme_name", "春季专场", "car_counts", 2, "car_remaining_counts", 2, "state", "biding",
                "shop_id", shopId, "shop_name", "好车行", "start_time", NOW, "server_time", NOW, "bid_type", "open");
    }

    @Test
    public void sessionShowsItsSummaryAndCarsFiltersThemAndSharesTheSession() throws Exception {
        AuctionEndpoints.addSession(backend, session(12, "9"));
        for (int i = 1; i <= 3; i++) {
            // Auctions 1 and 2 are live and 3 is realtime; only car 1 has rank A, and all three
            // belong to session 12.
            Map<String, Object> auction = auction(i, i == 3 ? "realtime" : "live", 600, car("bmw", i == 1 ? "A" : "B", 2020, "杭州"));
            auction.put("auction_session", map("id", 12, "theme_name", "春季专场", "start_time", NOW));
            AuctionEndpoints.addAuction(backend, auction);
        }
        Activity screen = still(Robolectric.buildActivity(SessionListActivity.class,
                new Intent(app, SessionListActivity.class).putExtra("sessionId", "12")).setup().get());
        BaseQuickAdapter<?, ?> cars = (BaseQuickAdapter<?, ?>) ((RecyclerView) screen.findViewById(AuctionResources.Id.rv_list)).getAdapter();
        // Two cars bind, and the top bar shows the theme with the count 2 taken from car_counts.
        await(() -> cars.getData().size() == 2 && findText(screen.findViewById(AuctionResources.Id.top_bar), "春季专场  共2辆") != null);
        filter(screen, R.id.ll_filter_level, "A级");
        // Only car 1 is rank A.
        await(() -> cars.getData().size() == 1);

        rightButton(screen).performClick();
        SharePopupWindow share = (SharePopupWindow) shadowOf(app).getLatestPopupWindow();
        assertTrue(share.isShowing());
        String url = share.builder.friendTargetUrl;
        // safe_token is the md5 of the salt followed by the session id 12, and env comes from
        // CommonUtil.
        assertTrue(url, url.endsWith("/cheniu/sectionShare/index.html?app_name=" + AuctionManager.getScheme() + "&safe_token="
                + EncryptUtils.md5("YOUR_SAFE_TOKEN_SALT12") + "&session_id=12&env=" + CommonUtil.getEnv()));
    }

    @Test
    public void shopPageShowsTheShopAndItsCarsAndTheHeaderOpensTheShopsPage() throws Exception {
        AuctionEndpoints.addShop(backend, map("id", "9", "name", "好车行", "logo", "http://files.example/logo.png"));
        for (int i = 1; i <= 3; i++) {
            Map<String, Object> auction = auction(i, "realtime", 600, car("bmw", "A", 2020, "杭州"));
            // Auction 3 belongs to shop 8, so shop 9 lists 2 cars.
            auction.put("shop", map("id", i == 3 ? "8" : "9", "name", "好车行"));
            AuctionEndpoints.addAuction(backend, auction);
        }
        Activity screen = still(Robolectric.buildActivity(ShopPageActivity.class,
                new Intent(app, ShopPageActivity.class).putExtra("shopid", "9")).setup().get());
        RecyclerView rows = (RecyclerView) screen.findViewById(AuctionResources.Id.rv_list);
        BaseQuickAdapter<?, ?> cars = (BaseQuickAdapter<?, ?>) rows.getAdapter();
        // Row 0 is the list's header. The wait reads this same view, so it passes once the screen
        // fills the header in with the shop's name.
        View header = row(rows, 0);
        await(() -> cars.getData().size() == 2 && "好车行".equals(((TextView) header.findViewById(AuctionResources.id.tv_name)).getText().toString()));

        click(header.findViewById(AuctionResources.id.tv_name));
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        // Type 36 marks the shop's page; its URL is shopDetailUrl formatted with the shop id 9 and
        // 0.
        assertEquals(36, page.getIntExtra("type", 0));
        assertEquals(String.format(UrlConfig.shopDetailUrl, "9", 0), page.getStringExtra("url"));
    }

    @Test
    public void allCarsAndTheShopsSpotSessionsAreListedAndASessionOpensItsCars() throws Exception {
        AuctionEndpoints.addAuction(backend, auction(1, "realtime", 600, car("bmw", "A", 2020, "杭州")));
        AuctionEndpoints.addAuction(backend, auction(2, "live", 600, car("audi", "A", 2020, "杭州")));
        AuctionEndpoints.addSession(backend, session(12, "9"));
        AuctionEndpoints.addSession(backend, session(13, "8"));
        Activity all = still(Robolectric.buildActivity(AuctionCarsourceListActivity.class).setup().get());
        BaseQuickAdapter<?, ?> cars = (BaseQuickAdapter<?, ?>) ((RecyclerView) all.findViewById(AuctionResources.Id.rv_list)).getAdapter();
        await(() -> cars.getData().size() == 2);

        Activity spot = Robolectric.buildActivity(AuctionSpotListActivity.class,
                new Intent(app, AuctionSpotListActivity.class).putExtra("shopId", "9")).setup().get();
        RecyclerView rows = (RecyclerView) spot.findViewById(AuctionResources.Id.rv_list);
        await(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("好车行", rowText(rows, 0, AuctionResources.id.tv_org_name));
        // ll_content takes the click rather than the row itself.
        row(rows, 0).findViewById(AuctionResources.id.ll_content).performClick();
        Intent session = shadowOf(spot).getNextStartedActivity();
        assertEquals(SessionListActivity.class.getName(), session.getComponent().getClassName());
        assertEquals("12", session.getStringExtra("sessionId"));
    }

    private static RecyclerView bidRows(MyBidCarActivity screen, Class<?> tab) {
        // Finds the tab by fragment class among the attached fragments; throws AssertionError if
        // none matches.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return (RecyclerView) fragment.getView().findViewById(AuctionResources.Id.rv_bid_cars);
            }
        }
        throw new AssertionError("no tab " + tab);
    }

    @Test
    public void myBidsOpenOnTheAskedTabAndTheBiddingTabPagesAndCountsDown() throws Exception {
        for (int i = 1; i <= 22; i++) {
            Map<String, Object> auction = auction(i, "realtime", 600, car("bmw", "A", 2020, "杭州"));
            // Auction 22 is the only failed one and is also moved to state 210 below; the other 21
            // are still in bidding.
            auction.put("joined", i == 22 ? "fail" : "biding");
            AuctionEndpoints.addAuction(backend, auction);
        }
        AuctionEndpoints.auction(backend, 22).put("state", 210);
        MyBidCarActivity screen = Robolectric.buildActivity(MyBidCarActivity.class,
                new Intent(app, MyBidCarActivity.class).putExtra("tab", "fail")).setup().get();
        // The tab extra fail selects the pager's third page.
        assertEquals(2, ((ViewPager) screen.findViewById(AuctionResources.id.viewpager)).getCurrentItem());
        RecyclerView failed = bidRows(screen, BidFailedCarFragment.class);
        RecyclerView bidding = bidRows(screen, BiddingCarFragment.class);
        // The failed tab holds auction 22; the bidding tab's first page holds 20 of its 21.
        await(() -> failed.getAdapter().getItemCount() == 1 && bidding.getAdapter().getItemCount() == 20);

        // 600 s left shows as 00:10:00.
        assertEquals("00:10:00", rowText(bidding, 0, AuctionResources.Id.tv_left_time));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:09:59", rowText(bidding, 0, AuctionResources.Id.tv_left_time));
        bidding.scrollToPosition(19);
        // Scrolling to row 19 loads page 2 with the 21st bid.
        await(() -> bidding.getAdapter().getItemCount() == 21);
    }

    private static Map<String, Object> order(int id, String code, int state) {
        // state_info is 待提车 for state 25 and 待付款 for any other; the car id is 70 plus the order
        // id.
        return map("id", id, "order_code", code, "state", state, "state_info", state == 25 ? "待提车" : "待付款",
                "checkout_price", 125000, "created_at", "2026-12-01", "car", map("id", 70 + id, "car_model_name", "宝马X1"));
    }

    @Test
    public void ordersArePaidOrPickedUpAfterAskingAndOpenTheirDetailAndAPaymentVoucherIsUploaded() throws Exception {
        AuctionEndpoints.addOrder(backend, order(1, "A001", 10));
        AuctionEndpoints.addOrder(backend, order(2, "A002", 25));
        Activity screen = still(Robolectric.buildActivity(MyAuctionOrderListActivity.class).setup().get());
        RecyclerView rows = (RecyclerView) screen.findViewById(AuctionResources.Id.rv_list);
        await(() -> rows.getAdapter().getItemCount() == 2);

        // Order A001, in state 10, goes straight to payment with its order code.
        click(row(rows, 0).findViewById(AuctionResources.id.btn_pay));
        Intent pay = shadowOf(screen).getNextStartedActivity();
        assertEquals(SeparateOrdersActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("A001", pay.getStringExtra("KEY_ORDER_CODE"));
        // Order A002, in state 25, asks first: after a second the backend still holds state 25, so
        // nothing was sent before confirming.
        click(row(rows, 1).findViewById(AuctionResources.id.btn_pay));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(25, AuctionEndpoints.<Map<String, Object>>list(backend, AuctionEndpoints.ORDERS).get(1).get("state"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming sends the pick-up, and the row's state text becomes 已提车.
        await(() -> "已提车".equals(rowText(rows, 1, AuctionResources.id.tv_state)));
        click(row(rows, 1).findViewById(AuctionResources.id.ll_content));
        assertEquals(2, shadowOf(screen).getNextStartedActivity().getIntExtra("orderId", 0));

        Activity voucher = Robolectric.buildActivity(PayinfoActivity.class,
                new Intent(app, PayinfoActivity.class).putExtra("order_id", 1)).setup().get();
        // checkout_price 125000 shows as 12.50万: divided by 10 000, with two decimals.
        await(() -> "12.50万".equals(((TextView) voucher.findViewById(AuctionResources.id.tv_price)).getText().toString()));
        GridView photos = (GridView) voucher.findViewById(AuctionResources.Id.gv_photos);
        int[] buttons = {AuctionResources.Id.btn_camera, AuctionResources.Id.btn_gallery};
        Class<?>[] screens = {CameraActivity.class, ImagePickerActivity.class};
        for (int i = 0; i < 2; i++) {
            // The grid's last cell is the add-photo cell; each tap shows a dialog whose two
            // buttons open the camera and the image picker.
            photos.getAdapter().getView(photos.getCount() - 1, null, photos).performClick();
            ShadowDialog.getLatestDialog().findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        File photo = new File(app.getCacheDir(), "voucher.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands the file to the callback the takephoto ConfigManager holds, as the picker does
        // when it finishes.
        ConfigManager.getInstence().getOperaterCompleteInf().operateSucess(Arrays.asList(photo.getPath()));
        // Submit uploads the photo and creates the voucher; the screen finishes once both are
        // done.
        voucher.findViewById(AuctionResources.Id.btn_submit).performClick();
        await(voucher::isFinishing);
        Map<String, Object> created = AuctionEndpoints.<Map<String, Object>>list(backend, AuctionEndpoints.VOUCHERS).get(0);
        assertEquals("A001", created.get("order_code"));
        // The voucher's image URL, minus the files host, is the key the upload was stored under.
        assertTrue(AuctionEndpoints.uploads(backend).containsKey(((String) created.get("images")).substring("http://files.example/".length())));
    }

    @Test
    public void delegatePriceInWanIsSetOnTheAuction() throws Exception {
        AuctionEndpoints.addAuction(backend, auction(5, "realtime", 600, car("bmw", "A", 2020, "杭州")));
        Activity screen = Robolectric.buildActivity(SetDelegateActivity.class, new Intent(app, SetDelegateActivity.class)
                .putExtra("aucId", "5").putExtra("delegatePrice", "12.5")).setup().get();
        screen.findViewById(AuctionResources.Id.btn_submit).performClick();
        await(screen::isFinishing);
        // 12.5 in 万 is stored on the auction as 125000 float.
        assertEquals(125000f, AuctionEndpoints.auction(backend, 5).get("my_robot_price"));
    }

    @Test
    public void aPublishPackageAtAUrlWithoutAQueryIsDownloadedAndUnzipped() throws Exception {
        // Version 4's package holds one file and is served at pro_4.zip.
        AuctionEndpoints.publishH5(backend, 4, java.util.Collections.singletonMap("publish/index.html", "<html>发布</html>"));
        boolean[] done = new boolean[1];
        // The URL has no query string; success is flagged through a one-slot array the callback
        // can write to.
        FileUtil.downloadPublishFile(app, "http://res.img.example/qiniu/auction/detail_new/pro_4.zip", new FileUtil.DownloadListener() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onFail() {
            }
        });
        await(() -> done[0]);
        // Files are unzipped under getHtmlDir, keeping their paths.
        assertTrue(new File(FileUtil.getHtmlDir(app), "publish/index.html").exists());
    }

    @Test
    public void operationsAreOfferedByTheCarsStateAndDeleteAsksFirst() {
        java.util.List<String> ran = new java.util.ArrayList<>();
        OperateDialog dialog = new OperateDialog(app, new OperateDialog.OperateListener() {
            public void onNextAuction() { ran.add("next"); }
            public void onEdit() { ran.add("edit"); }
            public void onRetail() { ran.add("retail"); }
            public void onCopy() { ran.add("copy"); }
            public void onDelete() { ran.add("delete"); }
        });
        AuctionStateVO state = new AuctionStateVO();
        // unknown names no operation and is ignored; delete is offered though its row isn't
        // checked for enabled.
        state.operation = Arrays.asList("to_next_auction", "delete", "unknown");
        dialog.setState(state);
        dialog.show();
        // Only to_next_auction enables the second-auction row; edit and copy stay disabled.
        assertTrue(dialog.findViewById(AuctionResources.Id.tv_second).isEnabled());
        assertFalse(dialog.findViewById(AuctionResources.Id.tv_edit).isEnabled());
        assertFalse(dialog.findViewById(AuctionResources.Id.tv_copy).isEnabled());

        // The edit row does nothing because it isn't offered; the second row runs onNextAuction,
        // and delete only asks.
        dialog.findViewById(AuctionResources.Id.rl_edit).performClick();
        dialog.findViewById(AuctionResources.Id.rl_second).performClick();
        dialog.findViewById(AuctionResources.Id.rl_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("next"), ran);
        // Confirming the alert is what calls onDelete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("next", "delete"), ran);
    }
}
