/*
 * Stand-in for LitePal's LitePalApplication (LitePal is not served by the registries reached
 * here). It keeps the application context for DataSupport's database.
 */
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    public static Context getContext() {
        // Gives null before onCreate; LitePal throws a GlobalException.
        return context;
    }
}
