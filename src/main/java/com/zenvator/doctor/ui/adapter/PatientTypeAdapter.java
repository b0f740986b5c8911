/*
 * Lists patient groups from an ArrayAdapter, each row showing the group's tag name and its member
 * count with a unit suffix. Rows are recycled through a holder kept in the view tag.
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
import com.zenvator.doctor.bean.PatientGroup;

public class PatientTypeAdapter extends ArrayAdapter<PatientGroup> {

    private LayoutInflater inflater;

    public PatientTypeAdapter(Context context) {
        super(context, R.layout.item_patient_type);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PatientTypeViewHolder holder;
        View view = convertView;
        if (view == null) {
            holder = new PatientTypeViewHolder();
            view = inflater.inflate(R.layout.item_patient_type, parent, false);
            holder.tagNameView = (TextView) view.findViewById(R.id.tvTagName);
            holder.numberView = (TextView) view.findViewById(R.id.tvNumber);
            view.setTag(holder);
            // Only newly inflated rows are scaled; recycled rows keep their sizes.
            AutoLayoutHelper.autoSize(view);
        } else {
            holder = (PatientTypeViewHolder) view.getTag();
        }

        PatientGroup item = getItem(position);
        holder.tagNameView.setText(item.getTagName());
        // Count and unit are joined with no separator; for example, number 12 becomes 12 followed
        // directly by the yb_person string.
        holder.numberView.setText(String.valueOf(item.getNumber()) + getContext().getString(R.string.yb_person));

        return view;
    }

    /**
     * Holds the two text views so findViewById runs once per row.
     */
    private class PatientTypeViewHolder {
        TextView tagNameView;
        TextView numberView;
    }

}
