/*
 * Checks the bridges between page and host in the web fragment. Each test starts the fragment
 * through TowerTestBase, passing a TitleBar or a listener where a bridge needs one, and fires
 * named bridge messages with JSON bodies as the page would. Host-side effects are recorded as
 * strings in calls, events sent to the page are read with sent(), the page's answers to them are
 * fed in with answer(), and the bridge's reply is read with reply(). Several tests chain these
 * steps in order: an event is sent, the page answers, and only then does the sheet or reply that
 * answer leads to appear.
 */
package com.lanvitor.android.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanvitor.android.webview.bean.BrowseImageItem;
import com.lanvitor.android.webview.bean.CutImageItem;
import com.lanvitor.android.webview.bean.MenuItem;
import com.lanvitor.android.webview.bean.PickImageItem;
import com.lanvitor.android.webview.bean.ResultBrowseImageItem;
import com.lanvitor.android.webview.bean.ResultCutImageItem;
import com.lanvitor.android.webview.bean.ResultGPSItem;
import com.lanvitor.android.webview.bean.ResultPickImageItem;
import com.lanvitor.android.webview.bean.ShareAdapterItem;
import com.lanvitor.android.webview.bean.ShareBeautyItem;
import com.lanvitor.android.webview.bean.ShareLinkItem;
import com.lanvitor.android.webview.bean.ShareMultiImageItem;
import com.lanvitor.android.webview.bean.ShareParams;
import com.lanvitor.android.webview.bean.SharePicItem;
import com.lanvitor.android.webview.bean.ShareTextItem;
import com.lanvitor.android.webview.bridge.GpsListener;
import com.lanvitor.android.webview.bridge.ImageListener;
import com.lanvitor.android.webview.bridge.ShareListener;
import com.lanvitor.android.webview.sheet.view.ItemActionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.StandInBackend;
import backend.WebviewEndpoints;

@RunWith(RobolectricTestRunner.class)
public class TowerBridgesTest extends TowerTestBase {

    private static String text(RecyclerView row, int position) {
        // findViewHolderForAdapterPosition returns null for a row not laid out, so this throws
        // NullPointerException instead of returning text when the sheet has not shown that row.
        return ((TextView) row.findViewHolderForAdapterPosition(position).itemView.findViewById(TowerResources.ViewIds.tv)).getText().toString();
    }

