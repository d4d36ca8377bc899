/*
 * Builds a two-list area picker. The left list is filled once with the areas AreaDataUtil returns
 * for parent id "0". A click there loads that area's children into the right list. The chosen
 * province is kept in a field that both click handlers share, so a city click reports it together
 * with the clicked city. Nothing is reported until a city is clicked, and then only if a listener
 * has been set.
 */
package com.zenvator.area;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.http.model.AreaInfo;
import app.util.AreaDataUtil;

import com.zenvator.adapter.AreaAdapter;
import com.zenvator.doctor.gyt.R;

/**
 * Provinces on the left and, once one is picked, its cities on the right; a city reports the
 * province and city to the listener.
 */
public class AreaSelectFragment extends Fragment {

    public interface OnAreaSelectedListener {
        void onAreaSelected(AreaInfo province, AreaInfo city);
    }

    /**
     * Read when a city is clicked, not when the view is built, so a listener set after
     * onCreateView still receives selections.
     */
    private OnAreaSelectedListener listener;
    /**
     * Set only by a province click. The city adapter starts empty, so no city can be clicked
     * before this holds a value.
     */
    private AreaInfo province;

    public void setOnAreaSelectedListener(OnAreaSelectedListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_area_select, container, false);
        ListView provinceList = view.findViewById(R.id.lv_province);
        final ListView cityList = view.findViewById(R.id.lv_city);
        final AreaAdapter provinceAdapter = new AreaAdapter(getContext());
        // "0" is used as the parent id of the top level; each province's own area id is later used
        // the same way to fetch its cities.
        provinceAdapter.addAll(AreaDataUtil.getAreas(getContext(), "0"));
        provinceList.setAdapter(provinceAdapter);
        final AreaAdapter cityAdapter = new AreaAdapter(getContext());
        cityList.setAdapter(cityAdapter);

        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Clicking the province that is already selected does nothing, so the city list is
                // not reloaded and keeps its scroll position.
                if (provinceAdapter.getSelectedPosition() != position) {
                    provinceAdapter.setSelectedPosition(position);
                    province = (AreaInfo) adapterView.getItemAtPosition(position);
                    // Clear first; otherwise the previous province's cities would stay in front of
                    // the new ones.
                    cityAdapter.clear();
                    // Here view is the clicked row, not the fragment's root view, but either one
                    // supplies the context.
                    cityAdapter.addAll(AreaDataUtil.getAreas(view.getContext(), province.getAreaId()));
                    cityList.setVisibility(View.VISIBLE);
                    // Scrolls back to the top so the new cities start at their first row instead
                    // of at the previous list's offset.
                    cityList.setSelection(0);
                }
            }
        });
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (listener != null) {
                    listener.onAreaSelected(province, (AreaInfo) adapterView.getItemAtPosition(position));
                }
            }
        });
        return view;
    }
}
