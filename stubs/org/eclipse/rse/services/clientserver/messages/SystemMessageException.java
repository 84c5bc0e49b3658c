/*
 * Stand-in for RSE's org.eclipse.rse.services.clientserver.messages.SystemMessageException, which
 * Maven Central does not serve: a failed request to the remote system.
 */
package org.eclipse.rse.services.clientserver.messages;

public class SystemMessageException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Takes a cause here; RSE's constructor takes a SystemMessage.
	 */
	public SystemMessageException(Throwable cause) {
		super(cause);
	}
}
