/*
 * Stores string and integer lists in a private preferences file as comma-joined text and reads
 * them back by splitting. Each key holds one list, and clearAll wipes every list at once.
 */
package com.zenvator.education.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists of column names and ids kept in the preferences, each list as one comma-separated value.
 */
public class SharedPrefsListUtils {
    private static final String FILE = "edu_channel_lists";

    public static List<String> getStringList(Context context, String key) {
        String value = prefs(context).getString(key, "");
        List<String> list = new ArrayList<String>();
        // An empty or missing value gives an empty list, so a list holding one empty string is
        // stored as "" and reads back empty.
        if (!TextUtils.isEmpty(value)) {
            // The -1 limit keeps trailing empty items, so "a,,b," reads back as four items; an
            // item that contains a comma reads back as two.
            for (String item : value.split(",", -1)) {
                list.add(item);
            }
        }
        return list;
    }

    public static List<Integer> getIntList(Context context, String key) {
        List<Integer> list = new ArrayList<Integer>();
        for (String item : getStringList(context, key)) {
            // Integer.valueOf throws NumberFormatException for any item that is not a plain
            // integer, an empty item included.
            list.add(Integer.valueOf(item));
        }
        return list;
    }

    public static void putStringList(Context context, String key, List<String> list) {
        // apply writes to disk in the background, but later reads in this process already see the
        // new value.
        prefs(context).edit().putString(key, TextUtils.join(",", list)).apply();
    }

    public static void putIntList(Context context, String key, List<Integer> list) {
        prefs(context).edit().putString(key, TextUtils.join(",", list)).apply();
    }

    public static void clearAll(Context context) {
        prefs(context).edit().clear().apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }
}
