/*
 * Edits one text value and returns it to the caller. initViews finds the title-bar button, shows
 * it, and finds the editor. initData reads the "title", "hint", "content", "maxLength" and
 * optional "filter" extras into the editor through setupEditor. A tap on the button passes the
 * current text to finishWithContent, which returns it as the "content" extra with RESULT_OK and
 * closes the screen.
 */
package com.zenvator.custom;

import android.content.Intent;
import android.text.InputFilter;
import android.view.View;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.library.R;
import com.zenvator.widget.ContainsEmojiEditText;

public class CustomEditTextActivity extends BaseActivity {

    private TextView rightView;
    private ContainsEmojiEditText contentEditText;

    /**
     * Replaces the editor's whole filter array with a single length cap, so a caller that gives no
     * "maxLength" extra gets a limit of 200 characters from initData.
     */
    public void setupEditor(String title, int rightTextRes, String hint, String text, int maxLength) {
        setTitle(title, true);
        rightView.setText(rightTextRes);
        contentEditText.setHint(hint);
        contentEditText.setText(text);
        InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(maxLength)};
        contentEditText.setFilters(filters);
    }

    /**
     * Sends no result for a back press; the caller only gets RESULT_OK with a "content" extra
     * through this path.
     */
    protected void finishWithContent(String content) {
        Intent intent = new Intent();
        intent.putExtra("content", content);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");

        setupEditor(title, R.string.yb_done, intent.getStringExtra("hint"), intent.getStringExtra("content"), intent.getIntExtra("maxLength", 200));
        // The "filter" extra is optional and is passed to the editor only when present.
        if (intent.hasExtra("filter")) {
            contentEditText.setFilter(intent.getStringExtra("filter"));
        }
    }

    @Override
    protected void initEvents() {
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithContent(contentEditText.getText().toString());
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_custom_edittext;
    }

    @Override
    protected void initViews() {
        rightView = (TextView)findViewById(R.id.tvRight);
        rightView.setVisibility(View.VISIBLE);

        contentEditText = (ContainsEmojiEditText)findViewById(R.id.et_text);
    }
}
