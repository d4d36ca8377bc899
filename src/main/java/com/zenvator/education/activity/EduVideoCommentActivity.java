/*
 * Comment entry screen that returns the trimmed text to the caller under the "comment" extra with
 * result code 2333. Input is capped at 200 through MaxLengthTextWatcher. The cancel button closes
 * without a result, and the send button refuses blank text.
 */
package com.zenvator.education.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenvator.education.R;
import com.zenvator.education.utils.MaxLengthTextWatcher;
import com.zenvator.widget.ContainsEmojiEditText;

public class EduVideoCommentActivity extends EducationActivity implements View.OnClickListener {

    private RelativeLayout rootLayout;
    private RelativeLayout headLayout;
    private ImageView backButton;
    private ImageView sendButton;
    private ContainsEmojiEditText contentEdit;

    /**
     * One Intent is reused for the result; it only ever carries the "comment" extra.
     */
    private Intent resultIntent = new Intent();
    /**
     * Flipped on every tap of either button, and decides which icon that button shows next.
     */
    private boolean published = false;

    @Override
    protected int getLayoutId() {
        return R.layout.edu_video_comment;
    }

    @Override
    protected void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.rl_videoarticlecomment);
        headLayout = (RelativeLayout) findViewById(R.id.rl_videoarticlecomment_head);
        backButton = (ImageView) findViewById(R.id.tv_videoarticlecomment_back);
        sendButton = (ImageView) findViewById(R.id.tv_videoarticlecomment_send);
        contentEdit = (ContainsEmojiEditText) findViewById(R.id.et_videoarticlecomment_content);

    }

    @Override
    protected void initData() {
        backButton.setImageResource(R.drawable.edu_comment_cancle);
        sendButton.setImageResource(R.drawable.edu_comment_publish);

        // The watcher receives this activity, the field and a limit of 200.
        contentEdit.addTextChangedListener(new MaxLengthTextWatcher(this, contentEdit, 200));
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // The icon swap happens just before finish; no result is set, so the caller gets the
        // default result.
        if (view == backButton) {
            if (published) {
                backButton.setImageResource(R.drawable.edu_comment_cancle);
                published = false;
            } else {
                backButton.setImageResource(R.drawable.edu_publish_cancel);
                published = true;
            }
            finish();
            contentEdit.setText("");

        } else if (view == sendButton) {
            // The icon toggles before the emptiness check. For example, two taps with blank text
            // switch the pressed icon on (published true) and then back off (published false).
            if (published) {
                sendButton.setImageResource(R.drawable.edu_comment_publish);
                published = false;
            } else {
                sendButton.setImageResource(R.drawable.edu_video_comment_publish_press);
                published = true;
            }

            // Whitespace-only text counts as empty, so the screen stays open and only a toast
            // appears.
            if (contentEdit.getText().toString().trim().isEmpty()) {
                showToast("请填写评论内容");
            } else {
                hideKeyboard();
                resultIntent.putExtra("comment", contentEdit.getText().toString().trim());
                // Callers must compare against this same result code 2333 to read the "comment"
                // extra.
                setResult(2333, resultIntent);
                contentEdit.setText("");
                finish();
            }
        }
    }
}
