/*
 * Checks that the whole string matches Android's web URL pattern; null gives false.
 */
package com.zenvator.education.utils;

import android.util.Patterns;

/**
 * Checks a link typed into an article.
 */
public class UrlUtils {

    public static boolean isValidUrl(String url) {
        return url != null && Patterns.WEB_URL.matcher(url).matches();
    }
}
