/*
 * Connects the client to an IBM i system with the IBM Toolbox for Java and exchanges XML requests
 * and replies with a server job through data queues. open builds an AS400 or SecureAS400 object
 * from a Repository and loops again only when a security-error handler asks for a retry.
 * initialize then calls the MDREPCON program, through a PCML document when enabled and otherwise
 * through a fixed-layout character buffer, to learn the server job and the data queue library, and
 * binds three queues named from the job number. The runMiddleware variants write a request in
 * chunks to the request queue and rebuild the chunked reply from the response queue; if no reply
 * comes, they ask the user whether to give up and may rebuild the session through
 * ConnectionController. initialize must follow open and must succeed before any middleware call,
 * checkMiddleware or close, because those use the queues it sets.
 */
package com.md.mdcms.iseries;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.CommandCall;
import com.ibm.as400.access.DataQueue;
import com.ibm.as400.access.DataQueueEntry;
import com.ibm.as400.access.ErrorCompletingRequestException;
import com.ibm.as400.access.ExtendedIllegalArgumentException;
import com.ibm.as400.access.IllegalObjectTypeException;
import com.ibm.as400.access.ObjectDoesNotExistException;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.QSYSObjectPathName;
import com.ibm.as400.access.SecureAS400;
import com.ibm.as400.access.SocketProperties;
import com.ibm.as400.data.PcmlException;
import com.ibm.as400.data.ProgramCallDocument;
import com.ibm.as400.util.AboutToolbox;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.MessageCode;
import com.md.mdcms.Resource;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.dialogs.ChangePasswordDialog;
import com.md.mdcms.ibm.IBMHelper;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.DummyObject;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.Repository;
import com.md.mdcms.views.model.SelectItem;
import com.md.mdcms.views.model.SelectItemData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;

/**
 * Constants such as BYTE_PLUS, BYTE_BLANK, BYTE_E, FIELD_LANGID and CUSTOM_FILTER_FIELD_ID come
 * from the implemented interfaces, since the class has no superclass and no static imports.
 */
public class IseriesSession implements ISeries, MdConstants {
	
	private static Logger				LOG						= LogManager.getLogger(IseriesSession.class);

	/**
	 * Read waits, in seconds, passed to DataQueue.read; the progress variant of runMiddleware
	 * steps through 2, 5 and then 30 while no entry arrives.
	 */
	private static int					READ_INTERVAL_2			= 2;															// seconds
	private static int					READ_INTERVAL_5			= 5;															// seconds
	private static int					READ_INTERVAL_10		= 10;															// seconds
	private static int					READ_INTERVAL_30		= 30;															// seconds

	/**
	 * Shared by every call in this session: command calls, program calls, PCML and all three data
	 * queues are built on it, and reconnectConnection replaces it by copying from a new session.
	 */
	private AS400						as400;
	/**
	 * Drained by checkMiddleware; it has no bean accessors, so reconnectConnection assigns it
	 * directly instead of relying on BeanUtils.
	 */
	private DataQueue					messageQueue			= null;

	private DataQueue					clientRequestQueue; 																	// save the client REQUEST queue
	private DataQueue					serverResponseQueue;																	// save the server RESPONSE queue

	/**
	 * Drop-down list cache keyed by field id, or by id2 for a custom FCVAL field; created lazily
	 * by getDdls and setDdl, so it may still be null.
	 */
	private HashMap<String, SelectItemData>	ddls;

	private String						jobName;
	private String						jobUser;
	/**
	 * Filled from MDREPCON output; the job number names the three queues and forms the repository
	 * job name "MDRP" plus the number.
	 */
	private String						jobNumber;

	/**
	 * Flags and formats parsed from MDREPCON output; every value other than "N", blanks included,
	 * turns a flag on.
	 */
	private boolean						xaAllowed;
	private boolean						mdcmsAllowed;
	private String						buildDate;
	private String						dateFormat;
	private String						timeSeparator;

	/**
	 * Key under which ConnectionController keeps this session; reconnectConnection uses it to look
	 * up the replacement and restores it after copying.
	 */
	private Integer						sessionId;
	private String						server;

	/**
	 * Set through the static access$3 and returned by showExitMessage; true means the user chose
	 * to stop waiting for the server.
	 */
	private boolean						g_cancelConnection		= false;
	/**
	 * Keeps the open loop running; it is cleared as soon as a connection object exists, and only
	 * the security-exception paths set it again.
	 */
	private boolean						g_retryOpen				= true;
	/**
	 * Set to null before the UI closure runs in open; a non-null value afterwards becomes open's
	 * return value.
	 */
	private String						g_globalReturnValue		= "";

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.md.mdcms.iseries.ISeries#open(com.md.mdcms.model.Repository)
	 */
	@Override
	public String open(Repository repository) {
		// Opens the connection with sign-on validation turned on.
		return open(repository, true);
	}
	
	@Override
	public String open(Repository repository, final boolean validate) {
		
		// Returned when a non-security exception ends the attempt and the user does not choose to
		// drop the connection, or when the repository carries a WARN field.
		final String SMALLEST = "stayDiscAll";
	
		MdLog.logDebug(LOG, new StringBuilder("JT400 Toolbox version description: ").append(AboutToolbox.getVersionDescription()).toString());
		// With an empty password, no sign-on happens and the toolbox object already held for this
		// host is reused; the password must not be null because equals is called on it.
		if (!repository.getPassword().equals("")) {
			MdLog.logDebug(LOG, "AS400 toolbox object creation");
			setServer(repository.toString());
			g_retryOpen = true;
			// One pass normally; a pass repeats only when the password dialog is accepted or when
			// the UI closure leaves the retry flag set.
			while (g_retryOpen) {
				try {
					// first reset open error
					repository.setOpenError(null);
					String host = repository.getHost();
					int port = repository.getPort();
					if (port > 0) {
						host = new StringBuilder(String.valueOf(host)).append(":").append(port).toString();
					}

					String proxyServer = repository.getProxyServer();
					boolean secureConnection = repository.isSecureConnection();
					// With a proxy, its port is appended when positive, e.g. "proxy" with port
					// 3470 becomes "proxy:3470", and the four-argument constructor is used;
					// secureConnection selects SecureAS400 in both branches.
					if (proxyServer != null && !"".equals(proxyServer)) {
						int proxyServerPort = repository.getProxyServerPort();
						if (proxyServerPort > 0) {
							proxyServer = new StringBuilder(proxyServer).append(":").append(proxyServerPort).toString();
						}
						if (secureConnection) {
							as400 = new SecureAS400(repository.getHost(), repository.getUserId(), repository.getPassword(), proxyServer);		
						}else {
							as400 = new AS400(repository.getHost(), repository.getUserId(), repository.getPassword(), proxyServer);
						}			
					} else {
						if (secureConnection) {
							as400 = new SecureAS400(repository.getHost(), repository.getUserId(), repository.getPassword());
						}else {
							as400 = new AS400(repository.getHost(), repository.getUserId(), repository.getPassword());
						}
					}
					// Cleared before validation, so an exception thrown below loops again only if
					// its handler sets the flag back to true.
					g_retryOpen = false;
					// Stops the toolbox from opening its own sign-on or prompt windows, so sign-on
					// problems reach the catch blocks below as exceptions.
					as400.setGuiAvailable(false);
					String aspGroup = repository.getAspGroup();
					MdLog.logDebug(LOG, new StringBuilder("ASP Group: ").append(aspGroup).toString());
					if (validate) {
						// Checks the credentials against the system now; with validate false, bad
						// credentials only show up on the first real request.
						as400.validateSignon();
					}
					try {
						// Diagnostic logging only, so any failure is logged and does not abort the
						// open.
						showASSystem();
					} catch (Exception e) {
						MdLog.logError(LOG, e);
					}					
					// A non-empty ASP group is set for the server job with the SETASPGRP CL
					// command and also on the toolbox object; the result of doCommandCall is not
					// checked here.
					if (aspGroup != null && !aspGroup.equals("")) {
						String commandString = new StringBuilder("SETASPGRP ASPGRP(").append(aspGroup).append(")").toString();
						doCommandCall(commandString);
						as400.setIASPGroup(aspGroup);
					}
					return "OK";
				} catch (final AS400SecurityException e2) {
					MdLog.logInfo(LOG, new StringBuilder("AS400SecurityException | Repository: ").append(repository.toString()).append(" | Exception: ").append(e2.getMessage()).toString());
					repository.setOpenError(e2.getMessage());
					// For return code 7, a ChangePasswordDialog opens with the password-expired
					// text. A dialog result of 1 gives up with "NOK"; any other result clears the
					// error and loops to connect again with the same repository, which the dialog
					// received.
					if (e2.getReturnCode() == 7) {
						ChangePasswordDialog pwd = new ChangePasswordDialog(Display.getCurrent().getActiveShell(), Resource
								.getMessageResourceString(MessageCode.PASSWORD_EXPIRED, repository.toString(), e2.getMessage()), repository);
						int dialogReturn = pwd.open();
						if (dialogReturn == 1) {
							repository.setOpenError(e2.getMessage());
							return "NOK";
						}
						repository.setOpenError("");
						g_retryOpen = true;
					} else {
						// Return code 32 shows an MdMessage in the repository view and ends the
						// open with "NOK" and no retry.
						if (e2.getReturnCode() == 32) {
							new MdMessage(repository.getNickname(), "com.md.mdcms.views.MdRepositoryView", 30, e2
									.getMessage(), e2.getLocalizedMessage(), true);
							return "NOK";
						} else {
							// The closure runs synchronously on the SWT display thread with this
							// session, the repository and the message; if it leaves a return
							// value, open returns it, and otherwise the loop test decides whether
							// to try again.
							g_globalReturnValue = null;
							final String e2Message = e2.getMessage();
							Display.getDefault().syncExec(new IseriesSessionClosure(this, repository, e2Message));
							if (g_globalReturnValue != null) return g_globalReturnValue;

						}
						// all other AS400SecurityExceptions
					}
				} catch (final Exception e2) {
					// Every other exception is recorded on the repository and reported through an
					// MdMessage in the repository view.
					MdLog.logInfo(LOG, new StringBuilder("Open Error IBM i Connection to ").append(repository.toString()).toString());
					repository.setOpenError(e2.getMessage());
					MdMessage mdMessage = new MdMessage(repository.getNickname(), "com.md.mdcms.views.MdRepositoryView", 30,
							(String) Resource.getDialogResourceString("ISERIES_OPEN_ERROR"),
							(String) Resource.getMessageResourceString(MessageCode.ISERIES_OPEN_ERROR, repository.toString(), e2.getMessage()),
							false);
					// Without a WARN field, the user is asked and a true answer returns "NOK"; an
					// existing WARN field skips the question and is removed, so the next failure
					// asks again.
					if (repository.getFieldValue("WARN") == null) {
						if (mdMessage.showQuestion()) {
							// MdMessage = NO => we don't stay connected !
							return "NOK";
						}
					} else {
						repository.removeField("WARN");
					}
					return SMALLEST;
				}
			}
			return "OK";
		} else {
			// no password given - we use the existing AS400 toolbox object in the IBMIConnection
			MdLog.logDebug(LOG, "AS400 toolbox object from IBMIConnection");
			// Looks up the existing toolbox object by host name only; the other repository
			// settings play no part here.
			as400 = IBMHelper.getAS400Toolbox(repository.getHost());
			return "OK";
		}
	}

