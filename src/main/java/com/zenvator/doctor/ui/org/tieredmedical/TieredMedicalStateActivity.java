/*
 * Lists the status history of one referral. initData reads the booking from the "model" extra,
 * requests the status list for its referral id with a progress indicator, and replaces the
 * adapter's contents with the reply. On failure only the server message is shown.
 */
package com.zenvator.doctor.ui.org.tieredmedical;

import android.widget.ListView;

import app.http.request.ApiRequest;
import app.common.model.ReferralStatus;

import com.zenvator.adapter.StateListAdapter;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.ReferralBooking;
import com.zenvator.doctor.gradetreat.ReferralStatusListRequest;

import java.util.List;

/**
 * @Description 分级诊疗状态详情
 */
public class TieredMedicalStateActivity extends BaseActivity {
    private ListView stateList;

    private StateListAdapter adapter;

    @Override
    protected void initData() {
        adapter = new StateListAdapter(this);
        stateList.setAdapter(adapter);

        // Only the referral id of the passed booking is used; TieredMedicalDetailActivity sends
        // the booking under this "model" key.
        ReferralBooking model = (ReferralBooking) getIntent().getSerializableExtra("model");

        ReferralStatusListRequest request = new ReferralStatusListRequest(this);
        request.setStatusRefId(model.getRefId());
        request.setCallback(new ApiRequest.RequestCallback2<List<ReferralStatus>>() {
            @Override
            public void onFailure(String code, String msg, int control) {
                showShortToastText(msg);
            }

            @Override
            public void onSuccess(String code, String msg, List<ReferralStatus> data) {
                // Clearing before addAll makes each successful reply replace the rows rather than
                // append to them.
                adapter.clear();
                adapter.addAll(data);
            }
        });
        request.executeWithProgress(true);
    }

    @Override
    protected void initEvents() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list_divider_none;
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.yb_state_detail, true);
        stateList = (ListView) findViewById(R.id.list);
    }
}
