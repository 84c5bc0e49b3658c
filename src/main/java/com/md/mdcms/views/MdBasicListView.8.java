/*
 * Base class for list and tree views that subclasses fill with JFace actions, adds the non-null
 * ones to the local toolbar, and builds a context menu whose entries are hidden or disabled
 * according to field values of the selected objects. loadNextFrameForTable pages further rows from
 * the middleware into the SCREEN container of g_viewObject's response operation. It then turns
 * every row not yet converted into a new model added to g_viewObject's list, tracking progress
 * with g_currentRowCount and g_totalRowCount. Background jobs expand pending tree children and
 * open follow-on tree views, and they hand all widget work to the display thread.
 */
package com.md.mdcms.views;
import com.md.mdcms.MdFileUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.CompareController;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.ListDataControllerNew;
import com.md.mdcms.controller.ViewController;
import com.md.mdcms.model.Comparison;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.Grid;
import com.md.mdcms.model.IHObject;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.MdObject;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.SortedGridObjects;
import com.md.mdcms.views.helper.ContextMenuHelper;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PartInitException;

/**
 * This class is a basic list view implementation.
 * It contains all actions which can be used by the views.
 *
 **/
public abstract class MdBasicListView extends MdView {

	protected static Logger LOG = LogManager.getLogger(MdBasicListView.class);

	/**
	 * Stays null until prepareJobExpandAll builds it; that method does not schedule it, so the
	 * caller must schedule it afterwards.
	 */
	protected Job jobExpandAll = null;

	//Actions
	protected Action actionDeleteObject;
	protected Action actionRefresh;
	protected Action actionColumnOrder;

	protected Action actionResetColumnOrder;

	protected Action actionClearSort;
	protected Action actionFavourites;
	protected Action actionExcelExport;
	protected Action actionFilterFieldChoose;

	private Action actionCommit;
	private Action actionRequestRelatedObjects;
	private Action actionRequestLinkedObjects;
	private Action actionBoundILEObjects;
	protected Action actionView;
	protected Action actionEdit;
	protected Action actionGetArchivedSource;
	protected Action actionViewCmt;
	private Action actionCompareWithCommitted;
	protected Action actionCompare;
	//Compare history menu
	protected IMenuManager menuCompareLast = new MenuManager("Compare history", MdBasicListView.compareDescriptor,
			"COMPLAST");

	protected Action actionCompareWithCurrent;
	protected Action actionSpoolfile;
	protected Action actionCreateObject;
	private Action actionShowCompileLog;
	protected Action actionSaveReleaseLock;
	protected Action actionReleaseLock;
	private Action actionRFPAssign;
	protected Action actionRFPRemove;
	protected Action actionRFPList;
	private Action actionRFPOpen;
	private Action actionRFPOpenSubmit;
	protected Action actionObjectCommand;
	protected Action actionObjectScript;
	protected Action actionProjectAssign;
	protected Action actionProjectRemove;
	protected Action actionLoadNextFrame;
	protected Action actionVersionConflictStatus;

	/**
	 * Scratch slot for the compare-history loop: each menu action copies it in its instance
	 * initializer, so after the loop it only holds the last file name.
	 */
	private String compareFileNameForAction;

	protected Action actionCustomDataTransformation;

	protected Action actionCollapseAll;
	protected Action actionExpandAll;

	/**
	 * Minimum number of fetched but not yet displayed rows that paging tries to keep buffered;
	 * PAGEDOWN requests stop once g_totalRowCount - g_currentRowCount reaches this value.
	 */
	protected int g_subsequentFramesize = 20;

	/**
	 * When true, fillLocalToolBar expects actionLoadNextFrame to exist and logs an error if it
	 * does not.
	 */
	protected boolean g_listToLoad;

	/**
	 * Rows held in the response SCREEN container, against g_currentRowCount, the models already in
	 * the list (not counting a leading "all" row); the difference is the number of rows still to
	 * convert.
	 */
	private int g_totalRowCount = 0;
	private int g_currentRowCount = 0;


	/**
	 * In this method the subsequent frame will load.
	 * @param monitor
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */

