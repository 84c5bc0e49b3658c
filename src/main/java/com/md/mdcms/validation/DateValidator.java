package com.md.mdcms.validation;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DateValidator {

	protected static final Log LOG = LogFactory.getLog(DateValidator.class);

	/**
	 * Checks whether an eight character "yyyyMMdd" value forms a real
	 * calendar date; an invalid value throws IllegalArgumentException.
	 * 
	 * @param compValue the date to check
	 */
	public void validate(final String compValue) {

		if (compValue != null) {
			String externDate = compValue.toString().trim();
			if (!"".equals(externDate)) {
				// Only values of exactly eight characters after trimming are examined; any other
				// length passes without a check.
				if (externDate.length() == 8) {
					try {
						String year = externDate.substring(0, 4);
						String month = externDate.substring(4, 6);
						String day = externDate.substring(6, 8);
						
						Calendar calendar = GregorianCalendar.getInstance();
						// Calendar months are zero-based, so month "01" is set as 0. Non-digit
						// text makes parseInt throw NumberFormatException, which the catch
						// reports as an invalid date.
						calendar.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
						// Leniency is turned off after set, so the fields are checked only when
						// get recomputes them. Day "31" in month "02" throws
						// IllegalArgumentException there.
						calendar.setLenient(false);
						// non-lenient field access rejects impossible dates
						int actualYear = calendar.get(Calendar.YEAR);
						int actualMonth = calendar.get(Calendar.MONTH) + 1;
						int actualDay = calendar.get(Calendar.DAY_OF_MONTH);
					} catch (Exception e) {
						throw new IllegalArgumentException("Invalid date: " + externDate, e);
					}
				}

			}
		}

	}
}
