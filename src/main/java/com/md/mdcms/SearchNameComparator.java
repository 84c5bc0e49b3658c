package com.md.mdcms;

import java.util.Comparator;

/**
 * Orders saved filter search names alphabetically, ignoring case. The blank entry sorts first.
 */
public class SearchNameComparator implements Comparator<String> {

	@Override
	public int compare(String name1, String name2) {
		// Empty or blank names sort before letters and digits; a null name throws.
		return name1.compareToIgnoreCase(name2);
	}
}
