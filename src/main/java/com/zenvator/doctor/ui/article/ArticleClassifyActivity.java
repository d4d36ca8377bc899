/*
 * Lets the user pick article columns from two groups, patient and doctor, and keep a list of ICD
 * items, then returns both to the caller. Earlier choices arrive in the "columnList" and "icdList"
 * extras. The column groups are fetched from the server, and the ones that match the earlier
 * selection are checked in advance. Each group has its own ColumnAdapter, whose checked list
 * drives that group's check image. The ICD list lives in IcdAdapter and changes when the user
 * deletes an item or when ArticleSearchIcdActivity returns a replacement. Pressing done merges
 * both checked lists and returns them with the ICD list as RESULT_OK, but only when at least one
 * column is checked.
 */
package com.zenvator.doctor.ui.article;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.http.request.ApiRequest;
import app.model.ArticleColumn;
import app.model.IcdItem;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.api.article.ArticleColumnListTask;
import com.zenvator.doctor.gyt.R;
import com.zenvator.widget.CheckedImageView;
import com.zenvator.widget.FlowLayoutManager;
import com.zenvator.widget.ItemClickListener;
import com.zenvator.widget.RecyclerItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 文章分类界面
 *
 */
public class ArticleClassifyActivity extends BaseActivity {

    /**
     * Checked whenever the patient group has at least one checked column; it is updated after
     * loading and after each click in patientGrid.
     */
    private CheckedImageView patientCheck;
    private GridView patientGrid;
    private ColumnAdapter patientAdapter;
    private CheckedImageView doctorCheck;
    private GridView doctorGrid;
    private ColumnAdapter doctorAdapter;
    private TextView addIcdButton;
    private RecyclerView icdRecycler;
    private IcdAdapter icdAdapter;
    private TextView doneButton;

    /**
     * Holds the columns chosen before this screen opened, which filterSelected uses to pre-check
     * loaded columns; on done it is overwritten with the checked columns of both groups.
     */
    private ArrayList<ArticleColumn> selectedColumns = new ArrayList<>();

    // 取出已选分类中在给定列表里存在的项
    private ArrayList<ArticleColumn> filterSelected(List<ArticleColumn> list) {
        // The result keeps the order of selectedColumns and matches by ArticleColumn.equals; for
        // example, selected [A, C] against list [A, B] gives [A]. The break stops a column from
        // being added twice when the list holds duplicates.
        ArrayList<ArticleColumn> result = new ArrayList<>();
        for (ArticleColumn column : selectedColumns) {
            for (int i = 0; i < list.size(); i++) {
                if (column.equals(list.get(i))) {
                    result.add(column);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Both groups come from one request, and the callback fills patientAdapter and doctorAdapter,
     * so both must exist before this runs.
     */
    private void loadData() {
        ArticleColumnListTask task = new ArticleColumnListTask(this);
        task.setCallback(new ApiRequest.RequestCallback2<Map<String, ArrayList<ArticleColumn>>>() {
            @Override
            public void onFailure(String apiName, String msg, int code) {
                showShortToastText(msg);
            }

            @Override
            public void onSuccess(String apiName, String successMsg, Map<String, ArrayList<ArticleColumn>> result) {
                // A missing key leaves that group's grid empty and its check image untouched.
                List<ArticleColumn> columnList = result.get("patientList");
                if (columnList != null) {
                    patientAdapter.addAll(columnList);
                    // Items are appended first, then the checked set is replaced with the earlier
                    // selections found in this group, so a selected column the server no longer
                    // lists is not checked here.
                    ArrayList<ArticleColumn> checkedList = filterSelected(columnList);
                    patientAdapter.setItems(checkedList);
                    patientCheck.setChecked(!checkedList.isEmpty());
                }
                columnList = result.get("doctorList");
                if (columnList != null) {
                    doctorAdapter.addAll(columnList);
                    ArrayList<ArticleColumn> checkedList = filterSelected(columnList);
                    doctorAdapter.setItems(checkedList);
                    doctorCheck.setChecked(!checkedList.isEmpty());
                }
            }
        });
        task.executeWithProgress(true);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // The cast assumes an ArrayList of ArticleColumn; a missing extra leaves the selection
        // empty.
        ArrayList<ArticleColumn> columnList = (ArrayList<ArticleColumn>) intent.getSerializableExtra("columnList");
        if (columnList != null) {
            selectedColumns.addAll(columnList);
        }

        ArrayList<IcdItem> icdList = (ArrayList<IcdItem>) intent.getSerializableExtra("icdList");
        if (icdList != null) {
            // icdAdapter is created in initViews, so initViews must run before this method or this
            // call fails.
            icdAdapter.addItems(icdList);
        }

        // The adapter toggles the item before calling this listener, so getChecked already
        // reflects the click.
        patientAdapter = new ColumnAdapter(this, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                patientCheck.setChecked(patientAdapter.getChecked().size() > 0);
            }
        });
        patientGrid.setAdapter(patientAdapter);

        doctorAdapter = new ColumnAdapter(this, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                doctorCheck.setChecked(doctorAdapter.getChecked().size() > 0);
            }
        });
        doctorGrid.setAdapter(doctorAdapter);

        // Called last so both adapters are attached before the response can arrive.
        loadData();
    }

