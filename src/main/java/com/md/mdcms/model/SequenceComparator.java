/*
 * Orders items by the integer value of their sequence string, so "9" sorts before "10"; a null or
 * non-numeric sequence throws NumberFormatException.
 */
package com.md.mdcms.model;

import java.util.Comparator;

public class SequenceComparator implements Comparator<Item> {

	public int compare(Item item1, Item item2) {
		
		String sequence1 = item1.getSequence();
		String sequence2 = item2.getSequence();
		
		int intseq1 = Integer.parseInt(sequence1);
		int intseq2 = Integer.parseInt(sequence2);
		
		if (intseq1 > intseq2) return 1;
		else if (intseq1 < intseq2) return -1;
		else return 0;
	}
}
