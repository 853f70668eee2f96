/*
 * Connects JavaScript bridge calls (through Jockey) to the host's title bar, which is reached
 * through the MenuListener callback. The constructor adds the default left and right buttons and
 * forwards web view events such as title and status-bar colour to the callback. handleBridge then
 * registers one Jockey handler per recognised action; each handler creates or hides a button
 * through the callback and binds its click to goBack, finishHost or an event sent back to the
 * page. A right-button click may show a built-in refresh menu and then sends RightBarEvent, and
 * the page's reply can trigger moreInfoBridge, whose items are shown in ShareResultReceiver's
 * bottom sheet.
 */
package com.lanvitor.android.webview.bridge.handler;

import android.view.View;
import android.widget.ImageView;

import com.jockey.JockeyCallback;
import com.jockey.JockeyHandler;
import com.lanvitor.android.webview.TowerFragment;
import com.lanvitor.android.webview.TowerResources;
import com.lanvitor.android.webview.bean.MenuItem;
import com.lanvitor.android.webview.bridge.MenuListener;
import com.lanvitor.android.webview.helper.BridgeUtils;
import com.lanvitor.android.webview.sheet.ShareResultReceiver;
import com.lanvitor.towerwebview.TowerWebView;
import com.lanvitor.towerwebview.listener.WebViewListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 标题栏相关的操作
 */
class NavBarBridge extends BaseBridgeHandler {

    /**
     * 是否收到过设置右侧栏的指令；收到后点击右侧按钮不再弹出内置的刷新菜单。
     * 在 onBackgroundUrlReceived 中重置。
     */
    private boolean rightBarShown;

    /**
     * Host title-bar hooks; when null, setup returns early and handleBridge registers no handlers,
     * though it still reports every known action as handled.
     */
    private MenuListener callback;

    NavBarBridge(TowerFragment fragment, MenuListener callback) {
        super(fragment);
        this.callback = callback;
        // setup runs after the field is assigned because it returns at once on a null callback.
        setup(fragment);
    }

    private void setup(TowerFragment fragment) {
        if (callback == null) {
            return;
        }
        // set default left item
        MenuItem leftItem = new MenuItem();
        // A MenuItem built with no arguments gives the default back button, whose click is bound
        // to goBack in addLeftButton.
        addLeftButton(leftItem);
        // The more button is added only when the config enables it; the first MenuItem argument is
        // the item id, as in the refresh item below.
        if (fragment.getConfig().isShowMoreMenu()) {
            // set default right item
            MenuItem rightItem = new MenuItem(-1, "更多", "http://cdn.example/ic_menu_more.png",
                    fragment.getConfig().getMoreIconRes());
            addRightButton(rightItem);
        }
        // From here on, title, subtitle, menu item, status-bar colour and background URL events
        // from the web view are passed straight to the callback.
        getWebView().setWebViewListener(new WebViewListener() {
            @Override
            public void onSubtitleReceived(String subtitle) {
                callback.setSubtitle(subtitle);
            }

            @Override
            public void onMenuItemReceived(int code, String title, String url) {
                callback.updateMenuItem(url, code, title);
            }

            @Override
            public void onTitleReceived(String title) {
                callback.setTitle(title);
                // With auto-show-close on, the close action is bound only when the web view has
                // history to go back to; otherwise hideCloseButton is called.
                if (getFragment().getConfig().isAutoShowClose()) {
                    if (getWebView().canGoBack()) {
                        bindCloseButton();
                    } else {
                        callback.hideCloseButton();
                    }
                }
            }

            @Override
            public void onStatusBarColorReceived(int color) {
                callback.setStatusBarColor(color);
            }

            @Override
            public void onBackgroundUrlReceived(String url) {
                // Resetting on a new background URL lets the built-in refresh menu show again
                // until the page sends SetRightBar.
                rightBarShown = false;
                callback.setBackgroundUrl(url);
            }
        });
    }

    @Override
    protected boolean handleBridge(String action) {
        // Stays false only for an action not in this switch; every listed action returns true even
        // when nothing is registered.
        boolean rt = false;
        switch (action) {
            case "SetWebViewTitle":
                if (callback == null) {
                    // Returns true without registering, which is the same result the other cases
                    // reach when callback is null.
                    return true;
                }
                registerSetWebViewTitle();
                rt = true;
                break;
            case "SetLeftBar":
                // 设定左侧栏
                if (callback != null) {
                    registerLeftBar();
                }
                rt = true;
                break;
            case "SetCloseBar":
                // 显示关闭按钮，且添加关闭逻辑
                if (callback != null) {
                    registerCloseBar();
                }
                rt = true;
                break;
            case "SetRightBar":
                if (callback != null) {
                    registerRightBar();
                }
                rt = true;
                break;
            case "H5MoreBridge":
                // 手动显示更多内容
                if (callback != null) {
                    registerH5MoreBridge();
                }
                rt = true;
                break;
            case "ControlWebVCBridge":
                // 页面控制指令
                if (callback != null) {
                    registerControlVcBridge();
                }
                rt = true;
                break;
            case "SetRightSubBar":
                // 在右侧添加副按钮
                if (callback != null) {
                    registerRightSubBar();
                }
                rt = true;
                break;
            default:
                break;
        }

        return rt;
    }

