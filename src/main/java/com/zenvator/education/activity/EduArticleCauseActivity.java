/*
 * Shows the reason given for an article's handling and offers two follow-ups: delete the article,
 * or resubmit it as a draft and reopen it in EduPublicArticleActivity. Its data comes from the
 * launching intent, which must carry "title", "articleExpand" and a Serializable
 * ArticleDetailResponse under "articleInfo". Each action first checks the network, and each
 * success records articleModified and sends ARTICLE_MODIFY_BROADCAST_ACTION. A receiver registered
 * in initData for ARTICLE_MODIFY_SUCCESS_BROADCAST_ACTION reads that flag to decide whether to
 * finish EduArticleAndLiveActivity. onDestroy unregisters it.
 */
package com.zenvator.education.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvator.http.ApiCallbacks;
import com.zenvator.education.R;
import com.zenvator.education.bean.DeleteArticleResponse;
import com.zenvator.education.bean.ArticleDetailResponse;
import com.zenvator.education.bean.PublishArticleResponse;
import com.zenvator.education.request.ArticleDeleteRequest;
import com.zenvator.education.request.SaveDraftRequest;
import com.zenvator.education.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * 文章操作理由提示类
 */

public class EduArticleCauseActivity extends EducationActivity {

    private String expandText;//文章操作理由
    private TextView articleCauseText;
    private Button deleteButton;
    private Button draftEditButton;
    private Context context;
    private ArticleDetailResponse articleInfo;
    private String articleId;
    private ArticleDeleteRequest deleteRequest;
    private SaveDraftRequest saveRequest;
    private ModifySuccessReceiver modifyReceiver;
    /**
     * Set only by sendModifyBroadcast: false after a deletion and true after a draft save. It
     * starts false, so a success broadcast that arrives before either action also finishes
     * EduArticleAndLiveActivity.
     */
    private boolean articleModified;

    @Override
    public int getLayoutId() {
        return R.layout.edu_activity_article_cause;
    }

    @Override
    public void initViews() {
        articleCauseText = (TextView) findViewById(R.id.tv_article_cause);
        deleteButton = (Button) findViewById(R.id.btn_delete);
        draftEditButton = (Button) findViewById(R.id.btn_draft_edit);
    }

    @Override
    public void onDataLoaded() {

    }

    @Override
    public void initData() {
        context = this;
        setTitleWithBack(getIntent().getStringExtra("title"), true);
        expandText = getIntent().getStringExtra("articleExpand");
        articleInfo = (ArticleDetailResponse) getIntent().getSerializableExtra("articleInfo");
        // The id is cached because both deleteArticle and publishArticle send it as the article
        // key.
        articleId = articleInfo.getArticleId();
        // Only the literal text "null" is filtered out. A missing extra is a Java null, which
        // TextUtils.equals treats as different from "null", so setText still runs with it.
        if (!TextUtils.equals("null", expandText)) {
            articleCauseText.setText(expandText);
        }
        // Registered here and released in onDestroy, whose null check also covers destruction
        // before initData has run.
        modifyReceiver = new ModifySuccessReceiver();
        IntentFilter intentFilter = new IntentFilter("ARTICLE_MODIFY_SUCCESS_BROADCAST_ACTION");
        registerReceiver(modifyReceiver, intentFilter);
    }

    @Override
    public void initListeners() {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    deleteArticle();
                } else {
                    showToast(getResources().getString(R.string.edunet_unavaliable));
                }
            }
        });
        draftEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    publishArticle(articleInfo);
                } else {
                    showToast(getResources().getString(R.string.edunet_unavaliable));
                }
            }
        });
    }
    /**
     * 删除文章信息
     */
    private void deleteArticle() {
        // Sends only the cached articleId as the request parameter.
        Map<String, String> reqPara = new HashMap<>();
        reqPara.put("articleId", articleId);
        deleteRequest = new ArticleDeleteRequest(context);
        deleteRequest.setReqParams(reqPara);
        deleteRequest.setShowLoading(true);
        deleteRequest.request(new ApiCallbacks.ResultCallback<DeleteArticleResponse>() {

            // On success this screen stays open, and the broadcast goes out with articleModified
            // false. On failure the server message is shown as is.
            @Override
            public void onSuccess(String resultCode, String resultMsg, DeleteArticleResponse response) {
                showToast("已删除成功");
                sendModifyBroadcast(false);
            }

            @Override
            public void onFail(String resultCode, String resultMsg, int opType) {
                showToast(resultMsg);
            }
        });
    }
    /**
     * 将文章保存草稿并上传
     */
    private void publishArticle(final ArticleDetailResponse articleInfo) {
        // Flattens the article for the save request. The column array's elements are copied in
        // order into one JSON array, and only each ICD entry's icdId into another; entries with
        // ids X and Y become ["X","Y"]. Both getColumnList and getIcdList must be non-null here.
        // The remaining fields are copied from articleInfo, with the cached articleId naming the
        // existing article.
        JSONArray columnJsonArray = new JSONArray();
        for (int i = 0; i < articleInfo.getColumnList().length; i++) {
            columnJsonArray.put(articleInfo.getColumnList()[i]);
        }
        JSONArray icdJsonArray = new JSONArray();
        for (int i = 0; i < articleInfo.getIcdList().size(); i++) {
            icdJsonArray.put(articleInfo.getIcdList().get(i).getIcdId());
        }
        Map<String, Object> reqs = new HashMap<>();
        reqs.put("addType", 2);
        reqs.put("content", articleInfo.getContent());
        reqs.put("title", articleInfo.getTitle());
        reqs.put("bigPicture", articleInfo.getTitlePicture());
        reqs.put("wordscount", articleInfo.getWordscount());
        reqs.put("description", articleInfo.getDescription());
        reqs.put("columnList", columnJsonArray);
        reqs.put("icdList", icdJsonArray);
        reqs.put("articleId", articleId);
        saveRequest = new SaveDraftRequest(context);
        saveRequest.setReqParams(reqs);
        saveRequest.setShowLoading(true);
        saveRequest.request(new ApiCallbacks.ResultCallback<PublishArticleResponse>() {

            // The broadcast goes out first with the flag true, so the receiver leaves
            // EduArticleAndLiveActivity open. The editor then opens with the article, state 1 and
            // the isEduArticleCauseActivity marker, and this screen finishes.
            @Override
            public void onSuccess(String resultCode, String resultMsg, PublishArticleResponse response) {
                sendModifyBroadcast(true);
                Intent intent = new Intent(context, EduPublicArticleActivity.class);
                intent.putExtra("articleId", articleInfo.getArticleId());
                intent.putExtra("state", 1);
                intent.putExtra("isEduArticleCauseActivity", true);
                intent.putExtra("articleInfo", articleInfo);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFail(String resultCode, String resultMsg, int opType) {
                showToast(resultMsg);
            }
        });
    }

    /**
     * The parameter only sets articleModified; the broadcast carries no extras, so listeners see
     * nothing but the action.
     */
    private void sendModifyBroadcast(boolean isHide) {
        this.articleModified = isHide;
        Intent intent = new Intent();
        intent.setAction("ARTICLE_MODIFY_BROADCAST_ACTION");
        sendBroadcast(intent);
    }

    class ModifySuccessReceiver extends BroadcastReceiver {
        /**
         * Closes EduArticleAndLiveActivity through the base class's lifecycleHelper, only while
         * articleModified is false.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!articleModified) {
                lifecycleHelper.finishActivity(EduArticleAndLiveActivity.class);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (modifyReceiver != null) {
            unregisterReceiver(modifyReceiver);
        }
    }
}
