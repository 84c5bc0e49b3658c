/*
 * Gives the cross-reference object views their shared actions and the ways to follow a relation
 * from the selected object. Each action takes the selection and does one of four things: it opens
 * a new view for the relation (processNextView), adds the related objects as children in the tree
 * (processExpand), walks the relation through every level in a background job
 * (prepareExpandFullJob followed by processExpandFull), or opens a report dialog or an XA diagram.
 * Every route that loads data first calls doLibgetRoutine, which fixes the library to use in
 * USRLIB. The full walk keeps its progress monitor, cancel flag, optional log writers and visited
 * map in fields, so one run owns them from scheduling to the end. prepareExpandFullJob must be
 * called before fullStackJob is scheduled.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.MdViewConfiguration;
import com.md.mdcms.ViewDefinition;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.controller.FileController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.ListDataControllerNew;
import com.md.mdcms.controller.ModelController;
import com.md.mdcms.dialogs.LibgetDialog;
import com.md.mdcms.dialogs.MdMessageDialog;
import com.md.mdcms.dialogs.ModelDialog;
import com.md.mdcms.exception.ServiceException;
import com.md.mdcms.ibm.IBMHelper;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.Libget;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.MdXREFObjectHeader;
import com.md.mdcms.model.ObjectUsingFile;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.PrintRelationalDependencies;
import com.md.mdcms.model.ProcessFlowReport;
import com.md.mdcms.model.SourceFileInfo;
import com.md.mdcms.model.XREFRefreshForObject;
import com.md.mdcms.xa.MdIXanalysisPluginApiImpl;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.ui.IActionBars;

/**
 * Subclasses inherit the action set and the expand logic. The inline and full expand paths cast
 * the selected row to ITreeObject and update g_treeViewer, so they work only in views that show
 * tree rows.
 */
public abstract class MdXrefObjectViews extends MdFilterListView{
	protected static Logger  LOG = LogManager.getLogger(MdXrefObjectViews.class);
	
	/**
	 * Progress monitor of the running full walk. It is set at the start of the job body and read
	 * by processExpandFull for sub-task text and cancel checks, so processExpandFull may only run
	 * inside that job.
	 */
	private  IProgressMonitor g_monitor = null;

	/**
	 * Set to true when a full walk starts and cleared when a cancel is noticed. After that, every
	 * further recursive call cancels the job instead of loading more objects.
	 */
	private  boolean        g_hasMoreWorkToDo = false;
	
	/**
	 * Replaced by each call to prepareExpandFullJob. The full-stack actions schedule it straight
	 * after that call.
	 */
	protected Job fullStackJob = null;
	
	/* writing to file */
	protected File			g_fullCallStackFile = null;
	/**
	 * Opened only when MdPlugin.WRITE_XML is set. Every write in this class first checks that
	 * g_bufferedWriter is not null, and the finally block of the job closes both writers.
	 */
	protected FileWriter	g_fileWriter        = null;
	protected BufferedWriter g_bufferedWriter   = null;
	/**
	 * Visited objects of the current full walk, keyed by hashCodeObjLibTyp. An object is put here
	 * before its children are loaded, and a later hit copies that object's children instead of
	 * loading them again.
	 */
	protected Map<Integer, ITreeObject>  g_fullCallStackMapHash = null;

	protected Action	actionObjectsUsingFile;
	protected Action	actionObjectsUsingFileInline;
	protected Action	actionObjectsUsingFileFull;
	protected Action	actionFieldsInFile;
	protected Action	actionKeysInFile;
	protected Action	actionJoinFieldsInFile;
	protected Action	actionCPYFInformation;
	protected Action	actionJournalAnalysis;
	protected Action	actionFilesUsed;
	protected Action	actionFilesUsedInline;
	protected Action	actionFilesUsedFull;
	protected Action	actionObjectsCallingObjects;
	protected Action	actionObjectsCallingObjectsInline;
	protected Action	actionObjectsCallingObjectsFullCallStack;
	protected Action	actionObjectsCalledByObjects;
	protected Action	actionObjectsCalledByObjectsInline;
	protected Action	actionObjectsCalledByObjectsFullCallStack;
	protected Action	actionCopybooksUsed;
	protected Action	actionExportedProcedures;
	protected Action	actionImportedProcedures;
	protected Action	actionModulesUsed;
	protected Action	actionModulesUsedInline;
	protected Action	actionObjectsUsingModule;
	protected Action	actionObjectsUsingModuleInline;
	protected Action	actionExporters;
	protected Action	actionImporters;
	protected Action	actionProcessFlowReport;
	protected Action	actionPrintRelationalDependencies;
	protected Action	actionXREFRefreshForObject;
	protected Action	actionMdXrefSource;
	protected Action	actionXAInitialize;
	protected Action	actionIBMiServiceEntryPoints;
	protected Action    actionAttributes;
	protected Action    actionDFD;
	protected Action    actionSCD;
	protected Action    actionPSC;
	protected Action    actionSOURCE;
	protected Action    actionOWU;
	protected Action    actionVWU;
	protected Action    actionDMD;
	protected Action    actionAPD;
	protected Action    actionFFD;
	protected Action    actionDSPCODEREVIEW;
	
	protected int[] iaxactionsInt;

	public MdXrefObjectViews(String ID){
		super(ID);
		g_tooltip = true;
	}

	/**
	 * Creates no controls at this level.
	 */
	public void createPartControl(Composite parent) {
	}
	
	/**
	 * Catch any keystroke
	 */
	@SuppressWarnings("unused")
	private void hookSiteListener() {
		// The listener is added to the whole Display, so it receives key-down events from every
		// widget of the application, not only from this view.
		Display d = Display.getDefault();
		d.addListener(SWT.KeyDown, new Listener() {
			@Override
			public void handleEvent(Event e) {
				MdLog.logDebug(LOG, "Display keycode event: " + e.keyCode);
			}
		});
	}

