/*
 * Lists department categories, each with a first-level name and an optional second-level name. The
 * row at position 0 is also marked with the first-practice label, so the order of items added to
 * the adapter decides which entry carries that label.
 */
package com.zenvator.doctor.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenvator.autolayout.utils.AutoLayoutHelper;
import com.zenvator.doctor.R;
import com.zenvator.doctor.bean.DepartmentCategory;

public class PracticeOrgAdapter extends ArrayAdapter<DepartmentCategory> {

    private LayoutInflater inflater;

    public PracticeOrgAdapter(Context context) {
        super(context, R.layout.item_practice_org);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder hodler;

        View contentView = convertView;
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.item_practice_org, parent, false);
            hodler = new ViewHolder();
            hodler.oneLevelNameText = (TextView) contentView.findViewById(R.id.tvOneLevelName);
            hodler.secLevelNameText = (TextView) contentView.findViewById(R.id.tvSecLevelName);
            hodler.firstPracticeText = (TextView) contentView.findViewById(R.id.tvFirstPractice);

            contentView.setTag(hodler);
            AutoLayoutHelper.autoSize(contentView);
        } else {
            hodler = (ViewHolder) contentView.getTag();
        }

        DepartmentCategory item = getItem(position);
        hodler.oneLevelNameText.setText(item.getOneLevelName());
        // A null or empty second-level name hides its view. The other branch sets the view VISIBLE
        // again, because recycled rows may arrive hidden.
        if (TextUtils.isEmpty(item.getSecLevelName())) {
            hodler.secLevelNameText.setVisibility(View.GONE);
        } else {
            hodler.secLevelNameText.setVisibility(View.VISIBLE);
            hodler.secLevelNameText.setText(item.getSecLevelName());
        }
        // Only position 0 shows the label. Every other row hides it explicitly so a recycled first
        // row does not carry the label down the list.
        if (position == 0) hodler.firstPracticeText.setVisibility(View.VISIBLE);
        else hodler.firstPracticeText.setVisibility(View.GONE);

        return contentView;
    }

    private class ViewHolder {
        TextView oneLevelNameText;
        TextView secLevelNameText;
        TextView firstPracticeText;
    }
}
