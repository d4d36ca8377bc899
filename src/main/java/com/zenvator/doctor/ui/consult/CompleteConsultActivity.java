/*
 * Ends a text consultation (cType 1) or a joint consultation (cType 3) by collecting the doctor's
 * advice and, for type 1, a list of prescriptions. initData reads the intent and picks the title
 * and hints by type, then loadData fills the patient header, the other doctors' suggestions and
 * whether prescriptions are allowed. Templates, old prescriptions and new or edited prescriptions
 * come back through onActivityResult under request codes 0, 1 and 2. The complete button sends
 * type 1 through FollowupCompleteRequest and type 3 through CompleteConsultRequest. After either
 * succeeds, the result intent carries the advice text, an rType code and the server time.
 */
package com.zenvator.doctor.ui.consult;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.dialog.picker.BottomListDialog;
import app.dialog.picker.MessageDialog;
import app.http.request.ApiRequest;
import app.userconfig.UserConfig;
import app.util.DateUtils;
import app.util.DeviceUtils;
import app.util.ImageLoader;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.api2.CompleteConsultRequest;
import com.zenvator.doctor.api2.FollowupCompleteRequest;
import com.zenvator.doctor.api2.FollowupInitRequest;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.model.PatientInfo;
import com.zenvator.doctor.model.Prescription;
import com.zenvator.doctor.ui.presc.PrescAddChinaActivity;
import com.zenvator.doctor.ui.presc.PrescAddMiddleActivity;
import com.zenvator.doctor.ui.presc.PrescAddWestActivity;
import com.zenvator.doctor.ui.presc.PrescListActivity;
import com.zenvator.widget.swipemenulistview.MenuCreator;
import com.zenvator.widget.swipemenulistview.SwipeMenuItem;
import com.zenvator.widget.swipemenulistview.SwipeMenuLayout;
import com.zenvator.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 医生－结束图文服务
 */

public class CompleteConsultActivity extends BaseActivity implements View.OnClickListener {
    private ImageView patientIcon;
    private TextView patientNameView;
    private TextView patientTypeView;
    private TextView attentionView;
    private TextView consultTimeView;
    private TextView consultNameView;
    private TextView myConsultTitleView;
    private Button templateButton;
    private ListView otherSuggestionList;
    /**
     * Holds the other doctors' suggestions from loadData; whether it is empty also decides the
     * title text and the rType sent back.
     */
    private SuggestionAdapter suggestionAdapter;
    private EditText adviceEdit;
    private LinearLayout prescLayout;
    private LinearLayout addPrescLayout;
    private SwipeMenuListView prescListView;
    /**
     * Holds at most 10 prescriptions, the limit being checked before the picker dialog opens; its
     * contents are sent with a type 1 completion.
     */
    private PrescAdapter prescAdapter;
    private TextView consultRemindView;
    private RadioGroup radioGroup;
    private Button completeButton;

    /**
     * Index of the prescription being edited, or -1 when a new one is being written;
     * onActivityResult uses it for request code 2 to replace the entry in place.
     */
    private int selectedPrescPosition = -1;
    /**
     * Indexed by prescription type minus one: type 1 opens PrescAddChinaActivity, 2 opens
     * PrescAddMiddleActivity and 3 opens PrescAddWestActivity.
     */
    private static final Class[] PRESC_ACTIVITIES = new Class[]{
            PrescAddChinaActivity.class,
            PrescAddMiddleActivity.class,
            PrescAddWestActivity.class
    };
    private int consultType;
    private String bizId;
    private String uid;
    /**
     * Starts at 0, the same value the positive radio button sets, so it is 0 if the doctor never
     * touches the group.
     */
    private int followupStatus;
    private String orgId;
    /**
     * Set in initData for the consultation type and shown when adding a template would go over 300
     * characters; it stays empty for any other cType.
     */
    private String lengthLimitTip = "";


