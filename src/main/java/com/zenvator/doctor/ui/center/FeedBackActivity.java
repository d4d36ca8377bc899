/*
 * Sends free-text feedback through ComplaintRequest. Text that is empty after trimming only shows
 * a toast. On success the server message is shown and the screen closes; on failure the message is
 * shown and the typed text stays for another try.
 */
package com.zenvator.doctor.ui.center;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.http.request.ApiRequest;
import app.net.service.ComplaintRequest;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.gyt.R;

public class FeedBackActivity extends BaseActivity {
    private EditText feedBackInput;
    private Button sendButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feed_back;
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.yb_feed_back, true);
        feedBackInput = findViewById(R.id.etFeedBack);

        sendButton = findViewById(R.id.btnFeedBackSend);
    }

    @Override
    protected void initEvents() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty.
                String content = feedBackInput.getText().toString().trim();
                if ("".equals(content)) {
                    showShortToast(R.string.yb_feed_back_content_null_toast);
                } else {
                    ComplaintRequest request = new ComplaintRequest(v.getContext());
                    request.submitComplaint(2, content, "", "");
                    request.setCallback(new ApiRequest.RequestCallback2<Void>() {
                        @Override
                        public void onFailure(String errorCode, String message, int errorType) {
                            showShortToastText(message);
                        }

                        @Override
                        public void onSuccess(String errorCode, String message, Void result) {
                            showShortToastText(message);
                            finish();
                        }
                    });
                    // The request runs with a progress indicator; the callback was attached just
                    // before, so it receives the reply.
                    request.executeWithProgress(true);
                }
            }
        });
    }

    @Override
    protected void initData() {

    }
}
