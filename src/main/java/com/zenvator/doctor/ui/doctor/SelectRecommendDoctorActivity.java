/*
 * Lets the user choose a doctor to recommend, either from three tabbed pages (own organisations,
 * friends, platform doctors by area) or from a name search. The friend page and the search list
 * each end here: a confirmation dialog puts the chosen DoctorProfile under "doctor_bean", sets
 * RESULT_OK and finishes. The organisation and area pages instead open another screen with
 * startActivityForResult. onActivityResult then passes any RESULT_OK data back up unchanged and
 * finishes, so a choice made on a deeper screen reaches this screen's caller. The "isFromDYFZ"
 * flag from the launching intent picks the dialog title and is forwarded to every child screen.
 */
package com.zenvator.doctor.ui.doctor;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.http.model.AreaInfo;
import app.dialog.picker.MessageDialog;
import app.http.request.ApiRequest;
import com.zenvator.area.AreaSelectFragment;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.api3.DoctorSearchByNameTask;
import com.zenvator.doctor.adapter.DoctorAdapter;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.DoctorProfile;
import com.zenvator.doctor.model.OrgInfo;
import com.zenvator.doctor.ui.contacts.DoctorListActivity;
import com.zenvator.widget.EmptyLayout;
import com.zenvator.widget.SimpleTextWatcher;
import com.zenvator.widget.TabLayout;

import java.util.ArrayList;
import java.util.List;

// 选择推荐医生
public class SelectRecommendDoctorActivity extends BaseActivity {
    /**
     * Read once from the "isFromDYFZ" extra and false when absent. It selects note_dy or note_zz
     * as the dialog title and is passed on to the screens opened from here.
     */
    private boolean isFromDyfz;

    private EditText searchEditText;
    private View deleteView;
    private ListView listView;
    private View searchLayout;
    private DoctorAdapter doctorAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private DoctorPagerAdapter pagerAdapter;

