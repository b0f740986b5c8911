/*
 * Callback that receives a clicked view together with its typed item.
 */
package com.zenvator.widget;

import android.view.View;

public interface ItemClickCallback<Item> {
    void onItemClick(View view, Item item);
}
