/*
 * Checks message suppression stored in a file under the save folder. A message is not suppressed
 * until saved, and the first check creates the missing file. Messages with an embedded or trailing
 * newline still match after saving.
 */
package com.md.mdcms;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MessageHandlerTest {

	@TempDir
	Path dir;

	@Test
	void aMessageIsNotSuppressedUntilSavedAndTheMissingFileIsCreated() {
		MdPlugin.MDCMS_FOLDER_PATH_SAVE = dir.toString();

		assertFalse(MessageHandler.checkMessageSuppressed("No default repository\nset"));
		assertTrue(dir.resolve(MdPlugin.SUPPRESSED_MESSAGE_FILE_NAME).toFile().exists());

		MessageHandler.saveSuppressedMessage("No default repository\nset");
		assertTrue(MessageHandler.checkMessageSuppressed("No default repository\nset"));
	}

	@Test
	void aSuppressedMessageEndingWithANewlineIsRecognised() {
		MdPlugin.MDCMS_FOLDER_PATH_SAVE = dir.toString();

		MessageHandler.saveSuppressedMessage("No default repository\n");
		// The trailing newline must survive the write and the read, or the stored text and the
		// checked text would differ.
		assertTrue(MessageHandler.checkMessageSuppressed("No default repository\n"));
	}
}
