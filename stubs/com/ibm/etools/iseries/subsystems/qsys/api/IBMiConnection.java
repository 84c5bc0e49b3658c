/*
 * Stand-in for IBM RDi's com.ibm.etools.iseries.subsystems.qsys.api.IBMiConnection, which Maven
 * Central does not serve: an IBM i connection of the Remote System Explorer. RDi is not rebuilt:
 * it knows no connections unless code creates one; each connection works through the given
 * IBM Toolbox for Java (jt400) AS400 object.
 */
package com.ibm.etools.iseries.subsystems.qsys.api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.rse.core.subsystems.IConnectorService;
import org.eclipse.rse.core.subsystems.ISubSystem;
import org.eclipse.rse.services.clientserver.messages.SystemMessageException;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.CommandCall;
import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.QSYSObjectPathName;
import com.ibm.as400.access.SecureAS400;
import com.ibm.etools.iseries.services.qsys.api.IQSYSLibrary;
import com.ibm.etools.iseries.services.qsys.api.IQSYSMember;
import com.ibm.etools.iseries.subsystems.ifs.files.IFSFileServiceSubSystem;
import com.ibm.etools.iseries.subsystems.qsys.objects.QSYSRemoteLibrary;
import com.ibm.etools.iseries.subsystems.qsys.objects.QSYSRemoteSourceMember;

public class IBMiConnection {

	private static final String IFS_SUBSYSTEM = "com.ibm.etools.iseries.subsystems.ifs.files.ifs";
	private static final List<IBMiConnection> CONNECTIONS = new ArrayList<IBMiConnection>();

	private final String profileName;
	private final String connectionName;
	private final AS400 as400;
	/** Commands and the library list share the job of this command call. */
	private final CommandCall commandCall;

	/** Creates the connection and adds it to the known connections. */
	public IBMiConnection(String profileName, String connectionName, AS400 as400) {
		this.profileName = profileName;
		this.connectionName = connectionName;
		this.as400 = as400;
		this.commandCall = new CommandCall(as400);
		synchronized (CONNECTIONS) {
			CONNECTIONS.add(this);
		}
	}

	public static IBMiConnection[] getConnections() {
		synchronized (CONNECTIONS) {
			return CONNECTIONS.toArray(new IBMiConnection[0]);
		}
	}

	public String getProfileName() {
		return profileName;
	}

	public String getConnectionName() {
		return connectionName;
	}

	public String getHostName() {
		return as400.getSystemName();
	}

	public String getUserID() {
		return as400.getUserId();
	}

	/** No auxiliary storage pool group is set on a connection. */
	public String getAuxiliaryStoragePoolName() {
		return null;
	}

	public IConnectorService getConnectorService() {
		return () -> as400 instanceof SecureAS400;
	}

	public boolean isConnected() {
		return as400.isConnected(AS400.COMMAND);
	}

	public void connect() throws AS400SecurityException, IOException {
		as400.connectService(AS400.COMMAND);
	}

	public AS400 getAS400ToolboxObject(boolean connect) throws AS400SecurityException, IOException {
		if (connect && !isConnected()) {
			connect();
		}
		return as400;
	}

	public boolean runCommand(String command) throws Exception {
		return commandCall.run(command);
	}

	public ISubSystem getSubSystemByClass(String subSystemId) {
		return IFS_SUBSYSTEM.equals(subSystemId) ? new IFSFileServiceSubSystem(as400) : null;
	}

	/** The member (its stream file in the QSYS.LIB file system), or null when it does not exist. */
	public IQSYSMember getMember(String library, String file, String member, IProgressMonitor monitor)
			throws SystemMessageException, InterruptedException {
		try {
			if (!new IFSFile(as400, QSYSObjectPathName.toPath(library, file, member, "MBR")).exists()) {
				return null;
			}
			return new QSYSRemoteSourceMember(as400, library, file, member, "");
		} catch (Exception e) {
			throw new SystemMessageException(e);
		}
	}

	/** The user part of the library list of the connection's command job. */
	public IQSYSLibrary[] getLibraryList(IProgressMonitor monitor) throws SystemMessageException, InterruptedException {
		try {
			List<IQSYSLibrary> libraries = new ArrayList<IQSYSLibrary>();
			for (String name : commandCall.getServerJob().getUserLibraryList()) {
				libraries.add(new QSYSRemoteLibrary(as400, name.trim()));
			}
			return libraries.toArray(new IQSYSLibrary[0]);
		} catch (InterruptedException e) {
			throw e;
		} catch (Exception e) {
			throw new SystemMessageException(e);
		}
	}
}
