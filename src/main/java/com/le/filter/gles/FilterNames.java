/*
 * Maps filter types to their filter name strings; unlisted types yield null.
 */
package com.le.filter.gles;

public final class FilterNames {
	public static String filterName(FilterType type) {
		switch (type) {
		case DEFAULT:
			return "DefaultFilter";
		case PEACE:
			return "PeaceFilter";
		case ROMANTIC:
			return "RomanticFilter";
		case WARM:
			return "WarmFilter";
		default:
			return null;
		}
	}
}
