/*
 * Shows an H5 page inside a TowerFragment under a TopBarView and supplies the host side of the
 * page's bridges. This activity is the menu plugin, and PageLinks and the image, share and GPS
 * listeners are added as further plugins. onCreate works out the page address from the launch
 * extras and stores it on the intent under "Tower_EXTRA_URL" before the fragment is added. Top-bar
 * buttons are made the first time the page asks for one, kept in fields and reused, and the hide
 * calls act only on buttons that already exist. A title the page sets itself takes precedence over
 * the web document's title until it is cleared.
 */
package com.lanvitor.android.sdk.auction.ui.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.lanvitor.android.sdk.auction.AuctionResources;
import com.lanvitor.android.sdk.auction.data.config.UrlConfig;
import com.lanvitor.android.sdk.auction.data.vo.CarVO;
import com.lanvitor.android.sdk.auction.segment.ImagePreviewPopup;
import com.lanvitor.android.sdk.auction.segment.TopBarView;
import com.lanvitor.android.sdk.auction.util.AuctionProtocolProcessor;
import com.lanvitor.android.sdk.auction.util.LocationHelper;
import com.lanvitor.android.webview.BridgeMessage;
import com.lanvitor.android.webview.TowerFragment;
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
import com.lanvitor.android.webview.bridge.BridgeRegistry;
import com.lanvitor.android.webview.bridge.GpsListener;
import com.lanvitor.android.webview.bridge.ImageListener;
import com.lanvitor.android.webview.bridge.MenuListener;
import com.lanvitor.android.webview.bridge.ShareListener;
import com.lanvitor.sharelibrary.SharePopupWindow;
import com.lanvitor.takephoto.ConfigManager;
import com.lanvitor.takephoto.OperaterCompleteInf;
import com.lanvitor.takephoto.camera.CameraActivity;
import com.lanvitor.takephoto.imagepicker.ImagePickerActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.media.UMImage;

import java.util.List;
import java.util.Map;

/**
 * 拍卖的 H5 页面: 标题栏加 TowerFragment. 地址取自 extra "url", 或按 "type" 拼出 (24 拍卖详情, "data-2" 为拍卖 id;
 * 32 发车, "data" 为车 id); 36 店铺详情的地址由 ShopPageActivity 按 UrlConfig.shopDetailUrl 拼好放在 "url".
 * 页面的标题栏事件、分享、图片和定位桥由这里接上.
 */
public class WebviewActivity extends FragmentActivity implements MenuListener {
    /**
     * Values of the "type" extra read by pageUrl. TYPE_SHOP_DETAIL has no case there, so it takes
     * the default branch, as does a missing type, which reads as 0.
     */
    public static final int TYPE_AUCTION_DETAIL = 24;
    public static final int TYPE_PUBLISH = 32;
    public static final int TYPE_SHOP_DETAIL = 36;

    private TopBarView topBar;
    private TowerFragment fragment;
    /** 页面自己的标题 (SetWebViewTitle), 有它时网页 title 不再覆盖 */
    private String pageTitle;
    /**
     * Each button is null until the page first asks for that role. It is created once and
     * afterwards only re-texted and shown or hidden, so repeated bridge calls never stack extra
     * views on the bar.
     */
    private TextView backButton;
    private TextView closeButton;
    private TextView rightButton;
    private TextView subButton;

