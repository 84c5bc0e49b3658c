/*
 * Declares an entry point whose main method does nothing when run.
 */
package org.eclipse.wb.swt;

public class TestForJT400 {

	public static void main(String[] args) { 
	}
}
