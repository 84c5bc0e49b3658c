/*
 * Checks that ExcelData keeps the column count assigned for the first completed row: a later row
 * of a different width leaves it at 4.
 */
package com.md.mdcms.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ExcelDataTest {

	@Test
	void columnCountIsTakenFromTheFirstCompletedRowOnly() {
		ExcelData data = new ExcelData();
		data.addToColNr(5);
		data.assignColumnCountForRow();
		data.addToColNr(3);
		data.assignColumnCountForRow();
		assertEquals(4, data.getColumnCountForRow());
	}
}
