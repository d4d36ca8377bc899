package com.zenvator.doctor.ui.consult;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.DeviceUtils;
import app.util.ImageLoader;
import app.userconfig.UserConfig;
import app.http.request.ApiRequest;

import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.model.PatientInfo;
import com.zenvator.doctor.api2.PatientSimpleInfoTask;
import com.zenvator.doctor.api2.PushMessageApi;
import com.zenvator.doctor.gyt.R;

/**
 * Screen for writing a push message to one patient, whose id, name and avatar come as Intent
 * extras. The header is drawn from those extras first, then replaced with fresh details, relation
 * and attention state from the server when an id is present. The title bar's right button sends
 * the text and closes the screen on success.
 */
public class SendPatientMsgActivity extends BaseActivity {

    private ImageView avatarView;
    private TextView nameView;
    private TextView relationView;
    private TextView attentionView;
    private EditText replyEdit;
    private TextView rightButton;
    private String patientId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_send_patient_msg;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // patientId is kept in a field because both the details request and the send use it.
        patientId = intent.getStringExtra("patientId");
        String patientName = intent.getStringExtra("patientName");
        String patientAvatar = intent.getStringExtra("patientAvatar");
        nameView.setText(patientName);
        String url = getUserManager().getDownloadUrl(patientId, 0, patientAvatar);
        ImageLoader.loadImage(avatarView, url, R.drawable.yb_default_patient);
        // With no patient id the details request is skipped and the header keeps the values from
        // the extras.
        if (!TextUtils.isEmpty(patientId)) {
            PatientSimpleInfoTask task = new PatientSimpleInfoTask(this);
            task.requestPatientSimpleInfo(patientId);
            task.setCallback(new ApiRequest.RequestCallback2<PatientInfo>() {
                @Override
                public void onFailure(String code, String message, int errorCode) {
                    showShortToastText(message);
                }

                @Override
                public void onSuccess(String code, String message, PatientInfo result) {
                    UserConfig userConfig = getUserManager();
                    // The avatar URL is rebuilt with the stored patientId and the avatar value
                    // from the server response.
                    String url = userConfig.getDownloadUrl(patientId, 0, result.getAvatar());
                    ImageLoader.loadImage(avatarView, url, R.drawable.yb_default_patient);
                    nameView.setText(result.getPatientName());
                    if (!TextUtils.isEmpty(result.getRelation())) {
                        // The relation string is parsed as a number and used as an index into the
                        // service type array, e.g. "2" selects item 2; text that is not a number
                        // gives -1 as the index.
                        int relationIndex = DeviceUtils.parseInt(result.getRelation(), -1);
                        String relation = DeviceUtils.getStringArrayItem(SendPatientMsgActivity.this, R.array.yb_vip_service_type, relationIndex);
                        relationView.setText(relation);
                        relationView.setVisibility(View.VISIBLE);
                    } else {
                        relationView.setVisibility(View.GONE);
                    }
                    // The badge is shown only for the exact value "1"; any other value, null
                    // included, hides it.
                    attentionView.setVisibility("1".equals(result.getAttention()) ? View.VISIBLE: View.GONE);
                }
            });
            task.executeWithProgress(true);
        }
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.send_message, true);
        rightButton = (TextView) findViewById(R.id.tvRight);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.yb_send);
        avatarView = (ImageView) findViewById(R.id.iv_head);
        nameView = (TextView) findViewById(R.id.tv_name);
        relationView = (TextView) findViewById(R.id.tv_relation);
        attentionView = (TextView) findViewById(R.id.tv_attention);
        replyEdit = (EditText) findViewById(R.id.et_reply);
        // The hint carries the 200 limit as its parameter; nothing in this file enforces that
        // length.
        String hintText = getString(R.string.yb_input_limit_param, "200");
        replyEdit.setHint(hintText);
    }

    @Override
    protected void initEvents() {
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = replyEdit.getText().toString();
                // The send is refused both for empty text and for text that is empty once line
                // breaks are removed.
                if (TextUtils.isEmpty(msg)) {
                    showShortToast(R.string.push_msg_null_toast);
                    return;
                }
                // a message made only of line breaks counts as empty
                if (TextUtils.isEmpty(msg.replace("\n", ""))) {
                    showShortToast(R.string.push_msg_null_toast);
                    return;
                }
                // The request is sent to the patient id from the Intent, and the screen finishes
                // only on success; on failure the text stays in the box.
                PushMessageApi task = new PushMessageApi(v.getContext());
                task.buildPushParams(patientId, msg);
                task.setCallback(new ApiRequest.RequestCallback2<Void>() {
                    @Override
                    public void onFailure(String code, String message, int errorCode) {
                        showShortToastText(message);
                    }

                    @Override
                    public void onSuccess(String code, String message, Void result) {
                        finish();
                    }
                });
                task.executeWithProgress(true);
            }
        });
    }
}
