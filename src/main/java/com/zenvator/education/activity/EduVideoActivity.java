/*
 * Plays one article's video through the Aliyun VOD player and shows the article's details, related
 * articles and comments in a single list with a header. initData reads the article id and calls
 * loadArticle. Its success fills the header, builds the comment adapter and calls loadVideoSts,
 * whose success keeps the credentials and calls prepareVideo, which hands them to prepareAsync.
 * Player callbacks, the seek bar, onClick and the network and phone listeners share the flags
 * prepared, paused, seeking and playedByUser. They switch the overlay among playing, paused,
 * loading and error states through the show* helpers, while a one-second Handler loop keeps the
 * progress bar current.
 */
package com.zenvator.education.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import androidx.core.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alivc.player.AliyunErrorCode;
import com.aliyun.vodplayer.media.AliyunMediaInfo;
import com.aliyun.vodplayer.media.AliyunVidSts;
import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import app.auth.RadioCredentialRequest;
import app.dialog.picker.MessageDialog;
import app.model.CredentialInfo;
import app.userconfig.UserConfig;
import app.util.DateUtils;
import app.util.ImageLoader;
import app.util.NetworkUtils;

import com.zenvator.base.BaseApplication;
import com.zenvator.http.ApiCallbacks;
import com.zenvator.education.R;
import com.zenvator.education.adapter.ArticleDetailAdapter;
import com.zenvator.education.bean.ArticleDetail;
import com.zenvator.education.bean.CommentListResult;
import com.zenvator.education.bean.CommentPrideResult;
import com.zenvator.education.bean.LikeResponse;
import com.zenvator.education.bean.CommentModel;
import com.zenvator.education.request.ArticleDetailRequest2;
import com.zenvator.education.request.ArticlePrideRequest;
import com.zenvator.education.request.CollectCancelRequest;
import com.zenvator.education.request.CollectRequest;
import com.zenvator.education.request.CommentListRequest;
import com.zenvator.education.request.CommentPrideRequest;
import com.zenvator.education.utils.FullScreenController;
import com.zenvator.education.utils.NetworkMonitor;
import com.zenvator.education.utils.ShareHelper;
import com.zenvator.education.utils.TimeUtils;
import com.zenvator.education.view.ActionPopupWindow;
import com.zenvator.education.view.EduRefreshListView;
import com.zenvator.widget.CircleImageView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频图文详情界面
 */

public class EduVideoActivity extends EducationActivity implements View.OnClickListener, EduRefreshListView.OnLoadListener {

    /** 阿里云视频播放器引用 */
    private AliyunVodPlayer player;
    /** 相应screen的SurfaceView */
    private SurfaceView surfaceView;
    /** 视频控制界面 */
    private FrameLayout controlLayout;
    /** 竖屏界面 */
    private RelativeLayout portraitLayout;
    /** 竖屏界面-返回按钮 */
    private ImageView backPortraitView;
    /** 竖屏界面-其他按钮 */
    private ImageView morePortraitView;
    /** 横屏-标题 */
    private TextView landscapeTitleView;
    /** 暂停按钮 */
    private ImageView pauseView;
    /** 播放按钮 */
    private ImageView playView;
    /** 横屏返回 */
    private ImageView backLandscapeView;
    /** 横屏布局 */
    private RelativeLayout landscapeLayout;

    /**
     * 底部工具栏
     */
    private LinearLayout toolsLayout;

    /**
     * 文章评论
     */
    private TextView commentInputView;
    /**
     * 评论数量
     */
    private TextView commentCountView;
    /**
     * 收藏
     */
    private TextView collectView;
    /** 视频内容 */
    private RelativeLayout contentLayout;
    /**
     * 文章评论容器
     */
    private RelativeLayout commentLayout;
    /**
     * 评论ListView
     */
    private EduRefreshListView commentListView;
    /**
     * 进度
     */
    private SeekBar progressBar;
    /** 总时间 */
    private TextView totalTimeView;
    /** 当前播放时间 */
    private TextView currentTimeView;
    /** 全屏切换按钮 */
    private ImageView exitButton;

    /** 没网络 */
    private RelativeLayout noNetLayout;

    /** listview的headerView */
    private View headerView;
    /** listview的footerView */
    private View footerView;

    /**
     * 控制界面自动隐藏
     */
    private Handler hideHandler = new Handler();
    /**
     * 视频标题
     */
    private TextView titleView;
    /**
     * 展开描述
     */
    private ImageView expandView;
    /**
     * 播放次数
     */
    private TextView playCountView;
    /**
     * 发布时间
     */
    private TextView createTimeView;
    /**
     * 头像
     */
    private CircleImageView avatarView;
    /**
     * 发布者
     */
    private TextView authorNameView;
    /**
     * 赞
     */
    private ImageView prideIcon;
    /**
     * 赞数量
     */
    private TextView prideCountView;
    /**
     * 微信群
     */
    private ImageView wxGroupIcon;
    /**
     * 微信好友
     */
    private ImageView wxFriendIcon;
    /**
     * 文章简介
     */
    private TextView descView;
    /**
     * 文章ID
     */
    private String articleId;

    /**
     * Separator in the header, shown together with toolbarLayout only when the loaded article
     * still has related entries in otherList.
     */
    private View divider;
    /**
     * 文章详情
     */
    private ArticleDetail articleDetail;
    /**
     * 评论Adapter
     */
    private ArticleDetailAdapter commentAdapter;
    /**
     * 工具栏布局
     */
    private FrameLayout toolbarLayout;
    /**
     * 更多操作布局
     */
    private View actionMenuView;
    /**
     * 底部操作按钮式样
     */
    private ActionPopupWindow actionPopup;
    /**
     * 微信好友
     */
    private TextView wxFriendView;
    /**
     * 微信群
     */
    private TextView wxGroupView;
    /**
     * 收藏
     */
    private TextView collectActionView;
    /**
     * 给猴币
     */
    private TextView monkeyView;
    /**
     * 复制url
     */
    private TextView copyUrlView;
    /**
     * 取消
     */
    private Button cancelButton;
    /**
     * 操作按钮容器
     */
    private RelativeLayout actionContainer;

    /**
     * 视频ID
     */
    private String videoId;
    /**
     * 分享地址
     */
    private String shareUrl;
    /**
     * 分享对象
     */
    private ShareHelper shareHelper;
    /**
     * 评论赞状态
     */
    private Map<String, Boolean> commentPrideStates;

    /**
     * 窗体大小改变控制类
     */
    private FullScreenController fullScreenController;

    /**
     * 是否暂停
     */
    private boolean paused;
    /**
     * 网络监听
     */
    private NetworkMonitor networkMonitor;
    /**
     * Context
     */
    private Context appContext;
    /**
     * 控制界面-网络状态
     */
    private FrameLayout netStatusLayout;
    /**
     * 控制界面-播放按钮
     */
    private FrameLayout videoControlLayout;
    /**
     * 视频加载
     */
    private LinearLayout loadingLayout;

    /**
     * 视频加载百分比
     */
    private TextView loadingPercentView;
    /**
     * 背景
     */
    private ImageView placeholderView;
    /**
     * 收藏
     */
    private boolean collected;

    /**
     * 声音
     */
    private int savedVolume;

    /**
     * 出现异常
     */
    private FrameLayout exceptionLayout;
    /**
     * Refresh icon inside exceptionLayout; tapping it retries in onClick by restoring controls,
     * preparing again, or reloading the article or credentials, depending on what is missing.
     */
    private ImageView exceptionRefreshView;
    /**
     * Layer inside netStatusLayout that resumeOnNetwork shows before the user has started
     * playback; showError and a failed article load hide it in favour of exceptionLayout.
     */
    private FrameLayout netLayout;
    /**
     * Play icon on netLayout; tapping it marks playback as user-started and starts or replays the
     * video.
     */
    private ImageView netPlayView;
    /**
     * 点赞
     */
    private boolean prided;
    /**
     * 视频标识ID
     */
    private AliyunVidSts vidSts;
    /**
     * 返回按钮
     */
    private ImageView backView;
    /**
     * 描述是否展开
     */
    private boolean descExpanded;
    /**
     * 组名称
     */
    private TextView groupNameView;
    /**
     * 机构名称
     */
    private TextView orgNameView;
    /**
     * 作者信息布局
     */
    private RelativeLayout authorLayout;
    /**
     * 视频Sts授权信息
     */
    private CredentialInfo videoAuthInfo;

    /**
     * Layout resource for this screen; the ids looked up on the activity in initView come from it.
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.edu_activity_video;
    }

    /**
     * 状态栏颜色
     */
    @Override
    protected int getStatusBarColor() {
        return R.color.edu_video_statu_bgc;
    }

