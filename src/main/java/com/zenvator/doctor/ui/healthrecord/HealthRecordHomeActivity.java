/*
 * Health record home for one patient: one HealthInfoHomeTask call returns a map that fills the
 * patient header and two lists, check records and consult advice. initData reads patientId,
 * attaches both adapters and loads with a progress bar. Pull-to-refresh reloads without the bar,
 * and any RESULT_OK from a child screen reloads with it. Taps route to the record detail, patient
 * base info, physical-check, report-read, record-tab and advice screens. Every route carries
 * patientId except base info, which receives the current patientBean.
 */
package com.zenvator.doctor.ui.healthrecord;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.http.request.ApiRequest;
import app.util.DeviceUtils;
import app.util.ImageLoader;
import app.util.NetworkUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.api2.HealthInfoHomeTask;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.CheckReport;
import com.zenvator.doctor.model.PatientInfo;
import com.zenvator.doctor.ui.consult.PatientBaseInfoActivity;
import com.zenvator.doctor.adapter.AdviceAdapter;
import com.zenvator.doctor.adapter.HealthRecordAdapter;
import com.zenvator.widget.LabelTextView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 健康档案首页
 */
public class HealthRecordHomeActivity extends BaseActivity implements View.OnClickListener {
	/** 页面参数 **/
	private String patientId;
	private HealthRecordAdapter recordAdapter;
	private AdviceAdapter adviceAdapter;
	/**
	 * Starts as an empty PatientInfo, so opening base info before the first load passes an object
	 * rather than null; each successful load replaces it.
	 */
	private PatientInfo patientBean = new PatientInfo();

	private SmartRefreshLayout refreshLayout;
	private ImageView avatarImage;
	private TextView nameText, sexText, ageText;
	private Button moreInfoButton;
	private LinearLayout medicalCheckLayout, unscrambleLayout;
	private LabelTextView medicalCheckLabel, adviceLabel;
	private ListView medicalCheckList, adviceList;

	@Override
	protected void initData() {
		Intent intent = getIntent();
		patientId = intent.getStringExtra("patientId");
		recordAdapter = new HealthRecordAdapter(this, false);
		medicalCheckList.setAdapter(recordAdapter);
		adviceAdapter = new AdviceAdapter(this);
		adviceList.setAdapter(adviceAdapter);
		loadPatientRecords(true);
	}

	private void loadPatientRecords(boolean showBar) {
		HealthInfoHomeTask task = new HealthInfoHomeTask(this);
		task.putPatientId(patientId);
		task.setCallback(new ApiRequest.RequestCallback2<Map<String, Object>>() {

			@Override
			public void onFailure(String tag, String message, int errorCode) {
				showShortToastText(message);
				// Also called when the first load fails, while no pull-to-refresh is running.
				refreshLayout.finishRefresh(false);
			}

			@Override
			public void onSuccess(String tag, String message, Map<String, Object> result) {
				// The task's result map is read by three keys: "patientBean", "recordList" and
				// "adviceList".
				patientBean = (PatientInfo) result.get("patientBean");
				nameText.setText(patientBean.getPatientName());
				// Age is set only when present, so an empty age leaves the previous text in place.
				if (!TextUtils.isEmpty(patientBean.getAge())) {
					ageText.setText(getString(R.string.yb_param_age, patientBean.getAge()));
				}
				sexText.setText(DeviceUtils.getSexText(HealthRecordHomeActivity.this, patientBean.getSex()));
				String avatar = patientBean.getAvatar();
				// The avatar is stored under "userAvatar" in the user manager as well as
				// displayed, with yb_default_patient used as the default image.
				getUserManager().saveString("userAvatar", avatar);
				ImageLoader.displayImage(avatarImage, avatar, R.drawable.yb_default_patient);
				// Both adapters are emptied before refilling, so a reload replaces rather than
				// appends. A missing list leaves its section empty, and the empty view set in
				// initViews then shows.
				recordAdapter.clear();
				adviceAdapter.clear();
				ArrayList<CheckReport> recordList = (ArrayList<CheckReport>) result.get("recordList");
				if (recordList != null) {
					recordAdapter.addAll(recordList);
				}
				ArrayList adviceList = (ArrayList) result.get("adviceList");
				if (adviceList != null) {
					adviceAdapter.addAll(adviceList);
				}
				refreshLayout.finishRefresh();
			}
		});
		task.executeWithProgress(showBar);
	}

