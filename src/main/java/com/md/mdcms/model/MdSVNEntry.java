/*
 * Wraps an SVNKit directory entry or log entry path as a model. Each accessor reads only the
 * directory entry. An instance built from a log entry path keeps that path but never reads it, so
 * its accessors return their defaults: null, an empty string, -1, false, 0 or "M".
 */
package com.md.mdcms.model;

import java.util.Date;

import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNLogEntryPath;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.io.SVNRepository;

public class MdSVNEntry extends Model {

	private static final long serialVersionUID = 1423760644245005753L;
	
	private SVNDirEntry svnDirEntry = null;
	private SVNLogEntryPath svnLogEntryPath = null;
	
	public MdSVNEntry(final SVNDirEntry svnDirEntry) {
		this.svnDirEntry = svnDirEntry;
	}

	public MdSVNEntry(final SVNLogEntryPath svnLogEntryPath) {
		this.svnLogEntryPath = svnLogEntryPath;
	}
	
	/**
	 * 
	 * @param svnRepository for which repository does this method should get the entry path
	 */
	public String getEntryPath(final SVNRepository svnRepository) {
		if (svnDirEntry != null) {
			// Removes the repository location's encoded path from the entry's path. For example,
			// "/repo/trunk/a.txt" with the location "/repo" gives "/trunk/a.txt".
			return svnDirEntry.getURL().getURIEncodedPath().replace(svnRepository.getLocation().getURIEncodedPath(), "");
		}
		return null;
	}

	public String getName() {
		if (svnDirEntry != null) {
			return svnDirEntry.getName();
		}
		return "";
	}

	public String getAbsolutePath() {
		if (svnDirEntry != null) {
			String absolutePath = svnDirEntry.getURL().toDecodedString();
			absolutePath = absolutePath.substring(0, absolutePath.length() - (getName().length() + 1) );
			return absolutePath;
		}
		
		return "";
	}

	public long getRevision() {
		if (svnDirEntry != null) {
			return svnDirEntry.getRevision();
		}
		
		return -1;
	}

	public boolean isFolder() {
		if (svnDirEntry != null) {
			if (svnDirEntry.getKind() == SVNNodeKind.DIR) {
				return true;
			}
			return false;
		}
		
		return false;
	}
	
	/**
	 * 
	 * @return always M
	 */
	public String getAction() {
		// Both branches give "M", whichever constructor was used.
		if (svnDirEntry != null) {
			return "M";
		}
		return "M";
	}

	public long getSize() {
		if (svnDirEntry != null) {
			return svnDirEntry.getSize();
		}
		
		return 0;
	}

	public Date getDate() {
		if (svnDirEntry != null) {
			return svnDirEntry.getDate();
		}
		
		return null;
	}
}
