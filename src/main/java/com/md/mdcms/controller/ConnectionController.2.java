/*
 * Keeps one process-wide map from session id to connected Repository, and opens, reuses, reopens
 * and closes IBM i sessions for those repositories. establishConnection opens a new IseriesSession
 * and initializes it, then stores the repository in the map under its session id; without a
 * re-establish request, a stored equal repository with a positive id lends its session instead.
 * runMiddleware serializes an Operation to XML and finds the session for the request's id,
 * reconnecting when none is stored. It sends the request and turns the reply into an Operation, or
 * into a canceled message Operation for EXIT, EXCEPTION or CANCELED replies. Other helpers look
 * repositories up by nickname, unique id or session id, track locks and library-list keys per
 * repository, and pick a default or X-Analysis repository from all configured ones. All state is
 * static and created lazily by getters, so every caller shares the same collections.
 */
package com.md.mdcms.controller;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.IFSFile;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdFileUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.Resource;
import com.md.mdcms.iseries.ISeries;
import com.md.mdcms.iseries.IseriesSession;
import com.md.mdcms.model.Array;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.FileThreadObject;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.Repositories;
import com.md.mdcms.model.Repository;
import com.md.mdcms.model.RepositoryXAInformation;
import com.md.mdcms.model.Status;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

/**
 * ConnectionController establishes the connection to
 * a repository via a Session.
 * If no repository is given then the default repository will be used.
 * 
 * When a Session exists then the runMiddleware is executed on that Session.
 */
public class ConnectionController extends BaseController implements MdConstants {
	private static Logger LOG = LogManager.getLogger(ConnectionController.class);

	private static String PASSWORD = "password";
	/**
	 * Titles and texts passed to MdMessage when opening, initializing or choosing a repository
	 * fails.
	 */
	private static String INITIALIZE_ERROR = "Initialize IBM i Session Error";
	private static String PASSWORD_WRONG = "Password is wrong for repository";
	private static String STANDARD_ISERIES_MESSAGE = "A connection to the IBM i could not be opened: ";
	private static String OPEN_ERROR = "Open IBM i Session Error";
	private static String XA_WARNING_DEFAULT_REPOSITORY = "Warning - A default repository has not been selected in MDCMS";
	private static String UNSUCCESFULL_ATTEMPTS = "Attempts with an invalid password have been made for this connection. If too many attempts occur, the User ID will be disabled.";
	private static String CHANGE_REPOSITORY_PASSWORD = "Go to the repository properties and change password"; 
	private static String NO_REPOSITORY_DEFINED = "No MDCMS Development Repository has been defined.\nPlease define at least repository!";
	private static String NO_DEFAULT_REPOSITORY = "The MDCMS default Development Repository has not been defined.\nPlease define default repository!";
	private static String TRY_PASSWORD_AGAIN = "\n\nDo you want to try again?";
	private static String XA_WARNING = "Warning - Multiple MDCMS repository connections are defined to Connect to X-Analysis, but none of them are set as the default repository. \n\nMDCMS options will not be available from X-Analysis unless this selection is made.";

	/**
	 * Value of the FUNCTION field in the GLOBAL container of keepAliveOperation.
	 */
	private static String STAR_KEEPALIVE = "*KEEPALIVE";
	/**
	 * Filled by establishConnection only after a successful open and initialize, and emptied by
	 * closeSession and removeRepositoryFromRepositoriesWithSessions. Created on first use by
	 * getRepositoriesWithSession, so read it through that getter.
	 */
	private static Map<Integer, Repository> repositoriesWithSession; // key=Session id, value= Repository
	private static FileWriter fileWriter;
	/**
	 * Keyed by repository nickname; closeSession drops the repository's entry.
	 */
	private static Map<String, String> lastAddedLibraryListForHost = null;
	/**
	 * Holds keys built in addToLibraryList as repository.toString() + MDAGP + MDLVL, e.g.
	 * repository "R1", application "APP", level "10" gives "R1APP10"; a key is never added twice.
	 */
	private static List<String> addedLibrariesToAS400System = null;
	
	/**
	 * Set to the session id of the most recently established connection.
	 */
	private static Integer g_currentSessionId;
	
	/**
	 * Sequence number for XML dump files written when MdPlugin.WRITE_XML is set; it is reset to 0
	 * at Integer.MAX_VALUE before incrementing, so after the maximum the next value is 1 instead
	 * of overflowing.
	 */
	private static int xmlCounter = 0;
	
	/**
	 * Built once by the static block below: a single GLOBAL container whose FUNCTION field is
	 * *KEEPALIVE.
	 */
	public static Operation keepAliveOperation = new Operation();
	static {
		Container globalContainer = new Container("GLOBAL");
		globalContainer.add(new Field("FUNCTION", STAR_KEEPALIVE));
		keepAliveOperation.add(globalContainer);
	}
	
	/**
	 * Set by putToRepositoryJustEdited and compared by wasRepositoryJustEdited.
	 */
	private static Repository repositoryJustEdited;

	private static Job jobInitializeIXAnalysis = null;
	
	/**
	 * Add libraries to the list for the IBM i.
	 * @param requestObject
	 * @param iSeriesSession
	 */
	public static void addToLibraryList(IModel requestObject, ISeries iSeriesSession) {
		// MDREQN is optional; when it is null or empty the REQN parameter is left out of the
		// command string.
		String mdreqn = requestObject.getFieldValue("MDREQN");
		// The request's session id must be in the session map, because getRepository returns null
		// for an unknown id and the call on it would throw.
		String environment = getRepository(requestObject.getSessionId()).getEnvironment();
		String mdagp = requestObject.getFieldValue("MDAGP");	
		String mdlvl = requestObject.getFieldValue("MDLVL");
		String commandString = null;
		
		if (mdreqn == null || mdreqn.equals("")) {
			// Example: environment "T", MDAGP "APP", MDLVL "10" gives "MDCMST/MDSETLIBL APPL(APP)
			// LVL(10) ENV(T)"; the environment names both the library and the ENV parameter.
			commandString = "MDCMS"+environment+"/MDSETLIBL APPL("+mdagp+") LVL("+mdlvl+") ENV("+environment+")";
		} else {
			commandString = "MDCMS"+environment+"/MDSETLIBL APPL("+mdagp+") LVL("+mdlvl+") REQN("+mdreqn+") ENV("+environment+")";
		}
		// The repository/application/level key is recorded only when doCommandCall returns false.
		if (!iSeriesSession.doCommandCall(commandString)) {
			String key = getRepository(requestObject.getSessionId()).toString()+mdagp+mdlvl;
			if (!getAddedLibrariesToAS400System().contains(key)) {
				getAddedLibrariesToAS400System().add(key);
				MdLog.logDebug(LOG,"Key: "+key+" added to: getAddedLibrariesToAS400System");
			}
		}
	}
	
