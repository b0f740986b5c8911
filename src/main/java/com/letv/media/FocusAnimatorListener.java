/*
 * Gets the touch point from its CameraController and acts on the controller's focusIndicator at
 * the animation's start and end. The animation itself, such as scale or alpha, is set elsewhere.
 */
package com.letv.media;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** Centres the focus square on the touched point while it shows, and hides it afterwards. */
final class FocusAnimatorListener extends AnimatorListenerAdapter {
    final CameraController owner;
    private final float x;
    private final float y;

    FocusAnimatorListener(CameraController owner, float x, float y) {
        this.owner = owner;
        this.x = x;
        this.y = y;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        View indicator = owner.focusIndicator;
        // Subtracts half the view's size, so the square's centre lands on the touch; a touch at
        // x=300 with a 100 px wide square gives setX(250). If the view is not yet laid out, its
        // size is 0 and its corner sits on the touch.
        indicator.setX(x - indicator.getWidth() / 2f);
        indicator.setY(y - indicator.getHeight() / 2f);
        indicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // GONE rather than INVISIBLE, so the square takes no layout space between focuses.
        owner.focusIndicator.setVisibility(View.GONE);
    }
}
