/*
 * Holds the single text view of a channel cell, looked up once at construction, which
 * ChannelAdapter sizes, fills and wires for clicks.
 */
package com.zenvator.education.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenvator.education.R;

public class SingleTextViewHolder extends RecyclerView.ViewHolder {

    TextView titleView;
    private boolean selected = false;

    public SingleTextViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.tv_single);
    }
}
