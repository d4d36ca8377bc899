/*
 * Collects a refusal reason in an editor and sends it as a refusal reply for the message in the
 * "msgBean" extra. setupEditor ignores the title, button, hint and limit it is given and uses the
 * refuse texts and a maximum count of 150; only defaultText passes through. When the
 * FollowupReplyRequest succeeds, the same bean is returned with RESULT_OK.
 */
package com.zenvator.doctor.ui.msg.sz;

import android.content.Intent;
import android.text.TextUtils;

import app.http.request.ApiRequest;

import com.zenvator.custom.CustomEditTextActivity;
import com.zenvator.doctor.api2.FollowupReplyRequest;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.gyt.R;

public class RefuseSzMsgActivity extends CustomEditTextActivity {

    @Override
    public void setupEditor(String title, int buttonText, String hint, String defaultText, int maxCount) {
        super.setupEditor(getString(R.string.yb_refuse_reason), R.string.yb_refuse_confirm, getString(R.string.yb_refuse_hint_150), defaultText, 150);
    }

    @Override
    protected void finishWithContent(String content) {
        // Trimming first means input of only spaces counts as empty, so it is stopped here with a
        // hint and no request is made.
        content = content.trim();
        if (TextUtils.isEmpty(content)) {
            showShortToast(R.string.yb_refuse_hint);
            return;
        }
        final MsgBean msgBean = (MsgBean) getIntent().getSerializableExtra("msgBean");
        FollowupReplyRequest refuseRequest = new FollowupReplyRequest(this);
        // true marks this reply as a refusal; SzMsgActivity.onAccept sends false with an empty
        // reason.
        refuseRequest.replyFollowUp(msgBean, true, content);
        refuseRequest.setCallback(new ApiRequest.RequestCallback2<Void>() {
            @Override
            public void onSuccess(String msgId, String msg, Void result) {
                showShortToastText(msg);
                Intent data = new Intent();
                data.putExtra("msgBean", msgBean);
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onFailure(String errorCode, String msg, int httpCode) {
                // On failure the screen stays open with the typed text, so the reason can be sent
                // again.
                showShortToastText(msg);
            }
        });
        refuseRequest.executeWithProgress(true);
    }

}
