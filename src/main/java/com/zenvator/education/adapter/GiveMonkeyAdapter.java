/*
 * Shows reward amounts as a grid of check boxes. Each box is checked when its string is in the
 * static selectedItems list. A click is only forwarded to the callback; this adapter never changes
 * the selection itself, so a caller must update the list and refresh the grid.
 */
package com.zenvator.education.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zenvator.education.R;
import com.zenvator.widget.ItemClickCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Intro: 打赏
 */

public class GiveMonkeyAdapter extends ArrayAdapter<String> {

    private LayoutInflater inflater;
    private ItemClickCallback<String> clickListener;
    /**
     * Static, so one list is shared by every instance. Each constructor call replaces it with an
     * empty list, which clears the selection for any adapter already on screen.
     */
    private static List<String> selectedItems;

    public GiveMonkeyAdapter(Context context, ItemClickCallback<String> callback) {
        super(context, R.layout.edu_activity_give_monkey_gridview_item);
        inflater = LayoutInflater.from(context);
        clickListener = callback;
        selectedItems = new ArrayList<>();
    }

    public static List<String> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Replaces the shared list. The new selection appears only when rows are bound again.
     */
    public static void setSelectedItems(List<String> selectedItems) {
        GiveMonkeyAdapter.selectedItems = selectedItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GiveMonkeyHolder holder;
        View view = convertView;
        if (view == null) {
            holder = new GiveMonkeyHolder();
            view = inflater.inflate(R.layout.edu_activity_give_monkey_gridview_item, parent, false);
            holder.checkBox = (AppCompatCheckBox)view.findViewById(R.id.tv_money_text);
            view.setTag(holder);
        } else {
            holder = (GiveMonkeyHolder)view.getTag();
        }
        final String value = getItem(position);
        bindView(holder, value);
        return view;
    }

    private void bindView(GiveMonkeyHolder holder, final String value) {
        holder.checkBox.setText(value);
        // Matching uses String.equals, so an amount is checked when an equal string is in the
        // list. Both branches set the state, so recycled boxes are always overwritten.
        if( selectedItems.contains(value)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        // Rebound on every call so the callback receives the amount this row shows now.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) clickListener.onItemClick(v, value);
            }
        });
    }

    class GiveMonkeyHolder {
        // 金额
        AppCompatCheckBox checkBox;
    }

}