    /** 提交会诊意见 */
    private void submitAdvice(String advice) {
        // Used only for type 3. It sends the advice argument, which is trimmed, while the result
        // intent returns the untrimmed editor text.
        CompleteConsultRequest request = new CompleteConsultRequest(this);
        request.completeConsult(bizId, advice, uid);
        request.setCallback(new ApiRequest.RequestCallback2<MsgBean>() {
            @Override
            public void onFailure(String retCode, String retMsg, int op) {
                showShortToastText(retMsg);
            }

            @Override
            public void onSuccess(String systime, String retMsg, MsgBean data) {
                showShortToastText(retMsg);
                // Only message code "0000004" returns the advice, rType 3 and systime. Any other
                // code still finishes with RESULT_OK, but with no data intent, so the caller gets
                // null data.
                if ("0000004".equals(data.getMsgCode())) {
                    Intent intent = new Intent();
                    intent.putExtra("advice", adviceEdit.getText().toString());
                    intent.putExtra("rType", 3);
                    intent.putExtra("systime", systime);
                    CompleteConsultActivity.this.setResult(RESULT_OK, intent);
                } else {
                    CompleteConsultActivity.this.setResult(RESULT_OK);
                }
                CompleteConsultActivity.this.finish();
            }
        });
        request.executeWithProgress(true);
    }

    /** 提交问诊结果及处方 */
    private void submitConsultation(String content) {
        FollowupCompleteRequest request = new FollowupCompleteRequest(this);
        request.completeFollowup(bizId, uid, content, followupStatus);
        // Prescriptions are copied out of the adapter at submit time, so deletions and edits made
        // until then are included.
        request.addPrescriptions(prescAdapter.getPrescs());
        request.setCallback(new ApiRequest.RequestCallback2<Void>() {
            @Override
            public void onFailure(String retCode, String retMsg, int op) {
                showShortToastText(retMsg);
            }

            @Override
            public void onSuccess(String systime, String retMsg, Void data) {
                showShortToastText(retMsg);
                Intent intent = new Intent();
                intent.putExtra("advice", adviceEdit.getText().toString());
                // rType 1 means the doctor was the only one advising, and 5 means other doctors'
                // suggestions were loaded, which matches the two title variants chosen in
                // loadData.
                intent.putExtra("rType", suggestionAdapter.isEmpty()?1:5);
                intent.putExtra("systime", systime);
                CompleteConsultActivity.this.setResult(RESULT_OK, intent);
                CompleteConsultActivity.this.finish();
            }
        });
        request.executeWithProgress(true);
    }

