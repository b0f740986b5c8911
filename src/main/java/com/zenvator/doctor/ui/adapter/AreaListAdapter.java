/*
 * Renders a flat list of AreaBean names as fixed-height rows. Each row's widths, background and
 * divider lines depend on a display mode fixed at construction and on one optionally selected
 * position. Callers supply data with setItems and mark the highlighted row with
 * setSelectedPosition. They must then call notifyDataSetChanged themselves, because neither setter
 * does. getView reuses rows through AreaViewHolder: it first sizes the name, container and line
 * views, then applies per-mode visibility, so the later mode block can undo the GONE settings made
 * while sizing.
 */
package com.zenvator.doctor.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvator.area.AreaBean;
import com.zenvator.doctor.R;
import com.zenvator.image.ValueHelper;

import java.util.ArrayList;
import java.util.List;

public class AreaListAdapter extends BaseAdapter {
    /**
     * Starts empty so getCount returns 0 before setItems; setItems replaces the reference, and
     * getCount calls size() on it, so the list passed in must not be null.
     */
    private List<AreaBean> items = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * -1 means no row is selected; it also switches every row to full width in getView.
     */
    private int selectedPosition = -1;
    private Drawable verticalLineDrawable, arrowDrawable;
    /**
     * Chosen by the caller; getView recognises 1 through 6, and any other value leaves backgrounds
     * and line visibility as the previous bind set them.
     */
    private int mode = -1;

    public AreaListAdapter(Context context, int mode) {
        this.context = context;
        this.mode = mode;
        inflater = LayoutInflater.from(context);

        // Each drawable gets bounds equal to its minimum size, because a Drawable with empty
        // bounds draws nothing when it is placed by hand.
        verticalLineDrawable = context.getResources().getDrawable(R.drawable.bg_fragment_vertical_line);
        verticalLineDrawable.setBounds(0, 0, verticalLineDrawable.getMinimumWidth(), verticalLineDrawable.getMinimumHeight());

        arrowDrawable = context.getResources().getDrawable(R.drawable.icon_arrow_green);
        arrowDrawable.setBounds(0, 0, arrowDrawable.getMinimumWidth(), arrowDrawable.getMinimumHeight());
    }

