/*
 * Holds how one swipe-menu button looks; SwipeMenuLayout.setMenu turns each item into a TextView.
 * Values are used as set, with no checks.
 */
package com.zenvator.widget.swipemenulistview;

import android.graphics.drawable.Drawable;

/**
 * One button of a row's swipe menu.
 */
public class SwipeMenuItem {
    private final int type;
    /**
     * Not read by SwipeMenuLayout. The click listener receives the whole item, so it can use this
     * id to tell buttons apart.
     */
    private int id;
    private Drawable background;
    /**
     * In pixels; 0 or less makes the button as wide as its text.
     */
    private int width;
    private String title;
    /**
     * In pixels; only values above 0 replace the default text size.
     */
    private int titleSize;
    /**
     * An ARGB color applied as it is, so the default 0 gives transparent text.
     */
    private int titleColor;
    /**
     * Applied to the left and right sides only.
     */
    private int padding;
    /**
     * A Typeface style such as Typeface.BOLD.
     */
    private int textStyle;

    public SwipeMenuItem(int type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getPadding() {
        return padding;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public int getTextStyle() {
        return textStyle;
    }

    public void setTextStyle(int textStyle) {
        this.textStyle = textStyle;
    }
}