	@Override
	public boolean doCommandCall(String commandString) {
		CommandCall command = new CommandCall(as400);
		boolean failed = false;
		try {
			// Run the specified command
			MdLog.logDebug(LOG, new StringBuilder("run command on AS400: ").append(commandString).toString());
			if (command.run(commandString) != true) {
				MdLog.logError(LOG, new StringBuilder("Command: ").append(commandString).append(" failed!").toString(), null);
				failed = true;
			}

			// Show the messages returned from the command.
			AS400Message[] messagelist = command.getMessageList();
			for (int i = 0; i < messagelist.length; ++i) {
				AS400Message message = messagelist[i];
				if (failed) {
					MdLog.logError(LOG, messagelist[i].getText(), null);
					// load fetches the message help text from the system, so it has to run before
					// getHelp for that text to be there.
					message.load();
					MdLog.logError(LOG, messagelist[i].getHelp(), null);
				} else {
					MdLog.logDebug(LOG, messagelist[i].getText());
					message.load();
					MdLog.logDebug(LOG, messagelist[i].getHelp());
				}

			}
			return failed;
		}

		catch (Exception e) {
			MdLog.logError(LOG, new StringBuilder("Command ").append(command.getCommand()).append(" issued an exception!").toString(), null);
		}
		return failed;
	}

