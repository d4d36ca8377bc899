/*
 * Shows an outpatient booking request that arrives as "msgBean" and "mzBean" intent extras, and
 * lets the doctor accept or refuse it. initData writes into the views looked up in initViews, so
 * those lookups must have run first. The booking type and state decide which rows are visible.
 * Accepting first sends BookMzApplyRequest and only then opens AddBookMzActivity, while refusing
 * opens RefuseBookMzActivity directly. Both child screens use request code 100, and
 * onActivityResult passes a RESULT_OK from either back to this screen's caller and closes this
 * screen.
 */
package com.zenvator.doctor.ui.msg.bookmz;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.api.msg.BookMzApplyRequest;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.bean.db.MzBean;
import com.zenvator.http.ApiCallbacks;
import com.zenvator.utils.DateUtils;

/**
 * 申请预约门诊界面
 */
public class ApplyBookMzActivity extends YibaoActivity implements View.OnClickListener {
    public TextView refuseButton;
    public TextView applyButton;
    private LinearLayout friendTelLayout;
    private TextView friendTelText;
    private LinearLayout applyTimeLayout;
    private TextView applyTimeText;
    private LinearLayout addressLayout;
    private TextView addressText;
    private LinearLayout remarkLayout;
    private TextView remarkText;
    private TextView descText;
    private LinearLayout reasonLayout;
    private TextView reasonText;
    private TextView patientNameText;
    private TextView timeText;
    /**
     * Both beans are read once in initData and forwarded unchanged to every follow-up screen and
     * result intent.
     */
    private MsgBean msgBean;
    private MzBean mzBean;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_apply_book_mz;
    }

    @Override
    protected void initViews() {
        setTitleBar(R.string.msg_mz, true);
        refuseButton = (TextView) findViewById(R.id.tv_refuse);
        applyButton = (TextView) findViewById(R.id.tv_apply);
        patientNameText = (TextView) findViewById(R.id.tv_patient_name);
        friendTelLayout = findViewById(R.id.ll_friend_tel);
        friendTelText = findViewById(R.id.tv_friend_tel);
        applyTimeLayout = findViewById(R.id.ll_apply_time);
        applyTimeText = findViewById(R.id.tv_apply_time);
        addressLayout = findViewById(R.id.ll_address);
        addressText = findViewById(R.id.tv_address);
        remarkLayout = findViewById(R.id.ll_remark);
        remarkText = findViewById(R.id.tv_remark);
        descText = findViewById(R.id.tv_desc);
        reasonLayout = findViewById(R.id.ll_reason);
        reasonText = findViewById(R.id.tv_reason);
        timeText = findViewById(R.id.tv_time);
    }

    @Override
    protected void initData() {
        msgBean = (MsgBean) getIntent().getSerializableExtra("msgBean");
        mzBean = (MzBean) getIntent().getSerializableExtra("mzBean");
        // mzBean must be present in the intent, because its fields are read here without a null
        // check.
        String bookType = mzBean.getBookType();
        String friendName = mzBean.getFriendName();
        String tel = mzBean.getTel();
        String applyTime = mzBean.getApplyTime();
        // bookType "0" shows only the patient name. bookType "1" also shows the friend's phone and
        // renders the name as the friend name followed by the patient name and a suffix string in
        // full-width parentheses. Any other value leaves these views as the layout defines them.
        if ("0".equals(bookType)) {
            friendTelLayout.setVisibility(View.GONE);
            patientNameText.setText(mzBean.getPatientName());
        } else if ("1".equals(bookType)) {
            friendTelLayout.setVisibility(View.VISIBLE);
            friendTelText.setText(tel);
            patientNameText.setText(friendName + "（" + mzBean.getPatientName()
                    + getString(R.string.consultation_record_adapter_of_friend) + "）");
        }

        // State 1 hides the time, address, remark and reason rows and shows a fixed description.
        // Every other state shows all four rows and fills them from mzBean.
        if (mzBean.getState() == 1) {
            applyTimeLayout.setVisibility(View.GONE);
            addressLayout.setVisibility(View.GONE);
            remarkLayout.setVisibility(View.GONE);
            reasonLayout.setVisibility(View.GONE);
            descText.setText(R.string.interview_doctor_desc_state_1);
        } else {
            applyTimeLayout.setVisibility(View.VISIBLE);
            addressLayout.setVisibility(View.VISIBLE);
            remarkLayout.setVisibility(View.VISIBLE);
            reasonLayout.setVisibility(View.VISIBLE);

            // Only isHour equal to "1" passes true to formatFaceTime; any other value, including
            // null, passes false.
            applyTimeText.setText(DateUtils.formatFaceTime(this, mzBean.getFaceTime(), "1".equals(mzBean.getIsHour())));
            addressText.setText(mzBean.getAddress());
            // A null or empty remark shows the placeholder string instead of a blank row.
            if (TextUtils.isEmpty(mzBean.getRemark())) {
                remarkText.setText(R.string.yb_wu);
            } else {
                remarkText.setText(mzBean.getRemark());
            }
            descText.setText(String.format(getString(R.string.interview_doctor_desc_state_11), mzBean.getPatientName()));

            reasonText.setText(mzBean.getReason());
        }
        // The application time row is filled for every state and booking type.
        timeText.setText(DateUtils.formatTime(applyTime, false));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 covers both the accept follow-up and the refuse screen. RESULT_OK from
        // either returns the child's data to this screen's caller and closes this screen; any
        // other result leaves it open.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void initListeners() {
        refuseButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Accepting is two-step: the apply call must succeed before the details screen opens.
        if (v == applyButton) {
            BookMzApplyRequest apply = new BookMzApplyRequest(v.getContext());
            apply.setParams(msgBean, mzBean);
            apply.setCallback(new ApiCallbacks.ResultCallback<Void>() {
                @Override
                public void onSuccess(String resultCode, String resultBody, Void result) {
                    Intent intent = new Intent(ApplyBookMzActivity.this, AddBookMzActivity.class);
                    intent.putExtra("msgBean", msgBean);
                    intent.putExtra("mzBean", mzBean);
                    startActivityForResult(intent, 100);
                }

                @Override
                public void onFail(String resultCode, String resultBody, int bizErrType) {
                    showToast(resultBody);
                    // The server message is always shown. For bizErrType 2008 or 2009 the screen
                    // also returns RESULT_OK with both beans so the caller can update its list;
                    // any other failure keeps the screen open.
                    switch (bizErrType) {
                        case 2008:
                        case 2009:
                            Intent intent = new Intent();
                            intent.putExtra("msgBean", msgBean);
                            intent.putExtra("mzBean", mzBean);
                            setResult(RESULT_OK, intent);
                            finish();
                            break;
                        default:
                            break;
                    }
                }
            });
            apply.start(true);
        } else if (v == refuseButton) {
            // Refusing makes no server call here; the refuse screen handles it and reports back
            // through onActivityResult.
            Intent intent = new Intent(this, RefuseBookMzActivity.class);
            intent.putExtra("msgBean", msgBean);
            intent.putExtra("mzBean", mzBean);
            startActivityForResult(intent, 100);
        }
    }
}
