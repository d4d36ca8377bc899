/*
 * Shows a fixed layout titled with the intent's "name" extra. It loads no data and registers no
 * event handlers.
 */
package com.zenvator.doctor.ui.org;

import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.R;

public class EmputyActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_emputy;
    }

    @Override
    protected void initViews() {
        setTitle(getIntent().getStringExtra("name"), true);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvents() {

    }
}
