/*
 * Holds the bottom text view of a RecyclerView row, looked up once by id when the holder is built.
 */
package com.zenvator.education.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenvator.education.R;

public class BottomTextHolder extends RecyclerView.ViewHolder{
    TextView bottomText;
    public BottomTextHolder(View itemView) {
        super(itemView);
        bottomText = (TextView)itemView.findViewById(R.id.tv_bottom);
    }
}
