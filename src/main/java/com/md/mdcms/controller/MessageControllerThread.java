package com.md.mdcms.controller;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdFileUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MessageHandler;
import com.md.mdcms.NotificationHelper;
import com.md.mdcms.iseries.ISeries;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.Repository;
import com.md.mdcms.preferences.PreferenceHelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolTip;

/**
 * Read messages from MDOMI
 * 
 */
public class MessageControllerThread extends Thread implements MdConstants {

	private static Logger LOG = LogManager.getLogger(MessageControllerThread.class);

	/**
	 * One tick of the loop. The counts below are in ticks, e.g. 100 × 3 s = 5 min and 1800 × 3 s =
	 * 90 min.
	 */
	private static int CONTROLLER_SLEEP_MILLISECONDS = 3000;
	
	// calls the middleware log. the check is done every 5 minutes
	private static int CHECK_MIDDLEWARE_LOG_COUNT = 100;

	// check the control file every 10 minutes, call the keep alive every 30 minutes
	private static int KEEP_ALIVE_COUNT_FILE = 200;
	private static int KEEP_ALIVE_COUNT = 600;
	// update is checked every 90 minutes
	private static int UPDATE_CHECK_COUNT = 1800;

	private static int xmlCounter = 500000;

	// customer debug will be switch off after 15 mins and preference reset to
	// default
	private static long CUSTOMER_DEBUG_TIME = 900000;

	private long debugStartTime = -1;
	private volatile boolean hasMoreWorkToDo;
	private ToolTip bubbleTrayTooltip;

	@Override
    public void run() {

		MdLog.logDebug(LOG, "MessageControllerThread run start");

		// setup timer
		long start1 = System.currentTimeMillis();
		long start2 = System.currentTimeMillis();

		int keepAliveCallCounter = 0;
		int keepAliveCallFileCounter = 0;
		int checkMiddlewareCallCounter = 0;
		//check for updates soon after plugin comes up
		int checkForUpdateCallCounter = 1600;

		boolean doKeepAliveCall = false; // do jobqueue status after x checks
		boolean doKeepAliveCallFile = false; // do jobqueue status after x checks
		boolean doCheckMiddlewareCall = false; // do checkMiddleware after x
												// checks
		boolean doCheckForUpdateCall = false;

		hasMoreWorkToDo = true;

		// check if data loaded
		while (hasMoreWorkToDo) {
			// this is kind like the debug.sleep - helps to do some more things if
			// needed
			try {
				Thread.sleep(CONTROLLER_SLEEP_MILLISECONDS);
			} catch (InterruptedException e) {
				MdLog.logError(e);
			}

			// because of the sleep, we need to check here if we have more to do -
			// because workbench close request may have arrived while we were
			// asleep
			if (!hasMoreWorkToDo) {
				break;
			}

			try {

				// A value of -1 or less means customer debug is off. Once it expires it is reset
				// to -1, so the preference is reset only once per start.
				if (debugStartTime > 0) {
					long now = System.currentTimeMillis();
					if (now - debugStartTime > CUSTOMER_DEBUG_TIME) {
						MdLog.logDebug(LOG, "Customer debug switch time is over");
						debugStartTime = -1;
						MdPlugin.getDefault().getPreferenceStore().setToDefault("switchCustomerDebugOn");
					}
				}

				// check how often some calls should be done
				++keepAliveCallCounter;
				++keepAliveCallFileCounter;
				++checkMiddlewareCallCounter;
				++checkForUpdateCallCounter;

				if (keepAliveCallCounter >= KEEP_ALIVE_COUNT) {
					doKeepAliveCall = true;
					keepAliveCallCounter = 0;
					long end1 = System.currentTimeMillis();
					MdLog.logDebug(LOG,
							"doKeepAliveCall => " + ((end1 - start1) / 1000) + " seconds");
					// reset timer
					start1 = System.currentTimeMillis();
				}

				if (keepAliveCallFileCounter >= KEEP_ALIVE_COUNT_FILE) {
					doKeepAliveCallFile = true;
					keepAliveCallFileCounter = 0;
				}

				if (checkForUpdateCallCounter >= UPDATE_CHECK_COUNT) {
					// The message entries are cleared on the same 90-minute cycle as the update
					// check.
					MessageHandler.deleteMessageEntries();
					doCheckForUpdateCall = true;
					checkForUpdateCallCounter = 0;
					long end2 = System.currentTimeMillis();
					MdLog.logDebug(LOG,
							"UPDATE_CHECK_COUNT => " + ((end2 - start2) / 1000 / 60) + " minutes");
					// reset timer
					start2 = System.currentTimeMillis();
				}

				if (checkMiddlewareCallCounter >= CHECK_MIDDLEWARE_LOG_COUNT) {
					doCheckMiddlewareCall = true;
					checkMiddlewareCallCounter = 0;
				}

				// check the queue - this will do the jobs - for every session
				checkQueue(doKeepAliveCall, doKeepAliveCallFile, doCheckForUpdateCall, doCheckMiddlewareCall);

				// reset indicators
				doKeepAliveCall = false;
				doKeepAliveCallFile = false;
				doCheckForUpdateCall = false;
				doCheckMiddlewareCall = false;

			} catch (Exception e) {
				// protection here is important, because the whole MessageController
				// would stop when we have an error
				MdLog.logError(LOG, "Problem in MessageController main loop", e);
			}

		} // main Message Controller loop
		MdLog.logDebug(LOG, "MessageControllerThread run end");
	}

