/*
 * Shows a patient's health record: a profile block, the latest advice and four record tabs, each
 * with its own list and adapter. initView builds one TabHolder per tab from two parallel id
 * arrays. initData reads the patient id, selects tab 0 without a progress dialog and loads the
 * profile. selectTab queries the chosen tab's records, while loadPatientInfo fills patientInfo and
 * adviceList, which bindPatientInfo and the click handlers read. A second copy of the tab row is
 * kept pinned by updateHeaderPosition on scroll and layout events.
 */
package com.zenvator.doctor.ui.consult;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.custom.CustomBorderTextActivity;
import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.api.patient.AdviceListQuery;
import com.zenvator.doctor.api.patient.PatientInfoQuery;
import com.zenvator.doctor.bean.Advice;
import com.zenvator.doctor.bean.HealthRecordBean;
import com.zenvator.doctor.bean.PatientBean;
import com.zenvator.doctor.ui.adapter.HealthRecordListAdapter;
import com.zenvator.http.ApiCallbacks;
import com.zenvator.photopicker.intent.PhotoPreviewIntent;
import com.zenvator.utils.ConvertUtils;
import com.zenvator.utils.DateUtils;
import com.zenvator.utils.ImageLoader;
import com.zenvator.utils.NetworkUtils;
import com.zenvator.widget.MyScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 健康档案
 */
