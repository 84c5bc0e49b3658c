/*
 * Builds the shared JFace Actions that list and tree views derived from this class use on their
 * selected rows. Each action reads the selection through inherited helpers such as
 * getSelectedObjectInView and getSelectedMdObjectsAsModels. It then either copies that selection
 * into a model work object and hands it to a controller or dialog, or opens another view seeded
 * with it. The batch actions (delete, RFP assign and remove, project assign and remove) walk the
 * selection in steps of the KEYMAX value that MdStore looks up for the model's function. For each
 * step they loop on the controller's control value (DONE, GRID, ERROR) until it is done or the
 * user cancels. After a batch finishes, row removal or refresh is posted to the UI thread with
 * Display.asyncExec so it runs after the action returns.
 */
package com.md.mdcms.views;
import com.md.mdcms.MdFileUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.CodeReviewOverrideController;
import com.md.mdcms.controller.CompareController;
import com.md.mdcms.controller.CreateObjectController;
import com.md.mdcms.controller.DeleteController;
import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.controller.FileController;
import com.md.mdcms.controller.FileSourceController;
import com.md.mdcms.controller.ImportFromRemoteServerController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.ObjectCommitController;
import com.md.mdcms.controller.ObjectController;
import com.md.mdcms.controller.ObjectRequestController;
import com.md.mdcms.controller.ProjectController;
import com.md.mdcms.controller.RFPController;
import com.md.mdcms.controller.RequestArchiveObjectsController;
import com.md.mdcms.controller.RequestObjectsController;
import com.md.mdcms.controller.RequestSourceController;
import com.md.mdcms.controller.ViewController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.dialogs.ArchiveFileGetDialog;
import com.md.mdcms.dialogs.BoundILEObjectDialog;
import com.md.mdcms.dialogs.DeleteObjectRequestDialog;
import com.md.mdcms.dialogs.ProjectAssignDialog;
import com.md.mdcms.dialogs.ProjectRemoveDialog;
import com.md.mdcms.dialogs.RFPAssignDialog;
import com.md.mdcms.dialogs.RFPRemoveDialog;
import com.md.mdcms.dialogs.RequestLinkedObjectDialog;
import com.md.mdcms.dialogs.RequestRelatedObjectsDialog;
import com.md.mdcms.dialogs.VersionConflictStatusDialog;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.ArchiveFileGet;
import com.md.mdcms.model.AttributeCommand;
import com.md.mdcms.model.AttributePipeline;
import com.md.mdcms.model.AttributeScript;
import com.md.mdcms.model.BoundILEObject;
import com.md.mdcms.model.CodeReviewOverride;
import com.md.mdcms.model.CodeReviewResults;
import com.md.mdcms.model.CompileLog;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IFSFileObject;
import com.md.mdcms.model.IH;
import com.md.mdcms.model.IHObject;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Level;
import com.md.mdcms.model.Links;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.MdObject;
import com.md.mdcms.model.MdxrefObject;
import com.md.mdcms.model.ObjectAttribute;
import com.md.mdcms.model.ObjectCommand;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.Project;
import com.md.mdcms.model.ProjectAssign;
import com.md.mdcms.model.ProjectRemove;
import com.md.mdcms.model.RFP;
import com.md.mdcms.model.RFPAssign;
import com.md.mdcms.model.RFPRemove;
import com.md.mdcms.model.RFPSend;
import com.md.mdcms.model.RapidCopyStatus;
import com.md.mdcms.model.RequestLinkedObject;
import com.md.mdcms.model.RequestRelatedObject;
import com.md.mdcms.model.RestObject;
import com.md.mdcms.model.TraceRequest;
import com.md.mdcms.model.VersionConflictStatus;
import com.md.mdcms.views.compare.CompareInput2Way;
import com.md.mdcms.views.compare.ICompareItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareUI;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;

/**
 * Abstract base for list views; makeActions fills its Action fields once, and subclasses reach the
 * protected ones while the private ones are used only by code here.
 */
public abstract class MdBasicListView extends MdView {

	/**
	 * LOG4J Logger
	 */
	protected static Logger LOG = LogManager.getLogger(MdBasicListView.class);

	/** Job that expands all nodes */
	protected Job jobExpandAll = null;
	
	/** Actions */
	private Action actionBoundILEObjects;
	/**
	 * Opens a RequestRelatedObjectsDialog over the related-object list loaded for the single
	 * selected row.
	 */
	private Action actionRequestRelatedObjects;
	/**
	 * Opens a RequestLinkedObjectDialog unless the loaded linked-object list already reports DONE.
	 */
	private Action actionRequestLinkedObjects;

	/**
	 * Requests the selected objects, routing IFS file selections to the remote import controller
	 * and all others to RequestObjectsController.
	 */
	protected Action actionRequestObjects;

	/**
	 * Requests source for the selection, with the same IFS and non-IFS split as
	 * actionRequestObjects.
	 */
	protected Action actionRequestSource;

	protected Action actionRequestArchivedSource;

	protected Action actionRenameObject;

	protected Action actionDeleteObject;

	/**
	 * Opens the level table view for the selected tree object.
	 */
	private Action actionLevels;

	private Action actionObjectAttributes;

	private Action actionAttributeCommand;

	protected Action actionAttributePipeline;

	protected Action actionAttributeScripts;

	protected Action actionInstallationHistory;

	/**
	 * Commits g_selectedObjectsInView through ObjectCommitController.
	 */
	private Action actionCommit;

	protected Action actionView;
	protected Action actionEdit;

	protected Action actionGetArchivedSource;

	protected Action actionViewCmt;

	protected Action actionViewCurrentSource;

	private Action actionCompareWithCommitted;

	protected Action actionCompare;

	protected Action actionCompare1;

	protected Action actionCompareWithCurrent;

	protected Action actionRestClient;

	protected Action actionRestService;

	protected Action actionSpoolfile;

	protected Action actionCreateObject;

	private Action actionShowCompileLog;

	private Action actionTraceRequest;

	protected Action actionSaveReleaseLock;

	protected Action actionReleaseLock;

	protected Action actionLockObjectReq;

	protected Action actionUnlockObjectReq;

	/**
	 * Assigns the selected objects to an RFP in KEYMAX-sized batches, reusing the RFP entered in
	 * the first dialog for later batches.
	 */
	private Action actionRFPAssign;

	protected Action actionRFPRemove;

	protected Action actionRFPList;

	private Action actionRFPSendList;

	private Action actionRFPOpen;

	private Action actionRFPOpenSubmit;

	protected Action actionObjectCommand;
	
	protected Action actionRapidStatus;
	
	protected Action actionObjectScript;

	protected Action actionProjectAssign;

	protected Action actionProjectRemove;
	
	protected Action actionVersionConflictStatus;
	
	protected Action actionLinkslist;
	
	protected Action actionXREF;
	
	protected Action actionCodeReviewResults;
	
	protected Action actionOverride;

	/**
	 * Created only when a tree viewer exists at makeActions time; otherwise this field and
	 * actionExpandAll stay null.
	 */
	protected Action actionCollapseAll;
	
	protected Action actionExpandAll;

