/*
 * Prepares each test's app start before the app's own onCreate runs. It replaces the private
 * static instance field of UserConfig by reflection and stores an ANDROID_ID in secure settings.
 */
package com.zenvator.doctor;

import android.provider.Settings;

import com.zenvator.config.UserConfig;

import java.lang.reflect.Field;

/**
 * YibaoApplication as Robolectric runs it (found by its name). Each test is a new start of the
 * app in the same JVM, so the settings singleton, which a new process would make anew, is made
 * anew. A device always has an ANDROID_ID, which the app hashes into its client id; Robolectric's
 * has none, so it is given one.
 */
public class TestYibaoApplication extends YibaoApplication {

    @Override
    public void onCreate() {
        try {
            Field instance = UserConfig.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, new UserConfig());
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field is rethrown as IllegalStateException, so every test
            // fails at start instead of sharing settings.
            throw new IllegalStateException(e);
        }
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric0001");
        // super.onCreate() comes last, so the app starts with fresh settings and with the id
        // already set.
        super.onCreate();
    }
}