    @Test
    public void titleBarEventsReachTheHostAndARightTapGoesToThePage() {
        TitleBar bar = new TitleBar();
        start(bar);
        // The default back button and the "more" button.
        assertEquals(Arrays.asList("left:null", "right:更多"), calls);
        // Cleared so the list below holds only what the following bridge messages cause.
        calls.clear();

        fire("SetWebViewTitle", "{\"title\":\"车况\"}");
        fire("SetLeftBar", "{\"title\":\"关闭\"}");
        fire("SetRightBar", "{\"show\":1,\"title\":\"分享\"}");
        fire("ControlWebVCBridge", "{\"action\":\"hideBack\"}");
        // None of these four bridges answers the page, so the reply stays null.
        assertEquals(null, reply());
        // A title the web view receives goes to setTitle, while SetWebViewTitle above went to
        // setSubtitle, so the two never overwrite each other.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "车辆详情");
        // "#FF3366" is expected as ffff3366: the six-digit colour gains a full alpha of ff in
        // front.
        fire("SetStatusBarColor", "{\"color\":\"#FF3366\"}");
        assertEquals(Arrays.asList("setSubtitle:车况", "left:关闭", "right:分享", "hideLeftButton", "setTitle:车辆详情",
                "setStatusBarColor:ffff3366"), calls);

        // The last button is the right one set by SetRightBar; its tap is only passed to the page
        // as a RightBarEvent with an empty body.
        bar.buttons.get(bar.buttons.size() - 1).performClick();
        assertEquals("RightBarEvent {}", sent());

        // Tapping the bar closes the screen only after SetCloseBar has asked for the close button
        // with show 1.
        fire("SetCloseBar", "{\"show\":1}");
        bar.bar.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aStatusBarColourMissingOrInAnotherFormatIsLeftOut() {
        start(new TitleBar());
        calls.clear();
        fire("SetStatusBarColor", "{}");
        fire("SetStatusBarColor", "{\"color\":\"rgb(255,51,102)\"}");
        fire("SetStatusBarColor", "{\"color\":\"#FF3366\"}");
        // Only the "#RRGGBB" form reaches the host; the empty body and the rgb() form produce no
        // call at all, not even a default colour.
        assertEquals(Arrays.asList("setStatusBarColor:ffff3366"), calls);
    }

    @Test
    public void moreMenuShowsRefreshAndPageItemsAndTheirTapsReloadOrGoToThePage() {
        TitleBar bar = new TitleBar();
        start(bar);
        // Index 1 is the right "more" button; the page is first offered the tap as RightBarEvent,
        // and only after it answers {} does the fragment ask it for menu items with
        // moreInfoBridge.
        bar.buttons.get(1).performClick();
        assertEquals("RightBarEvent {}", sent());
        answer("{}");
        assertEquals("moreInfoBridge {}", sent());
        // One page item with id 5 yields two rows: the built-in refresh row first, then the page
        // item, whose image URL is passed to loadImage.
        answer("{\"items\":[{\"id\":5,\"text\":\"收藏\",\"image\":\"http://img.example/5.png\"}]}");
        RecyclerView menu = sheetRow(TowerResources.ViewIds.recy_down);
        assertEquals(2, menu.getAdapter().getItemCount());
        assertEquals("刷新", text(menu, 0));
        assertEquals("收藏", text(menu, 1));
        assertTrue(calls.contains("loadImage:http://img.example/5.png"));

        // Tapping a page item sends back only its id and dismisses the popup.
        click(menu, 1);
        assertEquals("moreActionBridge {\"id\":5}", sent());
        assertFalse(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());

        // The page can open the same menu itself through H5MoreBridge; row 0 is refresh, which
        // reloads PAGE.
        fire("H5MoreBridge", "{}");
        answer("{}");
        click(sheetRow(TowerResources.ViewIds.recy_down), 0);
        assertEquals(PAGE, loaded());
    }

    @Test
    public void alertAnswersTheButtonChosen() {
        start();
        // With title, message, other and cancel the dialog has both buttons, and the positive one
        // answers action 1.
        fire("AlertBridge", "{\"title\":\"提示\",\"message\":\"确认出价?\",\"other\":\"确定\",\"cancel\":\"取消\"}");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("{\"action\":1}", reply());

        // Without title or other only cancel is given, and the negative button answers action 0.
        fire("AlertBridge", "{\"message\":\"确认出价?\",\"cancel\":\"取消\"}");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("{\"action\":0}", reply());
    }

    @Test
    public void versionUserAndGpsBridgesAnswerThePage() {
        // The listener completes synchronously, so GPSBridge's reply is ready as soon as fire
        // returns.
        start(new GpsListener() {
            @Override
            public void requestLocation(BridgeMessage<Void, ResultGPSItem> message) {
                message.complete(new ResultGPSItem(30.5, 114.25));
            }
        });
        fire("JockeyVersionBridge", "{}");
        Map<String, String> version = new HashMap<>();
        version.put("H5JockeyVersion", "1");
        version.put("platform", "android");
        // Compared as a parsed map so the order of the two keys in the JSON does not matter.
        assertEquals(version, new Gson().fromJson(reply(), Map.class));
        fire("UserBridge", "{}");
        assertEquals("{\"userToken\":\"tok\"}", reply());
        fire("GPSBridge", "{}");
        // Latitude comes before longitude in the reply, and each keeps the decimals it was
        // completed with: 30.5 and 114.25.
        assertEquals("{\"latitude\":30.5,\"longitude\":114.25}", reply());
    }

    @Test
    public void h5PackageIsDownloadedUnpackedAndOpenedFromTheFilesDir() throws Exception {
        // This backend belongs to this test alone and is stopped in finally, so a failed assertion
        // does not leave it running.
        StandInBackend backend = new StandInBackend();
        WebviewEndpoints.install(backend);
        backend.start();
        try {
            @SuppressWarnings("unchecked")
            Map<String, Map<String, String>> packages = (Map<String, Map<String, String>>) backend.store.get(WebviewEndpoints.H5_PACKAGES);
            Map<String, String> files = new HashMap<>();
            files.put("h5/index.html", "<html>拍卖</html>");
            packages.put("tower", files);
            start();
            // The page starts on an asset URL so the test can see that a failed download leaves it
            // there.
            fragment.setUrl("file:///android_asset/h5/index.html");

            // A package the host doesn't hold: the dialog closes and the page stays.
            fire("DownLoadH5Handler", "{\"url\":\"https://h5.cheniu.example/h5/package.zip?name=old\"}");
            Dialog progress = ShadowDialog.getLatestDialog();
            // Waits at most 200 × 10 ms = 2 s, idling each round so work posted back to the main
            // thread runs, and stops as soon as the dialog closes.
            for (int i = 0; i < 200 && progress.isShowing(); i++) {
                Thread.sleep(10);
                idle();
            }
            assertFalse(progress.isShowing());
            // The backend recorded the path and query of the URL; name=old has no entry in the
            // store, so nothing is unpacked.
            assertEquals("/h5/package.zip?name=old", backend.takeRequest().getPath());
            assertEquals("file:///android_asset/h5/index.html", loaded());

            fire("DownLoadH5Handler", "{\"url\":\"https://h5.cheniu.example/h5/package.zip?name=tower\"}");
            // The tower files are expected under the app's files dir at the same relative path,
            // h5/index.html, and loaded from there.
            String unpacked = "file://" + activity.getFilesDir().getAbsolutePath() + "/h5/index.html";
            // Same bounded poll as above, ending as soon as the unpacked page is the one loaded.
            for (int i = 0; i < 200 && !unpacked.equals(loaded()); i++) {
                Thread.sleep(10);
                idle();
            }
            assertEquals(unpacked, loaded());
            // The written file must hold exactly the stored text, read back as UTF-8.
            assertEquals("<html>拍卖</html>", new String(java.nio.file.Files.readAllBytes(
                    new java.io.File(activity.getFilesDir(), "h5/index.html").toPath()), "UTF-8"));
        } finally {
            backend.stop();
        }
    }

    @Test
    public void imageBridgesHandTheHostTheirItemsAndTheResultGoesToThePage() {
        final List<Object> items = new ArrayList<>();
        // pickImage and browseImages only record their item and never complete, so the single
        // reply read later comes from cutImage.
        start(new ImageListener() {
            @Override
            public void pickImage(BridgeMessage<PickImageItem, ResultPickImageItem> message) {
                PickImageItem item = message.getData();
                items.add(item.getMaxCount() + "," + item.getStartNum() + "," + item.getType() + "," + item.getPickerType());
            }

            @Override
            public void browseImages(BridgeMessage<BrowseImageItem, ResultBrowseImageItem> message) {
                BrowseImageItem item = message.getData();
                items.add(item.getPics() + "," + item.getIndex() + "," + item.isEnableDelete());
            }

            @Override
            public void cutImage(BridgeMessage<CutImageItem, ResultCutImageItem> message) {
                CutImageItem item = message.getData();
                items.add(item.getImageUrl() + "," + item.getWidth() + "," + item.getHeight());
                message.complete(new ResultCutImageItem("file:///cut.jpg"));
            }
        });
        // maxPicCount 9 and startNum given as the string "2" are expected as 9 and 2; with no type
        // in the body it reads as normal.
        fire("CapturePicBridge", "{\"maxPicCount\":9,\"startNum\":\"2\",\"pickerType\":\"car\"}");
        // enableDelete 1 is expected as true, and the pics list prints as [a.jpg, b.jpg].
        fire("BrowsePicBridge", "{\"pics\":[\"a.jpg\",\"b.jpg\"],\"index\":1,\"enableDelete\":1}");
        // A height of 200.0 is expected to read as 200, the same form as the integer width 300.
        fire("CutImageBridge", "{\"width\":300,\"height\":200.0,\"imageUrl\":\"http://img.example/1.jpg\"}");
        assertEquals("{\"imageUrl\":\"file:///cut.jpg\"}", reply());
        assertEquals(Arrays.<Object>asList("9,2,normal,car", "[a.jpg, b.jpg],1,true", "http://img.example/1.jpg,300,200"), items);
    }

    @Test
    public void shareBridgesReachTheHostAndItsShareItemsShowInTheSheet() {
        start(new ShareListener() {
            @Override
            public void requestShareParams(BridgeMessage<ShareParams, ShareAdapterItem> message) {
                ShareParams params = message.getData();
                calls.add("params:" + params.getTitle() + "," + params.getUrl() + "," + params.getBeauty());
                message.complete(new ShareAdapterItem(Arrays.asList(new MenuItem(1, "微信", TowerResources.DrawableIds.btn_share),
                        new MenuItem(2, "朋友圈", TowerResources.DrawableIds.btn_share)), new ItemActionListener() {
                    @Override
                    public void onActionSelected(MenuItem item, int position) {
                        calls.add("picked:" + item.getTitle() + "," + position);
                    }
                }));
            }

            @Override
            public void shareText(int platform, ShareTextItem textItem) {
                calls.add("text:" + platform + "," + textItem.getText());
            }

            @Override
            public void sharePic(int platform, SharePicItem shareItem) {
                calls.add("pic:" + platform + "," + shareItem.getFullImage());
            }

            @Override
            public void shareLink(int platform, ShareLinkItem shareItem) {
                calls.add("link:" + platform + "," + shareItem.getTitle() + "," + shareItem.getUrl());
            }

            @Override
            public void shareBeauty(int platform, ShareBeautyItem item) {
                calls.add("beauty:" + platform + "," + item.getCarId());
            }

            @Override
            public void shareMultiImage(int type, ShareMultiImageItem item) {
                calls.add("multi:" + type + "," + item.getCarId() + "," + item.getImgs());
            }
        });
        // With no sharetype the message is expected to become a link share on platform 1.
        fire("H5SingleShareBridge", "{\"platform\":1,\"title\":\"好车\",\"url\":\"https://m.cheniu.example/car\"}");
        // sharetype "4", given as a string, selects the multi-image share, with platform 2 passed
        // as its type.
        fire("H5SingleShareBridge", "{\"sharetype\":\"4\",\"platform\":2,\"carId\":\"7\",\"imgs\":[\"a.jpg\",\"b.jpg\"]}");
        // sharetype 0 with no platform gives a picture share on platform 0 with the full image
        // a.jpg.
        fire("H5SingleShareBridge", "{\"sharetype\":0,\"kShareFullImage\":\"a.jpg\"}");
        // H5ShareBridge first asks the page for its parameters with shareBridge; the page's answer
        // becomes the ShareParams the listener receives, beauty 1 included.
        fire("H5ShareBridge", "{}");
        assertEquals("shareBridge {}", sent());
        answer("{\"title\":\"好车\",\"url\":\"https://m.cheniu.example/car\",\"beauty\":1}");
        // The items the listener completed with are sent back to the page, so the reply names the
        // second one.
        assertTrue(reply().contains("\"title\":\"朋友圈\""));

        RecyclerView shares = sheetRow(TowerResources.ViewIds.recy_up);
        assertEquals("朋友圈", text(shares, 1));
        // Row 1 is "朋友圈", and its tap reaches the listener's ItemActionListener with position 1.
        click(shares, 1);
        // The entries follow the order of events: the three direct shares, then the params
        // request, then the tap.
        assertEquals(Arrays.asList("link:1,好车,https://m.cheniu.example/car", "multi:2,7,[a.jpg, b.jpg]", "pic:0,a.jpg",
                "params:好车,https://m.cheniu.example/car,1", "picked:朋友圈,1"), calls);
    }

    @Test
    public void aShareAnsweredWithoutItemsKeepsTheItemsShownAndTheirTaps() {
        // answers is consumed in order: the first request gets two items, and the second gets null
        // items with the same tap listener.
        final List<ShareAdapterItem> answers = new ArrayList<>();
        ItemActionListener picked = new ItemActionListener() {
            @Override
            public void onActionSelected(MenuItem item, int position) {
                calls.add("picked:" + item.getTitle() + "," + position);
            }
        };
        answers.add(new ShareAdapterItem(Arrays.asList(new MenuItem(1, "微信", TowerResources.DrawableIds.btn_share),
                new MenuItem(2, "朋友圈", TowerResources.DrawableIds.btn_share)), picked));
        answers.add(new ShareAdapterItem(null, picked));
        start(new ShareListener() {
            @Override
            public void requestShareParams(BridgeMessage<ShareParams, ShareAdapterItem> message) {
                message.complete(answers.remove(0));
            }

            @Override
            public void shareText(int platform, ShareTextItem textItem) {
            }

            @Override
            public void sharePic(int platform, SharePicItem shareItem) {
            }

            @Override
            public void shareLink(int platform, ShareLinkItem shareItem) {
            }

            @Override
            public void shareBeauty(int platform, ShareBeautyItem item) {
            }

            @Override
            public void shareMultiImage(int type, ShareMultiImageItem item) {
            }
        });
        // Two rounds of ask and answer; after the second the sheet must still show the first
        // round's items rather than an empty list.
        for (int i = 0; i < 2; i++) {
            fire("H5ShareBridge", "{}");
            answer("{\"title\":\"好车\"}");
        }
        RecyclerView shares = sheetRow(TowerResources.ViewIds.recy_up);
        assertEquals("朋友圈", text(shares, 1));
        click(shares, 1);
        // The tap still reaches the listener with item and position, so the null answer did not
        // clear the earlier items or their listener.
        assertEquals(Arrays.asList("picked:朋友圈,1"), calls);
    }
}
