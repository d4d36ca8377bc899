/*
 * Lets the user write a comment on the article whose id comes in the "articleId" extra, and
 * reports the outcome back to the calling screen. The left title button cancels with result code
 * 100 and no data. The right one submits the trimmed text through a CommentRequest when it is not
 * blank. On success the new comment is returned with result code 200 in the
 * "EduPublicArticleComment" extra.
 */
package com.zenvator.education.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvator.http.ApiCallbacks;
import com.zenvator.education.R;
import com.zenvator.education.bean.CommentModel;
import com.zenvator.education.request.CommentRequest;
import com.zenvator.education.utils.DensityUtils;
import com.zenvator.widget.ContainsEmojiEditText;

import java.util.HashMap;
import java.util.Map;

/**
 * 文章详情--我要评论
 */

public class EduPublicCommentActivity extends EducationActivity implements View.OnClickListener {
    /**
     * Trimmed text captured in onClick just before submitComment reads it.
     */
    private String commentContent;
    private TextView leftButton;
    private TextView rightButton;
    private ContainsEmojiEditText commentEdit;
    /**
     * Taken from the "articleId" extra and sent unchanged with the comment.
     */
    private String articleId;

    @Override
    protected int getLayoutId() {

        return R.layout.edu_activity_public_comment;
    }

    @Override
    protected void initView() {
        setTitleWithBack("发评论", false);
        commentEdit = (ContainsEmojiEditText)findViewById(R.id.edu_et);
        leftButton = (TextView)findViewById(R.id.btnLeft);
        rightButton = (TextView)findViewById(R.id.tvRight);
    }

    @Override
    protected void initData() {
        Intent it = getIntent();
        articleId = it.getStringExtra("articleId");
        rightButton.setVisibility(View.VISIBLE);
        leftButton.setVisibility(View.VISIBLE);

        // Both title buttons lose their text and show drawable backgrounds instead: the right one
        // is 20 dp square with a 15 dp right margin, and the left one is 15 dp square with a 15 dp
        // left margin, both vertically centred.
        rightButton.setText("");
        rightButton.setBackgroundResource(R.drawable.edu_activity_article_content_detail_public_selector);
        leftButton.setText("");
        leftButton.setBackgroundResource(R.drawable.edu_activity_article_content_detail_cancel_selector);
        RelativeLayout.LayoutParams rightlp = new RelativeLayout.LayoutParams(DensityUtils.dp2px(this, 20),DensityUtils.dp2px(this, 20));
        rightlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightlp.addRule(RelativeLayout.CENTER_VERTICAL);
        rightlp.rightMargin = DensityUtils.dp2px(this, 15);
        rightButton.setLayoutParams(rightlp);

        RelativeLayout.LayoutParams leftlp = new RelativeLayout.LayoutParams(DensityUtils.dp2px(this, 15),DensityUtils.dp2px(this, 15));
        leftlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftlp.addRule(RelativeLayout.CENTER_VERTICAL);
        leftlp.leftMargin = DensityUtils.dp2px(this, 15);
        leftButton.setLayoutParams(leftlp);
    }

    @Override
    protected void initListener() {
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLeft) {
            // Result code 100 tells the caller that no comment was made; no data is attached.
            setResult(100);
            finish();
        }else if (v.getId() == R.id.tvRight){
            // Trimming makes whitespace-only input count as empty, so it gets the toast instead of
            // a request.
            commentContent = commentEdit.getText().toString().trim();
                if(TextUtils.isEmpty(commentContent) || commentContent==null){
                    showToast("请填写评论内容");
                    return;
                }
            submitComment();
        }
    }

    /**
     * 提交评论
     */
    private void submitComment(){

        // 请求数据
        Map<String, String> params = new HashMap<>();

        params.put("articleId", articleId);
        params.put("content", commentContent);

        CommentRequest publicComment = new CommentRequest(EduPublicCommentActivity.this);
        publicComment.setParams(params);
        // The request shows a loading indicator while the comment is being sent.
        publicComment.setShowLoading(true);
        // 接口回调
        publicComment.execute(new ApiCallbacks.ResultCallback<CommentModel>(){

            /**
             * 成功，返回新评论
             */
            @Override
            public void onSuccess(String requestCode, String successMsg, CommentModel jsonData) {

               showToastRes(R.string.edu_comment_success);
                Intent intent = new Intent();
                // Passing CommentModel through putExtra requires it to be Serializable or
                // Parcelable.
                intent.putExtra("EduPublicArticleComment",jsonData);
                setResult(200,intent);
                finish();
            }
            /**
             * 失败的回调
             *
             * @param errorMsg
             *            错误信息
             */
            @Override
            public void onFailure(String requestCode, String errorMsg, int errType) {
                // On failure the screen stays open with the typed text, so the user can submit
                // again.
                showToast(errorMsg);
            }
        });


    }
}
