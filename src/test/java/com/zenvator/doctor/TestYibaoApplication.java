package com.zenvator.doctor;

import android.provider.Settings;

/**
 * YibaoApplication as Robolectric runs it (found by its name). A device always has an ANDROID_ID,
 * which the app hashes into its client id; Robolectric's has none, so it is given one first.
 */
public class TestYibaoApplication extends YibaoApplication {

    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric0001");
        super.onCreate();
    }
}