	/**
	 * Establish the default connection.
	 */
	public static Integer establishDefaultConnection(String location) {		
		Repository repositoryLocationRecord = getDefaultRepository();
		if (repositoryLocationRecord != null) {
			// The MdMessage from establishConnection is not inspected; the repository's session id
			// is returned whether or not the open succeeded.
			establishConnection(repositoryLocationRecord, false, true);
			return repositoryLocationRecord.getSessionId();
		} else {
			// No proper default repository available
			new MdMessage("", location, 30, OPEN_ERROR, NO_DEFAULT_REPOSITORY, true);
			// 0 tells the caller that no default repository exists; a severity 30 MdMessage
			// carries the reason.
			return 0;
		}		
	}
	
	/**
	 * Get the repository for XA analysis, i.e. the Default repository (if available).
	 * Open in correct way a connection.
	 * @return
	 */
	public static RepositoryXAInformation establishConnectionForXA(String location) {	
		RepositoryXAInformation repositoryXAInformation = getRepositoryForXAInformation();
		Repository repositoryLocationRecord = repositoryXAInformation.getRepository();
		if (repositoryLocationRecord != null) {
			establishConnection(repositoryLocationRecord, false, true);
		}
		else {		
			// Reached only when no repository was chosen. The warning needs more than one
			// non-default repository marked for X-Analysis, and the MdStore flag set right after
			// keeps it from being raised twice in one run.
			if (repositoryXAInformation.getCounterConnectToXANotDef() > 1 && !MdStore.XA_WARNING_DEFAULT_REPOSITORY_ON) {
				new MdMessage(repositoryLocationRecord, location, 30, XA_WARNING_DEFAULT_REPOSITORY, XA_WARNING, true);
				MdStore.XA_WARNING_DEFAULT_REPOSITORY_ON = true;
			}
		}
		return repositoryXAInformation;
	}
	/**
	 * Get the default repository.
	 * @return default repository object (can be null).
	 */
	public static Repository getDefaultRepository() {
		Repositories repLocs = RepositoryController
				.readAllRepositories(null);
		Repository repositoryLocationRecord = null;
		// Returns the first repository flagged as default in iteration order; null when none is
		// flagged or when readAllRepositories returns null.
		if (repLocs != null) {
			Iterator<?> iterator = repLocs.getRepositories().iterator();
			while (iterator.hasNext()) {
				repositoryLocationRecord = (Repository) iterator.next();
				if (repositoryLocationRecord.isDefaultRepository()) {
					return repositoryLocationRecord;
				}
			}
		}
		return null;
	}
	
	
	/**
	 * Get the repository for XA Analysis.
	 * If no default repository and only one repository is with X-Analysis than
	 * take this repository for the connection with X-Analysis.
	 * If more than one than give back default value but with NULL as value as
	 * repo location (indication that no default XA repository choice has been made).
	 * @return
	 */
	private static RepositoryXAInformation getRepositoryForXAInformation() {
		Repositories repLocs = RepositoryController.readAllRepositories(null);
		Repository repositoryLocationRecord = null;
		RepositoryXAInformation repositoryXAInformation = new RepositoryXAInformation();
		int totalRepoCounter = 0;
		int counterConnectToXANotDef = 0;
		boolean hasDefaultRepository = false;
		if (repLocs != null) {
			for (Iterator<?> iterator = repLocs.getRepositories().iterator(); iterator.hasNext(); ) {
				repositoryLocationRecord = (Repository) iterator.next();
				// A default repository counts only when it is also marked for X-Analysis;
				// non-default repositories marked for X-Analysis are counted, and only the first
				// of them is kept as a candidate.
				if (repositoryLocationRecord.isDefaultRepository()) {
					// Default repository
					if (repositoryLocationRecord.isConnectToXaAnalysis()) {
						// and take for XA Analysis
					    repositoryXAInformation.setDefaultRepository(repositoryLocationRecord);
					    hasDefaultRepository = true;
					}
				} else {
					if (repositoryLocationRecord.isConnectToXaAnalysis()) {
						if (counterConnectToXANotDef == 0) {
							repositoryXAInformation.setNotDefaultRepository(repositoryLocationRecord);
						}
						counterConnectToXANotDef++;
					}
				}
				// Counts every repository, whatever its flags.
				totalRepoCounter++;
			}
		}
		// With two or more non-default candidates none is chosen: e.g. a count of 1 keeps that
		// repository, a count of 3 clears it to null and only the count is reported.
		if (counterConnectToXANotDef > 1) {
		    // Reset the other repository (no default choice has been made)
			repositoryXAInformation.setNotDefaultRepository(null);
		}
		repositoryXAInformation.setCounterConnectToXANotDef(counterConnectToXANotDef);
		repositoryXAInformation.setCounterTotal(totalRepoCounter);
		return (repositoryXAInformation);
	}
	
	/**
	 * Re-establish connection again (after connection time out).
	 * @param sessionId
	 * @return
	 */
	public static synchronized MdMessage reEstablishConnection(Integer sessionId) {
		return reEstablishConnection(sessionId, false);
	}
	/**
	 * Unsynchronized counterpart of reEstablishConnection(Integer), with fromCancelConnection
	 * false.
	 */
	public static MdMessage reEstablishConnectionNs(Integer sessionId) {
		return reEstablishConnectionNs(sessionId, false);
	}
	