    /**
     * Opens the auction detail page. Only the type and the auction id go on the intent, and
     * pageUrl turns the id into the address when the activity is created.
     */
    public static void startCarDetail(Context context, CarVO car, int auctionId) {
        Intent intent = new Intent(context, WebviewActivity.class);
        intent.putExtra("type", TYPE_AUCTION_DETAIL);
        intent.putExtra("data-2", auctionId);
        // A context that is not an Activity has no task to start into, so the platform requires
        // FLAG_ACTIVITY_NEW_TASK there.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AuctionResources.Layout.auction_activity_webview);
        topBar = (TopBarView) findViewById(AuctionResources.Id.top_bar);
        // The bar's own side buttons stay hidden; the buttons the page works with are the
        // TextViews added through the create methods below.
        topBar.setLeftButtonVisibility(View.GONE);
        topBar.setRightButtonVisibility(View.GONE);

        // The resolved address is written back onto the activity's own intent before the fragment
        // is created and added. With type 24 and data-2 of 5, it becomes auctionDetailUrl
        // formatted with 5.
        getIntent().putExtra("Tower_EXTRA_URL", pageUrl(getIntent()));
        fragment = new TowerFragment();
        // Each addPlugin returns the fragment, so all five plugins are registered on it before the
        // transaction commits.
        fragment.addPlugin(this).addPlugin(new PageLinks(this)).addPlugin(imageListener).addPlugin(shareListener).addPlugin(gpsListener);
        getSupportFragmentManager().beginTransaction().add(AuctionResources.Id.fl_web, fragment).commit();
    }

