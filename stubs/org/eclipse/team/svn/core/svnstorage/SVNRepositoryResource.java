/*
 * Part of the stand-in for Subversive (org.eclipse.team.svn), which Maven Central does not serve:
 * a file or folder of a repository location, given by its url. What the server knows of it
 * (revision, info, children) is asked through svnkit; its root (trunk, branch, tag or location
 * root) follows from the url and the location's folder names.
 */
package org.eclipse.team.svn.core.svnstorage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.team.svn.core.connector.SVNConnectorException;
import org.eclipse.team.svn.core.resource.IRepositoryLocation;
import org.eclipse.team.svn.core.resource.IRepositoryResource;
import org.eclipse.team.svn.core.resource.IRepositoryRoot;
import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.internal.util.SVNPathUtil;
import org.tmatesoft.svn.core.io.SVNRepository;

public class SVNRepositoryResource implements IRepositoryRoot {

	private final IRepositoryLocation location;
	private final String url;

	public SVNRepositoryResource(IRepositoryLocation location, String url) {
		this.location = location;
		this.url = url;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public String getName() {
		return SVNPathUtil.tail(url);
	}

	@Override
	public IRepositoryLocation getRepositoryLocation() {
		return location;
	}

	@Override
	public long getRevision() throws SVNConnectorException {
		return getInfo().getRevision();
	}

	@Override
	public SVNDirEntry getInfo() throws SVNConnectorException {
		SVNRepository proxy = location.acquireSVNProxy();
		try {
			return proxy.info(path(), -1);
		} catch (SVNException e) {
			throw new SVNConnectorException(e);
		} finally {
			proxy.closeSession();
		}
	}

	@Override
	public IRepositoryResource[] getChildren() throws SVNConnectorException {
		SVNRepository proxy = location.acquireSVNProxy();
		try {
			List<IRepositoryResource> children = new ArrayList<IRepositoryResource>();
			for (Object entry : proxy.getDir(path(), -1, null, (Collection<?>) null)) {
				children.add(new SVNRepositoryResource(location, ((SVNDirEntry) entry).getURL().toString()));
			}
			return children.toArray(new IRepositoryResource[0]);
		} catch (SVNException e) {
			throw new SVNConnectorException(e);
		} finally {
			proxy.closeSession();
		}
	}

	@Override
	public IRepositoryResource getParent() {
		return path().isEmpty() ? null : new SVNRepositoryResource(location, SVNPathUtil.removeTail(url));
	}

	@Override
	public IRepositoryResource getRoot() {
		String[] segments = path().split("/");
		int kind = getKind(segments);
		int rootSegments = kind == KIND_TRUNK ? 1 : kind == KIND_LOCATION_ROOT ? 0 : 2;
		String rootUrl = location.getUrl();
		for (int i = 0; i < rootSegments; i++) {
			rootUrl = SVNPathUtil.append(rootUrl, segments[i]);
		}
		return new SVNRepositoryResource(location, rootUrl);
	}

	@Override
	public int getKind() {
		return getKind(path().split("/"));
	}

	private int getKind(String[] segments) {
		if (segments[0].equals(location.getTrunkLocation())) {
			return KIND_TRUNK;
		}
		if (segments.length > 1 && segments[0].equals(location.getBranchesLocation())) {
			return KIND_BRANCH;
		}
		if (segments.length > 1 && segments[0].equals(location.getTagsLocation())) {
			return KIND_TAG;
		}
		return KIND_LOCATION_ROOT;
	}

	/** The path relative to the location url, without leading slash ("" for the location itself). */
	private String path() {
		String path = url.substring(location.getUrl().length());
		return path.startsWith("/") ? path.substring(1) : path;
	}
}
