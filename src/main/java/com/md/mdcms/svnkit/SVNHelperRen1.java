package com.md.mdcms.svnkit;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPrintHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNRevision;

/**
 * Reads the SVN history of the working copy in the working directory.
 */
public class SVNHelperRen1 {

	private static Logger LOG = LogManager.getLogger(SVNHelperRen1.class);

	/**
	 * Collects the log entries, with their changed paths, of the working copy's url between the
	 * two revisions (both included) and logs each one. Errors are logged and give an empty list.
	 *
	 * @param startRevision long
	 * @param endRevision long
	 * @return Collection<SVNLogEntry>
	 */
	public Collection<SVNLogEntry> getAllEntries(long startRevision, long endRevision) {
		// Stays empty when the info or log call fails.
		Collection<SVNLogEntry> logEntries = new ArrayList<SVNLogEntry>();
		SVNClientManager clientManager = SVNClientManager.newInstance();
		try {
			// The working copy is the JVM's current directory, so the result depends on where the
			// process was started.
			File workingCopy = new File(System.getProperty("user.dir"));
			SVNRepository repository = clientManager.createRepository(
					clientManager.getWCClient().doInfo(workingCopy, SVNRevision.WORKING).getURL(), true);
			// The empty path means the url itself. Changed paths are included, and strict node
			// history is off, so the log goes on past copies.
			logEntries = repository.log(new String[] { "" }, null, startRevision, endRevision, true, false);
			for (SVNLogEntry logEntry : logEntries) {
				MdPrintHelper.printSVNLogEntry(LOG, logEntry);
			}
		} catch (SVNException e) {
			MdLog.logError(LOG, e);
		} finally {
			// Disposing in finally releases the client manager even when doInfo or log throws.
			clientManager.dispose();
		}
		return logEntries;
	}
}
