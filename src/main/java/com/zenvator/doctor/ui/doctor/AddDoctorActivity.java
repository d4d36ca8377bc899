/*
 * Hosts the add-doctor screen: a tabbed pager offering four ways to find a doctor (by ICD
 * category, from a doctor list, by department and by region), plus a search bar and a scan button.
 * Each page is created here and given a click listener that opens the next screen. The order in
 * which pages are added must match the tabTitles array, because titles are looked up by page
 * position. The region flow is the only one started for a result. An OK result from it closes this
 * screen and passes the data back to its caller.
 */
package com.zenvator.doctor.ui.doctor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.http.model.AreaInfo;
import app.model.IcdItem;
import app.http.bean.RoomItem;

import com.dtr.zxing.activity.CaptureActivity;
import com.zenvator.area.AreaSelectFragment;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.DoctorProfile;
import com.zenvator.doctor.ui.contacts.DoctorInfoActivity;
import com.zenvator.doctor.ui.contacts.DoctorListActivity;
import com.zenvator.doctor.ui.contacts.SearchActivity;
import com.zenvator.widget.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class AddDoctorActivity extends BaseActivity {

    /**
     * Tab titles in page order. Index i titles the i-th fragment added in initData, so adding,
     * removing or reordering pages needs the same change here; otherwise getPageTitle shows the
     * wrong title or indexes past the end.
     */
    private static final int[] tabTitles = {
            R.string.yb_icd,
            R.string.medical_doctor,
            R.string.medical_room,
            R.string.yb_area};
    private View          searchView;
    private ViewPager     viewPager;

    private TabLayout searchTabs;
    private FragmentsAdapter pagerAdapter;

    private String        patientId;
    private ImageView     scanButton;

    @Override
    protected void initData() {
        // May be null when the caller sets no "patientId" extra. It is forwarded as is to the
        // scanner and to the ICD, doctor and department screens.
        patientId = getIntent().getStringExtra("patientId");

        // Restored pages are dropped; the adapter supplies the pages created below.
        dropRestoredFragments(AddDoctorIcdFragment.class, AddDoctorFragment.class,
                AddDoctorRoomFragment.class, AreaSelectFragment.class);

        pagerAdapter = new FragmentsAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The adapter has no pages yet at this point. Each addFragment below calls
        // notifyDataSetChanged, so the pager sees every new page.
        searchTabs.setupWithViewPager(viewPager);

        AddDoctorIcdFragment icdFragment = new AddDoctorIcdFragment();
        icdFragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ICD and department clicks both open DoctorListActivity. They differ in the
                // "from" value and in the key of the id: "icdId" here and "id" for a department.
                IcdItem icdItem = (IcdItem) parent.getItemAtPosition(position);
                Intent intent = new Intent(AddDoctorActivity.this, DoctorListActivity.class);
                intent.putExtra("from", "icd");
                intent.putExtra("title", icdItem.getIcdName());
                intent.putExtra("patientId", patientId);
                intent.putExtra("icdId", icdItem.getIcdId());
                startActivity(intent);
            }
        });
        pagerAdapter.addFragment(icdFragment);

        AddDoctorFragment doctorFragment = new AddDoctorFragment();
        doctorFragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DoctorProfile doctor = (DoctorProfile) parent.getItemAtPosition(position);
                Intent intent = new Intent(AddDoctorActivity.this, DoctorInfoActivity.class);
                intent.putExtra("doctor_bean", doctor);
                intent.putExtra("patientId", patientId);
                startActivity(intent);
            }
        });
        pagerAdapter.addFragment(doctorFragment);

        AddDoctorRoomFragment roomFragment = new AddDoctorRoomFragment();
        roomFragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RoomItem roomItem = (RoomItem) parent.getItemAtPosition(position);
                Intent intent = new Intent(AddDoctorActivity.this, DoctorListActivity.class);
                intent.putExtra("from", "room");
                intent.putExtra("title", roomItem.getRoomName());
                intent.putExtra("patientId", patientId);
                intent.putExtra("id", roomItem.getRoomId());
                startActivity(intent);
            }
        });
        pagerAdapter.addFragment(roomFragment);

        AreaSelectFragment areaFragment = new AreaSelectFragment();
        areaFragment.setOnAreaSelectedListener(new AreaSelectFragment.OnAreaSelectedListener() {
            @Override
            public void onAreaSelected(AreaInfo province, AreaInfo city) {
                Intent intent = new Intent(AddDoctorActivity.this, HosAndRoomSelectActivity.class);
                intent.putExtra("province", province);
                intent.putExtra("city", city);
                // Started for a result with request code 0. onActivityResult relies on this being
                // the only screen started for a result.
                startActivityForResult(intent, 0);
            }
        });
        pagerAdapter.addFragment(areaFragment);

        // Opens on the doctor page, index 1 in tabTitles.
        viewPager.setCurrentItem(1);
    }

    @Override
    protected void initEvents() {
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(v.getContext(), CaptureActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, if a scanner activity is already in the task, the
                // activities above it are closed and it is brought forward instead of a second one
                // being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("patientId", patientId);
                startActivity(intent);
            }
        });
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), SearchActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // requestCode is not checked because only the region flow is started for a result. An OK
        // result means a choice was made further down, so it is forwarded unchanged and this
        // screen closes. A cancelled result leaves the user on this screen.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.search_doctor, true);

        scanButton = (ImageView) findViewById(R.id.ivRight);
        scanButton.setImageResource(R.drawable.yb_home_scan_selector);
        scanButton.setVisibility(View.VISIBLE);

        searchView = findViewById(R.id.ll_search_doctor);
        TextView hintTextView = searchView.findViewById(R.id.tv_search);
        hintTextView.setHint(R.string.search_by_name);

        searchTabs = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_doctor;
    }

    /**
     * Pager adapter backed by a list that addFragment fills. getItem hands out the stored
     * instances rather than building new ones.
     */
    private static class FragmentsAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments = new ArrayList<Fragment>();
        private Context context;

        public void addFragment(Fragment fragment) {
            fragments.add(fragment);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return context.getString(tabTitles[position]);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE marks every page as changed, so on each notifyDataSetChanged the pager
            // rebuilds all pages instead of keeping them where they were.
            return POSITION_NONE;
        }

        private FragmentsAdapter(Context context, FragmentManager fm) {
            // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed;
            // neighbouring pages kept by the pager are at most started.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.context = context;
        }
    }
}
