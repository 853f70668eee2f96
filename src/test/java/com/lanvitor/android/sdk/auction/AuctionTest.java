/*
 * Runs the auction SDK under Robolectric against the backend from AuctionEndpoints, starting the
 * SDK before each test the way an application starts it. The tests follow live pushes into the
 * bidding list's prices and connection view, an H5 package update and its version check, and photo
 * uploads with their MD5 cache. They also cover protocol routing to screens and extras,
 * serialization of a listed car, pinyin conversion, and a WebviewActivity driven by jockey URLs as
 * a page would send them. Helpers measure the list, fire page events and search the view tree for
 * text.
 */
package com.lanvitor.android.sdk.auction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Waits.await;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanvitor.android.sdk.auction.data.dto.AuctionCarDTO;
import com.lanvitor.android.sdk.auction.data.vo.AuctionCarVO;
import com.lanvitor.android.sdk.auction.helper.faye.FayeService;
import com.lanvitor.android.sdk.auction.ui.car.SetDelegateActivity;
import com.lanvitor.android.sdk.auction.ui.carsource.RealTimeListActivity;
import com.lanvitor.android.sdk.auction.ui.carsource.SessionListActivity;
import com.lanvitor.android.sdk.auction.ui.carsource.ShopPageActivity;
import com.lanvitor.android.sdk.auction.ui.mybidcar.MyBidCarActivity;
import com.lanvitor.android.sdk.auction.ui.mybidcar.fragment.BiddingCarFragment;
import com.lanvitor.android.sdk.auction.ui.order.PayinfoActivity;
import com.lanvitor.android.sdk.auction.ui.webview.WebviewActivity;
import com.lanvitor.android.sdk.auction.util.AuctionProtocolProcessor;
import com.lanvitor.android.sdk.auction.util.CommonUtil;
import com.lanvitor.android.sdk.auction.util.EncryptUtils;
import com.lanvitor.android.sdk.auction.util.FileUtil;
import com.lanvitor.android.sdk.auction.util.PinyinUtils;
import com.lanvitor.android.sdk.auction.util.SharedPreferencesUtils;
import com.lanvitor.android.sdk.sdkbase.BuildType;
import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.sdk.sdkbase.UserSession;
import com.lanvitor.android.webview.TowerConfig;
import com.lanvitor.sharelibrary.SharePopupWindow;
import com.lanvitor.takephoto.ConfigManager;
import com.lanvitor.takephoto.imagepicker.ImagePickerActivity;
import com.lanvitor.towerwebview.TowerWebView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.AuctionEndpoints;
import backend.StandInBackend;

