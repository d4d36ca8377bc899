/*
 * Shows the friend list from SyncFriendsListTask and passes row taps to a listener that the host
 * sets with setOnItemClickListener. initViews finds the list and empty view, initListeners creates
 * the adapter, registers the friend broadcast and loads, and initData attaches the stored
 * listener. initData copies the listener into the list view only once, so the host must call
 * setOnItemClickListener before then; a later call has no effect on the list.
 */
package com.zenvator.doctor.ui.doctor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import app.http.request.ApiRequest;

import com.zenvator.doctor.adapter.DoctorAdapter;
import com.zenvator.base.BaseFragment;
import com.zenvator.doctor.api3.SyncFriendsListTask;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.DoctorProfile;
import com.zenvator.widget.EmptyLayout;

import java.util.List;

/**
 *
 * 选择医生-好友列表
 *
 */

public class SelectDoctorFriendFragment extends BaseFragment {

    private ListView listView;
    private DoctorAdapter adapter;
    /**
     * Stored until initData hands it to the list view.
     */
    private AdapterView.OnItemClickListener itemClickListener;

    /**
     * Replaces the adapter rows with the returned friends. It runs once on setup and again on each
     * friend broadcast. A failure shows a toast and keeps the old rows.
     */
    private void loadFriends(){
        ApiRequest<List<DoctorProfile>> task = new SyncFriendsListTask(getContext());
        task.setCallback(new ApiRequest.RequestCallback2<List<DoctorProfile>>() {
            @Override
            public void onFailure(String errorCode, String errorMsg, int configId) {
                showToast(errorMsg);
            }

            @Override
            public void onSuccess(String responseCode, String message, List<DoctorProfile> data) {
                // Clearing first keeps a broadcast-triggered reload from duplicating rows.
                adapter.clear();
                adapter.addAll(data);
            }
        });
        task.executeWithProgress(true);
    }

    /** 收到新好友同意广播后刷新好友列表 */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadFriends();
        }
    };

    @Override
    protected void initData() {
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void initListeners() {
        // The adapter is created before loadFriends, because the success callback writes into it.
        adapter = new DoctorAdapter(getContext());
        listView.setAdapter(adapter);

        //注册广播，新好友同意后刷新好友列表
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenvator.doctor.gyt.push.friend.new.agree");
        // Registered on the fragment's context and unregistered in onDestroyView.
        getContext().registerReceiver(receiver, filter);

        loadFriends();
    }

    @Override
    protected void initViews() {
        listView = (ListView) findView(R.id.list);
        EmptyLayout emptyLayout = (EmptyLayout) findView(R.id.emptyLayout);
        emptyLayout.setCheckNetwork(false);
        emptyLayout.setEmptyText(R.string.friend_no_data);
        listView.setEmptyView(emptyLayout);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initListeners.
        getContext().unregisterReceiver(receiver);
    }

    /**
     * A null listener leaves rows without tap handling once initData runs.
     */
    public void setOnItemClickListener( @Nullable AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_list;
    }
}
