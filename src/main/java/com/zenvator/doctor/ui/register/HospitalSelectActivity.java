/*
 * Loads the hospitals of one city from the server and returns the one the doctor taps. The city
 * and province ids come in through the launching Intent. loadData fills the list through
 * FindHospitalListTask and runs again when the empty layout's network-broken action is clicked. A
 * tap returns RESULT_OK with both ids echoed back plus the hospital's id and name.
 */
package com.zenvator.doctor.ui.register;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.http.model.HospitalInfo;
import app.http.request.ApiRequest;

import com.zenvator.adapter.HospitalAdapter;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.api3.FindHospitalListTask;
import com.zenvator.doctor.gyt.R;
import com.zenvator.widget.EmptyLayout;

import java.util.List;

public class HospitalSelectActivity extends BaseActivity {

    private String provinceId;
    private String cityId;
    private HospitalAdapter hospitalAdapter;
    private ListView hospitalList;
    private EmptyLayout emptyLayout;

    private void loadData() {
        // With no city id no request is sent, so the list stays empty and the empty layout is
        // shown.
        if (TextUtils.isEmpty(cityId)) return;
        FindHospitalListTask request = new FindHospitalListTask(this);
        request.setCityId(cityId);
        request.setCallback(new ApiRequest.RequestCallback2<List<HospitalInfo>>() {
            @Override
            public void onSuccess(String method, String message, List<HospitalInfo> result) {
                // Appends to whatever the adapter already holds rather than replacing it.
                hospitalAdapter.addAll(result);
            }

            @Override
            public void onFailure(String method, String message, int statusCode) {
                showShortToastText(message);
            }
        });
        request.setOnPostRequestListener(new ApiRequest.PostRequestListener() {
            @Override
            public void onCancel() {
                // Redraws the empty layout when the request is cancelled, so it reflects that no
                // data was loaded.
                emptyLayout.invalidate();
            }
        });
        request.executeWithProgress(true);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        provinceId = intent.getStringExtra("provinceId");
        cityId = intent.getStringExtra("cityId");
        hospitalAdapter = new HospitalAdapter(this);
        hospitalList.setAdapter(hospitalAdapter);
        loadData();
    }

    @Override
    protected void initEvents() {
        hospitalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent();
                // provinceId is not used here; it is only passed through so the caller gets the
                // full location with the hospital.
                intent.putExtra("provinceId", provinceId);
                intent.putExtra("cityId", cityId);
                HospitalInfo item = (HospitalInfo) adapterView.getItemAtPosition(position);
                intent.putExtra("hosId", item.getHospitalOrgId());
                intent.putExtra("hosName", item.getHospitalOrgName());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        emptyLayout.setOnNetBrokenClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.medical_hospital_select, true);
        hospitalList = findViewById(R.id.list);
        emptyLayout = findViewById(R.id.emptyLayout);
        emptyLayout.setEmptyText(R.string.medical_hospital_no_data);
        hospitalList.setEmptyView(emptyLayout);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list;
    }
}
