/*
 * Binds paged live-show rows into a list. Each row shows the description as its title, the create
 * time formatted as text, and a cover loaded from the content field. It also shows a state badge
 * chosen by the flag and puts the image URL value into the host text view. Holders are created
 * once per inflated view and reused through the view tag.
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
 *              我的直播的adapter
 */

public class LiveShowBannerAdapter extends ArrayAdapter<PagedResult.Row> {
    private LayoutInflater inflater;

    public LiveShowBannerAdapter(Context context){
        super(context, R.layout.edu_item_liveshow_bannerfragment);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LiveShowBannerHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.edu_item_liveshow_bannerfragment, null);
            holder = new LiveShowBannerHolder();
            holder.titleView=(TextView)convertView.findViewById(R.id.tv_myliveshow_title);
            holder.doctorView=(TextView)convertView.findViewById(R.id.tv_myliveshow_doctor);
            holder.doctorJobView=(TextView)convertView.findViewById(R.id.tv_myliveshow_doctor_job);
            holder.hospitalView=(TextView)convertView.findViewById(R.id.tv_myliveshow_hospital);
            holder.departmentView=(TextView)convertView.findViewById(R.id.tv_myliveshow_partment);
            holder.timeView=(TextView) convertView.findViewById(R.id.tv_myliveshow_time);
            holder.stateView=(TextView)convertView.findViewById(R.id.tv_liveshow_state);
            holder.coverView = (ImageView)convertView.findViewById(R.id.iv_edu_myliveshow_iv);
            holder.stateContainer=(RelativeLayout)convertView.findViewById(R.id.rl_myliveshow_state);
            convertView.setTag(holder);
            // autoSize runs only on fresh inflation, so recycled views are not scaled again.
            AutoLayoutHelper.autoSize(convertView);
        } //缓存
        else {
            holder = (LiveShowBannerHolder)convertView.getTag();
        }

        final PagedResult.Row item = getItem(position);
        // A new formatter is built for every bind. The pattern prints year-month-day and then
        // hour:minute:second on a 24-hour clock.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        holder.titleView.setText(item.getDescription());
        holder.timeView.setText(sdf.format(item.getCreateTime()));
        // Falls back to the default article image when the content value gives nothing to load.
        ImageLoaderHelper.loadImageWithDefault(holder.coverView,
                item.getContent(), R.drawable.edu_default_article_image);
        Resources res = getContext().getResources();
        // Both badge drawables are loaded on every bind, even though only one is used.
        Drawable orangeDrawable =res.getDrawable(R.drawable.edu_myliveshow_shape_corner_orange);
        Drawable blueDrawable =res.getDrawable(R.drawable.edu_myliveshow_shape_corner_blue);
        // Flag 0 shows the pending label on orange, and flag 1 shows the started label on blue.
        // Any other flag leaves the text and background from the row this view last showed.
        if(item.getFlag()==0){
            holder.stateView.setText("待开播");
            holder.stateContainer.setBackground(orangeDrawable);
        }else if(item.getFlag()==1){
            holder.stateView.setText("已开始");
            holder.stateContainer.setBackground(blueDrawable);
        }
        // The host view shows the row's image URL field. The job, hospital and department views
        // are looked up but never filled here.
        holder.doctorView.setText(item.getImageUrl());
        return convertView;
    }

    // 标记控件
    static class LiveShowBannerHolder {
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
         * Text of the live state badge, set from the row's flag.
         */
        TextView stateView;
        /**
         * Background behind the state text. It switches between the orange and blue shapes.
         */
        RelativeLayout stateContainer;
    }
}