	/**
	 * Action creation
	 */
	@Override
	protected void makeActions() {
		// The inherited, global, frame-load and transformation actions are created before the
		// actions below.
		super.makeActions();
		this.makeGlobalActions();
		this.makeFrameLoadAction();
		this.makeTransformationActions();

		// g_treeViewer is checked here, at creation time, and again inside run, because the viewer
		// may be gone by the time the action fires.
		if (g_treeViewer != null) {
			this.actionCollapseAll = new Action() {
				@Override
				public void run() {
					try {
						if (g_treeViewer != null) {
							// Each expanded element's stored expand state is cleared both in
							// ListDataController and on the tree object, so the stored state
							// matches the viewer after collapseAll. The cast assumes every element
							// is an ITreeObject; any other type throws a ClassCastException, which
							// is caught below and reported.
							Object[] expandedObjects = g_treeViewer.getExpandedElements();
							for (Object expandedObject : expandedObjects) {
								ITreeObject expandedTreeObject = (ITreeObject) expandedObject;
								ListDataController.setExpandState(expandedTreeObject, false);
								expandedTreeObject.setExpanded(false);
							}
							g_treeViewer.collapseAll();
							// Column widths are refit after collapsing, because the visible rows
							// have changed.
							MdUtil.resizeTreeColumns(g_treeViewer);
						}
					} catch (Exception e) {
						// Failures are reported with the current view id and the action's id.
						showErrorForAction(g_currentViewId, actionCollapseAll.getId(), e);
					}
				}
			};
			this.actionCollapseAll.setText("Collapse all");
			this.actionCollapseAll.setToolTipText("Collapse all");
			this.actionCollapseAll.setImageDescriptor(MdPlugin.getImageDescriptor("icons/collapse_all.gif"));

			this.actionExpandAll = new Action() {
				@Override
				public void run() {
					try {
						if (g_treeViewer != null) {
							// Get root selection and expand from here
							ITreeObject treeObject = (ITreeObject) g_viewObject;
							// jobExpandAll starts as null, so prepareJobExpandAll must build it
							// from the view's root object g_viewObject before schedule is called.
							// schedule only queues the Eclipse Job, so expansion happens after run
							// returns.
							prepareJobExpandAll(treeObject);
							jobExpandAll.schedule();
						}
					} catch (Exception e) {
						showErrorForAction(g_currentViewId, actionExpandAll.getId(), e);
					}
				}
			};
			this.actionExpandAll.setText("Expand all");
			this.actionExpandAll.setToolTipText("Expand all");
			this.actionExpandAll.setImageDescriptor(MdPlugin.getImageDescriptor("icons/expand_all.gif"));
		}

		this.actionRenameObject = new Action() {
			@Override
			public void run() {
				try {
					ITreeObject currentObject = (ITreeObject) getSelectedObjectInView();
					if (currentObject != null) {
						// rename returns true when the user cancelled, so only a completed rename
						// refreshes the row.
						boolean canceled = new ObjectController().rename(g_parent.getShell(), currentObject);
						if (!canceled) {
							doRowRefresh();
						}
					}
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionRenameObject, e);
				}
			}
		};

