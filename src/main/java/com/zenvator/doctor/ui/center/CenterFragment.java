/*
 * Renders the personal center tab, a list of rows plus a settings button, and routes each tap to
 * its screen in onClick by comparing view identity. The order of checks matters. Rows handled
 * before the network check open even when offline, and rows after it show a connection toast
 * instead. Some routes also go through openIfLoggedIn, which opens the screen only when
 * UserStatusUtils.checkDoctorStatus approves.
 */
package com.zenvator.doctor.ui.center;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.util.NetworkUtils;

import com.zenvator.base.BaseFragment;
import com.zenvator.doctor.message3.UserStatusUtils;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.ui.article.ArticleMyActivity;
import com.zenvator.doctor.ui.center.recharge.RechargeActivity;
import com.zenvator.doctor.ui.center.serviceset.ServiceInfoActivity;
import com.zenvator.doctor.ui.presc.PrescListActivity;
import com.zenvator.ui.article.ArticleMyStoreActivity;

/**
 * 个人中心页面
 */
public class CenterFragment extends BaseFragment implements View.OnClickListener {

    private ImageView settingButton;
    private LinearLayout infoLayout;
    private LinearLayout toolsLayout;
    private LinearLayout collectLayout;
    private LinearLayout bookLayout;
    private LinearLayout pushMsgLayout;
    private LinearLayout prescLayout;
    private LinearLayout paymentLayout;
    private LinearLayout rechargeLayout;
    private LinearLayout liveLayout;
    private LinearLayout templateLayout;
    private LinearLayout serviceLayout;
    private LinearLayout scheduleLayout;
    private LinearLayout consultTimeLayout;
    private LinearLayout consultSwitchLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_center;
    }

    @Override
    protected void initViews() {
        setTitle(R.string.yb_self);
        settingButton = (ImageView) findView(R.id.ivRight);
        settingButton.setVisibility(View.VISIBLE);
        settingButton.setImageResource(R.drawable.yb_setting_selector);
        //个人信息
        infoLayout = (LinearLayout) findView(R.id.ll_info);
        //特殊病历
        toolsLayout = (LinearLayout) findView(R.id.ll_tools);
        collectLayout = (LinearLayout) findView(R.id.ll_collect);
        //预约列表
        bookLayout = (LinearLayout) findView(R.id.ll_book);
        //我的推送
        pushMsgLayout = (LinearLayout) findView(R.id.ll_push_msg);
        //处方单
        prescLayout = (LinearLayout) findView(R.id.ll_presc);
        //交易记录
        paymentLayout = (LinearLayout) findView(R.id.ll_payment_history);
        //我的充值
        rechargeLayout = (LinearLayout) findView(R.id.ll_recharge);
        //直播
        liveLayout = (LinearLayout) findView(R.id.ll_zhibo);
        //回复模板
        templateLayout = (LinearLayout) findView(R.id.ll_template);
        //设置服务包(隐藏)
        serviceLayout = (LinearLayout) findView(R.id.ll_service);
        // The service row is hidden but still gets a click listener, so its handler only runs if
        // it is made visible.
        serviceLayout.setVisibility(View.GONE);
        //设置出诊时间
        scheduleLayout = (LinearLayout) findView(R.id.ll_schedule);
        //设置线上时间
        consultTimeLayout = (LinearLayout) findView(R.id.ll_consult_time);
        //设置线上开关
        consultSwitchLayout = (LinearLayout) findView(R.id.ll_consult_switch);
        //服务包未读消息数
        findView(R.id.service_unread);
    }

    /**
     * Click listeners are set in initData instead.
     */
    @Override
    protected void initListeners() {}

    @Override
    protected void initData() {
        // Every row uses this fragment as its listener, so onClick must check every row.
        settingButton.setOnClickListener(this);
        infoLayout.setOnClickListener(this);
        toolsLayout.setOnClickListener(this);
        collectLayout.setOnClickListener(this);
        bookLayout.setOnClickListener(this);
        pushMsgLayout.setOnClickListener(this);
        prescLayout.setOnClickListener(this);
        paymentLayout.setOnClickListener(this);
        rechargeLayout.setOnClickListener(this);
        liveLayout.setOnClickListener(this);
        templateLayout.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        scheduleLayout.setOnClickListener(this);
        consultTimeLayout.setOnClickListener(this);
        consultSwitchLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        //设置
        if (v == settingButton) {
            startActivity(new Intent(getContext(), SettingActivity.class));
            return;
        }

        //特殊病历
        if (v == toolsLayout) {
            startActivity(new Intent(getContext(), SpecialMedicalRecordActivity.class));
            return;
        }

        //我的收藏
        if (v == collectLayout) {
            startActivity(new Intent(getContext(), ArticleMyStoreActivity.class));
            return;
        }

        //预约列表
        if (v == bookLayout) {
            startActivity(new Intent(v.getContext(), MyBookHistoryActivity.class));
            return;
        }

        //推送消息
        if (v == pushMsgLayout) {
            startActivity(new Intent(getContext(), MyPushActivity.class));
            return;
        }

        //处方单
        if (v == prescLayout) {
            startActivity(new Intent(getContext(), PrescListActivity.class));
            return;
        }

        //交易历史
        if (v == paymentLayout) {
            startActivity(new Intent(getContext(), PaymentHistoryActivity.class));
            return;
        }

        //我的充值
        if (v == rechargeLayout) {
            // Recharge and live rows are gated by doctor status but not by network, because they
            // come before the connectivity check.
            openIfLoggedIn(RechargeActivity.class);
            return;
        }

        //我的直播
        if (v == liveLayout) {
            openIfLoggedIn(ArticleMyActivity.class);
            return;
        }

        // Only rows below this point need a connection. For example, the recharge row still opens
        // offline, while tapping the info row offline only shows the toast.
        if (!NetworkUtils.isConnected(getContext())){
            showToastRes(R.string.yb_net_connect_failure_toast);
            return;
        }

        //我的资料
        if (v == infoLayout) {
            openIfLoggedIn(MyProfileActivity.class);
            return;
        }

        //回复设置
        if (v == templateLayout) {
            startActivity(new Intent(getContext(), TemplateSettingActivity.class));
            return;
        }

        //设置服务包
        if (v == serviceLayout) {
            openIfLoggedIn(ServiceInfoActivity.class);
            return;
        }

        //设置出诊时间
        if (v == scheduleLayout) {
            startActivity(new Intent(getContext(), DepartTimeSettingActivity.class));
            return;
        }

        //设置线上时间
        if (v == consultTimeLayout) {
            startActivity(new Intent(getContext(), OnlineTimeSettingActivity.class));
            return;
        }

        //设置在线问诊开关
        if (v == consultSwitchLayout) {
            // The last branch needs no return, because nothing follows it.
            startActivity(new Intent(getContext(), ConsultSwitchSettingActivity.class));
        }
    }

    /**
     * Starts target only when the status check passes; otherwise this method does nothing.
     */
    private void openIfLoggedIn(final Class target) {
        if (UserStatusUtils.checkDoctorStatus(getContext())) {
            startActivity(new Intent(getContext(), target));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
