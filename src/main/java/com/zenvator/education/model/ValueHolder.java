/*
 * Holds one mutable String value behind a getter and setter.
 */
package com.zenvator.education.model;

/**
 * 教育 VALUE
 */
public class ValueHolder {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
