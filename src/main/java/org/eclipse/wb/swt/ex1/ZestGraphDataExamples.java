package org.eclipse.wb.swt.ex1;

import java.util.Arrays;
import java.util.List;

/**
 * Example entities for the Zest providers: each is connected to its neighbours in this list.
 */
public class ZestGraphDataExamples {

	/**
	 * Fixed size: set works, but add or remove throws UnsupportedOperationException.
	 */
	public static final List<String> s = Arrays.asList("Zürich", "Bern", "Genf", "Basel");
}
