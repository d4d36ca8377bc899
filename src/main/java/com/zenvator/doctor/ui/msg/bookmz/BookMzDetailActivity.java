/*
 * Shows one appointment request. It fills place and remark from the "model" extra, then fetches
 * the full record by its mzId and fills names, phone, time, card number and remark from the reply.
 * The header's right button first checks the patient through a request, and only on success opens
 * that patient's health record.
 */
package com.zenvator.doctor.ui.msg.bookmz;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.http.request.ApiRequest.RequestCallback2;
import app.util.DateUtils;

import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.api2.PatientCheckRequest;
import com.zenvator.doctor.api.RecordDetailTask;
import com.zenvator.doctor.bean.db.MzBean;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.ui.healthrecord.HealthRecordHomeActivity;

/**
 * 查看看诊申请
 */
public class BookMzDetailActivity extends BaseActivity {
	private TextView patientNameText;
	private TextView phoneText;
	private TextView bookTimeText;
	private TextView placeText;
	private TextView cardText;
	private TextView remarkText;
	private TextView rightText;
	private TextView friendNameText;
	private MzBean mzBean;

	@Override
	protected void initViews() {
		setTitleRes(R.string.msg_mz, true);
		rightText = (TextView) findViewById(R.id.tvRight);
		rightText.setText(R.string.yb_health_record);
		rightText.setVisibility(View.VISIBLE);
		
		patientNameText = (TextView) findViewById(R.id.tv_patient_name);
		phoneText = (TextView) findViewById(R.id.tv_patient_phone);
		bookTimeText = (TextView) findViewById(R.id.tv_book_time);
		placeText = (TextView) findViewById(R.id.tv_book_place);
		cardText = (TextView) findViewById(R.id.tv_book_patient_card);
		remarkText = (TextView) findViewById(R.id.tv_remark);
		friendNameText = (TextView) findViewById(R.id.tv_patient_name_friend);
	}

	@Override
	protected void initData() {
		// Place and remark are shown from the passed bean so that they appear before the fetch
		// returns. Only the remark is filled again after the fetch.
		mzBean = (MzBean) getIntent().getSerializableExtra("model");
		
		
		placeText.setText(mzBean.getAddress());
		remarkText.setText(mzBean.getRemark());
		
		loadDetail();
	}

	private void loadDetail() {
		RecordDetailTask task = new RecordDetailTask(this);
		task.setRecordId(mzBean.getMzId());
		task.setCallback(new RequestCallback2<Object>() {
			
			@Override
			public void onSuccess(String retCode, String retMsg, Object data) {
				// The bean is replaced by the fetched record, so a later health-record click uses
				// the patient id from the server reply.
				mzBean = (MzBean) data;
				// An empty friend name means the patient booked for themselves. Otherwise the
				// friend is shown as the main name and the patient as parent.
				if(TextUtils.isEmpty(mzBean.getFriendName())){
					patientNameText.setText(mzBean.getPatientName());
					friendNameText.setVisibility(View.GONE);
				}else{
					patientNameText.setText(mzBean.getFriendName());
					friendNameText.setVisibility(View.VISIBLE);
					friendNameText.setText(getString(R.string.param_parent,mzBean.getPatientName()));
				}
				phoneText.setText(mzBean.getTel());
				// The formatter is told whether isHour equals "1", meaning a specific time was
				// chosen rather than only a date or period.
				bookTimeText.setText(DateUtils.formatDisplayDate(BookMzDetailActivity.this, mzBean.getFaceTime(),"1".equals(mzBean.getIsHour())));
				// An empty remark or card number shows the placeholder string instead of a blank
				// field.
				if (!TextUtils.isEmpty(mzBean.getRemark())) {
					remarkText.setText(mzBean.getRemark());
				} else {
					remarkText.setText(R.string.yb_wu);
				}
				if (!TextUtils.isEmpty(mzBean.getPcard())) {
					cardText.setText(mzBean.getPcard());
				} else {
					cardText.setText(R.string.yb_wu);
				}
			}
			
			@Override
			public void onFailure(String retCode, String retMsg, int bizCode) {
				showShortToastText(retMsg);
			}
		});
		task.executeWithProgress(true);
	}

	@Override
	protected void initEvents() {
		rightText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PatientCheckRequest checkRequest = new PatientCheckRequest(v.getContext());
				// The patient id is read at click time, so it is the loaded one once the detail
				// fetch has succeeded.
				checkRequest.checkIsPatient(mzBean.getPatientId());
				checkRequest.setCallback(new RequestCallback2<Void>() {
					@Override
					public void onSuccess(String retCode, String retMsg, Void data) {
						Intent intent = new Intent(BookMzDetailActivity.this, HealthRecordHomeActivity.class);
						intent.putExtra("patientId", mzBean.getPatientId());
						startActivity(intent);
					}
					
					@Override
					public void onFailure(String retCode, String retMsg, int bizCode) {
						showShortToastText(retMsg);
					}
				});
				checkRequest.executeWithProgress(true);
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_book_mz_detail;
	}
}
