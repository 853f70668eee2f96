/*
 * Robolectric tests for the share sheet. Each one builds a SharePopupWindow through its builder,
 * shows it at the bottom of a plain activity's decor view, and clicks its buttons. It then checks
 * the intent started toward WeChat, any toast, and one shared events list. That list collects both
 * the SDK logger's stats events and the share callback's results, so their relative order is part
 * of what is asserted. Whether WeChat is installed is controlled by adding a package named
 * com.tencent.mm to the shadow package manager.
 */
package com.lanvitor.sharelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;

import com.lanvitor.android.sdk.sdkbase.BuildType;
import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.sdk.sdkbase.UserSession;
import com.lanvitor.fengche.lib.pic.model.photoshare.SelectCarPhotoToShareModel;
import com.lanvitor.fengche.lib.pic.presenter.selectcar.SelectCarPhotoToShareActivity;
import com.umeng.socialize.media.UMImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class SharePopupWindowTest {
    /**
     * Stats keys with their params, callback results and operation names, all in the order they
     * occur.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        // The SDK is initialised before the logger is fetched. The session is empty because
        // sharing needs no user.
        Sdk.init(RuntimeEnvironment.getApplication(), BuildType.PROD, () -> UserSession.EMPTY);
        // Params go into a TreeMap so their string form is sorted by key and can be compared as
        // text.
        Sdk.getLogger().setStatsCallback((context, key, params) -> events.add(key + " " + new TreeMap<>(params)));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Only the tests that need WeChat call this; withoutWeChatNothingIsShared relies on the
     * package being absent.
     */
    private void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weChat);
    }

    private SharePopupWindow show(SharePopupWindow.SharePopupBuilder builder) {
        // Every sheet shows the share row and uses source "auction", which comes back as shareUrl
        // in the channel stats events.
        SharePopupWindow popup = builder.setShareLayoutVisible(true).setSource("auction").build();
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return popup;
    }

    /**
     * A sheet with both WeChat buttons enabled, separate friend and circle URLs, and a typeId and
     * carId that the second stats event reports.
     */
    private SharePopupWindow.SharePopupBuilder sheet() {
        return new SharePopupWindow.SharePopupBuilder(activity).setTitle("好车").setShareText("一辆好车")
                .setFriendTargetUrl("https://share/friend").setCircleTargetUrl("https://share/circle")
                .setShareImage(new UMImage(activity, "https://img/car.jpg")).setWxVisible(true).setWxCircleVisible(true)
                .setTypeId("CHENIU_CHEYUAN_CARDETAIL_SHAREALL").setCarId("42")
                .setShareCallback(new ResultCallback() {
                    @Override
                    public void onSuccess() {
                        events.add("success");
                    }

                    @Override
                    public void onFailure() {
                        events.add("failure");
                    }
                });
    }

    @Test
    public void weChatFriendAndMomentsShareTheContentAndReport() {
        installWeChat();
        SharePopupWindow popup = show(sheet());
        View content = popup.getContentView();
        assertEquals(View.VISIBLE, content.findViewById(R.id.wx).getVisibility());
        assertEquals(View.VISIBLE, content.findViewById(R.id.wxc).getVisibility());
        // The cheniu button was never enabled by the builder, so it stays hidden.
        assertEquals(View.GONE, content.findViewById(R.id.cheniu).getVisibility());

        content.findViewById(R.id.wx).performClick();
        // A share to a friend shows up as an intent for WeChat's package carrying the platform,
        // title, text, friend URL and image URL as extras.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("WEIXIN 好车 一辆好车 https://share/friend https://img/car.jpg", sent.getStringExtra("platform") + " "
                + sent.getStringExtra(Intent.EXTRA_TITLE) + " " + sent.getStringExtra(Intent.EXTRA_TEXT) + " "
                + sent.getStringExtra("targetUrl") + " " + sent.getStringExtra("image"));
        // The sheet dismisses itself after a share.
        assertFalse(popup.isShowing());

        // A fresh sheet is needed because the first one was dismissed.
        show(sheet()).getContentView().findViewById(R.id.wxc).performClick();
        sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("WEIXIN_CIRCLE https://share/circle", sent.getStringExtra("platform") + " " + sent.getStringExtra("targetUrl"));
        // Each share logs a channel event, then an event under the typeId naming the platform
        // (WeChat for friends, Friends for moments), then the success callback.
        assertEquals(Arrays.asList(
                "cn_share_channel_friend {shareUrl=auction, typeId=cn_share_channel_friend}",
                "CHENIU_CHEYUAN_CARDETAIL_SHAREALL {carId=42, sharePlatform=WeChat, typeId=CHENIU_CHEYUAN_CARDETAIL_SHAREALL}",
                "success",
                "cn_share_channel_circle {shareUrl=auction, typeId=cn_share_channel_circle}",
                "CHENIU_CHEYUAN_CARDETAIL_SHAREALL {carId=42, sharePlatform=Friends, typeId=CHENIU_CHEYUAN_CARDETAIL_SHAREALL}",
                "success"), events);
    }

    @Test
    public void withoutWeChatNothingIsShared() {
        // WeChat is not installed here, so the click only shows a toast. No intent is started and
        // nothing is logged or called back.
        show(sheet()).getContentView().findViewById(R.id.wx).performClick();
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(events.isEmpty());
    }

    @Test
    public void beautifyOpensTheCarPhotosWithTheChannelOnTheImage() {
        // The image URL already has a query, so the channel parameter is added with & rather than
        // starting a new query.
        SelectCarPhotoToShareModel car = new SelectCarPhotoToShareModel();
        car.setCarSourceImg("https://img/car.jpg?w=1");
        show(sheet().setBeautifyVisible(true).setCarModel(car)).getContentView().findViewById(R.id.photo_beautify)
                .performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectCarPhotoToShareActivity.class.getName(), started.getComponent().getClassName());
        // The car model reaches SelectCarPhotoToShareActivity as the serialisable car_model extra,
        // with the image URL changed.
        assertEquals("https://img/car.jpg?w=1&sharechannel=mt",
                ((SelectCarPhotoToShareModel) started.getSerializableExtra("car_model")).getCarSourceImg());
    }

    @Test
    public void operationsArePagedByEightAndEachPerformsItself() {
        List<Operation> operations = new ArrayList<>();
        // Ten operations, each recording its own name when performed.
        for (int i = 0; i < 10; i++) {
            final String name = "op" + i;
            Operation operation = new Operation() {
                @Override
                public void perform() {
                    events.add(name);
                }
            };
            operation.text = name;
            operation.icon_drawable = android.R.drawable.ic_menu_share;
            operations.add(operation);
        }
        SharePopupWindow popup = show(sheet().setPagerVisible(true).setOperations(operations));
        ViewPager pager = (ViewPager) popup.getContentView().findViewById(R.id.pager_opts);
        // Eight operations fit a page, so ten make two pages and the second holds op8 and op9.
        assertEquals(2, pager.getAdapter().getCount());
        // The second page's grid is laid out only after the pager moves to it and the looper
        // idles.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        GridView second = (GridView) pager.getChildAt(1);
        assertEquals(2, second.getAdapter().getCount());
        // Position 1 of the second page is overall index 9, so op9 runs. Operations log no stats,
        // so it is the only event, and the sheet dismisses itself.
        second.performItemClick(second.getAdapter().getView(1, null, second), 1, 0);
        assertEquals(Collections.singletonList("op9"), events);
        assertFalse(popup.isShowing());
    }
}
