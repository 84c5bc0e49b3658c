/*
 * Manages one client session with an IBM i host through the IBM Toolbox for Java. open builds and
 * signs on the AS400 object, and initialize calls the host program MDREPCON to learn the server
 * job and its data-queue library, then attaches three data queues named after that job. Requests
 * are then exchanged as XML text: the runMiddleware variants split a request into entries on the
 * request queue and rebuild the reply from the response queue, while checkMiddleware drains the
 * message queue. Calls must follow that order, because every exchange needs the queues and job
 * number that initialize sets. Drop-down list data is cached per field.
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
import com.md.mdcms.dialogs.SetPasswordDialog;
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
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;

public class IseriesSession implements ISeries, MdConstants {
  private static Logger LOG = LogManager.getLogger(IseriesSession.class);
  /**
   * Wait times in seconds passed to DataQueue.read. 30 is the normal response wait and 10 replaces
   * it for the development test user. 2 and 5 are the first, shorter polls of the
   * progress-reporting runMiddleware.
   */
  private static int READ_INTERVAL_2 = 2;
  private static int READ_INTERVAL_5 = 5;
  private static int READ_INTERVAL_10 = 10;
  private static int READ_INTERVAL_30 = 30;

  /**
   * Toolbox connection set by open, or taken from the running IBM i connection when the password
   * is empty. Every command, program call and data queue in this class goes through it, so it must
   * be set before initialize.
   */
  private AS400 as400;
  /**
   * Queue the host uses for messages outside a request/reply exchange. Only checkMiddleware reads
   * it, and initialize creates it together with the other two queues.
   */
  private DataQueue messageQueue = null;
  /**
   * Request and reply queues of the XML exchange. clientRequestQueue is also the lock that keeps
   * concurrent exchanges from interleaving their entries, and close writes its end entry to it.
   */
  private DataQueue clientRequestQueue;
  private DataQueue serverResponseQueue;
  /**
   * Cache of drop-down list data, keyed by field name or, for custom FCVAL fields, by the second
   * id. getDdls and setDdl create it lazily, and only createDdl fills it.
   */
  private HashMap<String, SelectItemData> ddls;

  /**
   * Values the host program reports during initialize. jobNumber also forms the data queue names
   * and the repository job number, and jobUser selects the shorter test wait.
   */
  private String jobName;
  private String jobUser;
  private String jobNumber;
  private boolean xaAllowed;
  private boolean mdcmsAllowed;
  private String buildDate;
  private String dateFormat;
  private String timeSeparator;
  /**
   * Identifier under which ConnectionController keeps this session. reconnectConnection uses it to
   * look up the replacement session and restores it after copying.
   */
  private Integer sessionId;
  private String server;
  /**
   * Results written by Runnables that run through Display.syncExec. They are held in fields
   * because an anonymous class cannot assign the caller's local variables, and the caller reads
   * them after syncExec returns.
   */
  private boolean g_cancelConnection = false;
  private boolean g_retryOpen = true;
  private String g_globalReturnValue = "";

  /**
   * Opens with sign-on validation; the two-argument form describes the return values.
   */
  @Override
  public String open(Repository repository) {
    return open(repository, true);
  }

  /**
   * Creates the toolbox connection for the repository and returns OK on success. It returns NOK
   * when the user gives up or the user id is unknown, and stayDiscAll when the repository should
   * stay disconnected. Security errors that a dialog can resolve, such as an expired password,
   * loop back and rebuild the AS400 object from the repository's current values. The error text of
   * the last attempt is kept on the repository through setOpenError and is cleared when a dialog
   * leads to another attempt.
   */
  @Override
  public String open(Repository repository, boolean validate) {
    MdLog.logDebug(LOG, new StringBuilder("JT400 Toolbox version description: ").append(AboutToolbox.getVersionDescription()).toString());

    // An empty password means the toolbox object of the running IBM i connection is used
    if (!repository.getPassword().equals("")) {
      MdLog.logDebug(LOG, "AS400 toolbox object creation");
      setServer(repository.toString());

      // Each pass builds a fresh AS400 object. The loop repeats only when a password dialog sets
      // g_retryOpen back to true.
      g_retryOpen = true;
      while (g_retryOpen) {
        try {

          String host;
          int port;
          String proxyServer;
          int proxyServerPort;
          boolean secureConnection;

          repository.setOpenError(null);
          host = repository.getHost();
          port = repository.getPort();
          if (port > 0) {
            host = new StringBuilder(String.valueOf(host)).append(":").append(port).toString();
          }

          proxyServer = repository.getProxyServer();
          secureConnection = repository.isSecureConnection();
          // Without a proxy the toolbox connects to the host directly. SecureAS400 is the TLS
          // variant of AS400 and takes the same constructor arguments.
          if (proxyServer == null || "".equals(proxyServer)) {
            if (secureConnection) {
              as400 = new SecureAS400(repository.getHost(), repository.getUserId(), repository.getPassword());
            } else {
              as400 = new AS400(repository.getHost(), repository.getUserId(), repository.getPassword());
            }
          } else {
            // With a proxy, a positive port is appended in host:port form, so proxy proxy1 with
            // port 3470 gives proxy1:3470. That string is passed as the proxy server argument.
            proxyServerPort = repository.getProxyServerPort();
            if (proxyServerPort > 0) {
              proxyServer = new StringBuilder(proxyServer).append(":").append(proxyServerPort).toString();
            }
            if (secureConnection) {
              as400 = new SecureAS400(repository.getHost(), repository.getUserId(), repository.getPassword(), proxyServer);
            } else {
              as400 = new AS400(repository.getHost(), repository.getUserId(), repository.getPassword(), proxyServer);
            }
          }

          // Cleared before the sign-on check, so a failure in validateSignon ends the loop unless
          // a dialog handler sets it again.
          g_retryOpen = false;
          // Keeps the toolbox from opening its own sign-on or password prompts, so credential
          // problems arrive as exceptions handled below.
          as400.setGuiAvailable(false);

          String aspGroup = repository.getAspGroup();
          MdLog.logDebug(LOG, new StringBuilder("ASP Group: ").append(aspGroup).toString());

          // validateSignon contacts the host and throws AS400SecurityException for bad or expired
          // credentials. With validate false, those problems only show up on the first real
          // request.
          if (validate) {
            as400.validateSignon();
          }

          // Diagnostic logging only. Any failure is logged here, so it cannot turn a successful
          // sign-on into an open error.
          try {
            showASSystem();
          } catch (Exception e) {
            MdLog.logError(LOG, e);
          }

          // ##### Start für Namensraum/Bibliotheksnamen - Umgebung
          if (aspGroup != null && !aspGroup.equals("")) {
            String commandString = new StringBuilder("SETASPGRP ASPGRP(").append(aspGroup).append(")").toString();
            doCommandCall(commandString);
            as400.setIASPGroup(aspGroup);
          }
          return "OK";
        } catch (AS400SecurityException securityException) {
          MdLog.logInfo(LOG, new StringBuilder("AS400SecurityException | Repository: ").append(repository.toString()).append(" | Exception: ").append(securityException.getMessage()).toString());
          repository.setOpenError(securityException.getMessage());
          // An expired password opens the change dialog with the host's message. Cancel ends with
          // NOK, and any other result clears the error and retries the sign-on. The dialog is
          // parented on the shell of Display.getCurrent(), so this branch expects to run on the UI
          // thread.
          if (securityException.getReturnCode() == AS400SecurityException.PASSWORD_EXPIRED) {
            ChangePasswordDialog pwd = new ChangePasswordDialog(Display.getCurrent().getActiveShell(), Resource.getMessageResourceString(MessageCode.PASSWORD_EXPIRED, repository.toString(),
                securityException.getMessage()), repository);

            int dialogReturn = pwd.open();
            if (dialogReturn == Dialog.CANCEL) {
              repository.setOpenError(securityException.getMessage());
              return "NOK";
            } else {
              repository.setOpenError("");
              g_retryOpen = true;
            }
          } else if (securityException.getReturnCode() == AS400SecurityException.USERID_UNKNOWN) {
            // An unknown user id is reported through an MdMessage for the repository view and ends
            // with NOK, with no retry.
            new MdMessage(repository.getNickname(), "com.md.mdcms.views.MdRepositoryView", 30, securityException.getMessage(), securityException.getLocalizedMessage(), true);
            return "NOK";
          } else {
            // Null means no decision yet. If the dialog asks for a retry the value stays null and
            // the loop runs again; otherwise the Runnable stores NOK or stayDiscAll, which is
            // returned.
            g_globalReturnValue = null;
            final String e2Message = securityException.getMessage();
            // syncExec runs the dialog on the UI thread and blocks until it closes, so
            // g_globalReturnValue and g_retryOpen are settled when the check below runs.
            Display.getDefault().syncExec(new Runnable() {
              @Override
              public void run() {
                // A WARN field on the repository suppresses the dialog once: the field is removed
                // and open ends with stayDiscAll.
                if (repository.getFieldValue("WARN") == null) {
                  SetPasswordDialog pwd = new SetPasswordDialog(MdUtil.getShellWithLocation(), repository, e2Message);

                  int dialogReturn = pwd.open();
                  if (dialogReturn == Dialog.OK) {
                    repository.setOpenError("");
                    g_retryOpen = true;
                  } else if (dialogReturn == Dialog.CANCEL) {
                    // When the dialog is cancelled, a return code of 1 gives NOK and any other
                    // code gives stayDiscAll.
                    if (pwd.getReturnCode() == 1) {
                      g_globalReturnValue = "NOK";
                    } else {
                      g_globalReturnValue = "stayDiscAll";
                    }
                  }
                } else {
                  repository.removeField("WARN");
                  g_globalReturnValue = "stayDiscAll";
                }
              }
            });
            if (g_globalReturnValue != null) {
              return g_globalReturnValue;
            }
          }
        } catch (Exception exception) {
          // Any other failure, such as an unreachable host, stores its message on the repository.
          // If showQuestion returns true the result is NOK, otherwise stayDiscAll. A WARN field
          // skips the question, as in the security branch.
          MdLog.logInfo(LOG, new StringBuilder("Open Error IBM i Connection to ").append(repository.toString()).toString());
          repository.setOpenError(exception.getMessage());
          MdMessage mdMessage = new MdMessage(repository.getNickname(), "com.md.mdcms.views.MdRepositoryView", 30, Resource.getDialogResourceString("ISERIES_OPEN_ERROR"),
              Resource.getMessageResourceString(MessageCode.ISERIES_OPEN_ERROR, repository.toString(), exception.getMessage()), false);

          if (repository.getFieldValue("WARN") == null) {
            if (mdMessage.showQuestion()) {
              return "NOK";
            } else {
              return "stayDiscAll";
            }
          } else {
            repository.removeField("WARN");
            return "stayDiscAll";
          }
        }
      }
    } else {
      MdLog.logDebug(LOG, "AS400 toolbox object from IBMIConnection");
      // No password is stored, so the AS400 object of the existing IBM i connection for this host
      // is reused without a sign-on check, and open reports OK.
      as400 = IBMHelper.getAS400Toolbox(repository.getHost());
    }
    return "OK";
  }

  /**
   * Runs a CL command through the host's command server and returns true when the command reported
   * failure, false when it succeeded. Every message the command returned is logged, at error level
   * after a failure and at debug level otherwise. An exception during the run or while loading
   * messages is logged, and the current failed flag is returned; that flag is false if run itself
   * threw.
   */
  @Override
  public boolean doCommandCall(String commandString) {
    CommandCall command = new CommandCall(as400);
    boolean failed = false;
    try {
      MdLog.logDebug(LOG, new StringBuilder("run command on AS400: ").append(commandString).toString());

      if (command.run(commandString) != true) {
        MdLog.logError(LOG, new StringBuilder("Command: ").append(commandString).append(" failed!").toString(), null);
        failed = true;
      }

      // Show the messages returned from the command.
      AS400Message[] messagelist = command.getMessageList();
      // load() retrieves the additional message information, including the help text that getHelp
      // reads.
      for (int i = 0; i < messagelist.length; i++) {
        AS400Message message = messagelist[i];
        if (failed) {
          MdLog.logError(LOG, messagelist[i].getText(), null);
          message.load();
          MdLog.logError(LOG, messagelist[i].getHelp(), null);
        } else {
          MdLog.logDebug(LOG, messagelist[i].getText());
          message.load();
          MdLog.logDebug(LOG, messagelist[i].getHelp());
        }
      }
      return failed;
    } catch (Exception e) {
      MdLog.logError(LOG, new StringBuilder("Command ").append(command.getCommand()).append(" issued an exception!").toString(), null);
    }
    return failed;
  }

  /**
   * Returns an empty string on success or the toolbox exception message on failure; callers tell
   * the two apart by emptiness.
   */
  @Override
  public String changePassword(String oldPassword, String newPassword) {
    try {
      as400.changePassword(oldPassword, newPassword);
    } catch (Exception e) {
      return e.getMessage();
    }
    return "";
  }

  /**
   * Asks the host program MDREPCON for this session's server job and returns an empty string on
   * success or a message describing the failure. When MdPlugin.DO_INITCALL_WITH_PCML is set the
   * call goes through the PCML document. It falls back to a plain program call with a fixed-width
   * parameter when the PCML call reports failure or throws. Afterwards the three data queues are
   * attached in the returned library and checked for existence; exceptions while building their
   * paths are logged and rethrown.
   */
  @Override
  public String initialize(Repository repository) {
    repository.setInitializeError(null);
    String environment = repository.getEnvironment();
    String program = "mdrepcon";
    String pgmParms = new StringBuilder(String.valueOf(program)).append(".parms.").toString();
    String returnMessage = null;
    String libToTake = null;

    try {
      ProgramCallDocument pcml = null;
      // A null document means callProgram returned false, which leads to the plain program call in
      // the else branch.
      if (MdPlugin.DO_INITCALL_WITH_PCML) {
        pcml = doPCMLInitCall(repository);
        if (pcml != null) {

          // return value - If not empty a runtime exception occurred
          returnMessage = String.valueOf(pcml.getValue(new StringBuilder(String.valueOf(pgmParms)).append("returnMessage").toString()));
          if (!returnMessage.equals("")) {
            return returnMessage;
          }

          // server infos for debugging
          setJobName(String.valueOf(pcml.getValue(new StringBuilder(String.valueOf(pgmParms)).append("jobName").toString())));
          setJobNumber(String.valueOf(pcml.getValue(new StringBuilder(String.valueOf(pgmParms)).append("jobNumber").toString())));
          setJobUser(String.valueOf(pcml.getValue(new StringBuilder(String.valueOf(pgmParms)).append("jobUser").toString())));
          // Any flag value other than N, including a blank, enables the feature. The same rule
          // applies to mdcms and to the program-call path.
          if (String.valueOf(pcml.getValue(new StringBuilder(String.valueOf(pgmParms)).append("xa").toString())).equals("N")) {
            setXaAllowed(false);
          } else {
            setXaAllowed(true);
          }
          if (String.valueOf(pcml.getValue(new StringBuilder(String.valueOf(pgmParms)).append("mdcms").toString())).equals("N")) {
            setMdcmsAllowed(false);
          } else {
            setMdcmsAllowed(true);
          }
          setBuildDate(String.valueOf(pcml.getValue(new StringBuilder(String.valueOf(pgmParms)).append("buildDate").toString())));
          setDateFormat(String.valueOf(pcml.getValue(new StringBuilder(String.valueOf(pgmParms)).append("dateFormat").toString())));
          setTimeSeparator(String.valueOf(pcml.getValue(new StringBuilder(String.valueOf(pgmParms)).append("timeSep").toString())));
          // Library the host names for the data queues. A blank value falls back to the configured
          // library further down.
          libToTake = String.valueOf(pcml.getValue(new StringBuilder(String.valueOf(pgmParms)).append("dataqlib").toString()));
          MdLog.logDebug(LOG, new StringBuilder("dataqlib: ").append(libToTake).toString());
        } else {

          // fall back to a plain program call
          try {
            // ##### PROGRAMCALL
            String parmString = doProgramCall(repository);
            // Null means the program call failed and was already logged, so no job values are
            // read. Otherwise characters 90 to 149, the 60-character message field laid out in
            // doProgramCall, are checked first, and a nonblank message ends initialize with that
            // text.
            if (parmString != null) {
              // return value - If not empty a runtime exception occurred
              returnMessage = parmString.substring(90, 150).trim();
              if (!returnMessage.equals("")) {
                return returnMessage;
              }
              // server infos for debugging
              libToTake = resolveVariablesFromProgramCall(parmString);
            }
          } catch (Exception parmException) {
            return parmException.getMessage();
          }

        }
      } else {
        try {
          // ##### PROGRAMCALL
          String parmString = doProgramCall(repository);
          // Without PCML, the fixed-width program call is the only path, with the same message
          // check and value parsing.
          if (parmString != null) {
            // return value - If not empty a runtime exception occurred
            returnMessage = parmString.substring(90, 150).trim();
            if (!returnMessage.equals("")) {
              return returnMessage;
            }
            // server infos for debugging
            libToTake = resolveVariablesFromProgramCall(parmString);
          }
        } catch (Exception parmException) {
          return parmException.getMessage();
        }
      }
    } catch (PcmlException e) {
      // A PCML failure while loading or calling the document is logged, and the same plain program
      // call is tried. The two catches below do the same for toolbox argument errors and for any
      // other exception.
      MdLog.logError(LOG, "PcmlException", e);
      try {
        // ##### PROGRAMCALL
        String parmString = doProgramCall(repository);
        if (parmString != null) {
          // return value - If not empty a runtime exception occurred
          returnMessage = parmString.substring(90, 150).trim();
          if (!returnMessage.equals("")) {
            return returnMessage;
          }
          // server infos for debugging
          libToTake = resolveVariablesFromProgramCall(parmString);
        }
      } catch (Exception parmException) {
        return parmException.getMessage();
      }
    } catch (ExtendedIllegalArgumentException e) {
      MdLog.logError(LOG, "ExtendedIllegalArgumentException", e);
      try {
        // ##### PROGRAMCALL
        String parmString = doProgramCall(repository);
        if (parmString != null) {
          // return value - If not empty a runtime exception occurred
          returnMessage = parmString.substring(90, 150).trim();
          if (!returnMessage.equals("")) {
            return returnMessage;
          }
          // server infos for debugging
          libToTake = resolveVariablesFromProgramCall(parmString);
        }
      } catch (Exception parmException) {
        return parmException.getMessage();
      }
    } catch (Exception e) {
      MdLog.logError(LOG, "Exception", e);
      try {
        // ##### PROGRAMCALL
        String parmString = doProgramCall(repository);
        if (parmString != null) {
          // return value - If not empty a runtime exception occurred
          returnMessage = parmString.substring(90, 150).trim();
          if (!returnMessage.equals("")) {
            return returnMessage;
          }
          // server infos for debugging
          libToTake = resolveVariablesFromProgramCall(parmString);
        }
      } catch (Exception parmException) {
        return parmException.getMessage();
      }
    }
    // The fallback library is the configured iSeries.dtaqlibrary prefix followed by the
    // environment; prefix MDL with environment TEST gives MDLTEST.
    if (libToTake == null || libToTake.trim().equals("")) {
      libToTake = Properties.getString("iSeries.dtaqlibrary") + environment;
    }

    // ##### Connect the data queues used to talk to the host program
    QSYSObjectPathName queuePath;
    String queueName;
    try {
      // Queue names combine the host job number with a role suffix. Job number 123456 gives
      // MD123456CQ for client requests, MD123456SQ for server responses and MD123456MQ for
      // messages, each a DTAQ object in libToTake. queuesExist checks later that they really
      // exist.
      queueName = "MD" + jobNumber + "CQ";
      queuePath = new QSYSObjectPathName(libToTake, queueName, "DTAQ");
      clientRequestQueue = new DataQueue(as400, queuePath.getPath());
    } catch (Exception e) {
      MdLog.logError(LOG, e);
      throw e;
    }
    try {
      queueName = "MD" + jobNumber + "SQ";
      queuePath = new QSYSObjectPathName(libToTake, queueName, "DTAQ");
      serverResponseQueue = new DataQueue(as400, queuePath.getPath());
    } catch (Exception e) {
      MdLog.logError(LOG, e);
      throw e;
    }
    try {
      queueName = "MD" + jobNumber + "MQ";
      queuePath = new QSYSObjectPathName(libToTake, queueName, "DTAQ");
      messageQueue = new DataQueue(as400, queuePath.getPath());
    } catch (Exception e) {
      MdLog.logError(LOG, e);
      throw e;
    }
    // Without a job number from the host, initialize reports the object-not-found message for the
    // library and environment.
    if (jobNumber == null) { return Resource.getMessageResourceString(MessageCode.OBJECT_NOT_FOUND_EXCEPTION, libToTake, environment); }
    // The repository records the job as MDRP followed by the number, for example MDRP123456.
    repository.setJobNumber("MDRP".concat(jobNumber));

    // Debug-only dump of what the host reported and where the three queues live.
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

    // Initialize succeeds only when all three queues exist on the host. A missing queue or a
    // failed existence check returns the object-not-found message.
    if (queuesExist() == false) { return Resource.getMessageResourceString(MessageCode.OBJECT_NOT_FOUND_EXCEPTION, libToTake, environment); }

    return "";
  }

  /**
   * Reads the fixed-width result of doProgramCall at these offsets: 43–52 job name, 53–62 job
   * user, 63–68 job number, 69 and 70 the N-or-other flags, 71–78 build date, 79–88 date format,
   * 89 time separator. The data-queue library at 175–184 is returned. The offsets add up the
   * widths laid out in doProgramCall, e.g. 4+30+1+8 = 43 for the job name start. A result shorter
   * than 185 characters makes substring throw, and initialize returns that exception's message.
   */
  private String resolveVariablesFromProgramCall(String parmString) {
    // server infos for debugging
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
    setTimeSeparator(parmString.substring(89, 90));
    String libToTake = parmString.substring(175, 185).trim();
    MdLog.logDebug(LOG, new StringBuilder("dataqlib: ").append(libToTake).toString());
    return libToTake;
  }

  /**
   * Calls MDREPCON with one 9999-byte input/output parameter built as fixed-width text. It returns
   * the parameter as the program left it, or null when the call fails, throws or returns no
   * output. Failures are logged together with the host messages.
   */
  private String doProgramCall(Repository repository) {
    // #################################################################
    // # ProgramCall as alternative to PCML REPCONN
    // #################################################################
    String environment;
    String program;
    String pgmParms;

    environment = repository.getEnvironment();
    program = "mdrepcon";
    pgmParms = new StringBuilder(String.valueOf(program)).append(".parms.").toString();
    MdLog.logDebug(LOG, new StringBuilder("Prepare ProgramCall with environment: '").append(environment).append("' / userId: '").append(repository.getUserId()).append("' / version: '")
        .append(MdPlugin.CMS_VERSION).append("'").toString());

    // Field widths in order are environment 4, user id 30, external flag 1, client 8, job name 10,
    // job user 10 and job number 6. Then come xa 1, mdcms 1, build date 8, date format 10, time
    // separator 1, return message 60, thread 2, version 6, system user 10, user control 7 and
    // data-queue library 10, for 185 characters in all. Output fields are sent blank and read back
    // at the matching offsets.
    String paddedEnvironment = MdUtil.padLeft(environment, 4);
    String paddedUserId = MdUtil.padLeft(repository.getUserId(), 30);
    String paddedUserExternal = " ";
    String paddedClient = MdUtil.padLeft("ECLIPSE", 8);
    String paddedJobName = MdUtil.padLeft(" ", 10);
    String paddedJobUser = MdUtil.padLeft(" ", 10);
    String paddedJobNumber = MdUtil.padLeft(" ", 6);
    String paddedXa = MdUtil.padLeft(" ", 1);
    String paddedMdcms = MdUtil.padLeft(" ", 1);
    String paddedBuildDate = MdUtil.padLeft(" ", 8);
    String paddedDateFormat = MdUtil.padLeft(" ", 10);
    String paddedTimeSep = MdUtil.padLeft(" ", 1);
    String paddedReturnMessage = MdUtil.padLeft(" ", 60);
    String paddedThread = MdUtil.padLeft(" ", 2);
    String paddedVersion = MdUtil.padLeft(MdPlugin.CMS_VERSION, 6);
    String paddedSystemUser = MdUtil.padLeft(" ", 10);
    String paddedUserControl = MdUtil.padLeft(" ", 7);
    String paddedDataqlib = MdUtil.padLeft(" ", 10);

    String fullInput = new StringBuilder(String.valueOf(paddedEnvironment)).append(paddedUserId).append(paddedUserExternal).append(paddedClient).append(paddedJobName).append(paddedJobUser).append(paddedJobNumber)
        .append(paddedXa).append(paddedMdcms).append(paddedBuildDate).append(paddedDateFormat).append(paddedTimeSep).append(paddedReturnMessage).append(paddedThread).append(paddedVersion).append(paddedSystemUser)
        .append(paddedUserControl).append(paddedDataqlib).toString();

    // Converts the input to host text padded to 9999 bytes and converts the returned bytes back.
    // The same converter is used in both directions, so the offsets line up.
    AS400Text inOutParm = new AS400Text(9999);

    // Set up the program to call.
    ProgramCall programCall = new ProgramCall(as400);

    // Run the program.
    try {
      // Integrated file system path of the program; prefix MDP with environment TEST gives
      // /QSYS.LIB/MDPTEST.LIB/MDREPCON.PGM. doPCMLInitCall builds the same path.
      String programName = new StringBuilder("/QSYS.LIB/").append(Properties.getString("iSeries.programlibrary")).append(environment).append(".LIB/").append(program.toUpperCase()).append(".PGM").toString();
      ProgramParameter[] parameterList = new ProgramParameter[1];
      // Declaring an output length of 9999 lets the program return the whole parameter, which
      // getOutputData yields after the run.
      parameterList[0] = new ProgramParameter(inOutParm.toBytes(fullInput), 9999);
      programCall.setProgram(programName, parameterList);

      // A false run result means the program ended in error. Its messages are logged and null is
      // returned, so initialize reads no values.
      if (programCall.run() != true) {
        MdLog.logError(LOG, new StringBuilder("ProgramCall failed: ").append(programName).toString(), null);
        // Show the messages.
        AS400Message[] messagelist = programCall.getMessageList();
        for (int i = 0; i < messagelist.length; i++) {
          // Show each message.
          MdLog.logError(LOG, messagelist[i].toString(), null);
        }
        return null;
      }
      byte[] outputDataBytes = parameterList[0].getOutputData();
      String inOutParmString = null;
      if (outputDataBytes != null) {
        // Convert the data to a string.
        inOutParmString = (String) inOutParm.toObject(outputDataBytes);
        MdLog.logDebug(LOG, inOutParmString);
      }
      return inOutParmString;
    } catch (Exception e) {
      MdLog.logError(LOG, new StringBuilder("Program ").append(programCall.getProgram()).append(" issued an exception!").toString(), e);
    }
    return null;
  }

  /**
   * Loads the PCML document for MDREPCON from this package through this class's own class loader,
   * so the resource is found where this class lives. It fills in environment, user id and client
   * version, then calls the program. It returns the document for reading output values, or null
   * when callProgram reports failure. A PcmlException propagates to initialize, which then uses
   * the plain program call.
   */
  private ProgramCallDocument doPCMLInitCall(Repository repository) throws PcmlException {
    String environment = repository.getEnvironment();
    String program = "mdrepcon";
    String pgmParms = new StringBuilder(String.valueOf(program)).append(".parms.").toString();
    MdLog.logDebug(LOG, new StringBuilder("Prepare PCML document with environment: '").append(environment).append("' / userId: '").append(repository.getUserId()).append("' / version: '")
        .append(MdPlugin.CMS_VERSION).append("'").toString());
    MdLog.logDebug(LOG, new StringBuilder("ClassLoader ISeriesSession: ").append(this.getClass().getClassLoader()).toString());
    MdLog.logDebug(LOG, new StringBuilder("ClassLoader ProgramCallDocument: ").append(ProgramCallDocument.class.getClassLoader()).toString());

    // The document name is this package plus the program name: com.md.mdcms.iseries.mdrepcon.
    ProgramCallDocument pcml = new ProgramCallDocument(as400, new StringBuilder(String.valueOf(this.getClass().getPackage().getName())).append(".").append(program).toString(), getClass()
        .getClassLoader());

    // Set the name of the program to call.
    pcml.setPath(program, new StringBuilder("/QSYS.LIB/").append(Properties.getString("iSeries.programlibrary")).append(environment).append(".LIB/").append(program.toUpperCase()).append(".PGM").toString());

    // Set values for program parameters.
    pcml.setValue(new StringBuilder(String.valueOf(pgmParms)).append("environment").toString(), environment);
    pcml.setValue(new StringBuilder(String.valueOf(pgmParms)).append("userPID").toString(), repository.getUserId());
    pcml.setValue(new StringBuilder(String.valueOf(pgmParms)).append("version").toString(), MdPlugin.CMS_VERSION);

    // Call the program.
    if (pcml.callProgram(program)) {
      MdLog.logDebug(LOG, "PCML call is ok");
      return pcml;
    } else {
      MdLog.logDebug(LOG, "PCML call is nok");
      return null;
    }
  }

  /**
   * Debug helper that logs whether each queue exists on the host; any error is only logged.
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
   * Checks the queues in order and stops at the first missing one. Any toolbox exception,
   * including an interrupt, counts as not existing.
   */
  private boolean queuesExist() {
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
    } catch (ErrorCompletingRequestException e1) {
      MdLog.logError(LOG, e1);
    } catch (IOException e1) {
      MdLog.logError(LOG, e1);
    } catch (IllegalObjectTypeException e1) {
      MdLog.logError(LOG, e1);
    } catch (InterruptedException e1) {
      MdLog.logError(LOG, e1);
    }
    return false;
  }

  /**
   * Plain request with no progress monitor and no initial-call handling. Like the other
   * runMiddleware forms it is synchronized on this session.
   */
  @Override
  public synchronized String runMiddleware(String xmlRequest) {
    return runMiddleware(xmlRequest, null, false);
  }

  /**
   * Same exchange as runMiddleware but not synchronized on this object; during the exchange it
   * still holds the clientRequestQueue lock.
   */
  public String runMiddlewareNs(String xmlRequest) {
    return runMiddlewareNs(xmlRequest, null, false);
  }

  /**
   * Sends the XML request and returns the rebuilt XML reply. On an initial call where the user
   * stops waiting it returns EXIT: user canceled operation. Most failures return EXCEPTION: plus
   * the message. It returns null when the attempts run out or the wait ends in a reconnect.
   */
  @Override
  public synchronized String runMiddleware(String xmlRequest, IProgressMonitor monitor, boolean initialCall) {
    DataQueueEntry responseEntry = null;
    String queueDataResponse;
    boolean moreData;
    String xmlResponse;
    // retry bounds the attempts to two. reconnectCount allows one reconnect-and-resend after an
    // empty reply: the first empty reply lowers it from 2 to 1 and resends, and the second lowers
    // it to 0 and returns the EXIT text.
    int retry = 2;
    int reconnectCount = 2;

    while (retry > 0) {
      try {
        xmlResponse = "";
        // Holding the request queue lock for the whole write-and-read cycle keeps another thread's
        // entries from interleaving with this request or taking its reply.
        synchronized (clientRequestQueue) {
          // Stale entries from an earlier exchange are discarded, so the first entry read belongs
          // to this request.
          serverResponseQueue.clear();

          int maxChunkSize = 64000;
          byte[] xmlRequestByteArray = xmlRequest.getBytes(StandardCharsets.UTF_8);
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          // The UTF-8 request is written in pieces of at most 64000 bytes, each prefixed with one
          // marker byte: BYTE_PLUS when more pieces follow, BYTE_BLANK on the last. A 150000-byte
          // request gives pieces at offsets 0 and 64000 with BYTE_PLUS and a final 22000-byte
          // piece from 128000 with BYTE_BLANK. A request of exactly 64000 bytes is a single final
          // piece, and an empty request writes nothing.
          for (int i = 0; i < xmlRequestByteArray.length; i += maxChunkSize) {
            baos.reset();
            // final message part
            if (i + maxChunkSize >= xmlRequestByteArray.length) {
              baos.write(BYTE_BLANK);
              baos.write(Arrays.copyOfRange(xmlRequestByteArray, i, xmlRequestByteArray.length));
            } else {
              // next message to follow
              baos.write(BYTE_PLUS);
              baos.write(Arrays.copyOfRange(xmlRequestByteArray, i, i + maxChunkSize));
            }
            // write the request part to the queue
            clientRequestQueue.write(baos.toByteArray());
            baos.flush();
          }

          MdLog.logDebug(LOG, "xmlRequest written in clientRequestQueue - waiting for response");
          moreData = true;
          queueDataResponse = "";

          // Reply entries follow the same convention. A leading + means another entry follows, any
          // other first character ends the reply, and the first character is dropped from each
          // piece before it is appended.
          while (moreData) {
            // In test mode, the development test user waits 10 seconds per read instead of 30.
            if (MdPlugin.TEST && (jobUser.equalsIgnoreCase("DEVUSER"))) {
              responseEntry = serverResponseQueue.read(READ_INTERVAL_10);
            } else {
              responseEntry = serverResponseQueue.read(READ_INTERVAL_30);
            }
            if (responseEntry != null) {
              byte[] byteArray = responseEntry.getData();
              queueDataResponse = new String(byteArray, StandardCharsets.UTF_8);
              // An entry shorter than two characters carries no XML. If some reply has already
              // arrived, it ends the reply with what was collected. If nothing has arrived yet,
              // the user is asked whether to stop waiting, and declining also ends with an empty
              // reply.
              if (queueDataResponse.length() < 2) {
                // Leeres xml
                if (xmlResponse.length() < 1) {
                  MdLog.logInfo(LOG, new StringBuilder(String.valueOf(READ_INTERVAL_30)).append(" seconds no response from server").toString());
                  if (showExitMessage()) {
                    if (initialCall) {
                      xmlResponse = "EXIT: user canceled operation";
                      break;
                    } else {
                      // On a later call, accepting reconnects the session and, the first time,
                      // resends the request on the queues copied from the new session.
                      this.reconnectConnection();
                      if (--reconnectCount > 0) {
                        retry = 1; // reconnect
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
                // Antwort lesen
                if (queueDataResponse.substring(0, 1).equals("+")) {
                  moreData = true;
                  xmlResponse += queueDataResponse.substring(1, queueDataResponse.length());
                } else {
                  moreData = false;
                  xmlResponse += queueDataResponse.substring(1, queueDataResponse.length());
                }
              }
            } else {
              // no queue data
              MdLog.logInfo(LOG, new StringBuilder(String.valueOf(READ_INTERVAL_30)).append(" seconds no response from server").toString());
              // A read that times out with no entry asks the user. Declining keeps waiting with
              // another read. Accepting ends the exchange: an initial call returns the EXIT text,
              // otherwise the session reconnects and null is returned, because retry is set to 0
              // before the continue below.
              if (showExitMessage()) {
                if (initialCall) {
                  retry = 0;
                  xmlResponse = "EXIT: user canceled operation";
                } else {
                  this.reconnectConnection();
                  retry = 0;
                  xmlResponse = null;
                }
                break;
              }
            }
          }
        }
        // Null marks a reconnect, and the loop resends the request while retry is still positive.
        if (xmlResponse == null) {
          // rerun retry times
          continue;
        }

      } catch (Exception e) {
        // The error text read timeout costs one attempt. An SWTException adds one back before the
        // shared decrement, so the attempt is repeated. Anything else returns EXCEPTION: with the
        // message at once.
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
            return new StringBuilder("EXCEPTION: ").append(e.getMessage()).toString();
          } else {
            return new StringBuilder("EXCEPTION: ").append(e.getMessage()).toString();
          }
        }
        retry--;
        continue;
      }
      retry = 0;
      return xmlResponse;
    }
    return null;
  }

  /**
   * Twin of the three-argument runMiddleware without synchronizing on this object. The queue
   * protocol, waits, retries and reconnect rules are the same.
   */
  @Override
  public String runMiddlewareNs(String xmlRequest, IProgressMonitor monitor, boolean initialCall) {
    DataQueueEntry responseEntry = null;
    String queueDataResponse;
    boolean moreData;
    String xmlResponse;
    int retry = 2;
    int reconnectCount = 2;

    while (retry > 0) {
      try {
        xmlResponse = "";
        // The request queue lock still keeps it from running at the same time as the synchronized
        // variants on the same queue.
        synchronized (clientRequestQueue) {
          serverResponseQueue.clear();

          int maxChunkSize = 64000;
          byte[] xmlRequestByteArray = xmlRequest.getBytes(StandardCharsets.UTF_8);
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          for (int i = 0; i < xmlRequestByteArray.length; i += maxChunkSize) {
            baos.reset();
            // final message part
            if (i + maxChunkSize >= xmlRequestByteArray.length) {
              baos.write(BYTE_BLANK);
              baos.write(Arrays.copyOfRange(xmlRequestByteArray, i, xmlRequestByteArray.length));
            } else {
              // next message to follow
              baos.write(BYTE_PLUS);
              baos.write(Arrays.copyOfRange(xmlRequestByteArray, i, i + maxChunkSize));
            }
            // write the request part to the queue
            clientRequestQueue.write(baos.toByteArray());
            baos.flush();
          }

          MdLog.logDebug(LOG, "xmlRequest written in clientRequestQueue - waiting for response");
          moreData = true;
          queueDataResponse = "";

          while (moreData) {
            if (MdPlugin.TEST && (jobUser.equalsIgnoreCase("DEVUSER"))) {
              responseEntry = serverResponseQueue.read(READ_INTERVAL_10);
            } else {
              responseEntry = serverResponseQueue.read(READ_INTERVAL_30);
            }
            if (responseEntry != null) {
              byte[] byteArray = responseEntry.getData();
              queueDataResponse = new String(byteArray, StandardCharsets.UTF_8);
              if (queueDataResponse.length() < 2) {
                // Leeres xml
                if (xmlResponse.length() < 1) {
                  MdLog.logInfo(LOG, new StringBuilder(String.valueOf(READ_INTERVAL_30)).append(" seconds no response from server").toString());
                  if (showExitMessage()) {
                    if (initialCall) {
                      xmlResponse = "EXIT: user canceled operation";
                      break;
                    } else {
                      this.reconnectConnection();
                      if (--reconnectCount > 0) {
                        retry = 1; // reconnect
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
                // Antwort lesen
                if (queueDataResponse.substring(0, 1).equals("+")) {
                  moreData = true;
                  xmlResponse += queueDataResponse.substring(1, queueDataResponse.length());
                } else {
                  moreData = false;
                  xmlResponse += queueDataResponse.substring(1, queueDataResponse.length());
                }
              }
            } else {
              // no queue data
              MdLog.logInfo(LOG, new StringBuilder(String.valueOf(READ_INTERVAL_30)).append(" seconds no response from server").toString());
              if (showExitMessage()) {
                if (initialCall) {
                  retry = 0;
                  xmlResponse = "EXIT: user canceled operation";
                } else {
                  this.reconnectConnection();
                  retry = 0;
                  xmlResponse = null;
                }
                break;
              }
            }
          }
        }
        if (xmlResponse == null) {
          // rerun retry times
          continue;
        }

      } catch (Exception e) {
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
            return new StringBuilder("EXCEPTION: ").append(e.getMessage()).toString();
          } else {
            return new StringBuilder("EXCEPTION: ").append(e.getMessage()).toString();
          }
        }
        retry--;
        continue;
      }
      retry = 0;
      return xmlResponse;
    }
    return null;
  }

  /**
   * Variant for long operations that reports progress. The host may send intermediate entries
   * containing <status>, whose message text goes to the monitor, and waiting starts with short
   * polls. The monitor must be non-null whenever such status entries arrive. Return values and
   * retry rules are as in the three-argument form.
   */
  @Override
  public synchronized String runMiddleware(String xmlRequest, boolean showProgress, Operation operation, IProgressMonitor monitor, boolean initialCall) {
    DataQueueEntry responseEntry = null;
    String queueDataResponse;
    boolean moreData;
    String xmlResponse;
    int retry = 2;
    int reconnectCount = 2;

    while (retry > 0) {
      try {
        xmlResponse = "";
        synchronized (clientRequestQueue) {
          serverResponseQueue.clear();

          int maxChunkSize = 64000;
          byte[] xmlRequestByteArray = xmlRequest.getBytes(StandardCharsets.UTF_8);
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          for (int i = 0; i < xmlRequestByteArray.length; i += maxChunkSize) {
            baos.reset();
            // final message part
            if (i + maxChunkSize >= xmlRequestByteArray.length) {
              baos.write(BYTE_BLANK);
              baos.write(Arrays.copyOfRange(xmlRequestByteArray, i, xmlRequestByteArray.length));
            } else {
              // next message to follow
              baos.write(BYTE_PLUS);
              baos.write(Arrays.copyOfRange(xmlRequestByteArray, i, i + maxChunkSize));
            }
            // write the request part to the queue
            clientRequestQueue.write(baos.toByteArray());
            baos.flush();
          }

          MdLog.logDebug(LOG, "xmlRequest written in clientRequestQueue - waiting for response");
          moreData = true;
          queueDataResponse = "";
        // Each attempt starts with a 2-second poll. The interval grows to 5 and then 30 seconds
        // while nothing arrives, and a status entry switches straight to 30.
        int  read_interval = READ_INTERVAL_2;

          while (moreData) {
            responseEntry = serverResponseQueue.read(read_interval);
            if (responseEntry != null) {
              byte[] byteArray = responseEntry.getData();
              queueDataResponse = new String(byteArray, StandardCharsets.UTF_8);
              if (queueDataResponse.length() < 2) {
                // empty xml
                if (xmlResponse.length() >= 1) {
                  moreData = false;
                } else if (showExitMessage()) {
                  if (initialCall) {
                    xmlResponse = "EXIT: user canceled operation";
                  } else {
                    this.reconnectConnection();
                    if (--reconnectCount > 0) {
                      retry = 1; // reconnect
                      xmlResponse = null;
                    } else {
                      xmlResponse = "EXIT: user canceled operation";
                    }
                  }
                  break;
                } else {
                  moreData = false;
                }
              } else {
                // read response
                if (queueDataResponse.substring(0, 1).equals("+")) {
                  moreData = true;
                  xmlResponse += queueDataResponse.substring(1, queueDataResponse.length());
                } else 
                // intermediate status responses
                // 	<RESPONSE method="status">
                //  <MACRODOCUMENT MODE="">
                //  <MESSAGE VALUE=""> ... </MESSAGE>
                //  </MACRODOCUMENT>
                //  </RESPONSE>'
                if (queueDataResponse.contains("<status>")) {
                  // A status entry is not part of the reply. Its text, extracted by
                  // ConnectionController, becomes the monitor's subtask and counts one unit of
                  // work, and reading continues. Continuation pieces are tested first, so a piece
                  // starting with + is appended even if it contains <status>.
                  String messageText = ConnectionController.extractMessageText(operation, queueDataResponse.trim(), sessionId, "_status_");
                  monitor.subTask(messageText);
                  monitor.worked(1);
                  read_interval = READ_INTERVAL_30;
                  queueDataResponse = "";
                  responseEntry = null;
                  continue;
                } else {
                  moreData = false;
                  xmlResponse += queueDataResponse.substring(1, queueDataResponse.length());
                }
              }
            } else {
              // no queue data
              if (read_interval == READ_INTERVAL_2) {
                read_interval = READ_INTERVAL_5;
              } else if (read_interval == READ_INTERVAL_5) {
                read_interval = READ_INTERVAL_30;
              } else {
                MdLog.logInfo(LOG, new StringBuilder(String.valueOf(READ_INTERVAL_30)).append(" seconds no response from server").toString());
                if (showExitMessage()) {
                  if (initialCall) {
                    retry = 0;
                    xmlResponse = "EXIT: user canceled operation";
                  } else {
                    this.reconnectConnection();
                    retry = 0;
                    xmlResponse = null;
                  }
                  break;
                }
              }
            }
          }
        }
        if (xmlResponse == null) {
          // rerun retry times
          continue;
        }

      } catch (Exception e) {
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
            return new StringBuilder("EXCEPTION: ").append(e.getMessage()).toString();
          } else {
            return new StringBuilder("EXCEPTION: ").append(e.getMessage()).toString();
          }
        }
        retry--;
        continue;
      }
      retry = 0;
      return xmlResponse;
    }
    return null;
  }

  /**
   * Debug aid that logs any queue text containing an ampersand.
   */
  @SuppressWarnings("unused")
  private void checkString(String queueData) {
    if (queueData.contains("&")) {
      MdLog.logDebug(LOG, new StringBuilder("has & ").append(queueData).toString());
    }
  }

  /**
   * Closes this session including all toolbox services and asks ConnectionController to establish
   * a new session under the same sessionId. It then copies that session's state into this object,
   * so callers holding this instance, such as a runMiddleware loop, continue on the new connection
   * and queues. When re-establishing returns a message, nothing is copied.
   */
  private void reconnectConnection() {
    MdLog.logInfo(LOG, new StringBuilder("reconnect with sessionId: ").append(sessionId).toString());
    this.close(true);
    // Try to reconnect with same sessionId
    MdMessage msg = ConnectionController.reEstablishConnection(sessionId, true);
    if (msg == null) {
      // copy the state of the new session into this one
      IseriesSession session = ConnectionController.getISeriesSession(sessionId);
      try {
        // copyProperties moves each public bean property of the new session, such as the AS400
        // object, both exchange queues and the job values. The drop-down cache has no public
        // getter and stays with this instance.
        BeanUtils.copyProperties(this, session);
        // The message queue has no bean accessors, so it is taken over directly.
        messageQueue = session.messageQueue;
        // Restores this session's own id after the bulk copy.
        setSessionId(sessionId);
        MdLog.logInfo(LOG, "copied all the properties from new session to this");
      } catch (IllegalAccessException e1) {
        MdLog.logError(LOG, e1);
      } catch (InvocationTargetException e1) {
        MdLog.logError(LOG, e1);
      }
    }
  }

  /**
   * Drains the message queue without blocking for long. Each read waits at most one second, every
   * trimmed entry longer than two characters is collected, and a timeout or a shorter entry ends
   * the drain. A toolbox error adds the marker EXCEPTION and stops, so callers get the entries
   * read so far plus that marker. Holding the messageQueue lock keeps two callers from splitting
   * the entries between them.
   */
  @Override
  public Vector<String> checkMiddleware() {
    boolean moreData;
    DataQueueEntry responseEntry;
    String queueData;
    Vector<String> stringVectorResponses = new Vector<String>();

    synchronized (messageQueue) {
      moreData = true;
      queueData = "";
      while (moreData) {
        try {
          responseEntry = messageQueue.read(1);
          if (responseEntry == null) {
            moreData = false;
          } else {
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
    }
    return stringVectorResponses;
  }

  /**
   * Asks on the UI thread whether to cancel after an unanswered wait and returns true when the
   * user answers yes. syncExec blocks the calling thread until the dialog closes, so the answer is
   * in g_cancelConnection when it is returned.
   */
  private boolean showExitMessage() {
    Display.getDefault().syncExec(new Runnable() {
      @Override
      public void run() {
        if (MessageDialog.openQuestion(Display.getDefault().getActiveShell(), "IBM i connection issue",
            new StringBuilder("There was no response from the server for ").append(READ_INTERVAL_30).append(" seconds. Do you wish to cancel the connection?").toString())) {
          g_cancelConnection = true;
        } else {
          g_cancelConnection = false;
        }
      }
    });
    return g_cancelConnection;
  }

  /**
   * Writes BYTE_E as a single entry to the request queue, then, when asked, disconnects every
   * toolbox service of the AS400 object. Each step logs and swallows its own exception, so a
   * failed write does not prevent the disconnect.
   */
  @Override
  public void close(boolean doDisconnectAllServices) {
    MdLog.logInfo(LOG, new StringBuilder("Pre: IBM i Session: ").append(this.getSessionId()).append(" closing!").toString());
    try {
      MdLog.logInfo(LOG, new StringBuilder("Pre: this.clientRequestQueue.write('E'): ").append(this.getSessionId()).toString());
      clientRequestQueue.write(BYTE_E);
    } catch (Exception e) {
      MdLog.logError(LOG, e);
    }
    MdLog.logInfo(LOG, new StringBuilder("Post: this.clientRequestQueue.write('E'): ").append(this.getSessionId()).toString());

    // reconnectConnection passes true. With false, only the queue entry is written and the AS400
    // object stays connected.
    if (doDisconnectAllServices) {
      try {
        MdLog.logInfo(LOG, new StringBuilder("Pre: as400.disconnectAllServices()").append(this.getSessionId()).toString());
        as400.disconnectAllServices();
      } catch (Exception e) {
        MdLog.logError(LOG, e);
      }
      MdLog.logInfo(LOG, new StringBuilder("Post: as400.disconnectAllServices()").append(this.getSessionId()).toString());
    }
    MdLog.logInfo(LOG, new StringBuilder("Post: IBM i Session: ").append(this.getSessionId()).append(" closed!").toString());
  }

  /**
   * Requests drop-down list data for one field from the host and stores it in the cache through
   * setDdl. Every path returns null, so callers read the result from the cache. A MESSAGELIST
   * reply is logged as errors and nothing is cached. A DROPDOWNLIST reply is used when present;
   * otherwise a TABLE reply with an item list is used.
   */
  private SelectItemData createDdl(String fieldName, Field field) {
    SelectItemData selectItemData = null;
    String view;

    Container container = new Container();
    container.setType("GLOBAL");
    container.getFields().add(FIELD_LANGID);

    // Fields listed in CUSTOM_FILTER_FIELD_ID ask for a table with GETTABLE instead of a plain
    // list with GETDDLIST.
    if (CUSTOM_FILTER_FIELD_ID.contains(fieldName)) {
      container.getFields().add(new Field("FUNCTION", "GETTABLE"));
    } else {
      container.getFields().add(new Field("FUNCTION", "GETDDLIST"));
    }

    // Custom fields send *DDLEDIT or *DDLVIEW depending on whether they can be edited, name the
    // list in ACTION, and add SCREEN when the field has one. Other fields send their own name as
    // the request code.
    if (field != null && field.isCustom()) {
      if (field.canEdit()) {
        container.getFields().add(new Field("REQUESTCODE", "*DDLEDIT"));
      } else {
        container.getFields().add(new Field("REQUESTCODE", "*DDLVIEW"));
      }
      if (fieldName.equals("FCVAL")) {
        // Get User DDList
        container.add(new Field("ACTION", field.getId2()));
      } else {
        container.add(new Field("ACTION", fieldName));
      }
      if (field.getScreen() != null) {
        container.add(new Field("SCREEN", field.getScreen()));
      }
    } else {
      container.getFields().add(new Field("REQUESTCODE", fieldName));
    }

    Operation requestOperation = new Operation();
    requestOperation.getContainers().add(container);
    // The last argument is the field name plus an underscore, for example STATUS_ for field
    // STATUS.
    Operation responseOperation = ConnectionController.runMiddleware(new DummyObject(getSessionId()), Operation.class, requestOperation, new StringBuilder(String.valueOf(fieldName))
        .append("_").toString());

    // Any MESSAGELIST container marks an error reply. Each item is logged with an exception naming
    // the DDL, and no cache entry is written, so the next getDdl asks the host again.
    container = responseOperation.getContainer("MESSAGELIST");
    if (container != null) {
      List<Item> items = container.getArray().getArrayItems();
      for (Item item : items) {
        MdLog.logError(LOG, new StringBuilder("GETDDLIST Error: ").append(item.getValue()).toString(), new Exception(new StringBuilder("DDL ").append(fieldName).toString()));
      }
      return null;
    }

    // Standard Resources for Java (String DDLs)
    container = responseOperation.getContainer("DROPDOWNLIST");
    List<String> ddlStringValues = new ArrayList<String>();
    List<String> ddlCodes = new ArrayList<String>();
    HashMap<String, SelectItem> selectItems = new HashMap<String, SelectItem>();

    int count = 0;
    if (container != null) {
      view = container.getArray().getView();
      List<Item> items = container.getArray().getArrayItems();
      String[] ddlValues = new String[items.size()];

      // Items are keyed by code in selectItems, while ddlValues, ddlStringValues and ddlCodes keep
      // the reply order, so index i in each describes the same item. A repeated code keeps only
      // its last SelectItem in the map but appears twice in the lists.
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
      selectItemData.setWithCustomValue(Boolean.parseBoolean(container.getArray().getCustomValue()));
      selectItemData.setSelectItems(selectItems);
      selectItemData.setDdlStringValues(ddlStringValues);
      selectItemData.setDdlValues(ddlValues);
      selectItemData.setDdlCodes(ddlCodes);

      // Custom FCVAL lists are cached under the field's second id; all others are cached under the
      // field name.
      if (field != null && field.isCustom()) {
        if (fieldName.equals("FCVAL")) {
          // Get User DDList
          setDdl(field.getId2(), selectItemData);
          return null;
        }
        setDdl(fieldName, selectItemData);
        return null;
      }
      setDdl(fieldName, selectItemData);

      return null;
    }

    // Special Tableresources (View: 3 Values)
    container = responseOperation.getContainer("TABLE");
    if (container != null && container.getArray().getArrayItems() != null) {
      view = container.getArray().getView();
      List<Item> items = container.getArray().getArrayItems();
      String[] ddlValues = new String[items.size()];

      for (Item item : items) {
        // Items with an empty value are skipped, and key1 serves as the code of each item that is
        // kept.
        if (!item.getValue().equals("")) {
          SelectItem selectItem = new SelectItem();
          selectItem.setCode(item.getKey1());
          selectItem.setValue(item.getValue());
          // The description joins value, key2, key1 and key3 with semicolons; value Open, key2 A,
          // key1 O and key3 X give Open;A;O;X.
          String description = new StringBuilder(String.valueOf(item.getValue())).append(";").append(item.getKey2()).append(";").append(item.getKey1()).append(";").append(item.getKey3()).toString();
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
      selectItemData.setWithCustomValue(Boolean.parseBoolean(container.getArray().getCustomValue()));
      selectItemData.setSelectItems(selectItems);
      selectItemData.setDdlStringValues(ddlStringValues);
      selectItemData.setDdlValues(ddlValues);
      selectItemData.setDdlCodes(ddlCodes);
      setDdl(fieldName, selectItemData);
      return null;
    }

    return null;
  }

  /**
   * Returns cached list data for the field, fetching it first when nothing or an empty code list
   * is cached. createDdl returns null, so the result always comes from the cache lookups below,
   * and custom FCVAL fields read the entry stored under their second id. The result is null when
   * the host sent no usable list.
   */
  @Override
  public SelectItemData getDdl(Field field) {
    SelectItemData sid = null;
    sid = getDdls().get(field.getId());
    if (sid == null || sid.getDdlCodes().isEmpty()) {
      sid = createDdl(field.getId(), field);
      if (sid != null) {
        return sid;
      }
    }
    if (field.isCustom() && field.getId().equals("FCVAL")) {
      // Get User DDList
      return getDdls().get(field.getId2());
    }
    return getDdls().get(field.getId());
  }

  /**
   * Lookup by name alone for callers without a Field. It fetches when nothing or an empty code
   * list is cached and returns null when the host supplied no list.
   */
  @Override
  public SelectItemData getDdl(String fieldName, boolean fix) {
    SelectItemData sid = getDdls().get(fieldName);
    if (sid == null || sid.getDdlCodes().isEmpty()) {
      createDdl(fieldName, null);
    }
    return getDdls().get(fieldName);
  }

  /**
   * Drops the cached list so that the next getDdl fetches it again from the host.
   */
  @Override
  public void removeDdl(String fieldName, boolean fix) {
    if (ddls != null) {
      ddls.remove(fieldName);
    }
  }

  /**
   * Creates the cache on first use, so lookups never see a null map.
   */
  private HashMap<String, SelectItemData> getDdls() {
    if (ddls == null) {
      ddls = new HashMap<String, SelectItemData>();
    }
    return ddls;
  }

  /**
   * Stores or replaces the list under the given key, creating the cache on first use.
   */
  public void setDdl(String fieldName, SelectItemData selectItemData) {
    if (ddls == null) {
      ddls = new HashMap<String, SelectItemData>();
    }
    ddls.put(fieldName, selectItemData);
  }

  /**
   * The public getter and setter pairs below are the bean properties that BeanUtils.copyProperties
   * moves from a replacement session in reconnectConnection.
   */
  @Override
  public AS400 getAs400() {
    return as400;
  }

  public void setAs400(AS400 as400) {
    this.as400 = as400;
  }

  public DataQueue getClientRequestQueue() {
    return clientRequestQueue;
  }

  public void setClientRequestQueue(DataQueue clientRequestQueue) {
    this.clientRequestQueue = clientRequestQueue;
  }

  public DataQueue getServerResponseQueue() {
    return serverResponseQueue;
  }

  public void setServerResponseQueue(DataQueue serverResponseQueue) {
    this.serverResponseQueue = serverResponseQueue;
  }

  public String getJobName() {
    return jobName;
  }

  public void setJobName(String jobName) {
    this.jobName = jobName;
  }

  public String getJobUser() {
    return jobUser;
  }

  public void setJobUser(String jobUser) {
    this.jobUser = jobUser;
  }

  public String getJobNumber() {
    return jobNumber;
  }

  public void setJobNumber(String jobNumber) {
    this.jobNumber = jobNumber;
  }

  public boolean isXaAllowed() {
    return xaAllowed;
  }

  public void setXaAllowed(boolean xaAllowed) {
    this.xaAllowed = xaAllowed;
  }

  public boolean isMdcmsAllowed() {
    return mdcmsAllowed;
  }

  public void setMdcmsAllowed(boolean mdcmsAllowed) {
    this.mdcmsAllowed = mdcmsAllowed;
  }

  public void setServer(String server) {
    this.server = server;
  }

  @Override
  public String getServer() {
    return server;
  }

  public String getBuildDate() {
    return buildDate;
  }

  public void setBuildDate(String buildDate) {
    this.buildDate = buildDate;
  }

  @Override
  public String getDateFormat() {
    return dateFormat;
  }

  public void setDateFormat(String dateFormat) {
    this.dateFormat = dateFormat;
  }

  @Override
  public String getTimeSeparator() {
    return timeSeparator;
  }

  public void setTimeSeparator(String timeSeparator) {
    this.timeSeparator = timeSeparator;
  }

  @Override
  public Integer getSessionId() {
    return sessionId;
  }

  @Override
  public void setSessionId(Integer sessionId) {
    this.sessionId = sessionId;
  }

  /**
   * Logs the toolbox connection settings and socket options at debug level. Getters that may
   * contact the host are each wrapped separately, so one failure is logged and the remaining
   * values are still written.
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

    // The is...Set entries show whether each socket option was set explicitly on the toolbox
    // object.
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
}
