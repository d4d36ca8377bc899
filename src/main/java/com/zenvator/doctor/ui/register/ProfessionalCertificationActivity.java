/*
 * Lets a doctor fill in and submit certification details: a certificate type and number, a
 * qualification image and code, and a practice image and code. Starting values and two status
 * strings come from the launching Intent. A status-change broadcast can overwrite those statuses,
 * clear the form or close the screen. refreshStatusUi turns doctorStatus and updateStatus into
 * field editability and the commit button's label and enabled state. Text values are edited in a
 * separate edit-text screen and images are picked and auto-uploaded through the photo picker;
 * results come back through onActivityResult under request codes 1 to 5, and updateSubmitButton
 * then re-checks that the form is complete.
 */
package com.zenvator.doctor.ui.register;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialog.picker.BottomListDialog;
import app.http.request.ApiRequest;
import app.util.DeviceUtils;
import app.util.ImageLoader;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.BaseActivity;
import com.zenvator.custom.CustomSimpleEditTextActivity;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.profile.CertificationRequest;
import com.zenvator.doctor.model.DoctorCertificate;
import com.zenvator.doctor.ui.center.MyProfileActivity;
import com.zenvator.photopicker.PickMode;
import com.zenvator.photopicker.intent.PhotoPickerIntent;
import com.zenvator.photopicker.intent.PhotoPreviewIntent;

import java.util.ArrayList;

/**
 * 职业认证
 */