	@Override
	protected void initEvents() {
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(@NonNull RefreshLayout refreshLayout) {
				loadPatientRecords(false);
			}
		});
		avatarImage.setOnClickListener(this);
		moreInfoButton.setOnClickListener(this);
		medicalCheckLayout.setOnClickListener(this);
		unscrambleLayout.setOnClickListener(this);
		medicalCheckLabel.setOnClickListener(this);
		medicalCheckList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// When the network is down, a tap only shows a toast, so the detail screen never
				// opens offline.
				if (!NetworkUtils.isNetworkAvailable(view.getContext())) {
					showShortToast(R.string.yb_net_connect_failure_toast);
				}
				else {
					CheckReport data = (CheckReport) parent.getItemAtPosition(position);
					Intent intent = new Intent(HealthRecordHomeActivity.this, HealthRecordDetailActivity.class);
					intent.putExtra("title", data.getFileName());
					intent.putExtra("id", data.getId());
					intent.putExtra("patientId", patientId);
					// Request 0: the detail screen sets RESULT_OK when a record was deleted, which
					// makes onActivityResult reload this page.
					startActivityForResult(intent, 0);
				}

			}
		});
		adviceLabel.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so a RESULT_OK from any child started for result
		// triggers a full reload.
		if (resultCode == RESULT_OK) {
			loadPatientRecords(true);
		}
	}

	@Override
	public void onClick(View view) {
		if (view == medicalCheckLayout) {
			// Started without a result, so returning from the physical-check list does not reload
			// this page.
			Intent intent = new Intent(this, PhysicalCheckListActivity.class);
			intent.putExtra("recorderType", 4);
			intent.putExtra("patientId", patientId);
			startActivity(intent);
		} else if (view == moreInfoButton || view == avatarImage) {
			Intent intent = new Intent(this, PatientBaseInfoActivity.class);
			intent.putExtra("patientBean", patientBean);
			startActivityForResult(intent, 0);
		} else {
			// Only six views have this listener, and the first two branches take three of them.
			// This branch therefore gets one of the three below, and the intent always receives a
			// target class.
			Intent intent = new Intent();
			intent.putExtra("patientId", patientId);
			if (view == unscrambleLayout) {
				intent.setClass(this, ReportReadAllActivity.class);
			} else if (view == medicalCheckLabel) {
				intent.setClass(this, HealthRecordTabsActivity.class);
			} else if (view == adviceLabel) {
				intent.setClass(this, ConsultAdviceListActivity.class);
			}
			startActivityForResult(intent, 0);
		}

	}

	@Override
	protected void initViews() {
		setTitleRes(R.string.yb_health_record, true);
		refreshLayout = findViewById(R.id.refresh_view);
		avatarImage = (ImageView) findViewById(R.id.imgPatientIcon);
		nameText = (TextView) findViewById(R.id.tvPatientName);
		ageText = (TextView) findViewById(R.id.tvPatientAge);
		sexText = (TextView) findViewById(R.id.tvPatientSex);
		moreInfoButton = (Button) findViewById(R.id.btn_more_info);
		medicalCheckLayout = (LinearLayout) findViewById(R.id.ll_medicalCheckReport);
		unscrambleLayout = (LinearLayout) findViewById(R.id.ll_unscrambleReport);

		// Both sections use the same inner ids (ltv_label, list, emptyLayout, tv_empty), so each
		// lookup is made inside its own container view.
		View checkView = findViewById(R.id.ll_check_medical);
		medicalCheckLabel = checkView.findViewById(R.id.ltv_label);
		medicalCheckLabel.showArrow();
		medicalCheckLabel.setLabel(R.string.yb_check_medical);
		medicalCheckList = checkView.findViewById(R.id.list);
		medicalCheckList.setEmptyView(checkView.findViewById(R.id.emptyLayout));
		TextView medicalEmptyText = checkView.findViewById(R.id.tv_empty);
		medicalEmptyText.setText(R.string.no_medical_record_hint);

		View adviceView = findViewById(R.id.ll_advisory);
		adviceLabel = adviceView.findViewById(R.id.ltv_label);
		adviceLabel.showArrow();
		adviceLabel.setLabel(R.string.yb_ad_advice);
		adviceList = adviceView.findViewById(R.id.list);
		adviceList.setEmptyView(adviceView.findViewById(R.id.emptyLayout));
		TextView adviceEmptyText = adviceView.findViewById(R.id.tv_empty);
		adviceEmptyText.setText(R.string.advice_no_data);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_health_record_home;
	}

}
