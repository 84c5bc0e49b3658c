/*
 * Imports objects from a remote server into the local workspace by chaining Eclipse jobs: collect
 * the selected objects, show a request dialog, collect all files, send a request, then copy the
 * files to the workspace. Each job is built by a prepare method and gets a listener object that is
 * handed this controller. Two parallel tracks share the same pattern: the B track and the C
 * (source) track. Each track gathers FileInformation entries into g_currentObject_B or
 * g_currentObject_C, sends the selected entries to the middleware in packages, merges the replies
 * and writes Selection flags back from the reply rows. The job and listener classes reach private
 * members through the static access$N methods, and they share state through g_fileInformation,
 * g_continueProcess and g_processFinished.
 */
package com.md.mdcms.controller;

import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.IFSFileInputStream;
import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdFileUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.FileInformation;
import com.md.mdcms.model.FileInformations;
import com.md.mdcms.model.Grid;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.LocationObject;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.PendingObject;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.Rows;
import com.md.mdcms.views.IMdView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;

public class ImportFromRemoteServerController extends BaseObjectRequestController {

	private static Logger LOG = LogManager.getLogger(ImportFromRemoteServerController.class);

	/**
	 * Column order of the B list header; updateCurrentModel_B walks this list into a
	 * LinkedHashMap, so headers appear in this order and any reply header not named here is
	 * dropped.
	 */
	private static final List<String> HEADER_FIELDS_B = Arrays.asList("Selection", "MDOBJN", "OBJPTH", "Timestamp", "Size", "Extension", "ERRMSG");
	/**
	 * Matched to HEADER_FIELDS_B by index: when the reply lacks a header, the placeholder Item
	 * gets the type at the same index, e.g. "Timestamp" gets "DT" and "Size" gets "N". Both lists
	 * must keep the same length, or get(headerCounter) throws.
	 */
	private static final List<String> HEADER_FIELDS_B_TYPES = Arrays.asList("", "", "", "DT", "N", "A", "ERRMSG");

	/**
	 * Objects handed to controlObjectRequests; determineDepestCommonDirectoryPath casts every
	 * element to IModel, and collectAllObjects casts each non-ITreeObject element to IModel, so
	 * elements must fit those casts.
	 */
	protected List<Object> g_selectedObjects = null;

	/**
	 * Written once per element by doRequestedObjectsLoop, so afterwards it holds the file of the
	 * last element only, or null when that element is of none of the handled types.
	 */
	File g_requestedFile = null;
	String g_currentFilePath = null;

	/**
	 * Each job field is replaced by a new instance whenever its prepare method runs, so a job can
	 * only be scheduled after that call; listeners fetch the jobs through the access$ getters.
	 */
	private Job jobCollectSelectedObjects = null;
	private Job jobShowRequestDialog_A = null;
	/**
	 * Shared by prepareJobCollectAllObjects and prepareJobCollectAllSourceObjects; whichever ran
	 * last decides which collect job this field holds.
	 */
	Job jobCollectAllObjects = null;
	private Job jobShowRequestDialog_B = null;
	private Job jobShowRequestDialog_C = null;

	/**
	 * Holds the B or the C request job, and requestJob4 the B or the C copy job, depending on
	 * which prepare method ran last.
	 */
	private Job requestJob3 = null;
	private Job requestJob4 = null;

	/**
	 * Captured at construction and handed to the job classes through access$31.
	 */
	private Shell g_shell = null;

	/**
	 * Receives the requested file count and total size from requestObject_B and requestObject_C;
	 * it is set only through access$9, which must run before either request method, since both
	 * call setters on it.
	 */
	private FileInformations g_fileInformation = null;
	/**
	 * These flags are only given defaults here; the job classes set and read them through
	 * access$25, access$26, access$27 and access$30.
	 */
	private boolean g_continueProcess = true;
	private boolean g_processFinished = false;

	public ImportFromRemoteServerController() {
		super();
		this.init();
		// Display.getActiveShell returns null when no shell of the display is active, so g_shell
		// may be null.
		g_shell = Display.getDefault().getActiveShell();
		// Registers this instance in the inherited g_controller field.
		g_controller = this;
	}

	private void init() {
		Controller.loadFunctionsAndDdls();
	}

	/**
	 * Stores the request inputs in fields and starts the job chain. Only the first selected
	 * element becomes g_selectedObject, and only when it is an IModel. A null sessionId is
	 * resolved through determineSessionId. Three outcomes follow: a still-null id returns
	 * silently, a positive id schedules the first job, and zero or a negative id shows an error
	 * dialog.
	 */
	public void controlObjectRequests(final String reason,
			final List<Object> selectedObjects,
			Integer sessionId,
			boolean defaultRepository) {

		g_reason = reason;
		g_selectedObjects = selectedObjects;
		if (g_selectedObjects != null && !g_selectedObjects.isEmpty()) {
			if (g_selectedObjects.get(0) instanceof IModel) {
				g_selectedObject = (IModel) g_selectedObjects.get(0);
			}
		}
		g_sessionId = sessionId;
		if (g_sessionId == null) {
			// The LocationObject carries the inherited g_selectedObjectModels, not
			// g_selectedObjects.
			this.determineSessionId(defaultRepository, new LocationObject("ImportFromRemoteServer", g_selectedObjectModels));
		}

		if (g_sessionId != null) {
			if (g_sessionId > 0) {

				/**
				 * step 1: collect selected objects
				 */
				this.prepareJobCollectSelectedObjects();
				// schedule returns at once; the later steps are started from the job's listener,
				// not from this method.
				this.jobCollectSelectedObjects.schedule();
			}
			else {
				// Reached for an id of zero or below; the dialog uses the shell active now, not
				// g_shell.
				MessageDialog.openError(
						Display.getDefault().getActiveShell(),
						"Error establishing connection", //$NON-NLS-1$
						"The connection to the repository could not be opened, please contact your administrator"  //$NON-NLS-1$
						);
			}
		}
	}

	/**
	 * A new job is built on every call. setUser(true) shows it to the user with progress feedback,
	 * while the dialog jobs below use setSystem(true) and stay hidden from the progress UI.
	 */
	private void prepareJobCollectSelectedObjects() {
		jobCollectSelectedObjects = new ImportFromRemoteServerControllerClosure(this, "Collect selected objects"); //$NON-NLS-1$
		jobCollectSelectedObjects.addJobChangeListener(new ImportFromRemoteServerControllerClosure2(this));
		jobCollectSelectedObjects.setUser(true);
	}