    @Override
    protected void initData() {
        // initData relies on the views having been looked up already, because it uses listView,
        // viewPager and tabLayout straight away.
        isFromDyfz = getIntent().getBooleanExtra("isFromDYFZ", false);

        doctorAdapter = new DoctorAdapter(this);
        listView.setAdapter(doctorAdapter);

        // Restored pages are dropped; the adapter supplies the pages created below.
        dropRestoredFragments(SelectDoctorOrgFragment.class, SelectDoctorFriendFragment.class,
                AreaSelectFragment.class);

        // The adapter starts with no pages. The three addFragment calls below fill it in order, so
        // the organisation page is position 0, friends 1 and platform doctors 2.
        pagerAdapter = new DoctorPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // 我的机构
        SelectDoctorOrgFragment orgFragment = new SelectDoctorOrgFragment();
        orgFragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrgInfo org = (OrgInfo) parent.getItemAtPosition(position);
                Intent intent = new Intent();
                // An organisation whose getIsOpenRoom() is exactly "1" opens RoomListActivity. Any
                // other value, including null, opens DoctorListActivity.
                intent.setClass(view.getContext(), "1".equals(org.getIsOpenRoom()) ? RoomListActivity.class : DoctorListActivity.class);
                intent.putExtra("from", "SelectRecommendDoctorActivity");
                intent.putExtra("isFromDYFZ", isFromDyfz);
                intent.putExtra("needRecommend", true);
                intent.putExtra("title", org.getShortName());
                intent.putExtra("orgId", org.getId());
                // The patient id is copied from this screen's own intent, so it is null here if
                // the caller did not supply one.
                intent.putExtra("patientId", getIntent().getStringExtra("patientId"));
                // The request code is 0, but onActivityResult never checks it; any RESULT_OK from
                // this child closes this screen as well.
                startActivityForResult(intent, 0);
            }
        });
        pagerAdapter.addFragment(getString(R.string.my_work), orgFragment);

        // 我的朋友
        SelectDoctorFriendFragment friendFragment = new SelectDoctorFriendFragment();
        friendFragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The friend page's list must hold DoctorProfile items, or this cast fails when an
                // item is tapped.
                final DoctorProfile doctor = (DoctorProfile) parent.getItemAtPosition(position);
                MessageDialog.showDialog(SelectRecommendDoctorActivity.this
                        , getString(isFromDyfz ? R.string.note_dy : R.string.note_zz)
                        , getString(R.string.recommend_affirm_content, doctor.getName())
                        , getString(R.string.yb_cancel)
                        , getString(R.string.recommend_affirm), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the positive button returns a doctor. Cancelling closes the
                                // dialog and leaves this screen open.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    Intent intent = new Intent();
                                    // The key matches the one used on the search path, so the
                                    // caller gets the same extra whichever way the doctor was
                                    // picked.
                                    intent.putExtra("doctor_bean", doctor);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            }
                        });
            }
        });
        pagerAdapter.addFragment(getString(R.string.my_friend), friendFragment);

        // 平台医生
        AreaSelectFragment areaFragment = new AreaSelectFragment();
        areaFragment.setOnAreaSelectedListener(new AreaSelectFragment.OnAreaSelectedListener() {

            @Override
            public void onAreaSelected(AreaInfo provinceInfo, AreaInfo cityInfo) {
                // Both picked areas are sent to the hospital and room picker, which is also
                // started for a result. Its RESULT_OK is forwarded by onActivityResult.
                Intent intent = new Intent(SelectRecommendDoctorActivity.this, HosAndRoomSelectActivity.class);
                intent.putExtra("province",provinceInfo);
                intent.putExtra("city",cityInfo);
                intent.putExtra("needRecommend", true);
                intent.putExtra("isFromDYFZ", isFromDyfz);
                startActivityForResult(intent,0);
            }
        });
        pagerAdapter.addFragment(getString(R.string.platform_doctor), areaFragment);
    }

    @Override
    protected void initEvents() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final DoctorProfile doctor = (DoctorProfile) parent.getItemAtPosition(position);
                MessageDialog.showDialog(view.getContext(), getString(isFromDyfz ? R.string.note_dy : R.string.note_zz)
                        , getString(R.string.recommend_affirm_content, doctor.getName())
                        , getString(R.string.yb_cancel)
                        , getString(R.string.recommend_affirm), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    Intent intent = new Intent();
                                    intent.putExtra("doctor_bean", doctor);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            }
                        });
            }
        });
        // The clear button empties the results, clears the query and hides the search area.
        // Clearing the text also triggers the watcher below, which hides this button.
        deleteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doctorAdapter.clear();
                searchEditText.setText("");
                searchLayout.setVisibility(View.GONE);
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled. An empty query shows a toast and returns
                // true, consuming the action. Otherwise the results area is shown and a search
                // starts, and false is returned so the editor still runs its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String content = v.getText().toString();
                    if (TextUtils.isEmpty(content)) {
                        showShortToast(R.string.search_doctor_key_null_toast);
                        return true;
                    }
                    searchLayout.setVisibility(View.VISIBLE);
                    searchDoctors(content);
                }
                return false;
            }
        });
        searchEditText.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable e) {
                // The clear button is visible only while the field holds at least one character.
                deleteView.setVisibility(e.length() == 0 ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Pager adapter that keeps titles and fragments in two parallel lists, so index i in both
     * describes the same page. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page
     * reach the resumed state.
     */
    private static class DoctorPagerAdapter extends FragmentPagerAdapter {
        private List<String> titles = new ArrayList<String>();
        private List<Fragment> fragments = new ArrayList<Fragment>();

        public void addFragment(String title, Fragment f) {
            titles.add(title);
            fragments.add(f);
            // Each add notifies the pager at once, so adding all three pages in initData updates
            // the pager three times.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Returning POSITION_NONE makes the ViewPager treat every page as changed on each
            // notify, so it rebuilds them rather than keeping stale positions.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /**
         * The constructor is private, but the enclosing activity can still call it because this
         * class is nested inside it.
         */
        private DoctorPagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens leave this screen open. A successful one forwards its
        // intent as is, which may be null, and finishes.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK,data);
            finish();
        }
    }

    /**
     * Each call starts a new name search. A failure only shows the server message and leaves the
     * current results in place. A success replaces the whole result list with the new page of
     * doctors.
     */
    private void searchDoctors(String name) {
        DoctorSearchByNameTask task = new DoctorSearchByNameTask(this);
        task.setDoctorName(name);
        task.setCallback(new ApiRequest.RequestCallback2<List<DoctorProfile>>() {

            @Override
            public void onFailure(String requestId, String errMsg, int errCode) {
                showShortToastText(errMsg);
            }

            @Override
            public void onSuccess(String requestId, String errMsg, List<DoctorProfile> datas) {
                // Clear first so a new query never mixes with earlier results. An empty list makes
                // the list show its empty view.
                doctorAdapter.clear();
                doctorAdapter.addAll(datas);
                listView.setAdapter(doctorAdapter);
            }
        });
        task.executeWithProgress(true);
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.select_recommend_doctor, true);

        searchEditText = (EditText) findViewById(R.id.et_search);
        searchEditText.setHint(R.string.search_by_name);
        deleteView = findViewById(R.id.iv_delete);

        searchLayout = findViewById(R.id.ll_search);
        // The result list and its empty view are found inside the search area, so they are shown
        // and hidden together with it.
        listView = (ListView) searchLayout.findViewById(R.id.list);
        EmptyLayout emptyLayout = (EmptyLayout) searchLayout.findViewById(R.id.emptyLayout);
        emptyLayout.setCheckNetwork(false);
        emptyLayout.setEmptyText(R.string.yb_no_data_doctor);
        // The empty view appears whenever the adapter has no items, both before any search and
        // after one that finds nothing.
        listView.setEmptyView(emptyLayout);

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_recommend_doctor;
    }
}
