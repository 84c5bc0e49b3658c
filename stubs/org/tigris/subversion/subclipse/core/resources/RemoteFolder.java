/*
 * Stand-in for Subclipse's org.tigris.subversion.subclipse.core.resources.RemoteFolder, which
 * Maven Central does not serve: a folder in a Subversion repository (svnkit SVNDirEntry).
 */
package org.tigris.subversion.subclipse.core.resources;

import org.tigris.subversion.subclipse.core.ISVNRepositoryLocation;
import org.tmatesoft.svn.core.SVNDirEntry;

public class RemoteFolder extends RemoteResource {

	public RemoteFolder(ISVNRepositoryLocation repository, RemoteFolder parent, SVNDirEntry entry) {
		super(repository, parent, entry);
	}
}
