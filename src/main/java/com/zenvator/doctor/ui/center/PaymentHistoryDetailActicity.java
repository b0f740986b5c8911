/*
 * Shows one income or expense record passed in by the history screen, choosing title and total
 * label from the isIncome extra, which defaults to income when absent.
 */
package com.zenvator.doctor.ui.center;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.bean.IncomeRecord;

public class PaymentHistoryDetailActicity extends YibaoActivity {

    private TextView titleView, paidAmountView, totalViewLabel, totalView;
    private RelativeLayout plantAmountLayout, orgAmountLayout;
    private TextView plantAmountView, orgAmountView;

    @Override
    protected void initViews() {
        setTitleWithBack(R.string.yb_detail, true);
        titleView = (TextView) findViewById(R.id.tv_title);
        paidAmountView = (TextView) findViewById(R.id.tv_paid_amount);
        totalViewLabel = (TextView) findViewById(R.id.tv_total_view_label);
        totalView = (TextView) findViewById(R.id.tv_total_view);
        plantAmountLayout = (RelativeLayout) findViewById(R.id.ll_plant_amount);
        plantAmountView = (TextView) findViewById(R.id.tv_plant_amount);
        orgAmountLayout = (RelativeLayout) findViewById(R.id.ll_org_amount);
        orgAmountView = (TextView) findViewById(R.id.tv_org_amount);
    }

    @Override
    protected void initData() {
        boolean isIncome = getIntent().getBooleanExtra("isIncome", true);
        titleView.setText(isIncome ? R.string.account_income : R.string.account_expenditure);
        totalViewLabel.setText(isIncome ? R.string.service_price : R.string.expenditure_balance);

        IncomeRecord bean = (IncomeRecord) getIntent().getSerializableExtra("orderBean");
        if (bean != null) {
            // For income the headline figure is the paid amount; for expense it is the total
            // value, which also fills the total row followed by the service type name in
            // full-width parentheses.
            paidAmountView.setText(isIncome ? bean.getPaidAmount() : bean.getTotalView());
            totalView.setText(bean.getTotalView() + "（" + bean.getServiceTypeName() + "）");

            String plantRatio = bean.getExtractRatio();
            // A share row is hidden when its ratio is empty, "0.00" or "0.00%"; any other ratio
            // shows it, e.g. amount 3.00 with ratio "5.00%" renders as "3.00（5.00%）".
            if (TextUtils.isEmpty(plantRatio) || "0.00".equals(plantRatio) || "0.00%".equals(plantRatio)) {
                plantAmountLayout.setVisibility(View.GONE);
            } else {
                plantAmountLayout.setVisibility(View.VISIBLE);
                plantAmountView.setText(bean.getExtractAmount() + "（" + plantRatio + "）");
            }

            String orgRatio = bean.getOrgExtractRatio();
            // The org share row follows the same hide-or-show rule, independently of the row
            // above.
            if (TextUtils.isEmpty(orgRatio) || "0.00".equals(orgRatio) || "0.00%".equals(orgRatio)) {
                orgAmountLayout.setVisibility(View.GONE);
            } else {
                orgAmountLayout.setVisibility(View.VISIBLE);
                orgAmountView.setText(bean.getOrgExtractAmount() + "（" + orgRatio + "）");
            }
        }
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_payment_history_detail;
    }
}
