/*
 * Shows the rooms of the organization whose id arrives in the "orgId" extra, and opens
 * DoctorListActivity for the room the user taps. initViews finds the list and its empty view,
 * initData builds the adapter and calls loadData, and initEvents wires row taps and the empty
 * layout's retry. initData and initEvents use the views that initViews finds, so initViews must
 * run first. Several of the caller's extras are passed through to the doctor list, and an OK
 * result from it is handed back to this screen's caller before this screen closes.
 */
package com.zenvator.doctor.ui.doctor;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.http.request.ApiRequest;

import app.core.model.RoomInfo;

import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.adapter.OrgRoomAdapter;
import com.zenvator.doctor.gradetreat.ColleagueRoomRequest;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.ui.contacts.DoctorListActivity;
import com.zenvator.widget.EmptyLayout;

import java.util.List;

/**
 * 选择病区
 */

public class RoomListActivity extends BaseActivity {

    private ListView listView;
    private EmptyLayout emptyLayout;
    /**
     * Read once in initData and sent by every loadData call, so a retry asks for the same
     * organization.
     */
    private String orgId;
    private OrgRoomAdapter adapter;


    /**
     * Builds a new request on each call and, on success, replaces the adapter rows with the
     * returned rooms. On failure only a toast is shown and the current rows stay.
     */
    private void loadData(){
        ColleagueRoomRequest request = new ColleagueRoomRequest(RoomListActivity.this);
        request.addHospitalId(orgId);
        request.setCallback(new ApiRequest.RequestCallback2<List<RoomInfo>>() {
            @Override
            public void onFailure(String errorCode, String errorMsg, int configId) {
                showShortToastText(errorMsg);
            }

            @Override
            public void onSuccess(String responseCode, String message, List<RoomInfo> data) {
                // Clearing first means a retry replaces rows instead of appending duplicates.
                adapter.clear();
                adapter.addAll(data);
            }
        });
        request.setOnPostRequestListener(new ApiRequest.PostRequestListener() {
            @Override
            public void onCancel() {
                // A cancelled request leaves the list unchanged, so only the empty layout is
                // redrawn.
                emptyLayout.invalidate();
            }
        });
        request.executeWithProgress(true);
    }

    @Override
    protected void initData() {

        // The adapter must exist before loadData runs, because the success callback writes into
        // it.
        adapter = new OrgRoomAdapter(this);
        listView.setAdapter(adapter);

        orgId = getIntent().getStringExtra("orgId");
        loadData();
    }

    @Override
    protected void initEvents() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The caller's extras are copied across so the doctor list gets the same context.
                // Missing boolean extras default to false.
                Intent intent = getIntent();
                Intent doctorListIntent = new Intent(view.getContext(), DoctorListActivity.class);
                doctorListIntent.putExtra("from", intent.getStringExtra("from"));
                doctorListIntent.putExtra("isFromDYFZ", intent.getBooleanExtra("isFromDYFZ", false));
                doctorListIntent.putExtra("needRecommend", intent.getBooleanExtra("needRecommend", false));
                doctorListIntent.putExtra("patientId", intent.getStringExtra("patientId"));
                // The tapped row is read back from the adapter. Its room name becomes the next
                // title, and its room org id becomes the next "orgId".
                RoomInfo room = (RoomInfo) parent.getItemAtPosition(position);
                doctorListIntent.putExtra("title", room.getRoomOrgName());
                doctorListIntent.putExtra("orgId", room.getRoomOrgId());

                // Request code 0 is never checked; onActivityResult reacts only to the result
                // code.
                startActivityForResult(doctorListIntent, 0);
            }
        });

        // Lets the user rerun loadData from the empty layout after a failed load.
        emptyLayout.setOnNetBrokenClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result is passed on: the doctor list's data goes to this screen's caller
        // unchanged and this screen closes. A cancelled result leaves the room list open for
        // another choice.
        if(resultCode == RESULT_OK){
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void initViews() {
        setTitle(getIntent().getStringExtra("title"), true);
        listView = findViewById(R.id.list);
        emptyLayout = findViewById(R.id.emptyLayout);
        emptyLayout.setEmptyText(R.string.yb_no_data_room);
        // The empty layout stays visible while the adapter has no rows, including before the first
        // response.
        listView.setEmptyView(emptyLayout);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list;
    }
}