	/**
	 * Maps each selected element to a java.io.File: workspace projects, folders and files through
	 * their filesystem location, plain File objects as they are. Because every pass overwrites
	 * g_requestedFile, only the last element's file survives the loop.
	 */
	private void doRequestedObjectsLoop() {
		for (Object selectedObject : g_selectedObjects) {
			// Cancellation is checked before each element and stops further work by clearing
			// g_hasMoreWorkToDo.
			if (g_monitor.isCanceled()) {
				g_hasMoreWorkToDo = false;
				return;
			}
			if (selectedObject instanceof IProject) {
				IProject project = (IProject) selectedObject;
				g_requestedFile = project.getLocation().toFile();
			}
			else if (selectedObject instanceof IFolder) {
				IFolder ifolder = (IFolder) selectedObject;
				g_requestedFile = ifolder.getLocation().toFile();
			}
			else if (selectedObject instanceof IFile) {
				IFile ifile = (IFile) selectedObject;
				g_requestedFile = ifile.getLocation().toFile();
			}
			else if (selectedObject instanceof File) {
				g_requestedFile = (File) selectedObject;
			}
			else {
				// Reset so that an element of another type does not leave the previous element's
				// file behind.
				g_requestedFile = null;
			}
		}
	}

	/**
	 * System job: hidden from the progress UI, unlike the user jobs built for collecting and
	 * copying.
	 */
	private void prepareJobRequestDialog_A() {
		jobShowRequestDialog_A = new ImportFromRemoteServerControllerClosure3(this, "Request Dialog"); //$NON-NLS-1$
		jobShowRequestDialog_A.addJobChangeListener(new ImportFromRemoteServerControllerClosure4(this));
		jobShowRequestDialog_A.setSystem(true);
	}

	final void prepareJobCollectAllObjects() {
		jobCollectAllObjects = new ImportFromRemoteServerControllerClosure5(this, "Collect all objects"); //$NON-NLS-1$
		jobCollectAllObjects.addJobChangeListener(new ImportFromRemoteServerControllerClosure6(this));
		jobCollectAllObjects.setUser(true);
	}

	final void prepareJobCollectAllSourceObjects() {
		jobCollectAllObjects = new ImportFromRemoteServerControllerClosure7(this, "Collect all source objects"); //$NON-NLS-1$
		jobCollectAllObjects.addJobChangeListener(new ImportFromRemoteServerControllerClosure8(this));
		jobCollectAllObjects.setUser(true);
	}

	private void prepareJobRequestDialog_B() {
		jobShowRequestDialog_B = new ImportFromRemoteServerControllerClosure9(this, "Request Dialog"); //$NON-NLS-1$
		jobShowRequestDialog_B.addJobChangeListener(new ImportFromRemoteServerControllerClosure10(this));
		jobShowRequestDialog_B.setSystem(true);
	}

	private void prepareJobRequestDialog_C() {
		jobShowRequestDialog_C = new ImportFromRemoteServerControllerClosure11(this, "Request Source Dialog"); //$NON-NLS-1$
		jobShowRequestDialog_C.addJobChangeListener(new ImportFromRemoteServerControllerClosure12(this));
		jobShowRequestDialog_C.setSystem(true);
	}

	/**
	 * Builds the B request job into requestJob3; prepareRequestJob3C writes the same field with
	 * the source variant.
	 */
	private void prepareRequestJob3B() {
		requestJob3 = new ImportFromRemoteServerControllerClosure13(this, "Request objects"); //$NON-NLS-1$
		requestJob3.addJobChangeListener(new ImportFromRemoteServerControllerClosure14(this));
		requestJob3.setUser(true);
	}

	private void prepareRequestJob3C() {
		requestJob3 = new ImportFromRemoteServerControllerClosure15(this, "Request source objects"); //$NON-NLS-1$
		requestJob3.addJobChangeListener(new ImportFromRemoteServerControllerClosure16(this));
		requestJob3.setUser(true);
	}

	/**
	 * Runs the next function for g_currentObject_C with no dialog, no list and no view attached.
	 */
	private void processNxtfun() {
		NextFunctionController nextFunctionController = new NextFunctionController();
		nextFunctionController.setDialog(null);
		nextFunctionController.setHasList(false);
		nextFunctionController.setView(null);
		nextFunctionController.setViewObject(g_currentObject_C);
		nextFunctionController.processNxtfun();
	}

	private void prepareRequestJob4B() {
		requestJob4 = new ImportFromRemoteServerControllerClosure17(this, "Copy objects to workspace"); //$NON-NLS-1$
		requestJob4.addJobChangeListener(new ImportFromRemoteServerControllerClosure18(this));
		requestJob4.setUser(true);
	}

	private void prepareRequestJob4C() {
		requestJob4 = new ImportFromRemoteServerControllerClosure19(this, "Copy source objects to workspace"); //$NON-NLS-1$
		requestJob4.addJobChangeListener(new ImportFromRemoteServerControllerClosure20(this));
		requestJob4.setUser(true);
	}

