/*
 * Lists disease classifications with a checkbox each, reading the checked state from a static map
 * keyed by classification id. The map is shared by all instances, replaced with an empty one by
 * each constructor, and exposed through getCheckedStates and setCheckedStates so outside code can
 * record choices. Tapping a row changes neither the map nor the box here; it passes the row's
 * checkbox and item to the click callback.
 */
package com.zenvator.education.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvator.education.R;
import com.zenvator.education.model.SelectionSet.Icd;
import com.zenvator.widget.ItemClickCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 疾病分类适配器
 */

public class IllnessClassifyAdapter extends ArrayAdapter<Icd> {
    private LayoutInflater inflater;
    /**
     * Maps an Icd id to whether it is ticked. Being static, the map outlives any single adapter
     * instance until the next constructor call replaces it.
     */
    private static Map<String, Boolean> checkedStates;
    private ItemClickCallback<Icd> itemClickListener;

    public IllnessClassifyAdapter(Context context,
                                  ItemClickCallback<Icd> itemClickListener) {
        super(context, R.layout.edu_activity_search_ill_classify_listview_item);
        this.inflater = LayoutInflater.from(context);
        this.itemClickListener = itemClickListener;
        this.checkedStates = new HashMap<>();
    }

    public static Map<String, Boolean> getCheckedStates() {
        return checkedStates;
    }

    /**
     * Replacing the map only affects rows bound afterwards; visible rows keep their boxes until
     * the list redraws.
     */
    public static void setCheckedStates(Map<String, Boolean> states) {
         IllnessClassifyAdapter.checkedStates = states;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IllnessViewHolder holder;
        if (convertView == null) {
            holder = new IllnessViewHolder();
            convertView = inflater.inflate(R.layout.edu_activity_search_ill_classify_listview_item, parent, false);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_ill_name);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_ill_state);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item);
            convertView.setTag(holder);
        } else {
            holder = (IllnessViewHolder) convertView.getTag();
        }
        bindItem(holder, getItem(position));
        return convertView;
    }

    private void bindItem(final IllnessViewHolder holder, final Icd item) {
        holder.nameText.setText(item.getIcdName());

        // Ids missing from the map show as unchecked, which also clears a tick left on a recycled
        // row.
        if (checkedStates.containsKey(item.getIcdId())) {
            holder.checkBox.setChecked(checkedStates.get(item.getIcdId()));
        } else {
            holder.checkBox.setChecked(false);
        }

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The checkbox, not the tapped layout, is passed as the view, so the callback
                    // can read or toggle it directly.
                    itemClickListener.onItemClick(holder.checkBox, item);
                }
            }
        });
    }

    class IllnessViewHolder {
        TextView nameText;
        CheckBox checkBox;
        RelativeLayout itemLayout;
    }
}
