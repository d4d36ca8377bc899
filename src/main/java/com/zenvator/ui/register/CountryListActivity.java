/*
 * Lists countries and regions from the local database yb_02.db, table t_country_code, grouped by
 * sort letter, and returns the tapped entry as a "country" extra with RESULT_OK. CountryAdapter
 * reads every row once in its constructor and records the first index of each letter. getView uses
 * that map to show a letter header only on each group's first row, and the SortView side bar uses
 * it to jump. A floating letter overlay is added to the window in initViews, hidden 700 ms after
 * the last jump, and removed in onDestroy.
 */
package com.zenvator.ui.register;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.core.model.Institution;

import com.zenvator.base.BaseActivity;
import com.zenvator.library.R;
import com.zenvator.widget.SortView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 国家和地区
 */
public class CountryListActivity extends BaseActivity {

    private ListView countryListView;
    private SortView sortView;
    private TextView overlayView;
    /**
     * Delivers message 0 to hide the overlay.
     */
    private Handler overlayHandler;
    private CountryAdapter countryAdapter;

    @Override
    protected void initData() {}

    @Override
    protected void initEvents() {
        countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Institution inst = (Institution) parent.getItemAtPosition(position);
                Intent intent = new Intent();
                intent.putExtra("country", inst);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // 设置右侧[A-Z]快速导航栏触摸监听
        sortView.setOnSortChangedListener(new SortView.OnSortChangedListener() {
            @Override
            public void onSortChanged(String s) {
                // Letters with no section are ignored and leave the list and overlay unchanged.
                if (s != null && countryAdapter.getSectionPosition(s) >= 0) {
                    int position = countryAdapter.getSectionPosition(s);
                    countryListView.setSelection(position);
                    overlayView.setText(s);
                    overlayView.setVisibility(View.VISIBLE);
                    overlayHandler.removeMessages(0);
                    // Pending hides are removed before a new one is posted, so the overlay stays
                    // up while the finger keeps moving and goes 700 ms after the last letter
                    // change.
                    overlayHandler.sendEmptyMessageDelayed(0, 700);
                }
            }

        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_country_list;
    }

    @Override
    protected void initViews() {
        setTitle("选择国家和地区", true);

        // 设置字母列表
        countryListView = (ListView) findViewById(R.id.country_list);
        sortView = (SortView) findViewById(R.id.sortView);

        // 显示在中间的透明[A-Z]
        overlayHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                overlayView.setVisibility(View.GONE);
                // Returning false lets the Handler pass the message on to its own handleMessage as
                // well.
                return false;
            }
        });
        // Inflated with no parent because it is added straight to the window, not to this layout.
        overlayView = (TextView) LayoutInflater.from(this).inflate(R.layout.view_country_overlay, null);
        overlayView.setVisibility(View.GONE);
        // The overlay is neither focusable nor touchable, so touches pass to the list beneath; the
        // translucent format lets its background show through.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(overlayView, lp);

        // 初始化字母列表适配器
        countryAdapter = new CountryAdapter(this);
        // The adapter queries the database in its constructor, so the load happens here during
        // initViews.
        countryListView.setAdapter(countryAdapter);
    }

    @Override
    protected boolean needLogin() {
        return false;
    }

    @Override
    protected void onDestroy() {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Removes the window view added in initViews before the activity is torn down.
        windowManager.removeView(overlayView);
        super.onDestroy();
    }

    /**
     * 国家列表适配器
     */
    private class CountryAdapter extends ArrayAdapter<Institution> {

        private LayoutInflater inflater;
        /**
         * Maps each sort letter to the index of the first row where that letter begins a run.
         */
        private HashMap<String, Integer> letterPositions;

        private CountryAdapter(Context context) {
            super(context, R.layout.item_country_list);
            inflater = LayoutInflater.from(context);

            SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(getDatabasePath("yb_02.db"), null);
            List<Institution> insts = new ArrayList<Institution>();
            letterPositions = new HashMap<String, Integer>();

            // Rows are taken in the order the query returns them, and a section starts only when
            // the letter differs from the previous row. For example, letters A, A, B, A give A→0
            // and B→2, and the last A row gets no header.
            Cursor cursor = database.rawQuery("select * from t_country_code", null);
            String prevLetter = "";

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                Institution inst = new Institution();
                inst.setName(cursor.getString(cursor.getColumnIndex("cn_name")));
                inst.setCode(cursor.getString(cursor.getColumnIndex("country_code")));

                String letter = cursor.getString(cursor.getColumnIndex("cn_sort"));
                inst.setSort(letter); // 设置排序字母
                insts.add(inst);
                if (!prevLetter.equals(letter)) {
                    prevLetter = letter;
                    letterPositions.put(letter, i);
                }
            }
            cursor.close();
            database.close();
            // Rows are added only after the cursor and database are closed; each Institution
            // carries a name, a code and a sort letter.
            addAll(insts);
        }

        public int getSectionPosition(String letter) {
            // Returns -1 for a letter with no section; the caller in initEvents treats that as no
            // match.
            return letterPositions.get(letter) == null ? -1 : letterPositions.get(letter);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            CountryViewHolder holder;
            if (convertView == null) {
                view = inflater.inflate(R.layout.item_country_list, parent, false);
                holder = new CountryViewHolder();
                holder.alphaView = (TextView) view.findViewById(R.id.alpha);
                holder.nameView = (TextView) view.findViewById(R.id.name);
                holder.codeView = (TextView) view.findViewById(R.id.code);
                holder.topLineView = view.findViewById(R.id.view_item_top_line);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (CountryViewHolder) view.getTag();
            }
            Institution inst = getItem(position);
            holder.nameView.setText(inst.getName());
            holder.codeView.setText(inst.getCode());

            // 判断显示
            String letter = inst.getSort();
            // A row heads its group only at the recorded first index for its letter. Heads show
            // the letter and hide the top line, other rows do the reverse, and setting both every
            // time resets recycled views.
            if (getSectionPosition(letter) == position) {
                holder.alphaView.setVisibility(View.VISIBLE);
                holder.alphaView.setText(letter);
                holder.topLineView.setVisibility(View.GONE);
            } else {
                holder.alphaView.setVisibility(View.GONE);
                holder.topLineView.setVisibility(View.VISIBLE);
            }
            return view;
        }

        private class CountryViewHolder {
            private View topLineView;
            private TextView alphaView;
            private TextView nameView;
            private TextView codeView;
        }

    }
}