	/**
	 * check queue and do stuff
	 * 
	 */
	private void checkQueue(boolean doKeepAliveCall, boolean doKeepAliveCallFile, boolean doCheckForUpdateCall, boolean doCheckMiddlewareCall) {

		Map<Integer, Repository> repositoriesWithSession = ConnectionController.getRepositoriesWithSession();

		// collect sessions whose middleware check reported an exception, each with the session checked
		Map<Integer, ISeries> repsToRemove = new HashMap<Integer, ISeries>();

		
		try {
			if ((repositoriesWithSession != null) && (!repositoriesWithSession.isEmpty())) {
				Collection<Repository> repositories = repositoriesWithSession.values();
				if ((repositories != null) && (!repositoriesWithSession.isEmpty())) {
					// iterate all repositories (with sessionId)
					try {
						for (Repository repository : repositories) {
							if (doKeepAliveCall) {
								ConnectionController.runMiddleware(repository, Operation.class,
										ConnectionController.keepAliveOperation, "_keepAlive");
							}

							if (doKeepAliveCallFile) {
								// check control file
								ConnectionController.accessControlFile(repository.getSessionId());
							}
							// now get the checking and the messages, push events
							ISeries session = repository.getiSeriesSession();
							// see if we have a message
							if (doCheckMiddlewareCall) {
								MdLog.logDebug(LOG, "async - checkMiddleware entered");
							}
							
							// Runs on every tick for every session. The do-flags only add debug
							// logging around it.
							Vector<String> asyncMessageStringVector = session.checkMiddleware();
							if (doCheckMiddlewareCall) {
								MdLog.logDebug(LOG, "async - checkMiddleware exit");
							}

							for (String asyncMessageString : asyncMessageStringVector) {
								// if message needs to be written to file for debugging
								if (PreferenceHelper.isPreferenceOn("writeAsyncMessagesPreference")) {
									// Wraps back to 500000 before the increment can overflow, so
									// the file numbers stay positive and above the start value.
									if (xmlCounter == Integer.MAX_VALUE) {
										xmlCounter = 500000;
									}
									xmlCounter++;
									MdFileUtil.writeString(asyncMessageString, xmlCounter, repository.getSessionId(),
											3);
								}
								// An EXCEPTION entry marks this session for removal after the
								// loop; it is not shown as a message.
								if (asyncMessageString == "EXCEPTION") {
									repsToRemove.put(repository.getSessionId(), session);
									continue;
								}
								// we have a string, let's do the messages
								if (!"".equals(asyncMessageString)) {
									// The first two characters carry the severity and the rest is
									// the text, e.g. "30Job ended" gives severity 30 and "Job
									// ended". A shorter or non-numeric entry throws, and the catch
									// below then ends this pass for all remaining repositories.
									int severity = Integer.valueOf(asyncMessageString.substring(0, 2));
									String messageText = asyncMessageString.substring(2, asyncMessageString.length());
									MdLog.logDebug(LOG, "Show async message -> from checkMiddleware!");
									new MdMessage(repository.getSessionId(), severity, messageText);
								}
							}
						}
					} catch (Exception e) {
						MdLog.logInfo(LOG, e);
					}
				}

				// check for update
				if (doCheckForUpdateCall) {
					// Tooltip calls must run on the SWT UI thread, so they are posted to the
					// display. bubbleTrayTooltip must be set before the first update check, about
					// 10 minutes after start.
					Display.getDefault().asyncExec(new Runnable() {
						@Override
                        public void run() {
							if (PreferenceHelper.isPreferenceOn("notifications")) {
								String msg = NotificationHelper.getCurrentNotificationMessage(true);
								if (!"Currently no notifications".equals(msg)) {
									bubbleTrayTooltip.setText("MDOpen notifications");
									bubbleTrayTooltip.setMessage(msg);
									bubbleTrayTooltip.setAutoHide(false);
									bubbleTrayTooltip.setVisible(true);
								}
							}
						}
					});
				}
			}
		} catch (Exception e) {
			MdLog.logError(LOG, "Problem in checkQueue", e);
		}
		// remove the sessions that reported an exception in the check middleware; a repository that
		// a Reset connection gave a new session meanwhile (under the same id) keeps it, checked
		// under the lock of the synchronized connect methods
		for (Map.Entry<Integer, ISeries> failed : repsToRemove.entrySet()) {
			synchronized (ConnectionController.class) {
				Repository repository = repositoriesWithSession.get(failed.getKey());
				if (repository != null && repository.getiSeriesSession() == failed.getValue()) {
					ConnectionController.removeRepositoryFromRepositoriesWithSessions(failed.getKey());
				}
			}
		}

	}

	public void setBubbleTrayTooltip(ToolTip bubbleTrayTooltip) {
		this.bubbleTrayTooltip = bubbleTrayTooltip;
	}

	public void setHasMoreWorkToDo(boolean hasMoreWorkToDo) {
		this.hasMoreWorkToDo = hasMoreWorkToDo;
	}

	public void setDebugStartTime(long debugStartTime) {
		this.debugStartTime = debugStartTime;
	}
}
