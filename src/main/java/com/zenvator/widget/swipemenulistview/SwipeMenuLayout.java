/*
 * Places the content view and the menu side by side in a horizontal LinearLayout. The content
 * takes whatever width the menu leaves, so opening the menu narrows the content instead of sliding
 * it. setMenu rebuilds the buttons for the row's current position. open, close and isOpen all work
 * through the menu's visibility.
 */
package com.zenvator.widget.swipemenulistview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A list row with its swipe menu: the row's own view, then the menu's buttons, hidden until the
 * row is swiped open.
 */
public class SwipeMenuLayout extends LinearLayout {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenuItem item);
    }

    private final View contentView;
    private final LinearLayout menuView;

    public SwipeMenuLayout(Context context, View contentView) {
        super(context);
        this.contentView = contentView;
        setOrientation(HORIZONTAL);
        // Zero width with weight 1 lets the content fill the row while the menu is gone and shrink
        // when it shows.
        addView(contentView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        menuView = new LinearLayout(context);
        menuView.setVisibility(GONE);
        addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * Shows the items as the menu; a tap on one goes to the listener with the row's position.
     */
    void setMenu(List<SwipeMenuItem> items, final int position, final OnMenuItemClickListener listener,
                 final SwipeMenuListView list) {
        // Old buttons are dropped and the menu is closed, because a recycled row may still carry
        // another position's open menu.
        menuView.removeAllViews();
        close();
        // Null leaves the row without buttons, so hasMenu is false and the list will not open it.
        // An empty list has the same effect.
        if (items == null) {
            return;
        }
        for (final SwipeMenuItem item : items) {
            TextView button = new TextView(getContext());
            button.setGravity(Gravity.CENTER);
            button.setText(item.getTitle());
            if (item.getTitleSize() > 0) {
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, item.getTitleSize());
            }
            button.setTextColor(item.getTitleColor());
            button.setTypeface(Typeface.DEFAULT, item.getTextStyle());
            button.setPadding(item.getPadding(), 0, item.getPadding(), 0);
            button.setBackground(item.getBackground());
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the list's open row before reporting, so the menu is shut whatever
                    // the listener does. The listener's boolean result is not read.
                    list.closeMenu();
                    if (listener != null) {
                        listener.onMenuItemClick(position, item);
                    }
                }
            });
            // Full row height. The width is the item's width if positive, otherwise the button's
            // own text width.
            menuView.addView(button, new LayoutParams(item.getWidth() > 0 ? item.getWidth() : LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT));
        }
    }

    public boolean hasMenu() {
        return menuView.getChildCount() > 0;
    }

    public boolean isOpen() {
        return menuView.getVisibility() == VISIBLE;
    }

    public void open() {
        menuView.setVisibility(VISIBLE);
    }

    public void close() {
        menuView.setVisibility(GONE);
    }
}
