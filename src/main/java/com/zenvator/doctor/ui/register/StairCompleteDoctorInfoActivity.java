/*
 * Collects a doctor's profile details (name, sex, hospital with its province and city, room,
 * skilled-at diseases and title), prefills them from DoctorInfoTask in initData, then submits them
 * with PerfectInfoRequest. Hospital, disease and title choices come back from child screens
 * through onActivityResult under request codes 1, 2 and 3, while sex and room are picked in
 * BottomListDialog popups. The id fields hold what is submitted, and the TextViews show what the
 * user sees. refreshCommitState reads those TextViews plus the disease list to decide whether
 * commit is enabled. The room list depends on hospitalId and is reloaded whenever the hospital
 * changes, and a successful submit hands off to ProfessionalCertificationActivity and closes this
 * screen.
 */
package com.zenvator.doctor.ui.register;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.picker.BottomListDialog;
import app.dialog.picker.MessageDialog;
import app.http.request.ApiRequest;
import app.http.model.AreaInfo;
import app.model.IcdItem;
import app.util.DeviceUtils;

import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.api.DoctorInfoTask;
import com.zenvator.doctor.api3.FindRoomByHospitalTask;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.DoctorCertificate;
import com.zenvator.doctor.model.DoctorProfile2;
import com.zenvator.doctor.model.TitleInfo;
import com.zenvator.doctor.profile.PerfectInfoRequest;
import com.zenvator.doctor.ui.center.MyPositionActivity;
import com.zenvator.widget.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 医生补充信息
 */
public class StairCompleteDoctorInfoActivity extends BaseActivity implements View.OnClickListener {

    private EditText nameEdit;           // 姓名
    private LinearLayout sexLayout;      // 性别所在布局
    private TextView sexText;            // 性别
    private LinearLayout hospitalLayout;     // 所在医院
    private TextView hospitalText;
    private LinearLayout roomLayout;      // 科室信息
    private TextView roomText;
    private LinearLayout illnessLayout;   // 擅长
    private TextView illnessText;
    private LinearLayout titleLayout;     // 职位
    private TextView titleText;
    private Button commitButton;          // 提交(跳转下一页)
    /**
     * 科室列表
     */
    private List<AreaInfo> roomList = new ArrayList<>();
    /**
     * Set from the trimmed name only when commit is pressed, so the success callback saves the
     * same value that was submitted.
     */
    private String doctorName;           // 医生姓名
    private String sex = "";             // 性别
    private String provinceId = "";      // 省份id
    private String cityId = "";          // 城市id
    private String hospitalId = "";      // 所属医院
    private String roomId = "";          // 所属科室
    private String titleId = "";         // 职位id
    /**
     * Replaced by the list AddIcdActivity returns and also sent back to that screen as the current
     * selection; while it is empty, commit stays disabled.
     */
    private ArrayList<IcdItem> icdList = new ArrayList<>();     // 疾病列表
    /**
     * 资历对象
     */
    private DoctorCertificate practiceBean = null;
    /**
     * 医生认证状态
     */
    private String doctorStatus = "";
    /**
     * Taken as a string from the profile response and forwarded unchanged to the certification
     * screen; it is not used otherwise here.
     */
    private String updateStatus = "";

    @Override
    protected void initViews() {
        setTitleRes(R.string.perfect_info, true);
        nameEdit = findViewById(R.id.et_name);
        sexLayout = findViewById(R.id.ll_sex);
        sexText = findViewById(R.id.tv_sex);
        hospitalLayout = findViewById(R.id.ll_hospital);
        hospitalText = findViewById(R.id.tv_hospital);
        roomLayout = findViewById(R.id.ll_room);
        roomText = findViewById(R.id.tv_room);
        illnessLayout = findViewById(R.id.ll_illness);
        illnessText = findViewById(R.id.tv_illness);
        titleLayout = findViewById(R.id.ll_title);
        titleText = findViewById(R.id.tv_title);
        commitButton = findViewById(R.id.btn_commit);
    }

