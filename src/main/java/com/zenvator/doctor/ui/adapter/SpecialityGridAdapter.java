/*
 * A grid adapter that shows the ICD name of each IcdBean in a single text view. A ViewHolder
 * stored in the view's tag lets recycled cells skip findViewById.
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
import com.zenvator.doctor.bean.IcdBean;

/**
 * <B>说明：</B><br>
 * 添加擅长的GridAdapter
 */
public class SpecialityGridAdapter extends ArrayAdapter<IcdBean> {

	private LayoutInflater inflater;

	public SpecialityGridAdapter(Context context) {
		super(context, R.layout.add_speciality_grid_item);
		inflater = LayoutInflater.from(context);
	}

	/**
	 * New cells are inflated and auto-sized once. Recycled cells only get their text replaced for
	 * the bean at this position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.add_speciality_grid_item, parent, false);
			viewHolder.tvIcdName = (TextView) convertView.findViewById(R.id.tvAddSpecialityGridItem);
			convertView.setTag(viewHolder);
			AutoLayoutHelper.autoSize(convertView);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The bean's ICD name is set on every call, so a recycled cell never keeps the text of the
		// item it showed before.
		IcdBean bean = getItem(position);
		viewHolder.tvIcdName.setText(bean.getIcdName());
		return convertView;
	}

	private class ViewHolder {
		TextView tvIcdName;
	}

}
