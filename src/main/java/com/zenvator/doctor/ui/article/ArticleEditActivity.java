/*
 * Lets a user write or edit an article: a header picture, a title, rich-text HTML content and
 * column/ICD tags, saved as a draft or published. An incoming "article" extra triggers a fetch of
 * its details and a download of its stored HTML page, whose style block and "yibaoH5Description"
 * container are loaded into the RichEditor; without the extra an empty draft is created. Edits
 * collect in the draft field: pictures are uploaded through ArticleImageUploader to the host in
 * the user value "edu_oss_port" and referenced by URL, and tags come back from
 * ArticleClassifyActivity. saveArticle wraps the editor HTML in a full page, uploads it and hands
 * over to PublishUploadCallback, which stores the draft.
 */
package com.zenvator.doctor.ui.article;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.model.Article;
import app.core.crypto.hash.HashUtils;
import app.dialog.picker.BottomListDialog;
import app.http.request.ApiRequest;
import app.article.ArticleInfoRequest;
import app.util.DateUtils;
import app.util.FileUtils;
import app.util.ImageLoader;
import app.util.NetworkUtils;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.BaseActivity;
import com.zenvator.base.BooleanCallback;
import com.zenvator.doctor.api.article.ArticleDeleteTask;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.widget.RichEditor;
import com.zenvator.doctor.widget.RichHeaderLayout;
import com.zenvator.doctor.widget.RichRelativeLayout;
import com.zenvator.photopicker.PickMode;
import com.zenvator.photopicker.intent.PhotoPickerIntent;
import com.zenvator.widget.CheckedImageView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 撰写文章Activity
 */

public class ArticleEditActivity extends BaseActivity implements View.OnClickListener {
    private TextView backText;
    private View classifyLayout;
    private View badgeView;
    private View publishView;

    private View addBigPictureLayout;
    private View bigPictureLayout;
    private ImageView bigPictureView;
    private ImageView changeBigPictureView;
    private ImageView deleteBigPictureView;
    private EditText titleEdit;
    private RichRelativeLayout contentScroll;
    private RichHeaderLayout headerLayout;
    private RichEditor richEditor;
    private View bottomBar;
    private ImageView imgButton;
    private ImageView fontStyleButton;
    private ImageView linkButton;
    private CheckedImageView keyboardButton;
    private View fontStyleLayout;
    private View fontStyleBackView;
    private CheckedImageView boldButton;
    private CheckedImageView underlineButton;
    private CheckedImageView strikethroughButton;
    private CheckedImageView colorButton;
    private View colorLayout;
    private GridView colorGrid;
    private RadioGroup colorGroup;
    private ImageView colorCleanButton;

    /**
     * Performs every picture upload, the HTML page upload and the download of stored content.
     */
    private ArticleImageUploader uploader;
    /**
     * Temp file the camera writes into; set just before request code 2 is launched and read back
     * in onActivityResult when the result intent carries no URI.
     */
    private String photoPath;

