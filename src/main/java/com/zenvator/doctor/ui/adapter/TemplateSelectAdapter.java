/*
 * Shows template texts as a numbered list for picking a template, using the item_template_select
 * layout and its own text view id. Each entry is prefixed with its one-based position.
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
import com.zenvator.doctor.bean.TemplateItem;

/**
 * 模版选择
 *
 */

public class TemplateSelectAdapter extends ArrayAdapter<TemplateItem> {

    private LayoutInflater inflater;

    public TemplateSelectAdapter(Context context) {
        super(context, R.layout.item_template_select);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View contentView = convertView;

        if (convertView == null) {
            holder = new ViewHolder();
            contentView = inflater.inflate(R.layout.item_template_select, parent, false);
            holder.contentText = (TextView) contentView.findViewById(R.id.tvItemTemplateContent);

            contentView.setTag(holder);
            AutoLayoutHelper.autoSize(contentView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TemplateItem item = getItem(position);
        String contentStr = item.getContent();
        if (TextUtils.isEmpty(contentStr)) contentStr = "";
        // The number is position plus one, so the third row with content "xyz" shows "3.xyz". A
        // null or empty content is replaced by "" so the row shows just "3.".
        holder.contentText.setText((position + 1) + "." + contentStr);

        return contentView;
    }

    private class ViewHolder {
        TextView contentText;
    }
}
