/*
 * Calls FieldValidator with a null first argument and a Field of a given type. It checks the
 * messages isValid returns, the trimmed results of validateNumber and validateAmount, and
 * isValidURL against a local ServerSocket. isValid returns null for an accepted value and the
 * message text otherwise.
 */
package com.md.mdcms.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.md.mdcms.model.Field;

import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

import org.junit.jupiter.api.Test;

class FieldValidatorTest {

	@Test
	void dateThatDoesNotExistGivesTheMessageWithTheSessionDateFormat() {
		Field field = new Field("DATMIN", "");
		field.setType("D");
		FieldValidator validator = new FieldValidator(null, field);
		// 2024 is a leap year, so 29.02 exists and gives null, while 30.02 does not exist and
		// gives the message.
		assertNull(validator.isValid("29.02.2024"));
		assertEquals("The date does not exist or its year is before 2000. Use the format DD.MM.YYYY.",
				validator.isValid("30.02.2024"));
	}

	@Test
	void timeWithForeignSeparatorOrOfNineOrMoreCharactersGivesTheMessageWithTheSessionSeparator() {
		Field field = new Field("MDCMTT", "");
		field.setType("T");
		FieldValidator validator = new FieldValidator(null, field);
		String message = "The time may contain only digits and the separator :, e.g. 10:22:35.";
		// A dot separator and the ten-character value ending in pm both give the same message.
		assertEquals(message, validator.isValid("10.22.35"));
		assertEquals(message, validator.isValid("10:22:35pm"));
	}

	@Test
	void negativeNumberAndAmountKeepTheirSignWhenLeadingZerosAreTrimmed() throws Exception {
		FieldValidator validator = new FieldValidator(null, new Field("MDQTY", ""));
		// "-007" with 5 becomes "-7", and "-0012.50" with 7 and 2 becomes "-12.50": the zeros
		// after the sign go and the sign stays.
		assertEquals("-7", validator.validateNumber("-007", 5));
		assertEquals("-12.50", validator.validateAmount("-0012.50", 7, 2));
	}

	@Test
	void urlCheckReleasesTheConnectionItOpened() throws Exception {
		// Port 0 lets the system pick a free port, which getLocalPort reads back for the URL.
		try (ServerSocket host = new ServerSocket(0)) {
			assertTrue(FieldValidator.isValidURL("http://127.0.0.1:" + host.getLocalPort() + "/"));
			try (Socket accepted = host.accept()) {
				accepted.setSoTimeout(5000);
				// A read of -1 means the validator closed its side of the accepted connection. The
				// 5 s read timeout throws, failing the test instead of letting it hang, if the
				// connection stays open.
				assertEquals(-1, accepted.getInputStream().read());
			}
		}
	}

	@Test
	void urlCheckOfAHostThatDoesNotAnswerEnds() throws Exception {
		try (ServerSocket host = new ServerSocket(0)) {
			// An https check against a socket that never answers the handshake must return false.
			// assertTimeoutPreemptively aborts the call if it takes longer than 20 s.
			assertFalse(assertTimeoutPreemptively(Duration.ofSeconds(20), () -> FieldValidator.isValidURL("https://127.0.0.1:" + host.getLocalPort() + "/")));
		}
	}
}