    private static String pageUrl(Intent intent) {
        // getIntExtra falls back to 0 for a missing type, which lands in the default branch.
        switch (intent.getIntExtra("type", 0)) {
            case TYPE_AUCTION_DETAIL:
                return String.format(UrlConfig.auctionDetailUrl, intent.getIntExtra("data-2", 0));
            case TYPE_PUBLISH:
                // With "data" of 7 the result is auctionPublishUrl + "?carId=7"; without that
                // extra the bare publish address is used.
                return intent.hasExtra("data") ? UrlConfig.auctionPublishUrl + "?carId=" + intent.getIntExtra("data", 0) : UrlConfig.auctionPublishUrl;
            default:
                // a page that another page pushes (PushWebVCBridge) comes with its address in "Tower_EXTRA_URL"
                return intent.hasExtra("url") ? intent.getStringExtra("url") : intent.getStringExtra("Tower_EXTRA_URL");
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes entirely to the fragment's helper and super.onBackPressed is not called, so
        // whether the activity closes is decided there.
        fragment.getBackPressHelper().onBackPressed();
    }

    // ---- 标题栏: NavBarBridge 按下列角色调用 ----

    private TextView leftButton(TextView button, String title) {
        // A button is created only when the field passed in is null. The view from the previous
        // call skips that step and is just re-texted and shown again, which is how a hidden back
        // or close button reappears.
        if (button == null) {
            button = new TextView(this);
            button.setGravity(Gravity.CENTER);
            topBar.addLeftButton(button, null, null);
        }
        button.setText(title);
        button.setVisibility(View.VISIBLE);
        return button;
    }

    private TextView rightButton(TextView button, MenuItem item) {
        // Uses the same on-demand creation as leftButton, but the button goes on the bar's right
        // with the transparent drawable. createRightButton and createMenuButton each keep their
        // own view, so two right-side buttons can exist.
        if (button == null) {
            button = new TextView(this);
            button.setGravity(Gravity.CENTER);
            topBar.addRightButton(button, AuctionResources.DrawableIds.transparent, null);
        }
        button.setText(item.getTitle());
        button.setVisibility(View.VISIBLE);
        return button;
    }

    /** 返回按钮 */
    @Override
    public View createLeftButton(MenuItem item) {
        // TextUtils.isEmpty covers both null and "", so an untitled back button reads "返回".
        backButton = leftButton(backButton, TextUtils.isEmpty(item.getTitle()) ? "返回" : item.getTitle());
        return backButton;
    }

    @Override
    public View createRightButton(MenuItem item) {
        rightButton = rightButton(rightButton, item);
        return rightButton;
    }

    /** 右侧的第二个按钮 */
    @Override
    public View createMenuButton(MenuItem item) {
        subButton = rightButton(subButton, item);
        return subButton;
    }

    /** 关闭按钮 */
    @Override
    public View getCloseButton() {
        // Every call re-shows the close button with the fixed text "关闭", creating it on the first
        // call.
        closeButton = leftButton(closeButton, "关闭");
        return closeButton;
    }

    /** 页面隐藏关闭按钮 */
    @Override
    public void hideCloseButton() {
        hide(closeButton);
    }

    /** 页面隐藏返回按钮 */
    @Override
    public void hideLeftButton() {
        hide(backButton);
    }

    /** 页面隐藏右侧按钮 */
    @Override
    public void hideRightButton() {
        hide(rightButton);
    }

    /** 页面隐藏右侧第二个按钮 */
    @Override
    public void hideMenuButton() {
        hide(subButton);
    }

    /**
     * A role never requested has a null field, so hiding it does nothing rather than failing.
     */
    private static void hide(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /** 页面设定的标题 (SetWebViewTitle) */
    @Override
    public void setSubtitle(String subtitle) {
        // Remembering the page's own title makes later setTitle calls give way to it. Passing an
        // empty subtitle releases that hold.
        pageTitle = subtitle;
        topBar.setTitleText(subtitle);
    }

    /** 网页的 title */
    @Override
    public void setTitle(String title) {
        // Example: after setSubtitle("车况"), setTitle("x") leaves "车况" on the bar. With no page
        // title set, the document title is shown.
        if (TextUtils.isEmpty(pageTitle)) {
            topBar.setTitleText(title);
        }
    }

    @Override
    public void updateMenuItem(String key, int index, String value) {
        // Only the button from createRightButton is re-texted, whatever key and index are. Before
        // that button exists the call does nothing.
        if (rightButton != null) {
            rightButton.setText(value);
        }
    }

    @Override
    public void loadImage(ImageView imageView, String url) {
        // Images load only once the shared ImageLoader has been initialised; otherwise the view is
        // left as it is.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(url, imageView);
        }
    }

    @Override
    public void setStatusBarColor(int color) {
        // Window.setStatusBarColor exists from API 21, so older devices keep their status bar
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }

    @Override
    public void setBackgroundUrl(String url) {
        // 页面背景由页面自己画, 宿主没有背景图可换
    }

    // ---- 页面跳转: cheniu:// 协议交给 AuctionProtocolProcessor, 新网页用本页; 首页 (MainActivity) 的页面也用它 ----

    public static class PageLinks implements BridgeRegistry {
        /**
         * Serves as the context for AuctionProtocolProcessor.process, which starts the target
         * screen.
         */
        private final Context context;

        public PageLinks(Context context) {
            this.context = context;
        }

        @Override
        public Class<?> getBeanClass() {
            // This returns null and the register and unregister methods are empty, so the plugin
            // takes part only through openPage, callModule and getWebActivityClass.
            return null;
        }

        @Override
        public void registerBridge(String bridgeName, BridgeMessage<Map, Object> bridgeMessage) {
        }

        @Override
        public void unregisterBridge(String bridgeName, BridgeMessage<Map, Object> bridgeMessage) {
        }

        @Override
        public void openPage(String protocol, BridgeMessage<Map, Object> message) {
            // The page is answered with process's boolean, so it learns whether the protocol
            // matched a screen. An unknown path or scheme gives false.
            message.complete(AuctionProtocolProcessor.process(context, protocol));
        }

        @Override
        public void callModule(String protocol, BridgeMessage<Map, Object> message) {
            // Module calls take the same route as opening a page.
            message.complete(AuctionProtocolProcessor.process(context, protocol));
        }

        @Override
        public Class<?> getWebActivityClass() {
            // Pages opened from the page are hosted in this same activity class.
            return WebviewActivity.class;
        }
    }

    // ---- 图片: 选图和拍照用 take-photo, 看图用预览弹层 ----

    private final ImageListener imageListener = new ImageListener() {
        @Override
        public void pickImage(final BridgeMessage<PickImageItem, ResultPickImageItem> message) {
            // At least one photo is always allowed: a maxCount of 0 or below becomes 1, while 3
            // stays 3.
            ConfigManager.getInstence().setMaxPhotoNum(Math.max(1, message.getData().getMaxCount()));
            // The completion callback goes on the shared ConfigManager before the picker or camera
            // starts. A plain result and an edited result both complete the message with the list
            // of paths.
            ConfigManager.getInstence().setOperaterCompleteInf(new OperaterCompleteInf() {
                @Override
                public void operateSucess(List<String> paths) {
                    message.complete(new ResultPickImageItem(paths));
                }

                @Override
                public void editSucces(List<String> paths) {
                    message.complete(new ResultPickImageItem(paths));
                }
            });
            // "camera".equals is null-safe, so any type other than exactly "camera", null
            // included, opens the image picker.
            boolean camera = "camera".equals(message.getData().getType());
            startActivity(new Intent(WebviewActivity.this, camera ? CameraActivity.class : ImagePickerActivity.class));
        }

        @Override
        public void browseImages(BridgeMessage<BrowseImageItem, ResultBrowseImageItem> message) {
            // The preview is anchored to the top bar and opens at the index the page gave.
            new ImagePreviewPopup(topBar, message.getData().getPics(), message.getData().getIndex()).show();
        }

        @Override
        public void cutImage(BridgeMessage<CutImageItem, ResultCutImageItem> message) {
            // The page gets its own image URL back unchanged; no cropping happens here.
            message.complete(new ResultCutImageItem(message.getData().getImageUrl()));
        }
    };

    // ---- 分享: 分享库的分享面板 ----

    private void showShare(String title, String text, String url, String image) {
        // The friend and circle targets both receive the same URL. An empty or null image falls
        // back to the car placeholder drawable, so the panel always has a picture.
        SharePopupWindow popup = new SharePopupWindow.SharePopupBuilder(this)
                .setWxVisible(true)
                .setWxCircleVisible(true)
                .setTitle(title)
                .setShareText(text)
                .setFriendTargetUrl(url)
                .setCircleTargetUrl(url)
                .setShareImage(TextUtils.isEmpty(image) ? new UMImage(this, AuctionResources.drawable.auction_car_placeholder) : new UMImage(this, image))
                .setSource("auction")
                .build();
        // The panel is attached to the content root, centred along the bottom edge.
        popup.showAtLocation((View) findViewById(android.R.id.content), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private final ShareListener shareListener = new ShareListener() {
        @Override
        public void requestShareParams(BridgeMessage<ShareParams, ShareAdapterItem> message) {
            ShareParams params = message.getData();
            showShare(params.getTitle(), params.getContent(), params.getUrl(), params.getImage());
            // The message completes with null right after the panel is shown, before the user
            // picks a target or shares.
            message.complete(null);
        }

        @Override
        public void shareText(int platform, ShareTextItem textItem) {
            // The platform argument is not consulted. Text, picture and link shares all open the
            // same panel with whichever fields they have, and the rest are null.
            showShare(null, textItem.getText(), null, null);
        }

        @Override
        public void sharePic(int platform, SharePicItem shareItem) {
            showShare(null, null, null, shareItem.getFullImage());
        }

        @Override
        public void shareLink(int platform, ShareLinkItem shareItem) {
            showShare(shareItem.getTitle(), shareItem.getContent(), shareItem.getUrl(), shareItem.getImageUrl());
        }

        @Override
        public void shareBeauty(int platform, ShareBeautyItem item) {
        }

        @Override
        public void shareMultiImage(int type, ShareMultiImageItem item) {
        }
    };

    // ---- 定位: 百度定位 ----

    private final GpsListener gpsListener = new GpsListener() {
        @Override
        public void requestLocation(final BridgeMessage<Void, ResultGPSItem> message) {
            // The listener is registered before start, so the first fix cannot arrive with no one
            // listening.
            final LocationClient client = LocationHelper.getLocationClient(WebviewActivity.this);
            client.registerLocationListener(new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    // Unregistering and stopping on the first fix means one request gets one reply
                    // and the client does not keep reporting afterwards.
                    client.unRegisterLocationListener(this);
                    client.stop();
                    message.complete(new ResultGPSItem(location.getLatitude(), location.getLongitude()));
                }
            });
            client.start();
        }
    };
}
