/*
 * Drives a two-step location pick. Choosing a province fills the city column with that province's
 * cities, and choosing a city opens HospitalSelectActivity for that city. When a hospital is
 * picked there, this screen passes the returned Intent unchanged to its own caller and closes.
 * provinceId is kept between the two clicks so it can be sent along with the city.
 */
package com.zenvator.doctor.ui.register;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.http.model.AreaInfo;
import app.util.AreaDataUtil;

import com.zenvator.adapter.AreaAdapter;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.gyt.R;

public class HospitalAreaSelectActivity extends BaseActivity {

    private ListView provinceList;
    private AreaAdapter provinceAdapter;
    private ListView cityList;
    private AreaAdapter cityAdapter;
    private String provinceId;

    @Override
    protected void initData() {
        provinceAdapter = new AreaAdapter(this);
        // The areas loaded for parent id "0" make up the province column. Later lookups pass a
        // province's area id to get its cities.
        provinceAdapter.addAll(AreaDataUtil.getAreas(this, "0"));
        provinceList.setAdapter(provinceAdapter);

        cityAdapter = new AreaAdapter(this);
        cityList.setAdapter(cityAdapter);
    }

    @Override
    protected void initEvents() {
        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Tapping the province that is already selected does nothing, so the city list is
                // not reloaded and its scroll position is kept.
                if (provinceAdapter.getSelectedPosition() != position) {
                    provinceAdapter.setSelectedPosition(position);
                    AreaInfo bean = (AreaInfo) adapterView.getItemAtPosition(position);
                    provinceId = bean.getAreaId();

                    // Clears the cities of the previous province before loading the new ones, then
                    // scrolls back to the first city.
                    cityAdapter.clear();
                    cityAdapter.addAll(AreaDataUtil.getAreas(view.getContext(), provinceId));
                    cityList.setVisibility(View.VISIBLE);
                    cityList.setSelection(0);
                }
            }
        });

        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                AreaInfo bean = (AreaInfo) adapterView.getItemAtPosition(position);
                Intent intent = new Intent(view.getContext(), HospitalSelectActivity.class);
                intent.putExtra("cityId", bean.getAreaId());
                intent.putExtra("provinceId", provinceId);
                startActivityForResult(intent, 0);
            }
        });
    }

    /**
     * The hospital result already holds provinceId, cityId, hosId and hosName, so it is forwarded
     * as-is. On cancel this screen stays open so another city can be tried.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.select_area_title, true);
        provinceList = findViewById(R.id.lv_province);
        cityList = findViewById(R.id.lv_city);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_area_select;
    }
}
