/*
 * Lets the user pick article categories from two server-supplied column lists, one for patients
 * and one for doctors, and edit a set of disease tags. initData reads any earlier choice from
 * "eduSpecialityBean", hands it to both adapters, draws its ICD tags and requests the columns.
 * bindClassify then fills both grids, keeping only earlier selections that still exist. Tags are
 * edited in EduSearchIllClassifyActivity and come back through onActivityResult. The Done button
 * packs the selected columns and icdList into an ArticleClassifyData, returned as RESULT_OK under
 * "ill_classify_data".
 */
package com.zenvator.education.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvator.http.ApiCallbacks;
import com.zenvator.education.R;
import com.zenvator.education.adapter.DoctorColumnAdapter;
import com.zenvator.education.adapter.PatientColumnAdapter;
import com.zenvator.education.bean.ArticleColumnResponse;
import com.zenvator.education.bean.ArticleClassifyData;
import com.zenvator.education.request.ArticleColumnRequest;
import com.zenvator.education.view.EduFlowLayout;
import com.zenvator.widget.OnItemCheckListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 为文章选择分类与标签
 */
public class EduArticleClassifyActivity extends EducationActivity implements View.OnClickListener {

    private TextView rightTextView;
    private GridView patientGrid;
    private PatientColumnAdapter patientAdapter;
    private GridView doctorGrid;
    private DoctorColumnAdapter doctorAdapter;
    private List<ArticleClassifyData.ColumnItem> patientColumns;
    private List<ArticleClassifyData.ColumnItem> doctorColumns;
    private Context context;
    private ImageView patientArrow;
    private ImageView doctorArrow;
    private ArticleColumnRequest classifyRequest;
    /**
     * Filled only when Done is pressed with at least one selection, right before the activity
     * finishes.
     */
    private List<ArticleClassifyData.ColumnItem> selectedColumns;
    /**
     * Never null after initData. showIllTags removes deleted tags from this same list object, so
     * what Done returns reflects deletions made on screen.
     */
    private List<ArticleClassifyData.IcdItem> icdList;
    private ArticleClassifyData specialityBean;
    private TextView illArticleText;
    private EduFlowLayout illFlowLayout;

    @Override
    public int getLayoutId() {
        return R.layout.edu_activity_article_classify;
    }

    @Override
    public void initViews() {
        setTitleWithBack("分类与标签", true);
        rightTextView = (TextView) findViewById(R.id.tvRight);
        patientArrow = (ImageView) findViewById(R.id.iv_patient_article_show);
        patientGrid = (GridView) findViewById(R.id.gv_patient_article_classify);
        doctorArrow = (ImageView) findViewById(R.id.iv_doctor_article_show);
        doctorGrid = (GridView) findViewById(R.id.gv_doctor_article_classify);
        illArticleText = (TextView) findViewById(R.id.tv_ill_article_show);
        illFlowLayout = (EduFlowLayout) findViewById(R.id.efl_ill_article_classify);
    }

    @Override
    public void onDataLoaded() {

    }

    @Override
    public void initData() {
        context = this;
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText("完成");
        specialityBean = (ArticleClassifyData) getIntent().getSerializableExtra("eduSpecialityBean");
        selectedColumns = new ArrayList<>();
        patientColumns = new ArrayList<>();
        // Each checkbox change adds or removes the item's columnId in the adapter's own selected
        // set. The patient arrow shows the selected icon while that set is non-empty and the
        // normal icon once it empties; checking two columns and then unchecking one keeps the
        // selected icon. The view passed in must be an AppCompatCheckBox.
        patientAdapter = new PatientColumnAdapter(context, new OnItemCheckListener<ArticleClassifyData.ColumnItem>() {
            @Override
            public void onItemCheck(View view, ArticleClassifyData.ColumnItem item) {
                Set<String> clickedSet = patientAdapter.getSelectedIds();
                if (((AppCompatCheckBox) view).isChecked()) {
                    clickedSet.add(item.getColumnId());
                } else {
                    clickedSet.remove(item.getColumnId());
                }
                if (clickedSet.size() > 0) {
                    patientArrow.setBackgroundResource(R.drawable.edu_article_classify_selected);
                } else {
                    patientArrow.setBackgroundResource(R.drawable.edu_article_classify_nomal);
                }
                patientAdapter.setSelectedIds(clickedSet);
                patientAdapter.notifyDataSetChanged();
            }
        });
        patientAdapter.setSpecialityBean(specialityBean);
        doctorColumns = new ArrayList<>();
        // Same toggling as the patient grid, applied to doctorAdapter and the doctor arrow.
        doctorAdapter = new DoctorColumnAdapter(context, new OnItemCheckListener<ArticleClassifyData.ColumnItem>() {
            @Override
            public void onItemCheck(View view, ArticleClassifyData.ColumnItem item) {
                Set<String> clickedSet = doctorAdapter.getSelectedIds();
                if (((AppCompatCheckBox) view).isChecked()) {
                    clickedSet.add(item.getColumnId());
                } else {
                    clickedSet.remove(item.getColumnId());
                }
                if (clickedSet.size() > 0) {
                    doctorArrow.setBackgroundResource(R.drawable.edu_article_classify_selected);
                } else {
                    doctorArrow.setBackgroundResource(R.drawable.edu_article_classify_nomal);
                }
                doctorAdapter.setSelectedIds(clickedSet);
                doctorAdapter.notifyDataSetChanged();
            }
        });
        doctorAdapter.setSpecialityBean(specialityBean);
        // Starts empty so showIllTags never gets null. The bean's list replaces it only when both
        // the bean and its list exist.
        icdList = new ArrayList<>();
        if (specialityBean != null && specialityBean.getIcdList() != null) {
            icdList = specialityBean.getIcdList();
        }
        showIllTags(icdList);
        requestClassify();
    }

