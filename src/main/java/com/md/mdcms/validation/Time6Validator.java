/*
 * Trims the string form of a non-null value and tests it for emptiness; null values are skipped.
 */
package com.md.mdcms.validation;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Time6Validator {

	protected static final Log LOG = LogFactory.getLog(Time6Validator.class);
	
	public void validate (Object compValue) {
		
		if (compValue != null) {
			
			String externTime = compValue.toString().trim();
			
			if("".equals(externTime)) {
				
			}

		} 
	} 
}
