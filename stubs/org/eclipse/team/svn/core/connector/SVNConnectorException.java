/*
 * Stand-in for Subversive's org.eclipse.team.svn.core.connector.SVNConnectorException, which Maven
 * Central does not serve: a failed operation on the Subversion repository.
 */
package org.eclipse.team.svn.core.connector;

public class SVNConnectorException extends Exception {

	private static final long serialVersionUID = 1L;

	public SVNConnectorException(Throwable cause) {
		super(cause);
	}
}