    @Override
    protected void initEvents() {
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The selection is rebuilt from the grids, patient columns first, so preselected
                // columns that were never loaded are dropped.
                selectedColumns.clear();
                selectedColumns.addAll(patientAdapter.getChecked());
                selectedColumns.addAll(doctorAdapter.getChecked());
                // With nothing checked the screen stays open and no result is set.
                if (selectedColumns.isEmpty()) {
                    showShortToast(R.string.article_select_icd_tips);
                    return;
                }
                intent.putExtra("columnList", selectedColumns);
                intent.putExtra("icdList", icdAdapter.getItems());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        addIcdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), ArticleSearchIcdActivity.class);
                intent.putExtra("icdList", icdAdapter.getItems());
                // Uses request code 0, which onActivityResult does not check.
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK the returned list replaces the current one entirely; any other result
        // leaves the ICD list unchanged.
        if (resultCode == RESULT_OK) {
            icdAdapter.clear();
            ArrayList<IcdItem> icdList = (ArrayList<IcdItem>) data.getSerializableExtra("icdList");
            if (icdList != null) {
                icdAdapter.addItems(icdList);
            }
        }
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.classify_and_label, true);
        doneButton = (TextView) findViewById(R.id.tvRight);
        doneButton.setText(R.string.yb_done);
        doneButton.setVisibility(View.VISIBLE);
        patientCheck = (CheckedImageView) findViewById(R.id.civ_patient);
        patientGrid = (GridView) findViewById(R.id.gv_patient);
        doctorCheck = (CheckedImageView) findViewById(R.id.civ_doctor);
        doctorGrid = (GridView) findViewById(R.id.gv_doctor);
        addIcdButton = (TextView) findViewById(R.id.tv_add_icd);
        icdRecycler = (RecyclerView) findViewById(R.id.rv_icd);
        FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
        // Spacing between ICD items is scaled through AutoLayoutUtils so it follows the screen
        // size.
        icdRecycler.addItemDecoration(new RecyclerItemDecoration(AutoLayoutUtils.scaleHeight(this, 10)));
        icdRecycler.setLayoutManager(flowLayoutManager);
        icdAdapter = new IcdAdapter(this);
        icdRecycler.setAdapter(icdAdapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_article_classify;
    }

    /**
     * Grid adapter that shows each column as a checkable label. selectedItems holds the checked
     * columns, and getChecked returns that same list, so callers read its current state.
     */
    private static class ColumnAdapter extends ArrayAdapter<ArticleColumn> {

        private LayoutInflater inflater;
        private ArrayList<ArticleColumn> selectedItems = new ArrayList<>();
        private ItemClickListener listener;

        /**
         * Replaces the checked set and redraws, so every label reflects the new set.
         */
        private void setItems(ArrayList<ArticleColumn> items) {
            selectedItems.clear();
            selectedItems.addAll(items);
            notifyDataSetChanged();
        }

        public ArrayList<ArticleColumn> getChecked() {
            return selectedItems;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ColumnViewHolder holder;
            if (convertView == null) {
                holder = new ColumnViewHolder();
                convertView = inflater.inflate(R.layout.item_article_classify, parent, false);
                holder.checkedLabel = convertView.findViewById(R.id.tv_single);

                convertView.setTag(holder);
                AutoLayoutUtils.layoutView(convertView);
            } else {
                holder = (ColumnViewHolder) convertView.getTag();
            }

            // The checked state comes from selectedItems, not from the view, so recycled views
            // show the right state. The click listener is attached again on every bind so it
            // captures this position's column.
            final ArticleColumn column = getItem(position);
            holder.checkedLabel.setText(column.getColumnName());
            holder.checkedLabel.setChecked(selectedItems.contains(column));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label's current state decides the toggle: a checked label removes the
                    // column and an unchecked one adds it. notifyDataSetChanged then redraws the
                    // labels from selectedItems.
                    if (holder.checkedLabel.isChecked()) {
                        selectedItems.remove(column);
                    } else {
                        selectedItems.add(column);
                    }
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onItemClick(v, position);
                    }
                }
            });
            return convertView;
        }

        private ColumnAdapter(Context context, ItemClickListener listener) {
            super(context, R.layout.item_article_classify);
            inflater = LayoutInflater.from(context);
            this.listener = listener;
        }

        private class ColumnViewHolder {
            CheckedTextView checkedLabel;
        }
    }

    /**
     * RecyclerView adapter over the ICD items. items is returned by getItems and sent back in
     * results, and the delete icons remove entries from it.
     */
    public class IcdAdapter extends RecyclerView.Adapter<IcdAdapter.IcdViewHolder> {

        private LayoutInflater inflater;
        private ArrayList<IcdItem> items = new ArrayList<>();

        public void addItems(List<IcdItem> list) {
            if (list == null) {
                return;
            }
            items.addAll(list);
            notifyDataSetChanged();
        }

        public void clear() {
            items.clear();
            notifyDataSetChanged();
        }

        public ArrayList<IcdItem> getItems() {
            return items;
        }

        public IcdItem getItem(int i) {
            // Returns null for an index at or past the end instead of throwing; removeItem then
            // removes nothing unless the list holds a null.
            return i < items.size() ? items.get(i) : null;
        }

        @Override
        public void onBindViewHolder(IcdViewHolder holder, int position) {
            holder.nameText.setText(items.get(position).getIcdName());
        }

        @Override
        public IcdViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_article_icd, parent, false);
            final IcdViewHolder holder = new IcdViewHolder(view);
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time because the holder is created once and
                    // may show a different item after deletions.
                    removeItem(getItem(holder.getLayoutPosition()));
                }
            });
            return holder;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void removeItem(IcdItem item){
            // Removes the first element that equals item.
            items.remove(item);
            notifyDataSetChanged();
        }

        class IcdViewHolder extends RecyclerView.ViewHolder {

            private TextView nameText;
            private ImageView deleteIcon;

            private IcdViewHolder(View view) {
                super(view);
                AutoLayoutUtils.layoutView(view);
                nameText = (TextView) view.findViewById(R.id.tv_icd);
                deleteIcon = (ImageView) view.findViewById(R.id.iv_delete);
            }
        }

        private IcdAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }
    }
}
