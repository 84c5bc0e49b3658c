package com.md.mdcms.exception;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A CoreException with an error status of the plug-in, so MdPlugin.getServiceInfo can show it.
 */
public class ServiceException extends CoreException {

	private static final long serialVersionUID = 1L;

	private static final String PLUGIN_ID = "com.md.mdcms";

	public ServiceException(String message) {
		// An error status of this plug-in with no cause.
		super(new Status(IStatus.ERROR, PLUGIN_ID, message));
	}

	public ServiceException(Exception cause) {
		// The cause's message becomes the status message, and the cause is kept in the status. The
		// cause must not be null.
		super(new Status(IStatus.ERROR, PLUGIN_ID, cause.getMessage(), cause));
	}
}
