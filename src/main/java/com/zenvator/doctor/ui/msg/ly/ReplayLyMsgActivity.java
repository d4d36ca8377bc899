/*
 * Shows a patient's message taken from the "lyBean" extra: escaped text with line breaks, an
 * optional picture, and the avatar. PatientInfoRequest then refreshes the name, avatar,
 * service-package tag and follow flag. The reply button validates the text and sends
 * LyReplyRequest. On success it runs ensureRelation against the local contact provider, then
 * returns RESULT_OK with both beans. Because the patient info callback writes into lyBean in
 * place, a reply sent after that callback has run returns the refreshed name and avatar. Tapping
 * the picture opens a full preview of the same image path.
 */
package com.zenvator.doctor.ui.msg.ly;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.api.common.RelationSaveRequest;
import com.zenvator.doctor.api.msg.LyReplyRequest;
import com.zenvator.doctor.api.msg.PatientInfoRequest;
import com.zenvator.doctor.bean.db.LyBean;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.model.PatientInfo;
import com.zenvator.http.ApiCallbacks;
import com.zenvator.im.db.IMDBProvider;
import com.zenvator.photopicker.intent.PhotoPreviewIntent;
import com.zenvator.utils.ImageLoader;

import java.util.Map;

/**
 * 回复患者留言界面
 */
public class ReplayLyMsgActivity extends YibaoActivity implements View.OnClickListener {
    private EditText replyInput;
    private TextView replyButton;
    private MsgBean msgBean;
    private LyBean lyBean;

