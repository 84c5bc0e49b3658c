/*
 * Stand-in for IBM RDi's com.ibm.etools.iseries.debug.internal.ui.IBMiUIConnection, which Maven
 * Central does not serve: the debugger's view of an IBM i connection.
 */
package com.ibm.etools.iseries.debug.internal.ui;

import com.ibm.etools.iseries.subsystems.qsys.api.IBMiConnection;

public class IBMiUIConnection {

	private final IBMiConnection connection;

	public IBMiUIConnection(IBMiConnection connection) {
		this.connection = connection;
	}

	public IBMiConnection getIBMiConnection() {
		return connection;
	}

	public String getHostName() {
		return connection.getHostName();
	}

	public String getConnectionName() {
		return connection.getConnectionName();
	}

	public String getUserID() {
		return connection.getUserID();
	}
}
