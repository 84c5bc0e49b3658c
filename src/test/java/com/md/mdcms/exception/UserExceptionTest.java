package com.md.mdcms.exception;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class UserExceptionTest {

	@Test
	void messageKeyAndParametersGiveTheUserText() {
		UserException e = new UserException(UserException.UNZIP_FILE_PROBLEM, "a.zip", "a.txt", "disk full");
		assertEquals("The zip file a.zip could not be unpacked to a.txt: disk full", e.getMessage());
	}
}
