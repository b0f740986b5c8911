/*
 * Stand-in for the native IM engine's render window (see IMApi): the surface video would be drawn
 * on; the stand-in draws nothing.
 */
package com.zenvator.im.api;

import android.view.Surface;

public class IMWindow {
    private Surface window;

    public void setWindow(Surface window) {
        this.window = window;
    }
}
