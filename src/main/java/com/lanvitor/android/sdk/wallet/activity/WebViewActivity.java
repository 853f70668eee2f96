/*
 * Shows a single URL in a WebView with a title bar, a progress bar and an error frame. start
 * passes the URL as the "url" extra. onCreate reads it, loads the loading and failed titles, wires
 * up the views in initView and calls loadUrl. The WebView clients keep the title and progress bar
 * in step with the page and swap in the error frame when the main frame fails. A tap on that frame
 * retries the stored URL, and back steps through the WebView history before finishing.
 */
package com.lanvitor.android.sdk.wallet.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.WalletResources;
import com.lanvitor.android.sdk.wallet.helper.ClickUtils;

public class WebViewActivity extends BaseActivity2 {
    public static void start(Context from, String url) {
        Intent intent = new Intent(from, WebViewActivity.class)
                .putExtra("url", url);
        // Starting from a context that is not an Activity requires FLAG_ACTIVITY_NEW_TASK.
        if (!(from instanceof Activity)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(intent);
    }

    private String loadingTitle;
    private String failedTitle;
    private String url;
    private TextView titleTv;
    private ProgressBar progressBar;
    private ViewGroup errorFrame;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(WalletResources.Layout.walletsdk_activity_webview);

        url = getIntent().getStringExtra("url");
        Resources resources = getResources();
        loadingTitle = resources.getString(WalletResources.StringResources.TITLE_loading);
        failedTitle = resources.getString(WalletResources.StringResources.TITLE_load_failed);

        initView();
        loadUrl(url);
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        titleTv = (TextView) findViewById(WalletResources.Id.tv_title);
        findViewById(WalletResources.Id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastDoubleClick(v))
                    return;
                finish();
            }
        });

        errorFrame = (ViewGroup) findViewById(WalletResources.Id.rl_error_frame);
        errorFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastDoubleClick(v))
                    return;
                // Retries the URL read from the intent, not the last page the user navigated to.
                loadUrl(url);
            }
        });

        progressBar = (ProgressBar) findViewById(WalletResources.Id.progress_bar);
        progressBar.setMax(100);
        webView = (WebView) findViewById(WalletResources.Id.webView);
        webView.setWebViewClient(new WebViewClient() {// handle webview page callback

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {//加载一个页面，返回为false表示同一个WEBVIEW接着使用，这样BACK才能有效
                boolean result = false;

                // http and https links are loaded in this same WebView and reported as handled;
                // any other scheme returns false and is left to the WebView's default handling.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    webView.loadUrl(url);
                    result = true;
                }

                return result;
            }

            @Override
            public void onPageFinished(WebView view, String url) {//加载完成
                titleTv.setText(webView.getTitle());
                // After each page finishes, calls the page's window.onCheNiuLoaded function
                // through a javascript: URL.
                webView.loadUrl("javascript:window.onCheNiuLoaded()");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors from subresources such as images or scripts are ignored; only a failing
                // main page replaces the content with the error frame.
                if (!request.isForMainFrame()) {
                    return;
                }
                titleTv.setText(failedTitle);
                errorFrame.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleTv.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides at 100 and reappears for any lower value, so it shows again when a
                // new page starts loading.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setSavePassword(false);
        // 启用JavaScript支持
        settings.setJavaScriptEnabled(true);

        // On API level 16 and below, these three named JavaScript interfaces are removed from the
        // WebView.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
        webView.requestFocus();
    }

    private void loadUrl(String url) {
        // Resets the screen to its loading state, which also hides an error frame left by an
        // earlier failure.
        titleTv.setText(loadingTitle);
        errorFrame.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its parent before destroy, and any exception from this
        // teardown is swallowed so that super.onDestroy still runs.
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
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView's history first and finishes only when there is no earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