	private void loadNextFrameForTable(IProgressMonitor monitor) throws IllegalAccessException, InstantiationException {
		MdLog.logDebug(LOG, "loadNextFrameForTable entered");
		Operation totalOperation = g_viewObject.getResponseOperation();
		// Without a SCREEN container nothing is fetched or added; only the entry and exit debug
		// lines are logged.
		if (totalOperation.getContainer("SCREEN") != null) {
			//Get the complete operation object which was responded from the last operation.
			//The return value must contain the complete frame.
			Container screenContainer = totalOperation
			.getContainer("SCREEN");
			boolean moreRows = false;

			List<IModel> models = g_viewObject.getList();
			// This count also becomes the first row index converted below. Example: 21 models
			// including the "all" row gives 20, so conversion starts at row 20.
			g_currentRowCount = models.size();

			if (g_viewObject.hasFirstAllRow()) {
				g_currentRowCount--;
			}

			g_totalRowCount = screenContainer.getRows().size();

			MdLog.logDebug(
					LOG,
					"hasMoreObjectsOnServer: "
					+ g_viewObject
					.hasMoreObjectsOnServer()
					+ " / g_totalRowCount: "
					+ g_totalRowCount
					+ " / g_currentRowCount: "
					+ g_currentRowCount
					+ " / g_subsequentFramesize: "
					+ g_subsequentFramesize
					+ " => "
					+ (g_totalRowCount - g_currentRowCount < g_subsequentFramesize));

			boolean underLimit = true;

			// In progress, each call sends a single PROGRESS request instead of the paging loop
			// used in the other branch.
			if (g_viewObject.inProgress()) {
				MdLog.logDebug(LOG, "loadNextFrameForTable - is inProgress: "
						+ g_currentViewId);
				Operation inOperation = null;
				// It is a progress bar or run down loop operation.
				Operation workingOperation = g_viewObject
				.getWorkingOperation();

				// The grids are detached so the PROGRESS request goes out without them, then
				// reattached so the working operation stays complete for later requests.
				List<Grid> gridsSave = workingOperation
				.getContainer("SCREEN").getGrids();
				workingOperation.getContainer("SCREEN").setGrids(
						null);
				// Set Request Code to progress to retrieve progress
				// information.
				workingOperation.setRequestCode("PROGRESS");

				inOperation = ConnectionController.runMiddleware(
						g_triggerObject, Operation.class, workingOperation,
						"getListObject(SM,TC)-");

				workingOperation.getContainer("SCREEN").setGrids(
						gridsSave);

				// New rows are appended to the stored response and counted, so the conversion loop
				// below picks them up.
				if (inOperation.getContainer("SCREEN") != null) {
					moreRows = inOperation.hasMoreRows();
					List<Row> inRows = inOperation.getRows();
					if (inRows != null) {
						g_viewObject
						.getResponseOperation()
						.getContainer("SCREEN").getRows()
						.addAll(inRows);
						g_totalRowCount +=inRows.size();
						MdLog
						.logDebug(LOG, inRows.size()
								+ " more rows found in search!");
					}

					//In case of progress bar
					g_viewObject.setFieldValue(
							"PROGRESS",
							inOperation.getContainer("SCREEN")
							.getFieldValue("PROGRESS"));

					MdLog.logDebug(
							LOG,
							"Progress: "
							+ inOperation
							.getContainer("SCREEN")
							.getFieldValue("PROGRESS"));

					// CONTROL is copied so the check near the end can decide whether the progress
					// state continues.
					g_viewObject.setFieldValue("CONTROL", inOperation.getControlFieldValue());

					MdLog.logDebug(LOG, "Control: " + inOperation.getControlFieldValue());

					// Once the server reports no more rows, both flags are cleared so later calls
					// stop requesting.
					if (!inOperation.hasMoreRows()) {
						g_viewObject.setMoreObjectsOnServer(false);
						g_hasMoreWorkToDo = false;
					}
				}

			} else {

				// Pages only while the buffer is short. Example: total 30, current 20 gives 10 <
				// 20, so PAGEDOWN is sent; total 45 gives 25, so nothing is sent.
				if (g_viewObject.hasMoreObjectsOnServer()
						&& g_totalRowCount
						- g_currentRowCount < g_subsequentFramesize) {
					MdLog.logDebug(LOG,
							"loadNextFrameForTable - is NotInProgress: "
							+ g_currentViewId);
					Operation inOperation = null;

					Operation workingOperation = g_viewObject
					.getWorkingOperation();
					underLimit = true;

					//Send only the GLOBAL container of the working operation.
					Operation outOperation = new Operation();
					// Only the GLOBAL container of the working operation is sent with PAGEDOWN,
					// not its SCREEN data.
					outOperation.getContainers().add(workingOperation.getContainer("GLOBAL"));
					outOperation.setRequestCode("PAGEDOWN");

					// Repeats while the server has more rows, the buffer is under the limit and a
					// monitor exists and is not cancelled; a null monitor therefore allows exactly
					// one request.
					do {
						inOperation = ConnectionController.runMiddleware(g_triggerObject, Operation.class, outOperation, "getListObject(SM,TC)-");

						if (inOperation.getContainer("SCREEN") != null) {
							moreRows = inOperation.hasMoreRows();
							List<Row> inRows = inOperation.getRows();
							if (inRows != null) {
								MdLog.logDebug(LOG, inRows.size() + " more rows found in search!");
								g_viewObject.getResponseOperation().getContainer("SCREEN").getRows().addAll(inRows);
								// The total is recounted from the container rather than
								// incremented, so it always matches the rows actually stored.
								g_totalRowCount = g_viewObject.getResponseOperation().getContainer("SCREEN").getRows().size();
							}
						}

						// Example: total 45 and current 20 leave 25 unconverted rows, at least the
						// frame size of 20, so the loop ends and the model is flagged as holding
						// more objects.
						if ((g_totalRowCount - g_currentRowCount) >= g_subsequentFramesize) {
							underLimit = false;
							g_viewObject.setMoreObjectsInModel(true);
						} else {
							g_viewObject.setMoreObjectsInModel(false);
						}
					} while ((moreRows && underLimit && monitor != null && !monitor.isCanceled()));

					if (!moreRows) {
						g_viewObject.setMoreObjectsOnServer(false);
					}
				}
			}

			//Create the new description for the Sorting.
			String function = g_viewObject.getLIST_FUNCTION();
			// Sort descriptions come from the screen container and list function; each row uses
			// them to map its items to named fields.
			SortedGridObjects sortedGridObjects = MdUtil.createSortedItemDescriptions(null, screenContainer, function, g_viewObject.getClass(), g_viewObject);
			//Get the current frame

			List<Row> rows = g_viewObject.getResponseOperation().getContainer("SCREEN").getRows();

			// Both branches end at the last stored row, so every row from g_currentRowCount onward
			// becomes a model in this call.
			int endIndex = 0;
			//Search for the delta elements which are not add to the table until now.
			if (g_viewObject.inProgress()) {
				endIndex = rows.size();
				// This method can run outside the UI thread, so the label update is posted to the
				// display thread without waiting.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						g_tableLabel2.setText(g_viewObject
								.getFieldValue("PROGRESS"));
					}
				});
				// The progress state is kept only while the CONTROL value is non-empty.
				g_viewObject.setProgress(!g_viewObject.getControlFieldValue().equals(""));
			} else {
				endIndex = rows.size();
				g_viewObject.setMoreObjectsInModel(false);
				MdLog.logDebug(LOG, "endIndex is set to: " + endIndex);
			}

			//In the ModelObject is a map with the additional field and values. Use it for extend the model objects
			Map<String, Field> fieldsForEachRowModel = g_viewObject.getFieldsForEachRowModel();

			//Just add the new
			IModel tempModel;
			Row row;
			// Assumes row index i matches list position once the "all" row is discounted, so rows
			// converted earlier are skipped.
			for (int i = g_currentRowCount; i < endIndex; i++) {
				row = rows.get(i);
				// Hole die Elemente vom Server und fuege sie zur TreeViewList
				// hinzu
				tempModel = (IModel) g_viewObject.getClass().newInstance();
				tempModel.setFields(row.getSortedItemsMapAsFields(sortedGridObjects));

				tempModel.setRequestCodes(g_viewObject.getRequestCodes());// Keep the same request codes
				// Session and thread are copied from the view object so that the row model belongs
				// to the same server conversation.
				tempModel.setSessionId(g_viewObject.getSessionId());
				tempModel.setThread(g_viewObject.getThread());

				//add fields.
				if(fieldsForEachRowModel != null)
				{
					// Added after the row fields, so any extra field with the same key replaces
					// the row's value.
					tempModel.getFields().putAll(fieldsForEachRowModel);
				}
				g_viewObject.populateWithCustomField(tempModel);

				// Disabled menu action ids are worked out per model, so each row can carry its own
				// set.
				ContextMenuHelper.setDisabledActionIds(g_currentViewId, tempModel);

				g_viewObject.getList().add(tempModel);
			}
		}

		MdLog.logDebug(LOG, "loadNextFrameForTable exit");
	}

	/**
	 * Expand any not expanded node.
	 * @param treeObject
	 */
	protected void prepareJobExpandAll(final ITreeObject treeObject )
	{
		// The user flag set below makes the platform show this job's progress to the user.
		jobExpandAll = new Job("Expand all") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Expand all", IProgressMonitor.UNKNOWN);
				try
				{
					// Cancellation is checked once before the loop and then after each child, so a
					// child that is already expanding finishes first.
					if(monitor.isCanceled())
					{
						jobExpandAll.done(Status.CANCEL_STATUS);
						MdLog.logInfo("jobExpandAll canceled.");
						return Status.CANCEL_STATUS;
					}

					// Only direct children with pending objects are expanded; grandchildren loaded
					// by that expansion are not visited.
					for (final ITreeObject childObject : treeObject.getChildren())
					{
						if(childObject.hasPendingObject())
						{
							g_treeViewer.handleExpand(childObject, false, monitor);

							// Selection has to happen on the UI thread; the tree item is found by
							// the child's MDRFP value, and each expanded child is selected in
							// turn.
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									TreeItem treeItem = MdUtil.findTreeItem(g_treeViewer,"MDRFP",childObject.getFieldValue("MDRFP"));
									g_treeViewer.getTree().setSelection(treeItem);
									g_treeViewer.getTree().showSelection();
								}
							});
						}

						if(monitor.isCanceled())
						{
							break;
						}
					}

					monitor.subTask("Expand all finished");
				}
				catch (Exception e)
				{
					// A failure is reported as a message and the job still returns OK, so the
					// listener below shows no cancel dialog for it.
					new MdMessage(g_sessionId, Integer.valueOf(30), "Problem expanding all for list ", e,true);
				}

				monitor.done();
				jobExpandAll.done(Status.OK_STATUS);
				MdLog.logInfo("jobExpandAll done.");
				return Status.OK_STATUS;
			}
		};

		// Only the early cancel return yields a non-OK result; a break from the loop and the
		// exception path both return OK.
		jobExpandAll.addJobChangeListener(new JobChangeAdapter() {

			public void done(IJobChangeEvent event) {
				//Execute here after job
				if(!event.getResult().isOK())
				{
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(),"Job has been canceled", "The expand all job has been canceled");
						}
					});
				}
			}
		});

		jobExpandAll.setUser(true);
	}

	/**
	 * This method open the next view of a tree.
	 * @param objectClass The class of the objects to load
	 * @param newViewName The next view
	 * @param action The name of the action
	 */
	public void openTreeViewAction(final Class<?> objectClass, final String newViewName, final String action) {
		String simpleViewName = MdUtil.getViewName(newViewName);
		Job job = new Job("Opening "+simpleViewName+ " - load in progress"){
			IModel respListFilterObject = null;
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Load data from server - load in progress - please wait", IProgressMonitor.UNKNOWN);

				// The selection is read inside the job, when it runs, and passed as the parent for
				// the initial tree load.
				IModel actualSelectedModel = getSelectedObjectInView();

				respListFilterObject = ListDataControllerNew.getInitialTreeLoad(actualSelectedModel, objectClass, false,monitor, g_currentViewId, false);

				// A null load result opens no view, and the job still finishes with OK.
				if(respListFilterObject != null)
				{

					monitor.subTask("Opening "+ simpleViewName + " - opening in progress - please wait");
					monitor.worked(1);


					// Opening the view needs the UI thread; syncExec blocks the job until the view
					// is open, so monitor.done follows the open.
					Display.getDefault().syncExec(new Runnable() {

						@Override
						public void run() {
							try {
								ViewController.openView(newViewName, respListFilterObject.getSecondaryId(),respListFilterObject);
							}
							catch (PartInitException e)
							{
								showErrorForAction(g_currentViewId, action, e);
							}
						}
					});
				}

				monitor.done();
				return Status.OK_STATUS;
			}

		};
		job.setUser(true);
		job.schedule();
	}

	protected void fillLocalToolBar(IToolBarManager manager) {


		// Every action is added only when a subclass created it, so views include just the actions
		// they define.
		if(g_listToLoad)
		{
			if(actionLoadNextFrame != null)
			{
				manager.add(actionLoadNextFrame);
			}
			else
			{
				MdLog.logError(LOG, "actionLoadNextFrame should be not null for this list: "+g_currentViewId, null);
			}
		}

		if(actionFilterFieldChoose != null)
		{
			manager.add(actionFilterFieldChoose);
		}

		if(actionClearSort != null)
		{
			manager.add(actionClearSort);
		}

		if(actionColumnOrder != null)
		{
			manager.add(actionColumnOrder);
		}

		if(actionResetColumnOrder != null)
		{
			manager.add(actionResetColumnOrder);
		}

		if(actionFavourites != null)
		{
			manager.add(actionFavourites);
		}

		if(actionExcelExport != null)
		{
			manager.add(actionExcelExport);
		}

		// Expand all is offered only in the RFP view and only when the plugin flag enables it.
		if(MdPlugin.ENABLE_ACTION_EXPAND_ALL && g_currentViewId.equals("com.md.mdcms.views.MdRFPView") && actionExpandAll != null)
		{
			manager.add(actionExpandAll);
		}

		if(actionCollapseAll != null)
		{
			manager.add(actionCollapseAll);
		}

		// Added without a null check, so every subclass must create actionRefresh.
		manager.add(actionRefresh);
	}

	protected void fillContextMenu(IMenuManager manager, List<IModel> selectedObjectsInView) {
		// The list must hold at least one object; only the first one drives the menu state, even
		// with multiple selection.
		IModel selectedObject = null;

		//Just the first object, if multi select
		selectedObject = selectedObjectsInView.get(0);

		//Compare history menu
		IContributionItem item = manager.find("COMPLAST");
		// The compare history submenu is rebuilt on every menu opening, and only when the menu
		// contains the COMPLAST item.
		if(item != null)
		{
			menuCompareLast.removeAll();
			menuCompareLast.setVisible(true);
			//Disable option if more than one item are selected
			if(g_hasMultiSelection)
			{
				menuCompareLast.setVisible(false);
			}
			else
			{
				// The shared session id is overwritten with the selected object's session; the
				// history actions read it again when they run.
				g_sessionId =  selectedObject.getSessionId();
				File[] compareFiles = MdFileUtil.getSortedFiles(MdPlugin.MDCMS_FOLDER_PATH_COMPARE_LAST+File.separator+ConnectionController.getHost(g_sessionId));
				if(compareFiles != null && compareFiles.length > 0)
				{
					for (File file : compareFiles) {
						compareFileNameForAction = FilenameUtils.getName(file.getName());
						// The instance initializer copies the current file name into the action,
						// so each menu entry keeps its own file.
						Action actionCompareSave = new Action(){

							private String fileName;

							{
								fileName = compareFileNameForAction;
							}

							@Override
							public void run() {
								try
								{
									// The saved operation is read from the per-host history folder
									// at run time and wrapped in a Comparison model for the
									// compare controller.
									Operation compareOperation = MdFileUtil.readObject(MdPlugin.MDCMS_FOLDER_PATH_COMPARE_LAST+File.separator+ConnectionController.getHost(g_sessionId), fileName);
									IModel compModel = new Comparison();
									compModel.setSessionId(g_sessionId);
									compModel.setResponseOperation(compareOperation);
									compModel.setThread(null);

									CompareController cc = new CompareController();

									cc.compareAction(compModel);
								}
								catch(Exception e)
								{
									showErrorForAction(MdBasicListView.class.getName(), actionViewCmt.getId(), e);
								}
							}

						};

						actionCompareSave.setText(compareFileNameForAction);
						actionCompareSave.setToolTipText("Compare: "+compareFileNameForAction);
						actionCompareSave.setImageDescriptor(compareDescriptor);

						menuCompareLast.add(actionCompareSave);
					}
				}
			}
		}

		// MdObject entries get their options disabled by the helper, except in views whose class
		// is listed in CLASS_WITH_SRCICO_FAVOURITES.
		if(selectedObject instanceof MdObject)
		{
			if (!CLASS_WITH_SRCICO_FAVOURITES.contains(g_viewObject.getClass().getSimpleName()))
			{
				ContextMenuHelper.disableOptions(manager, selectedObject, selectedObjectsInView);
		    }
		}
		else if(selectedObject instanceof IHObject)
		{
			//For all trees with an IH Object in it
			if ((this instanceof MdProjectView) || (this instanceof MdTaskView) || (this instanceof MdSubtaskView))
			{
				String mdints = selectedObject.getFieldValue("MDINTS");
				//Do not work on obsolete projects/tasks/sub tasks
				if((mdints != null ) && (mdints.equals("05")))
				{
					// Actions read directly with getId must exist in these views; idOf is used for
					// actions that may be null.
					disableAction(manager,actionEdit.getId(),actionDeleteObject.getId(),actionCreateObject.getId(),actionRFPRemove.getId(),
							idOf(actionRequestRelatedObjects),idOf(actionRequestLinkedObjects),idOf(actionBoundILEObjects),
							idOf(actionRFPAssign),actionProjectAssign.getId(),actionProjectRemove.getId(),idOf(actionRFPOpen),actionRFPList.getId(),
							actionSaveReleaseLock.getId(),actionReleaseLock.getId(),
							actionSpoolfile.getId(),idOf(actionShowCompileLog),idOf(actionCommit),actionVersionConflictStatus.getId(),
							actionViewCmt.getId(),idOf(actionCompareWithCommitted));

					if (!selectedObject.isFieldValue("MDOVRE")){
						disableAction(manager, actionObjectCommand.getId());
					}
					if (!selectedObject.isFieldValue("MDSCR")) {
						disableAction(manager, actionObjectScript.getId());
					}
				}

				//Only Submit stab supported
				if(!"01".equals(mdints) && actionRFPOpenSubmit != null)
				{
					// Submit is disabled for every MDINTS value other than "01", null included,
					// because the constant is the receiver of equals.
					disableAction(manager,actionRFPOpenSubmit.getId());
				}

				//Not for all objects did exists source data
				String srctyp = selectedObject.getFieldValue("SRCTYP");
				// The compare actions are disabled only when SRCTYP is present and empty; a null
				// SRCTYP leaves them enabled.
				if((srctyp != null) && srctyp.equals("")){
					disableAction(manager,actionCompareWithCurrent.getId(),actionCompare.getId());
				}
			}
		}

		// Add the additional actions
		manager.add(new Separator("additions"));
	}

	/**
	 * Returns null for a missing action, so disableAction receives null in that slot instead of
	 * the call throwing.
	 */
	private static String idOf(Action action)
	{
		return action != null ? action.getId() : null;
	}

	/**
	 * Each flag field is checked on its own; a false SRCARC disables the four source-related
	 * actions together.
	 */
	protected void disableIHObject(IMenuManager manager, IModel selectedObject)
	{
		//Not for all objects did exists source data
		if (!selectedObject.isFieldValue("SRCARC")) {
			disableAction(manager, actionGetArchivedSource.getId());
			disableAction(manager, actionView.getId());
			disableAction(manager, actionCompare.getId());
			disableAction(manager, actionCompareWithCurrent.getId());
		}

		if (!selectedObject.isFieldValue("MDOVRE")){
			disableAction(manager, actionObjectCommand.getId());
		}
		if (!selectedObject.isFieldValue("MDSCR")) {
			disableAction(manager, actionObjectScript.getId());
		}

		if (!selectedObject.isFieldValue("FLDMLST")) {
			disableAction(manager, actionCustomDataTransformation.getId());
		}
	}

	protected String getListFunctionForOptionsToUse(IModel selectedObject)
	{
		// IHObject selections always use the object-history list function, whatever function the
		// object reports.
		String listfunction = selectedObject.getLIST_FUNCTION();
		//For every IHObject View!
		if (selectedObject instanceof IHObject)
		{
			listfunction = "C.OBJH.LST";
		}

		return listfunction;
	}

	/**
	 * "GREATER" fails any object whose value equals comparewith, and "EQUALS" fails any that
	 * differs; any other sign, or an empty list, returns true. Example: GREATER with "00" returns
	 * false if any selected value is "00".
	 */
	protected boolean checkSelectedObjects(List<IModel> selectedObjectsInView, String fieldName, String compareSign, String comparewith)
	{
		// Return false as soon as one selected object fails the comparison
		for (Iterator<IModel> iterator = selectedObjectsInView.iterator(); iterator.hasNext();) {
			IModel model = iterator.next();
			if (compareSign.equals("GREATER")) {
				if (model.getFieldValue(fieldName).equals(comparewith)) {
					return false;
				}
			} else if (compareSign.equals("EQUALS")) {
				if (!model.getFieldValue(fieldName).equals(comparewith)) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Refreshes the whole view if a native refresh applies to the object,
	 * otherwise does the refresh after an editor change.
	 *
	 */
	@Override
	public void refreshSpecial(TreeItem selectedTreeItem, IModel objectToRefresh) {
		// Exceptions from either refresh path are logged and not rethrown to the caller.
		try {
			if (doNativeRefresh(objectToRefresh)) {
				refresh();
			} else {
				doPostEditorRefresh(selectedTreeItem, objectToRefresh);
			}
		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}
	}
}
