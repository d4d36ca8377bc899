/*
 * Shows the doctor's current first practice, read from the "firstPractice" extra, and lets them
 * choose a new hospital and department. AreaSelectFragment reports a province and city, which
 * opens HosAndRoomSelectActivity. Its result fills the province, city, hospital and room fields
 * and the two labels. Saving finishes at once if the selection is incomplete or unchanged.
 * Otherwise it asks for confirmation and then sends PracticeUpdateRequest, returning RESULT_OK on
 * success.
 */
package com.zenvator.doctor.ui.center;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import app.http.model.AreaInfo;
import app.dialog.picker.MessageDialog;
import app.http.request.ApiRequest;
import com.zenvator.area.AreaSelectFragment;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.api.PracticeUpdateRequest;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.DepartmentCategory;
import com.zenvator.doctor.ui.doctor.HosAndRoomSelectActivity;

public class FirstPracticeActivity extends BaseActivity {
    private AreaSelectFragment areaFragment;
    private DepartmentCategory firstPractice;
    private AreaInfo hospital, room;
    private TextView oneLevelNameView, secLevelNameView, saveView;
    private AreaInfo province, city;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_first_practice;
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.first_practice, true);
        saveView = findViewById(R.id.tvRight);
        saveView.setVisibility(View.VISIBLE);
        saveView.setText(R.string.yb_ok);
        // The extra must be present: it is used right away for the labels, and later in the save
        // check.
        firstPractice = (DepartmentCategory) getIntent().getSerializableExtra("firstPractice");
        oneLevelNameView = findViewById(R.id.tvOneLevelName);
        secLevelNameView = findViewById(R.id.tvSecLevelName);
        oneLevelNameView.setText(firstPractice.getOneLevelName());
        secLevelNameView.setText(firstPractice.getSecLevelName());
        areaFragment = new AreaSelectFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.replace(R.id.frame_plant_practice, areaFragment);
        transaction.commit();
    }

    @Override
    protected void initEvents() {

        // The parameters shadow the fields of the same name. The fields are filled only when
        // HosAndRoomSelectActivity returns.
        areaFragment.setOnAreaSelectedListener(new AreaSelectFragment.OnAreaSelectedListener() {
            @Override
            public void onAreaSelected(AreaInfo province, AreaInfo city) {
                Intent intent = new Intent(FirstPracticeActivity.this, HosAndRoomSelectActivity.class);
                intent.putExtra("province", province);
                intent.putExtra("city", city);
                intent.putExtra("selectDoctor", false);
                startActivityForResult(intent, 0);
            }
        });

        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With any of the four values missing, the screen closes with RESULT_OK and sends
                // no request.
                if (province == null || city == null || hospital == null || room == null) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // The same hospital and room ids as the current practice mean nothing changed,
                    // so it finishes without setting a result, which leaves the default
                    // RESULT_CANCELED.
                    if (firstPractice.getOneLevelId().equals(hospital.getAreaId()) && firstPractice.getSecLevelId().equals(room.getAreaId())) {
                        finish();
                    } else {
                        MessageDialog.showDialog(v.getContext(), getString(R.string.yb_warm_tips), getString(R.string.update_practice_note),
                                getString(R.string.yb_cancel), getString(R.string.yb_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only the positive button sends the update. Cancel just
                                        // dismisses the dialog and keeps the pending selection.
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            PracticeUpdateRequest request = new PracticeUpdateRequest(FirstPracticeActivity.this);
                                            request.updatePractice(province, city, hospital, room);
                                            request.setCallback(new ApiRequest.RequestCallback2<Void>() {
                                                @Override
                                                public void onFailure(String errorCode, String message, int errorType) {
                                                    showShortToastText(message);
                                                }

                                                @Override
                                                public void onSuccess(String errorCode, String message, Void result) {
                                                    showShortToastText(message);
                                                    setResult(RESULT_OK);
                                                    finish();
                                                }
                                            });
                                            request.executeWithProgress(true);
                                        }
                                    }
                                });
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked; any RESULT_OK reply must carry non-null data with
        // hospital and room, which are read and shown immediately.
        if (resultCode == RESULT_OK) {
            province = (AreaInfo) data.getSerializableExtra("province");
            city = (AreaInfo) data.getSerializableExtra("city");
            hospital = (AreaInfo) data.getSerializableExtra("hospital");
            room = (AreaInfo) data.getSerializableExtra("room");
            oneLevelNameView.setText(hospital.getAreaName());
            secLevelNameView.setText(room.getAreaName());
        }
    }

    @Override
    protected void initData() {

    }
}
