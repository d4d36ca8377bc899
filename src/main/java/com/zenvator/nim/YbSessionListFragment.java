/*
 * Embeds a YbRecentContactsFragment for the default group 1 as a child fragment in f_container,
 * tagged "b" and added to the child back stack.
 */
package com.zenvator.nim;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenvator.base.BaseFragment;
import com.zenvator.doctor.gyt.R;

/**
 * 会话清单界面
 */
public class YbSessionListFragment extends BaseFragment {

    private YbRecentContactsFragment recentContactsFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.yb_nim_session_list_fragment;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initListeners() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        recentContactsFragment = new YbRecentContactsFragment();
        Bundle bundle = new Bundle();
        // Group 1 is the default group, and only it also shows summary rows for groups 6, 5 and 3.
        bundle.putInt("cType", 1);
        recentContactsFragment.setArguments(bundle);
        transaction.add(R.id.f_container, recentContactsFragment,"b");
        transaction.addToBackStack("b");
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void initData() {
    }
}
