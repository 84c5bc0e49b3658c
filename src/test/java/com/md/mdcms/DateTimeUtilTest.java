/*
 * Checks date and time formatting against a session stored under id 7 in ConnectionController's
 * shared map, with month-first dates and "." as time separator. @BeforeEach registers that session
 * and @AfterEach removes it, leaving the static map as it was.
 */
package com.md.mdcms;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.iseries.IseriesSession;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.Repository;

import java.util.ArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DateTimeUtilTest {

	private static final Integer SESSION = 7;

	@BeforeEach
	void sessionWithMonthFirstDates() {
		IseriesSession session = new IseriesSession();
		session.setDateFormat("MM/DD/YYYY");
		session.setTimeSeparator(".");
		Repository repository = new Repository(new ArrayList<Field>());
		repository.setiSeriesSession(session);
		ConnectionController.getRepositoriesWithSession().put(SESSION, repository);
	}

	@AfterEach
	void removeSession() {
		ConnectionController.getRepositoriesWithSession().remove(SESSION);
	}

	@Test
	void dateAndTimeFieldsPrintInTheSessionsFormats() {
		Field date = new Field("MDCMTD", "20240315", "D");
		Field time = new Field("MDCMTT", "93015", "T");
		assertEquals("03/15/2024", date.getPrintValue(SESSION));
		assertEquals("09.30.15", time.getPrintValue(SESSION));
		// With no session id the same date prints day-first with dots, unlike the session's
		// format.
		assertEquals("15.03.2024", date.getPrintValue(null));
	}

	@Test
	void typedDateAndTimeBecomeInternalWithMissingDigitsFilled() {
		// Single-digit month and day are zero-padded: 3/5/2024 read as MM/DD/YYYY gives 20240305.
		assertEquals("20240305", DateTimeUtil.convertDateToIntern("3/5/2024", SESSION));
		Field time = new Field("MDCMTT", "", "T");
		time.setLength(6);
		// With length 6, "7.5" becomes hour 07 and minute 05, with the missing seconds filled as
		// 00.
		time.setFormatedValue("7.5");
		assertEquals("070500", DateTimeUtil.convertTimeToIntern(time, SESSION));
	}
}
