/*
 * Stand-in for Subclipse's org.tigris.subversion.subclipse.core.resources.RemoteResource, which
 * Maven Central does not serve: a file or folder in a Subversion repository, described by the real
 * svnkit SVNDirEntry it was listed as (url, revision, last change).
 */
package org.tigris.subversion.subclipse.core.resources;

import java.util.Date;

import org.tigris.subversion.subclipse.core.ISVNRepositoryLocation;
import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.wc.SVNRevision;

public abstract class RemoteResource {

	private final ISVNRepositoryLocation repository;
	private final RemoteFolder parent;
	protected final SVNDirEntry entry;

	protected RemoteResource(ISVNRepositoryLocation repository, RemoteFolder parent, SVNDirEntry entry) {
		this.repository = repository;
		this.parent = parent;
		this.entry = entry;
	}

	public ISVNRepositoryLocation getRepository() {
		return repository;
	}

	public RemoteFolder getParent() {
		return parent;
	}

	public SVNURL getUrl() {
		return entry.getURL();
	}

	/**
	 * Here this equals the last changed revision; Subclipse gives the revision the resource was
	 * read at.
	 */
	public SVNRevision getRevision() {
		return SVNRevision.create(entry.getRevision());
	}

	public SVNRevision getLastChangedRevision() {
		return SVNRevision.create(entry.getRevision());
	}

	public Date getDate() {
		return entry.getDate();
	}

	public String getAuthor() {
		return entry.getAuthor();
	}
}
