/*
 * Stand-in for Subclipse's org.tigris.subversion.subclipse.core.resources.RemoteFile, which Maven
 * Central does not serve: a file in a Subversion repository (svnkit SVNDirEntry).
 */
package org.tigris.subversion.subclipse.core.resources;

import org.tigris.subversion.subclipse.core.ISVNRepositoryLocation;
import org.tmatesoft.svn.core.SVNDirEntry;

public class RemoteFile extends RemoteResource {

	public RemoteFile(ISVNRepositoryLocation repository, RemoteFolder parent, SVNDirEntry entry) {
		super(repository, parent, entry);
	}

	public long getSize() {
		return entry.getSize();
	}
}
