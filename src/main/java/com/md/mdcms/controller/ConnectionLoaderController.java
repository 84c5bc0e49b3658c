/*
 * Keeps a static map from session id to Repository for every opened IBM i session, opens or reuses
 * those sessions, and routes middleware requests through them. runMiddleware turns an Operation
 * into request XML, optionally writes it to disk, sends it over the session stored for the model's
 * session id, and turns the reply into an Operation, building a canceled operation with one
 * message when the reply starts with EXIT or EXCEPTION. A session must be established through
 * establishConnection before runMiddleware is called, because without a stored session
 * runMiddleware returns null. The lookup, lock and host helpers all read the same map by session
 * id.
 */
package com.md.mdcms.controller;

import com.ibm.as400.access.AS400;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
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
import com.md.mdcms.model.Repository;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConnectionLoaderController extends BaseController implements MdConstants {
	private static Logger LOG = LogManager.getLogger(ConnectionLoaderController.class);
	private static String INITIALIZE_ERROR = "Initialize IBM i Session Error";
	private static String PASSWORD_WRONG = "Password is wrong for repository";
	private static String STANDARD_ISERIES_MESSAGE = "A connection to the IBM i could not be opened: ";
	private static String OPEN_ERROR = "Open IBM i Session Error";
	private static String UNSUCCESFULL_ATTEMPTS = "Attempts with an invalid password have been made for this connection. If too many attempts occur, the User ID will be disabled.";
	private static String CHANGE_REPOSITORY_PASSWORD = "Go to the repository properties and change password";
	private static String NO_DEFAULT_REPOSITORY = "The MDCMS default Development Repository has not been defined.\nPlease define default repository!";
	private static String TRY_PASSWORD_AGAIN = "\n\nDo you want to try again?";
	/**
	 * Created on first use by getRepositoriesWithSession; each session id maps to one repository,
	 * and a later put under the same id replaces the earlier one.
	 */
	private static Map<Integer, Repository> repositoriesWithSession; //key is sessionId

	/**
	 * One static writer is reused for every request and response dump; each dump opens, writes,
	 * flushes and closes it.
	 */
	private static FileWriter fileWriter;

	/**
	 * Delegates with fromCancelConnection set to false.
	 */
	public static synchronized MdMessage establishConnection(Repository repository, boolean reEstablish, boolean showMessages) {
		return establishConnection(repository, reEstablish, showMessages, false);
	}
	/**
	 * If reEstablish is not set, a stored session for the repository is reused when available;
	 * otherwise a new session is opened.
	 * @param repository
	 */
	public static synchronized MdMessage establishConnection(Repository repository, boolean reEstablish, boolean showMessages, boolean fromCancelConnection) {
		MdMessage mdMessage = null;
  		String message = "";
  		// A stored session is looked for only when reEstablish is false and the map is not empty;
  		// finding one returns null, which callers treat as success throughout this method.
  		if (!reEstablish) {
	  		if (getRepositoriesWithSession() != null && !getRepositoriesWithSession().isEmpty()) {
	  			if (searchSession(repository)) {
	  				MdLog.logInfo("stored session is available");
	  				return mdMessage;
	  			} else {
	  				MdLog.logInfo("no stored session is available, create new session");
	  			}
	  		}
  		}
  		// open reports "OK", "NOK" or "stayDiscAll"; any other result leaves mdMessage null, so
  		// the call returns as if nothing failed.
  		IseriesSession session = new IseriesSession();
  		message = session.open(repository);
  		if (message.equals("OK")) {
  			MdLog.logInfo(new StringBuilder("Opened ISeriesConnection to ").append(repository.toString()).toString());
  			// initialize returns an empty string on success; any other text is an error and is
  			// appended to the standard connection message.
  			message = session.initialize(repository);
  			if (!"".equals(message)) {
  				MdLog.logInfo(new StringBuilder("Initialize Error ISeriesConnection to ").append(repository.toString()).toString());
  		    	mdMessage = new MdMessage(
  		        repository.getNickname(),
  		        "com.md.mdcms.views.MdRepositoryView",
  		        30,
  		        INITIALIZE_ERROR,
  		        (new StringBuilder())
  		        	.append(STANDARD_ISERIES_MESSAGE)
  		        	.append(message)
  		        	.toString(),
  		        showMessages);
  		    	// The error text stays on the repository until a later successful initialize
  		    	// clears it.
  		    	repository.setInitializeError(mdMessage.getValue());
  		    	return mdMessage;
  			} else {
  				repository.setInitializeError("");
  				MdLog.logInfo(new StringBuilder("Initialized IBM i Connection to ").append(repository.toString()).toString());
  				repository.setiSeriesSession(session);
  					// A repository without a valid session id takes its unique id as the session
  					// id; Integer.valueOf throws NumberFormatException if that id is not numeric.
  					if (!repository.hasValidSessionId() && repository.getUniqueId() != null && !repository.getUniqueId().equals("")) {
  						repository.setSessionId(Integer.valueOf(repository.getUniqueId()));
  					}
	  				// The repository is registered under its session id so runMiddleware and the
	  				// lookup helpers can find the session.
	  				getRepositoriesWithSession().put(repository.getSessionId(), repository);
	  				session.setSessionId(repository.getSessionId());
					MdLog.logInfo(
						LOG,
						(new StringBuilder())
						.append("IBM i Session is set Repository / SessionId: ")
						.append(repository.toString())
						.append(" / ").append(repository.getSessionId())
						.toString());
  			}
  		} else if (message.equals("NOK")) {
  	    	// On NOK the message has severity 30 and passes false where the initialize error
  	    	// passes showMessages.
  	    	mdMessage = new MdMessage(
  	        repository.getNickname(),
  	        "com.md.mdcms.views.MdRepositoryView",
  	        30,
  	        OPEN_ERROR,
  	        OPEN_ERROR,
  	        false);
  		}  else if (message.equals("stayDiscAll")) {
  	    	mdMessage = new MdMessage(
  	        repository.getNickname(),
  	        "com.md.mdcms.views.MdRepositoryView",
  	        10,
  	        Resource.getDialogResourceString("ALL_CONNECTIONS_DISABLED"),
  	        Resource.getDialogResourceString("ALL_CONNECTIONS_DISABLED"),
  	        false);
  	    	// The error value "stayDiscAll" lets callers tell this severity 10 case apart from
  	    	// real open errors.
  	    	mdMessage.setErrorValue("stayDiscAll");
  		}
  		return mdMessage;
	}

	/**
	 * Finds a stored repository equal to the given one with a positive session id, and copies that
	 * session id and session object onto the given repository so it uses the open connection;
	 * returns false when none matches.
	 */
	private static boolean searchSession(Repository repository) {
		Iterator<Repository> iterator = getRepositoriesWithSession().values().iterator();
		Repository repositoryWithSession;
		Integer sessionId;
		IseriesSession iseriesSession;
		while (iterator.hasNext()) {
			repositoryWithSession = iterator.next();
			if (repositoryWithSession.equals(repository) && repositoryWithSession.getSessionId().intValue() > 0) {
				sessionId = repositoryWithSession.getSessionId();
				iseriesSession = repositoryWithSession.getiSeriesSession();
				repository.setSessionId(sessionId);
				repository.setiSeriesSession(iseriesSession);
				MdLog.logInfo("IBM i Session for repository existing, sessionId copied");
				return true;
			}
		}
		return false;
	}

	public static void closeAllISeriesSessions() {
		Integer sessionId = null;
		try {
			Map<Integer, Repository> activeRepositories = getRepositoriesWithSession();
			// The ids are copied first because closeSession removes entries from the map, and
			// removing while iterating keySet would throw ConcurrentModificationException.
			Vector<Integer> sessionIdsToClose = new Vector<Integer>();
			for (Integer sessionIdToClose : activeRepositories.keySet()) {
				sessionIdsToClose.add(sessionIdToClose);
			}
			for (Integer sessionIdToClose : sessionIdsToClose) {
				sessionId = sessionIdToClose;
				closeSession(sessionIdToClose, false);
			}
		}
		catch (Exception e) {
			// An exception ends the loop, so sessions after the failing one stay open; the log
			// names the session id that failed.
			MdLog.logWarning(LOG, new StringBuilder("closeSession(").append(sessionId).append(", false)").toString(), e);
		}
	}
	
	/**
	 * Closes the IBM i session of the repository and removes it from the loaded repositories.
	 * 
	 * @param sessionId
	 * @param repositoryExit
	 */
	public static void closeSession(Integer sessionId, boolean repositoryExit) {
		// Null and non-positive ids are ignored; an id with no stored repository throws inside the
		// try and is only logged.
		if (sessionId != null && sessionId > 0) {
			try {
				Repository repository = getRepository(sessionId);
				repository.getiSeriesSession().close(false);
				// The map entry is removed whatever the value of repositoryExit.
				getRepositoriesWithSession().remove(sessionId);
				if (!repositoryExit) {
					getRepositoriesWithSession().remove(sessionId);
				}
			} catch (Exception e) {
				MdLog.logWarning(LOG, "closeSession", e);
			}
		}
	}

	public static String changePassword(Repository repository, String newPassword) {
		// A new session is opened just for the password change and is not put in the map; the old
		// password is taken from the repository.
		ISeries session = new IseriesSession();
		session.open(repository, false);
			return session.changePassword(repository.getPassword(), newPassword);
	}

	public static Operation runMiddleware(IModel modelObject, Class modelClass, Operation operation, String fileAddOn) {
		MdStore.prepareForRequestXml(operation);
		String xmlRequestString = XmlStreamController.writeRequestFromSource(operation, null);
		// The function name with asterisks removed is used only to name the dump files; the
		// operation must have a GLOBAL container with a FUNCTION field.
		String function = operation.getContainer("GLOBAL").getFieldValue("FUNCTION");
		function = function.replace("*", "");
		if (MdPlugin.WRITE_XML) {
			// A request whose text contains "password" or "token", in any letter case, is never
			// written to disk.
			if (!xmlRequestString.toLowerCase().contains("password") && !xmlRequestString.toLowerCase().contains("token")) {
				try {
					new File(MdPlugin.XML_FOLDER_PATH+"/req/").mkdirs();
					// The name joins Req_, the function, fileAddOn and the current time in
					// milliseconds plus ".xml"; for example, function ABC and fileAddOn
					// buttonPushed_X_ give Req_ABC_buttonPushed_X_ followed by the milliseconds.
					File reqFile = new File(MdPlugin.XML_FOLDER_PATH+"/req/"+"Req_"+function+"_"+fileAddOn+String.valueOf(System.currentTimeMillis() + ".xml"));
					reqFile.createNewFile();
					fileWriter = new FileWriter(reqFile);
					fileWriter.write(xmlRequestString);
					fileWriter.flush();
					fileWriter.close();
				} catch (FileNotFoundException fnf) {
					MdLog.logError(LOG, fnf);
				} catch (IOException ioe) {
					MdLog.logError(LOG, ioe);
				}
			}
		}
		
		long start = System.currentTimeMillis();
		String xmlResponseString = null;
		ISeries sessionToUse = null;
		Integer sessionId = modelObject.getSessionId();
		
		// The session is chosen by the model's session id; if no repository is stored under it,
		// the method returns null and nothing is sent.
		if (getRepositoriesWithSession().get(sessionId) != null) {
			sessionToUse = getRepositoriesWithSession().get(sessionId).getiSeriesSession();
		}
		if (sessionToUse != null) {
			xmlResponseString = sessionToUse.runMiddleware(xmlRequestString);
			// The response is prepared once, and that prepared text is both dumped and parsed.
			xmlResponseString = MdStore.prepareResponseForOutputOnScreen(xmlResponseString);
			if (MdPlugin.WRITE_XML && !xmlResponseString.toLowerCase().contains("password") && !xmlResponseString.toLowerCase().contains("token")) {
				try {
					new File(MdPlugin.XML_FOLDER_PATH+"/res/").mkdirs();
					File resFile = new File(MdPlugin.XML_FOLDER_PATH+"/res/"+"Res_"+function+"_"+fileAddOn+String.valueOf(System.currentTimeMillis() +(".xml")));
					resFile.createNewFile();
					fileWriter = new FileWriter(resFile);
					fileWriter.write(xmlResponseString);
					fileWriter.flush();
					fileWriter.close();
				} catch (FileNotFoundException fnf) {
					MdLog.logError(fnf);
				} catch (IOException ioe) {
					MdLog.logError(ioe);
				}
			}
			Operation inOperation = null;
			// An EXIT reply becomes a canceled operation that reuses the request's GLOBAL
			// container and holds one severity 10 message, so callers can show messages as they
			// would for a real reply.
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
			} 
			else if (xmlResponseString.startsWith("EXCEPTION")) {
				// An EXCEPTION reply is handled the same way, but with severity 30 and the
				// exception flag set.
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
			}
			else {
				// Any other reply is parsed as XML into modelClass, and the result is cast to
				// Operation, so modelClass must produce an Operation.
				inOperation = (Operation) XmlStreamController.readResponseFromSource(modelClass, xmlResponseString);
			}
			// Messages are prepared against the calling model on all three paths before the
			// operation is returned.
			inOperation.prepareMessages(modelObject);
			return inOperation;
		} else {
			return null;
		}
	}

	/**
	 * Check object is locked with LoadedRepositories
	 */
	public static boolean isObjectLocked(IModel object) {
		// An object counts as locked when its repository's lock map holds an entry under the
		// object's MDREQN; the session id must be stored in the map, or the call throws a
		// NullPointerException.
		Repository repository = getRepositoriesWithSession().get(object.getSessionId());
		if (repository.getLockedObjects().get(object.getFieldValue("MDREQN")) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Check object is locked with LoadedRepositories
	 */
	public static boolean isObjectLocked(Integer sessionId, String mdreqn) {
		// Same check, taking the session id and MDREQN directly.
		Repository repository = getRepositoriesWithSession().get(sessionId);
		if (repository.getLockedObjects().get(mdreqn) != null) {
			return true;
		}
		return false;
	}

	/**
	 * First searches the loaded repositories for the nickname. If none is found,
	 * a connection is established for the matching repository.
	 * 
	 * @param nickname
	 * @return
	 */
	public static Repository getRepositoryForNickname(String nickname) {
		// Every known repository is scanned, so if several share the nickname, the last match
		// decides the result. A repository that is not loaded is connected with reEstablish true,
		// and it is returned even when establishConnection reported an error.
		Repository repositoryToReturn = null;
		Iterator<Repository> repos = RepositoryController.getRepositoriesAll(null).iterator();
		Repository repository;
		while (repos.hasNext()) {
			repository = repos.next();
			if (repository.getNickname().equals(nickname)) {
				if (getRepositoriesWithSession() != null) {
					MdLog.logInfo(LOG, "try to load from repositoriesWithSession");
					repositoryToReturn = getRepositoryFromLoadedRepositories(nickname);
				}
				if (repositoryToReturn == null) {
					MdLog.logInfo(LOG, "Repository not loaded from repositoriesWithSession -> establish connection");
					MdMessage mdMessage = establishConnection(repository, true, true);
					if (mdMessage == null) {
						MdLog.logInfo(LOG, "Session connection established -> put in repositoriesWithSession");
						getRepositoriesWithSession().put(repository.getSessionId(), repository);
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
	 * A loaded repository whose session id is no longer valid is reconnected before it is
	 * returned; the connection message is not checked, so it is returned either way.
	 */
	private static Repository getRepositoryFromLoadedRepositories(String nickname) {
		Repository repositoryToReturn = null;
		Iterator<Repository> repos = getRepositoriesWithSession().values().iterator();
		Repository repository;
		while (repos.hasNext()) {
			repository = repos.next();
			if (repository.getNickname().equals(nickname)) {
				MdLog.logInfo(LOG, "Repository found in repositoriesWithSession");
				if (repository.hasValidSessionId()) {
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
	 * The three lock methods delegate to the repository stored under the session id, record that
	 * id in g_sessionId, and refresh the locked objects view for it; the session id must be
	 * present in the map.
	 */
	public void doLock(Integer sessionId, String mdreqn, FileThreadObject fileThreadObject) {
		getRepositoriesWithSession().get(sessionId).doLock(mdreqn, fileThreadObject);
		g_sessionId = sessionId;
		ViewController.refreshView("com.md.mdcms.views.MdLockedObjectsView", g_sessionId, null);
	}

	public void saveAndReleaseLock(Integer sessionId, String mdreqn) {
		getRepositoriesWithSession().get(sessionId).saveAndReleaseLock(mdreqn);
		g_sessionId = sessionId;
		ViewController.refreshView("com.md.mdcms.views.MdLockedObjectsView", g_sessionId, null);
	}

	public void releaseLock(Integer sessionId, String mdreqn) {
		getRepositoriesWithSession().get(sessionId).releaseLock(mdreqn);
		g_sessionId = sessionId;
		ViewController.refreshView("com.md.mdcms.views.MdLockedObjectsView", g_sessionId, null);
	}

	/**
	 * Every use of the map in this class goes through this getter, so callers never see a null
	 * map.
	 */
	public static Map<Integer, Repository> getRepositoriesWithSession() {
		if (repositoriesWithSession == null) {
			repositoriesWithSession = new HashMap<Integer, Repository>();
		}
		return repositoriesWithSession;
	}

	/**
	 * Any failure, including an unknown session id, yields null instead of an exception.
	 */
	public static String getHost(Integer sessionId) {
		try {
			return getRepositoriesWithSession().get(sessionId).getHost();
		} catch (Exception e) {
			return null;
		}
	}

	public static Repository getRepository(Integer sessionId) {
		return getRepositoriesWithSession().get(sessionId);
	}
	
	/**
	 * Unlike getHost, this has no guard, so an unknown session id throws a NullPointerException.
	 */
	public static AS400 getAS400(Integer sessionId) {
		return getRepository(sessionId).getiSeriesSession().getAs400();
	}

	/**
	 * A failed lookup is logged and returns null.
	 */
	public static IseriesSession getISeriesSession(Integer sessionId) {
		IseriesSession session = null;
		try {
			session = getRepositoriesWithSession().get(sessionId).getiSeriesSession();
		} catch (Exception e) {
			MdLog.logError(e);
		}
		return session;
	}

	/**
	 * Returns true the first time it is called for a repository and marks RSEHOSTNOTIFICATION so
	 * later calls return false. For example, the first call finds the field null, stores "true"
	 * and returns true, and the second call finds the field and returns false. It also returns
	 * true when no repository is stored for the id or when an exception occurs.
	 */
	public static boolean showRSEHostMessage(Integer sessionId) {
		try {
			Repository repository = getRepositoriesWithSession().get(sessionId);
			if (repository == null) {
				return true;
			}
			if (repository.getFieldValue("RSEHOSTNOTIFICATION") == null) {
				repository.putField(new Field("RSEHOSTNOTIFICATION", "true"));
				return true;
			} 
		} catch (Exception e) {
			return true;
		}
		return false;
	}
}
