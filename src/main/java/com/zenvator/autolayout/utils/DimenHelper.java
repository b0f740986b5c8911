/*
 * Tells whether a resource value is a px dimension by testing its type and its unit bits; a null
 * value gives false.
 */
package com.zenvator.autolayout.utils;

import android.util.TypedValue;

public class DimenHelper {

    /**
     * Whether the value is a dimension given in px, which the auto layout scales itself.
     */
    public static boolean isPxValue(TypedValue value) {
        return value != null && value.type == TypedValue.TYPE_DIMENSION
                && (value.data & TypedValue.COMPLEX_UNIT_MASK) == TypedValue.COMPLEX_UNIT_PX;
    }
}