    @Override
    protected void initEvents() {
        commitButton.setOnClickListener(this);
        hospitalLayout.setOnClickListener(this);
        titleLayout.setOnClickListener(this);
        illnessLayout.setOnClickListener(this);
        roomLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        // Re-checks the commit state on every edit, so clearing the name disables the button at
        // once.
        nameEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                refreshCommitState();
            }
        });
    }

    @Override
    protected void initData() {
        // Loads the saved profile with a progress indicator. The callback copies ids into fields
        // and names into the TextViews, because submission reads the fields while the commit check
        // reads the TextViews.
        ApiRequest<Map<String, Object>> request = new DoctorInfoTask(this);
        request.setCallback(new ApiRequest.RequestCallback2<Map<String, Object>>() {
            @Override
            public void onFailure(String tag, String msg, int errorCode) {
                showShortToastText(msg);
            }

            @Override
            public void onSuccess(String tag, String msg, Map<String, Object> result) {
                updateStatus = result.get("updateStatus").toString();
                icdList = (ArrayList<IcdItem>) result.get("experts");
                DoctorProfile2 data = (DoctorProfile2) result.get("doctor");
                practiceBean = (DoctorCertificate) result.get("practiceBean");
                doctorStatus = data.getStatus();
                nameEdit.setText(data.getDoctorName());
                // 性别
                sex = data.getSex();
                if (!TextUtils.isEmpty(sex)) {
                    sexText.setText(DeviceUtils.getSexText(StairCompleteDoctorInfoActivity.this, data.getSex()));
                }
                // 所属地域对应的id
                provinceId = data.getProvinceId();
                cityId = data.getCityId();
                // 所属医院对应id
                hospitalId = data.getHospitalId();
                // 科室id
                roomId = data.getRoomId();
                // 职位Id
                titleId = data.getDoctorTitle();

                // 所属医院
                hospitalText.setText(data.getHospitalName());
                // 科室信息
                roomText.setText(data.getRoomName());
                // 擅长信息
                illnessText.setText(data.getDoctorExports());
                // 职位信息
                titleText.setText(data.getDoctorTitleName());
                // Runs after all texts are set because the check reads the TextViews, not the id
                // fields.
                refreshCommitState();

                // Prefetching rooms when a room is already saved lets the first tap on the room
                // row open the dialog directly, instead of only starting a load.
                if (!TextUtils.isEmpty(roomId)) {
                    loadRoomList();       // 加载科室列表
                }
            }
        });
        request.executeWithProgress(true);
    }

    @Override
    public void onClick(View view) {
        // 选择性别
        if(view == sexLayout) {
            BottomListDialog dialog = new BottomListDialog(this, getString(R.string.yb_sex_hint));
            dialog.addItemsRes(R.array.yb_sex);
            // Preselects the stored sex. Because a choice stores its list position as sex, the
            // stored value and the position in R.array.yb_sex share one numbering.
            dialog.setSelectedItem(DeviceUtils.parseInt(sex, -1));
            dialog.setOnItemClickListener(new BottomListDialog.OnSelectListener() {
                @Override
                public void onSelected(int position, String text) {
                    sex = String.valueOf(position);
                    sexText.setText(text);
                    refreshCommitState();
                }
            });
            dialog.show();
        }
        // 所属医院
        else if(view == hospitalLayout) {
            Intent intent = new Intent(StairCompleteDoctorInfoActivity.this, HospitalAreaSelectActivity.class);
            // Request code 1 is handled in onActivityResult, which reads hosId, provinceId, cityId
            // and hosName.
            startActivityForResult(intent, 1);
        }
        // 所属科室
        else if(view == roomLayout) {
            // Rooms are fetched per hospital, so without one there is nothing to list.
            if(TextUtils.isEmpty(hospitalId)) {
                showShortToast(R.string.medical_hospital_select_please);
                return;
            }
            // When the list is still empty, the tap only starts loadRoomList. Its callback fills
            // roomList but does not open the dialog, so the user taps again to choose.
            if(roomList.size() > 0) {
                BottomListDialog dialog = new BottomListDialog(StairCompleteDoctorInfoActivity.this, getString(R.string.personal_info_my_room_hint));
                int select_id = -1;
                for(int i = 0; i< roomList.size(); i++) {
                    AreaInfo info = roomList.get(i);
                    String id = info.getAreaId();
                    String name = info.getAreaName();
                    // Marks the row of the current roomId so the dialog opens with it selected;
                    // select_id stays -1 if no row matches. Integer.parseInt below needs every
                    // room id to be numeric.
                    if(id.equals(roomId)) {
                        select_id = i;
                    }
                    dialog.addItem(Integer.parseInt(id), name);
                }
                dialog.setSelectedItem(select_id);
                dialog.setOnItemClickListener(new BottomListDialog.OnSelectListener() {
                    @Override
                    public void onSelected(int position, String text) {
                        roomText.setText(text);
                        // The value the dialog reports as position is stored as the new roomId
                        // string; for example, position 12 becomes "12".
                        String select_id = "" + position;
                        if(!select_id.equals(roomId)) {
                            roomId = select_id;
                        }
                        refreshCommitState();
                    }
                });
                dialog.show();
            }
            else {
                loadRoomList();
            }
        }
        // 擅长疾病
        else if(view == illnessLayout) {
            // Passes the current selection and roomId; the result under code 2 replaces icdList.
            Intent intent = new Intent(this, AddIcdActivity.class);
            intent.putExtra("selectIcd", icdList);
            intent.putExtra("roomId", roomId);
            startActivityForResult(intent, 2);
        }
        // 职位信息
        else if(view == titleLayout) {
            Intent intent = new Intent(StairCompleteDoctorInfoActivity.this, MyPositionActivity.class);
            // Request code 3 comes back with a TitleInfo under titleBean.
            intent.putExtra("titleId", titleId);
            intent.putExtra("isSelect", true);
            startActivityForResult(intent, 3);
        }
        // 跳转下一页
        else if(view == commitButton) {
            // A name of only spaces trims to an empty string and is rejected with a toast.
            doctorName = nameEdit.getText().toString().trim();
            // 校验姓名
            if(doctorName.length() < 1) {
                showShortToast(R.string.doctor_info_name_too_short_toast);
                return;
            }

            // 提交个人信息到服务器
            PerfectInfoRequest perfectInfoRequest = new PerfectInfoRequest(this);
            // The disease text is sent trimmed, so the trailing space left by the joining loop in
            // onActivityResult is dropped.
            perfectInfoRequest.submitPerfectInfo(doctorName, sex, provinceId, cityId,
                    hospitalId, roomId, titleId, illnessText.getText().toString().trim(), icdList);
            // The callback is attached before executeWithProgress so the response reaches it.
            perfectInfoRequest.setCallback(new ApiRequest.RequestCallback2<Void>() {

                @Override
                public void onFailure(String tag, String msg, int errorCode) {
                    showShortToastText(msg);
                }

                @Override
                public void onSuccess(String tag, String msg, Void result) {
                    // Stores the submitted name under userName, then opens the certification step
                    // with the qualification object and both statuses from initData. The screen
                    // finishes so that back does not return to this form.
                    getUserManager().saveString("userName", doctorName);
                    showShortToastText(msg);
                    Intent intent = new Intent(StairCompleteDoctorInfoActivity.this, ProfessionalCertificationActivity.class);
                    intent.putExtra("isComplete", true);
                    intent.putExtra("practiceBean", practiceBean);      // 资历对象
                    intent.putExtra("doctorStatus", doctorStatus);      // 医生认证状态
                    intent.putExtra("updateStatus", updateStatus);
                    startActivity(intent);
                    finish();
                }
            });
            perfectInfoRequest.executeWithProgress(true);
        }
    }

    // 加载科室列表
    private void loadRoomList() {
        // With no hospital chosen, the method does nothing and shows no message.
        if(!TextUtils.isEmpty(hospitalId)) {
            // 按医院id获取科室列表
            FindRoomByHospitalTask findRoomTask = new FindRoomByHospitalTask(StairCompleteDoctorInfoActivity.this);
            findRoomTask.setHospitalId(hospitalId);
            findRoomTask.setCallback(new ApiRequest.RequestCallback2<List<AreaInfo>>() {
                @Override
                public void onFailure(String tag, String msg, int errorCode) {
                    showShortToastText(msg);
                }

                @Override
                public void onSuccess(String tag, String msg, List<AreaInfo> rooms) {
                    // Clearing before adding replaces rather than appends, so a repeated load does
                    // not duplicate rooms.
                    roomList.clear();
                    roomList.addAll(rooms);
                }
            });
            findRoomTask.executeWithProgress(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen leaves every field untouched.
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    String hosId = data.getStringExtra("hosId");
                    // Only a different hospital resets the room. roomId, the cached list and the
                    // room text are cleared so a room of the old hospital can't be submitted, and
                    // the empty room text disables commit until a new room is chosen.
                    if(!hosId.equals(hospitalId)) {
                        hospitalId = hosId;
                        provinceId = data.getStringExtra("provinceId");
                        cityId = data.getStringExtra("cityId");
                        hospitalText.setText(data.getStringExtra("hosName"));
                        roomId = "";
                        roomList.clear();
                        roomText.setText("");

                        loadRoomList();     // 加载科室列表
                    }
                    refreshCommitState();
                    break;
                case 2:
                    // Clears the old list object, the one handed to AddIcdActivity, before taking
                    // the returned list.
                    icdList.clear();        // 清空数据
                    icdList = (ArrayList<IcdItem>) data.getSerializableExtra("selectIcd");
                    StringBuilder infoBuilder = new StringBuilder();
                    if (icdList == null || icdList.size() == 0) {
                        illnessText.setText("");
                    } else {
                        // Each name is followed by a space; for example, items A and B display as
                        // "A B ".
                        int len = icdList.size();
                        for (int i = 0; i < len; i++) {
                            infoBuilder.append(icdList.get(i).getIcdName());
                            infoBuilder.append(" ");
                        }
                        illnessText.setText(infoBuilder.toString());
                    }
                    refreshCommitState();
                    break;
                case 3:
                    TitleInfo titleBean = (TitleInfo) data.getSerializableExtra("titleBean");
                    // A missing titleBean keeps the previous title and id.
                    if (titleBean != null) {
                        titleText.setText(titleBean.getTitleName());
                        titleId = titleBean.getTitleId();
                        refreshCommitState();
                    }
                    break;
            }
        }
    }

    // 刷新提交按钮状态
    private void refreshCommitState() {
        // Enabled only when all six displayed values are non-blank after trimming and at least one
        // disease is selected. Text alone is not enough: a prefilled doctorExports string with an
        // empty icdList still leaves commit disabled.
        boolean state =! TextUtils.isEmpty(nameEdit.getText().toString().trim()) &&
                !TextUtils.isEmpty(sexText.getText().toString().trim()) &&
                !TextUtils.isEmpty(hospitalText.getText().toString().trim()) &&
                !TextUtils.isEmpty(roomText.getText().toString().trim()) &&
                !TextUtils.isEmpty(illnessText.getText().toString().trim()) &&
                !TextUtils.isEmpty(titleText.getText().toString().trim()) &&
                icdList.size() > 0;
        commitButton.setEnabled(state);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_stair_complete_doctor_info;
    }

    // 判断输入信息是否非空
    private boolean hasUnsavedInput() {
        // Any one non-blank text counts; icdList is not consulted, so only the displayed texts
        // decide.
        if(!TextUtils.isEmpty(nameEdit.getText().toString().trim()) ||
                !TextUtils.isEmpty(sexText.getText().toString().trim()) ||
                !TextUtils.isEmpty(hospitalText.getText().toString().trim()) ||
                !TextUtils.isEmpty(roomText.getText().toString().trim()) ||
                !TextUtils.isEmpty(illnessText.getText().toString().trim()) ||
                !TextUtils.isEmpty(titleText.getText().toString().trim())) {
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // With input present, back shows a confirm dialog, and only the positive button finishes
        // the screen; cancel keeps the form open. An empty form goes back normally.
        if(hasUnsavedInput()) {
            MessageDialog.showDialog(StairCompleteDoctorInfoActivity.this,
                    getString(R.string.yb_tips),
                    getString(R.string.complete_doctor_note_content),
                    getString(R.string.yb_cancel),
                    getString(R.string.yb_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(which == DialogInterface.BUTTON_POSITIVE) {
                                StairCompleteDoctorInfoActivity.this.finish();
                            }
                        }
                    });
        }
        else {
            super.onBackPressed();
        }
    }
}
