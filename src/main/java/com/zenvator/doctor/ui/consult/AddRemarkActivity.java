/*
 * Lets the doctor edit a short remark for one patient and saves it to the server before returning
 * it to the caller. initViews sets up the confirm button in the title bar and the single edit box,
 * and initData fills that box with the remark passed in. Tapping confirm sends patientId and the
 * text through PatientRenameTask. The activity closes with RESULT_OK only after the request
 * succeeds; on failure it stays open and shows the server message.
 */
package com.zenvator.doctor.ui.consult;

import android.content.Intent;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.http.request.ApiRequest;

import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.api3.PatientRenameTask;
import com.zenvator.doctor.gyt.R;

public class AddRemarkActivity extends BaseActivity {
    private TextView rightView;
    private EditText remarkEdit;
    private String patientId;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        patientId = intent.getStringExtra("patientId");
        // This relies on remarkEdit having been assigned in initViews. A missing "remark" extra
        // just leaves the box empty.
        remarkEdit.setText(intent.getStringExtra("remark"));
    }

    @Override
    protected void initEvents() {
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read when the button is tapped and captured as final, so the value
                // returned in onSuccess is the one that was sent.
                final String remark = remarkEdit.getText().toString();
                PatientRenameTask request = new PatientRenameTask(v.getContext());
                request.addRenames(patientId, remark);
                request.setCallback(new ApiRequest.RequestCallback2<Void>() {
                    @Override
                    public void onFailure(String retCode, String retMsg, int op) {
                        showShortToastText(retMsg);
                    }

                    @Override
                    public void onSuccess(String systime, String retMsg, Void data) {
                        // The caller gets the new remark under "remark", so it can update its
                        // display without loading the patient again.
                        Intent intent = new Intent();
                        intent.putExtra("remark", remark);
                        AddRemarkActivity.this.setResult(RESULT_OK, intent);
                        AddRemarkActivity.this.finish();
                    }
                });
                request.executeWithProgress(true);
            }
        });
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.patient_remark, true);
        rightView = (TextView)findViewById(R.id.tvRight);
        rightView.setVisibility(View.VISIBLE);
        rightView.setText(R.string.yb_ok);
        remarkEdit = (EditText)findViewById(R.id.et_text);
        remarkEdit.setHint(R.string.add_remark_content_hint);
        // The remark is capped at 6 characters, and this also applies to text set from the intent
        // in initData.
        remarkEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_custom_simple_edittext;
    }
}
