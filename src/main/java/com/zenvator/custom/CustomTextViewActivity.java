/*
 * Shows read-only text passed in the launching Intent. initViews finds the text view, and initData
 * fills the screen title, hint and text from the "title", "hint" and "content" extras, so
 * initViews must run before initData.
 */
package com.zenvator.custom;

import android.content.Intent;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.library.R;

public class CustomTextViewActivity extends BaseActivity {

    private TextView contentView;

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        setTitle(intent.getStringExtra("title"), true);
        contentView.setHint(intent.getStringExtra("hint"));
        contentView.setText(intent.getStringExtra("content"));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_custom_textview;
    }

    @Override
    protected void initViews() {
        contentView = (TextView)findViewById(R.id.tv_text);
    }
}