	/**
	 * Merges the middleware reply into g_currentObject_B, and does nothing when the reply has no
	 * SCREEN container. Headers are rebuilt in HEADER_FIELDS_B order. Reply rows are then matched
	 * by position to the children whose Selection is set: the n-th selected child gets the n-th
	 * row. That matching relies on the reply rows following the order in which requestObject_B
	 * sent the selected children.
	 */
	private void updateCurrentModel_B() {
		Operation operation = g_currentObject_B.getResponseOperation();

		if (operation.getContainer("SCREEN") != null) {//$NON-NLS-1$
			Container screenContainer = operation.getContainer("SCREEN");//$NON-NLS-1$

			g_currentObject_B.setRequestCodes(operation.getRequestCodes());

			String function = g_currentObject_B.getDETAIL_FUNCTION();

			g_currentObject_B.addUpdateFields(screenContainer.getFieldMap(function));

			Map<String, Item> headerItemsNew = new LinkedHashMap<String, Item>();
			Map<String, Item> headerItems = screenContainer.getHeaders(function);
			int headerCounter = 0;
			for (String headerFieldName : HEADER_FIELDS_B) {
				Item item = headerItems.get(headerFieldName);
				if (item != null) {
					headerItemsNew.put(headerFieldName, item);
				}
				else {
					// Example: a reply without a "Size" header yields Item("Size", "Size", "N"),
					// taken from index 4 of both lists.
					headerItemsNew.put(headerFieldName, new Item(headerFieldName, headerFieldName, HEADER_FIELDS_B_TYPES.get(headerCounter)));
				}
				headerCounter++;
			}
			g_currentObject_B.setHeaders(headerItemsNew);

			List<Row> rows = screenContainer.getRows();
			ITreeObject[] fis = g_currentObject_B.getChildren();

			int counter = 0;

			// Only children whose Selection is set take part and advance counter; unselected
			// children are skipped and keep their fields.
			for (ITreeObject fi : fis) {
				if (fi.isFieldValue("Selection")) { //$NON-NLS-1$
					// With fewer rows than selected children, the remaining children get no row
					// fields but still have Selection rewritten below from their existing ERRROW
					// and IGNROW values.
					if (rows.size() > counter) {
						Row row = rows.get(counter);
						if (row != null) {
							fi.addUpdateFields(row.getSortedItemsMapAsFieldsOld(function));
						}
					}

					// ERRROW and IGNROW are read after the row merge, so the reply decides the new
					// Selection field. Both set gives "false","false","false"; ERRROW alone gives
					// "false","false","true"; IGNROW alone gives "false","false","false"; neither
					// gives "true","true","true".
					if (fi.isFieldValue("ERRROW")) { //$NON-NLS-1$
						if (fi.isFieldValue("IGNROW")) { //$NON-NLS-1$
							fi.putField(new Field("Selection", "Selection", "false", "false", "false", "B", 1));//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
						}
						else {
							fi.putField(new Field("Selection", "Selection", "false", "false", "true", "B", 1));//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
						}
					}
					else {
						if (fi.isFieldValue("IGNROW")) { //$NON-NLS-1$
							fi.putField(new Field("Selection", "Selection", "false", "false", "false", "B", 1));//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
						}
						else {
							fi.putField(new Field("Selection", "Selection", "true", "true", "true", "B", 1));//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
						}
					}
					counter++;
				}
			}

		}
	}

	/**
	 * Same merge as updateCurrentModel_B with three differences. Header order and types come from
	 * HEADER_FIELDS_C and HEADER_FIELDS_C_TYPES. Each child with a matched row also receives MDAGP
	 * and MDLVL from g_currentObject_C. ERRROW without IGNROW yields "true","true","true" here, so
	 * in this track only IGNROW changes the Selection field.
	 */
	private void updateCurrentModel_C() {
		Operation operation = g_currentObject_C.getResponseOperation();

		if (operation.getContainer("SCREEN") != null) {//$NON-NLS-1$
			Container screenContainer = operation.getContainer("SCREEN");//$NON-NLS-1$

			g_currentObject_C.setRequestCodes(operation.getRequestCodes());

			String function = g_currentObject_C.getDETAIL_FUNCTION();

			g_currentObject_C.addUpdateFields(screenContainer.getFieldMap(function));

			Map<String, Item> headerItemsNew = new LinkedHashMap<String, Item>();
			Map<String, Item> headerItems = screenContainer.getHeaders(function);
			int headerCounter = 0;
			for (String headerFieldName : HEADER_FIELDS_C) {
				Item item = headerItems.get(headerFieldName);
				if (item != null) {
					headerItemsNew.put(headerFieldName, item);
				}
				else {
					headerItemsNew.put(headerFieldName, new Item(headerFieldName, headerFieldName, HEADER_FIELDS_C_TYPES.get(headerCounter)));
				}
				headerCounter++;
			}
			g_currentObject_C.setHeaders(headerItemsNew);

			List<Row> rows = screenContainer.getRows();
			ITreeObject[] fis = g_currentObject_C.getChildren();

			int counter = 0;

			for (ITreeObject fi : fis) {
				if (fi.isFieldValue("Selection")) { //$NON-NLS-1$
					if (rows.size() > counter) {
						Row row = rows.get(counter);
						if (row != null) {
							fi.addUpdateFields(row.getSortedItemsMapAsFieldsOld(function));
							// Put after the row fields, so these two fields come from
							// g_currentObject_C rather than from the row.
							fi.putField(g_currentObject_C.getFieldsField("MDAGP"));//$NON-NLS-1$
							fi.putField(g_currentObject_C.getFieldsField("MDLVL"));//$NON-NLS-1$
						}
					}

					if (fi.isFieldValue("ERRROW")) { //$NON-NLS-1$
						if (fi.isFieldValue("IGNROW")) { //$NON-NLS-1$
							fi.putField(new Field("Selection", "Selection", "false", "false", "false", "B", 1));//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
						}
						else {
							// Differs from the B track, where this case yields
							// "false","false","true".
							fi.putField(new Field("Selection", "Selection", "true", "true", "true", "B", 1));//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
						}
					}
					else {
						if (fi.isFieldValue("IGNROW")) { //$NON-NLS-1$
							fi.putField(new Field("Selection", "Selection", "false", "false", "false", "B", 1));//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
						}
						else {
							fi.putField(new Field("Selection", "Selection", "true", "true", "true", "B", 1));//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
						}
					}
					counter++;
				}
			}

		}
	}

	/**
	 * Builds one FileInformation per selected element from the MDFPTH and LFOLDR values of
	 * g_currentObject_B. Tree objects are expanded recursively through collectAllFolderFiles, and
	 * any other element is cast to IModel and added directly. On cancellation the method returns,
	 * and the entries added so far remain in g_currentObject_B.
	 */
	private void collectAllObjects() {

		String targetPathValue = g_currentObject_B.getFieldValue("MDFPTH"); //$NON-NLS-1$
		String localPathValue = g_currentObject_B.getFieldValue("LFOLDR"); //$NON-NLS-1$
		String fromPathValue = "";

		for (Object selectedObject : g_selectedObjects) {

			if (g_monitor.isCanceled()) {
				g_hasMoreWorkToDo = false;
				return;
			}

			if (selectedObject instanceof ITreeObject) {

				ITreeObject selectedTreeObject = (ITreeObject) selectedObject;

				FileInformation fi = new FileInformation(selectedTreeObject, localPathValue, targetPathValue, g_ignoreEntryController);
				fi.setSessionId(g_sessionId);

				collectAllFolderFiles(selectedTreeObject, fi);
			}
			else {

				IModel selectedTreeObject = (IModel) selectedObject;

				FileInformation fi = new FileInformation(selectedTreeObject, localPathValue, targetPathValue, g_ignoreEntryController);
				fi.setSessionId(g_sessionId);

				g_currentObject_B.add(fi);
			}
		}
	}

