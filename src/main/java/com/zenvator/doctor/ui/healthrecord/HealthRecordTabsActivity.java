/*
 * Tab pager for a patient's records. Tab 0 is "all", with recordType 5, and each entry of the
 * yb_record_title array adds a tab whose recordType is that entry's index. The patientId from the
 * intent is passed to every fragment. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the
 * visible page, and each fragment loads in onResume while its needLoad flag is set, so a tab first
 * fetches its records when shown.
 */
package com.zenvator.doctor.ui.healthrecord;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.gyt.R;
import com.zenvator.widget.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class HealthRecordTabsActivity extends BaseActivity {


	private TabLayout tabLayout;
	private ViewPager viewPager;

	@Override
	protected void initData() {
		RecordTabsPagerAdapter pagerAdapter = new RecordTabsPagerAdapter(this, getSupportFragmentManager(), getIntent().getStringExtra("patientId"));
		viewPager.setAdapter(pagerAdapter);
		tabLayout.setupWithViewPager(viewPager);
	}

	@Override
	protected void initViews() {
		setTitleRes(R.string.yb_check_medical, true);
		tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
	}

	@Override
	protected void initEvents() {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_fixed_tablayout_and_vp;
	}

	/**
	 * Builds every fragment once in the constructor and serves them by position. The extra "all"
	 * fragment sits in front of the per-type list.
	 */
	private static class RecordTabsPagerAdapter extends FragmentStatePagerAdapter {

		private Context context;
		private String[] titles;
		private List<HealthRecordListFragment> listFragments = new ArrayList<>();
		private HealthRecordListFragment allFragment;


		private RecordTabsPagerAdapter(Context context, FragmentManager fm, String patientId) {
			super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
			this.context = context;
			this.titles = context.getResources().getStringArray(R.array.yb_record_title);
			listFragments.clear();
			allFragment = new HealthRecordListFragment();
			Bundle bundle = new Bundle();
			// Stored as a boxed Integer, which the fragment's getInt reads back as 5.
			bundle.putSerializable("recordType", 5);
			bundle.putString("patientId", patientId);
			allFragment.setArguments(bundle);

			for (int i = 0; i < titles.length; i++) {
				HealthRecordListFragment fragment = new HealthRecordListFragment();
				bundle = new Bundle();
				// The type is the title's array index, so the first titled tab requests type 0.
				bundle.putSerializable("recordType", i);
				bundle.putString("patientId", patientId);
				fragment.setArguments(bundle);
				listFragments.add(fragment);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// One more than the titles because of the leading "all" tab. For example, 3 titles
			// give 4 tabs, and position 2 maps to listFragments index 1 with recordType 1.
			return titles.length + 1;
		}

		@Override
		public int getItemPosition(@NonNull Object object) {
			// POSITION_NONE makes the pager treat every page as changed whenever the data set
			// changes.
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int position) {
			return position == 0 ? allFragment : listFragments.get(position - 1);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return position == 0 ? context.getString(R.string.yb_all) : titles[position - 1];
		}
	}
}
