/*
 * Stand-in for IBM RDi's com.ibm.etools.iseries.subsystems.qsys.api.IBMiConnection, which Maven
 * Central does not serve: an IBM i connection of the Remote System Explorer. RDi is not rebuilt:
 * the connections that a user defined in it are read from the file rse-connections.txt of the
 * workbench's configuration folder, one a line: "name host user password" (the password RSE
 * saved); each connection works through an IBM Toolbox for Java (jt400) AS400 object.
 */
package com.ibm.etools.iseries.subsystems.qsys.api;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
	/** The file of the defined connections, in the workbench's configuration folder. */
	public static final String DEFINED = "rse-connections.txt";
	/** The connections made for the lines of the file read so far, by line. */
	private static final Map<String, IBMiConnection> CONNECTIONS = new HashMap<String, IBMiConnection>();

	private final String profileName;
	private final String connectionName;
	private final AS400 as400;
	/** Commands and the library list share the job of this command call. */
	private final CommandCall commandCall;

	/** A connection through the AS400 object. */
	public IBMiConnection(String profileName, String connectionName, AS400 as400) {
		this.profileName = profileName;
		this.connectionName = connectionName;
		this.as400 = as400;
		this.commandCall = new CommandCall(as400);
	}

	/**
	 * The connections of the file's lines as it is now (none without the file); a line read before
	 * gives the same connection.
	 */
	public static IBMiConnection[] getConnections() {
		List<IBMiConnection> defined = new ArrayList<IBMiConnection>();
		String area = System.getProperty("osgi.configuration.area");
		try {
			File file = area == null ? null : new File(new URL(area).getPath(), DEFINED);
			if (file == null || !file.isFile()) {
				return new IBMiConnection[0];
			}
			synchronized (CONNECTIONS) {
				for (String line : Files.readAllLines(file.toPath())) {
					String[] fields = line.trim().split("\\s+");
					if (fields.length == 4) {
						// Every connection gets the profile name "default", whatever RSE profile
						// holds it.
						defined.add(CONNECTIONS.computeIfAbsent(line.trim(), key -> new IBMiConnection("default", fields[0], new AS400(fields[1], fields[2], fields[3]))));
					}
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return defined.toArray(new IBMiConnection[0]);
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
			// The member gets an empty source type, so its subtype is empty and its full name is
			// bare; RDi reports the member's source type.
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
