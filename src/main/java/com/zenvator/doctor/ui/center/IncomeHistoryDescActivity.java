/*
 * Static screen that shows the income description layout under its title, with no data loading or
 * event handling.
 */
package com.zenvator.doctor.ui.center;

import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.gyt.R;

public class IncomeHistoryDescActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_income_history_desc;
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.income_desc, true);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvents() {

    }
}
