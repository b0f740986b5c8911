/*
 * Shows a grid of color swatches, one per hex color string held as the ArrayAdapter's items, and
 * reports a tapped swatch's string through the click callback. Each cell is sized square from the
 * screen width so that nine fit across.
 */
package com.zenvator.education.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvator.education.R;
import com.zenvator.education.utils.DensityUtils;
import com.zenvator.widget.ItemClickCallback;

/**
 * 字体颜色适配器
 */

public class ColorGridAdapter extends ArrayAdapter<String> {

    private Context context;
    private ItemClickCallback<String> itemClickListener;
    private LayoutInflater inflater;

    public ColorGridAdapter(Context context, ItemClickCallback<String> itemClickListener) {
        super(context, R.layout.edu_activity_give_monkey_gridview_item);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemClickListener = itemClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ColorViewHolder holder;
        if (convertView == null) {
            holder = new ColorViewHolder();
            convertView = inflater.inflate(R.layout.edu_activity_public_article_gridview_item, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.tv_article_font_color);
            convertView.setTag(holder);
        } else {
            holder = (ColorViewHolder) convertView.getTag();
        }
        bindColorCell(holder, getItem(position));
        return convertView;

    }

    private void bindColorCell(final ColorViewHolder holder, final String color) {

        // Nine cells fit per row after 7.5 dp of margin on each side. On a 1080-px screen where
        // 7.5 dp converts to 23 px, (1080 - 46) / 9 gives 114 px, with integer division dropping
        // the remainder.
        int width = (context.getResources().getDisplayMetrics().widthPixels - DensityUtils.dp2px(context, 7.5f) * 2) /9;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
        holder.text.setLayoutParams(params);
        holder.text.setText(color);
        // Color.parseColor accepts forms such as "#3ab4e8" and throws IllegalArgumentException
        // otherwise. Text and background get the same color, so the swatch appears as a solid
        // block.
        holder.text.setTextColor(Color.parseColor(color));
        holder.text.setBackgroundColor(Color.parseColor(color));

        // The listener is reset on each bind so a recycled cell reports its current color.
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, color);
                }
            }
        });
    }

    class ColorViewHolder {
        TextView text;

    }

}
