/*
 * Shows a drop-down list of id/text items under an anchor view and hands the id of the tapped item
 * to a listener. Items are collected with addItem before show, which builds the PopupWindow,
 * measures it and opens it below the anchor. While the popup is open, a global layout listener on
 * the anchor re-measures and repositions it. Dismissal clears popupWindow and removes that
 * listener, so show can open a new popup afterwards. A tap first dismisses the popup and then
 * reports the item's id.
 */
package com.zenvator.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvator.library.R;

import java.util.ArrayList;

public class ListPopup {
    public interface OnPopupItemClickListener {
        boolean onPopupItemClick(int id);
    }

    /**
     * The id is what the click listener receives; the text is what the row displays.
     */
    public static class PopupItem {
        public final int id;
        public String text;

        public PopupItem(int id, String text) {
            this.id = id;
            this.text = text;
        }
    }

    private final Context context;
    private final View anchorView;
    private final ArrayList<PopupItem> items = new ArrayList<>();

    private View contentView;
    private ListView listView;
    private View triangleView;
    private PopupWindow popupWindow;
    private OnPopupItemClickListener itemClickListener;
    private int popupWidth;
    private int popupHeight;
    private int offsetX;
    private int offsetY;

    public ListPopup(Context context, View anchorView) {
        this.context = context;
        this.anchorView = anchorView;
    }

    public void setOnPopupItemClickListener(OnPopupItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void addItem(int id, String text) {
        this.items.add(new PopupItem(id, text));
    }

    public void show() {
        // A non-null popupWindow means one is already open, so a second show does nothing until
        // dismissal clears it.
        if (popupWindow != null) {
            return;
        }

        // Registered before the window exists; the callback ignores layouts while popupWindow is
        // null.
        anchorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        popupWindow = createPopupWindow();
        updateSize();
        popupWindow.setWidth(popupWidth);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.showAsDropDown(anchorView, offsetX, offsetY);
    }

    private void updateSize() {
        final ListView listView = this.listView;
        final PopupWindow popup = this.popupWindow;
        Rect paddingRect = new Rect();
        popup.getBackground().getPadding(paddingRect);

        // The height left below or above the anchor, less the background's vertical padding, caps
        // the list.
        final int maxAvailableHeight = popup.getMaxAvailableHeight(anchorView) - paddingRect.top - paddingRect.bottom;
        // An UNSPECIFIED width lets the list take its natural width, while AT_MOST keeps its
        // height within the space available.
        listView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(maxAvailableHeight, View.MeasureSpec.AT_MOST));
        popupWidth = listView.getMeasuredWidth() + paddingRect.top + paddingRect.bottom;
        // The height covers the triangle and the list plus padding, cut to the available height;
        // it is used only by update, since show opens with WRAP_CONTENT.
        popupHeight = Math.min(maxAvailableHeight, triangleView.getMeasuredHeight() + listView.getMeasuredHeight() + paddingRect.left + paddingRect.right);

        // Negative offsets pull the popup left and up by the background padding, so its content
        // lines up with the anchor's edge.
        offsetX = -paddingRect.left;
        offsetY = -paddingRect.top;
    }

    private PopupWindow createPopupWindow() {
        PopupWindow popupWindow = new PopupWindow(context);
        // This listener clears the popup state on every kind of dismissal, including touches
        // outside the popup.
        popupWindow.setOnDismissListener(dismissListener);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.view_popup_list, null);

        triangleView = contentView.findViewById(R.id.view_triangle);

        listView = (ListView) contentView.findViewById(R.id.popup_list);
        listView.setAdapter(new PopupAdapter());
        listView.setOnItemClickListener(popupItemListener);

        popupWindow.setContentView(contentView);
        // Focusable with outside touches enabled, the popup closes on a tap outside it; a
        // background drawable is set because older platform versions need one for that.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.YbAnimationPreview);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return popupWindow;
    }


    private final PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        public void onDismiss() {
            if (popupWindow == null) {
                return;
            }
            // Clearing the field first lets show run again and turns later layout callbacks into
            // no-ops.
            popupWindow = null;
            ViewTreeObserver vto = anchorView.getViewTreeObserver();
            // A view tree observer can die when the hierarchy changes, and removing a listener
            // from a dead one throws, hence the check.
            if (vto.isAlive()) {
                vto.removeGlobalOnLayoutListener(layoutListener);
            }
        }
    };

    private final AdapterView.OnItemClickListener popupItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (popupWindow == null) {
                return;
            }
            // Dismisses before the callback, so the callback can open another popup without
            // hitting the guard in show.
            popupWindow.dismiss();

            if (itemClickListener != null) {
                // The id here comes from PopupAdapter.getItemId, that is PopupItem.id, not the row
                // position.
                itemClickListener.onPopupItemClick((int) id);
            }
        }
    };

    /**
     * Keeps the popup sized and placed against the anchor each time the anchor's tree lays out
     * again.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public void onGlobalLayout() {
            if (popupWindow == null) {
                return;
            }
            updateSize();
            popupWindow.update(anchorView, offsetX, offsetY, popupWidth, popupHeight);
        }
    };

    private class PopupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled row views are reused, and only their text is replaced.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.popup_list_item, parent, false);
            }
            TextView textView = (TextView) convertView.findViewById(android.R.id.title);
            textView.setText(items.get(position).text);
            return convertView;
        }
    }
}
