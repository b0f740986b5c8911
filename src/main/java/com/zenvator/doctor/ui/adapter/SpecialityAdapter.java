/*
 * Shows the ICD name of each IcdBean in a CheckedTextView row, reusing recycled rows through a
 * tag-stored holder.
 */
package com.zenvator.doctor.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.zenvator.autolayout.utils.AutoLayoutHelper;
import com.zenvator.doctor.R;
import com.zenvator.doctor.bean.IcdBean;

public class SpecialityAdapter extends ArrayAdapter<IcdBean> {

    private LayoutInflater inflater;

    public SpecialityAdapter(Context context) {
        super(context, R.layout.item_search_speciality);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View contentView = convertView;

        if (convertView == null) {
            contentView = inflater.inflate(R.layout.item_search_speciality, parent, false);
            holder = new ViewHolder();
            holder.titleView = (CheckedTextView) contentView.findViewById(R.id.tvSpecialityTitle);

            contentView.setTag(holder);
            AutoLayoutHelper.autoSize(contentView);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }
        // Only the text is set here. The checked state of the CheckedTextView is not touched by
        // this adapter.
        holder.titleView.setText(getItem(position).getIcdName());

        return contentView;
    }

    private class ViewHolder {
        CheckedTextView titleView;
    }
}
