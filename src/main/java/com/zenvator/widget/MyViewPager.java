/*
 * Swiping can be switched off: while canScroll is false both touch handlers return false without
 * reaching super, so drags neither turn pages nor are taken from child views; setCurrentItem is
 * not overridden.
 */
package com.zenvator.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {
  private boolean canScroll = true;
  public MyViewPager(Context context) {
    super(context);
  }

  public MyViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setCanScroll(boolean canScroll){
    this.canScroll = canScroll;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    return canScroll && super.onTouchEvent(ev);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    return canScroll && super.onInterceptTouchEvent(ev);
  }
}
