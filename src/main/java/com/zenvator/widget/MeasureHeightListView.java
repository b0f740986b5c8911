/*
 * When its height is wrap_content, the list measures itself tall enough for every row, optionally
 * capped by setMaxHeight, and setIntercept can make it take all touch events away from its rows.
 */
package com.zenvator.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Description : 自适应Lv
 */
public class MeasureHeightListView extends ListView {
    private int maxHeight;
    private boolean intercept;
    public MeasureHeightListView(Context context) {
        super(context);
    }

    public MeasureHeightListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MeasureHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT){
            // The size is shifted right by two because a measure spec keeps its mode in the top
            // two bits; AT_MOST with this bound lets the list report the full height of its rows.
            // getLayoutParams must be set before measuring.
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
            if(maxHeight > 0){
                setMeasuredDimension(getMeasuredWidth(),Math.min(maxHeight, getMeasuredHeight()));
            }
        }else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setMaxHeight(int maxHeight){
        this.maxHeight = maxHeight;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return intercept || super.onInterceptTouchEvent(ev);
    }

    public void setIntercept(boolean intercept){
        this.intercept = intercept;
    }
}
