/*
 * Each mode carries a fixed int so it can travel as an intent extra, which
 * PhotoPickerIntent.setPickMode stores.
 */
package com.zenvator.photopicker;

/**
 * 图片选择方式: the value is PhotoPickerActivity's select_count_mode.
 */
public enum PickMode {
    SINGLE(0), MULTI(1), CROP(2);

    private final int value;

    PickMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
