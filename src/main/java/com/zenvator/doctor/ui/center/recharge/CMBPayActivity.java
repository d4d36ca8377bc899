/*
 * Shows a payment page inside a WebView and reports the outcome to the activity that started it.
 * initViews must bind webView before initData runs, because initData configures the view and then
 * loads the page. The page URL comes from the "url" extra, and all cookies are removed before it
 * loads. While the page runs, a resource URL containing the success marker sets RESULT_OK with
 * pay_result true, and a close URL finishes the activity so that the result is delivered.
 */
package com.zenvator.doctor.ui.center.recharge;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.util.Logger;

import cmb.pb.util.CMBKeyboardFunc;

import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.gyt.R;

public class CMBPayActivity extends BaseActivity {
    private WebView webView;
    /**
     * Cookie removal is best effort: any exception is only logged, and the page still loads
     * afterwards.
     */
    private void loadUrlWithCookiesCleared() {
        // 先删除全部的cookie, 再加载支付页面
        try {
            CookieSyncManager.createInstance(getApplicationContext());
            CookieManager.getInstance().removeAllCookie();
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            Logger.e(e);
        }
        String url = getIntent().getStringExtra("url");
        webView.loadUrl(url);
    }

    /**
     * 配置浏览器
     */
    public void configureWebView() {
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webSettings.setSupportZoom(false);

        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // This only records the result; the activity stays open until a close URL or the
                // back key finishes it, and without this marker the caller gets the default
                // canceled result.
                if (url.contains("MB_EUserP_PayOK")) {//支付成功的标志
                    Intent intent = new Intent();
                    intent.putExtra("pay_result", true);
                    setResult(Activity.RESULT_OK, intent);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 返回到商家点击网页
                if (url.contains("closeNetPayPage")
                        && !url.contains("PrePayEUserP")) {
                    CMBPayActivity.this.finish();
                    return true;
                }
                // A URL that neither closes the page nor is taken by CMBKeyboardFunc falls through
                // to the default WebView handling.
                if (new CMBKeyboardFunc(CMBPayActivity.this)
                        .HandleUrlCall(view, url))
                    return true;
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    @Override
    protected void initData() {
        configureWebView();
        loadUrlWithCookiesCleared();
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.yb_recharge_zhaoshang, true);
        this.webView = (WebView) findViewById(R.id.wb_main);
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cmb_pay;
    }
}
