/*
 * Builds the five-revision repository and asks SVNTagDifferenceCollector for the differences
 * between tags v1 and v2. It expects exactly one added, one modified and one deleted path. Each
 * path must carry the log entry of r4, the trunk commit that made the change, rather than r5, the
 * copy that created v2.
 */
package com.md.mdcms.svn;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.md.mdcms.svnkit.ren.SVNInformation;

import java.io.File;
import java.util.List;

import org.eclipse.team.svn.core.svnstorage.SVNRepositoryLocation;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SVNTagDifferenceCollectorTest {

	@TempDir
	File dir;

	@Test
	void differencesBetweenTwoTagsCarryTheTrunkLogEntryThatMadeThem() throws Exception {
		LocalSVNRepository repository = new LocalSVNRepository(dir);
		SVNRepositoryLocation location = new SVNRepositoryLocation();
		location.setUrl(repository.url.toString());

		SVNTagDifferenceCollector collector = new SVNTagDifferenceCollector();
		collector.setG_svnRepositoryLocation(location);
		collector.setG_svnClientManager(repository.clientManager);
		collector.setG_svnPath_full_url(repository.url.toString());
		collector.setG_tag1_long_url(repository.url("tags/v1").toString());
		collector.setG_tag2_long_url(repository.url("tags/v2").toString());
		// 3 and 5 are the revisions whose copies created v1 and v2.
		collector.setG_startRevision(3);
		collector.setG_endRevision(5);
		collector.run();

		assertChange("c.txt", collector.getAddedFiles());
		assertChange("src/a.txt", collector.getModifiedFiles());
		assertChange("b.txt", collector.getDeletedFiles());
	}

	private static void assertChange(String path, List<SVNInformation> files) {
		assertEquals(1, files.size());
		assertEquals(path, files.get(0).getDiffStatus().getPath());
		// r4 is "change a, add c, delete b", the only trunk commit between the two tags.
		assertEquals(4, files.get(0).getLogEntry().getRevision());
	}
}
