/*
 * Prompts for input in a dialog again and again until exactly -1 is entered, then prints two
 * lines.
 */
package org.eclipse.wb.swt.ex1;

import javax.swing.JOptionPane;

public class DoWhileBreak {
	public static void main(String args[]) {
		System.out.println("start");
		for (;;) {
			String str = JOptionPane.showInputDialog("Enter a number");
			if ("-1".equals(str)) {
				break;
			}
		}
		System.out.println("break");
		System.out.println("end");
	}
}
