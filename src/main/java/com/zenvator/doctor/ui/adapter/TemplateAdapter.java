/*
 * Shows template texts as a numbered list, prefixing each entry with its one-based position, and
 * reuses recycled rows through a tag-stored holder.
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

public class TemplateAdapter extends ArrayAdapter<TemplateItem> {

    private LayoutInflater inflater;

    public TemplateAdapter(Context context) {
        super(context, R.layout.item_template);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View contentView = convertView;

        if (convertView == null) {
            holder = new ViewHolder();
            contentView = inflater.inflate(R.layout.item_template, parent, false);
            holder.contentText = (TextView) contentView.findViewById(R.id.tv_content);

            contentView.setTag(holder);
            AutoLayoutHelper.autoSize(contentView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TemplateItem item = getItem(position);
        String contentStr = item.getContent();
        if (TextUtils.isEmpty(contentStr)) contentStr = "";
        // Numbering comes from the list position, not the item. Position 0 with content "abc"
        // shows "1.abc", and null or empty content shows "1.", so numbers shift whenever items are
        // inserted or removed.
        holder.contentText.setText((position + 1) + "." + contentStr);

        return contentView;
    }

    private class ViewHolder {
        TextView contentText;
    }
}
