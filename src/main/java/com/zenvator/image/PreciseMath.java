/*
 * Adds or subtracts two floats in decimal and rounds half up to two places.
 */
package com.zenvator.image;

import java.math.BigDecimal;

/**
 * 两位小数的精确加减
 */
public class PreciseMath {

    public static float add2(float a, float b) {
        // Float.toString keeps the printed digits, so add2(1.005f, 0f) rounds 1.005 up to 1.01.
        return new BigDecimal(Float.toString(a)).add(new BigDecimal(Float.toString(b)))
                .setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public static float subtract2(float a, float b) {
        return new BigDecimal(Float.toString(a)).subtract(new BigDecimal(Float.toString(b)))
                .setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
    }
}
