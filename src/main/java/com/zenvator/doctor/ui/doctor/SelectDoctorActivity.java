/*
 * Lets the user pick up to ten doctors for a consultation from three lists: a paged platform
 * doctor list, the contact list, and a search panel filtered by name. All three list adapters hold
 * the same selectedDoctors list, so toggling a doctor in any list updates the check marks in every
 * list and in the horizontal strip of selected avatars. Confirming sends the selection to
 * ConsultationPriceTask and, on success, opens HzConsultActivity with this screen's extras plus
 * the list. An OK result from that screen closes this one. initData and initEvents use the views
 * found in initViews, so initViews must run first.
 */
package com.zenvator.doctor.ui.doctor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.http.request.ApiRequest;
import app.userconfig.UserConfig;
import app.util.ImageLoader;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.zenvator.adapter.TabPagerAdapter;
import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.api2.ConsultationPriceTask;
import com.zenvator.doctor.api3.DoctorFilterListTask;
import com.zenvator.doctor.api3.DoctorListTask;
import com.zenvator.doctor.api3.FindAllFriendsTask;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.DoctorProfile;
import com.zenvator.doctor.ui.consult.HzConsultActivity;
import com.zenvator.widget.CheckedImageView;
import com.zenvator.widget.EmptyLayout;
import com.zenvator.widget.SimpleTextWatcher;
import com.zenvator.widget.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择会诊医生
 */