    /**
     * 初始化界面
     */
    @Override
    protected void initView() {
        // The ids looked up here are also the values onClick switches on, so renaming an id means
        // changing both places.
        surfaceView = (SurfaceView) findViewById(R.id.edu_sv);
        contentLayout = (RelativeLayout) findViewById(R.id.edu_rl_content);
        contentFrame = (FrameLayout) findViewById(R.id.fl_content);
        commentListView = (EduRefreshListView) findViewById(R.id.edu_lv);
        commentInputView = (TextView) findViewById(R.id.edu_tv_input);
        commentLayout = (RelativeLayout) findViewById(R.id.edu_rl_comment);
        commentCountView = (TextView) findViewById(R.id.edu_tv_comment_count);
        collectView = (TextView) findViewById(R.id.edu_tv_collect);
        controlLayout = (FrameLayout) findViewById(R.id.rl_layout);
        toolsLayout = (LinearLayout) findViewById(R.id.edu_rl_tools);
        portraitLayout = (RelativeLayout) findViewById(R.id.edu_rl_portrait);
        backPortraitView = (ImageView) findViewById(R.id.edu_iv_back_portrait);
        morePortraitView = (ImageView) findViewById(R.id.edu_iv_more_portrait);
        landscapeLayout = (RelativeLayout) findViewById(R.id.edu_rl_landscape);
        backLandscapeView = (ImageView) findViewById(R.id.edu_iv_back_landscape);
        landscapeTitleView = (TextView) findViewById(R.id.edu_tv_video_title_landscape);
        pauseView = (ImageView) findViewById(R.id.edu_iv_pause);
        playView = (ImageView) findViewById(R.id.edu_iv_play);
        currentTimeView = (TextView) findViewById(R.id.edu_tv_video_current_time);
        progressBar = (SeekBar) findViewById(R.id.edu_sb_video_current_position);
        totalTimeView = (TextView) findViewById(R.id.edu_tv_video_total_time);
        exitButton = (ImageView) findViewById(R.id.edu_iv_video_exit);
        noNetLayout = (RelativeLayout) findViewById(R.id.edu_rl_nonet);
        // Header and footer are inflated without a parent; the header is attached to the list
        // below, while loadArticle and onActivityResult add or remove the footer depending on
        // whether comments exist.
        headerView = View.inflate(this, R.layout.edu_activity_video_listview_headview, null);
        footerView = View.inflate(this, R.layout.edu_activity_article_content_detail_listview_footview, null);

        // These views exist only inside headerView, so they must be found on it rather than on the
        // activity.
        titleView = (TextView) headerView.findViewById(R.id.edu_tv_title);
        expandView = (ImageView) headerView.findViewById(R.id.edu_iv_expand);
        playCountView = (TextView) headerView.findViewById(R.id.edu_tv_play_count);
        createTimeView = (TextView) headerView.findViewById(R.id.edu_tv_create_time);
        avatarView = (CircleImageView) headerView.findViewById(R.id.edu_civ);
        prideIcon = (ImageView) headerView.findViewById(R.id.iv_pride);
        prideCountView = (TextView) headerView.findViewById(R.id.tv_pride_sum);
        wxGroupIcon = (ImageView) headerView.findViewById(R.id.iv_wxgroup);
        wxFriendIcon = (ImageView) headerView.findViewById(R.id.iv_wxfriend);
        authorNameView = (TextView) headerView.findViewById(R.id.edu_tv_name);
        divider = headerView.findViewById(R.id.view_3);
        toolbarLayout = (FrameLayout) headerView.findViewById(R.id.fl_toolbar_2);
        descView =(TextView) headerView.findViewById(R.id.edu_tv_play_desc);
        authorLayout = (RelativeLayout) headerView.findViewById(R.id.rl_view);
        groupNameView = (TextView) headerView.findViewById(R.id.edu_tv_fl_group_name);
        orgNameView = (TextView) headerView.findViewById(R.id.edu_tv_fl_group_orgName);
        // The header is added before any adapter is set and takes list position 0, which is why
        // the scroll targets elsewhere add to the adapter counts.
        commentListView.addHeaderView(headerView);

        // Content of the bottom action popup created in initData; its buttons share onClick with
        // the rest of the screen.
        actionMenuView = LayoutInflater.from(this).inflate(R.layout.edu_activity_article_more_action, null);
        wxFriendView = (TextView) actionMenuView.findViewById(R.id.tv_education_wx_friend);
        wxGroupView = (TextView) actionMenuView.findViewById(R.id.tv_education_wx_group);
        collectActionView = (TextView) actionMenuView.findViewById(R.id.tv_article_collect);
        monkeyView = (TextView) actionMenuView.findViewById(R.id.tv_education_monkey);
        copyUrlView = (TextView) actionMenuView.findViewById(R.id.tv_education_copyurl);
        cancelButton = (Button) actionMenuView.findViewById(R.id.btn_cancel);
        actionContainer = (RelativeLayout) actionMenuView.findViewById(R.id.rl_container);

        // Overlay parts swapped by the show* helpers: videoControlLayout holds the play and pause
        // icons, loadingLayout the percentage, and netStatusLayout the error and network layers.
        videoControlLayout = (FrameLayout) findViewById(R.id.edu_fl_video_control);
        loadingLayout = (LinearLayout) findViewById(R.id.edu_ll_video_loading);
        loadingPercentView = (TextView) findViewById(R.id.edu_tv_video_loading_percent);
        netStatusLayout = (FrameLayout) findViewById(R.id.edu_fl_video_net_statu);

        backView = (ImageView) findViewById(R.id.edu_iv_back);
        placeholderView = (ImageView) findViewById(R.id.edu_iv_place_holder);
        exceptionLayout = (FrameLayout) findViewById(R.id.edu_fl_exception);
        exceptionRefreshView = (ImageView) findViewById(R.id.edu_iv_exception_fresh);
        netLayout = (FrameLayout) findViewById(R.id.edu_fl_net);
        netPlayView = (ImageView) findViewById(R.id.edu_iv_net_play);

    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        // Article id passed under "id"; the related-article click in this class opens a new
        // instance of this screen with the same key.
        articleId = getIntent().getStringExtra("id");

        // The popup wraps actionMenuView, so initView must have run before this.
        actionPopup = new ActionPopupWindow(this, actionMenuView);

        // The player exists before initListener attaches its callbacks and before any credentials
        // arrive; prepareVideo later feeds it through prepareAsync.
        player = new AliyunVodPlayer(this);

        String url = UserConfig.getInstance().getUserValue("ip_port");
        // Base share address ending in articleId=; loadArticle appends the article id once the
        // detail arrives.
        shareUrl = url +"example-h5" + "/" + "shareArticleDetail/?articleId=";

        shareHelper = ShareHelper.getInstance(this);

        fullScreenController = FullScreenController.getInstance(getApplicationContext());
        // Bound again in onStart each time the activity becomes visible.
        fullScreenController.bind(this);

        networkMonitor = new NetworkMonitor(this);
        // The callback reaches the activity through a weak reference; the monitor itself is
        // started only when the first video frame appears.
        networkMonitor.setNetworkListener(new VideoControlCallback(this));

        appContext = this;

        // The seek bar stays disabled until onPrepared enables it, so the user cannot seek before
        // the player has a duration.
        progressBar.setEnabled(false);

        // Without a network the article is not requested; showNoNetwork shows the error layer and,
        // since videoId is still null, swaps the content for the no-network layout that reloads on
        // tap.
        if (NetworkUtils.isNetworkAvailable(this)) {// 有网络
            loadArticle(articleId, true);
        } else {
            // 无网络
            showNoNetwork(true);
        }
    }

