/*
 * Stand-in for the push SDK's GL preview view (GL rendering and filters need a device and the
 * native filter library): a plain view where the camera's preview would show, with the list of
 * device makers allowed to switch cameras.
 */
package com.le.render.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

public class PublishParams extends View {
    private static final Set<String> whiteList = new HashSet<String>();

    public PublishParams(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
    }

    public static synchronized void addToWhiteList(String maker) {
        whiteList.add(maker);
    }
}