public class SelectDoctorActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private EditText searchInput;
    /**
     * clearButton clears the input and hides searchLayout, which holds the search results and
     * stays hidden until a search runs.
     */
    private View clearButton, searchLayout;
    private ListView searchListView;
    private DoctorListAdapter searchAdapter;

    /**
     * Drives load-more paging for the platform doctor tab. Pull-to-refresh is turned off in
     * initViews.
     */
    private SmartRefreshLayout refreshLayout;
    /**
     * friendListView holds the platform doctor tab fed by loadDoctors; contactsListView holds the
     * tab fed by loadFriends.
     */
    private ListView friendListView;
    private DoctorListAdapter friendAdapter;
    private ListView contactsListView;
    private DoctorListAdapter contactsAdapter;

    private RecyclerView selectedRecycler;
    private SelectedDoctorAdapter selectedAdapter;

    private Button confirmButton;

    /**
     * The only record of the selection. Each DoctorListAdapter holds this same list object through
     * setDoctors, and SelectedDoctorAdapter reads it directly, so every change must be followed by
     * notifyDataSetChanged on all four adapters.
     */
    private ArrayList<DoctorProfile> selectedDoctors = new ArrayList<>();

    /** 收到新好友同意广播后刷新通讯录 */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadFriends();
        }
    };

    /**
     * Matches by getId() rather than by object identity, because the same doctor comes back as a
     * different object from the search, platform and contacts requests. Returns the first matching
     * position, or -1. The argument's id must not be null.
     */
    private int indexOfDoctor(DoctorProfile doctor){
        if(selectedDoctors != null){
            for(int i=0; i<selectedDoctors.size(); i++){
                DoctorProfile tmp = selectedDoctors.get(i);
                if(doctor.getId().equals(tmp.getId())){
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Row adapter shared by the three doctor lists. Its rows come from ArrayAdapter's add and
     * clear, while the doctors field is used only to decide each row's check mark.
     */
    private static class DoctorListAdapter extends ArrayAdapter<DoctorProfile> {

        private LayoutInflater inflater;
        private UserConfig imageUrlProvider;
        /**
         * Holds a reference to the activity's selection list, not a copy. While it is null, every
         * row is drawn unchecked.
         */
        private List<DoctorProfile> doctors;

        /**
         * Uses the same id comparison as indexOfDoctor, so a row is checked whenever any selected
         * doctor has an equal id.
         */
        private boolean containsDoctor(DoctorProfile doctor){
            if(doctors != null){
                for(int i=0; i<doctors.size(); i++){
                    DoctorProfile tmp = doctors.get(i);
                    if(doctor.getId().equals(tmp.getId())){
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Stores the list by reference and redraws. Later changes to that list appear on the next
         * notify.
         */
        private void setDoctors(List<DoctorProfile> doctors) {
            this.doctors = doctors;
            notifyDataSetChanged();
        }

        private DoctorListAdapter(Context context){
            super(context, R.layout.item_select_doctor);
            inflater = LayoutInflater.from(context);
            imageUrlProvider = UserConfig.getInstance();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DoctorViewHolder viewHolder;
            View view;
            // A new row is inflated, and its views cached in a DoctorViewHolder tag, only when no
            // recycled view is offered.
            if(convertView == null){
                viewHolder = new DoctorViewHolder();
                view = inflater.inflate(R.layout.item_select_doctor, parent, false);

                viewHolder.checkBox = (CheckedImageView) view.findViewById(R.id.check_box);

                viewHolder.headView = (ImageView) view.findViewById(R.id.iv_head);

                viewHolder.nameView = (TextView) view.findViewById(R.id.tv_name);
                viewHolder.titleView = (TextView) view.findViewById(R.id.tv_title);
                viewHolder.hospitalView = (TextView) view.findViewById(R.id.tv_hospital);
                viewHolder.roomView = (TextView) view.findViewById(R.id.tv_room);
                viewHolder.titleView = (TextView) view.findViewById(R.id.tv_title);
                viewHolder.exportsView = (TextView) view.findViewById(R.id.tv_exports);

                view.setTag(viewHolder);
                AutoLayoutUtils.layoutView(view);
            }else{
                viewHolder = (DoctorViewHolder) convertView.getTag();
                view = convertView;
            }

            DoctorProfile item = getItem(position);;
            // The check mark is recomputed from the shared selection on every bind, so a recycled
            // row never keeps an old state.
            viewHolder.checkBox.setChecked(containsDoctor(item));

            viewHolder.nameView.setText(item.getName());
            viewHolder.hospitalView.setText(item.getHospitalName());
            viewHolder.titleView.setText(item.getTitle());
            String roomName = item.getRoomName();
            viewHolder.roomView.setText(roomName);
            // The room line is GONE when the name is null or empty, so rows without a room take no
            // extra space.
            viewHolder.roomView.setVisibility(TextUtils.isEmpty(roomName) ? View.GONE : View.VISIBLE);
            viewHolder.exportsView.setText(item.getExports());

            String url;
            // The avatar URL is built by UserConfig from the doctor id and avatar value, and the
            // default doctor image is used as the placeholder.
            url = imageUrlProvider.getDownloadUrl(item.getId(), 1, item.getAvatar());
            ImageLoader.loadImage(viewHolder.headView, url, R.drawable.yb_default_doctor);

            return view;
        }

        private class DoctorViewHolder{
            ImageView headView;
            TextView nameView;
            TextView titleView;
            TextView hospitalView;
            TextView roomView;
            CheckedImageView checkBox;
            TextView exportsView;
        }
    }

    /**
     * A non-static inner class so it can read the activity's selectedDoctors directly. Position n
     * shows the avatar of the n-th selected doctor, in the order they were picked.
     */
    private class SelectedDoctorAdapter extends RecyclerView.Adapter<SelectedDoctorAdapter.SelectedViewHolder>{

        private LayoutInflater inflater;

        @Override
        public void onBindViewHolder(SelectedViewHolder holder, int position) {
            DoctorProfile item = selectedDoctors.get(position);
            String url = getUserManager().getDownloadUrl(item.getId(), 1, item.getAvatar());
            ImageLoader.loadImage(holder.avatarView, url, R.drawable.yb_default_doctor);
        }

        @Override
        public SelectedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_select_hz_doctor, parent, false);
            return new SelectedViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // The count tracks the live selection, so it is only accurate after a
            // notifyDataSetChanged that follows each change.
            return selectedDoctors.size();
        }

        private SelectedDoctorAdapter(Context context){
            inflater = LayoutInflater.from(context);
        }

        class SelectedViewHolder extends RecyclerView.ViewHolder {
            private ImageView avatarView;

            private SelectedViewHolder(View itemView) {
                super(itemView);
                AutoLayoutUtils.layoutView(itemView);
                avatarView = (ImageView) itemView.findViewById(R.id.avatar);
            }
        }
    }

    /**
     * Replaces the contacts tab with every friend returned. It runs once from initData and again
     * on each friend broadcast. A failure keeps the old rows.
     */
    private void loadFriends(){
        ApiRequest<List<DoctorProfile>> task = new FindAllFriendsTask(this);
        task.setCallback(new ApiRequest.RequestCallback2<List<DoctorProfile>>() {
            @Override
            public void onFailure(String errorCode, String errorMsg, int configId) {
                showShortToastText(errorMsg);
            }

            @Override
            public void onSuccess(String responseCode, String message, List<DoctorProfile> data) {
                contactsAdapter.clear();
                contactsAdapter.addAll(data);
            }
        });
        task.executeWithProgress(true);
    }

    /**
     * Pages hold 20 rows. A refresh asks for page 1, and a load-more derives the next page from
     * the rows already shown: 40 rows gives 1 + 40/20 = 3. isRefresh is final because the callback
     * reads it.
     */
    private void loadDoctors(final boolean isRefresh, boolean isShowProgress) {
        DoctorListTask task = new DoctorListTask(SelectDoctorActivity.this);
        int page = isRefresh ? 1 : (1 + friendAdapter.getCount() / 20);
        task.requestDoctorList(page, "");
        task.setCallback(new ApiRequest.RequestCallback2<List<DoctorProfile>>() {
            @Override
            public void onFailure(String errorCode, String errorMsg, int configId) {
                showShortToastText(errorMsg);
                // Ends the loading indicator as failed so the user can try loading more again.
                refreshLayout.finishLoadMore(false);
            }

            @Override
            public void onSuccess(String responseCode, String message, List<DoctorProfile> data) {
                // Only a refresh clears the list; a load-more appends to the existing rows.
                if (isRefresh) {
                    friendAdapter.clear();
                }
                friendAdapter.addAll(data);

                // Load-more stays enabled only once at least one full page of 20 rows is shown.
                refreshLayout.setEnableLoadMore(friendAdapter.getCount() >= 20);
                // A short page, for example 12 rows, marks the end so no further load is offered.
                // A full page of 20 leaves loading possible even if the next page turns out empty.
                if (data.size() < 20) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.finishLoadMore();
                }
            }
        });
        task.executeWithProgress(isShowProgress);
    }

    @Override
    protected void initData() {

        // All three adapters receive the same selectedDoctors reference, which keeps the check
        // marks in step across tabs.
        searchAdapter = new DoctorListAdapter(this);
        searchAdapter.setDoctors(selectedDoctors);
        searchListView.setAdapter(searchAdapter);

        friendAdapter = new DoctorListAdapter(this);
        friendAdapter.setDoctors(selectedDoctors);
        friendListView.setAdapter(friendAdapter);

        contactsAdapter = new DoctorListAdapter(this);
        contactsAdapter.setDoctors(selectedDoctors);
        contactsListView.setAdapter(contactsAdapter);

        selectedAdapter = new SelectedDoctorAdapter(this);
        selectedRecycler.setAdapter(selectedAdapter);

        //注册广播，新好友同意后刷新通讯录
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenvator.doctor.gyt.push.friend.new.agree");
        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // activity.
        registerReceiver(receiver, filter);

        // The first platform page loads without a progress display, and the contacts load with
        // one.
        loadDoctors(true, false);
        loadFriends();
    }

    @Override
    protected void initEvents() {
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadDoctors(false, false);
            }
        });

        // Both buttons share the activity's onClick, which tells them apart by view identity.
        clearButton.setOnClickListener(this);

        confirmButton.setOnClickListener(this);

        // All three lists share onItemClick, so a tap toggles the selection the same way in each.
        searchListView.setOnItemClickListener(this);

        friendListView.setOnItemClickListener(this);

        contactsListView.setOnItemClickListener(this);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An empty key shows a toast and consumes the event without searching.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {   //进行搜索操作的方法
                    String key = searchInput.getText().toString();
                    if (TextUtils.isEmpty(key)) {
                        showShortToast(R.string.search_doctor_key_null_toast);
                        return true;
                    }
                    // The panel is shown before the request returns, so earlier results stay
                    // visible until the new ones replace them.
                    searchLayout.setVisibility(View.VISIBLE);
                    clearButton.setVisibility(View.VISIBLE);

                    DoctorFilterListTask task= new DoctorFilterListTask(SelectDoctorActivity.this);
                    task.setSearchParams(1, 100, null, null, key);
                    task.setCallback(new ApiRequest.RequestCallback2<List<DoctorProfile>>() {
                        @Override
                        public void onFailure(String errorCode, String errorMsg, int configId) {
                            showShortToastText(errorMsg);
                        }

                        @Override
                        public void onSuccess(String responseCode, String message, List<DoctorProfile> data) {
                            // Clear then add, so each search fully replaces the previous results.
                            searchAdapter.clear();
                            searchAdapter.addAll(data);
                        }
                    });
                    task.executeWithProgress(true);
                }
                // Returning false lets the editor's default handling run as well.
                return false;
            }
        });

        searchInput.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible whenever the input holds any text.
                clearButton.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result data is not passed on, and no result is set for this screen's caller.
        if(resultCode == RESULT_OK){
            //会诊开具后，关闭窗口
            finish();
        }
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.medical_doctor_select, true);

        searchInput = (EditText) findViewById(R.id.et_search);
        searchInput.setHint(R.string.search_by_name);

        clearButton = findViewById(R.id.iv_delete);
        searchLayout = findViewById(R.id.ll_search);
        // The search list and its empty view are looked up inside searchLayout, because the tab
        // pages inflated below use the same ids.
        searchListView = searchLayout.findViewById(R.id.list);
        EmptyLayout emptyLayout = searchLayout.findViewById(R.id.emptyLayout);
        emptyLayout.setCheckNetwork(false);
        emptyLayout.setEmptyText(R.string.yb_no_data_doctor);
        searchListView.setEmptyView(emptyLayout);


        TabLayout tabLayout = findViewById(R.id.tabLayout);
        ViewPager viewPager = findViewById(R.id.viewPager);

        TabPagerAdapter pagerAdapter = new TabPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        LayoutInflater inflater = LayoutInflater.from(this);
        // The inflated page's root is the SmartRefreshLayout itself, which is why the view is cast
        // directly.
        View friendView = inflater.inflate(R.layout.layout_refresh_list, viewPager, false);
        refreshLayout = (SmartRefreshLayout) friendView;
        refreshLayout.setEnableRefresh(false);
        friendListView = (ListView) refreshLayout.findViewById(R.id.list);
        EmptyLayout emptyLayoutFriend = (EmptyLayout) refreshLayout.findViewById(R.id.emptyLayout);
        emptyLayoutFriend.setEmptyText(R.string.yb_no_data_doctor);
        friendListView.setEmptyView(emptyLayoutFriend);

        View contactsView = inflater.inflate(R.layout.layout_list, viewPager, false);
        contactsListView = (ListView) contactsView.findViewById(R.id.list);
        EmptyLayout contactsEmptyView = (EmptyLayout) contactsView.findViewById(R.id.emptyLayout);
        contactsEmptyView.setCheckNetwork(false);
        contactsEmptyView.setEmptyText(R.string.yb_no_data_doctor);
        contactsListView.setEmptyView(contactsEmptyView);


        // Tabs are added in order, index 0 for platform doctors and index 1 for contacts, so
        // setCurrentItem(1) opens on the contacts tab.
        pagerAdapter.addTab(getString(R.string.platform_doctor), friendView);
        pagerAdapter.addTab(getString(R.string.doctor_contacts), contactsView);
        viewPager.setCurrentItem(1);

        selectedRecycler = findViewById(R.id.lv_selected);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Selected avatars run in a single horizontal row.
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        selectedRecycler.setLayoutManager(linearLayoutManager);

        confirmButton = findViewById(R.id.btn_ok);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_doctor;
    }

    @Override
    public void onClick(View view) {

        if (view == confirmButton) {

            // Without any selection no request is sent; only a toast is shown.
            if(selectedDoctors.isEmpty()){
                showShortToast(R.string.medical_doctor_select_please);
                return;
            }
            ConsultationPriceTask task = new ConsultationPriceTask(this);
            // The whole selection is sent. The response map is never read; success alone opens the
            // consultation screen.
            task.putDoctorIds(selectedDoctors);
            task.setCallback(new ApiRequest.RequestCallback2<Map<String, Object>>() {
                @Override
                public void onFailure(String errorCode, String errorMsg, int configId) {
                    showShortToastText(errorMsg);
                }

                @Override
                public void onSuccess(String responseCode, String message, Map<String, Object> data) {
                    Intent intent = new Intent(SelectDoctorActivity.this, HzConsultActivity.class);
                    // The caller's extras are copied first and doctorList is added after, so a
                    // caller extra with the same name is overwritten.
                    if (getIntent().getExtras() != null) {
                        intent.putExtras(getIntent().getExtras());
                    }
                    intent.putExtra("doctorList", selectedDoctors);
                    startActivityForResult(intent, 0);
                }
            });
            task.executeWithProgress(true);
        }else  if(view == clearButton){
            // Clears the results and the input, then hides the panel. The text watcher then hides
            // the clear button.
            searchAdapter.clear();
            searchInput.setText("");
            searchLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initData.
        unregisterReceiver(receiver);
    }

    /**
     * Toggles the tapped doctor. A doctor with the same id is removed. Otherwise the doctor is
     * added at the end, unless ten are already chosen, in which case a toast shows and nothing
     * changes. For example, with 10 selected, tapping a selected doctor still removes it, but
     * tapping a new one is refused.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
        //判断是否已经包含当前选择的详细
        DoctorProfile item =  (DoctorProfile) parent.getItemAtPosition(i);

        int index = indexOfDoctor(item);
        if(index >= 0){

            selectedDoctors.remove(index);
        }else{
            if(selectedDoctors.size() >= 10){
                showShortToast(R.string.consult_meet_count_limit);
                return;
            }
            selectedDoctors.add(item);
        }
        // All four adapters are refreshed because each draws from the same selection list.
        searchAdapter.notifyDataSetChanged();
        friendAdapter.notifyDataSetChanged();
        contactsAdapter.notifyDataSetChanged();

        selectedAdapter.notifyDataSetChanged();
    }
}
