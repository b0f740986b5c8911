package com.zenvator;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps tabs in a list of its own and finds the tab widget only
 * through an activity's window, so a FragmentTabHost inside a fragment gets no widget and never
 * switches; this empty shadow, named in robolectric.properties, lets the real TabHost run.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** Likewise for the tab specs, whose real indicators the real TabHost builds. */
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
