package com.zenvator.doctor.ui.org;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;

public class EmputyActivity extends YibaoActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_emputy;
    }

    @Override
    protected void initViews() {
        // The title comes from the "name" extra. This screen loads no data and sets no listeners.
        initTitle(getIntent().getStringExtra("name"), true);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }
}
