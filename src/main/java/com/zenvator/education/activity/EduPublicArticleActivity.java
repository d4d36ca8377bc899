/*
 * Runs the screen for writing, editing, saving as a draft, publishing and deleting an article that
 * has a title, an optional cover image and a rich-text body. Images and the body's full HTML are
 * uploaded to an OSS bucket first, and the server requests then carry only the resulting object
 * key and URLs. OSS callbacks post numbered messages to the handler, which touches the views. A
 * successful body upload (message 278) sends either the draft request or the publish request,
 * chosen by the static articleState; addType then decides inside those requests whether to
 * validate and whether to leave the screen. Opening an existing article loads its details,
 * downloads its body from OSS and records baseline title, body and classification; isEdited, set
 * when the user changes any of these, decides whether leaving triggers an automatic draft save.
 */
package com.zenvator.education.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.zenvator.config.AppConfig;
import com.zenvator.http.ApiCallbacks;
import com.zenvator.education.R;
import com.zenvator.education.adapter.ColorGridAdapter;
import com.zenvator.education.bean.ArticleClassifyData;
import com.zenvator.education.bean.ArticleDetailResponse;
import com.zenvator.education.bean.DeleteArticleResponse;
import com.zenvator.education.bean.PublishArticleResponse;
import com.zenvator.education.request.ArticleDeleteRequest;
import com.zenvator.education.request.ArticleDetailRequest;
import com.zenvator.education.request.PublishArticleRequest;
import com.zenvator.education.request.SaveDraftRequest;
import com.zenvator.education.utils.DensityUtils;
import com.zenvator.education.utils.DensityUtils2;
import com.zenvator.education.utils.HtmlUtils;
import com.zenvator.education.utils.ImageCompressor;
import com.zenvator.education.utils.KeyboardHeightHelper;
import com.zenvator.education.utils.KeyboardUtils;
import com.zenvator.education.utils.NetworkUtils;
import com.zenvator.education.utils.TimeFormatter;
import com.zenvator.education.view.ActionSheet;
import com.zenvator.education.view.EduRichEditor;
import com.zenvator.education.view.InputDialog;
import com.zenvator.utils.ImageLoader;
import com.zenvator.utils.Md5Utils;
import com.zenvator.widget.ContainsEmojiEditText;
import com.zenvator.widget.LoadingDialog;
import com.zenvator.widget.OnItemCheckListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONArray;

/**
 * Editor activity. initViews binds the views and then positions the title buttons, and initData
 * reads the intent extras, builds the OSS client and may start loading an article, so it needs
 * those views already bound. The fields isEdited, articleState, addType, fromCauseActivity and
 * isExiting together decide what a back press or an action-sheet choice does.
 */
public class EduPublicArticleActivity extends EducationActivity implements View.OnClickListener {

    /**
     * Read by buildArticleParams to decide whether to validate, sent to the server as the addType
     * parameter, and checked again in both request callbacks to choose between leaving the screen
     * and staying on it as a saved draft.
     */
    private int addType = 1;     //文章提交状态 1为发布，2为保存草稿
    private Context context;
    /**
     * Null for a new article. It is set from the intent, or after the first draft save through the
     * publish request from the server response. It is sent with every save and used by the delete
     * entry.
     */
    private String articleId;
    private String title = ""; //标题
    /**
     * Replaced by a freshly hashed key on every submit, so each save uploads a new object instead
     * of writing over the key that fillArticle loaded.
     */
    private String contentPath;   //正文在OSS上的存储路径
    /**
     * Complete HTML document uploaded to OSS as the body. While articleState is not 1 it is
     * rebuilt from the template on every text change; when articleState is 1 it is taken from the
     * editor's getHtml at submit time.
     */
    private String htmlContent;
    /**
     * The editor's own markup, with &nbsp; turned into spaces when it arrives from a text change.
     * Used for the publish check, the word count and the description; it is not uploaded itself.
     */
    private String contentHtml;
    /**
     * An empty string means no cover. It is sent to the server as bigPicture.
     */
    private String coverUrl="";  //封面链接

    private Button backButton,classifyButton,moreButton; //顶部左、右按钮
    private ImageView coverImage; //封面图片
    private TextView coverHintText;
    private FrameLayout faceLayout;
    private RelativeLayout faceImgLayout,fontColorLayout;
    private ImageView faceImgSelect,faceImgReset;
    private ContainsEmojiEditText titleEditText;
    private EduRichEditor contentEditor;
    /**
     * Queue of local paths returned by the image picker. Each finished upload removes the head and
     * starts the next from the new head, and the handler dismisses the progress dialog once the
     * queue is empty.
     */
    private ArrayList<String> selectedImages;
    private ImageView boldIcon,underlineIcon,strikeIcon,linkIcon, colorIcon, imageIcon, keyboardIcon;   //功能按钮
    private ImageView backIcon,styleIcon;
    private LinearLayout rootLayout,fontStyleLayout,textStyleLayout;
    private ScrollView scrollView;
    /**
     * Bottom edge of the editor from the previous layout pass, kept so the scroll view can move by
     * exactly the amount the editor grew.
     */
    private int lastBottom;
    private View popupAnchor;
    private FrameLayout bottomLayout;

    private ColorGridAdapter colorAdapter;
    private GridView colorGrid;
    private OSS ossClient;
    /**
     * imageObjectKey holds the key of the image upload in progress and is read back in that
     * upload's success callback to build the public URL. ossBucket and ossEndpoint come from
     * splitting the edu_oss_port setting.
     */
    private String imageObjectKey, uploadedImageUrl, ossEndpoint,ossBucket;

    private KeyboardHeightHelper keyboardHelper;
    private ActionSheet.ActionSheetBuilder actionSheet;
    private ArticleClassifyData classifyData;
    /**
     * Toggle states of the toolbar. The bold, underline and strike flags are also overwritten by
     * the editor's style reports, so the icons follow the style at the cursor rather than only the
     * user's taps.
     */
    private boolean boldOn, underlineOn,strikeOn,colorPanelOn;
    private Button fontColorButton, backgroundColorButton, colorCleanButton;
    private AppConfig userSession;
    private String userId;
    /**
     * Baseline classification recorded when an article is loaded or saved. fillArticle hands it
     * the same list objects that classifyData gets.
     */
    private ArticleClassifyData savedClassifyData;
    //1：文章已存为草稿
    public static int articleState = 1;
    private ArticleDetailRequest loadArticleRequest;
    /**
     * Article passed in through the intent. It fills the screen without a detail request, but only
     * when fromCauseActivity is true.
     */
    private ArticleDetailResponse articleInfo;
    /**
     * Created on the first image upload and reused for later ones. The handler dismisses it once
     * the image queue drains.
     */
    private LoadingDialog uploadDialog;

    /**
     * Taken from the isEduArticleCauseActivity extra. While true, the title back button always
     * saves a draft, even with no edits. It is cleared after a successful draft save.
     */
    private boolean fromCauseActivity;

    //退出文章编辑标识
    public boolean isExiting = false;

    private String savedTitle="";      //打开文章的初始标题
    private String savedContent="";       //打开文章的初始内容
    /**
     * Turned on by non-empty title or body text that differs from its baseline, by cover changes,
     * by a classification result, or by opening with fromCauseActivity. Turned off when the
     * network is down at submit time, so the next back press leaves without trying to save again.
     */
    private boolean isEdited=false;  //是否有编辑过操作
    /**
     * Switched by the two mode buttons and read by the color grid listener at the moment a swatch
     * is tapped.
     */
    private boolean fontColorMode=true;  //true:设置字体颜色,false:背景颜色

