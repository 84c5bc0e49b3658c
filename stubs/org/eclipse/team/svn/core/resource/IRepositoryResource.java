/*
 * Stand-in for Subversive's org.eclipse.team.svn.core.resource.IRepositoryResource, which Maven
 * Central does not serve: a file or folder of a Subversion repository location.
 */
package org.eclipse.team.svn.core.resource;

import org.eclipse.team.svn.core.connector.SVNConnectorException;
import org.tmatesoft.svn.core.SVNDirEntry;

public interface IRepositoryResource {

	String getUrl();

	String getName();

	/** The revision in which the resource last changed. */
	long getRevision() throws SVNConnectorException;

	SVNDirEntry getInfo() throws SVNConnectorException;

	IRepositoryLocation getRepositoryLocation();

	IRepositoryResource getParent();

	/** The trunk, branch, tag or location root the resource lies in. */
	IRepositoryResource getRoot();
}
