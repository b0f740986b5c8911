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
import com.zenvator.config.UserConfig;
import com.zenvator.doctor.R;
import com.zenvator.doctor.bean.db.LyBean;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.message2.MessageManager;
import com.zenvator.image.BitmapUtils;
import com.zenvator.image.DateUtils;
import com.zenvator.widget.OnViewItemClickListener;

public class PatientMsgAdapter extends ArrayAdapter<MsgBean>{
	private LayoutInflater inflater;
    private UserConfig helper;
    private MessageManager msgStore;
	
	private OnViewItemClickListener listener;
	
	public PatientMsgAdapter(Context context,OnViewItemClickListener listener) {
		super(context, R.layout.item_msg);
	    inflater = LayoutInflater.from(context);
	    this.listener = listener;
        helper = UserConfig.getInstance();
        msgStore = MessageManager.getInstance();
	}
	
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
		PatientMsgHolder holder = null;
		if (convertView == null) {
			holder = new PatientMsgHolder();
			convertView = inflater.inflate(R.layout.item_msg, parent, false);
			holder.contentLayout = convertView.findViewById(R.id.ll_item);
			holder.avatar = convertView.findViewById(R.id.iv_img);
			holder.unreadPoint = convertView.findViewById(R.id.tv_unread_point);
			holder.title = convertView.findViewById(R.id.tv_title);
			holder.time = convertView.findViewById(R.id.tv_date);
			holder.desc = convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
            AutoLayoutHelper.autoSize(convertView);
		} else {
			holder = (PatientMsgHolder) convertView.getTag();
		}

		final MsgBean item = getItem(position);
		holder.time.setText(DateUtils.formatRelative(item.getCreateTime(), true));
		holder.desc.setText(item.getMsgDesc());
		holder.unreadPoint.setVisibility(item.isNew() ? View.VISIBLE : View.GONE);

		LyBean lyBean = (LyBean) item.getMsgContentObj();
		String url = helper.getDownloadUrl(lyBean.getAvatar(), lyBean.getPatientId(), 0);
		BitmapUtils.loadImageWithDefault(holder.avatar, url, R.drawable.yb_default_patient);
		holder.title.setText(lyBean.getPatientName());

		holder.contentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onViewItemClick(v, position);
					item.setNew(false);
					msgStore.updateMessageRecord(item);
					PatientMsgAdapter.this.notifyDataSetChanged();
				}
			}
			
		});
		return convertView;
	}
	
	private class PatientMsgHolder {
		LinearLayout contentLayout;
		ImageView avatar;
        TextView unreadPoint;
		TextView title;
		TextView time;
		TextView desc; 
	}
}
