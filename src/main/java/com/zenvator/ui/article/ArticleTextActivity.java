/*
 * Shows one article. A WebView loads the article page as a list header, and a ListView below it
 * holds the comments, with paging, a comment-count badge, like, collect, share and copy-link
 * actions. initViews builds the widgets, and initData reads articleId, builds the share and page
 * URLs, registers the article-change receiver and calls loadData. loadData's callback fills the
 * shared article field that the share and like handlers check before they run. After each page
 * load, injected script sends the page HTML to ImageSourceBridge, which fills imageUrls, and hooks
 * every img so ImageClickBridge opens a photo preview at the tapped image.
 */
package com.zenvator.ui.article;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Article;
import app.model.Article.ArticleCommentBean;
import app.userconfig.UserConfig;
import app.dialog.picker.ShareDialog;
import app.article.ArticleInfoRequest;
import app.article.ArticlePrideRequest;
import app.article.CommentListRequest;
import app.article.CommentPrideRequest;
import app.article.StoreRequest;
import app.http.request.ApiRequest.RequestCallback2;
import app.util.BroadcastActions;
import app.util.NetworkUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.autolayout.widget.AutoLinearLayout;
import com.zenvator.base.BaseActivity;
import com.zenvator.base.BaseApplication;
import com.zenvator.library.R;
import com.zenvator.photopicker.intent.PhotoPreviewIntent;
import com.zenvator.widget.BadgeView;
import com.zenvator.widget.CheckedImageView;
import com.zenvator.widget.EmptyLayout;
import com.zenvator.widget.ItemClickListener;
import com.zenvator.widget.RecyclerItemDecoration;
import com.zenvator.wxapi.WeChatShareHelper;

import java.util.ArrayList;
import java.util.List;

public class ArticleTextActivity extends BaseActivity implements View.OnClickListener {
    private EmptyLayout emptyLayout;
    private ImageView moreButton;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private AutoLinearLayout headerLayout;
    private WebView webView;
    private View webEmptyView;

    private TextView commentText;
    private View commentMsgLayout;
    private CheckedImageView collectButton;
    private BadgeView commentBadge;
    private ClipboardManager clipboardManager;

