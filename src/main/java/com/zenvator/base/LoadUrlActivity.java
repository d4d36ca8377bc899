package com.zenvator.base;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenvator.library.R;

/**
 * Web page screen: loads the "url" extra, or shows the HTML of the "htmlData" extra, under the
 * "title" extra.
 */
public class LoadUrlActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected boolean needLogin() {
        // The login screen opens the privacy policy here.
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_load_url;
    }

    @Override
    protected void initViews() {
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this screen, not in a browser.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        setTitle(intent.getStringExtra("title"), true);
        String htmlData = intent.getStringExtra("htmlData");
        if (htmlData != null) {
            webView.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null);
        } else {
            webView.loadUrl(intent.getStringExtra("url"));
        }
    }

    @Override
    protected void initEvents() {
    }
}
