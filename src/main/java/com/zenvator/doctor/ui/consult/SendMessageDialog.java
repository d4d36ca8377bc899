/*
 * Shows a non-cancelable dialog for sending a push message to the patient named in a MsgBean whose
 * content is a PatientApplyInfo. The header first shows the id, name and avatar stored in that
 * message, then is refreshed from the server when there is a patient id. Sending posts the typed
 * text to that patient along with the original MsgBean. On success it tells the optional listener,
 * shows a toast and closes; on failure it stays open so the user can retry.
 */
package com.zenvator.doctor.ui.consult;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.http.request.ApiRequest;
import app.userconfig.UserConfig;
import app.util.ImageLoader;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.doctor.model.PatientApplyInfo;
import com.zenvator.doctor.model.PatientInfo;
import com.zenvator.doctor.api2.PatientSimpleInfoTask;
import com.zenvator.doctor.api2.PushMessageApi;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.gyt.R;

public class SendMessageDialog extends Dialog {

    public interface OnMessageSentListener {
        void onMessageSent(MsgBean msg);
    }

    private ImageView avatarView;
    private TextView nameView;
    private EditText contentEdit;
    private TextView cancelView;
    private TextView okView;
    /**
     * Optional; it is called only after a successful send, with the same MsgBean the dialog was
     * built from.
     */
    private OnMessageSentListener sendListener;
    private PatientApplyInfo patient;
    private MsgBean msg;

    public SendMessageDialog(Context context, MsgBean msg) {
        super(context, R.style.YbDialogStyle);
        this.msg = msg;
        // The cast requires the message content to be a PatientApplyInfo; every later step reads
        // the patient id from this object.
        patient = (PatientApplyInfo) msg.getMsgContentObj();
    }

    public void setSendListener(OnMessageSentListener sendListener) {
        this.sendListener = sendListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_send_message);
        // With both turned off, back presses and outside taps do not close the dialog; only the
        // cancel button or a successful send dismisses it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The dialog width is scaled through AutoLayoutUtils from the design value 654, and the
        // height wraps the content.
        lp.width = AutoLayoutUtils.scaleHeight(getContext(), 654);
        // initViews must run first, because both the server refresh and the click wiring use the
        // views it looks up.
        initViews();
        loadPatientInfo();
        bindClickListeners();
    }

    private void initViews() {
        avatarView = (ImageView) findViewById(R.id.iv_patient_head);
        nameView = (TextView) findViewById(R.id.tv_patient_name);
        contentEdit = (EditText) findViewById(R.id.et_content);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        okView = (TextView) findViewById(R.id.tv_ok);
        // Fills the header at once from the stored message, so it has a name and avatar before the
        // server answer arrives, or if the request fails.
        showPatientInfo(patient.getPatientId(), patient.getPatientName(), patient.getPatientAvatar());
    }

    private void loadPatientInfo() {
        // With no patient id the request is skipped and the header keeps the values from the
        // message.
        if (!TextUtils.isEmpty(patient.getPatientId())) {
            PatientSimpleInfoTask task = new PatientSimpleInfoTask(getContext());
            task.requestPatientSimpleInfo(patient.getPatientId());
            task.setCallback(new ApiRequest.RequestCallback2<PatientInfo>() {
                @Override
                public void onFailure(String code, String message, int errorCode) {
                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String code, String message, PatientInfo result) {
                    showPatientInfo(result.getPatientId(), result.getPatientName(), result.getAvatar());
                }
            });
            task.executeWithProgress(true);
        }
    }

    private void showPatientInfo(String id, String name, String avatar) {
        String url = UserConfig.getInstance().getDownloadUrl(id, 0, avatar);
        ImageLoader.loadImage(avatarView, url, R.drawable.yb_default_patient);
        nameView.setText(name);
    }

    private void bindClickListeners() {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentEdit.getText().toString();
                // An empty message is refused with a toast and nothing is sent; whitespace-only
                // text still counts as content here.
                if (v == okView && TextUtils.isEmpty(content)) {
                    Toast.makeText(getContext(), R.string.push_msg_null_toast, Toast.LENGTH_SHORT).show();
                    return;
                }
                PushMessageApi task = new PushMessageApi(getContext());
                task.buildPushParams(patient.getPatientId(), content);
                // The original MsgBean is handed to the request together with the patient id and
                // text.
                task.setMsgBean(msg);
                task.setCallback(new ApiRequest.RequestCallback2<Void>() {
                    @Override
                    public void onFailure(String code, String message, int errorCode) {
                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(String code, String message, Void result) {
                        if (sendListener != null) {
                            sendListener.onMessageSent(msg);
                        }
                        Toast.makeText(getContext(), getContext().getString(R.string.push_msg_send_success), Toast.LENGTH_SHORT).show();
                        dismiss();
                    }
                });
                task.executeWithProgress(true);
            }
        });
    }
}
