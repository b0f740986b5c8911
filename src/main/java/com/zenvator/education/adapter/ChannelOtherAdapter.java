/*
 * RecyclerView adapter for channel columns shown as bottom text cells, sized by GBK byte length
 * the same way as ChannelAdapter. Clicks go to the ItemClickListener with the position captured
 * when the row was bound.
 */
package com.zenvator.education.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvator.education.R;
import com.zenvator.education.listener.ItemClickListener;
import com.zenvator.education.model.ChannelColumn;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class ChannelOtherAdapter extends RecyclerView.Adapter<BottomTextHolder> {

    private List<ChannelColumn> columns;
    LayoutInflater inflater;
    Context context;
    public ItemClickListener listener;

    @Override
    public void onBindViewHolder(BottomTextHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public BottomTextHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public void SetOnClikListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the list without notifying the view.
     */
    public void setColumns(List<ChannelColumn> columns) {
        this.columns = columns;
    }

    public ChannelOtherAdapter(Context context, List<ChannelColumn> columns) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.columns = columns;
    }

    public BottomTextHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.edu_channelother, parent, false);
        BottomTextHolder holder = new BottomTextHolder(v);

        return holder;
    }

    public void bindItem(BottomTextHolder holder, final int position) {
        // The ISO-8859-1 string has one char per GBK byte, so 12 bytes give size 13, 10 give 15,
        // and any other count gives 17.
        String name = columns.get(position).getColumnName();
        try {
            name = new String(name.getBytes("GBK"), "iso-8859-1");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        if (name.length() == 12) {
            holder.bottomText.setTextSize(13);
        } else if (name.length() == 10) {
            holder.bottomText.setTextSize(15);
        } else {
            holder.bottomText.setTextSize(17);
        }

        holder.bottomText.setText(columns.get(position).getColumnName());
        // Attached only if a listener was set before binding; the handler reports the position
        // from bind time, not the holder's current position.
        if (listener != null) {
            holder.bottomText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChannelOtherAdapter.this.listener.onItemClick(v, position);
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return columns.size();
    }
}
