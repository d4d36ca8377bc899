/*
 * Shows one article in a web view together with its review status, both taken from the launching
 * intent. initData builds the page address from the configured host, maps the status code to a
 * label and, for codes "0" and "4", reveals a cause link. The article detail is fetched with
 * ArticleDetailRequest first, and the web page is loaded only once that request succeeds. Offline
 * or after a failed request, the web view is hidden behind a failure text whose tap retries the
 * fetch.
 */
package com.zenvator.education.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zenvator.base.BaseApplication;
import com.zenvator.config.AppConfig;
import com.zenvator.net.ApiCallbacks;
import com.zenvator.education.R;
import com.zenvator.education.bean.ArticleDetailResponse;
import com.zenvator.education.request.ArticleDetailRequest;
import com.zenvator.education.utils.NetworkUtils;
import com.zenvator.education.view.EduShowImageWebView;

/**
 * 文章状态页面
 */
public class EduArticleStatuActivity extends EducationActivity {
    private EduShowImageWebView webView;

    /**
     * Null until the detail request succeeds; it supplies the author name for doctor links and is
     * passed to the cause screen.
     */
    private ArticleDetailResponse articleInfo;
    private ArticleDetailRequest articleLoader;

    /**
     * loadFailureText also acts as the retry button; each load outcome makes one of it and the web
     * view visible and hides the other.
     */
    private TextView statuText, causeText, loadFailureText;

    private Context context;
    private String articleId;
    private String baseUrl;
    /**
     * Plain concatenation of the "ip_port" config value, a fixed path and the id; no separator is
     * added between the config value and the path.
     */
    private String articleUrl;
    private String articleExpand;
    /**
     * Expected to be one of "0" to "6"; any other value, including null, matches no branch and
     * leaves the status label as the layout set it.
     */
    private String statu;
    private String causeTitle;

    @Override
    public int getLayoutId() {
        return R.layout.edu_activity_article_statu;
    }

    @Override
    public void initViews() {
        setTitleWithBack("", true);
        webView = (EduShowImageWebView) findViewById(R.id.wv);
        statuText = (TextView) findViewById(R.id.tv_article_statu);
        causeText = (TextView) findViewById(R.id.tv_article_cause);
        loadFailureText = (TextView) findViewById(R.id.tv_load_failure);
    }

    @Override
    public void initData() {
        context = this;
        articleId = getIntent().getStringExtra("articleId");
        articleExpand = getIntent().getStringExtra("articleExpand");
        statu = getIntent().getStringExtra("statu");
        baseUrl = AppConfig.getInstance().getString("ip_port");
        articleUrl = baseUrl + "yibao-h5/viewArticleDetail/?articleId=" + articleId;
        setupWebView();
        if (TextUtils.equals("0", statu)) {
            statuText.setText("已下架");
            causeText.setVisibility(View.VISIBLE);
            causeTitle = "下架原因";
        } else if (TextUtils.equals("1", statu)) {
            statuText.setText("已审核");
        } else if (TextUtils.equals("2", statu)) {
            statuText.setText("草稿");
        } else if (TextUtils.equals("3", statu)) {
            statuText.setText("审核中");
        } else if (TextUtils.equals("4", statu)) {
            statuText.setText("审核未通过");
            causeText.setVisibility(View.VISIBLE);
            causeTitle = "未通过原因";
        } else if (TextUtils.equals("5", statu)) {
            statuText.setText("删除");
        } else if (TextUtils.equals("6", statu)) {
            statuText.setText("审核通过");
        }
        // An offline start sends no request; the failure text is shown and its click handler
        // retries later.
        if (NetworkUtils.isNetworkAvailable(context)) {
            loadArticleInfo();
        } else {
            webView.setVisibility(View.GONE);
            loadFailureText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a new request on every call, including retries; success swaps the failure text for
     * the web view and loads the page, failure shows the server message.
     */
    private void loadArticleInfo() {
        articleLoader = new ArticleDetailRequest(context);
        // Long.valueOf throws NumberFormatException when articleId is null or not a number, so the
        // intent must carry a numeric id string.
        articleLoader.setArticleId(Long.valueOf(articleId).longValue());
        articleLoader.send(true);
        articleLoader.setCallback(new ApiCallbacks.ResultCallback<ArticleDetailResponse>() {
            @Override
            public void onSuccess(String subCode, String msg, ArticleDetailResponse data) {
                webView.setVisibility(View.VISIBLE);
                loadFailureText.setVisibility(View.GONE);
                // Stored before loadUrl so that doctor links tapped in the loaded page can read
                // the author name.
                articleInfo = data;
                webView.loadUrl(articleUrl);
            }

            @Override
            public void onFail(String code, String msg, int type) {
                showToast(msg);
                webView.setVisibility(View.GONE);
                loadFailureText.setVisibility(View.VISIBLE);
            }

        });
    }

    /**
     * 初始化打开HTML页面
     */
    private void setupWebView() {
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes every load, including retries, fetch fresh content; JavaScript and
        // DOM storage are enabled for the page scripts.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                // The uid is the text after the last '=', e.g. "doctordetail?uid=42" gives "42";
                // with no '=' lastIndexOf returns -1 and the whole url is taken.
                if (url.startsWith("doctordetail")) {
                    String uid = url.substring(url.lastIndexOf("=") + 1);
                    Intent intent = new Intent();
                    intent.setClassName(BaseApplication.appContext, "com.zenvator.doctor.ui.contacts.DoctorInfoActivity");
                    intent.putExtra("uid", uid);
                    intent.putExtra("name", articleInfo.getAuthorName());
                    startActivity(intent);
                } else if (url.startsWith("orgdetail")) {
                } else {
                    // Any other url goes to whichever app handles ACTION_VIEW; if none exists the
                    // exception is logged and the page stays as it is.
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // Returning true keeps the web view from navigating by itself, so every link goes
                // through the branches above.
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                EduShowImageWebView web = (EduShowImageWebView) view;
                // Each finished page has a new DOM, so the image click hooks must be installed
                // again every time.
                web.initImageClick();
                web.addImageClickListener(view);
                //加载页面图片点击事件
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // This overload, called from API 23 on, also fires for failed sub-resources such
                // as images, not only for the main page.
                showToast("请检查您的网络设置");
            }

        });
    }

    @Override
    public void initListeners() {
        causeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EduArticleCauseActivity.class);
                intent.putExtra("articleExpand", articleExpand);
                intent.putExtra("articleInfo", articleInfo);
                intent.putExtra("title", causeTitle);
                startActivity(intent);
            }
        });
        loadFailureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    loadArticleInfo();
                } else {
                    showToast(getResources().getString(R.string.edunet_unavaliable));
                }
            }
        });
    }

    @Override
    public void onDataLoaded() {
    }
}
