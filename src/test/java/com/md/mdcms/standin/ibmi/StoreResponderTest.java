package com.md.mdcms.standin.ibmi;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

/** The store-backed server functions: changes show in the next list, a failed check changes nothing. */
class StoreResponderTest {

	private static final String LIST = "<operation><container type=\"GLOBAL\"><field id=\"FUNCTION\" value=\"C.PROJ.LST\"/></container></operation>";

	private static String add(String project, String description) {
		return "<operation><container type=\"GLOBAL\"><field id=\"FUNCTION\" value=\"C.PROJ.DET\"/><field id=\"ACTION\" value=\"ADD\"/>"
				+ "<field id=\"REQUESTCODE\" value=\"SAVE\"/></container><container type=\"SCREEN\"><field id=\"MDPROJ\" value=\"" + project
				+ "\"/><field id=\"MMDSC\" value=\"" + description + "\"/></container></operation>";
	}

	@Test
	void addedRecordIsListedAndAnEmptyRequiredFieldIsRefused() throws Exception {
		StoreResponder responder = new StoreResponder(Store.read(Paths.get("stubs/com/md/mdcms/standin/ibmi/standin-data.txt")));

		assertFalse(responder.respond(add("PRJ009", "Added")).contains("MESSAGELIST"));
		assertTrue(responder.respond(LIST).contains("<item id=\"MDPROJ\" value=\"PRJ009\"/>"));

		assertTrue(responder.respond(add("PRJ010", "")).contains("severity=\"30\""));
		assertFalse(responder.respond(LIST).contains("PRJ010"));
	}
}