		this.actionRequestObjects = new Action() {
			@Override
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					if (selectedObject != null) {
						// The branch is chosen by the type of the single selected object alone, so
						// a mixed selection follows whichever branch that object's type selects.
						// IFS selections pass plain Objects and that object's session id, while
						// other selections pass IModel lists.
						if (selectedObject instanceof IFSFileObject) {
							List<Object> selectedObjects = getSelectedObjectsAsObjectsInView();
							new ImportFromRemoteServerController().controlObjectRequests("IFSOBJ", selectedObjects, selectedObject.getSessionId(), false);
						} else {
							List<IModel> selectedObjects = getSelectedObjectsInView();
							new RequestObjectsController().controlObjectRequests("OBJECTS", selectedObjects);
						}
					}
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionRequestObjects.getId(), e);
				}
			}
		};

		this.actionRequestSource = new Action() {
			@Override
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					if (selectedObject != null) {
						if (selectedObject instanceof IFSFileObject) {
							List<Object> selectedObjects = getSelectedObjectsAsObjectsInView();
							// Same split as actionRequestObjects, with IFSSRC and SOURCE as the
							// request codes and two false flags for the source controller.
							new ImportFromRemoteServerController().controlObjectRequests("IFSSRC", selectedObjects, selectedObject.getSessionId(), false);
						} else {
							List<IModel> selectedObjects = getSelectedObjectsInView();
							new RequestSourceController().controlObjectRequests("SOURCE", selectedObjects, false, false);
						}
					}
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionRequestSource.getId(), e);
				}
			}
		};

		this.actionObjectCommand = new Action() {
			@Override
			public void run() {
				// This action has no try block, so any exception from the cast or the field lookup
				// propagates out of run.
				ITreeObject selectedObject = (ITreeObject) getSelectedObjectInView();
				String mdintsValue = selectedObject.getFieldValue("MDINTS");
				// REQTYP is written onto the selected object itself before the view opens. An
				// MDINTS of exactly "05" gives H, while any other value, including null or "5",
				// gives O.
				if (mdintsValue != null && mdintsValue.equals("05")) {
					selectedObject.putField(new Field("REQTYP", "H"));
				} else {
					selectedObject.putField(new Field("REQTYP", "O"));
				}
				// prepareAndOpenTableView takes the row model class, the target view id, an action
				// name and the source object to seed the new view.
				prepareAndOpenTableView(ObjectCommand.class, "com.md.mdcms.views.MdObjectCommandView", "actionObjectCommand", selectedObject);
			}
		};

		this.actionLevels = new Action() {
			@Override
			public void run() {
				ITreeObject selectedObject = (ITreeObject) getSelectedObjectInView();
				// Opens the level view seeded with the selected tree object; there is no error
				// handling here, unlike actionObjectAttributes.
				prepareAndOpenTableView(Level.class, "com.md.mdcms.views.MdLevelView", "actionLevels", selectedObject);
			}
		};

		this.actionObjectAttributes = new Action() {
			@Override
			public void run() {
				try {
					ITreeObject selectedObject = (ITreeObject) getSelectedObjectInView();
					prepareAndOpenTableView(ObjectAttribute.class, "com.md.mdcms.views.MdObjectAttributeView", "actionObjectAttributes", selectedObject);
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionObjectAttributes, e);
				}
			}
		};

		this.actionAttributeCommand = new Action() {
			@Override
			public void run() {
				ITreeObject selectedObject = (ITreeObject) getSelectedObjectInView();
				prepareAndOpenTableView(AttributeCommand.class, "com.md.mdcms.views.MdAttributeCommandView", "actionAttributeCommand", selectedObject);
			}
		};

		this.actionAttributePipeline = new Action() {
			@Override
			public void run() {
				IModel selectedObject = getSelectedObjectInView();
				prepareAndOpenTableView(AttributePipeline.class, "com.md.mdcms.views.MdAttributePipelineView", "actionAttributePipeline", selectedObject);
			}
		};

		this.actionAttributeScripts = new Action() {
			@Override
			public void run() {
				ITreeObject selectedObject = (ITreeObject) getSelectedObjectInView();
				prepareAndOpenTableView(AttributeScript.class, "com.md.mdcms.views.MdAttributeScriptView", "actionAttributeScripts", selectedObject);
			}
		};

		this.actionRFPSendList = new Action() {
			@Override
			public void run() {
				// openTreeViewAction is given no selected object, so this view opens independently
				// of the current selection.
				openTreeViewAction(RFPSend.class, "com.md.mdcms.views.MdRFPSendView", "actionRFPSendList");
			}
		};

		this.actionInstallationHistory = new Action() {
			@Override
			public void run() {
				// Like the RFP send list, the installation history view is opened without passing
				// the selection.
				openTreeViewAction(IH.class, "com.md.mdcms.views.MdInstallationHistoryView", "actionInstallationHistory");
			}
		};

		this.actionXREF = new Action() {
			@Override
			public void run() {
				IModel selectedObject = getSelectedObjectInView();
				// get USROBJ field value from field MDOBJN field value for subsequent retrieval
				selectedObject.putField(new Field("USROBJ", selectedObject.getFieldValue("MDOBJN")));

				// Unlike the other openers, this passes the action's own id as the action name
				// rather than a literal string.
				prepareAndOpenTreeView(MdxrefObject.class, "com.md.mdcms.views.MdXrefObjectView", getId(), selectedObject);
			}
		};

		this.actionCodeReviewResults = new Action() {
			@Override
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					prepareAndOpenTableView(CodeReviewResults.class, "com.md.mdcms.views.MdCodeReviewResultsView", "actionCodeReviewResults", selectedObject);					
				} catch (Exception e) {
					// Errors here are reported under this class name rather than the current view
					// id.
					showErrorForAction(MdBasicListView.class.getName(), actionCodeReviewResults.getId(), e);
				}				
			}
		};

		this.actionLinkslist = new Action() {
			@Override
			public void run() {
				IModel currentSelection = getSelectedObjectInView();
				prepareAndOpenTableView(Links.class,
						"com.md.mdcms.views.MdLinklistView",
						"actionLinkslist", currentSelection);
			}
		};

		this.actionOverride = new Action() {
			@Override
			public void run() {
				try {
					List<IModel> selectedObjects = getSelectedObjectsInView();
					// The parent work object takes its session from the view's root object rather
					// than from any selected row.
					IModel workObject = MdUtil.createWorkObject(CodeReviewOverride.class.getSimpleName());
					workObject.setSessionId(g_viewObject.getSessionId());
					List<IModel> objectList = new ArrayList<IModel>();
					for (IModel selobj : selectedObjects) {
						// In the old RFP validity check view, each selected row first receives the
						// MDRFP value of the view's root object.
						if (g_currentViewId.equals("com.md.mdcms.views.MdRFPValidityCheckViewOld")) {
							selobj.setFieldValue("MDRFP", g_viewObject.getFieldValue("MDRFP"));	
						}
						// In the code review results view, rows whose OVERRIDE field is not set
						// are skipped, so 3 selected rows with 1 flagged give a list of one. In
						// other views, every selected row is kept.
						if (g_currentViewId.equals("com.md.mdcms.views.MdCodeReviewResultsView")) {
							if (!selobj.isFieldValue("OVERRIDE")) {
								continue;
							}
						}
						// GTTYPE is written onto the selected row itself before it is wrapped as a
						// CodeReviewOverride work object.
						selobj.setFieldValue("GTTYPE", "C");
						objectList.add(MdUtil.createWorkObject(selobj, CodeReviewOverride.class));
					}

					// The collected list, which may be empty, becomes the parent's list, and
					// process receives it in one call before the whole view is refreshed.
					workObject.setList(objectList);

					CodeReviewOverrideController.process(workObject);
					refresh();
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionOverride, e);
				}
			}
		};
		
		this.actionDeleteObject = new Action() {
			@Override
			public void run() {
				try {
					MdLog.logInfo(this.getClass().getName() + ":actionDeleteObject called");
					// A null result means there is nothing to delete, and the action does nothing.
					List<IModel> totalSelectedObjects = getSelectedMdObjectsAsModels();
					if (totalSelectedObjects != null) {
						boolean doRefresh = true;
						IModel modelObject;

						// The KEYMAX for the first object's delete function sets the batch step
						// for the whole selection, even if other selected objects differ.
						IModel obj = (IModel) totalSelectedObjects.get(0);
						int keymax = MdStore.getKEYMAXFor(obj.getDELETE_FUNCTION());
						boolean cancel = false;

						int totalCounter = 0;
						while ((totalCounter < totalSelectedObjects.size()) && !cancel) {
							// Each outer pass starts at index totalCounter and advances by keymax.
							// For example, 25 objects with keymax 10 give passes starting at 0, 10
							// and 20, and the loop ends when the counter reaches 30.
							modelObject = DeleteController.preDeleteObjects(totalSelectedObjects, totalCounter, keymax);
							String control = modelObject.getControlFieldValue();
							boolean nok = true;
							// This loop repeats for the current batch until the control value is
							// DONE, the user cancels the grid dialog, or any other control value
							// stops the deletion like a cancel. A dialog confirmed with
							// button 0 sends the grid back through postDeleteObjects, and the new
							// control value decides whether to loop again.
							while (nok) {
								if (control.equals("DONE")) {
									nok = false;
									continue;
								} else if (control.equals("GRID")) {
									// Only the MDDELS and MDDELO columns are shown in the
									// confirmation grid built from the controller's response.
									List<String> fieldsAsVisible = Arrays.asList(new String[] {"MDDELS", "MDDELO"});
									IModel listModel = ListDataController.createListObject(modelObject, MdObject.class, modelObject.getDELETE_FUNCTION(), fieldsAsVisible);
									modelObject = listModel;
									DeleteObjectRequestDialog dialog = new DeleteObjectRequestDialog(g_parent.getShell(), modelObject, totalSelectedObjects.size());
									// Button 0 confirms the grid, which postDeleteObjects then
									// sends back for the same start index; any other button
									// cancels the remaining batches.
									if (dialog.open() == 0) {
										modelObject.getList();
										modelObject = DeleteController.postDeleteObjects(modelObject, totalCounter);
										control = modelObject.getControlFieldValue();
									} else {
										nok = false;
										// Cancelling during the first batch skips the refresh
										// below. Cancelling in a later batch leaves doRefresh
										// true, so the refresh still runs for the full selection
										// list.
										if (totalCounter == 0) {
											doRefresh = false;
										}
										cancel = true;
									}
								} else {
									nok = false;
									if (totalCounter == 0) {
										doRefresh = false;
									}
									cancel = true;
								}
							}
							// The step is the same keymax, whatever the batch ended with.
							totalCounter = totalCounter + keymax;
						}

						if (doRefresh) {
							// Close editors of the deleted objects and remove them from the view
							Display.getCurrent().asyncExec(new Runnable() {
								@Override
								public void run() {
									FileSourceController.closeEditorsFor(totalSelectedObjects);
									removeObjectsFromView(totalSelectedObjects);
									// In the old RFP validity check view, the view is also
									// refreshed by id after the rows are removed.
									if (g_currentViewId.equals("com.md.mdcms.views.MdRFPValidityCheckViewOld")) {
										refreshView("com.md.mdcms.views.MdRFPValidityCheckViewOld");
									}
								}
							});
						}
					}
				} catch (UserException ue) {
					// Only these three checked exception types are caught and shown in an error
					// dialog; any other exception propagates out of run.
					MessageDialog.openError(g_parent.getShell(), "Problem", "Problem deleting objects: " + ue.getMessage());
					MdLog.logError(LOG, ue);
				} catch (IllegalAccessException iae) {
					MessageDialog.openError(g_parent.getShell(), "Problem", "Problem deleting objects: " + iae.getMessage());
					MdLog.logError(LOG, iae);
				} catch (InstantiationException ie) {
					MessageDialog.openError(g_parent.getShell(), "Problem", "Problem deleting objects: " + ie.getMessage());
					MdLog.logError(LOG, ie);
				}
			}
		};

		this.actionRequestArchivedSource = new Action() {
			@Override
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					// The selected row is wrapped in an ArchiveFileGet whose file information is
					// fetched with the REQ code. The single work object is then passed to the
					// archive request controller with request code A.
					IModel workObject = new ArchiveFileGet();
					workObject.setModel(selectedObject);
					Operation operation = FileController.getFileInformation(workObject, "REQ");
					workObject.setResponseOperation(operation);
					new RequestArchiveObjectsController().controlObjectRequests("A", Arrays.asList(new IModel[] {workObject}));
				} catch (Exception e) {
					showErrorForAction(MdBasicListView.class.getName(), actionRequestArchivedSource.getId(), e);
				}
			}
		};

		this.actionGetArchivedSource = new Action() {
			@Override
			public void run() {
				try {
					MdLog.logDebug(LOG, "========================= START GET ARCHIVED SOURCE START =============================");
					IModel selectedObject = getSelectedObjectInView();
					IModel workObject = new ArchiveFileGet();
					workObject.setModel(selectedObject);
					// Unlike actionRequestArchivedSource, the file information is fetched with a
					// null operation code.
					Operation operation = FileController.getFileInformation(workObject, null);
					workObject.setResponseOperation(operation);
					boolean ok = false;

					// The dialog repeats until saving reports DONE or the user cancels. Each
					// confirmed attempt that is not DONE attaches the error to the work object and
					// shows the dialog again.
					while (!ok) {
						ArchiveFileGetDialog dialog = new ArchiveFileGetDialog(MdUtil.getShellWithLocation(), workObject);
						if (dialog.open() == 0) {
							// Save the file information and keep the dialog position
							FileController.saveFileInformation(workObject);
							workObject.setObjectStore(dialog.getDialogPoint());	
							if (workObject.isFieldValue("DONE")) {
								ok = true;
							} else {
								workObject.attachError();
							}
						} else {
							ok = true;
						}
					}
					MdLog.logDebug(LOG, "========================= END GET ARCHIVED SOURCE END ================================");
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionGetArchivedSource.getId(), e);
				}
			}
		};

		this.actionViewCurrentSource = new Action() {
			@Override
			public void run() {
				try {
					MdLog.logDebug(LOG, "========================= START GET CURRENT SOURCE START =============================");
					IModel selectedObject = getSelectedObjectInView();
					// The selection is copied into a fresh MdObject and passed to the sourceAction
					// overload that takes an explicit model; actionView and actionEdit use the
					// two-flag overload.
					IModel workObject = new MdObject();
					workObject.setModel(selectedObject);
					sourceAction(workObject, false, false);
					MdLog.logDebug(LOG, "========================= END GET CURRENT SOURCE END =============================");
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionViewCurrentSource.getId(), e);
				}
			}
		};

		this.actionView = new Action() {
			@Override
			public void run() {
				try {
					MdLog.logDebug(LOG, "========================= START VIEW OBJECT START =============================");
					// The second flag is false for view and true in actionEdit below; the shared
					// first flag is false in both.
					sourceAction(false, false);
				} catch (Exception e) {
					showErrorForAction(MdBasicListView.class.getName(), actionView.getId(), e);
				}
			}
		};

		this.actionEdit = new Action() {
			@Override
			public void run() {
				try {
					MdLog.logDebug(LOG, "========================= START EDIT OBJECT START =============================");
					sourceAction(false, true);
				} catch (Exception e) {
					showErrorForAction(MdBasicListView.class.getName(), actionEdit.getId(), e);
				}
			}
		};

		this.actionViewCmt = new Action() {
			@Override
			public void run() {
				try {
					openCmtSourceAction();
				} catch (Exception e) {
					showErrorForAction(MdBasicListView.class.getName(), actionViewCmt.getId(), e);
				}
			}
		};

		this.actionSaveReleaseLock = new Action() {
			@Override
			public void run() {
				try {
					// Inside the anonymous Action, this is the Action, so the enclosing view is
					// reached through MdBasicListView.this.
					MdBasicListView.this.saveReleaseLock();
				} catch (Exception e) {
					showErrorForAction(MdBasicListView.class.getName(), actionSaveReleaseLock.getId(), e);
				}
			}
		};
		this.actionSaveReleaseLock.setText("Save and release lock");
		this.actionSaveReleaseLock.setToolTipText("Save and release lock");
		this.actionSaveReleaseLock.setImageDescriptor(MdPlugin.getImageDescriptor("icons/save_rel_lock.gif"));

		this.actionReleaseLock = new Action() {
			@Override
			public void run() {
				try {
					MdBasicListView.this.releaseLock();
				} catch (Exception e) {
					showErrorForAction(MdBasicListView.class.getName(), actionReleaseLock.getId(), e);
				}
			}
		};
		this.actionReleaseLock.setText("Release lock");
		this.actionReleaseLock.setToolTipText("Release lock");
		this.actionReleaseLock.setImageDescriptor(MdPlugin.getImageDescriptor("icons/release_lock.gif"));

		this.actionCommit = new Action() {
			@Override
			public void run() {
				try {
					// The commit reads the selection and target view straight from the
					// g_selectedObjectsInView and g_viewToPass fields rather than through the
					// selection helpers.
					new ObjectCommitController(g_selectedObjectsInView, g_viewToPass, false, "").commit();
				} catch (Exception e) {
					showErrorForAction(MdBasicListView.class.getName(), actionCommit.getId(), e);
				}
			}
		};

		this.actionSpoolfile = new Action() {
			@Override
			public void run() {
				try {
					List<IModel> selectedObjects = getSelectedObjectsInView();
					// One spool file is shown per selected object, in selection order; an
					// exception stops the loop at that object.
					for (IModel modelObject : selectedObjects) {
						MdUtil.showSpoolfile(modelObject);
					}
				} catch (Exception e) {
					showErrorForAction(MdBasicListView.class.getName(), actionSpoolfile.getId(), e);
				}
			}
		};

		this.actionCreateObject = new Action() {
			@Override
			public void run() {
				try {
					CreateObjectController createObjectController = new CreateObjectController();
					createObjectController.process(getSelectedObjectsInView(), g_currentViewId);
				} catch (Exception e) {
					showErrorForAction(MdBasicListView.class.getName(), actionCreateObject.getId(), e);
				}
			}
		};

		this.actionLockObjectReq = new Action() {
			@Override
			public void run() {
				try {
					// The lock and unlock actions make the same controller call and differ only in
					// the Action instance passed as the last argument; its id and definition id
					// are logged first.
					MdLog.logDebug(LOG, "action.id: " + this.getId());
					MdLog.logDebug(LOG, "action.function: " + this.getActionDefinitionId());

					ObjectRequestController objectRequestController = new ObjectRequestController();
					objectRequestController.process(g_viewObject, getSelectedObjectsInView(), g_currentViewId, this);
				} catch (Exception e) {
					showErrorForAction(MdBasicListView.class.getName(), actionLockObjectReq.getId(), e);
				}
			}
		};

		this.actionUnlockObjectReq = new Action() {
			@Override
			public void run() {
				try {
					MdLog.logDebug(LOG, "action.id: " + this.getId());
					MdLog.logDebug(LOG, "action.function: " + this.getActionDefinitionId());

					ObjectRequestController objectRequestController = new ObjectRequestController();
					objectRequestController.process(g_viewObject, getSelectedObjectsInView(), g_currentViewId, this);
				} catch (Exception e) {
					showErrorForAction(MdBasicListView.class.getName(), actionUnlockObjectReq.getId(), e);
				}
			}
		};

		this.actionShowCompileLog = new Action() {
			@Override
			public void run() {
				try {
					IModel currentSelection = getSelectedObjectInView();
					CompileLog obj = new CompileLog();
					obj.setModel(currentSelection);
					// The compile log list is loaded for the selected row and opened in its view
					// under the list object's extended secondary id, so different selections can
					// open separate view instances.
					IModel listObject = ListDataController.loadBasicList(obj, CompileLog.class);
					ViewController.openView("com.md.mdcms.views.MdCompileLogView", listObject.getSecondaryIdExtended(), listObject);
				} catch (Exception e) {
					showErrorForAction(MdBasicListView.class.getName(), actionShowCompileLog.getId(), e);
				}
			}
		};

		this.actionTraceRequest = new Action() {
			@Override
			public void run() {
				try {
					IModel currentSelection = getSelectedObjectInView();
					TraceRequest workObject = new TraceRequest();
					workObject.setModel(currentSelection);
					IModel listObject = ListDataController.loadBasicList(workObject, TraceRequest.class);
					listObject.putFieldsFrom(((ITreeObject) currentSelection).getParent()); // Put fields from parent in result
					ViewController.openView("com.md.mdcms.views.MdTraceRequestView", listObject.getSecondaryIdExtended(), listObject);
				} catch (Exception e) {
					showErrorForAction(MdBasicListView.class.getName(), actionTraceRequest.getId(), e);
				}
			}
		};

		this.actionRFPAssign = new Action() {
			@Override
			public void run() {
				try {
					// A null result skips the action, and get(0) below relies on the list being
					// non-empty.
					List<IModel> totalSelectedObjects = getSelectedMdObjectsAsModels();
					if (totalSelectedObjects != null) {
						boolean doRefresh = true;
						IModel modelObject;	
						IModel firstSelectedObject = totalSelectedObjects.get(0);						

						IModel initialModelObject = new RFPAssign();
						initialModelObject.setModel(firstSelectedObject);
						initialModelObject.setList(null);
						initialModelObject.setSessionId(firstSelectedObject.getSessionId());
						// The initial model keeps only the listed fields copied from the first
						// selected object, with its list cleared and its session taken from that
						// object.
						initialModelObject.removeAllFieldsExcept("MDAGP;false",
								"MDLVL;false",
								"MDRFP;true",
								"MDPROJ;false",
								"MDTASK;false", 
								"MDSTSK;false", 
								"MDREQN;false");

						// The batch step comes from the KEYMAX of the RFPAssign detail function.
						int keymax = MdStore.getKEYMAXFor(initialModelObject.getDETAIL_FUNCTION());
						boolean cancel = false;
						// rfpToAssignTo and control persist across batches. Once a batch ends with
						// DONE, later batches skip the dialog and reuse the same RFP. For example,
						// with 25 objects and keymax 10, the user enters an RFP once at index 0,
						// and indexes 10 and 20 reuse it without a dialog.
						String rfpToAssignTo = "";
						String control = "";
						int totalCounter = 0;
						while ((totalCounter < totalSelectedObjects.size()) && !cancel) {
							modelObject = new RFPAssign();
							modelObject.setModel(initialModelObject);
							modelObject.setSessionId(initialModelObject.getSessionId());
							boolean nok = true;
							while (nok) {								
								if (!control.equals("DONE")) {
									RFPAssignDialog dialog = new RFPAssignDialog(g_parent.getShell(), modelObject, g_selectedObjectsInView.size());
									int buttonId = dialog.open();
									// Any RETRY request code is stripped from the model after each
									// dialog closes.
									MdUtil.removeRequestCode(modelObject, "RETRY");
									// Button 1 cancels; if that happens in the first batch, the
									// refresh is also skipped.
									if (buttonId == 1) {
										nok = false;
										if (totalCounter == 0) {
											doRefresh = false;
										}
										cancel = true;
										continue;
									} else {
										rfpToAssignTo = modelObject.getFieldValue("MDRFP");
									}
								} else {
									modelObject.setFieldValue("MDRFP", rfpToAssignTo);
								}

								if (!cancel) {
									RFPController controller = new RFPController();
									modelObject = controller.doAssign(modelObject, totalSelectedObjects, totalCounter, keymax);
									control = modelObject.getControlFieldValue();
									if (control.equals("DONE")) {
										nok = false;
										continue;
									} else if (control.equals("ERROR")) {
										Operation resOperation = modelObject.getResponseOperation();
										modelObject = new RFPAssign();
										modelObject.setModel(initialModelObject);
										modelObject.setSessionId(initialModelObject.getSessionId());
										modelObject.setOnlyResponseOperation(resOperation);
									} else if (control.equals("GRID")) {
										IModel listModel = ListDataController.createListObject(modelObject, RFPAssign.class);
										listModel.putFieldsFrom(firstSelectedObject); // Put some values from the first selected object in root model of list
										listModel.setFieldValue("MDRFP", listModel.getFieldValue("KRFP"));										
										modelObject = listModel;
									}
								}
							}
							totalCounter = totalCounter + keymax;
						}
						
						if (doRefresh) {
							// Force refresh of the view rows and attached editors
							Display.getCurrent().asyncExec(new Runnable() {
								@Override
								public void run() {
									// More than five selected rows trigger a full view refresh;
									// five or fewer refresh only the rows and their open editors.
									if (g_selectedObjectsInView != null && g_selectedObjectsInView.size() > 5) {
										refresh();	
									} else {
										doRowRefresh();
										doEditorRefresh(totalSelectedObjects);										
									}
								}
							});
						}
					}

				} catch (UserException ue) {
					// UserException gets the same reporting as any other exception.
					showErrorForAction(MdBasicListView.class.getName(), actionRFPAssign.getId(), ue);
				} catch (Exception e) {
					showErrorForAction(MdBasicListView.class.getName(), actionRFPAssign.getId(), e);
				}
			}
		};

		this.actionRFPRemove = new Action() {
			@Override
			public void run() {
				try {
					List<IModel> totalSelectedObjects = getSelectedMdObjectsAsModels();
					// The session comes from the single selected object. modelObject is carried
					// across calls, so a confirmed grid and each batch's result are fed into the
					// next doRemoveFrom call.
					RFPController controller = new RFPController();
					IModel modelObject = new RFPRemove();
					modelObject.setSessionId(getSelectedObjectInView().getSessionId());

					// The batch step uses the KEYMAX of the RFPRemove detail function.
					int keymax = MdStore.getKEYMAXFor(modelObject.getDETAIL_FUNCTION());
					boolean doRefresh = true;
					boolean cancel = false;
					String control = "";
					int totalCounter = 0;
					while ((totalCounter < totalSelectedObjects.size()) && !cancel) {
						boolean nok = true;
						while (nok) {
							modelObject = controller.doRemoveFrom(modelObject, totalSelectedObjects, totalCounter, keymax);
							control = modelObject.getControlFieldValue();
							if (control.equals("DONE")) {
								nok = false;
								continue;
							} else if (control.equals("GRID")) {
								IModel listModel = ListDataController.createListObject(modelObject, RFPRemove.class);
								modelObject = listModel;
								RFPRemoveDialog dialog = new RFPRemoveDialog(g_parent.getShell(), modelObject, g_selectedObjectsInView.size());

								int buttonId = dialog.open();
								// Button 1 cancels the remaining batches; any other button calls
								// doRemoveFrom again with the grid model.
								if (buttonId == 1) {
									nok = false;
									if (totalCounter == 0) {
										doRefresh = false;
									}
									cancel = true;
								}
							}
						}
						totalCounter = totalCounter + keymax;
					}

					if (doRefresh) {
						// Force refresh of the view rows and attached editors
						Display.getCurrent().asyncExec(new Runnable() {
							@Override
							public void run() {
								// In the RFP view the processed rows are removed outright; other
								// views use the same size rule as RFP assign.
								if (g_currentViewId.equals("com.md.mdcms.views.MdRFPView")) {
									removeObjectsFromView(totalSelectedObjects);	
								} else {
									if (g_selectedObjectsInView != null && g_selectedObjectsInView.size() > 5) {
										refresh();	
									} else {
										doRowRefresh();
										doEditorRefresh(totalSelectedObjects);										
									}
								}
							}
						});
					}					
				} catch (UserException ue) {
					showErrorForAction(g_currentViewId, actionRFPRemove.getId(), ue);
				}
			}
		};

		this.actionProjectAssign = new Action() {
			@Override
			public void run() {
				// With at least one md object selected, the action runs a batch project
				// assignment. Otherwise it runs a single add-project dialog for the one selected
				// row.
				if (getSelectedMdObjectsAsModels().size() > 0) {
					List<IModel> totalSelectedObjects = getSelectedMdObjectsAsModels();
					IModel selectedObject = getSelectedObjectInView();
					IModel modelObject;

					// Add project code first 
					IModel initProject = new Project();
					initProject.setSessionId(selectedObject.getSessionId());
					// The new project starts with MDREQN set to "0" and the selected row's
					// session.
					initProject.setFieldValue("MDREQN", "0");

					try {
						// addProject prepares the project model, and the AddModelDialog lets the
						// user enter it; only button 0 continues to the assignment batches.
						Project project = (Project) AddController.addProject((ITreeObject) initProject, null);
						project.setHasContentAssist(true);
						
						AddModelDialog dialog1 = new AddModelDialog(g_parent.getShell(), (IModel) project, "Add", false);
						if (dialog1.open() == 0) {
							ProjectController controller = new ProjectController();

							IModel initialObject = new ProjectAssign();
							initialObject.setModel(dialog1.getModel());

							int keymax = MdStore.getKEYMAXFor(initialObject.getDETAIL_FUNCTION());
							boolean doRefresh = true;
							boolean cancel = false;
							String control = "";
							int totalCounter = 0;
							int buttonId;
							// Each outer batch resets modelObject to initialObject, so a grid from
							// one batch does not carry into the next.
							modelObject = new ProjectAssign();
							while ((totalCounter < totalSelectedObjects.size()) && !cancel) {
								modelObject = initialObject;
								boolean nok = true;
								while (nok) {
									// Every batch starts again from initialObject. A grid the
									// user confirmed is passed back into the next doAssign call
									// of the same batch.
									modelObject = controller.doAssign(modelObject, getSelectedMdObjectsAsModels(), totalCounter, keymax);
									control = modelObject.getControlFieldValue();
									if (control.equals("DONE")) {
										nok = false;
										continue;
									} else if (control.equals("GRID")) {
										IModel listModel = ListDataController.createListObject(modelObject, ProjectAssign.class);
										modelObject = listModel;
										ProjectAssignDialog dialog = new ProjectAssignDialog(g_parent.getShell(), modelObject, getSelectedMdObjectsAsModels().size());

										buttonId = dialog.open();
										if (buttonId == 1) {
											nok = false;
											if (totalCounter == 0) {
												doRefresh = false;
											}
											cancel = true;
										}
									}
								}
								totalCounter = totalCounter + keymax;
							}

							if (doRefresh) {
								// Force refresh of the view rows and attached editors
								Display.getCurrent().asyncExec(new Runnable() {
									@Override
									public void run() {
										if (g_selectedObjectsInView != null && g_selectedObjectsInView.size() > 5) {
											refresh();	
										} else {
											doRowRefresh();
											doEditorRefresh(totalSelectedObjects);										
										}
									}
								});
							}
						} else {
							// Closing the first project dialog without confirming only shows an
							// information message, and nothing is assigned.
							MessageDialog.openInformation(g_parent.getShell(), "Process canceled", "Assign project process canceled.");
						}
					} catch (Exception e) {
						showErrorForAction(MdBasicListView.class.getName(), actionProjectAssign.getId(), e);
					}

				} else {

					try {
						// In this branch the dialog is opened with true, and rows and editors are
						// refreshed only when the dialog is confirmed, the project is ok and the
						// control value is DONE.
						IModel selectedObject = getSelectedObjectInView();						
						Project project = AddController.addProject(getSelectedObjectInView(), null);
						if (project.isOk()) {
							boolean done = false;
							project.setHasContentAssist(true);
							AddModelDialog amd = new AddModelDialog(g_parent.getShell(), (IModel) project, "Add", true);							
							if (amd.open() == 0) {								
								project = (Project) amd.getModel();
								String control = project.getControlFieldValue();
								if (project.isOk()) {
									if(control.equals("DONE")) {
										done = true;
									}
								}							
							}

							if (done) {
								doRowRefresh();
								doEditorRefresh(Arrays.asList(new IModel[] {selectedObject}));					
							}
						}
					} catch (Exception e) {
						showErrorForAction(MdBasicListView.class.getName(), actionProjectAssign.getId(), e);
					}

				}
			}
		};

		this.actionProjectRemove = new Action() {
			@Override
			public void run() {
				try {
					List<IModel> totalSelectedObjects = getSelectedMdObjectsAsModels();
					ProjectController controller = new ProjectController();
					IModel modelObject = null;
					IModel initialModel = new ProjectRemove();
					initialModel.setSessionId(getSelectedObjectInView().getSessionId());
					// The remove request is seeded with fields from the top-most convenient parent
					// of the selected tree object.
					initialModel.putFieldsFrom(MdUtil.getTopMostConvenientParent((ITreeObject) getSelectedObjectInView()));
					// The batch step uses the KEYMAX of the ProjectRemove detail function.
					int keymax = MdStore.getKEYMAXFor(initialModel.getDETAIL_FUNCTION());
					boolean doRefresh = true;
					boolean cancel = false;
					String control = "";
					int totalCounter = 0;
					modelObject = new ProjectRemove();
					while ((totalCounter < totalSelectedObjects.size()) && !cancel) {
						boolean nok = true;
						while (nok) {
							modelObject = controller.doRemoveFrom(initialModel, totalSelectedObjects, totalCounter, keymax);
							control = modelObject.getControlFieldValue();
							if (control.equals("DONE")) {
								nok = false;
								continue;
							} else if (control.equals("GRID")) {
								IModel listModel = ListDataController.createListObject(modelObject, ProjectRemove.class);
								modelObject = listModel;
								ProjectRemoveDialog dialog = new ProjectRemoveDialog(g_parent.getShell(), modelObject, g_selectedObjectsInView.size());

								int buttonId = dialog.open();
								if (buttonId == 1) {
									nok = false;
									if (totalCounter == 0) {
										doRefresh = false;
									}
									cancel = true;
								}
							}
						}
						totalCounter = totalCounter + keymax;
					}

					if (doRefresh) {
						// Remove the processed objects from the view
						Display.getCurrent().asyncExec(new Runnable() {
							@Override
							public void run() {
								// After removal, every selected object is taken out of the view,
								// with no size-based refresh choice.
								removeObjectsFromView(totalSelectedObjects);
							}
						});
					}
				} catch (UserException ue) {
					showErrorForAction(MdBasicListView.class.getName(), actionProjectRemove.getId(), ue);
				}
			}
		};

		this.actionCompareWithCommitted = new Action() {
			@Override
			public void run() {
				// BusyIndicator shows a busy cursor while both compare sides are built
				// synchronously on the UI thread.
				BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
					@Override
					public void run() {
						try {
							IModel currentObject = getSelectedObjectInView();

							// ARCHIVED false selects the workspace copy for the left side. The
							// SNDMSG and RSE fields are removed after each getFile call so they do
							// not stay on the selected object.
							currentObject.putField(new Field("ARCHIVED", String.valueOf(false)));
							File leftFile = MdFileUtil.getFile(currentObject, false, null);

							currentObject.removeField("SNDMSG");
							currentObject.removeField("RSE");
							String workspaceFileString = "";
							ICompareItem leftItem = MdUtil.createCompareItem();
							leftItem.setSessionId(g_sessionId);

							// When no local file is found, the left side has empty contents and no
							// name or type.
							if (leftFile != null) {
								workspaceFileString = MdFileUtil.getFileAsString(leftFile);
								leftItem.setName(leftFile.getName());
								leftItem.setType(FilenameUtils.getExtension(leftFile.getName()));
							} 
							leftItem.setContents(workspaceFileString);

							// COMMIT is set only for the committed-file lookup and removed right
							// after it.
							currentObject.putField(new Field("COMMIT", String.valueOf(true)));
							File rightFile = MdFileUtil.getFile(currentObject, true, null);
							currentObject.removeField("COMMIT");
							currentObject.removeField("SNDMSG");
							currentObject.removeField("RSE");
							String committedFileString = "";

							ICompareItem rightItem = MdUtil.createCompareItem();
							// The right side is named rightItem unless a committed file is found,
							// in which case the file name and extension replace it.
							rightItem.setName("rightItem");
							if (rightFile != null) {
								committedFileString = MdFileUtil.getFileAsString(rightFile);
								rightItem.setName(FilenameUtils.getName(rightFile.getAbsolutePath()));
								rightItem.setType(FilenameUtils.getExtension(rightFile.getName()));
							}
							rightItem.setContents(committedFileString);

							CompareConfiguration cc = new CompareConfiguration();
							cc.setLeftLabel(leftItem.getName());
							cc.setRightLabel(rightItem.getName());							
							// A preference adds the IGNORE_WHITESPACE property to the compare
							// configuration.
							if (MdPlugin.getDefault().getPreferenceStore().getBoolean("ignoreWhitespaceInCompare")) {
								cc.setProperty("IGNORE_WHITESPACE", true);
							}
							CompareInput2Way ci = new CompareInput2Way(cc);
							ci.setTitle("Compare with committed: " + leftItem.getName());
							ci.setLeft(leftItem);
							ci.setRight(rightItem);

							CompareUI.openCompareEditor(ci);
						} catch (Exception e) {
							// Failures are only logged; no dialog is shown to the user.
							MdLog.logError(LOG, e);
						}
					}
				});
			}
		};
		this.actionCompareWithCommitted.setText("Compare with committed file");
		this.actionCompareWithCommitted.setToolTipText("Compare with committed file");
		this.actionCompareWithCommitted.setImageDescriptor(MdPlugin.getImageDescriptor("icons/compare.gif"));

		this.actionCompare = new Action() {
			@Override
			public void run() {
				try {
					// prepare compare
					CompareController cc = new CompareController();
					// In the project, task and subtask views, installation history objects are
					// copied into MdObject instances before comparing, and other models pass
					// through unchanged.
					if (g_currentViewId.equals("com.md.mdcms.views.MdProjectView") 
							|| (g_currentViewId.equals("com.md.mdcms.views.MdTaskView"))
							|| (g_currentViewId.equals("com.md.mdcms.views.MdSubtaskView"))) {
						List<IModel> selectedMdModelObjects = getSelectedMdObjectsAsModels();
						List<IModel> modelObjectsToProcess = new ArrayList<IModel>();
						for (IModel selectedMdModelObject : selectedMdModelObjects) {
							if (selectedMdModelObject instanceof IHObject) { // Installation history objects are converted to MdObject
								IModel modelObjectToProcess = new MdObject();
								modelObjectToProcess.setModel(selectedMdModelObject);
								modelObjectsToProcess.add(modelObjectToProcess);
							} else {
								modelObjectsToProcess.add(selectedMdModelObject);
							}
						}

						// Mode 1 is used in both branches; only the list preparation differs.
						cc.compareActionFromViews(modelObjectsToProcess, 1);	
					} else {
						cc.compareActionFromViews(getSelectedMdObjectsAsModels(), 1);
					}					
				} catch (Exception e) {
					MdLog.logError(LOG, e);
				}
			}
		};

		this.actionCompare1 = new Action() {
			@Override
			public void run() {
				// prepare compare
				CompareController cc = new CompareController();
				cc.compareActionFromViews(getSelectedMdObjectsAsModels(), 1);
			}
		};

		this.actionCompareWithCurrent = new Action() {
			@Override
			public void run() {
				// prepare compare
				CompareController cc = new CompareController();
				// This passes mode 4 where the other compare actions pass 1.
				cc.compareActionFromViews(getSelectedMdObjectsAsModels(), 4);
			}
		};

		this.actionRestClient = new Action() {
			@Override
			public void run() {
				IModel selectedObject = getSelectedObjectInView();
				IModel workObject = new RestObject();
				workObject.setModel(selectedObject);
				// The client and service actions differ only in the CLIENT or SERVICE code passed
				// with the copied selection.
				doRestAction(workObject, "CLIENT");
			}
		};

		this.actionRestService = new Action() {
			@Override
			public void run() {
				IModel selectedObject = getSelectedObjectInView();
				IModel workObject = new RestObject();
				workObject.setModel(selectedObject);
				doRestAction(workObject, "SERVICE");
			}
		};

		this.actionRFPList = new Action() {
			@Override
			public void run() {
				openTreeViewAction(RFP.class, "com.md.mdcms.views.MdRFPView", "actionRFPList");
			}
		};

		this.actionRFPOpen = new Action() {
			@Override
			public void run() {
				BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
					@Override
					public void run() {
						try {
							// The tree viewer selection is set before the selected object is read
							// and copied into an RFP for the detail lookup.
							setTreeViewerSelection();
							IModel selectedObject = getSelectedObjectInView();
							RFP rfp = new RFP();
							rfp.setModel(selectedObject);
							IModel detailObject = DetailDataController.getDetailObject(rfp);
							// The detail object is tied to the object view under this view's
							// secondary id before openSpecial opens it.
							detailObject.setListView("com.md.mdcms.views.MdObjectView", g_secondaryId);
							FileSourceController.openSpecial(detailObject);
						} catch (InstantiationException ie) {
							showErrorForAction(MdBasicListView.class.getName(),	actionRFPOpen.getId(), ie);
						} catch (IllegalAccessException iae) {
							showErrorForAction(MdBasicListView.class.getName(),	actionRFPOpen.getId(), iae);
						}	
					}
				});				
			}
		};

		this.actionRFPOpenSubmit = new Action() {
			@Override
			public void run() {

				try {
					setTreeViewerSelection();
					IModel selectedObject = getSelectedObjectInView();
					RFP rfp = new RFP();
					rfp.setModel(selectedObject);
					IModel detailObject = DetailDataController.getDetailObject(rfp);
					detailObject.setListView("com.md.mdcms.views.MdObjectView", g_secondaryId);
					// The only differences from actionRFPOpen are this OPEN flag and the absence
					// of a busy indicator.
					detailObject.setFieldValue("OPEN", "true");
					FileSourceController.openSpecial(detailObject);
				} catch (InstantiationException ie) {
					showErrorForAction(MdBasicListView.class.getName(),	actionRFPOpenSubmit.getId(), ie);
				} catch (IllegalAccessException iae) {
					showErrorForAction(MdBasicListView.class.getName(),	actionRFPOpenSubmit.getId(), iae);				
				}				
			}
		};
		actionRFPOpenSubmit.setText("Open RFP and submit");
		actionRFPOpenSubmit.setToolTipText("Open RFP and submit");
		actionRFPOpenSubmit.setImageDescriptor(MdPlugin.getImageDescriptor("icons/rfp.gif"));

		this.actionObjectScript = new Action() {
			@Override
			public void run() {
				try {
					openObjectScriptView();
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionObjectScript.getId(), e);
				}
			}
		};

		this.actionRequestRelatedObjects = new Action() {
			@Override
			public void run() {
				IModel selectedObject = getSelectedObjectInView();
				IModel workObject = new RequestRelatedObject();
				workObject.setModel(selectedObject);
				IModel listObject = ListDataController.loadBasicList(workObject,
						null, 
						RequestRelatedObject.class,
						null);
				// A null or empty error message opens the dialog; otherwise an MdMessage reports
				// the error with the list's highest severity.
				String errorMessage = listObject.getErrorMessage();
				if (errorMessage == null || errorMessage.equals("")) {
					RequestRelatedObjectsDialog gs_dialog = new RequestRelatedObjectsDialog(
							Display.getDefault().getActiveShell(), listObject);
					gs_dialog.open();
				} else {
					new MdMessage(listObject, g_currentViewId, listObject.getHighestSeverity(), "Request Related Objects", errorMessage, true);
				}
			}
		};

		this.actionRequestLinkedObjects = new Action() {
			@Override
			public void run() {
				IModel selectedObject = getSelectedObjectInView();
				IModel workObject = new RequestLinkedObject();
				workObject.setModel(selectedObject);
				IModel listObject = ListDataController.loadBasicList(workObject,
						RequestLinkedObject.class,
						new NullProgressMonitor(),
						true);
				String returnControl = listObject.getControlFieldValue();
				// The dialog opens only when the load does not already return DONE; dialog errors
				// are logged, not shown.
				if (!returnControl.equals("DONE")) {
					try {
						RequestLinkedObjectDialog dialog = new RequestLinkedObjectDialog(
								Display.getDefault().getActiveShell(), listObject);

						int status = dialog.open();
						MdLog.logDebug(LOG, "Dialog return status: " + status);
					} catch (Exception e) {
						MdLog.logError(LOG, e);
					}
				}
			}
		};

		this.actionBoundILEObjects = new Action() {
			@Override
			public void run() {
				IModel selectedObject = getSelectedObjectInView();
				IModel workObject = new BoundILEObject();
				workObject.setModel(selectedObject);
				IModel listObject = ListDataController.loadBasicList(workObject,
						null, 
						BoundILEObject.class,
						new NullProgressMonitor());
				// The bound object dialog opens whatever the loaded list reports, with no error
				// check.
				BoundILEObjectDialog dialog = new BoundILEObjectDialog(
						Display.getDefault().getActiveShell(), listObject);
				dialog.open();
			}
		};

		this.actionVersionConflictStatus = new Action() {
			@Override
			public void run() {
				IModel selectedObject = getSelectedObjectInView();
				IModel workObject = new VersionConflictStatus();
				workObject.setModel(selectedObject);
				IModel listObject = ListDataController.loadBasicList(workObject,
						null, 
						VersionConflictStatus.class,
						null);
				// The version conflict dialog is opened with false over the loaded list.
				VersionConflictStatusDialog gs_dialog = new VersionConflictStatusDialog(g_parent.getShell(), listObject, false);
				gs_dialog.open();
			}
		};

		actionRapidStatus = new Action() {
			@Override
			public void run() {
				IModel selectedObject = getSelectedObjectInView();
				// The rapid copy status table view is seeded with the selected row, with no error
				// handling here.
				prepareAndOpenTableView(RapidCopyStatus.class, "com.md.mdcms.views.MdRapidCopyStatusView", "actionRapidStatus", selectedObject);
			}
		};
	}
}
