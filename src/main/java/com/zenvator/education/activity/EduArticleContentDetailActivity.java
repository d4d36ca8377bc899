/*
 * Shows one article, whose id comes from the launching intent. The article detail is fetched from
 * the server: the body loads into a WebView inside the list's header, and the comments fill the
 * list rows below it, with more pages fetched as the list asks for them. articleDetail stays null
 * until the first load succeeds. Any action that needs it (collect, like, share, reward) first
 * calls loadArticleDetail with a jump type, and the success callback replays the original click
 * through onClick. The title bar switches between article mode and comment-compose mode, and three
 * paths switch it back: the left button, a successful comment and the back key. Collect changes
 * and a missing article are announced by broadcast.
 */
package com.zenvator.education.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvator.base.BaseApplication;
import com.zenvator.config.AppConfig;
import com.zenvator.http.ApiCallbacks;
import com.zenvator.education.R;
import com.zenvator.education.adapter.ArticleCommentAdapter;
import com.zenvator.education.bean.ArticleDetailResponse;
import com.zenvator.education.bean.CommentListResponse;
import com.zenvator.education.bean.CommentModel;
import com.zenvator.education.bean.CommentPrideResult;
import com.zenvator.education.bean.LikeResponse;
import com.zenvator.education.request.ArticleDetailRequest;
import com.zenvator.education.request.ArticlePrideRequest;
import com.zenvator.education.request.CollectCancelRequest;
import com.zenvator.education.request.CollectRequest;
import com.zenvator.education.request.CommentListRequest;
import com.zenvator.education.request.CommentPrideRequest;
import com.zenvator.education.request.CommentRequest;
import com.zenvator.education.utils.DensityUtils;
import com.zenvator.education.utils.NetworkUtils;
import com.zenvator.education.utils.ShareHelper;
import com.zenvator.education.view.ActionPopupWindow;
import com.zenvator.education.view.EduRefreshListView;
import com.zenvator.education.view.EduShowImageWebView;
import com.zenvator.widget.ContainsEmojiEditText;
import com.zenvator.widget.DialogUtils;
import com.zenvator.widget.OnItemCheckListener;
import com.zenvator.widget.ScrollForeverTextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 资讯阅读详情
 * */
public class EduArticleContentDetailActivity extends EducationActivity implements View.OnClickListener, EduRefreshListView.OnLoadListener {
    /**
     * Set to this activity in initViews; every request, inflation and preferences call uses it, so
     * it must be assigned before initData runs.
     */
    private Context context;

    private Button backButton, moreButton;

    private RelativeLayout articleLayout;

    private EduRefreshListView listView;
    private ArticleCommentAdapter adapter;
    /**
     * Working list of comments handed to the adapter. showArticle and loadMoreComments replace it,
     * and a new comment is inserted at index 0, so the newest own comment shows first.
     */
    private List<ArticleDetailResponse.CommentItem> commentList;

    private TextView commentEntry, commentCountView, collectButton;
    private RelativeLayout commentAllLayout;

    private RelativeLayout loadFailLayout;
    private TextView loadFailText;
    private RelativeLayout loadSuccessLayout;
    private RelativeLayout bottomLayout;
    //listview的头部布局控件
    private View headView;//头布局
    private View footView;//尾布局
    private TextView  defaultImageView;//加载中的转圈图片
    private EduShowImageWebView webView; //加载网页
    private ImageView prideImageView, wxFriendIcon, wxGroupIcon; //点赞图标，微信好友、微信朋友圈
    private TextView prideCountView;

    //评论布局
    private RelativeLayout commentLayout;
    private ContainsEmojiEditText commentEditText;

    private TextView leftButtonView, rightTextView;
    private ScrollForeverTextView titleTextView;

    /**
     * Kept after loading because the share branches in onClick also borrow its
     * createLoadingDialog. It is set whenever articleDetail is, since both are assigned by
     * loadArticleDetail.
     */
    private ArticleDetailRequest detailRequest;

    /**
     * Parsed with Long.valueOf in loadArticleDetail, so it must be a numeric string. The collect,
     * like and comment requests send it as given.
     */
    private String articleId;
    /**
     * Null until a detail load succeeds. onClick uses it as the test for fetching first and
     * replaying the click.
     */
    private ArticleDetailResponse articleDetail;

    //更多弹窗
    private View moreActionView;
    /**
     * Popup built once over moreActionView. Every popup item dismisses it after handling the tap.
     */
    private ActionPopupWindow moreActionDialog;
    private TextView wxFriendItem, wxGroupItem, collectItem, monkeyItem, copyUrlItem;
    private Button cancelButton;
    private RelativeLayout containerLayout;

    /**
     * Mirrors the server's isStore flag set in showArticle. Only successful collect or cancel
     * requests flip it, so a failed request leaves the UI unchanged.
     */
    private boolean collected;
    /**
     * Paging cursor for loadMoreComments: id and createtime of the last comment currently loaded.
     * showArticle and each non-empty page move it; a newly posted comment does not, because it
     * goes to the front.
     */
    private String lastCommentId, lastCommentTime;
    /**
     * A fresh request object is built on every tap, and the field only holds the latest one.
     */
    private CommentPrideRequest prideRequest; //文章评论点赞
    private ArticlePrideRequest likeRequest; //文章点赞
    private CollectRequest collectRequest;
    private CollectCancelRequest cancelCollectRequest;
    private CommentRequest commentRequest;
    private CommentListRequest commentListRequest;

    /**
     * Built in showArticle. Before a successful load they are null, so copying the link at that
     * point puts null on the clipboard.
     */
    private String shareUrl;
    private String viewUrl;
    private String baseUrl;

