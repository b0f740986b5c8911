/*
 * Pins home-screen shortcuts to an activity through ShortcutManagerCompat, and asks launchers by
 * broadcast to remove one by name. Calling updateShortcut before createShortcut removes an old
 * shortcut of the same name first.
 */
package com.zenvator.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

/**
 * 桌面快捷方式
 */
public class ShortcutHelper {

    /**
     * Asks the launcher for a shortcut that opens the activity with the extras; the bitmap, when
     * there is one, is its icon, otherwise the icon resource.
     */
    public static void createShortcut(Context context, Class<? extends Activity> target, String name, int iconRes,
                                      Bitmap icon, Bundle extras) {
        // ACTION_MAIN gives the intent the action a shortcut intent must carry; the extras reach
        // the activity when the shortcut is tapped.
        Intent intent = new Intent(context, target).setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).putExtras(extras);
        // name is both the shortcut id and its label, so two shortcuts with one name share an id.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, name)
                .setShortLabel(name)
                .setIcon(icon != null ? IconCompat.createWithBitmap(icon) : IconCompat.createWithResource(context, iconRes))
                .setIntent(intent)
                .build();
        // No callback is passed and the result is ignored, so the caller never learns whether it
        // was pinned.
        ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
    }

    /**
     * Removes an earlier shortcut of that name, so a new one replaces it.
     */
    public static void updateShortcut(Context context, String name) {
        // Only launchers listening for this action react to it.
        Intent intent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        context.sendBroadcast(intent);
    }
}
