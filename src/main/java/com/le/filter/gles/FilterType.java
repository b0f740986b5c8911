package com.le.filter.gles;

/** The preview's colour filters. */
public enum FilterType {
	DEFAULT, PEACE, ROMANTIC, WARM
}
