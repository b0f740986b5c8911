/*
 * Binds each DoctorApproval in the adapter's list to a row showing the doctor's name and approval
 * text. A row layout is inflated only when the list has no recycled view to offer. Its two text
 * views are looked up once, kept in a holder set as the view's tag, and reused on later calls.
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
import com.zenvator.doctor.bean.DoctorApproval;

public class ApprovalAdapter extends ArrayAdapter<DoctorApproval>{
	
	private LayoutInflater inflater;
	
	public ApprovalAdapter(Context context) {
		super(context, R.layout.item_health_record_approva);
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ApprovalHolder holder;
		// A null convertView means no row is being recycled, so a new one is built and scaled once
		// by AutoLayoutHelper.
		if (convertView == null) {
			holder = new ApprovalHolder();
			convertView = inflater.inflate(R.layout.item_health_record_approva, parent, false);
			holder.doctorName = (TextView) convertView.findViewById(R.id.tv_doctor_name);
			holder.approvalText = (TextView) convertView.findViewById(R.id.tv_doctor_approva);
			convertView.setTag(holder);
			AutoLayoutHelper.autoSize(convertView);
		} else {
			holder = (ApprovalHolder) convertView.getTag();
		}

		DoctorApproval approval = getItem(position);
		holder.doctorName.setText(approval.getDoctorName());
		holder.approvalText.setText(approval.getApprovaContent());
		return convertView;
	}

	private class ApprovalHolder {
		TextView doctorName;
		TextView approvalText;
	}
}