	public static synchronized MdMessage reEstablishConnection(Integer sessionId, boolean fromCancelConnection) {
		// Looks in the session map first, then asks RepositoryController by session id; a severity
		// 40 message is returned when neither knows the session.
		Repository repository = getRepositoriesWithSession().get(sessionId);
		if (repository == null) {
			repository = RepositoryController.getRepository(sessionId);
		}
		if (repository == null) {
			return new MdMessage(40, "The repository of which the request has established has been disconnected.");
		}
		return establishConnection(repository, true, true, fromCancelConnection, false);
	}
	public static MdMessage reEstablishConnectionNs(Integer sessionId, boolean fromCancelConnection) {
		// Only the session map is consulted here; there is no RepositoryController fallback and no
		// null check before delegating.
		Repository repository = getRepositoriesWithSession().get(sessionId);		
		return establishConnectionNs(repository, true, true, fromCancelConnection, false);
	}
	
	/**
	 * Establish a connection.
	 * @param repository
	 * @param reEstablish
	 * @param showMessages
	 * @return
	 */
	public static synchronized MdMessage establishConnection(Repository repository, boolean reEstablish, boolean showMessages) {
		return establishConnection(repository, reEstablish, showMessages, false, false);
	}
	public static MdMessage establishConnectionNs(Repository repository, boolean reEstablish, boolean showMessages) {
		return establishConnectionNs(repository, reEstablish, showMessages, false, false);
	}
	/**
	 * Synchronized on the class. Returns null on success and when a stored session is reused,
	 * otherwise an MdMessage. An open result of "OK" goes on to initialize, "NOK" and
	 * "stayDiscAll" become messages, and any other open result returns null without storing a
	 * session.
	 */
	public static synchronized MdMessage establishConnection(Repository repository, boolean reEstablish, boolean showMessages, boolean fromCancelConnection, boolean fromConnect) {
		MdLog.logDebug(LOG, "establishConnection for repository: "+repository+" / "+reEstablish+" / "+showMessages+" / "+
				fromCancelConnection);
		MdMessage mdMessage = null;
		String message = "";
		
		// Disconnect existing session! 
		if (reEstablish) {
			// With reEstablish, the old session is closed only when the map is non-empty and the
			// repository already has a positive session id; a new session then replaces it below.
			if (getRepositoriesWithSession() != null && !getRepositoriesWithSession().isEmpty() && repository.getSessionId() > 0) {
				IseriesSession iseriesSession = ((IseriesSession) repository.getiSeriesSession());
				iseriesSession.close(true);
			}
			
		} else if (getRepositoriesWithSession() != null && !getRepositoriesWithSession().isEmpty()) {
			// Without reEstablish, searchSession copies a stored session and id onto this
			// repository object, and the method returns null without opening anything.
			boolean match = searchSession(repository);
			if (match) {
				MdLog.logInfo("stored session is available");
				return mdMessage; 
			} else {
				MdLog.logInfo("no stored session is available, create new session");
			}
		}
		
		// A fresh session is opened in every path that gets this far, even when nothing was closed
		// above.
		IseriesSession iSeriesSession = new IseriesSession();
		MdLog.logDebug(LOG, "about to open the repository connection");
		message = iSeriesSession.open(repository);
		MdLog.logDebug(LOG, "message from open the repository connection: "+message);
		if (message.equals("OK")) {
			MdLog.logInfo("Opened IBM i Connection to "+repository.toString());
			
			MdLog.logDebug(LOG, "about to initialize the repository connection");
			message = iSeriesSession.initialize(repository);
			MdLog.logDebug(LOG, "message from initialize the repository connection: "+message);
			// initialize returns an empty string on success; any other text is the error, stored
			// on the repository and returned in a severity 30 message shown when showMessages is
			// set.
			if (!"".equals(message)) {
				MdLog.logInfo("Initialize Error IBM i Connection to "+repository.toString());
				// Error when initializing!
				mdMessage = new MdMessage(repository.getNickname(), "com.md.mdcms.views.MdRepositoryView", 30, INITIALIZE_ERROR,
					STANDARD_ISERIES_MESSAGE+message, showMessages);
				repository.setInitializeError(mdMessage.getValue());
				return mdMessage;
			} else {
				repository.setInitializeError("");
			}
					
			// OK!
			MdLog.logInfo("Initialized IBM i Connection to "+repository.toString());
			repository.setiSeriesSession(iSeriesSession);
			// A repository without a valid session id takes its unique id as the session id, e.g.
			// uniqueId "7" gives 7; a non-numeric unique id would make Integer.valueOf throw
			// NumberFormatException.
			if (!repository.hasValidSessionId() && repository.getUniqueId() != null && !repository.getUniqueId().equals("")) {
				repository.setSessionId(Integer.valueOf(repository.getUniqueId()));
			}
			
			// Stored after the id may have been taken from the unique id, so the map key, the
			// repository's id and the session's id below all agree.
			getRepositoriesWithSession().put(repository.getSessionId(), repository);
			iSeriesSession.setSessionId(repository.getSessionId());
										 	
			RepositoryController.fixRepository(repository, fromCancelConnection, "false", fromConnect);
			MdLog.logInfo(LOG, "IBM i Session is set Repository / SessionId: "+repository.toString()+" / "+repository.getSessionId());
			
			// Records which session was connected last.
			g_currentSessionId = repository.getSessionId();
		} else if (message.equals("NOK")) {
			mdMessage = new MdMessage(repository.getNickname(), "com.md.mdcms.views.MdRepositoryView", 30, OPEN_ERROR,
					OPEN_ERROR, false);
		} else if (message.equals("stayDiscAll")) {
			mdMessage = new MdMessage(repository.getNickname(), "com.md.mdcms.views.MdRepositoryView", 10,
			Resource.getDialogResourceString("ALL_CONNECTIONS_DISABLED"),
			Resource.getDialogResourceString("ALL_CONNECTIONS_DISABLED"), false);
			// Marks this message with the error value "stayDiscAll", which the NOK message does
			// not carry.
			mdMessage.setErrorValue("stayDiscAll");
		} 

		return mdMessage;
	}
	/**
	 * Same steps as the synchronized establishConnection with five arguments, but without holding
	 * the class lock.
	 */
	public static MdMessage establishConnectionNs(Repository repository, boolean reEstablish, boolean showMessages, boolean fromCancelConnection, boolean fromConnect) {
		MdLog.logDebug(LOG, "establishConnectionNs for repository: "+repository+" / "+reEstablish+" / "+showMessages+" / "+
				fromCancelConnection);
		MdMessage mdMessage = null;
		String message = "";
		
		// Disconnect existing session! 
		if (reEstablish) {
			if (getRepositoriesWithSession() != null && !getRepositoriesWithSession().isEmpty() && repository.getSessionId() > 0) {
				IseriesSession iseriesSession = ((IseriesSession) repository.getiSeriesSession());
				iseriesSession.close(true);
			}
			
		} else if (getRepositoriesWithSession() != null && !getRepositoriesWithSession().isEmpty()) {
			boolean match = searchSession(repository);
			if (match) {
				MdLog.logInfo("stored session is available");
				return mdMessage; 
			} else {
				MdLog.logInfo("no stored session is available, create new session");
			}
		}
		
		IseriesSession iSeriesSession = new IseriesSession();
		MdLog.logDebug(LOG, "about to open the repository connection");
		message = iSeriesSession.open(repository);
		MdLog.logDebug(LOG, "message from open the repository connection: "+message);
		if (message.equals("OK")) {
			MdLog.logInfo("Opened IBM i Connection to "+repository.toString());
			
			MdLog.logDebug(LOG, "about to initialize the repository connection");
			message = iSeriesSession.initialize(repository);
			MdLog.logDebug(LOG, "message from initialize the repository connection: "+message);
			if (!"".equals(message)) {
				MdLog.logInfo("Initialize Error IBM i Connection to "+repository.toString());
				// Error when initializing!
				mdMessage = new MdMessage(repository.getNickname(), "com.md.mdcms.views.MdRepositoryView", 30, INITIALIZE_ERROR,
					STANDARD_ISERIES_MESSAGE+message, showMessages);
				repository.setInitializeError(mdMessage.getValue());
				return mdMessage;
			} else {
				repository.setInitializeError("");
			}
					
			// OK!
			MdLog.logInfo("Initialized IBM i Connection to "+repository.toString());
			repository.setiSeriesSession(iSeriesSession);
			if (!repository.hasValidSessionId() && repository.getUniqueId() != null && !repository.getUniqueId().equals("")) {
				repository.setSessionId(Integer.valueOf(repository.getUniqueId()));
			}
			
			getRepositoriesWithSession().put(repository.getSessionId(), repository);
			iSeriesSession.setSessionId(repository.getSessionId());
										 	
			RepositoryController.fixRepository(repository, fromCancelConnection, "false", fromConnect);
			MdLog.logInfo(LOG, "IBM i Session is set Repository / SessionId: "+repository.toString()+" / "+repository.getSessionId());
			g_currentSessionId = repository.getSessionId();
		} else if (message.equals("NOK")) {
			mdMessage = new MdMessage(repository.getNickname(), "com.md.mdcms.views.MdRepositoryView", 30, OPEN_ERROR,
					OPEN_ERROR, false);
		} else if (message.equals("stayDiscAll")) {
			mdMessage = new MdMessage(repository.getNickname(), "com.md.mdcms.views.MdRepositoryView", 10,
			Resource.getDialogResourceString("ALL_CONNECTIONS_DISABLED"),
			Resource.getDialogResourceString("ALL_CONNECTIONS_DISABLED"), false);
			mdMessage.setErrorValue("stayDiscAll");
		} 

		return mdMessage;
	}
	/**
	 * Matches by Repository.equals, not by identity, and only a stored entry with a positive
	 * session id counts. On a match the stored id and session are copied onto the given repository
	 * and the scan stops.
	 */
	private static boolean searchSession(Repository repository) {
		for (Repository repositoryWithSession : getRepositoriesWithSession().values()) {
			if (repositoryWithSession.equals(repository)) {
				if (repositoryWithSession.getSessionId() > 0) {
					Integer sessionId = repositoryWithSession.getSessionId();
					IseriesSession iseriesSession = (IseriesSession) repositoryWithSession.getiSeriesSession();
					repository.setSessionId(sessionId);
					repository.setiSeriesSession(iseriesSession);
					MdLog.logInfo("IBM i Session for repository existing, sessionId copied");
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Remove a Repository from the list of Repositories with session.
	 * @param sessionId Session ID of the Repository
	 */
	public static void removeRepositoryFromRepositoriesWithSessions(Integer sessionId ) {
		// Removes only the map entry and resets the id to -1; the IBM i session object itself is
		// not closed here.
		Repository repository = getRepositoriesWithSession().remove(sessionId);
		if (repository != null) {
			repository.setSessionId(-1);
			MdLog.logInfo("Repository "+repository+" removed.");
		} else {
			MdLog.logInfo("Repository did not exist any more, already removed.");
		}
	}
	
	/**
	 * Disconnecting all repositories with a session.
	 */
	public static void closeAllISeriesSessions(boolean doDisconnectAllServices) {
		Integer sessionId = null;
		try {
			Map<Integer, Repository> activeRepositories = getRepositoriesWithSession();
			// Ids are copied first because closeSession removes map entries, and removing while
			// iterating the key set would throw ConcurrentModificationException.
			Vector<Integer> sessionIdsToClose = new Vector<Integer>();
			for (Integer sessionIdToClose : activeRepositories.keySet()) {
				sessionIdsToClose.add(sessionIdToClose);
			}			
			for (Integer sessionIdToClose : sessionIdsToClose) {
				sessionId = sessionIdToClose;
				// closeSession catches its own exceptions, so one failing session does not stop
				// the remaining ones from closing.
				closeSession(sessionIdToClose, false, doDisconnectAllServices);
			}

		} catch (Exception e) {
			MdLog.logWarning(LOG, "closeSession("+sessionId+", false)", e);
		}
	}
	/**
	 * Disconnecting a Repository that has session.
	 */
	public static void closeSession(Integer sessionId, boolean repositoryExit, boolean doDisconnectAllServices) {
		// Null and non-positive ids are ignored, so a repository already reset to -1 is not closed
		// again.
		if (sessionId != null && sessionId > 0) {		
			try {
				Repository repository = getRepository(sessionId);
				// Both library-list records for this repository are dropped before its session is
				// closed.
				removeFromAddedLibrariesToIBMiConnectionList(repository);
				removeFromAddedLibrariesToAS400ConnectionList(repository);
				
				repository.getiSeriesSession().close(doDisconnectAllServices);
				getRepositoriesWithSession().remove(sessionId);
				if (!repositoryExit) {
					getRepositoriesWithSession().remove(sessionId);
				}
				// -1 marks the repository as having no session; searchSession only reuses entries
				// whose id is above 0.
				repository.setSessionId(-1);
			} catch (Exception e) {
				// Any failure, such as an id with no stored repository, is logged and not
				// rethrown.
				MdLog.logWarning(LOG, "closeSession", e);
			}
		}
	}
	
	/**
	 * Remove the entry from the list with last added libraries to the library list for the repository.
	 * @param repository Repository with entry
	 */
	private static void removeFromAddedLibrariesToIBMiConnectionList(Repository repository) {
		String nickname = repository.getNickname();
		getLastAddedLibraryListForHost().remove(nickname);
	}
	
	/**
	 * Remove the entry from the list to indicate that the library list has been added to the library list.
	 * @param repository Repository with entry
	 */
	private static void removeFromAddedLibrariesToAS400ConnectionList(Repository repository) {
		List<String> addedLibraries = getAddedLibrariesToAS400System();
		String keyToRemove = null;
		if (!addedLibraries.isEmpty()) {
			// Keys start with repository.toString(), as built in addToLibraryList; only the last
			// matching key found is removed per call.
			for (String key : addedLibraries) {
				if (key.startsWith(repository.toString())) {
					keyToRemove = key;
				}
			}
		}
		if (keyToRemove != null) {
			getAddedLibrariesToAS400System().remove(keyToRemove);
		}
	}
	
	/**
	 * Change the password of the repository.
	 * @param repositoryLocationRecord
	 * @return
	 */
	public static String changePassword(Repository repositoryLocationRecord, String newPassword) {
		// Opens a separate session with the second open argument set to false, then asks it to
		// change from the repository's stored password to newPassword and returns that call's
		// result.
		ISeries iSeriesSession = new IseriesSession();
		iSeriesSession.open(repositoryLocationRecord, false);
		return iSeriesSession.changePassword(repositoryLocationRecord.getPassword(), newPassword);
	}
	
	/**
	 * These overloads pass showProgress false and no monitor unless one is given, and initalCall
	 * false unless given.
	 */
	public static Operation runMiddleware(IModel requestObject, Class resultClass, Operation operation, String prefix) {
		return runMiddleware(requestObject, resultClass, operation, prefix, false, null, false);
	}
	
	public static Operation runMiddleware(IModel requestObject, Class resultClass, Operation operation, String prefix, boolean initalCall) {
		return runMiddleware(requestObject, resultClass, operation, prefix, false, null, initalCall);
	}
	public static Operation runMiddleware(IModel requestObject, Class resultClass, Operation operation, String prefix, IProgressMonitor monitor) {
		return runMiddleware(requestObject, resultClass, operation, prefix, false, monitor, false);
	}
	public static Operation runMiddleware(IModel requestObject, Class resultClass, Operation operation, String prefix, boolean showProgress, IProgressMonitor monitor, boolean initalCall) {
		Integer sessionId = requestObject.getSessionId();
		// Only tags the debug and timing log lines of one call, so lines of concurrent calls can
		// be told apart.
		int randomNr = (int)(Math.random()*1000);
		ISeries iSeriesSession = null;
		MdLog.logDebug(LOG, "RUN MIDDLEWARE: "+randomNr+" / "+sessionId);
		if (monitor != null) {
			monitor.subTask("Get data from remote server for: "+requestObject);
			monitor.worked(1);
		}
		MdStore.prepareForRequestXml(operation);
		String xmlRequestString = XmlStreamController.writeRequestFromSource(operation, null);
		if (MdPlugin.WRITE_XML) {
			// Request and response dumps of one call share the same counter value, told apart by
			// the last argument, 1 for the request and 2 for the response.
			if (xmlCounter == Integer.MAX_VALUE) {
				xmlCounter = 0;
			}
			xmlCounter++;
			MdFileUtil.writeString(operation, xmlCounter, xmlRequestString, sessionId, prefix, 1);
		}

		String xmlResponseString = null;
		if (getRepositoriesWithSession().get(sessionId) != null) {
			iSeriesSession = ((Repository) getRepositoriesWithSession().get(sessionId )).getiSeriesSession();
		} 
		// No stored session: a Repository request reconnects itself. Any other model reconnects
		// through its session id. If reconnecting did not store an entry, no session is used.
		if (iSeriesSession == null) {
			if (requestObject instanceof Repository) {
				// A Repository request is re-established with reEstablish true; the entry is then
				// looked up again under the session id read at the start of the method.
				establishConnection((Repository) requestObject, true, true, false, false);
				Map<Integer, Repository> repositoriesWithSession = ConnectionController.getRepositoriesWithSession();
				if (repositoriesWithSession != null && !repositoriesWithSession.isEmpty() && repositoriesWithSession.get(sessionId) != null) {
					iSeriesSession = ((Repository) getRepositoriesWithSession().get(sessionId)).getiSeriesSession();
				}
			} else {
				ConnectionController.reEstablishConnection(sessionId);
				if (getRepositoriesWithSession().get(sessionId) != null) {
					iSeriesSession = ((Repository) getRepositoriesWithSession().get(sessionId)).getiSeriesSession();
				}
			}
		}
		// null is returned when no session could be found or reconnected.
		if (iSeriesSession != null) {
			long startTime = System.currentTimeMillis();
			// With showProgress the session call is made without a lock; otherwise calls are
			// serialized by locking on the session object, so only one runMiddlewareNs runs per
			// session at a time.
			if (showProgress) {
				xmlResponseString = iSeriesSession.runMiddleware(xmlRequestString, showProgress, operation, monitor, initalCall);
			} else {
				synchronized (iSeriesSession) {
					MdLog.logDebug(LOG, "ENTER - synchronized run sessionToUse: "+iSeriesSession.getSessionId());
					xmlResponseString = iSeriesSession.runMiddlewareNs(xmlRequestString, monitor, initalCall);
					MdLog.logDebug(LOG, "EXIT - synchronized run sessionToUse: "+iSeriesSession.getSessionId());
				}
			}
			MdUtil.showTime(LOG,  startTime, "TIME USED - RUN MIDDLEWARE: "+randomNr+" / "+sessionId);
			// The raw reply is adjusted for screen output before it is written to the dump file or
			// parsed.
			xmlResponseString = MdStore.prepareResponseForOutputOnScreen(xmlResponseString);
			
			if (MdPlugin.WRITE_XML) {
				MdFileUtil.writeString(operation, xmlCounter, xmlResponseString, sessionId, prefix, 2);
			}
			
			Operation inOperation = null;
			// Three reply prefixes skip XML parsing: each builds a canceled Operation holding the
			// request's GLOBAL container and a MESSAGELIST with one item. EXIT has severity 10,
			// EXCEPTION severity 30 and CANCELED severity 10; the last two also set the exception
			// flag.
			if (xmlResponseString.startsWith("EXIT")) {
				inOperation = new Operation();
				inOperation.setCanceled(true);
				inOperation.add(operation.getContainer("GLOBAL"));
				Container container = new Container("MESSAGELIST");
				Array array = new Array();
				Item item = new Item();
				item.setAsync("false");
				item.setSeverity("10");
				item.setValue("EXIT: operation canceled by user");
				List<Item> arrayItems = new ArrayList<Item>();
				arrayItems.add(item);
				array.setArrayItems(arrayItems);
				container.setArray(array);
				inOperation.add(container);
				// After an EXIT reply the session is re-established, except on an initial call.
				if (!initalCall) {
					// Refresh the iSeriesSession!!
					ConnectionController.reEstablishConnection(sessionId);
				}
			} else if (xmlResponseString.startsWith("EXCEPTION")) {
				inOperation = new Operation();
				inOperation.setCanceled(true);
				inOperation.add(operation.getContainer("GLOBAL"));
				Container container = new Container("MESSAGELIST");
				Array array = new Array();
				Item item = new Item();
				item.setAsync("false");
				item.setSeverity("30");
				item.setValue("EXCEPTION: no response from server");
				List<Item> arrayItems = new ArrayList<Item>();
				arrayItems.add(item);
				array.setArrayItems(arrayItems);
				container.setArray(array);
				inOperation.add(container);
				inOperation.setException(true);
			} else if (xmlResponseString.startsWith("CANCELED")) {
				inOperation = new Operation();
				inOperation.setCanceled(true);
				inOperation.add(operation.getContainer("GLOBAL"));
				Container container = new Container("MESSAGELIST");
				Array array = new Array();
				Item item = new Item();
				item.setAsync("false");
				item.setSeverity("10");
				item.setValue("CANCELED: transaction has been canceled");
				List<Item> arrayItems = new ArrayList<Item>();
				arrayItems.add(item);
				array.setArrayItems(arrayItems);
				container.setArray(array);
				inOperation.add(container);
				inOperation.setException(true);
			} else {
				// Any other reply is parsed as XML into resultClass, which must produce an
				// Operation for the cast to succeed.
				inOperation = (Operation) XmlStreamController.readResponseFromSource(resultClass, xmlResponseString);
			}
			// Messages are prepared against the request for every outcome, including the three
			// built ones.
			inOperation.prepareMessages(requestObject);
			return inOperation;
		} else {
			return null;
		}
	}
	
	/**
	 * Extract the message text from the response string.
	 * @param operation
	 * @param stringToWrite
	 * @return
	 */
	public static String extractMessageText(Operation operation, String stringToWrite, Integer sessionId, String prefix) {
		// Unlike runMiddleware, the counter advances even when WRITE_XML is off.
		if (xmlCounter == Integer.MAX_VALUE) {
			xmlCounter = 0;
		}
		xmlCounter++;
		
		if (MdPlugin.WRITE_XML) {
			MdFileUtil.writeString(operation, xmlCounter, stringToWrite, sessionId, prefix, 2);
		}
		
		// The string is parsed as a Status, and the text of its message is returned.
		Status mdcms = (Status) XmlStreamController.readResponseFromSource(Status.class, stringToWrite);
		return mdcms.getMessage().getText();
	}
	
	/**
	 * Is the object locked?
	 * @param object
	 * @return boolean
	 */
	public static boolean isObjectLocked(IModel object) {
		// Requires the object's session id to be in the map. An object counts as locked when the
		// repository has a lock entry under the object's MDREQN value.
		Repository repository = getRepositoriesWithSession().get(object.getSessionId());
		if (repository.getLockedObjects().get(object.getFieldValue("MDREQN")) != null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Is the requested object locked?
	 * @param sessionId
	 * @param mdreqn
	 * @return boolean
	 */
	public static boolean isObjectLocked(Integer sessionId, String mdreqn) {
		// Returns false instead of throwing when the session is unknown.
		Repository repositoryRecord = getRepositoriesWithSession().get(sessionId);
		if (repositoryRecord != null && repositoryRecord.getLockedObjects().get(mdreqn) != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Get the Repository for Nickname.
	 * @param nickname Nickname of the repository
	 * @param fromStartup Does it originate from plugin startup
	 * @return Repository Repository for nickname
	 */
	public static Repository getRepositoryForNickname(String nickname, boolean fromStartup) {
		Repository repositoryToReturn = null;
		List<Repository> repos = RepositoryController.getRepositoriesAll(null);
		// Every configured repository with that nickname is visited; if several match, the last
		// one decides the result.
		for (Iterator<Repository> iterator = repos.iterator(); iterator.hasNext();) {
			Repository repository = (Repository) iterator.next();
			if (repository.getNickname().equals(nickname)) {
				if (getRepositoriesWithSession() != null) {
					MdLog.logInfo(LOG, "try to load from repositoriesWithSession");
					// A stored repository with the same nickname, compared ignoring case there,
					// takes precedence over the configured one and may be reconnected during the
					// lookup.
					repositoryToReturn = getRepositoryFromLoadedRepositories("nickname", nickname);
				}  
				
				if (repositoryToReturn == null) {
					// No session available, choose repository anyhow (even if not connect on startup)
					if (repository.isConnectOnStartup()) {
						MdLog.logInfo(LOG, "Repository not loaded from repositoriesWithSession -> establish connection");
						MdMessage msg = establishConnection(repository, true, true);
						// A null message is taken as success.
						if (msg == null) {
							MdLog.logInfo(LOG, "Session connection established -> put in repositoriesWithSession");
							getRepositoriesWithSession().put(repository.getSessionId(), repository);
						}	
					}
						
					repositoryToReturn = repository;
					
				} else {
					MdLog.logInfo(LOG, "Repository loaded from repositoriesWithSession");
				}				
			}
		}
		return repositoryToReturn;
	}
	/**
	 * Returns an empty string when the session is unknown, because the NullPointerException from
	 * the null repository is caught.
	 */
	public static String getNickname(Integer sessionId) {
		try {
			return getRepository(sessionId).getNickname();
		} catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * Get the Repository for UniqueId.
	 * @param uniqueId UniqueId of the repository
	 * @param fromStartup Is it requested from plugin startup
	 * @return Repository Repository to return for UniqueId
	 */
	public static Repository getRepositoryForUniqueId(String uniqueId, boolean fromStartup) {
		Repository repositoryToReturn = null;
		List<Repository> repos = RepositoryController.getRepositoriesAll(null);
		for (Iterator<Repository> iterator = repos.iterator(); iterator.hasNext();) {
			Repository repository = (Repository) iterator.next();
			// Unlike the nickname lookup, only repositories already in the session map are
			// returned, so a configured but unconnected repository gives null; unique ids must not
			// be null here.
			if (repository.getUniqueId().equals(uniqueId)) {
				if (getRepositoriesWithSession() != null) {
					MdLog.logInfo(LOG, "try to load from repositoriesWithSession");
					repositoryToReturn = getRepositoryFromLoadedRepositories("uniqueId", uniqueId);
				} 				
				if (repositoryToReturn != null) {
					MdLog.logInfo(LOG, "Repository loaded from repositoriesWithSession");
				}
			}
		}
		return repositoryToReturn;
	}
	

	/**
	 * Get the Repository based on key and value.
	 * @param key String key for search value
	 * @param valueToCompare String value which equal to the key
	 * @return Repository
	 */
	private static Repository getRepositoryFromLoadedRepositories(String key, String valueToCompare) {
		Repository repositoryToReturn = null;
		for (Repository repository : getRepositoriesWithSession().values()) {
			String keyValue = null;
			// Any key other than "nickname" compares unique ids.
			if (key.equals("nickname")) {
				keyValue = repository.getNickname();
			} else {
				keyValue = repository.getUniqueId();
			}
			// Compared ignoring case, and every entry is scanned, so the last match wins. A match
			// without a valid session id is re-established and then returned, whatever that
			// attempt returned.
			if (keyValue.equalsIgnoreCase(valueToCompare)) {
				MdLog.logInfo(LOG, "Repository found in repositoriesWithSession");
				if (repository.hasValidSessionId()) {
					// Repository is loaded with session connection
					MdLog.logInfo(LOG, "Session is valid");
					repositoryToReturn = repository;
				} else {
					MdLog.logInfo(LOG, "Establish session connection");
					establishConnection(repository, true, true);
					MdLog.logInfo(LOG, "session connection established");
					repositoryToReturn = repository;
				}				
			}
		}

		return repositoryToReturn;
	}
	
	/**
	 * Do the lock for an object.
	 */
	public void doLock(Integer sessionId, String mdreqn, FileThreadObject fileThreadObject) {
		((Repository) getRepositoriesWithSession().get(sessionId)).doLock(mdreqn, fileThreadObject);
		// The lock is placed before the view refresh, so the locked-objects view of this session
		// shows it; the session must be stored.
		g_sessionId = sessionId;
		ViewController.refreshView("com.md.mdcms.views.MdLockedObjectsView", g_sessionId, null);
	}
	
	/**
	 * Save and release a lock for an object.
	 */
	public void saveAndReleaseLock(Integer sessionId, String mdreqn) {
		((Repository) getRepositoriesWithSession().get(sessionId)).saveAndReleaseLock(mdreqn);
		// The lock is saved and released before the locked-objects view of this session is
		// refreshed.
		g_sessionId = sessionId;
		ViewController.refreshView("com.md.mdcms.views.MdLockedObjectsView", g_sessionId, null);
	}

	/**
	 * Release a lock for an object.
	 */
	public void releaseLock(Integer sessionId, String mdreqn) {
		Repository repository = ((Repository) getRepositoriesWithSession().get(sessionId));
		if (repository != null) {
			repository.releaseLock(mdreqn);
			// Nothing happens for an unknown session; otherwise the lock is released before the
			// view refresh.
			g_sessionId = sessionId;
			ViewController.refreshView("com.md.mdcms.views.MdLockedObjectsView", g_sessionId, null);
		}
	}
	
	/**
	 * Get the HashMap with Repositories with session Id.
	 * @return HashMap with details
	 */
	public static Map<Integer, Repository> getRepositoriesWithSession() {
		// Created on first use and never replaced, so every caller shares one HashMap.
		if (repositoriesWithSession == null) {
			repositoriesWithSession = new HashMap<Integer, Repository>();
		}
		return repositoriesWithSession;
	}
	
	/**
	 * Get the host of the repository.
	 * @param sessionId
	 * @return host.
	 */
	public static String getHost(Integer sessionId) {
		try {
			// An unknown session makes this throw, and the catch turns that into null.
			return (((Repository) getRepositoriesWithSession().get(sessionId))).getHost();
		} catch (Exception e) {
			return null;
		}
	}
	
	public static Repository getRepository(Integer sessionId) {
		return getRepositoriesWithSession().get(sessionId);
	}
	
	public static AS400 getAS400(Integer sessionId) {
		// Requires a stored repository with a session for the id.
		return getRepository(sessionId).getiSeriesSession().getAs400();
	}
	
	public static IseriesSession getISeriesSession(Integer sessionId) {
		IseriesSession iseriesSession = null;
		try {
			// Returns null, with the error logged, when the session is unknown or the cast fails.
			iseriesSession = (IseriesSession) (((Repository) getRepositoriesWithSession().get(sessionId))).getiSeriesSession();
		} catch (Exception e) {
			MdLog.logError(e);
		}
		return iseriesSession;
	}
	
	/**
	 * Access control file to keep IBM i connection open.
	 */
	public static void accessControlFile(Integer sessionId) {
		// Checks whether a fixed IFS path exists over the session's AS400 connection; the result
		// is only logged, and an IOException is logged too.
		IFSFile ifsFile = new IFSFile(getAS400(sessionId), "/MDCMS/MAIL/WorkflowTask.htm");
		try {
			if (ifsFile.exists()) {
				MdLog.logInfo(LOG, "accessed control file, keep alive");
			} else {
				MdLog.logError(LOG, "problem accessing control file, keep alive", null);				
			}
		} catch (IOException e) {
			MdLog.logError(LOG, "problem accessing keep alive control file: /MDCMS/MAIL/WorkflowTask.htm", e);
		}
	}
	
	/**
	 * Show the RSE host message (is a one time message).
	 * Is switched of automatically.
	 */
	public static boolean showRSEHostMessage(Integer sessionId) {
		// True for an unknown session or on any exception. For a stored repository it is true only
		// the first time, because the RSEHOSTNOTIFICATION field is then set on that repository
		// object and later calls find it.
		boolean show = false;
		try {
			Repository repository = ((Repository) getRepositoriesWithSession().get(sessionId));
			if (repository == null) {
				return true;
			}
			if (repository.getFieldValue("RSEHOSTNOTIFICATION") == null) {
				repository.putField(new Field("RSEHOSTNOTIFICATION", "true"));
				show = true;
			}
		} catch (Exception e) {
			show = true;
		}
		return show;
	}

	/**
	 * Get whether XA analysis is allowed.
	 * @return
	 */
	public static boolean isXaAllowed(Integer sessionId) {
		// getISeriesSession returns null for an unknown session, so the id must be stored.
		return getISeriesSession(sessionId).isXaAllowed();
	}
	
	/**
	 * Get the last added library list per repository nickname.
	 * @return Map
	 */
	public static Map<String, String> getLastAddedLibraryListForHost() {
		// A LinkedHashMap keeps nicknames in insertion order.
		if (lastAddedLibraryListForHost == null) {
			lastAddedLibraryListForHost = new LinkedHashMap<String, String>();
		}
		return lastAddedLibraryListForHost;
	}
	
	/**
	 * Get the list of added libraries to the AS400 system.
	 * @return List<String>
	 */
	public static List<String> getAddedLibrariesToAS400System() {
		// Created on first use and shared by addToLibraryList and closeSession.
		if (addedLibrariesToAS400System == null) {
			addedLibrariesToAS400System = new ArrayList<String>();
		}
		return addedLibrariesToAS400System;
	}
	
	/**
	 * Put repository just being edited to the repositoryJustEdited attribute.
	 */
	public static void putToRepositoryJustEdited(Repository repository) {
		MdLog.logDebug(LOG, "putToRepositoryJustEdited entered repository: "+repository);
		repositoryJustEdited = repository;
		// A null argument clears the field. Otherwise the X-Analysis setting is copied onto a
		// loaded repository with the same nickname, a lookup that may re-establish its session;
		// failures are logged and the edited repository stays remembered.
		if (repositoryJustEdited != null) {
			try {
				Repository runningRepo = getRepositoryFromLoadedRepositories("nickname", repository.getNickname());
				MdLog.logDebug(LOG, "putToRepositoryJustEdited found repository: "+runningRepo);
				if (runningRepo != null) {
					runningRepo.setConnectToXAAnalysis(repository.getConnectToXaAnalysis());
					MdLog.logDebug(LOG, "putToRepositoryJustEdited set connect to xa: "+repository.getConnectToXaAnalysis());
				}
			} catch (Exception e) {
				MdLog.logError(LOG, e);
			}
		}
		MdLog.logDebug(LOG, "putToRepositoryJustEdited exit repository: "+repositoryJustEdited);

	}
	
	/**
	 * Was the repository just edited?
	 */
	public static boolean wasRepositoryJustEdited(Repository repository) {
		MdLog.logDebug(LOG, "wasRepositoryJustEdited entered, repository: "+repository);
		// Compared with Repository.equals, so a separate object that equals the edited one also
		// counts.
		if (repositoryJustEdited != null && repositoryJustEdited.equals(repository)) {
			MdLog.logDebug(LOG, "wasRepositoryJustEdited exit -> true");
			return true;
		}
		MdLog.logDebug(LOG, "wasRepositoryJustEdited exit -> false");
		return false;
	}
	
	/**
	 * Get user ID for plugin.
	 * @return String user ID.
	 */
	public static String getUserId() {
		try {
			// Uses the first repository in the HashMap's iteration order, which need not be
			// insertion order; an empty map makes toArray()[0] throw, and the catch returns a
			// single space.
			if (getRepositoriesWithSession() != null && getRepositoriesWithSession().values() != null && getRepositoriesWithSession().values().toArray()[0] != null) {
				return ((Repository) getRepositoriesWithSession().values().toArray()[0]).getUserId();
			} else {
				return " ";
			}
		} catch (Exception e) {
			return " ";
		}
	}
	
	

}
