/*
 * Shows a grid of departments loaded once, with a progress dialog, when the fragment sets up its
 * listeners. A successful reply replaces the grid's contents; a failure only shows a toast, and
 * there is no retry path. Taps on a department go to the listener supplied by the host.
 */
package com.zenvator.doctor.ui.doctor;

import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.Nullable;

import app.http.bean.RoomItem;
import app.http.request.ApiRequest;

import com.zenvator.adapter.RoomAdapter;
import com.zenvator.base.BaseFragment;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.api3.FindSecondRoomsTask;

import java.util.List;

public class AddDoctorRoomFragment extends BaseFragment {
    private GridView roomGridView;
    private RoomAdapter roomAdapter;
    private AdapterView.OnItemClickListener itemClickListener;

    @Override
    protected void initData() {
        // The listener is copied only here, so setOnItemClickListener must be called before
        // initData to have any effect.
        roomGridView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void initListeners() {
        roomAdapter = new RoomAdapter(getContext());
        roomGridView.setAdapter(roomAdapter);
        FindSecondRoomsTask task = new FindSecondRoomsTask(getContext());
        task.setCallback(new ApiRequest.RequestCallback2<List<RoomItem>>() {
            @Override
            public void onSuccess(String from, String resultCode, List<RoomItem> object) {
                // Clearing before adding keeps the grid to exactly the latest reply.
                roomAdapter.clear();
                roomAdapter.addAll(object);
            }

            @Override
            public void onFailure(String from, String resultCode, int errCode) {
                showToast(resultCode);
            }
        });
        task.executeWithProgress(true);
    }

    @Override
    protected void initViews() {
        roomGridView = (GridView) findView(R.id.gv_room);
    }

    public void setOnItemClickListener(@Nullable AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_doctor_room;
    }
}
