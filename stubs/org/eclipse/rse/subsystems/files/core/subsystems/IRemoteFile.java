/*
 * Stand-in for RSE's org.eclipse.rse.subsystems.files.core.subsystems.IRemoteFile, which Maven
 * Central does not serve: a file on a remote system, whose contents can be read and written.
 */
package org.eclipse.rse.subsystems.files.core.subsystems;

import java.io.InputStream;

import org.eclipse.rse.services.clientserver.messages.SystemMessageException;

public interface IRemoteFile {

	/** The path of the file on the remote system. */
	String getAbsolutePath();

	InputStream getContents() throws SystemMessageException;

	/** Writes the file with the given contents (the upload of a saved local copy). */
	void setContents(InputStream contents) throws SystemMessageException;
}
