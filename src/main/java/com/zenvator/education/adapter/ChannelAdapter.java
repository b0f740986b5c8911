/*
 * RecyclerView adapter for channel columns shown as single text cells, with drag reordering
 * through moveItem and deletion through removeItem, each notifying the view of the change. Font
 * size depends on the name's GBK byte length. Clicks go to an ItemClickListener with the cell's
 * current position.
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
import java.util.Collections;
import java.util.List;

public class ChannelAdapter extends RecyclerView.Adapter<SingleTextViewHolder> {

    private List<ChannelColumn> columns;
    Context context;
    LayoutInflater inflater;
    public ItemClickListener listener;
    private Boolean enabled = true;

    @Override
    public void onBindViewHolder(SingleTextViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public SingleTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }


    public ChannelAdapter(List<ChannelColumn> columns, Context context) {
        this.columns = columns;
        this.context = context;
        inflater = LayoutInflater.from(context);
        enabled = true;
    }

    public SingleTextViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.edu_channel_item_useview, parent, false);
        SingleTextViewHolder holder = new SingleTextViewHolder(v);

        return holder;
    }


    public void bindItem(SingleTextViewHolder holder, final int position) {

        // Re-encoding the GBK bytes as ISO-8859-1 yields one char per byte, so the length counts
        // GBK bytes: two per Chinese character, one per ASCII character. Six Chinese characters
        // give 12 and size 13, five give 10 and size 15, anything else 17.
        String name3 = columns.get(position).getColumnName();
        try {
            name3 = new String(name3.getBytes("GBK"), "iso-8859-1"); //需要try catch
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (name3.length() == 12) {
            holder.titleView.setTextSize(13);
        } else if (name3.length() == 10) {
            holder.titleView.setTextSize(15);
        } else {
            holder.titleView.setTextSize(17);
        }

        holder.titleView.setText(columns.get(position).getColumnName());
        // The click handler is attached only if a listener is already set when the row binds.
        if (listener != null)
            holder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder's position now: a drag may have moved it since it was bound.
                    ChannelAdapter.this.listener.onItemClick(v, holder.getAdapterPosition());
                }
            });
    }

    /**
     * Moves an item by adjacent swaps, so the items between shift one place. Moving 1 to 3 in
     * [A,B,C,D]: swapping 1 and 2 gives [A,C,B,D], swapping 2 and 3 gives [A,C,D,B].
     */
    public void moveItem(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(columns, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(columns, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Replaces the list without notifying; callers must refresh the view.
     */
    public void setColumns(List<ChannelColumn> columns) {
        this.columns = columns;
    }

    public void SetOnClikListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return columns.size();
    }


    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Removes from the backing list and animates the removal; later positions shift down by one.
     */
    public void removeItem(int position) {
        columns.remove(position);
        notifyItemRemoved(position);
    }
}
