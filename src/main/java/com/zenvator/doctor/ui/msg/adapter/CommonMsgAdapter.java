package com.zenvator.doctor.ui.msg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvator.autolayout.utils.AutoLayoutHelper;
import com.zenvator.doctor.R;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.image.DateUtils;
import com.zenvator.widget.OnViewItemClickListener;

public class CommonMsgAdapter extends ArrayAdapter<MsgBean> {
	private LayoutInflater inflater;
	private OnViewItemClickListener listener;

	public CommonMsgAdapter(Context context, OnViewItemClickListener listener) {
		super(context, R.layout.item_common_msg_content);
		inflater = LayoutInflater.from(context);
		this.listener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CommonMsgHolder holder = null;
		if (null == convertView) {
			holder = new CommonMsgHolder();
			convertView = inflater.inflate(R.layout.item_common_msg_content, parent, false);
			holder.head = convertView.findViewById(R.id.img_head);
			holder.time = convertView.findViewById(R.id.tv_time);
			holder.name = convertView.findViewById(R.id.tv_name);
			holder.desc = convertView.findViewById(R.id.tv_desc);
			holder.contentLayout = convertView.findViewById(R.id.ll_content);
			convertView.setTag(holder);
			AutoLayoutHelper.autoSize(convertView);
		} else {
			holder = (CommonMsgHolder) convertView.getTag();
		}

		MsgBean item = getItem(position);
		holder.time.setText(DateUtils.formatRelative(item.getCreateTime(), false));
		holder.head.setVisibility(View.GONE);
		holder.name.setText(item.getMsgTitle());
		holder.desc.setText(item.getMsgDesc());
		
		holder.contentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onViewItemClick(v, position);
				}
			}
		});
		return convertView;
	}

	private class CommonMsgHolder {
		TextView time;
		LinearLayout contentLayout;
		ImageView head;
		TextView name;
		TextView desc;
	}
}