    /**
     * Image src values from the article body. ImageSourceBridge fills this list when called from
     * page script, and ImageClickBridge searches it for the tapped image.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();

    /**
     * Holds only CONNECTIVITY_ACTION, added in initData. It is registered with networkReceiver in
     * onResume.
     */
    private IntentFilter connectivityFilter = new IntentFilter();
    private ArticleCommentAdapter commentAdapter;
    private ArticleShareAdapter shareAdapter;
    private RecyclerView shareRecyclerView;
    private ShareDialog moreMenu;
    private String articleId;
    private View headerView;
    private Article article;
    /**
     * Set when a connectivity broadcast finds no active network. Any later broadcast that finds an
     * available network clears it.
     */
    private boolean pendingReload;
    /**
     * Built once in initData. Both share handlers and the copy-link menu item use it.
     */
    private String shareUrl;
    private WeChatShareHelper wxShareHelper;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_article_text;
    }

    @Override
    protected void initViews() {
        setTitle("", true);
        moreButton = findViewById(R.id.ivRight);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setImageResource(R.drawable.yb_title_more_selector);

        refreshLayout = findViewById(R.id.refreshLayout);
        // Pull-to-refresh stays off. Only load-more is used, and loadData turns it on when the
        // article came with at least 20 comments.
        refreshLayout.setEnableRefresh(false);

        listView = findViewById(R.id.list);
        emptyLayout = findViewById(R.id.emptyLayout);
        emptyLayout.setEmptyText(R.string.yb_comment_no_data);
        emptyLayout.setEmptyImageVisibility(View.VISIBLE);
        listView.setEmptyView(emptyLayout);

        // A wrapper header that cannot be selected. headerView is moved in and out of it, so it
        // can be shown inside the empty layout when there are no comments.
        headerLayout = new AutoLinearLayout(this);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        headerLayout.setLayoutParams(params);
        listView.addHeaderView(headerLayout, null, false);

        headerView = LayoutInflater.from(this).inflate(R.layout.header_article_text, listView, false);
        webView = headerView.findViewById(R.id.webview);
        webEmptyView = headerView.findViewById(R.id.webEmptyView);
        WebSettings ws = webView.getSettings();
        // Wide viewport off and text zoom at 100 keep the page at device width with unscaled text.
        // Overview mode is set off here and on again further down, and the later call is the one
        // that holds.
        ws.setUseWideViewPort(false);
        ws.setLoadWithOverviewMode(false);
        ws.setTextZoom(100);
        ws.setJavaScriptEnabled(true);
        ws.setAllowFileAccess(true);

        ws.setDomStorageEnabled(true);

        ws.setBuiltInZoomControls(true);
        // UTF-8 显示网页，防止中文乱码
        ws.setDefaultTextEncodingName("utf-8");
        ws.setPluginState(WebSettings.PluginState.ON);
        // 多窗口
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setLoadWithOverviewMode(true);
        // 是否缓存
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);

        //禁止https与http混合使用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Third-party cookies can be accepted per WebView only from API 21. Older versions get
        // only the global accept flag.
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        } else {
            cookieManager.setAcceptCookie(true);
        }

        // Page script reaches these objects as window.imageListener and window.local_obj. The
        // script injected in onPageFinished depends on these exact names.
        webView.addJavascriptInterface(new ImageClickBridge(), "imageListener");
        webView.addJavascriptInterface(new ImageSourceBridge(), "local_obj");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Custom doctordetail and orgdetail links open author screens through
                // package-prefixed intent actions. Every other URL goes to an outside browsable
                // activity. Each branch returns true, so the WebView never navigates by itself.
                if (url.startsWith("doctordetail")) {

                    // The author id comes from the loaded article, so this link does nothing until
                    // loadData has succeeded.
                    if (article == null) {
                        return true;
                    }

                    Intent intent = new Intent(BaseApplication.packageName + ".doctor.info");
                    intent.putExtra("uid", article.getAuthorId());
                    intent.putExtra("name", article.getAuthorName());
                    startActivity(intent);

                } else if (url.startsWith("orgdetail")) {

                    //非患者用户不能跳转
                    if (!"patient".equals(getUserManager().getUserType())) {
                        return true;
                    }

                    Intent intent = new Intent(BaseApplication.packageName + ".org.detail");
                    intent.putExtra("orgId", article.getAuthorId());
                    intent.putExtra("name", article.getAuthorName());
                    startActivity(intent);

                } else {

                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        return true;
                    }

                }

                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Once a page finishes, the view is shown. Then two scripts are injected: one
                // passes the document HTML to local_obj.showSource so imageUrls is rebuilt, and
                // the other sets an onclick on every img that calls
                // imageListener.startShowImageActivity with that image's src.
                super.onPageFinished(view, url);

                // The WebView stays hidden behind webEmptyView until the first page finishes.
                view.setVisibility(View.VISIBLE);
                webEmptyView.setVisibility(View.GONE);

                //提取图片URL，本URL给完整的html
                view.loadUrl("javascript:window.local_obj.showSource('<head>'+" +
                        "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                //为页面中的图片添加点击事件
                view.loadUrl("javascript:(function(){" +
                        "var objs = document.getElementsByTagName(\"img\"); " +
                        "for(var i=0;i<objs.length;i++)  " +
                        "{" +
                        "    objs[i].onclick=function()  " +
                        "    {  " +
                        "        window.imageListener.startShowImageActivity(this.src);  " +
                        "    }  " +
                        "}" +
                        "})()");
            }
        });

        shareRecyclerView = headerView.findViewById(R.id.rv_share);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        shareRecyclerView.setLayoutManager(linearLayoutManager);
        // A horizontal row of share items. The gap between items is the value 80 scaled by
        // AutoLayoutUtils for this screen.
        shareRecyclerView.addItemDecoration(new RecyclerItemDecoration(AutoLayoutUtils.scaleHeight(this, 80)));
        shareAdapter = new ArticleShareAdapter(this);
        shareRecyclerView.setAdapter(shareAdapter);

        // headerView starts inside headerLayout. loadData and onActivityResult may move it into
        // the empty layout and back.
        headerLayout.addView(headerView);

        View headerCommentView = LayoutInflater.from(this).inflate(R.layout.header_article_comment, listView, false);
        // This comment header is the last header. That is why setSelection(getHeaderViewsCount() -
        // 1) in this class scrolls to the start of the comments.
        listView.addHeaderView(headerCommentView);

        commentText = findViewById(R.id.tv_comment);
        commentMsgLayout = findViewById(R.id.rl_comment_msg);
        // The badge is attached to the comment-message view. Its number and visibility are set in
        // loadData and onActivityResult.
        commentBadge = new BadgeView(this);
        commentBadge.setTargetView(commentMsgLayout);
        collectButton = findViewById(R.id.iv_collect);
    }

    @Override
    protected void initData() {
        // articleId feeds the share and page URLs, every request, and the match in
        // articleUpdateReceiver.
        articleId = getIntent().getStringExtra("articleId");

        //修改已读数据
        getUserManager().addReadHistory(articleId);

        String ip_port = getUserManager().getUserValue("ip_port");
        String separator = getUserManager().getAppSeparator();
        // Plain concatenation with no slash added. For example, an ip_port value "X/", articleId
        // "7" and separator "s" give "X/portal-h5/shareArticleDetail/?articleId=7&sep=s".
        shareUrl = ip_port  + "portal-h5/shareArticleDetail/?articleId=" + articleId + "&sep=" + separator;

        moreMenu = new ShareDialog(this);
        wxShareHelper = WeChatShareHelper.getInstance();

        // Tapping a comment likes it. On success, the comment id is added to the adapter's liked
        // ids and its count goes up by one locally, with no reload.
        commentAdapter = new ArticleCommentAdapter(this, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                final ArticleCommentBean comment = commentAdapter.getItem(position);
                CommentPrideRequest prideRequest = new CommentPrideRequest(view.getContext());
                prideRequest.putCommentId(comment.getCommentId());
                prideRequest.setCallback(new RequestCallback2<Void>() {
                    @Override
                    public void onSuccess(String code, String message, Void data) {
                        commentAdapter.getPrideCommentIds().add(comment.getCommentId());
                        comment.setPrideCount(comment.getPrideCount() + 1);
                        commentAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String code, String message, int codeType) {
                        showShortToastText(message);
                    }
                });
                prideRequest.executeWithProgress(true);
            }
        });
        listView.setAdapter(commentAdapter);

        // The filter is only prepared here. It is registered in onResume and unregistered in
        // onPause.
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.ARTICLE_CHANGE);
        // Registered here and unregistered in onDestroy. It calls loadData when a broadcast names
        // this article.
        registerReceiver(articleUpdateReceiver, filter);

        // The same ip_port prefix as the share link, but with the viewArticleDetail path and no
        // separator. The page load and loadData below run side by side.
        String webUrl = UserConfig.getInstance().getUserValue("ip_port") + "portal-h5/viewArticleDetail/?articleId=" + articleId;
        webView.loadUrl(webUrl);

        loadData();
    }

    @Override
    protected void initEvents() {
        moreMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Every menu action first needs a network connection.
                if (!NetworkUtils.isNetworkAvailable(view.getContext())) {
                    showShortToast(R.string.yb_net_connect_failure_toast);
                    return;
                }

                // Position 4 (copy link) needs only shareUrl, so it works before the article
                // loads. The other positions read article fields.
                if (article == null && position != 4) {
                    return;
                }

                // Positions: 0 shares to a chat session, 1 shares to the timeline, 2 toggles
                // collect, 3 opens the reward screen with the article as an extra, and 4 copies
                // the share link.
                switch (position) {
                    case 0:
                        wxShareHelper.shareToWeChatSession(view.getContext(), shareUrl, article.getTitlePicture(), article.getTitle(), article.getDesc());
                        break;
                    case 1:
                        wxShareHelper.shareToWeChatTimeline(view.getContext(), shareUrl, article.getTitlePicture(), article.getTitle(), article.getDesc());
                        break;
                    case 2:
                        toggleCollect();
                        break;
                    case 3:
                        Intent intent = new Intent(view.getContext(), ArticleRewardActivity.class);
                        intent.putExtra("articleBean", article);
                        startActivity(intent);
                        break;
                    case 4:
                        // The clipboard service is looked up on first use and kept.
                        if (clipboardManager == null) {
                            clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        }

                        clipboardManager.setPrimaryClip(ClipData.newPlainText(null, shareUrl));
                        if (clipboardManager.hasPrimaryClip()) {
                            //获取剪切板的内容
                            CharSequence text = clipboardManager.getPrimaryClip().getItemAt(0).getText();
                        }
                        // The toast shows whatever the clipboard check above returns.
                        showShortToast(R.string.yb_copy_success);
                        break;
                }
            }
        });

        shareAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                if (!NetworkUtils.isNetworkAvailable(view.getContext())) {
                    showShortToast(R.string.yb_net_connect_failure_toast);
                    return;
                }

                if (article == null) {
                    return;
                }

                // The share row uses a different order from the menu: 0 likes the article, 1
                // shares to the timeline, 2 shares to a chat session.
                switch (position) {
                    case 0:
                        // isPride 1 means the article is already liked, so no request is sent.
                        if (article.getIsPride() == 1) {
                            showShortToast(R.string.yb_prided);
                            return;
                        }

                        ArticlePrideRequest prideRequest = new ArticlePrideRequest(view.getContext());
                        prideRequest.putPrideParams(articleId);
                        prideRequest.setCallback(new RequestCallback2<Void>() {
                            @Override
                            public void onSuccess(String code, String message, Void data) {
                                // State changes only after the server accepts. For example, a
                                // count of 5 becomes 6, and the row is given updatePrideCount(6,
                                // 1).
                                article.setIsPride(1);
                                int prideCount = article.getPrideCount() + 1;
                                article.setPrideCount(prideCount);
                                shareAdapter.updatePrideCount(prideCount, 1);
                            }

                            @Override
                            public void onFailure(String code, String message, int codeType) {
                                showShortToastText(message);
                            }
                        });
                        prideRequest.executeWithProgress(true);
                        break;
                    case 1:
                        wxShareHelper.shareToWeChatTimeline(view.getContext(), shareUrl, article.getTitlePicture(), article.getTitle(), article.getDesc());
                        break;
                    case 2:
                        wxShareHelper.shareToWeChatSession(view.getContext(), shareUrl, article.getTitlePicture(), article.getTitle(), article.getDesc());
                        break;
                }
            }
        });

        // The retry button reloads both the web page and the article data.
        emptyLayout.setOnNetBrokenClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
                loadData();
            }
        });

        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout layout) {
                // Loads the next page of comments, keyed by the id and create time of the last
                // comment shown.
                CommentListRequest commentListRequest = new CommentListRequest(ArticleTextActivity.this);
                ArticleCommentBean comment = commentAdapter.getLastItem();
                // With no comments shown, no paging parameters are put on the request.
                if (comment != null) {
                    commentListRequest.putCommentListParams(articleId, comment.getCommentId(), comment.getCreateTime());
                }
                commentListRequest.setCallback(new RequestCallback2<List<ArticleCommentBean>>() {
                    @Override
                    public void onSuccess(String code, String message, List<ArticleCommentBean> data) {
                        commentAdapter.addAll(data);

                        // A page holds 20 comments. For example, 12 returned means there is no
                        // more data, while 20 leaves load-more open for another page.
                        if (data.size() < 20) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                    }

                    @Override
                    public void onFailure(String code, String message, int codeType) {
                        showShortToastText(message);
                        // Reports the attempt as failed, so the footer can be pulled again.
                        refreshLayout.finishLoadMore(false);
                    }
                });
                commentListRequest.executeWithProgress(false);
            }
        });

        moreButton.setOnClickListener(this);
        commentText.setOnClickListener(this);
        commentMsgLayout.setOnClickListener(this);
        collectButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reads a commentBean extra from the comment screen, which is started with request 0. The
        // new comment goes first in both the article's list and the adapter.
        if (resultCode == RESULT_OK) {
            ArticleCommentBean commentBean = (ArticleCommentBean) data.getSerializableExtra("commentBean");
            article.getCommentList().add(0, commentBean);
            commentAdapter.insert(commentBean, 0);
            // Scrolls to the comment header, the last header in the list.
            listView.setSelection(listView.getHeaderViewsCount()-1);
            // headerView may sit in the empty layout when there were no comments. Now that the
            // list has a comment, it is moved back into the list header.
            headerLayout.removeView(headerView);
            emptyLayout.removeExtraView(headerView);
            headerLayout.addView(headerView);

            // For example, 3 comments become 4 and the badge is shown with 4.
            int commentCount = article.getCommentCount() + 1;
            article.setCommentCount(commentCount);
            commentBadge.setVisibility(View.VISIBLE);
            commentBadge.setBadgeNumber(commentCount);
        }
    }

    private void toggleCollect() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showShortToast(R.string.yb_net_connect_failure_toast);
            return;
        }

        // isStore 0 means not yet collected, so the request stores the article. Any other value
        // removes it.
        final boolean storeTarget = article.getIsStore() == 0;
        StoreRequest storeRequest = new StoreRequest(this, storeTarget);
        storeRequest.putStoreParams(articleId);
        storeRequest.setCallback(new RequestCallback2<Void>() {
            @Override
            public void onSuccess(String code, String message, Void data) {
                showShortToastText(message);
                // The local flag, menu check and button change only after the server succeeds.
                // setResult(RESULT_OK) tells the calling screen that the collect state changed.
                article.setIsStore(storeTarget ? 1 : 0);
                moreMenu.setStoreChecked(storeTarget);
                collectButton.setChecked(storeTarget);
                setResult(RESULT_OK);
            }

            @Override
            public void onFailure(String code, String message, int codeType) {
                showShortToastText(message);
            }
        });
        storeRequest.executeWithProgress(true);
    }

    private void loadData() {
        ArticleInfoRequest infoRequest = new ArticleInfoRequest(this, 0);
        infoRequest.putArticleId(articleId);
        infoRequest.setCallback(new RequestCallback2<Article>() {
            @Override
            public void onSuccess(String code, String message, Article data) {

                // Status 1 means the article is available. Any other status shows a toast, sets
                // RESULT_OK and closes the screen.
                if (data.getStatus() != 1) {
                    showShortToast(R.string.yb_article_off_shelves);
                    setResult(RESULT_OK);
                    finish();
                }

                article = data;

                List<ArticleCommentBean> commentList = data.getCommentList();
                // A reload (article change, retry, reconnect) replaces the comments shown.
                commentAdapter.clear();
                commentAdapter.addAll(commentList);
                // Load-more is enabled only when the article came with at least 20 comments. For
                // example, 20 enables it and 19 does not.
                refreshLayout.setEnableLoadMore(commentAdapter.getCount() >= 20);
                if (commentList.size() < 20) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.finishLoadMore();
                }

                // headerView is taken out of both possible parents first, so it has one parent at
                // a time. With no comments the list shows emptyLayout, so headerView goes there.
                // Otherwise it goes into the list header.
                headerLayout.removeView(headerView);
                emptyLayout.removeExtraView(headerView);
                if (commentAdapter.isEmpty()) {
                    emptyLayout.addExtraView(headerView);
                } else {
                    headerLayout.addView(headerView);
                }

                int commentCount = article.getCommentCount();
                // The badge is hidden at zero comments and shows the count otherwise.
                commentBadge.setVisibility(commentCount == 0 ? View.GONE : View.VISIBLE);
                commentBadge.setBadgeNumber(commentCount);
                shareAdapter.updatePrideCount(article.getPrideCount(), article.getIsPride());

                // isStore 1 checks both the menu item and the collect button.
                boolean isCollected = article.getIsStore() == 1;
                moreMenu.setStoreChecked(isCollected);
                collectButton.setChecked(isCollected);
            }

            @Override
            public void onFailure(String code, String message, int codeType) {
                showShortToastText(message);
                refreshLayout.finishLoadMore(false);
                // A failure with codeType 2002 closes the screen. Other failures leave it open for
                // a retry.
                if (codeType == 2002) {
                    finish();
                }
            }
        });
        infoRequest.executeWithProgress(true);
    }

    @Override
    public void onClick(View v) {
        if (v == moreButton) {
            moreMenu.show();
        } else if (v == commentText) {
            Intent intent = new Intent(v.getContext(), ArticleCommentActivity.class);
            intent.putExtra("articleId", articleId);
            // Request 0. A successful result adds the new comment in onActivityResult.
            startActivityForResult(intent, 0);
        } else if (v == commentMsgLayout) {

            // With no comments, the list shows emptyLayout in place of its rows, so that layout is
            // scrolled to its empty view instead.
            if (commentAdapter.isEmpty()) {
                emptyLayout.scrollToEmptyView();
            } else {
                // A synthetic ACTION_CANCEL ends any touch or scroll in progress on the list
                // before the jump to the comment header.
                listView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_CANCEL, 0, 0, 0));

                listView.setSelection(listView.getHeaderViewsCount()-1);
            }

        } else if (v == collectButton) {
            toggleCollect();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(articleUpdateReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The network receiver is registered only while the screen is resumed. pendingReload keeps
        // its value across pauses.
        unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // CONNECTIVITY_ACTION is a sticky broadcast, so onReceive also runs once with the current
        // state on each resume.
        registerReceiver(networkReceiver, connectivityFilter);
    }

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // Only a null active network sets pendingReload. A network that exists but is
            // unavailable leaves the flag as it was.
            if (networkInfo == null || !networkInfo.isAvailable()) {

                if (networkInfo == null) {
                    pendingReload = true;
                }

            } else {

                // Reloads the page and data only if the network had dropped and no article has
                // loaded yet. For example, opening offline and then reconnecting triggers one
                // reload.
                if (pendingReload && article == null) {
                    webView.reload();
                    loadData();
                }

                pendingReload = false;

            }
        }
    };

    private class ImageClickBridge {

        @JavascriptInterface
        public void startShowImageActivity(String url) {
            //获取网址下标
            int indexOf = imageUrls.indexOf(url);
            // A tapped image whose src was not collected, such as one outside the article body
            // div, is ignored.
            if (indexOf == -1) {
                return;
            }

            // The preview gets the whole list of image URLs and starts at the tapped index.
            PhotoPreviewIntent intent = new PhotoPreviewIntent(ArticleTextActivity.this);
            intent.setPhotoPaths(imageUrls);
            intent.setCurrentItem(indexOf);
            intent.setEditable(true);
            startActivity(intent);
        }
    }

    private BroadcastReceiver articleUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String aid = intent.getStringExtra("articleId");
            // articleId is called first, so a broadcast with no articleId extra compares as not
            // equal. Only a matching id reloads.
            if (articleId.equals(aid)) {
                loadData();
            }
        }
    };

    private class ImageSourceBridge {

        @JavascriptInterface
        public void showSource(String html) {
            // 取出文章正文中所有图片的地址
            imageUrls.clear();
            // Only img elements inside div.article_containt are collected, and their src values
            // are kept in page order.
            ArrayList<?> elements = org.jsoup.Jsoup.parse(html).select("div.article_containt").select("img");
            for (int i = 0; i < elements.size(); i++) {
                imageUrls.add(((org.jsoup.nodes.Element) elements.get(i)).attr("src"));
            }
        }
    }
}
