/*
 * A base class that adapts the education screens to BaseActivity. BaseActivity's layout, view and
 * event hooks are forwarded to getLayoutResId, initView and then initListener followed by
 * initListeners, which subclasses override as needed. It also wraps the toast helpers and wires
 * the shared title bar. Each instance is registered with the ActivityLifecycleHelper singleton
 * from onCreate until onDestroy.
 */
package com.zenvator.education.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.education.R;
import com.zenvator.education.utils.ActivityLifecycleHelper;

public abstract class EducationActivity extends BaseActivity
{

	/**
	 * Assigned in onCreate; it is null before that call.
	 */
	public ActivityLifecycleHelper lifecycleHelper;

	public void onDataLoaded()
	{};

	// The education screens' own hooks, run from BaseActivity's steps.
	@Override
	protected int getLayoutId() {
		return getLayoutResId();
	}

	protected int getLayoutResId() {
		// A subclass that does not override this hands 0 to BaseActivity as its layout id.
		return 0;
	}

	@Override
	protected void initViews() {
		initView();
	}

	protected void initView() {
	}

	@Override
	protected void initEvents() {
		initListener();
		initListeners();
	}

	protected void initListener() {
	}

	protected void initListeners() {
	}

	public void showToast(String text) {
		showShortToastText(text);
	}

	public void showToast(int resId) {
		showShortToast(resId);
	}

	public void showToastRes(int resId) {
		showShortToast(resId);
	}

	public void showErrorToast(String text) {
		showShortToastText(text);
	}

	public void setTitleWithBack(int resId, boolean isShowLeft)
	{
		setTitleWithBack(getResources().getString(resId), isShowLeft);
	}

	/**
	 * Requires the current layout to contain views with the ids tvTitle and btnTitleBack; the back
	 * button delegates to onBackPressed.
	 */
	public void setTitleWithBack(String title, boolean isShowLeft) {
		TextView tvTitle = ((TextView) findViewById(R.id.tvTitle));
		tvTitle.setText(title);
		Button btnBack = (Button) findViewById(R.id.btnTitleBack);
		if (isShowLeft) {
			btnBack.setVisibility(View.VISIBLE);
		} else {
			btnBack.setVisibility(View.GONE);
		}
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.lifecycleHelper = ActivityLifecycleHelper.getInstance();
		// Registered after super.onCreate, so the instance is tracked only once BaseActivity's
		// setup has run; onDestroy removes it again.
		lifecycleHelper.addActivity(this);
	}

	@Override
    protected void onDestroy() {
		super.onDestroy();
		this.lifecycleHelper.removeActivity(this);
    }

}
