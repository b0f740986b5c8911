/*
 * Renders each DoctorInfo as a row with avatar, name, title, hospital, room and the text from
 * getDocExports. New rows are inflated only when no view is recycled, with their views cached in a
 * holder kept as the tag. Every call then rewrites each field, so a reused row is refilled with
 * the current doctor's data.
 */
package com.zenvator.doctor.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvator.autolayout.utils.AutoLayoutHelper;
import com.zenvator.config.UserConfig;
import com.zenvator.doctor.R;
import com.zenvator.doctor.bean.DoctorInfo;
import com.zenvator.image.BitmapUtils;

public class DoctorAdapter extends ArrayAdapter<DoctorInfo> {
	private LayoutInflater inflater;
	/**
	 * Shared UserConfig instance, used here only to build each avatar's download address.
	 */
	private UserConfig urlHelper;
	
	public DoctorAdapter(Context context) {
		super(context, R.layout.item_doctor);
		inflater = LayoutInflater.from(context);
		urlHelper = UserConfig.getInstance();
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DoctorHolder holder;
		if (convertView == null) {
			holder = new DoctorHolder();
			convertView = inflater.inflate(R.layout.item_doctor, parent, false);
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.hospital = (TextView) convertView.findViewById(R.id.tv_hospital);
			holder.room = (TextView) convertView.findViewById(R.id.tv_room);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.exports = (TextView) convertView.findViewById(R.id.tv_exports);
			convertView.setTag(holder);
			AutoLayoutHelper.autoSize(convertView);
		} else {
			holder = (DoctorHolder) convertView.getTag();
		}

		DoctorInfo doctor = getItem(position);
		holder.name.setText(doctor.getDocName());
		holder.hospital.setText(doctor.getDocHospital());
		holder.title.setText(doctor.getDocTitle());
		String room = doctor.getDocRoomName();
		holder.room.setText(room);
		// Visibility is set in both cases because a recycled row may have been hidden for an
		// earlier doctor with no room; a null or empty room name hides the view.
		holder.room.setVisibility(TextUtils.isEmpty(room) ? View.GONE : View.VISIBLE);
		holder.exports.setText(doctor.getDocExports());
		// The avatar field, the doctor id and the constant 1 go to UserConfig to form this row's
		// image URL.
		String imgUrl = urlHelper.getDownloadUrl(doctor.getAvatar(), doctor.getId(), 1);
		BitmapUtils.loadImageWithDefault(holder.avatar, imgUrl, R.drawable.yb_default_doctor);

		return convertView;
	}
	
	private class DoctorHolder {
		ImageView avatar;
		TextView name;
		TextView hospital;
		TextView room;
		TextView title;
		TextView exports;
	}
}
