/*
 * Lets the user pick the clinic for an appointment from the doctor's practice list. It is opened
 * with the current orgId, which the adapter uses to show a tick on that row. loadData fetches a
 * map and lists "firstPractice" first, then "otherPractice". Tapping a row returns that
 * DepartmentCategory under "PracticeBean" with RESULT_OK and closes the screen.
 */
package com.zenvator.doctor.ui.msg.bookmz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.http.request.ApiRequest;
import app.http.request.ApiRequest.RequestCallback2;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.message.PracticeListTask;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.DepartmentCategory;

import java.util.ArrayList;
import java.util.Map;

/**
 * 看诊机构列表
 */
public class BookMzOrgListActivity extends BaseActivity {
	private ListView listView;
	private OrgListAdapter adapter;
	
	@Override
	protected void initViews() {
		setTitleRes(R.string.medical_consult_place, true);
		
		listView = (ListView) findViewById(R.id.list);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		// orgId is null when no clinic has been picked yet; the adapter then shows no tick.
		String orgId = intent.getStringExtra("orgId");
		adapter = new OrgListAdapter(this);
		adapter.setSelectedOrgId(orgId);
		listView.setAdapter(adapter);
		loadData();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_list;
	}

	@Override
	protected void initEvents() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The caller reads oneLevelId and oneLevelName from this returned item.
				DepartmentCategory category = (DepartmentCategory) parent.getItemAtPosition(position);
				intent.putExtra("PracticeBean", category);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}
	
	private void loadData(){
		ApiRequest<Map<String, Object>> api = new PracticeListTask(this);
		api.setCallback(new RequestCallback2<Map<String, Object>>() {
			@Override
			public void onSuccess(String retCode, String retMsg, Map<String, Object> dataMap) {
				// The adapter is cleared before adding so a reload does not duplicate rows. Either
				// part of the reply may be missing; when firstPractice is present it is always row
				// 0.
				adapter.clear();
				
				DepartmentCategory firstPractice = (DepartmentCategory) dataMap.get("firstPractice");
				ArrayList<DepartmentCategory> otherPrecticeList = (ArrayList<DepartmentCategory>) dataMap.get("otherPractice");
				if (firstPractice != null) {
					adapter.add(firstPractice);
				}
				if (otherPrecticeList != null && otherPrecticeList.size() > 0) {
					adapter.addAll(otherPrecticeList);
				}
				
			}

			@Override
			public void onFailure(String retCode, String retMsg, int bizCode) {
				showShortToastText(retMsg);
			}
		});
		api.executeWithProgress(true);
	}
	
	/**
	 * Row adapter that keeps the selected clinic id and reuses row views through a holder stored
	 * in each view's tag.
	 */
	private class OrgListAdapter extends ArrayAdapter<DepartmentCategory> {
		private LayoutInflater inflater;
		private String selectedOrgId;
		
		public OrgListAdapter(Context context) {
			// getView is fully overridden and inflates the row itself, so the resource given to
			// super only matters for methods this class does not override.
			super(context, R.layout.item_book_mz_org);
			
			inflater = LayoutInflater.from(context);
		}

		public void setSelectedOrgId(String selectedOrgId) {
			this.selectedOrgId = selectedOrgId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			OrgViewHolder dataHolder;
			// A new row is inflated, its holder is stored as the tag and auto-layout scaling is
			// applied once. A recycled row reuses its holder without scaling again.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_book_mz_org, parent, false);
				dataHolder = new OrgViewHolder();
				dataHolder.nameText = (TextView) convertView.findViewById(R.id.tv_org_name);
				dataHolder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_select);
				convertView.setTag(dataHolder);
				
				AutoLayoutUtils.layoutView(convertView);
			} else {
				dataHolder = (OrgViewHolder) convertView.getTag();
			}
			
			DepartmentCategory model = getItem(position);
			dataHolder.nameText.setText(model.getOneLevelName());
			// The tick shows only when a selected id exists and equals this row's oneLevelId.
			dataHolder.selectIcon.setVisibility(!TextUtils.isEmpty(selectedOrgId) && selectedOrgId.equals(model.getOneLevelId()) ? View.VISIBLE : View.GONE);
			
			return convertView;
		}
		
		private class OrgViewHolder {
			TextView nameText;
			/** 是否选中的图标 */
			ImageView selectIcon;
		}
	}
}
