package com.zenvator.autolayout;

import android.support.v4.app.FragmentActivity;

/**
 * Base activity of the auto layout: screens lay out in design pixels that AutoLayoutHelper scales
 * to the screen.
 */
public class AutoLayoutFragmentActivity extends FragmentActivity {
}
