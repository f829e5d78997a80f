/*
 * Shows a web page under a toolbar, opened with "url" and "title" intent extras. onCreate reads
 * the extras and sets up the toolbar and a white window with a light status bar. It then builds an
 * AgentWeb view inside webParent and loads the url. The toolbar shows the given title, or the
 * page's own title when none was given. Only http(s) links load in place, back walks web history,
 * and pause, resume and destroy are passed on to AgentWeb's lifecycle.
 */
package com.prisanex.sexy.cute.girl.common.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.ixretra.wordaily.word.chanllenge.R;

public class BrowserActivity extends BaseActivity {

    private String url;
    private String title;
    private AgentWeb agentWeb;
    private Toolbar toolbar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras stay null when absent, and a null or empty title makes the toolbar follow
        // page titles.
        if (getIntent() != null) {
            url = getIntent().getStringExtra("url");
            title = getIntent().getStringExtra("title");
        }


        setContentView(R.layout.activity_browser);
        toolbar = findViewById(R.id.activity_toolbar);
        if (!TextUtils.isEmpty(title)) {
            toolbar.setTitle(title);
        }

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_black);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent((ViewGroup) findViewById(R.id.webParent), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onReceivedTitle(WebView view, String pageTitle) {
                        super.onReceivedTitle(view, pageTitle);
                        // Checks the intent title, not pageTitle, so a title passed in the intent
                        // is never replaced by page titles.
                        if (TextUtils.isEmpty(title)) {
                            toolbar.setTitle(pageTitle);
                        }
                    }
                })
                .setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                        String url = webResourceRequest.getUrl().toString();
                        // Any link whose text doesn't begin with "http" (which also covers
                        // "https"), such as a custom app scheme, is consumed by returning true, so
                        // the WebView does not try to load it.
                        if (!url.startsWith("http") && !url.startsWith("https")) {
                            return true;
                        } else {
                            return super.shouldOverrideUrlLoading(webView, url);
                        }
                    }

                    // Same filter for the older String callback, which WebView uses on versions
                    // before API 24.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (!url.startsWith("http") && !url.startsWith("https")) {
                            return true;
                        } else {
                            return super.shouldOverrideUrlLoading(view, url);
                        }
                    }
                })
                .createAgentWeb() // 创建AgentWeb。
                .ready() // 设置 WebSettings。
                .go(url); // WebView载入该url地址的页面并显示。
        // Turns off the over-scroll effect at the ends of the page.
        agentWeb.getWebCreator().getWebView().setOverScrollMode(WebView.OVER_SCROLL_NEVER);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView after the activity's own teardown.
        agentWeb.getWebLifeCycle().onDestroy();
    }

    /**
     * 按返回键操作并不会退出Web页面，而是跳转到上一步（Web页面后退），如果不做该配置，会直接退出该Activity
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity when the WebView's original URL equals the trimmed start URL.
        // Otherwise it steps back in web history, and closes the activity when no history is left.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (url != null) {
                // getOriginalUrl is the URL first requested for the current page, before
                // redirects, so this match holds only while the start page is showing.
                if (url.trim().equals(agentWeb.getWebCreator().getWebView().getOriginalUrl())) {
                    return super.onKeyDown(keyCode, event);
                } else {
                    return agentWeb.back() || super.onKeyDown(keyCode, event);
                }
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * WebView暂停操作。
     */
    @Override
    public void onPause() {
        // AgentWeb is paused before the activity, and onResume below likewise resumes AgentWeb
        // before calling super.
        agentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    /**
     * WebView恢复操作。
     */
    @Override
    public void onResume() {
        agentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }
}