    /**
     * 加载页面初始数据
     */
    private void loadData() {
        // Runs once from initData. Until it succeeds, orgId stays null and is passed that way to
        // any prescription editor opened before then.
        FollowupInitRequest request = new FollowupInitRequest(this);
        request.loadInitInfo(uid);
        request.setCallback(new ApiRequest.RequestCallback2<Map<String, Object>>() {
            @Override
            public void onFailure(String retCode, String retMsg, int op) {
                showShortToastText(retMsg);
            }

            @Override
            public void onSuccess(String systime, String retMsg, Map<String, Object> data) {
                // The response map is expected to hold "patient", "followupName", "followupTime",
                // "orgId", "isCommitPrescription" and "consulationList"; calling toString on a
                // missing key would throw.
                PatientInfo patient = (PatientInfo)data.get("patient");
                UserConfig userConfig = getUserManager();
                String url = userConfig.getDownloadUrl(patient.getPatientId(), 0, patient.getAvatar());
                ImageLoader.loadImage(patientIcon, url, R.drawable.yb_default_patient);
                patientNameView.setText(patient.getPatientName());
                if(!TextUtils.isEmpty(patient.getRelation())) {
                    // relation is parsed to an index into yb_vip_service_type, and text that is
                    // not a number becomes -1. For example, "2" picks the third entry of the
                    // array.
                    int index = DeviceUtils.parseInt(patient.getRelation(), -1);
                    String typeName = DeviceUtils.getArrayItem(CompleteConsultActivity.this,
                            R.array.yb_vip_service_type, index);
                    patientTypeView.setText(typeName);
                    patientTypeView.setVisibility(View.VISIBLE);
                }else {
                    patientTypeView.setVisibility(View.GONE);
                }
                attentionView.setVisibility("1".equals(patient.getAttention())?View.VISIBLE:View.GONE);

                consultNameView.setText(data.get("followupName").toString());
                String consultTime = data.get("followupTime").toString();
                consultTimeView.setText(DateUtils.formatDateTimeString(consultTime));

                orgId = data.get("orgId").toString();
                // The server decides whether prescriptions can be written. "1" shows the
                // prescription section and any other value hides it, which overrides the
                // visibility initData set for type 3.
                String isCommitPrescription = data.get("isCommitPrescription").toString();
                prescLayout.setVisibility("1".equals(isCommitPrescription)?View.VISIBLE:View.GONE);
                List<Map<String, String>> consulationList = (List<Map<String, String>>) data.get("consulationList");

                // The list is cleared first, so the adapter holds only this response's
                // suggestions.
                suggestionAdapter.clear();
                suggestionAdapter.addAll(consulationList);
                otherSuggestionList.setVisibility(suggestionAdapter.isEmpty()?View.GONE:View.VISIBLE);

                // For type 1 the title and texts set in initData are replaced: with no other
                // suggestions the single-doctor texts are used, otherwise the collected-advice
                // texts.
                if(consultType == 1) {
                    if(suggestionAdapter.isEmpty()) { //只有它自己
                        setTitleRes(R.string.complete_consult_zx_title, true);
                        myConsultTitleView.setText(R.string.yb_consult_advice);
                        adviceEdit.setHint(R.string.complete_consult_zx_hint);
                        consultRemindView.setText(R.string.complete_consult_zx_remind);
                    }else {
                        setTitleRes(R.string.complete_consult_collect_title, true);
                        myConsultTitleView.setText(R.string.yb_consult_all_advice);
                        adviceEdit.setHint(R.string.complete_consult_collect_hint);
                        consultRemindView.setText(R.string.complete_consult_collect_remind);
                    }
                }
            }
        });
        request.executeWithProgress(true);
    }
    @Override
    protected void initData() {
        Intent intent = getIntent();
        bizId = intent.getStringExtra("bizId");
        // The value 1 means text consultation and 3 means joint consultation; any other value,
        // including the default 0, sets no title, no length tip and no submit path.
        consultType = intent.getIntExtra("cType", 0);
        uid = intent.getStringExtra("uid");
        // The name from the intent is shown at once, and loadData later overwrites it with the
        // server's patient name.
        patientNameView.setText(intent.getStringExtra("name"));
        suggestionAdapter = new SuggestionAdapter(this);
        otherSuggestionList.setAdapter(suggestionAdapter);
        prescAdapter = new PrescAdapter(this);
        prescListView.setAdapter(prescAdapter);

        // For type 3 the prescription section is hidden and the hint changes; the remind view is
        // made visible only for type 1.
        switch (consultType) {
            case 1:
                setTitleRes(R.string.complete_consult_zx_title, true);
                consultRemindView.setVisibility(View.VISIBLE);
                myConsultTitleView.setText(R.string.yb_consult_advice);
                lengthLimitTip = getString(R.string.complete_consult_template_out_length_1);
                break;
            case 3: //会诊
                setTitleRes(R.string.complete_consult_hz_title, true);
                prescLayout.setVisibility(View.GONE);
                adviceEdit.setHint(R.string.complete_consult_hz_hint);
                myConsultTitleView.setText(R.string.yb_consult_meet_advice);
                lengthLimitTip = getString(R.string.complete_consult_template_out_length_2);
                break;
        }
        loadData();
    }

