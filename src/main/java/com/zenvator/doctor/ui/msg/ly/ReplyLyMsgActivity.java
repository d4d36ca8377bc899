/*
 * Lets the user reply to a single patient leave message. initData reads a MsgBean and a LyBean
 * from the intent extras and shows the stored name, text, picture and avatar. It then requests
 * fresh patient info, which updates the name and avatar on screen and in lyBean. Pressing reply
 * sends the text through LeaveMessageReplyApi. On success it syncs the local contact relation and
 * returns both beans with RESULT_OK to the caller. Error codes 2008 and 2009 also close the
 * screen, but only 2008 returns a result.
 */
package com.zenvator.doctor.ui.msg.ly;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.http.request.ApiRequest;

import app.util.ImageLoader;

import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.api.ContactSaveTask;
import com.zenvator.doctor.api2.LeaveMessageReplyApi;
import com.zenvator.doctor.api2.PatientSimpleInfoTask;
import com.zenvator.doctor.bean.db.LyBean;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.db.DBProvider;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.PatientInfo;
import com.zenvator.photopicker.intent.PhotoPreviewIntent;

import java.util.Map;

public class ReplyLyMsgActivity extends BaseActivity implements View.OnClickListener {

    private MsgBean msgBean;
    private LyBean lyBean;
    private Button replyButton;
    private ImageView headImage;
    private TextView nameText;
    private TextView contentText;
    private ImageView picImage;
    private EditText replyEdit;

    /**
     * Makes sure the local contact store records this patient with a relation. If there is no row,
     * ContactSaveTask saves the contact. If the row's rel is not "0", "1", "2" or "5", rel is set
     * to "5". For example, rel "3" becomes "5", while rel "1" is left as it is.
     */
    public void syncRelation(String patientId) {
        ContentResolver cr = getContentResolver();
        Uri uri = DBProvider.CONTACT_URI;
        // Reads only the rel column of the rows matching customer_id.
        Cursor cursor = cr.query(uri, new String[]{ "rel" }, "customer_id=?", new String[]{ patientId }, null);
        // A null cursor is handled the same way as an empty one, so a save request is started.
        if (cursor == null || cursor.getCount() == 0) {
            ContactSaveTask task = new ContactSaveTask(this);
            task.setContactTarget(patientId, "0", 5);
            task.executeWithProgress(false);
        } else if (cursor.moveToFirst()) {
            String rel = cursor.getString(0);
            if (!"0".equals(rel) && !"1".equals(rel) && !"2".equals(rel) && !"5".equals(rel)) {
                ContentValues values = new ContentValues();
                values.put("rel", "5");
                getContentResolver().update(uri, values, "customer_id =?", new String[]{ patientId });
            }
        }
        // The cursor is closed on every path; the network task started above does not use it.
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.leave_msg_reply, true);
        headImage = (ImageView) findViewById(R.id.iv_head);
        nameText = (TextView) findViewById(R.id.tv_name);
        contentText = (TextView) findViewById(R.id.tv_content);
        picImage = (ImageView) findViewById(R.id.iv_img);
        replyEdit = (EditText) findViewById(R.id.et_reply);
        replyButton = (Button) findViewById(R.id.btn_reply);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_leave_msg_reply;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        msgBean = (MsgBean) intent.getSerializableExtra("msgBean");
        // 留言回复用的是LyBean
        lyBean = (LyBean) intent.getSerializableExtra("lyBean");
        // The "lyBean" extra must be present, because every view set here reads from it.
        nameText.setText(lyBean.getPatientName());
        // The picture view is hidden when there is no leave picture, so its click branch in
        // onClick runs only when a picture exists.
        if (!TextUtils.isEmpty(lyBean.getLeavePicture())) {
            picImage.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(picImage, getUserManager().getFileUrl(lyBean.getLeavePicture()), R.drawable.yb_default_picture);
        } else {
            picImage.setVisibility(View.GONE);
        }
        // Newlines become spaces before display, so "a\nb" is shown as "a b".
        String content = lyBean.getContent().replace("\n", " ");
        contentText.setText(content);
        // The stored avatar is shown first and replaced if the patient info request succeeds.
        String avatarUrl = getUserManager().getDownloadUrl(lyBean.getPatientId(), 0, lyBean.getAvatar());
        ImageLoader.loadImage(headImage, avatarUrl, R.drawable.yb_default_patient);