    /**
     * The copy that collects edits and is sent to the server; package-private so
     * PublishUploadCallback can set its content object name.
     */
    Article draft;
    /**
     * Server copy as last loaded, used by saveArticle as the baseline for deciding that nothing
     * changed.
     */
    private Article article;
    /**
     * Body HTML as of the last load or upload, compared with the editor's HTML on back press;
     * PublishUploadCallback overwrites it after a successful upload.
     */
    String originalHtml;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_article_edit;
    }

    /**
     * Only binds views; the content scroll bar starts disabled and is switched back on by a post
     * queued in initEvents.
     */
    @Override
    protected void initViews() {
        backText = (TextView) findViewById(R.id.tv_back);
        classifyLayout = findViewById(R.id.rl_classify);
        badgeView = findViewById(R.id.iv_badge);
        publishView = findViewById(R.id.iv_publish);

        addBigPictureLayout = findViewById(R.id.ll_add_big_picture);
        bigPictureLayout = findViewById(R.id.rl_big_picture);
        bigPictureView = (ImageView) findViewById(R.id.iv_big_picture);
        changeBigPictureView = (ImageView) findViewById(R.id.iv_change_big_picture);
        deleteBigPictureView = (ImageView) findViewById(R.id.iv_delete_big_picture);

        titleEdit = (EditText) findViewById(R.id.et_article_title);

        contentScroll = (RichRelativeLayout) findViewById(R.id.rv_article_content);
        contentScroll.setVerticalScrollBarEnabled(false);
        headerLayout = (RichHeaderLayout) findViewById(R.id.article_editor_header);
        richEditor = (RichEditor) findViewById(R.id.et_article_content);
        bottomBar = findViewById(com.netease.nim.uikit.R.id.rl_bottom);
        imgButton = (ImageView) findViewById(R.id.iv_article_img);
        fontStyleButton = (ImageView) findViewById(R.id.iv_article_font_style);
        linkButton = (ImageView) findViewById(R.id.iv_article_link);
        keyboardButton = (CheckedImageView) findViewById(R.id.iv_article_keyboard);
        fontStyleLayout = findViewById(R.id.ll_font_style);
        fontStyleBackView = findViewById(R.id.iv_article_font_style_back);
        boldButton = (CheckedImageView) findViewById(R.id.iv_article_bold);
        underlineButton = (CheckedImageView) findViewById(R.id.iv_article_underline);
        strikethroughButton = (CheckedImageView) findViewById(R.id.iv_article_strikethrough);
        colorButton = (CheckedImageView) findViewById(R.id.iv_article_color);
        colorLayout = findViewById(R.id.ll_color_layout);
        colorGrid = (GridView) findViewById(R.id.gv_article_color);
        ColorAdapter adapter = new ColorAdapter(this);
        colorGrid.setAdapter(adapter);
        colorGroup = (RadioGroup) findViewById(R.id.rg_article_color);
        colorCleanButton = (ImageView) findViewById(R.id.iv_article_color_clean);

        uploader = new ArticleImageUploader(this);
    }

    /**
     * Each entry of R.array.article_color is a colour string turned into a cell background by
     * Color.parseColor, which throws IllegalArgumentException for a string it cannot parse.
     * AutoLayoutUtils.adapt runs only when a cell is first inflated; recycled cells keep their
     * adapted size and only get a new colour.
     */
    private static class ColorAdapter extends ArrayAdapter<String> {

        private ColorAdapter(Context context) {
            super(context, R.layout.article_color_item);
            addAll(context.getResources().getStringArray(R.array.article_color));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.article_color_item, parent, false);
                AutoLayoutUtils.adapt(convertView);
            }
            convertView.setBackgroundColor(Color.parseColor(getItem(position)));
            return convertView;
        }
    }

    @Override
    protected void initData() {
        // originalHtml is read from the editor before any content is set, so it stays the baseline
        // if the stored body is never loaded. A new article shows the badge because it has no
        // columns yet.
        article = (Article) getIntent().getSerializableExtra("article");
        originalHtml = richEditor.getHtml();
        if (article != null) {
            loadData();
        } else {
            draft = new Article();
            badgeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On success the server copy replaces article, the badge shows while it has no columns, and
     * the header picture is displayed only when its URL is non-empty. The content field is an
     * object name: its bytes are downloaded, decoded as UTF-8 and parsed with Jsoup. A service
     * error closes the screen, while a plain failure only shows a toast.
     */
    private void loadData() {
        ArticleInfoRequest request = new ArticleInfoRequest(this, 0);
        request.putArticleId(article.getArticleId());
        request.setCallback(new ApiRequest.RequestCallback2<Article>() {
            @Override
            public void onSuccess(String requestId, String description, Article data) {
                article = data;
                // A column list of null from the server would throw here.
                badgeView.setVisibility(data.getColumnList().isEmpty() ? View.VISIBLE : View.GONE);
                if (!TextUtils.isEmpty(article.getBigPicture())) {
                    ImageLoader.loadImage(bigPictureView, article.getBigPicture(), R.drawable.yb_article_default);
                    addBigPictureLayout.setVisibility(View.GONE);
                    bigPictureLayout.setVisibility(View.VISIBLE);
                }
                titleEdit.setText(article.getTitle());
                if (article != null && !TextUtils.isEmpty(article.getContent())) {
                    uploader.downloadImage(article.getContent(), new ArticleImageUploader.UploadListener() {
                        @Override
                        public void onSuccess(String path, byte[] data) {
                            Element document = Jsoup.parse(new String(data, StandardCharsets.UTF_8));
                            // 添加样式
                            Element styleTag = document.getElementsByTag("style").first();
                            if (styleTag != null) {
                                richEditor.setStyle(styleTag.html());
                            }
                            Element container = document.getElementById("yibaoH5Description");
                            if (container != null) {
                                ArrayList<?> imgs = container.select("img");
                                // toPlainText strips tags, so a container holding only empty
                                // markup and no img elements is skipped and the editor stays
                                // empty.
                                if (!TextUtils.isEmpty(RichEditor.toPlainText(container.html()))
                                        || !imgs.isEmpty()) {
                                    richEditor.setHtml(container.html());
                                    // Read back from the editor rather than taken from
                                    // container.html(), so the back-press check compares the
                                    // editor's own output on both sides.
                                    originalHtml = richEditor.getHtml();
                                }
                            }
                        }

                        @Override
                        public void onServiceError(String path) {
                            showShortToastText(path);
                            finish();
                        }

                        @Override
                        public void onFailure(String path) {
                            showShortToastText(path);
                        }
                    });
                }
            }

            @Override
            public void onFailure(String requestId, String description, int errorCode) {
                showShortToastText(description);
            }
        });
        // For an existing article the draft is assigned only here, from a clone of whatever
        // article holds when this listener runs, or a fresh Article if it is null.
        request.setOnPostRequestListener(new ApiRequest.PostRequestListener() {
            @Override
            public void onCancel() {
                if (article != null) {
                    draft = article.clone();
                } else {
                    draft = new Article();
                }
            }
        });
        request.executeWithProgress(true);
    }

    @Override
    protected void initEvents() {
        backText.setOnClickListener(this);
        classifyLayout.setOnClickListener(this);
        publishView.setOnClickListener(this);
        addBigPictureLayout.setOnClickListener(this);
        changeBigPictureView.setOnClickListener(this);
        deleteBigPictureView.setOnClickListener(this);
        imgButton.setOnClickListener(this);
        fontStyleButton.setOnClickListener(this);
        linkButton.setOnClickListener(this);
        keyboardButton.setOnClickListener(this);
        fontStyleBackView.setOnClickListener(this);
        boldButton.setOnClickListener(this);
        underlineButton.setOnClickListener(this);
        strikethroughButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        colorCleanButton.setOnClickListener(this);
        // Enter in the title is consumed on ACTION_DOWN and moves focus to the body, so the title
        // never receives a newline.
        titleEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    //输入键操作
                    richEditor.requestEditorFocus();//请求焦点到内容编辑框，避免title中接收到换行字符
                    return true;
                }
                return false;
            }
        });
        richEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The formatting bar is shown only while the body editor has focus.
                bottomBar.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });
        richEditor.setOnDecorationChangeListener(new RichEditor.OnDecorationChangeListener() {
            @Override
            public void onDecorationChange(String text, List<RichEditor.Type> types) {
                // Keeps the three style buttons in step with the decorations the editor reports at
                // the cursor.
                boldButton.setChecked(types.contains(RichEditor.Type.BOLD));
                underlineButton.setChecked(types.contains(RichEditor.Type.UNDERLINE));
                strikethroughButton.setChecked(types.contains(RichEditor.Type.STRIKETHROUGH));
            }
        });
        richEditor.setOnInitialLoadListener(new RichEditor.OnInitialLoadListener() {
            @Override
            public void onInitialLoad(boolean isReady) {
                // The header is drawn over the editor, so the editor's top inset equals the header
                // height; it is set once the editor has loaded and again on each later header
                // height change.
                if (isReady) {
                    richEditor.setEditorTop(headerLayout.getMeasuredHeight());
                }
            }
        });
        headerLayout.setOnHeightChangeListenter(new RichHeaderLayout.OnHeightChangeListener() {
            @Override
            public void onHeightChanged(int height) {
                if (richEditor.isLoaded()) {
                    richEditor.setEditorTop(height);
                }
            }
        });
        // Posted so the scroll bar is enabled only after the views have been laid out.
        richEditor.post(new Runnable() {
            @Override
            public void run() {
                contentScroll.setVerticalScrollBarEnabled(true);
            }
        });
        richEditor.setOnScrollChangeListener(new RichEditor.OnEditorScrollListener() {
            @Override
            public void onEditorScroll(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Moves the header with the content: a scrollY of 120 gives a topMargin of -120,
                // so the header scrolls off with the text.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) headerLayout.getLayoutParams();
                params.topMargin = -scrollY;
                headerLayout.setLayoutParams(params);
            }
        });
        contentScroll.setAnchor(richEditor);
        richEditor.setOnAwakenScrollBarsListener(new RichEditor.OnAwakenScrollBarsListener() {
            @Override
            public void onAwakenScrollBars() {
                contentScroll.awakenScrollBars();
            }
        });
        colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Applies the tapped colour to text or to its background, depending on the radio
                // choice; with neither radio checked nothing happens.
                int color = Color.parseColor((String) colorGrid.getItemAtPosition(position));
                if (colorGroup.getCheckedRadioButtonId() == R.id.rb_article_color_font) {
                    richEditor.setTextColor(color);
                } else if (colorGroup.getCheckedRadioButtonId() == R.id.rb_article_color_bg) {
                    richEditor.setTextBackgroundColor(color);
                }
            }
        });
        colorButton.setOnCheckedChangeListener(new CheckedImageView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckedImageView view, boolean isChecked) {
                // Opening the colour panel hides the keyboard, and the keyboard listener below
                // unchecks the colour button when the keyboard opens.
                colorLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                if (isChecked) {
                    hideSoftInput();
                }
            }
        });
        setKeyboardListener(new BooleanCallback() {
            @Override
            public void onResult(boolean isOpen) {
                keyboardButton.setChecked(isOpen);
                if (isOpen) {
                    colorButton.setChecked(false);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    draft.setColumnList((ArrayList) data.getSerializableExtra("columnList"));
                    draft.setIcdList((ArrayList) data.getSerializableExtra("icdList"));
                    // The classify result may carry a null column list, which would throw here.
                    badgeView.setVisibility(draft.getColumnList().isEmpty() ? View.VISIBLE : View.GONE);
                    break;
                case 1:
                    List<String> selectList = data.getStringArrayListExtra("select_result");
                    // Only the first selected path is used; true marks it as the header picture.
                    uploadBigPicture(selectList.get(0), true);
                    break;
                case 2:
                    // The camera normally writes to photoPath; a URI in the result intent takes
                    // priority when present.
                    String path = photoPath;
                    if (data != null && data.getData() != null) {
                        path = FileUtils.getFilePathFromUri(this, data.getData());
                    }
                    // Adds the new photo to the media store before it is uploaded into the body.
                    MediaScannerConnection.scanFile(this, new String[]{path},
                            new String[]{"image/*"},
                            null);
                    uploadBigPicture(path, false);
                    break;
                case 3:
                    if (data != null) {
                        List<String> pathList = data.getStringArrayListExtra("select_result");
                        uploadContentPictures(pathList);
                    }
                    break;
            }
        }
    }

    private void uploadBigPicture(final String path, final boolean isNewFile) {
        String objectName = null;
        // A header picture already in the bucket is replaced under its own object name, the part
        // of its address after the bucket's.
        String bucketUrl = "https://" + getUserManager().getUserValue("edu_oss_port") + "/";
        if (isNewFile && !TextUtils.isEmpty(draft.getBigPicture()) && draft.getBigPicture().startsWith(bucketUrl)) {
            objectName = draft.getBigPicture().substring(bucketUrl.length());
        } else {
            objectName = "articlePic/" + HashUtils.hash("img" + DateUtils.getNowString() + getUserManager().getUserValue("userId"));
        }
        uploader.uploadImageFile(objectName, path, new ArticleImageUploader.UploadListener() {
            @Override
            public void onSuccess(String objectName, byte[] data) {
                // The public URL is rebuilt from the host and the object name the uploader
                // reports.
                String imagePath = "https://" + getUserManager().getUserValue("edu_oss_port") + "/" + objectName;
                if (isNewFile) {
                    // The picker hands back its crop, a file of the app's own: it is deleted and rescanned.
                    new File(path).delete();
                    // 通知系统更新相册
                    MediaScannerConnection.scanFile(ArticleEditActivity.this, new String[]{path},
                            new String[]{"image/*"},
                            null);
                    draft.setBigPicture(imagePath);
                    ImageLoader.loadImage(bigPictureView, imagePath, R.drawable.yb_article_default);
                    addBigPictureLayout.setVisibility(View.GONE);
                    bigPictureLayout.setVisibility(View.VISIBLE);
                } else {
                    richEditor.insertImage(imagePath);
                }
            }

            @Override
            public void onFailure(String path) {
                showShortToast(com.zenvator.doctor.gyt.R.string.picture_upload_failure);
            }

            @Override
            public void onServiceError(String path) {
                showShortToast(com.zenvator.doctor.gyt.R.string.picture_upload_failure);
            }
        });
    }

    private void uploadContentPictures(List<String> pathList) {
        // Each onSuccess call inserts one image at the cursor, so images appear in the order the
        // uploader reports them.
        uploader.uploadImageList(pathList, new ArticleImageUploader.UploadListener() {
            @Override
            public void onSuccess(String objectName, byte[] data) {
                String imagePath = "https://" + getUserManager().getUserValue("edu_oss_port") + "/" + objectName;
                richEditor.insertImage(imagePath);
            }

            @Override
            public void onFailure(String path) {
                showShortToast(com.zenvator.doctor.gyt.R.string.picture_upload_failure);
            }

            @Override
            public void onServiceError(String path) {
                showShortToast(com.zenvator.doctor.gyt.R.string.picture_upload_failure);
            }
        });
    }

    /**
     * Handles every clickable control: the header-row and header-picture views are matched by
     * reference, the editor toolbar buttons by id.
     */
    @Override
    public void onClick(View v) {
        if (v == backText) {
            onBackPressed();
        } else if (v == classifyLayout) {
            Intent intent = new Intent(v.getContext(), ArticleClassifyActivity.class);
            intent.putExtra("columnList", draft.getColumnList());
            intent.putExtra("icdList", draft.getIcdList());
            startActivityForResult(intent, 0);
        } else if (v == publishView) {
            BottomListDialog dialog = new BottomListDialog(v.getContext());
            // Item key 1 is publish and 0 is delete; delete is offered only once the draft has a
            // server id. Any key other than 0 reaches saveArticle as its mode.
            dialog.addItemRes(1, R.string.article_publish);
            if (!TextUtils.isEmpty(draft.getArticleId())) {
                dialog.addItemRes(0, R.string.yb_delete);
            }
            dialog.setOnItemClickListener(new BottomListDialog.OnSelectListener() {

                @Override
                public void onSelected(int sort, String item) {
                    // Nothing is sent without a network connection.
                    if (!NetworkUtils.isNetworkAvailable(ArticleEditActivity.this)) {
                        showShortToast(R.string.yb_net_connect_failure_toast);
                        return;
                    } else if (sort == 0) {
                        ArticleDeleteTask deleteTask = new ArticleDeleteTask(ArticleEditActivity.this);
                        deleteTask.setArticleId(draft.getArticleId());
                        deleteTask.setCallback(new ApiRequest.RequestCallback2<Void>() {
                            @Override
                            public void onSuccess(String requestId, String description, Void data) {
                                // Reports success to the starting activity before closing.
                                setResult(RESULT_OK);
                                finish();
                            }

                            @Override
                            public void onFailure(String requestId, String description, int errorCode) {
                                showShortToastText(description);
                            }
                        });
                        deleteTask.executeWithProgress(true);
                    } else {
                        saveArticle(sort);
                    }
                }
            });
            dialog.show();
        } else if (v == addBigPictureLayout || v == changeBigPictureView) {
            PhotoPickerIntent intent = new PhotoPickerIntent(this);
            // The header picture is chosen in crop mode, with the camera allowed.
            intent.setPickMode(PickMode.UCROP);
            intent.setShowCamera(true);
            startActivityForResult(intent, 1);
        } else if (v == deleteBigPictureView) {
            addBigPictureLayout.setVisibility(View.VISIBLE);
            bigPictureLayout.setVisibility(View.GONE);
            // Cleared to the empty string so publish validation rejects it and the back-press
            // check sees a change against a stored picture.
            draft.setBigPicture("");
        } else if (v.getId() == R.id.iv_article_img) {
            BottomListDialog dialog = new BottomListDialog(v.getContext());
            dialog.addItemsRes(R.array.yb_menu_photo);
            dialog.setOnItemClickListener(new BottomListDialog.OnSelectListener() {
                @Override
                public void onSelected(int index, String item) {
                    if (index == 0) {
                        // 拍照
                        photoPath = FileUtils.getTempImagePath(ArticleEditActivity.this);
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes straight into this temp file, whose path
                        // onActivityResult uses as its default.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getFileUriFromPath(ArticleEditActivity.this, photoPath));
                        startActivityForResult(intent, 2);
                    } else if (index == 1) {
                        // 从相册选择
                        PhotoPickerIntent intent = new PhotoPickerIntent(ArticleEditActivity.this);
                        intent.setPickMode(PickMode.MULTI);
                        // Up to 10 body pictures per pick.
                        intent.setMaxCount(10);
                        intent.setShowCamera(false);
                        startActivityForResult(intent, 3);
                    }
                }
            });
            dialog.show();
        } else if (v.getId() == R.id.iv_article_font_style) {
            fontStyleLayout.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.iv_article_keyboard) {
            InputMethodManager inputMethodManager
                    = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Flips the keyboard between shown and hidden; it does nothing when the input method
            // manager reports itself inactive.
            if (inputMethodManager.isActive()) {
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } else if (v.getId() == R.id.iv_article_font_style_back) {
            fontStyleLayout.setVisibility(View.GONE);
        } else if (v.getId() == R.id.iv_article_bold) {
            richEditor.toggleBold();
        } else if (v.getId() == R.id.iv_article_underline) {
            richEditor.toggleUnderline();
        } else if (v.getId() == R.id.iv_article_strikethrough) {
            richEditor.toggleStrikethrough();
        } else if (v.getId() == R.id.iv_article_color) {
            colorButton.toggle();
        } else if (v.getId() == R.id.iv_article_color_clean) {
            // Resets the colours to black text on a white background.
            richEditor.setTextColor(Color.BLACK);
            richEditor.setTextBackgroundColor(Color.WHITE);
        } else if (v.getId() == R.id.iv_article_link) {
            ArticleLinkDialog dialog = new ArticleLinkDialog(this);
            dialog.create();
            dialog.setOnConfirmListener(new ArticleLinkDialog.OnLinkConfirmListener() {
                @Override
                public void onConfirm(String url, String title) {
                    richEditor.requestEditorFocus();
                    // Focus returns to the body first so the link lands at the cursor; an empty
                    // title falls back to the URL as the link text.
                    richEditor.insertLink(url, TextUtils.isEmpty(title) ? url : title);
                }
            });
            dialog.show2();
        }
    }

    @Override
    public void onBackPressed() {
        saveArticle(2);
    }

    /**
     * Mode 1 publishes and mode 2 saves on leaving. Without a network connection it shows a toast,
     * and mode 2 still leaves, unsaved.
     */
    private void saveArticle(int mode) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showShortToast(R.string.yb_net_connect_failure_toast);
            if (mode == 2) {
                finish();
            }
            return;
        }
        // Publishing needs a header picture, a title, body HTML and at least one column, checked
        // in that order; the first one missing gets its toast and stops the save.
        if (mode == 1) {
            if (TextUtils.isEmpty(draft.getBigPicture())) {
                // 头显示图未添加
                showShortToast(R.string.article_add_big_picture_toast);
                return;
            } else if (TextUtils.isEmpty(titleEdit.getText().toString())) {
                // 标题未添加
                showShortToast(R.string.article_title_edit_toast);
                return;
            } else if (TextUtils.isEmpty(richEditor.getHtml())) {
                // 没有文章内容
                showShortToast(R.string.article_text_edit_toast);
                return;
            } else if (draft.getColumnList() == null || draft.getColumnList().isEmpty()) {
                // 无栏目打标
                showShortToast(R.string.article_classify_edit_toast);
                return;
            }
        }
        // Title, word count and description are copied into the draft before the no-change check.
        draft.setTitle(titleEdit.getText().toString());
        draft.setWordsCount(richEditor.getWordsCount());
        draft.setDesc(richEditor.getDesc());
        if (mode == 2) {
            // 如果什么都没有编辑，那么直接退出
            if (article != null
                    && NetworkUtils.isSameList(draft.getColumnList(), article.getColumnList())
                    && NetworkUtils.isSameList(draft.getIcdList(), article.getIcdList())
                    && Objects.equals(draft.getBigPicture(), article.getBigPicture())
                    && Objects.equals(titleEdit.getText().toString(), article.getTitle())
                    && Objects.equals(richEditor.getHtml(), originalHtml)) {
                finish();
                return;
            } else if (article == null
                    && draft.getColumnList() == null
                    && draft.getIcdList() == null
                    && TextUtils.isEmpty(draft.getBigPicture())
                    && TextUtils.isEmpty(titleEdit.getText().toString())
                    && TextUtils.isEmpty(richEditor.getHtml())) {
                finish();
                return;
            }
        }

        // Over 5000 words nothing is uploaded; on leaving, the screen still closes without saving.
        if (richEditor.getWordsCount() > 5000) {
            showShortToast(R.string.words_count_over_toast);
            if (mode == 2) {
                finish();
            }
            return;
        }

        // Wraps the body in a full page: the editor's style is added inside the style block, and
        // the body goes into the "yibaoH5Description" div that loadData reads back. An empty body
        // is uploaded as an empty page.
        String header = richEditor.getStyle();
        String body = richEditor.getHtml();
        if(!TextUtils.isEmpty(body)){
            body = "<html>\n" +
                    "<head>\n" +
                    "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\n" +
                    "<meta http-equiv=\"Content-Style-Type\" content=\"text/css\" />\n" +
                    "<meta name=\"Generator\" content=\"Cocoa HTML Writer\" />\n" +
                    "<title></title>\n" +
                    "<style type=\"text/css\">\n" +
                    "p.p1 {line-height: 20.0px; font: 18.0px; color: #000000; -webkit-text-stroke: #000000; min-height: 18.5px}\n" +
                    "span.s1 {font-weight: normal; font-style: normal; font-size: 18.00px; font-kerning: none}" +
                    header +
                    "</style>\n" +
                    "</head>\n" +
                    "<body bgcolor=\"#FFFFFF\">\n" +
                    "<div id=\"yibaoH5Description\"><span class=\"s1\">" +
                    body +
                    "</span></div>\n" +
                    "</body>\n" +
                    "</html>";
        }
        byte[] data = body.getBytes();
        if (data != null) {
            String objectName = null;
            // A draft with content reuses its object name, so a later save overwrites the same
            // object; otherwise the name is made under articleContent/ from a hash of "txt", the
            // current time and the user id.
            if (!TextUtils.isEmpty(draft.getContent())) {
                objectName = draft.getContent();
            } else {
                objectName = "articleContent/" + HashUtils.hash("txt" + DateUtils.getNowString() + getUserManager().getUserValue("userId"));
            }
            // The HTML bytes go through the same upload call used for pictures;
            // PublishUploadCallback continues once it finishes.
            uploader.uploadImage(objectName, data, new PublishUploadCallback(this, body, mode));
        }
    }
}
