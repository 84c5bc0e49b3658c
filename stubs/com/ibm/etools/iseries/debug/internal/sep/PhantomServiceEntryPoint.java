/*
 * Stand-in for IBM RDi's com.ibm.etools.iseries.debug.internal.sep.PhantomServiceEntryPoint, which
 * Maven Central does not serve: a service entry point that was set, with the user who set it.
 */
package com.ibm.etools.iseries.debug.internal.sep;

public class PhantomServiceEntryPoint {

	private final int id;
	private final PhantomServiceEntryPointInfo info;

	public PhantomServiceEntryPoint(int id, PhantomServiceEntryPointInfo info) {
		this.id = id;
		this.info = info;
	}

	public int getID() {
		return id;
	}

	public String getHostName() {
		return info.getConnection().getHostName();
	}

	public String getConnectionName() {
		return info.getConnection().getConnectionName();
	}

	public String getSetterUserProfile() {
		return info.getConnection().getUserID();
	}

	public String getHitterUserProfile() {
		return info.getHitterUserProfile();
	}

	public String getProgramDestination() {
		return info.getLibraryName();
	}

	public String getProgramName() {
		return info.getProgramName();
	}

	public String getProgramType() {
		return info.getProgramType();
	}

	public String getModuleName() {
		return info.getModuleName();
	}

	public String getProcedureName() {
		return info.getProcedureName();
	}
}
