/*
 * Picks a hospital, then a department, within the city passed in the "city" extra. Hospitals for
 * the city load when the screen opens; tapping one marks it selected and loads its departments
 * into a second list. Tapping a department either opens DoctorListActivity for a result or, when
 * the "selectDoctor" extra is false, returns the chosen hospital and department to the caller. An
 * OK result coming back from the doctor list is passed straight on, so the chain of screens closes
 * together.
 */
package com.zenvator.doctor.ui.doctor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.http.model.AreaInfo;
import app.http.request.ApiRequest;

import com.zenvator.adapter.AreaAdapter;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.api3.FindHospitalByCityTask;
import com.zenvator.doctor.api3.FindRoomByHospitalTask;
import com.zenvator.doctor.ui.contacts.DoctorListActivity;

import java.util.List;

/**
 * Description: 分区医院与科室选择
 */
public class HosAndRoomSelectActivity extends BaseActivity {

    private ListView        hospitalListView;
    private ListView        roomListView;

    private AreaAdapter     hospitalAdapter;
    private AreaAdapter     roomAdapter;

    /**
     * Set on each hospital tap and read when a department is tapped. The department adapter holds
     * items only after a hospital tap, so the field is set before any department can be tapped.
     */
    private AreaInfo        selectedHospital;

    @Override
    protected void initData() {
        // The "city" extra is required: its name becomes the title and its id drives the hospital
        // request.
        AreaInfo city = (AreaInfo) getIntent().getSerializableExtra("city");
        setTitle(city.getAreaName(), true);

        hospitalAdapter = new AreaAdapter(this);
        hospitalListView.setAdapter(hospitalAdapter);

        roomAdapter = new AreaAdapter(this);
        roomListView.setAdapter(roomAdapter);

        FindHospitalByCityTask task = new FindHospitalByCityTask(this);
        task.setCityId(city.getAreaId());
        task.setCallback(new ApiRequest.RequestCallback2<List<AreaInfo>>() {
            @Override
            public void onSuccess(String from, String resultCode, List<AreaInfo> object) {
                hospitalAdapter.clear();
                hospitalAdapter.addAll(object);
            }

            @Override
            public void onFailure(String from, String resultCode, int errCode) {
                showShortToastText(resultCode);
            }
        });
        task.executeWithProgress(true);
    }

    @Override
    protected void initEvents() {
        hospitalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the hospital that is already selected does nothing, so its departments
                // are not requested again.
                if (hospitalAdapter.getSelectedPosition() == position) {
                    return;
                }
                hospitalAdapter.setSelectedPosition(position);
                selectedHospital = (AreaInfo) parent.getItemAtPosition(position);

                // The previous hospital's departments are cleared at once, before the new request
                // is sent, so they do not stay on screen while it loads.
                roomAdapter.clear();
                roomListView.setVisibility(View.VISIBLE);

                FindRoomByHospitalTask task = new FindRoomByHospitalTask(view.getContext());
                task.setHospitalId(selectedHospital.getAreaId());
                task.setCallback(new ApiRequest.RequestCallback2<List<AreaInfo>>() {
                    @Override
                    public void onSuccess(String from, String resultCode, List<AreaInfo> object) {
                        roomAdapter.clear();
                        roomAdapter.addAll(object);
                    }

                    @Override
                    public void onFailure(String from, String resultCode, int errCode) {
                        showShortToastText(resultCode);
                    }
                });
                task.executeWithProgress(true);
            }
        });
        roomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = getIntent();
                AreaInfo room = (AreaInfo) parent.getItemAtPosition(position);
                // "selectDoctor" defaults to true, so callers that do not set it, such as
                // AddDoctorActivity, go on to the doctor list.
                if (intent.getBooleanExtra("selectDoctor", true)) {
                    Intent nextIntent = new Intent(view.getContext(), DoctorListActivity.class);
                    nextIntent.putExtra("from", "SearchRoomFragment");
                    nextIntent.putExtra("title", room.getAreaName());
                    nextIntent.putExtra("id", room.getAreaId());
                    // patientId, needRecommend and isFromDYFZ are copied from this screen's own
                    // intent, so they pass through unchanged from whoever opened it.
                    nextIntent.putExtra("patientId", intent.getStringExtra("patientId"));
                    nextIntent.putExtra("hosid", selectedHospital.getAreaId());
                    nextIntent.putExtra("needRecommend", intent.getBooleanExtra("needRecommend",false));
                    nextIntent.putExtra("isFromDYFZ",intent.getBooleanExtra("isFromDYFZ",false));
                    startActivityForResult(nextIntent, 0);
                } else {
                    // The launching intent is reused as the result, so the caller gets back its
                    // own extras plus "hospital" and "room".
                    intent.putExtra("hospital", selectedHospital);
                    intent.putExtra("room", room);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The doctor list is the only screen started for a result here. Its OK result is forwarded
        // and this screen closes, which lets AddDoctorActivity receive the result in turn.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void initViews() {
        hospitalListView = (ListView) findViewById(R.id.lv_hospital);
        hospitalListView.setEmptyView(findViewById(R.id.tv_no_hospital));

        roomListView = (ListView) findViewById(R.id.lv_room);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hospital_select;
    }
}
