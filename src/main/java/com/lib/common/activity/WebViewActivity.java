/*
 * In-app browser. launch puts the URL and title into the intent, and initView reads both back.
 * JavaScript and DOM storage are turned on, and the chrome client drives a progress bar from load
 * progress. Back walks the page history before it leaves the screen, and onDestroy frees the
 * WebView.
 */
package com.lib.common.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.galvito.app_baselib.mvp.contract.IBaseContract;
import com.lib.common.R;
import com.lib.common.base.BaseHttpActivity;
import com.lib.common.widget.TitleBar;

/**
 * 应用内浏览器：标题栏显示给定标题，页面在本界面内打开
 */
public class WebViewActivity extends BaseHttpActivity {

    private static final String URL = "URL";
    private static final String TITLE = "TITLE";

    private WebView webView;

    public static void launch(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(URL, url);
        intent.putExtra(TITLE, title);
        // Starting an activity from a context that is not an Activity, such as the Application,
        // needs NEW_TASK or startActivity throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected IBaseContract.IPresenter createPresenter() {
        return null;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView() {
        TitleBar titleBar = findViewById(R.id.mTitleBar);
        // A missing TITLE extra gives a null title.
        titleBar.initTitleBar(this, getIntent().getStringExtra(TITLE));
        final ProgressBar progressBar = findViewById(R.id.pb_progress);
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Hidden once progress reaches 100, and shown again when the next page starts
                // loading below 100.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        webView.loadUrl(getIntent().getStringExtra(URL));
    }

    @Override
    public void onBackPressed() {
        // The null check covers a Back press that arrives before initView has assigned the view.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Frees the WebView's native resources; the view must not be used after this call.
            webView.destroy();
        }
        super.onDestroy();
    }
}
