/*
 * Static screen that shows the income history explanation layout under its title bar and needs no
 * data or listeners.
 */
package com.zenvator.doctor.ui.center;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;

public class IncomeHistoryDescriptionActivity extends YibaoActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_income_history_description;
    }

    @Override
    protected void initViews() {
        initTitleBar(R.string.title_btn_incomeing_desc,true);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void bindListeners() {

    }
}