public class ProfessionalCertificationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 为 true 时显示跳过按钮，隐藏后退按钮，并屏蔽返回键
     */
    private boolean isComplete;
    /**
     * -1 means no type is chosen, and updateSubmitButton treats it as incomplete; it is replaced
     * by the certificate's value in showCertificationInfo or by the dialog position in onClick.
     */
    private int certType = -1;  //证件类型
    /**
     * Holds the second entry of the picker result or the certificate's stored value, either a full
     * http URL or a bare file name that buildFileUrl expands; empty means no image, which blocks
     * submission and preview.
     */
    private String practiceCertificatePath = "";   //执业证书图片路径
    private String qualificationCertificatePath = "";  //资格证书图片路径
    /**
     * Compared only against string literals, so a missing extra (null) is tolerated and falls into
     * the last branch of refreshStatusUi.
     */
    private String doctorStatus = "";//医生状态
    /**
     * Only the value "1" is consulted, and only in the "4" branch of refreshStatusUi; the
     * broadcast receiver sets it when the type list matches.
     */
    private String updateStatus = "";//修改状态

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Defaults to false, so the screen behaves normally when the extra is absent: back button
        // shown, back key allowed, skip hidden.
        isComplete = intent.getBooleanExtra("isComplete", false);

        //isComplete 为 false 时显示左上角的后退按钮
        setTitleRes(R.string.professional_certification_title, isComplete ? false : true);
        skipView.setVisibility(isComplete ? View.VISIBLE : View.GONE);

        //显示Intent传递过来的数据
        DoctorCertificate certification = (DoctorCertificate) intent.getSerializableExtra("practiceBean");
        showCertificationInfo(certification);

        doctorStatus = intent.getStringExtra("doctorStatus");
        updateStatus = intent.getStringExtra("updateStatus");
        // Runs after the certificate is shown because the "3" branch calls updateSubmitButton,
        // which reads the fields and paths just filled in.
        refreshStatusUi();

        //监听医生状态变更
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zenvator.doctor.gyt.profile.status.change");
        // Paired with unregisterReceiver in onDestroy. This method writes to skipView and the text
        // views, so initViews must already have run.
        registerReceiver(statusReceiver, intentFilter);
    }

    @Override
    protected void initViews() {
        skipView = (TextView) findViewById(R.id.tvRight);
        // skipView reuses the tvRight view and only becomes visible when isComplete is true.
        skipView.setText(R.string.yb_skip);
        certificateTypeLayout = findViewById(R.id.ll_certificate_type);
        certificateTypeText = (TextView) findViewById(R.id.tv_certificate_type);
        certificateTypeArrow = (ImageView) findViewById(R.id.iv_certificate_type_right);
        certificateCodeLayout = findViewById(R.id.ll_certificate_code);
        certificateCodeText = (TextView) findViewById(R.id.tv_certificate_code);
        certificateCodeArrow = (ImageView) findViewById(R.id.iv_certificate_code_right);

        qualificationImgLayout = findViewById(R.id.ll_qualification_img);
        qualificationImage = (ImageView) findViewById(R.id.iv_qualification_img);
        qualificationImgHint = (TextView) findViewById(R.id.tv_qualification_img);
        qualificationImgArrow = (ImageView) findViewById(R.id.iv_qualification_img_right);

        qualificationCodeLayout = findViewById(R.id.ll_qualification_code);
        qualificationCodeText = (TextView) findViewById(R.id.tv_qualification_code);
        qualificationCodeArrow = (ImageView) findViewById(R.id.iv_qualification_code_right);

        practiceImgLayout = findViewById(R.id.ll_practice_img);
        practiceImage = (ImageView) findViewById(R.id.iv_practice_img);
        practiceImgHint = (TextView) findViewById(R.id.tv_practice_img);
        practiceImgArrow = (ImageView) findViewById(R.id.iv_practice_img_right);

        practiceCodeLayout = findViewById(R.id.ll_practice_code);
        practiceCodeText = (TextView) findViewById(R.id.tv_practice_code);
        practiceCodeArrow = (ImageView) findViewById(R.id.iv_practice_code_right);
        commitButton = (Button) findViewById(R.id.btn_commit_audit);
    }

    @Override
    protected void initEvents() {
        // Both the image views and their enclosing rows get listeners: a row tap picks a new
        // image, while an image tap previews the current one. setEditable disables only the rows,
        // so the preview stays reachable on a read-only form.
        skipView.setOnClickListener(this);
        qualificationImage.setOnClickListener(this);
        practiceImage.setOnClickListener(this);
        certificateTypeLayout.setOnClickListener(this);
        certificateCodeLayout.setOnClickListener(this);
        qualificationImgLayout.setOnClickListener(this);
        qualificationCodeLayout.setOnClickListener(this);
        practiceImgLayout.setOnClickListener(this);
        practiceCodeLayout.setOnClickListener(this);
        commitButton.setOnClickListener(this);
    }

    /**
     * 接收到Intent，改变状态
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The type extra is a comma-separated list; for example "1,3" splits into "1" and "3",
            // and "3" matches, so updateStatus becomes "1" and the screen closes.
            String type = intent.getStringExtra("type");
            if (!TextUtils.isEmpty(type)) {
                String[] types = type.split(",");
                for (String item : types) {
                    if ("0".equals(item) || "3".equals(item)) {
                        updateStatus = "1";
                        // finish only marks the activity as closing, so the status handling and UI
                        // refresh below still run in the same call.
                        finish();
                        break;
                    }
                }
            }
            // Overwritten even when the extra is absent, in which case it becomes null and
            // refreshStatusUi uses its default branch.
            doctorStatus = intent.getStringExtra("status");
            if ("3".equals(doctorStatus)) {
                finish();
            } else if ("9".equals(doctorStatus)) {
                // Resets every field and both paths to what an empty DoctorCertificate provides.
                showCertificationInfo(null);
            }
            //刷新UI
            refreshStatusUi();
        }
    };

    /**
     * 刷新界面
     */
    private void refreshStatusUi() {
        // Example: status "4" with updateStatus "1" gives a read-only form and a disabled auditing
        // button; with any other updateStatus the button reads apply_edit, is enabled, and editing
        // is true, so the next press unlocks the form instead of submitting.
        if ("8".equals(doctorStatus) || "10".equals(doctorStatus)) {
            setEditable(false);
            commitButton.setText(R.string.auditing);
            commitButton.setEnabled(false);
        } else if ("4".equals(doctorStatus)) {
            setEditable(false);
            if ("1".equals(updateStatus)) {
                commitButton.setText(R.string.auditing);
                commitButton.setEnabled(false);
            } else {
                editing = true;
                commitButton.setText(R.string.apply_edit);
                commitButton.setEnabled(true);
            }
        } else if ("2".equals(doctorStatus) || "7".equals(doctorStatus)) {
            setEditable(false);
            commitButton.setText(R.string.apply_edit);
            commitButton.setEnabled(true);
            editing = true;
        } else if ("3".equals(doctorStatus)) {
            setEditable(true);
            editing = false;
            commitButton.setText(R.string.yb_commit_auditing);
            updateSubmitButton();
        } else {
            setEditable(true);
            editing = false;
            commitButton.setText(R.string.yb_commit_auditing);
            commitButton.setEnabled(false);
        }
    }

    /**
     * 处理申请编辑
     */
    private boolean editing = false;

    /**
     * 更新提交按钮可点击
     */
    private void updateSubmitButton() {
        // All six inputs must be present: type text, certType not -1, three codes and both image
        // paths. Text is trimmed, so whitespace alone counts as empty; TextUtils.isEmpty also
        // treats a null path as missing.
        if (TextUtils.isEmpty(certificateTypeText.getText().toString().trim()) || certType == -1
                || TextUtils.isEmpty(certificateCodeText.getText().toString().trim())
                || TextUtils.isEmpty(qualificationCodeText.getText().toString().trim())
                || TextUtils.isEmpty(practiceCodeText.getText().toString().trim()) || TextUtils.isEmpty(practiceCertificatePath)
                || TextUtils.isEmpty(qualificationCertificatePath)) {
            commitButton.setEnabled(false);
        } else {
            commitButton.setEnabled(true);
        }
    }

    /**
     * 是否可编辑
     */
    private void setEditable(boolean editable) {
        // Text colour and arrow visibility signal the mode, and disabling the rows stops their
        // click callbacks, so onClick cannot open an editor or picker while read-only.
        int colorId = editable ? R.color.yb_black : R.color.yb_hint;
        int color = getResources().getColor(colorId);
        certificateTypeText.setTextColor(color);
        certificateCodeText.setTextColor(color);
        qualificationCodeText.setTextColor(color);
        practiceCodeText.setTextColor(color);
        certificateTypeLayout.setEnabled(editable);
        certificateCodeLayout.setEnabled(editable);
        qualificationImgLayout.setEnabled(editable);
        qualificationCodeLayout.setEnabled(editable);
        practiceImgLayout.setEnabled(editable);
        practiceCodeLayout.setEnabled(editable);
        int visibility = editable ? View.VISIBLE : View.GONE;
        certificateTypeArrow.setVisibility(visibility);
        certificateCodeArrow.setVisibility(visibility);
        qualificationImgArrow.setVisibility(visibility);
        qualificationCodeArrow.setVisibility(visibility);
        practiceImgArrow.setVisibility(visibility);
        practiceCodeArrow.setVisibility(visibility);
    }

    /**
     * 展示提交的职业认证的结果
     */
    private void showCertificationInfo(DoctorCertificate certification) {
        // A null certificate is replaced by an empty one, which is how the "9" broadcast clears
        // the form.
        if (certification == null) certification = new DoctorCertificate();
        // certType is used both as the index into yb_certificate_type for the label and as the
        // dialog's preselected position.
        certType = certification.getCerType();
        certificateTypeText.setText(DeviceUtils.getArrayItem(this,
                R.array.yb_certificate_type, certType));
        certificateCodeText.setText(certification.getCerCode());

        //资格证书图片
        String qualificationCertificate = certification.getQualificationCertificate();
        qualificationCertificatePath = qualificationCertificate;
        // The stored value is handed to ImageLoader with pic_moren as both placeholder and error
        // image, sized from 100 by 80 scaled by AutoLayoutUtils.
        ImageLoader.loadImage(qualificationImage, qualificationCertificate,
                R.drawable.pic_moren, R.drawable.pic_moren, AutoLayoutUtils.scaleWidth(this, 100),
                AutoLayoutUtils.scaleHeight(this, 80));
        // The image and its hint are mutually exclusive; hiding the image when there is no path
        // also removes it as a preview target.
        if (TextUtils.isEmpty(qualificationCertificate)) {
            qualificationImage.setVisibility(View.GONE);
            qualificationImgHint.setVisibility(View.VISIBLE);
        } else {
            qualificationImage.setVisibility(View.VISIBLE);
            qualificationImgHint.setVisibility(View.GONE);
        }

        qualificationCodeText.setText(certification.getQualificationCode());

        //执业证书图片
        String practiceCertificate = certification.getPracticeCertificate();
        practiceCertificatePath = practiceCertificate;
        ImageLoader.loadImage(practiceImage, practiceCertificate,
                R.drawable.pic_moren, R.drawable.pic_moren, AutoLayoutUtils.scaleWidth(this, 100),
                AutoLayoutUtils.scaleHeight(this, 80));
        if (TextUtils.isEmpty(practiceCertificate)) {
            practiceImage.setVisibility(View.GONE);
            practiceImgHint.setVisibility(View.VISIBLE);
        } else {
            practiceImage.setVisibility(View.VISIBLE);
            practiceImgHint.setVisibility(View.GONE);
        }
        practiceCodeText.setText(certification.getPracticeCode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled screens and results without data are ignored, leaving all fields and paths
        // unchanged.
        if (resultCode == RESULT_OK && data != null) {
            String content;
            ArrayList<String> results;
            // Request codes match the startActivityForResult calls in onClick: 1 for the
            // certificate number, 2 and 4 for the images, 3 and 5 for the codes.
            switch (requestCode) {
                case 1:  //证件号码
                    content = data.getStringExtra("content");
                    certificateCodeText.setText(content);
                    break;
                case 2: //资格证书图片：第 0 项为本地图片路径，第 1 项为服务器上的图片路径
                    results = data.getStringArrayListExtra("select_result");
                    // An empty upload path clears the stored path without changing the image
                    // views, and updateSubmitButton below then reports the form incomplete.
                    qualificationCertificatePath = results.get(1);
                    if (!TextUtils.isEmpty(qualificationCertificatePath)) {
                        qualificationImage.setVisibility(View.VISIBLE);
                        qualificationImgHint.setVisibility(View.GONE);
                        String url = buildFileUrl(qualificationCertificatePath, 0);
                        // The download URL is the main source and the just-picked local file is
                        // passed as the thumbnail, turned into a file URI by the prefix.
                        ImageLoader.loadImageWithThumbnail(qualificationImage, url, "file://" + results.get(0));
                    }
                    break;
                case 3: //职称资格编码
                    content = data.getStringExtra("content");
                    qualificationCodeText.setText(content);
                    break;
                case 4: //执业证书图片：第 0 项为本地图片路径，第 1 项为服务器上的图片路径
                    results = data.getStringArrayListExtra("select_result");
                    practiceCertificatePath = results.get(1);
                    if (!TextUtils.isEmpty(practiceCertificatePath)) {
                        practiceImage.setVisibility(View.VISIBLE);
                        practiceImgHint.setVisibility(View.GONE);
                        String url = buildFileUrl(practiceCertificatePath, 1);
                        ImageLoader.loadImageWithThumbnail(practiceImage, url, "file://" + results.get(0));
                    }
                    break;
                case 5: //执业证书编码
                    content = data.getStringExtra("content");
                    practiceCodeText.setText(content);
                    break;
            }
            // Runs after every successful result, so each edit re-evaluates whether the commit
            // button can be pressed.
            updateSubmitButton();
        }
    }

    /**
     * isComplete 为 true 时屏蔽返回键
     */
    @Override
    public void onBackPressed() {
        if (!isComplete) {
            super.onBackPressed();
        }
    }

    /**
     * 非 http 开头的路径拼接为下载地址，type 为 0 时是资格证书，否则是执业证书
     */
    private String buildFileUrl(String uploadPath, int type) {
        // A path not starting with "http" (which also covers https) is appended to the user value
        // stored under "ip_port". For example, "a.jpg" with type 0 becomes that value followed by
        // "File/DoctorDownLoad.do?fileName=a.jpg". The stored value must end with a separator, and
        // uploadPath must not be null.
        if (!uploadPath.startsWith("http")) {
            if (type == 0) {
                uploadPath = getUserManager().getUserValue("ip_port") + "File/DoctorDownLoad.do?fileName="
                        + uploadPath;
            } else {
                uploadPath = getUserManager().getUserValue("ip_port") + "File/DoctorPracticeDownLoad.do?fileName="
                        + uploadPath;
            }
        }
        return uploadPath;
    }

    @Override
    public void onClick(View v) {
        if (v == certificateTypeLayout) {
            BottomListDialog listDialog = new BottomListDialog(this, getString(R.string.yb_card_type_hint));
            listDialog.addItemsRes(R.array.yb_certificate_type);
            // Preselects the current type. Choosing the same position changes nothing, while a
            // different type clears the certificate number, because the number editor's checks
            // depend on the type.
            listDialog.setSelectedItem(certType);
            listDialog.setOnItemClickListener(new BottomListDialog.OnSelectListener() {
                @Override
                public void onSelected(int position, String content) {
                    if (certType != position) {
                        certType = position;
                        certificateTypeText.setText(content);
                        certificateCodeText.setText("");
                        updateSubmitButton();
                    }
                }
            });
            listDialog.show();

        } else if (v == certificateCodeLayout) {
            Intent intent = new Intent(v.getContext(), CustomSimpleEditTextActivity.class);
            intent.putExtra("title", getString(R.string.yb_card_number));
            intent.putExtra("hint", getString(R.string.yb_card_number_hint));
            // Only type 0 sends verifyType; other types open the editor without that extra, and
            // all types share the 18-character limit.
            if (certType==0){
                intent.putExtra("verifyType",0);
            }
            intent.putExtra("maxLength", 18);
            intent.putExtra("content", certificateCodeText.getText().toString());
            startActivityForResult(intent, 1);

        } else if (v == qualificationImgLayout) {
            // Picks one photo and uploads it automatically to the given relative path; the
            // returned list arrives under request code 2.
            PhotoPickerIntent intent = new PhotoPickerIntent(this);
            intent.setPickMode(PickMode.SINGLE);
            intent.setUploadUrl("doctor/qualifications/upload");
            intent.setAutoUpload(true);
            startActivityForResult(intent, 2);
        } else if (v == qualificationCodeLayout) {
            Intent intent = new Intent(v.getContext(), CustomSimpleEditTextActivity.class);
            intent.putExtra("title", getString(R.string.personal_info_qualification_code_lable));
            intent.putExtra("hint", getString(R.string.personal_info_qualification_code_hint));
            // Both code editors receive the same allowed-digits string resource and a 20-character
            // limit.
            intent.putExtra("limitDigits", getString(R.string.yb_input_limit_digits));
            intent.putExtra("maxLength", 20);
            intent.putExtra("content", qualificationCodeText.getText().toString());
            startActivityForResult(intent, 3);
        } else if (v == practiceImgLayout) {
            PhotoPickerIntent intent = new PhotoPickerIntent(this);
            intent.setPickMode(PickMode.SINGLE);
            intent.setUploadUrl("doctor/practice/upload");
            intent.setAutoUpload(true);
            startActivityForResult(intent, 4);

        } else if (v == practiceCodeLayout) {
            Intent intent = new Intent(v.getContext(), CustomSimpleEditTextActivity.class);
            intent.putExtra("title", getString(R.string.personal_info_practice_code_lable));
            intent.putExtra("hint", getString(R.string.personal_info_practice_code_hint));
            intent.putExtra("limitDigits", getString(R.string.yb_input_limit_digits));
            intent.putExtra("maxLength", 20);
            intent.putExtra("content", practiceCodeText.getText().toString());
            startActivityForResult(intent, 5);
        } else if (v == qualificationImage && !TextUtils.isEmpty(qualificationCertificatePath)) {
            PhotoPreviewIntent intent = new PhotoPreviewIntent(this);
            intent.setPhotoPath(buildFileUrl(qualificationCertificatePath, 0));
            startActivity(intent);
        } else if (v == practiceImage && !TextUtils.isEmpty(practiceCertificatePath)) {
            PhotoPreviewIntent intent = new PhotoPreviewIntent(this);
            intent.setPhotoPath(buildFileUrl(practiceCertificatePath, 1));
            startActivity(intent);
        } else if (v == skipView) {
            finish();
        } else if (v == commitButton) {
            // In editing mode the first press only unlocks the form and relabels the button;
            // submitting takes a second press, which is enabled only once updateSubmitButton finds
            // every input present.
            if (editing) {
                showLongToast(R.string.please_edit_content_toast);
                setEditable(true);
                commitButton.setText(R.string.yb_commit_sure);
                editing = false;
                updateSubmitButton();
            } else {
                CertificationRequest request = new CertificationRequest(this);
                // Sends the raw stored paths, not the download URLs built for display and preview.
                request.submitCertification(certType, certificateCodeText.getText().toString(),
                        qualificationCertificatePath, qualificationCodeText.getText().toString(),
                        practiceCertificatePath, practiceCodeText.getText().toString());
                // The callback is attached before executeWithProgress(true) is called below.
                request.setCallback(new ApiRequest.RequestCallback2<Void>() {
                    @Override
                    public void onFailure(String s, String s1, int i) {
                        // Only two failure codes are handled: 2001 shows the message text as a
                        // toast and 2002 closes the screen; any other code leaves the screen open
                        // with no feedback.
                        if (i == 2001) {
                            showShortToastText(s1);
                        } else if (i == 2002) {
                            finish();
                        }
                    }

                    @Override
                    public void onSuccess(String s, String s1, Void aVoid) {
                        showShortToastText(s1);
                        // When launched with isMyProfile true, the caller receives RESULT_OK;
                        // otherwise the profile screen is opened. The screen closes in both cases.
                        if (getIntent().getBooleanExtra("isMyProfile", false)) {
                            setResult(RESULT_OK);
                        } else {
                            startActivity(new Intent(ProfessionalCertificationActivity.this, MyProfileActivity.class));
                        }
                        finish();
                    }
                });
                request.executeWithProgress(true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in initData.
        unregisterReceiver(statusReceiver);
    }

    /**
     * 跳过按钮
     */
    private TextView skipView;

    /**
     * === 证件类型 ===
     */
    private View certificateTypeLayout;
    private TextView certificateTypeText;
    private ImageView certificateTypeArrow;

    /**
     * === 证件号码 ===
     */
    private View certificateCodeLayout;
    private TextView certificateCodeText;
    private ImageView certificateCodeArrow;

    /**
     * === 资格证书图片 ===
     */
    private View qualificationImgLayout;
    private ImageView qualificationImage;
    private TextView qualificationImgHint;
    private ImageView qualificationImgArrow;

    /**
     * === 职称资格编码  ===
     */
    private View qualificationCodeLayout;
    private TextView qualificationCodeText;
    private ImageView qualificationCodeArrow;

    /**
     * === 执业证书图片 ===
     */
    private View practiceImgLayout;
    private ImageView practiceImage;
    private TextView practiceImgHint;
    private ImageView practiceImgArrow;

    /**
     * === 执业证书编码 ===
     */
    private View practiceCodeLayout;
    private TextView practiceCodeText;
    private ImageView practiceCodeArrow;

    /**
     * 提交审核按钮
     */
    private Button commitButton;

    @Override
    protected int getLayoutId() {
        // The layout must contain every id looked up in initViews, including tvRight.
        return R.layout.activity_professional_certification;
    }
}
