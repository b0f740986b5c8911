/*
 * Shows health records from an ArrayAdapter as rows of check date, file name and hospital name.
 * getView inflates a row only when no recycled view is offered and caches its text views in a
 * holder stored as the row's tag. It then fills them from getItem.
 */
package com.zenvator.doctor.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenvator.autolayout.utils.AutoLayoutHelper;
import com.zenvator.doctor.R;
import com.zenvator.doctor.bean.HealthRecord;
import com.zenvator.image.DateUtils;

/**
 * @ClassName: MedicalRecordAdapter
 * @Description: 电子病历列表Adapter
 */
public class MedicalRecordAdapter extends ArrayAdapter<HealthRecord> {

    private LayoutInflater inflater;

    public MedicalRecordAdapter(Context context) {
        super(context, R.layout.item_medical_record);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MedicalRecordViewHolder holder;
        View view = convertView;
        if (view == null) {
            holder = new MedicalRecordViewHolder();
            view = inflater.inflate(R.layout.item_medical_record, parent, false);
            holder.timeView = (TextView) view.findViewById(R.id.tv_time);
            holder.nameView = (TextView) view.findViewById(R.id.tv_name);
            holder.hospitalView = (TextView) view.findViewById(R.id.tv_hospital);
            view.setTag(holder);
            // Runs only on newly inflated rows; recycled rows keep the sizes it set.
            AutoLayoutHelper.autoSize(view);
        } else {
            holder = (MedicalRecordViewHolder) view.getTag();
        }

        HealthRecord item = getItem(position);
        // The check time goes through DateUtils.formatDate before it reaches the row.
        holder.timeView.setText(DateUtils.formatDate(item.getCheckTime()));
        holder.nameView.setText(item.getFileName());
        holder.hospitalView.setText(item.getHospitalName());

        return view;
    }

    /**
     * Holds the three text views so findViewById runs once per row.
     */
    private class MedicalRecordViewHolder {
        TextView timeView;
        TextView nameView;
        TextView hospitalView;
    }

}
