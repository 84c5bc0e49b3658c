/*
 * Abstract base for the repository tree views: it builds the actions that open table views of
 * repository-level data, files actions under short command codes, and reacts to a clicked tree
 * node. makeActions creates six actions, each of which turns the current selection into a
 * repository or node before calling prepareAndOpenTableView. prepareAndOpenTreeView loads list
 * data on a background job and opens the view on the display thread afterwards. processObjects
 * opens an editor for a Repository or ObjectType node and passes any other node to the normal
 * left-click handling. The view id given to the constructor is kept in shared state and used when
 * an open fails.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.FileSourceController;
import com.md.mdcms.controller.ListDataControllerNew;
import com.md.mdcms.controller.RepositoryController;
import com.md.mdcms.controller.ViewController;
import com.md.mdcms.model.Application;
import com.md.mdcms.model.AttributeCommand;
import com.md.mdcms.model.AttributePipeline;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Level;
import com.md.mdcms.model.ObjectAttribute;
import com.md.mdcms.model.ObjectType;
import com.md.mdcms.model.OptionListItem;
import com.md.mdcms.model.Repository;
import com.md.mdcms.model.ReusableObjectCommand;
import com.md.mdcms.model.ReusableObjectScript;
import com.md.mdcms.model.TreeObject;
import com.md.mdcms.views.model.MdRepositoryTreeViewer2;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;

public abstract class MdRepositoryBaseView extends MdView {

	private static Logger LOG = LogManager.getLogger(MdRepositoryBaseView.class);

	/**
	 * Of these action fields, only actionApplications, actionLevels, actionObjectAttributes,
	 * actionAttributeCommand, actionAttributePipeline, actionReusableObjectCommand and
	 * actionReusableObjectScript are assigned in this class's makeActions.
	 */
	protected Action actionObjects;
	protected Action actionProjects;
	protected Action actionTasks;
	protected Action actionRFPs;
	protected Action actionRFPSends;
	protected Action actionInstallationHistory;
	protected Action actionRFPSendHistory;
	protected Action actionRFPReceive;
	protected Action actionRFPReceiveHistory;
	protected Action actionSourceImportDefinitions;
	protected Action actionImportLocalObjects;

	protected Action actionApplicationHierarchy;
	protected Action actionApplications;
	protected Action actionLevels;
	protected Action actionObjectAttributes;
	protected Action actionMdXrefObjects;
	protected Action actionMdXrefSource;
	protected Action actionProcedures;
	protected Action actionIFS;
	protected Action actionFieldSearch;
	protected Action actionDistributionQueues;

	protected Action actionAttributeCommand;
	protected Action actionAttributePipeline;
	protected Action actionAttributeScripts;
	protected Action actionReusableObjectCommand;
	protected Action actionReusableObjectScript;

	protected Action actionOS400Location;
	protected Action actionOS400LocationGroup;

	protected Action actionFTPServers;
	protected Action actionPipelineServer;
	protected Action actionSVNRepositories;

	protected Action actionGITCredentials;
	protected Action actionGITRepositories;

	protected Action actionFileExtension;
	protected Action actionTaskTypes;
	protected Action actionProjectTypes;
	protected Action actionProjectPhases;
	protected Action actionScripts;
	protected Action actionSystemISettings;
	protected Action actionEmailBodies;
	protected Action actionRemoteServerScriptRequests;
	protected Action actionServices;
	protected Action actionMdWorkflow;
	protected Action actionUserGroupTypes;
	protected Action actionUserGroups;
	protected Action actionAcceptanceGroupTypesPerLevel;
	protected Action actionProjectTaskStatusCode;
	protected Action actionProjectTaskStatusBoundaries;
	protected Action actionProjectTaskStatusTriggers;
	protected Action actionCustomFields;
	protected Action actionLockedObjects;

	protected Action actionChangePassword;
	protected Action actionSetPassword;

	protected Action actionDisconnect;
	protected Action actionConnect;
	protected Action actionResetConnection;
	protected Action actionSessionSpoolfiles;
	protected Action actionViewedReportOutput;
	protected Action actionIgnores;

	protected Action actionStartMessageListener;
	protected Action actionStopMessageListener;

	protected Action actionPreferences;
	protected Action actionCloseEditors;
	protected Action actionErrorLog;
	protected Action actionMessageView;
	protected Action actionExportRepositories;
	protected Action actionImportRepositories;
	protected Action actionDeleteXmlFiles;
	protected Action actionDeleteScreenshots;
	protected Action actionAdd;
	protected Action actionAddRSE;
	protected Action actionCopy;
	protected Action actionDelete;
	protected Action actionCleanFunctions;

	protected Action actionTestError;
	protected Action actionSVNTests;
	protected Action actionCompareTest;
	protected Action actionOwnerDrawViewExample;
	protected Action actionProgressMonitorExample;
	protected Action actionDisconnectAll;
	protected Action actionAS400ErrorListViewExample;
	protected Action actionAttachmentDialog;
	protected Action actionFileExplorer;
	protected Action actionZestViewerTest;
	protected Action actionDraw2Test;
	protected Action actionDraw2Test2;
	protected Action actionFlowchartView;
	protected Action actionDraw2TestImage;
	protected Action actionShowAllViews;
	protected Action actionShowExtensions;

	protected ISelectionChangedListener selectionChangedListener;

	protected IModel dropTarget;
	/**
	 * processObjects gives focus back to this viewer's control after handling a click; a null
	 * viewer is tolerated and focus is simply not moved.
	 */
	protected MdRepositoryTreeViewer2 repositoryTreeViewer;

	/**
	 * The id is stored in shared view state rather than a local field, and prepareAndOpenTreeView
	 * reports a failed view open against it.
	 */
	public MdRepositoryBaseView(String viewId) {
		g_currentViewId = viewId;
	}

	@Override
	protected void fillActions() {
		// The superclass fills the list first, so its entries are in place before the codes below
		// are added.
		super.fillActions();

		g_actionlist.put("ADD", actionAdd);
		// The ADDRSE code gets an entry only when the plugin flag is set; without the flag that
		// code is not registered at all.
		if (MdPlugin.USE_EXISTING_REMOTE_SERVER_CONNECTION) {
			g_actionlist.put("ADDRSE", actionAddRSE);
		}

		g_actionlist.put("COPYRepository", actionCopy);
		g_actionlist.put("DELETERepository", actionDelete);

		g_actionlist.put("OBJLST", actionObjects);
		g_actionlist.put("OBJHLST", actionObjectHistory);
		g_actionlist.put("PROJLST", actionProjects);
		g_actionlist.put("TASKLST", actionTasks);
		g_actionlist.put("RFPLST", actionRFPs);
		g_actionlist.put("SNDRLST", actionRFPSends);
		g_actionlist.put("HSTLST", actionInstallationHistory);
		g_actionlist.put("SNDHLST", actionRFPSendHistory);
		g_actionlist.put("RCVRLST", actionRFPReceive);
		g_actionlist.put("RCVHLST", actionRFPReceiveHistory);
		g_actionlist.put("SIDLST", actionSourceImportDefinitions);
		g_actionlist.put("IMPOBJ", actionImportLocalObjects);
		g_actionlist.put("OBJSLST", actionMdXrefObjects);
		g_actionlist.put("SRCSLST", actionMdXrefSource);
		g_actionlist.put("OBJPLST", actionProcedures);
		g_actionlist.put("IFSDLST", actionIFS);
		g_actionlist.put("EXTREF", actionExternalReference);
		g_actionlist.put("FLDSLST", actionFieldSearch);

		g_actionlist.put("APPTREE", actionApplicationHierarchy);
		g_actionlist.put("APPLST", actionApplications);
		g_actionlist.put("LVLLST", actionLevels);
		g_actionlist.put("ATRLST", actionObjectAttributes);
		g_actionlist.put("CMDALST", actionAttributeCommand);
		g_actionlist.put("PIPELST", actionAttributePipeline);
		g_actionlist.put("RCMDLST", actionReusableObjectCommand);
		g_actionlist.put("RSCRLST", actionReusableObjectScript);
		g_actionlist.put("SVCLLST", actionServices);
		g_actionlist.put("SCRALST", actionScripts);
		g_actionlist.put("SYSDET", actionSystemISettings);

		g_actionlist.put("DSTQLST", actionDistributionQueues);
		g_actionlist.put("SYNCLST", actionOS400Location);
		g_actionlist.put("LGRPLST", actionOS400LocationGroup);
		g_actionlist.put("RSRVLST", actionFTPServers);
		g_actionlist.put("PSRVLST", actionPipelineServer);
		g_actionlist.put("SVNLST", actionSVNRepositories);
		g_actionlist.put("GITCLST", actionGITCredentials);
		g_actionlist.put("GITLST", actionGITRepositories);
		g_actionlist.put("EXTSET", actionExternalReferenceLevel);
		g_actionlist.put("CILST", actionContinuousIntegrationSettings);
		g_actionlist.put("GWHDLST", actionGitWebhookDelivery);
		g_actionlist.put("ERFELST", actionFileExtension);
		g_actionlist.put("MBDYLST", actionEmailBodies);
		g_actionlist.put("SCRPLST", actionRemoteServerScriptRequests);
		g_actionlist.put("TSKTLST", actionTaskTypes);
		g_actionlist.put("PRJTLST", actionProjectTypes);
		g_actionlist.put("PHASLST", actionProjectPhases);
		g_actionlist.put("GRPTLST", actionUserGroupTypes);
		g_actionlist.put("UGRPLST", actionUserGroups);
		g_actionlist.put("AGTLLST", actionAcceptanceGroupTypesPerLevel);
		g_actionlist.put("TSTSLST", actionProjectTaskStatusCode);
		g_actionlist.put("STSBLST", actionProjectTaskStatusBoundaries);
		g_actionlist.put("STSTLST", actionProjectTaskStatusTriggers);
		g_actionlist.put("TFLDLST", actionCustomFields);

		g_actionlist.put("WFLWDET", actionMdWorkflow);

		g_actionlist.put("CHANGE", actionChangePassword);
		g_actionlist.put("SETPW", actionSetPassword);

		g_actionlist.put("LOCKEDOS", actionLockedObjects);

		g_actionlist.put("PREFS", actionPreferences);
		g_actionlist.put("CLOSEEDIT", actionCloseEditors);
		g_actionlist.put("RPTOLST", actionViewedReportOutput);
		g_actionlist.put("SPLFLST", actionSessionSpoolfiles);
		g_actionlist.put("MSGVIEW", actionMessageView);
		g_actionlist.put("ERRVIEW", actionErrorLog);
		g_actionlist.put("DELXML", actionDeleteXmlFiles);

		g_actionlist.put("DISCONNECT", actionDisconnect);
		g_actionlist.put("CONNECT", actionConnect);
		g_actionlist.put("RESETCONN", actionResetConnection);

		g_actionlist.put("ATRSCR", actionAttributeScripts);
	}

	@Override
	protected void makeActions() {
		// Superclass actions are created before the repository-specific ones are assigned below.
		super.makeActions();

		// Unlike the other actions here, this one passes the view id from getId() as the action
		// name, and resolves the selection through getSelectedObject instead of inline.
		actionApplications = new Action() {
			public void run() {
				prepareAndOpenTableView(Application.class, "com.md.mdcms.views.MdApplicationView", getId(), getSelectedObject());
			}
		};

		actionLevels = new Action() {
			public void run() {
				ITreeObject selectedObject = null;

				// A selected option-list item is replaced by the repository it belongs to, so the
				// level view is opened for a repository rather than a menu entry; any other
				// selection, including null, since instanceof is false for null, is passed on
				// unchanged.
				if (g_currentSelectedObject instanceof OptionListItem) {
					selectedObject = RepositoryController.findRepository(g_currentSelectedObject);
				} else {
					selectedObject = g_currentSelectedObject;
				}
				prepareAndOpenTableView(Level.class, "com.md.mdcms.views.MdLevelView", "actionLevels", selectedObject);
			}
		};

		// Resolves the selection the same way as actionLevels, then opens the object attribute
		// table view.
		actionObjectAttributes = new Action() {
			public void run() {
				ITreeObject selectedObject = null;
				if (g_currentSelectedObject instanceof OptionListItem) {
					selectedObject = RepositoryController.findRepository(g_currentSelectedObject);
				} else {
					selectedObject = g_currentSelectedObject;
				}
				prepareAndOpenTableView(ObjectAttribute.class, "com.md.mdcms.views.MdObjectAttributeView", "actionObjectAttributes", selectedObject);
			}
		};

		// Same selection resolution, opening the attribute command table view.
		actionAttributeCommand = new Action() {
			public void run() {
				ITreeObject selectedObject = null;
				if (g_currentSelectedObject instanceof OptionListItem) {
					selectedObject = RepositoryController.findRepository(g_currentSelectedObject);
				} else {
					selectedObject = g_currentSelectedObject;
				}
				prepareAndOpenTableView(AttributeCommand.class, "com.md.mdcms.views.MdAttributeCommandView", "actionAttributeCommand", selectedObject);
			}
		};
		// Same selection resolution, opening the attribute pipeline table view.
		actionAttributePipeline = new Action() {
			public void run() {
				ITreeObject selectedObject = null;
				if (g_currentSelectedObject instanceof OptionListItem) {
					selectedObject = RepositoryController.findRepository(g_currentSelectedObject);
				} else {
					selectedObject = g_currentSelectedObject;
				}
				prepareAndOpenTableView(AttributePipeline.class, "com.md.mdcms.views.MdAttributePipelineView", "actionAttributePipeline", selectedObject);
			}
		};
		// Same selection resolution, opening the reusable object command table view.
		actionReusableObjectCommand = new Action() {
			public void run() {
				ITreeObject selectedObject = null;
				if (g_currentSelectedObject instanceof OptionListItem) {
					selectedObject = RepositoryController.findRepository(g_currentSelectedObject);
				} else {
					selectedObject = g_currentSelectedObject;
				}
				prepareAndOpenTableView(ReusableObjectCommand.class, "com.md.mdcms.views.MdReusableObjectCommandView", "actionReusableObjectCommand", selectedObject);
			}
		};
		// Same selection resolution, opening the reusable object script table view.
		actionReusableObjectScript = new Action() {
			public void run() {
				ITreeObject selectedObject = null;
				if (g_currentSelectedObject instanceof OptionListItem) {
					selectedObject = RepositoryController.findRepository(g_currentSelectedObject);
				} else {
					selectedObject = g_currentSelectedObject;
				}
				prepareAndOpenTableView(ReusableObjectScript.class, "com.md.mdcms.views.MdReusableObjectScriptView", "actionReusableObjectScript", selectedObject);
			}
		};
	}

	/**
	 * Returns the owning repository when the current selection is an OptionListItem; otherwise it
	 * returns the selection itself, which may be null.
	 */
	protected ITreeObject getSelectedObject() {
		if (g_currentSelectedObject instanceof OptionListItem) {
			return RepositoryController.findRepository(g_currentSelectedObject);
		} else {
			return g_currentSelectedObject;
		}
	}

	/**
	 * Loading runs on an Eclipse Job so the UI thread is not blocked, and only the view opening is
	 * sent back to the display thread, because SWT widgets may only be touched there. The method
	 * returns as soon as the job is scheduled, before any data is loaded.
	 */
	@Override
	public void prepareAndOpenTreeView(Class<?> objectClass, String listViewId, String actionName, IModel selectedObject) {
		final String listViewName = MdUtil.getViewName(listViewId);
		Job listJob = new Job("Opening " + listViewName + " - load and open in progress") {
			// Held as a field of the job so the anonymous Runnable below can read the loaded
			// result after run has assigned it.
			IModel listObject = null;

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// The total work is UNKNOWN, so the progress display is indeterminate and the
				// single worked(1) call below only signals activity.
				monitor.beginTask("Load data and open view", IProgressMonitor.UNKNOWN);
				listObject = ListDataControllerNew.getInitialTreeLoad(selectedObject, objectClass, false, monitor, listViewId, false);
				// The Runnable is queued only when data was loaded; a null result opens no view.
				if (listObject != null) {
					monitor.subTask("Opening " + listViewName + " - in progress - please wait");
					monitor.worked(1);
					// asyncExec queues the open and returns at once, so the job finishes and
					// reports OK before the view actually appears.
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							try {
								// The view is opened with the loaded object and that object's
								// extended secondary id.
								ViewController.openView(listViewId, listObject.getSecondaryIdExtended(), listObject);
							} catch (final PartInitException e) {
								// A failed open is reported against the view id stored by the
								// constructor and the action name the caller passed in.
								showErrorForAction(g_currentViewId, actionName, e);
							}
						}
					});
				} else {
					// A null result becomes CANCEL_STATUS only if the user cancelled; a null
					// result without cancellation falls through and still returns OK_STATUS.
					if (monitor.isCanceled()) {
						monitor.done();
						return Status.CANCEL_STATUS;
					}
				}
				monitor.done();
				return Status.OK_STATUS;

			}
		};
		// Marking the job as user-initiated makes Eclipse show its progress to the user rather
		// than running it silently in the background.
		listJob.setUser(true);
		listJob.schedule();
	}

	/**
	 * selectedObject must not be null, because its toString is written to the status line before
	 * any type check. Any earlier error message is cleared first so it does not linger over the
	 * new selection.
	 */
	protected void processObjects(IModel selectedObject) throws InstantiationException, IllegalAccessException {
		getViewSite().getActionBars().getStatusLineManager().setErrorMessage(null);
		getViewSite().getActionBars().getStatusLineManager().setMessage(selectedObject.toString());

		// For a Repository, the edit works on a new Repository built from the selected one's field
		// list, so the tree node itself is not changed. The copy relabels the password field, sets
		// password_registered to "true", keeps the original as its trigger object and names the
		// repository tree view as its list view.
		if ((selectedObject instanceof Repository) || (selectedObject instanceof ObjectType)) {
			if (selectedObject instanceof Repository) {
				Repository editRepository = new Repository(selectedObject.getFieldList());
				editRepository.getFieldsField("password").setLabel("Set New Password");
				editRepository.setFieldValue("password_registered", "true");
				editRepository.setTriggerObject(selectedObject);
				editRepository.setListView("com.md.mdcms.views.MdRepositoryTreeView", null);

				FileSourceController.openSpecial(editRepository);
			} else if (selectedObject instanceof ObjectType) {
				selectedObject.setFields(((ObjectType) selectedObject).getAsFields());
				selectedObject.setTriggerObject(selectedObject);
				selectedObject.setListView("com.md.mdcms.views.MdRepositoryTreeView", null);

				FileSourceController.openSpecial(selectedObject);
			}
		} else {
			// Every node type other than Repository and ObjectType goes through the normal
			// left-click handling.
			processNormalLeftMouseClick(selectedObject);
		}

		// Focus returns to the tree after the editor or handler has run, so keyboard navigation
		// stays in the tree.
		if (repositoryTreeViewer != null) {
			repositoryTreeViewer.getControl().setFocus();
		}
	}

	/**
	 * Only delegates to the superclass; no cleanup of its own happens here.
	 */
	@Override
	public void dispose() {
		super.dispose();
	}

	/**
	 * Reads the shared hidden root that holds the top-level tree nodes; the setter accepts only a
	 * TreeObject, while this getter returns the wider ITreeObject type.
	 */
	public ITreeObject getInvisibleRoot() {
		return g_invisibleRoot;
	}

	public void setInvisibleRoot(TreeObject invisibleRoot) {
		g_invisibleRoot = invisibleRoot;
	}

}
