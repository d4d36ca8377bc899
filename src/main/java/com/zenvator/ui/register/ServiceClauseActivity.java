/*
 * Shows the service terms layout under a titled bar; it loads no data, sets up no events, and
 * needLogin returns false.
 */
package com.zenvator.ui.register;

import com.zenvator.base.BaseActivity;
import com.zenvator.library.R;

/**
 * 服务条款
 */
public class ServiceClauseActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_service_clause;
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.yb_register_service_clause, true);
    }

    @Override
    protected void initData() {}

    @Override
    protected void initEvents() {}

    @Override
    protected boolean needLogin() {
        return false;
    }
}