	/**
	 * Source counterpart of collectAllObjects: the path values come from g_currentObject_A, and
	 * tree objects are expanded through collectAllFolderSourceFiles, which fills
	 * g_currentObject_C.
	 */
	private void collectAllSourceObjects() {

		String targetPathValue = g_currentObject_A.getFieldValue("MDFPTH"); //$NON-NLS-1$
		String localPathValue = g_currentObject_A.getFieldValue("LFOLDR"); //$NON-NLS-1$
		String fromPathValue = "";

		for (Object selectedObject : g_selectedObjects) {

			if (g_monitor.isCanceled()) {
				g_hasMoreWorkToDo = false;
				return;
			}

			if (selectedObject instanceof ITreeObject) {

				ITreeObject selectedTreeObject = (ITreeObject) selectedObject;

				FileInformation fi = new FileInformation(selectedTreeObject, localPathValue, targetPathValue, g_ignoreEntryController);
				fi.setSessionId(g_sessionId);

				collectAllFolderSourceFiles(selectedTreeObject, fi);
			}
			else {

				IModel selectedTreeObject = (IModel) selectedObject;

				FileInformation fi = new FileInformation(selectedTreeObject, localPathValue, targetPathValue, g_ignoreEntryController);
				fi.setSessionId(g_sessionId);

			}
		}
	}

	/**
	 * 
	 * @param selectedTreeObject
	 * @param fileInformation
	 */
	private void collectAllFolderFiles(ITreeObject selectedTreeObject, FileInformation fileInformation) {
		// Adds the entry before descending, so folders are kept too and every parent precedes its
		// children (pre-order); the recursion is as deep as the folder tree.
		g_currentObject_B.add(fileInformation);

		if (selectedTreeObject.isFolder()) {

			try {
				g_monitor.subTask("collect files for folder: " + fileInformation.getFieldValue("MDOBJN"));

				try {
					// A 10 ms pause before each folder listing; an interruption is only logged at
					// trace level and the listing goes ahead.
					Thread.sleep(10L);
				}
				catch (InterruptedException e) {
					// ignore this error
					LOG.trace("", e);
				}
				// The second argument is true when IMPSVR of g_currentObject_B equals "*IFS". A
				// non-List result is skipped here, so the folder then contributes only its own
				// entry, whereas collectFolder_B throws in that case.
				Object returnObject = ListDataController.getChildren(selectedTreeObject,
						g_currentObject_B.equalsFieldValue("IMPSVR", "*IFS"), g_reason);
				if (returnObject instanceof List) {
					@SuppressWarnings("unchecked")
					List<ITreeObject> tos = (List<ITreeObject>) returnObject;
					for (ITreeObject to : tos) {

						// The path values are read again for each child, so every child is built
						// like a top-level entry.
						String targetPathValue = g_currentObject_B.getFieldValue("MDFPTH"); //$NON-NLS-1$
						String localPathValue = g_currentObject_B.getFieldValue("LFOLDR"); //$NON-NLS-1$
						String fromPathValue = "";

						FileInformation fi = new FileInformation(to, localPathValue, targetPathValue, g_ignoreEntryController);
						fi.setSessionId(g_sessionId);

						collectAllFolderFiles(to, fi);
					}
				}
			}
			catch (InstantiationException e) {
				// These reflection exceptions can only come from getChildren; after logging, the
				// folder's children are absent and the walk continues with its siblings.
				LOG.fatal("", e); //$NON-NLS-1$
			}
			catch (IllegalAccessException e) {
				LOG.fatal("", e); //$NON-NLS-1$
			}
		}
		else if (selectedTreeObject instanceof PendingObject) {

		}
	}

	/**
	 * 
	 * @param selectedTreeObject
	 * @param fileInformation
	 */
	private void collectAllFolderSourceFiles(ITreeObject selectedTreeObject, FileInformation fileInformation) {
		// Only non-folders are added to g_currentObject_C, yet folders are still descended below,
		// so C ends up with a flat list of files. The add test uses fileInformation.isFolder,
		// while the descent test uses selectedTreeObject.isFolder.
		if (!fileInformation.isFolder()) {
			g_currentObject_C.add(fileInformation);
		}

		if (selectedTreeObject.isFolder()) {

			try {
				g_monitor.subTask("collect source files for folder: " + fileInformation.getFieldValue("MDOBJN"));

				try {
					Thread.sleep(10L);
				}
				catch (InterruptedException e) {
					// ignore this error
					LOG.trace("", e);
				}
				// The "*IFS" test reads IMPSVR from g_currentObject_A, the model that supplies the
				// path values in this track.
				Object returnObject = ListDataController.getChildren(selectedTreeObject,
						g_currentObject_A.equalsFieldValue("IMPSVR", "*IFS"), g_reason);
				if (returnObject instanceof List) {
					@SuppressWarnings("unchecked")
					List<ITreeObject> tos = (List<ITreeObject>) returnObject;
					for (ITreeObject to : tos) {

						String targetPathValue = g_currentObject_A.getFieldValue("MDFPTH"); //$NON-NLS-1$
						String localPathValue = g_currentObject_A.getFieldValue("LFOLDR"); //$NON-NLS-1$
						String fromPathValue = "";

						FileInformation fi = new FileInformation(to, localPathValue, targetPathValue, g_ignoreEntryController);
						fi.setSessionId(g_sessionId);

						collectAllFolderSourceFiles(to, fi);
					}
				}
			}
			catch (InstantiationException e) {
				LOG.fatal("", e); //$NON-NLS-1$
			}
			catch (IllegalAccessException e) {
				LOG.fatal("", e); //$NON-NLS-1$
			}
		}
		else if (selectedTreeObject instanceof PendingObject) {

		}
	}

