/*
 * Strips one leading sign from an amount's text, notes whether it holds a dot, then sets its
 * integer-part length and a length limit of 19, or 18 without a dot.
 */
package com.md.mdcms.validation;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AmountValidator {

	protected static final Log LOG = LogFactory.getLog(AmountValidator.class);
	private static final Character _DOT = new String(".").charAt(0);

	/**
	 * Determines the length of the integer part of a signed decimal amount.
	 * 
	 * @param compValue the amount to check
	 */
	public void validate(final Object compValue) {

		if (compValue != null) {

			String number = compValue.toString().trim();
			if (number.startsWith("+") || number.startsWith("-")) {
				number = number.substring(1);
			}
			boolean hasDot = false;

			char[] chars = number.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				if (!Character.isDigit(chars[i])) {
					if (chars[i] == _DOT) {
						hasDot = true;
					}
				}
			}

			int prefixSize = 0;
			int maxlength = 19;
			if (!hasDot) {
				maxlength--;
				prefixSize = number.length();
			} else {
				// The dot becomes ";" because split takes a regex, where "." matches any
				// character; "-12.5" gives "12;5", so prefixSize is 2.
				String nts = number.replace(".", ";");
				String[] amountSizeInfo = nts.split(";");
				prefixSize = amountSizeInfo[0].length();
			}
		}

	}
}
