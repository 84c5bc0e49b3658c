/*
 * Provides the shared base for cross-reference object views: it builds the menu actions, maps
 * function codes to them, and turns a selected object into either a newly opened view or an
 * in-place tree expansion. Both paths copy the selected model, merge in fields from the current
 * view object and the target view definition, resolve the library through doLibgetRoutine, and
 * then load the list for the target model class. The full call stack path recurses through
 * processExpandFull. That recursion shares a progress monitor, a continue flag, an optional log
 * writer and a map of processed objects keyed by hashCodeObjLibTyp, so an object already in the
 * map is not queried again. Tree changes made there are handed to the display thread with
 * asyncExec.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.MdViewConfiguration;
import com.md.mdcms.ViewDefinition;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.ListDataControllerNew;
import com.md.mdcms.dialogs.LibgetDialog;
import com.md.mdcms.exception.ServiceException;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.Libget;
import com.md.mdcms.model.MdXREFObjectHeader;
import com.md.mdcms.model.ObjectUsingFile;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;

public abstract class MdXrefObjectViews extends MdFilterListView {

	protected static Logger LOG = LogManager.getLogger(MdXrefObjectViews.class);
	/**
	 * Progress monitor for the full call stack run. processExpandFull calls subTask and isCanceled
	 * on it without a null check, so it must be set through access$0 before that recursion starts.
	 */
	private IProgressMonitor g_monitor = null;
	/**
	 * Continue flag for the full call stack run. When it is false, processExpandFull ends the job
	 * with cancel status instead of expanding; it is also cleared when the monitor reports
	 * cancellation.
	 */
	private boolean g_hasMoreWorkToDo = false;
	/**
	 * Background job built by prepareExpandFullJob. processExpandFull marks it done and cancels it
	 * once the continue flag is false.
	 */
	protected Job fullStackJob = null;
	protected File g_fullCallStackFile = null;
	/**
	 * Writers for the optional call stack log. Every write first checks g_bufferedWriter for null,
	 * so logging is skipped when no writer is set.
	 */
	protected FileWriter g_fileWriter = null;
	protected BufferedWriter g_bufferedWriter = null;
	/**
	 * Objects already expanded in the full call stack run, keyed by hashCodeObjLibTyp. It must be
	 * created before processExpandFull runs, since that method puts into it without a null check.
	 */
	protected Map<Integer, ITreeObject> g_fullCallStackMapHash = null;

	protected Action actionObjectsUsingFile;
	protected Action actionObjectsUsingFileInline;
	protected Action actionObjectsUsingFileFull;
	protected Action actionFieldsInFile;
	protected Action actionKeysInFile;
	protected Action actionJoinFieldsInFile;
	protected Action actionCPYFInformation;
	protected Action actionJournalAnalysis;
	protected Action actionFilesUsed;
	protected Action actionFilesUsedInline;
	protected Action actionFilesUsedFull;
	protected Action actionObjectsCallingObjects;
	protected Action actionObjectsCallingObjectsInline;
	protected Action actionObjectsCallingObjectsFullCallStack;
	protected Action actionObjectsCalledByObjects;
	protected Action actionObjectsCalledByObjectsInline;
	protected Action actionObjectsCalledByObjectsFullCallStack;
	protected Action actionCopybooksUsed;
	protected Action actionExportedProcedures;
	protected Action actionImportedProcedures;
	protected Action actionModulesUsed;
	protected Action actionModulesUsedInline;
	protected Action actionObjectsUsingModule;
	protected Action actionObjectsUsingModuleInline;
	protected Action actionExporters;
	protected Action actionImporters;
	protected Action actionProcessFlowReport;
	protected Action actionPrintRelationalDependencies;
	protected Action actionXREFRefreshForObject;
	protected Action actionMdXrefSource;
	protected Action actionXAInitialize;
	protected Action actionIBMiServiceEntryPoints;
	protected Action actionAttributes;

	/**
	 * These actions are registered only when MdPlugin.XA_AVAILABLE is true, under keys that start
	 * with XA.
	 */
	protected Action actionDFD;
	protected Action actionSCD;
	protected Action actionPSC;
	protected Action actionSOURCE;
	protected Action actionOWU;
	protected Action actionVWU;
	protected Action actionDMD;
	protected Action actionAPD;
	protected Action actionFFD;
	protected Action actionDSPCODEREVIEW;

	protected int[] iaxactionsInt;

	public MdXrefObjectViews(String ID) {
		super(ID);
		g_tooltip = true;
	}

	public void createPartControl(Composite parent) {
	}


	private void hookSiteListener() {
		Display.getDefault().addListener(1, new MdXrefObjectViewsClosure(this));
	}

	/**
	 * Adds the refresh action to the view's pull-down menu and then runs the inherited toolbar
	 * filling. actionRefresh must already have been built by makeActions.
	 */
	protected void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());

		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(actionRefresh);
	}

	@Override
	protected void fillLocalToolBar(IToolBarManager manager) {
		super.fillLocalToolBar(manager);
	}

	/**
	 * Passes the view id, the trigger object's session id and the properties editor id to the
	 * inherited dispose helper before the part itself is disposed. g_triggerObject must be
	 * non-null at this point.
	 */
	public void dispose() {
		String[] ids = {"com.md.mdcms.editor.PropertiesEditor"};
		dispose(g_currentViewId, g_triggerObject.getSessionId(), ids);
		super.dispose();
	}

	/**
	 * Maps each function code to its action so that a code can select an action. makeActions must
	 * run first, or the map receives fields that are still unset. IBMISEP is added only under RSE,
	 * FAVOURITES only when that action exists, and the XA codes only when XA is available.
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
		if (MdPlugin.IS_RSE) {
			g_actionlist.put("IBMISEP", actionIBMiServiceEntryPoints);
		}
		if (actionFavourites != null) {
			g_actionlist.put("FAVOURITES", actionFavourites);
		}
		if (MdPlugin.XA_AVAILABLE) {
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
		// Called last so that the global handlers are set up after the map is complete. Only
		// refresh is supplied; the other three slots are null.
		fillGlobalActions(null, null, null, actionRefresh);
	}

	/**
	 * Make the actions.
	 */
	protected void makeActions() {
		// Inherited actions and sort order actions are built first. The View texts are set after
		// makeViewEditActions, so these are the labels the two view-edit actions keep.
		super.makeActions();
		super.makeSortOrderActions();
		makeViewEditActions();
		actionViewEdit.setText("View");
		actionViewEdit.setToolTipText("View");
		actionViewEditNewTab.setText("View in new tab");
		actionViewEditNewTab.setToolTipText("View in new tab");

		// Only refresh and XA initialize receive a text, tooltip and icon here; the other actions
		// are created with just this view.
		actionRefresh = new MdXrefObjectViewsClosure2(this);
		actionRefresh.setText("Refresh MDXREF Objects View");
		actionRefresh.setToolTipText("Refresh MDXREF Objects View");
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));

		actionAttributes = new MdXrefObjectViewsClosure3(this);

		actionIBMiServiceEntryPoints = new MdXrefObjectViewsClosure4(this);

		actionXAInitialize = new MdXrefObjectViewsClosure5(this);
		actionXAInitialize.setText("Initialize XA");
		actionXAInitialize.setToolTipText("Initialize XA");
		actionXAInitialize.setImageDescriptor(MdPlugin.getImageDescriptor("icons/xahelp.gif"));

		actionView = new MdXrefObjectViewsClosure6(this);

		actionObjectsUsingFile = new MdXrefObjectViewsClosure7(this);
		actionObjectsUsingFileInline = new MdXrefObjectViewsClosure8(this);
		actionObjectsUsingFileFull = new MdXrefObjectViewsClosure9(this);

		actionFieldsInFile = new MdXrefObjectViewsClosure10(this);
		actionKeysInFile = new MdXrefObjectViewsClosure11(this);

		actionFilesUsed = new MdXrefObjectViewsClosure12(this);
		actionFilesUsedInline = new MdXrefObjectViewsClosure13(this);
		actionFilesUsedFull = new MdXrefObjectViewsClosure14(this);

		actionObjectsCallingObjects = new MdXrefObjectViewsClosure15(this);
		actionObjectsCallingObjectsInline = new MdXrefObjectViewsClosure16(this);
		actionObjectsCallingObjectsFullCallStack = new MdXrefObjectViewsClosure17(this);

		actionObjectsCalledByObjects = new MdXrefObjectViewsClosure18(this);
		actionObjectsCalledByObjectsInline = new MdXrefObjectViewsClosure19(this);
		actionObjectsCalledByObjectsFullCallStack = new MdXrefObjectViewsClosure20(this);

		actionModulesUsed = new MdXrefObjectViewsClosure21(this);
		actionModulesUsedInline = new MdXrefObjectViewsClosure22(this);

		actionObjectsUsingModule = new MdXrefObjectViewsClosure23(this);
		actionObjectsUsingModuleInline = new MdXrefObjectViewsClosure24(this);

		actionJoinFieldsInFile = new MdXrefObjectViewsClosure25(this);

		actionCPYFInformation = new MdXrefObjectViewsClosure26(this);

		actionJournalAnalysis = new MdXrefObjectViewsClosure27(this);

		actionCopybooksUsed = new MdXrefObjectViewsClosure28(this);
		actionExportedProcedures = new MdXrefObjectViewsClosure29(this);
		actionImportedProcedures = new MdXrefObjectViewsClosure30(this);

		actionExporters = new MdXrefObjectViewsClosure31(this);
		actionImporters = new MdXrefObjectViewsClosure32(this);

		actionMdXrefSource = new MdXrefObjectViewsClosure33(this);

		actionProcessFlowReport = new MdXrefObjectViewsClosure34(this);

		actionPrintRelationalDependencies = new MdXrefObjectViewsClosure35(this);

		actionXREFRefreshForObject = new MdXrefObjectViewsClosure36(this);

		actionDFD = new MdXrefObjectViewsClosure37(this);
		actionSCD = new MdXrefObjectViewsClosure38(this);
		actionPSC = new MdXrefObjectViewsClosure39(this);
		actionSOURCE = new MdXrefObjectViewsClosure40(this);
		actionOWU = new MdXrefObjectViewsClosure41(this);
		actionVWU = new MdXrefObjectViewsClosure42(this);
		actionDMD = new MdXrefObjectViewsClosure43(this);
		actionAPD = new MdXrefObjectViewsClosure44(this);
		actionFFD = new MdXrefObjectViewsClosure45(this);
		actionDSPCODEREVIEW = new MdXrefObjectViewsClosure46(this);
	}

	/**
	 * Opens the view bound to functionId for the selected row. The selected model is cloned
	 * through its no-arg constructor and given the target model's field mapping. It then receives
	 * the fields of the current view object followed by those of the view definition, so
	 * definition values win on clashing keys. A null functionId raises ServiceException.
	 */
	protected void processNextView(String functionId) throws IllegalAccessException, InstantiationException, ClassNotFoundException, ServiceException {
		if (functionId != null) {
			IModel currentSelectedObject = getSelectedObjectInView();
			IModel selectedObject = (IModel) currentSelectedObject.getClass().newInstance();
			selectedObject.setModel(currentSelectedObject);
			ViewDefinition viewDefinition = MdViewConfiguration.getInstance().getViewDefinitionFor(functionId);
			IModel newViewObject = (IModel) Class.forName(viewDefinition.getViewModelClassName()).newInstance();
			if (viewDefinition.getFields() != null) {
				newViewObject.getFields().putAll(viewDefinition.getFields());
			}
			// The title comes from the option list of the current list function, falling back to
			// the list stored under X.OBJS.LST when that lookup gives null.
			String viewTitle = MdUtil.getItemValue(g_optionlistItemsMap.get(g_viewObject.getLIST_FUNCTION()), functionId);
			if (viewTitle == null) {
				viewTitle = MdUtil.getItemValue(g_optionlistItemsMap.get("X.OBJS.LST"), functionId);
			}
			selectedObject.getFieldMapping().putAll(newViewObject.getFieldMapping());
			// MDAGP and MDLVL are only logged here; they reach the new view through the field copy
			// below.
			String mdagp = g_viewObject.getFieldValue("MDAGP");
			String mdlvl = g_viewObject.getFieldValue("MDLVL");
			MdLog.logDebug(LOG, "MDAGP: " + mdagp + "/ MDLVL: " + mdlvl);
			selectedObject.getFields().putAll(g_viewObject.getFields());
			selectedObject.getFields().putAll(newViewObject.getFields());
			// Coming from the field search view, the copy drops SRCLIB and SRCFIL when the target
			// is the source view, and drops FLDNAM for any other target.
			if (g_currentViewId.equals("com.md.mdcms.views.MdFieldSearchView")) {
				if (viewDefinition.getViewId().equals("com.md.mdcms.views.MdXrefSourceView")) {
					selectedObject.removeFields("SRCLIB", "SRCFIL");
				} else {
					selectedObject.removeField("FLDNAM");
				}
			}

			// Nothing opens when the library choice is cancelled or unresolved. A fresh instance
			// of the target model class decides the view kind: tree models open a tree view, and
			// all others open a table view with the target's list function.
			if (doLibgetRoutine(selectedObject)) {
				if (newViewObject.getClass().newInstance() instanceof ITreeObject) {
					prepareAndOpenTreeView(newViewObject.getClass(), viewDefinition.getViewId(), functionId, selectedObject);
				} else {
					prepareAndOpenTableViewWithFunction(newViewObject.getClass(), viewDefinition.getViewId(), functionId, selectedObject, newViewObject.getLIST_FUNCTION());
				}
			}
		} else {
			throw new ServiceException("FunctionId is null");
		}
	}

	/**
	 * Interactive variant: a *LIBGET value asks the user to choose through a dialog.
	 */
	protected boolean doLibgetRoutine(IModel currentSelectedObject) {
		return doLibgetRoutine(currentSelectedObject, false);
	}

	/**
	 * Non-interactive variant for the call stack run: it takes the first library from the list and
	 * writes it to the log.
	 */
	protected boolean doLibgetRoutineFullStack(IModel currentSelectedObject) {
		return doLibgetRoutine(currentSelectedObject, true);
	}

	/**
	 * Resolves the library into USRLIB and returns whether processing may go on. With no LIBGET
	 * field it returns true and sets nothing. A plain value such as MYLIB is copied to USRLIB and
	 * gives true. *LIBGET loads the candidate libraries: interactively the user picks one, and
	 * cancelling gives false. In full stack mode the first row is used, and either *LIBL or an
	 * empty list gives false.
	 */
	protected boolean doLibgetRoutine(IModel currentSelectedObject, boolean fullStack) {
		// process the libget routine here first.
		String libgetValue = currentSelectedObject.getFieldValue("LIBGET");
		if (libgetValue != null) {
			if (libgetValue.equals("*LIBGET")) {
				IModel libgetObject = new Libget();
				libgetObject.setModel(currentSelectedObject);
				// The field mapping is reset to a plain Libget one, so the list load uses Libget's
				// mapping and not the caller's.
				libgetObject.setFieldMapping(new Libget().getFieldMapping());
				// fill the usrlib field.
				IModel listModel = ListDataController.loadBasicList(libgetObject, Libget.class);
				if (fullStack) {
					List<IModel> modelObjectList = listModel.getList();
					if (modelObjectList != null && !modelObjectList.isEmpty()) {
						IModel firstModel = modelObjectList.get(0);
						if (firstModel != null) {
							String usrlib = firstModel.getFieldValue("USRLIB");
							try {
								if (g_bufferedWriter != null) {
									g_bufferedWriter.write("libget for object: " + currentSelectedObject + " has: " + usrlib);
									g_bufferedWriter.write("\n");
									g_bufferedWriter.write("\r");
									g_bufferedWriter.flush();
									g_fileWriter.flush();
								}
							} catch (IOException e) {
								MdLog.logError(LOG, e);
							}
							// if *LIBL is returned we can do nothing.
							if (usrlib.equals("*LIBL")) {
								return false;
							} else {
								currentSelectedObject.setFieldValue("USRLIB", usrlib);
								return true;
							}
						}
					}
					// Reached when the list is null or empty, or when its first row is null.
					return false;
				} else {
					LibgetDialog dialog = new LibgetDialog(g_parent.getShell(), listModel);
					if (dialog.open() != Window.OK) {
						return false;
					} else {
						libgetValue = dialog.getSelectedLibrary();
						currentSelectedObject.setFieldValue("USRLIB", libgetValue);
					}
				}
			} else {
				currentSelectedObject.setFieldValue("USRLIB", libgetValue);
			}
		}
		return true;
	}

	/**
	 * Copies FAGP as MDAGP, and copies FLVL as MDLVL only when it parses above zero. For example,
	 * FLVL 3 adds MDLVL 3 and FLVL 0 adds nothing; a non-numeric FLVL makes Integer.valueOf throw
	 * NumberFormatException. Empty or absent values are skipped.
	 */
	protected void addMDAGPAndMDLVLToObject(IModel modelToUse) {
		String agpValue = g_viewObject.getFieldValue("FAGP");
		MdLog.logDebug(LOG, "FAGP value: " + agpValue);
		if (agpValue != null && !agpValue.equals("")) {
			modelToUse.putField(new Field("MDAGP", agpValue));
		}
		String lvlValue = g_viewObject.getFieldValue("FLVL");
		if (lvlValue != null && !lvlValue.equals("")) {
			if (Integer.valueOf(lvlValue) > 0) {
				modelToUse.putField(new Field("MDLVL", lvlValue));
			}
		}
	}

	/**
	 * Expands the selected tree node in place with the list for the action's function. Fields are
	 * merged as in processNextView. Any earlier result of the same model class is then removed
	 * from the node before the new header and rows are attached, so repeating an expansion
	 * replaces it instead of duplicating it. The casts require the selected object to be an
	 * ITreeObject.
	 */
	protected void processExpand(Action action) throws IllegalAccessException, InstantiationException, ClassNotFoundException {
		String functionId = action.getId();
		action.getText();
		// make translation of function ID because we use two similar functions,
		// one refers to an I
		ViewDefinition viewDefinition = MdViewConfiguration.getInstance().getViewDefinitionFor(functionId);
		// When no definition exists for the action id, its last character is dropped, so OBJFLSTI
		// becomes OBJFLST; the lookup is then repeated on the trimmed id.
		if (viewDefinition == null) {
			functionId = functionId.substring(0, functionId.length() - 1);
		}
		viewDefinition = MdViewConfiguration.getInstance().getViewDefinitionFor(functionId);
		IModel currentSelectedObject = getSelectedObjectInView();
		IModel selectedObject = MdUtil.createWorkObject(currentSelectedObject);
		selectedObject.setModel(currentSelectedObject);
		// we must find out which object to use.
		IModel newViewObject = (IModel) Class.forName(viewDefinition.getViewModelClassName()).newInstance();
		if (viewDefinition.getFields() != null) {
			newViewObject.getFields().putAll(viewDefinition.getFields());
		}
		selectedObject.getFieldMapping().putAll(newViewObject.getFieldMapping());
		selectedObject.getFields().putAll(g_viewObject.getFields());
		selectedObject.getFields().putAll(newViewObject.getFields());
		if (g_currentViewId.equals("com.md.mdcms.views.MdFieldSearchView")) {
			if (viewDefinition.getViewId().equals("com.md.mdcms.views.MdXrefSourceView")) {
				selectedObject.removeFields("SRCLIB", "SRCFIL");
			} else {
				selectedObject.removeField("FLDNAM");
			}
		}
		if (doLibgetRoutine(selectedObject)) {
			IModel listObject = null;
			listObject = ListDataControllerNew.loadBasicList(selectedObject, newViewObject.getClass(), g_currentViewId);
			// Drops the previous header and rows of this model class before anything new is added.
			checkAndRemoveChildren(newViewObject.getClass(), (ITreeObject) currentSelectedObject);
			List<IModel> modelObjectList = listObject.getList();
			if (modelObjectList != null && !modelObjectList.isEmpty()) {
				// A header naming the model class goes in front of the results, or stands alone
				// with the EMPTY suffix when the list is empty.
				attachHeader(newViewObject.getClass(), (ITreeObject) currentSelectedObject, false);
				for (IModel modelObject : modelObjectList) {
					((ITreeObject) currentSelectedObject).add((ITreeObject) modelObject);
				}
			} else {
				attachHeader(newViewObject.getClass(), (ITreeObject) currentSelectedObject, true);
			}
			// Expands one level and refreshes so the new children show, then fits the column
			// widths to the new content.
			g_treeViewer.setExpandedState(currentSelectedObject, true);
			g_treeViewer.expandToLevel(currentSelectedObject, 1);
			g_treeViewer.refresh();
			MdUtil.resizeTreeColumns(g_treeViewer);
		}
	}

	/**
	 * Rebuilds the node's children without the results of modelClass, meaning a header whose Id
	 * equals the class name and any child whose class is exactly modelClass. Other children keep
	 * their order. It returns true only when such a header was found, and a node with no children
	 * is left untouched and gives false. Each header child is expected to hold a Header item, as
	 * attachHeader creates.
	 */
	private boolean checkAndRemoveChildren(Class<? extends IModel> modelClass, ITreeObject currentSelectedObject) {
		boolean childrenPresent = false;
		Vector<ITreeObject> childrenNewVector = new Vector<>();
		ITreeObject[] children = currentSelectedObject.getChildren();
		if (children != null && children.length > 0) {
			for (ITreeObject child : children) {
				if (child instanceof MdXREFObjectHeader) {
					Map<String, Item> headers = child.getHeaders();
					Item headerItem = headers.get("Header");
					String id = headerItem.getId();
					if (id.equals(modelClass.getName())) {
						childrenPresent = true;
					} else {
						childrenNewVector.add(child);
					}
				} else {
					if (!child.getClass().equals(modelClass)) {
						childrenNewVector.add(child);
					}
				}
			}
			ITreeObject[] childrenNew = childrenNewVector.toArray(new ITreeObject[childrenNewVector.size()]);
			currentSelectedObject.clearChildren();
			currentSelectedObject.setChildren(childrenNew);
			return childrenPresent;
		} else {
			return childrenPresent;
		}
	}

	/**
	 * Appends a header node whose Header item shows the model class's simple name, with " - EMPTY"
	 * added when nothing was found. Its Id is the full class name, which is what
	 * checkAndRemoveChildren matches on.
	 */
	private void attachHeader(Class<? extends IModel> modelClass, ITreeObject currentSelectedObject, boolean isEmpty) {
		MdXREFObjectHeader to = new MdXREFObjectHeader();
		Map<String, Item> headers = new LinkedHashMap<String, Item>();
		Item headerItem = new Item();
		headerItem.setValue(modelClass.getSimpleName() + (isEmpty ? " - EMPTY" : ""));
		headers.put("Header", headerItem);
		headerItem.setId(modelClass.getName());
		to.setHeaders(headers);
		currentSelectedObject.add(to);
	}

	/**
	 * Creates the user-visible background job for a full call stack run and attaches a change
	 * listener. The job is not scheduled here, so the caller must schedule it.
	 */
	protected void prepareExpandFullJob(Action action, ITreeObject selectedObject) {
		fullStackJob = new MdXrefObjectViewsClosure47(this, "Open full call stack: " + action, action, selectedObject);
		fullStackJob.addJobChangeListener(new MdXrefObjectViewsClosure48(this));
		fullStackJob.setUser(true);
	}

	/**
	 * Recursively builds the full call stack below objectToProcess, with processNr counting the
	 * depth from the value the caller passes. The FCS suffix is removed to find the base function,
	 * so OOBJLSTFCS becomes OOBJLST. The object is recorded in the processed map before any query,
	 * so later children that match it get copies instead of a new query.
	 */
	protected void processExpandFull(Action action, ITreeObject objectToProcess, int processNr) throws IllegalAccessException, InstantiationException, ClassNotFoundException {
		String functionId = action.getId().replace("FCS", "");
		action.getText();
		g_monitor.subTask("about to process object: " + objectToProcess);
		MdLog.logInfo(LOG, "about to process object: " + objectToProcess);
		g_fullCallStackMapHash.put(objectToProcess.hashCodeObjLibTyp(), objectToProcess);
		try {
			if (g_bufferedWriter != null) {
				g_bufferedWriter.write("process nr: " + processNr + " - ");
				g_bufferedWriter.write("process object: " + objectToProcess);
				g_bufferedWriter.write("\n");
				g_bufferedWriter.write("\r");
				g_bufferedWriter.flush();
				g_fileWriter.flush();
			}
		} catch (IOException e) {
			MdLog.logError(LOG, e);
		}
		// The flag is checked on entry and the monitor both here and after the current list is
		// attached, so cancellation stops the run at the next of these points.
		if (g_hasMoreWorkToDo) {
			if (g_monitor.isCanceled()) {
				g_hasMoreWorkToDo = false;
				return;
			}
			IModel selectedObject = (IModel) objectToProcess.getClass().newInstance();
			selectedObject.setModel(objectToProcess);
			// we must find out which object to use.
			ViewDefinition viewDefinition = MdViewConfiguration.getInstance().getViewDefinitionFor(functionId);
			IModel newViewObject = (IModel) Class.forName(viewDefinition.getViewModelClassName()).newInstance();
			if (viewDefinition.getFields() != null) {
				newViewObject.getFields().putAll(viewDefinition.getFields());
			}
			selectedObject.getFieldMapping().putAll(newViewObject.getFieldMapping());
			selectedObject.getFields().putAll(g_viewObject.getFields());
			selectedObject.getFields().putAll(newViewObject.getFields());
			if (g_currentViewId.equals("com.md.mdcms.views.MdFieldSearchView")) {
				if (viewDefinition.getViewId().equals("com.md.mdcms.views.MdXrefSourceView")) {
					selectedObject.removeFields("SRCLIB", "SRCFIL");
				} else {
					selectedObject.removeField("FLDNAM");
				}
			}
			// Without a usable library the object gets no children, and recursion stops on this
			// branch.
			if (doLibgetRoutineFullStack(selectedObject)) {
				IModel listObject = ListDataController.loadBasicList(selectedObject, newViewObject.getClass(), g_currentViewId);
				List<IModel> modelObjectList = listObject.getList();
				if (modelObjectList != null && !modelObjectList.isEmpty()) {
					attachHeader(newViewObject.getClass(), objectToProcess, false);
					for (IModel modelObject : modelObjectList) {
						try {
							if (g_bufferedWriter != null) {
								g_bufferedWriter.write("object found: ");
								g_bufferedWriter.write(modelObject.getFieldValue("USRLIB") + " / " + modelObject.getFieldValue("USROBJ") + " / " + modelObject.getFieldValue("USRATR"));
								g_bufferedWriter.write("\n");
								g_bufferedWriter.flush();
								g_fileWriter.flush();
							}
							MdLog.logInfo(LOG, "object found: " + modelObject.getFieldValue("USRLIB") + " / " + modelObject.getFieldValue("USROBJ") + " / " + modelObject.getFieldValue("USRATR"));
						} catch (Exception e) {
							MdLog.logDebug(LOG, "object found problem, showing values!" + e.getLocalizedMessage());
						}
						objectToProcess.add((ITreeObject) modelObject);
					}
					Display.getDefault().asyncExec(new MdXrefObjectViewsClosure49(this, objectToProcess));
					// check again here!
					if (g_monitor.isCanceled()) {
						g_hasMoreWorkToDo = false;
						return;
					}
					// These children include the header just attached; noExceptionCriteria skips
					// it because its class name ends in Header.
					ITreeObject[] children = objectToProcess.getChildren();
					for (ITreeObject childOfObjectToProcess : children) {
						if (noExceptionCriteria(childOfObjectToProcess)) {
							// check the hashMap here.
							ITreeObject to = g_fullCallStackMapHash.get(childOfObjectToProcess.hashCodeObjLibTyp());
							if (to != null) {
								MdLog.logInfo(LOG, "object already processed: " + childOfObjectToProcess);
								if (to.hasChildren()) {
									ITreeObject[] childrenOfTo = to.getChildren();
									for (ITreeObject child : childrenOfTo) {
										ITreeObject childCopy = MdUtil.createObjectCopy(child);
										childOfObjectToProcess.add(childCopy);
									}
									// we have to add them and then expand.
									onlyExpand(childOfObjectToProcess);
								}
							} else {
								// Unseen child: recurse one level deeper with the same action.
								processExpandFull(action, childOfObjectToProcess, processNr + 1);
							}
						}
					}
				} else {
					// Empty result: only the EMPTY header is attached, and the node is handed to
					// the display thread.
					attachHeader(newViewObject.getClass(), objectToProcess, true);
					Display.getDefault().asyncExec(new MdXrefObjectViewsClosure50(this, objectToProcess));
				}
			}
		} else {
			// No more work: the job is ended with cancel status and then cancelled.
			fullStackJob.done(Status.CANCEL_STATUS);
			MdLog.logInfo("fullStackJob canceled.");
			fullStackJob.cancel();
		}
	}

	/**
	 * Decides whether a child is expanded further. Headers are skipped, and an ObjectUsingFile
	 * child is skipped unless its USRTYP is *FILE or absent. Any other child is skipped when an
	 * ancestor has the same USROBJ and USRTYP, which stops cycles such as A calling B calling A.
	 */
	private boolean noExceptionCriteria(ITreeObject childOfObjectToProcess) {
		if (childOfObjectToProcess.getClass().getSimpleName().endsWith("Header")) {
			return false;
		} else {
			if (childOfObjectToProcess instanceof ObjectUsingFile) {
				String usrtyp = childOfObjectToProcess.getFieldValue("USRTYP");
				if (usrtyp != null && !usrtyp.equals("*FILE")) {
					try {
						if (g_bufferedWriter != null) {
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
				// we have to check for the presence of this object in the parent
				// structure.
				boolean isInParentStructure = presentInParentStructure(childOfObjectToProcess, childOfObjectToProcess);
				if (isInParentStructure) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Queues the expansion of a node on the display thread; it is used for nodes filled from
	 * copies rather than from a query.
	 */
	protected void onlyExpand(ITreeObject objectToProcess) {
		Display.getDefault().asyncExec(new MdXrefObjectViewsClosure51(this, objectToProcess));
	}

	/**
	 * Walks upward from parent's parent, comparing each ancestor's USROBJ and USRTYP with the
	 * child's. Called with the child as both arguments, it starts at the child's own parent. It
	 * returns false at the root or at the first ancestor without USROBJ, and a match is logged and
	 * gives true.
	 */
	private boolean presentInParentStructure(ITreeObject parent, ITreeObject childOfObjectToProcess) {
		ITreeObject nextParent = parent.getParent();
		if (nextParent != null) {
			String parentName = nextParent.getFieldValue("USROBJ");
			if (parentName == null) {
				return false;
			}
			String parentType = nextParent.getFieldValue("USRTYP");
			nextParent.getFieldValue("USRLIB");
			String childName = childOfObjectToProcess.getFieldValue("USROBJ");
			String childType = childOfObjectToProcess.getFieldValue("USRTYP");
			childOfObjectToProcess.getFieldValue("USRLIB");
			if (parentName.equals(childName) && parentType.equals(childType)) {
				MdLog.logInfo(LOG, "object in parent structure: " + childOfObjectToProcess);
				try {
					if (g_bufferedWriter != null) {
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
			} else {
				if (presentInParentStructure(nextParent, childOfObjectToProcess)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Display.getCurrent gives null off the display thread, so this must be called from it.
	 */
	private void showTooltipNothingFound(Shell shell, IModel modelSelected, String actionText) {
		Display.getCurrent().asyncExec(new MdXrefObjectViewsClosure52(this, shell, actionText, modelSelected));
	}

	/**
	 * Returns true when the XA actions should be removed: XA is not available, the session's
	 * repository does not connect to XA analysis, or XA is not allowed for the session. Both
	 * session checks run even when the first one already decides.
	 */
	protected boolean xaTests(IModel modelSelected) {
		Integer sessionId = modelSelected.getSessionId();
		boolean removeXaActions = false;
		if (MdPlugin.XA_AVAILABLE) {
			boolean doNotUseXaAnalysis = !ConnectionController.getRepository(sessionId).isConnectToXaAnalysis();
			if (doNotUseXaAnalysis) {
				removeXaActions = true;
			}
			boolean notXaAllowed = !ConnectionController.isXaAllowed(sessionId);
			if (notXaAllowed) {
				removeXaActions = true;
			}
		} else {
			removeXaActions = true;
		}
		return removeXaActions;
	}

	/**
	 * Static helpers that let other classes in the package set and read the private monitor and
	 * set the continue flag.
	 */
	static void access$0(MdXrefObjectViews views, IProgressMonitor g_monitor) {
		views.g_monitor = g_monitor;
	}

	static IProgressMonitor access$1(MdXrefObjectViews views) {
		return views.g_monitor;
	}

	static void access$2(MdXrefObjectViews views, boolean g_hasMoreWorkToDo) {
		views.g_hasMoreWorkToDo = g_hasMoreWorkToDo;
	}
}
