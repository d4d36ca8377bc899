/*
 * Plugs a MsgAdapter into the shared MsgActivity list and handles the clicks that the adapter
 * reports back to this activity. Each click is routed by the id of the tapped view. The health
 * record view opens HealthRecordHomeActivity, accept sends a ConsultStatusUpdateTask, and any
 * other view opens ModifyHzActivity with the row's MsgBean.
 */
package com.zenvator.doctor.ui.msg.hz;

import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;

import app.http.request.ApiRequest;

import com.zenvator.doctor.api2.ConsultStatusUpdateTask;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.ui.healthrecord.HealthRecordHomeActivity;
import com.zenvator.doctor.ui.msg.MsgActivity;
import com.zenvator.widget.ItemClickListener;

/**
 * 会诊消息 (type 3): the message list with consultation rows. A new consultation is accepted here,
 * answered or refused in ModifyHzActivity; its patient's health record can be opened.
 */
public class HzMsgActivity extends MsgActivity implements ItemClickListener {

    /**
     * Kept as a field because onItemClick needs getItem and notifyDataSetChanged on the same
     * adapter that createAdapter handed to the base class.
     */
    private com.zenvator.doctor.ui.msg.adapter.MsgAdapter hzAdapter;

    @Override
    protected ArrayAdapter<MsgBean> createAdapter() {
        // The activity is passed twice: once as the Context and once as the ItemClickListener that
        // receives each row's clicks.
        hzAdapter = new com.zenvator.doctor.ui.msg.adapter.MsgAdapter(this, this);
        return hzAdapter;
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position indexes into this adapter, so the bean is the row whose view was tapped.
        MsgBean bean = hzAdapter.getItem(position);
        int id = view.getId();
        if (id == R.id.tv_health_record) {
            // The consultation's creator is its patient.
            Intent intent = new Intent(this, HealthRecordHomeActivity.class);
            intent.putExtra("patientId", bean.getCreateBy());
            startActivity(intent);
        } else if (id == R.id.tv_accept) {
            ConsultStatusUpdateTask task = new ConsultStatusUpdateTask(this);
            task.submitConsultStatus(bean);
            // The callback is set before executeWithProgress starts the request, so it is in place
            // when the result arrives.
            task.setCallback(new ApiRequest.RequestCallback2<Void>() {
                @Override
                public void onSuccess(String code, String message, Void result) {
                    // The task has stored the new state in the row's bean.
                    showShortToastText(message);
                    hzAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(String code, String message, int httpCode) {
                    showShortToastText(message);
                }
            });
            task.executeWithProgress(true);
        } else {
            // Any view id other than the two above lands here. "replay" is true only for tv_reply,
            // and the screen is started with request code 0.
            Intent intent = new Intent(this, ModifyHzActivity.class);
            intent.putExtra("replay", id == R.id.tv_reply);
            intent.putExtra("msgBean", bean);
            startActivityForResult(intent, 0);
        }
    }
}
