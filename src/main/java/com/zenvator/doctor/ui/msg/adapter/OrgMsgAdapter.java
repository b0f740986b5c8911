package com.zenvator.doctor.ui.msg.adapter;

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
import com.zenvator.doctor.bean.ConsultMsgContent;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.image.BitmapUtils;
import com.zenvator.image.DateUtils;

public class OrgMsgAdapter extends ArrayAdapter<MsgBean> {
	private LayoutInflater inflater;
	private UserConfig helper;
    private boolean showUnread;

	public OrgMsgAdapter(Context context, boolean showUnread) {
		super(context, R.layout.item_msg);
		inflater = LayoutInflater.from(context);
		helper = UserConfig.getInstance();
        this.showUnread = showUnread;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		OrgMsgHolder holder = null;
		if (convertView == null) {
			holder = new OrgMsgHolder();
			convertView = inflater.inflate(R.layout.item_msg, parent, false);
			holder.avatar = convertView.findViewById(R.id.iv_img);
			holder.name = convertView.findViewById(R.id.tv_title);
			holder.time = convertView.findViewById(R.id.tv_date);
			holder.content = convertView.findViewById(R.id.tv_content);
			holder.unreadPoint = convertView.findViewById(R.id.tv_unread_point);
			holder.org = convertView.findViewById(R.id.tv_remark);
			convertView.setTag(holder);
			AutoLayoutHelper.autoSize(convertView);
		} else {
			holder = (OrgMsgHolder) convertView.getTag();
		}

		MsgBean item = getItem(position);
        holder.time.setText(DateUtils.formatRelative(item.getCreateTime(), true));
		holder.content.setText(item.getMsgDesc());
		if (showUnread) {
            holder.unreadPoint.setVisibility(item.isNew() ? View.VISIBLE : View.GONE);
        } else {
            holder.unreadPoint.setVisibility(View.GONE);
        }

		// 从item对象里面获取患者信息，姓名与医院放在一起显示
		ConsultMsgContent patientInfo = (ConsultMsgContent) item.getMsgContentObj();
		String name = patientInfo.getPatientName();
		String orgName = patientInfo.getOrgShortName();
		holder.name.setText(name);
		if (TextUtils.isEmpty(orgName)) {
			holder.org.setText("");
		} else {
			if(name.length() > 6) {
                holder.name.setText(name.substring(0, 6) + "...");
            }
			holder.org.setText(getContext().getString(R.string.from, orgName));
		}

		String url = helper.getDownloadUrl(patientInfo.getAvatar(), patientInfo.getPatientId(), 0);
		BitmapUtils.loadImageWithDefault(holder.avatar, url, R.drawable.yb_default_patient);

		return convertView;
	}

	private class OrgMsgHolder {
		ImageView avatar;
		TextView name;
		TextView time;
		/** 医疗机构名称 */
		TextView org;
		/** 摘要 */
		TextView content;
		/** 未读消息小圆点 */
		TextView unreadPoint;
	}
}
