/*
 * Shows the takedown reason passed in the "articleExpand" extra and lets the user delete the
 * article named by the "articleId" extra. A successful delete shows a toast, broadcasts an
 * article-modified action and opens EduArticleAndLiveActivity through lifecycleHelper's
 * certification check.
 */
package com.zenvator.education.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvator.e.ApiCallbacks;
import com.zenvator.education.R;
import com.zenvator.education.b.ArticleDetail;
import com.zenvator.education.b.DeleteArticleResponse;
import com.zenvator.education.f.ArticleDeleteRequest;
import com.zenvator.education.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public class EduVideoArticleCauseActivity extends EducationActivity {

    private Context appContext;
    private TextView causeText;
    private Button deleteButton;
    private ArticleDeleteRequest deleteRequest;
    private String articleId;
    private String expandText;
    private ArticleDetail articleInfo;

    @Override
    public int getLayoutId() {
        return R.layout.edu_video_cause;
    }

    @Override
    public void initViews() {
        setTitleWithBack("下架原因", true);
        causeText = (TextView) findViewById(R.id.tv_article_cause);
        deleteButton = (Button) findViewById(R.id.btn_delete);
    }

    @Override
    public void initData() {
        appContext = this;
        //获取传递过来的参数
        expandText = getIntent().getStringExtra("articleExpand");
        articleInfo = (ArticleDetail)getIntent().getSerializableExtra("articleInfo");
        articleId = getIntent().getStringExtra("articleId");
        causeText.setText(expandText);
    }

    @Override
    public void bindListeners() {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connectivity check happens before any request, so offline taps only show the
                // unavailable-network message.
                if (NetworkUtils.isConnected(appContext)) {
                    deleteArticle();
                } else {
                    showToast(getResources().getString(R.string.edunet_unavaliable));
                }
            }
        });
    }

    @Override
    public void onDataLoaded() {

    }

    /**
     * Sends the delete request for articleId with a loading indicator. On success it broadcasts
     * first and then navigates, so listeners receive the change before the next screen starts.
     */
    private void deleteArticle() {
        Map<String, String> params = new HashMap<>();
        params.put("articleId", articleId);
        deleteRequest = new ArticleDeleteRequest(appContext);
        deleteRequest.setParams(params);
        deleteRequest.setShowLoading(true);
        deleteRequest.sendRequest(new ApiCallbacks.ResultCallback<DeleteArticleResponse>() {
            @Override
            public void onSuccess(String responseCode, String responseString, DeleteArticleResponse result) {
                showToast("已删除成功");
                sendModifyBroadcast();
                lifecycleHelper.startActivityWithCertCheck(EduArticleAndLiveActivity.class);
            }

            @Override
            public void onFailure(String responseCode, String responseString, int resultCode) {
                // Only result code 2001 shows the server message; every other failure code is
                // silent.
                switch (resultCode) {
                    case 2001:
                        showToast(responseString);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Receivers must register for the exact action string "ARTICLE_MODIFY_BROADCAST_ACTION" to
     * learn of the deletion; the Intent carries no extras.
     */
    private void sendModifyBroadcast() {
        Intent intent = new Intent();
        intent.setAction("ARTICLE_MODIFY_BROADCAST_ACTION");
        sendBroadcast(intent);
    }
}
