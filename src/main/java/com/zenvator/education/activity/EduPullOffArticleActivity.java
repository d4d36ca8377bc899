/*
 * Shows an article that has been pulled off the shelf, is under review, or failed review. It loads
 * the article's web page into a web view and shows a status banner chosen by the "statu" extra.
 * Status 0 shows "已下架" with a reason link, 3 shows the reviewing notice, and 4 shows "审核没通过" with
 * a reason link. The back button only closes the screen.
 */
package com.zenvator.education.activity;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvator.education.R;
import com.zenvator.education.view.EduShowImageWebView;

/**
 * 下架/审核未通过文章
 */

public class EduPullOffArticleActivity extends EducationActivity implements View.OnClickListener{
    private String articleId;
    private int status;
    private LinearLayout articleLayout;
    private RelativeLayout reasonLayout;
    private RelativeLayout checkingLayout;
    private RelativeLayout contentContainer;
    private TextView reasonText;
    private TextView checkingText;
    private EduShowImageWebView articleWebView;
    private TextView stateText;
    private Context context;
    private Button backButton;
    /**
     * Base page address; initView appends the numeric article id to it once.
     */
    private String articleUrl = "https://web.example/app-h5/viewArticleDetail/?articleId=";

    @Override
    public int getLayoutId() {
        return R.layout.edu_activity_puffoff_article;
    }

    @Override
    public void onDataLoaded() {

    }

    @Override
    public void initView() {
        context = this;
        articleId = getIntent().getStringExtra("articleId");
        // The "statu" extra must be a numeric string, because Integer.valueOf throws
        // NumberFormatException on null or non-numeric text.
        status = Integer.valueOf(getIntent().getStringExtra("statu"));
        // The id is parsed as a long before it is appended, so it must be numeric, and an id like
        // "0042" is appended as "42".
        articleUrl += Long.valueOf(articleId);
        backButton = (Button) findViewById(R.id.btnTitleBack);
        backButton.setVisibility(View.VISIBLE);
        backButton.setText("返回");
        reasonLayout = (RelativeLayout) findViewById(R.id.rl_reason);
        checkingLayout = (RelativeLayout) findViewById(R.id.rl_checking);
        checkingText = (TextView) findViewById(R.id.tv_checking);
        articleLayout = (LinearLayout) findViewById(R.id.rl_article_layout);
        contentContainer = (RelativeLayout) findViewById(R.id.rl_content_container);
        articleWebView = (EduShowImageWebView) findViewById(R.id.wv_article_content);
        reasonText = (TextView) findViewById(R.id.tv_pulloff_reason);
        stateText = (TextView) findViewById(R.id.tv_pulloff_state);
        articleWebView.setVisibility(View.VISIBLE);
        articleWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        articleWebView.getSettings().setJavaScriptEnabled(true);
        // Every link followed inside the page is loaded in this same web view, since the handler
        // loads it and returns true.
        articleWebView.setWebViewClient(new WebViewClient(){
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });

        articleWebView.loadUrl(articleUrl);

        // Statuses other than 0, 3 and 4 leave both banner layouts as the layout file defines
        // them.
        if(status == 0){
            reasonLayout.setVisibility(View.VISIBLE);
            checkingLayout.setVisibility(View.GONE);
            stateText.setText("已下架");
            reasonText.setText("查看原因");
        }else if(status == 3){
            reasonLayout.setVisibility(View.GONE);
            checkingLayout.setVisibility(View.VISIBLE);
            checkingText.setText("审核中");
        }else if(status == 4){
            reasonLayout.setVisibility(View.VISIBLE);
            checkingLayout.setVisibility(View.GONE);
            stateText.setText("审核没通过");
            reasonText.setText("查看原因");
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.btnTitleBack){
            finish();
        }
    }
}
