/*
 * Shows one cell per Character item. A '1' fills the cell with a title from the yb_schedule_title
 * array and the selected color; any other character leaves it blank and white.
 */
package com.zenvator.doctor.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenvator.autolayout.utils.AutoLayoutHelper;
import com.zenvator.doctor.R;

public class ScheduleAdapter extends ArrayAdapter<Character> {
	private LayoutInflater inflater;
	private String[] scheduleTitles;

	public ScheduleAdapter(Context context) {
		super(context, R.layout.item_doctor_schedule);
		inflater = LayoutInflater.from(context);
		// Titles are loaded once here, and getView indexes them by position modulo 3: for example,
		// position 7 reads entry 1.
		scheduleTitles = context.getResources().getStringArray(R.array.yb_schedule_title);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScheduleHolder holder;
		if (convertView == null) {
			holder = new ScheduleHolder();
			convertView = inflater.inflate(R.layout.item_doctor_schedule, parent, false);
			holder.scheduleText = (TextView) convertView.findViewById(R.id.tv_schedule);
			convertView.setTag(holder);
			AutoLayoutHelper.autoSize(convertView);
		} else {
			holder = (ScheduleHolder) convertView.getTag();
		}

		Character schedule = getItem(position);
		if (schedule.equals('1')) {
			holder.scheduleText.setText(scheduleTitles[position % 3]);
			holder.scheduleText.setBackgroundColor(getContext().getResources().getColor(R.color.yb_schedule_selected));
		} else {
			holder.scheduleText.setText("");
			holder.scheduleText.setBackgroundColor(getContext().getResources().getColor(R.color.yb_white));
		}

		return convertView;
	}

	public class ScheduleHolder {
		public TextView scheduleText;
	}
}
