/*
 * Builds the repository in the constructor through a fixed sequence of svnkit client calls on one
 * SVNClientManager, which is public so that tests can reuse it. url() resolves paths below the
 * repository root. write, commit and tag are the steps the constructor chains. Each tag copies
 * trunk at HEAD, so it is taken right after its commit to capture that commit's state.
 */
package com.md.mdcms.svn;

import java.io.File;
import java.nio.file.Files;

import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNCopySource;
import org.tmatesoft.svn.core.wc.SVNRevision;

/**
 * A local SVN repository made by svnkit in a folder, reached by a file:// url: r1 trunk and tags,
 * r2 trunk/src/a.txt and trunk/b.txt, r3 tags/v1, r4 a.txt changed, c.txt added and b.txt
 * deleted, r5 tags/v2. The working copy of trunk is at r4.
 */
public class LocalSVNRepository {

	/**
	 * Root URL of the repository, not of trunk.
	 */
	public final SVNURL url;
	/**
	 * Working copy of trunk, not of the repository root.
	 */
	public final File workingCopy;
	public final SVNClientManager clientManager = SVNClientManager.newInstance();

	public LocalSVNRepository(File dir) throws Exception {
		FSRepositoryFactory.setup();
		url = SVNRepositoryFactory.createLocalRepository(new File(dir, "repo"), true, false);
		workingCopy = new File(dir, "wc");
		clientManager.getCommitClient().doMkDir(new SVNURL[] { url("trunk"), url("tags") }, "layout");
		// Checks out the still-empty trunk of r1, giving the working copy the next steps fill.
		clientManager.getUpdateClient().doCheckout(url("trunk"), workingCopy, SVNRevision.HEAD, SVNRevision.HEAD,
				SVNDepth.INFINITY, false);
		write("src/a.txt", "a");
		write("b.txt", "b");
		// Depth INFINITY adds src together with the a.txt inside it.
		clientManager.getWCClient().doAdd(new File[] { new File(workingCopy, "src"), new File(workingCopy, "b.txt") },
				false, false, false, SVNDepth.INFINITY, false, false, true);
		commit("add a and b");
		tag("v1");
		// Brings the whole working copy to HEAD (r3) after the commit, so the next changes start
		// from a single revision.
		clientManager.getUpdateClient().doUpdate(workingCopy, SVNRevision.HEAD, SVNDepth.INFINITY, false, false);
		write("src/a.txt", "a2");
		write("c.txt", "c");
		// c.txt is a file, so depth EMPTY adds just that path.
		clientManager.getWCClient().doAdd(new File(workingCopy, "c.txt"), false, false, false, SVNDepth.EMPTY, false,
				false);
		clientManager.getWCClient().doDelete(new File(workingCopy, "b.txt"), false, false);
		commit("change a, add c, delete b");
		tag("v2");
	}

	public SVNURL url(String path) throws SVNException {
		// false tells svnkit the path is not yet URL-encoded, so it encodes it while appending.
		return url.appendPath(path, false);
	}

	private void write(String path, String text) throws Exception {
		File file = new File(workingCopy, path);
		// Creates src/ on the first write into it.
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
	}

	private void commit(String message) throws SVNException {
		// Commits everything changed under the working copy at infinite depth, producing one new
		// revision per call.
		clientManager.getCommitClient().doCommit(new File[] { workingCopy }, false, message, null, null, false, false,
				SVNDepth.INFINITY);
	}

	private void tag(String name) throws SVNException {
		// A server-side copy of trunk at HEAD into tags/name, committed as its own revision (r3
		// for v1, r5 for v2). The copy fails if that tag already exists.
		clientManager.getCopyClient().doCopy(
				new SVNCopySource[] { new SVNCopySource(SVNRevision.HEAD, SVNRevision.HEAD, url("trunk")) },
				url("tags/" + name), false, false, true, "tag " + name, null);
	}
}
