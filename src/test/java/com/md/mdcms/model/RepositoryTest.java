package com.md.mdcms.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.RepositoryController;

import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The checks of the repository dialogs and editors, against the repositories stored in the
 * plug-in's folder.
 */
class RepositoryTest {

	@TempDir
	Path dir;

	private Repository stored;

	@BeforeEach
	void storeOneRepository() {
		MdPlugin.MDCMS_FOLDER_PATH_PERM = dir.toString();
		stored = new Repository("DEVUSER", "pw", "127.0.0.1", 0, "T86", "Test system", null, 0, true, "true",
				"false", "false", "");
		stored.setUniqueId("4711");
		Repositories repositories = new Repositories();
		repositories.setRepositories(Arrays.asList(stored));
		RepositoryController.exportRepositoriesNew(
				dir.resolve(MdPlugin.REPOSITORY_FILE_NAME_NEW).toString(), repositories);
	}

	@Test
	void aNewRepositoryNeedsAFreeNicknameAndGetsAUniqueId() {
		Repository added = new Repository("QUSER", "secret", "host2", 0, "P", "test SYSTEM", null, 0, false, "false",
				"false", "false", "");

		added.plausi("Add", new Repository(), false);

		assertFalse(added.isOk());
		assertTrue(added.getFieldsField("nickname").isHasError());
		assertFalse(added.getFieldsField("host").isHasError());
		assertFalse(added.getUniqueId().isEmpty());
		assertNotEquals("4711", added.getUniqueId());
	}

	@Test
	void anEditedRepositoryKeepsItsNicknameAndUniqueId() {
		Repository edited = new Repository(stored.getFieldList());
		edited.setHost("otherhost");
		edited.setUniqueId("");

		edited.plausi("edit", stored, stored.getUniqueId(), "true", false);

		assertEquals("", edited.getErrorMessage());
		assertEquals("4711", edited.getUniqueId());
		assertEquals(stored, edited);
	}

	@Test
	void userAndPasswordAreRequiredUnlessTheConnectionComesFromTheRemoteSystemExplorer() {
		Repository rse = new Repository(true);
		rse.setNickname("RSE system");
		rse.setHost("rsehost");
		rse.setFieldValue("environment", "T86");

		rse.plausi("Add", rse, false);
		assertTrue(rse.getFieldsField("userId").isHasError());
		assertTrue(rse.getFieldsField("password").isHasError());

		rse.plausi("Add", rse, true);
		assertTrue(rse.isOk(), rse.getErrorMessage());
	}
}
