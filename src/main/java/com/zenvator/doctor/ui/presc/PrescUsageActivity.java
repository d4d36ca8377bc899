/*
 * Edits a free-text usage value for one medicine and returns it to the caller. initData fills the
 * title, optional medicine name, current text and hint from intent extras, and shows a grid of
 * common usages only when a non-empty usages array is passed. Tapping a grid entry inserts its
 * text at the cursor. Done returns the launching intent with its "usage" extra replaced, so the
 * caller gets back every extra it sent plus the edited text.
 */
package com.zenvator.doctor.ui.presc;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.gyt.R;

public class PrescUsageActivity extends BaseActivity {

    /**
     * The launching intent is kept so Done can return it with only "usage" changed.
     */
    private Intent intent;
    private TextView doneView;
    private TextView medicineNameView;
    private EditText usageEdit;
    private View commonUsagesContainer;
    private GridView commonUsagesGrid;
    private UsageAdapter usageAdapter;

    @Override
    protected void initViews() {
        doneView = (TextView) findViewById(R.id.tvRight);
        doneView.setVisibility(View.VISIBLE);
        doneView.setText(R.string.yb_done);
        medicineNameView = (TextView) findViewById(R.id.tvMedicineName);
        usageEdit = (EditText) findViewById(R.id.etUsage);
        commonUsagesContainer = findViewById(R.id.llCommonUsagesView);
        commonUsagesGrid = (GridView) findViewById(R.id.gvCommonUsages);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_presc_usage;
    }

    @Override
    protected void initData() {
        intent = getIntent();
        String medicineName = intent.getStringExtra("medicineName");
        String usage = intent.getStringExtra("usage");
        String usageHint = intent.getStringExtra("usageHint");
        String[] usages = intent.getStringArrayExtra("usages");

        setTitle(intent.getStringExtra("usageTitle"), true);
        // The medicine name view becomes visible only for a non-empty name; otherwise it keeps its
        // layout visibility.
        if (!TextUtils.isEmpty(medicineName)) {
            medicineNameView.setVisibility(View.VISIBLE);
            medicineNameView.setText(medicineName);
        }
        usageEdit.setText(usage);
        usageEdit.setHint(usageHint);

        // With a null or empty usages array, no adapter is set, so the grid stays hidden, has no
        // items and its click listener never fires; usageAdapter stays null in that case.
        if (usages != null && usages.length > 0) {
            commonUsagesContainer.setVisibility(View.VISIBLE);
            usageAdapter = new UsageAdapter(this, usages);
            commonUsagesGrid.setAdapter(usageAdapter);
        }
    }

    @Override
    protected void initEvents() {
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Overwrites the incoming "usage" value; an empty field returns an empty string
                // rather than removing the extra.
                intent.putExtra("usage", usageEdit.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        commonUsagesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Inserts at the selection start without replacing any selected text; for example,
                // with "Take after meals" and the cursor at the end, tapping an entry appends it
                // directly after "meals".
                usageEdit.getText().insert(usageEdit.getSelectionStart(), usageAdapter.getItem(position));
            }
        });
    }

    /**
     * Fixed list over the given usage strings; item IDs are simply positions.
     */
    private class UsageAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private String[] items;

        private UsageAdapter(Context context, String[] items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public String getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_common_presc_usage, parent, false);
                AutoLayoutUtils.layoutView(convertView);
            }
            String item = getItem(position);
            // The item layout's root must be a TextView, since the recycled view is cast directly.
            TextView textView = (TextView) convertView;
            textView.setText(item);
            return convertView;
        }
    }
}
