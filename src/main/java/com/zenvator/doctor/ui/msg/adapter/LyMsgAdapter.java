package com.zenvator.doctor.ui.msg.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvator.autolayout.utils.AutoLayoutHelper;
import com.zenvator.config.UserConfig;
import com.zenvator.doctor.R;
import com.zenvator.doctor.bean.db.LyBean;
import com.zenvator.image.BitmapUtils;
import com.zenvator.image.DateUtils;
import com.zenvator.widget.OnViewItemClickListener;

public class LyMsgAdapter extends ArrayAdapter<LyBean> {
	private LayoutInflater inflater;
	private UserConfig helper;
	private OnViewItemClickListener listener;
	private static final int[] colorBackgrounds = {R.drawable.bg_colour1_circle,
			R.drawable.bg_colour2_circle,R.drawable.bg_colour3_circle,R.drawable.bg_colour4_circle};

	public LyMsgAdapter(Context context, OnViewItemClickListener listener) {
		super(context, R.layout.item_second_ly_msg);
		inflater = LayoutInflater.from(context);
		helper = UserConfig.getInstance();
		this.listener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LyMsgHolder holder = null;
		if (convertView == null) {
			holder = new LyMsgHolder();
			convertView = inflater.inflate(R.layout.item_second_ly_msg, parent, false);
			holder.content = convertView.findViewById(R.id.tv_content);
			holder.image = convertView.findViewById(R.id.iv_img);
			holder.reply = convertView.findViewById(R.id.tv_reply);
			holder.time = convertView.findViewById(R.id.tv_time);
			holder.timeOut = convertView.findViewById(R.id.tv_time_out);
			holder.circle = convertView.findViewById(R.id.iv_circle);
			holder.replyLayout = convertView.findViewById(R.id.ll_reply_view);
			convertView.setTag(holder);
			AutoLayoutHelper.autoSize(convertView);
		} else {
			holder = (LyMsgHolder) convertView.getTag();
		}
		LyBean item = getItem(position);
		String thumUrl = item.getThumbnailPicture();
		if (TextUtils.isEmpty(item.getLeavePicture()) || TextUtils.isEmpty(thumUrl)) {
			holder.image.setVisibility(View.GONE);
		} else {
			holder.image.setVisibility(View.VISIBLE);
			BitmapUtils.loadImageScaled(holder.image, helper.getLeaveMessageUrl(thumUrl),
					R.drawable.yb_default_picture, R.drawable.yb_default_picture, 200, 200);
		}
		holder.content.setText(item.getContent());
		String replyContent = item.getReplyContent();
		if (TextUtils.isEmpty(replyContent)) {
			holder.reply.setVisibility(View.GONE);
		} else {
			replyContent = replyContent.replace("\n", "<br />");
			holder.reply.setVisibility(View.VISIBLE);
			holder.reply.setText(Html.fromHtml(getContext().getString(R.string.me_colon,replyContent)));
		}
		String sDate = TextUtils.isEmpty(item.getReplyTime()) ? item.getLeaveTime() : item.getReplyTime();
		holder.time.setText(DateUtils.formatRelative(sDate, false));
		if (item.isExpire()) {
			//已过期
			holder.timeOut.setVisibility(View.VISIBLE);
			holder.replyLayout.setVisibility(View.GONE);
		} else {
			holder.timeOut.setVisibility(View.GONE);
			if (TextUtils.isEmpty(item.getReplyTime()) && TextUtils.isEmpty(item.getReplyContent())) {
				holder.replyLayout.setVisibility(View.VISIBLE);
			} else {
				holder.replyLayout.setVisibility(View.GONE);
			}
		}
		View.OnClickListener itemListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onViewItemClick(v, position);
				}
			}
		};
		holder.image.setOnClickListener(itemListener);
		holder.replyLayout.setOnClickListener(itemListener);
		holder.circle.setBackgroundResource(colorBackgrounds[position%4]);
		return convertView;
	}

	private class LyMsgHolder {
		ImageView image;
		TextView content;
		TextView reply;
		LinearLayout replyLayout;
		TextView time;
		TextView timeOut;
		ImageView circle;
	}
}
