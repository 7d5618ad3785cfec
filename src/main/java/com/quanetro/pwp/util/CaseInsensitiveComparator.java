/*
 * Orders strings by comparing their lowercased forms. The raw compare casts both arguments to
 * String.
 */
package com.quanetro.pwp.util;

import java.util.Comparator;

public class CaseInsensitiveComparator implements Comparator {
	public int compareIgnoreCase(String x, String y) {
		x = x.toLowerCase();
		y = y.toLowerCase();
		return x.compareTo(y);
	}

	@Override
	public int compare(Object x, Object y) {
		return compareIgnoreCase((String) x, (String) y);
	}
}
