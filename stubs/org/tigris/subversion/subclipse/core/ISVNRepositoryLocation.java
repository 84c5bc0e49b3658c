/*
 * Stand-in for Subclipse's org.tigris.subversion.subclipse.core.ISVNRepositoryLocation, which
 * Maven Central does not serve: a Subversion repository location, given by its svnkit SVNURL.
 */
package org.tigris.subversion.subclipse.core;

import org.tmatesoft.svn.core.SVNURL;

public interface ISVNRepositoryLocation {

	SVNURL getUrl();
}
