/*
 * Holds an SVN log entry path together with its directory entry as one object, and exposes the log
 * path's change type directly.
 */
package com.md.mdcms.svn;

import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNLogEntryPath;

public class MdSVNObject {

	private SVNLogEntryPath logEntryPath;
	private SVNDirEntry dirEntry;

	public MdSVNObject(SVNLogEntryPath logEntryPath, SVNDirEntry dirEntry) {
		super();
		this.logEntryPath = logEntryPath;
		this.dirEntry = dirEntry;
	}

	public SVNLogEntryPath getLogEntryPath() {
		return logEntryPath;
	}

	public void setLogEntryPath(SVNLogEntryPath logEntryPath) {
		this.logEntryPath = logEntryPath;
	}

	public SVNDirEntry getDirEntry() {
		return dirEntry;
	}

	public void setDirEntry(SVNDirEntry dirEntry) {
		this.dirEntry = dirEntry;
	}

	/**
	 * Delegates to SVNLogEntryPath.getType, so logEntryPath must be non-null.
	 */
	public char getLogEntryType() {
		return logEntryPath.getType();
	}
}
