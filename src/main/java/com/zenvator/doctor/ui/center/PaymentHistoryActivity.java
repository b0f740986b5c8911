/*
 * Shows a doctor's account balance and two paged lists, income and expense, switched by two tabs
 * that toggle which layout is visible. Each list loads pages through its own request. A cursor
 * holds the id of the last record received. Pull-to-refresh clears the cursor and sets a flag, so
 * the next successful response replaces the list instead of appending to it. Every response also
 * refreshes the balance and avatar. The balance gates the cash button, which opens the withdrawal
 * screen; when that screen returns OK, this one switches to the expense list and reloads it.
 */
package com.zenvator.doctor.ui.center;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.request.IncomeOrderRequest;
import com.zenvator.doctor.request.PayOrderRequest;
import com.zenvator.doctor.bean.IncomeRecord;
import com.zenvator.doctor.ui.adapter.PaymentHistoryAdapter;
import com.zenvator.doctor.ui.center.cash.CashActivity;
import com.zenvator.image.BitmapUtils;
import com.zenvator.network.ApiRequest;
import com.zenvator.widget.OnViewItemClickListener;
import com.zenvator.widget.RefreshListView;

import java.util.List;
import java.util.Map;

/**
 * 收入支出流水
 */
public class PaymentHistoryActivity extends YibaoActivity implements View.OnClickListener {

    private ImageView avatarView;
    private TextView amountView;
    private TextView cashButton;
    private View incomeLayout, expenseLayout;
    private RefreshListView incomeList, expenseList;
    private PaymentHistoryAdapter incomeAdapter, expenseAdapter;
    /**
     * Set by pull-to-refresh and consumed by the next successful response, which clears the
     * adapter and resets the flag; load-more leaves it false so new rows are appended.
     */
    private boolean isIncomeRefreshing, isExpenseRefreshing;
    /**
     * Paging cursors: empty means start from the first page; after each non-empty page they hold
     * the id of that page's last record.
     */
    private String incomeCursor = "", expenseCursor = "";
    /**
     * Balance text from the latest income or expense response, read by the cash button check.
     */
    private String cashBalance;
    private TextView incomeTab, expenseTab;

    @Override
    protected void initViews() {
        setTitleWithBack(R.string.activity_income_history_title, true);
        incomeLayout = findViewById(R.id.ll_pay_income);
        expenseLayout = findViewById(R.id.ll_pay_out);
        incomeList = (RefreshListView) findViewById(R.id.lv_pay_income);
        incomeList.setEmptyText(R.string.payment_history_null_remind);
        expenseList = (RefreshListView) findViewById(R.id.lv_pay_out);
        expenseList.setEmptyText(R.string.payment_history_null_remind);
        avatarView = (ImageView) findViewById(R.id.iv_pay_icon);
        amountView = (TextView) findViewById(R.id.iv_pay_amount);
        cashButton = (TextView) findViewById(R.id.tv_pay_cash);
        incomeTab = (TextView) findViewById(R.id.tv_pay_income_tab);
        expenseTab = (TextView) findViewById(R.id.tv_pay_out_tab);
    }

    @Override
    protected void initData() {
        // The income adapter is built with true and the expense adapter with false; each click
        // handler sends the tapped record plus a matching isIncome extra to the detail screen.
        incomeAdapter = new PaymentHistoryAdapter(this, true, new OnViewItemClickListener() {
            @Override
            public void onViewItemClick(View view, int position) {
                IncomeRecord orderBean = incomeAdapter.getItem(position);
                Intent intent = new Intent(view.getContext(), PaymentHistoryDetailActicity.class);
                intent.putExtra("orderBean", orderBean);
                intent.putExtra("isIncome", true);
                startActivity(intent);
            }
        });
        incomeList.setAdapter(incomeAdapter);

        expenseAdapter = new PaymentHistoryAdapter(this, false, new OnViewItemClickListener() {
            @Override
            public void onViewItemClick(View view, int position) {
                IncomeRecord orderBean = expenseAdapter.getItem(position);
                Intent intent = new Intent(view.getContext(), PaymentHistoryDetailActicity.class);
                intent.putExtra("orderBean", orderBean);
                intent.putExtra("isIncome", false);
                startActivity(intent);
            }
        });
        expenseList.setAdapter(expenseAdapter);

        // Income is the default tab, so only its first page is fetched at start; the expense list
        // waits until its tab is first opened.
        incomeTab.setSelected(true);
        loadIncome(true);
    }