    private void registerSetWebViewTitle() {
        getJockey().on("SetWebViewTitle", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> parameters, OnCompletedListener callback) {
                // A missing title becomes an empty string, and the value is passed to setSubtitle
                // rather than setTitle.
                String title = BridgeUtils.BridgeArgs.getString(parameters, "title", "");
                // The qualified form is needed because doPerform's own parameter named callback
                // shadows the field.
                NavBarBridge.this.callback.setSubtitle(title);
            }
        });
    }

    private void registerLeftBar() {
        // 设定左侧栏
        getJockey().on("SetLeftBar", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> parameters, OnCompletedListener callback) {
                // show defaults to 1, so omitting it shows the button; any other value, such as 0
                // or 2, hides it.
                int show = BridgeUtils.BridgeArgs.getInt(parameters, "show", 1);
                if (show == 1) {
                    String imageUrl = BridgeUtils.BridgeArgs.getString(parameters, "imageUrl", null);
                    String title = BridgeUtils.BridgeArgs.getString(parameters, "title", "返回");
                    MenuItem leftItem = new MenuItem(title, imageUrl);
                    addLeftButton(leftItem);
                } else {
                    NavBarBridge.this.callback.hideLeftButton();
                }
            }
        });
    }

    private void registerCloseBar() {
        // 显示关闭按钮，且添加关闭逻辑
        getJockey().on("SetCloseBar", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> parameters, OnCompletedListener callback) {
                int show = BridgeUtils.BridgeArgs.getInt(parameters, "show", 1);
                if (show == 1) {
                    bindCloseButton();
                } else {
                    NavBarBridge.this.callback.hideCloseButton();
                }
            }
        });
    }


    private void registerRightBar() {
        getJockey().on("SetRightBar", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> parameters, OnCompletedListener callback) {
                int show = BridgeUtils.BridgeArgs.getInt(parameters, "show", 1);
                // Set before the show check, so even a request to hide the right bar stops the
                // built-in refresh menu from appearing on later clicks.
                rightBarShown = true;
                if (show == 1) {
                    String imageUrl = BridgeUtils.BridgeArgs.getString(parameters, "imageUrl", null);
                    String title = BridgeUtils.BridgeArgs.getString(parameters, "title", null);
                    MenuItem menuItem = new MenuItem(title, imageUrl);
                    addRightButton(menuItem);
                } else {
                    NavBarBridge.this.callback.hideRightButton();
                }
            }
        });
    }


    private void registerH5MoreBridge() {
        getJockey().on("H5MoreBridge", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> parameters, OnCompletedListener callback) {
                fetchMoreInfo();
            }
        });
    }

    private void registerControlVcBridge() {
        getJockey().on("ControlWebVCBridge", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> parameters, OnCompletedListener callback) {
                // Replies to the page with null before acting, so the reply is not held up by
                // closing the host.
                callback.onCompleted(null);
                String type = BridgeUtils.BridgeArgs.getString(parameters, "action", null);
                // Without an action value the call does nothing further.
                if (type == null) {
                    return;
                }
                switch (type) {
                    case "close":
                        getFragment().finishHost();
                        break;
                    case "ShowShare":
                        // Adds a sub button titled 分享 whose click sends RightSubBarEvent to the
                        // page.
                        MenuItem menuItem = new MenuItem("分享");
                        addRightSubButton(menuItem);
                        break;
                    case "showBack":
                        // 显示返回按钮
                        MenuItem leftItem = new MenuItem();
                        addLeftButton(leftItem);
                        break;
                    case "hideBack":
                        NavBarBridge.this.callback.hideLeftButton();
                        break;
                    case "onHideSubRight":
                        NavBarBridge.this.callback.hideMenuButton();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void registerRightSubBar() {
        getJockey().on("SetRightSubBar", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> parameters, OnCompletedListener callback) {
                int show = BridgeUtils.BridgeArgs.getInt(parameters, "show", 1);
                if (show == 1) {
                    String imageUrl = BridgeUtils.BridgeArgs.getString(parameters, "imageUrl", null);
                    String title = BridgeUtils.BridgeArgs.getString(parameters, "title", null);
                    MenuItem menuItem = new MenuItem(title, imageUrl);
                    addRightSubButton(menuItem);
                } else {
                    NavBarBridge.this.callback.hideMenuButton();
                }
            }
        });
    }

    /**
     * The callback builds the view; a null result means no button is shown, so no listener is
     * bound.
     */
    private void addLeftButton(MenuItem menuItem) {
        View leftButton = callback.createLeftButton(menuItem);
        if (leftButton != null) {
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragment().goBack();
                }
            });
        }
    }

    /**
     * Binds finishHost to the view returned by getCloseButton; nothing happens when that is null.
     */
    private void bindCloseButton() {
        // 添加关闭按钮
        View closeButton = callback.getCloseButton();
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragment().finishHost();
                }
            });
        }
    }

    /**
     * Clicking the sub button sends RightSubBarEvent; the page's reply is ignored.
     */
    private void addRightSubButton(MenuItem item) {
        View menuButton = callback.createMenuButton(item);
        if (menuButton != null) {
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRightSubBarEvent();
                }
            });
        }
    }

    private void addRightButton(MenuItem menuItem) {
        // 自定义的右侧栏
        View rightButton = callback.createRightButton(menuItem);
        if (rightButton != null) {
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRightBarEvent();
                }
            });
        }
    }

    private void sendRightSubBarEvent() {
        getJockey().send("RightSubBarEvent", getWebView(), new JockeyCallback() {
            @Override
            public void call(Map<Object, Object> data) {
            }
        });
    }

    private void sendRightBarEvent() {
        // Example: with showMoreMenu on and no SetRightBar since the last page, a click first
        // shows a refresh-only menu, then sends RightBarEvent; if the reply has native 1 or no
        // native key, fetchMoreInfo rebuilds the same sheet with the page's items.
        if (!rightBarShown && getFragment().getConfig() != null && getFragment().getConfig().isShowMoreMenu()) {
            List<MenuItem> menuItems = new ArrayList<>();
            // 32767 is the id that ShareResultReceiver.onMoreItemSelected treats as reload instead
            // of sending moreActionBridge.
            MenuItem refreshItem = new MenuItem(32767, "刷新", null, TowerResources.DrawableIds.tower_ic_refresh);
            menuItems.add(refreshItem);
            showMoreMenu(menuItems);
        }
        getJockey().send("RightBarEvent", getWebView(), new JockeyCallback() {
            @Override
            public void call(Map<Object, Object> data) {
                // 1. native：[int] 0为自定义，1为native，默认为1
                int useNative = BridgeUtils.BridgeArgs.getInt(data, "native", 1);
                // Because the default is 1, a reply without a native key still fetches the native
                // menu.
                if (useNative == 1) {
                    fetchMoreInfo();
                }
            }
        });
    }

    private void fetchMoreInfo() {
        getJockey().send("moreInfoBridge", getWebView(), new JockeyCallback() {
            @Override
            public void call(Map<Object, Object> data) {
                // A null reply, or an items value that is not a list of maps, throws here; the
                // exception is caught and printed, and no menu is shown.
                try {
                    List<MenuItem> menuItems = new ArrayList<>();
                    List<Map> items = (List<Map>) data.get("items");
                    // Adding the refresh item first places it at position 0, ahead of the page's
                    // items.
                    if (getFragment().getConfig() != null && getFragment().getConfig().isShowMoreMenu()) {
                        MenuItem refreshItem = new MenuItem(32767, "刷新", null, TowerResources.DrawableIds.tower_ic_refresh);
                        menuItems.add(refreshItem);
                    }
                    if (items != null) {
                        for (Map item : items) {
                            // Missing fields become id 0, an empty title and no image URL.
                            int id = BridgeUtils.BridgeArgs.getInt(item, "id", 0);
                            String title = BridgeUtils.BridgeArgs.getString(item, "text", "");
                            String url = BridgeUtils.BridgeArgs.getString(item, "image", null);
                            MenuItem menuItem = new MenuItem(id, title, url);
                            menuItems.add(menuItem);
                        }
                    }
                    showMoreMenu(menuItems);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showMoreMenu(List<MenuItem> menuItems) {
        // getWebHelper supplies the sheet owner; when it is null, the menu is silently skipped.
        ShareResultReceiver receiver = getFragment().getWebHelper();
        if (receiver != null) {
            receiver.showMenu(menuItems, new ShareResultReceiver.ImageLoader2() {
                @Override
                public void loadImage(ImageView view, String url) {
                    // Icon URLs are loaded by the host through the callback.
                    callback.loadImage(view, url);
                }
            });
        }
    }

    private TowerWebView getWebView() {
        // The web view is requested from the fragment on every call instead of being kept in a
        // field.
        return getFragment().createWebView(getFragment().getContext());
    }
}
