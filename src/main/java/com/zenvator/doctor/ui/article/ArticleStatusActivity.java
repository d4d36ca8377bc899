/*
 * Shows a submitted article's status. A WebView loads the article page while loadData fetches the
 * article from the server, writes its status label, shows the expand button for status 0 or 4, and
 * closes the screen once the status is 1. After each page load, injected script sends the page
 * HTML to one JavaScript bridge, which collects the image sources inside div.article_containt. It
 * also makes every image call the other bridge on click, which opens a preview of that list. A
 * broadcast for the same article id, or a tap on the retry view, runs loadData again, and a
 * RESULT_OK from the expand screen closes this one with RESULT_OK.
 */
package com.zenvator.doctor.ui.article;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.userconfig.UserConfig;
import app.http.request.ApiRequest;
import app.article.ArticleInfoRequest;
import app.model.Article;
import app.util.BroadcastActions;
import app.util.DeviceUtils;
import app.util.NetworkUtils;

import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.gyt.R;
import com.zenvator.photopicker.intent.PhotoPreviewIntent;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.util.ArrayList;

/**
 * 类描述：文章状态详情 类名：ArticleStatusActivity.java
 */
public class ArticleStatusActivity extends BaseActivity {
    /**
     * Starts as the intent's article and is replaced by each successful loadData; the receiver and
     * the expand button read it.
     */
    private Article article;
    private WebView webView;
    private TextView statusText;
    private TextView expandText;
    private View netBrokenView;
    private View webEmptyView;
    // 收到当前文章的更新广播时重新加载
    private BroadcastReceiver articleIdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered in initData after article is set, so article is not null
            // here. Broadcasts for other ids are ignored.
            if (article.getArticleId().equals(intent.getStringExtra("articleId"))) {
                loadData();
            }
        }
    };

    /**
     * 设置WebView样式
     */
    private void configureWebView(final WebView webView) {
        WebSettings settings = webView.getSettings();
        // setLoadWithOverviewMode is set to false here and to true further down; the later call is
        // the one in effect.
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(false);
        settings.setTextZoom(100);
        settings.setJavaScriptEnabled(true);// 告诉WebView启用JavaScript执行
        settings.setAllowFileAccess(true);// 允许访问文件
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setPluginState(WebSettings.PluginState.ON);
        // 设置打开新窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);// 缓存模式
        // 支持https+http
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21, a secure page may load plain-HTTP content under the compatibility
            // rules; before that, the platform default applies.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies can be enabled per WebView only from API 21; older versions get
            // only the global accept switch.
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        } else {
            cookieManager.setAcceptCookie(true);
        }
        settings.setDefaultTextEncodingName("UTF-8");
        // 加载监听开启，js调用可监听
        webView.addJavascriptInterface(new ImageListenerBridge(), "imageListener");
        // 加载 html 页面获取 html 源码
        webView.addJavascriptInterface(new ImageSourceBridge(), "local_obj");
        // 设置WebViewClient
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links starting with doctordetail or orgdetail are swallowed, and any other link
                // is handed to an external app through ACTION_VIEW. Every branch returns true, so
                // the WebView never navigates away from the article itself.
                if (!(url.startsWith("doctordetail") || url.startsWith("orgdetail"))) {
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing the component and selector leaves resolution to the action, the
                    // data and the browsable category alone.
                    viewIntent.setComponent(null);
                    viewIntent.setSelector(null);
                    try {
                        ArticleStatusActivity.this.startActivity(viewIntent);
                    } catch (ActivityNotFoundException e) {
                        // When no app can open the link, it is simply dropped.
                        return true;
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The WebView stays hidden behind webEmptyView until a page finishes; the retry
                // handler hides it again before reloading.
                view.setVisibility(View.VISIBLE);
                webEmptyView.setVisibility(View.GONE);
                // Wraps the html element's inner HTML in a head tag and passes it to
                // ImageSourceBridge.showSource, which rebuilds imageUrls.
                view.loadUrl("javascript:window.local_obj.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                // Gives each img present when the page finished a click handler that passes its
                // src to ImageListenerBridge; images added later get no handler.
                view.loadUrl("javascript:(function(){" + "var objs = document.getElementsByTagName(\"img\"); " + "for(var i=0;i<objs.length;i++)  " + "{"
                        + "    objs[i].onclick=function()  " + "    {  " + "        window.imageListener.startShowImageActivity(this.src);  " + "    }  "
                        + "}" + "})()");
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel(); // 证书校验失败时不加载页面
            }
        });
    }

    private void loadData() {
        ArticleInfoRequest request = new ArticleInfoRequest(this, 0);
        request.putArticleId(article.getArticleId());
        request.setCallback(new ApiRequest.RequestCallback2<Article>() {

            @Override
            public void onFailure(String resultCode, String resultMsg, int requestType) {
                showShortToastText(resultMsg);
            }

            @Override
            public void onSuccess(String resultCode, String resultMsg, Article result) {
                article = result;
                final int status = article.getStatus();
                // 文章已上架则关闭当前页面
                if (result.getStatus() == 1) {
                    showShortToast(R.string.yb_article_on_shelves);
                    setResult(RESULT_OK);
                    // finish only schedules the close, so the lines below still update the labels.
                    finish();
                }
                statusText.setText(DeviceUtils.getStringArrayItem(ArticleStatusActivity.this, R.array.article_status, status));
                // The expand button is shown only for status 0 or 4; for example, it is hidden for
                // status 2.
                expandText.setVisibility(status == 0 || status == 4 ? View.VISIBLE : View.GONE);
            }
        });
        request.executeWithProgress(true);
    }

    @Override
    protected void initViews() {
        setTitle("", true);
        webView = findViewById(R.id.webview);
        webEmptyView = findViewById(R.id.webEmptyView);
        configureWebView(webView);

        statusText = findViewById(R.id.tv_article_status);
        expandText = findViewById(R.id.tv_article_view_expand);
        netBrokenView = findViewById(R.id.ll_net_broken);
    }

    @Override
    protected void initData() {
        // The intent must carry the article as a Serializable extra named article, or the next
        // line throws.
        article = (Article) getIntent().getSerializableExtra("article");

        // The page address is the ip_port user value with the article detail path and this
        // article's id appended.
        String url = UserConfig.getInstance().getUserValue("ip_port") + "yibao-h5/viewArticleDetail/?articleId=" + article.getArticleId();

        int status = article.getStatus();
        statusText.setText(DeviceUtils.getStringArrayItem(this, R.array.article_status, status));

        // The broken-network view is shown only by this check and is hidden again by its own click
        // handler.
        netBrokenView.setVisibility(NetworkUtils.isNetworkAvailable(this) ? View.GONE : View.VISIBLE);

        // 监听文章更新广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.ARTICLE_CHANGE);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(articleIdReceiver, intentFilter);

        // 加载 WebView
        webView.loadUrl(url);
        loadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The expand screen is the only activity started for a result here; its RESULT_OK is
        // passed on and this screen closes too.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void initEvents() {
        netBrokenView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With the network back, the page reloads behind webEmptyView until onPageFinished
                // reveals it. loadData runs whether or not the network is back.
                if (NetworkUtils.isNetworkAvailable(v.getContext())) {
                    netBrokenView.setVisibility(View.GONE);
                    webEmptyView.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    // 重新加载 WebView
                    webView.reload();
                }

                loadData();
            }
        });
        expandText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ArticleExpandActivity.class);
                intent.putExtra("article", article);
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_article_status;
    }

    /**
     * Filled by showSource after each page load and read by startShowImageActivity; both are
     * called from page script.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();

    // 自定义的Js调用Android的对象 供js调用
    private class ImageListenerBridge {
        @JavascriptInterface
        public void startShowImageActivity(String mImageUrl) {
            // Matching is by exact string. A clicked image whose src is not in imageUrls, such as
            // one outside div.article_containt or one clicked before showSource ran, opens
            // nothing.
            final int index = imageUrls.indexOf(mImageUrl);
            if (index == -1) {
                return;
            }
            PhotoPreviewIntent previewIntent = new PhotoPreviewIntent(ArticleStatusActivity.this);
            // The preview opens on the whole list at the clicked position; for example, the third
            // image gives index 2.
            previewIntent.setPhotoPaths(imageUrls);
            previewIntent.setCurrentItem(index);
            previewIntent.setPreviewOnly(true);
            ArticleStatusActivity.this.startActivity(previewIntent);
        }
    }

    private class ImageSourceBridge {
        @JavascriptInterface
        public void showSource(String html) {
            // 使用选择器 选择该div下的所有图片
            ArrayList imgs = Jsoup.parse(html).select("div.article_containt").select("img");
            imageUrls.clear();
            for (int index = 0; index < imgs.size(); index++) {
                // 获取每个图片的src属性
                String mImageUrl = ((Element) imgs.get(index)).attr("src");
                imageUrls.add(mImageUrl);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(articleIdReceiver);
    }
}
