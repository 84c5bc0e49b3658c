/*
 * Stand-in for Subversive's org.eclipse.team.svn.ui.repository.model.RepositoryResource, which
 * Maven Central does not serve: a node of the SVN Repositories view, standing for a repository
 * resource under a parent node.
 */
package org.eclipse.team.svn.ui.repository.model;

import org.eclipse.team.svn.core.connector.SVNConnectorException;
import org.eclipse.team.svn.core.resource.IRepositoryResource;

public class RepositoryResource {

	private final RepositoryResource parent;
	private final IRepositoryResource resource;

	public RepositoryResource(RepositoryResource parent, IRepositoryResource resource) {
		this.parent = parent;
		this.resource = resource;
	}

	public RepositoryResource getParent() {
		return parent;
	}

	public IRepositoryResource getRepositoryResource() {
		return resource;
	}

	/** The revision in which the resource last changed, as text. */
	public String getRevision() {
		try {
			return String.valueOf(resource.getRevision());
		} catch (SVNConnectorException e) {
			throw new IllegalStateException(e);
		}
	}
}
