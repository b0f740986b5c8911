/*
 * Renders each of the 21 week cells from a Character item. getView reuses or inflates the cell
 * view. A '1' shows the period title for the cell's row on the selected colour, and any other item
 * shows a blank cell on white.
 */
package com.zenvator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenvator.doctor.R;

/**
 * A doctor's outpatient week as a 7-column grid: 21 cells, the mornings of Monday to Sunday,
 * then the afternoons, then the nights; a cell with '1' shows its period.
 */
public class ScheduleGridAdapter extends ArrayAdapter<Character> {
    /**
     * Period titles indexed by row, read once from resources in the constructor.
     */
    private final String[] titles;

    public ScheduleGridAdapter(Context context) {
        super(context, R.layout.item_doctor_schedule);
        titles = context.getResources().getStringArray(R.array.yb_schedule_title);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_doctor_schedule, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.tv_schedule);
        // Calling equals on the constant also handles a null item, which counts as off.
        boolean on = Character.valueOf('1').equals(getItem(position));
        // The row is position / 7, so position 9 is row 1 and shows titles[1]; the modulo keeps
        // the index inside titles, which must not be empty when a cell is on.
        text.setText(on ? titles[(position / 7) % titles.length] : "");
        // Both text and colour are set on every call, so a reused view keeps nothing from the cell
        // it showed before.
        text.setBackgroundColor(getContext().getResources().getColor(on ? R.color.yb_schedule_selected : R.color.yb_white));
        return convertView;
    }
}
