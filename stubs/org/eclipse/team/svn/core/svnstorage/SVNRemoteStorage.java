/*
 * Stand-in for Subversive's org.eclipse.team.svn.core.svnstorage.SVNRemoteStorage, which Maven
 * Central does not serve. Subversive is not rebuilt: no repository locations are stored.
 */
package org.eclipse.team.svn.core.svnstorage;

import org.eclipse.team.svn.core.resource.IRepositoryLocation;

public class SVNRemoteStorage {

	private static final SVNRemoteStorage INSTANCE = new SVNRemoteStorage();

	public static SVNRemoteStorage instance() {
		return INSTANCE;
	}

	/**
	 * Always empty here; Subversive returns the workspace's stored locations.
	 */
	public IRepositoryLocation[] getRepositoryLocations() {
		return new IRepositoryLocation[0];
	}
}