    @Override
    protected void initListeners() {
        incomeList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting the cursor makes the request start from the first page, and the
                // refreshing flag makes onSuccess drop the old rows before adding the new page.
                incomeCursor = "";
                isIncomeRefreshing = true;
                loadIncome(false);
            }
        });
        incomeList.setOnLoadListener(new RefreshListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Load-more keeps the current cursor so the next page follows the last loaded
                // record.
                isIncomeRefreshing = false;
                loadIncome(false);
            }
        });

        expenseList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                expenseCursor = "";
                isExpenseRefreshing = true;
                loadExpense(false);
            }
        });
        expenseList.setOnLoadListener(new RefreshListView.OnLoadListener() {
            @Override
            public void onLoad() {
                isExpenseRefreshing = false;
                loadExpense(false);
            }
        });

        cashButton.setOnClickListener(this);
        incomeTab.setOnClickListener(this);
        expenseTab.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == cashButton) {
            // Withdrawal is offered only for a non-empty balance above zero: "12.50" opens the
            // cash screen with request code 100, while "0.00" or an empty balance shows a toast.
            if (!TextUtils.isEmpty(cashBalance) && Float.valueOf(cashBalance) > 0) {
                Intent intent = new Intent(PaymentHistoryActivity.this, CashActivity.class);
                startActivityForResult(intent, 100);
            } else
                showToast(R.string.cash_money_null);

        } else if (v == incomeTab) {
            incomeTab.setSelected(true);
            expenseTab.setSelected(false);
            incomeLayout.setVisibility(View.VISIBLE);
            expenseLayout.setVisibility(View.GONE);
            // Tabs load lazily: a tab fetches its first page only while its adapter holds no rows,
            // so switching back and forth does not refetch.
            if (incomeAdapter.isEmpty())
                loadIncome(true);

        } else if (v == expenseTab){
            expenseTab.setSelected(true);
            incomeTab.setSelected(false);
            incomeLayout.setVisibility(View.GONE);
            expenseLayout.setVisibility(View.VISIBLE);
            if (expenseAdapter.isEmpty())
                loadExpense(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 提现页刷新
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // If the expense list was empty, this click already starts a first-page load, so the
            // explicit reload below runs only when rows already exist.
            expenseTab.performClick();
            if (!expenseAdapter.isEmpty()) {
                expenseCursor = "";
                isExpenseRefreshing = true;
                loadExpense(true);
            }
        }
    }

    /**
     * Fetches one income page starting after incomeCursor; isFirst goes to executeWithProgress and
     * is true only for the initial or tab-triggered load, false for pull-to-refresh and load-more.
     */
    private void loadIncome(boolean isFirst) {
        IncomeOrderRequest request = new IncomeOrderRequest(this);
        request.setParams(incomeCursor);
        request.setCallback(new ApiRequest.ResultCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(String resultCode, String result, Map<String, Object> data) {
                if (isIncomeRefreshing) {
                    incomeAdapter.clear();
                    isIncomeRefreshing = false;
                }

                // Balance and avatar arrive with every page, so each load also refreshes the
                // header views.
                cashBalance = String.valueOf(data.get("docAccount"));
                amountView.setText(cashBalance);

                Object iconUrl = data.get("headSculpture");
                // The avatar path is built from the returned headSculpture value and the stored
                // userId, with the default doctor drawable as fallback.
                String avatarPath = getPrefs().getDownloadUrl(iconUrl.toString(),
                                getPrefs().getString("userId"), 1);
                BitmapUtils.loadImageWithDefault(avatarView, avatarPath,
                                R.drawable.yb_default_doctor);

                List<IncomeRecord> orderList = (List<IncomeRecord>) data.get("orderList");
                incomeList.setResultSize(orderList.size());
                incomeAdapter.addAll(orderList);
                // An empty page leaves the cursor unchanged, so a later load-more asks for the
                // same position again.
                if (!orderList.isEmpty()) {
                    incomeCursor = orderList.get(orderList.size() - 1).getId();
                }
            }

            @Override
            public void onError(String resultCode, String msg, int requestResult) {
                showToast(msg);
            }
        });
        request.setOnPostRequestListener(new ApiRequest.OnPostRequestListener() {
            @Override
            public void onRequestFinished() {
                // Both indicators are stopped because the listener does not know whether a refresh
                // or a load-more started the request.
                incomeList.finishRefresh();
                incomeList.finishLoad();
            }
        });
        request.executeWithProgress(isFirst);
    }

    /**
     * Mirrors loadIncome for the expense list, with its own cursor and refreshing flag but writing
     * to the same balance and avatar views.
     */
    private void loadExpense(boolean isFirst) {
        PayOrderRequest request = new PayOrderRequest(this);
        request.setParams(expenseCursor);
        request.setCallback(new ApiRequest.ResultCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(String resultCode, String result, Map<String, Object> data) {
                if (isExpenseRefreshing) {
                    expenseAdapter.clear();
                    isExpenseRefreshing = false;
                }

                cashBalance = String.valueOf(data.get("docAccount"));
                amountView.setText(cashBalance);
                Object iconUrl = data.get("headSculpture");
                String avatarPath = getPrefs().getDownloadUrl(iconUrl.toString(),
                        getPrefs().getString("userId"), 1);
                BitmapUtils.loadImageWithDefault(avatarView, avatarPath,
                        R.drawable.yb_default_doctor);

                List<IncomeRecord> orderList = (List<IncomeRecord>) data.get("orderList");
                expenseAdapter.addAll(orderList);
                expenseList.setResultSize(orderList.size());
                if (!orderList.isEmpty()) {
                    expenseCursor = orderList.get(orderList.size() - 1).getId();
                }
            }

            @Override
            public void onError(String resultCode, String msg, int requestResult) {
                showToast(msg);
            }
        });
        request.setOnPostRequestListener(new ApiRequest.OnPostRequestListener() {
            @Override
            public void onRequestFinished() {
                expenseList.finishRefresh();
                expenseList.finishLoad();
            }
        });
        request.executeWithProgress(isFirst);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_payment_history;
    }
}