public class HealthRecordActivity extends YibaoActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Parallel arrays: index i gives a tab's content layout and its title id. The tab index also
     * serves as the record type passed to AdviceListQuery and to the detail screen.
     */
    private final static int[] layoutIds = {R.id.llMedicalHistory, R.id.llChemicalCheck, R.id.llImagePathologic, R.id.llByOtherCheck};
    /**
     * Each title id exists twice, once in the in-content tab row and once in the floating header,
     * and is looked up inside each parent separately.
     */
    private final static int[] tabTextIds = {R.id.tvPatientMedicalHistory, R.id.tvPatientChemicalCheck, R.id.tvPatientImagePathologic, R.id.tvPatientOtherCheck};

    private MyScrollView scrollView;
    /**
     * Index of the selected tab, sent to the detail screen, which can return it so the right tab
     * is refreshed.
     */
    private int recorderType;
    private LinearLayout fragmentItems, fragmentHeader;

    private ImageView patientIcon;
    private TextView patientName, patientSex, patientAge;
    private Button moreInfoButton;
    private TextView allergyText, currentText;
    private LinearLayout allergyLayout, currentLayout;

    private LinearLayout advisoryHeaderLayout;
    private TextView advisoryMoreText;

    private View noAdvisoryView;
    private LinearLayout advisoryInfoLayout;
    private TextView electronicType, electronicTime, electronicName, electronicText;

    /**
     * Views for one tab: both title copies, the content container, and its list with adapter.
     */
    private class TabHolder {
        private TextView tabTitle;
        private TextView headerTitle;
        private View tabView;
        private ListView listView;
        private HealthRecordListAdapter adapter;
    }

    private TabHolder[] tabs = new TabHolder[layoutIds.length];

    /**
     * Filled from the "patient" entry of the profile query. Until then it is empty, so clicks
     * before the load pass null contents.
     */
    private Map<String, String> patientInfo = new HashMap<>();
    /**
     * Empty until bindPatientInfo runs; the icon click does nothing while it is empty.
     */
    private String avatarUrl = "";
    private String patientId = "";
    /**
     * Replaced by the query's advice list. Its first entry is shown inline, and the whole list is
     * passed to ConsultAdviceActivity.
     */
    private ArrayList<Advice> adviceList = new ArrayList<>();

    @Override
    protected void initView() {
        initTitle(R.string.yb_health_record, true);
        scrollView = (MyScrollView) findViewById(R.id.scrollView);
        patientIcon = (ImageView) findViewById(R.id.imgPatientIcon);
        patientName = (TextView) findViewById(R.id.tvPatientName);
        patientSex = (TextView) findViewById(R.id.tvPatientSex);
        patientAge = (TextView) findViewById(R.id.tvPatientAge);
        moreInfoButton = (Button) findViewById(R.id.btn_more_info);
        allergyLayout = (LinearLayout) findViewById(R.id.layoutPatientAllergy);
        allergyText = (TextView) findViewById(R.id.tvPatientAllergy);
        currentLayout = (LinearLayout) findViewById(R.id.layoutPatientCurrent);
        currentText = (TextView) findViewById(R.id.tvPatientCurrent);
        advisoryHeaderLayout = (LinearLayout) findViewById(R.id.layoutAdvisoryOpinionHeader);
        advisoryMoreText = (TextView) findViewById(R.id.btnAdvisoryOpinionMore);
        noAdvisoryView = findViewById(R.id.layoutNoAdvisoryOpinion);
        advisoryInfoLayout = (LinearLayout) findViewById(R.id.layoutAdvisoryOpinionInfo);
        electronicType = (TextView) advisoryInfoLayout.findViewById(R.id.tvElectronicMedicalType);
        electronicTime = (TextView) advisoryInfoLayout.findViewById(R.id.tvElectronicMedicalTime);
        electronicName = (TextView) advisoryInfoLayout.findViewById(R.id.tvElectronicMedicalName);
        electronicText = (TextView) advisoryInfoLayout.findViewById(R.id.tvElectronicMedicalText);

        fragmentItems = (LinearLayout) findViewById(R.id.layoutFragmentItem);
        fragmentHeader = (LinearLayout) findViewById(R.id.layoutFragmentItemHeader);
        // Both title copies of a tab share one listener, so tapping either one selects the same
        // tab and reloads it with a progress dialog.
        for (int i = 0; i < tabs.length; ++i) {
            tabs[i] = new TabHolder();
            tabs[i].tabTitle = (TextView) fragmentItems.findViewById(tabTextIds[i]);
            tabs[i].headerTitle = (TextView) fragmentHeader.findViewById(tabTextIds[i]);
            tabs[i].tabView = findViewById(layoutIds[i]);

            tabs[i].listView = (ListView) tabs[i].tabView.findViewById(R.id.lv);
            tabs[i].listView.setEmptyView(tabs[i].tabView.findViewById(R.id.empty));
            tabs[i].adapter = new HealthRecordListAdapter(this);
            tabs[i].listView.setAdapter(tabs[i].adapter);

            // Copied into a final local because the anonymous listener cannot capture the changing
            // loop variable.
            final int position = i;
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(position, true);
                }
            };
            tabs[i].tabTitle.setOnClickListener(listener);
            tabs[i].headerTitle.setOnClickListener(listener);

            tabs[i].listView.setOnItemClickListener(this);
        }
    }

    @Override
    protected void initData() {
        // patient_id may be absent. selectTab still runs, and loadPatientInfo then stops with a
        // toast.
        patientId = getIntent().getStringExtra("patient_id");
        selectTab(0, false);

        loadPatientInfo();
    }

    @Override
    protected void initListener() {
        patientIcon.setOnClickListener(this);
        moreInfoButton.setOnClickListener(this);
        allergyLayout.setOnClickListener(this);
        currentLayout.setOnClickListener(this);
        advisoryHeaderLayout.setOnClickListener(this);

        scrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int l, int t, int oldl, int oldt) {
                updateHeaderPosition(t);
            }
        });

        // The header is placed again after every global layout pass, because layout puts it back
        // at its position from the layout file. The scroll listener alone would miss layouts that
        // happen without scrolling.
        final View parentLayout = findViewById(R.id.parent_layout);
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateHeaderPosition(scrollView.getScrollY());
            }
        });
    }

    @Override
    public void onClick(View v) {

        if (v == patientIcon) {
            if (!TextUtils.isEmpty(avatarUrl)) {
                PhotoPreviewIntent intent = new PhotoPreviewIntent(this);
                // The stored avatar path is turned into a full image URL through app config before
                // the preview opens.
                intent.setPhotoPath(getAppConfig().getImageUrl(avatarUrl, "", 0));
                startActivity(intent);
            }
        } else if (v == advisoryHeaderLayout) {
            // The header is also disabled when the list is empty; this check guards clicks before
            // the profile has loaded.
            if (!adviceList.isEmpty()) {
                Intent intent = new Intent(v.getContext(), ConsultAdviceActivity.class);
                intent.putExtra("adviceList", adviceList);
                startActivity(intent);
            }
        } else if (v == moreInfoButton) {
            Intent intent = new Intent(v.getContext(), PatientMoreDetailActivity.class);
            PatientBean userBean = new PatientBean();
            if (patientInfo != null) {
                userBean.setId(patientId);
                userBean.setSex(patientInfo.get("patSex"));
                userBean.setAge(patientInfo.get("patAge"));
            }
            intent.putExtra("userBean", userBean);
            startActivity(intent);
        } else if (v == allergyLayout) {
            Intent intent = new Intent(v.getContext(), CustomBorderTextActivity.class);
            intent.putExtra("title", getString(R.string.drug_allergy));
            intent.putExtra("hint", getString(R.string.allergy_hint));
            // Opens a bordered text screen with the allergy text. The allergy and past-diagnosis
            // branches differ only in title, hint and patientInfo key.
            intent.putExtra("content", patientInfo.get("drugAllergy"));
            startActivity(intent);
        } else if (v == currentLayout) {
            Intent intent = new Intent(v.getContext(), CustomBorderTextActivity.class);
            intent.putExtra("title", getString(R.string.past_diagnosis));
            intent.putExtra("hint", getString(R.string.past_diagnosis_hint));
            intent.putExtra("content", patientInfo.get("currentResult"));
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a network connection, the tap only shows a toast and the detail screen is not
        // opened.
        if (!NetworkUtils.isConnected(this)) {
            showToast(R.string.yb_net_connect_failure_toast);
            return;
        }

        HealthRecordBean healthRecordBean = (HealthRecordBean) parent.getAdapter().getItem(position);
        Intent intent = new Intent(this, HealthRecordDetailActivity.class);
        intent.putExtra("patientId", patientId);
        intent.putExtra("id", healthRecordBean.getId());
        intent.putExtra("title", healthRecordBean.getFileName());
        intent.putExtra("recorderType", recorderType);
        // Request code 100 ties the result to onActivityResult, which reloads the tab named in the
        // result.
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                // Only an OK result reloads, using the returned recorderType (default 0) with a
                // dialog. Other results leave the lists unchanged.
                if (resultCode == RESULT_OK)// 判断是否在刷新列表
                    selectTab(data.getIntExtra("recorderType", 0), true);
                break;
        }
    }

    /**
     * Pins the header at the tab row's own top until the scroll passes it, then moves it with the
     * scroll offset. Example: with the tab row at 600px, scrollY 200 places the header at 600 and
     * scrollY 900 places it at 900.
     */
    public void updateHeaderPosition(int scrollY) {
        scrollY = Math.max(scrollY, fragmentItems.getTop());
        fragmentHeader.layout(0, scrollY, fragmentHeader.getWidth(), scrollY + fragmentHeader.getHeight());
    }

    /**
     * Updates selection and visibility of every tab, then requests that tab's records. The
     * callback fills the adapter of the captured position, so a late response still lands in its
     * own tab even if another tab is selected by then.
     */
    private void selectTab(final int position, boolean showDialog) {
        recorderType = position;
        for (int i = 0; i < tabs.length; ++i) {
            boolean checked = i == position;
            tabs[i].tabTitle.setSelected(checked);
            tabs[i].headerTitle.setSelected(checked);
            tabs[i].tabView.setVisibility(checked ? View.VISIBLE : View.GONE);
        }

        AdviceListQuery query = new AdviceListQuery(this, position);
        query.setPatientId(patientId);
        query.setCallback(new ApiCallbacks.ResultCallback<List<HealthRecordBean>>() {
            @Override
            public void onSuccess(String url, String hint, List<HealthRecordBean> result) {
                tabs[position].adapter.clear();
                tabs[position].adapter.addAll(result);
            }

            @Override
            public void onFailure(String url, String hint, int errorCode) {
                showToast(hint);
            }
        });
        query.execute(showDialog);
    }

    /**
     * Returns early with a toast when there is no patient id, so no query is sent.
     */
    private void loadPatientInfo() {
        if (TextUtils.isEmpty(patientId)) {
            showToast(R.string.get_healthy_message_failure);
            return;
        }
        PatientInfoQuery query = new PatientInfoQuery(this);
        query.setPatientId(patientId);
        query.setCallback(new ApiCallbacks.ResultCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(String url, String hint, Map<String, Object> result) {
                // Both entries are unchecked casts from the result map, done before binding.
                patientInfo = (Map<String, String>) result.get("patient");
                adviceList = (ArrayList<Advice>) result.get("adviceList");
                bindPatientInfo();
            }

            @Override
            public void onFailure(String url, String hint, int errorCode) {
                showToast(hint);
            }
        });

        query.execute(true);
    }

    private void bindPatientInfo() {
        patientName.setText(patientInfo.get("patName"));
        String ageText = patientInfo.get("patAge");
        if (!TextUtils.isEmpty(ageText)) {
            patientAge.setText(ageText + getString(R.string.yb_age));
        }
        patientSex.setText(ConvertUtils.toSexText(this, patientInfo.get("patSex")));

        avatarUrl = patientInfo.get("avatar");
        // The avatar path is also saved in app config with the patient id as key.
        getAppConfig().putString(patientId, avatarUrl);
        ImageLoader.display(patientIcon, avatarUrl, R.drawable.yb_default_patient);
        allergyText.setText(patientInfo.get("drugAllergy"));
        currentText.setText(patientInfo.get("currentResult"));

        // With no advice, the header is disabled and the placeholder is shown. Otherwise the first
        // advice fills the summary and the "more" text becomes visible.
        if (adviceList.isEmpty()) {
            advisoryHeaderLayout.setEnabled(false);
            noAdvisoryView.setVisibility(View.VISIBLE);
            advisoryInfoLayout.setVisibility(View.GONE);
            advisoryMoreText.setVisibility(View.INVISIBLE);
        } else {
            advisoryHeaderLayout.setEnabled(true);
            advisoryInfoLayout.setVisibility(View.VISIBLE);
            advisoryMoreText.setVisibility(View.VISIBLE);
            noAdvisoryView.setVisibility(View.GONE);

            Advice advisoryBean = adviceList.get(0);
            electronicTime.setText(DateUtils.formatDate(advisoryBean.getEndTime()));
            electronicName.setText(advisoryBean.getDoctorName());
            // An empty suggestion is shown as the yb_wu string rather than left blank.
            electronicText.setText(TextUtils.isEmpty(advisoryBean.getSuggestion()) ? getString(R.string.yb_wu) : advisoryBean.getSuggestion());
            electronicType.setText(advisoryBean.getStatus());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_health_record;
    }
}
