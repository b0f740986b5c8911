/*
 * Binds each MsgBean to a row that shows a relative time, the description, a fixed "see patient"
 * label, and the doctor's name and avatar taken from the message's DoctorMsgContent. Rows reuse
 * recycled views through a ViewHolder kept as the view tag. Taps on the content block or the
 * avatar go to the OnViewItemClickListener passed in, with the row position, and that listener may
 * be null.
 */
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
import com.zenvator.doctor.bean.DoctorMsgContent;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.image.BitmapUtils;
import com.zenvator.image.DateUtils;
import com.zenvator.widget.OnViewItemClickListener;

public class MsgContentAdapter extends ArrayAdapter<MsgBean> {
    private OnViewItemClickListener listener;
    private LayoutInflater inflater;
    private UserConfig avatarHelper;

    public MsgContentAdapter(Context context, OnViewItemClickListener listener) {
        super(context, R.layout.item_common_msg_content);
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        avatarHelper = UserConfig.getInstance();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View view;
        // A fresh row is inflated and its child views are looked up once. Recycled rows skip both
        // steps and read the holder back from the tag set below.
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_common_msg_content, parent, false);
            // 时间
            holder.timeView = (TextView) view.findViewById(R.id.tv_time);
            // 内容
            holder.contentLayout = (LinearLayout) view.findViewById(R.id.ll_content);
            // 头像
            holder.headView = (ImageView) view.findViewById(R.id.img_head);
            // 姓名
            holder.nameView = (TextView) view.findViewById(R.id.tv_name);
            // 描述
            holder.descView = (TextView) view.findViewById(R.id.tv_desc);
            // 查看详情
            holder.detailView = (TextView) view.findViewById(R.id.tv_view_detail);
            view.setTag(holder);
            // Scaling runs only when a view is inflated, so recycled views keep the sizes they
            // were given then.
            AutoLayoutHelper.autoSize(view);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        MsgBean msgBean = getItem(position);
        holder.timeView.setText(DateUtils.formatRelative(msgBean.getCreateTime(), false));
        holder.descView.setText(msgBean.getMsgDesc());
        holder.detailView.setText(R.string.referral_see_patient);

        // Every item must carry a DoctorMsgContent, because any other content object makes this
        // cast throw.
        DoctorMsgContent msgContent = (DoctorMsgContent) msgBean.getMsgContentObj();
        holder.nameView.setText(msgContent.getDoctorName());
        // 医生头像
        String avatarUrl = avatarHelper.getDownloadUrl(msgContent.getAvatar(), msgContent.getDoctorId(), 1);
        BitmapUtils.loadImageWithDefault(holder.headView, avatarUrl, R.drawable.yb_default_doctor);

        // A new listener is built on every bind because it captures this call's position. Keeping
        // the old one on a recycled view would report the row it showed before. Both targets share
        // this listener, so the receiver tells them apart by the View argument.
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onViewItemClick(v, position);
                }
            }
        };
        holder.contentLayout.setOnClickListener(clickListener);
        holder.headView.setOnClickListener(clickListener);
        return view;
    }

    private class ViewHolder {
        TextView timeView;
        LinearLayout contentLayout;

        ImageView headView;
        TextView nameView;
        TextView descView;
        TextView detailView;
    }
}
