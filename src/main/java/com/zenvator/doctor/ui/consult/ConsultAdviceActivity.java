/*
 * Lists the Advice objects received in the "adviceList" intent extra, with an empty view shown
 * when there are none.
 */
package com.zenvator.doctor.ui.consult;

import android.widget.ListView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.bean.Advice;
import com.zenvator.doctor.ui.adapter.AdviceListAdapter;

import java.util.List;

/**
 * 会诊意见
 */
public class ConsultAdviceActivity extends YibaoActivity {

    private ListView listView;

    @Override
    protected void initListener() {

    }

    @Override
    protected void initView() {
        initTitle(R.string.yb_ad_advice, true);
        listView = (ListView) findViewById(R.id.list);
        listView.setEmptyView(findViewById(R.id.tv_empty));
    }

    @Override
    protected void initData() {
        AdviceListAdapter adapter = new AdviceListAdapter(this);
        listView.setAdapter(adapter);

        // The extra is a serialized list set by the caller. When it is absent, the adapter stays
        // empty and the empty view bound in initView shows.
        @SuppressWarnings("unchecked")
        List<Advice> adviceList = (List<Advice>) getIntent().getSerializableExtra("adviceList");
        if (adviceList != null) {
            adapter.addAll(adviceList);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list_no_divider;
    }
}