    @Override
    protected void initEvents() {
        templateButton.setOnClickListener(this);
        addPrescLayout.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        // Maps the three buttons to the followupStatus values 0, 1 and 2 that are sent with a type
        // 1 completion.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_positive:
                        followupStatus = 0;
                        break;
                    case R.id.rb_neutral:
                        followupStatus = 1;
                        break;
                    case R.id.rb_negative:
                        followupStatus = 2;
                        break;
                }
            }
        });

        // Tapping a prescription opens the editor for its type with the existing prescription,
        // using request code 2, and remembers its position so the result replaces it.
        prescListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPrescPosition = position;
                Prescription prescription = (Prescription)parent.getItemAtPosition(position);
                int prescType = prescription.getPrescType();
                // For example, prescType 2 gives index 1, which opens PrescAddMiddleActivity.
                Intent intent = new Intent(CompleteConsultActivity.this, PRESC_ACTIVITIES[prescType-1]);
                intent.putExtra("orgId",orgId);
                intent.putExtra("presc", prescription);
                intent.putExtra("uid", uid);
                intent.putExtra("bizId", bizId);
                startActivityForResult(intent, 2);
            }
        });
        // Every row gets one red delete item with id 1. Its width and text size are scaled by
        // AutoLayoutUtils from 30 and 34.
        MenuCreator menuCreator = new MenuCreator() {

            @Override
            public List<SwipeMenuItem> createMenuItems(int position, int itemViewType) {
                // create "delete" item
                List<SwipeMenuItem> swipeMenuItemList = new ArrayList<SwipeMenuItem>();
                SwipeMenuItem delMenu = new SwipeMenuItem();
                // set item background
                delMenu.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // set item width
                delMenu.setWidth(AutoLayoutUtils.scaleHeight(CompleteConsultActivity.this, 30));
                // set item title
                delMenu.setTitle(getString(R.string.yb_delete));
                // set item title fontsize
                delMenu.setTitleSize(AutoLayoutUtils.scaleFloat(CompleteConsultActivity.this, 34));
                // set item title font color
                delMenu.setTitleColor(Color.WHITE);
                delMenu.setId(1);
                swipeMenuItemList.add(delMenu);
                // add to menu
                return swipeMenuItemList;
            }
        };

        // set creator
        prescListView.setMenuCreator(menuCreator);
        // Any menu item deletes the row, since the only item built is delete. The list is hidden
        // again once the last prescription is removed.
        prescListView.setOnMenuItemClickListener(new SwipeMenuLayout.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenuItem swipeMenuItem) {
                prescAdapter.remove(prescAdapter.getItem(position));
                prescListView.setVisibility(prescAdapter.isEmpty()?View.GONE:View.VISIBLE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled editor, change nothing, including the
        // selected prescription.
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    if (data != null) {
                        String content = data.getStringExtra("content");
                        // A template is added only if the total stays within 300 characters. For
                        // example, 290 existing characters plus a 15-character template gives 305,
                        // so the tip is shown and nothing is appended.
                        if ((adviceEdit.getText().toString().length() + content.length()) > 300) {
                            showShortToastText(lengthLimitTip);
                        } else
                            adviceEdit.append(content);
                    }
                    break;
                case  1: //选择旧处方
                    if(data != null) {
                        Prescription prescription = (Prescription)data.getSerializableExtra("presc");
                        if(prescription != null) {
                            prescAdapter.add(prescription);
                            prescListView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 2: //新增或修改处方
                    // The old entry is removed before the returned data is checked, so a RESULT_OK
                    // with no "presc" extra drops the edited prescription from the list.
                    if(selectedPrescPosition >= 0) prescAdapter.remove(prescAdapter.getItem(selectedPrescPosition));
                    if(data != null) {
                        Prescription prescription = (Prescription)data.getSerializableExtra("presc");
                        if(prescription != null) {
                            // Inserting at the saved position keeps an edited prescription in the
                            // same place. When the position is -1, meaning a new prescription, it
                            // is added at the end.
                            if(selectedPrescPosition >= 0)
                                prescAdapter.insert(prescription, selectedPrescPosition);
                            else
                                prescAdapter.add(prescription);
                        }
                    }
                    // Visibility is worked out again after the change, because the list may be
                    // empty or non-empty whichever way the branches went.
                    prescListView.setVisibility(prescAdapter.isEmpty()?View.GONE:View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The activity closes without asking only when no advice has been typed and no
        // prescription has been added. Otherwise only the positive dialog button finishes it.
        if(TextUtils.isEmpty(adviceEdit.getText().toString()) && prescAdapter.isEmpty()) {
            super.onBackPressed();
        }else {
            MessageDialog.showDialog(this, getString(R.string.yb_tips), getString(R.string.yb_back_tips),
                    getString(R.string.yb_cancel), getString(R.string.yb_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(which == DialogInterface.BUTTON_POSITIVE) finish();
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        if(v == completeButton) { //结束图文服务
            // The advice is trimmed, so a text of only spaces counts as empty and is refused.
            String advice = adviceEdit.getText().toString().trim();
            if(TextUtils.isEmpty(advice)) {
                showShortToast(R.string.complete_consult_content_null_toast);
                return;
            }
            // A cType other than 1 or 3 passes the empty check but sends nothing.
            switch (consultType) {
                case 1:
                    submitConsultation(advice);
                    break;
                case 3: //会诊
                    submitAdvice(advice);
                    break;
            }
        }else if(v == templateButton) { //意见模版
            Intent intent = new Intent(this, TemplateSelectActivity.class);
            startActivityForResult(intent, 0);
        }else if(v == addPrescLayout) { //开具处方
            // At 10 prescriptions the picker is not shown, so the list never grows past 10 through
            // this path.
            if(prescAdapter.getCount() >= 10) {
                showShortToast(R.string.presc_count_max);
                return;
            }
            final BottomListDialog bottomListDialog = new BottomListDialog(this, getString(R.string.presc_select_title));
            // The dialog ids double as prescription types: 1 and 2 lead to the editors, and 0
            // means picking an old prescription. Type 3 has no entry here and opens only when an
            // existing type 3 prescription is tapped.
            bottomListDialog.addItemRes(1, R.string.yb_china_presc);
            bottomListDialog.addItemRes(2, R.string.yb_middle_presc);
            bottomListDialog.addItemRes(0, R.string.use_old_presc_title);
            bottomListDialog.setOnItemClickListener(new BottomListDialog.OnSelectListener() {
                @Override
                public void onSelected(int type, String text) {
                    if(type == 0 ) { //使用旧处方
                        Intent intent = new Intent(CompleteConsultActivity.this, PrescListActivity.class);
                        intent.putExtra("patientId", uid);
                        intent.putExtra("show_button", true);
                        intent.putExtra("bizId", bizId);
                        startActivityForResult(intent, 1);
                    }else {
                        // Resetting to -1 makes the request code 2 result add a new entry instead
                        // of replacing the one tapped last.
                        selectedPrescPosition = -1;
                        Intent intent = new Intent(CompleteConsultActivity.this, PRESC_ACTIVITIES[type-1]);
                        intent.putExtra("orgId", orgId);
                        intent.putExtra("uid", uid);
                        intent.putExtra("bizId", bizId);
                        startActivityForResult(intent, 2);
                    }
                }
            });
            bottomListDialog.show();
        }
    }

    @Override
    protected void initViews() {
        patientIcon = (ImageView) findViewById(R.id.iv_icon);
        patientNameView = (TextView) findViewById(R.id.tv_patient_name);
        patientTypeView = (TextView) findViewById(R.id.tv_patient_type);
        attentionView = (TextView) findViewById(R.id.tv_patient_attention);
        consultTimeView = (TextView) findViewById(R.id.tv_consult_time);
        consultNameView = (TextView) findViewById(R.id.tv_consult_name);
        otherSuggestionList = (ListView) findViewById(R.id.lv_other_suggestion);
        myConsultTitleView = (TextView) findViewById(R.id.tv_my_consult_title);
        templateButton = (Button) findViewById(R.id.btn_consult_template);
        adviceEdit = (EditText) findViewById(R.id.et_consult);
        prescLayout = (LinearLayout) findViewById(R.id.ll_presc);
        addPrescLayout = (LinearLayout) findViewById(R.id.ll_add_presc);
        prescListView = (SwipeMenuListView) findViewById(R.id.lv_presc);
        consultRemindView = (TextView) findViewById(R.id.tv_consult_remind);
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        completeButton = (Button) findViewById(R.id.btn_complete);
        // Any touch on the scroll container closes an open swipe menu. Returning false lets the
        // scroll view still handle the touch itself.
        findViewById(R.id.scroll).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                prescListView.closeMenu();
                return false;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_complete_consult;
    }

    /** 存储其他医生的意见 */
    private class SuggestionAdapter extends ArrayAdapter<Map<String,String>> {
        /**
         * The adapter is an inner, non-static class because its copy buttons write into adviceEdit
         * and show toasts through the activity.
         */
        private LayoutInflater inflater;
        private SuggestionAdapter(Context context) {
            super(context, R.layout.item_other_suggestion);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            SuggestionHolder holder;
            // Recycled rows reuse the holder from their tag. Only new inflations are passed
            // through AutoLayoutUtils.layoutView, so scaling is applied once per view.
            if(convertView == null) {
                holder = new SuggestionHolder();
                view = inflater.inflate(R.layout.item_other_suggestion, parent, false);
                holder.titleView = (TextView) view.findViewById(R.id.tv_suggestion_title);
                holder.contentView = (TextView) view.findViewById(R.id.tv_suggestion_content);
                holder.copyButton = (Button) view.findViewById(R.id.btn_copy);
                view.setTag(holder);
                AutoLayoutUtils.layoutView(view);
            }else {
                view = convertView;
                holder = (SuggestionHolder)view.getTag();
            }
            // Each item map is read for the keys "doctorName" and "suggestion".
            Map<String, String> map = getItem(position);
            final String suggestion = map.get("suggestion");
            holder.titleView.setText(map.get("doctorName"));
            holder.contentView.setText(suggestion);

            // The listener is set again on every bind because recycled rows would otherwise copy
            // the suggestion of the row they last showed.
            holder.copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same 300-character limit as for templates applies, with its own toast; a
                    // suggestion that would go over it is not added at all.
                    if ((adviceEdit.getText().toString().length() + suggestion.length()) > 300) {
                        showShortToast(R.string.complete_consult_template_out_length_4);
                    } else {
                        showShortToast(R.string.complete_consult_copy_toast);
                        adviceEdit.append(suggestion);
                    }
                }
            });
            return view;
        }

        private class SuggestionHolder {
            TextView titleView;
            TextView contentView;
            Button copyButton;
        }
    }

    /** 处方adapter */
    private static class PrescAdapter extends ArrayAdapter<Prescription> {
        private LayoutInflater inflater;
        private PrescAdapter(Context context) {
            super(context, R.layout.item_presc_preview);
            inflater = LayoutInflater.from(context);
        }

        /**
         * Returns a new list in display order, so the request gets a snapshot that later adapter
         * changes do not alter.
         */
        public List<Prescription> getPrescs() {
            List<Prescription> list = new ArrayList<Prescription>();
            for(int i = 0; i < getCount(); i++) list.add(getItem(i));
            return list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            PrescHolder holder;
            if(convertView == null) {
                holder = new PrescHolder();
                view = inflater.inflate(R.layout.item_presc_preview, parent, false);
                holder.titleView = (TextView) view.findViewById(R.id.tv_title);
                holder.contentView = (TextView) view.findViewById(R.id.tv_content);
                view.setTag(holder);
                AutoLayoutUtils.layoutView(view);
            }else {
                view = convertView;
                holder = (PrescHolder)view.getTag();
            }

            Prescription prescription = getItem(position);
            // The title comes from the yb_presc_type array, indexed directly by the prescription
            // type rather than the type minus one.
            holder.titleView.setText(DeviceUtils.getArrayItem(getContext(), R.array.yb_presc_type, prescription.getPrescType()));
            StringBuilder builder = new StringBuilder();
            // Medicine names are joined with "、". For example, two medicines A and B show as
            // "A、B", and an empty list shows empty text.
            for(int i = 0; i < prescription.getMedicineList().size(); i++) {
                if(i > 0) builder.append("、");
                builder.append(prescription.getMedicineList().get(i).getMedicineName());
            }
            holder.contentView.setText(builder);
            return view;
        }

        private class PrescHolder {
            TextView titleView;
            TextView contentView;
        }
    }
}
