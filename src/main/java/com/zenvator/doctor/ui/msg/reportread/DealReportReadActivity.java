/*
 * Lets the doctor answer or turn down one report-reading request, passed in as the "msgBean" extra
 * whose content is a PatientApplyInfo. The "isRefuse" extra picks the mode in initData: refusing
 * shows two preset-reason rows and caps input at 150 characters, while answering shows the
 * view-report action and allows 500. initData reads views found by initViews, so initViews must
 * have run first or those calls fail on null fields. A non-empty reply is sent through
 * ReportInterRequest, and on success the same MsgBean goes back to the caller as a RESULT_OK
 * result before the screen closes.
 */
package com.zenvator.doctor.ui.msg.reportread;

import android.app.Activity;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.http.request.ApiRequest;
import app.util.NetworkUtils;

import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.model.PatientApplyInfo;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.gradetreat.ReportInterRequest;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.ui.healthrecord.HealthRecordDetailActivity;
import com.zenvator.widget.CheckedLinearLayout;

/**
 * 处理报告解读申请
 */
public class DealReportReadActivity extends BaseActivity implements View.OnClickListener {
    private TextView rightText;
    private MsgBean msgBean;
    private PatientApplyInfo msgContent;
    private Button replyButton;
    private EditText replyEdit;
    private boolean isRefuse;
    private CheckedLinearLayout refuseContent1Layout;
    private CheckedLinearLayout refuseContent2Layout;
    /**
     * Id of the preset reason row now selected, or -1 when none is. onClick compares against it so
     * that a second tap on the same row clears the choice. Editing the text by hand does not
     * change it.
     */
    private int checkedId = -1;


    @Override
    protected void initData() {
        Intent intent = getIntent();
        msgBean = (MsgBean) intent.getSerializableExtra("msgBean");
        msgContent = (PatientApplyInfo) msgBean.getMsgContentObj();
        // Defaults to false, so a caller that passes no flag gets the reply mode.
        isRefuse = intent.getBooleanExtra("isRefuse", false);
        if (isRefuse) {
            refuseContent1Layout.setVisibility(View.VISIBLE);
            refuseContent2Layout.setVisibility(View.VISIBLE);
            replyEdit.setHint(R.string.yb_refuse_hint_150);
            InputFilter[] filter = new InputFilter[]{new InputFilter.LengthFilter(150)};
            replyEdit.setFilters(filter);
        } else {
            // Replaces the title set in initViews; refuse mode keeps that earlier title.
            setTitleRes(R.string.yb_consult_report, true);
            rightText.setVisibility(View.VISIBLE);
            refuseContent1Layout.setVisibility(View.GONE);
            refuseContent2Layout.setVisibility(View.GONE);
            replyEdit.setHint(R.string.reply_report_read_hint_content);
            InputFilter[] filters = {new InputFilter.LengthFilter(500)};
            replyEdit.setFilters(filters);
        }
    }

    @Override
    protected void initEvents() {
        rightText.setOnClickListener(this);
        replyButton.setOnClickListener(this);
        refuseContent1Layout.setOnClickListener(this);
        refuseContent2Layout.setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.reply_report_read_title, true);
        rightText = (TextView) findViewById(R.id.tvRight);
        rightText.setText(R.string.look_report_read);
        replyEdit = (EditText) findViewById(R.id.et_reply);
        refuseContent1Layout = (CheckedLinearLayout) findViewById(R.id.cb_refuse_content1);
        refuseContent2Layout = (CheckedLinearLayout) findViewById(R.id.cb_refuse_content2);
        replyButton = (Button) findViewById(R.id.btn_reply);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_deal_report_read;
    }

    @Override
    public void onClick(View view) {
        // All four clickable views share this listener and are told apart by identity.
        if (view == rightText) {
            //查看报告代解读
            if (!NetworkUtils.isNetworkConnected(this)) {
                showShortToast(R.string.yb_net_connect_failure_toast);
            } else {
                Intent intent = new Intent(this, HealthRecordDetailActivity.class);
                intent.putExtra("patientId", msgContent.getPatientId());
                intent.putExtra("id", msgContent.getId());
                startActivity(intent);
            }
        } else if (view == replyButton) {
            //确认回复
            String replay = replyEdit.getText().toString().trim();
            // The reply is trimmed first, so whitespace-only input counts as empty. It is rejected
            // with the message that matches the mode, and nothing is sent.
            if (TextUtils.isEmpty(replay)) {
                showShortToast(isRefuse ? R.string.refuse_report_read_content_null_remind :
                        R.string.reply_report_read_content_null_remind);
                return;
            }

            // The refuse flag goes to the request so one call path serves both answering and
            // refusing. The MsgBean and the text are added as its parameters.
            ReportInterRequest request = new ReportInterRequest(this, isRefuse);
            request.addReportParams(msgBean, replay);
            request.setCallback(new ApiRequest.RequestCallback2<Void>() {
                @Override
                public void onFailure(String apiName, String msg, int statusCode) {
                    showShortToastText(msg);
                }

                @Override
                public void onSuccess(String apiName, String msg, Void result) {
                    showShortToastText(msg);
                    Intent intent = new Intent();
                    // Returning the MsgBean lets the list screen inspect its code and decide what
                    // to open next.
                    intent.putExtra("msgBean", msgBean);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
            request.executeWithProgress(true);
        } else if (view == refuseContent1Layout) {
            // Choosing one preset always unchecks the other, so at most one reason is chosen.
            // Example: tap row 1 and the text becomes preset 1, with checkedId set to row 1. Tap
            // row 1 again and the text is cleared, with checkedId back to -1. Tap row 2 instead
            // and row 1 is unchecked while the text becomes preset 2.
            refuseContent2Layout.setChecked(false);
            if (checkedId == R.id.cb_refuse_content1) {
                replyEdit.setText("");
                checkedId = -1;
                refuseContent1Layout.setChecked(false);
            } else {
                replyEdit.setText(R.string.refuse_report_read_content1);
                checkedId = R.id.cb_refuse_content1;
                refuseContent1Layout.setChecked(true);
            }
        } else if (view == refuseContent2Layout) {
            refuseContent1Layout.setChecked(false);
            if (checkedId == R.id.cb_refuse_content2) {
                replyEdit.setText("");
                checkedId = -1;
                refuseContent2Layout.setChecked(false);
            } else {
                replyEdit.setText(R.string.refuse_report_read_content2);
                checkedId = R.id.cb_refuse_content2;
                refuseContent2Layout.setChecked(true);
            }
        }
    }
}
