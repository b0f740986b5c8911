/*
 * Callback that reports a changed position as an int.
 */
package com.zenvator.education.listener;

public interface PositionCallback {
    void onPositionChanged(int position);
}
