package com.md.mdcms.svnkit.ren;

import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.wc.SVNDiffStatus;

/**
 * One difference between two SVN trees: the diff status, and once found in the log, the log
 * entry and the repository path under which that entry changed it.
 */
public class SVNInformation {

	/**
	 * Set once. It identifies the difference this object stands for.
	 */
	private final SVNDiffStatus diffStatus;
	/**
	 * Both stay null until a matching log entry is set.
	 */
	private SVNLogEntry logEntry = null;
	private String changedPath = null;

	public SVNInformation(SVNDiffStatus diffStatus) {
		this.diffStatus = diffStatus;
	}

	public SVNDiffStatus getDiffStatus() {
		return diffStatus;
	}

	/**
	 * @return the log entry, or null while none was matched
	 */
	public SVNLogEntry getLogEntry() {
		return logEntry;
	}

	public void setLogEntry(SVNLogEntry logEntry) {
		this.logEntry = logEntry;
	}

	public void setChangedPath(String changedPath) {
		this.changedPath = changedPath;
	}
}
