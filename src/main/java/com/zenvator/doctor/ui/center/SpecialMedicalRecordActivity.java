/*
 * Shows a paged list of patient records fetched through MyRecordListRequest and opens
 * HealthRecordHomeActivity for the tapped row. initData creates the adapter and starts the first
 * load, and the load-more listener set in initEvents fetches later pages; both go through
 * loadRecords. Pages are treated as 20 rows: the adapter's row count picks the next page number,
 * and a page shorter than 20 ends paging. Pull-to-refresh is switched off, so only the first load
 * clears the list. initData relies on initViews having already found the list view.
 */
package com.zenvator.doctor.ui.center;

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

import androidx.annotation.NonNull;

import app.userconfig.UserConfig;
import app.http.request.ApiRequest;
import app.util.DeviceUtils;
import app.util.ImageLoader;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.api2.MyRecordListRequest;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.PatientRelation;
import com.zenvator.doctor.ui.healthrecord.HealthRecordHomeActivity;
import com.zenvator.widget.EmptyLayout;

import java.util.List;

/**
 * 专属病历
 * 
 */
public class SpecialMedicalRecordActivity extends BaseActivity {
	private PatientAdapter adapter;
	private SmartRefreshLayout refreshLayout;
	private ListView listView;

	/**
	 * 查询病历
	 * 
	 * @param isRefresh
	 *            是否刷新
	 * @param showProgressLayout
	 *            是否显示进度窗
	 */
	public void loadRecords(final boolean isRefresh, boolean showProgressLayout) {
		MyRecordListRequest request = new MyRecordListRequest(this);
		// The next page number comes from the rows already shown, with 20 rows per page: with 40
		// rows loaded, 1 + 40 / 20 = 3.
		int pageNum = isRefresh ? 1 : (1 + adapter.getCount() / 20);
		request.loadRecords(pageNum);
		request.setCallback(new ApiRequest.RequestCallback2<List<PatientRelation>>() {
			@Override
			public void onFailure(String msgId, String msgInfo, int errorCode) {
				showShortToastText(msgInfo);
				// A failed page leaves the adapter unchanged and marks the load-more as
				// unsuccessful so the footer stops loading.
				refreshLayout.finishLoadMore(false);
			}

			@Override
			public void onSuccess(String msgId, String msgInfo,
					List<PatientRelation> relations) {
				// Only the first load clears old rows; a later page is appended after the rows
				// already shown.
				if (isRefresh) {
					adapter.clear();
				}
				adapter.addAll(relations);
				// A page with fewer than 20 rows is taken as the last one, and the footer switches
				// to no-more-data, so no further pages are requested. An empty first page leaves
				// the adapter empty, so the empty layout is shown.
				if (relations.size() < 20) {
					refreshLayout.finishLoadMoreWithNoMoreData();
				} else {
					refreshLayout.finishLoadMore();
				}
			}
		});
		// The progress window is shown for the first load only; a load-more passes false because
		// the footer already shows progress.
		request.executeWithProgress(showProgressLayout);
	}

	@Override
	protected void initData() {
		adapter = new PatientAdapter(this);
		listView.setAdapter(adapter);
		loadRecords(true, true);
	}

	@Override
	protected void initEvents() {
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
				loadRecords(false, false);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The row object comes from the adapter, and only its patient id is passed on,
				// under the "patientId" extra.
				PatientRelation specialPatient = (PatientRelation) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(view.getContext(),
						HealthRecordHomeActivity.class);
				intent.putExtra("patientId", specialPatient.getPatientId());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void initViews() {
		setTitleRes(R.string.my_case_manager, true);
		refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
		// Refresh is disabled, so the load-more listener is the only way new pages arrive after
		// the first load.
		refreshLayout.setEnableRefresh(false);
		listView = (ListView) findViewById(R.id.list);
		EmptyLayout emptyLayout = (EmptyLayout) findViewById(R.id.emptyLayout);
		emptyLayout.setEmptyText(R.string.my_case_manager_no_data);
		// The list shows emptyLayout, with its no-data text, whenever the adapter holds no rows.
		listView.setEmptyView(emptyLayout);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_refresh_list;
	}

	/**
	 * Row views are recycled, and a ViewHolder kept in each view's tag stores its child views.
	 */
	private static class PatientAdapter extends ArrayAdapter<PatientRelation> {
		private UserConfig urlHelper;
		private LayoutInflater inflater;

		private PatientAdapter(Context context) {
			super(context, R.layout.item_special_medical_record);
			inflater = LayoutInflater.from(context);
			urlHelper = UserConfig.getInstance();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.item_special_medical_record, parent, false);
				holder.headView = (ImageView) convertView
						.findViewById(R.id.iv_head);
				holder.levelView = (ImageView) convertView
						.findViewById(R.id.iv_level);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.addressView = (TextView) convertView
						.findViewById(R.id.tv_address);
				holder.remarkView = (TextView) convertView
						.findViewById(R.id.tv_remark);
				convertView.setTag(holder);
				// Auto-layout scaling runs only on a freshly inflated row; a recycled view was
				// already scaled.
				AutoLayoutUtils.layoutView(convertView);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			PatientRelation record = getItem(position);
			String userId = record.getPatientId();

			// The avatar URL is built by UserConfig from the patient id and the stored head path,
			// with yb_default_patient given to the loader as the default image.
			String iconPath = urlHelper.getDownloadUrl(userId, 0,
					record.getHeadSculpture());
			ImageLoader.loadImage(holder.headView, iconPath,
					R.drawable.yb_default_patient);

			// The relation text is parsed to an int, with -1 when it is not a number. "0" to "2"
			// map to the same image level, "5" maps to level 3, and anything else, such as "abc"
			// giving -1, hides the icon. Every branch sets the visibility because a recycled row
			// may still show the last icon.
			int level = DeviceUtils.toInt(record.getRelation(), -1);
			switch (level) {
			case 0:
			case 1:
			case 2:
				holder.levelView.setImageLevel(level);
				holder.levelView.setVisibility(View.VISIBLE);
				break;
			// 关系为5时显示等级3的图标
			case 5:
				holder.levelView.setImageLevel(3);
				holder.levelView.setVisibility(View.VISIBLE);
				break;
			default:
				holder.levelView.setVisibility(View.GONE);
				break;
			}
			holder.nameView.setText(record.getPatientName());
			String renames = record.getRenames();
			// An empty remark sets "" so a recycled row does not keep another patient's remark;
			// otherwise the remark label is prefixed to the text.
			holder.remarkView
					.setText(TextUtils.isEmpty(renames) ? "" : getContext()
							.getString(R.string.yb_remark_colon) + renames);
			String province = record.getTprovince();
			// The province line is hidden when there is no province and shown again when a later
			// row has one.
			if (!TextUtils.isEmpty(province)) {
				holder.addressView.setText(province);
				holder.addressView.setVisibility(View.VISIBLE);
			} else {
				holder.addressView.setVisibility(View.GONE);
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView headView;
			ImageView levelView;
			TextView nameView;
			TextView addressView;
			TextView remarkView;
		}

	}
}
