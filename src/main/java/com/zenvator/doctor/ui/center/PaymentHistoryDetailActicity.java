/*
 * Shows one income record, passed in as the orderBean extra, labelled as income or expenditure,
 * with the platform and organisation service-fee rows shown only when their ratios are set. All
 * work happens once in initData; no listeners are set.
 */
package com.zenvator.doctor.ui.center;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.IncomeRecord;

public class PaymentHistoryDetailActicity extends BaseActivity {

    private TextView titleView;// 支出/收入
    private TextView paidAmountView;// ￥实付金额/￥收入
    private TextView totalViewLabel;// 商品/服务原价
    private TextView totalViewText;// ￥商品/服务原价
    private RelativeLayout extractAmountLayout;// 平台服务费
    private TextView extractAmountView;
    private RelativeLayout orgExtractAmountLayout;// 机构服务费
    private TextView orgExtractAmountView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_payment_history_detail;
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.yb_detail, true);
        titleView = (TextView) findViewById(R.id.tv_title);
        paidAmountView = (TextView) findViewById(R.id.tv_paid_amount);
        totalViewLabel = (TextView) findViewById(R.id.tv_total_view_label);
        totalViewText = (TextView) findViewById(R.id.tv_total_view);
        extractAmountLayout = (RelativeLayout) findViewById(R.id.ll_plant_amount);
        extractAmountView = (TextView) findViewById(R.id.tv_plant_amount);
        orgExtractAmountLayout = (RelativeLayout) findViewById(R.id.ll_org_amount);
        orgExtractAmountView = (TextView) findViewById(R.id.tv_org_amount);
    }

    @Override
    protected void initData() {
        // The screen needs the orderBean extra; there is no fallback when it is absent.
        IncomeRecord order = (IncomeRecord) getIntent().getSerializableExtra("orderBean");
        boolean isIncome = order.isIncome();

        titleView.setText(isIncome ? R.string.account_income : R.string.account_expenditure);// 是支出还是收入
        totalViewLabel.setText(isIncome ? R.string.yb_service_price : R.string.expenditure_amount);// 服务原价/总支出
        // Same choice as the statement list row: income shows the paid amount, expenditure shows
        // the total.
        paidAmountView.setText(isIncome ? order.getPaidAmount() : order.getTotalView());// 实付金额/实际收入
        totalViewText.setText(order.getTotalView() + "（" + order.getServiceTypeName() + "）");// 原价（服务类型名）

        String extractRatio = order.getExtractRatio();// 平台服务费
        // The fee row is hidden when the ratio is null, empty, "0.00" or "0.00%"; any other text,
        // such as "5.00%", shows the amount followed by the ratio in full-width brackets, e.g.
        // "3.00（5.00%）".
        if (TextUtils.isEmpty(extractRatio)
                || "0.00".equals(extractRatio)
                || "0.00%".equals(extractRatio)) {
            extractAmountLayout.setVisibility(View.GONE);
        } else {
            extractAmountLayout.setVisibility(View.VISIBLE);
            extractAmountView.setText(order.getExtractAmount() + "（" + extractRatio + "）");
        }

        // Same hide-or-show rule as the platform fee, applied to the organisation fee fields.
        String orgExtractRatio = order.getOrgExtractRatio();// 机构服务费
        if (TextUtils.isEmpty(orgExtractRatio)
                || "0.00".equals(orgExtractRatio)
                || "0.00%".equals(orgExtractRatio)) {
            orgExtractAmountLayout.setVisibility(View.GONE);
        } else {
            orgExtractAmountLayout.setVisibility(View.VISIBLE);
            orgExtractAmountView.setText(order.getOrgExtractAmount() + "（" + orgExtractRatio + "）");
        }

    }

    @Override
    protected void initEvents() {
    }
}
