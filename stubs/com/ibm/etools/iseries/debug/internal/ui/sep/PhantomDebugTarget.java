/*
 * Stand-in for IBM RDi's com.ibm.etools.iseries.debug.internal.ui.sep.PhantomDebugTarget, which
 * Maven Central does not serve: the debug target that would attach to the jobs hitting service
 * entry points of a connection. The IBM i debugger is not rebuilt: no job is attached, so no
 * attach can fail, and job status changes are not followed.
 */
package com.ibm.etools.iseries.debug.internal.ui.sep;

public class PhantomDebugTarget {

	public boolean ifAttachFailed() {
		return false;
	}

	public void phantomDebugTargetJobStatusChanged(int status, String hostName, String userProfile) {
	}
}
