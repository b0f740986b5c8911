/*
 * Shows push messages from an ArrayAdapter as rows of relative time, sender name and message text,
 * reusing rows through a holder stored in the view tag.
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
import com.zenvator.doctor.bean.PushMessage;
import com.zenvator.image.DateUtils;

/**
 * @ClassName: PushMessageAdapter
 * @Description: 推送Adapter
 */
public class PushMessageAdapter extends ArrayAdapter<PushMessage> {

    private LayoutInflater inflater;

    public PushMessageAdapter(Context context) {
        super(context, R.layout.item_my_push);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PushMessageViewHolder viewHolder;
        View view = convertView;
        if (view == null) {
            viewHolder = new PushMessageViewHolder();
            view = inflater.inflate(R.layout.item_my_push, parent, false);
            viewHolder.timeView = (TextView) view.findViewById(R.id.tv_push_time);
            viewHolder.nameView = (TextView) view.findViewById(R.id.tv_push_name);
            viewHolder.contentView = (TextView) view.findViewById(R.id.tv_push_content);
            view.setTag(viewHolder);
            // Scaling runs once, when the row is first inflated.
            AutoLayoutHelper.autoSize(view);
        } else {
            viewHolder = (PushMessageViewHolder) view.getTag();
        }
        PushMessage item = getItem(position);
        String timeStr = item.getTime();
        // An empty or null time leaves the time view untouched, so a recycled row still shows the
        // time of the message it held before.
        if (!TextUtils.isEmpty(timeStr)) {
            // DateUtils.formatRelative turns the stored time string into the displayed text, with
            // false passed as its second argument.
            String timeValue = DateUtils.formatRelative(timeStr, false);
            viewHolder.timeView.setText(timeValue);
        }
        viewHolder.nameView.setText(item.getName());
        viewHolder.contentView.setText(item.getMessage());

        return view;
    }

    /**
     * Holds the three text views so findViewById runs once per row.
     */
    private class PushMessageViewHolder {
        TextView timeView;
        TextView nameView;
        TextView contentView;
    }

}
