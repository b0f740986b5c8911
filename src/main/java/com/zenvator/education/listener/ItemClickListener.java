/*
 * Callback for a click on a list item, passing the view and its position.
 */
package com.zenvator.education.listener;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View v, int position);
}
