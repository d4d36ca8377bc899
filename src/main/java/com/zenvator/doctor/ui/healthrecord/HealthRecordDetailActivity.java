/*
 * Shows one health record loaded from the server and lets the doctor open its report reads, its
 * approval history or the approval editor. initViews binds the views that initData needs, so it
 * must run first; initData then builds the photo adapter, reads the record and patient ids from
 * the intent and calls loadData. The CheckReport and recorderType stored by the success callback
 * are shared with onClick, which needs checkReport before the editor can open. They are also
 * shared with the result paths, which hand recorderType back to the caller when a record is
 * reported deleted.
 */
package com.zenvator.doctor.ui.healthrecord;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.http.request.ApiRequest;
import app.util.DateUtils;
import app.util.DeviceUtils;

import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.api2.HealthRecordDetailTask;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.CheckReport;
import com.zenvator.photopicker.EditImageAdapter;
import com.zenvator.photopicker.PhotoGridActivity;
import com.zenvator.widget.ItemClickListener;
import com.zenvator.widget.JustifyTextView;

/**
 * 健康档案详情
 */
public class HealthRecordDetailActivity extends BaseActivity implements View.OnClickListener {

	private TextView timeText, hospitalText, roomText, descText, reportCountText, recordTypeText, approvaText;
	private View descLine;
	private LinearLayout reportReadLayout, reportReadItemLayout, imageLayout, approvaLayout;
	private GridView imageGrid;
	private EditImageAdapter editImageAdapter;
	private Button submitButton;
	private String recordId, patientId;
	private int recorderType;
	private CheckReport checkReport;
	private com.zenvator.widget.JustifyTextView timeLabel, hospitalLabel, roomLabel, descLabel;

