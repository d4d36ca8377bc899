/*
 * Shows the expand text of the article passed in the "article" extra and lets the user delete it
 * or open it in ArticleEditActivity. The title depends on the article status: 0 and 4 each have
 * their own string, and any other status gets an empty title. A successful delete and an OK result
 * from the editor both close this screen with RESULT_OK, so the caller learns the article changed.
 */
package com.zenvator.doctor.ui.article;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.http.request.ApiRequest;
import app.model.Article;
import app.util.NetworkUtils;

import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.api.article.ArticleDeleteTask;
import com.zenvator.doctor.gyt.R;

/**
 * 文章扩展编辑界面
 *
 */
public class ArticleExpandActivity extends BaseActivity {

    private TextView expandText;
    private Button deleteButton, editButton;

    private Article article;


    @Override
    protected void initData() {
        Intent intent = getIntent();
        article = (Article) intent.getSerializableExtra("article");
        // The "article" extra is required, since it is dereferenced here directly.
        int status = article.getStatus();
        String title;
        if (status == 0) {
            title = getString(R.string.article_expand_title_0);
        } else if (status == 4) {
            title = getString(R.string.article_expand_title_4);
        } else {
            title = "";
        }
        setTitle(title, true);
        expandText.setText(article.getExpand());
    }

    @Override
    protected void initEvents() {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The delete request runs with a progress indicator; on failure the message is
                // shown and the screen stays open.
                ArticleDeleteTask task = new ArticleDeleteTask(ArticleExpandActivity.this);
                task.setArticleId(article.getArticleId());
                task.setCallback(new ApiRequest.RequestCallback2<Void>() {
                    @Override
                    public void onFailure(String apiName, String msg, int code) {
                        showShortToastText(msg);
                    }

                    @Override
                    public void onSuccess(String apiName, String successMsg, Void result) {
                        showShortToastText(successMsg);
                        setResult(RESULT_OK);
                        finish();
                    }
                });
                task.executeWithProgress(true);
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Editing checks the network first; with no connection a toast is shown and the
                // editor is not opened.
                if (!NetworkUtils.isNetworkAvailable(view.getContext())) {
                    showShortToast(R.string.yb_net_connect_failure_toast);
                    return;
                }
                Intent intent = new Intent(view.getContext(), ArticleEditActivity.class);
                intent.putExtra("article", article);
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result, whatever its request code, is passed up and the screen closes.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void initViews() {
        expandText = (TextView) findViewById(R.id.tv_article_expand);
        deleteButton = (Button) findViewById(R.id.btn_delete);
        editButton = (Button) findViewById(R.id.btn_edit);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_article_expand;
    }
}
