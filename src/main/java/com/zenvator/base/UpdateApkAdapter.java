/*
 * Shows each update-note string as a non-clickable row in the UpdateApkActivity list, reusing rows
 * through a ViewHolder stored in the view's tag.
 */
package com.zenvator.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenvator.autolayout.utils.AutoLayoutHelper;
import com.zenvator.library.R;

public class UpdateApkAdapter extends ArrayAdapter<String> {
	private LayoutInflater inflater;

	public UpdateApkAdapter(Context context) {
		super(context, R.layout.item_updateapk_lv);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated, tagged with its holder and auto-sized only once. Recycled rows
		// only get their text replaced.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_updateapk_lv, parent, false);
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.tvUpdateApkItem);
			convertView.setTag(viewHolder);
			AutoLayoutHelper.autoSize(convertView);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String label = getItem(position);
		viewHolder.titleView.setText(label);
		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	class ViewHolder {
		TextView titleView;
	}
}