	@Override
	protected void initData() {
		// The adapter reacts only to taps on an item's mask view, opening the photo grid with the
		// adapter's current photo list; any other item click does nothing.
		editImageAdapter = new EditImageAdapter(this, 2, new ItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				if (view.getId() == R.id.mask) {
					Intent intent = new Intent(view.getContext(), PhotoGridActivity.class);
					intent.putExtra("type", 3);
					intent.putExtra("pictureList", editImageAdapter.getPhotos());
					startActivity(intent);
				}
			}
		});
		imageGrid.setAdapter(editImageAdapter);
		Intent intent = getIntent();
		// In preview mode the submit button is hidden, so the approval editor can't be reached
		// from this screen.
		if (getIntent().getBooleanExtra("isPreview", false)) {
			submitButton.setVisibility(View.GONE);
		}
		recordId = intent.getStringExtra("id");
		patientId = intent.getStringExtra("patientId");
		loadData();
	}

	/**
	 * Fetches the record by recordId and patientId; it runs once from initData and again after the
	 * approval editor returns, refreshing every field.
	 */
	private void loadData() {
		HealthRecordDetailTask task = new HealthRecordDetailTask(this);
		task.putRecordParams(recordId, patientId);
		task.setCallback(new ApiRequest.RequestCallback2<CheckReport>() {
			@Override
			public void onFailure(String tag, String message, int errorCode) {
				showShortToastText(message);
				// For error code 2010 the caller gets RESULT_OK with isDelete set and
				// recorderType, which is still its default 0 if no load has succeeded yet. The
				// screen closes on any failure, after the message toast.
				if (errorCode == 2010) {
					Intent data = new Intent();
					data.putExtra("isDelete", true);
					data.putExtra("recorderType", recorderType);
					setResult(RESULT_OK, data);
				}
				finish();
			}
			@Override
			public void onSuccess(String tag, String message, CheckReport checkReport1) {
				HealthRecordDetailActivity.this.checkReport = checkReport1;
				recorderType = checkReport1.getRecorderType();
				// Type 4 swaps the four field labels for the medical-check wording; the labels are
				// never set back, so other types keep the layout's labels.
				if (4 == recorderType) {
					timeLabel.setText(R.string.yb_medical_check_date_label);
					hospitalLabel.setText(R.string.yb_medical_check_org_label);
					roomLabel.setText(R.string.yb_medical_check_type_label);
					descLabel.setText(R.string.yb_medical_check_des_label);
				}
				// checkReport was assigned from checkReport1 just above, so both names refer to
				// the same object here.
				setTitle(checkReport.getFileName(), true);
				timeText.setText(DateUtils.formatDayString(checkReport1.getCheckTime()));
				hospitalText.setText(checkReport1.getHospitalName());
				roomText.setText(checkReport1.getRoomName());
				String descripiton = checkReport.getDescripiton();
				// A null or empty description shows the yb_wu string rather than a blank field.
				descText.setText(TextUtils.isEmpty(descripiton) ? getString(R.string.yb_wu) : descripiton);
				descLine.setVisibility(View.VISIBLE);
				descText.setVisibility(View.VISIBLE);
				String reportCount = checkReport1.getReportCount();
				// The count arrives as a string and is parsed with a fallback of 0. For example,
				// "3" shows the report-read row with that text and "0" hides it.
				if (DeviceUtils.toInt(reportCount, 0) > 0) {
					reportCountText.setText(reportCount);
					reportReadLayout.setVisibility(View.VISIBLE);
				}
				else {
					reportReadLayout.setVisibility(View.GONE);
				}

				recordTypeText.setText(checkReport1.getHealthRecordName());
				String approva = checkReport1.getApprovaContent();
				// The approval text is hidden when empty, so a cleared approval leaves no blank
				// row.
				if (!TextUtils.isEmpty(approva)) {
					approvaText.setText(approva);
					approvaText.setVisibility(View.VISIBLE);
				} else {
					approvaText.setVisibility(View.GONE);
				}
				editImageAdapter.setPhotos(checkReport.getPicList());
				// The image section is shown only if setPhotos left at least one item in the
				// adapter.
				imageLayout.setVisibility(editImageAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
			}
		});
		task.executeWithProgress(true);
	}

	@Override
	protected void initEvents() {
		reportReadItemLayout.setOnClickListener(this);
		approvaLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				if (data.getBooleanExtra("isDelete", false)) {
					data.putExtra("recorderType", recorderType);
					setResult(Activity.RESULT_OK, data);
					finish();
					return;
				}
				// Request 1 is the approval editor. Its returned content is shown at once, and the
				// full record is then fetched again so every field matches the server.
				if (requestCode == 1) {
					String content = data.getStringExtra("content");
					if (!TextUtils.isEmpty(content)) {
						approvaText.setText(content);
						approvaText.setVisibility(View.VISIBLE);
					} else {
						approvaText.setVisibility(View.GONE);
					}
					loadData();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == reportReadItemLayout) {
			Intent intent = new Intent(this, ReportReadListActivity.class);
			intent.putExtra("id", recordId);
			intent.putExtra("patientId", patientId);
			startActivityForResult(intent, 0);
		} else if (v == approvaLayout) {
			Intent intent = new Intent(this, HealthRecordApprovaListActivity.class);
			intent.putExtra("patientId", patientId);
			intent.putExtra("healthRecordId", recordId);
			startActivityForResult(intent, 0);
		} else if (v == submitButton) {
			// Submit is ignored until a load has succeeded, because the approval id comes from
			// checkReport.
			if (checkReport != null) {
				Intent intent = new Intent(this, HealthRecordApprovaActivity.class);
				// The approval text on screen is sent as the editor's starting content.
				intent.putExtra("content", approvaText.getText().toString());
				intent.putExtra("patientId", patientId);
				intent.putExtra("healthRecordId", recordId);
				intent.putExtra("approvaId", checkReport.getApprovaId());
				startActivityForResult(intent, 1);
			}
		}
	}

	@Override
	protected void initViews() {
		timeText = (TextView) findViewById(R.id.tv_record_time);
		hospitalText = (TextView) findViewById(R.id.tv_record_hostital);
		roomText = (TextView) findViewById(R.id.tv_record_room);
		descLine = findViewById(R.id.line_record_desc);
		descText = (TextView) findViewById(R.id.tv_record_desc);
		reportReadLayout = (LinearLayout) findViewById(R.id.ll_record_report_read);
		reportReadItemLayout = (LinearLayout) findViewById(R.id.ll_record_report_read_item);
		reportCountText = (TextView) findViewById(R.id.tv_report_read_count);
		recordTypeText = (TextView) findViewById(R.id.tv_record_type);
		imageLayout = (LinearLayout) findViewById(R.id.ll_record_img);
		imageGrid = (GridView) findViewById(R.id.gv_record);
		approvaLayout = (LinearLayout) findViewById(R.id.ll_record_approva);
		approvaText = (TextView) findViewById(R.id.tv_record_approva);
		
		submitButton = (Button) findViewById(R.id.btn_record);

		timeLabel = (com.zenvator.widget.JustifyTextView) findViewById(R.id.jtv_time_label);
		hospitalLabel = (com.zenvator.widget.JustifyTextView) findViewById(R.id.jtv_hospital_label);
		roomLabel = (com.zenvator.widget.JustifyTextView) findViewById(R.id.jtv_room_label);
		descLabel = (com.zenvator.widget.JustifyTextView) findViewById(R.id.jtv_des_label);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_health_record_detail;
	}

}