    /**
     * Single click handler for every view registered in initListener, dispatched on view id. A
     * missing article or missing credentials first turn any click except edu_iv_back into a
     * reload, so the branches below run with articleDetail and vidSts set.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Example: with no article loaded, tapping the pride icon reloads the article instead of
        // liking it; without a network only an error toast appears.
        if (articleDetail == null && id != R.id.edu_iv_back) {
            if (NetworkUtils.isNetworkAvailable(this)) {// 网络正常
                loadArticle(articleId, true);
            } else {
                showErrorToast(getResources().getString(R.string.yb_net_connect_failure_toast));

            }
            return;
        }

        // vidSts is created only by a successful credential request, so null here means the
        // credentials still have to be fetched.
        if (vidSts == null && id != R.id.edu_iv_back) {
            if (NetworkUtils.isNetworkAvailable(this)) {// 有网络
                loadVideoSts(true);
            } else {
                showErrorToast(getResources().getString(R.string.yb_net_connect_failure_toast));
            }
            return;
        }

        //状态
        playerState = player.getPlayerState();

        // Tapping the overlay hides it only in the playing state set by showPlayingControls: no
        // network layer, no loading view and the play icon visible. Paused or loading overlays
        // stay.
        if (view.getId() == R.id.rl_layout) {// 切换控制界面显示
            if (netStatusLayout.getVisibility() != View.VISIBLE
                    && videoControlLayout.getVisibility() == View.VISIBLE
                    && loadingLayout.getVisibility() != View.VISIBLE
                    && playView.getVisibility() == View.VISIBLE) {
                controlLayout.setVisibility(View.GONE);
            }

        } else if (view.getId() == R.id.edu_tv_input) {// 点击评论

            // checkUserStatus shows a prompt and returns false for restricted accounts; request
            // code 100 is matched in onActivityResult, which adds the new comment to the list.
            if (checkUserStatus()) {
                Intent intent = new Intent(EduVideoActivity.this, EduPublicCommentActivity.class);
                intent.putExtra("articleId", articleId);
                startActivityForResult(intent, 100);
            }

        } else if (view.getId() == R.id.edu_rl_comment) {// 评论数
            // Scrolls to list position count + 2, where count is the otherList size and the header
            // is position 0; with 3 related articles the list jumps to position 5.
            int count = 0;
            if (articleDetail.getOtherList() != null) {
                count = articleDetail.getOtherList().size();
            }
            commentListView.setSelection(count + 2);
        } else if (view.getId() == R.id.edu_tv_collect || view.getId() == R.id.tv_article_collect) {
            // The same branch serves the toolbar button and the popup entry, so the popup is
            // closed first in case it was the source.
            if (actionPopup.isShowing()) {
                actionPopup.dismiss();
            }
            if (NetworkUtils.isNetworkAvailable(this)) {// 有网络

                // collected comes from isStore in loadArticle and flips only on a successful store
                // or unstore response, so a failed request leaves the button as it was.
                if (collected) {
                    unstoreArticle();
                } else {
                    storeArticle();
                }
            } else {
                showToast(getResources().getString(R.string.edunet_unavaliable));

            }
        } else if (view.getId() == R.id.edu_iv_back_portrait) {// 返回
            finish();
        } else if (view.getId() == R.id.edu_iv_more_portrait) {// 更多
            actionPopup.show(toolsLayout);
        } else if (view.getId() == R.id.edu_iv_back_landscape) {// 退出全屏
            fullScreenController.exitFullScreen();
        } else if (view.getId() == R.id.edu_iv_pause) {
            // pauseView is the icon visible in the paused state set by showPausedControls, so this
            // branch resumes; updateProgress restarts the one-second progress loop.
            updateProgress();

            paused = false;
            // An Idle player is prepared again; a Completed one fetches fresh credentials through
            // loadVideoSts(false) without a progress dialog, which ends in prepareVideo; any other
            // state just starts.
            if (playerState == IAliyunVodPlayer.PlayerState.Idle) {
                prepareVideo();
            } else if (playerState == IAliyunVodPlayer.PlayerState.Completed) {
                loadVideoSts(false);
            } else {
                showPlayingControls();
                player.start();
            }
        } else if (view.getId() == R.id.edu_iv_play) {

            // playView is the icon visible while playing, so this branch pauses; the paused flag
            // set here is what onLoadEnd and onSeekComplete read to keep the player paused.
            updateProgress();

            paused = true;

            // A Paused player stays paused, and any other state stops it. The paused controls are
            // shown in every case.
            if (playerState == IAliyunVodPlayer.PlayerState.Started) {
                player.pause();
            } else if (playerState == IAliyunVodPlayer.PlayerState.Paused) {
                player.pause();
            } else {
                player.stop();
            }

            showPausedControls();
        } else if (view.getId() == R.id.edu_iv_video_exit) {
            // The icon is picked from the controller's state after toggling and matches the one
            // onConfigurationChanged sets for each orientation.
            fullScreenController.toggle();
            if (fullScreenController.isFullScreen()) {
                exitButton.setBackgroundResource(R.drawable.edu_video_fullscreen_control);
            } else {
                exitButton.setBackgroundResource(R.drawable.edu_video_exit_fullscreen_control);
            }
        } else if (view.getId() == R.id.edu_iv_exception_fresh) {
            // With a network, a prepared player only gets its controls back and an unprepared one
            // is prepared again. Without one, the retry targets what is missing: the article when
            // videoId is empty, the credentials when vidSts is null, otherwise the error layer
            // stays.
            paused = false;
            if (NetworkUtils.isNetworkAvailable(appContext)) {
                if (prepared) {
                    if (playedByUser) {
                        showPlayingControls();
                    } else {
                        showPausedControls();
                    }
                } else {
                    prepareVideo();
                }

            } else {

                if (videoId == null || TextUtils.isEmpty(videoId)) {
                    loadArticle(articleId, true);
                } else {
                    if (vidSts == null) {
                        loadVideoSts(true);
                    } else {
                        showError();
                    }
                }
            }
        } else if (view.getId() == R.id.edu_rl_nonet) {// 重新加载文章
            loadArticle(articleId, true);

        } else if (view.getId() == R.id.edu_iv_expand) {// 展开描述
            // descExpanded mirrors descView's visibility, and the expand icon swaps drawables with
            // it.
            if (descExpanded) {
                descExpanded = false;
                descView.setVisibility(View.GONE);
                expandView.setImageResource(R.drawable.edu_videoarticleunfloding);
            } else {
                descView.setVisibility(View.VISIBLE);
                descExpanded = true;
                expandView.setImageResource(R.drawable.edu_videoarticlefloading);
            }
        } else if (view.getId() == R.id.edu_sv) {
            // Tapping the video shows a hidden overlay; it becomes INVISIBLE after 3000 ms only if
            // the play icon was visible and nothing was loading at the time of the tap.
            if (controlLayout.getVisibility() != View.VISIBLE) {
                controlLayout.setVisibility(View.VISIBLE);
                hideHandler.removeMessages(0);
                if (loadingLayout.getVisibility() != View.VISIBLE && playView.getVisibility() == View.VISIBLE) {
                    hideHandler.removeMessages(0);
                    hideHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            controlLayout.setVisibility(View.INVISIBLE);
                        }
                    }, 3000);
                }
            }
        } else if (view.getId() == R.id.iv_pride) {// 赞操作
            if (NetworkUtils.isNetworkAvailable(this)) {// 有网络
                // prided is set only by a successful praiseArticle, so a later tap in the same
                // screen shows a toast instead of sending a request.
                if (!prided) {
                    praiseArticle();
                } else {
                    showToast("已赞过");
                }
            } else {
                showToast(getResources().getString(R.string.edunet_unavaliable));

            }
        } else if (view.getId() == R.id.iv_wxgroup || view.getId() == R.id.tv_education_wx_group) {

            if (actionPopup.isShowing()) {
                actionPopup.dismiss();
            }

            // The timeline share runs only when the share helper reports support. Both share
            // branches give the helper a loading dialog, use the trimmed description or a fixed
            // placeholder when it is empty, and differ only in the last argument, 1 here and 0 for
            // friends.
            if (shareHelper.isTimelineSupported()) {

                Dialog shareDialog = ApiCallbacks.createLoadingDialog(this);
                shareHelper.setLoadingDialog(shareDialog);

                // An empty description is replaced by the fixed placeholder text; otherwise it is
                // trimmed and prefixed.
                if (articleDetail.getDescription().isEmpty()) {
                    shareHelper.shareWebPage(shareUrl, articleDetail.getTitle(),
                            articleDetail.getTitlePicture(), "简介：暂无", 1);
                } else {
                     String share_desc="简介：" + articleDetail.getDescription().trim().toString();
                    shareHelper.shareWebPage(shareUrl, articleDetail.getTitle(),
                            articleDetail.getTitlePicture(), share_desc, 1);
                }
            } else {
                showToast("手机上微信版本不支持分享到朋友圈");
            }
        } else if (view.getId() == R.id.iv_wxfriend || view.getId() == R.id.tv_education_wx_friend) {
            if (actionPopup.isShowing()) {
                actionPopup.dismiss();
            }
            Dialog shareDialog = ApiCallbacks.createLoadingDialog(this);
            shareHelper.setLoadingDialog(shareDialog);
            if (articleDetail.getDescription().isEmpty()) {
                shareHelper.shareWebPage(shareUrl, articleDetail.getTitle(),
                        articleDetail.getTitlePicture(), "简介：暂无", 0);
            } else {
                String share_desc="简介：" + articleDetail.getDescription().trim().toString();
                shareHelper.shareWebPage(shareUrl, articleDetail.getTitle(),
                        articleDetail.getTitlePicture(), share_desc, 0);
            }


        } else if (view.getId() == R.id.tv_education_copyurl) {// 复制url
            if (actionPopup.isShowing()) {
                actionPopup.dismiss();
            }
            // The android.text ClipboardManager receives shareUrl, which includes the article id
            // once loadArticle has appended it.
            ClipboardManager cmb = (ClipboardManager)
                    getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(shareUrl);
            showToast(getResources().getString(R.string.edu_copy_success));
        } else if (view.getId() == R.id.tv_education_monkey) {
            if (actionPopup.isShowing()) {
                actionPopup.dismiss();
            }
            // The gift screen gets the author fields from the loaded detail; authorType is passed
            // as a String.
            if (checkUserStatus()) {
                Intent intent = new Intent(this, EduGiveMonkeyActivity.class);
                intent.putExtra("articleId", articleDetail.getArticleId());
                intent.putExtra("authorId", articleDetail.getAuthorId());
                intent.putExtra("authorType", String.valueOf(articleDetail.getAuthorType()));
                intent.putExtra("authorName", articleDetail.getAuthorName());
                intent.putExtra("avatar", articleDetail.getAvatar());
                startActivity(intent);
            }

        } else if (view.getId() == R.id.btn_cancel || view.getId() == R.id.rl_container) {
            // Tapping the cancel button or the container around the menu closes the popup.
            if (actionPopup.isShowing()) {
                actionPopup.dismiss();
            }
        } else if (view.getId() == R.id.edu_iv_net_play) {

            // netPlayView sits on the network layer shown by resumeOnNetwork; setting playedByUser
            // makes later network changes resume playback directly instead of showing that layer
            // again.
            playedByUser = true;

            paused = false;

            showPlayingControls();

            // A Completed player replays from the start and restarts the progress loop; any other
            // state just starts.
            if (playerState == IAliyunVodPlayer.PlayerState.Completed) {
                player.replay();
                updateProgress();
            } else {
                player.start();
            }
        } else if(view.getId()==R.id.edu_iv_back){
            // In landscape, back leaves full screen instead of closing, the same rule onKeyDown
            // applies to the hardware back key.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                fullScreenController.exitFullScreen();
            } else {
                finish();
            }
        }
    }
    /**
     * 初始化监听器
     */
    @Override
    protected void initListener() {
        // Every clickable view is routed to onClick, including views inside headerView and
        // actionMenuView, so initView must have run first.
        surfaceView.setOnClickListener(this);
        controlLayout.setOnClickListener(this);
        commentInputView.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        collectView.setOnClickListener(this);
        backPortraitView.setOnClickListener(this);
        morePortraitView.setOnClickListener(this);
        backLandscapeView.setOnClickListener(this);
        pauseView.setOnClickListener(this);
        playView.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        exceptionRefreshView.setOnClickListener(this);
        noNetLayout.setOnClickListener(this);
        wxFriendView.setOnClickListener(this);
        wxGroupView.setOnClickListener(this);
        collectActionView.setOnClickListener(this);
        monkeyView.setOnClickListener(this);
        copyUrlView.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        actionContainer.setOnClickListener(this);
        expandView.setOnClickListener(this);
        prideIcon.setOnClickListener(this);
        wxGroupIcon.setOnClickListener(this);
        wxFriendIcon.setOnClickListener(this);
        netPlayView.setOnClickListener(this);
        backView.setOnClickListener(this);

        // The player draws only after surfaceCreated hands it the Surface, and surfaceChanged
        // forwards size changes; nothing is done when the surface is destroyed.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                player.setSurface(surfaceHolder.getSurface());
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
                player.surfaceChanged();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

            }
        });
        player.setOnPreparedListener(new IAliyunVodPlayer.OnPreparedListener() {

            @Override
            public void onPrepared() {
                // Preparation leaves the player paused with controls showing, so the user must tap
                // to start; prepared is never reset anywhere in this class once set here.
                showPausedControls();

                paused = true;

                prepared = true;

                // The media info is read only to fill the landscape title.
                AliyunMediaInfo mInfo = player.getMediaInfo();

                landscapeTitleView.setText(mInfo.getTitle());

                // This first updateProgress sets the bar maximum to the duration and starts the
                // one-second refresh loop before the bar is enabled.
                updateProgress();
                progressBar.setEnabled(true);


            }
        });

        player.setOnFirstFrameStartListener(new IAliyunVodPlayer.OnFirstFrameStartListener() {
            @Override
            public void onFirstFrameStart() {
                // The placeholder image covers the surface until real frames arrive; network
                // monitoring and the call listener start only from here.
                placeholderView.setVisibility(View.GONE);
                networkMonitor.start();
               listenPhoneState();

            }
        });

        player.setOnLoadingListener(new IAliyunVodPlayer.OnLoadingListener() {
            @Override
            public void onLoadStart() {
                // Buffering swaps the play and pause icons for the percentage display.
                showLoading();
            }

            @Override
            public void onLoadEnd() {
                // After buffering, the paused flag decides between resuming with playing controls
                // and staying paused with paused controls.
                if (playedByUser) {
                    if (paused) {
                        player.pause();
                        showPausedControls();
                    } else {
                        showPlayingControls();
                        player.start();
                    }
                } else {
                    if (paused) {
                        player.pause();
                        showPausedControls();
                    } else {
                        showPlayingControls();
                        player.start();
                    }
                }

            }

            @Override
            public void onLoadProgress(int i) {
                // i is the loading percentage, shown for example as 45%.
                loadingPercentView.setText("" + i + "%");
            }
        });

        player.setOnErrorListener(new IAliyunVodPlayer.OnErrorListener() {
            @Override
            public void onError(int i, int i1, String s) {
                // For the invalid-input-file error, when external storage write permission is not
                // granted (a nonzero result), a toast replaces the error layer. Any other error
                // shows the error layer.
                if (i == AliyunErrorCode.ALIVC_ERR_INVALID_INPUTFILE.getCode()) {
                    // A result of 0 is PackageManager.PERMISSION_GRANTED, so the toast branch runs
                    // only when the permission is missing.
                    if (ContextCompat.checkSelfPermission(appContext, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                        showToast("没有权限");
                        return;
                    } else {
                        showError();
                    }
                } else {
                    showError();
                }
            }
        });

        player.setOnCompletionListener(new IAliyunVodPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                // If playback ends during a drag, the volume muted in onStartTrackingTouch is
                // restored first.
                if (seeking) {
                    player.setVolume(savedVolume);
                }

                // The final position is captured, network monitoring stops, the flags return to
                // not user-started and paused, and the progress loop that updateProgress just
                // rescheduled is cancelled. loadVideoSts(false) then fetches new credentials and
                // prepares the same video again, returning the screen to its paused start.
                updateProgress();

                networkMonitor.stop();

                playedByUser = false;
                paused = true;
                seeking = false;
                player.pause();
                onPause();
                // 取消进度条更新
                cancelProgress();
                loadVideoSts(false);

            }
        });

        player.setOnSeekCompleteListener(new IAliyunVodPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete() {
                // The volume saved at drag start is restored, and seeking is cleared before
                // updateProgress so it refreshes the bar instead of returning early.
                player.setVolume(savedVolume);

                seeking = false;

                updateProgress();

                // An unprepared player stays paused; otherwise the paused flag decides, since
                // seeking was already cleared above.
                if (!prepared) {
                    showPausedControls();
                    player.pause();
                } else {
                    if (seeking || paused) {
                        showPausedControls();
                        player.pause();
                    } else {
                        showPlayingControls();
                        player.start();
                    }
                }

                // A hidden overlay reappears after a seek and, in the playing state, hides again
                // after 3000 ms, as after a tap on the video.
                if (controlLayout.getVisibility() != View.VISIBLE) {
                    controlLayout.setVisibility(View.VISIBLE);
                    if (loadingLayout.getVisibility() != View.VISIBLE && playView.getVisibility() == View.VISIBLE) {
                        hideHandler.removeMessages(0);
                        hideHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                controlLayout.setVisibility(View.INVISIBLE);
                            }
                        }, 3000);
                    }
                }
            }
        });

        // Stopped and buffering-update events are not acted on; the buffered amount comes from
        // getBufferingPosition in updateProgress instead.
        player.setOnStoppedListner(new IAliyunVodPlayer.OnStoppedListener() {
            @Override
            public void onStopped() {

            }
        });

        player.setOnBufferingUpdateListener(new IAliyunVodPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(int i) {

            }
        });


        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Changes before preparation and changes made by code (b false), including the
                // setProgress in updateProgress, are ignored; only user drags update the time
                // label.
                if (!prepared) {
                    return;
                }

                if (!b) {
                    return;
                }

                currentTimeView.setText(TimeUtils.formatDuration(seekBar.getProgress()));
                progressBar.setProgress(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Dragging mutes and pauses the player, saves the volume for onSeekComplete or
                // onCompletion to restore, sets seeking so updateProgress leaves the bar under the
                // finger, and keeps the overlay visible with the loading view.
                savedVolume = player.getVolume();
                player.setVolume(0);
                player.pause();
                seeking = true;

                hideHandler.removeMessages(0);

                controlLayout.setVisibility(View.VISIBLE);

                showLoading();

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 一致性处理，如果视频长度和进度条长度不等
                if (seekBar.getProgress() >= player.getDuration()) {
                    player.seekTo((int) player.getDuration());
                } else {
                    player.seekTo(seekBar.getProgress());
                }
                player.start();

            }
        });
    }

    /**
     * 更新进度
     */
    private void updateProgress() {
        // While the user drags, the bar is left alone and the loop is not rescheduled;
        // onSeekComplete calls this again once seeking is cleared.
        if (seeking) {
            return;
        }
        // Position, duration and buffered position all come from the player in its own units, and
        // the duration becomes the bar maximum, so progress and secondary progress share that
        // scale.
        int current = (int) player.getCurrentPosition();

        int duration = (int) player.getDuration();

        int bufferedLength = player.getBufferingPosition();

        currentTimeView.setText(TimeUtils.formatDuration(current));
        totalTimeView.setText(TimeUtils.formatDuration(duration));

        progressBar.setMax(duration);

        progressBar.setSecondaryProgress(bufferedLength);
        progressBar.setProgress(current);

        // Each call queues the next tick a second later, keeping the loop going until
        // cancelProgress drops it or a drag makes this method return early.
        scheduleProgress();

    }

    /**
     * 进度条
     */
    private Handler progressHandler = new Handler() {
        // Any message triggers updateProgress, which queues the next one; scheduleProgress only
        // ever sends what 0.
        @Override
        public void handleMessage(Message message) {
            updateProgress();
        }
    };

    /**
     * 安排更新进度
     */
    private void scheduleProgress() {
        // Pending what-0 messages are removed first, so one tick stays queued however often
        // updateProgress runs.
        progressHandler.removeMessages(0);
        progressHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * 停止更新进度
     */
    private void cancelProgress() {
        // Drops the queued tick; the next updateProgress call starts the loop again.
        progressHandler.removeMessages(0);
    }

    /**
     * 加载文章内容
     */
    private void loadArticle(String aArticleId, boolean aShowProgress) {
        // Fetches the article detail; the success path fills the header and list and then chains
        // into loadVideoSts, so the video is prepared only after the article supplies its id.
        ArticleDetailRequest2 request = new ArticleDetailRequest2(this);
        request.setArticleId(aArticleId);
        request.setShowLoading(aShowProgress);
        request.execute(new ApiCallbacks.ResultCallback<ArticleDetail>() {
            @Override
            public void onSuccess(String s, String s1, final ArticleDetail o) {
                // A status of 0 closes the screen: both change broadcasts go out, the id is stored
                // under brokenid in the downarticleids preferences, and result 0 goes back to the
                // caller.
                if (Integer.valueOf(o.getStatus()) == 0) {// 文章已经删除
                    showToast(R.string.edu_article_have_delete);
                    sendStoreStatusBroadcast();
                    sendArticleModifyBroadcast();
                    Intent mIntent = new Intent();
                    SharedPreferences sharedPreferences = appContext.getSharedPreferences("downarticleids", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putString("brokenid", articleId);
                    edit.commit();
                    setResult(0, mIntent);
                    finish();
                    return;
                }

                // 去除当前文章
                if (o.getOtherList() != null && o.getOtherList().size() > 0) {
                    // The current article is removed from the related list by id, at most once, so
                    // it does not list itself.
                    for (int i = 0; i < o.getOtherList().size(); i++) {
                        if (TextUtils.equals(articleId, o.getOtherList().get(i).getArticleId())) {
                            o.getOtherList().remove(i);
                            break;
                        }
                    }
                }

                // articleDetail is set before the click handlers below read it; onClick treats a
                // null value as not yet loaded.
                articleDetail = o;

                exceptionLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                noNetLayout.setVisibility(View.GONE);

                playCountView.setText(String.format("播放量%s次", o.getReadCount()));
                createTimeView.setText(DateUtils.formatDayString(o.getCreatetime()));
                prideCountView.setText(String.format("%s赞", o.getPrideCount()));
                titleView.setText(o.getTitle());

                // The default avatar is the same for every author type. Type 1 fills the group and
                // organisation names and opens the doctor screen by class name; type 2 shows a
                // fixed label; type 3 shows the name and opens the organisation screen; other
                // types keep the layout's text and get no click.
                int imageResId = R.drawable.yb_default_doctor;
                if (o.getAuthorType() == 1) {// 医生
                    imageResId = R.drawable.yb_default_doctor;
                    groupNameView.setText(o.getAuthorName());
                    orgNameView.setText(o.getOrgName());
                    authorLayout.setBackgroundResource(R.drawable.yb_white_bg_list_selector);
                    authorLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String authorId = articleDetail.getAuthorId();
                            Intent intent = new Intent();
                            intent.setClassName(BaseApplication.getInstance(), "com.zenvator.doctor.ui.contacts.DoctorInfoActivity");
                            intent.putExtra("uid", authorId);
                            intent.putExtra("name", articleDetail.getAuthorName());
                            startActivity(intent);
                        }
                    });

                } else if (o.getAuthorType() == 2) {// 责任编辑
                    authorNameView.setText("责任编辑");
                } else if (o.getAuthorType() == 3) {// 机构
                    authorNameView.setText(articleDetail.getAuthorName());
                    authorLayout.setBackgroundResource(R.drawable.yb_white_bg_list_selector);
                    authorLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent();
                            String authorId = articleDetail.getAuthorId();
                            intent.setClassName(BaseApplication.getInstance(), "com.zenvator.doctor.ui.org.OrgDetailActivity");
                            intent.putExtra("orgId", authorId);
                            intent.putExtra("name", articleDetail.getAuthorName());
                            startActivity(intent);
                        }
                    });

                }
                ImageLoader.display(avatarView, o.getAvatar(), imageResId);
                ImageLoader.display(placeholderView, o.getBigPicture(), R.drawable.edu_default_article_image);
                descView.setText(String.format("简介:  %s", o.getDescription()));

                // The video id is the article's content field; an empty value makes prepareVideo
                // show the error layer.
                videoId = o.getContent();

                // Completes the share address from initData with this article's id.
                shareUrl = shareUrl + o.getArticleId();

                String count = o.getCommentCount();

                // Any nonzero isStore counts as collected and sets both the toolbar background and
                // the popup entry to match.
                collected = Integer.valueOf(o.getIsStore()) != 0;
                if (collected) {
                    collectView.setBackgroundResource(R.drawable.edu_collect_article_pressed);

                    Drawable drawableCollect = getResources().getDrawable(R.drawable.edu_shoucang_selected);
                    drawableCollect.setBounds(0, 0, drawableCollect.getIntrinsicWidth(), drawableCollect.getIntrinsicHeight());
                    collectActionView.setCompoundDrawables(null, drawableCollect, null, null);
                    collectActionView.setText("已收藏");
                } else {
                    collectView.setBackgroundResource(R.drawable.edu_collect_article_nomal);
                    Drawable drawableCollect = getResources().getDrawable(R.drawable.edu_shoucang_nomal);
                    drawableCollect.setBounds(0, 0, drawableCollect.getIntrinsicWidth(), drawableCollect.getIntrinsicHeight());
                    collectActionView.setCompoundDrawables(null, drawableCollect, null, null);
                    collectActionView.setText("收藏");
                }

                // A missing, empty or zero count hides the badge but stores "0", which
                // onActivityResult later increments; after the first posted comment the badge
                // shows 1.
                if (TextUtils.isEmpty(count) || count == null || Integer.valueOf(count) == 0) {
                    commentCountView.setVisibility(View.INVISIBLE);
                    commentCountView.setText("0");
                } else {
                    commentCountView.setVisibility(View.VISIBLE);
                    commentCountView.setText(count);
                }

                // Divider and toolbar in the header show only when related articles remain after
                // the current one was removed.
                if (o.getOtherList() == null || o.getOtherList().size() == 0) {
                    divider.setVisibility(View.GONE);
                    toolbarLayout.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                    toolbarLayout.setVisibility(View.VISIBLE);
                }

                commentListView.setDividerHeight(1);
                // The footer is shown when there are no comments and removed when there are;
                // onActivityResult also removes it after a posted comment.
                if (o.getCommentList() == null || o.getCommentList().size() == 0) {
                    commentListView.addFooterView(footerView);
                } else {
                    commentListView.removeFooterView(footerView);
                }
                // The adapter wraps the whole detail; listener positions index articleDetail's
                // commentList and otherList, read from the field at click time.
                commentAdapter = new ArticleDetailAdapter(appContext, o);
                commentListView.setAdapter(commentAdapter);

                commentAdapter.setOnPrideClickListener(new ArticleDetailAdapter.OnPrideClickListener() {
                    @Override
                    public void onPrideClick(int aPosition) {
                        String commentId = articleDetail.getCommentList().get(aPosition).getCommentId();
                        praiseComment(commentId);
                    }
                });

                // 条目监听
                commentAdapter.setOnItemClickListener(new ArticleDetailAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int aPosition) {
                        Intent intent = new Intent(appContext, EduVideoActivity.class);
                        intent.putExtra("id", articleDetail.getOtherList().get(aPosition).getArticleId());
                        startActivity(intent);
                    }
                });

                // Credentials are requested with a progress indicator only after the article is on
                // screen.
                loadVideoSts(true);

            }

            @Override
            public void onFailure(String s, String s1, int errorCode) {

                // On failure the overlay shows the exception layer with its refresh icon;
                // errorCode 2002 also runs the same closing steps as a status of 0.
                showToast(s1);

                netStatusLayout.setVisibility(View.VISIBLE);
                exceptionLayout.setVisibility(View.VISIBLE);
                netLayout.setVisibility(View.GONE);

                if (errorCode == 2002) {// 文章已经删除
                    sendStoreStatusBroadcast();
                    sendArticleModifyBroadcast();
                    Intent mIntent = new Intent();
                    SharedPreferences sharedPreferences = appContext.getSharedPreferences("downarticleids", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putString("brokenid", articleId);
                    edit.commit();
                    setResult(0, mIntent);
                    finish();
                }

            }
        });
    }

    /**
     * Requests temporary credentials for the player; aProgress controls the progress indicator and
     * is false after completion. Success creates a fresh AliyunVidSts, keeps the credentials and
     * calls prepareVideo; failure shows the error layer.
     */
    private void loadVideoSts(boolean aProgress) {
        RadioCredentialRequest request = new RadioCredentialRequest(this);
        request.setCallback(new ApiCallbacks.ResultCallback<CredentialInfo>() {
            @Override
            public void onSuccess(String s, String s1, CredentialInfo o) {
                netStatusLayout.setVisibility(View.GONE);

                // 阿里云视频Sts
                vidSts = new AliyunVidSts();

                videoAuthInfo = o;

                // The placeholder is shown again so it covers the surface until the next first
                // frame hides it.
                placeholderView.setVisibility(View.VISIBLE);

                prepareVideo();

            }

            @Override
            public void onFailure(String s, String s1, int i) {
                showToast(s1);
                showError();
            }
        });
        request.executeWithProgress(aProgress);
    }
    /**
     * Handles rotation: the overlay is shown again and, only in the playing state with no network
     * layer or loading view, scheduled to hide after 3000 ms.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        controlLayout.setVisibility(View.VISIBLE);

        if (netStatusLayout.getVisibility() != View.VISIBLE
                && loadingLayout.getVisibility() != View.VISIBLE
                && playView.getVisibility() == View.VISIBLE
                && pauseView.getVisibility() != View.VISIBLE) { // waiting for hide
            hideHandler.removeMessages(0);
            hideHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    controlLayout.setVisibility(View.INVISIBLE);
                }
            }, 3000);

        }

        // Portrait shows the details below the video and the portrait bar; landscape hides
        // contentFrame, leaving only the video area with the landscape title bar.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            contentFrame.setVisibility(View.VISIBLE);

            landscapeLayout.setVisibility(View.GONE);
            portraitLayout.setVisibility(View.VISIBLE);

            exitButton.setBackgroundResource(R.drawable.edu_video_exit_fullscreen_control);

        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            contentFrame.setVisibility(View.GONE);

            landscapeLayout.setVisibility(View.VISIBLE);
            portraitLayout.setVisibility(View.GONE);

            exitButton.setBackgroundResource(R.drawable.edu_video_fullscreen_control);
        }
    }

    /**
     * 准备视频
     */
    private void prepareVideo() {
        // All four inputs are required: credentials and vidSts come from loadVideoSts and videoId
        // from loadArticle; any missing one shows the error layer instead of preparing.
        if (videoAuthInfo == null || videoId == null || TextUtils.isEmpty(videoId) || vidSts == null) {
            showError();
            return;
        }

        exceptionLayout.setVisibility(View.GONE);

        // 阿里云视频Sts
        vidSts.setVid(videoId);
        // The credential fields are copied onto vidSts on every call, so a retry uses the latest
        // credentials from loadVideoSts.
        vidSts.setAcId(videoAuthInfo.getAccessKeyId());
        vidSts.setAkSceret(videoAuthInfo.getAccessKeySecret());
        vidSts.setSecurityToken(videoAuthInfo.getSecurityToken());

        // prepareAsync returns at once; onPrepared later replaces the loading view shown here with
        // paused controls.
        player.prepareAsync(vidSts);

        showLoading();

    }

    /**
     *  播放的状态
     */
    private boolean prepared;
    /**
     * True from the start of a seek bar drag until onSeekComplete or onCompletion; updateProgress
     * does nothing while it is set.
     */
    private boolean seeking;
    /**
     * Container of the article details, hidden in landscape by onConfigurationChanged.
     */
    private FrameLayout contentFrame;
    /**
     * Player state sampled by onClick after its article and credential checks pass, null before
     * the first such click.
     */
    private IAliyunVodPlayer.PlayerState playerState = null;
    /**
     * Set when the user starts playback from the network layer and cleared on completion;
     * resumeOnNetwork uses it to choose between resuming and showing that layer.
     */
    private boolean playedByUser = false;

    /**
     * 发表评论、给猴币前检查用户状态
     */
    private boolean checkUserStatus() {
        // Statuses 0, 1 and 3 call MessageCard.show, 9 offers a dialog leading to certification, 8
        // and 10 show a single-button notice; each of these returns false, and any other value
        // returns true.
        String status = getUserManager().getUserValue("userStatus");
        if ("0".equals(status) || "1".equals(status) || "3".equals(status)) {
            // 完善资料
            try {
                // MessageCard is loaded by name and show(Context, boolean) is invoked
                // reflectively; any exception is printed and the method still returns false.
                Class<?> clasz = Class.forName("com.zenvator.doctor.widget.MessageCard");
                Method method = clasz.getMethod("show", Context.class, boolean.class);
                method.invoke(clasz, this, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("9".equals(status)) {
            MessageDialog.showDialog(this, getString(R.string.yb_tips),
                    getString(R.string.edu_no_certification_note_dialog_content),
                    getString(R.string.edu_no_certification),
                    getString(R.string.edu_go_certification),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button opens the certification screen by class
                            // name; the negative one just closes the dialog.
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    Intent intent = new Intent();
                                    intent.setClassName(BaseApplication.getInstance(), "com.zenvator.doctor.ui.register.ProfessionalCertificationActivity");
                                    startActivity(intent);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                        }
                    }
            );
        } else if ("8".equals(status)) {
            MessageDialog.showSingleButton(this, getString(R.string.yb_tips),
                    getString(R.string.edu_no_auditing_note_dialog_content),
                    getString(R.string.yb_know_the), null);
        } else if ("10".equals(status)) {
            MessageDialog.showSingleButton(this, getString(R.string.yb_tips),
                    getString(R.string.edu_certificating_note_dialog_content),
                    getString(R.string.yb_know_the), null);

        } else {
            return true;
        }
        return false;

    }

    /**
     * 加载评论
     */
    private void loadComments() {

        // The paging key is the last loaded comment's id and creation time; with no comments both
        // are sent as empty strings.
        int size = articleDetail.getCommentList() == null ? 0 : articleDetail.getCommentList().size();
        String commentId = "";
        String createtime = "";
        if (size > 0) {
            commentId = articleDetail.getCommentList().get(size - 1).getCommentId();
            createtime = articleDetail.getCommentList().get(size - 1).getCreatetime();
        }
        Map<String, String> param = new HashMap<>();
        param.put("articleId", articleId);
        param.put("commentId", commentId);
        param.put("createtime", createtime);
        CommentListRequest request = new CommentListRequest(this);
        request.setParams(param);
        request.setShowLoading(true);
        request.execute(new ApiCallbacks.ResultCallback<CommentListResult>() {
            @Override
            public void onSuccess(String s, String s1, CommentListResult o) {

                // New comments are appended in server order after the existing ones; an empty page
                // shows a toast instead.
                if (o.getList() != null && o.getList().size() > 0) {
                    if (articleDetail == null) {
                        articleDetail = new ArticleDetail();
                    } else {
                        // A null list is replaced by a new one, which setCommentList then stores.
                        List<ArticleDetail.Comment> commentList = articleDetail.getCommentList();
                        if (commentList == null) {
                            commentList = new ArrayList<>();
                        }

                        for (int i = 0; i < o.getList().size(); i++) {
                            ArticleDetail.Comment comment = new ArticleDetail.Comment();
                            comment.setContent(o.getList().get(i).getContent());
                            comment.setAvatar(o.getList().get(i).getAvatar());
                            comment.setUserName(o.getList().get(i).getUserName());
                            comment.setPrideCount(o.getList().get(i).getPrideCount());
                            comment.setCreatetime(o.getList().get(i).getCommentTime());
                            comment.setCommentId(o.getList().get(i).getCommentId());
                            comment.setUserType(o.getList().get(i).getUserType());
                            comment.setUserId(o.getList().get(i).getUserId());
                            commentList.add(comment);
                        }

                        articleDetail.setCommentList(commentList);

                        // The adapter is rebuilt on the grown detail, carrying over the like
                        // states so liked comments stay marked, and both listeners are set again
                        // on the new adapter.
                        commentPrideStates = commentAdapter.getPrideStates();
                        commentAdapter = new ArticleDetailAdapter(appContext, articleDetail);
                        commentAdapter.setPrideStates(commentPrideStates);
                        commentListView.setAdapter(commentAdapter);
                        commentAdapter.setOnPrideClickListener(new ArticleDetailAdapter.OnPrideClickListener() {
                            @Override
                            public void onPrideClick(int aPosition) {
                                String commentId = articleDetail.getCommentList().get(aPosition).getCommentId();
                                praiseComment(commentId);
                            }
                        });

                        // 条目监听
                        commentAdapter.setOnItemClickListener(new ArticleDetailAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(int aPosition) {
                                Intent intent = new Intent(appContext, EduVideoActivity.class);
                                intent.putExtra("id", articleDetail.getOtherList().get(aPosition).getArticleId());
                                startActivity(intent);
                            }
                        });


                    }
                } else {
                    showToast("没有更多评论");
                }
                // setResultSize receives this page's size, 0 when the page is missing.
                if (o.getList() != null) {
                    commentListView.setResultSize(o.getList().size());
                } else {
                    commentListView.setResultSize(0);
                }
            }

            @Override
            public void onFailure(String s, String s1, int i) {
                showToast(s1);
            }
        });
        // After the request finishes, the list's loading state is ended.
        request.setOnPostRequestListener(new ApiCallbacks.PostRequestListener() {
            @Override
            public void onFinish() {
                commentListView.finishLoading();

            }
        });
    }

    // 加载更多
    @Override
    public void onLoadMore() {
        // Called by the refresh list for more comments; without a network only a toast appears.
        if (NetworkUtils.isNetworkAvailable(this)) {// 有网络
            loadComments();
        } else {
            showToast(getResources().getString(R.string.edunet_unavaliable));
        }
    }


    /**
     * 收藏
     */
    private void storeArticle() {
        // Marks the article as collected on the server; only on success does collected flip and
        // both the toolbar background and the popup entry switch to the selected drawables,
        // matching loadArticle.
        CollectRequest request = new CollectRequest(this);
        request.setArticleId(articleId);
        request.setShowLoading(true);
        request.execute(new ApiCallbacks.ResultCallback<String>() {
            @Override
            public void onSuccess(String s, String s1, String o) {
                showToast(getString(R.string.edu_store_success));
                collected = true;

                Drawable drawableCollect = getResources().getDrawable(R.drawable.edu_collect_article_pressed);
                collectView.setBackground(drawableCollect);

                Drawable actionDrawableCollect = getResources().getDrawable(R.drawable.edu_shoucang_selected);
                actionDrawableCollect.setBounds(0, 0, actionDrawableCollect.getIntrinsicWidth(), actionDrawableCollect.getIntrinsicHeight());
                collectActionView.setCompoundDrawables(null, actionDrawableCollect, null, null);
                collectActionView.setText("已收藏");

            }

            @Override
            public void onFailure(String s, String s1, int i) {
                showToast(s1);
            }
        });
    }

    /**
     * 取消收藏
     */
    private void unstoreArticle() {
        // Reverse of storeArticle: only on success does collected clear and both views return to
        // the normal drawables and the plain label.
        CollectCancelRequest request = new CollectCancelRequest(this);
        request.setArticleId(articleId);
        request.setShowLoading(true);
        request.execute(new ApiCallbacks.ResultCallback<String>() {
            @Override
            public void onSuccess(String s, String s1, String o) {
                showToast(getString(R.string.edu_store_cancel_success));
                collected = false;

                Drawable drawableCollect = getResources().getDrawable(R.drawable.edu_collect_article_nomal);
                collectView.setBackground(drawableCollect);

                Drawable actionDrawableCollect = getResources().getDrawable(R.drawable.edu_shoucang_nomal);
                actionDrawableCollect.setBounds(0, 0, actionDrawableCollect.getIntrinsicWidth(), actionDrawableCollect.getIntrinsicHeight());
                collectActionView.setCompoundDrawables(null, actionDrawableCollect, null, null);
                collectActionView.setText("收藏");

            }

            @Override
            public void onFailure(String s, String s1, int i) {
                showToast(s1);
            }
        });
    }

    /**
     * 给文章点赞
     */
    private void praiseArticle() {
        ArticlePrideRequest request = new ArticlePrideRequest(this);
        request.setArticleId(articleId);
        request.setShowLoading(true);
        request.execute(new ApiCallbacks.ResultCallback<LikeResponse>() {
            @Override
            public void onSuccess(String s, String s1, LikeResponse o) {
                // The new count is parsed from the label, not the response: for "12赞" the text
                // before 赞 is 12, so the label becomes "13已赞". This needs the "%s赞" format written
                // by loadArticle.
                String pride_count = prideCountView.getText().toString().trim();
                int end = pride_count.indexOf("赞");
                String count = prideCountView.getText().toString().trim().substring(0, end);
                int prideCount = Integer.valueOf(count);
                prideCount += 1;
                prideCountView.setText(String.format("%d已赞", prideCount));

                // The icon shows the pressed drawable, and prided makes later taps show a toast
                // instead of a request.
                prideIcon.setBackgroundResource(R.drawable.edu_pride_pressed);

                prided = true;

            }

            @Override
            public void onFailure(String s, String s1, int i) {
                showToast(s1);
            }
        });
    }
    /**
     * 发表评论返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles request 100 from the comment screen; only result code 200 with data counts as a
        // posted comment, read from the EduPublicArticleComment extra.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == 200) {
            if (data != null) {
                CommentModel commentInfo = (CommentModel) data.getSerializableExtra("EduPublicArticleComment");
                if (articleDetail == null) {
                    articleDetail = new ArticleDetail();
                } else {
                    List<ArticleDetail.Comment> commentList = articleDetail.getCommentList();
                    if (commentList == null) {
                        commentList = new ArrayList<>();
                    }
                    ArticleDetail.Comment comment = new ArticleDetail.Comment();
                    comment.setContent(commentInfo.getContent());
                    comment.setAvatar(commentInfo.getAvatar());
                    comment.setUserName(commentInfo.getUserName());
                    comment.setPrideCount(commentInfo.getPrideCount());
                    comment.setCreatetime(commentInfo.getCommentTime());
                    comment.setCommentId(commentInfo.getCommentId());
                    comment.setUserType(commentInfo.getUserType());
                    comment.setUserId(commentInfo.getUserId());
                    // The new comment goes first, before older ones, and the adapter is rebuilt
                    // keeping like states, as in loadComments.
                    commentList.add(0, comment);

                    articleDetail.setCommentList(commentList);
                    commentPrideStates = commentAdapter.getPrideStates();
                    commentAdapter = new ArticleDetailAdapter(appContext, articleDetail);
                    commentAdapter.setPrideStates(commentPrideStates);
                    commentListView.setAdapter(commentAdapter);

                    commentAdapter.setOnPrideClickListener(new ArticleDetailAdapter.OnPrideClickListener() {
                        @Override
                        public void onPrideClick(int aPosition) {
                            String commentId = articleDetail.getCommentList().get(aPosition).getCommentId();
                            praiseComment(commentId);
                        }
                    });

                    // 条目监听
                    commentAdapter.setOnItemClickListener(new ArticleDetailAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int aPosition) {
                            Intent intent = new Intent(appContext, EduVideoActivity.class);
                            intent.putExtra("id", articleDetail.getOtherList().get(aPosition).getArticleId());
                            startActivity(intent);
                        }
                    });
                }
                // Counts are taken after the insert; the list scrolls to otherList size + 2 as the
                // comment badge click does, and setResultSize gets the comment total.
                int oCount = articleDetail.getOtherList() == null ? 0 : articleDetail.getOtherList().size();
                int cCount = articleDetail.getCommentList() == null ? 0 : articleDetail.getCommentList().size();

                commentListView.removeFooterView(footerView);
                commentListView.setDividerHeight(1);

                commentCountView.setVisibility(View.VISIBLE);

                int commentCount = 0;
                // The badge holds a plain number, "0" when loadArticle hid it, so it can be
                // incremented; 4 becomes 5.
                if (!TextUtils.isEmpty(commentCountView.getText()) && commentCountView.getText() != null) {
                    commentCount = Integer.valueOf(commentCountView.getText().toString());
                }

                commentCount += 1;
                commentCountView.setText(String.valueOf(commentCount));

                commentListView.setSelection(oCount + 2);
                commentListView.setResultSize(cCount);
            }
        }
    }

    /**
     * 给文章评论点赞
     */
    private void praiseComment(final String commentId) {
        // Like states live in the adapter map keyed by comment id; a true entry blocks a second
        // request, and success marks the id true and redraws the list.
        Map<String, Boolean> statues = commentAdapter.getPrideStates();
        if (statues.containsKey(commentId) && statues.get(commentId)) {
            showToast("已赞过");
            return;
        }
        CommentPrideRequest request = new CommentPrideRequest(this);
        request.setCommentId(commentId);
        request.setShowLoading(true);
        request.execute(new ApiCallbacks.ResultCallback<CommentPrideResult>() {
            @Override
            public void onSuccess(String s, String s1, CommentPrideResult o) {

                Map<String, Boolean> states = commentAdapter.getPrideStates();
                states.put(commentId, true);
                commentAdapter.setPrideStates(states);
                commentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String s, String s1, int i) {
                showToast(s1);
            }
        });
        // The list's loading state is also ended after a comment like request.
        request.setOnPostRequestListener(new ApiCallbacks.PostRequestListener() {
            @Override
            public void onFinish() {
                commentListView.finishLoading();

            }
        });
    }
    @Override
    protected void onDestroy() {
        // The player is stopped and released, then the progress loop is cancelled and its handler
        // dropped; network monitoring and the call listener end as well.
        player.stop();
        player.release();
        cancelProgress();
        progressHandler = null;

        networkMonitor.stop();

        stopListenPhoneState();

        super.onDestroy();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The full-screen controller is bound again each time the activity becomes visible.
        fullScreenController.bind(this);

        // With a prepared player that is not paused, the controls follow whether it is actually
        // playing.
        controlLayout.setVisibility(View.VISIBLE);
        if (prepared && !paused) {
            if (player.isPlaying()) {
                showPlayingControls();
                player.start();
            } else {
                showPausedControls();
                player.pause();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen marks it paused and shows paused controls; a prepared player is
        // paused, otherwise the full-screen controller is disabled.
        paused = true;
        showPausedControls();
        if (prepared) {
            player.pause();
        }else {
            fullScreenController.disable();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves full screen in landscape and closes the screen otherwise, like the
        // edu_iv_back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                fullScreenController.exitFullScreen();
            } else {
                finish();
            }
        }
        return false;
    }

    /**
     * 发送文章内容发生变化广播
     */
    private void sendArticleModifyBroadcast() {
        // Sent with only an action string and no extras when the loaded article is reported
        // deleted.
        Intent intent = new Intent();
        intent.setAction("ARTICLE_MODIFY_BROADCAST_ACTION");
        sendBroadcast(intent);
    }

    /**
     * 发送文章收藏状态发生变化广播
     */
    private void sendStoreStatusBroadcast() {
        // Sent alongside the modify broadcast, also with only an action string, when the article
        // is reported deleted.
        Intent intent = new Intent();
        intent.setAction("ARTICLE_STORE_STATU_MODIFY_BROADCAST");
        sendBroadcast(intent);
    }

    /**
     * 显示正播放的控制界面
     */
    private void showPlayingControls() {
        // Playing state: play icon visible, pause icon gone. Other code checks playView's
        // visibility to detect this state, for example the overlay tap and the auto-hide checks.
        controlLayout.setVisibility(View.VISIBLE);
        netStatusLayout.setVisibility(View.GONE);
        videoControlLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        playView.setVisibility(View.VISIBLE);
        pauseView.setVisibility(View.GONE);
    }

    /**
     * 显示暂停状态的控制界面
     */
    private void showPausedControls() {
        // Paused state: the reverse icon pair, with the network layer and loading view hidden.
        controlLayout.setVisibility(View.VISIBLE);
        netStatusLayout.setVisibility(View.GONE);
        videoControlLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        playView.setVisibility(View.GONE);
        pauseView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示加载时界面
     */
    private void showLoading() {
        // Loading state: the icon area gives way to the loading view; netStatusLayout is left as
        // it is.
        controlLayout.setVisibility(View.VISIBLE);
        videoControlLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingPercentView.setText("加载中...");
    }
    /**
     * 播放错误
     */
    private void showError() {
        // Error state: the exception layer is shown inside the network layer with netLayout
        // hidden; the toast appears only when the network is down.
        controlLayout.setVisibility(View.VISIBLE);
        netStatusLayout.setVisibility(View.VISIBLE);
        exceptionLayout.setVisibility(View.VISIBLE);
        netLayout.setVisibility(View.GONE);
        if (!NetworkUtils.isNetworkAvailable(appContext)) {
            showErrorToast(getResources().getString(R.string.yb_net_connect_failure_toast));
        }
    }
    /**
     * Forwards NetworkMonitor events to the activity through a WeakReference, dropping them once
     * the activity is gone.
     */
    private static class VideoControlCallback implements NetworkMonitor.NetworkListener {

        private WeakReference<EduVideoActivity> activityRef;

        public VideoControlCallback(EduVideoActivity aActivity) {
            activityRef = new WeakReference<>(aActivity);
        }

        @Override
        public void onNetworkPlay() {
            EduVideoActivity activity = activityRef.get();
            if (activity != null) {
                activity.resumeOnNetwork();
            }
        }

        @Override
        public void onNetworkPause() {
            EduVideoActivity activity = activityRef.get();
            if (activity != null) {
                activity.hideNetStatus();
            }
        }

        @Override
        public void onNetworkError() {
            EduVideoActivity activity = activityRef.get();
            if (activity != null) {
                activity.showNoNetwork(true);
            }
        }
    }

    /**
     * 网络状态变化时更新控制界面
     */
    private void resumeOnNetwork() {
        // After the user has started playback, the controls and player follow paused. Before that,
        // the network layer with its play icon is shown and a prepared or playing player is
        // paused, so playback waits for the tap.
        controlLayout.setVisibility(View.VISIBLE);
        if (playedByUser) {
            netStatusLayout.setVisibility(View.GONE);
            videoControlLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);

            if (paused) {
                playView.setVisibility(View.GONE);
                pauseView.setVisibility(View.VISIBLE);
                player.pause();
            } else {
                playView.setVisibility(View.VISIBLE);
                pauseView.setVisibility(View.GONE);
                player.start();
            }
        } else {
            netStatusLayout.setVisibility(View.VISIBLE);
            exceptionLayout.setVisibility(View.GONE);
            netLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            noNetLayout.setVisibility(View.GONE);

            if (prepared || player.isPlaying()) {
                player.pause();
            }
        }
    }
    /**
     * 隐藏网络状态
     */
    private void hideNetStatus() {
        // Acts only when the network layer is visible: it is hidden and, for a prepared player
        // that is not paused, the controls follow isPlaying.
        controlLayout.setVisibility(View.VISIBLE);
        if (netStatusLayout.getVisibility() == View.VISIBLE) {
            netStatusLayout.setVisibility(View.GONE);
            if (prepared && !paused) {
                if (player.isPlaying()) {
                    showPlayingControls();
                    player.start();
                } else {
                    showPausedControls();
                    player.pause();
                }
            }
        }
    }

    /**
     * 显示没有网络
     */
    private void showNoNetwork(boolean aNotify) {
        // aNotify adds a toast when offline. Without a video id the content is swapped for the
        // no-network layout, whose tap reloads the article; with one, the details stay and a
        // prepared or playing player is paused.
        if (aNotify && !NetworkUtils.isNetworkAvailable(appContext)) {
            showErrorToast(getResources().getString(R.string.yb_net_connect_failure_toast));
        }

        showError();

        if ((videoId == null || TextUtils.isEmpty(videoId))) {
            contentLayout.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
        } else {
            if (prepared || player.isPlaying()) {
                player.pause();
            }
        }
    }
    /**
     * Currently registered call listener, or null.
     */
    private PhoneCallListener phoneCallListener;

    // 电话话状态监听
    private void listenPhoneState() {
        Context context = this;

        // Any earlier listener is removed first, so repeated first-frame events, as after a
        // replay, leave one listener registered.
        stopListenPhoneState();

        PhoneCallListener phoneStateListener = new PhoneCallListener(context, player);

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // The field is set only when a TelephonyManager exists, and stopListenPhoneState
            // relies on it to know what to unregister.
            phoneCallListener = phoneStateListener;
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    private void stopListenPhoneState() {
        // LISTEN_NONE unregisters the stored listener, and the field is cleared so a second call
        // returns early.
        if (phoneCallListener == null) {
            return;
        }
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
        }
        phoneCallListener = null;
    }


    /**
     * 电话话状态监听
     */
    public class PhoneCallListener extends PhoneStateListener {

        /**
         * Activity whose paused controls are shown when a call rings or is taken.
         */
        EduVideoActivity activity;

        AliyunVodPlayer player;

        public PhoneCallListener(Context context, AliyunVodPlayer player) {
            // The context is cast here, so it must be an EduVideoActivity; listenPhoneState passes
            // this.
            activity = (EduVideoActivity) context;
            this.player = player;
        }

        @Override
        public void onServiceStateChanged(ServiceState status) {
            super.onServiceStateChanged(status);
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Ringing and off-hook both pause the player and show paused controls; returning to
            // idle does not resume, and the paused flag is left unchanged.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:

                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    player.pause();
                    activity.showPausedControls();
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    player.pause();
                    activity.showPausedControls();
                    break;
                default:
                    break;

            }
        }
    }

}