    private SaveDraftRequest saveDraftRequest;
    private PublishArticleRequest publishRequest;
    private ArticleDeleteRequest deleteArticleRequest;

    @Override
    public int getLayoutId() {
        return R.layout.edu_activity_public_article;
    }

    @Override
    public void initViews() {
        setTitleWithBack("",true);
        // Kept as a field because the listeners, dialogs and request objects created later all
        // need a Context.
        context = this;

        backButton = (Button) findViewById(R.id.btnTitleBack);    //顶部按钮
        classifyButton = (Button) findViewById(R.id.btnAddImage);
        moreButton = (Button) findViewById(R.id.btnMore);

        coverImage = (ImageView) findViewById(R.id.iv_add_img);      //封面部分
        coverHintText = (TextView) findViewById(R.id.tv_hint_image);

        titleEditText = (ContainsEmojiEditText) findViewById(R.id.et_article_title);   //标题部分
        contentEditor = (EduRichEditor) findViewById(R.id.et_article_content);         //正文部分

        boldIcon = (ImageView) findViewById(R.id.iv_article_bold);
        underlineIcon = (ImageView) findViewById(R.id.iv_article_underline);
        strikeIcon = (ImageView) findViewById(R.id.iv_article_thought);
        linkIcon = (ImageView) findViewById(R.id.iv_article_link);
        colorIcon = (ImageView) findViewById(R.id.iv_article_color);
        imageIcon = (ImageView) findViewById(R.id.iv_article_img);
        keyboardIcon = (ImageView) findViewById(R.id.iv_article_keyboard);
        backIcon = (ImageView) findViewById(R.id.iv_article_back);
        styleIcon = (ImageView) findViewById(R.id.iv_article_style);

        fontStyleLayout = (LinearLayout) findViewById(R.id.ll_font_style);
        textStyleLayout = (LinearLayout) findViewById(R.id.ll_text_style);

        fontColorLayout = (RelativeLayout) findViewById(R.id.rl_font_color_layout);
        colorGrid = (GridView) findViewById(R.id.gv_article_color);
        fontColorButton = (Button) findViewById(R.id.btn_article_text_font_color);
        backgroundColorButton = (Button) findViewById(R.id.btn_article_text_background_color);
        colorCleanButton = (Button) findViewById(R.id.btn_article_color_clean);
        popupAnchor = findViewById(R.id.popu_anchor);    //未选分类时的红点提示

        faceImgLayout = (RelativeLayout)findViewById(R.id.rl_face_img_layout);
        faceImgSelect = (ImageView) findViewById(R.id.iv_face_img_select);
        faceImgReset = (ImageView) findViewById(R.id.iv_face_img_reset);
        faceLayout = (FrameLayout) findViewById(R.id.fl_face_layout);

        rootLayout = (LinearLayout) findViewById(R.id.activity_public_article);
        scrollView = (ScrollView) findViewById(R.id.sv_container);
        bottomLayout = (FrameLayout) findViewById(R.id.fl_bottom);

        // Must come after the findViewById calls above, because it sets layout params on
        // classifyButton, moreButton and popupAnchor.
        initTitleLayout();
    }

    @Override
    public void initTitleLayout() {
        // Both action buttons are 20dp squares aligned to the right edge and vertically centred.
        // The classify button sits 60dp from the right and the commit button 20dp, so a 20dp gap
        // separates them.
        RelativeLayout.LayoutParams rll1 = new RelativeLayout.LayoutParams(DensityUtils.dp2px(context,20),DensityUtils.dp2px(context,20));
        rll1.rightMargin = DensityUtils.dp2px(context,60);
        rll1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rll1.addRule(RelativeLayout.CENTER_VERTICAL);
        classifyButton.setLayoutParams(rll1);
        RelativeLayout.LayoutParams rll2 = new RelativeLayout.LayoutParams(DensityUtils.dp2px(context,20),DensityUtils.dp2px(context,20));
        rll2.rightMargin = DensityUtils.dp2px(context,20);
        rll2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rll2.addRule(RelativeLayout.CENTER_VERTICAL);
        moreButton.setLayoutParams(rll2);
        // The 6dp red dot is pinned 6dp below the top and 52dp from the right, which puts it in
        // the gap just right of the classify button, whose right edge is 60dp in.
        RelativeLayout.LayoutParams rll3 = new RelativeLayout.LayoutParams(DensityUtils.dp2px(context,6),DensityUtils.dp2px(context,6));
        rll3.rightMargin = DensityUtils.dp2px(context,52);
        rll3.topMargin = DensityUtils.dp2px(context,6);
        rll3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rll3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        popupAnchor.setLayoutParams(rll3);

    }

