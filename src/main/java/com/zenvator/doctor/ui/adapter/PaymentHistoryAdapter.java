/*
 * Lists payment and income records, showing service type, service name, amount, creation date and
 * balance status. A constructor flag picks which amount field every row shows. Only records marked
 * as having details get a click listener and a selector background, and taps on them go to the
 * OnViewItemClickListener with the row position.
 */
package com.zenvator.doctor.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvator.autolayout.utils.AutoLayoutHelper;
import com.zenvator.doctor.R;
import com.zenvator.doctor.bean.IncomeRecord;
import com.zenvator.image.DateUtils;
import com.zenvator.widget.OnViewItemClickListener;

/**
 * 收款支付订单列表
 *
 */
public class PaymentHistoryAdapter extends ArrayAdapter<IncomeRecord> {
    private LayoutInflater inflater;
    private OnViewItemClickListener listener;
    /**
     * Fixed at construction. When true, every row shows getPaidAmount; when false, every row shows
     * getTotalView.
     */
    private boolean showPaidAmount;

    public PaymentHistoryAdapter(Context context, boolean showPaidAmount, OnViewItemClickListener listener) {
        super(context, R.layout.item_payment_history);
        this.showPaidAmount = showPaidAmount;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View contentView = convertView;

        if (convertView == null) {
            holder = new ViewHolder();
            contentView = inflater.inflate(R.layout.item_payment_history, parent, false);
            holder.container = (LinearLayout) contentView.findViewById(R.id.ll_pay);
            holder.nameText = (TextView) contentView.findViewById(R.id.tv_pay_name);
            holder.totalText = (TextView) contentView.findViewById(R.id.tv_pay_total);
            holder.dateText = (TextView) contentView.findViewById(R.id.tv_pay_date);
            holder.descText = (TextView) contentView.findViewById(R.id.tv_pay_desc);
            holder.stateText = (TextView) contentView.findViewById(R.id.tv_pay_state);

            contentView.setTag(holder);
            AutoLayoutHelper.autoSize(contentView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        IncomeRecord item = getItem(position);
        holder.totalText.setText(showPaidAmount ? item.getPaidAmount() : item.getTotalView());
        holder.nameText.setText(item.getServiceTypeName());
        holder.descText.setText(item.getServiceName());
        // createTime is formatted by DateUtils.formatDate before display.
        holder.dateText.setText(DateUtils.formatDate(item.getCreateTime()));
        holder.stateText.setText(item.getBalanceStatusName());

        // 根据是否能查看详情设置
        String isDetail = item.getIsDetail();
        // Only the exact string "1" enables the detail click and the pressed-state background.
        // Null, empty or any other value falls to the else branch.
        if (!TextUtils.isEmpty(isDetail) && "1".equals(isDetail)) {
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onViewItemClick(v, position);
                }
            });
            holder.container.setBackgroundResource(R.drawable.yb_white_bg_list_selector);
        } else {
            // The listener and the background are both reset here, because a recycled row may
            // still carry the clickable state of a detail row.
            holder.container.setOnClickListener(null);
            holder.container.setBackgroundColor(Color.WHITE);
        }

        return contentView;
    }

    private class ViewHolder {
        LinearLayout container;
        TextView nameText;
        TextView totalText;
        TextView dateText;
        TextView descText;
        TextView stateText;
    }
}