	/**
	 * Lists the children of g_currentObject_B itself and walks each through collectFiles_B, with
	 * FRMPTH as the source path, LFOLDR as the local path and MDPATH as the target path. A
	 * UserException reaches the caller; any other failure is reported through MdMessage, and the
	 * method then returns normally.
	 */
	private void collectFolder_B() throws UserException {
		try {
			Object returnObject = ListDataController.getChildren(g_currentObject_B,
					g_currentObject_B.equalsFieldValue("IMPSVR", "*IFS"), g_reason);
			if (returnObject instanceof List) {
				@SuppressWarnings("unchecked")
				List<ITreeObject> tos = (List<ITreeObject>) returnObject;
				MdLog.logDebug(LOG, "collected objects: " + tos.size());

				String targetPathValue = g_currentObject_B.getFieldValue("MDPATH");//$NON-NLS-1$
				String localPathValue = g_currentObject_B.getFieldValue("LFOLDR");//$NON-NLS-1$
				String fromPathValue = g_currentObject_B.getFieldValue("FRMPTH");//$NON-NLS-1$
				MdLog.logDebug(LOG, "collect from path: " + fromPathValue);

				for (ITreeObject to : tos) {
					if (g_monitor.isCanceled()) {
						g_hasMoreWorkToDo = false;
						return;
					}
					collectFiles_B(to, fromPathValue, localPathValue, targetPathValue);
				}
			}
			else {
				// A non-List result is read as an Operation that carries the error; a result of
				// any other type would fail this cast and land in the generic catch below.
				Operation operation = (Operation) returnObject;
				throw new UserException(UserException.COLLECT_FILES_EXCEPTION, g_currentObject_B.getFieldValue("MDPATH"),
						operation.getErrorMessage(g_sessionId));
			}
		}
		catch (UserException e) {
			// Rethrown unchanged so that the generic catch below does not turn it into a message.
			throw e;
		}
		catch (Exception e) {
			// Failures are reported by constructing an MdMessage with the session and a text; the
			// object is not kept and nothing propagates.
			new MdMessage(g_sessionId, 30, "collectiong folders", e, true);
		}
	}

	/**
	 * Lists the children of g_currentObject_C, but takes the paths from g_currentObject_A: an
	 * empty target, LFOLDR as the local path and IMPFLR as the source path. Error handling matches
	 * collectFolder_B.
	 */
	private void collectFolder_C() throws UserException {
		try {
			Object returnObject = ListDataController.getChildren(g_currentObject_C,
					g_currentObject_C.equalsFieldValue("IMPSVR", "*IFS"), g_reason);
			if (returnObject instanceof List) {
				@SuppressWarnings("unchecked")
				List<ITreeObject> tos = (List<ITreeObject>) returnObject;

				String targetPathValue = "";
				String localPathValue = g_currentObject_A.getFieldValue("LFOLDR");//$NON-NLS-1$
				String fromPathValue = g_currentObject_A.getFieldValue("IMPFLR");//$NON-NLS-1$

				for (ITreeObject to : tos) {
					if (g_monitor.isCanceled()) {
						g_hasMoreWorkToDo = false;
						return;
					}
					collectFiles_C(to, fromPathValue, localPathValue, targetPathValue);
				}
			}
			else {
				Operation operation = (Operation) returnObject;
				throw new UserException(UserException.COLLECT_FILES_EXCEPTION, g_currentObject_C.getFieldValue("MDPATH"),
						operation.getErrorMessage(g_sessionId));
			}
		}
		catch (UserException e) {
			throw e;
		}
		catch (Exception e) {
			new MdMessage(g_sessionId, 30, "collectiong folders", e, true);
		}
	}

	/**
	 * Recursive walk of the B track. Each entry copies REASON, SERVER and IMPSVR from
	 * g_currentObject_B and is added to it, folders included. Each folder is listed, and each
	 * child is walked with paths derived from that folder: source is the folder's FRMPTH, local is
	 * OBJPTH joined with MDOBJN, target is the folder's MDPATH. Example on a Unix system: a folder
	 * with OBJPTH "/ws/proj" and MDOBJN "src" gives its children the local path "/ws/proj/src".
	 */
	private void collectFiles_B(IModel modelObject, String fromPathValue, String localPathValue, String targetPathValue) throws UserException {

		try {
			if (g_monitor.isCanceled()) {
				g_hasMoreWorkToDo = false;
				return;
			}
			FileInformation fileInformation = new FileInformation(modelObject, fromPathValue, localPathValue, targetPathValue, g_ignoreEntryController);
			fileInformation.putField(g_currentObject_B.getFieldsField("REASON"));
			fileInformation.putField(g_currentObject_B.getFieldsField("SERVER"));
			fileInformation.putField(g_currentObject_B.getFieldsField("IMPSVR"));

			g_currentObject_B.add(fileInformation);

			g_monitor.subTask("file: " + fileInformation.getFieldValue("FRMPTH"));

			// A 5 ms pause per entry; an InterruptedException thrown here falls into the generic
			// catch and ends this branch with an MdMessage.
			Thread.sleep(5L);

			if (fileInformation.isFolder()) {

				MdLog.logDebug(LOG, "collect from path: " + fileInformation.getFieldValue("FRMPTH"));
				// Only folders are listed, so only they need the session id before getChildren.
				fileInformation.setSessionId(g_sessionId);

				Object returnObject = ListDataController.getChildren(fileInformation,
						g_currentObject_B.equalsFieldValue("IMPSVR", "*IFS"), g_reason);
				if (returnObject instanceof List) {
					@SuppressWarnings("unchecked")
					List<ITreeObject> tos = (List<ITreeObject>) returnObject;
					for (ITreeObject to : tos) {

						collectFiles_B(to, fileInformation.getFieldValue("FRMPTH"), FilenameUtils.concat(fileInformation.getFieldValue("OBJPTH"),
								fileInformation.getFieldValue("MDOBJN")), fileInformation.getFieldValue("MDPATH"));//$NON-NLS-1$
					}
				}
				else {

					// A failed listing of any subfolder throws a UserException that names the
					// folder's RELPTH; since every level rethrows UserException, it aborts the
					// whole walk up to collectFolder_B's caller.
					Operation operation = (Operation) returnObject;
					throw new UserException(UserException.COLLECT_FILES_EXCEPTION, fileInformation.getFieldValue("RELPTH"),
							operation.getErrorMessage(g_sessionId));
				}
			}
		}
		catch (UserException e) {
			throw e;
		}
		catch (Exception e) {
			new MdMessage(g_sessionId, 30, "collect files", e, true);
		}
	}