    private ImageView avatarImage;
    private TextView nameText;
    private TextView relationText;
    private TextView attentionText;
    private TextView contentText;
    private ImageView picImage;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_leave_msg_reply;
    }

    @Override
    protected void initViews() {
        setTitleBar(R.string.activity_leave_message_reply_title, true);
        replyButton = (TextView) findViewById(R.id.tvRight);
        avatarImage = (ImageView) findViewById(R.id.iv_head);
        nameText = (TextView) findViewById(R.id.tv_name);
        relationText = (TextView) findViewById(R.id.tv_relation);
        attentionText = (TextView) findViewById(R.id.tv_attention);
        contentText = (TextView) findViewById(R.id.tv_content);
        picImage = (ImageView) findViewById(R.id.iv_img);
        replyInput = (EditText) findViewById(R.id.et_reply);
    }

    @Override
    protected void initData() {
        replyButton.setVisibility(View.VISIBLE);
        replyButton.setText(R.string.yb_reply);

        msgBean = (MsgBean) getIntent().getSerializableExtra("msgBean");
        // lyBean must be in the intent; the name, picture, content, avatar and patient id are all
        // read from it without a null check.
        lyBean = (LyBean) getIntent().getSerializableExtra("lyBean");
        nameText.setText(lyBean.getPatientName());

        // The picture view is shown only when the message has a picture path, and the same path
        // feeds the preview opened on tap.
        if (!TextUtils.isEmpty(lyBean.getLeavePicture())) {
            picImage.setVisibility(View.VISIBLE);
            ImageLoader.load(picImage, getUrlHelper().getImageUrl(lyBean.getLeavePicture()), R.drawable.yb_default_picture);
        } else {
            picImage.setVisibility(View.GONE);
        }
        String content = lyBean.getContent();
        // The content is HTML-escaped before newlines become br tags, so markup characters typed
        // by the patient display literally while line breaks survive Html.fromHtml. For example,
        // "a<b\nc" becomes "a&lt;b<br />c".
        content = TextUtils.htmlEncode(content);
        // 把换行替换为HTML换行
        content = content.replace("\n", "<br />");
        contentText.setText(Html.fromHtml(getString(R.string.his_message, content)));

        // 请求个人信息
        String avatarUrl = getUrlHelper().getAvatarUrl(lyBean.getAvatar(), lyBean.getPatientId(), 0);
        // The avatar is first loaded from the values already in lyBean, so an image shows before
        // the patient info call returns.
        ImageLoader.load(avatarImage, avatarUrl, R.drawable.yb_default_patient);

        PatientInfoRequest patientInfoRequest = new PatientInfoRequest(this);
        patientInfoRequest.setParams(lyBean.getPatientId());
        patientInfoRequest.setCallback(new ApiCallbacks.ResultCallback<PatientInfo>() {
            @Override
            public void onSuccess(String resultCode, String resultBody, PatientInfo result) {
                // Writing the fresh avatar and name back into lyBean means the result intent built
                // after a reply carries the updated values.
                lyBean.setAvatar(result.getAvatar());
                lyBean.setPatientName(result.getPatientName());

                String avatarUrl = getUrlHelper().getAvatarUrl(result.getAvatar(), result.getPatientId(), 0);
                ImageLoader.load(avatarImage, avatarUrl, R.drawable.yb_default_patient);
                nameText.setText(lyBean.getPatientName());
                // An empty label hides the relation tag; any non-empty label, including the
                // placeholder, is shown.
                String relation = relationLabel(result.getRelation());
                if (!TextUtils.isEmpty(relation)) {
                    relationText.setText(relation);
                    relationText.setVisibility(View.VISIBLE);
                } else {
                    relationText.setVisibility(View.GONE);
                }
                // 是否被关注
                attentionText.setVisibility("1".equals(result.getAttention()) ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFail(String resultCode, String resultBody, int bizErrType) {
                showToast(resultBody);
            }
        });
        patientInfoRequest.start(true);
    }

    // 服务包标签
    private String relationLabel(String relation) {
        // Returns "" for a null or empty code, so the caller hides the tag. Codes 0, 1, 2 and 5
        // map to the month, season, year and single-pay package strings. Any other number keeps
        // the placeholder string, which is non-empty, so the tag still appears.
        String relationInfo = getString(R.string.yb_wu);
        if (TextUtils.isEmpty(relation))
            return "";

        switch (Integer.parseInt(relation)) {
            case 0:
                relationInfo = getString(R.string.month_service_package);
                break;
            case 1:
                relationInfo = getString(R.string.season_service_package);
                break;
            case 2:
                relationInfo = getString(R.string.year_service_package);
                break;
            case 5:
                relationInfo = getString(R.string.single_pay_service);
                break;
            default:
                break;
        }
        return relationInfo;
    }

    @Override
    protected void initListeners() {
        replyButton.setOnClickListener(this);
        picImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == replyButton) {
            String text = replyInput.getText().toString();
            // Text made only of newlines and spaces is rejected: " \n " becomes "" after the
            // newlines are removed and the rest is trimmed. The original text, not the stripped
            // copy, is what gets sent.
            if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.replace("\n", "").trim())) {
                showToastRes(R.string.yb_reply_hint);
                return;
            }
            LyReplyRequest request = new LyReplyRequest(this);
            request.setParams(msgBean, lyBean, text);
            request.setCallback(new ApiCallbacks.ResultCallback<Map<String, Object>>() {

                @Override
                public void onSuccess(String resultCode, String resultBody, Map<String, Object> result) {
                    showToast(resultBody);
                    // Called before finish, so the contact relation is checked and updated for
                    // this patient even though the screen closes right after.
                    ensureRelation(lyBean.getPatientId());
                    Intent data = new Intent();
                    data.putExtra("msgBean", msgBean);
                    data.putExtra("lyBean", lyBean);
                    setResult(RESULT_OK, data);
                    finish();
                }

                @Override
                public void onFail(String resultCode, String resultBody, int bizErrType) {
                    // 2001 and 2009 show the message, but only 2008 returns RESULT_OK with both
                    // beans. 2009 closes the screen without setting a result. Any other type shows
                    // nothing and keeps the screen open.
                    switch (bizErrType) {
                        case 2001:
                            showToast(resultBody);
                            break;
                        case 2008:
                            showToast(resultBody);
                            Intent data = new Intent();
                            data.putExtra("msgBean", msgBean);
                            data.putExtra("lyBean", lyBean);
                            setResult(RESULT_OK, data);
                            finish();
                            break;
                        case 2009:
                            showToast(resultBody);
                            finish();
                            break;
                        default:
                            break;
                    }
                }
            });
            request.start(true);
        } else if (v == picImage) {
            PhotoPreviewIntent photoPreviewIntent = new PhotoPreviewIntent(this);
            // The preview uses the same image URL built for the inline picture.
            photoPreviewIntent.setPhotoPath(getUrlHelper().getImageUrl(lyBean.getLeavePicture()));
            startActivity(photoPreviewIntent);
        }
    }

    /**
     * 确保该患者与当前医生有服务关系：无记录时请求保存关系，关系不属于已知类型时更新为 5
     */
    public void ensureRelation(String customerId) {
        // Reads only the rel column of the local contact row whose customer_id matches the
        // patient.
        Cursor cursor = getContentResolver().query(IMDBProvider.contactUri,
                new String[]{"rel"},
                "customer_id=?", new String[]{customerId}, null);
        // With no cursor or no matching row, a relation save with type 5 is started for the
        // patient; the local table is not written on this path.
        if (cursor == null || cursor.getCount() == 0) {
            RelationSaveRequest request = new RelationSaveRequest(this);
            request.setParams(customerId, "0", 5);
            request.start(false);
        } else {
            if (cursor.moveToFirst()) {// 确定记录存在
                String relation = cursor.getString(0);
                // An existing row whose rel is not 0, 1, 2 or 5 is rewritten to 5 for every row
                // with this customer_id; a row already holding one of those four values is left
                // unchanged.
                if (!"0".equals(relation) && !"1".equals(relation) && !"2".equals(relation)
                        && !"5".equals(relation)) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("rel", "5");
                    getContentResolver().update(IMDBProvider.contactUri, contentValues,
                            "customer_id =?", new String[]{customerId});
                }
            }
        }

        // The cursor is closed on both paths, and a null cursor is skipped.
        if (cursor != null)
            cursor.close();
    }
}
