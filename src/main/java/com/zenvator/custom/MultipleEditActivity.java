/*
 * Edits longer text and returns it to the caller. initViews finds the title-bar button, the tip
 * and the editor. initData fills them from the "title", "tip", "hint", "content" and "maxLength"
 * extras. A tap on the button returns the current text as the "content" extra with RESULT_OK, with
 * no checks.
 */
package com.zenvator.custom;

import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.library.R;

public class MultipleEditActivity extends BaseActivity {

    private TextView rightView;
    private TextView tipView;
    private EditText contentEditText;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        setTitle(intent.getStringExtra("title"), true);
        tipView.setText(intent.getStringExtra("tip"));
        // The tip is hidden when the "tip" extra is missing or empty.
        tipView.setVisibility(TextUtils.isEmpty(tipView.getText().toString()) ? View.GONE : View.VISIBLE);
        contentEditText.setHint(intent.getStringExtra("hint"));
        contentEditText.setText(intent.getStringExtra("content"));
        // A maxLength of 0 (the default) or below sets no cap. The preset content is set before
        // the filter, so a longer preset text is kept whole; only new typing is capped.
        int maxLength = intent.getIntExtra("maxLength", 0);
        if (maxLength > 0) {
            InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(maxLength)};
            contentEditText.setFilters(filters);
        }
    }

    @Override
    protected void initEvents() {
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("content", contentEditText.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_multiple_edit;
    }

    @Override
    protected void initViews() {
        rightView = (TextView)findViewById(R.id.tvRight);
        rightView.setVisibility(View.VISIBLE);
        rightView.setText(R.string.yb_done);

        tipView = (TextView)findViewById(R.id.tvTip);
        contentEditText = (EditText)findViewById(R.id.etContent);
    }
}