    @Override
    public void initData() {
        // Watches rootLayout so onKeyboardShow in initListeners can receive the keyboard height.
        keyboardHelper = new KeyboardHeightHelper(rootLayout);
        userSession = AppConfig.getInstance();
        // Mixed into the MD5 hashes that name uploaded body and image objects, so objects from
        // different users hashed at the same time get different keys.
        userId = userSession.getString("userId");
        moreButton.setBackgroundResource(R.drawable.edu_public_activity_article_commit_selector);
        classifyButton.setBackgroundResource(R.drawable.edu_public_activity_article_classify_selector);
        //popup背景设置为圆点
        popupAnchor.setBackgroundResource(R.drawable.edu_red_dot_shape);
        classifyButton.setVisibility(View.VISIBLE);
        moreButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        popupAnchor.setVisibility(View.VISIBLE);
        contentEditor.setEditorFontColor(R.color.black);
        contentEditor.setEditorFontSize(18);
        contentEditor.setPadding(10, 10, 10, 50);
        contentEditor.setPlaceholder("正文");

        // 36 preset colors, shown in the grid in this order. Each tap passes the string to
        // Color.parseColor, so entries must stay in a form it accepts, such as #RRGGBB.
        colorList = new ArrayList<>();
        this.colorList.add("#000000");
        this.colorList.add("#212121");
        this.colorList.add("#424242");
        this.colorList.add("#5e5e5e");
        this.colorList.add("#797979");
        this.colorList.add("#919191");
        this.colorList.add("#a9a9a9");
        this.colorList.add("#c0c0c0");
        this.colorList.add("#d5d5d5");
        this.colorList.add("#941100");
        this.colorList.add("#935100");
        this.colorList.add("#929000");
        this.colorList.add("#008e00");
        this.colorList.add("#009192");
        this.colorList.add("#005392");
        this.colorList.add("#011892");
        this.colorList.add("#521b92");
        this.colorList.add("#942092");
        this.colorList.add("#ff2600");
        this.colorList.add("#ff9300");
        this.colorList.add("#fefb00");
        this.colorList.add("#00f900");
        this.colorList.add("#00fcff");
        this.colorList.add("#0096ff");
        this.colorList.add("#0432ff");
        this.colorList.add("#9437ff");
        this.colorList.add("#ff40ff");
        this.colorList.add("#ff7d78");
        this.colorList.add("#ffd478");
        this.colorList.add("#fefc78");
        this.colorList.add("#72fa78");
        this.colorList.add("#73fdff");
        this.colorList.add("#75d5ff");
        this.colorList.add("#7980ff");
        this.colorList.add("#d783ff");
        this.colorList.add("#ff84ff");
        // A swatch tap applies the color to the text or to the text background, according to
        // fontColorMode at the moment of the tap; the button that switched the mode has no effect
        // on earlier text.
        colorAdapter = new ColorGridAdapter(context, new OnItemCheckListener<String>() {
            @Override
            public void onItemCheck(View view, String value) {
                if(fontColorMode){
                    contentEditor.setTextColor(Color.parseColor(value));
                }else{
                    contentEditor.setTextBackgroundColor(Color.parseColor(value));
                }
            }
        });
        colorAdapter.addAll(colorList);
        colorGrid.setAdapter(colorAdapter);

        // With no extras, fromCauseActivity defaults to false and articleInfo to null, which is
        // the path for a brand-new article.
        fromCauseActivity = getIntent().getBooleanExtra("isEduArticleCauseActivity", false);
        articleInfo = (ArticleDetailResponse) getIntent().getSerializableExtra("articleInfo");

        rootLayout.setFocusable(true);
        rootLayout.setFocusableInTouchMode(true);

        actionSheet = ActionSheet.createBuilder(context, f());
        // A missing state extra gives 0. Only state 1 adds a third entry, 删除, whose index 2 the
        // sheet listener in onClick maps to deleteArticle.
        articleState = getIntent().getIntExtra("state", 0);
        if (articleState == 1) {
            actionSheet.setOtherButtonTitles("存为草稿", "发布", "删除").setCancelButtonTitle("取消");
        } else {
            actionSheet.setOtherButtonTitles("存为草稿", "发布").setCancelButtonTitle("取消");
        }

        classifyData = new ArticleClassifyData();
        savedClassifyData = new ArticleClassifyData();

        // Empty body template used until the editor reports text. onTextChange later wraps the
        // body text in the same markup inside the span.
        htmlContent = "<html>\n" +
                "<head>\n" +
                "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\n" +
                "<title></title>\n" +
                "<style type=\"text/css\">\n" +
                "p.p1 {line-height: 20.0px; font: 18.0px; color: #000000; -webkit-text-stroke: #000000; min-height: 18.5px}\n" +
                "span.s1 {font-weight: normal; font-style: normal; font-size: 18.00px; font-kerning: none}</style>\n" +
                "</head>\n" +
                "<body bgcolor=\"#FFFFFF\">\n" +
                "<div id=\"yibaoH5Description\"><span class=\"s1\"></span></div>\n" +
                "</body>\n" +
                "</html>";

        articleId = getIntent().getStringExtra("articleId");
        String ossPort = getAppConfig().getString("edu_oss_port");
        // Expects the setting as bucket and endpoint joined by the first dot. For example "a.b.c"
        // gives bucket "a" and endpoint "b.c". The value must contain a dot.
        ossBucket = ossPort.substring(0, ossPort.indexOf("."));
        ossEndpoint = ossPort.substring(ossPort.indexOf(".") + 1, ossPort.length());
        // Placed after the split because the client is built with ossEndpoint.
        initOssClient();

        // A non-empty articleId means an existing article. With fromCauseActivity, the passed
        // articleInfo fills the screen directly and isEdited is forced on, so leaving always
        // saves. Otherwise the detail is fetched from the server, which calls fillArticle on
        // success.
        if (articleId != null && !TextUtils.isEmpty(articleId)) {
            if (fromCauseActivity) {
                isEdited = true;
                fillArticle(articleInfo);
            } else {
                loadArticle(articleId);
            }
        }
    }

