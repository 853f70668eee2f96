/*
 * Hosts a TowerWebView and connects it to native code through Jockey. When the view is created,
 * the fragment builds the web view, extends its user agent and installs an intercept listener.
 * That listener binds the built-in handlers by name on first use: page presence, tagging, page
 * data, closing pages, opening native or web pages, the user token and modules. Any other name
 * goes to BridgeDispatcher. Queued plugins are then registered and the start URL is loaded from
 * the field or the host intent. Pages opened through PushWebVCBridge run in a new activity with
 * request 32767, and their result both answers the waiting callback and, on a tag mismatch,
 * finishes pages up the chain.
 */
package com.lanvitor.android.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jockey.Jockey;
import com.jockey.JockeyCallback;
import com.jockey.JockeyHandler;
import com.lanvitor.android.webview.bridge.AlertListener;
import com.lanvitor.android.webview.bridge.BridgeModule;
import com.lanvitor.android.webview.bridge.BridgeRegistry;
import com.lanvitor.android.webview.bridge.GpsListener;
import com.lanvitor.android.webview.bridge.ImageListener;
import com.lanvitor.android.webview.bridge.MenuListener;
import com.lanvitor.android.webview.bridge.ShareListener;
import com.lanvitor.android.webview.bridge.handler.BridgeDispatcher;
import com.lanvitor.android.webview.helper.BridgeResponder;
import com.lanvitor.android.webview.helper.plugin.BridgePlugin;
import com.lanvitor.android.webview.helper.plugin.JockeyPlugin;
import com.lanvitor.android.webview.helper.plugin.WebViewPlugin;
import com.lanvitor.android.webview.helper.util.BridgeArgs;
import com.lanvitor.android.webview.helper.util.CookieUtil;
import com.lanvitor.android.webview.helper.util.TowerUtil;
import com.lanvitor.android.webview.sheet.ShareResultReceiver;
import com.lanvitor.towerwebview.TowerWebView;
import com.lanvitor.towerwebview.listener.PageLoadListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TowerFragment extends Fragment{


    /**
     * Captured in onAttach and used for intents, results and finishing; it is not cleared on
     * detach.
     */
    protected Activity activity;

    protected TowerWebView webView;
    private Jockey jockey;
    /**
     * Created with the fragment, so listeners passed to addPlugin before the view exists are kept.
     */
    private BridgeDispatcher bridgeHandler = new BridgeDispatcher(this);

    private MenuListener menuListener;

    private BridgeRegistry vcHandler;  //Hybird Viewcontroller Jump Handler (OpenVC、PopAndPushVC);

    private Handler mHandler;

    protected String url;                     //webview 初始需要加载的url
    /**
     * Compared with a returned tag in onActivityResult; stays "NONE" until the page sends
     * SetWebViewTag.
     */
    private String webViewTag = "NONE";             //webView 对应标记 适配标记;

    /**
     * True only after the current page fired JockeyExistBridge; it is reset on every page load so
     * goBack does not wait on a page that will never answer.
     */
    private boolean jockeyExist;
    /**
     * Holds one push callback at a time; a second push before the first result arrives overwrites
     * it.
     */
    private JockeyHandler.OnCompletedListener pendingCallback;

    private TowerConfig config;
    private BackPressHelper backPressHelper;

    private ShareResultReceiver webHelper;
    /**
     * Plugins from registerBridge made before jockey exists; initJockey registers them, and the
     * list is never cleared.
     */
    private List<JockeyPlugin> pendingPlugins = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Falls back to getActivity when the context is not an Activity.
        activity = context instanceof Activity ? (Activity) context : getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the host to be a FragmentActivity; any other host throws
        // ClassCastException here.
        backPressHelper = new BackPressHelper((FragmentActivity) activity);
        // Uses the shared default settings unless config is already set.
        if (config == null) {
            config = TowerConfig.getDefault();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        //1. create webview
        webView = createWebView(getActivity());
        // The web view's own Jockey; handlers, plugins and lifecycle sends all go through it, so
        // initJockey must run after this line.
        jockey = webView.getJockey();
        initWebView();
        initJockey();

        //Load Initial Url
        loadInitialUrl();

        return webView;
    }

    private void initWebView() {
        webView.setPageLoadListener(new PageLoadListener() {
            @Override
            public void onPageLoad(String url) {
                // A new page has not announced the bridge yet, so goBack falls back to native
                // handling until it does.
                jockeyExist = false;
            }
        });

        if (!TextUtils.isEmpty(config.getAppName())) {
            // Example suffix: " AppName/Demo AppBuild/12 AppVersion/1.2 Jockey/true", built from
            // the configured name and the package version code and name.
            webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " AppName/" +
                    config.getAppName() +
                    " AppBuild/" + TowerUtil.getVersionCode(activity.getApplicationContext()) +
                    " AppVersion/" + TowerUtil.getVersionName(activity.getApplicationContext()) + " Jockey/true");
        }
    }

    private void initJockey() {
        //菜单监听在 webView 创建前通过 addPlugin 传入时，在这里补设
        if (menuListener != null && bridgeHandler.getMenuListener() == null) {
            bridgeHandler.setMenuListener(menuListener);
        }
        // Each built-in case binds its handler with jockey.on only when that name first arrives
        // and returns true; unknown names go to bridgeHandler, and its answer is returned
        // unchanged.
        jockey.setOnInterceptEventListener(new Jockey.OnInterceptEventListener() {
            @Override
            public boolean onIntercept(String name) {
                switch (name) {
                    case "JockeyExistBridge": {
                        jockey.on("JockeyExistBridge", new JockeyHandler() {
                            @Override
                            protected void doPerform(Map<Object, Object> params, OnCompletedListener complete) {
                                jockeyExist = true;
                            }
                        });
                        return true;
                    }
                    case "SetWebViewTag": {
                        jockey.on("SetWebViewTag", new JockeyHandler() {
                            @Override
                            protected void doPerform(Map<Object, Object> params, OnCompletedListener complete) {
                                webViewTag = (String) params.get("Tower_tagStr");
                            }
                        });
                        return true;
                    }
                    case "GetWebVCDataBridge": {
                        jockey.on("GetWebVCDataBridge", new JockeyHandler() {
                            @Override
                            protected void doPerform(Map<Object, Object> params, OnCompletedListener complete) {
                                // Without an intent the page never gets an answer, since complete
                                // is not called.
                                if (activity != null && activity.getIntent() != null) {
                                    // Hands the page the JSON that the pushing page attached as
                                    // Tower_h5_data (see PushWebVCBridge).
                                    complete.onCompleted(activity.getIntent().getStringExtra("Tower_h5_data"));
                                }
                            }
                        });
                        return true;
                    }
                    case "StackManager": {
                        jockey.on("StackManager", new JockeyHandler() {
                            @Override
                            protected void doPerform(Map<Object, Object> params, OnCompletedListener complete) {
                                // A missing tagStr puts a null extra, so the opener's
                                // onActivityResult does not close any further pages.
                                String tagStr = BridgeArgs.getString(params, "tagStr", null);
                                Intent intent = new Intent();
                                intent.putExtra("Tower_tagStr", tagStr);
                                // Returns the tag to the opener's onActivityResult, which keeps
                                // closing pages until it reaches the one whose tag matches.
                                activity.setResult(Activity.RESULT_OK, intent);
                                activity.finish();
                            }
                        });
                        return true;
                    }
                    case "OpenVCBridge": {
                        jockey.on("OpenVCBridge", new JockeyHandler() {
                            @Override
                            protected void doPerform(Map<Object, Object> params, OnCompletedListener complete) {
                                if (vcHandler != null) {
                                    String protocol = BridgeArgs.getString(params, "protocol", "");
                                    Map data = BridgeArgs.getMap(params, "data");
                                    // The Jockey completion goes inside the message, so the native
                                    // page can answer the web call.
                                    BridgeMessage message = new BridgeMessage<>(data, complete);
                                    vcHandler.openPage(protocol, message);
                                }
                            }
                        });
                        return true;
                    }
                    case "PopAndPushVCBridge": {
                        jockey.on("PopAndPushVCBridge", new JockeyHandler() {
                            @Override
                            protected void doPerform(Map<Object, Object> params, OnCompletedListener complete) {
                                if (vcHandler != null) {
                                    String protocol = BridgeArgs.getString(params, "protocol", "");
                                    Map data = BridgeArgs.getMap(params, "data");
                                    BridgeMessage message = new BridgeMessage<>(data, complete);
                                    vcHandler.openPage(protocol, message);
                                    // Finishes this page right after handing off, so the new page
                                    // takes its place; nothing happens without a registry.
                                    activity.finish();
                                }
                            }
                        });
                        return true;
                    }
                    case "PushWebVCBridge": {
                        jockey.on("PushWebVCBridge", new JockeyHandler() {
                            @Override
                            protected void doPerform(Map<Object, Object> params, OnCompletedListener complete) {
                                // Kept until onActivityResult delivers the pushed page's result.
                                pendingCallback = complete;
                                String pageUrl = BridgeArgs.getString(params, "url", "");
                                Map<Object, Object> data = BridgeArgs.getMap(params, "data");
                                if (activity != null) {
                                    Intent intent = new Intent();
                                    // Uses the registry's web activity class when one is given,
                                    // otherwise another instance of the current host class.
                                    if (vcHandler != null && vcHandler.getWebActivityClass() != null) {
                                        intent.setClass(activity, vcHandler.getWebActivityClass());
                                    } else {
                                        intent.setClass(activity, activity.getClass());
                                    }
                                    intent.putExtra("Tower_EXTRA_URL", pageUrl);
                                    intent.putExtra("Tower_h5_data", TowerUtil.getJsonConverter().toJson(data));
                                    // Started from the fragment with request code 32767, so this
                                    // fragment's onActivityResult receives the result.
                                    TowerFragment.this.startActivityForResult(intent, 32767);
                                }
                            }
                        });
                        return true;
                    }
                    case "TriggleWebVCCallbackBridge": {
                        jockey.on("TriggleWebVCCallbackBridge", new JockeyHandler() {
                            @Override
                            protected void doPerform(Map<Object, Object> params, OnCompletedListener complete) {
                                // Example: params {"name":"x"} become the extra {"name":"x"}; the
                                // result is only set here, and the opener receives it in
                                // pendingCallback once this page closes.
                                String h5Data = TowerUtil.getJsonConverter().toJson(params);
                                Intent intent = new Intent();
                                intent.putExtra("Tower_h5_data", h5Data);
                                activity.setResult(Activity.RESULT_OK, intent);
                                complete.onCompleted(null);
                            }
                        });
                        return true;
                    }
                    case "UserBridge": {
                        jockey.on("UserBridge", new JockeyHandler() {
                            @Override
                            protected void doPerform(Map<Object, Object> params, OnCompletedListener complete) {
                                // The token is masked in the log; an empty token only logs an
                                // error, and the page gets no answer.
                                String userToken = config.getUserProvider().getUserToken();
                                TowerUtil.log("UserBridge: UserToken:" + (TextUtils.isEmpty(userToken) ? "" : "***"));
                                if (TextUtils.isEmpty(userToken)) {
                                    Log.e("Tower", "UserToken为空！！");
                                } else {
                                    Map<String, String> result = new HashMap<>();
                                    result.put("userToken", userToken);
                                    complete.onCompleted(TowerUtil.getJsonConverter().toJson(result));
                                }
                            }
                        });
                        return true;
                    }
                    case "moduleHandler": {
                        jockey.on("moduleHandler", new JockeyHandler() {
                            @Override
                            protected void doPerform(Map<Object, Object> params, OnCompletedListener complete) {
                                if (vcHandler != null) {
                                    String protocol = BridgeArgs.getString(params, "protocol", "");
                                    Map data = BridgeArgs.getMap(params, "data");
                                    BridgeMessage message = new BridgeMessage<>(data, complete);
                                    vcHandler.callModule(protocol, message);
                                }
                            }
                        });
                        return true;
                    }
                    default: {
                        // Lets the dispatcher decide whether it handles any other event name.
                        return bridgeHandler.dispatchBridge(name);
                    }
                }
            }
        });

        // Plugins queued before jockey existed are registered now; web view plugins get the view
        // first.
        if (pendingPlugins.size() > 0) {
            for (JockeyPlugin plugin : pendingPlugins) {
                if (plugin instanceof WebViewPlugin) {
                    ((WebViewPlugin)plugin).setWebView(webView);
                }
                plugin.register(jockey);
            }
        }
    }

    private void loadInitialUrl() {
        // A URL already set on the field wins over the intent extra.
        if (url == null) {
            if (activity != null && activity.getIntent() != null) {
                url = activity.getIntent().getStringExtra("Tower_EXTRA_URL");
            }
        }
        if (url != null) {
            setUrl(url);
        }
    }

    public BackPressHelper getBackPressHelper() {
        return backPressHelper;
    }

    public TowerWebView createWebView(Context ctx) {
        // Reuses an existing view; after onDestroyView clears the field, a new one is built.
        if (webView == null) {
            webView = new TowerWebView(ctx);
            webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        return webView;
    }

    /**
     * get initial url from intent
     */
    @Nullable
    public String getUrl(Activity activity) {
        // Caches the intent extra in the field, so later loads use it too.
        if (null == url && activity != null) {
            if (activity.getIntent() != null) {
                url = activity.getIntent().getStringExtra("Tower_EXTRA_URL");
            }
        }
        return url;
    }

    public void loadUrlWhenReady() {
        // With neither a URL nor a view, the load waits one main-loop turn and is skipped if the
        // URL is still null; otherwise loadUrl with a null URL reloads the current field.
        if (url == null && webView == null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (url != null) {
                        loadUrl(url);
                    }
                }
            });
        } else {
            loadUrl(url);
        }
    }

    public void loadUrl(String url) {
        //控制多次加载: 没给新地址时重新加载当前页
        if (TextUtils.isEmpty(url)) {
            // Null or empty means reload the current url field instead of replacing it.
            loadUrlAfterReady();
        } else {
            setUrl(url);
        }
    }

    /**
     * set url, automatically load url or reload url after the fragment attach
     */
    public void setUrl(String url) {
        // The field is set first, so even if the deferred load below finds no view, loadInitialUrl
        // uses this URL later.
        this.url = url;
        loadUrlAfterReady();
    }

    private void loadUrlAfterReady() {
        // Before onCreateView, the load waits one main-loop turn and is dropped if the view still
        // does not exist.
        if (webView == null || config == null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        doLoadUrl();
                    }
                }
            });
        } else {
            doLoadUrl();
        }
    }

    private void doLoadUrl() {
        TowerConfig.PageRules pageRules = config.getPageRules();
        if (pageRules != null && url != null) {
            List<String> rules = pageRules.getUrls();
            if (rules != null) {
                Map<String, String> params;
                for (String urlRule : rules) {
                    if (url.contains(urlRule)) {
                        if ((params = pageRules.getExtraParams()) != null) {
                            for (String key : params.keySet()) {
                                CookieUtil.setCookie(activity, url, key + "=" + params.get(key));
                            }
                        }
                        break;
                    }
                }
            }
        }

        webView.loadUrl(url);
    }

    public TowerFragment addPlugin(BridgeModule module) {
        // A module goes only to the first type it matches, in this order, and a later module of
        // the same type replaces the earlier one.
        if (module instanceof BridgeRegistry) {
            vcHandler = (BridgeRegistry) module;
        } else if (module instanceof MenuListener) {
            menuListener = (MenuListener) module;
            initWebHelper();
            // Without a view, initJockey applies the menu listener later.
            if (webView != null) {
                bridgeHandler.setMenuListener(menuListener);
            }
        } else if (module instanceof ImageListener) {
            bridgeHandler.setImageListener((ImageListener) module);
        } else if (module instanceof ShareListener) {
            initWebHelper();
            bridgeHandler.setShareListener((ShareListener) module);
        } else if (module instanceof AlertListener) {
            bridgeHandler.setAlertListener((AlertListener) module);
        } else if (module instanceof GpsListener) {
            bridgeHandler.setGpsListener((GpsListener) module);
        }

        return this;
    }

    private void initWebHelper() {
        if (null == webHelper) {
            webHelper = new ShareResultReceiver(this);
        }
    }

    public <T> void registerBridge(String name, BridgeResponder<T> responder) {
        BridgePlugin<T> plugin = new BridgePlugin<T>(name, responder);
        // Queued until initJockey registers it, or registered at once when jockey exists.
        if (jockey == null) {
            pendingPlugins.add(plugin);
        } else {
            plugin.register(jockey);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 32767) {
            if (resultCode == Activity.RESULT_OK) {
                // The callback answers only the first result and is then cleared, so a later
                // result does not answer the page again.
                String resultH5Data = data.getStringExtra("Tower_h5_data");
                if (pendingCallback != null) {
                    pendingCallback.onCompleted(resultH5Data);
                    pendingCallback = null;
                }

                String tagStr = data.getStringExtra("Tower_tagStr");
                //1.只能同级处理 返回关闭中间页面，比如 a->b->c   c 返回到 a 关闭b
                //2.关闭指定页 :有传入要关闭的标记，而且这个标记跟本身不一致
                if (null != tagStr && !tagStr.equals(webViewTag)) {
                    // Example a->b->c: c closes with tag "a"; b's tag "b" differs, so b finishes
                    // and passes on "a"; a's tag matches, so the chain stops there.
                    Intent intent = new Intent();
                    intent.putExtra("Tower_tagStr", tagStr);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            }
        }
    }

    private Handler getHandler() {
        if (mHandler == null) {
            // Bound to the main looper, so posted loads run on the UI thread.
            mHandler = new Handler(Looper.getMainLooper());
        }

        return mHandler;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tells the page it became visible; onPause sends the matching DisappearAction before the
        // pause.
        jockey.send("AppearAction", webView);

    }

    @Override
    public void onPause() {
        jockey.send("DisappearAction", webView);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Teardown errors are ignored; the field is cleared anyway, so a later createWebView
        // builds a fresh view.
        try {
            if (webView != null) {
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) {
                    parent.removeView(webView);
                }
                webView.removeAllViews();
                webView.destroy();
            }
        } catch (Exception e) {

        }
        webView = null;

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The helper is dropped along with the host.
        backPressHelper = null;
    }

    /**
     * finish the host activity
     */
    public void finishHost() {
        if (activity != null) {
            activity.finish();
        }
    }

    public boolean goBack() {
        // When the page has announced the bridge, it decides: a reply with goback 1, or with no
        // goback value, triggers native back, and any other value means the page handled it.
        if (jockeyExist) {
            jockey.send("GoBackEvent", webView, new JockeyCallback() {
                @Override
                public void call(Map<Object, Object> params) {
                    if (1 == BridgeArgs.getInt(params, "goback", 1)) {
                        goBackOrFinish();
                    }
                }
            });
        } else {
            goBackOrFinish();
        }

        // Always true, so BackPressHelper never passes the press on to a parent fragment.
        return true;
    }

    public ShareResultReceiver getWebHelper() {
        return webHelper;
    }

    public TowerConfig getConfig() {
        return config;
    }

    public Jockey getJockey() {
        if (jockey == null) {
            // jockey exists only after onCreateView, so an earlier call throws.
            throw new NullPointerException("TowerFragment异步执行中，FragmentManager加载未完成，请使用getJockeySafe(context)"
                    + "或者handler.post(()-> getJockey())方式获取");
        }

        return jockey;
    }


    private void goBackOrFinish() {
        // Web history comes first; only when it is empty does the press reach BackPressHelper's
        // listener or its pop-or-finish.
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }

        backPressHelper.handleBack();
    }
}
