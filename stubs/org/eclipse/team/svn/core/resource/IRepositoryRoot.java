/*
 * Stand-in for Subversive's org.eclipse.team.svn.core.resource.IRepositoryRoot, which Maven
 * Central does not serve: the trunk, a branch, a tag or the root of a repository location.
 */
package org.eclipse.team.svn.core.resource;

import org.eclipse.team.svn.core.connector.SVNConnectorException;

public interface IRepositoryRoot extends IRepositoryResource {

	int KIND_LOCATION_ROOT = 0;
	int KIND_TRUNK = 1;
	int KIND_BRANCH = 2;
	int KIND_TAG = 3;

	int getKind();

	IRepositoryResource[] getChildren() throws SVNConnectorException;
}
