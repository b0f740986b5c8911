/*
 * Lists audience entries in a popup. Each row shows the value of one ValueHolder in a text view,
 * and recycled rows reuse a holder kept in the view's tag.
 */
package com.zenvator.education.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenvator.education.R;
import com.zenvator.education.model.ValueHolder;

public class LiveAudienceAdapter extends ArrayAdapter<ValueHolder> {
    private LayoutInflater inflater;

    public LiveAudienceAdapter(Context context) {
        super(context, R.layout.edu_live_pop_audience_item);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LiveAudienceHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the root's layout_ attributes are not turned into
            // layout params at this point.
            convertView = inflater.inflate(R.layout.edu_live_pop_audience_item, null);
            holder = new LiveAudienceHolder();
            holder.container = (FrameLayout) convertView.findViewById(R.id.fl_live_pop);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_live_pop_item);

            convertView.setTag(holder);}
        else {
            holder = (LiveAudienceHolder) convertView.getTag();}


        final ValueHolder item = getItem(position);
        // The text is replaced on every bind, so a recycled row never keeps an earlier entry's
        // value.
        holder.titleView.setText(item.getValue());
        return convertView;
    }

    // 标记控件
    static class LiveAudienceHolder {
        FrameLayout container;
        TextView titleView;
    }
}
