/*
 * Round-trip tests of the repository file. Repositories are written with
 * RepositoryController.exportRepositoriesNew into a temporary folder, read back with
 * readRepositoriesNew, and the read copies are compared field by field. The third test points the
 * static MdPlugin.MDCMS_FOLDER_PATH_PERM, which the whole plug-in shares, at the temporary folder
 * so that getRepository finds the written file by its id. It restores the path in finally.
 */
package com.md.mdcms.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.model.Repositories;
import com.md.mdcms.model.Repository;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RepositoryControllerTest {

	@TempDir
	Path dir;

	/**
	 * Builds a repository with fixed connection settings and the unique id 4711; only the nickname
	 * and password vary. The read-back test expects its default and connect-on-startup flags to
	 * come back true, and the lookup test finds it by that id.
	 */
	private static Repository repository(String nickname, String password) {
		Repository repository = new Repository("DEVUSER", password, "127.0.0.1", 0, "T86", nickname, null, 0, true,
				"true", "false", "false", "GRP1");
		repository.setUniqueId("4711");
		return repository;
	}

	@Test
	void repositoriesWrittenToTheFileAreReadBackWithAllSettings() throws Exception {
		Repositories repositories = new Repositories();
		// The first password holds a semicolon and a double quote, so the file format must not
		// split or cut a value on them. The second repository has a port, a proxy and flags the
		// first lacks, so the fields the first leaves at zero or null are covered too.
		repositories.setRepositories(Arrays.asList(repository("Test system", "pw;with\"odd chars"),
				new Repository("QUSER", "secret", "host2", 8476, "P", "Prod", "proxy", 3470, false, "false", "false",
						"true", null)));
		File file = dir.resolve("repository.mdopen").toFile();

		assertTrue(RepositoryController.exportRepositoriesNew(file.getPath(), repositories));
		List<Repository> read = RepositoryController.readRepositoriesNew(file).getRepositories();

		String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		assertTrue(content.startsWith("REPOSITORY_START"));
		// The file must not contain the second password as written, yet the asserts below expect
		// both passwords back unchanged, so the export stores them in a form the reader can
		// reverse.
		assertFalse(content.contains("secret"), "password in clear text");
		assertEquals(2, read.size());
		Repository first = read.get(0);
		assertEquals("Test system", first.getNickname());
		assertEquals("pw;with\"odd chars", first.getPassword());
		assertEquals("127.0.0.1", first.getHost());
		assertEquals("T86", first.getEnvironment());
		assertEquals("GRP1", first.getAspGroup());
		assertEquals("4711", first.getUniqueId());
		assertTrue(first.isDefaultRepository());
		assertTrue(first.isConnectOnStartup());
		Repository second = read.get(1);
		assertEquals(8476, second.getPort());
		assertEquals("proxy", second.getProxyServer());
		assertEquals(3470, second.getProxyServerPort());
		assertEquals("true", second.getStayDisconnected());
		assertFalse(second.isDefaultRepository());
	}

	@Test
	void aRepositoryOfTheRemoteSystemExplorerHidesTheSettingsItTakesFromThere() throws Exception {
		Repository rse = repository("RSE system", "");
		rse.setFieldValue("RSE_CONNECTION", "true");
		Repositories repositories = new Repositories();
		repositories.setRepositories(Arrays.asList(rse));
		File file = dir.resolve("repository.mdopen").toFile();
		RepositoryController.exportRepositoriesNew(file.getPath(), repositories);

		Repository read = RepositoryController.readRepositoriesNew(file).getRepositories().get(0);

		assertTrue(read.isRSEConnection());
		assertFalse(read.getFieldsField("host").canEdit());
		assertFalse(read.getFieldsField("password").canVisible());
		assertTrue(read.getFieldsField("nickname").canEdit());
	}

	@Test
	void aStoredRepositoryIsFoundByItsSessionId() throws Exception {
		Repositories repositories = new Repositories();
		repositories.setRepositories(Arrays.asList(repository("Test system", "pw")));
		String folder = MdPlugin.MDCMS_FOLDER_PATH_PERM;
		// The path is a global static: it is saved before and put back in finally so that later
		// tests in the same JVM do not read or write repositories in this temporary folder.
		MdPlugin.MDCMS_FOLDER_PATH_PERM = dir.toString();
		try {
			RepositoryController.exportRepositoriesNew(dir.resolve(MdPlugin.REPOSITORY_FILE_NAME_NEW).toString(), repositories);

			// getRepository takes an int and is expected to match it against the unique id string
			// 4711 that the helper set. It reads the file named REPOSITORY_FILE_NAME_NEW from the
			// permanent folder.
			Repository found = RepositoryController.getRepository(4711);

			assertNotNull(found);
			assertEquals("Test system", found.getNickname());
		} finally {
			MdPlugin.MDCMS_FOLDER_PATH_PERM = folder;
		}
	}
}
