/*
 * Stand-in for RSE's org.eclipse.rse.core.subsystems.IConnectorService, which Maven Central does
 * not serve: how a remote system connection reaches its host.
 */
package org.eclipse.rse.core.subsystems;

public interface IConnectorService {

	boolean isUsingSSL();
}