	/**
	 * The pull-down menu gets only the refresh action. The toolbar is filled by the parent class.
	 */
	protected void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	/**
	 * actionRefresh is created in makeActions, so makeActions has to run before this method.
	 */
	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(actionRefresh);
	}

	protected void fillLocalToolBar(IToolBarManager manager) {
		super.fillLocalToolBar(manager);
	}
	
	/**
	 * Passes the view id, the session of g_triggerObject and the list of editor ids to the
	 * inherited three-argument dispose, then runs the parent's own dispose. g_triggerObject must
	 * be set by this point, or the session lookup throws a NullPointerException.
	 */
	public void dispose(){
		String[] ids = {
				"com.md.mdcms.editor.PropertiesEditor"
		};
		dispose(g_currentViewId, g_triggerObject.getSessionId(), ids);
		super.dispose();
	}
	
	/**
	 * Calls the parent first, then maps function ids to the actions of this class. IBMISEP is
	 * added only under RSE, the XA entries only when XA is available, and FAVOURITES only when
	 * that action exists.
	 */
	protected void fillActions() {
		super.fillActions();
		g_actionlist.put("REFRESH", actionRefresh);
		g_actionlist.put("ATTRIB", actionAttributes);
		g_actionlist.put("EXTREF", actionExternalReference);
		g_actionlist.put("FILOLST", actionObjectsUsingFile);
		g_actionlist.put("FILOLSTI", actionObjectsUsingFileInline);
		g_actionlist.put("FILOLSTFCS", actionObjectsUsingFileFull);
		g_actionlist.put("FLDLST", actionFieldsInFile);
		g_actionlist.put("KEYLST", actionKeysInFile);
		g_actionlist.put("FJNFLST", actionJoinFieldsInFile);
		g_actionlist.put("OVRLST", actionCPYFInformation);
		g_actionlist.put("JRNALST", actionJournalAnalysis);
		g_actionlist.put("OBJFLST", actionFilesUsed);
		g_actionlist.put("OBJFLSTI", actionFilesUsedInline);
		g_actionlist.put("OBJFLSTFCS", actionFilesUsedFull);
		g_actionlist.put("OOBJLST", actionObjectsCallingObjects);
		g_actionlist.put("OOBJLSTI", actionObjectsCallingObjectsInline);
		g_actionlist.put("OOBJLSTFCS", actionObjectsCallingObjectsFullCallStack);
		g_actionlist.put("OBJOLST", actionObjectsCalledByObjects);
		g_actionlist.put("OBJOLSTI", actionObjectsCalledByObjectsInline);
		g_actionlist.put("OBJOLSTFCS", actionObjectsCalledByObjectsFullCallStack);
		
		g_actionlist.put("OBJCLST", actionCopybooksUsed);
		g_actionlist.put("OBJPLST", actionExportedProcedures);
		g_actionlist.put("OBJPLSTI", actionImportedProcedures);
		g_actionlist.put("OBJMLST", actionModulesUsed);
		g_actionlist.put("OBJMLSTI", actionModulesUsedInline);
		g_actionlist.put("MODOLST", actionObjectsUsingModule);
		g_actionlist.put("MODOLSTI", actionObjectsUsingModuleInline);
		g_actionlist.put("PRCOLST", actionExporters);
		g_actionlist.put("PRCILST", actionImporters);
		g_actionlist.put("PFRDET", actionProcessFlowReport);
		g_actionlist.put("PRDDET", actionPrintRelationalDependencies);
		g_actionlist.put("XREFUPD", actionXREFRefreshForObject);
		g_actionlist.put("SRCSLST", actionMdXrefSource);
		if (MdPlugin.IS_RSE){
			g_actionlist.put("IBMISEP", actionIBMiServiceEntryPoints);
		}
		if (actionFavourites != null){
			g_actionlist.put("FAVOURITES", actionFavourites);
		}
		
		
		if (MdPlugin.XA_AVAILABLE){
			g_actionlist.put("XAINIT", actionXAInitialize);
			
			g_actionlist.put("XADFD", actionDFD);
			g_actionlist.put("XASCD", actionSCD);
			g_actionlist.put("XAPSC", actionPSC);
			g_actionlist.put("XASOURCE", actionSOURCE);
			g_actionlist.put("XAOWU", actionOWU);
			g_actionlist.put("XAVWU", actionVWU);
			g_actionlist.put("XADMD", actionDMD);
			g_actionlist.put("XAAPD", actionAPD);
			g_actionlist.put("XAFFD", actionFFD);
			g_actionlist.put("XACODERVW", actionDSPCODEREVIEW);
		}
		
		// Only the refresh action is given as a global action handler. The other three handlers
		// are null.
		fillGlobalActions(null, null, null, actionRefresh);
	}

	/**
	 * Builds every action. Each run method catches Exception and reports it with
	 * showErrorForAction, so a failing action shows an error instead of passing the exception to
	 * the workbench.
	 */
	protected void makeActions() {
		super.makeActions();

		super.makeSortOrderActions();

		// The View and View in new tab labels are set after makeViewEditActions, because they are
		// set on the actions that call produces.
		makeViewEditActions();
		actionViewEdit.setText("View");
		actionViewEdit.setToolTipText("View");
		
		actionViewEditNewTab.setText("View in new tab");
		actionViewEditNewTab.setToolTipText("View in new tab");
		

		// Refresh reloads the list with the current filter values through
		// refreshViewWithNewFilter.
		actionRefresh = new Action() {
			public void run() {
				try {
					refreshViewWithNewFilter();
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionRefresh.getId(), e);
				}
			}
		};
		actionRefresh.setText("Refresh MDXREF Objects View");
		actionRefresh.setToolTipText("Refresh MDXREF Objects View");
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));

		// The spool file is shown only when the library step succeeds. A cancelled LIBGET dialog
		// leaves the action with nothing shown.
		actionAttributes = new Action() {
			public void run() {
				try {
					MdLog.logDebug(LOG, "actionAttributes");
					IModel currentSelectedObject = getSelectedObjectInView();
					if (doLibgetRoutine(currentSelectedObject)){
						MdUtil.showSpoolfile(currentSelectedObject);
					}
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionAttributes.getId(), e);
				}				
			}
		};
		
		actionIBMiServiceEntryPoints = new Action() {
			public void run() {
				try {
					MdLog.logDebug(LOG, "actionIBMiServiceEntryPoints");
					IModel currentSelectedObject = getSelectedObjectInView();
					IBMHelper.setDebugEntryPoint(currentSelectedObject);
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionIBMiServiceEntryPoints.getId(), e);
				}				
			}
		};
		
		// Only an info MdMessageDialog is built here.
		actionXAInitialize = new Action() {
			public void run() {
				try {
					new MdMessageDialog("info", "XA initialize", "XA will be initialized");
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionXAInitialize.getId(), e);
				}
			}
		};
		actionXAInitialize.setText("Initialize XA");
		actionXAInitialize.setToolTipText("Initialize XA");
		actionXAInitialize.setImageDescriptor(MdPlugin.getImageDescriptor("icons/xahelp.gif"));
		
		// Works on every selected object, not only the focused one. Each object is copied into a
		// SourceFileInfo and resolved through LIBGET. Its source information is fetched, and the
		// source is opened only when the operation's control value is empty. An object whose
		// library step fails or is cancelled is skipped, and the loop goes on.
		actionView = new Action() {
			public void run() {
				try {
					Iterator x = g_selectedObjectsInView.iterator();
					while (x.hasNext()){
						IModel currentSelectedObject = (IModel) x.next();
						IModel sourceObject = new SourceFileInfo();
						sourceObject.setModel(currentSelectedObject);
						// The mapping of a fresh SourceFileInfo is put on top of whatever mapping
						// the copy has after setModel, so on equal keys the SourceFileInfo entries
						// win.
						sourceObject.getFieldMapping().putAll(new SourceFileInfo().getFieldMapping());
						if (doLibgetRoutine(sourceObject)){
							Operation inOperation = FileController.getFileSourceInformation(sourceObject);
							
							// Messages from the operation are shown before the control value is
							// checked, so the user sees them even when the source is not opened.
							inOperation.showMessages();
							String controlValue = inOperation.getControlFieldValue();
							// An empty control value is the only case that opens the source. Any
							// other value leaves the object unopened after its messages were
							// shown.
							if (controlValue.equals("")){
								MdLog.logDebug(LOG, "========================= START VIEW FILE =============================");
								MdLog.logDebug(LOG, "About to open file to view");
								sourceObject.setResponseOperation(inOperation);
								sourceAction(sourceObject, false, false);
								MdLog.logDebug(LOG, "========================= END VIEW END ================================");
							}
						}
					}
				} catch (Exception e) {
					// Unlike the other actions, errors here are reported under the MdBasicListView
					// class name instead of g_currentViewId.
					showErrorForAction(MdBasicListView.class.getName(), actionView.getId(), e);
				}				
			}
		};
		
		
		// For the next-view actions, the action's own id is the function id that selects the view
		// definition in processNextView.
		actionObjectsUsingFile = new Action() {
			public void run() {
				try {
					processNextView(getId());	
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionObjectsUsingFile.getId(), e);
				}				
			}
		};

		// Expands the selected tree row in place. processExpand takes the function id from this
		// action's id.
		actionObjectsUsingFileInline = new Action() {
			public void run() {
				try {
					MdLog.logDebug(LOG, "actionObjectsUsingFileInline / " + this.getText());
					processExpand(this);
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionObjectsUsingFileInline.getId(), e);
				}
			}
		};
		
		// Builds a new job for the selection, then schedules it. If an earlier walk is still
		// active, prepareExpandFullJob throws, the error is reported, and no second job starts. A
		// selection that is not an ITreeObject fails at the cast and is reported the same way.
		actionObjectsUsingFileFull = new Action() {
			public void run() {
				try {
					MdLog.logDebug(LOG, "actionObjectsUsingFileFull");
					IModel currentSelectedObject = getSelectedObjectInView();
					prepareExpandFullJob(this, (ITreeObject) currentSelectedObject);
					fullStackJob.schedule();
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionObjectsUsingFileFull.getId(), e);
				}
			}
		};

		actionFieldsInFile = new Action() {
			public void run() {
				try {
					processNextView(getId());
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionFieldsInFile.getId(), e);
				}
			}
		};


		actionKeysInFile = new Action() {
			public void run() {
				try {
					processNextView(getId());
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionKeysInFile.getId(), e);
				}
			}
		};

		actionFilesUsed = new Action() {
			public void run() {
				try {
					processNextView(getId());
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionFilesUsed.getId(), e);
				}
			}
		};

		actionFilesUsedInline = new Action() {
			public void run() {
				try {
					MdLog.logDebug(LOG, "actionFilesUsedInline");
					processExpand(this);
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionFilesUsedInline.getId(), e);
				}
			}
		};
		
		actionFilesUsedFull = new Action() {
			public void run() {
				try {
					MdLog.logDebug(LOG, "actionFilesUsedFull");
					IModel currentSelectedObject = getSelectedObjectInView();
					prepareExpandFullJob(this, (ITreeObject) currentSelectedObject);
					fullStackJob.schedule();
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionFilesUsedFull.getId(), e);
				}
			}
		};

		actionObjectsCallingObjects = new Action() {
			public void run() {
				try {
					processNextView(getId());
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionObjectsCallingObjects.getId(), e);
				}
			}
		};

		actionObjectsCallingObjectsInline = new Action() {
			public void run() {
				try {
					MdLog.logDebug(LOG, "actionObjectsCallingObjectsInline");
					processExpand(this);
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionObjectsCallingObjects.getId(), e);
				}
			}
		};
		
		actionObjectsCallingObjectsFullCallStack = new Action() {
			public void run() {
				try {
					MdLog.logDebug(LOG, "actionObjectsCallingObjectsFullCallStack");
					IModel currentSelectedObject = getSelectedObjectInView();	
					prepareExpandFullJob(this, (ITreeObject) currentSelectedObject);
					fullStackJob.schedule();
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionObjectsCallingObjectsFullCallStack.getId(), e);
				}	
			}
		};


		actionObjectsCalledByObjects = new Action() {
			public void run() {
				try {
					processNextView(getId());
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionObjectsCalledByObjects.getId(), e);
				}
			}
		};

		actionObjectsCalledByObjectsInline = new Action() {
			public void run() {
				try {
					MdLog.logDebug(LOG, "actionObjectsCalledByObjectsInline");
					processExpand(this);
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionObjectsCalledByObjects.getId(), e);
				}
			}
		};
		
		actionObjectsCalledByObjectsFullCallStack = new Action() {
			public void run() {
				try {
					MdLog.logDebug(LOG, "actionObjectsCalledByObjectsFullCallStack");
					IModel currentSelectedObject = getSelectedObjectInView();
					prepareExpandFullJob(this, (ITreeObject) currentSelectedObject);
					fullStackJob.schedule();
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionObjectsCalledByObjectsFullCallStack.getId(), e);
				}
			}
		};
		
		actionModulesUsed = new Action() {
			public void run() {
				try {
					processNextView(getId());
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionModulesUsed.getId(), e);
				}
			}
		};

		actionModulesUsedInline = new Action() {
			public void run() {
				try {
					MdLog.logDebug(LOG, "actionModulesUsedInline");
					processExpand(this);
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionModulesUsedInline.getId(), e);
				}
			}
		};
		
		actionObjectsUsingModule = new Action() {
			public void run() {
				try {
					processNextView(getId());
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionObjectsUsingModule.getId(), e);
				}
			}
		};
		

		actionObjectsUsingModuleInline = new Action() {
			public void run() {
				try {
					MdLog.logDebug(LOG, "actionObjectsUsingModuleInline");
					processExpand(this);
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionObjectsUsingModuleInline.getId(), e);
				}
			}
		};
		
		/**
		 * File
		 */
		actionJoinFieldsInFile = new Action() {
			public void run() {
				try {
					processNextView(getId());	
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionJoinFieldsInFile.getId(), e);
				}
			}
		};
		
		actionCPYFInformation = new Action() {
			public void run() {
				try {
					processNextView(getId());	
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionCPYFInformation.getId(), e);
				}
			}
		};

		actionJournalAnalysis = new Action() {
			public void run() {
				try {
					processNextView(getId());
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionJournalAnalysis.getId(), e);
				}
			}
		};

		/**
		 * Programs
		 */
		actionCopybooksUsed = new Action() {
			public void run() {
				try {
					processNextView(getId());
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionCopybooksUsed.getId(), e);
				}
			}
		};
		
		actionExportedProcedures = new Action() {
			public void run() {
				try {
					processNextView(getId());
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionExportedProcedures.getId(), e);
				}
			}
		};
		
		actionImportedProcedures = new Action() {
			public void run() {
				try {
					processNextView(getId());
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionImportedProcedures.getId(), e);
				}
			}
		};		
		
		actionExporters = new Action() {
			public void run() {
				try {
					processNextView(getId());
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionExporters.getId(), e);
				}
			}
		};
		
		actionImporters = new Action() {
			public void run() {
				try {
					processNextView(getId());
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionImporters.getId(), e);
				}
			}
		};
		
		/**
		 * MdXref Source view
		 */
		actionMdXrefSource = new Action() {
			public void run() {
				try {
					processNextView(getId());
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionMdXrefSource.getId(), e);
				}
			}
		};
		
		/**
		 * Process Flow Report
		 */
		actionProcessFlowReport = new Action() {
			// Copies the selected object into a ProcessFlowReport and resolves its library. It
			// adds MDAGP and MDLVL from the view, loads the detail object, and opens the report
			// dialog on it. setFocus runs whenever something was selected, even when the library
			// step was cancelled.
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					if (selectedObject != null){
						if (doLibgetRoutine(selectedObject)){
							IModel modobj = new ProcessFlowReport();
							modobj.setModel(selectedObject);
							modobj.getFieldMapping().putAll(new ProcessFlowReport().getFieldMapping());
							addMDAGPAndMDLVLToObject(modobj);
							
							IModel detailObject = DetailDataController.getDetailObject(modobj);
							
							// MDOBJT is set to *FILE on the detail object after the detail load,
							// so this value goes to the dialog and not to modobj.
							Field m1 = new Field("MDOBJT", "*FILE", false);
							detailObject.putField(m1);
							// The detail object is told which view and secondary id it belongs to
							// before the dialog opens.
							detailObject.setListView(g_currentViewId, g_secondaryId);
							
							ModelDialog dialog = new ModelDialog(g_parent.getShell(), detailObject, "Generate report", false, false);

							dialog.open();
						}
						setFocus();
					}
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionProcessFlowReport.getId(), e);
				}
			}
		};
		
		/**
		 * Print Relational Dependency Report
		 */
		actionPrintRelationalDependencies = new Action() {
			// Same flow as the process flow report, with a PrintRelationalDependencies model and
			// its own dialog title.
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					if (selectedObject != null){
						if (doLibgetRoutine(selectedObject)){
							IModel modobj = new PrintRelationalDependencies();
							modobj.setModel(selectedObject);
							modobj.getFieldMapping().putAll(new PrintRelationalDependencies().getFieldMapping());
							addMDAGPAndMDLVLToObject(modobj);
							
							IModel detailObject = DetailDataController.getDetailObject(modobj);
							
							Field m1 = new Field("MDOBJT", "*FILE", false);
							detailObject.putField(m1);
							detailObject.setListView(g_currentViewId, g_secondaryId);
							
							ModelDialog dialog = new ModelDialog(g_parent.getShell(), detailObject, "Print Relational Dependencies", false, false);

							dialog.open();
						}
						setFocus();
					}
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionPrintRelationalDependencies.getId(), e);
				}
			}
		};
		
		/**
		 * XREF refresh for Object
		 */
		actionXREFRefreshForObject = new Action() {
			// Runs the XREF refresh for each selected object whose library step succeeds and skips
			// the others. The view is refreshed once after the loop, even when every object was
			// skipped. A null selection list does nothing, not even set the focus.
			public void run() {
				try {
					List<IModel> selectedObjects = getSelectedObjectsInView();
					if (selectedObjects != null){
						for (IModel selectedObject : selectedObjects){
							if (doLibgetRoutine(selectedObject)){
								IModel modobj = new XREFRefreshForObject();
								modobj.setModel(selectedObject);
								modobj.getFieldMapping().putAll(new XREFRefreshForObject().getFieldMapping());
								addMDAGPAndMDLVLToObject(modobj);
								// ModelController.process is called once per object, in selection
								// order.
								ModelController.process(modobj);
							}
						}
						refresh();
						setFocus();
					}
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionXREFRefreshForObject.getId(), e);
				}
			}
		};	
		
		// Each XA action passes the selected object and a fixed diagram code to a new
		// MdIXanalysisPluginApiImpl. Nothing happens when no object is selected. In the catch
		// block, getId is this anonymous action's own id.
		actionDFD = new Action() {
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					if (selectedObject != null){
						new MdIXanalysisPluginApiImpl().openIXAnalysisDiagram(selectedObject, "DFD");
					}
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, getId(), e);
				}
			}
		};
		
		actionSCD = new Action() {
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					if (selectedObject != null){
						new MdIXanalysisPluginApiImpl().openIXAnalysisDiagram(selectedObject, "SCD");
					}
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, getId(), e);
				}
			}
		};
		
		actionPSC = new Action() {
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					if (selectedObject != null){
						new MdIXanalysisPluginApiImpl().openIXAnalysisDiagram(selectedObject, "PSC");
					}
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, getId(), e);
				}
			}
		};
		
		actionSOURCE = new Action() {
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					if (selectedObject != null){
						new MdIXanalysisPluginApiImpl().openIXAnalysisDiagram(selectedObject, "SOURCE");
					}
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, getId(), e);
				}
			}
		};
		
		actionOWU = new Action() {
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					if (selectedObject != null){
						new MdIXanalysisPluginApiImpl().openIXAnalysisDiagram(selectedObject, "OWU");
					}
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, getId(), e);
				}
			}
		};
		
		actionVWU = new Action() {
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					if (selectedObject != null){
						new MdIXanalysisPluginApiImpl().openIXAnalysisDiagram(selectedObject, "VWU");
					}
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, getId(), e);
				}
			}
		};
		
		actionDMD = new Action() {
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					if (selectedObject != null){
						new MdIXanalysisPluginApiImpl().openIXAnalysisDiagram(selectedObject, "DMD");
					}
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, getId(), e);
				}
			}
		};
		
		actionAPD = new Action() {
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					if (selectedObject != null){
						new MdIXanalysisPluginApiImpl().openIXAnalysisDiagram(selectedObject, "APD");
					}
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, getId(), e);
				}
			}
		};
		
		actionFFD = new Action() {
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					if (selectedObject != null){
						new MdIXanalysisPluginApiImpl().openIXAnalysisDiagram(selectedObject, "FFD");
					}
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, getId(), e);
				}
			}
		};
		
		actionDSPCODEREVIEW = new Action() {
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					if (selectedObject != null){
						new MdIXanalysisPluginApiImpl().openIXAnalysisDiagram(selectedObject, "DSPCODEREVIEW");
					}
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, getId(), e);
				}
			}
		};
	}
	
	/**
	 * Opens a new view for functionId from the selected object. It builds a work copy of the
	 * selection, looks up the view definition, merges mappings and fields, resolves the library,
	 * and then opens either a tree view or a table view.
	 */
	protected void processNextView(String functionId) throws IllegalAccessException, InstantiationException, ClassNotFoundException, ServiceException {
		if (functionId == null)
			throw new ServiceException ("FunctionId is null");
		
		IModel currentSelectedObject = getSelectedObjectInView();
		
		// Works on a fresh instance of the selected object's own class, filled through setModel,
		// and not on the row object itself. The class needs a public no-argument constructor.
		IModel selectedObject = currentSelectedObject.getClass().newInstance();
		
		selectedObject.setModel(currentSelectedObject);

		ViewDefinition viewDefinition = MdViewConfiguration.getInstance().getViewDefinitionFor(functionId);
		// The view definition names the model class of the target view. That class is created by
		// reflection only to supply fields, a mapping and the class itself.
		IModel newViewObject = (IModel) Class.forName(viewDefinition.getViewModelClassName()).newInstance();
		
		if (viewDefinition.getFields() != null)
			newViewObject.getFields().putAll(viewDefinition.getFields());
		
		// The title is looked up first in the option list of this view's list function and, when
		// absent there, in the X.OBJS.LST list.
		String viewTitle = MdUtil.getItemValue(g_optionlistItemsMap.get(g_viewObject.getLIST_FUNCTION()), functionId);
		if (viewTitle == null)
			viewTitle = MdUtil.getItemValue(g_optionlistItemsMap.get("X.OBJS.LST"), functionId);
		
		selectedObject.getFieldMapping().putAll(newViewObject.getFieldMapping());
		
		// MDAGP and MDLVL are read only for the debug log.
		String mdagp = g_viewObject.getFieldValue("MDAGP");
		String mdlvl = g_viewObject.getFieldValue("MDLVL");
		MdLog.logDebug(LOG, "MDAGP: " + mdagp + "/ MDLVL: " + mdlvl);
		
		// The order matters: the view's fields go in first and the definition's fields second, so
		// a definition field replaces a view field with the same key.
		selectedObject.getFields().putAll(g_viewObject.getFields());
		selectedObject.getFields().putAll(newViewObject.getFields()); 
		
		// In the field search view, the copied search fields are removed before the next view:
		// SRCLIB and SRCFIL when the target is the source view, FLDNAM otherwise.
		if (g_currentViewId.equals("com.md.mdcms.views.MdFieldSearchView")){
			if (viewDefinition.getViewId().equals("com.md.mdcms.views.MdXrefSourceView"))
				selectedObject.removeFields("SRCLIB", "SRCFIL");
			else
				selectedObject.removeField("FLDNAM");
		}
		
		// If the library step fails or is cancelled, no view is opened.
		if (doLibgetRoutine(selectedObject)){
			// The choice between a tree view and a table view depends on whether the target model
			// class implements ITreeObject. A fresh instance is created just for this test.
			if (newViewObject.getClass().newInstance() instanceof ITreeObject){
				prepareAndOpenTreeView(newViewObject.getClass(), viewDefinition.getViewId(), functionId, selectedObject);
			} else {				
				prepareAndOpenTableViewWithFunction(newViewObject.getClass(), viewDefinition.getViewId(), functionId, selectedObject, newViewObject.getLIST_FUNCTION());
			}
		}
	}
	
	/**
	 * Interactive form: a *LIBGET value opens the library dialog.
	 */
	protected boolean doLibgetRoutine(IModel currentSelectedObject){
		return doLibgetRoutine(currentSelectedObject, false);
	}
	
	/**
	 * Full-walk form: no dialog, and the first library found is used.
	 */
	protected boolean doLibgetRoutineFullStack(IModel currentSelectedObject){
		return doLibgetRoutine(currentSelectedObject, true);
	}
	
	/**
	 * LIBGET routine
	 * @return false if error or cancelled, true on success
	 */
	protected boolean doLibgetRoutine(IModel currentSelectedObject, boolean fullStack){
		// A null LIBGET returns true and leaves the object unchanged. A value other than *LIBGET
		// is copied into USRLIB, so LIBGET MYLIB gives USRLIB MYLIB. *LIBGET loads the candidate
		// libraries and picks one, from the dialog or from the first entry in full-walk mode. The
		// result is written into USRLIB.
		String libgetValue = currentSelectedObject.getFieldValue("LIBGET");
		if (libgetValue != null){
			if (libgetValue.equals("*LIBGET")){
				IModel libgetObject = new Libget();
				libgetObject.setModel(currentSelectedObject);
				libgetObject.setFieldMapping(new Libget().getFieldMapping());
				// The candidate list is loaded with the Libget mapping on a copy of the object, so
				// the object's own mapping is not replaced.
				IModel listModel = ListDataController.loadBasicList(libgetObject, Libget.class);
				// This branch is reached only from processExpandFull on the job thread, where no
				// dialog is opened. The first returned library is used. A null or empty list, a
				// null first entry, or a first entry of *LIBL returns false, so that object is not
				// expanded.
				if (fullStack){
					List<IModel> modelObjectList = listModel.getList();
					if (modelObjectList != null && !modelObjectList.isEmpty()){
						IModel firstModel = modelObjectList.get(0);
						if (firstModel !=null){
							String usrlib = firstModel.getFieldValue("USRLIB");
							try {
								if (g_bufferedWriter != null){
									g_bufferedWriter.write("libget for object: " + currentSelectedObject + " has: " + usrlib);
									g_bufferedWriter.write("\n");
									g_bufferedWriter.write("\r");
									g_bufferedWriter.flush();
									g_fileWriter.flush();
								}
							} catch (IOException e) {
								MdLog.logError(LOG, e);
							}
							// A *LIBL result counts as a failure here, and USRLIB is left
							// untouched.
							if (usrlib.equals("*LIBL")){
								return false;
							}
							currentSelectedObject.setFieldValue("USRLIB", usrlib);
							return true;
						}else {
							return false;
						}
					}else {
						return false;
					}
				}
				LibgetDialog dialog = new LibgetDialog(
						this.g_parent.getShell(),
						listModel
				);
				
				// Only OK stores the chosen library. Closing or cancelling the dialog returns
				// false, so the caller does nothing for this object.
				if (dialog.open() == Window.OK){
					libgetValue = dialog.getSelectedLibrary();
					currentSelectedObject.setFieldValue("USRLIB", libgetValue);
				} else {
					return false;
				}
			}else {
				currentSelectedObject.setFieldValue("USRLIB", libgetValue);
			}
		}
		return true;
	}
	
	/**
	 * Copies FAGP from the view into MDAGP when it is not empty. FLVL is copied into MDLVL only
	 * when it parses to a positive integer: 3 gives MDLVL 3, while 0 or -1 add nothing. A
	 * non-numeric FLVL throws NumberFormatException to the caller.
	 */
	protected void addMDAGPAndMDLVLToObject(IModel modelToUse){
		String agpValue = g_viewObject.getFieldValue("FAGP");
		MdLog.logDebug(LOG, "FAGP value: " + agpValue);
		if (agpValue != null && !agpValue.equals(""))
			modelToUse.putField(
					new Field("MDAGP", agpValue)
			);

		String lvlValue = g_viewObject.getFieldValue("FLVL");
		if (lvlValue != null && !lvlValue.equals("") && Integer.valueOf(lvlValue) > 0){
			modelToUse.putField(
					new Field("MDLVL", lvlValue)
			);
		}
	}
	
	/**
	 * Loads the related objects of the selected tree row for the action's function and hangs them
	 * under that row. Any children and header from an earlier expand of the same model class are
	 * replaced.
	 */
	protected void processExpand(Action action) throws IllegalAccessException, InstantiationException, ClassNotFoundException {
		String functionId = action.getId();
		action.getText();
		
		ViewDefinition viewDefinition = MdViewConfiguration.getInstance().getViewDefinitionFor(functionId);
		// When the action id has no definition, the last character is dropped and the lookup is
		// repeated. For example, FILOLSTI with no definition of its own is retried as FILOLST.
		if (viewDefinition == null)
			functionId = functionId.substring(0,functionId.length() - 1);
		viewDefinition = MdViewConfiguration.getInstance().getViewDefinitionFor(functionId);
		IModel currentSelectedObject = getSelectedObjectInView();
		
		// The work copy comes from MdUtil.createWorkObject, not from a reflective new instance as
		// in processNextView.
		IModel selectedObject = MdUtil.createWorkObject(currentSelectedObject);
		selectedObject.setModel(currentSelectedObject);
		
		IModel newViewObject = (IModel) Class.forName(viewDefinition.getViewModelClassName()).newInstance();
		
		if (viewDefinition.getFields() != null)
			newViewObject.getFields().putAll(viewDefinition.getFields());
		selectedObject.getFieldMapping().putAll(newViewObject.getFieldMapping());
		
		selectedObject.getFields().putAll(g_viewObject.getFields());
		selectedObject.getFields().putAll(newViewObject.getFields()); 
		
		if (g_currentViewId.equals("com.md.mdcms.views.MdFieldSearchView")){
			if (viewDefinition.getViewId().equals("com.md.mdcms.views.MdXrefSourceView"))
				selectedObject.removeFields("SRCLIB", "SRCFIL");
			else
				selectedObject.removeField("FLDNAM");
		}
		
		/* add library from source! */
		if (doLibgetRoutine(selectedObject)){
			IModel listObject = null;
			
			// The inline path loads through ListDataControllerNew, while the full walk uses
			// ListDataController.
			listObject = ListDataControllerNew.loadBasicList(
					selectedObject, 
					newViewObject.getClass(),
					g_currentViewId
			);
			
			/* remove children first */
			checkAndRemoveChildren(newViewObject.getClass(), (ITreeObject) currentSelectedObject);
			
			/* attach children */
			List<IModel> modelObjectList = listObject.getList();
			// The header is attached before the rows. When there are no rows, only a header marked
			// EMPTY is attached.
			if (modelObjectList != null && !modelObjectList.isEmpty()){
				attachHeader(newViewObject.getClass(), (ITreeObject) currentSelectedObject, false);
				for (IModel modelObject: modelObjectList){
					((ITreeObject) currentSelectedObject).add((ITreeObject)modelObject);
				}
			}else {
				attachHeader(newViewObject.getClass(), (ITreeObject) currentSelectedObject, true);
			}
			
			// This runs inside the action on the UI thread, so the tree viewer is called directly,
			// unlike in the background walk.
			g_treeViewer.setExpandedState((ITreeObject) currentSelectedObject, true);
			g_treeViewer.expandToLevel((ITreeObject) currentSelectedObject, 1);
			g_treeViewer.refresh();
			MdUtil.resizeTreeColumns(g_treeViewer);
		}
	}

	
	/**
	 * removes the children of the given model class (and their header);
	 * returns true if a header for that class was found
	 * @param newViewObject
	 * @param currentSelectedObject
	 * @return
	 */
	private boolean checkAndRemoveChildren(final Class<? extends IModel>newViewObject, ITreeObject currentSelectedObject) {
		// Rebuilds the child list without the header whose Header item id equals the class name
		// and without children whose class is exactly that class. Subclasses and other headers are
		// kept. For example, with ObjectUsingFile, the children [header(ObjectUsingFile), X,
		// ObjectUsingFile row, header(Other)] become [X, header(Other)], and the result is true. A
		// header without a Header item throws a NullPointerException.
		boolean childrenPresent = false;
		Vector<ITreeObject> childrenNewVector = new Vector<ITreeObject>();
		
		ITreeObject children[] = currentSelectedObject.getChildren();
		
		if (children != null && children.length > 0){
			for(ITreeObject child : children){
				if (child instanceof MdXREFObjectHeader){
					Map<String,Item> headers = child.getHeaders();
					
					Item header = headers.get("Header");
					String id = header.getId();
					if (id.equals(newViewObject.getName())){
						childrenPresent = true;
					} else {
						childrenNewVector.add(child);
					}
				} else if (!child.getClass().equals(newViewObject)){
					childrenNewVector.add(child);
				}
			}
			// Children are cleared and then set again from the filtered copy, so the relative
			// order of the kept children is preserved.
			ITreeObject[] childrenNew = childrenNewVector.toArray(new ITreeObject[childrenNewVector.size()]);
			currentSelectedObject.clearChildren();
			currentSelectedObject.setChildren(childrenNew);
		}
		return childrenPresent;
	}
	
	/**
	 * Adds an MdXREFObjectHeader whose single Header item shows the simple class name, plus " -
	 * EMPTY" when there are no rows, and carries the full class name as its id. For
	 * ObjectUsingFile with no rows, the value is "ObjectUsingFile - EMPTY" and the id is
	 * "com.md.mdcms.model.ObjectUsingFile". checkAndRemoveChildren matches on that id.
	 */
	private void attachHeader(Class<? extends IModel>newViewObject, ITreeObject currentSelectedObject, boolean isEmpty){
		MdXREFObjectHeader to = new MdXREFObjectHeader();
		
		/* set header */
		Map<String,Item> headers = new LinkedHashMap<String,Item>();
		Item headerItem = new Item();
		headerItem.setValue(newViewObject.getSimpleName() + (isEmpty ? " - EMPTY" : ""));
		headers.put("Header", headerItem);
		headerItem.setId(newViewObject.getName());
		to.setHeaders(headers);
		
		currentSelectedObject.add(to);
	}
	
	/**
	 * Builds, but does not schedule, the job that expands the whole chain below
	 * currentSelectedObject. Callers schedule fullStackJob straight after this call. While an
	 * earlier job is still active the call is refused; otherwise it replaces the previous job, log
	 * writers and visited map, which are fields shared by the whole run.
	 */
	protected void prepareExpandFullJob(Action action, ITreeObject currentSelectedObject){
		// Job.NONE means the job is neither scheduled, waiting nor running, so a finished job may
		// be replaced.
		if (fullStackJob != null && fullStackJob.getState() != Job.NONE)
			throw new IllegalStateException("The full call stack job is still running");
		// The job body runs on a worker thread. Every tree viewer call made during the walk is
		// posted with Display.asyncExec.
		fullStackJob = new Job("Open full call stack: " + action){
			protected IStatus run(final IProgressMonitor monitor) {
				MdLog.logInfo(LOG, "Start processing fullStackJob: " + action);
				try {
					if (MdPlugin.WRITE_XML) {
						// The file name joins the action's string form and the current time in
						// milliseconds, so each run writes a new file in the log location.
						g_fullCallStackFile = new File(MdLog.logLocation() + "/"+ "fullCallStack_" + action + "_" + System.currentTimeMillis()+ ".log");
						if (!g_fullCallStackFile.exists()) {
							MdLog.logInfo(LOG, g_fullCallStackFile.getAbsolutePath() + " created: " + g_fullCallStackFile.createNewFile());
						}
						g_fileWriter = new FileWriter(g_fullCallStackFile);
						g_bufferedWriter = new BufferedWriter(g_fileWriter);
					} else {
						g_bufferedWriter = null;
					}
				} catch (IOException e) {
					MdLog.logError(LOG, e);
				}
				// The shared monitor and work flag must be set before processExpandFull is called,
				// because that method reads both.
				g_monitor = monitor;
				g_monitor.beginTask("Open full call stack for: " + currentSelectedObject, IProgressMonitor.UNKNOWN);
				g_hasMoreWorkToDo = true;
				try {
					// Children of the start object are dropped on the job thread, and the repaint
					// is posted to the UI thread.
					currentSelectedObject.clearChildren();
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							g_treeViewer.refresh();
						}
					}
					);
					// A new visited map per run, so objects expanded by an earlier run are loaded
					// again.
					g_fullCallStackMapHash = new HashMap<Integer, ITreeObject>();
					processExpandFull(action, currentSelectedObject, 0);
				} catch (Exception e) {
					// Any exception from the walk ends it and is turned into an MdMessage for this
					// session, with the start object in the text.
					new MdMessage(g_sessionId, 30, "Open full call stack for object: " + currentSelectedObject, e, true);
				} finally {
					try {
						if (g_bufferedWriter != null)
							g_bufferedWriter.close();
						if (g_fileWriter != null)
							g_fileWriter.close();
					} catch (IOException e) {
						MdLog.logError(LOG, e);
					}
				}
			
				monitor.done();
				fullStackJob.done(Status.OK_STATUS);
				MdLog.logInfo(LOG, "Finished processing fullStackJob: " + action);
				return Status.OK_STATUS;
			}
		};
		// Any job result that is not OK, such as a cancel status, shows an information dialog, run
		// on the UI thread through syncExec.
		fullStackJob.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK()) {
					MdLog.logDebug(LOG, "The full call stack job is finished, result OK");
				}else {
					Display.getDefault().syncExec(
							new Runnable() {
								public void run() {
									MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled", "The full call stack job has been canceled");
								}
							});
				}
			}
		});
		
		// Marks the job as started by the user, so the workbench shows its progress to the user.
		fullStackJob.setUser(true);
		
	}

	/**
	 * Depth-first walk of one relation. It records the object as visited, loads its related
	 * objects, attaches them under a header, and then recurses into each child that passes
	 * noExceptionCriteria. For example, with A having children B and C, and B having child C: B is
	 * walked at depth 1 and its C at depth 2, so when the loop returns to A's C, that C is already
	 * in the map and gets copies of those children instead of a new load.
	 */
	protected void processExpandFull(Action action, ITreeObject objectToProcess, int processNr) throws IllegalAccessException, InstantiationException, ClassNotFoundException {
		String functionId = action.getId();
		// The full-stack id is turned into the id of the single-level list, so OOBJLSTFCS becomes
		// OOBJLST. Every occurrence of FCS is removed.
		functionId = functionId.replace("FCS", "");
		action.getText();
		
		g_monitor.subTask("about to process object: " + objectToProcess);
		MdLog.logInfo(LOG, "about to process object: " + objectToProcess);
		// The object is recorded before its children are loaded, so a later branch that reaches it
		// again copies its children instead of walking it.
		g_fullCallStackMapHash.put(objectToProcess.hashCodeObjLibTyp(), objectToProcess);
		try {
			if (g_bufferedWriter != null) {
				g_bufferedWriter.write("process nr: " + processNr + " - ");
				g_bufferedWriter.write("process object: " + objectToProcess + "");
				g_bufferedWriter.write("\n");
				g_bufferedWriter.write("\r");
				g_bufferedWriter.flush();
				g_fileWriter.flush();
			}
		} catch (IOException e) {
			MdLog.logError(LOG, e);  
		}
		// Once a cancel has been seen, every later call, including calls for the remaining
		// siblings in the callers' loops, takes the else branch and cancels the job.
		if (g_hasMoreWorkToDo) {
			if (g_monitor.isCanceled()) {
				g_hasMoreWorkToDo = false;
				return;
			} else {
				IModel selectedObject = (IModel) objectToProcess.getClass().newInstance();

				selectedObject.setModel(objectToProcess);

				ViewDefinition viewDefinition = MdViewConfiguration.getInstance()
						.getViewDefinitionFor(functionId);
				IModel newViewObject = (IModel) Class.forName(
						viewDefinition.getViewModelClassName()).newInstance();

				if (viewDefinition.getFields() != null)
					newViewObject.getFields().putAll(viewDefinition.getFields());

				selectedObject.getFieldMapping().putAll(newViewObject.getFieldMapping());

				selectedObject.getFields().putAll(g_viewObject.getFields());
				selectedObject.getFields().putAll(newViewObject.getFields());

				if (g_currentViewId.equals("com.md.mdcms.views.MdFieldSearchView")) {
					if (viewDefinition.getViewId()
							.equals("com.md.mdcms.views.MdXrefSourceView"))
						selectedObject.removeFields("SRCLIB", "SRCFIL");
					else
						selectedObject.removeField("FLDNAM");
				}
				
				// Uses the no-dialog library step. An object whose library can't be fixed is left
				// without children and without a header.
				if (doLibgetRoutineFullStack(selectedObject)) {
					/* find children */
					IModel listObject = null;

					// The child rows are loaded on the job thread.
					listObject = ListDataController.loadBasicList(selectedObject, newViewObject.getClass(), g_currentViewId);

					/* attach children */
					List<IModel> modelObjectList = listObject.getList();
					if (modelObjectList != null && !modelObjectList.isEmpty()) {
						attachHeader(newViewObject.getClass(), objectToProcess, false);
						// Each found row is logged to the file and to the log. A failure while
						// building the log text is only logged at debug level, and the row is
						// still attached.
						for (final IModel modelObject : modelObjectList) {
							try {
								if (g_bufferedWriter != null) {
									g_bufferedWriter.write("object found: ");
									g_bufferedWriter.write(modelObject.getFieldValue("USRLIB")
											+ " / "
											+ modelObject.getFieldValue("USROBJ")
											+ " / "
											+ modelObject.getFieldValue("USRATR")
											+ "");
									g_bufferedWriter.write("\n");
									g_bufferedWriter.flush();
									g_fileWriter.flush();
								}
								MdLog.logInfo(LOG, "object found: "
										+ modelObject.getFieldValue("USRLIB")
										+ " / "
										+ modelObject.getFieldValue("USROBJ")
										+ " / "
										+ modelObject.getFieldValue("USRATR"));
							} catch (Exception e) {
								MdLog.logDebug(LOG, "object found problem, showing values!" + e.getLocalizedMessage());
							}
							objectToProcess.add((ITreeObject) modelObject);
						}

						/* runnable part */
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								objectToProcess.setExpanded(true);
								
								g_treeViewer.setExpandedState(objectToProcess, true);
								g_treeViewer.expandToLevel(objectToProcess, 1);
								MdUtil.resizeTreeColumns(g_treeViewer);
							}
						});

						/* processing children */
						if (g_monitor.isCanceled()) {
							g_hasMoreWorkToDo = false;
							return;
						}
						// The list also holds the header attached above; noExceptionCriteria
						// filters it out.
						ITreeObject[] children = objectToProcess.getChildren();
						for (ITreeObject childOfObjectToProcess : children) {
							if (noExceptionCriteria(childOfObjectToProcess)) {
								ITreeObject to = g_fullCallStackMapHash.get(childOfObjectToProcess.hashCodeObjLibTyp());
								if (to != null) {
									// we do not proces an object when we already processed that object
									MdLog.logInfo(LOG, "object already processed: " + childOfObjectToProcess);
									if (to.hasChildren()){
										ITreeObject[] childrenOfTo = to.getChildren();
										for (ITreeObject child : childrenOfTo ){
											// Each child of the visited node is copied with
											// MdUtil.createObjectCopy, so the visited node keeps
											// its own children.
											ITreeObject childCopy = MdUtil.createObjectCopy(child);
											childOfObjectToProcess.add(childCopy);
										}
										// Only the tree expansion is posted. If the visited object
										// has no children, nothing is attached and nothing is
										// expanded.
										onlyExpand(childOfObjectToProcess);
									}
								} else {
									//recursive call
									processExpandFull(action,
											childOfObjectToProcess,
											processNr+1
											);
								}
							}
						}
					/* end part */
					} else {
						/**
						 * No object found (LIB + OBJ) or nothing to show (redo of Object)
						 */
						attachHeader(newViewObject.getClass(), objectToProcess, true);
						

						Display.getDefault().asyncExec(
								new Runnable() {
									public void run() {
										objectToProcess.setExpanded(true);
										g_treeViewer.setExpandedState(objectToProcess, true);
										g_treeViewer.expandToLevel(objectToProcess, 1);
										MdUtil.resizeTreeColumns(g_treeViewer);
									}
								});
					}
				}
			}
		} else {
			// Reports CANCEL_STATUS to the job and then cancels it.
			fullStackJob.done(Status.CANCEL_STATUS);
			MdLog.logInfo("fullStackJob canceled.");
			fullStackJob.cancel();
		}
	}
	
	/**
	 * returns true when there were no exception criteria found<br>
	 * USRTYP only for ObjectUsingFile
	 * @param childOfObjectToProcess
	 * @return
	 */
	private boolean noExceptionCriteria(ITreeObject childOfObjectToProcess){
		// Returns false for header nodes, whose class simple name ends with Header, such as
		// MdXREFObjectHeader. ObjectUsingFile rows are walked only when USRTYP is null or *FILE,
		// and they skip the ancestor check. Every other row is skipped when an ancestor has the
		// same USROBJ and USRTYP.
		if (childOfObjectToProcess.getClass().getSimpleName().endsWith("Header")){
			return false;
		}
		if (childOfObjectToProcess instanceof ObjectUsingFile){
			String usrtyp = childOfObjectToProcess.getFieldValue("USRTYP");
			if (usrtyp != null && !usrtyp.equals("*FILE"))
			{
				try {
					if (g_bufferedWriter != null){
						g_bufferedWriter.write("\n");
						g_bufferedWriter.write("object not *FILE not processed: " + childOfObjectToProcess);
						g_bufferedWriter.write("\r");
						g_bufferedWriter.write("\n");
						g_bufferedWriter.flush();
						g_fileWriter.flush();
					}
				} catch (IOException e) {
					MdLog.logError(LOG, e); 
				}
				return false;
			}
		} else {
			if (presentInParentStructure(childOfObjectToProcess, childOfObjectToProcess))
				return false;
		}
		return true;
	}
	
	/**
	 * expanding (in tree) only<br>
	 * nothing new, only part of an earlier run
	 * @param objectToProcess
	 */
	protected void onlyExpand(ITreeObject objectToProcess){
		/* runnable part */
		Display.getDefault().asyncExec(
				new Runnable() {
					public void run() {
						objectToProcess.setExpanded(true);
						
						g_treeViewer.setExpandedState(objectToProcess, true);
						g_treeViewer.expandToLevel(objectToProcess, 1);
						g_treeViewer.refresh();
					}
				});
	}
	
	/**
	 * Compares childOfObjectToProcess with the parent of parent and then climbs one level per
	 * recursive call, so the child is checked against each ancestor. Climbing stops with false at
	 * the first ancestor without USROBJ or at the root. Only name and type are compared, not the
	 * library. For example, in the chain PGMA, PGMB, PGMA, the last PGMA matches the first and is
	 * not walked.
	 */
	private boolean presentInParentStructure(ITreeObject parent, ITreeObject childOfObjectToProcess){
		/* check for object itself */
		ITreeObject nextParent = parent.getParent();
		if (nextParent != null){
			String parentName = nextParent.getFieldValue("USROBJ");
			if (parentName == null)
				return false;
			String parentType = nextParent.getFieldValue("USRTYP");
			nextParent.getFieldValue("USRLIB");
			
			String childName = childOfObjectToProcess.getFieldValue("USROBJ");
			String childType = childOfObjectToProcess.getFieldValue("USRTYP");
			childOfObjectToProcess.getFieldValue("USRLIB");
			if (parentName.equals(childName) && parentType.equals(childType)){
				MdLog.logInfo(LOG, "object in parent structure: " + childOfObjectToProcess);
				try {
					if (g_bufferedWriter != null){
						g_bufferedWriter.write("\n");
						g_bufferedWriter.write("object found in parent structure - not processed: " + childOfObjectToProcess);
						g_bufferedWriter.write("\r");
						g_bufferedWriter.write("\n");
						g_bufferedWriter.flush();
						g_fileWriter.flush();
					}
				} catch (IOException e) {
					MdLog.logError(LOG, e); 
				}
				return true;
			}else {
				if (presentInParentStructure(nextParent, childOfObjectToProcess))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Display.getCurrent is null off the UI thread, so this must be called from the UI thread. The
	 * balloon appears at g_mousePoint and, with auto-hide off, stays until it is closed.
	 */
	private void showTooltipNothingFound(final Shell shell, final IModel selectedObject, final String actionText){
		final Display workbench = Display.getCurrent();
		
		workbench.asyncExec(new Runnable()  {
			@Override
			public void run()  {
				ToolTip tooltip = new ToolTip(shell, SWT.BALLOON | SWT.ICON_INFORMATION);
				tooltip.setMessage("No objects " + actionText + " for Object: " + selectedObject.toString());
				tooltip.setLocation(g_mousePoint);
				tooltip.setAutoHide(false);
				tooltip.setVisible(true);
			}
		});
	}
	
	/**
	 * XA Tests, returns true when the XA actions have to be removed
	 * @return
	 */
	protected boolean xaTests(IModel selectedObject){
		// Returns true when XA is not available, when the session's repository is not set to
		// connect to XA analysis, or when XA is not allowed for the session. Both session checks
		// run whenever XA is available.
		boolean removeXaActions = false;
		
		Integer sessionId = selectedObject.getSessionId();
		if (MdPlugin.XA_AVAILABLE){
			if (!ConnectionController.getRepository(sessionId).isConnectToXaAnalysis()){
				removeXaActions = true;
			}
			if (!ConnectionController.isXaAllowed(sessionId))
				removeXaActions = true;
		} else {
			removeXaActions = true;
		}
		return removeXaActions;
	}
}
