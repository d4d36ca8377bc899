/*
 * Lets the user choose or type a department name for an organisation and returns it as text. It
 * loads every room of the orgId from the launching intent into a list, and pull-to-refresh reloads
 * it. Tapping a room copies its name into the edit box. The done button is enabled only while the
 * box holds text, and it returns that text under roomName.
 */
package com.zenvator.doctor.ui.org.tieredmedical;

import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.core.model.RoomInfo;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.gradetreat.OrgRoomListRequest;
import com.zenvator.doctor.adapter.OrgRoomAdapter;
import com.zenvator.doctor.gyt.R;
import com.zenvator.widget.SimpleTextWatcher;

import app.http.request.ApiRequest;

import java.util.List;

public class SelectRecRoomActivity extends BaseActivity {

    private EditText roomNameEdit;
    private TextView doneView;

    private String orgId;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;

    private OrgRoomAdapter adapter;

    /**
     * 查询机构科室
     *
     * @param showProgress 是否显示进度条
     */
    private void loadRooms(boolean showProgress) {
        OrgRoomListRequest request = new OrgRoomListRequest(this);
        // Fetches all rooms of the organisation in one request, with no paging.
        request.queryRoomsByOrg(orgId);
        request.setCallback(new ApiRequest.RequestCallback2<List<RoomInfo>>() {

            @Override
            public void onSuccess(String code, String info, List<RoomInfo> list) {
                // Each load replaces the list, so a refresh cannot duplicate rows.
                adapter.clear();
                adapter.addAll(list);
                refreshLayout.finishRefresh();
            }

            @Override
            public void onFailure(String code, String info, int type) {
                showShortToastText(info);
                // Passing false ends the refresh in its failed state. The rows already shown are
                // kept.
                refreshLayout.finishRefresh(false);
            }
        });
        request.executeWithProgress(showProgress);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        orgId = intent.getStringExtra("orgId");
        // Prefills the box with the name passed in under room, if there is one.
        roomNameEdit.setText(intent.getStringExtra("room"));
        adapter = new OrgRoomAdapter(this);
        listView.setAdapter(adapter);
        // Relies on initViews having run first, because listView and refreshLayout are assigned
        // there.
        loadRooms(true);
    }

    @Override
    protected void initEvents() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                loadRooms(false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RoomInfo item = (RoomInfo) parent.getItemAtPosition(position);
                // Setting the text fires the watcher below, which enables done.
                roomNameEdit.setText(item.getRoomOrgName());
            }
        });
        roomNameEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                doneView.setEnabled(s.length() > 0);
            }
        });
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a new intent holding only roomName, unlike the org screens, which return
                // the incoming intent.
                Intent intent = new Intent();
                intent.putExtra("roomName", roomNameEdit.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.yb_tiered_medical_room, true);
        doneView = (TextView) findViewById(R.id.tvRight);
        doneView.setText(R.string.yb_done);
        doneView.setVisibility(View.VISIBLE);
        // Done starts disabled and is enabled by the text watcher once the box is non-empty.
        doneView.setEnabled(false);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);

        listView = (ListView) refreshLayout.findViewById(R.id.list);
        View emptyView = refreshLayout.findViewById(R.id.emptyLayout);
        listView.setEmptyView(emptyView);

        roomNameEdit = (EditText) findViewById(R.id.et_room_name);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_rec_room;
    }
}
