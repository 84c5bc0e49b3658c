/*
 * Stand-in for Subversive's org.eclipse.team.svn.core.resource.IRepositoryLocation, which Maven
 * Central does not serve: a Subversion repository location (url, credentials and the names of its
 * trunk, branches and tags folders).
 */
package org.eclipse.team.svn.core.resource;

import org.tmatesoft.svn.core.io.SVNRepository;

public interface IRepositoryLocation {

	String getId();

	String getUrl();

	void setUrl(String url);

	void setLabel(String label);

	void setUsername(String username);

	void setPassword(String password);

	/** Name of the trunk folder, relative to the location url. */
	String getTrunkLocation();

	/** Name of the branches folder, relative to the location url. */
	String getBranchesLocation();

	/** Name of the tags folder, relative to the location url. */
	String getTagsLocation();

	IRepositoryRoot getRepositoryRoot();

	/** An svnkit repository access for the location url, with the location's credentials. */
	SVNRepository acquireSVNProxy();
}