@RunWith(RobolectricTestRunner.class)
public class AuctionTest {
    /** One for the whole run: AuctionApiClient and the Faye client keep the host they were first built with. */
    private static StandInBackend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The same backend object serves every test; reset clears what earlier tests added to it.
        backend = AuctionEndpoints.shared();
        AuctionEndpoints.reset(backend);
        app = startSdk();
    }

    /** As CloudApplication.onCreate starts the SDK. */
    static Application startSdk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // User id "7" from this session shows up as the first path segment of uploaded file URLs
        // in the upload test.
        Sdk.init(app, BuildType.PROD, () -> new UserSession("7", "tok", "3", "13800000000"));
        // CloudApplication.onCreate: once per application, so the Tower config set by an earlier one goes
        Field tower = TowerConfig.class.getDeclaredField("instance");
        tower.setAccessible(true);
        tower.set(null, null);
        AuctionManager.init();
        // and the image loader, as CloudApplication sets it up
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        return app;
    }

    /**
     * Builds one auction row with its car. The car id is 70 plus the auction id, so auction 5
     * carries car 75, and prices are strings.
     */
    private static Map<String, Object> auction(int id, String joined, String price) {
        Map<String, Object> car = new HashMap<>();
        car.put("id", 70 + id);
        car.put("name", "宝马X1 2016款");
        Map<String, Object> auction = new HashMap<>();
        auction.put("id", id);
        auction.put("state", 110);
        auction.put("current_price", price);
        auction.put("open_price", "100000");
        auction.put("joined", joined);
        auction.put("car", car);
        return auction;
    }

    private static String priceOfFirstRow(View root) {
        RecyclerView rows = (RecyclerView) root.findViewById(AuctionResources.Id.rv_bid_cars);
        // Robolectric does not lay views out by itself, and without measure and layout the
        // RecyclerView binds no rows, so the holder lookup would give null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 1080, rows.getMeasuredHeight());
        RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(0);
        // null means no row is bound yet, which lets await keep polling.
        return row == null ? null : ((TextView) row.itemView.findViewById(AuctionResources.Id.tv_price)).getText().toString();
    }

    @Test
    public void fayePushReachesTheBiddingListAndTheStateViewShowsConnected() throws Exception {
        AuctionEndpoints.auctions(backend).add(auction(5, "biding", "125000"));
        AuctionEndpoints.auctions(backend).add(auction(6, "success", "90000"));
        MyBidCarActivity screen = Robolectric.buildActivity(MyBidCarActivity.class).setup().get();
        View bidding = null;
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BiddingCarFragment) {
                bidding = fragment.getView();
            }
        }
        final View list = bidding;
        // The list shows prices in units of ten thousand with two decimals, so "125000" reads
        // "12.50".
        await(() -> "12.50".equals(priceOfFirstRow(list)));

        // WelcomeActivity.onCreate starts the service; the system then creates it
        FayeService.startFayeService(screen);
        // startFayeService only records the start request; the service is then built and started
        // by hand from the recorded intent.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(FayeService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(FayeService.class, service).create().startCommand(0, 1);
        // The wait ends once the service has subscribed to "/close_session"; the connection-state
        // checks follow.
        await(() -> AuctionEndpoints.subscribers(backend, "/close_session") == 1);
        assertEquals(FayeService.ConnState.CONNECTED, FayeService.getConnState());
        assertEquals(View.VISIBLE, list.findViewById(AuctionResources.Id.ll_connected).getVisibility());
        assertEquals(View.GONE, list.findViewById(AuctionResources.Id.ll_connect_failed).getVisibility());
        assertEquals(1, AuctionEndpoints.subscribers(backend, "/auction_change"));

        // another bidder raises car 5: the push updates the listed car
        AuctionEndpoints.bid(backend, 5, "131000");
        // A bid of 131000 on auction 5 comes back as a push, and the first row then reads "13.10".
        await(() -> "13.10".equals(priceOfFirstRow(list)));

        // a push for a car not in the list changes nothing
        AuctionEndpoints.push(backend, "/auction_change", new JSONObject(auction(6, "success", "99000")));
        // Idling runs any pending push handling, so the unchanged price shows that the push for
        // auction 6 changed nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("13.10", priceOfFirstRow(list));
    }

    @Test
    public void newerH5PackageIsDownloadedAndUnzippedAndTheSameVersionIsNotFetchedAgain() throws Exception {
        Map<String, String> files = new HashMap<>();
        files.put("auction_detail/pro_ver", "3");
        files.put("auction_detail/index.html", "<html>详情</html>");
        AuctionEndpoints.publishH5(backend, 3, files);
        // Draining leaves only this test's requests to check, in order.
        while (backend.takeRequest() != null) {
            // requests of earlier tests
        }

        FileUtil.downloadNewHtml(app);
        File index = new File(app.getFilesDir(), "prodhtml/auction_detail/index.html");
        // The download finishes in the background, so the test polls for the
        // "auction_detail_update" flag to read "updated" before checking the unzipped file.
        await(() -> "updated".equals(SharedPreferencesUtils.getParam(app, "auction_detail_update", "")));
        assertTrue(index.exists());
        assertEquals(3, CommonUtil.getAuctionDetailHtmlVersion(app));
        // The version file is requested first, then the zip named by version 3.
        assertEquals("/h5/jockey_pro_ver", backend.takeRequest().getPath());
        assertEquals("/qiniu/auction/detail_new/pro_3.zip", backend.takeRequest().getPath());

        FileUtil.downloadNewHtml(app);
        assertEquals("/h5/jockey_pro_ver", backend.takeRequest().getPath());
        // With version 3 already installed, the second check downloads nothing.
        assertNull(backend.takeRequest());
    }

    @Test
    public void photosAreUploadedToQiniuOnceAndTheSameFileThenComesFromTheCache() throws Exception {
        File photo = new File(app.getCacheDir(), "voucher.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 8 by 8 PNG gives md5sum an actual file to hash.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String md5 = EncryptUtils.md5sum(photo);
        // One local path and one path that is already a URL are passed; only the local file needs
        // uploading.
        String url = upload(Arrays.asList(photo.getPath(), "http://files.example/old.jpg"));
        assertTrue(url, url.startsWith("http://files.example/7/" + md5 + "/"));
        // The backend stored the upload under the URL's path after the host.
        assertTrue(AuctionEndpoints.uploads(backend).containsKey(url.substring("http://files.example/".length())));
        // A single upload token was requested.
        assertEquals(1, AuctionEndpoints.list(backend, AuctionEndpoints.TOKENS).size());

        // the same file again: its remote URL is cached by MD5, nothing is uploaded
        assertEquals(url, upload(Collections.singletonList(photo.getPath())));
        assertEquals(1, AuctionEndpoints.uploads(backend).size());
    }

    private String upload(List<String> paths) throws InterruptedException {
        final List<Object> results = new CopyOnWriteArrayList<>();
        FileUtil.uploadMultiFile(app, paths, true, new FileUtil.UploadFileInMutiThreadCallBack() {
            @Override
            public void onProcess(SparseArray<FileUtil.UploadProgress> eachProgress, double totalProgress) {
            }

            @Override
            public void onSuccess(SparseArray<String> pathMap) {
                // Index 0 is the first path, the local photo.
                results.add(pathMap.get(0));
                if (pathMap.size() > 1) {
                    // A path that is already remote comes back unchanged.
                    assertEquals("http://files.example/old.jpg", pathMap.get(1));
                }
            }

            @Override
            public void onFailure(int failedIndex) {
                results.add("failed " + failedIndex);
            }

            @Override
            public void onFinish(boolean isSuccess) {
                results.add(isSuccess);
            }
        });
        // Waiting stops once onFinish has added its boolean.
        await(() -> results.contains(true) || results.contains(false));
        // On success the URL comes first and true second. A failure puts "failed" text first and
        // false second, which fails here.
        assertEquals(Boolean.TRUE, results.get(1));
        return (String) results.get(0);
    }

    private Intent route(String protocol) {
        // process must return true, meaning the protocol matched; the screen it started is then
        // taken from the application's record.
        assertTrue(protocol, AuctionProtocolProcessor.process(app, protocol));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void protocolRoutesEachPathToItsScreenWithItsExtras() {
        Intent session = route("cheniu://open/auc_session?sessionId=12");
        assertEquals(SessionListActivity.class.getName(), session.getComponent().getClassName());
        assertEquals("12", session.getStringExtra("sessionId"));
        // A second scheme reaches the same shop route and passes shopid as a string.
        assertEquals("9", route("yuntongpai://open/auc_shop?shopid=9").getStringExtra("shopid"));
        Intent delegate = route("cheniu://open/auc_delegate?aucId=5&delegatePrice=12.5");
        assertEquals(SetDelegateActivity.class.getName(), delegate.getComponent().getClassName());
        assertEquals("5", delegate.getStringExtra("aucId"));
        assertEquals("12.5", delegate.getStringExtra("delegatePrice"));
        Intent detail = route("cheniu://open/auc_aucdetail?auctionId=5");
        assertEquals(WebviewActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(24, detail.getIntExtra("type", 0));
        assertEquals(5, detail.getIntExtra("data-2", 0));
        assertEquals(7, route("cheniu://open/auc_payinfo?order_id=7").getIntExtra("order_id", 0));
        assertEquals(RealTimeListActivity.class.getName(), route("cheniu://open/auc_realtime").getComponent().getClassName());
        // Started from the application context, the web route carries FLAG_ACTIVITY_NEW_TASK.
        assertTrue((route("cheniu://open/auc_web?url=https%3A%2F%2Fm.cheniu.example%2Fa").getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(ShopPageActivity.class.getName(), route("cheniu://open/auc_shop?shopid=9").getComponent().getClassName());
        // A non-numeric order id still opens the payment screen.
        assertEquals(PayinfoActivity.class.getName(), route("cheniu://open/auc_payinfo?order_id=x").getComponent().getClassName());

        // an unknown path or another app's scheme opens nothing
        assertFalse(AuctionProtocolProcessor.process(app, "cheniu://open/auc_unknown"));
        assertFalse(AuctionProtocolProcessor.process(app, "taobao://open/auc_session?sessionId=12"));
        // Neither refused protocol started anything.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aListedAuctionCarSerializesWithItsTimes() throws Exception {
        AuctionCarVO car = new Gson().fromJson("{\"auctions\":[{\"id\":5,\"car\":{\"id\":75},\"dynamic_data\":{\"closed_at\":1700000000}}]}",
                AuctionCarDTO.class).transform().get(0);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(car);
        AuctionCarVO read = (AuctionCarVO) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(1700000000L, read.dynamicDataVO.closedAt);
    }

    @Test
    public void pinyinWithoutTonesKeepsLettersDigitsAndFixedReadingsAndEmptyTextHasNone() {
        // Han characters become toneless syllables joined by the separator, while letters and
        // digits stay together as one piece.
        assertEquals("chang an CS75", PinyinUtils.hanziToPinyinArrWithoutPhonetic("长安CS75", " "));
        // Blank and empty input both give "".
        assertEquals("", PinyinUtils.hanziToPinyinArrWithoutPhonetic(" ", " "));
        assertEquals("", PinyinUtils.hanziToPinyin(""));
    }

    /** The page fires a jockey event at the web view. */
    private static void fire(TowerWebView web, String name, String payload) {
        // Builds the page's event envelope, with the type plus the payload, under a path keyed by
        // the event name's hashCode.
        page(web, "event/" + name.hashCode(), "{\"type\":\"" + name + "\",\"payload\":" + payload + "}");
    }

    private static void page(TowerWebView web, String path, String envelope) {
        // shouldOverrideUrlLoading returning true means the web view took the jockey URL; idling
        // then runs the work it posted.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "jockey://" + path + "?" + Uri.encode(envelope)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            // Only the TextView's own visibility is checked, not its parents'.
            return view.getVisibility() == View.VISIBLE && text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void webPageShowsInTowerAndItsTitleImageAndShareBridgesReachTheHost() {
        String url = "https://m.cheniu.example/car?id=1";
        ActivityController<WebviewActivity> controller = Robolectric.buildActivity(WebviewActivity.class,
                new Intent(app, WebviewActivity.class).putExtra("url", url)).create().start();
        shadowOf(Looper.getMainLooper()).idle();
        WebviewActivity screen = controller.get();
        // The only fragment is the TowerFragment, and its view is the TowerWebView.
        TowerWebView web = (TowerWebView) screen.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The back button is checked only after resume and visible.
        controller.resume().visible();
        View topBar = screen.findViewById(AuctionResources.Id.top_bar);
        assertTrue(shows(topBar, "返回"));

        // SetWebViewTitle reaches setSubtitle, hideBack reaches hideLeftButton, and SetCloseBar
        // with show 1 reaches getCloseButton.
        fire(web, "SetWebViewTitle", "{\"title\":\"车况\"}");
        assertTrue(shows(topBar, "车况"));
        fire(web, "ControlWebVCBridge", "{\"action\":\"hideBack\"}");
        assertFalse(shows(topBar, "返回"));
        fire(web, "SetCloseBar", "{\"show\":1}");
        assertTrue(shows(topBar, "关闭"));

        // No type is given, so the picker opens rather than the camera, with 3 as the limit.
        fire(web, "CapturePicBridge", "{\"maxPicCount\":3}");
        assertEquals(ImagePickerActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, ConfigManager.getInstence().getMaxPhotoNum());

        fire(web, "H5ShareBridge", "{}");
        // The host asks the page for share parameters by triggering "shareBridge" with a callback
        // id, which is captured here.
        Matcher sent = Pattern.compile("javascript:Jockey\\.trigger\\(\"shareBridge\", (\\d+), .*").matcher(shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getLastLoadedUrl(), sent.matches());
        // Answering that callback with a title and URL makes the host open the share panel with
        // that URL as the friend target.
        page(web, "callback/" + sent.group(1), "{\"payload\":{\"title\":\"好车\",\"url\":\"https://m.cheniu.example/car\"}}");
        PopupWindow share = shadowOf(app).getLatestPopupWindow();
        assertTrue(share instanceof SharePopupWindow);
        assertTrue(share.isShowing());
        assertEquals("https://m.cheniu.example/car", ((SharePopupWindow) share).builder.friendTargetUrl);

        // Clicking the close button finishes the activity.
        findText(topBar, "关闭").performClick();
        assertTrue(screen.isFinishing());
    }

    static View findText(View view, String text) {
        // Unlike shows, visibility is not checked; the first TextView with the text, in
        // depth-first order, is returned.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
