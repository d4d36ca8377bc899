/*
 * Fills a read-only patient profile screen. Simple fields go into the rows of one layout, and
 * history entries into the rows of a second. It first shows whatever PatientInfo came with the
 * intent, or an empty one if none was sent. It then requests the full health info by patient id
 * and refills both layouts when that succeeds. fillViews matches keys to views by position, so the
 * key arrays must stay in the same order as the layout's children.
 */
package com.zenvator.doctor.ui.consult;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.http.request.ApiRequest;
import app.util.DeviceUtils;

import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.PatientInfo;
import com.zenvator.doctor.api2.PatientHealthInfoTask;
import com.zenvator.widget.LabelTextView;

public class PatientBaseInfoActivity extends BaseActivity {

    private PatientInfo patient;
    private ViewGroup baseInfoLayout;
    private ViewGroup historyLayout;

    /**
     * Each key's position is the child index of its LabelTextView in baseInfoLayout, and fillViews
     * picks the formatting by that same index (2 age, 3 sex, 4 marital state, 5 height, 6 weight).
     */
    private static final String[] baseInfoKeys = new String[]{
            "currentResult",
            "drugAllergy",
            "age",
            "sex",
            "isMarry",
            "height",
            "weight",
            "birthAddress"
    };
    /**
     * Each key's position is the child index of a row in historyLayout.
     */
    private static final String[] historyKeys = new String[]{
            "pastHistory",
            "persionHistory",
            "obstericalHistory",
            "familyHistory"
    };

    /**
     * It can be called more than once: first with the intent's data and again with the server's
     * data, writing over the same views each time.
     */
    private void fillViews() {
        LabelTextView labelTextView;
        String key;
        ViewGroup group;
        // base info
        for (int index = 0; index < baseInfoKeys.length; index++) {
            labelTextView = (LabelTextView) baseInfoLayout.getChildAt(index);
            key = baseInfoKeys[index];
            String value = patient.getInfo(key);
            // The cases go by position in baseInfoKeys, so reordering that array changes how each
            // value is formatted.
            switch (index) {
                case 2:
                    labelTextView.setText(TextUtils.isEmpty(value) ? "" :
                            getString(R.string.yb_param_age, value));
                    break;

                case 3:
                    labelTextView.setText(DeviceUtils.getSexText(this, value));
                    break;

                case 4:
                    // "0" shows married and any other non-empty value shows unmarried. An empty
                    // value leaves the label's current text as it is.
                    if(!TextUtils.isEmpty(value))
                        labelTextView.setText(value.equals("0") ? R.string.yb_married : R.string.yb_unmarried);
                    break;

                // Units are appended only to non-empty values, so "172" becomes "172" followed by
                // the cm string, and an empty value gives an empty label.
                case 5:
                    labelTextView.setText(TextUtils.isEmpty(value) ? "" : value + getString(R.string.yb_cm));
                    break;

                case 6:
                    labelTextView.setText(TextUtils.isEmpty(value) ? "" : value + getString(R.string.yb_kg));
                    break;

                default:
                    labelTextView.setText(value);
                    break;
            }
        }

        // history info
        for (int index = 0; index < historyKeys.length; index++) {
            group = (ViewGroup) historyLayout.getChildAt(index);
            // Each history row is a ViewGroup whose second child holds the value; an empty value
            // hides that text view entirely.
            TextView valueText = (TextView) group.getChildAt(1);
            key = historyKeys[index];
            String value = patient.getInfo(key);
            if (TextUtils.isEmpty(value)) valueText.setVisibility(View.GONE);
            else {
                valueText.setVisibility(View.VISIBLE);
                valueText.setText(value);
            }
        }
    }

    @Override
    protected void initData() {
        patient = (PatientInfo) getIntent().getSerializableExtra("patientBean");

        // An empty PatientInfo stands in when no extra was passed, so fillViews and getPatientId
        // are not called on null.
        if(patient == null)
            patient = new PatientInfo();

        //显示基础数据
        fillViews();
        PatientHealthInfoTask task = new PatientHealthInfoTask(this);
        task.requestPatientHealthInfo(patient.getPatientId());
        // The callback is attached after requestPatientHealthInfo and before executeWithProgress,
        // which sends the request.
        task.setCallback(new ApiRequest.RequestCallback2<PatientInfo>() {
            @Override
            public void onFailure(String apiTag, String failureMsg, int failureCode) {
                showShortToastText(failureMsg);
            }

            @Override
            public void onSuccess(String apiTag, String showMsg, PatientInfo dataObject) {
                // The server object replaces the local one completely, and both layouts are
                // refilled from it.
                patient = dataObject;
                fillViews();
            }
        });
        task.executeWithProgress(true);
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.yb_detail_info, true);
        baseInfoLayout = (ViewGroup) findViewById(R.id.ll_base);
        historyLayout = (ViewGroup) findViewById(R.id.ll_history);
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_patient_base_info;
    }
}