    private ShareHelper shareHelper;
    /**
     * Set only after the article like succeeds, and never cleared in this class, so a second tap
     * only shows a toast.
     */
    private boolean prided = false;
    /**
     * Used only to record the id of an article that could not be shown, under the key brokenid in
     * the downarticleids file.
     */
    private SharedPreferences prefs;



    @Override
    public int getLayoutId() {
        return R.layout.edu_activity_article_content_detail;
    }

    /**
     * Finds the title bar, the list and bottom bar, and the compose panel in the activity layout.
     * The list header, the list footer and the popup content are inflated from their own layouts,
     * so their children are found on those views. It then calls onDataLoaded to size the title bar
     * buttons.
     */
    @Override
    public void initViews() {
        context = this;

        backButton = (Button) findViewById(R.id.btnTitleBack);
        moreButton = (Button) findViewById(R.id.btnMore);
        articleLayout = (RelativeLayout) findViewById(R.id.rl_article_layout);
        listView = (EduRefreshListView) findViewById(R.id.lv_article_content);
        commentEntry = (TextView) findViewById(R.id.et_education);
        commentAllLayout = (RelativeLayout) findViewById(R.id.rl_comment_all_content);
        commentCountView = (TextView) findViewById(R.id.tv_education_message_count);
        collectButton = (TextView) findViewById(R.id.tv_education_collect);
        loadFailLayout = (RelativeLayout) findViewById(R.id.rl_load_failure_layout);
        loadFailText = (TextView) findViewById(R.id.tv_load_failure);
        loadSuccessLayout = (RelativeLayout) findViewById(R.id.rl_load_success_layout);
        // Inflated with no parent: initData adds the header to the list, and showArticle adds or
        // removes the footer depending on whether there are comments.
        headView = View.inflate(context, R.layout.edu_activity_article_content_detail_listview_headview, null);
        footView = View.inflate(context, R.layout.edu_activity_article_content_detail_listview_footview, null);
        defaultImageView = (TextView)headView.findViewById(R.id.iv_default_img);
        webView = (EduShowImageWebView) headView.findViewById(R.id.wv);
        prideImageView = (ImageView) headView.findViewById(R.id.iv_pride);
        prideCountView = (TextView) headView.findViewById(R.id.tv_pride_sum);
        wxFriendIcon = (ImageView) headView.findViewById(R.id.iv_wxfriend);
        wxGroupIcon = (ImageView) headView.findViewById(R.id.iv_wxgroup);
        leftButtonView = (TextView) findViewById(R.id.btnLeft);
        rightTextView = (TextView) findViewById(R.id.tvRight);
        titleTextView = (ScrollForeverTextView) findViewById(R.id.tvTitle);

        commentLayout = (RelativeLayout) findViewById(R.id.rl_comment_layout);
        commentEditText = (ContainsEmojiEditText) findViewById(R.id.et_comment_content);

        moreActionView = LayoutInflater.from(this).inflate(R.layout.edu_activity_article_more_action, null);
        wxFriendItem = (TextView) moreActionView.findViewById(R.id.tv_education_wx_friend);
        wxGroupItem = (TextView) moreActionView.findViewById(R.id.tv_education_wx_group);
        collectItem = (TextView)moreActionView.findViewById(R.id.tv_article_collect);
        monkeyItem = (TextView)moreActionView.findViewById(R.id.tv_education_monkey);
        copyUrlItem = (TextView)moreActionView.findViewById(R.id.tv_education_copyurl);
        cancelButton = (Button) moreActionView.findViewById(R.id.btn_cancel);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom);
        containerLayout = (RelativeLayout) moreActionView.findViewById(R.id.rl_container);
        moreActionDialog = new ActionPopupWindow(this, moreActionView);
        onDataLoaded();
    }

    /**
     * Gives the title bar buttons fixed sizes in dp, converted to pixels: the more button and the
     * publish text share the same 20dp slot, right-aligned with a 15dp margin, and the cancel text
     * gets 15dp on the left. The shared slot works because each mode makes only one of the two
     * visible.
     */
    @Override
    public void onDataLoaded() {
        RelativeLayout.LayoutParams moreParams = new RelativeLayout.LayoutParams(DensityUtils.dip2px(context, 20), DensityUtils.dip2px(context, 20));
        moreParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
        moreParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
        moreParams.rightMargin = DensityUtils.dip2px(context, 15);
        moreButton.setLayoutParams(moreParams);

        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(DensityUtils.dip2px(context, 20), DensityUtils.dip2px(context, 20));
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
        rightParams.rightMargin = DensityUtils.dip2px(context, 15);
        rightTextView.setLayoutParams(rightParams);

        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(DensityUtils.dip2px(context, 15), DensityUtils.dip2px(context, 15));
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
        leftParams.leftMargin = DensityUtils.dip2px(context, 15);
        leftButtonView.setLayoutParams(leftParams);
    }

    /**
     * Sets the title bar to article mode, wires up the adapter and starts the first detail load,
     * or shows the failure layout when offline. It reads the views found in initViews.
     */
    @Override
    public void initData() {
        backButton.setVisibility(View.VISIBLE);
        moreButton.setVisibility(View.VISIBLE);
        leftButtonView.setVisibility(View.GONE);
        rightTextView.setVisibility(View.GONE);
        backButton.setText("返回");
        leftButtonView.setText("");
        rightTextView.setText("");
        leftButtonView.setBackgroundResource(R.drawable.edu_activity_article_content_detail_cancel_selector);
        rightTextView.setBackgroundResource(R.drawable.edu_activity_article_content_detail_public_selector);
        // The header is added before setAdapter below, which older ListView versions require. The
        // article WebView therefore scrolls with the comments as list position 0.
        listView.addHeaderView(headView);

        shareHelper = ShareHelper.getInstance(context);
        // Base address from config; showArticle appends paths to it with no separator, so it has
        // to end where those paths can follow directly.
        baseUrl = AppConfig.getInstance().getString("ip_port");

        commentList = new ArrayList<>();
        listView.setPageSize(20);
        // Handles a like on a single comment. The adapter's pride map, keyed by comment id, gets
        // the new count before the request is sent, so repeat taps on the same comment are ignored
        // while it is pending or after it succeeds. For example, a prideCount of "4" stores "5".
        // onFail removes the entry so the comment can be liked again. getPrideCount must be a
        // numeric string.
        adapter = new ArticleCommentAdapter(context, new OnItemCheckListener<ArticleDetailResponse.CommentItem>() {
            @Override
            public void onItemCheck(View view, ArticleDetailResponse.CommentItem commentItem) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    Map<String, String> hashMap = adapter.getPrideMap();
                    if (!hashMap.containsKey(commentItem.getCommentId())) {
                        int count = Integer.valueOf(commentItem.getPrideCount()) + 1;
                        hashMap.put(commentItem.getCommentId(), String.valueOf(count));
                        pridePostComment(view, commentItem.getCommentId());
                    }
                } else {
                    showToast(getResources().getString(R.string.edunet_unavaliable));
                }
            }
        });
        adapter.addAll(commentList);
        listView.setAdapter(adapter);

        articleId = getIntent().getStringExtra("articleId");
        // With no network no request is made; the failure layout is shown, and tapping its text
        // retries through onClick.
        if (NetworkUtils.isNetworkAvailable(context)) {
            loadArticleDetail(ArticleJumpType.noneJumpType);
        } else {
            loadFailLayout.setVisibility(View.VISIBLE);
            loadSuccessLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Every clickable view, the popup items included, goes to the one onClick, which tells them
     * apart by view id. The list's load listener drives comment paging.
     */
    @Override
    public void bindListeners() {
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        leftButtonView.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
        commentEntry.setOnClickListener(this);
        commentAllLayout.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        listView.setOnLoadListener(this);//listview下拉加载更多评论时需要
        prideImageView.setOnClickListener(this);
        wxGroupIcon.setOnClickListener(this);
        wxFriendIcon.setOnClickListener(this);
        loadFailText.setOnClickListener(this);
        wxFriendItem.setOnClickListener(this);
        wxGroupItem.setOnClickListener(this);
        collectItem.setOnClickListener(this);
        monkeyItem.setOnClickListener(this);
        copyUrlItem.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        containerLayout.setOnClickListener(this);
    }

    /**
     * Builds a fresh detail request each time and keeps it in detailRequest. jumpType names the
     * click that triggered the load, so the same action can continue once articleDetail exists;
     * noneJumpType only shows the article.
     */
    private void loadArticleDetail(final ArticleJumpType jumpType) {
        detailRequest = new ArticleDetailRequest(context);
        detailRequest.setArticleId(Long.valueOf(articleId));
        detailRequest.setShowLoading(true);
        detailRequest.sendRequest(new ApiCallbacks.ResultCallback<ArticleDetailResponse>() {
            @Override
            public void onSuccess(String action, String msg, final ArticleDetailResponse result) {
                // A status other than 1 means the article can't be shown: the toast, both
                // broadcasts, the saved brokenid and RESULT_CANCELED happen before finish, and
                // return skips rendering.
                if (Integer.valueOf(result.getStatus()) != 1) {
                    showToast("您查看的内容不存在");
                    sendCollectStatusBroadcast();
                    sendArticleModifyBroadcast();
                        Intent intent = new Intent();
                        prefs = context.getSharedPreferences("downarticleids", Activity.MODE_PRIVATE);
                        prefs.edit().putString("brokenid", articleId).commit();
                        setResult(Activity.RESULT_CANCELED, intent);
                    finish();
                    return;
                }
                // articleDetail is assigned before the replay below, so the onClick that runs sees
                // it as non-null and acts, rather than loading again. For example, tapping collect
                // before any load gives collectJumpType, then onClick(collectItem) runs
                // requestCollect or cancelCollect.
                articleDetail = result;
                showArticle(result);
                if (jumpType == ArticleJumpType.wxfriendJumpType) {
                    onClick(wxFriendItem);
                } else if (jumpType == ArticleJumpType.wxgroupJumpType) {
                    onClick(wxGroupItem);
                } else if (jumpType == ArticleJumpType.collectJumpType) {
                    onClick(collectItem);
                } else if (jumpType == ArticleJumpType.monekeyJumpType) {
                    onClick(monkeyItem);
                } else if (jumpType == ArticleJumpType.prideJumpType) {
                    onClick(prideImageView);
                }
            }
            @Override
            public void onFail(String action, String msg, int error) {
                showToast(msg);
                // Error code 2002 gets the same close-out as a missing article: broadcasts,
                // "brokenid" saved, RESULT_CANCELED and finish. Other errors show the message and
                // the failure layout, whose text retries; the screen stays open.
                if (error == 2002) {
                    sendCollectStatusBroadcast();
                    sendArticleModifyBroadcast();
                    Intent intent = new Intent();
                    prefs = context.getSharedPreferences("downarticleids", Activity.MODE_PRIVATE);
                    prefs.edit().putString("brokenid", articleId).commit();
                    setResult(Activity.RESULT_CANCELED, intent);
                    finish();
                } else {
                    loadFailLayout.setVisibility(View.VISIBLE);
                    loadSuccessLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Each value except noneJumpType matches exactly one view whose click the detail callback
     * replays.
     */
    private enum ArticleJumpType {
        noneJumpType, wxfriendJumpType, wxgroupJumpType, collectJumpType, monekeyJumpType, prideJumpType
    }

    /**
     * Sends the like for one comment; the adapter's pride map already holds the new count. On
     * success, if the entry is still there, the adapter is refilled from commentList and redrawn,
     * and the tapped view gets the selected icon as its left drawable. That view has to be a
     * TextView because of the cast. setBounds is needed because setCompoundDrawables draws with
     * the drawable's existing bounds.
     */
    private void pridePostComment(final View view, final String commentId) {
        prideRequest = new CommentPrideRequest(context);
        prideRequest.setCommentId(commentId);
        prideRequest.setShowLoading(true);
        prideRequest.sendRequest(new ApiCallbacks.ResultCallback<CommentPrideResult>() {
            @Override
            public void onSuccess(String action, String msg, CommentPrideResult result) {
                if (adapter.getPrideMap().containsKey(commentId)) {
                    TextView textView = (TextView) view;
                    adapter.clear();
                    adapter.addAll(commentList);
                    adapter.notifyDataSetChanged();
                    Drawable drawable = context.getResources().getDrawable(R.drawable.edu_pride_icon_selected);
                    drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
                    textView.setCompoundDrawables(drawable,null,null,null);
                }
            }
            @Override
            public void onFail(String action, String msg, int error) {
                Map<String, String> mapData = adapter.getPrideMap();
                if (mapData.containsKey(commentId)) {
                    mapData.remove(commentId);
                }
                showToast(msg);
            }
        });
        // Registered after sendRequest; it tells the list its loading state is over.
        prideRequest.setOnPostRequestListener(new ApiCallbacks.PostRequestListener() {
            @Override
            public void onPostRequest() {
                listView.finishLoading();
            }
        });
    }

    /**
     * Likes the article. On success the count is read back from the label text rather than from
     * the server: the part before 赞 is parsed, so "12赞" gives indexOf 2, substring "12", and the
     * label becomes "13赞". A count of 0 or less becomes "1赞". The pressed icon and prided are set
     * last.
     */
    private void requestPride() {
        likeRequest = new ArticlePrideRequest(context);
        likeRequest.setArticleId(articleId);
        likeRequest.setShowLoading(true);
        likeRequest.sendRequest(new ApiCallbacks.ResultCallback<LikeResponse>() {
            @Override
            public void onSuccess(String action, String msg, LikeResponse result) {
                int end = prideCountView.getText().toString().trim().indexOf("赞");
                int count = Integer.valueOf(prideCountView.getText().toString().trim().substring(0, end));
                if (count > 0) {
                    prideCountView.setText(String.valueOf(count + 1) + "赞");
                } else {
                    prideCountView.setText("1赞");
                }
                prideImageView.setBackgroundResource(R.drawable.edu_pride_pressed);
                prided = true;
            }
            @Override
            public void onFail(String action, String msg, int error) {
                showToast(msg);
            }
        });
    }

    /**
     * Renders a loaded article: builds the share and view URLs, replaces the comment list, sets
     * the collect state on both the bottom button and the popup item, moves the paging cursor,
     * then starts the web page and the like label.
     */
    private void showArticle(ArticleDetailResponse article) {
        loadFailLayout.setVisibility(View.GONE);
        loadSuccessLayout.setVisibility(View.VISIBLE);

        // The share URL also carries the sep value from config; the view URL has only the article
        // id.
        shareUrl = baseUrl + "yibao-h5/shareArticleDetail/?articleId=" + article.getArticleId() + "&sep=" + getConfig().getSep();
        viewUrl = baseUrl + "yibao-h5/viewArticleDetail/?articleId=" + article.getArticleId();
        adapter.clear();
        commentList = article.getCommentList();
        adapter.addAll(commentList);
        adapter.notifyDataSetChanged();
        // The list gets the size of this first page, which loadMoreComments later replaces with
        // each page's size.
        listView.setResultSize(commentList.size());
        // With comments, the footer is removed and the row dividers shown; with none, the footer
        // appears and dividers are hidden.
        if (commentList.size() > 0) {
            listView.removeFooterView(footView);
            listView.setDividerHeight(1);
        } else {
            listView.addFooterView(footView);
            listView.setDividerHeight(0);
        }
        // isStore must be numeric; any non-zero value counts as collected.
        collected = Integer.valueOf(article.getIsStore()) != 0;     //收藏状态 0 未存储 1 存储
        if (collected) {
            Drawable drawable1 = getResources().getDrawable(R.drawable.edu_collect_article_pressed);
            collectButton.setBackground(drawable1);

            Drawable drawable2 = getResources().getDrawable(R.drawable.edu_shoucang_selected);
            drawable2.setBounds(0,0,drawable2.getIntrinsicWidth(),drawable2.getIntrinsicHeight());
            collectItem.setCompoundDrawables(null,drawable2,null,null);
            collectItem.setText("已收藏");
        } else {
            Drawable drawable1 = getResources().getDrawable(R.drawable.edu_collect_article_nomal);
            collectButton.setBackground(drawable1);

            Drawable drawable2 = getResources().getDrawable(R.drawable.edu_shoucang_nomal);
            drawable2.setBounds(0,0,drawable2.getIntrinsicWidth(),drawable2.getIntrinsicHeight());
            collectItem.setCompoundDrawables(null,drawable2,null,null);
            collectItem.setText("收藏");
        }
        // Only a non-empty list gives the cursor a value; the last item is the oldest one loaded,
        // so the next page continues after it.
        if (article.getCommentList().size() > 0) {
            commentCountView.setVisibility(View.VISIBLE);
            lastCommentId = article.getCommentList().get(article.getCommentList().size() - 1).getCommentId();
            lastCommentTime = article.getCommentList().get(article.getCommentList().size() - 1).getCreatetime();
        } else {
            // INVISIBLE rather than GONE keeps the badge's space in the bottom bar.
            commentCountView.setVisibility(View.INVISIBLE);
        }
        // The count text is later parsed as an integer by submitComment to add one.
        commentCountView.setText(article.getCommentCount());
        loadWebContent(viewUrl);
        // Sets the label that requestPride parses back, so the format must stay number followed by
        // 赞.
        prideCountView.setText(article.getPrideCount() + "赞");
    }

    //加载文章的网页内容
    private void loadWebContent(String viewUrl) {
        // Settings are applied before each load: JavaScript on, the page fitted to the screen
        // width, and no cache, so each open fetches the page again.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // The client is installed before loadUrl so that link handling and page-finished hooks
        // apply to this load.
        webView.setWebViewClient(new ArticleWebViewClient());
        webView.loadUrl(viewUrl);
        // Set after loadUrl; progress callbacks keep coming while the page loads, and at 100 the
        // placeholder in the header is hidden.
        webView.setWebChromeClient(new WebChromeClient() {//设置加载进度百分比
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress == 100) {
                    defaultImageView.setVisibility(View.GONE);//如果加载完毕,则隐藏动画图片
                }
            }
        });
    }

    /**
     * Single click dispatcher by view id. Actions that need article data fetch it first when
     * articleDetail is null and replay through the jump type. Most network actions check
     * connectivity first and toast when offline.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnTitleBack) {
            finish();
        } else if (v.getId() == R.id.btnMore) {
            moreActionDialog.show(bottomLayout);
        } else if (v.getId() == R.id.btnLeft) {
            articleLayout.setVisibility(View.VISIBLE);
            commentLayout.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.VISIBLE);
            leftButtonView.setVisibility(View.GONE);
            rightTextView.setVisibility(View.GONE);
            titleTextView.setText("");
            hideSoftInput();
        } else if (v.getId() == R.id.tvRight) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                submitComment();
            } else {
                showToast(getResources().getString(R.string.edunet_unavaliable));
            }
        } else if (v.getId() == R.id.et_education) {
            if (checkCertification()) {
                articleLayout.setVisibility(View.GONE);
                commentLayout.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
                moreButton.setVisibility(View.GONE);
                leftButtonView.setVisibility(View.VISIBLE);
                rightTextView.setVisibility(View.VISIBLE);
                titleTextView.setText("发评论");
                commentEditText.setText("");
                commentEditText.requestFocus();
                showSoftInput(commentEditText);
            }
        } else if (v.getId() == R.id.rl_comment_all_content) {
            // Jumps to list position 2. ListView positions count header views, so the index is
            // reckoned with the article header included.
            listView.setSelection(2);
        } else if (v.getId() == R.id.tv_education_collect) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                if (articleDetail == null) {
                    loadArticleDetail(ArticleJumpType.collectJumpType);
                } else {
                    if (collected) {
                        cancelCollect();
                    } else {
                        requestCollect();
                    }
                }
            } else {
                showToast(getResources().getString(R.string.edunet_unavaliable));
            }
        } else if (v.getId() == R.id.iv_pride) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                if (articleDetail == null) {
                    loadArticleDetail(ArticleJumpType.prideJumpType);
                } else {
                    if (!prided) {
                        requestPride();
                    } else {
                        showToast("已赞过");
                    }
                }
            } else {
                showToast(getResources().getString(R.string.edunet_unavaliable));
            }
        } else if (v.getId() == R.id.iv_wxfriend) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                if (articleDetail == null) {
                    loadArticleDetail(ArticleJumpType.wxfriendJumpType);
                } else {
                    // Shares with mode 0 on the friend entries and 1 on the group entries. The
                    // loading dialog comes from the detail request and is handed to shareHelper
                    // before sharing.
                    Dialog dialog = detailRequest.createLoadingDialog(this);
                    shareHelper.setLoadingDialog(dialog);
                    shareHelper.shareToWeChat(shareUrl, articleDetail.getTitle(), articleDetail.getTitlePicture(), articleDetail.getDescription(), 0);
                }
            } else {
                showToast(getResources().getString(R.string.edunet_unavaliable));
            }
        } else if (v.getId() == R.id.iv_wxgroup) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                if (articleDetail == null) {
                    loadArticleDetail(ArticleJumpType.wxgroupJumpType);
                } else {
                    Dialog dialog = detailRequest.createLoadingDialog(this);
                    shareHelper.setLoadingDialog(dialog);
                    shareHelper.shareToWeChat(shareUrl, articleDetail.getTitle(), articleDetail.getTitlePicture(), articleDetail.getDescription(), 1);
                }
            } else {
                showToast(getResources().getString(R.string.edunet_unavaliable));
            }
        } else if (v.getId() == R.id.tv_load_failure) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                loadArticleDetail(ArticleJumpType.noneJumpType);
            } else {
                showToast(getResources().getString(R.string.edunet_unavaliable));
                loadFailLayout.setVisibility(View.VISIBLE);
                loadSuccessLayout.setVisibility(View.GONE);
            }
            //更多弹窗
        } else if (v.getId() == R.id.tv_education_wx_friend) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                if (articleDetail == null) {
                    loadArticleDetail(ArticleJumpType.wxfriendJumpType);
                } else {
                    Dialog dialog = detailRequest.createLoadingDialog(this);
                    shareHelper.setLoadingDialog(dialog);
                    shareHelper.shareToWeChat(shareUrl, articleDetail.getTitle(), articleDetail.getTitlePicture(), articleDetail.getDescription(), 0);
                }
            } else {
                showToast(getResources().getString(R.string.edunet_unavaliable));
            }
            moreActionDialog.dismiss();
        } else if (v.getId() == R.id.tv_education_wx_group) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                if (articleDetail == null) {
                    loadArticleDetail(ArticleJumpType.wxgroupJumpType);
                } else {
                    Dialog dialog = detailRequest.createLoadingDialog(this);
                    shareHelper.setLoadingDialog(dialog);
                    shareHelper.shareToWeChat(shareUrl, articleDetail.getTitle(), articleDetail.getTitlePicture(), articleDetail.getDescription(), 1);
                }
            } else {
                showToast(getResources().getString(R.string.edunet_unavaliable));
            }
            moreActionDialog.dismiss();
        } else if (v.getId() == R.id.tv_article_collect) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                if (articleDetail == null) {
                    loadArticleDetail(ArticleJumpType.collectJumpType);
                } else {
                    if (collected) {
                        cancelCollect();
                    } else {
                        requestCollect();
                    }
                }
            } else {
                showToast(getResources().getString(R.string.edunet_unavaliable));
            }
            moreActionDialog.dismiss();
        } else if (v.getId() == R.id.tv_education_monkey) {
            // Network is checked only when details must still be loaded; with details present the
            // reward screen opens without a check, provided checkCertification passes.
            if (articleDetail == null) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    showToast(getResources().getString(R.string.edunet_unavaliable));
                    return;
                } else {
                    loadArticleDetail(ArticleJumpType.monekeyJumpType);
                }
            } else if (checkCertification()) {
                Intent intent = new Intent(this, EduGiveMonkeyActivity.class);
                // The reward screen receives the article id and four author fields from the loaded
                // details.
                intent.putExtra("articleId", articleDetail.getArticleId());
                intent.putExtra("authorId", articleDetail.getAuthorId());
                intent.putExtra("authorType", articleDetail.getAuthorType());
                intent.putExtra("authorName", articleDetail.getAuthorName());
                intent.putExtra("avatar", articleDetail.getAvatar());
                startActivity(intent);
            }
            moreActionDialog.dismiss();
        } else if (v.getId() == R.id.tv_education_copyurl) {//复制分享链接到系统剪切板
            // Uses the older android.text ClipboardManager, which takes plain text; the link
            // copied is the share URL, not the view URL.
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(shareUrl);
            showToast(getResources().getString(R.string.edu_copy_success));
            moreActionDialog.dismiss();
        } else if (v.getId() == R.id.btn_cancel) {
            moreActionDialog.dismiss();
        } else if (v.getId() == R.id.rl_container) {
            moreActionDialog.dismiss();
        }
    }

    /**
     * Stores the article for the user. On success it flips collected, updates both the bottom
     * button and the popup item, and sends the collect-status broadcast; on failure only the
     * message is shown and nothing changes.
     */
    private void requestCollect() {
        collectRequest = new CollectRequest(context);
        collectRequest.setArticleId(articleId);
        collectRequest.setShowLoading(true);
        collectRequest.sendRequest(new ApiCallbacks.ResultCallback<String>() {
            @Override
            public void onSuccess(String action, String msg, String result) {
                showToast(getString(R.string.edu_store_success));
                collected = true;

                Drawable drawable1 = getResources().getDrawable(R.drawable.edu_collect_article_pressed);
                collectButton.setBackground(drawable1);

                Drawable drawable2 = getResources().getDrawable(R.drawable.edu_shoucang_selected);
                drawable2.setBounds(0,0,drawable2.getIntrinsicWidth(),drawable2.getIntrinsicHeight());
                collectItem.setCompoundDrawables(null,drawable2,null,null);
                collectItem.setText("已收藏");

                sendCollectStatusBroadcast();
            }
            @Override
            public void onFail(String action, String msg, int error) {
                showToast(msg);
            }
        });
    }

    /**
     * Mirror of requestCollect: on success clears collected, restores both icons and the popup
     * label, then sends the same broadcast.
     */
    private void cancelCollect() {
        cancelCollectRequest = new CollectCancelRequest(context);
        cancelCollectRequest.setArticleId(articleId);
        cancelCollectRequest.setShowLoading(true);
        cancelCollectRequest.sendRequest(new ApiCallbacks.ResultCallback<String>() {
            @Override
            public void onSuccess(String action, String msg, String result) {
                showToast(getString(R.string.edu_store_cancel_success));
                collected = false;
                Drawable drawable1 = getResources().getDrawable(R.drawable.edu_collect_article_nomal);
                collectButton.setBackground(drawable1);

                Drawable drawable2 = getResources().getDrawable(R.drawable.edu_shoucang_nomal);
                drawable2.setBounds(0,0,drawable2.getIntrinsicWidth(),drawable2.getIntrinsicHeight());
                collectItem.setCompoundDrawables(null,drawable2,null,null);
                collectItem.setText("收藏");
                sendCollectStatusBroadcast();
            }
            @Override
            public void onFail(String action, String msg, int error) {
                showToast(msg);
            }
        });
    }

    /**
     * Posts a comment. Text that is empty after trimming stops with a toast and sends no request.
     */
    private void submitComment() {
        Map<String, String> postParams = new HashMap<>();
        final String content = commentEditText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToast("请填写评论内容");
            return;
        }
        postParams.put("articleId", articleId);
        postParams.put("content", content);
        commentRequest = new CommentRequest(context);
        commentRequest.setParams(postParams);
        commentRequest.setShowLoading(true);
        commentRequest.sendRequest(new ApiCallbacks.ResultCallback<CommentModel>() {
            @Override
            public void onSuccess(String action, String msg, CommentModel result) {
                listView.removeFooterView(footView);
                listView.setDividerHeight(1);
                commentCountView.setVisibility(View.VISIBLE);
                // The new count is the current badge text plus one, so "7" becomes 8, and an empty
                // badge gives 1. The text must be a plain integer.
                int currentNumber;
                if (!TextUtils.isEmpty(commentCountView.getText())&& commentCountView.getText()!=null){
                    currentNumber = Integer.valueOf(commentCountView.getText().toString()) + 1;
                } else currentNumber = 1;
                articleLayout.setVisibility(View.VISIBLE);
                commentLayout.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                moreButton.setVisibility(View.VISIBLE);
                leftButtonView.setVisibility(View.GONE);
                rightTextView.setVisibility(View.GONE);
                titleTextView.setText("");
                // CommentItem is an inner class, so it needs an enclosing ArticleDetailResponse
                // instance; a throwaway one is made for that.
                ArticleDetailResponse.CommentItem commentItem = (new ArticleDetailResponse()).new CommentItem();
                commentItem.setCreatetime(result.getCommentTime());
                commentItem.setPrideCount(result.getPrideCount());
                commentItem.setCommentId(result.getCommentId());
                commentItem.setUserType(result.getUserType());
                commentItem.setAvatar(result.getAvatar());
                commentItem.setUserName(result.getUserName());
                commentItem.setUserId(result.getUserId());
                commentItem.setContent(result.getContent());
                commentItem.setCommentTime(result.getCommentTime());
                commentItem.setPrided(false);
                // Inserted at the front and not at the end, so lastCommentId and lastCommentTime
                // still point at the oldest loaded comment.
                commentList.add(0, commentItem);
                adapter.clear();
                adapter.addAll(commentList);
                adapter.notifyDataSetChanged();
                // The list gets the total count here, unlike loadMoreComments, which passes only
                // the page size.
                listView.setResultSize(commentList.size());

                commentCountView.setText(String.valueOf(currentNumber));
                // Scrolls to the same position as the comment-count tap, so the new comment at the
                // top of the list is in view.
                listView.setSelection(2);
                showToast(R.string.edu_comment_success);
            }
            @Override
            public void onFail(String action, String msg, int error) {
                showToast(msg);
            }
        });
    }

    /**
     * Called by EduRefreshListView when it wants the next page; when offline only a toast is
     * shown.
     */
    @Override
    public void onLoadMore() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            loadMoreComments();
        } else {
            showToast(getResources().getString(R.string.edunet_unavaliable));
        }
    }

    /**
     * Requests the page after the cursor, sending the article id with the last comment's id and
     * createtime. Rows are appended to the detail's own comment list and the cursor moves to the
     * new last row. For example, 20 loaded plus a page of 20 gives 40, with the cursor on the
     * 40th.
     */
    private void loadMoreComments() {
        Map<String, String> postParams = new HashMap<>();
        postParams.put("articleId", articleId);
        postParams.put("commentId", lastCommentId);
        postParams.put("createtime", lastCommentTime);
        commentListRequest = new CommentListRequest(context);
        commentListRequest.setParams(postParams);
        commentListRequest.setShowLoading(true);
        commentListRequest.sendRequest(new ApiCallbacks.ResultCallback<CommentListResponse>() {
            @Override
            public void onSuccess(String action, String msg, CommentListResponse result) {
                if (result.getList() != null && result.getList().size() > 0) {
                    commentCountView.setVisibility(View.VISIBLE);
                    int size = result.getList().size();
                    // articleDetail must be non-null here. Paging comes from the list, and the
                    // list only has rows after showArticle has run.
                    List<ArticleDetailResponse.CommentItem> list = articleDetail.getCommentList();
                    ArticleDetailResponse.CommentItem commentItem;
                    for (int i = 0; i < size; i++) {
                        commentItem = (new ArticleDetailResponse()).new CommentItem();
                        // Server values are converted with String.valueOf to match the string
                        // fields of CommentItem; prided is left at its default, unlike
                        // submitComment, which sets it to false.
                        commentItem.setCommentId(String.valueOf(result.getList().get(i).getCommentId()));
                        commentItem.setUserId(String.valueOf(result.getList().get(i).getUserId()));
                        commentItem.setUserType(String.valueOf(result.getList().get(i).getUserType()));
                        commentItem.setUserName(result.getList().get(i).getUserName());
                        commentItem.setAvatar(result.getList().get(i).getAvatar());
                        commentItem.setCreatetime(result.getList().get(i).getCreatetime());
                        commentItem.setCommentTime(result.getList().get(i).getCommentTime());
                        commentItem.setPrideCount(String.valueOf(result.getList().get(i).getPrideCount()));
                        commentItem.setContent(result.getList().get(i).getContent());
                        list.add(commentItem);
                    }
                    articleDetail.setCommentList(list);
                    commentList = list;
                    adapter.clear();
                    adapter.addAll(commentList);
                    adapter.notifyDataSetChanged();
                    lastCommentId = commentList.get(commentList.size() - 1).getCommentId();
                    lastCommentTime = commentList.get(commentList.size() - 1).getCreatetime();
                } else {
                    showToast("没有更多评论");
                }
                // The list is told only this page's size, or 0 when the list is null, whatever the
                // total.
                if (result.getList() != null) {
                    listView.setResultSize(result.getList().size());
                } else {
                    listView.setResultSize(0);
                }
            }

            @Override
            public void onFail(String action, String msg, int error) {
                showToast(msg);
            }
        });
        // The list gets finishLoading from this listener, and nowhere else in this method.
        commentListRequest.setOnPostRequestListener(new ApiCallbacks.PostRequestListener() {
            @Override
            public void onPostRequest() {
                listView.finishLoading();
            }
        });
    }

    /**
     * Implicit broadcast with only an action and no extras; receivers must reload the collect
     * state themselves.
     */
    private void sendCollectStatusBroadcast() {
        Intent intent = new Intent();
        intent.setAction("ARTICLE_STORE_STATU_MODIFY_BROADCAST");
        sendBroadcast(intent);
    }

    /**
     * Sent together with the collect broadcast only when the article can't be shown.
     */
    private void sendArticleModifyBroadcast() {
        Intent intent = new Intent();
        intent.setAction("ARTICLE_MODIFY_BROADCAST_ACTION");
        sendBroadcast(intent);
    }

    /**
     * Keeps link taps out of the article WebView: shouldOverrideUrlLoading returns true on every
     * path, so the page itself never navigates.
     */
    class ArticleWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The uid is whatever follows the last '=', so "doctordetail?uid=42" gives "42". The
            // target activity is named by a string and started with the author name from
            // articleDetail.
            if (url.startsWith("doctordetail")) {
                String uid = url.substring(url.lastIndexOf("=") + 1);
                Intent intent = new Intent();
                intent.setClassName(BaseApplication.appContext, "com.zenvator.doctor.ui.contacts.DoctorInfoActivity");
                intent.putExtra("uid", uid);
                intent.putExtra("name", articleDetail.getAuthorName());
                startActivity(intent);
            } else if (url.startsWith("orgdetail")) {
                return true;
            } else {
                // Every other link goes to the system's ACTION_VIEW handler. If no app can open
                // it, the exception is printed and nothing else happens.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling refuses the load on any certificate error, so such pages never show.
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // After each page finish the WebView's own hooks run: image click injection, then a
            // request for the page source. The casts rely on this client being installed only on
            // the EduShowImageWebView.
            super.onPageFinished(view, url);
            ((EduShowImageWebView) view).injectImageClickListeners();
            ((EduShowImageWebView) view).requestPageSource(view);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // This overload reports errors with a WebResourceRequest, so a failed sub-resource
            // also shows the toast, not only the main page.
            super.onReceivedError(view, request, error);
            showToast("请检查您的网络设置");
        }
    }

    /**
     * 验证权限
     *
     * @return false：被拒绝，  true：已认证
     */
    private boolean checkCertification() {
        // userStatus from config decides the result. "0", "1" and "3" call
        // showRemindCompleteInfoDialog on com.zenvator.doctor.c.a by reflection; "9", "8" and "10"
        // show dialogs. All of these return false; any other value, null included, returns true.
        // For example, "2" returns true.
        String status = getConfig().getString("userStatus");
        if ("0".equals(status) || "1".equals(status) || "3".equals(status)) {
            try {
                Class clazz = Class.forName("com.zenvator.doctor.c.a");
                Method method = clazz.getMethod("showRemindCompleteInfoDialog", Context.class);
                // invoke gets the Class object as its target, which Java ignores for a static
                // method. Any failure in the lookup or call is only printed, and false is still
                // returned.
                method.invoke(clazz, this);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return false;
        } else if ("9".equals(status)) {//未认证
            DialogUtils.showDialog(this, getString(R.string.yb_tips), getString(R.string.edu_no_certification_note_dialog_content), getString(R.string.edu_no_certification), getString(R.string.edu_go_certification), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the positive button does something, opening the certification screen by
                    // class name; any other button just closes the dialog.
                    switch (which) {
                        case Dialog.BUTTON_POSITIVE://去认证
                            Intent intent = new Intent();
                            intent.setClassName(BaseApplication.appContext, "com.zenvator.doctor.ui.register.ProfessionalCertificationActivity");
                            startActivity(intent);
                            break;
                    }
                }
            });
            return false;
        } else if ("8".equals(status)) {//认证审核未通过
            DialogUtils.showDialog(this, getString(R.string.yb_tips), getString(R.string.edu_no_auditing_note_dialog_content), getString(R.string.yb_know_the), null);
            return false;
        } else if ("10".equals(status)) { //认证审核中
            DialogUtils.showDialog(this, getString(R.string.yb_tips), getString(R.string.edu_certificating_note_dialog_content), getString(R.string.yb_know_the), null);
            return false;
        }
        return true;
    }

    /**
     * Back while composing leaves compose mode the same way the cancel button does. The superclass
     * is skipped and false returned, so that press doesn't go through the activity's default back
     * handling. In article mode it gets the normal handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (commentLayout.getVisibility() == View.VISIBLE) {
                articleLayout.setVisibility(View.VISIBLE);
                commentLayout.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                moreButton.setVisibility(View.VISIBLE);
                leftButtonView.setVisibility(View.GONE);
                rightTextView.setVisibility(View.GONE);
                titleTextView.setText("");
                hideSoftInput();
                return false;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