    @Override
    public void initListeners() {
        rightTextView.setOnClickListener(this);
        illArticleText.setOnClickListener(this);
    }

    /**
     * The columns are requested once, from initData. A failure only shows the message, and both
     * grids stay without an adapter because they are attached only in bindClassify.
     */
    private void requestClassify() {
        classifyRequest = new ArticleColumnRequest(context);
        classifyRequest.setShowLoading(true);
        classifyRequest.request(new ApiCallbacks.ResultCallback<ArticleColumnResponse>() {
            @Override
            public void onSuccess(String status, String msg, ArticleColumnResponse response) {
                EduArticleClassifyActivity.this.bindClassify(response);
            }

            @Override
            public void onFail(String status, String msg, int opType) {
                showToast(msg);
            }
        });
    }

    /**
     * The local lists shadow the fields of the same names, so the fields are reached through this.
     * Fetched entries are appended to those fields.
     */
    private void bindClassify(ArticleColumnResponse response) {
        List<ArticleColumnResponse.PatientColumn> patientColumns = response.getPatientList();
        for (int i = 0; i < patientColumns.size(); i++) {
            ArticleClassifyData.ColumnItem item = new ArticleClassifyData.ColumnItem();
            item.setColumnName(patientColumns.get(i).getColumnName());
            item.setColumnId(patientColumns.get(i).getColumnId());
            this.patientColumns.add(item);
        }
        // Keeps only earlier selected ids that appear among the fetched columns, dropping stale
        // ones: a selection of {"3","7"} with fetched ids "3" and "5" leaves {"3"}. The filtered
        // set is installed before the items are added, so each grid first draws with it already in
        // place.
        Set<String> tempPatientSet = patientAdapter.getSelectedIds();
        Set<String> patientSet = new HashSet<>();
        if (tempPatientSet.size() > 0) {
            for (int i = 0; i < this.patientColumns.size(); i++) {
                if (tempPatientSet.contains(this.patientColumns.get(i).getColumnId())) {
                    patientSet.add(this.patientColumns.get(i).getColumnId());
                }
            }
        }
        patientAdapter.setSelectedIds(patientSet);
        List<ArticleColumnResponse.DoctorColumn> doctorColumns = response.getDoctorList();
        for (int i = 0; i < doctorColumns.size(); i++) {
            ArticleClassifyData.ColumnItem item = new ArticleClassifyData.ColumnItem();
            item.setColumnName(doctorColumns.get(i).getColumnName());
            item.setColumnId(doctorColumns.get(i).getColumnId());
            this.doctorColumns.add(item);
        }
        Set<String> tempDoctorSet = doctorAdapter.getSelectedIds();
        Set<String> doctorSet = new HashSet<>();
        if (tempDoctorSet.size() > 0) {
            for (int i = 0; i < this.doctorColumns.size(); i++) {
                if (tempDoctorSet.contains(this.doctorColumns.get(i).getColumnId())) {
                    doctorSet.add(this.doctorColumns.get(i).getColumnId());
                }
            }
        }
        doctorAdapter.setSelectedIds(doctorSet);
        // Each adapter is cleared before being attached and refilled, so it holds exactly the
        // fetched columns.
        patientAdapter.clear();
        patientGrid.setAdapter(patientAdapter);
        patientAdapter.addAll(this.patientColumns);
        patientAdapter.notifyDataSetChanged();
        doctorAdapter.clear();
        doctorGrid.setAdapter(doctorAdapter);
        doctorAdapter.addAll(this.doctorColumns);
        doctorAdapter.notifyDataSetChanged();
        // Arrows switch to the selected icon only here; with an empty set they keep whatever they
        // already show.
        if (patientSet.size() > 0) {
            patientArrow.setBackgroundResource(R.drawable.edu_article_classify_selected);
        }
        if (doctorSet.size() > 0) {
            doctorArrow.setBackgroundResource(R.drawable.edu_article_classify_selected);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvRight) {
            //确定分类，判断是否存在选中项，若存在，将选中的项返回。
            Map<String, ArticleClassifyData.ColumnItem> patientSelected = patientAdapter.getSelectedItems();
            // Both maps come from the adapters. An empty choice on both grids keeps the screen
            // open with a toast. Otherwise patient items are added before doctor items, each in
            // its map's iteration order.
            Map<String, ArticleClassifyData.ColumnItem> doctorSelected = doctorAdapter.getSelectedItems();
            if (patientSelected.size() == 0 && doctorSelected.size() == 0) {
                showToast("请为文章选择分类");
            } else {
                if (patientSelected.size() > 0) {
                    for (String key : patientSelected.keySet()) {
                        ArticleClassifyData.ColumnItem selectedPatient = patientSelected.get(key);
                        selectedColumns.add(selectedPatient);
                    }
                }
                if (doctorSelected.size() > 0) {
                    for (String key : doctorSelected.keySet()) {
                        ArticleClassifyData.ColumnItem selectedDoctorColumn = doctorSelected.get(key);
                        selectedColumns.add(selectedDoctorColumn);
                    }
                }
                ArticleClassifyData articleClassifyData = new ArticleClassifyData();
                // icdList goes back as is, even when empty, because only a column choice is
                // required.
                articleClassifyData.setIcdList(icdList);
                articleClassifyData.setColumnList(selectedColumns);
                Intent intent = new Intent();
                intent.putExtra("ill_classify_data", articleClassifyData);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        } else if (v.getId() == R.id.tv_ill_article_show) {//显示/搜索病例
            // The current list goes to the search screen, and request code 256 is what
            // onActivityResult matches to read the edited list back.
            Intent intent = new Intent(this, EduSearchIllClassifyActivity.class);
            intent.putExtra("ill_classify_data", (Serializable) icdList);
            startActivityForResult(intent, 256);
        }
    }

    /**
     * Rebuilds the whole tag row from tags. Each item's delete view is stored by index in
     * iv_deletes, so its listener can find its position by comparing views.
     */
    private void showIllTags(final List<ArticleClassifyData.IcdItem> tags) {
        illFlowLayout.removeAllViews();
        LayoutInflater mInflator = LayoutInflater.from(this);
        TextView[] textViews = new TextView[tags.size()];
        final TextView[] iv_deletes = new TextView[tags.size()];
        for (int i = 0; i < tags.size(); i++) {
            View view = mInflator.inflate(R.layout.edu_activity_article_classify_flag_gridview_item,
                    illFlowLayout, false);
            TextView tv = (TextView) view.findViewById(R.id.tv_item);
            TextView iv = (TextView) view.findViewById(R.id.iv_delete);
            tv.setText(tags.get(i).getIcdName());
            textViews[i] = tv;
            iv_deletes[i] = iv;
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting removes the view and the tag at that index, then redraws everything
                    // so the remaining indexes match again. Deleting B from [A, B, C] removes
                    // index 1 and redraws [A, C]. The list passed in is changed in place.
                    for (int j = 0; j < iv_deletes.length; j++) {
                        if (iv_deletes[j].equals(v)) {
                            illFlowLayout.removeViewAt(j);
                            tags.remove(j);
                            showIllTags(tags);
                        }
                    }
                }
            });
            illFlowLayout.addView(view);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request 256 is handled. It replaces icdList with the returned
        // list and redraws the tags, and data must be non-null in that case.
        if (resultCode == Activity.RESULT_OK) {//显示病例
            if (requestCode == 256) {
                icdList = (List<ArticleClassifyData.IcdItem>) data.getSerializableExtra("ill_classify_data");
                showIllTags(icdList);
            }
        }
    }
}
