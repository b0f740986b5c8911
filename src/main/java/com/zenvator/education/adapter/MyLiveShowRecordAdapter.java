/*
 * Binds paged live-show records into a list, much like the banner list. Each row shows the
 * description as its title, the formatted create time, and a cover from the content field. It also
 * shows a flag-driven state badge and the image URL field in the host text view. Unlike that
 * adapter, rows are inflated against the list parent, and the flag 0 label differs.
 */
package com.zenvator.education.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvator.autolayout.utils.AutoLayoutHelper;
import com.zenvator.education.R;
import com.zenvator.education.model.PagedResult;
import com.zenvator.imageloader.ImageLoaderHelper;

import java.text.SimpleDateFormat;

/**
 * Title:
 *     我的直播列表adapter
 */

public class MyLiveShowRecordAdapter extends ArrayAdapter<PagedResult.Row>{

    private LayoutInflater inflater;

    public MyLiveShowRecordAdapter(Context context) {
        super(context, R.layout.edu_item_myliveshow_record);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyLiveShowRecordHolder holder;
        View view = convertView;
        if (view == null) {
            // Inflated with the parent but not attached, so the root's layout params are built for
            // the list.
            view = inflater.inflate(R.layout.edu_item_myliveshow_record, parent,false);
            holder = new MyLiveShowRecordHolder();
            holder.titleView=(TextView)view.findViewById(R.id.tv_myliveshow_title);
            holder.doctorView=(TextView)view.findViewById(R.id.tv_myliveshow_doctor);
            holder.doctorJobView=(TextView)view.findViewById(R.id.tv_myliveshow_doctor_job);
            holder.hospitalView=(TextView)view.findViewById(R.id.tv_myliveshow_hospital);
            holder.departmentView=(TextView)view.findViewById(R.id.tv_myliveshow_partment);
            holder.timeView=(TextView) view.findViewById(R.id.tv_myliveshow_time);
            holder.stateView=(TextView)view.findViewById(R.id.tv_liveshow_state);
            holder.coverView = (ImageView)view.findViewById(R.id.iv_edu_myliveshow_iv);
            holder.stateContainer=(RelativeLayout)view.findViewById(R.id.rl_myliveshow_state);
            view.setTag(holder);
            // Scaled only once, when the view is first created. Recycled views keep their size.
            AutoLayoutHelper.autoSize(view);
        } //缓存
        else {
            holder = (MyLiveShowRecordHolder)view.getTag();
        }

        final PagedResult.Row item = getItem(position);
        // Builds a formatter on each bind with a 24-hour year-month-day hour:minute:second
        // pattern.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        holder.titleView.setText(item.getDescription());
        holder.timeView.setText(sdf.format(item.getCreateTime()));
        // The cover URL is taken from the content field, with the default article image as
        // fallback.
        ImageLoaderHelper.loadImageWithDefault(holder.coverView,
                item.getContent(), R.drawable.edu_default_article_image);
        Resources res = getContext().getResources();
        Drawable orangeDrawable =res.getDrawable(R.drawable.edu_myliveshow_shape_corner_orange);
        Drawable blueDrawable =res.getDrawable(R.drawable.edu_myliveshow_shape_corner_blue);
        // Flag 0 shows the not-started label on orange, and flag 1 shows the started label on
        // blue. Any other value keeps whatever a recycled view showed last.
        if(item.getFlag()==0){
            holder.stateView.setText("未开始");
            holder.stateContainer.setBackground(orangeDrawable);
        }else if(item.getFlag()==1){
            holder.stateView.setText("已开始");
            holder.stateContainer.setBackground(blueDrawable);
        }
        // The host text is filled from the image URL field. The other doctor fields stay as
        // inflated.
        holder.doctorView.setText(item.getImageUrl());
        return view;
    }

    // 标记控件
    static class MyLiveShowRecordHolder {
        // 封面
        ImageView coverView;
        // 标题
        TextView titleView;
        //主持人
        TextView doctorView;
        //职称
        TextView doctorJobView;
        //医院
        TextView hospitalView;
        //科室
        TextView departmentView;
        //日期
        TextView timeView;
        /**
         * State label, filled from the flag.
         */
        TextView stateView;
        /**
         * Container whose background carries the state colour.
         */
        RelativeLayout stateContainer;
    }
}
