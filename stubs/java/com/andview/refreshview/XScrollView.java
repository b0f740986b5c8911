/*
 * Stand-in for XRefreshView's XScrollView (the library is not served by the registries reached
 * here): the scroll view its refresh layout scrolls, with the constructors the app's subclass calls.
 */
package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class XScrollView extends ScrollView {

    public XScrollView(Context context) {
        super(context);
    }

    public XScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