	@Override
	public String changePassword(String oldPassword, String newPassword) {
		try {
			as400.changePassword(oldPassword, newPassword);
		} catch (Exception e) {
			return e.getMessage();
		}
		return "";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.md.mdcms.iseries.ISeries#initialize(com.md.mdcms.model.Repository)
	 */
	@Override
	public String initialize(Repository repository) {
		// first reset initialize error
		repository.setInitializeError(null);
		String environment = repository.getEnvironment();
		// The lower-case name selects the PCML document and its parameter prefix
		// "mdrepcon.parms."; the upper-case form names the *PGM object.
		String program = "mdrepcon";
		String pgmParms = new StringBuilder(program).append(".parms.").toString();
		String returnMessage = null;
		String libToTake = null;
		try {
			if (MdPlugin.DO_INITCALL_WITH_PCML) {
				ProgramCallDocument pcml = doPCMLInitCall(repository);
				if (pcml != null) {
					// since this pcml call is successful we read the output parameter for further processing
					returnMessage = String.valueOf(pcml.getValue(pgmParms + "returnMessage"));
					// A non-empty returnMessage from the server job is returned at once as the
					// error text, before any other output field is read.
					if (!returnMessage.equals("")) {
						return returnMessage;
					}
					setJobName(String.valueOf(pcml.getValue(pgmParms + "jobName")));
					setJobNumber(String.valueOf(pcml.getValue(pgmParms + "jobNumber")));
					setJobUser(String.valueOf(pcml.getValue(pgmParms + "jobUser")));
					if (String.valueOf(pcml.getValue(pgmParms + "xa")).equals("N")) {
						setXaAllowed(false);
					} else {
						setXaAllowed(true);
					}
					if (String.valueOf(pcml.getValue(pgmParms + "mdcms")).equals("N")) {
						setMdcmsAllowed(false);
					} else {
						setMdcmsAllowed(true);
					}
					setBuildDate(String.valueOf(pcml.getValue(pgmParms + "buildDate")));
					setDateFormat(String.valueOf(pcml.getValue(pgmParms + "dateFormat")));
					setTimeSeparator(String.valueOf(pcml.getValue(pgmParms + "timeSep")));
					// The data queue library named by the server; if it is blank, the
					// property-based default below is used instead.
					libToTake = String.valueOf(pcml.getValue(pgmParms + "dataqlib"));
					MdLog.logDebug(LOG, new StringBuilder("dataqlib: ").append(libToTake).toString());
				} else {
					// since this pcml call is not successful we do proper programcall processing
					try {
						// A null parmString means the call failed; libToTake then stays null and
						// jobNumber stays unset, so the default library is used and initialize
						// ends with "Program call MDREPCON failed".
						String parmString = doProgramCall(repository);
						if (parmString != null) {
							// returnMessage
							returnMessage = parmString.substring(90, 150).trim();
							if (!returnMessage.equals("")) {
								return returnMessage;
							}
							// read other output parameters from call and resolve variables
							libToTake = resolveVariablesFromProgramCall(parmString);
						}
					} catch (Exception e1) {
						return e1.getMessage();
					}
				}
			} else {
				// PCML not used ! -- doProgramCall --
				try {
					String parmString = doProgramCall(repository);
					if (parmString != null) {
						// returnMessage
						returnMessage = parmString.substring(90, 150).trim();
						if (!returnMessage.equals("")) {
							return returnMessage;
						}
						// read other output parameters from call and resolve variables
						libToTake = resolveVariablesFromProgramCall(parmString);
					}
				} catch (Exception e1) {
					return e1.getMessage();
				}
			}
		} catch (PcmlException e) {
			MdLog.logError(LOG, "PcmlException", e);
			// since this pcml call is not successful we do proper doProgramCall
			try {
				String parmString = doProgramCall(repository);
				if (parmString != null) {
					// returnMessage
					returnMessage = parmString.substring(90, 150).trim();
					if (!returnMessage.equals("")) {
						return returnMessage;
					}
					// read other output parameters from call and resolve variables
					libToTake = resolveVariablesFromProgramCall(parmString);
				}
			} catch (Exception e1) {
				return e1.getMessage();
			}
		} catch (ExtendedIllegalArgumentException e) {
			MdLog.logError(LOG, "ExtendedIllegalArgumentException", e);
			try {
				String parmString = doProgramCall(repository);
				if (parmString != null) {
					// returnMessage
					returnMessage = parmString.substring(90, 150).trim();
					if (!returnMessage.equals("")) {
						return returnMessage;
					}
					// read other output parameters from call and resolve variables
					libToTake = resolveVariablesFromProgramCall(parmString);
				}
			} catch (Exception e1) {
				return e1.getMessage();
			}
		} catch (Exception e) {
			MdLog.logError(LOG, "Exception", e);
			try {
				String parmString = doProgramCall(repository);
				if (parmString != null) {
					// returnMessage
					returnMessage = parmString.substring(90, 150).trim();
					if (!returnMessage.equals("")) {
						return returnMessage;
					}
					// read other output parameters from call and resolve variables
					libToTake = resolveVariablesFromProgramCall(parmString);
				}
			} catch (Exception e1) {
				return e1.getMessage();
			}
		}

		// Default library name: the iSeries.dtaqlibrary property followed by the environment, e.g.
		// "LIB" with environment "DEV" gives "LIBDEV".
		if (libToTake == null || libToTake.trim().equals("")) {
			// if libToTake is not returned from PCML call or from doProgramCall we generate it manually
			libToTake = new StringBuilder(String.valueOf(Properties.getString("iSeries.dtaqlibrary"))).append(environment).toString();
		}

		try {
			// Queue names are "MD", the job number and a suffix: CQ for client requests, SQ for
			// server responses, MQ for messages. For job number 123456 in library LIBDEV the path
			// is /QSYS.LIB/LIBDEV.LIB/MD123456CQ.DTAQ.
			String queueName = new StringBuilder("MD").append(jobNumber).append("CQ").toString();
			QSYSObjectPathName queuePath = new QSYSObjectPathName(libToTake, queueName, "DTAQ");
			clientRequestQueue = new DataQueue(as400, queuePath.getPath());
		} catch (Exception e) {
			MdLog.logError(LOG, e);
			// Logged and rethrown, so a bad library or queue name ends initialize with an
			// exception rather than a message string.
			throw e;
		}
		try {
			String queueName = new StringBuilder("MD").append(jobNumber).append("SQ").toString();
			QSYSObjectPathName queuePath = new QSYSObjectPathName(libToTake, queueName, "DTAQ");
			serverResponseQueue = new DataQueue(as400, queuePath.getPath());
		} catch (Exception e) {
			MdLog.logError(LOG, e);
			throw e;
		}
		try {
			String queueName = new StringBuilder("MD").append(jobNumber).append("MQ").toString();
			QSYSObjectPathName queuePath = new QSYSObjectPathName(libToTake, queueName, "DTAQ");
			messageQueue = new DataQueue(as400, queuePath.getPath());
		} catch (Exception e) {
			MdLog.logError(LOG, e);
			throw e;
		}

		/*
		 * The repository job is named MDRP followed by the job number.
		 */

		if (this.jobNumber == null) {
			return "Program call MDREPCON failed";
		}
		repository.setJobNumber("MDRP".concat(this.jobNumber));

		if (MdPlugin.LOG_DEBUG) {
			MdLog.logDebug(LOG, "=============================================");
			MdLog.logDebug(LOG, new StringBuilder("Environment   : ").append(environment).toString());
			MdLog.logDebug(LOG, new StringBuilder("JobName       : ").append(getJobName()).toString());
			MdLog.logDebug(LOG, new StringBuilder("JobNumber     : ").append(getJobNumber()).toString());
			MdLog.logDebug(LOG, new StringBuilder("JobUser       : ").append(getJobUser()).toString());
			MdLog.logDebug(LOG, new StringBuilder("Mdcms allowed : ").append(isMdcmsAllowed()).toString());
			MdLog.logDebug(LOG, new StringBuilder("Mdxref allowed: ").append(isXaAllowed()).toString());
			MdLog.logDebug(LOG, new StringBuilder("BuildDate     : ").append(getBuildDate()).toString());
			MdLog.logDebug(LOG, new StringBuilder("DateFormat    : ").append(getDateFormat()).toString());
			MdLog.logDebug(LOG, new StringBuilder("TimeSeparator : ").append(getTimeSeparator()).toString());
			MdLog.logDebug(LOG, "=============================================");
			MdLog.logDebug(LOG, new StringBuilder("ClientRequestQueue name : ").append(clientRequestQueue.getName()).toString());
			MdLog.logDebug(LOG, new StringBuilder("ClientRequestQueue path : ").append(clientRequestQueue.getPath()).toString());
			MdLog.logDebug(LOG, new StringBuilder("ClientRequestQueue ccsid: ").append(clientRequestQueue.getCcsid()).toString());
			MdLog.logDebug(LOG, "=============================================");
			MdLog.logDebug(LOG, new StringBuilder("ServerResponseQueue name : ").append(serverResponseQueue.getName()).toString());
			MdLog.logDebug(LOG, new StringBuilder("ServerResponseQueue path : ").append(serverResponseQueue.getPath()).toString());
			MdLog.logDebug(LOG, new StringBuilder("ServerResponseQueue ccsid: ").append(serverResponseQueue.getCcsid()).toString());
			MdLog.logDebug(LOG, "=============================================");
			MdLog.logDebug(LOG, new StringBuilder("MessageQueue name : ").append(messageQueue.getName()).toString());
			MdLog.logDebug(LOG, new StringBuilder("MessageQueue path: ").append(messageQueue.getPath()).toString());
			MdLog.logDebug(LOG, new StringBuilder("MessageQueue ccsid: ").append(messageQueue.getCcsid()).toString());
			MdLog.logDebug(LOG, "=============================================");
		}

		if (MdPlugin.LOG_DEBUG) {
			showQueueExists();
		}
		// Only the existence check decides success; a missing queue returns the OBJECT_NOT_FOUND
		// text with the library and environment.
		if (!queuesExist()) {
			return (String) Resource.getMessageResourceString(MessageCode.OBJECT_NOT_FOUND_EXCEPTION, libToTake, environment);
		}

		return "";
	}

	/**
	 * Reads the fixed-width output of the program call; the offsets match the widths doProgramCall
	 * passes to padLeft (job name 43–52, job user 53–62, job number 63–68, flags at 69 and 70,
	 * build date 71–78, date format 79–88, time separator 89). It returns the library found at
	 * 175–184.
	 */
	private String resolveVariablesFromProgramCall(String parmString) {
		setJobName(parmString.substring(43, 53).trim());
		setJobUser(parmString.substring(53, 63).trim());
		setJobNumber(parmString.substring(63, 69).trim());
		if (parmString.substring(69, 70).equals("N")) {
			setXaAllowed(false);
		} else {
			setXaAllowed(true);
		}
		if (parmString.substring(70, 71).equals("N")) {
			setMdcmsAllowed(false);
		} else {
			setMdcmsAllowed(true);
		}
		setBuildDate(parmString.substring(71, 79).trim());
		setDateFormat(parmString.substring(79, 89).trim());
		// The one-character time separator is not trimmed, since a blank may be its value.
		setTimeSeparator(parmString.substring(89, 90));
		String libToTake = parmString.substring(175, 185).trim();
		MdLog.logDebug(LOG, new StringBuilder("dataqlib: ").append(libToTake).toString());
		return libToTake;
	}

	/**
	 * Builds a 185-character input record, sends it as one 9999-byte input/output parameter to
	 * MDREPCON, and returns the output converted back to text. It returns null when the program
	 * run reports failure, when there is no output data or when an exception occurs.
	 */
	private String doProgramCall(Repository repository) {
		String environment = repository.getEnvironment();
		String program = "mdrepcon";
		String pgmParms = new StringBuilder(program).append(".parms.").toString();
		MdLog.logDebug(LOG, new StringBuilder("Prepare ProgramCall with environment: '").append(environment).append("' / userId: '").append(
				repository.getUserId()).append("' / version: '").append(MdPlugin.CMS_VERSION).append("'").toString());

		// Field widths, in order: environment 4, user 30, external 1, client 8, job name 10, job
		// user 10, job number 6, xa 1, mdcms 1, build date 8, date format 10, separator 1, return
		// message 60, thread 2, version 6, system user 10, user control 7, data queue library 10,
		// for 185 in total.
		String environment2 = MdUtil.padLeft(environment, 4);
		String userPID2 = MdUtil.padLeft(repository.getUserId(), 30);
		String userExternal2 = " ";
		String client2 = MdUtil.padLeft("ECLIPSE", 8);
		// Output fields go out as blanks for the program to fill in; their positions must not
		// move, because resolveVariablesFromProgramCall reads them back by offset.
		String jobName2 = MdUtil.padLeft(" ", 10);
		String jobUser2 = MdUtil.padLeft(" ", 10);
		String jobNumber2 = MdUtil.padLeft(" ", 6);
		String xa2 = MdUtil.padLeft(" ", 1);
		String mdcms2 = MdUtil.padLeft(" ", 1);
		String buildDate2 = MdUtil.padLeft(" ", 8);
		String dateFormat2 = MdUtil.padLeft(" ", 10);
		String timeSep2 = MdUtil.padLeft(" ", 1);
		String returnMessage2 = MdUtil.padLeft(" ", 60);
		String thread2 = MdUtil.padLeft(" ", 2);
		String version2 = MdUtil.padLeft(MdPlugin.CMS_VERSION, 6);
		String systemUser2 = MdUtil.padLeft(" ", 10);
		String userControl2 = MdUtil.padLeft(" ", 7);
		String dataqlib2 = MdUtil.padLeft(" ", 10);
		String fullInput = new StringBuilder(String.valueOf(environment2)).append(userPID2).append(userExternal2).append(client2).append(jobName2).append(
				jobUser2).append(jobNumber2).append(xa2).append(mdcms2).append(buildDate2).append(dateFormat2).append(timeSep2).append(
				returnMessage2).append(thread2).append(version2).append(systemUser2).append(userControl2).append(dataqlib2).toString();

		// The same AS400Text converter of length 9999 encodes the input and decodes the output, so
		// both sides use one fixed length.
		AS400Text inOutParm = new AS400Text(9999);
		ProgramCall programCall = new ProgramCall(as400);
		try {
			// Program object path: /QSYS.LIB/ followed by the iSeries.programlibrary property, the
			// environment, and ".LIB/MDREPCON.PGM".
			String programName = new StringBuilder("/QSYS.LIB/").append(Properties.getString("iSeries.programlibrary")).append(
					environment).append(".LIB/").append(program.toUpperCase()).append(".PGM").toString();
			// Define the program parameters
			ProgramParameter[] parameterList = new ProgramParameter[1];
			// The input bytes are sent with an output length of 9999, so the program can return
			// its fields in the same buffer.
			parameterList[0] = new ProgramParameter(inOutParm.toBytes(fullInput), 9999);

			// Set the program name and parameter list
			programCall.setProgram(programName, parameterList);

			// Run the program.
			if (programCall.run() != true) {
				MdLog.logError(LOG, new StringBuilder("ProgramCall failed: ").append(programName).toString(), null);

				// Show the messages
				AS400Message[] messagelist = programCall.getMessageList();
				for (int i = 0; i < messagelist.length; ++i) {
					// Show each message
					MdLog.logError(LOG, messagelist[i].toString(), null);
				}
				return null;
			} else {
				// get in-outparameter
				byte[] outputDataBytes = parameterList[0].getOutputData();
				String inOutParmString = null;
				if (outputDataBytes != null) {
					inOutParmString = (String) inOutParm.toObject(outputDataBytes);
					MdLog.logDebug(LOG, inOutParmString);
				}
				return inOutParmString;
			}
		}

		catch (Exception e) {
			MdLog.logError(LOG, new StringBuilder("Program ").append(programCall.getProgram()).append(" issued an exception!").toString(), e);
			return null;
		}
	}

	/**
	 * Loads the PCML document named by this class's package plus ".mdrepcon" through this class's
	 * class loader, then points it at the environment's program library. It sets environment,
	 * userPID and version and calls the program, returning the document for reading its outputs,
	 * or null when the call reports failure. A PcmlException propagates to initialize, which falls
	 * back to the plain program call.
	 */
	private ProgramCallDocument doPCMLInitCall(Repository repository) throws PcmlException {
		String environment = repository.getEnvironment();
		String program = "mdrepcon";
		String pgmParms = new StringBuilder(program).append(".parms.").toString();
		MdLog.logDebug(LOG, new StringBuilder("Prepare PCML document with environment: '").append(environment).append("' / userId: '").append(
				repository.getUserId()).append("' / version: '").append(MdPlugin.CMS_VERSION).append("'").toString());
		// Both class loaders are logged because the document is looked up as a resource through
		// this class's loader.
		MdLog.logDebug(LOG, new StringBuilder("ClassLoader ISeriesSession: ").append(this.getClass().getClassLoader()).toString());
		MdLog.logDebug(LOG, new StringBuilder("ClassLoader ProgramCallDocument: ").append(ProgramCallDocument.class.getClassLoader())
				.toString());
		
		ProgramCallDocument pcml = new ProgramCallDocument(as400, new StringBuilder(this.getClass().getPackage().getName()).append(".").append(
				program).toString(), this.getClass().getClassLoader());
		pcml.setPath(program, new StringBuilder("/QSYS.LIB/").append(Properties.getString("iSeries.programlibrary")).append(
				environment).append(".LIB/").append(program.toUpperCase()).append(".PGM").toString());
		pcml.setValue(pgmParms + "environment", environment);
		pcml.setValue(pgmParms + "userPID", repository.getUserId());
		pcml.setValue(pgmParms + "version", MdPlugin.CMS_VERSION);
		if (pcml.callProgram(program)) {
			MdLog.logDebug(LOG, "PCML call is ok");
			return pcml;
		}
		MdLog.logDebug(LOG, "PCML call is nok");
		return null;
	}

	/**
	 * Debug-only report of whether each queue exists; errors are logged and are not passed on.
	 */
	private void showQueueExists() {
		try {
			MdLog.logDebug(LOG, new StringBuilder("clientRequestQueue exists: ").append(clientRequestQueue.exists()).toString());
			MdLog.logDebug(LOG, new StringBuilder("serverResponseQueue exists: ").append(serverResponseQueue.exists()).toString());
			MdLog.logDebug(LOG, new StringBuilder("messageQueue exists: ").append(messageQueue.exists()).toString());
		} catch (AS400SecurityException e1) {
			MdLog.logError(LOG, e1);
		} catch (ErrorCompletingRequestException e1) {
			MdLog.logError(LOG, e1);
		} catch (IOException e1) {
			MdLog.logError(LOG, e1);
		} catch (IllegalObjectTypeException e1) {
			MdLog.logError(LOG, e1);
		} catch (InterruptedException e1) {
			MdLog.logError(LOG, e1);
		}
	}

	/**
	 * Checks that the client request, server response and message queues exist.
	 * 
	 * @return true if all three queues exist, false otherwise or on error
	 */
	private boolean queuesExist() {
		// The checks stop at the first missing queue, so later queues are not queried on the
		// system.
		boolean queuesExist = true;
		try {
			queuesExist = clientRequestQueue.exists();
			if (queuesExist) {
				queuesExist = serverResponseQueue.exists();
			}
			if (queuesExist) {
				queuesExist = messageQueue.exists();
			}
			return queuesExist;
		} catch (AS400SecurityException e1) {
			MdLog.logError(LOG, e1);
			return false;
		} catch (ErrorCompletingRequestException e1) {
			MdLog.logError(LOG, e1);
			return false;
		} catch (IOException e1) {
			MdLog.logError(LOG, e1);
			return false;
		} catch (IllegalObjectTypeException e1) {
			MdLog.logError(LOG, e1);
			return false;
		} catch (InterruptedException e1) {
			MdLog.logError(LOG, e1);
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.md.mdcms.iseries.ISeries#runMiddleware(java.lang.String)
	 */
	@Override
	public synchronized String runMiddleware(String xmlRequest) {
		// Serialized on the session; it runs without a progress monitor and not as an initial
		// call.
		return runMiddleware(xmlRequest, null, false);
	}

	/**
	 * Not synchronized on the session; requests are still serialized by the lock on the client
	 * request queue in the three-argument form.
	 */
	public String runMiddlewareNs(String xmlRequest) {
		return runMiddlewareNs(xmlRequest, null, false);
	}
	
	//Non Synchronized
	@Override
	public String runMiddlewareNs(String xmlRequest, IProgressMonitor monitor, boolean initialCall) {
		DataQueueEntry responseEntry = null;
		byte[] byteArray;
		int retry = 2;
		int reconnectCount = 2;
		while (retry > 0) {
			String xmlResponse;
			try {
				xmlResponse = "";
				synchronized (clientRequestQueue) {
					// Stale entries left from an earlier exchange are cleared, so they cannot be
					// read as part of this reply.
					serverResponseQueue.clear();
					byte[] xmlRequestByteArray = xmlRequest.getBytes(StandardCharsets.UTF_8);
					// send the request in chunks of 64000 bytes, each prefixed with '+' (more follows) or ' ' (last chunk)
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// Each entry is at most 64000 data bytes plus a one-byte prefix: BYTE_PLUS
					// while more follows, BYTE_BLANK on the last. A 150000-byte request goes out
					// as 64000 and 64000 with plus, then 22000 with blank; exactly 64000 bytes is
					// one blank-prefixed entry, and an empty request writes no entry.
					for(int i = 0; i < xmlRequestByteArray.length; i = i + 64000) {
						baos.reset();
						if(i + 64000 < xmlRequestByteArray.length) {
							baos.write(BYTE_PLUS);
							baos.write(Arrays.copyOfRange(xmlRequestByteArray, i, i+64000));
						}else {
							baos.write(BYTE_BLANK);
							baos.write(Arrays.copyOfRange(xmlRequestByteArray, i, xmlRequestByteArray.length));
						}
						clientRequestQueue.write(baos.toByteArray());
						baos.flush();
					}
					MdLog.logDebug(LOG, "xmlRequest written in clientRequestQueue - waiting for response");
					boolean moreData = true;
					String queueDataResponse = "";
					while (moreData) {
						// In test mode, a job user matching the literal waits 10 seconds instead
						// of 30, so the no-response path and the reconnect are reached sooner.
						if (MdPlugin.TEST) {
							// testcase to check the reconnect
							if (jobUser.equalsIgnoreCase("REN")) {
								responseEntry = serverResponseQueue.read(READ_INTERVAL_10);
							} else {
								responseEntry = serverResponseQueue.read(READ_INTERVAL_30);
							}
						} else {
							responseEntry = serverResponseQueue.read(READ_INTERVAL_30);
						}
						if (responseEntry != null) {
							byteArray = responseEntry.getData();
							queueDataResponse = new String(byteArray, StandardCharsets.UTF_8);
							// An entry of zero or one character ends the read. If nothing has been
							// collected yet, the user is asked; declining returns an empty reply.
							// Cancelling returns EXIT on an initial call, and otherwise reconnects
							// and resends once; a second such reconnect returns EXIT.
							if (queueDataResponse.length() < 2) {
								// an entry shorter than two characters ends the read

								if (xmlResponse.length() < 1) {
									MdLog.logInfo(LOG, new StringBuilder(String.valueOf(READ_INTERVAL_30)).append(" seconds no response from server").toString());
									if (showExitMessage()) {
										if (initialCall) {
											xmlResponse = "EXIT: user canceled operation";
											break;
										} else {
											// let's reconnect
											reconnectConnection();
											reconnectCount--;
											if (reconnectCount > 0) {
												retry = 1;
												xmlResponse = null;
												// The break leaves only the read loop; a null reply
												// then makes the outer loop resend with retry set to
												// 1.
												break;
											} else {
												xmlResponse = "EXIT: user canceled operation";
												break;
											}
										}
									}
								}
								moreData = false;
							} else {
								/** The entry starts with a '+' if it is not the last entry, and with a ' ' if it is the last entry **/
								if (queueDataResponse.substring(0, 1).equals("+")) {
									moreData = true;
									xmlResponse = new StringBuilder(xmlResponse).append(queueDataResponse.substring(1, queueDataResponse.length()))
											.toString();
								} else {
									moreData = false;
									xmlResponse = new StringBuilder(xmlResponse).append(queueDataResponse.substring(1, queueDataResponse.length()))
											.toString();
								}
							}
						} else {
							// no entry within the read interval, ask whether to keep waiting for the response
							MdLog.logInfo(LOG, new StringBuilder(String.valueOf(READ_INTERVAL_30)).append(" seconds no response from server").toString());
							if (showExitMessage()) {
								if (initialCall) {
									xmlResponse = "EXIT: user canceled operation";
									retry = 0;
									break;
								} else {
									// let's reconnect
									reconnectConnection();
									retry = 0;
									xmlResponse = null;
									break;
								}
							}
						}
					}
				}
				if (xmlResponse == null) {
					// reconnected, go on with the next retry
					continue;
				}
			}

			catch (Exception e) {
				String exception = e.getMessage();
				// A "read timeout" exception costs one retry and resends the request. An
				// SWTException adds one and then subtracts one, so the retry count stays the same.
				// Any other exception returns the "EXCEPTION:" text at once.
				if ("read timeout".equals(exception)) {
					MdLog.logError(LOG, "Read timeout: ", e);
				} else if (e instanceof SWTException) {
					MdLog.logError(LOG, "Please sync with UI", e);
					retry++;
				} else {
					if (retry > 1) {
						MdLog.logError(LOG, "Exception: ", e);
						retry = 0;
					}
					return new StringBuilder("EXCEPTION: ").append(e.getMessage()).toString();
				}
				retry--;
				continue;
			}
			// A collected reply, including an empty one or an EXIT text, is returned as is.
			retry = 0;
			return xmlResponse;
		}
		return null;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.md.mdcms.iseries.ISeries#runMiddleware(java.lang.String, org.eclipse.core.runtime.IProgressMonitor, boolean)
	 */
	@Override
	public synchronized String runMiddleware(String xmlRequest, IProgressMonitor monitor, boolean initialCall) {
		DataQueueEntry responseEntry = null;
		byte[] byteArray;
		int retry = 2;
		int reconnectCount = 2;
		while (retry > 0) {
			String xmlResponse;
			try {
				xmlResponse = "";
				// The lock object is the current request queue; reconnectConnection may install a
				// new queue object for later calls.
				synchronized (clientRequestQueue) {
					serverResponseQueue.clear();
					byte[] xmlRequestByteArray = xmlRequest.getBytes(StandardCharsets.UTF_8);
					// send the request in chunks of 64000 bytes, each prefixed with '+' (more follows) or ' ' (last chunk)
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					for(int i = 0; i < xmlRequestByteArray.length; i = i + 64000) {
						baos.reset();
						if(i + 64000 < xmlRequestByteArray.length) {
							baos.write(BYTE_PLUS);
							baos.write(Arrays.copyOfRange(xmlRequestByteArray, i, i+64000));
						}else {
							baos.write(BYTE_BLANK);
							baos.write(Arrays.copyOfRange(xmlRequestByteArray, i, xmlRequestByteArray.length));
						}
						clientRequestQueue.write(baos.toByteArray());
						baos.flush();
					}
					MdLog.logDebug(LOG, "xmlRequest written in clientRequestQueue - waiting for response");
					boolean moreData = true;
					String queueDataResponse = "";
					while (moreData) {
						if (MdPlugin.TEST) {
							// testcase to check the reconnect
							if (jobUser.equalsIgnoreCase("REN")) {
								responseEntry = serverResponseQueue.read(READ_INTERVAL_10);
							} else {
								responseEntry = serverResponseQueue.read(READ_INTERVAL_30);
							}
						} else {
							responseEntry = serverResponseQueue.read(READ_INTERVAL_30);
						}
						if (responseEntry != null) {
							byteArray = responseEntry.getData();
							queueDataResponse = new String(byteArray, StandardCharsets.UTF_8);
							// Same empty-entry rule as in the unsynchronized variant: the
							// reconnect budget of two allows one resend before EXIT is returned.
							if (queueDataResponse.length() < 2) {
								// an entry shorter than two characters ends the read

								if (xmlResponse.length() < 1) {
									MdLog.logInfo(LOG, new StringBuilder(String.valueOf(READ_INTERVAL_30)).append(" seconds no response from server").toString());
									if (showExitMessage()) {
										if (initialCall) {
											xmlResponse = "EXIT: user canceled operation";
											break;
										} else {
											// let's reconnect
											reconnectConnection();
											reconnectCount--;
											if (reconnectCount > 0) {
												retry = 1;
												xmlResponse = null;
												break;
											} else {
												xmlResponse = "EXIT: user canceled operation";
												break;
											}
										}
									}
								}
								moreData = false;
							} else {
								/** The entry starts with a '+' if it is not the last entry, and with a ' ' if it is the last entry **/
								if (queueDataResponse.substring(0, 1).equals("+")) {
									moreData = true;
									xmlResponse = new StringBuilder(xmlResponse).append(queueDataResponse.substring(1, queueDataResponse.length()))
											.toString();
								} else {
									moreData = false;
									xmlResponse = new StringBuilder(xmlResponse).append(queueDataResponse.substring(1, queueDataResponse.length()))
											.toString();
								}
							}
						} else {
							// no entry within the read interval, ask whether to keep waiting for the response
							MdLog.logInfo(LOG, new StringBuilder(String.valueOf(READ_INTERVAL_30)).append(" seconds no response from server").toString());
							if (showExitMessage()) {
								if (initialCall) {
									xmlResponse = "EXIT: user canceled operation";
									retry = 0;
									break;
								} else {
									// let's reconnect
									reconnectConnection();
									retry = 0;
									xmlResponse = null;
									break;
								}
							}
						}
					}
				}
				if (xmlResponse == null) {
					// reconnected, go on with the next retry
					continue;
				}
			}

			catch (Exception e) {
				// Exception handling matches the other variants, so callers can rely on the same
				// "EXCEPTION:" prefix from each.
				String exception = e.getMessage();
				if ("read timeout".equals(exception)) {
					MdLog.logError(LOG, "Read timeout: ", e);
				} else if (e instanceof SWTException) {
					MdLog.logError(LOG, "Please sync with UI", e);
					retry++;
				} else {
					if (retry > 1) {
						MdLog.logError(LOG, "Exception: ", e);
						retry = 0;
					}
					return new StringBuilder("EXCEPTION: ").append(e.getMessage()).toString();
				}
				retry--;
				continue;
			}
			retry = 0;
			return xmlResponse;
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.md.mdcms.iseries.ISeries#runMiddleware(java.lang.String, boolean, com.md.mdcms.model.Operation,
	 * org.eclipse.core.runtime.IProgressMonitor, boolean)
	 */
	@Override
	public synchronized String runMiddleware(String xmlRequest, boolean showProgress, Operation operation, IProgressMonitor monitor,
			boolean initialCall) {
		DataQueueEntry responseEntry = null;
		byte[] byteArray;
		int retry = 2;
		int reconnectCount = 2;
		while (retry > 0) {
			String xmlResponse;
			try {
				xmlResponse = "";
				synchronized (clientRequestQueue) {
					// Stale entries are cleared before sending, as in the other variants.
					serverResponseQueue.clear();
					byte[] xmlRequestByteArray = xmlRequest.getBytes(StandardCharsets.UTF_8);
					// send the request in chunks of 64000 bytes, each prefixed with '+' (more follows) or ' ' (last chunk)
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					for(int i = 0; i < xmlRequestByteArray.length; i = i + 64000) {
						baos.reset();
						if(i + 64000 < xmlRequestByteArray.length) {
							baos.write(BYTE_PLUS);
							baos.write(Arrays.copyOfRange(xmlRequestByteArray, i, i+64000));
						}else {
							baos.write(BYTE_BLANK);
							baos.write(Arrays.copyOfRange(xmlRequestByteArray, i, xmlRequestByteArray.length));
						}
						clientRequestQueue.write(baos.toByteArray());
						baos.flush();
					}
					MdLog.logDebug(LOG, "xmlRequest written in clientRequestQueue - waiting for response");
					boolean moreData = true;
					String queueDataResponse = "";
					// start with a short read interval and lengthen it while no entry arrives
					int read_interval = READ_INTERVAL_2;
					// Sequence when no entry arrives: 2 s, then 5 s, then 30 s, then the question
					// after each further 30-second wait. A status entry resets the wait to 30
					// seconds, so steady progress never triggers the question.
					while (moreData) {
						responseEntry = serverResponseQueue.read(read_interval);
						if (responseEntry == null) {
							if (read_interval == READ_INTERVAL_2) {
								read_interval = READ_INTERVAL_5;
							} else if (read_interval == READ_INTERVAL_5) {
								read_interval = READ_INTERVAL_30;
							} else {
								// no entry within the read interval, ask whether to keep waiting for the response
								MdLog.logInfo(LOG, new StringBuilder(String.valueOf(READ_INTERVAL_30)).append(" seconds no response from server").toString());
								// On cancel, both branches set retry to 0; the reconnect branch
								// leaves a null reply, so the method returns null after
								// reconnecting.
								if (showExitMessage()) {
									if (initialCall) {
										retry = 0;
										xmlResponse = "EXIT: user canceled operation";
									} else {
										// let's reconnect
										reconnectConnection();
										retry = 0;
										xmlResponse = null;
									}
									break;
								}
							}
						} else {
							byteArray = responseEntry.getData();
							queueDataResponse = new String(byteArray, StandardCharsets.UTF_8);
							if (queueDataResponse.length() >= 2) {
								/** The entry starts with a '+' if it is not the last entry, and with a ' ' if it is the last entry **/
								if (queueDataResponse.substring(0, 1).equals("+")) {
									moreData = true;
									xmlResponse = new StringBuilder(xmlResponse).append(queueDataResponse.substring(1, queueDataResponse.length()))
											.toString();
								} else if (queueDataResponse.contains("<status>")) {
									// progress status from the server, show it in the monitor and keep reading
									String messageText = ConnectionController.extractMessageText(operation, queueDataResponse.trim(), sessionId,
											"_status_");
									monitor.subTask(messageText);
									monitor.worked(1);
									read_interval = READ_INTERVAL_30;
									queueDataResponse = "";
									responseEntry = null;
								} else {
									moreData = false;
									xmlResponse = new StringBuilder(xmlResponse).append(queueDataResponse.substring(1, queueDataResponse.length()))
											.toString();
								}
							} else if (xmlResponse.length() >= 1 || !showExitMessage()) {
								// an entry shorter than two characters ends the read
								moreData = false;
							} else {
								// Same cancel and reconnect budget as the other variants: one
								// resend after reconnect, then EXIT.
								if (initialCall) {
									xmlResponse = "EXIT: user canceled operation";
								} else {
									// let's reconnect
									reconnectConnection();
									reconnectCount--;
									if (reconnectCount > 0) {
										retry = 1;
										xmlResponse = null;
									} else {
										xmlResponse = "EXIT: user canceled operation";
									}
								}
								break;
							}
						}
					}
				}
				if (xmlResponse == null) {
					// reconnected, go on with the next retry
					continue;
				}
			}

			catch (Exception e) {
				String exception = e.getMessage();
				if ("read timeout".equals(exception)) {
					MdLog.logError(LOG, "Read timeout: ", e);
				} else if (e instanceof SWTException) {
					MdLog.logError(LOG, "Please sync with UI", e);
					retry++;
				} else {
					if (retry > 1) {
						MdLog.logError(LOG, "Exception: ", e);
						retry = 0;
					}
					return new StringBuilder("EXCEPTION: ").append(e.getMessage()).toString();
				}
				retry--;
				continue;
			}
			retry = 0;
			return xmlResponse;
		}
		return null;
	}

	private void checkString(String queueData) {
		if (queueData.contains("&")) {
			MdLog.logDebug(LOG, new StringBuilder("has & ").append(queueData).toString());
		}
	}

	/**
	 * Closes this session with a full disconnect and asks ConnectionController to rebuild the
	 * connection under the same session id. On success, the new session's bean properties and its
	 * message queue are copied into this object, so callers holding this session continue on the
	 * new connection. If rebuilding returns a message, this session stays closed.
	 */
	private void reconnectConnection() {
		MdLog.logInfo(LOG, new StringBuilder("reconnect with sessionId: ").append(sessionId).toString());
		close(true);
		MdMessage msg = ConnectionController.reEstablishConnection(sessionId, true);
		if (msg == null) {
			IseriesSession session = ConnectionController.getISeriesSession(sessionId);
			try {
				// copyProperties works through the public getters and setters, which is why the
				// queue, job and toolbox fields have bean accessors.
				BeanUtils.copyProperties(this, session);
				// The message queue has no bean accessors, so it is taken over directly.
				messageQueue = session.messageQueue;
				// The session id is set again after copying, so this object keeps answering to the
				// original id.
				setSessionId(sessionId);
				MdLog.logInfo(LOG, "copied all the properties from new session to this");
			} catch (IllegalAccessException e1) {
				MdLog.logError(LOG, e1);
			} catch (InvocationTargetException e1) {
				MdLog.logError(LOG, e1);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.md.mdcms.iseries.ISeries#checkMiddleware()
	 */
	@Override
	public Vector<String> checkMiddleware() {
		boolean moreData;
		Vector<String> stringVectorResponses = new Vector<String>();
		synchronized (messageQueue) {
			moreData = true;
			String queueData = "";
			while (moreData) {
				try {
					DataQueueEntry responseEntry = messageQueue.read(1);
					if (responseEntry == null) {
						moreData = false;
					} else {
						// Unlike runMiddleware, which decodes entry bytes as UTF-8, this uses the
						// entry's own string conversion.
						queueData = responseEntry.getString();
						queueData = queueData.trim();
						if (queueData.length() > 2) {
							MdLog.logDebug(LOG, new StringBuilder("===>>> checkMiddleware ===>> MessageQueueData: ").append(queueData).toString());

							stringVectorResponses.add(queueData);
						} else {
							moreData = false;
						}
					}
				} catch (AS400SecurityException e) {
					MdLog.logError(LOG, e);
					stringVectorResponses.add("EXCEPTION");
					moreData = false;
				} catch (ErrorCompletingRequestException e) {
					MdLog.logError(LOG, e);
					stringVectorResponses.add("EXCEPTION");
					moreData = false;
				} catch (IOException e) {
					MdLog.logError(LOG, e);
					stringVectorResponses.add("EXCEPTION");
					moreData = false;
				} catch (IllegalObjectTypeException e) {
					MdLog.logError(LOG, e);
					stringVectorResponses.add("EXCEPTION");
					moreData = false;
				} catch (InterruptedException e) {
					MdLog.logError(LOG, e);
					stringVectorResponses.add("EXCEPTION");
					moreData = false;
				} catch (ObjectDoesNotExistException e) {
					MdLog.logError(LOG, e);
					stringVectorResponses.add("EXCEPTION");
					moreData = false;
				}
			}
			return stringVectorResponses;
		}
	}

	/**
	 * Runs the exit question synchronously on the SWT display thread and returns
	 * g_cancelConnection as it stands afterwards; access$3 is the setter for that flag.
	 */
	private boolean showExitMessage() {
		Display.getDefault().syncExec(new IseriesSessionClosure2(this));
		return g_cancelConnection;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.md.mdcms.iseries.ISeries#close(boolean)
	 */
	@Override
	public void close(boolean doDisconnectAllServices) {
		MdLog.logInfo(LOG, new StringBuilder("Pre: IBM i Session: ").append(getSessionId()).append(" closing!").toString());
		try {
			MdLog.logInfo(LOG, new StringBuilder("Pre: this.clientRequestQueue.write('E'): ").append(getSessionId()).toString());
			clientRequestQueue.write(BYTE_E);
		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}
		MdLog.logInfo(LOG, new StringBuilder("Post: this.clientRequestQueue.write('E'): ").append(getSessionId()).toString());
		if (doDisconnectAllServices) {
			try {
				MdLog.logInfo(LOG, new StringBuilder("Pre: as400.disconnectAllServices()").append(getSessionId()).toString());
				as400.disconnectAllServices();
			} catch (Exception e) {
				MdLog.logError(LOG, e);
			}
			MdLog.logInfo(LOG, new StringBuilder("Post: as400.disconnectAllServices()").append(getSessionId()).toString());
		}
		MdLog.logInfo(LOG, new StringBuilder("Post: IBM i Session: ").append(getSessionId()).append(" closed!").toString());
	}

	/**
	 * Fetches a drop-down list through the middleware and stores it with setDdl. The result always
	 * comes back through the cache: every path returns null. A MESSAGELIST reply logs each item
	 * and stores nothing, a DROPDOWNLIST reply is used first, then TABLE, and when neither exists
	 * the cache is left unchanged.
	 */
	private SelectItemData createDdl(String fieldName, Field field) {
		SelectItemData selectItemData = null;
		HashMap<String, SelectItem> selectItems;
		List<String> ddlStringValues;
		List<String> ddlCodes;

		Container responseContainer;
		Container requestContainer = new Container();
		// Request DDL list for combobox
		requestContainer.setType("GLOBAL");
		requestContainer.getFields().add(FIELD_LANGID);
		
		// custom filter fields are requested as a table
		if (CUSTOM_FILTER_FIELD_ID.contains(fieldName)) {
			requestContainer.getFields().add(new Field("FUNCTION", "GETTABLE"));
		} else {
			requestContainer.getFields().add(new Field("FUNCTION", "GETDDLIST"));
		}

		// Custom fields ask for an edit or a view list depending on canEdit, and name the field in
		// ACTION; FCVAL uses its related id2 there and as the cache key.
		if (field != null && field.isCustom()) {
			//check if the EDIT is required
			if (field.canEdit()) {
				requestContainer.getFields().add(new Field("REQUESTCODE", "*DDLEDIT"));
			} else {
				requestContainer.getFields().add(new Field("REQUESTCODE", "*DDLVIEW"));
			}

			if (fieldName.equals("FCVAL")) {
				requestContainer.add(new Field("ACTION", field.getId2())); // use the related fieldName id2
			} else {
				requestContainer.add(new Field("ACTION", fieldName)); // use the fieldName id
			}
			if (field.getScreen() != null) {
				requestContainer.add(new Field("SCREEN", field.getScreen()));
			}
		} else {
			// Request DDL list for combobox
			requestContainer.getFields().add(new Field("REQUESTCODE", fieldName));
		}

		Operation requestOperation = new Operation();
		requestOperation.getContainers().add(requestContainer);
		Operation responseOperation = ConnectionController.runMiddleware(new DummyObject(getSessionId()), Operation.class, requestOperation, fieldName + "_");
		responseContainer = responseOperation.getContainer("MESSAGELIST");

		// Any MESSAGELIST container counts as an error, even when a list container is also
		// present.
		if (responseContainer != null) {
			List<Item> items = responseContainer.getArray().getArrayItems();
			for (Item item : items) {
				MdLog.logError(LOG, new StringBuilder("GETDDLIST Error: ").append(item.getValue()).toString(), new Exception(new StringBuilder("DDL ").append(fieldName).toString()));
			}
			return null;
		}

		// OPTION - Standard way
		responseContainer = responseOperation.getContainer("DROPDOWNLIST");
		ddlStringValues = new ArrayList<String>();
		ddlCodes = new ArrayList<String>();

		selectItems = new HashMap<String, SelectItem>();
		int count = 0;
		if (responseContainer != null) {

			// get the view value
			String view = responseContainer.getArray().getView();

			List<Item> items = responseContainer.getArray().getArrayItems();
			// The array and the two lists keep the server's item order; selectItems is a HashMap
			// keyed by code, so a duplicate code keeps only the last item there.
			final String[] ddlValues = new String[items.size()];
			for (Item item : items) {
				SelectItem selectItem = new SelectItem(item.getCode(), item.getValue());
				selectItem.setView(view);
				selectItems.put(item.getCode(), selectItem);
				ddlValues[count] = selectItem.getDdlValue();
				ddlStringValues.add(selectItem.getDdlValue());
				ddlCodes.add(item.getCode());

				count++;
			}
			selectItemData = new SelectItemData();
			selectItemData.setWithCustomValue(Boolean.parseBoolean(responseContainer.getArray().getCustomValue()));
			selectItemData.setSelectItems(selectItems);
			selectItemData.setDdlStringValues(ddlStringValues);
			selectItemData.setDdlValues(ddlValues);
			selectItemData.setDdlCodes(ddlCodes);
			// The cache key must match the one getDdl reads: id2 for a custom FCVAL field, the
			// field name otherwise.
			if (field != null && field.isCustom()) {
				if (fieldName.equals("FCVAL")) {
					setDdl(field.getId2(), selectItemData); 
				} else {
					setDdl(fieldName, selectItemData);
				}
			} else {
				setDdl(fieldName, selectItemData);
			}

			return null;
		}
		// OPTION - Tabular way
		responseContainer = responseOperation.getContainer("TABLE");
		if (responseContainer != null) {
			// A table without an item list stores nothing, so a later getDdl tries the request
			// again.
			if (responseContainer.getArray().getArrayItems() == null) {
				return null;
			}

			// get the view value
			String view = responseContainer.getArray().getView();

			List<Item> items = responseContainer.getArray().getArrayItems();
			final String[] ddlValues = new String[items.size()];
			for (Item item : items) {
				// Rows with an empty value are skipped, but ddlValues is sized to all rows, so
				// skipped rows leave null slots at its end. Description example: value "Open",
				// key2 "X", key1 "O", key3 "Y" gives "Open;X;O;Y".
				if (!item.getValue().equals("")) {
					SelectItem selectItem = new SelectItem();
					selectItem.setCode(item.getKey1());
					selectItem.setValue(item.getValue());
					String description = new StringBuilder(item.getValue()).append(";").append(item.getKey2()).append(";").append(item.getKey1()).append(";").append(
							item.getKey3()).toString();
					selectItem.setDescription(description);
					selectItem.setView(view);

					selectItems.put(item.getKey1(), selectItem);
					ddlValues[count] = selectItem.getDdlValue();
					ddlStringValues.add(selectItem.getDdlValue());
					ddlCodes.add(item.getKey1());
					count++;
				}
			}
			selectItemData = new SelectItemData();
			selectItemData.setWithCustomValue(Boolean.parseBoolean(responseContainer.getArray().getCustomValue()));
			selectItemData.setSelectItems(selectItems);
			selectItemData.setDdlStringValues(ddlStringValues);
			selectItemData.setDdlValues(ddlValues);
			selectItemData.setDdlCodes(ddlCodes);
			setDdl(fieldName, selectItemData);
			return null;
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.md.mdcms.iseries.ISeries#getDdl(com.md.mdcms.model.Field)
	 */
	@Override
	public SelectItemData getDdl(Field field) {

		SelectItemData sid = null;
		sid = getDdls().get(field.getId());
		if (sid == null || sid.getDdlCodes().isEmpty()) {
			sid = createDdl(field.getId(), field);
			if (sid != null) return sid;
		}
		
		if (field.isCustom() && field.getId().equals("FCVAL")) {
			return getDdls().get(field.getId2());
		}

		return getDdls().get(field.getId());
	}

	@Override
	public SelectItemData getDdl(String fieldName, boolean fix) {
		SelectItemData sid = getDdls().get(fieldName);

		if (sid == null || sid.getDdlCodes().isEmpty()) {
			// let's create DDL list of the field once
			createDdl(fieldName, null);
		}
		return (SelectItemData) getDdls().get(fieldName);
	}

	@Override
	public void removeDdl(String fieldName, boolean fix) {
		// Removing an entry makes the next getDdl request the list from the server again.
		if (ddls != null) {
			ddls.remove(fieldName);
		}
	}

	private HashMap<String, SelectItemData> getDdls() {
		if (ddls == null) {
			ddls = new HashMap<String, SelectItemData>();
		}
		return ddls;
	}

	/**
	 * Replaces any existing entry for the field and creates the cache on first use.
	 */
	public void setDdl(String fieldName, SelectItemData selectItemData) {
		if (ddls == null) {
			ddls = new HashMap<String, SelectItemData>();
		}
		this.ddls.put(fieldName, selectItemData);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.md.mdcms.iseries.ISeries#getAs400()
	 */
	@Override
	public AS400 getAs400() {
		return as400;
	}

	/**
	 * @param as400
	 *            the as400 to set
	 */
	public void setAs400(AS400 as400) {
		this.as400 = as400;
	}

	/**
	 * @return the clientRequestQueue
	 */
	public DataQueue getClientRequestQueue() {
		return clientRequestQueue;
	}

	/**
	 * @param clientRequestQueue
	 *            the clientRequestQueue to set
	 */
	public void setClientRequestQueue(DataQueue clientRequestQueue) {
		this.clientRequestQueue = clientRequestQueue;
	}

	/**
	 * @return the serverResponseQueue
	 */
	public DataQueue getServerResponseQueue() {
		return serverResponseQueue;
	}

	/**
	 * @param serverResponseQueue
	 *            the serverResponseQueue to set
	 */
	public void setServerResponseQueue(DataQueue serverResponseQueue) {
		this.serverResponseQueue = serverResponseQueue;
	}

	/**
	 * @return the jobName
	 */
	public String getJobName() {
		return jobName;
	}

	/**
	 * @param jobName
	 *            the jobName to set
	 */
	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	/**
	 * @return the jobUser
	 */
	public String getJobUser() {
		return jobUser;
	}

	/**
	 * @param jobUser
	 *            the jobUser to set
	 */
	public void setJobUser(String jobUser) {
		this.jobUser = jobUser;
	}

	/**
	 * @return the jobNumber
	 */
	public String getJobNumber() {
		return jobNumber;
	}

	/**
	 * @param jobNumber
	 *            the jobNumber to set
	 */
	public void setJobNumber(String jobNumber) {
		this.jobNumber = jobNumber;
	}

	/**
	 * @return the xaAllowed
	 */
	public boolean isXaAllowed() {
		return xaAllowed;
	}

	/**
	 * @param xaAllowed
	 *            the xaAllowed to set
	 */
	public void setXaAllowed(boolean xaAllowed) {
		this.xaAllowed = xaAllowed;
	}

	/**
	 * @return the mdcmsAllowed
	 */
	public boolean isMdcmsAllowed() {
		return mdcmsAllowed;
	}

	/**
	 * @param mdcmsAllowed
	 *            the mdcmsAllowed to set
	 */
	public void setMdcmsAllowed(boolean mdcmsAllowed) {
		this.mdcmsAllowed = mdcmsAllowed;
	}

	/**
	 * @param server
	 *            the server to set
	 */
	public void setServer(String server) {
		this.server = server;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.md.mdcms.iseries.ISeries#getServer()
	 */
	@Override
	public String getServer() {
		return server;
	}

	/**
	 * @return the buildDate
	 */
	public String getBuildDate() {
		return buildDate;
	}

	/**
	 * @param buildDate
	 *            the buildDate to set
	 */
	public void setBuildDate(String buildDate) {
		this.buildDate = buildDate;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.md.mdcms.iseries.ISeries#getDateFormat()
	 */
	@Override
	public String getDateFormat() {
		return dateFormat;
	}

	/**
	 * @param dateFormat
	 *            the dateFormat to set
	 */
	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.md.mdcms.iseries.ISeries#getTimeSeparator()
	 */
	@Override
	public String getTimeSeparator() {
		return timeSeparator;
	}

	/**
	 * @param timeSeparator
	 *            the timeSeparator to set
	 */
	public void setTimeSeparator(String timeSeparator) {
		this.timeSeparator = timeSeparator;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.md.mdcms.iseries.ISeries#getSessionId()
	 */
	@Override
	public Integer getSessionId() {
		return sessionId;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.md.mdcms.iseries.ISeries#setSessionId(java.lang.Integer)
	 */
	@Override
	public void setSessionId(Integer sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * Logs system, job and socket settings for diagnosis. Each getter that declares checked
	 * exceptions has its own try, so one failure does not hide the remaining values.
	 */
	private void showASSystem() {
		MdLog.logDebug(LOG, ">===< AS400 System settings>=====<");
		MdLog.logDebug(LOG, new StringBuilder("CCSID                       : ").append(as400.getCcsid()).toString());
		MdLog.logDebug(LOG, new StringBuilder("DDMRDB                      : ").append(as400.getDDMRDB()).toString());
		MdLog.logDebug(LOG, new StringBuilder("GSSName                     : ").append(as400.getGSSName()).toString());
		MdLog.logDebug(LOG, new StringBuilder("GSSOption                   : ").append(as400.getGSSOption()).toString());

		try {
			MdLog.logDebug(LOG, new StringBuilder("JobCCSIDEncoding            : ").append(as400.getJobCCSIDEncoding()).toString());
		} catch (AS400SecurityException e) {
			MdLog.logError(LOG, e);
		} catch (IOException e) {
			MdLog.logError(LOG, e);
		} catch (InterruptedException e) {
			MdLog.logError(LOG, e);
		}
		MdLog.logDebug(LOG, new StringBuilder("NLV                         : ").append(as400.getNLV()).toString());
		try {
			MdLog.logDebug(LOG, new StringBuilder("Release                     : ").append(as400.getRelease()).toString());
		} catch (AS400SecurityException e) {
			MdLog.logError(LOG, e);
		} catch (IOException e) {
			MdLog.logError(LOG, e);
		}
		MdLog.logDebug(LOG, new StringBuilder("SystemName                  : ").append(as400.getSystemName()).toString());
		try {
			MdLog.logDebug(LOG, new StringBuilder("Version                     : ").append(as400.getVersion()).toString());
		} catch (AS400SecurityException e) {
			MdLog.logError(LOG, e);
		} catch (IOException e) {
			MdLog.logError(LOG, e);
		}
		try {
			MdLog.logDebug(LOG, new StringBuilder("VRM                         : ").append(as400.getVRM()).toString());
		} catch (AS400SecurityException e) {
			MdLog.logError(LOG, e);
		} catch (IOException e) {
			MdLog.logError(LOG, e);
		}
		MdLog.logDebug(LOG, new StringBuilder("Locale                      : ").append(as400.getLocale()).toString());
		try {
			MdLog.logDebug(LOG, new StringBuilder("PreviousSignonDate          : ").append(as400.getPreviousSignonDate()).toString());
		} catch (AS400SecurityException e) {
			MdLog.logError(LOG, e);
		} catch (IOException e) {
			MdLog.logError(LOG, e);
		}

		// The "Set" flags show whether a socket option was set explicitly, as opposed to the value
		// in effect.
		SocketProperties socketProps = as400.getSocketProperties();
		MdLog.logDebug(LOG, ">===< SocketProperties for AS400 >=====<");
		MdLog.logDebug(LOG, new StringBuilder("====> IsKeepAlive            : ").append(socketProps.isKeepAlive()).append("<====").toString());
		MdLog.logDebug(LOG, new StringBuilder("====> isKeepAliveSet         : ").append(socketProps.isKeepAliveSet()).append("<====").toString());
		MdLog.logDebug(LOG, new StringBuilder("====> isReceiveBufferSizeSet : ").append(socketProps.isReceiveBufferSizeSet()).append("<====").toString());
		MdLog.logDebug(LOG, new StringBuilder("====> isSendBufferSizeSet    : ").append(socketProps.isSendBufferSizeSet()).append("<====").toString());
		MdLog.logDebug(LOG, new StringBuilder("====> isSoLingerSet          : ").append(socketProps.isSoLingerSet()).append("<====").toString());
		MdLog.logDebug(LOG, new StringBuilder("====> isSoTimeoutSet         : ").append(socketProps.isSoTimeoutSet()).append("<====").toString());
		MdLog.logDebug(LOG, new StringBuilder("====> isTcpNoDelay           : ").append(socketProps.isTcpNoDelay()).append("<====").toString());
		MdLog.logDebug(LOG, new StringBuilder("====> isTcpNoDelaySet        : ").append(socketProps.isTcpNoDelaySet()).append("<====").toString());
		MdLog.logDebug(LOG, new StringBuilder("====> getReceiveBufferSize   : ").append(socketProps.getReceiveBufferSize()).append("<====").toString());
		MdLog.logDebug(LOG, new StringBuilder("====> getSendBufferSize      : ").append(socketProps.getSendBufferSize()).append("<====").toString());
		MdLog.logDebug(LOG, new StringBuilder("====> SoLinger               : ").append(socketProps.getSoLinger()).append("<====").toString());
		MdLog.logDebug(LOG, new StringBuilder("====> SoTimeout              : ").append(socketProps.getSoTimeout()).append(" <====").toString());
		MdLog.logDebug(LOG, ">===< SocketProperties for AS400 >=====<");
		MdLog.logDebug(LOG, ">===< AS400 System settings>=====<");
	}

	/**
	 * Package-level static setters for the g_ fields, plus a getter for the 30-second wait, so
	 * that other code in this package can change the open and exit flags from outside the
	 * instance.
	 */
	static void access$0(IseriesSession session, boolean g_retryOpen) {
		session.g_retryOpen = g_retryOpen;
	}

	static void access$1(IseriesSession session, String g_globalReturnValue) {
		session.g_globalReturnValue = g_globalReturnValue;
	}

	static int access$2() {
		return READ_INTERVAL_30;
	}

	static void access$3(IseriesSession session, boolean g_cancelConnection) {
		session.g_cancelConnection = g_cancelConnection;
	}

}
