/*
 * Pull-to-refresh header that inflates its own layout, shows a hint string for the normal, ready
 * and refreshing states, and runs the icon's frame animation only while visible. The move, finish
 * and refresh-time callbacks do nothing, and the height it reports is the last measured one.
 */
package com.zenvator.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvator.autolayout.AutoLinearLayout;
import com.zenvator.library.R;

/**
 * The icon view must hold an AnimationDrawable, because hide() and show() cast it without
 * checking and would throw ClassCastException otherwise.
 */
public class XRefreshHeader extends AutoLinearLayout implements com.andview.refreshview.callback.IHeaderCallBack {
    private ImageView iconView;
    private TextView titleView;
    private TextView hintView;

    public XRefreshHeader(Context context) {
        super(context);
        // Both constructors share initView, so the views are bound however the header is created.
        initView(context);
    }

    public XRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout's views to the header, which
        // findViewById then searches.
        inflater.inflate(R.layout.xrefresh_header, this);

        iconView = (ImageView) findViewById(R.id.xrefresh_icon);
        titleView = (TextView) findViewById(R.id.xrefresh_title);
        hintView = (TextView) findViewById(R.id.xrefresh_hint);
    }

    @Override
    public void hide() {
        AnimationDrawable drawable = (AnimationDrawable) iconView.getDrawable();
        drawable.stop();
        setVisibility(GONE);
    }

    @Override
    public void show() {
        // The header is shown before the animation starts; hide() stops the animation before hiding.
        setVisibility(VISIBLE);
        AnimationDrawable drawable = (AnimationDrawable) iconView.getDrawable();
        drawable.start();
    }

    @Override
    public void onStateNormal() {
        hintView.setText(R.string.yb_auto_pull_to_refresh);
    }

    @Override
    public void onStateReady() {
        hintView.setText(R.string.yb_auto_release_to_refresh);
    }

    @Override
    public void onStateRefreshing() {
        hintView.setText(R.string.yb_auto_refreshing);
    }

    /**
     * Pull distance is ignored, so the icon and hint do not track the drag.
     */
    @Override
    public void onHeaderMove(double v, int i, int i1) {
    }

    @Override
    public void onStateFinish(boolean b) {

    }

    @Override
    public void setRefreshTime(long l) {

    }

    @Override
    public int getHeaderHeight() {
        // Zero until the header has been measured at least once.
        return getMeasuredHeight();
    }
}
