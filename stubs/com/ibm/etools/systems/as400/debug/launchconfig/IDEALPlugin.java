/*
 * Stand-in for IBM RDi's com.ibm.etools.systems.as400.debug.launchconfig.IDEALPlugin, which Maven
 * Central does not serve: the IBM i debugger plug-in, holding the service entry point manager of
 * the session.
 */
package com.ibm.etools.systems.as400.debug.launchconfig;

import com.ibm.etools.iseries.debug.internal.ui.IBMiUIConnection;
import com.ibm.etools.iseries.debug.internal.ui.sep.PhantomServiceEntryPointListManager;
import com.ibm.etools.iseries.subsystems.qsys.api.IBMiConnection;

public class IDEALPlugin {

	private static final IDEALPlugin DEFAULT = new IDEALPlugin();
	private static final PhantomServiceEntryPointListManager MANAGER = new PhantomServiceEntryPointListManager();

	public static IDEALPlugin getDefault() {
		return DEFAULT;
	}

	public static PhantomServiceEntryPointListManager getServiceEntryPointManager() {
		return MANAGER;
	}

	/** The debugger's view of the connection, null for no connection. */
	public IBMiUIConnection getUIConnection(IBMiConnection connection) {
		return connection == null ? null : new IBMiUIConnection(connection);
	}
}
