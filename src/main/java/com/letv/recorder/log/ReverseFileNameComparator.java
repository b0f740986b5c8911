/*
 * Orders Files by name descending, so b.log comes before a.log; arguments that are not Files throw
 * ClassCastException.
 */
package com.letv.recorder.log;

import java.io.File;
import java.util.Comparator;

final class ReverseFileNameComparator implements Comparator {
	public final int compare(Object a, Object b) {
		return ((File) b).getName().compareTo(((File) a).getName());
	}
}