        PatientSimpleInfoTask patientTask = new PatientSimpleInfoTask(this);
        // The request is configured and its callback attached before executeWithProgress starts it
        // at the end of this method.
        patientTask.requestPatientSimpleInfo(lyBean.getPatientId());
        patientTask.setCallback(new ApiRequest.RequestCallback2<PatientInfo>() {
            @Override
            public void onFailure(String action, String errMsg, int errCode) {
                showShortToastText(errMsg);
            }

            @Override
            public void onSuccess(String action, String outMsg, PatientInfo patientInfo) {
                // Updating lyBean means the refreshed name and avatar travel in the result intent
                // after a reply.
                lyBean.setAvatar(patientInfo.getAvatar());
                lyBean.setPatientName(patientInfo.getPatientName());
                String avatarUrl = getUserManager().getDownloadUrl(patientInfo.getPatientId(), 0, patientInfo.getAvatar());
                ImageLoader.loadImage(headImage, avatarUrl, R.drawable.yb_default_patient);
                nameText.setText(lyBean.getPatientName());
            }
        });
        patientTask.executeWithProgress(true);
    }

    @Override
    protected void initEvents() {
        replyButton.setOnClickListener(this);
        picImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == replyButton) {
            String content = replyEdit.getText().toString();
            // Rejects text that is empty or made only of newlines and spaces. For example, "\n \n"
            // becomes " " and then trims to "", so the hint is shown and no request is sent.
            if (TextUtils.isEmpty(content)
                    || TextUtils.isEmpty(content.replace("\n", "").trim())) {
                showShortToast(R.string.yb_reply_hint);
                return;
            }
            LeaveMessageReplyApi api = new LeaveMessageReplyApi(this);
            // The raw text is sent without trimming, together with both beans.
            api.setReplyParams(msgBean, lyBean, content);
            api.setCallback(new ApiRequest.RequestCallback2<Map<String, Object>>() {

                @Override
                public void onFailure(String action, String errMsg, int errCode) {
                    // Only codes 2001, 2008 and 2009 give feedback; any other code leaves the
                    // screen open with no message.
                    switch (errCode) {
                        case 2001:
                            showShortToastText(errMsg);
                            break;
                        // Closes with RESULT_OK and both beans, as on success, so the caller
                        // updates its row the same way, but syncRelation is not called.
                        case 2008:
                            showShortToastText(errMsg);
                            Intent intent = new Intent();
                            intent.putExtra("msgBean", msgBean);
                            intent.putExtra("lyBean", lyBean);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                            break;
                        // Closes without setting a result, so the caller gets RESULT_CANCELED and
                        // changes nothing.
                        case 2009:
                            showShortToastText(errMsg);
                            finish();
                            break;
                    }
                }

                @Override
                public void onSuccess(String action, String outMsg, Map<String, Object> result) {
                    showShortToastText(outMsg);
                    // Only the success path syncs the contact relation for this patient.
                    syncRelation(lyBean.getPatientId());
                    Intent intent = new Intent();
                    intent.putExtra("msgBean", msgBean);
                    intent.putExtra("lyBean", lyBean);
                    // The response map is not used; the caller receives the same lyBean it sent,
                    // including any name and avatar updates.
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
            api.executeWithProgress(true);
        } else if (v == picImage) {
            // The preview opens the same file URL that the thumbnail uses.
            PhotoPreviewIntent intent = new PhotoPreviewIntent(this);
            intent.setPhotoPath(getUserManager().getFileUrl(lyBean.getLeavePicture()));
            startActivity(intent);

        }
    }

}
