/*
 * Stand-in for IBM RDi's com.ibm.etools.iseries.debug.internal.ui.sep.PhantomServiceEntryPointListManager,
 * which Maven Central does not serve: the service entry points set in this session (kept in
 * memory, not on the IBM i), with the message of the last request per connection.
 */
package com.ibm.etools.iseries.debug.internal.ui.sep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import com.ibm.etools.iseries.debug.internal.sep.PhantomServiceEntryPoint;
import com.ibm.etools.iseries.debug.internal.sep.PhantomServiceEntryPointInfo;
import com.ibm.etools.iseries.subsystems.qsys.api.IBMiConnection;

public class PhantomServiceEntryPointListManager {

	private final List<PhantomServiceEntryPoint> entryPoints = new ArrayList<PhantomServiceEntryPoint>();
	private final Set<String> programsSeen = new HashSet<String>();
	private final Map<IBMiConnection, String> currentMessages = new HashMap<IBMiConnection, String>();
	private final Map<IBMiConnection, PhantomDebugTarget> debugTargets = new HashMap<IBMiConnection, PhantomDebugTarget>();
	/** Told of each entry point set (the view, which then lists it). */
	private final List<Runnable> listeners = new ArrayList<Runnable>();

	public synchronized boolean isFirstTime(IBMiConnection connection, String library, String program, String type) {
		return !programsSeen.contains(programKey(connection, library, program, type));
	}

	public synchronized void updateProgramTime(IBMiConnection connection, String library, String program, String type) {
		programsSeen.add(programKey(connection, library, program, type));
	}

	/** Adds the entry point, or returns null when the same one is already set. */
	public synchronized PhantomServiceEntryPoint setServiceEntryPoint(PhantomServiceEntryPointInfo info) {
		IBMiConnection connection = info.getConnection().getIBMiConnection();
		String name = info.getLibraryName() + "/" + info.getProgramName() + " " + info.getProgramType();
		for (PhantomServiceEntryPoint existing : entryPoints) {
			if (existing.getConnectionName().equals(info.getConnection().getConnectionName())
					&& Objects.equals(existing.getHitterUserProfile(), info.getHitterUserProfile())
					&& Objects.equals(existing.getProgramDestination(), info.getLibraryName())
					&& Objects.equals(existing.getProgramName(), info.getProgramName())
					&& Objects.equals(existing.getProgramType(), info.getProgramType())
					&& Objects.equals(existing.getModuleName(), info.getModuleName())
					&& Objects.equals(existing.getProcedureName(), info.getProcedureName())) {
				currentMessages.put(connection, "Service entry point for " + name + " is already set.");
				return null;
			}
		}
		PhantomServiceEntryPoint entryPoint = new PhantomServiceEntryPoint(entryPoints.size() + 1, info);
		entryPoints.add(entryPoint);
		currentMessages.put(connection, "Service entry point for " + name + " set.");
		listeners.forEach(Runnable::run);
		return entryPoint;
	}

	synchronized void addListener(Runnable listener) {
		listeners.add(listener);
	}

	public synchronized String getCurrentMessage(IBMiConnection connection) {
		return currentMessages.get(connection);
	}

	public synchronized PhantomDebugTarget getPhantomDebugTarget(IBMiConnection connection) {
		return debugTargets.computeIfAbsent(connection, c -> new PhantomDebugTarget());
	}

	public synchronized List<PhantomServiceEntryPoint> findServiceEntryPoints(String hostName, String connectionName) {
		List<PhantomServiceEntryPoint> found = new ArrayList<PhantomServiceEntryPoint>();
		for (PhantomServiceEntryPoint entryPoint : entryPoints) {
			if (entryPoint.getHostName().equalsIgnoreCase(hostName) && entryPoint.getConnectionName().equals(connectionName)) {
				found.add(entryPoint);
			}
		}
		return found;
	}

	synchronized List<PhantomServiceEntryPoint> getServiceEntryPoints() {
		return new ArrayList<PhantomServiceEntryPoint>(entryPoints);
	}

	private static String programKey(IBMiConnection connection, String library, String program, String type) {
		return connection.getConnectionName() + "/" + library + "/" + program + "/" + type;
	}
}
