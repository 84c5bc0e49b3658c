/*
 * Stand-in for IBM RDi's com.ibm.etools.iseries.debug.internal.sep.PhantomServiceEntryPointInfo,
 * which Maven Central does not serve: the description of a service entry point to be set.
 */
package com.ibm.etools.iseries.debug.internal.sep;

import com.ibm.etools.iseries.debug.internal.ui.IBMiUIConnection;

public class PhantomServiceEntryPointInfo {

	private IBMiUIConnection connection;
	private String hitterUserProfile;
	private String libraryName;
	private String programName;
	private String programType;
	private String moduleName;
	private String procedureName;

	public IBMiUIConnection getConnection() {
		return connection;
	}

	public void setConnection(IBMiUIConnection connection) {
		this.connection = connection;
	}

	public String getHitterUserProfile() {
		return hitterUserProfile;
	}

	public void setHitterUserProfile(String hitterUserProfile) {
		this.hitterUserProfile = hitterUserProfile;
	}

	public String getLibraryName() {
		return libraryName;
	}

	public void setLibraryName(String libraryName) {
		this.libraryName = libraryName;
	}

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public String getProgramType() {
		return programType;
	}

	public void setProgramType(String programType) {
		this.programType = programType;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getProcedureName() {
		return procedureName;
	}

	public void setProcedureName(String procedureName) {
		this.procedureName = procedureName;
	}
}