    @Override
    public void initListeners() {
        backButton.setOnClickListener(this);              //顶部左按钮
        classifyButton.setOnClickListener(this);          //顶部右按钮---添加分类
        moreButton.setOnClickListener(this);              //顶部右按钮---更多

        coverHintText.setOnClickListener(this);           //封面上传图片
        boldIcon.setOnClickListener(this);
        underlineIcon.setOnClickListener(this);
        strikeIcon.setOnClickListener(this);
        linkIcon.setOnClickListener(this);
        colorIcon.setOnClickListener(this);
        fontColorButton.setOnClickListener(this);
        backgroundColorButton.setOnClickListener(this);
        colorCleanButton.setOnClickListener(this);
        imageIcon.setOnClickListener(this);
        keyboardIcon.setOnClickListener(this);
        faceImgSelect.setOnClickListener(this);
        faceImgReset.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        styleIcon.setOnClickListener(this);

        contentEditor.setOnTextChangeListener(new EduRichEditor.OnTextChangeListener() {
            @Override
            public void onTextChange(String str) {
                // Non-breaking-space entities are turned into plain spaces before the baseline
                // comparison and before the text is wrapped into htmlContent and stored in
                // contentHtml.
                if (str != null && str.contains("&nbsp;")) {
                    str = str.replaceAll("&nbsp;", " ");
                }

                //编辑正文时有发生变化
                if (!TextUtils.isEmpty(str) && !TextUtils.equals(str, savedContent)) {
                    // For example, a loaded body equal to savedContent leaves the flag alone,
                    // while typing one character makes them differ and sets it. The flag stays set
                    // even if the change is undone later.
                    isEdited = true;
                }

                // Skipped when articleState is 1, because uploadContentAndSubmit then takes the
                // whole document from getHtml instead.
                if (articleState != 1) {
                    htmlContent = "<html>\n" +
                            "<head>\n" +
                            "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\n" +
                            "<title></title>\n" +
                            "<style type=\"text/css\">\n" +
                            "p.p1 {line-height: 20.0px; font: 18.0px; color: #000000; -webkit-text-stroke: #000000; min-height: 18.5px}\n" +
                            "span.s1 {font-weight: normal; font-style: normal; font-size: 18.00px; font-kerning: none}</style>\n" +
                            "</head>\n" +
                            "<body bgcolor=\"#FFFFFF\">\n" +
                            "<div id=\"yibaoH5Description\"><span class=\"s1\">" + str + "</span>\n" +
                            "</div>\n" +
                            "</body>\n" +
                            "</html>";
                }
                contentHtml = str;
                // Resetting to wrap_content lets the editor's height follow its content; that
                // growth is what the layout listener below turns into scrolling.
                LinearLayout.LayoutParams contentLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                contentEditor.setLayoutParams(contentLayout);
            }
        });

        contentEditor.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Scrolls only when the editor grew. For example, a bottom moving from 800 to 850
                // scrolls by 50, while shrinking does not scroll back. The last bottom is stored
                // in every case.
                int bottomDelta = bottom - lastBottom;
                if (bottomDelta > 0) {
                    scrollView.scrollBy(0, bottomDelta);
                }
                lastBottom = bottom;
            }
        });

        contentEditor.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                handleEditorLongClick();
                // Returning false leaves the long click unconsumed, so the view's own long-click
                // handling still runs after handleEditorLongClick.
                return false;
            }
        });

        // The editor reports a style string for the cursor position. Each keyword found turns its
        // flag and icon on, and each missing one turns them off, keeping the toggles in step with
        // the text under the cursor. The match is case-sensitive, so "strikeThrough" must match
        // exactly.
        contentEditor.setOnTextFontStyle(new EduRichEditor.OnTextFontStyleListener() {
            @Override
            public void onTextFontStyle(String temp) {
                // determine boldEditor
                if (temp.contains("bold")) {
                    boldOn = true;
                    boldIcon.setImageResource(R.drawable.edu_article_bold_selected);
                } else {
                    boldOn = false;
                    boldIcon.setImageResource(R.drawable.edu_article_bold_nomal);
                }

                // determine underlineEditor
                if (temp.contains("underline")) {
                    underlineOn = true;
                    underlineIcon.setImageResource(R.drawable.edu_article_underline_selected);
                } else {
                    underlineOn = false;
                    underlineIcon.setImageResource(R.drawable.edu_article_underline_nomal);
                }

                // determine strikethroughEditor
                if (temp.contains("strikeThrough")) {
                    strikeOn = true;
                    strikeIcon.setImageResource(R.drawable.edu_article_thought_selected);
                } else {
                    strikeOn = false;
                    strikeIcon.setImageResource(R.drawable.edu_article_thought_nomal);
                }

                if (!temp.contains("bold") && !temp.contains("underline") && !temp.contains("strikeThrough")) {
                    boldOn = false;
                    underlineOn = false;
                    strikeOn = false;
                }
            }
        });

        keyboardHelper.setOnKeyboardChangeListener(new KeyboardHeightHelper.OnKeyboardChangeListener() {
            @Override
            public void onKeyboardShow(int height) {
                // Showing the keyboard closes the color panel and marks it off. The editor's
                // bottom padding then shrinks back to one toolbar height, and the scroll view is
                // pushed down by its own height plus the keyboard height so the caret area stays
                // in view.
                colorPanelOn = false;
                colorIcon.setImageResource(R.drawable.edu_article_color_nomal);
                fontColorLayout.setVisibility(View.GONE);
                contentEditor.setPadding(10, 10, 10, fontStyleLayout.getMeasuredHeight());
                scrollView.scrollBy(0, scrollView.getMeasuredHeight() + height);
            }

            @Override
            public void onKeyboardHide() {
            }
        });

        titleEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Key code 66 is KEYCODE_ENTER and action 0 is ACTION_DOWN. Enter in the title
                // moves focus to the body, and returning true keeps a newline out of the title.
                if (i == 66 && keyEvent.getAction() == 0) {
                    contentEditor.focusEditor();
                    return true;
                }
                return false;
            }
        });

        contentEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean z) {
                // The formatting toolbar is shown only while the body editor has focus, so it is
                // hidden while the title is being edited.
                if (z) {
                    bottomLayout.setVisibility(View.VISIBLE);
                } else {
                    bottomLayout.setVisibility(View.GONE);
                }
            }
        });

        titleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // title mirrors the field on every change, but only non-empty text differing from
                // savedTitle marks the article edited; clearing the title to empty does not.
                title = s.toString();
                //编辑标题时有发生变化
                if (!TextUtils.isEmpty(title) && !TextUtils.equals(savedTitle, title)) {
                    isEdited = true;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
    }

    /**
     * Builds the OSS client from the app's key pair, ossEndpoint and the configuration below. It
     * runs from initData after the endpoint is split, and again from onStart, replacing ossClient
     * each time.
     */
    private void initOssClient() {
        OSSPlainTextAKSKCredentialProvider fp = new OSSPlainTextAKSKCredentialProvider(getAppConfig().getAccessKeyId(), getAppConfig().getAccessKeySecret());
        ClientConfiguration conf = new ClientConfiguration();
        conf.c(15 * 1000);
        conf.b(15 * 1000);
        conf.a(5);
        conf.d(2);
        com.alibaba.sdk.android.oss.b.c.a();
        ossClient = new OSSClient(getApplicationContext(), ossEndpoint, fp, conf);
    }

    /**
     * Filled with the preset colors in initData and handed to colorAdapter.
     */
    private List<String> colorList;

    @Override
    public void onClick(View view) {
        // Applies the action-sheet style to the activity theme before any sheet built from it is
        // shown.
        setTheme(R.style.edu_ActionSheetStyleiOS7);
        // Every click first hides the color panel and resets the link icon. The color and
        // color-mode branches below show the panel again when they need it.
        fontColorLayout.setVisibility(View.GONE);
        linkIcon.setImageResource(R.drawable.edu_article_link_nomal);

        if (view.getId() == R.id.btnAddImage) {
            Intent intent = new Intent(context, EduArticleClassifyActivity.class);
            intent.putExtra("eduSpecialityBean", classifyData);
            // Sends the current classification along so the classify screen starts from it; the
            // result returns under 0x100 (256) in onActivityResult.
            startActivityForResult(intent, 0x100);
        } else if (view.getId() == R.id.btnMore) {   //顶部右边---更多
            actionSheet.setCancelableOnTouchOutside(true).setListener(new ActionSheet.OnActionSheetItemClickListener() {
                @Override
                public void onActionSheetItemClick(ActionSheet ActionSheet, int index) {
                    // Index 0 saves a draft and clears isExiting, so the screen stays open
                    // afterwards. Index 1 publishes. Index 2 deletes and exists only when the
                    // sheet was given its third title.
                    if (index == 0) {
                        isExiting = false;
                        addType = 2;
                        uploadContentAndSubmit();
                    } else if (index == 1) {
                        addType = 1;
                        uploadContentAndSubmit();
                    } else if (index == 2) {
                        deleteArticle(articleId);
                    }
                }

                @Override
                public void onDismiss(ActionSheet ActionSheet, boolean show) {

                }
            }).show();

        } else if (view.getId() == R.id.iv_face_img_select || view.getId() == R.id.tv_hint_image) {   //上传封面图片
            Intent intent = new Intent(this, MultiImageSelectorActivity.class);
            // Limits the picker to a single image without camera entry. Its result comes back as
            // request 1002 and is uploaded as the cover.
            intent.putExtra("show_camera", false);
            intent.putExtra("max_select_count", 1);
            intent.putExtra("select_count_mode", 1);
            startActivityForResult(intent, 1002);   //上传封面图片

        } else if (view.getId() == R.id.iv_article_bold) {
            contentEditor.setBold();
            // The editor call toggles the style on the text, and the local flag is flipped in
            // parallel to pick the icon. A later style report from the editor may overwrite the
            // flag.
            boldOn = !boldOn;
            if (boldOn) {
                boldIcon.setImageResource(R.drawable.edu_article_bold_selected);
            } else {
                boldIcon.setImageResource(R.drawable.edu_article_bold_nomal);
            }

        } else if (view.getId() == R.id.iv_article_underline) {
            contentEditor.setUnderline();
            underlineOn = !underlineOn;
            if (underlineOn) {
                underlineIcon.setImageResource(R.drawable.edu_article_underline_selected);
            } else {
                underlineIcon.setImageResource(R.drawable.edu_article_underline_nomal);
            }

        } else if (view.getId() == R.id.iv_article_thought) {
            contentEditor.setStrikeThrough();
            strikeOn = !strikeOn;
            if (strikeOn) {
                strikeIcon.setImageResource(R.drawable.edu_article_thought_selected);
            } else {
                strikeIcon.setImageResource(R.drawable.edu_article_thought_nomal);
            }
        } else if (view.getId() == R.id.iv_article_link) {
            linkIcon.setImageResource(R.drawable.edu_article_link_selected);
            showLinkDialog();
        } else if (view.getId() == R.id.iv_article_color) {
            // Opening the panel may enlarge the editor's bottom padding so the panel does not hide
            // the last lines. For example, on a 1920px screen the threshold is 640px; with a 120px
            // toolbar, a taller editor whose padding is under 240 gets 300. Closing restores one
            // toolbar height.
            colorPanelOn = !colorPanelOn;
            if (colorPanelOn) {
                colorIcon.setImageResource(R.drawable.edu_article_color_selected);
                fontColorLayout.setVisibility(View.VISIBLE);

                if (contentEditor.getMeasuredHeight() > getResources().getDisplayMetrics().heightPixels / 3) {
                    if(contentEditor.getPaddingBottom() < fontStyleLayout.getMeasuredHeight() * 2){
                        contentEditor.setPadding(10, 10, 10, (int) (fontStyleLayout.getMeasuredHeight() * 2.5));
                    }
                }

            } else {
                colorIcon.setImageResource(R.drawable.edu_article_color_nomal);
                fontColorLayout.setVisibility(View.GONE);
                contentEditor.setPadding(10, 10, 10, fontStyleLayout.getMeasuredHeight());
            }

            // When the panel opens in font mode, the font button is drawn selected and the
            // background button unselected. In background mode the buttons keep their current
            // look.
            if(fontColorMode){
                fontColorButton.setBackgroundResource(R.drawable.edu_article_color_text_selected);
                fontColorButton.setTextColor(getResources().getColor(R.color.white));
                backgroundColorButton.setBackgroundResource(R.drawable.edu_article_color_backgound_nomal);
                backgroundColorButton.setTextColor(getResources().getColor(R.color.edu_activity_public_article_font_and_background_color_selected));
            }

            // The keyboard is hidden so the color grid, not the keyboard, occupies the lower
            // screen.
            KeyboardUtils.hideKeyboard(this);
        } else if (view.getId() == R.id.btn_article_text_font_color) {
            fontColorMode = true;
            fontColorLayout.setVisibility(View.VISIBLE);
            fontColorButton.setBackgroundResource(R.drawable.edu_article_color_text_selected);
            fontColorButton.setTextColor(getResources().getColor(R.color.white));
            backgroundColorButton.setBackgroundResource(R.drawable.edu_article_color_backgound_nomal);
            backgroundColorButton.setTextColor(getResources().getColor(R.color.edu_activity_public_article_font_and_background_color_selected));

        } else if (view.getId() == R.id.btn_article_text_background_color) {
            fontColorMode = false;
            fontColorLayout.setVisibility(View.VISIBLE);
            fontColorButton.setBackgroundResource(R.drawable.edu_article_color_text_nomal);
            fontColorButton.setTextColor(getResources().getColor(R.color.edu_activity_public_article_font_and_background_color_selected));
            backgroundColorButton.setBackgroundResource(R.drawable.edu_article_color_backgound_selected);
            backgroundColorButton.setTextColor(getResources().getColor(R.color.white));

        } else if (view.getId() == R.id.btn_article_color_clean) {
            // Clearing draws both mode buttons as unselected and applies black text on a white
            // background. fontColorMode itself is left unchanged, so the next swatch tap still
            // uses the last mode.
            fontColorButton.setBackgroundResource(R.drawable.edu_article_color_text_nomal);
            fontColorButton.setTextColor(getResources().getColor(R.color.edu_activity_public_article_font_and_background_color_selected));
            backgroundColorButton.setBackgroundResource(R.drawable.edu_article_color_backgound_nomal);
            backgroundColorButton.setTextColor(getResources().getColor(R.color.edu_activity_public_article_font_and_background_color_selected));
            contentEditor.setTextColor(getResources().getColor(R.color.black));
            contentEditor.setTextBackgroundColor(getResources().getColor(R.color.white));

        } else if (view.getId() == R.id.iv_article_img) {    //编辑正文添加图片
            Intent intent = new Intent(this, MultiImageSelectorActivity.class);
            intent.putExtra("show_camera", false);
            // Up to 10 body images can be picked. They return as request 1001 and are uploaded one
            // after another, each inserted into the body when done.
            intent.putExtra("max_select_count", 10);
            intent.putExtra("select_count_mode", 1);
            startActivityForResult(intent, 1001);

        } else if (view.getId() == R.id.iv_article_keyboard) {
            KeyboardUtils.hideKeyboard(context);

        } else if (view.getId() == R.id.btnTitleBack) {
            isExiting = true;
            // The title back button always saves when opened with fromCauseActivity, saves when
            // edited, and otherwise leaves directly. isExiting makes a successful draft save leave
            // the screen too.
            if(fromCauseActivity){
                addType = 2;
                uploadContentAndSubmit();
            }else if(isEdited){
                addType = 2;
                uploadContentAndSubmit();
            }else{
                lifecycleHelper.backTo(EduArticleAndLiveActivity.class);
            }

        } else if (view.getId() == R.id.iv_face_img_reset) {   //重置封面图片
            // Only counts as an edit when a cover was visible; resetting an already empty cover
            // changes nothing that needs saving.
            if (coverImage.getVisibility() == View.VISIBLE) {
                isEdited = true;
            }
            // Collapses the cover area back to the 81.5dp hint height, and clears coverUrl so the
            // next save sends no cover.
            faceLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils2.dp2px(getApplicationContext(), 81.5f)));
            faceImgLayout.setVisibility(View.GONE);
            coverHintText.setVisibility(View.VISIBLE);
            coverImage.setImageDrawable(null);
            coverUrl = "";  //清空封面链接

        } else if (view.getId() == R.id.iv_article_back) {
            // Switches back from the text-style row to the font-style row. Padding is kept at one
            // toolbar height, measured on fontStyleLayout in both branches.
            fontStyleLayout.setVisibility(View.VISIBLE);
            textStyleLayout.setVisibility(View.INVISIBLE);
            contentEditor.setPadding(10, 10, 10, fontStyleLayout.getMeasuredHeight());

        } else if (view.getId() == R.id.iv_article_style) {
            fontStyleLayout.setVisibility(View.INVISIBLE);
            textStyleLayout.setVisibility(View.VISIBLE);
            contentEditor.setPadding(10, 10, 10, fontStyleLayout.getMeasuredHeight());
        }
    }

    private void showLinkDialog() {
        // On confirm, the editor regains focus before the link is inserted. An empty address uses
        // the link text as both label and target, so text "docs" with no address becomes a link to
        // "docs". Both buttons restore the normal link icon.
        new InputDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(false).setTitle("添加链接").setPositiveButton("确定", new InputDialog.OnInputConfirmListener() {
            @Override
            public void onConfirm(String text, String website) {
                contentEditor.focusEditor();
                if (TextUtils.isEmpty(website)) {
                    contentEditor.insertLink(text, text);
                } else {
                    contentEditor.insertLink(text, website);
                }
                linkIcon.setImageResource(R.drawable.edu_article_link_nomal);
            }
        }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linkIcon.setImageResource(R.drawable.edu_article_link_nomal);
            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1001:    //正文图片
                if (resultCode == RESULT_OK) {
                    // Only the first path is checked; an empty first entry cancels the whole
                    // batch. The list becomes the upload queue used by uploadImage and the
                    // handler.
                    selectedImages = data.getStringArrayListExtra("select_result");
                    if (selectedImages == null || TextUtils.isEmpty(selectedImages.get(0))) {
                        break;
                    }

                    if(uploadDialog == null) {
                        uploadDialog = new LoadingDialog(context, "上传中，请耐心等待", "上传中，请耐心等待", true);
                    }
                    uploadDialog.show();
                    // Only the head is started here; the rest are chained from each upload's
                    // callbacks.
                    uploadImage(selectedImages.get(0), false);
                }
                break;

            case 1002:    //封面图片
                if (resultCode == RESULT_OK) {
                    selectedImages = data.getStringArrayListExtra("select_result");
                    if (selectedImages == null || TextUtils.isEmpty(selectedImages.get(0))) {
                        break;
                    }

                    if(uploadDialog == null) {
                        uploadDialog = new LoadingDialog(context, "上传中，请耐心等待", "上传中，请耐心等待", true);
                    }
                    uploadDialog.show();
                    uploadImage(selectedImages.get(0), true);
                }
                break;

            case 0x100:   //文章分类
                if (resultCode == RESULT_OK) {
                    // Any classification result counts as an edit, even if unchanged. The red dot
                    // hides when at least one column was chosen and shows again when none was.
                    isEdited = true;
                    classifyData = (ArticleClassifyData) data.getSerializableExtra("ill_classify_data");
                    if (classifyData.getColumnList().size() > 0) {
                        popupAnchor.setVisibility(View.GONE);
                    } else {
                        popupAnchor.setVisibility(View.VISIBLE);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * First step of every save and publish. It checks the network, fixes the HTML to upload,
     * enforces the 5000-character limit and uploads the body to a new object key. The actual
     * server request starts only from the handler's 278 message after the upload succeeds.
     */
    private void uploadContentAndSubmit() {
        //网络不通
        if(!NetworkUtils.isNetworkAvailable(this)){
            isEdited = false;
            showToast(getString(R.string.edunet_unavaliable));
            return;
        }

        //已存为草稿时从编辑器获取正文
        if (articleState == 1) {
            // For an article already stored as a draft, the whole document comes from the editor.
            // A null result falls back to the empty template, so an upload always has a body.
            htmlContent = contentEditor.getHtml();
            if (htmlContent == null) {
                htmlContent = "<html>\n" +
                        "<head>\n" +
                        "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\n" +
                        "<title></title>\n" +
                        "<style type=\"text/css\">\n" +
                        "p.p1 {line-height: 20.0px; font: 18.0px; color: #000000; -webkit-text-stroke: #000000; min-height: 18.5px}\n" +
                        "span.s1 {font-weight: normal; font-style: normal; font-size: 18.00px; font-kerning: none}</style>\n" +
                        "</head>\n" +
                        "<body bgcolor=\"#FFFFFF\">\n" +
                        "<div id=\"yibaoH5Description\"><span class=\"s1\"></span></div>\n" +
                        "</body>\n" +
                        "</html>";
            }
        }

        // The limit counts plain text after HTML is removed, not markup. For example, 5001 visible
        // characters stop the submit with a toast, and nothing is uploaded.
        if (HtmlUtils.htmlToText(htmlContent).length() > 5000) {
            showToast("已超出5000字范围");
            return;
        }

        // The key hashes "txt", the current time and userId, giving a new object per submit under
        // articlePic's sibling folder articleContent.
        contentPath = "articleContent/" + Md5Utils.md5("txt" + TimeFormatter.getCurrentTime() + userId);
        // The body is sent as bytes from String.getBytes, which uses the platform default charset,
        // UTF-8 on Android; fillArticle reads it back as UTF-8.
        PutObjectRequest put = new PutObjectRequest(ossBucket, contentPath, htmlContent.getBytes());
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }

        });
        ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest putRequest, PutObjectResult putResult) {
                // OSS callbacks do not touch views; they post to the handler, which was created on
                // the activity's thread and handles 278 by sending the draft or publish request.
                Message msg = Message.obtain();
                msg.what = 278;
                handler.sendMessage(msg);

            }

            @Override
            public void onFailure(PutObjectRequest putRequest, ClientException clientException, ServiceException serviceException) {
                Message msg = Message.obtain();
                msg.obj = "上传失败";
                msg.what = 279;
                handler.sendMessage(msg);

                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                }
            }
        });
    }

    private void uploadImage(String filePath, final boolean isFaceImageUploadTask) {
        // The key hashes "img", the current time and userId. It is kept in a field because the
        // success callback reads it to build the URL, which relies on uploads running one at a
        // time.
        imageObjectKey = "articlePic/" + Md5Utils.md5("img" + TimeFormatter.getCurrentTime() + userId);
        String picUploadTempPath = context.getCacheDir().getPath() + "/articleUpload/" + TimeFormatter.getCurrentTime() + ".jpg";
        // The picked file is compressed into a cache file named by the current time, and the
        // compressed file, not the original, is uploaded.
        String compressedImagePath = ImageCompressor.getInstance(context).compress(filePath, picUploadTempPath);

        PutObjectRequest put = new PutObjectRequest(ossBucket, imageObjectKey, compressedImagePath);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });

        ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest putRequest, PutObjectResult putResult) {
                uploadedImageUrl = "https://" + ossBucket + "." + ossEndpoint + "/" + imageObjectKey;
                UploadedImage uploadedImage = new UploadedImage();
                uploadedImage.setUrl(uploadedImageUrl);
                uploadedImage.setObjectKey(imageObjectKey);
                // The head is removed before posting, so when the last image finishes the handler
                // sees an empty queue and dismisses the dialog.
                selectedImages.remove(0);

                if (isFaceImageUploadTask) {
                    Message msg = Message.obtain();
                    msg.obj = uploadedImage;
                    msg.what = 275;
                    // arg1 carries the request code, telling the handler whether to insert the
                    // image into the body (1001) or show it as the cover (1002).
                    msg.arg1 = 1002;
                    handler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.obj = uploadedImage;
                    msg.what = 275;
                    msg.arg1 = 1001;
                    handler.sendMessage(msg);
                    // Chains the next body image only after this one finished, keeping uploads
                    // sequential and their order in the body the same as the picker's.
                    if (selectedImages.size() > 0) {
                        uploadImage(selectedImages.get(0), false);
                    }
                }
            }

            @Override
            public void onFailure(PutObjectRequest putRequest, ClientException clientException, ServiceException serviceException) {
                Message msg = Message.obtain();
                msg.obj = "当前这张图片上传失败,请稍后再试！";
                msg.what = 276;
                handler.sendMessage(msg);
                // A failed image is dropped from the queue and the rest still upload, so one
                // failure does not stop the batch.
                selectedImages.remove(0);

                if (selectedImages.size() > 0) {
                    uploadImage(selectedImages.get(0), false);
                }

                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                }
            }
        });
    }

    /**
     * Created during activity construction, so it runs on the main thread. Every OSS callback
     * routes view changes through it. Message codes: 275 image done, 276 image failed, 278 body
     * uploaded, 279 body upload or download failed, 280 body downloaded.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 275:    //图片上传成功
                    // The dialog closes only when no images remain queued; earlier images in a
                    // batch leave it showing.
                    if (selectedImages.size() == 0 && uploadDialog.isShowing()) {
                        uploadDialog.dismiss();
                    }
                    UploadedImage item = (UploadedImage) msg.obj;
                    if (msg.arg1 == 1001) {
                        // Inserts the image with both its URL and its object key.
                        contentEditor.insertImage(item.getUrl(), item.getObjectKey());
                    } else if (msg.arg1 == 1002) {
                        // A new cover counts as an edit. The area grows to 160dp, the hint is
                        // hidden, and coverUrl is set; buildArticleParams then checks the
                        // ImageView's drawable before allowing a publish.
                        isEdited = true;
                        faceLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils2.dp2px(getApplicationContext(), 160)));
                        faceImgLayout.setVisibility(View.VISIBLE);
                        coverHintText.setVisibility(View.GONE);

                        ImageLoader.load(coverImage, item.getUrl(), R.drawable.ucrop_placeholder);
                        coverUrl = item.getUrl();
                    }
                    break;
                case 276:    //图片上传失败
                    if (selectedImages.size() == 0 && uploadDialog.isShowing()) {
                        uploadDialog.dismiss();
                    }
                    showToast((String) msg.obj);
                    break;
                case 278:    //正文上传成功，提交文章
                    // Articles already stored as drafts go through the draft request, others
                    // through the publish request. addType inside each then decides between
                    // publishing and staying as a draft.
                    if (articleState == 1) {
                        saveDraftArticle();
                    } else {
                        publishArticle();
                    }
                    break;
                case 279:    //正文上传失败
                    showToast((String) msg.obj);
                    break;
                case 280:    //正文下载完成，显示到编辑器
                    // The editor is focused, filled with the downloaded HTML, and then the
                    // keyboard is hidden, so loading an article does not leave the keyboard open.
                    contentEditor.focusEditor();
                    contentHtml = (String) msg.obj;
                    contentEditor.setHtml(contentHtml);
                    KeyboardUtils.hideKeyboard(EduPublicArticleActivity.this);
                    break;
                default:
                    break;
            }
        }
    };

    private void loadArticle(String articleId) {
        loadArticleRequest = new ArticleDetailRequest(context);
        // Long.valueOf requires articleId to be numeric text. The loading indicator is shown
        // during the request.
        loadArticleRequest.setArticleId(Long.valueOf(articleId));   //传递文章的Id
        loadArticleRequest.setShowLoading(true);

        loadArticleRequest.execute(new ApiCallbacks.ResultCallback<ArticleDetailResponse>() {
            @Override
            public void onSuccess(String responseCode, String message, ArticleDetailResponse response) {
                fillArticle(response);
            }

            @Override
            public void onFailure(String errorCode, String message, int hasServer) {
                showToast(message);
            }
        });
    }

    private void deleteArticle(String articleId) {
        Map<String, String> params = new HashMap<>();
        params.put("articleId", articleId);
        deleteArticleRequest = new ArticleDeleteRequest(context);
        deleteArticleRequest.setParams(params);
        deleteArticleRequest.setShowLoading(true);
        deleteArticleRequest.execute(new ApiCallbacks.ResultCallback<DeleteArticleResponse>() {
            @Override
            public void onSuccess(String errorCode, String message, DeleteArticleResponse response) {
                // The broadcast lets other screens refresh their article lists before this screen
                // returns to EduArticleAndLiveActivity.
                sendModifyBroadcast();
                showToast("文章删除成功");
                lifecycleHelper.backTo(EduArticleAndLiveActivity.class);
            }

            @Override
            public void onFailure(String errorCode, String message, int hasServer) {
                showToast(message);
            }
        });
    }

    private void saveDraftArticle() {
        // A null result means publish validation failed and a toast was already shown, so no
        // request is sent.
        Map<String, Object> articleParams = buildArticleParams();
        //参数未通过校验
        if(articleParams == null){
            return;
        }
        saveDraftRequest = new SaveDraftRequest(context);
        saveDraftRequest.setParams(articleParams);
        saveDraftRequest.setShowLoading(true);

        saveDraftRequest.execute(new ApiCallbacks.ResultCallback<PublishArticleResponse>() {
            @Override
            public void onSuccess(String errorCode, String message, PublishArticleResponse response) {
                sendModifyBroadcast();
                // With addType 1 the article was published and the screen leaves. With addType 2
                // the saved values become the new baselines, the sheet gains its delete entry, and
                // the screen leaves only when the save came from a back press.
                if (addType == 1) {
                    showToast("文章发布成功");
                    lifecycleHelper.backTo(EduArticleAndLiveActivity.class);
                } else if (addType == 2) {
                    savedTitle = title;
                    savedContent = contentHtml;
                    savedClassifyData = classifyData;
                    actionSheet.setOtherButtonTitles("存为草稿", "发布", "删除").setCancelButtonTitle("取消");
                    showToast("您刚才编辑的文章已保存到草稿");
                    // Clearing this stops the title back button from forcing another save once the
                    // draft is stored. Later back presses save only if isEdited is set.
                    fromCauseActivity = false;
                    if(isExiting){
                        lifecycleHelper.backTo(EduArticleAndLiveActivity.class);
                    }
                }
            }

            @Override
            public void onFailure(String errorCode, String message, int hasServer) {
                showToast(message);
            }
        });
    }

    private void publishArticle() {
        Map<String, Object> articleParams = buildArticleParams();
        //参数未通过校验
        if(articleParams == null){
            return;
        }
        publishRequest = new PublishArticleRequest(context);
        publishRequest.setParams(articleParams);
        publishRequest.setShowLoading(true);

        publishRequest.execute(new ApiCallbacks.ResultCallback<PublishArticleResponse>() {
            @Override
            public void onSuccess(String errorCode, String message, PublishArticleResponse response) {
                sendModifyBroadcast();
                if (addType == 1) {
                    showToast("文章发布成功");
                    lifecycleHelper.backTo(EduArticleAndLiveActivity.class);
                } else if (addType == 2) {
                    // The first draft save of a new article goes through this request. The
                    // returned id and articleState 1 make later submits use the draft request for
                    // the same article and give the sheet its delete entry.
                    articleId = response.getArticleId();
                    articleState = 1;
                    savedTitle = title;
                    savedContent = contentHtml;
                    savedClassifyData = classifyData;
                    actionSheet.setOtherButtonTitles("存为草稿", "发布", "删除").setCancelButtonTitle("取消");
                    showToast("您刚才编辑的文章已保存到草稿");
                    if(isExiting){
                        lifecycleHelper.backTo(EduArticleAndLiveActivity.class);
                    }
                }
            }

            @Override
            public void onFailure(String errorCode, String message, int hasServer) {
                showToast(message);
            }
        });
    }

    private void fillArticle(ArticleDetailResponse response) {
        // An article with at least one column hides the red dot, while one with none keeps it
        // showing.
        if (response.getColumnList().length > 0) {
            popupAnchor.setVisibility(View.GONE);
        } else {
            popupAnchor.setVisibility(View.VISIBLE);
        }

        coverUrl = response.getTitlePicture();
        if (TextUtils.isEmpty(coverUrl)) {
            faceImgLayout.setVisibility(View.GONE);
            coverHintText.setVisibility(View.VISIBLE);
        } else {
            faceImgLayout.setVisibility(View.VISIBLE);
            coverHintText.setVisibility(View.GONE);
            // The cover area grows to 160dp only once a bitmap arrives; a null bitmap keeps it at
            // the 81.5dp hint height while the cover layout stays visible.
            ImageLoader.loadBitmap(context, coverUrl, R.drawable.ucrop_placeholder,new ImageLoader.ImageLoadCallback() {
                @Override
                public void onBitmapLoaded(Bitmap resource, com.bumptech.glide.f.b.b<? super Bitmap> transition) {
                    if (resource != null) {
                        faceLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils2.dp2px(getApplicationContext(), 160)));
                        coverImage.setImageBitmap(resource);
                    }else{   //图片为空
                        faceLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils2.dp2px(getApplicationContext(), 81.5f)));
                    }
                }
            });
        }

        title = response.getTitle();
        // Title baseline for the edit check. setText then fires the title watcher, which finds no
        // difference and leaves isEdited alone.
        savedTitle = response.getTitle();
        titleEditText.setText(response.getTitle());
        // The response's content field is the body's object key in the bucket. It is downloaded
        // asynchronously, so the body appears after the title and cover.
        GetObjectRequest get = new GetObjectRequest(ossBucket, response.getContent());
        ossClient.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                InputStream is = result.getObjectContent();
                // Reads the object in 1KB chunks into memory and then decodes the bytes as UTF-8,
                // matching how the body was uploaded.
                byte[] buffer = new byte[1024];
                int len;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                try {
                    while ((len = is.read(buffer)) != -1) {
                        bos.write(buffer, 0, len);
                    }
                    bos.close();
                    is.close();

                    byte[] data = bos.toByteArray();
                    htmlContent = new String(data, "UTF-8");
                    // The downloaded document becomes the body baseline before the editor is
                    // filled, so the editor's first text change compares against it.
                    savedContent = htmlContent;
                    Message message = Message.obtain();
                    message.what = 280;
                    message.obj = savedContent;
                    handler.sendMessage(message);
                } catch (IOException e) {
                    e.printStackTrace();
                    Message message = Message.obtain();
                    message.what = 279;
                    message.obj = "正文加载失败";
                    handler.sendMessage(message);
                } finally {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                if (clientException != null) {
                    clientException.printStackTrace();
                }
                Message message = Message.obtain();
                message.what = 279;
                message.obj = "正文加载失败";
                handler.sendMessage(message);
            }
        });

        List<ArticleClassifyData.ColumnItem> columnList = new ArrayList<>();
        int columnLength = response.getColumnList().length;
        for (int i = 0; i < columnLength; i++) {
            ArticleClassifyData.ColumnItem columnItem = new ArticleClassifyData.ColumnItem();
            // Only column ids are kept; each numeric id from the response becomes a string
            // ColumnItem, which is enough for buildArticleParams.
            columnItem.setColumnId(String.valueOf(response.getColumnList()[i]));
            columnList.add(columnItem);
        }

        // classifyData and savedClassifyData receive the same list objects, so changing a list
        // through one is visible through the other.
        classifyData.setColumnList(columnList);
        savedClassifyData.setColumnList(columnList);

        List<ArticleClassifyData.IcdItem> icdList = new ArrayList<>();
        for (int i = 0; i < response.getIcdList().size(); i++) {
            ArticleClassifyData.IcdItem icdItem = new ArticleClassifyData.IcdItem();
            icdItem.setIcdId(response.getIcdList().get(i).getIcdId());
            icdItem.setIcdName(response.getIcdList().get(i).getIcdName());
            icdList.add(icdItem);
        }
        classifyData.setIcdList(icdList);
        savedClassifyData.setIcdList(icdList);
        // Keeps the loaded object key as the body path. Any later submit replaces it with a new
        // key before saving.
        contentPath = response.getContent();
    }

    /**
     * Builds the request body shared by draft and publish. Column and ICD ids go into JSON arrays,
     * the publish checks run only for addType 1, and the word count and 40-character description
     * come from contentHtml. Returns null when a check fails.
     */
    private Map<String, Object> buildArticleParams() {
        //获得分类ID列表
        List<ArticleClassifyData.ColumnItem> columnList = classifyData.getColumnList();
        JSONArray columnArray = new JSONArray();
        if (columnList != null) {
            for (int i = 0; i < columnList.size(); i++) {
                columnArray.put(columnList.get(i).getColumnId());
            }
        }
        //获得ICD分类ID列表
        List<ArticleClassifyData.IcdItem> icdList = classifyData.getIcdList();
        JSONArray icdArray = new JSONArray();
        if (icdList != null) {
            for (int i = 0; i < icdList.size(); i++) {
                icdArray.put(icdList.get(i).getIcdId());
            }
        }

        //发布
        if (addType == 1) {
            // Publish requires, in order, a cover image shown, a non-empty title field, body
            // markup and at least one column. Only the first failing check shows its toast. Drafts
            // skip all four checks.
            if (coverImage.getDrawable() == null) {
                showToast("请为文章添加封面");
                return null;
            } else if (TextUtils.isEmpty(titleEditText.getText().toString())) {
                showToast("请为文章添加标题");
                return null;
            } else if (TextUtils.isEmpty(contentHtml)) {
                showToast("请为文章添加正文");
                return null;
            } else if (columnArray == null || (columnArray != null && columnArray.length() < 1)) {
                showToast("请为文章选择分类");
                return null;
            }
        }

        String description = "";
        int contentLength = 0;
        if (!TextUtils.isEmpty(contentHtml)) {                                          //若内容不为空，生成描述
            // Each <br> is swapped for a placeholder character before tags are stripped, then
            // restored as "\n", so line breaks survive in the description.
            String placeholderHtml = contentHtml.replaceAll("<br>", "\u381a");    //对所有换行符替换占位
            contentLength = HtmlUtils.htmlToText(contentHtml).length();     //获取解析HTML后的文本长度
            description = HtmlUtils.htmlToText(placeholderHtml);    //获取解析HTML后的文本
            description = description.replaceAll("\u381a", "\n");        //回车符
            // The count uses text from the markup without placeholders, and the cut keeps the
            // first 40 characters. For example, 57 characters of text give a 40-character
            // description and wordsCount 57.
            if (contentLength > 40) {
                description = description.substring(0, 40);    //获取描述
            }
        }

        Map<String, Object> articleParams = new HashMap<>();
        // articleId is null for a new article that has never been saved.
        articleParams.put("addType", addType);
        articleParams.put("content", contentPath);
        articleParams.put("title", title);
        articleParams.put("bigPicture", coverUrl);
        articleParams.put("wordsCount", contentLength);
        articleParams.put("description", description);
        articleParams.put("columnList", columnArray);
        articleParams.put("icdList", icdArray);
        articleParams.put("articleId", articleId);
        return articleParams;
    }

    private void sendModifyBroadcast() {
        Intent intent = new Intent();
        // Sent after any successful save, publish or delete so that list screens listening for
        // this action can reload.
        intent.setAction("ARTICLE_MODIFY_BROADCAST_ACTION");
        sendBroadcast(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event counts, not auto-repeats. Like the title back button, it
        // saves a draft when edited and otherwise leaves; fromCauseActivity reaches the save path
        // here through isEdited, which initData set. Returning true stops the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            isExiting = true;
            if(isEdited){
                addType = 2;
                uploadContentAndSubmit();
            }else{
                lifecycleHelper.backTo(EduArticleAndLiveActivity.class);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebuilds the OSS client each time the activity becomes visible, using the ossEndpoint
        // split in initData.
        initOssClient();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check covers pause or resume arriving while the editor field is unbound.
        if (contentEditor != null) {
            contentEditor.pauseTimers();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (contentEditor != null) {
            contentEditor.resumeTimers();
        }
    }

    /**
     * Carries an uploaded image's public URL and object key from the OSS callback to the handler
     * inside a Message.
     */
    private class UploadedImage {
        String url;
        String objectKey;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getObjectKey() {
            return objectKey;
        }

        public void setObjectKey(String objectKey) {
            this.objectKey = objectKey;
        }

    }
}