    /**
     * Stores the caller's list itself rather than a copy and does not notify the list view.
     */
    public void setItems(List<AreaBean> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index itself, so getItem(3) gives Integer 3; getView reads names from items
        // directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AreaViewHolder viewHolder;
        LinearLayout.LayoutParams ll_linearHosOrDep_params;
        if (convertView == null) {
            viewHolder = new AreaViewHolder();
            // Inflated with a null parent, so the root's XML layout attributes are not applied;
            // the child sizes are set in code below instead.
            convertView = inflater.inflate(R.layout.item_searchhos, null);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tvHosOrDepName);
            viewHolder.topLineView = convertView.findViewById(R.id.viewHosOrDepViewLine);
            viewHolder.bottomLineView = convertView.findViewById(R.id.vHosOrDepViewBellowLine);
            viewHolder.containerView = (LinearLayout) convertView.findViewById(R.id.linearHosOrDep);
            viewHolder.verticalLineView = convertView.findViewById(R.id.vLineV);
            viewHolder.secondVerticalLineView = convertView.findViewById(R.id.vLineV1);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AreaViewHolder) convertView.getTag();
        }

        // The top divider is hidden on every bind, and no later branch shows it again.
        viewHolder.topLineView.setVisibility(View.GONE);

        // Default container width when a row is selected and mode is not 6; the other two branches
        // replace it with -1, which is MATCH_PARENT.
        int linearHsoOrDeSize = ValueHelper.scaleSize(360);
        // With nothing selected, the row spans the full parent width and the vertical line starts
        // hidden; in mode 1 the unselected branch below shows it again.
        if (selectedPosition == -1) {
            viewHolder.verticalLineView.setVisibility(View.GONE);
            linearHsoOrDeSize = -1;
            ll_linearHosOrDep_params = new LinearLayout.LayoutParams(
                    linearHsoOrDeSize, ValueHelper.scaleSize(100));
            viewHolder.nameView.setLayoutParams(ll_linearHosOrDep_params);
            viewHolder.nameView.setPadding(ValueHelper.scaleSize(39), 0, ValueHelper.scaleSize(20), 0);
        } else if (mode != 6) {
            ll_linearHosOrDep_params = new LinearLayout.LayoutParams(
                    linearHsoOrDeSize - ValueHelper.scaleSize(2), ValueHelper.scaleSize(100));
            viewHolder.nameView.setLayoutParams(ll_linearHosOrDep_params);
            viewHolder.nameView.setPadding(ValueHelper.scaleSize(39), 0, ValueHelper.scaleSize(20), 0);

        } else {
            // Mode 6 keeps full width even when a row is selected, as in the no-selection case.
            viewHolder.verticalLineView.setVisibility(View.GONE);
            linearHsoOrDeSize = -1;
            ll_linearHosOrDep_params = new LinearLayout.LayoutParams(
                    -1, ValueHelper.scaleSize(100));
            viewHolder.nameView.setLayoutParams(ll_linearHosOrDep_params);
            viewHolder.nameView.setPadding(ValueHelper.scaleSize(39), 0, ValueHelper.scaleSize(20), 0);
        }
        // The container width comes from the branch above: scaleSize(360) with a selection outside
        // mode 6, otherwise -1 for full width.
        ll_linearHosOrDep_params = new LinearLayout.LayoutParams(
                linearHsoOrDeSize, ValueHelper.scaleSize(100));
        viewHolder.containerView
                .setLayoutParams(ll_linearHosOrDep_params);

        // The bottom divider spans the parent at scaleSize(2) tall; both vertical lines are
        // scaleSize(2) wide and fill the row height.
        ll_linearHosOrDep_params = new LinearLayout.LayoutParams(
                -1, ValueHelper.scaleSize(2));
        viewHolder.bottomLineView
                .setLayoutParams(ll_linearHosOrDep_params);

        ll_linearHosOrDep_params = new LinearLayout.LayoutParams(
                ValueHelper.scaleSize(2), -1);
        viewHolder.verticalLineView
                .setLayoutParams(ll_linearHosOrDep_params);
        viewHolder.secondVerticalLineView
                .setLayoutParams(ll_linearHosOrDep_params);

        ValueHelper.setAutoTextSize(viewHolder.nameView, 34);
        viewHolder.nameView.setGravity(Gravity.CENTER_VERTICAL);
        // Throws if position is outside items, so items must not change size without a redraw.
        String name = items.get(position).getAreaName();

        // Views are recycled, so each mode branch here sets the background and all three line
        // visibilities. Modes outside 1 to 6 set none of these, and the row keeps what its last
        // bind left.
        if (selectedPosition == position) {

            // The selected row gets a solid color; unselected rows get the selector drawable
            // instead, which also resets recycled rows that were once selected.
            viewHolder.containerView.setBackgroundColor(Color
                    .parseColor("#E6F2F0"));

            if (mode == 1) {
                viewHolder.verticalLineView.setVisibility(View.VISIBLE);
                viewHolder.secondVerticalLineView.setVisibility(View.GONE);
                viewHolder.bottomLineView.setVisibility(View.VISIBLE);

            }

            if (mode == 2) {
                viewHolder.verticalLineView.setVisibility(View.GONE);
                viewHolder.secondVerticalLineView.setVisibility(View.GONE);
                viewHolder.bottomLineView.setVisibility(View.GONE);

            }

            if (mode == 3) {
                viewHolder.bottomLineView.setVisibility(View.GONE);
                viewHolder.verticalLineView.setVisibility(View.GONE);
                viewHolder.secondVerticalLineView.setVisibility(View.VISIBLE);
            }

            if (mode == 4) {
                viewHolder.bottomLineView.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the line's width reserved, so the row layout
                // does not shift.
                viewHolder.verticalLineView.setVisibility(View.INVISIBLE);
                viewHolder.secondVerticalLineView.setVisibility(View.GONE);
            }
            if (mode == 5) {
                viewHolder.bottomLineView.setVisibility(View.GONE);
                viewHolder.verticalLineView.setVisibility(View.GONE);
                viewHolder.secondVerticalLineView.setVisibility(View.VISIBLE);
            }
            if (mode == 6) {
                viewHolder.bottomLineView.setVisibility(View.VISIBLE);
                viewHolder.verticalLineView.setVisibility(View.INVISIBLE);
                viewHolder.secondVerticalLineView.setVisibility(View.GONE);
            }
        } else {

            if (mode == 1) {
                viewHolder.containerView
                        .setBackgroundResource(R.drawable.yb_white_bg_list_selector);
                viewHolder.verticalLineView.setVisibility(View.VISIBLE);
                viewHolder.secondVerticalLineView.setVisibility(View.GONE);
                viewHolder.bottomLineView.setVisibility(View.VISIBLE);
            }

            if (mode == 2) {
                viewHolder.containerView
                        .setBackgroundResource(R.drawable.yb_white_bg_list_selector);
                viewHolder.verticalLineView.setVisibility(View.INVISIBLE);
                viewHolder.secondVerticalLineView.setVisibility(View.GONE);
                viewHolder.bottomLineView.setVisibility(View.GONE);

            }
            if (mode == 3) {
                viewHolder.containerView
                        .setBackgroundResource(R.drawable.yb_white_bg_list_selector);
                viewHolder.verticalLineView.setVisibility(View.GONE);
                viewHolder.secondVerticalLineView.setVisibility(View.VISIBLE);
                viewHolder.bottomLineView.setVisibility(View.GONE);
            }
            // Modes 4 and 6 also look alike when selected; they differ only in the widths set
            // earlier.
            if (mode == 4 || mode == 6) {
                viewHolder.containerView
                        .setBackgroundResource(R.drawable.yb_white_bg_list_selector);
                viewHolder.verticalLineView.setVisibility(View.INVISIBLE);
                viewHolder.secondVerticalLineView.setVisibility(View.GONE);
                viewHolder.bottomLineView.setVisibility(View.VISIBLE);
            }
            if (mode == 5) {
                viewHolder.containerView
                        .setBackgroundResource(R.drawable.yb_white_bg_list_selector);
                viewHolder.bottomLineView.setVisibility(View.GONE);
                viewHolder.verticalLineView.setVisibility(View.GONE);
                viewHolder.secondVerticalLineView.setVisibility(View.VISIBLE);
            }
        }

        viewHolder.nameView.setText(name);
        // Long names are cut with an ellipsis at the end.
        viewHolder.nameView.setEllipsize(TextUtils.TruncateAt.END);

        return convertView;
    }

    /**
     * Only records the index; pass -1 to clear it.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Holds the row's child views on the row through setTag, so findViewById runs only when a row
     * is first inflated.
     */
    public static class AreaViewHolder {
        TextView nameView;
        View topLineView;
        View bottomLineView;
        LinearLayout containerView;
        public View verticalLineView;
        View secondVerticalLineView;
    }

}
