/*
 * Keeps one table of connected repositories, keyed by session id, and runs everything that goes
 * through those IBM i sessions: opening, reopening and closing them, running middleware requests
 * and turning the XML reply into an Operation, and small lookups such as host, lock state or user
 * id. Connection calls lead into the five-argument establishConnection or its Ns twin, which opens
 * and initializes an IseriesSession and registers the repository. runMiddleware looks the session
 * up by the model's session id, reconnects when it is missing, then sends the request. All state
 * is static and shared by every caller: the session table, two library-list caches cleared on
 * close, the XML file counter and the last edited repository; the synchronized entry points lock
 * on the class, while the Ns variants leave locking to their callers.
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

public class ConnectionController extends BaseController implements MdConstants {

	private static Logger LOG = LogManager.getLogger(ConnectionController.class);
	private static String PASSWORD = "password";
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
	 * Function value placed in the GLOBAL container of keepAliveOperation by the static block.
	 */
	private static String STAR_KEEPALIVE = "*KEEPALIVE";

	/**
	 * Maps session id to connected repository; it is created on first use by
	 * getRepositoriesWithSession, so code reaches it through that getter rather than through the
	 * field.
	 */
	private static Map<Integer, Repository> repositoriesWithSession;
	private static FileWriter fileWriter;
	private static Map<String, String> lastAddedLibraryListForHost = null; // holds the last added libraryList per host
	/**
	 * Holds keys built by addToLibraryList as the repository's text followed by application and
	 * level; closeSession drops a key that starts with the repository's text.
	 */
	private static List<String> addedLibrariesToAS400System = null;
	/**
	 * Session id of the repository most recently connected and initialized by establishConnection;
	 * each success overwrites it.
	 */
	private static Integer g_currentSessionId;
	/**
	 * Sequence number shared by the request and response XML files; once it equals
	 * Integer.MAX_VALUE the next value is 1, so it never overflows to a negative number.
	 */
	private static int xmlCounter = 0;
    /**
     * One prebuilt request whose GLOBAL container holds only FUNCTION set to STAR_KEEPALIVE; it is
     * a single instance shared by all callers.
     */
    public static Operation keepAliveOperation = new Operation();
    /**
     * Last repository passed to putToRepositoryJustEdited, compared by equals in
     * wasRepositoryJustEdited; passing null clears it.
     */
    private static Repository repositoryJustEdited;
    
	static {
		// Runs once when the class loads, so keepAliveOperation is complete before any method can
		// use it.
		Container globalContainer = new Container("GLOBAL");
		globalContainer.add(new Field("FUNCTION", STAR_KEEPALIVE));
		keepAliveOperation.add(globalContainer);
	}
	
    // job initializing X-Analysis
	private static Job jobInitializeIXAnalysis = null;
	
	/**
	 * Sets the IBM i library list for a request's application and level by running MDSETLIBL from
	 * the environment's MDCMS library. REQN is added only when MDREQN is non-empty: with
	 * environment "01", MDAGP "ACC", MDLVL "10" and no MDREQN, the command is "MDCMS01/MDSETLIBL
	 * APPL(ACC) LVL(10) ENV(01)". The model's session id must map to a connected repository,
	 * because getRepository is dereferenced without a check.
	 */
	public static void addToLibraryList(IModel model, ISeries iSeries) {

		String mdreqn = model.getFieldValue("MDREQN");
		String environment = getRepository(model.getSessionId()).getEnvironment();
		String mdagp = model.getFieldValue("MDAGP");
		String mdlvl = model.getFieldValue("MDLVL");
		String commandString = null;

		if (mdreqn != null && !mdreqn.equals(""))
			commandString = new StringBuilder("MDCMS").append(environment).
					append("/MDSETLIBL APPL(").append(mdagp).append(") LVL(").append(mdlvl).
					append(") REQN(").append(mdreqn).append(") ENV(").append(environment).
					append(")").toString();
		else
			commandString = new StringBuilder("MDCMS").append(environment).
					append("/MDSETLIBL APPL(").append(mdagp).append(") LVL(").append(mdlvl).
					append(") ENV(").append(environment).
					append(")").toString();

		// The key is recorded only when doCommandCall returns false; a true result leaves the list
		// untouched.
		if (!iSeries.doCommandCall(commandString)) {
			String key = new StringBuilder(getRepository(model.getSessionId()).toString()).
					append(mdagp).append(mdlvl).toString();
			// The contains check keeps each repository, application and level key in the list at
			// most once.
			if (!getAddedLibrariesToAS400System().contains(key)) {
				getAddedLibrariesToAS400System().add(key);
				MdLog.logDebug(LOG, new StringBuilder("Key: ").
						append(key).append(" added to: getAddedLibrariesToAS400System").toString());
			}
		}
	}

    /*
     *  default repository
     */
	public static Integer establishDefaultConnection(String location) {
		// Connects the first stored definition flagged as default and returns its session id. With
		// no default, it raises a severity 30 message at the given view location and returns 0.
		// The id is read after the connection attempt, so a failed attempt returns whatever id the
		// repository held before.
		Repository repository = ConnectionController.getDefaultRepository();
        if (repository != null) {
        	ConnectionController.establishConnection(repository, false, true);
        	return repository.getSessionId();
        } else {
    		new MdMessage("", location, 30,
    				OPEN_ERROR, NO_DEFAULT_REPOSITORY, true);
    		return 0;
        }
	}

    /**
     * Connects the repository chosen for X-Analysis, if getRepositoryForXAInformation produced
     * one, and always returns the collected information so that callers can read the counts.
     */
    public static RepositoryXAInformation establishConnectionForXA(String location) {
    	
    	RepositoryXAInformation repositoryXAInformation = getRepositoryForXAInformation();
    	Repository repository = repositoryXAInformation.getRepository();
    	
        if (repository != null) {
        	ConnectionController.establishConnection(repository, false, true);
        } else {
        	// With two or more X-Analysis repositories and no default among them there is nothing
        	// to pass on, so a warning is shown instead; the MdStore flag limits it to once while
        	// that flag stays set.
        	if (repositoryXAInformation.getCounterConnectToXANotDef() > 1) {
        		if (!MdStore.XA_WARNING_DEFAULT_REPOSITORY_ON) {
            		new MdMessage(repository, location, 30,
            				XA_WARNING_DEFAULT_REPOSITORY, XA_WARNING, true);
            		
            		MdStore.XA_WARNING_DEFAULT_REPOSITORY_ON = true; 
        		}
        	}
        }
        
        return repositoryXAInformation;
	}
    
    /**
     * Scans the stored definitions in their stored order and returns the first one marked default.
     * It returns null when none is marked or nothing could be read.
     */
    public static Repository getDefaultRepository() {
		Repositories repLocs = RepositoryController.readAllRepositories(null);
		if (repLocs != null) {
			for (Repository repository : repLocs.getRepositories()) {
				if (repository.isDefaultRepository()) return repository;
			}
		}
		
		return null;
    }
	
    /**
     * Classifies every stored definition for the X-Analysis hand-over. A definition that is both
     * default and set to connect becomes the default repository. Other connecting definitions are
     * counted, and the first of them is kept as the fallback. Example: three definitions, none
     * default, two set to connect give a count of 2, a fallback cleared to null and a total of 3;
     * with only one such definition it stays as the fallback.
     */
    private static RepositoryXAInformation getRepositoryForXAInformation() {
		Repositories repLocs = RepositoryController.readAllRepositories(null);
		RepositoryXAInformation repositoryXAInformation = new RepositoryXAInformation();
		int totalRepoCounter = 0; 
		int counterConnectToXANotDef = 0;
		
		if (repLocs != null) {
			for (Repository repository : repLocs.getRepositories()) {
				// the default repository counts only if it is also set to connect to X-Analysis
				if (repository.isDefaultRepository() && repository.isConnectToXaAnalysis()) {
					repositoryXAInformation.setDefaultRepository(repository);
				} else {
					if (repository.isConnectToXaAnalysis()) {
						if (counterConnectToXANotDef == 0) { // additional "connect to X-Analysis" - hold information
							repositoryXAInformation.setNotDefaultRepository(repository);
						}
						counterConnectToXANotDef = counterConnectToXANotDef + 1;							
					}
				}
				// The total counts every definition read, whether or not it connects to
				// X-Analysis.
				totalRepoCounter = totalRepoCounter + 1;
			}
		}
		
		if (counterConnectToXANotDef > 1) {
			// can't pass over to XA if default repository not set
			repositoryXAInformation.setNotDefaultRepository(null);			
		}
		repositoryXAInformation.setCounterConnectToXANotDef(counterConnectToXANotDef);
		repositoryXAInformation.setCounterTotal(totalRepoCounter);
		
		return repositoryXAInformation;
    }
    
    /**
     * Reopens the session for a session id under the class lock, with fromCancelConnection false.
     */
    public synchronized static MdMessage reEstablishConnection(Integer sessionId) {
    	return reEstablishConnection(sessionId, false);
    }

    public static MdMessage reEstablishConnectionNs(Integer sessionId) {
        // Add a non-synchronized version for our lock enabled methods.
    	return reEstablishConnectionNs(sessionId, false);
    }
    
    /**
     * Looks the repository up first among connected repositories, then in the stored definitions,
     * and returns a severity 40 message when neither knows the id. Otherwise it closes the current
     * session and opens a new one through establishConnection with reEstablish true.
     */
    public synchronized static MdMessage reEstablishConnection(Integer sessionId, boolean fromCancelConnection) {
    	Repository repository = getRepositoriesWithSession().get(sessionId);
    	if (repository == null)
    		repository = RepositoryController.getRepository(sessionId);
    	if (repository == null) {
    		return new MdMessage(40, "The repository of which the request has established has been disconnected.");
    	}
    	
   		return establishConnection(repository, true, true, fromCancelConnection, false);
    }

    /**
     * Like the synchronized variant, the stored definitions are the fallback, and a 40-severity
     * message is returned when neither has the repository.
     */
    public static MdMessage reEstablishConnectionNs(Integer sessionId, boolean fromCancelConnection) {
        // Add a non-synchronized version for our lock enabled methods.
    	Repository repository = getRepositoriesWithSession().get(sessionId);
    	if (repository == null)
    		repository = RepositoryController.getRepository(sessionId);
    	if (repository == null) {
    		return new MdMessage(40, "The repository of which the request has established has been disconnected.");
    	}
    	return establishConnectionNs(repository, true, true, fromCancelConnection, false);
    }
    
    /**
     * Three-argument form for the common case: not from a cancel and not from a connect action.
     */
    public synchronized static MdMessage establishConnection(Repository repository, boolean reEstablish, boolean showMessages) {
		return establishConnection(repository, reEstablish, showMessages, false, false);
    }

    public static MdMessage establishConnectionNs(Repository repository, boolean reEstablish, boolean showMessages) {
        // Add a non-synchronized version for our lock enabled methods.
		return establishConnectionNs(repository, reEstablish, showMessages, false, false);
    }
    
	/**
	 * Connects a repository and returns null on success, or when an equal repository already holds
	 * a live session; failures return an MdMessage with the severity set in each branch. With
	 * reEstablish true, any current session (id above 0) is closed first and a new one is always
	 * opened. With reEstablish false, an existing session found by searchSession is reused. An
	 * open result other than "OK", "NOK" or "stayDiscAll" also yields null.
	 */
	public synchronized static MdMessage establishConnection(Repository repository, boolean reEstablish, boolean showMessages, boolean fromCancelConnection, boolean fromConnect) {
    	
		MdLog.logDebug(LOG, new StringBuilder("establishConnection for repository: ")
				.append(repository).append(" / ")
				.append(reEstablish).append(" / ")
				.append(showMessages).append(" / ")
				.append(fromCancelConnection).toString());

    	MdMessage mdMessage = null;
		String message = "";

		IseriesSession iseriesSession = null;
		
		// lets try to find session for repository
		if (reEstablish) {
			if (getRepositoriesWithSession() != null && !getRepositoriesWithSession().isEmpty()) {
				// A session id above 0 is taken to mean the repository holds an IseriesSession,
				// which is closed, passing true, before a fresh one is opened below.
				if (repository.getSessionId() > 0) {
					iseriesSession = repository.getiSeriesSession();
					iseriesSession.close(true);
				}
			}
		} else {
			if (getRepositoriesWithSession() != null && !getRepositoriesWithSession().isEmpty()) {
				// Reuse path: searchSession copies the live session id and session onto this
				// repository, and the null return tells the caller it is connected.
				if (searchSession(repository)) {
					MdLog.logInfo("stored session is available");
					return mdMessage;
				} else {
					MdLog.logInfo("no stored session is available, create new session");
				}
			}
		}
				
    	// if nothing can be found -> create new session
		iseriesSession = new IseriesSession();
		MdLog.logDebug(LOG, "about to open the repository connection");
		// open returns a status string; only the three values tested below are handled.
		message = iseriesSession.open(repository);
		MdLog.logDebug(LOG, new StringBuilder("message from open the repository connection: ")
				.append(message).toString());
		
		// open session successfully
		if (message.equals("OK")) {
			MdLog.logInfo(new StringBuilder("Opened IBM i Connection to ")
					.append(repository.toString()).toString());
			
			MdLog.logDebug(LOG, "about to initialize the repository connection");
			// initialize reports success with an empty string; any other text is the error shown
			// to the user, prefixed with STANDARD_ISERIES_MESSAGE.
			message = iseriesSession.initialize(repository);
			MdLog.logDebug(LOG, new StringBuilder("message from initialize the repository connection: ")
					.append(message).toString());
			
			// initialize of session unsuccessful
			if (!"".equals(message)) {
				MdLog.logInfo(new StringBuilder("Initialize Error IBM i Connection to ")
						.append(repository.toString()).toString());
				
				mdMessage = new MdMessage(repository.getNickname(), "com.md.mdcms.views.MdRepositoryView", 30, 
						INITIALIZE_ERROR, STANDARD_ISERIES_MESSAGE + message, showMessages);
				// The error text stays on the repository until a later successful initialize
				// resets it to empty.
				repository.setInitializeError(mdMessage.getValue());
				return mdMessage;
			}
			
			//session open successfully AND initialize successfully
			repository.setInitializeError("");
			MdLog.logInfo(new StringBuilder("Initialized IBM i Connection to ")
					.append(repository.toString()).toString());

			repository.setiSeriesSession(iseriesSession);

			// set proper session id for repository
			if (!repository.hasValidSessionId() && repository.getUniqueId() !=null && !repository.getUniqueId().equals("")) {
				// A repository without a valid session id takes its unique id as the session id,
				// so the same definition gets the same table key on every connect. A unique id
				// that is not numeric makes Integer.valueOf throw NumberFormatException.
				repository.setSessionId(Integer.valueOf(repository.getUniqueId()));
			} 

			// add session to repositories with session
			getRepositoriesWithSession().put(repository.getSessionId(), repository);

			// The session gets its id only after the repository has one, so the table key and the
			// session's own id match.
			iseriesSession.setSessionId(repository.getSessionId());
			RepositoryController.fixRepository(repository, fromCancelConnection, "false", fromConnect);
			MdLog.logInfo(LOG, new StringBuilder("IBM i Session is set Repository / SessionId: ")
					.append(repository.toString()).append(" / ")
					.append(repository.getSessionId()).toString());

			g_currentSessionId = repository.getSessionId();
		} else if (message.equals("NOK")) {
			// Severity 30, with showMessages false whatever the caller passed.
			mdMessage = new MdMessage(repository.getNickname(), "com.md.mdcms.views.MdRepositoryView", 30,
					OPEN_ERROR, OPEN_ERROR, false);
		} else if (message.equals("stayDiscAll")) {
			// Severity 10 with the error value "stayDiscAll", so callers can tell this case from
			// an open failure by checking the error value.
			mdMessage = new MdMessage(repository.getNickname(), "com.md.mdcms.views.MdRepositoryView", 10,
					Resource.getDialogResourceString("ALL_CONNECTIONS_DISABLED"), Resource.getDialogResourceString("ALL_CONNECTIONS_DISABLED"), false);
			mdMessage.setErrorValue("stayDiscAll");
		}

		// Here null means connected, unless open returned a status not listed above.
		return mdMessage;
    }

	/**
	 * Runs the same steps as the synchronized five-argument establishConnection but without taking
	 * the class lock, for callers that hold their own lock; both bodies have to be changed
	 * together to keep connect behaviour the same.
	 */
	public static MdMessage establishConnectionNs(Repository repository, boolean reEstablish, boolean showMessages, boolean fromCancelConnection, boolean fromConnect) {
    	
		MdLog.logDebug(LOG, new StringBuilder("establishConnectionNs for repository: ")
				.append(repository).append(" / ")
				.append(reEstablish).append(" / ")
				.append(showMessages).append(" / ")
				.append(fromCancelConnection).toString());

    	MdMessage mdMessage = null;
		String message = "";

		IseriesSession iseriesSession = null;
		
		// lets try to find session for repository
		if (reEstablish) {
			if (getRepositoriesWithSession() != null && !getRepositoriesWithSession().isEmpty()) {
				if (repository.getSessionId() > 0) {
					iseriesSession = repository.getiSeriesSession();
					iseriesSession.close(true);
				}
			}
		} else {
			if (getRepositoriesWithSession() != null && !getRepositoriesWithSession().isEmpty()) {
				if (searchSession(repository)) {
					MdLog.logInfo("stored session is available");
					return mdMessage;
				} else {
					MdLog.logInfo("no stored session is available, create new session");
				}
			}
		}
				
    	// if nothing can be found -> create new session
		iseriesSession = new IseriesSession();
		MdLog.logDebug(LOG, "about to open the repository connection");
		message = iseriesSession.open(repository);
		MdLog.logDebug(LOG, new StringBuilder("message from open the repository connection: ")
				.append(message).toString());
		
		// open session successfully
		if (message.equals("OK")) {
			MdLog.logInfo(new StringBuilder("Opened IBM i Connection to ")
					.append(repository.toString()).toString());
			
			MdLog.logDebug(LOG, "about to initialize the repository connection");
			message = iseriesSession.initialize(repository);
			MdLog.logDebug(LOG, new StringBuilder("message from initialize the repository connection: ")
					.append(message).toString());
			
			// initialize of session unsuccessful
			if (!"".equals(message)) {
				MdLog.logInfo(new StringBuilder("Initialize Error IBM i Connection to ")
						.append(repository.toString()).toString());
				
				mdMessage = new MdMessage(repository.getNickname(), "com.md.mdcms.views.MdRepositoryView", 30, 
						INITIALIZE_ERROR, STANDARD_ISERIES_MESSAGE + message, showMessages);
				repository.setInitializeError(mdMessage.getValue());
				return mdMessage;
			}
			
			//session open successfully AND initialize successfully
			repository.setInitializeError("");
			MdLog.logInfo(new StringBuilder("Initialized IBM i Connection to ")
					.append(repository.toString()).toString());

			repository.setiSeriesSession(iseriesSession);

			// set proper session id for repository
			if (!repository.hasValidSessionId() && repository.getUniqueId() !=null && !repository.getUniqueId().equals("")) {
				repository.setSessionId(Integer.valueOf(repository.getUniqueId()));
			} 

			// add session to repositories with session
			getRepositoriesWithSession().put(repository.getSessionId(), repository);

			iseriesSession.setSessionId(repository.getSessionId());
			RepositoryController.fixRepository(repository, fromCancelConnection, "false", fromConnect);
			MdLog.logInfo(LOG, new StringBuilder("IBM i Session is set Repository / SessionId: ")
					.append(repository.toString()).append(" / ")
					.append(repository.getSessionId()).toString());

			g_currentSessionId = repository.getSessionId();
		} else if (message.equals("NOK")) {
			mdMessage = new MdMessage(repository.getNickname(), "com.md.mdcms.views.MdRepositoryView", 30,
					OPEN_ERROR, OPEN_ERROR, false);
		} else if (message.equals("stayDiscAll")) {
			mdMessage = new MdMessage(repository.getNickname(), "com.md.mdcms.views.MdRepositoryView", 10,
					Resource.getDialogResourceString("ALL_CONNECTIONS_DISABLED"), Resource.getDialogResourceString("ALL_CONNECTIONS_DISABLED"), false);
			mdMessage.setErrorValue("stayDiscAll");
		}

		return mdMessage;
    }

    /*
     *  Search connection, when false -> create new connection 
     *  --> checks whether repository is already established with a sessionId
     */
	private static boolean searchSession(Repository repository) {
		
		// Returns true only for an equal repository that holds a session id above 0. An equal
		// entry with id 0 or below is passed over, so the caller then opens a new session.
		Iterator<Repository> iterator = getRepositoriesWithSession().values().iterator();
        
        while (iterator.hasNext()) {
        	Repository repositoryWithSession = iterator.next();
        	if (repositoryWithSession.equals(repository)) {
	            if (repositoryWithSession.getSessionId() > 0) {
	                // session with that repository is already there: set existing sessionId for repository and exit
	            	Integer sessionId = repositoryWithSession.getSessionId();
	                IseriesSession iseriesSession = repositoryWithSession.getiSeriesSession();
	                // Example: the table holds A under id 5 and an equal but separate B is passed
	                // in; B receives id 5 and A's session, and if B has a parent, B replaces A
	                // under key 5.
	                repository.setSessionId(sessionId);
	                repository.setiSeriesSession(iseriesSession);
	                // the repository now shown (e.g. after the view reloaded its nodes) is the one a disconnect ends,
	                // not a copy read for a dialog (Select repository), which is in no tree
	                if (repository.getParent() != null) getRepositoriesWithSession().put(sessionId, repository);
	                
	                MdLog.logInfo("IBM i Session for repository existing, sessionId copied");
	                return true;
	            }
			}
		}
		return false;
	}
	
	/**
	 * Drops the entry for the id and marks the removed repository with session id -1, without
	 * closing its session; closing is done by closeSession.
	 */
	public static void removeRepositoryFromRepositoriesWithSessions(Integer sessionId) {
		Repository repository = getRepositoriesWithSession().remove(sessionId);
		
		if (repository != null) {
			repository.setSessionId(-1);
			
			MdLog.logInfo(new StringBuilder("Repository ")
					.append(repository).append(" removed.").toString());
		} else {
			MdLog.logInfo("Repository did not exist any more, already removed.");
		}		
	}

	/**
	 * Closes every session in the table and passes doDisconnectAllServices on to each
	 * IseriesSession.
	 */
	public static void closeAllISeriesSessions(boolean doDisconnectAllServices) {
		Integer sessionId = null;
		try {
			Map<Integer, Repository> activeRepositories = getRepositoriesWithSession();
			// The ids are copied first because closeSession removes entries from the same HashMap;
			// removing entries while iterating its key set would throw
			// ConcurrentModificationException.
			Vector<Integer> sessionIdsToClose = new Vector<Integer>();
			Iterator<Integer> iterator = activeRepositories.keySet().iterator();
	        
	        while (iterator.hasNext()) {
				sessionIdsToClose.add(iterator.next());
			}
	        
	        for (Integer sessionIdToClose : sessionIdsToClose) {
	        	// Kept so that the warning below can name the session being closed when the loop
	        	// fails.
	        	sessionId = sessionIdToClose;
	        	closeSession(sessionIdToClose, false, doDisconnectAllServices);
	        }
		} catch (Exception ex) {
			MdLog.logWarning(LOG, new StringBuilder("closeSession(").append(sessionId).append(", false)").toString(), ex);			
		}		
	}

	/**
	 * Closes one session: clears the two library caches for its repository, closes the
	 * IseriesSession, removes the table entry and sets the repository's session id to -1. Ids that
	 * are null, 0 or negative are ignored. An id with no repository causes an exception that is
	 * caught and logged, as is any failure from close.
	 */
	public static void closeSession(Integer sessionId, boolean repositoryExit, boolean doDisconnectAllServices) {
		if (sessionId != null && sessionId.intValue() > 0) {
			try {
				Repository repository = ConnectionController.getRepository(sessionId);
				ConnectionController.removeFromAddedLibrariesToIBMiConnectionList(repository);
				ConnectionController.removeFromAddedLibrariesToAS400ConnectionList(repository);
				// If close throws, the steps after it are skipped, so the table entry and the
				// session id stay as they were.
				repository.getiSeriesSession().close(doDisconnectAllServices);

				// remove from repositories with session
				ConnectionController.getRepositoriesWithSession().remove(sessionId);
				
				if (!repositoryExit) {
					ConnectionController.getRepositoriesWithSession().remove(sessionId);
				}
				
				repository.setSessionId(-1);
			} catch (Exception ex) {
				MdLog.logWarning(LOG, "closeSession", ex);
			}
		}
	}

	private static void removeFromAddedLibrariesToIBMiConnectionList(Repository repository) {
		String nickname = repository.getNickname();
		ConnectionController.getLastAddedLibraryListForHost().remove(nickname);
	}

	private static void removeFromAddedLibrariesToAS400ConnectionList(Repository repository) {
		// The scan keeps the last matching key, so one call removes one key even when several
		// start with the repository's text.
		List<String> addedLibraries = ConnectionController.getAddedLibrariesToAS400System(); 
		String keyToRemove = null;
		if (!addedLibraries.isEmpty()) {
			for (String key : addedLibraries) {
				if (key.startsWith(repository.toString())) {
					keyToRemove = key;
				}
			}
		}
		// The removal happens after the loop, because removing inside the for-each would throw
		// ConcurrentModificationException from the ArrayList iterator.
		if (keyToRemove != null) {
			ConnectionController.getAddedLibrariesToAS400System().remove(keyToRemove);
		}
	}

	/**
	 * Opens a separate IseriesSession just for this call, not registered in the session table, and
	 * changes the repository's stored password to the new one. The returned string is whatever
	 * changePassword reports.
	 */
	public static String changePassword(Repository repository, String newPassword) {
		ISeries rpgService = new IseriesSession();
		rpgService.open(repository, false);
		return rpgService.changePassword(repository.getPassword(), newPassword);
	}
	
	/**
	 * Shortest form: no progress display, no monitor, not an initial call.
	 */
	public static Operation runMiddleware(IModel modelObject, Class modelClass, Operation operation, String fileAddOn) 	  {
	    return runMiddleware(modelObject, modelClass, operation, fileAddOn, false, null, false);
	}
	
	public static Operation runMiddleware(IModel modelObject, Class modelClass, Operation operation, String fileAddOn, boolean initialCall) 	  {
        return runMiddleware(modelObject, modelClass, operation, fileAddOn, false, null, initialCall);
	}
	
	/**
	 * Form with a progress monitor but showProgress false, so the request still runs in the
	 * synchronized block.
	 */
	public static Operation runMiddleware(IModel modelObject, Class modelClass, Operation operation, String fileAddOn,
			IProgressMonitor monitor) 	  {
        return runMiddleware(modelObject, modelClass, operation, fileAddOn, false, monitor, false);
	}
	
	/**
	 * Sends one operation to the IBM i middleware and returns the parsed reply, or null when no
	 * session can be found or opened for the model's session id. The request XML is built before
	 * the session is looked up, and a missing session triggers one reconnect attempt. Replies that
	 * start with EXIT, EXCEPTION or CANCELED become synthetic canceled operations with a single
	 * message; anything else is parsed as XML of modelClass.
	 */
	public static Operation runMiddleware(IModel modelObject, Class modelClass, Operation operation, String fileAddOn, boolean showProgress, IProgressMonitor monitor, boolean initialCall) 	  {

		String xmlResponseString = null;
        Operation inOperation = null;
		Integer sessionId = modelObject.getSessionId();
		
		// Only tags the debug lines, so that the start line and the timing line of one call can be
		// matched; it plays no part in the request.
		int randomNr = (int)(Math.random() * 1000);

		MdLog.logDebug(LOG, new StringBuilder("RUN MIDDLEWARE: ")
				.append(randomNr).append(" / ")
				.append(sessionId).toString());

		if (monitor != null) {
			monitor.subTask(new StringBuilder("Get data from remote server for: ").append(modelObject).toString());
			monitor.worked(1);
		}
		
		// Adjusts the operation before it is serialized, so it must run before
		// writeRequestFromSource.
		MdStore.prepareForRequestXml(operation);
		
		ISeries iseriesSession = null; 

		String xmlRequestString = XmlStreamController.writeRequestFromSource(operation, null);   // Create XML for RPG program
		  
		// write xml before request 
		if (MdPlugin.WRITE_XML) {

			// The response file below reuses this counter value with kind 2, which pairs it with
			// this request's kind 1 file.
			if (xmlCounter == Integer.MAX_VALUE) {
				xmlCounter = 0;
			}
			xmlCounter++;
			
			MdFileUtil.writeString(operation, xmlCounter, 
					xmlRequestString, sessionId, fileAddOn, 1);
		}	

		if (getRepositoriesWithSession().get(sessionId) != null) {
			iseriesSession = getRepositoriesWithSession().get(sessionId).getiSeriesSession();
		}
			
		if (iseriesSession == null) {
			// A Repository model is connected itself with reEstablish true. After that, its new
			// session id, not the one read at the start, is used for the lookup and the timing
			// log.
			if (modelObject instanceof Repository) {
		        establishConnection((Repository) modelObject, true, true, false, false);
		        
		        Map<Integer, Repository> repositoriesWithSession = getRepositoriesWithSession();
				if (repositoriesWithSession != null && !repositoriesWithSession.isEmpty()) {
					sessionId = ((Repository) modelObject).getSessionId();
					Repository connected = getRepositoriesWithSession().get(sessionId);
					if (connected != null) {
						iseriesSession = connected.getiSeriesSession();
					}
				}
			} else {
				// Any other model reconnects the repository registered under its session id; the
				// returned message is not inspected here.
				reEstablishConnection(sessionId);		
				// If reconnecting fails, the map has no entry for this session id and no
				// session is used.
				Repository reconnected = getRepositoriesWithSession().get(sessionId);
				if (reconnected != null) {
					iseriesSession = reconnected.getiSeriesSession();
				}
			}
		}
		
		if (iseriesSession != null)	  {	  
			long startTime = System.currentTimeMillis();
			// With showProgress, the session's runMiddleware is called outside this method's lock.
			// Without it, the call is synchronized on the session object, so requests made through
			// this branch on the same session run one at a time.
			if (showProgress) {
				xmlResponseString = iseriesSession.runMiddleware(xmlRequestString, showProgress, operation, monitor, initialCall);
			} else {
				synchronized (iseriesSession) {
					MdLog.logDebug(LOG, new StringBuilder("ENTER - synchronized run sessionToUse: ")
							.append(iseriesSession.getSessionId()).toString());
					xmlResponseString = iseriesSession.runMiddlewareNs(xmlRequestString, monitor, initialCall);
					MdLog.logDebug(LOG, new StringBuilder("EXIT - synchronized run sessionToUse: ")
							.append(iseriesSession.getSessionId()).toString());
				}
			}
			MdUtil.showTime(LOG, startTime, new StringBuilder("TIME USED - RUN MIDDLEWARE: ")
					.append(randomNr).append(" / ")
					.append(sessionId).toString());
			
			// Applied before the file write and the prefix tests, so both see the prepared text.
			xmlResponseString = MdStore.prepareResponseForOutputOnScreen(xmlResponseString);

			if (MdPlugin.WRITE_XML) {
				MdFileUtil.writeString(operation, xmlCounter, xmlResponseString, sessionId, fileAddOn, 2);
			}

			// EXIT gives severity 10 and a canceled operation; the reconnect afterwards is skipped
			// for an initial call.
			if (xmlResponseString.startsWith("EXIT")) {

				inOperation = new Operation();

				inOperation.setCanceled(true);
				// The request's GLOBAL container is carried over, so the synthetic reply holds the
				// same GLOBAL fields as the request.
				inOperation.add(operation.getContainer("GLOBAL"));            // Copy the GLOBAL container from operation
				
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

				//	if any exit key pressed during loading from PC server, a new connection to ibm i must be established.
				if (!initialCall) {
				    reEstablishConnection(sessionId);
				}

			} else if (xmlResponseString.startsWith("EXCEPTION")) {

				// EXCEPTION gives severity 30, marks the operation both canceled and exception,
				// and is followed by no reconnect.
				inOperation = new Operation();

				inOperation.setCanceled(true);
				inOperation.add(operation.getContainer("GLOBAL"));            // Copy the GLOBAL container from operation
				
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

				// CANCELED gives severity 10 but, unlike EXIT, is also flagged as an exception and
				// is not followed by a reconnect.
				inOperation = new Operation();

				inOperation.setCanceled(true);
				inOperation.add(operation.getContainer("GLOBAL"));            // Copy the GLOBAL container from operation
				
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
				// The reply is parsed into modelClass's structure and then cast; the cast assumes
				// readResponseFromSource returns an Operation for that class.
				inOperation = (Operation) XmlStreamController.readResponseFromSource(modelClass, xmlResponseString);	// Read response XML from RPG program		
			}
			// Every reply, synthetic or parsed, goes through prepareMessages with the originating
			// model.
			inOperation.prepareMessages(modelObject);
            return inOperation ;
		} else {
		    // null means no session existed and none could be opened, not that the request failed
		    // on the server.
		    return null;
		}
	}

	/**
	 * Parses a reply string as a Status and returns its message text. Unlike runMiddleware, it
	 * advances xmlCounter even when XML files are not written, and it writes the string as a kind
	 * 2 (response) file.
	 */
	public static String extractMessageText(Operation operation, String stringToWrite, Integer sessionId, String fileAddOn) {
		
		if (xmlCounter == Integer.MAX_VALUE) {
			xmlCounter = 0;
		}
		xmlCounter++;
		
		if (MdPlugin.WRITE_XML) {
			MdFileUtil.writeString(operation, xmlCounter, stringToWrite, sessionId, fileAddOn, 2);
		}

        // The string must hold a Status whose message is present; otherwise the dereferences
        // throw.
        Status status = (Status) XmlStreamController.readResponseFromSource(Status.class, stringToWrite);
		return status.getMessage().getText();
	}
	
	/**
	 * Returns true when the repository for the object's session id holds a lock entry under the
	 * object's MDREQN. The session id has to be in the table, since the repository is used without
	 * a null check.
	 */
	public static boolean isObjectLocked(IModel object) {
		Repository repository = getRepositoriesWithSession().get(object.getSessionId());
		if (repository.getLockedObjects().get(object.getFieldValue("MDREQN"))  != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Variant that answers false when no repository is registered for the session id.
	 */
	public static boolean isObjectLocked(Integer sessionId, String mdreqn) {
		Repository repository = getRepositoriesWithSession().get(sessionId);
		
		if (repository != null) {
			if (repository.getLockedObjects().get(mdreqn)  != null) {
				return true;
			} 
		} 
		
		return false;
	}

	/**
	 * Finds the stored definition with the given nickname and prefers its connected counterpart
	 * from the session table. When none is connected, a definition marked connect-on-startup is
	 * connected first, and the stored definition is returned either way; null comes back only when
	 * no definition has the nickname. The loop does not stop at a match, so with duplicate
	 * nicknames the last match decides.
	 */
	public static Repository getRepositoryForNickname(String nickname, boolean fromStartup) {
		
		Repository repositoryToReturn = null;
		List<Repository> repos = RepositoryController.getRepositoriesAll(null);
		
		for (Repository repository : repos) {
			if (repository.getNickname().equals(nickname)) {
				if (getRepositoriesWithSession() != null) {
					MdLog.logInfo(LOG, "try to load from repositoriesWithSession");
					// This lookup can itself reconnect a loaded repository whose session id is no
					// longer valid.
					repositoryToReturn = getRepositoryFromLoadedRepositories("nickname", nickname);
				}
				if (repositoryToReturn == null) {
					// repository could not be found in already established connections
					if (repository.isConnectOnStartup()) {
						MdLog.logInfo(LOG, "Repository not loaded from repositoriesWithSession -> establish connection");
						// reEstablish true skips the search for a stored session and always opens
						// a new one.
						MdMessage msg = establishConnection(repository, true, true);
						// A null message counts as success here; the put repeats what
						// establishConnection already does on success and uses the same key.
						if (msg == null) {
							MdLog.logInfo(LOG, "Session connection established -> put in repositoriesWithSession");
							// repository found & session exists -> put to repositories with session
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
	 * Returns "" instead of failing when the id is not in the table.
	 */
	public static String getNickname(Integer sessionId) {
		try {
			return getRepository(sessionId).getNickname();
		} catch (Exception ex) {
			return "";
		}
	}
	
	/**
	 * Returns only a repository already in the session table whose unique id matches a stored
	 * definition. Unlike getRepositoryForNickname, it never falls back to the stored definition
	 * and never connects a definition that is not already in the table, so the result is null when
	 * the repository is not loaded.
	 */
	public static Repository getRepositoryForUniqueId(String uniqueId, boolean fromStartup) {
		
		Repository repositoryToReturn = null;
		List<Repository> repos = RepositoryController.getRepositoriesAll(null);
		
		for (Repository repository : repos) {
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
	 * Searches the session table by nickname when key is "nickname" and by unique id for any other
	 * key, comparing without regard to case. A match with an invalid session id is reconnected
	 * with reEstablish true and returned whatever the outcome, so a non-null result does not prove
	 * a live session. The loop does not break, so the last match wins.
	 */
	private static Repository getRepositoryFromLoadedRepositories(String key, String valueToCompare) {
		
		Repository repositoryToReturn = null;
		for (Repository repository : getRepositoriesWithSession().values()) {
			String keyValue = null;
			if (key.equals("nickname"))
				keyValue = repository.getNickname();
			else 
				keyValue = repository.getUniqueId();
				
			if (keyValue.equalsIgnoreCase(valueToCompare)) {
				// equal values 
				MdLog.logInfo(LOG, "Repository found in repositoriesWithSession");	
				if (repository.hasValidSessionId()) {
					// existing session -> just return found repository
					MdLog.logInfo(LOG, "Session is valid");
							
					repositoryToReturn = repository;
				} else {							
					// no existing session -> create new session
					MdLog.logInfo(LOG, "Establish session connection");
							
					ConnectionController.establishConnection(repository, true, true);
					MdLog.logInfo(LOG, "session connection established");
							
					repositoryToReturn = repository;
				}			
			} 
		}

		return repositoryToReturn;
	}
	
	/**
	 * Locks the request number on the session's repository, records the session id in g_sessionId
	 * and refreshes the locked-objects view for it; the session id must be in the table.
	 */
	public void doLock(Integer sessionId, String mdreqn, FileThreadObject fileThreadObject) {
		getRepositoriesWithSession().get(sessionId).doLock(mdreqn, fileThreadObject);
		g_sessionId = sessionId;
		ViewController.refreshView("com.md.mdcms.views.MdLockedObjectsView", g_sessionId, null);
	}
	
	/**
	 * Same shape for saving and releasing a lock, and it likewise needs a registered session id.
	 */
	public void saveAndReleaseLock(Integer sessionId, String mdreqn) {
		getRepositoriesWithSession().get(sessionId).saveAndReleaseLock(mdreqn);
		g_sessionId = sessionId;
		ViewController.refreshView("com.md.mdcms.views.MdLockedObjectsView", g_sessionId, null);
	}
	
	/**
	 * Variant that tolerates an unknown session id: it then does nothing, not even the view
	 * refresh.
	 */
	public void releaseLock(Integer sessionId, String mdreqn) {
		Repository repository = getRepositoriesWithSession().get(sessionId);
		if (repository != null) {
			repository.releaseLock(mdreqn);
			g_sessionId = sessionId;
			ViewController.refreshView("com.md.mdcms.views.MdLockedObjectsView", g_sessionId, null);
		}
	}
	
	/**
	 * Creates the table lazily, so callers always get a non-null map; it is a plain HashMap, so
	 * any locking is up to the callers.
	 */
	public static Map<Integer, Repository> getRepositoriesWithSession() {
		if (repositoriesWithSession == null) {
			repositoriesWithSession = new HashMap<Integer, Repository>();
		}
		
		return repositoriesWithSession;
	}
	
	/**
	 * Returns null when no repository is registered, through the caught exception.
	 */
	public static String getHost(Integer sessionId) {
		try {
			return getRepositoriesWithSession().get(sessionId).getHost();
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Returns null when the id is not in the table.
	 */
	public static Repository getRepository(Integer sessionId) {
		return getRepositoriesWithSession().get(sessionId);
	}
	
	/**
	 * Assumes a registered repository with a session; otherwise a NullPointerException reaches the
	 * caller.
	 */
	public static AS400 getAS400(Integer sessionId) {
		return getRepository(sessionId).getiSeriesSession().getAs400();
	}

	/**
	 * Logs an error and returns null when the id is not registered.
	 */
	public static IseriesSession getISeriesSession(Integer sessionId) {
		IseriesSession session = null;
		
		try {
		    session = getRepositoriesWithSession().get(sessionId).getiSeriesSession();
		} catch (Exception ex) {
			MdLog.logError(ex);
		}
		return session;
	}
	
	/**
	 * Checks, through the session's AS400 connection, that a fixed IFS file exists; the exists
	 * call is a round trip to the system, which the log text treats as a keep-alive. A missing
	 * file is logged as an error rather than thrown.
	 */
	public static void accessControlFile(Integer sessionId) {
		AS400 as400 = getAS400(sessionId);
		IFSFile ifsfile = new IFSFile(as400, "/MDCMS/MAIL/WorkflowTask.htm");

		try {
			if (ifsfile.exists()) {
			    MdLog.logInfo(LOG, "accessed control file, keep alive");
			} else {
			    MdLog.logError(LOG, "problem accessing control file, keep alive", null);
			}
		} catch (IOException e) {
			MdLog.logError(LOG, "problem accessing keep alive control file: /MDCMS/MAIL/WorkflowTask.htm", e); //$NON-NLS-1$
		}
	}

	// RSE HOST NOTIFICATION
	public static boolean showRSEHostMessage(Integer sessionId) {
		// Returns true the first time it is asked about a repository and marks that repository
		// with RSEHOSTNOTIFICATION, so later calls return false. Unknown session ids and any
		// exception also return true.
		try {
			Repository repository = getRepositoriesWithSession().get(sessionId);
			
			if (repository == null) {
				return true;
			}
			
			if (repository.getFieldValue("RSEHOSTNOTIFICATION") == null) {
				repository.putField(new Field("RSEHOSTNOTIFICATION", "true"));
				return true;
			} else {
				return false;
			}
        } catch (Exception e) {
        	return true;
        }
	}
	
	/**
	 * Relies on getISeriesSession; for an unregistered id that returns null, and this call then
	 * throws.
	 */
	public static boolean isXaAllowed(Integer sessionId) {
		return getISeriesSession(sessionId).isXaAllowed();
	}
	
	/**
	 * A LinkedHashMap keeps the entries in insertion order.
	 */
	public static Map<String, String> getLastAddedLibraryListForHost() {
		if (lastAddedLibraryListForHost == null) {
		    lastAddedLibraryListForHost = new LinkedHashMap<String, String>();
		}
		return lastAddedLibraryListForHost;
	}

	/**
	 * Lazily created list of the keys described at its field.
	 */
	public static List<String> getAddedLibrariesToAS400System() {
		if (addedLibrariesToAS400System == null) {
			addedLibrariesToAS400System = new ArrayList<String>();
		}
		
		return addedLibrariesToAS400System;
	}
	
	/**
	 * Stores the edited repository and copies its connect-to-X-Analysis setting onto the connected
	 * repository with the same nickname, so the running connection follows the edit. The lookup
	 * may reconnect that repository if its session id is invalid; any exception is logged and the
	 * stored reference is kept.
	 */
	public static void putToRepositoryJustEdited(Repository repository) {
		MdLog.logDebug(LOG, new StringBuilder("putToRepositoryJustEdited entered repository: ")
				.append(repository).toString());

		// Stored before the null check, so passing null clears the edited marker.
		repositoryJustEdited = repository; 
		
        if(repositoryJustEdited != null) {
            try {
		        // synchronize with definition which was just edited
		        Repository runningRepo = getRepositoryFromLoadedRepositories("nickname", repository.getNickname());
				MdLog.logDebug(LOG, new StringBuilder("putToRepositoryJustEdited found repository: ")
						.append(runningRepo).toString());
				
				if (runningRepo != null) {
					runningRepo.setConnectToXAAnalysis(repository.getConnectToXaAnalysis());
					MdLog.logDebug(LOG, new StringBuilder("putToRepositoryJustEdited set connect to xa: ")
							.append(repository.getConnectToXaAnalysis()).toString());
				}
            } catch (Exception e) {
          	    MdLog.logError(LOG, e);
            }
        }
		
		MdLog.logDebug(LOG, new StringBuilder("putToRepositoryJustEdited exit repository: ")
				.append(repositoryJustEdited).toString());
	}
	
    /**
     * Returns true only for a repository equal to the last one passed to
     * putToRepositoryJustEdited.
     */
    public static boolean wasRepositoryJustEdited(Repository repository){
    	
    	MdLog.logDebug(LOG, new StringBuilder("wasRepositoryJustEdited entered, repository: ")
				.append(repository).toString());
		
        if(repositoryJustEdited != null  && repositoryJustEdited.equals(repository)){
			MdLog.logDebug(LOG, "wasRepositoryJustEdited exit -> true");
            return true;
        }
        MdLog.logDebug(LOG, "wasRepositoryJustEdited exit -> false");
        return false;
    }
	
    /**
     * Returns the user id of the first repository in the table's iteration order, which a HashMap
     * does not define when several are connected. An empty table makes toArray()[0] throw
     * ArrayIndexOutOfBoundsException, which is caught and turned into " ".
     */
    public static String getUserId() {
    	try {
	    	if (getRepositoriesWithSession() == null 
	    			|| getRepositoriesWithSession().values() == null
	    			|| getRepositoriesWithSession().values().toArray()[0] == null) {
	    		return " ";
	    	}
    		
	    	return ((Repository) getRepositoriesWithSession().values().toArray()[0]).getUserId();
    	} catch (Exception e) {
    		return " ";
    	}
    }
    
}
