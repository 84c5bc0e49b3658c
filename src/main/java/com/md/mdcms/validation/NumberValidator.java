/*
 * Trims the string form of a non-null value, drops one leading + or - and walks the remaining
 * characters testing each for a digit; null values are skipped.
 */
package com.md.mdcms.validation;

import com.md.mdcms.MdConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NumberValidator implements MdConstants {

	protected static final Log LOG = LogFactory.getLog(NumberValidator.class);
	
	public void validate (Object compValue) {
		
		if (compValue != null) {

			String number = compValue.toString().trim();

			if (number.startsWith("+") || number.startsWith("-")) {
				number = number.substring(1);
			}

			char[] chars = number.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				if (Character.isDigit(chars[i]) == false) {
					
				}
			}

		}
	} 

}
