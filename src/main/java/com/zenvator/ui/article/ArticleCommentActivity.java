/*
 * Screen for writing a comment on one article, whose id arrives in the "articleId" intent extra.
 * The left button closes the screen without a result, and the right button sends a non-empty
 * comment through CommentAddRequest. On success the server's message is shown, the created comment
 * bean is returned to the caller under "commentBean" with RESULT_OK, and the screen finishes. On
 * failure the error is shown and the text stays for another try.
 */
package com.zenvator.ui.article;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import app.model.Article;
import app.http.request.ApiRequest;
import app.article.CommentAddRequest;

import com.zenvator.base.BaseActivity;
import com.zenvator.library.R;

/**
 * article send comment
 *
 */
public class ArticleCommentActivity extends BaseActivity {
    private ImageView leftButton, rightButton;
    private EditText commentInput;
    private String articleId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_article_comment;
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.yb_send_comment, false);
        leftButton = findViewById(R.id.ivLeft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setImageResource(R.drawable.yb_title_cancel_selector);

        rightButton = findViewById(R.id.ivRight);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setImageResource(R.drawable.yb_article_public_selector);

        commentInput = findViewById(R.id.et_comment);
    }

    @Override
    protected void initData() {
        articleId = getIntent().getStringExtra("articleId");
    }

    @Override
    protected void initEvents() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is set here, so the caller receives the default cancelled result.
                finish();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                String comment = commentInput.getText().toString();
                // Only a truly empty field is rejected; text made only of spaces passes, since it
                // is not trimmed.
                if (TextUtils.isEmpty(comment)) {
                    showShortToast(R.string.yb_input_comment_please);
                } else {

                    // The request is built from the clicked view's context.
                    CommentAddRequest addRequest = new CommentAddRequest(v.getContext());
                    addRequest.putCommentAddParams(articleId, comment);
                    addRequest.setCallback(new ApiRequest.RequestCallback2<Article.ArticleCommentBean>() {
                        @Override
                        public void onFailure(String requestTag, String errorMessage, int errorCode) {
                            showShortToastText(errorMessage);
                        }

                        @Override
                        public void onSuccess(String requestTag, String message, Article.ArticleCommentBean comment) {
                            showShortToastText(message);

                            final Intent dataIntent = new Intent();
                            // This comment is the callback's bean, which shadows the typed text of
                            // the same name.
                            dataIntent.putExtra("commentBean", comment);
                            setResult(RESULT_OK, dataIntent);
                            finish();
                        }
                    });
                    addRequest.executeWithProgress(true);

                }
            }
        });
    }
}
