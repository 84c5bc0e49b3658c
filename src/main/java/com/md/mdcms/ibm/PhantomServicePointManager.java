/*
 * Adds an IBM i debug service entry point for the program chosen in an MDCMS model object, and
 * checks whether an identical entry point is already listed. setDebugEntryPoint opens the entry
 * point table view, builds a PhantomServiceEntryPointInfo from the object's session repository and
 * field values, and passes it to setEntryPoint. setEntryPoint asks the IDEAL plugin's service
 * entry point manager to set the entry point and shows the manager's message in a dialog.
 * debugPointAlreadyExists builds the same info and compares it with the entries held by the open
 * view. The only shared state is the static logger.
 */
package com.md.mdcms.ibm;

import com.ibm.etools.iseries.debug.internal.sep.PhantomServiceEntryPoint;
import com.ibm.etools.iseries.debug.internal.sep.PhantomServiceEntryPointInfo;
import com.ibm.etools.iseries.debug.internal.ui.AS400DebugUIResources;
import com.ibm.etools.iseries.debug.internal.ui.dialogs.IDEALMessageDialog;
import com.ibm.etools.iseries.debug.internal.ui.sep.PhantomDebugTarget;
import com.ibm.etools.iseries.debug.internal.ui.sep.PhantomServiceEntryPointListManager;
import com.ibm.etools.iseries.debug.internal.ui.sep.PhantomServiceEntryPointTableView;
import com.ibm.etools.iseries.subsystems.qsys.api.IBMiConnection;
import com.ibm.etools.systems.as400.debug.launchconfig.IDEALPlugin;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.ViewController;
import com.md.mdcms.dialogs.MdMessageDialog;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Repository;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.rse.ui.RSEUIPlugin;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public class PhantomServicePointManager implements MdConstants {

  /**
   * Static logger shared by every instance; all logging goes through MdLog with this logger.
   */
  private static Logger LOG = LogManager.getLogger(PhantomServicePointManager.class);

  public PhantomServicePointManager() {
  }

  /**
   * The view is shown before the entry point is set, so the table is open to display it. A
   * PartInitException is only logged and adding still goes ahead. The outcome is reported only in
   * the debug log.
   */
  public void setDebugEntryPoint(IModel currentSelectedObject) {

    try {
      ViewController.getPage().showView("com.ibm.etools.systems.as400.debug.ui.sbreak.view.PhantomServiceEntryPointTableView");
    } catch (PartInitException e) {
      MdLog.logError(LOG, e);
    }

    PhantomServiceEntryPointInfo psepi = createPhantomServiceEntryPointInfo(currentSelectedObject);
    PhantomServiceEntryPoint sep = setEntryPoint(psepi);

    StringBuffer sb = new StringBuffer();
    if (sep != null) {
      sb.append("===>>> serviceEntryPoint added");
      sb.append("\n");
      sb.append("ID                : " + sep.getID());
      sb.append("\n");
      sb.append("hostName          : " + sep.getHostName());
      sb.append("\n");
      sb.append("setterUserProfile :  " + sep.getSetterUserProfile());
      sb.append("\n");
      sb.append("programDestination: " + sep.getProgramDestination());
      sb.append("\n");
      sb.append("programName       : " + sep.getProgramName());
      sb.append("\n");
      sb.append("programType       : " + sep.getProgramType());
      sb.append("\n");
      sb.append("moduleName        : " + sep.getModuleName());
      sb.append("\n");
      sb.append("procedureName     : " + sep.getProcedureName());
      sb.append("\n");
      sb.append("connectionName    : " + sep.getConnectionName());
      sb.append("\n");
      sb.append("hitterUserProfile : " + sep.getHitterUserProfile());
      sb.append("\n");
      sb.append("===>>> serviceEntryPoint added");
    } else {
      // This text is logged whenever setEntryPoint returns null, which also covers the case where
      // no connection was available.
      sb.append("===>>> serviceEntryPoint not added -> already existing");
    }
    MdLog.logDebug(LOG, sb.toString());
  }

  private PhantomServiceEntryPointInfo createPhantomServiceEntryPointInfo(IModel currentSelectedObject) {

    // The session id selects the Repository. Its host names the IBM i connection, and its user id
    // becomes both the setter and the hitter profile.
    Integer sessionId = currentSelectedObject.getSessionId();
    Repository repository = ConnectionController.getRepository(sessionId);
    String hostName = repository.getHost();
    String setterUserProfile = repository.getUserId();
    // Library, program name and type are read from the selected object's USRLIB, USROBJ and USRTYP
    // fields.
    String programDestination = currentSelectedObject.getFieldValue("USRLIB");
    String programName = currentSelectedObject.getFieldValue("USROBJ");
    String programType = currentSelectedObject.getFieldValue("USRTYP");
    // Module and procedure are fixed to *ALL. phantomServiceEntryPointsEquals compares these too,
    // so only listed entries that also carry *ALL count as duplicates.
    String moduleName = "*ALL";
    String procedureName = "*ALL";
    String hitterUserProfile = setterUserProfile;

    MdLog.logDebug(LOG, "get IBMiConnection");
    IBMiConnection iBMiConnection = IBMHelper.getConnection(hostName, true);
    PhantomServiceEntryPointInfo psepi = new PhantomServiceEntryPointInfo();
    // The IBMiConnection is wrapped in the plugin's UI connection. setEntryPoint tests this value
    // for null to decide whether it can proceed at all.
    psepi.setConnection(IDEALPlugin.getDefault().getUIConnection(iBMiConnection));
    psepi.setHitterUserProfile(hitterUserProfile);
    psepi.setLibraryName(programDestination);
    psepi.setModuleName(moduleName);
    psepi.setProcedureName(procedureName);
    psepi.setProgramName(programName);
    psepi.setProgramType(programType);

    return psepi;
  }

  /**
   * Returns the entry point created by the manager, or null. Null comes back either when the
   * manager sets nothing or when the info has no connection; in the second case an error is logged
   * and an MdMessageDialog is raised.
   */
  private PhantomServiceEntryPoint setEntryPoint(PhantomServiceEntryPointInfo psepi) {

    if (psepi.getConnection() != null) {

      IBMiConnection iBMiConnection = psepi.getConnection().getIBMiConnection();
      String libName = psepi.getLibraryName();
      String pgmName = psepi.getProgramName();
      String pgmType = psepi.getProgramType();

      // On the first use of this library, program and type for the connection, the program time is
      // updated before the entry point is set.
      if (IDEALPlugin.getServiceEntryPointManager().isFirstTime(iBMiConnection, libName, pgmName, pgmType)) {
        IDEALPlugin.getServiceEntryPointManager().updateProgramTime(iBMiConnection, libName, pgmName, pgmType);
      }

      PhantomServiceEntryPoint sep = IDEALPlugin.getServiceEntryPointManager().setServiceEntryPoint(psepi);
      boolean setSucc = sep != null ? true : false;

      // Dialogs appear only when the manager holds a message for this connection. The dialog text
      // is always that message, and the branch below only chooses the dialog type.
      String currentMessage = IDEALPlugin.getServiceEntryPointManager().getCurrentMessage(iBMiConnection);
      if (currentMessage != null) {
        
        final PhantomDebugTarget thisTarget = IDEALPlugin.getServiceEntryPointManager().getPhantomDebugTarget(iBMiConnection);
        final String thisHostName = iBMiConnection.getHostName();
        final String thisUserProfile = IDEALPlugin.getDefault().getUIConnection(iBMiConnection).getUserID();
        
        // A failed attach takes precedence: it shows an error even when setSucc is true.
        boolean ifAttachFailed = thisTarget.ifAttachFailed();
        
        if (ifAttachFailed) {
          // attaching to the debug target failed
          Display.getDefault().syncExec(new IDEALMessageDialog(
            null, AS400DebugUIResources.RESID_INFO_MESSAGE_DIALOG_TITLE,
            currentMessage, MessageDialog.ERROR));
          // The Thread is used only as a Runnable. syncExec calls its run method on the display
          // thread and waits for it; no separate thread is started. The target is then told its
          // job status changed to 0 for this host and user profile.
          Display.getDefault().syncExec( new Thread() {
            @Override
            public void run() {
              thisTarget.phantomDebugTargetJobStatusChanged(0, thisHostName, thisUserProfile);
            };
          });          
        }
        else if (setSucc) {
          // entry point successfully added
          Display.getDefault().syncExec(new IDEALMessageDialog(
            null, AS400DebugUIResources.RESID_INFO_MESSAGE_DIALOG_TITLE,
            currentMessage, MessageDialog.INFORMATION));
        }
        else {
          // entry point not added -> already existing
          Display.getDefault().syncExec(new IDEALMessageDialog(
            null, AS400DebugUIResources.RESID_INFO_MESSAGE_DIALOG_TITLE,
            currentMessage, MessageDialog.ERROR));
        }
      }
      // Returned even if null; the caller turns null into its "not added" log text.
      return sep;
    }

    MdLog.logError(LOG, new UserException("no IBMiConnection available"));
    new MdMessageDialog(30, "No IBMiConnection available", "PhantomServiceEntryPoint can't be added.");

    return null;
  }

  /**
   * True only when a matching view is found, its viewer input is a
   * PhantomServiceEntryPointListManager and one listed entry equals the built info on all six
   * fields. Any exception, such as a failed cast, is logged and yields false.
   */
  public boolean debugPointAlreadyExists(IModel currentSelectedObject) {

    IViewPart viewPart = getPhantomServiceEntryPointView();
    if (viewPart != null) {
      try {
        PhantomServiceEntryPointTableView serviceEntryPointTableView = ((PhantomServiceEntryPointTableView) viewPart);
        Object viewerInput = serviceEntryPointTableView.getViewer().getInput();
        PhantomServiceEntryPointListManager serviceEntryPointListManager = (PhantomServiceEntryPointListManager) viewerInput;

        PhantomServiceEntryPointInfo psepi = createPhantomServiceEntryPointInfo(currentSelectedObject);
        // The candidates are narrowed by the UI connection's host name and connection name before
        // the field-by-field comparison.
        List<PhantomServiceEntryPoint> foundServiceEntryPoints = serviceEntryPointListManager.findServiceEntryPoints(psepi.getConnection().getHostName(), psepi.getConnection().getConnectionName());

        if (foundServiceEntryPoints != null) {
          for (PhantomServiceEntryPoint psep : foundServiceEntryPoints) {
            if (phantomServiceEntryPointsEquals(psepi, psep)) {
              return true;
            }
          }
        }
      } catch (Exception e) {
        MdLog.logError(LOG, e);
      }
    }
    return false;
  }

  /**
   * The info's library name is compared with the entry's program destination, and the other fields
   * pair by name. equals is called on the info's values, so a null there throws, which
   * debugPointAlreadyExists catches and turns into false.
   */
  private boolean phantomServiceEntryPointsEquals(PhantomServiceEntryPointInfo psepi, PhantomServiceEntryPoint psep) {

    if (psepi.getHitterUserProfile().equals(psep.getHitterUserProfile())
        && psepi.getLibraryName().equals(psep.getProgramDestination())
        && psepi.getProgramName().equals(psep.getProgramName())
        && psepi.getProgramType().equals(psep.getProgramType())
        && psepi.getModuleName().equals(psep.getModuleName())
        && psepi.getProcedureName().equals(psep.getProcedureName())) {
      return true;
    }
    return false;
  }

  /**
   * Returns the first view reference on the active page whose id is either the entry point table
   * view or the RSE system view. getView(false) does not restore the part, so an unrestored view
   * gives null, just as no match does.
   */
  private IViewPart getPhantomServiceEntryPointView() {

    IWorkbenchPage page = RSEUIPlugin.getActiveWorkbenchWindow().getActivePage();
    IViewReference[] viewRefs = page.getViewReferences();

    IViewPart viewPart = null;
    if (viewRefs != null) {

      for (IViewReference iViewReference : viewRefs) {
        if (iViewReference.getId().equals("com.ibm.etools.systems.as400.debug.ui.sbreak.view.PhantomServiceEntryPointTableView")
          || iViewReference.getId().equals("org.eclipse.rse.ui.view.systemView")) {
          viewPart = iViewReference.getView(false);
          break;
        }
      }
    }
    return viewPart;
  }
}
