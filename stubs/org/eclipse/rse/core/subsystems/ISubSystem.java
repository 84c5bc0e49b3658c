/*
 * Stand-in for RSE's org.eclipse.rse.core.subsystems.ISubSystem, which Maven Central does not
 * serve: a service of a remote system connection (e.g. its IFS files).
 */
package org.eclipse.rse.core.subsystems;

public interface ISubSystem {
}
