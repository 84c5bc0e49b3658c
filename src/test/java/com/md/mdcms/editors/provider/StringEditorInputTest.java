package com.md.mdcms.editors.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class StringEditorInputTest {

	@Test
	void spoolFileIsReadOnlyTextAndReplacesTheEditorOfTheSameFileUnlessOpenedInANewTab() throws Exception {
		StringEditorInput spool = spool("QSYSPRT line 1\nÄnderung\n");
		spool.setEditable(false);
		try (InputStream in = spool.getStorage().getContents()) {
			assertEquals("QSYSPRT line 1\nÄnderung\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		assertTrue(spool.getStorage().isReadOnly());

		assertEquals(spool("other content"), spool);
		StringEditorInput newTab = spool("other content");
		newTab.setOpenInNewTab(true);
		assertNotEquals(newTab, spool);
	}

	private StringEditorInput spool(String content) {
		StringEditorInput input = new StringEditorInput(content);
		input.setName("/tmp/QSYSPRT.txt");
		input.setSessionId(1);
		return input;
	}
}
