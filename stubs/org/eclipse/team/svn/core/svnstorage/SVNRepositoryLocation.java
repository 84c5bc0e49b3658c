/*
 * Stand-in for Subversive's org.eclipse.team.svn.core.svnstorage.SVNRepositoryLocation, which
 * Maven Central does not serve: a repository location whose repository access is svnkit's.
 */
package org.eclipse.team.svn.core.svnstorage;

import java.util.UUID;

import org.eclipse.team.svn.core.resource.IRepositoryLocation;
import org.eclipse.team.svn.core.resource.IRepositoryRoot;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.BasicAuthenticationManager;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.svn.SVNRepositoryFactoryImpl;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;

/**
 * Keeps a location's url and credentials and opens svnkit sessions for it, with the http(s), svn
 * and file protocols registered at class load; the trunk, branches and tags names are fixed,
 * whereas Subversive lets each location set its own.
 */
public class SVNRepositoryLocation implements IRepositoryLocation {

	static {
		DAVRepositoryFactory.setup();
		SVNRepositoryFactoryImpl.setup();
		FSRepositoryFactory.setup();
	}

	private final String id = UUID.randomUUID().toString();
	private String url;
	private String label;
	private String username;
	private String password;

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public void setUsername(String username) {
		this.username = username;
	}

	@Override
	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public String getTrunkLocation() {
		return "trunk";
	}

	@Override
	public String getBranchesLocation() {
		return "branches";
	}

	@Override
	public String getTagsLocation() {
		return "tags";
	}

	@Override
	public IRepositoryRoot getRepositoryRoot() {
		return new SVNRepositoryResource(this, url);
	}

	@Override
	public SVNRepository acquireSVNProxy() {
		try {
			SVNRepository repository = SVNRepositoryFactory.create(SVNURL.parseURIEncoded(url));
			repository.setAuthenticationManager(BasicAuthenticationManager.newInstance(username,
					password == null ? new char[0] : password.toCharArray()));
			return repository;
		} catch (SVNException e) {
			throw new IllegalStateException(e);
		}
	}
}
