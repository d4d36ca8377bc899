/*
 * One screen either replies to or refuses a consultation, chosen by the boolean "replay" extra,
 * which defaults to false and so to refusing. initData sets the title, hint and length cap and
 * reads msgBean. The confirm button in the title bar then sends the text through submitReply or
 * submitRefuse. Each of these validates the input and runs its request with executeWithProgress.
 * On success it returns RESULT_OK with the same msgBean; on failure it shows the server message
 * and the screen stays open.
 */
package com.zenvator.doctor.ui.msg.hz;

import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.http.request.ApiRequest;

import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.api2.ConsultRefuseRequest;
import com.zenvator.doctor.api2.ReplyConsultApi;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.gyt.R;

/**
 * 医生回复咨询或拒绝
 */
public class ModifyHzActivity extends BaseActivity {
    private EditText contentInput;
    private TextView confirmButton;

    private MsgBean msgBean;
    /**
     * Set once from the "replay" extra; decides the title, hint, length limit and which request
     * the confirm button sends.
     */
    private boolean isReply;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_hz_consult;
    }

    @Override
    protected void initViews() {
        confirmButton = (TextView) findViewById(R.id.tvRight);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setText(R.string.yb_confirm);

        contentInput = (EditText) findViewById(R.id.et_hz);

    }

    @Override
    protected void initData() {
        isReply = getIntent().getBooleanExtra("replay", false);
        if (isReply) {
            setTitleRes(R.string.activity_reply_group_send_title, true);
            contentInput.setHint(R.string.hz_reply_hint);
            // Replies are capped at 200 characters and refusals at 150, enforced while typing by
            // the length filter.
            contentInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        } else {
            setTitleRes(R.string.hz_refuse_title, true);
            contentInput.setHint(R.string.yb_refuse_hint);
            contentInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(150)});// 限制长度
        }
        msgBean = (MsgBean) getIntent().getSerializableExtra("msgBean");
    }

    @Override
    protected void initEvents() {
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isReply) {
                    submitReply();
                } else {
                    submitRefuse();
                }
            }
        });
    }

    private void submitReply() {
        String reply = contentInput.getText().toString();
        // The reply is checked and sent exactly as typed, without trimming, so only a zero-length
        // field triggers the hint toast.
        if (TextUtils.isEmpty(reply)) {
            showShortToast(R.string.yb_reply_hint);
            return;
        }

        ReplyConsultApi hzReplyRequest = new ReplyConsultApi(this);
        // The data and the callback are both set before executeWithProgress starts the request.
        hzReplyRequest.setReplyData(msgBean, reply);
        hzReplyRequest.setCallback(new ApiRequest.RequestCallback2<Void>() {
            @Override
            public void onSuccess(String resultCode, String resultBody, Void result) {
                showShortToastText(resultBody);
                // On success the caller receives RESULT_OK and the same msgBean so it can update
                // that message.
                Intent data = new Intent();
                data.putExtra("msgBean", msgBean);
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onFailure(String resultCode, String resultBody, int bizErrType) {
                showShortToastText(resultBody);
            }
        });
        hzReplyRequest.executeWithProgress(true);
    }


    private void submitRefuse() {
        // The refusal is trimmed before the empty check and before sending, so input made only of
        // spaces counts as empty and the trimmed text is what the server receives.
        String refuse = contentInput.getText().toString().trim();
        if (TextUtils.isEmpty(refuse)) {
            showShortToast(R.string.yb_refuse_null);
            return;
        }
        ConsultRefuseRequest refuseMsgRequest = new ConsultRefuseRequest(this);
        refuseMsgRequest.refuseConsult(msgBean, refuse);
        refuseMsgRequest.setCallback(new ApiRequest.RequestCallback2<Void>() {
            @Override
            public void onSuccess(String resultCode, String resultBody, Void result) {
                showShortToastText(resultBody);
                // As with a reply, success returns RESULT_OK with the msgBean and closes the
                // screen.
                Intent data = new Intent();
                data.putExtra("msgBean", msgBean);
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onFailure(String resultCode, String resultBody, int bizErrType) {
                showShortToastText(resultBody);
            }
        });
        refuseMsgRequest.executeWithProgress(true);
    }


}