	/**
	 * Same walk as collectFiles_B, except that the copied fields come from g_currentObject_A and
	 * only non-folders are added to g_currentObject_C; folders are still listed and descended.
	 */
	private void collectFiles_C(IModel modelObject, String fromPathValue, String localPathValue, String targetPathValue) throws UserException {

		try {
			if (g_monitor.isCanceled()) {
				g_hasMoreWorkToDo = false;
				return;
			}
			FileInformation fileInformation = new FileInformation(modelObject, fromPathValue, localPathValue, targetPathValue, g_ignoreEntryController);
			fileInformation.putField(g_currentObject_A.getFieldsField("REASON"));
			fileInformation.putField(g_currentObject_A.getFieldsField("SERVER"));
			fileInformation.putField(g_currentObject_A.getFieldsField("IMPSVR"));

			if (!fileInformation.isFolder()) {
				g_currentObject_C.add(fileInformation);
			}

			g_monitor.subTask("file: " + fileInformation.getFieldValue("FRMPTH"));

			Thread.sleep(5L);

			if (fileInformation.isFolder()) {

				fileInformation.setSessionId(g_sessionId);

				Object returnObject = ListDataController.getChildren(fileInformation,
						g_currentObject_C.equalsFieldValue("IMPSVR", "*IFS"), g_reason);
				if (returnObject instanceof List) {
					@SuppressWarnings("unchecked")
					List<ITreeObject> tos = (List<ITreeObject>) returnObject;
					for (ITreeObject to : tos) {

						collectFiles_C(to, fileInformation.getFieldValue("FRMPTH"), FilenameUtils.concat(fileInformation.getFieldValue("OBJPTH"),
								fileInformation.getFieldValue("MDOBJN")), fileInformation.getFieldValue("MDPATH"));//$NON-NLS-1$
					}
				}
				else {

					Operation operation = (Operation) returnObject;
					throw new UserException(UserException.COLLECT_FILES_EXCEPTION, fileInformation.getFieldValue("RELPTH"),
							operation.getErrorMessage(g_sessionId));
				}
			}
		}
		catch (UserException e) {
			throw e;
		}
		catch (Exception e) {
			new MdMessage(g_sessionId, 30, "collect files", e, true);
		}
	}

	/**
	 * Builds a path for each selected IModel and passes it on. For a folder the path is MDPATH
	 * joined to MDOBJN, adding "/" only when MDPATH neither is "/" nor ends with "/": "/home/a"
	 * plus "src" gives "/home/a/src", and "/" plus "src" gives "/src". A file uses MDPATH alone.
	 * The first path seeds g_requestedFilePath when it is null, and every later path goes to
	 * evaluatePath.
	 */
	protected void determineDepestCommonDirectoryPath() {

		String path = null;

		for (Object selectedObject : g_selectedObjects) {

			IModel modelObject = (IModel) selectedObject;

			StringBuffer sb;
			if (modelObject.isFolder()) {

				sb = new StringBuffer();
				String mdpathValue = modelObject.getFieldValue("MDPATH");

				sb.append(mdpathValue);
				// MDPATH must be non-null for a folder, since equals is called on it.
				if (!mdpathValue.equals("/") && !mdpathValue.endsWith("/")) {
					sb.append("/");
				}
				sb.append(modelObject.getFieldValue("MDOBJN"));
				path = sb.toString();
			}
			else {
				path = modelObject.getFieldValue("MDPATH");
			}

			if (g_requestedFilePath == null) {
				g_requestedFilePath = path;
			}
			else {
				evaluatePath(path);
			}
		}
		MdLog.logInfo("Path LFOLDR: " + g_requestedFilePath);
	}

	/**
	 * Sends the selected children of g_currentObject_B to the middleware in packages and merges
	 * the replies. One request Operation holds a GLOBAL container (language and FUNCTION) and a
	 * KEYLIST container whose grid is swapped for each package. Each selected child becomes a Row
	 * carrying the key fields listed in keynams. The first reply becomes the total, and later
	 * replies have their keygrd rows appended to it. The totals go to g_fileInformation, and the
	 * merged reply is stored on g_currentObject_B.
	 */
	private Operation requestObject_B(String description) throws UserException {
		Operation totalOperation = null;

		Operation operation = new Operation();
		Operation outOperation = null;

		Container container = new Container("GLOBAL"); //$NON-NLS-1$
		container.add(FIELD_LANGID);
		container.addField("FUNCTION", g_currentObject_B.getDETAIL_FUNCTION());
		operation.add(container);

		container = new Container("KEYLIST");
		container.add(g_currentObject_B.getKeys());
		operation.add(container);

		List<String> keynams = MdStore.getKEYNAMSFor(g_currentObject_B.getDETAIL_FUNCTION());
		String keygrd = MdStore.getKEYGRDFor(g_currentObject_B.getDETAIL_FUNCTION());
		int keymax = MdStore.getKEYMAXFor(g_currentObject_B.getDETAIL_FUNCTION());

		int startIndex = 0;
		// Children are walked in windows of keymax, which must be above zero for fisCounter to
		// advance. Example: keymax 50 and 120 children give the windows [0,50), [50,100) and
		// [100,120), so three packages are sent.
		int endIndex = keymax;

		int totalFis = 0;
		int packageCounter = 1;
		int fisCounter = 0;
		int rowNrCounter = 1;

		int totalFilesRequestedCounter = 0;
		long totalFileSizeRequested = 0L;

		// The array includes unselected children; they use up window slots without adding a row,
		// so a package can carry fewer than keymax rows, even none, and is still sent.
		ITreeObject[] fis = g_currentObject_B.getChildren();
		totalFis = fis.length;

		if (totalFis < endIndex) {
			endIndex = totalFis;
		}

		Row row;
		Grid grid;
		Rows rows;

		boolean errfndValue = false;

		// the selected entries are sent in packages of at most keymax rows
		while (totalFis > fisCounter && !errfndValue) {

			rows = new Rows();
			// container refers to KEYLIST here, since it was reassigned above, so the previous
			// package's grid is removed before the new one is added to the same container object
			// inside operation.
			container.setGrids(null);

			for (int i = startIndex; i < endIndex; i++) {

				ITreeObject fi = fis[i];

				if (fi.isFieldValue("Selection")) { //$NON-NLS-1$
					row = new Row(rowNrCounter);
					for (String keynam : keynams) {
						Field field = fi.getFieldsField(keynam);
						if (field != null) {
							row.add(new Item(fi.getFieldsField(keynam)));
						}
					}
					rows.add(row);
					rowNrCounter++;
					// Size and count cover selected children only, and only in packages actually
					// sent.
					totalFileSizeRequested += fi.getLongFieldValue("FILSIZE");
					totalFilesRequestedCounter++;
				}
				fisCounter++;
			}

			grid = new Grid(keygrd);
			grid.setRows(rows);

			container.add(grid);

			// The package number is appended to the growing description on each pass: "x" becomes
			// "x1_", then "x1_2_", then "x1_2_3_".
			description = description + packageCounter + "_";

			// The reply's SCREEN container must be present, since its ERRFND value is read right
			// after.
			outOperation = ConnectionController.runMiddleware(g_currentObject_B, Operation.class, operation, description);

			if (packageCounter > 1) {
				// ERRFND in a later reply is copied onto the total reply and, through the loop
				// condition, stops further packages; the package that raised it is still merged
				// below.
				if (!errfndValue && outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
					totalOperation.getContainer("SCREEN").setFieldValue("ERRFND", "true");
					errfndValue = true;
				}

				// Both the total and the new reply must have a grid named keygrd inside SCREEN;
				// its rows are appended in package order, which keeps the order of the selected
				// children.
				totalOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows()
						.addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
			}
			else {

				if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
					errfndValue = true;
				}

				// The first reply becomes the total that later packages append to.
				totalOperation = outOperation;
			}

			packageCounter++;

			startIndex = fisCounter;
			endIndex = startIndex + keymax;
			if (totalFis < endIndex) {
				endIndex = totalFis;
			}

			// Row numbers restart at 1 in every package.
			rowNrCounter = 1;
		}
		// g_fileInformation must already be set through access$9. When ERRFND stopped the loop
		// early, children in unsent windows are not counted.
		g_fileInformation.setTotalFiles(totalFilesRequestedCounter);
		g_fileInformation.setTotalFileSize(totalFileSizeRequested);

