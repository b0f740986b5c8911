/*
 * A list adapter that shows consultation records, one row per ConsultRecord held by the
 * ArrayAdapter. Rows are recycled through a ViewHolder stored in each view's tag. A row shows the
 * formatted end time, the doctor name, the suggestion text and the status. The suggestion falls
 * back to a string resource when it is empty.
 */
package com.zenvator.doctor.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvator.autolayout.utils.AutoLayoutHelper;
import com.zenvator.doctor.R;
import com.zenvator.doctor.bean.ConsultRecord;
import com.zenvator.image.DateUtils;

/**
 * <B>说明：</B><br>
 * 医嘱详情
 */
public final class ConsultAdviceAdapter extends ArrayAdapter<ConsultRecord> {

    private LayoutInflater inflater;

    /**
     * The layout id given to super matters only to ArrayAdapter's default getView, which is
     * overridden here. The inflater is cached once for all rows.
     */
    public ConsultAdviceAdapter(Context context) {
        super(context, R.layout.item_consult_advice);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A fresh row is inflated and its views are looked up once. A recycled row gets its holder
        // back from the tag instead.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_consult_advice, parent, false);
            viewHolder.layoutAdvisoryOpinion = (LinearLayout) convertView.findViewById(R.id.layoutAdvisoryOponion);
            viewHolder.layoutAdvisoryType = (LinearLayout) convertView.findViewById(R.id.layoutAdvisoryType);
            viewHolder.layoutSynthesizeOpinion = (LinearLayout) convertView.findViewById(R.id.layoutSynthesizeOpinion);
            viewHolder.tvElectronicMedicalType = (TextView) convertView.findViewById(R.id.tvElectronicMedicalType);
            viewHolder.tvElectronicMedicalTime = (TextView) convertView.findViewById(R.id.tvElectronicMedicalTime);
            viewHolder.tvElectronicMedicalName = (TextView) convertView.findViewById(R.id.tvElectronicMedicalName);
            viewHolder.tvElectronicMedicalText = (TextView) convertView.findViewById(R.id.tvElectronicMedicalText);
            convertView.setTag(viewHolder);
            // Auto-sizing runs only on newly inflated rows; recycled rows were already scaled when
            // they were created.
            AutoLayoutHelper.autoSize(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every field is set on every call, so a recycled row never keeps text from the record it
        // showed before.
        ConsultRecord item = getItem(position);
        viewHolder.tvElectronicMedicalTime.setText(DateUtils.formatDate(item.getEndTime()));
        viewHolder.tvElectronicMedicalName.setText(item.getDoctorName());
        // A null or empty suggestion shows the yb_wu string instead of a blank field.
        viewHolder.tvElectronicMedicalText.setText(TextUtils.isEmpty(item.getSuggestion()) ? getContext().getString(R.string.yb_wu) : item.getSuggestion());
        // The record's status string goes into the type text view.
        viewHolder.tvElectronicMedicalType.setText(item.getStatus());
        return convertView;
    }

    /**
     * Caches the row's child views so that findViewById runs only when a row is inflated.
     */
    private class ViewHolder {
        LinearLayout layoutAdvisoryType;//会诊类型布局
        LinearLayout layoutAdvisoryOpinion;//医嘱布局
        LinearLayout layoutSynthesizeOpinion;//综合意见布局
        TextView tvElectronicMedicalType;
        TextView tvElectronicMedicalTime;
        TextView tvElectronicMedicalName;
        TextView tvElectronicMedicalText;
    }
}
