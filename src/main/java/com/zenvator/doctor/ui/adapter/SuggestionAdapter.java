/*
 * Lists suggestions, where each item is a string map holding a doctor name and a suggestion text.
 * Each row has a copy button whose click goes to the OnViewItemClickListener with the button and
 * row position, leaving the caller to look the item up by position.
 */
package com.zenvator.doctor.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zenvator.autolayout.utils.AutoLayoutHelper;
import com.zenvator.doctor.R;
import com.zenvator.widget.OnViewItemClickListener;

import java.util.Map;

/**
 * 建议列表
 *
 */
public class SuggestionAdapter extends ArrayAdapter<Map<String, String>> {
    /**
     * May be null; the click handler checks for this before calling it.
     */
    private OnViewItemClickListener listener;
    private LayoutInflater inflater;

    public SuggestionAdapter(Context context, OnViewItemClickListener listener) {
        super(context, R.layout.item_other_suggestion);
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View contentView = convertView;

        if (convertView == null) {
            holder = new ViewHolder();
            contentView = inflater.inflate(R.layout.item_other_suggestion, parent, false);
            holder.titleText = (TextView) contentView.findViewById(R.id.tv_suggestion_title);
            holder.contentText = (TextView) contentView.findViewById(R.id.tv_suggestion_content);
            holder.copyButton = (Button) contentView.findViewById(R.id.btn_copy);

            contentView.setTag(holder);
            AutoLayoutHelper.autoSize(contentView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Map<String, String> adIntroItem = getItem(position);
        // The keys "doctorName" and "suggestion" must match the maps added to the adapter. Map.get
        // returns null for an absent key.
        holder.titleText.setText(adIntroItem.get("doctorName"));
        String contentStr = adIntroItem.get("suggestion");
        holder.contentText.setText(contentStr);
        // The listener is replaced on each bind so the captured position always matches the item
        // now shown in the recycled row.
        holder.copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onViewItemClick(v, position);
            }
        });

        return contentView;
    }

    private class ViewHolder {
        TextView titleText;
        TextView contentText;
        Button copyButton;
    }
}