		// With no children the loop never runs, so a null Operation is stored and returned.
		g_currentObject_B.setOnlyResponseOperation(totalOperation);

		return totalOperation;
	}

	/**
	 * Package-and-merge counterpart of requestObject_B for g_currentObject_C, with one difference
	 * below.
	 */
	private Operation requestObject_C(String description) throws UserException {
		Operation totalOperation = null;

		Operation operation = new Operation();
		Operation outOperation = null;

		Container container = new Container("GLOBAL"); //$NON-NLS-1$
		container.add(FIELD_LANGID);
		container.addField("FUNCTION", g_currentObject_C.getDETAIL_FUNCTION());
		operation.add(container);

		container = new Container("KEYLIST");
		container.add(g_currentObject_C.getKeys());
		operation.add(container);

		List<String> keynams = MdStore.getKEYNAMSFor(g_currentObject_C.getDETAIL_FUNCTION());
		String keygrd = MdStore.getKEYGRDFor(g_currentObject_C.getDETAIL_FUNCTION());
		int keymax = MdStore.getKEYMAXFor(g_currentObject_C.getDETAIL_FUNCTION());

		int startIndex = 0;
		int endIndex = keymax;

		int totalFis = 0;
		int packageCounter = 1;
		int fisCounter = 0;
		int rowNrCounter = 1;

		int totalFilesRequestedCounter = 0;
		long totalFileSizeRequested = 0L;

		ITreeObject[] fis = g_currentObject_C.getChildren();
		totalFis = fis.length;

		if (totalFis < endIndex) {
			endIndex = totalFis;
		}

		Row row;
		Grid grid;
		Rows rows;

		boolean errfndValue = false;

		// the selected entries are sent in packages of at most keymax rows
		while (totalFis > fisCounter) {

			rows = new Rows();
			container.setGrids(null);

			for (int i = startIndex; i < endIndex; i++) {

				ITreeObject fi = fis[i];

				if (fi.isFieldValue("Selection")) { //$NON-NLS-1$
					row = new Row(rowNrCounter);
					for (String keynam : keynams) {
						Field field = fi.getFieldsField(keynam);
						if (field != null) {
							row.add(new Item(fi.getFieldsField(keynam)));
						}
					}
					rows.add(row);
					rowNrCounter++;
					totalFileSizeRequested += fi.getLongFieldValue("FILSIZE");
					totalFilesRequestedCounter++;
				}
				fisCounter++;
			}

			grid = new Grid(keygrd);
			grid.setRows(rows);

			container.add(grid);

			description = description + packageCounter + "_";

			outOperation = ConnectionController.runMiddleware(g_currentObject_C, Operation.class, operation, description);

			if (packageCounter > 1) {
				if (!errfndValue && outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
					totalOperation.getContainer("SCREEN").setFieldValue("ERRFND", "true");
					errfndValue = true;
				}

				totalOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows()
						.addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
			}
			else {

				if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
					errfndValue = true;
				}

				totalOperation = outOperation;
			}

			packageCounter++;

			startIndex = fisCounter;
			endIndex = startIndex + keymax;
			if (totalFis < endIndex) {
				endIndex = totalFis;
			}

			rowNrCounter = 1;
		}
		g_fileInformation.setTotalFiles(totalFilesRequestedCounter);
		g_fileInformation.setTotalFileSize(totalFileSizeRequested);

		g_currentObject_C.setOnlyResponseOperation(totalOperation);

		return totalOperation;
	}

	/**
	 * The target is OBJPTH joined with MDOBJN. A folder entry only has its directories created.
	 * For a file, the parent OBJPTH is created when absent, and the IFS object made from
	 * cmtpthValue and CMTOBJ is streamed into the local file. The file's modification time is then
	 * set from MDCMTD and MDCMTT. Any exception is reported through MdMessage, and the method
	 * returns normally.
	 */
	private void copyIfsFileToWorkspaceFile(String cmtpthValue, ITreeObject fi) {

		String localFile = null;
		IFSFile ifsFile = null;
		try {
			localFile = FilenameUtils.concat(fi.getFieldValue("OBJPTH"), fi.getFieldValue("MDOBJN"));//$NON-NLS-1$

			File file = new File(localFile);

			if (fi.isFolder()) {
				file.mkdirs();
			}
			else {

				File folderFile = new File(fi.getFieldValue("OBJPTH"));//$NON-NLS-1$
				if (!folderFile.exists()) {
					folderFile.mkdirs();
				}

				// createNewFile returns false when the file exists; the FileOutputStream below
				// then truncates it, so existing content is replaced.
				file.createNewFile();

				FileOutputStream fos = new FileOutputStream(file);

				ifsFile = MdFileUtil.createIFSFile(null, g_sessionId, cmtpthValue, fi.getFieldValue("CMTOBJ"));
				IFSFileInputStream ifsfis = new IFSFileInputStream(ifsFile);

				MdFileUtil.copyIfsFileInputStreamToFileOutputStream(ifsfis, fos);

				fos.flush();
				fos.close();
				ifsfis.close();

				String date = fi.getFieldValue("MDCMTD");
				String time = fi.getFieldValue("MDCMTT");
				// Set only after the streams are closed, since a later write would move the
				// modification time again.
				file.setLastModified(DateTimeUtil.getLastModifiedFromCalendar(date, time));
			}

		}
		catch (Exception e) {
			// Names the IFS path once it is opened, otherwise cmtpthValue, so the message shows
			// whichever source was known at the point of failure.
			new MdMessage(g_sessionId, 30, "copy ifsFile: " + (ifsFile != null ? ifsFile.getAbsolutePath() : cmtpthValue) + " to file: " + localFile, e, true); //$NON-NLS-1$
		}
	}

	/**
	 * Refreshes the open object view that belongs to the current model.
	 */
	public void refreshListView() {
		// A view matches when its id equals "com.md.mdcms.views.MdObjectView:" plus the secondary
		// id of g_currentObject_B, or when its id is the plain view id and its secondary id
		// matches. getView(false) does not create a view that is not yet instantiated, so only
		// views that already exist are refreshed. The scan stops at the first view refreshed, and
		// the elapsed time is logged.
		long startTime = System.currentTimeMillis();
		final String viewId = "com.md.mdcms.views.MdObjectView";
		final String fullViewRef = "com.md.mdcms.views.MdObjectView:" + g_currentObject_B.getSecondaryId();

		final IViewReference[] viewRefs = ViewController.getPage().getViewReferences();
		for (int i = 0; i < viewRefs.length; i++) {

			MdLog.logViewAttributes(LOG, viewRefs[i]);

			final String viewIdFromRef = viewRefs[i].getId();
			final String secondaryIdFromRef = viewRefs[i].getSecondaryId();

			if (viewIdFromRef.equals(fullViewRef)
					|| (viewId.equals(viewIdFromRef) && g_currentObject_B.getSecondaryId().equals(secondaryIdFromRef))) {
				final IViewPart viewPart = viewRefs[i].getView(false);

				if (viewPart != null) {
					// Every matching view part is assumed to implement IMdView.
					final IMdView view = (IMdView) viewPart;
					view.refresh();
					break;
				}
			}
		}
		long showTime = System.currentTimeMillis() - startTime;
		MdLog.logInfo(LOG, "Total time to refresh the list: " + showTime);
	}

	// accessors used by the job and job listener classes

	static void access$0(ImportFromRemoteServerController controller) {
		controller.doRequestedObjectsLoop();
	}

	static void access$3(ImportFromRemoteServerController controller) {
		controller.prepareJobRequestDialog_A();
	}

	static Job access$4(ImportFromRemoteServerController controller) {
		return controller.jobShowRequestDialog_A;
	}

	static Job access$5(ImportFromRemoteServerController controller) {
		return controller.jobCollectSelectedObjects;
	}

	static void access$9(ImportFromRemoteServerController controller, FileInformations g_fileInformation) {
		// The only setter for g_fileInformation, which requestObject_B and requestObject_C require
		// before they run.
		controller.g_fileInformation = g_fileInformation;
	}

	static void access$10(ImportFromRemoteServerController controller) {
		controller.collectAllObjects();
	}

	static void access$11(ImportFromRemoteServerController controller) throws UserException {
		controller.collectFolder_B();
	}

	static Operation access$12(ImportFromRemoteServerController controller, String description) throws UserException {
		// Propagates the UserException from requestObject_B unchanged to the job that calls it.
		return controller.requestObject_B(description);
	}

	static void access$13(ImportFromRemoteServerController controller) {
		controller.updateCurrentModel_B();
	}

	static void access$14(ImportFromRemoteServerController controller) {
		controller.prepareJobRequestDialog_B();
	}

	static Job access$15(ImportFromRemoteServerController controller) {
		return controller.jobShowRequestDialog_B;
	}

	static void access$16(ImportFromRemoteServerController controller) {
		controller.collectAllSourceObjects();
	}

	static void access$17(ImportFromRemoteServerController controller) throws UserException {
		controller.collectFolder_C();
	}

	static Operation access$18(ImportFromRemoteServerController controller, String description) throws UserException {
		return controller.requestObject_C(description);
	}

	static void access$19(ImportFromRemoteServerController controller) {
		controller.updateCurrentModel_C();
	}

	static void access$20(ImportFromRemoteServerController controller) {
		controller.prepareJobRequestDialog_C();
	}

	static Job access$21(ImportFromRemoteServerController controller) {
		return controller.jobShowRequestDialog_C;
	}

	static void access$22(ImportFromRemoteServerController controller) {
		controller.prepareRequestJob3B();
	}

	static Job access$23(ImportFromRemoteServerController controller) {
		return controller.requestJob3;
	}

	static void access$24(ImportFromRemoteServerController controller) {
		controller.prepareRequestJob3C();
	}

	static void access$25(ImportFromRemoteServerController controller, boolean g_continueProcess) {
		// The flag setters below and their getters access$27 and access$30 are the only shown code
		// that changes or reads g_continueProcess and g_processFinished.
		controller.g_continueProcess = g_continueProcess;
	}

	static void access$26(ImportFromRemoteServerController controller, boolean g_processFinished) {
		controller.g_processFinished = g_processFinished;
	}

	static boolean access$27(ImportFromRemoteServerController controller) {
		return controller.g_continueProcess;
	}

	static void access$28(ImportFromRemoteServerController controller) {
		controller.prepareRequestJob4B();
	}

	static Job access$29(ImportFromRemoteServerController controller) {
		return controller.requestJob4;
	}

	static boolean access$30(ImportFromRemoteServerController controller) {
		return controller.g_processFinished;
	}

	static Shell access$31(ImportFromRemoteServerController controller) {
		// May return null when no shell was active at construction.
		return controller.g_shell;
	}

	static void access$32(ImportFromRemoteServerController controller) {
		controller.processNxtfun();
	}

	static void access$33(ImportFromRemoteServerController controller) {
		controller.prepareRequestJob4C();
	}

	static FileInformations access$34(ImportFromRemoteServerController controller) {
		return controller.g_fileInformation;
	}

	static void access$35(ImportFromRemoteServerController controller, String cmtpthValue, ITreeObject fi) {
		// Passes straight through; errors are reported inside copyIfsFileToWorkspaceFile and never
		// reach the caller.
		controller.copyIfsFileToWorkspaceFile(cmtpthValue, fi);
	}
}
