/*
 * Fetches list and tree data from the host middleware and turns the rows of the returned SCREEN
 * grid into model objects. Each loader builds an Operation with a GLOBAL container (language,
 * function, and optional action, thread and request code) and a KEYLIST or SCREEN container. It
 * sends that Operation through doMiddlewareCall or ConnectionController.runMiddleware. Where the
 * reply reports more rows, most loaders call again with request code PAGEDOWN and the returned
 * thread, appending the new rows to the first reply. MdUtil.getSortedObjects then fixes the header
 * order used to turn each Row into a field map on a new instance of the target class. The many
 * overloads only fill defaults into a few full-argument methods.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.model.BoundILEObject;
import com.md.mdcms.model.CompareRFPWithBranch;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.CopyRFPObject;
import com.md.mdcms.model.CustomFieldsInProjectType;
import com.md.mdcms.model.CustomFieldsInTaskType;
import com.md.mdcms.model.DistributionQueueSend;
import com.md.mdcms.model.ExpandModel;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.Grid;
import com.md.mdcms.model.IFSFileObject;
import com.md.mdcms.model.IFSObject;
import com.md.mdcms.model.IH;
import com.md.mdcms.model.IHObject;
import com.md.mdcms.model.IHObjectHeader;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.JournalAnalysis;
import com.md.mdcms.model.Key;
import com.md.mdcms.model.MdObject;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.ObjectAttribute;
import com.md.mdcms.model.ObjectHistory;
import com.md.mdcms.model.ObjectSelectionForRollback;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.OptionListItem;
import com.md.mdcms.model.PendingObject;
import com.md.mdcms.model.ProjectTypesUsingCustomField;
import com.md.mdcms.model.RFP;
import com.md.mdcms.model.RFPAcceptanceTestStatus;
import com.md.mdcms.model.RFPDeploymentLog;
import com.md.mdcms.model.RFPSendLog;
import com.md.mdcms.model.RFPValidityCheck;
import com.md.mdcms.model.RMTObject;
import com.md.mdcms.model.Repository;
import com.md.mdcms.model.RequestLinkedObject;
import com.md.mdcms.model.RequestRelatedObject;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.ServerObject;
import com.md.mdcms.model.SortedGridObjects;
import com.md.mdcms.model.SourceImportDefinition;
import com.md.mdcms.model.SourceListingForImport;
import com.md.mdcms.model.StatusTransitionSelection;
import com.md.mdcms.model.TaskTypesUsingCustomField;
import com.md.mdcms.model.TreeObject;
import com.md.mdcms.model.VersionConflictStatus;
import com.md.mdcms.preferences.PreferenceHelper;
import com.md.mdcms.views.helper.ContextMenuHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;

/**
 * Apart from the LOG logger, the class keeps no state of its own. All state lives in the model
 * objects passed in and returned, and in the Operation objects they carry. Methods are static and
 * may be called from any thread, except that setExpandState hands its work to the SWT display
 * thread.
 */
public class ListDataController extends DataController{

	/**
	 * Used by createList and runRequestCode. The other methods report their errors through MdLog
	 * without passing this logger.
	 */
	public static Logger LOG = LogManager.getLogger(ListDataController.class);
	
	/**
	 * loads the corresponding request list from host.
	 */
	public static IModel loadBasicList(IModel g_viewObject, Class<?> targetClass, IProgressMonitor monitor, boolean withNewKeys){
		// Delegates with no result object, action, request code, thread or function override,
		// keepAction false and no view id. withNewKeys decides whether the target's new-key set is
		// appended to the KEYLIST after the normal keys.
		return loadBasicList(g_viewObject, null, targetClass, null, null, null, null, false, monitor, withNewKeys, null);
	}
	
	/**
	 * loads the corresponding request list from host.
	 */
	public static IModel loadBasicList(IModel g_viewObject, Class<?> targetClass, IProgressMonitor monitor){
		// Same as the previous overload with withNewKeys false, so only the normal keys are sent.
		return loadBasicList(g_viewObject, null, targetClass, null, null, null, null, false, monitor, false, null);
	}


	/**
	 * loads the corresponding request list from host.
	 */
	public static IModel loadBasicList(IModel g_viewObject, Class<?> targetClass){
		// Without a monitor, loadBasicList never applies the initial frame size. Every row
		// returned by the host therefore becomes a list entry.
		return loadBasicList(g_viewObject, null, targetClass, null, null, null, null, false, null, false, null);
	}

	/**
	 * loads the corresponding request list from host.
	 */
	public static IModel loadBasicList(IModel g_viewObject, Class<?> targetClass, String currentViewId){
		// currentViewId is only passed to ContextMenuHelper, which receives each row together with
		// that view id.
		return loadBasicList(g_viewObject, null, targetClass, null, null, null, null, false, null, false, currentViewId);
	}

	/**
	 * gets the list object from host using the given function.
	 */
	public static IModel getListObject(IModel g_viewObject, Class<?> targetClass, String functionToUse){
		// functionToUse replaces the target class's LIST_FUNCTION, both in the GLOBAL container
		// and when picking fields and headers from the reply.
		return loadBasicList(g_viewObject, null, targetClass, null, null, null, functionToUse, false, null, false, null);
	}

	/**
	 * loads the corresponding request list from host.
	 */
	public static IModel loadBasicList(boolean maintainAction, String thread, IModel g_viewObject, Class<?> targetClass){
		// thread is sent as THREAD to continue an existing host exchange. maintainAction reaches
		// doMiddlewareCall as its keepAction argument.
		return loadBasicList(g_viewObject, null, targetClass, null, null, thread, null, maintainAction, null, false, null);
	}
	
	/**
	 * gets the list object from host and sets the new request code.
	 */
	public static IModel getListObject(ITreeObject g_viewObject, IModel resultViewObject, String requestCodeToUse){
		// Replays the request behind resultViewObject: its class, action, thread and function are
		// taken from its last response, so it must already hold one. With request code REFRESH,
		// its current field values are sent as a SCREEN container instead of the key list.
		return loadBasicList(g_viewObject, resultViewObject, resultViewObject.getClass(), resultViewObject.getResponseOperation().getAction(), requestCodeToUse, resultViewObject.getResponseOperation().getThread(), resultViewObject.getResponseOperation().getFunction(), false, null, false, null);
	}

	/**
	 * loads the corresponding request list from host.
	 */
	public static IModel loadBasicList(IModel g_viewObject, String action, Class<?> targetClass, IProgressMonitor monitor){
		// action is sent as the ACTION field of the GLOBAL container. A null action leaves the
		// field out, as in the other overloads.
		return loadBasicList(g_viewObject, null, targetClass, action, null, null, null, false, monitor, false, null);
	}

	/**
	 * loads the corresponding request list from host.
	 */
	public static IModel loadBasicList(IModel g_viewObject, IModel resultViewObject, Class<?> targetClass, String action, String requestCodeToUse, String threadToUse, String functionToUse, boolean keepAction, IProgressMonitor monitor, boolean withNewKeys, String currentViewId){
		
		// Each progress step reports one unit of work. A null monitor means no progress text and,
		// further down, no cap on the number of rows kept.
		if(monitor != null){
			monitor.subTask("Load data from server - load in progress - please wait");
			monitor.worked(1);
		}
		long timeStart = System.currentTimeMillis();
		Map<String, Field> fieldsForEachRowModel = null;
		Field field = null;
		Field field1 = null;
		String thread = threadToUse;
		IModel listObject = null;
		try {
			// The target class needs an accessible no-argument constructor. Otherwise the
			// reflection exception is logged and null is returned, because listObject is still
			// unset.
			listObject = (IModel) targetClass.newInstance();
			// The function is chosen once and used three ways: in the request, to select the
			// list's screen fields, and as the key for header sorting of the list and every row.
			String function = listObject.getLIST_FUNCTION();
			if (functionToUse != null) {
				function = functionToUse;
			}
			Operation outOperation = new Operation();
			Container container = new Container("GLOBAL");
			// FIELD_LANGID and FIELD_ASSIST used in this class come from DataController.
			container.add(ListDataController.FIELD_LANGID);
			if (action != null) {
				container.addField("ACTION", action);
			}
			container.addField("FUNCTION", function);
			if (thread != null) {
				container.addField("THREAD", thread);
			}
			if (requestCodeToUse != null) {
				container.addField("REQUESTCODE", requestCodeToUse);
			}
			outOperation.add(container);
			// handle the refresh case
			if(requestCodeToUse != null && requestCodeToUse.equals("REFRESH") && resultViewObject != null){
				// A REFRESH request with a result object sends that object's current field values
				// as the SCREEN container, and then no KEYLIST is sent. Every other request sends
				// the keys the new list object derives from g_viewObject and the chosen function.
				container = new Container("SCREEN");
				Collection<Field> visibleFields = resultViewObject.getFieldCollection();
				for (Field f: visibleFields) {
					container.addField(f.getId(), f.getValue());
				}
				outOperation.add(container);
			} else {
				container = new Container("KEYLIST");
				container.add(listObject.getKeys(g_viewObject, function));
				// withNewKeys appends a second key set to the same KEYLIST container, after the
				// normal keys.
				if(withNewKeys){
					container.add(listObject.getNewKeys(g_viewObject, function));
				}
				outOperation.add(container);
			}
			
			// The inherited doMiddlewareCall performs the host exchange. keepAction and the
			// monitor are passed through unchanged. Its reply is used as-is; there is no paging
			// loop in this method.
			Operation inOperationTotal = doMiddlewareCall(g_viewObject, outOperation, keepAction, monitor);

			if (monitor != null) {
				monitor.subTask("Load data in view and open - open view in progress - please wait");
				monitor.worked(1);
			}

			// The list keeps the whole reply, the reply's thread, the caller as trigger object,
			// and the caller's session id and object store. Follow-up requests built from the list
			// can therefore reuse them.
			listObject.setResponseOperation(inOperationTotal);
			listObject.setThread(inOperationTotal.getThread());
			listObject.setTriggerObject(g_viewObject);
			listObject.setSessionId(g_viewObject.getSessionId());
			listObject.setObjectStore(g_viewObject.getObjectStore());
			// Without a SCREEN container, none of the steps below run. The list object is returned
			// without fields, headers or a rebuilt list.
			if (inOperationTotal.getContainer("SCREEN") != null) {
				Container screen = inOperationTotal.getContainer("SCREEN");
				listObject.setFields(screen.getFieldMap(function));
				listObject.setRequestCodes(inOperationTotal.getRequestCodes());
				// The true flag is used for the list-level headers. Each row below calls
				// getSortedObjects again with false and its own result.
				SortedGridObjects sortedGridObjects = MdUtil.getSortedObjects(null, screen, function, targetClass, listObject, null, true);
				// store header metadata
				if (targetClass.equals(BoundILEObject.class)) {
					// Without CONFIRM permission, the columns in BoundILEObject.selectFieldList
					// are removed from the list headers. The same permission decides below whether
					// a select-all row is added.
					if (!listObject.isAllowedTo("CONFIRM")) {
						sortedGridObjects.removeHeaders(BoundILEObject.selectFieldList);
						listObject.setHeaders(sortedGridObjects.getSortedHeaders());
					} else {
						listObject.setHeaders(sortedGridObjects.getSortedHeaders());
					}
				} else {//default behavior for all other subclasses
					listObject.setHeaders(sortedGridObjects.getSortedHeaders());
				}

				// The list starts empty. Entry 0 may become a select-all row for some classes, and
				// the data rows are appended after it.
				listObject.setList(new Vector<IModel>());
				List<Row> rows = screen.getRows();
				if (rows != null && !rows.isEmpty()) {
					IModel tempModelObject = null;

					//number of objects loaded on the client at the first load
					int initialFramesize = MdPlugin.getDefault().getPreferenceStore().getInt("initialFramesize");
					
					// add a model object as "all" row above the real rows
					// create a model object which will be the empty row
					if(targetClass.equals(VersionConflictStatus.class)) {
						// For VersionConflictStatus, the select-all row is added only when the
						// reply's action is CONF. That row holds one field ALLRECSEL with label
						// all, value false, type B and length 1. No extra per-row fields are
						// prepared for this class.
						tempModelObject = null;
						if (inOperationTotal.getAction().equals("CONF")) {
							tempModelObject = (IModel) targetClass.newInstance();
							field = new Field("ALLRECSEL", "all", "false", "true", "true", "B", 1);
							field.setTooltip("select all");
							tempModelObject.putField(field);
							listObject.getList().add(tempModelObject);
						}
					}else if(targetClass.equals(SourceListingForImport.class)) {
						tempModelObject = null;
						// SourceListingForImport always gets a select-all row keyed ALLIMPORT.
						// Every data row later also receives the MDAGP and MDLVL fields prepared
						// here.
						tempModelObject = (IModel) targetClass.newInstance();
						field = new Field(SourceListingForImport.ALLIMPORT, "all", "false", "true", "true", "B", 1);
						field.setTooltip("select all");
						tempModelObject.putField(field);
						listObject.getList().add(tempModelObject);
						// The new Field objects take label, value, type and length from the list's
						// own screen fields. The map is later merged into each row with putAll, so
						// all rows hold the same Field instances rather than separate copies.
						fieldsForEachRowModel = new LinkedHashMap<String, Field>();
						Field field0 = listObject.getFieldsField("MDAGP");
						field1 = listObject.getFieldsField("MDLVL");
						fieldsForEachRowModel.put("MDAGP", new Field("MDAGP", field0.getLabel(), field0.getValue(), "false", "false", field0.getType(), field0.getLength()));
						fieldsForEachRowModel.put("MDLVL", new Field("MDLVL", field1.getLabel(), field1.getValue(), "false", "false", field1.getType(), field1.getLength()));
					} else if(targetClass.equals(BoundILEObject.class)) {
						tempModelObject = null;
						// Select-all fields, one for each id in BoundILEObject.allSelectFieldList,
						// are offered only when CONFIRM is allowed. The MDAGP and MDLVL row fields
						// are prepared either way.
						if(listObject.isAllowedTo("CONFIRM")){
							tempModelObject = (IModel) targetClass.newInstance();
							for (String id : BoundILEObject.allSelectFieldList) {
								field = new Field(id, "all", "false", "true", "true", "B", 1);
								field.setTooltip("select all");
								tempModelObject.putField(field);
							}
							listObject.getList().add(tempModelObject);
						}

						fieldsForEachRowModel = new LinkedHashMap<String, Field>();
						Field field0 = listObject.getFieldsField("MDAGP");
						field1 = listObject.getFieldsField("MDLVL");
						fieldsForEachRowModel.put("MDAGP", new Field("MDAGP", field0.getLabel(), field0.getValue(), "false", "false", field0.getType(), field0.getLength()));
						fieldsForEachRowModel.put("MDLVL", new Field("MDLVL", field1.getLabel(), field1.getValue(), "false", "false", field1.getType(), field1.getLength()));

					} else if(targetClass.equals(RFPValidityCheck.class)) {
						// RFPValidityCheck gets no select-all row, only the per-row MDAGP and
						// MDLVL fields.
						fieldsForEachRowModel = new LinkedHashMap<String, Field>();
						Field field0 = listObject.getFieldsField("MDAGP");
						field1 = listObject.getFieldsField("MDLVL");
						fieldsForEachRowModel.put("MDAGP", new Field("MDAGP", field0.getLabel(), field0.getValue(), "false", "false", field0.getType(), field0.getLength()));
						fieldsForEachRowModel.put("MDLVL", new Field("MDLVL", field1.getLabel(), field1.getValue(), "false", "false", field1.getType(), field1.getLength()));

					} else if(targetClass.equals(RequestRelatedObject.class)) {
							// RequestRelatedObject always gets the select-all row, whatever the
							// CONFIRM permission. correctTableHeader relies on that row sitting at
							// index 0.
							tempModelObject = (IModel) targetClass.newInstance();
							for (String id : RequestRelatedObject.allSelectFieldList) {
								field = new Field(id, "all", "false", "true", "true", "B", 1);
								field.setTooltip("select all");
								tempModelObject.putField(field);
							}
							listObject.getList().add(tempModelObject);
						fieldsForEachRowModel = new LinkedHashMap<String, Field>();
						Field field0 = listObject.getFieldsField("MDAGP");
						field1 = listObject.getFieldsField("MDLVL");
						fieldsForEachRowModel.put("MDAGP", new Field("MDAGP", field0.getLabel(), field0.getValue(), "false", "false", field0.getType(), field0.getLength()));
						fieldsForEachRowModel.put("MDLVL", new Field("MDLVL", field1.getLabel(), field1.getValue(), "false", "false", field1.getType(), field1.getLength()));

					} else if(targetClass.equals(CopyRFPObject.class)) {
						// CopyRFPObject gets an unconditional select-all row built from its
						// allSelectFieldList, plus the per-row MDAGP and MDLVL fields.
						tempModelObject = (IModel) targetClass.newInstance();
						for (String id : CopyRFPObject.allSelectFieldList) {
							field = new Field(id, "all", "false", "true", "true", "B", 1);
							field.setTooltip("select all");
							tempModelObject.putField(field);
						}
						listObject.getList().add(tempModelObject);
						fieldsForEachRowModel = new LinkedHashMap<String, Field>();
						Field field0 = listObject.getFieldsField("MDAGP");
						field1 = listObject.getFieldsField("MDLVL");
						fieldsForEachRowModel.put("MDAGP", new Field("MDAGP", field0.getLabel(), field0.getValue(), "false", "false", field0.getType(), field0.getLength()));
						fieldsForEachRowModel.put("MDLVL", new Field("MDLVL", field1.getLabel(), field1.getValue(), "false", "false", field1.getType(), field1.getLength()));

					} else if(targetClass.equals(RequestLinkedObject.class)) {
						// RequestLinkedObject is treated like CopyRFPObject: an unconditional
						// select-all row and the per-row MDAGP and MDLVL fields.
						tempModelObject = (IModel) targetClass.newInstance();
						for (String id : RequestLinkedObject.allSelectFieldList) {
							field = new Field(id, "all", "false", "true", "true", "B", 1);
							field.setTooltip("select all");
							tempModelObject.putField(field);
						}
						listObject.getList().add(tempModelObject);
						fieldsForEachRowModel = new LinkedHashMap<String, Field>();
						Field field0 = listObject.getFieldsField("MDAGP");
						field1 = listObject.getFieldsField("MDLVL");
						fieldsForEachRowModel.put("MDAGP", new Field("MDAGP", field0.getLabel(), field0.getValue(), "false", "false", field0.getType(), field0.getLength()));
						fieldsForEachRowModel.put("MDLVL", new Field("MDLVL", field1.getLabel(), field1.getValue(), "false", "false", field1.getType(), field1.getLength()));

					} else if(targetClass.equals(DistributionQueueSend.class)) {
						// DistributionQueueSend takes MDAGP and MDRFP from the calling view object
						// rather than from the list's screen fields, so g_viewObject must carry
						// both fields.
						tempModelObject = (IModel) targetClass.newInstance();
						for (String id : DistributionQueueSend.allSelectFieldList) {
							field = new Field(id, "all", "false", "true", "true", "B", 1);
							field.setTooltip("select all");
							tempModelObject.putField(field);
						}
						listObject.getList().add(tempModelObject);
						fieldsForEachRowModel = new LinkedHashMap<String, Field>();
						Field field0 = g_viewObject.getFieldsField("MDAGP");
						field1 = g_viewObject.getFieldsField("MDRFP");
						fieldsForEachRowModel.put("MDAGP", new Field("MDAGP", field0.getLabel(), field0.getValue(), "false", "false", field0.getType(), field0.getLength()));
						fieldsForEachRowModel.put("MDRFP", new Field("MDRFP", field1.getLabel(), field1.getValue(), "false", "false", field1.getType(), field1.getLength()));

					} else if(targetClass.equals(RFPAcceptanceTestStatus.class)) {
						// RFPAcceptanceTestStatus takes its MDAGP and MDRFP row fields from
						// g_viewObject, like DistributionQueueSend, after an unconditional
						// select-all row.
						tempModelObject = (IModel) targetClass.newInstance();
						for (String id : RFPAcceptanceTestStatus.allSelectFieldList) {
							field = new Field(id, "all", "false", "true", "true", "B", 1);
							field.setTooltip("select all");
							tempModelObject.putField(field);
						}
						listObject.getList().add(tempModelObject);
						fieldsForEachRowModel = new LinkedHashMap<String, Field>();
						Field field0 = g_viewObject.getFieldsField("MDAGP");
						field1 = g_viewObject.getFieldsField("MDRFP");
						fieldsForEachRowModel.put("MDAGP", new Field("MDAGP", field0.getLabel(), field0.getValue(), "false", "false", field0.getType(), field0.getLength()));
						fieldsForEachRowModel.put("MDRFP", new Field("MDRFP", field1.getLabel(), field1.getValue(), "false", "false", field1.getType(), field1.getLength()));

					} else if(targetClass.equals(ObjectSelectionForRollback.class)) {
						// ObjectSelectionForRollback prepares MDAGP and MDLVL here. They are
						// merged in the row-mapping branch below, before request codes and session
						// are set, rather than in the later extra-fields chain.
						tempModelObject = (IModel) targetClass.newInstance();
						for (String id : ObjectSelectionForRollback.allSelectFieldList) {
							field = new Field(id, "all", "false", "true", "true", "B", 1);
							field.setTooltip("select all");
							tempModelObject.putField(field);
						}
						listObject.getList().add(tempModelObject);
						fieldsForEachRowModel = new LinkedHashMap<String, Field>();
						Field field0 = listObject.getFieldsField("MDAGP");
						field1 = listObject.getFieldsField("MDLVL");
						fieldsForEachRowModel.put("MDAGP", new Field("MDAGP", field0.getLabel(), field0.getValue(), "false", "false", field0.getType(), field0.getLength()));
						fieldsForEachRowModel.put("MDLVL", new Field("MDLVL", field1.getLabel(), field1.getValue(), "false", "false", field1.getType(), field1.getLength()));

					} else if(targetClass.equals(CustomFieldsInProjectType.class)) {
						tempModelObject = null;
						// CustomFieldsInProjectType copies only MDPRJT to each row. Its select-all
						// row depends on CONFIRM.
						if (true == listObject.isAllowedTo("CONFIRM")) {
							tempModelObject = (IModel) targetClass.newInstance();
							for (String id : CustomFieldsInProjectType.allSelectFieldList) {
								field = new Field(id, "all", "false", "true", "true", "B", 1);
								field.setTooltip("select all");
								tempModelObject.putField(field);
							}
							listObject.getList().add(tempModelObject);
						}
						fieldsForEachRowModel = new LinkedHashMap<String, Field>();
						Field field0 = listObject.getFieldsField("MDPRJT");
						fieldsForEachRowModel.put("MDPRJT", new Field("MDPRJT", field0.getLabel(), field0.getValue(), "false", "false", field0.getType(), field0.getLength()));
					} else if(targetClass.equals(CustomFieldsInTaskType.class)) {
						tempModelObject = null;
						// CustomFieldsInTaskType copies only MDTSKT to each row. Its select-all
						// row depends on CONFIRM.
						if (true == listObject.isAllowedTo("CONFIRM")) {
							tempModelObject = (IModel) targetClass.newInstance();
							for (String id : CustomFieldsInProjectType.allSelectFieldList) {
								field = new Field(id, "all", "false", "true", "true", "B", 1);
								field.setTooltip("select all");
								tempModelObject.putField(field);
							}
							listObject.getList().add(tempModelObject);
						}
						fieldsForEachRowModel = new LinkedHashMap<String, Field>();
						Field field0 = listObject.getFieldsField("MDTSKT");
						fieldsForEachRowModel.put("MDTSKT", new Field("MDTSKT", field0.getLabel(), field0.getValue(), "false", "false", field0.getType(), field0.getLength()));
					} else if(targetClass.equals(ProjectTypesUsingCustomField.class) || targetClass.equals(TaskTypesUsingCustomField.class)) {
						tempModelObject = null;
						// For both custom-field usage lists, a select-all row under CONFIRM also
						// sets the first-all-row flag on the list object.
						if (true == listObject.isAllowedTo("CONFIRM")) {
							tempModelObject = (IModel) targetClass.newInstance();
							for (String id : ProjectTypesUsingCustomField.allSelectFieldList) {
								field = new Field(id, "all", "false", "true", "true", "B", 1);
								field.setTooltip("select all");
								tempModelObject.putField(field);
							}
							listObject.getList().add(tempModelObject);
							listObject.setFirstAllRow(true);
						}

						fieldsForEachRowModel = new LinkedHashMap<String, Field>();
						// keys
						Field field0 = listObject.getFieldsField("MDFLDN");
						// MDFLDN is the only key copied to each row. It is later read back from
						// the list as the secondary id of every row's MDFLDV field.
						fieldsForEachRowModel.put("MDFLDN", new Field("MDFLDN", field0.getLabel(), field0.getValue(), "false", "false", field0.getType(), field0.getLength()));
						// special fields: value and image support
						Field imageOnlyField = new Field("MDFLDV3", "", false);
						// Like the MDFLDN copy, this single MDFLDV3 instance is shared by every
						// row it is merged into.
						fieldsForEachRowModel.put("MDFLDV3", imageOnlyField);

					} else if(targetClass.equals(StatusTransitionSelection.class)) {
						tempModelObject = null;
						// StatusTransitionSelection gets the select-all row and the first-all-row
						// flag under CONFIRM, but no per-row extra fields. fieldsForEachRowModel
						// stays null for this class.
						if (true == listObject.isAllowedTo("CONFIRM")) {
							// add a empty model object for the GridTable to get a "ALL"-line
							tempModelObject = (IModel) targetClass.newInstance();
							for (String id : StatusTransitionSelection.allSelectFieldList) {
								field = new Field(id, "all", "false", "true", "true", "B", 1);
								field.setTooltip("select all");
								tempModelObject.putField(field);
							}
							listObject.getList().add(tempModelObject);
							listObject.setFirstAllRow(true);
						}
					}

					// counter starts at 1 and grows only when a monitor is present. With
					// initialFramesize 100 it reaches 101 after the 100th data row and the loop
					// breaks. At most 100 data rows are kept, plus any select-all row at index 0.
					int counter = 1;
					for (Row row : rows) {
						tempModelObject = (IModel) targetClass.newInstance();
						// Headers are recomputed for every row with the false flag, and the row's
						// items are mapped in that order.
						sortedGridObjects = MdUtil.getSortedObjects(null, screen, function, targetClass, listObject, null,
								false);
						// BoundILEObject passes item descriptions and headers separately. The next
						// three cases pass an extra id list (ROWSEL, SELROW or
						// CompareRFPWithBranch.VISIBLE_HEADER_FIELDS) alongside the sorted
						// objects. All other classes use the plain mapping.
						if (targetClass.equals(BoundILEObject.class)) {
							tempModelObject.setFields(row.getSortedItemsMapAsFields(
									sortedGridObjects.getSortedItemDescriptions(), sortedGridObjects.getSortedHeaders()));
						}else if(targetClass.equals(RFPAcceptanceTestStatus.class)) {
							tempModelObject.setFields(row.getSortedItemsMapAsFields(sortedGridObjects, Arrays.asList("ROWSEL")));
						}else if(targetClass.equals(ObjectSelectionForRollback.class)) {
							tempModelObject.setFields(row.getSortedItemsMapAsFields(sortedGridObjects, Arrays.asList("SELROW")));
							tempModelObject.getFields().putAll(fieldsForEachRowModel);
						}else if(targetClass.equals(CompareRFPWithBranch.class)) {
							tempModelObject.setFields(row.getSortedItemsMapAsFields(sortedGridObjects, CompareRFPWithBranch.VISIBLE_HEADER_FIELDS));
						} else {
							tempModelObject.setFields(row.getSortedItemsMapAsFields(sortedGridObjects));
						}
						// Every row shares the list's request codes and the caller's session. Each
						// row uses the thread passed in by the caller, not the thread from the
						// reply, so it is null when no thread was given.
						tempModelObject.setRequestCodes(listObject.getRequestCodes());
						tempModelObject.setSessionId(g_viewObject.getSessionId());
						tempModelObject.setThread(thread);
						
						// handle extra fields
						if (targetClass.equals(RFPValidityCheck.class)) {
							// Classes that prepared fieldsForEachRowModel merge it after the row's
							// own fields. These fields therefore replace any row item with the
							// same id.
							tempModelObject.getFields().putAll(fieldsForEachRowModel);
						}else if(targetClass.equals(RequestRelatedObject.class)) {
							tempModelObject.getFields().putAll(fieldsForEachRowModel);
						}else if(targetClass.equals(CopyRFPObject.class)) {
							tempModelObject.getFields().putAll(fieldsForEachRowModel);
						} else if(targetClass.equals(BoundILEObject.class)) {
							tempModelObject.getFields().putAll(fieldsForEachRowModel);
						}else if(targetClass.equals(RequestLinkedObject.class)) {
							tempModelObject.getFields().putAll(fieldsForEachRowModel);
						}else if(targetClass.equals(SourceListingForImport.class)) {
							tempModelObject.getFields().putAll(fieldsForEachRowModel);
						}else if(targetClass.equals(SourceImportDefinition.class)) {
							// SourceImportDefinition rows whose MDBSTS value is B get an image set
							// on that field.
							if(tempModelObject.getFieldValue("MDBSTS").equals("B")) {
								tempModelObject.getFieldsField("MDBSTS").setImage("icons/view.gif");
							}
						}else if(targetClass.equals(DistributionQueueSend.class)) {
							tempModelObject.getFields().putAll(fieldsForEachRowModel);
						} else if(targetClass.equals(RFPAcceptanceTestStatus.class)) {
							tempModelObject.getFields().putAll(fieldsForEachRowModel);
						} else if (targetClass.equals(CustomFieldsInProjectType.class)) {
							tempModelObject.getFields().putAll(fieldsForEachRowModel);
						} else if(targetClass.equals(CustomFieldsInTaskType.class)) {
							tempModelObject.getFields().putAll(fieldsForEachRowModel);
						} else if (targetClass.equals(
								ProjectTypesUsingCustomField.class) || targetClass.equals(TaskTypesUsingCustomField.class)) {
							tempModelObject.getFields().putAll(fieldsForEachRowModel);
							// Each row's MDFLDV field takes its type, decimals, length and
							// secondary id from the list's MDFLDT, MDFLDD, MDFLDL and MDFLDN
							// values. For example, MDFLDD "2" and MDFLDL "15" give decimals 2 and
							// length 15. Non-numeric text makes Integer.parseInt throw
							// NumberFormatException, which the catch blocks here do not handle.
							Field dataField = tempModelObject.getFieldsField("MDFLDV");
							dataField.setType(listObject.getFieldValue("MDFLDT"));
							dataField.setDecimals(Integer.parseInt(listObject.getFieldValue("MDFLDD")));
							dataField.setLength(Integer.parseInt(listObject.getFieldValue("MDFLDL")));
							dataField.setId2(listObject.getFieldValue("MDFLDN"));
							dataField.setCustom(true);
						}
						
						// Runs once per row after all fields are merged, with the view id given by
						// the caller, which may be null.
						ContextMenuHelper.setDisabledActionIds(currentViewId, tempModelObject);
						
						// Rows are appended after any select-all row, in the order the host sent
						// them.
						listObject.getList().add(tempModelObject);
						if (monitor != null) {
							counter += 1;
							// CompareRFPWithBranch, SourceListingForImport, CopyRFPObject and
							// ObjectSelectionForRollback are exempt from the frame size cap. They
							// keep every returned row even with a monitor.
							if (!(listObject instanceof CompareRFPWithBranch) && !(listObject instanceof SourceListingForImport)
									&&!(listObject instanceof CopyRFPObject) && !(listObject instanceof ObjectSelectionForRollback)) {
								if (counter > initialFramesize) {
									break;
								}
							}
						}
					}
				}
			}
			// Only RequestRelatedObject headers are trimmed to the fields of the first data row.
			// This also runs when the reply had no SCREEN container.
			if(targetClass.equals(RequestRelatedObject.class)) {
				correctTableHeader(listObject);
			}
		} catch (InstantiationException e) {
			// Only reflection failures are caught. They are logged, and the partly built list
			// object, or null if instantiation failed, is returned. Other exceptions reach the
			// caller.
			MdLog.logError(e);
		} catch (IllegalAccessException e) {
			MdLog.logError(e);
		}
		return listObject;
	}
	
	/**
	 * loads the corresponding request list from host using the special Behavior used by Copy/Remember in DetailEditor.  
	 */
	public static IModel loadBasicListCopyToRemember(IModel g_viewObject, Class<?> targetClass){
		IModel listObject = null;
		try {
			// A failed instantiation is logged and null is returned.
			listObject = (IModel) targetClass.newInstance();
			String function = listObject.getLIST_FUNCTION();
			Operation outOperation = new Operation();
			Container container = new Container("GLOBAL");
			container.add(ListDataController.FIELD_LANGID);
			container.addField("FUNCTION", function);
			outOperation.add(container);
			container = new Container("KEYLIST");
			container.add(listObject.getKeys(g_viewObject, function));
			outOperation.add(container);
			// Uses the copy-to-remember variant of the middleware call. Its reply may be null, in
			// which case the list object is returned without request codes.
			Operation inOperationTotal = doMiddlewareCallCopyToRemember(g_viewObject, outOperation);
			if (inOperationTotal != null) {
				if (inOperationTotal.getContainer("SCREEN") != null) {
					Container screen = inOperationTotal.getContainer("SCREEN");
					// Only the request codes are taken from the reply. No fields, headers or rows
					// are loaded onto the list object.
					listObject.setRequestCodes(inOperationTotal.getRequestCodes());
				}
			}
		} catch (InstantiationException e) {
			MdLog.logError(e);
		} catch (IllegalAccessException e) {
			MdLog.logError(e);
		} catch (Exception e) {
			// All other exceptions are logged too, so this method does not throw any Exception
			// subclass.
			MdLog.logError(e);
		}
		return listObject;
	}
	
	/**
	 * Corrects the headers by the fields of the first real row (the row after the "all" row):
	 * only fields with a header are kept, and fields which are not visible get an empty header.
	 */
	private static void correctTableHeader(IModel listObject) {
		// Builds a new ordered map, so headers follow the field order of the first data row, and
		// headers for ids that row lacks are dropped. Example: headers A, B, C and row fields C, A
		// with A not visible give headers C then A, with A's text emptied and B gone.
		Map<String, Item> headersNew = new LinkedHashMap<String, Item>();
		Map<String, Item> headers = listObject.getHeaders();
		List <IModel> list = listObject.getList();
		if(list!= null && !list.isEmpty()){
			 // Index 1 skips the select-all row that loadBasicList always places at index 0 for
			 // RequestRelatedObject when rows exist. A non-empty list here therefore has at least
			 // two entries.
			 IModel firstListObject = list.get(1);
			 if(firstListObject!=null) {
				 Collection<Field> modelObjectFields= firstListObject.getFieldCollection();
				 for (Field field : modelObjectFields) {
					 String id = field.getId();
					 Item headerItem = headers.get(id);
					 if (headerItem != null) {
						 if(!field.canVisible()){
							 // The existing Item is blanked in place, so the change is also
							 // visible to anything still holding the old header map.
							 headerItem.setValue("");
						 }
						 headersNew.put(id, headerItem );
					 }
				 }
			 }
		}
		// The new map replaces the old headers even when the list was empty or null, which leaves
		// no headers at all.
		listObject.setHeaders(headersNew);
		
	}
	/**
	 * gets the list model from host.
	 */
	public static IModel getInitialTableLoad(IModel g_viewObject, Class<?> targetClass, IProgressMonitor monitor) {
		// Delegates with every option off. The frame size is read from preferences when a monitor
		// is given and defaults to 100 otherwise.
		return getInitialTableLoad(g_viewObject, null, targetClass, null, null, null, null, false, monitor, false, null, false, false);
	}
	
	/**
	 * gets the list model from host.
	 */
	public static IModel getInitialTableLoad(IModel g_viewObject, Class<?> targetClass, IProgressMonitor monitor, String functionToUse){
		// functionToUse overrides the target's LIST_FUNCTION in the request and in the reply
		// lookup.
		return getInitialTableLoad(g_viewObject, null, targetClass, null, null, null, functionToUse, false, monitor, false, null, false, false);
	}

	/**
	 * gets the list model from host.
	 */
	public static IModel getInitialTableLoad(IModel g_viewObject, Class<?> targetClass, IProgressMonitor monitor, String functionToUse, String actionToUse, String currentViewId, IModel g_viewObjectTrigger){
		// actionToUse is sent as ACTION and functionToUse overrides LIST_FUNCTION. currentViewId
		// reaches setListInObject for the rows.
		return getInitialTableLoad(g_viewObject, null, targetClass, actionToUse, null, null, functionToUse, false, monitor, false, currentViewId, false, false);
	}

	/**
	 * gets the list model from host and sets the new request code.
	 */
	public static IModel getInitialTableLoad(IModel g_viewObject, IModel resultViewObject, String requestCodeToUse, IProgressMonitor monitor, String currentViewId) {
		// sendScreenContainer is false, so only a REFRESH request code sends resultViewObject's
		// field values.
		return getInitialTableLoad(g_viewObject, resultViewObject, requestCodeToUse, monitor, currentViewId, false);
	}
	
	/**
	 * gets the list model from host and sets the new request code.
	 */
	public static IModel getInitialTableLoad(IModel g_viewObject, IModel resultViewObject, String requestCodeToUse, IProgressMonitor monitor, String currentViewId, boolean sendScreenContainer){
		// Replays resultViewObject's last request, so it needs a response operation. With
		// sendScreenContainer true, its fields are sent as SCREEN whatever the request code.
		return getInitialTableLoad(g_viewObject, resultViewObject, resultViewObject.getClass(), resultViewObject.getResponseOperation().getAction(), requestCodeToUse, resultViewObject.getResponseOperation().getThread(), resultViewObject.getResponseOperation().getFunction(), false, monitor, false, currentViewId, sendScreenContainer, false);
	}
	
	/**
	 * gets the list model from host and sets the new request code.
	 */
	public static IModel getInitialTableLoad(IModel g_viewObject, IModel resultViewObject, String requestCodeToUse, IProgressMonitor monitor, String currentViewId, boolean sendScreenContainer, boolean doMoreRowsNoMoreLoad){
		// doMoreRowsNoMoreLoad is only forwarded to doMiddlewareCall together with the frame size.
		return getInitialTableLoad(g_viewObject, resultViewObject, resultViewObject.getClass(), resultViewObject.getResponseOperation().getAction(), requestCodeToUse, resultViewObject.getResponseOperation().getThread(), resultViewObject.getResponseOperation().getFunction(), false, monitor, false, currentViewId, sendScreenContainer, doMoreRowsNoMoreLoad);
	}


	/**
	 * loads the corresponding request list from host.
	 */
	public static IModel getInitialTableLoad(IModel g_viewObject, IModel resultViewObject, Class<?> targetClass, String action, String requestCodeToUse, String threadToUse, String functionToUse, boolean keepAction, IProgressMonitor monitor, boolean withNewKeys, String currentViewId, boolean sendScreenContainer, boolean doMoreRowsNoMoreLoad){
		// The frame size defaults to 100 and is read from preferences only when a monitor is
		// given. Unlike loadBasicList, this method does not cap rows itself; it passes the value
		// to doMiddlewareCall and setListInObject.
		int initialFramesize = 100;
		if(monitor != null){
			initialFramesize = PreferenceHelper.getIntPreference("initialFramesize", initialFramesize);
			monitor.subTask("Load data from server, initial framesize: " + initialFramesize + " - load in progress - please wait...");
			monitor.worked(1);
		}
		long timeStart = System.currentTimeMillis();

		String thread = threadToUse;
		IModel listObject = null;
		try {
			listObject = (IModel) targetClass.newInstance();
			// The session id is set before the host call, which receives listObject itself.
			listObject.setSessionId(g_viewObject.getSessionId());
			String function = listObject.getLIST_FUNCTION();
			if (functionToUse != null) {
				function = functionToUse;
			}
			Operation outOperation = new Operation();
			Container container = new Container("GLOBAL");
			container.add(ListDataController.FIELD_LANGID);
			if (action != null) {
				container.addField("ACTION", action);
			}
			container.addField("FUNCTION", function);
			if (thread != null) {
				container.addField("THREAD", thread);
			}
			if (requestCodeToUse != null) {
				container.addField("REQUESTCODE", requestCodeToUse);
			}
			if (g_viewObject != null) {
				// ALPHA2 and ALPHA3 are forwarded only as a pair and then removed from
				// g_viewObject, so they go out with this one request only. If just one of them
				// exists, neither is sent and both stay on the view object.
				if ((g_viewObject.getFieldsField("ALPHA2") != null) && (g_viewObject.getFieldsField("ALPHA3") != null)) {
					container.addField("ALPHA2", g_viewObject.getFieldValue("ALPHA2"));
					container.addField("ALPHA3", g_viewObject.getFieldValue("ALPHA3"));
					g_viewObject.removeFields("ALPHA2", "ALPHA3");
				}
			}
			outOperation.add(container);
			// send the screen container when requested or in the refresh case
			if(sendScreenContainer || requestCodeToUse != null && requestCodeToUse.equals("REFRESH") && resultViewObject != null){
				container = new Container("SCREEN");
				Collection<Field> visibleFields = resultViewObject.getFieldCollection();
				for (Field f: visibleFields) {
					container.addField(f.getId(), f.getValue());
				}
				outOperation.add(container);
				if (resultViewObject instanceof JournalAnalysis) {
					// For JournalAnalysis, the client-side rows are sent back too. The first grid
					// of the previous reply is emptied and refilled with each list entry as a Row
					// numbered from 0, then added to the SCREEN container. This changes that
					// stored reply's grid in place.
					List<IModel> list = resultViewObject.getList();
					if (list != null && !list.isEmpty()) {
						
						Grid grid = resultViewObject.getResponseOperation().getContainer("SCREEN").getGrids().get(0);
						grid.getRows().setRows(new ArrayList<Row>());
						
						int rownr = 0;
						for (IModel listModelObject : list) {
							grid.getRows().getRows().add(listModelObject.asRow(rownr++));
						}
						container.add(grid);
					}
				}
			} else {
				container = new Container("KEYLIST");
				container.add(listObject.getKeys(g_viewObject, function));
				if(withNewKeys){
					container.add(listObject.getNewKeys(g_viewObject, function));
				}
				outOperation.add(container);
			}
			
			// This method has no paging loop of its own. The list object, the frame size and
			// doMoreRowsNoMoreLoad are handed to the inherited doMiddlewareCall.
			Operation inOperationTotal = doMiddlewareCall(g_viewObject, listObject, outOperation, keepAction, initialFramesize, doMoreRowsNoMoreLoad);
			if (monitor != null) {
		       monitor.subTask("Preparing list model in progress, please wait...");
		       monitor.worked(1);
		     }
			
			
			// Both branches store the reply as the working operation, so the working and response
			// operations then point at the same Operation.
			if (listObject.inProgress()) {
				listObject.setWorkingOperation(inOperationTotal);
			} else {
				listObject.setWorkingOperation(inOperationTotal);
			}
			listObject.setResponseOperation(inOperationTotal);
			listObject.setThread(inOperationTotal.getThread());
			listObject.setTriggerObject(g_viewObject);
			// The object store, like the session and trigger object, is taken from g_viewObject,
			// so g_viewObject must be non-null here.
			listObject.setObjectStore(g_viewObject.getObjectStore());
			if (inOperationTotal.getContainer("SCREEN") != null) {
				Container screen = inOperationTotal.getContainer("SCREEN");
				if (monitor != null) {
					monitor.subTask("Loading list model in progress - initial framesize: " + initialFramesize + ", please wait...");
					monitor.worked(1);
				}
				listObject.setFields(screen.getFieldMap(function));
				listObject.setRequestCodes(inOperationTotal.getRequestCodes());
				// The list-level headers use the true flag. setListInObject then builds the row
				// objects from the same screen.
				SortedGridObjects sortedGridObjects = MdUtil.getSortedObjects(null, screen, function, targetClass, listObject, null, true);
				// The inherited setListInObject fills the list from the screen rows using the
				// sorted headers, the frame size, the view id and the start time taken before the
				// request.
				setListInObject(listObject, screen, sortedGridObjects, monitor, initialFramesize, currentViewId, timeStart);
			}
		} catch (InstantiationException e) {
			MdLog.logError(e);
		} catch (IllegalAccessException e) {
			MdLog.logError(e);
		} catch (Exception e){
			// Every exception, not only reflection failures, is logged here. attachError then runs
			// on the list object after the catch blocks, also when loading stopped part way.
			MdLog.logError(e);
		}
		listObject.attachError();
		return listObject;
	}

	/**
	 * Loads the corresponding request list from host.
	 *  
	 */
	public static IModel getListObject(IModel g_viewObject, Class<?> targetClass, boolean useChildListFunction){
		// useChildListFunction true sends the tree target's CHILD_LIST_FUNCTION instead of its
		// LIST_FUNCTION.
		return getListObject(g_viewObject, null, targetClass, null, null, null, useChildListFunction, null, null);
	}

	/**
	 * Gets child entries for the given parent object from host server.
	 *  
	 */
	public static IModel getListObject(IModel g_viewObject, Class<?> targetClass, boolean useChildListFunction, String currentViewId){
		// Same delegation as the previous overload, with currentViewId passed on to
		// ContextMenuHelper for each row.
		return getListObject(g_viewObject, null, targetClass, null, null, null, useChildListFunction, null, currentViewId);
	}

	/**
	 * Gets child entries for the given parent object from host server.
	 *  
	 */
	public static IModel getChildrenForParent(IModel g_viewObject, Class<?> targetClass, boolean useChildListFunction, boolean expandAll){
		// Delegates to the full getChildrenForParent without a monitor, result object, action,
		// request code or thread.
		return getChildrenForParent(g_viewObject, null, targetClass, null, null, null, useChildListFunction, null, expandAll, null);
	}


	/**
	 * Gets child entries for the given parent object from host server.
	 *  
	 */
	public static IModel getChildrenForParent(IModel g_viewObject, Class<?> targetClass, boolean useChildListFunction, boolean expandAll, String currentViewId, String currentClassName){
		// Delegates like the previous overload but passes currentViewId, which reaches
		// ContextMenuHelper for each row.
		return getChildrenForParent(g_viewObject, null, targetClass, null, null, null, useChildListFunction, null, expandAll, currentViewId);
	}


	/**
	 * Gets the list object from host as initial tree load.
	 */
	public static IModel getListObject2(IModel g_viewObject, Class<?> targetClass, boolean useChildListFunction){
		// Goes through getInitialTreeLoad without a monitor. Paging stops once 100 rows are read,
		// and expanded rows are loaded with their children.
		return getInitialTreeLoad(g_viewObject, null, targetClass, null, null, null, useChildListFunction, null, null, null, false);
	}

	/**
	 * Gets the list object from host and sets the new request code.
	 */
	public static IModel getListObject(IModel g_viewObject, IModel resultViewObject, String requestCode){
		// Replays resultViewObject's action and thread with a new request code. The function is
		// the class's LIST_FUNCTION, not the function of the previous reply.
		return getListObject(g_viewObject, resultViewObject, resultViewObject.getClass(), resultViewObject.getResponseOperation().getAction(), requestCode, resultViewObject.getResponseOperation().getThread(), false, null, null);
	}

	/**
	 * Gets child entries for the given parent object from host server.
	 *  
	 */
	public static IModel getListObject(IModel g_viewObject, Class<?> targetClass, boolean useChildListFunction, IProgressMonitor monitor){
		// Same as the basic overload, with a monitor for progress text and cancellation of the
		// paging loop.
		return getListObject(g_viewObject, null, targetClass, null, null, null, useChildListFunction, monitor, null);
	}

	/**
	 * Gets child entries for the given parent object from host server.
	 *  
	 */
	public static IModel getListObject(IModel g_viewObject, IModel resultViewObject, Class<?> targetClass, String actionToUse, String requestCodeToUse, String threadToUse, boolean useChildListFunction, IProgressMonitor monitor, String currentViewId){
		if (monitor != null) {
			monitor.subTask("Load data from server - load in progress - please wait");
			monitor.worked(1);
		}
		String thread = null;
		IModel listObject = null;
		try {
			listObject = (IModel) targetClass.newInstance();
			// When the target is a tree object, g_viewObject must also be one, since it is cast to
			// become the parent.
			if (listObject instanceof ITreeObject) {
				((ITreeObject) listObject).setParent((ITreeObject) g_viewObject);
			}
			String function = listObject.getLIST_FUNCTION();
			// The child function needs a tree target; for other target classes the cast on the
			// next line fails.
			if (useChildListFunction)
				function = ((ITreeObject) listObject).getCHILD_LIST_FUNCTION();
			Operation outOperation = new Operation();
			Container container = new Container("GLOBAL");
			container.add(ListDataController.FIELD_LANGID);
			if (actionToUse != null) {
				container.addField("ACTION", actionToUse);
			}
			container.addField("FUNCTION", function);
			if (requestCodeToUse != null) {
				container.addField("REQUESTCODE", requestCodeToUse);
			}
			if (threadToUse != null) {
				container.addField("THREAD", threadToUse);
			}
			outOperation.add(container);
			// Here KEYLIST is always sent. A REFRESH with a result object adds that object's field
			// values as a SCREEN container as well.
			container = new Container("KEYLIST");
			container.add(listObject.getKeys(g_viewObject, function));
			outOperation.add(container);
			// handle the refresh case
			if(requestCodeToUse != null && requestCodeToUse.equals("REFRESH") && resultViewObject != null){
				container = new Container("SCREEN");
				Collection<Field> visibleFields = resultViewObject.getFieldCollection();
				for (Field f: visibleFields) {
					container.addField(f.getId(), f.getValue());
				}
				outOperation.add(container);
			}
			
			Operation inOperationTotal = null;
			boolean moreRows = false;
			// The first SCREEN reply becomes the total. Later pages append their rows and replace
			// its screen fields with the newest ones. A reply without SCREEN ends the loop and
			// becomes the result. A cancelled monitor also ends it.
			do {//for host call
				Operation inOperationTemp = ConnectionController.runMiddleware(g_viewObject, Operation.class, outOperation, "getListObject(SM,TC)-", 
						monitor);
				thread = inOperationTemp.getThread();
				if (inOperationTemp.getContainer("SCREEN") != null) {
					moreRows = inOperationTemp.hasMoreRows();
					if (inOperationTotal == null) {
						inOperationTotal = inOperationTemp;
					} else {
						List<Row> rows = inOperationTemp.getRows();
						if(rows != null){
							inOperationTotal.getContainer("SCREEN").addRows(rows);
						}
						inOperationTotal.getContainer("SCREEN").setFields(inOperationTemp.getContainer("SCREEN").getFields());
					}
					if (moreRows) {
						// The next request reuses outOperation with request code PAGEDOWN and the
						// thread of the page just read.
						outOperation.setRequestCode("PAGEDOWN");
						// get thread information
						outOperation.setThread(inOperationTemp.getThread());
						// MdObject lists keep only the first page unless the alwaysLoadAllObjects
						// preference is on. The list then records that more rows remain on the
						// server.
						if (listObject instanceof MdObject) {
							if (!PreferenceHelper.isPreferenceOn("alwaysLoadAllObjects")) {
								moreRows = false;
								listObject.setMoreObjectsOnServer(true);
							}
						}
					}
				} else {
					moreRows = false;
					inOperationTotal = inOperationTemp;
				}
			} while (moreRows && (monitor == null || !monitor.isCanceled()));
							
			if (monitor != null) {
		       monitor.subTask("Preparing list model - loading model in progress, please wait...");
		       monitor.worked(1);
		     }
			
			listObject.setResponseOperation(inOperationTotal);
			// thread holds the value from the last page read, which is also given to every row.
			listObject.setThread(thread);
			listObject.setTriggerObject(g_viewObject);
			listObject.setSessionId(g_viewObject.getSessionId());
			if (inOperationTotal.getContainer("SCREEN") != null) {
				Container screen = inOperationTotal.getContainer("SCREEN");

				listObject.setFields(screen.getFieldMap(function));
				listObject.setRequestCodes(inOperationTotal.getRequestCodes());
				SortedGridObjects sortedGridObjects = MdUtil.getSortedObjects(null, screen, function, targetClass, listObject, null, true);
				// List headers use the true flag; each row below recomputes its own sorted objects
				// with false.
				listObject.setHeaders(sortedGridObjects.getSortedHeaders());

				ExpandModel expandModel = listObject.getExpandModel();
				List<Row> rows = screen.getRows();
				// Here the frame size only appears in the progress text; no row cap applies.
				int initialFramesize = 100;
				if (monitor != null) {
					initialFramesize = MdPlugin.getDefault().getPreferenceStore().getInt("initialFramesize");
				}
				if (monitor != null) {
					monitor.subTask("Loading list model - initial framesize: " + initialFramesize + " load in progress, please wait...");
					monitor.worked(1);
				}
				if (rows != null && !rows.isEmpty()) {
					ITreeObject tempModelObject = null;
					for (Row row : rows) {
						// Row objects come from MdUtil.createTempObject, using the row and the
						// target class. The row object itself is then passed to getSortedObjects
						// for its field order.
						tempModelObject = MdUtil.createTempObject(row, targetClass);
						sortedGridObjects = MdUtil.getSortedObjects(null, screen, function, targetClass, listObject, tempModelObject, false);
						// Each row's expand state comes from the host row, and all rows share the
						// list's expand model.
						tempModelObject.setExpanded(row.isExpand());
						tempModelObject.setExpandModel(expandModel);
						tempModelObject.setFields(row.getSortedItemsMapAsFields(sortedGridObjects));
						tempModelObject.setRequestCodes(listObject.getRequestCodes());
						tempModelObject.setSessionId(g_viewObject.getSessionId());
						tempModelObject.setThread(thread);
						ContextMenuHelper.setDisabledActionIds(currentViewId, tempModelObject);
						((ITreeObject) listObject).add(tempModelObject);
					}
					// With rows left on the server, a final object is appended. MdUtil.populate
					// builds it from outOperation, which now carries request code PAGEDOWN and the
					// thread of the last page read.
					if (listObject.hasMoreObjectsOnServer()) {
						tempModelObject = MdUtil.createTempObject(null, targetClass);
						MdUtil.populate(tempModelObject, outOperation, function, targetClass, expandModel, (ITreeObject) listObject);
						((ITreeObject) listObject).add(tempModelObject);
					}
				}
			}
		} catch (InstantiationException e) {
			// Only reflection failures are caught; a failed instantiation returns null.
			MdLog.logError(e);
		} catch (IllegalAccessException e) {
			MdLog.logError(e);
		}
		return listObject;
	}

	/**
	 * Gets child entries for the given parent object from host server.
	 *  
	 */
	public static ITreeObject getChildrenForParent(IModel g_viewObject, IModel resultViewObject, Class<?> targetClass, String actionToUse, String requestCodeToUse, String threadToUse, boolean useChildListFunction, IProgressMonitor monitor, boolean expandAll, String currentViewId){
		if (monitor != null) {
			monitor.subTask("Call host for remote information - request in progress, please wait...");
			monitor.worked(1);
		}
		String thread = null;
		// On a reflection failure this plain TreeObject is what the caller receives, so the result
		// is never null.
		ITreeObject listObject = new TreeObject();
		try {
			listObject = (ITreeObject) targetClass.newInstance();
			// Unlike getListObject, the parent link is set only when g_viewObject is itself a tree
			// object.
			if (g_viewObject instanceof ITreeObject) {
				listObject.setParent((ITreeObject) g_viewObject);
			}
			String function = listObject.getLIST_FUNCTION();
			if (useChildListFunction)
				function = listObject.getCHILD_LIST_FUNCTION();
			Operation outOperation = new Operation();
			Container container = new Container("GLOBAL");
			container.add(ListDataController.FIELD_LANGID);
			if (actionToUse != null) {
				container.addField("ACTION", actionToUse);
			}
			container.addField("FUNCTION", function);
			if (requestCodeToUse != null) {
				container.addField("REQUESTCODE", requestCodeToUse);
			}
			if (threadToUse != null) {
				container.addField("THREAD", threadToUse);
			}
			outOperation.add(container);
			container = new Container("KEYLIST");
			// KEYLIST is always sent. The REFRESH case below adds a SCREEN container alongside it.
			container.add(listObject.getKeys(g_viewObject, function));
			outOperation.add(container);
			// handle the refresh case
			if(requestCodeToUse != null && requestCodeToUse.equals("REFRESH") && resultViewObject != null){
				container = new Container("SCREEN");
				Collection<Field> visibleFields = resultViewObject.getFieldCollection();
				for (Field f: visibleFields) {
					container.addField(f.getId(), f.getValue());
				}
				outOperation.add(container);
			}
			
			Operation inOperationTotal = null;
			boolean moreRows = false;
			// Same paging rules as getListObject: MdObject targets stop after one page unless
			// alwaysLoadAllObjects is on. A cancelled monitor ends the loop.
			do //for host call
			{
				Operation inOperationTemp = ConnectionController.runMiddleware(g_viewObject, Operation.class, outOperation, "getListObject(SM,TC)-", 
						monitor);
				thread = inOperationTemp.getThread();
				if (inOperationTemp.getContainer("SCREEN") != null) {
					moreRows = inOperationTemp.hasMoreRows();
					if (inOperationTotal == null) {
						inOperationTotal = inOperationTemp;
					} else {
						List<Row> rows = inOperationTemp.getRows();
						if(rows != null){
							inOperationTotal.getContainer("SCREEN").addRows(rows);
						}
						inOperationTotal.getContainer("SCREEN").setFields(inOperationTemp.getContainer("SCREEN").getFields());
					}
					if (moreRows) {
						outOperation.setRequestCode("PAGEDOWN");
						// get thread information
						outOperation.setThread(inOperationTemp.getThread());
						if (listObject instanceof MdObject) {
							if (!PreferenceHelper.isPreferenceOn("alwaysLoadAllObjects")) {
								moreRows = false;
								listObject.setMoreObjectsOnServer(true);
							}
						}
					}
				} else {
					moreRows = false;
					inOperationTotal = inOperationTemp;
				}
			} while (moreRows && (monitor == null || !monitor.isCanceled()));
			if (monitor != null) {
		       monitor.subTask("Preparing list model - loading model in progress, please wait...");
		       monitor.worked(1);
		     }
			
			listObject.setResponseOperation(inOperationTotal);
			listObject.setThread(thread);
			listObject.setTriggerObject(g_viewObject);
			listObject.setSessionId(g_viewObject.getSessionId());
			if (inOperationTotal.getContainer("SCREEN") != null) {
				Container screen = inOperationTotal.getContainer("SCREEN");

				listObject.setFields(screen.getFieldMap(function));
				listObject.setRequestCodes(inOperationTotal.getRequestCodes());
				// Headers here come from getSortedObjects with the false flag, where getListObject
				// uses true.
				SortedGridObjects sortedGridObjects = MdUtil.getSortedObjects(null, screen, function, targetClass, listObject, null, false);
				listObject.setHeaders(sortedGridObjects.getSortedHeaders());

				ExpandModel expandModel = listObject.getExpandModel();
				List<Row> rows = screen.getRows();
				int initialFramesize = 100;
				if (monitor != null) {
					// The frame size only feeds the progress text; it does not limit the rows
					// added.
					initialFramesize = PreferenceHelper.getIntPreference("initialFramesize", initialFramesize);
				}
				if (monitor != null) {
					monitor.subTask("Loading list model - initial framesize: " + initialFramesize + " load in progress, please wait...");
					monitor.worked(1);
				}
				if (rows != null && !rows.isEmpty()) {
					ITreeObject tempModelObject = null;
					for (Row row : rows) {
						tempModelObject = MdUtil.createTempObject(row, targetClass);
						sortedGridObjects = MdUtil.getSortedObjects(null, screen, function, targetClass, listObject, tempModelObject, false);
						tempModelObject.setExpanded(row.isExpand());
						tempModelObject.setExpandModel(expandModel);
						tempModelObject.setFields(row.getSortedItemsMapAsFields(sortedGridObjects));
						tempModelObject.setRequestCodes(listObject.getRequestCodes());
						tempModelObject.setSessionId(g_viewObject.getSessionId());
						tempModelObject.setThread(thread);
						ContextMenuHelper.setDisabledActionIds(currentViewId, tempModelObject);
						listObject.add(tempModelObject);
					}
					// As in getListObject, a trailing object built from the paged outOperation
					// marks rows still left on the server.
					if (listObject.hasMoreObjectsOnServer()) {
						tempModelObject = MdUtil.createTempObject(null, targetClass);
						MdUtil.populate(tempModelObject, outOperation, function, targetClass, expandModel, listObject);
						listObject.add(tempModelObject);
					}
				}
			}
		} catch (InstantiationException e) {
			MdLog.logError(e);
		} catch (IllegalAccessException e) {
			MdLog.logError(e);
		}
		return listObject;
	}

	/**
	 * Loads the next children of the parent of the selected object from host.
	 *  
	 */
	public static void getNextChildren(ITreeObject g_viewILEObject, String currentViewId, boolean loadAll, IProgressMonitor monitor) {
		if (monitor != null) {
			monitor.subTask("Load data from server - load in progress - please wait");
			monitor.worked(1);
		}
		String thread = null;
		try {
			// New rows are added to the parent of the selected object, not to the selected object
			// itself.
			ITreeObject parentObject = g_viewILEObject.getParent();
			Operation inOperationTotal = null;
			boolean moreRows = false;
			// The flag is cleared first and set again only if this round still leaves rows on the
			// server.
			parentObject.setMoreObjectsOnServer(false);
			// The request comes from the selected object. The paging loop below changes it in
			// place, setting request code and thread.
			Operation outOperation = g_viewILEObject.getNextRequestOperation();
			do {//for host call
				Operation inOperationTemp = ConnectionController.runMiddleware(parentObject, Operation.class, outOperation, "getNextChildren(PO, SO) - ", 
						monitor);
				thread = inOperationTemp.getThread();
				if (inOperationTemp.getContainer("SCREEN") != null) {
					moreRows = inOperationTemp.hasMoreRows();
					if (inOperationTotal == null) {
						inOperationTotal = inOperationTemp;
					} else {
						List<Row> rows = inOperationTemp.getRows();
						if (rows != null) {
							inOperationTotal.getContainer("SCREEN").addRows(rows);
						}
						inOperationTotal.getContainer("SCREEN").setFields(inOperationTemp.getContainer("SCREEN").getFields());
					}
					if (moreRows) {
						outOperation.setRequestCode("PAGEDOWN");
						outOperation.setThread(inOperationTemp.getThread());
						// loadAll keeps paging to the end. Otherwise, when the parent's child
						// object is an MdObject, paging stops after one page unless
						// alwaysLoadAllObjects is on.
						if (!loadAll && parentObject.getChildObject() instanceof MdObject) {
							if (!PreferenceHelper.isPreferenceOn("alwaysLoadAllObjects")) {
								moreRows = false;
								parentObject.setMoreObjectsOnServer(true);
							}
						}
					}
				} else {
					moreRows = false;
					inOperationTotal = inOperationTemp;
				}
			} while (moreRows && (monitor == null || !monitor.isCanceled()));
			if (monitor != null) {
		       monitor.subTask("Preparing list model - loading model in progress, please wait...");
		       monitor.worked(1);
		     }
			
			if (inOperationTotal.getContainer("SCREEN") != null) {
				Container screen = inOperationTotal.getContainer("SCREEN");
				// Target class and function are read from the selected object's TARGET_CLASS_NAME
				// and FUNCTION fields. An unknown class name ends in a logged
				// ClassNotFoundException, and nothing is added.
				Class<?> targetClass = Class.forName(g_viewILEObject.getFieldValue("TARGET_CLASS_NAME"));
				SortedGridObjects sortedGridObjects = null;
				List<Row> rows = screen.getRows();

				int initialFramesize = 100;
				if (monitor != null) {
					initialFramesize = PreferenceHelper.getIntPreference("initialFramesize", initialFramesize);
				}
				if (monitor != null) {
					monitor.subTask("Loading list model - initial framesize: " + initialFramesize + " load in progress, please wait...");
					monitor.worked(1);
				}
				if (rows != null && !rows.isEmpty()) {
					ITreeObject tempModelObject = null;
					for (Row row : rows) {
						tempModelObject = MdUtil.createTempObject(row, targetClass);
						// The parent's child object serves as the list model for header sorting.
						sortedGridObjects = MdUtil.getSortedObjects(null, screen, g_viewILEObject.getFieldValue("FUNCTION"), targetClass, (IModel) parentObject.getChildObject(), tempModelObject, false);
						tempModelObject.setExpanded(row.isExpand());
						tempModelObject.setExpandModel(g_viewILEObject.getExpandModel());
						tempModelObject.setFields(row.getSortedItemsMapAsFields(sortedGridObjects));
						tempModelObject.setRequestCodes(g_viewILEObject.getRequestCodes());
						tempModelObject.setSessionId(g_viewILEObject.getSessionId());
						tempModelObject.setThread(thread);
						ContextMenuHelper.setDisabledActionIds(currentViewId, tempModelObject);
						// Expanded rows load their own children right away through handleExpand,
						// passing loadAll as expandAll. Collapsed rows whose SUBOBJ field is set
						// get a PendingObject child.
						if (tempModelObject.isExpanded()) {
							handleExpand(tempModelObject, loadAll, currentViewId);
						} else {
							if (tempModelObject.isFieldValue("SUBOBJ")) {
								tempModelObject.add(new PendingObject());
							}
						}
						parentObject.add(tempModelObject);
					}
					// If the server still has rows, a new trailing object built from the updated
					// outOperation is appended to the parent.
					if (parentObject.hasMoreObjectsOnServer()) {
						tempModelObject = MdUtil.createTempObject(null, targetClass);
						MdUtil.populate(tempModelObject, outOperation, g_viewILEObject.getFieldValue("FUNCTION"), targetClass, g_viewILEObject.getExpandModel(), g_viewILEObject);
						parentObject.add(tempModelObject);
					}
				}
			}
		} catch (InstantiationException e) {
			// Reflection and class lookup failures are logged. Rows added before the failure stay
			// on the parent.
			MdLog.logError(e);
		} catch (IllegalAccessException e) {
			MdLog.logError(e);
		} catch (ClassNotFoundException e) {
			MdLog.logError(e);
		}
	}
	
	/**
	 * loads the corresponding tree list from host.
	 */
	public static ITreeObject getInitialTreeLoad(IModel g_viewObject, IModel resultViewObject, String requestCodeToUse, IProgressMonitor monitor, String currentViewId, String pathToExpand) {
		// pathToExpand is a slash-separated path such as a/b/c. The first segment is matched among
		// the top-level rows, and the rest are followed by handleExpand.
		return getInitialTreeLoad(g_viewObject, resultViewObject, resultViewObject.getClass(), resultViewObject.getResponseOperation().getAction(), requestCodeToUse, resultViewObject.getResponseOperation().getThread(), false, monitor, currentViewId, pathToExpand, false);
	}

	/**
	 * loads the corresponding tree list from host.
	 */
	public static ITreeObject getInitialTreeLoad(IModel g_viewObject, IModel resultViewObject, String requestCodeToUse, IProgressMonitor monitor, String currentViewId) {
		// Replays resultViewObject's action and thread with a new request code and no path to
		// expand.
		return getInitialTreeLoad(g_viewObject, resultViewObject, resultViewObject.getClass(), resultViewObject.getResponseOperation().getAction(), requestCodeToUse, resultViewObject.getResponseOperation().getThread(), false, monitor, currentViewId, null, false);
	}

	/**
	 * loads the corresponding tree list from host.
	 */
	public static ITreeObject getInitialTreeLoad(IModel g_viewObject, Class<?> targetClass, boolean useChildListFunction, String currentViewId, IProgressMonitor monitor, boolean isRowRefresh) {
		// Differs from the next overload only in argument order (view id before monitor). Both
		// delegate identically.
		return getInitialTreeLoad(g_viewObject, null, targetClass, null, null, null, useChildListFunction, monitor, currentViewId, null, isRowRefresh);
	}

	/**
	 * loads the corresponding tree list from host.
	 */
	public static ITreeObject getInitialTreeLoad(IModel g_viewObject, Class<?> targetClass, boolean useChildListFunction, IProgressMonitor monitor, String currentViewId, boolean isRowRefresh) {
		// isRowRefresh true skips loading children of expanded rows and adding PendingObject
		// children.
		return getInitialTreeLoad(g_viewObject, null, targetClass, null, null, null, useChildListFunction, monitor, currentViewId, null, isRowRefresh);
	}

	/**
	 * loads the corresponding tree list from host; expanded rows are loaded with their children unless a row refresh is done.
	 */
	public static ITreeObject getInitialTreeLoad(IModel g_viewObject, IModel resultViewObject, Class<?> targetClass, String actionToUse, String requestCodeToUse, String threadToUse, boolean useChildListFunction, IProgressMonitor monitor, String currentViewId, String pathToExpand, boolean isRowRefresh){
		// Splitting a/b/c gives a, b and c. A leading slash would make the first segment empty.
		String[] pathToExpandSplitted = null;
		if(pathToExpand != null)
			pathToExpandSplitted = pathToExpand.split("/");
		// Defaults to 100 without a monitor. Here the value does limit paging, unlike in
		// getListObject.
		int initialFramesize = 100;
		if (monitor != null) {
			initialFramesize = PreferenceHelper.getIntPreference("initialFramesize", initialFramesize);
			monitor.subTask("Load data from server - load in progress - initial framesize: " + initialFramesize + " - please wait");
			monitor.worked(1);
		}

		ITreeObject listObject = null;

		try {
			// The target must be a tree object. A reflection failure is logged and null is
			// returned.
			listObject = (ITreeObject) targetClass.newInstance();
			String function = listObject.getLIST_FUNCTION();
			if (useChildListFunction) {
				function = listObject.getCHILD_LIST_FUNCTION();
			}
			
			Operation outOperation = new Operation();
			Container container = new Container("GLOBAL");
			container.add(ListDataController.FIELD_LANGID);
			if (actionToUse != null) {
				container.addField("ACTION", actionToUse);
			}
			container.addField("FUNCTION", function);
			if (requestCodeToUse != null) {
				container.addField("REQUESTCODE", requestCodeToUse);
			}
			if (threadToUse != null) {
				container.addField("THREAD", threadToUse);
			}
			outOperation.add(container);
			container = new Container("KEYLIST");
			container.add(listObject.getKeys(g_viewObject, function));
			outOperation.add(container);
			// handle the refresh case
			if(requestCodeToUse != null && requestCodeToUse.equals("REFRESH") && resultViewObject != null){
				container = new Container("SCREEN");
				Collection<Field> visibleFields = resultViewObject.getFieldCollection();
				for (Field f: visibleFields) {
					container.addField(f.getId(), f.getValue());
				}
				outOperation.add(container);
			}
			
			// progress marks a PROGRESS reply, and moreRowsNeeded asks for more pages to reach the
			// path. totalRowCount sums rows over all pages, initFilter limits the filter check to
			// the first SCREEN reply, and skipResponseHandling repeats the call without using its
			// rows.
			Operation inOperationTotal = null;
			boolean moreRows = false;
			boolean progress = false;
			boolean moreRowsNeeded = false;
			boolean underInitialFramesize = true;
			int totalRowCount = 0;
			boolean initFilter = true;
			boolean skipResponseHandling = false;
			// The loop continues while the monitor is not cancelled and one of three cases holds.
			// The filter reply was skipped, or an IFSFileObject list still has rows, or rows
			// remain while still under the frame size. A PROGRESS reply ends the last two cases.
			do {//for host call
				skipResponseHandling = false;
				Operation inOperationTemp = ConnectionController.runMiddleware(g_viewObject, Operation.class, outOperation, "getListObject(SM,TC)-", 
						monitor);
				if (inOperationTemp.getContainer("SCREEN") != null) {
					// If the inherited handleFilterRequest accepts the first SCREEN reply, that
					// reply is discarded. The loop runs again with outOperation as it stands after
					// that call.
					if (initFilter && handleFilterRequest(g_viewObject, outOperation, inOperationTemp)) {
						skipResponseHandling = true;
					}
					initFilter = false;
					if (!skipResponseHandling) {
						moreRows = inOperationTemp.hasMoreRows();
						if (inOperationTotal == null) {
							inOperationTotal = inOperationTemp;
						} else {
							List<Row> rows = inOperationTemp.getRows();
							if (rows != null) {
								inOperationTotal.getContainer("SCREEN").addRows(rows);
							}
							inOperationTotal.getContainer("SCREEN").setFields(inOperationTemp.getContainer("SCREEN").getFields());
						}
						// number of found objects
						List<Row> rows = inOperationTemp.getRows();
						if (rows != null)
							totalRowCount += rows.size();
						String controlFieldValue = inOperationTotal.getControlFieldValue();
						// A PROGRESS control field stops paging: the list is flagged as in
						// progress, and no PAGEDOWN is set.
						if (controlFieldValue != null && controlFieldValue.equals("PROGRESS")) {
							listObject.setProgress(true);
							progress = true;
						} else if (moreRows) {
							outOperation.setRequestCode("PAGEDOWN");
							outOperation.setThread(inOperationTemp.getThread());
						}
						if (pathToExpand != null) {
							// specialIFSHandling sees only the rows of the current page. It
							// decides whether more pages are needed to reach the first path
							// segment.
							moreRowsNeeded = listObject.specialIFSHandling(rows, pathToExpandSplitted[0]);
						}
					}
				} else {
					moreRows = false;
					inOperationTotal = inOperationTemp;
				}
				// stop the loop when the initial frame size is reached
				if (!skipResponseHandling) {
					// Example: frame size 100 with pages of 40 rows. After the third page
					// totalRowCount is 120 and paging ends, even if more rows remain, unless the
					// path segment still needs more pages.
					if (totalRowCount >= initialFramesize) {
						underInitialFramesize = false;
					}
					// more rows are needed to reach the path to expand
					if (moreRowsNeeded) {
						underInitialFramesize = true;
					}
				}

			} while ((monitor == null || !monitor.isCanceled())
					&&
					(skipResponseHandling
					 ||
					(listObject instanceof IFSFileObject && moreRows && !progress) 
					||
					(moreRows && underInitialFramesize && !progress))
					
					);
			// setting global moreRows information into the selected model object. Is possible used later to show an expand object 
			listObject.setMoreObjectsOnServer(moreRows);
			if (monitor != null) {
				monitor.subTask("Loading data in view - load in progress - please wait");
				monitor.worked(1);
			}
			
			// The working and response operations both point at the combined reply.
			listObject.setWorkingOperation(inOperationTotal);
			listObject.setResponseOperation(inOperationTotal);
			listObject.setThread(inOperationTotal.getThread());
			listObject.setTriggerObject(g_viewObject);
			listObject.setSessionId(g_viewObject.getSessionId());
			if (inOperationTotal.getContainer("SCREEN") != null) {
				Container screen = inOperationTotal.getContainer("SCREEN");

				listObject.setFields(screen.getFieldMap(function));
				listObject.setRequestCodes(inOperationTotal.getRequestCodes());
				SortedGridObjects sortedGridObjects = MdUtil.getSortedObjects(null, screen, function, targetClass, listObject, null, true);
				// The sort column, its index and direction reported by getSortedObjects are kept
				// on the list with the headers.
				listObject.setSortedFieldName(sortedGridObjects.getSortedFieldName());
				listObject.setSortedColumnIndex(sortedGridObjects.getSortedColumnIndex());
				listObject.setAscendingSort(sortedGridObjects.isAscendingSort());
				listObject.setHeaders(sortedGridObjects.getSortedHeaders());

				Map<String, Field> fieldsForEachRowModel = null;
				Field field1 = null;
				Field field2 = null;

				// Deployment and send logs copy the list's MDAGP and MDRFP, and for send logs also
				// MDBCHN. These Field objects are shared by every row they are merged into.
				if(listObject instanceof RFPDeploymentLog) {
					fieldsForEachRowModel = new LinkedHashMap<String, Field>();
					Field field0 = listObject.getFieldsField("MDAGP");
					field1 = listObject.getFieldsField("MDRFP");
					fieldsForEachRowModel.put("MDAGP", new Field("MDAGP", field0.getLabel(), field0.getValue(), "false", "false", field0.getType(), field0.getLength()));
					fieldsForEachRowModel.put("MDRFP", new Field("MDRFP", field1.getLabel(), field1.getValue(), "false", "false", field1.getType(), field1.getLength()));

				}else if(listObject instanceof RFPSendLog) {
					fieldsForEachRowModel = new LinkedHashMap<String, Field>();
					Field field0 = listObject.getFieldsField("MDAGP");
					field1 = listObject.getFieldsField("MDRFP");
					field2 = listObject.getFieldsField("MDBCHN");
					fieldsForEachRowModel.put("MDAGP", new Field("MDAGP", field0.getLabel(), field0.getValue(), "false", "false", field0.getType(), field0.getLength()));
					fieldsForEachRowModel.put("MDRFP", new Field("MDRFP", field1.getLabel(), field1.getValue(), "false", "false", field1.getType(), field1.getLength()));
					fieldsForEachRowModel.put("MDBCHN", new Field("MDBCHN", field2.getLabel(), field2.getValue(), "false", "false", field2.getType(), field2.getLength()));
				}

				ExpandModel expandModel = listObject.getExpandModel();
				List<Row> rows = screen.getRows();
				if (monitor != null) {
					monitor.subTask("Loading list model in progress - initial framesize: " + initialFramesize + ", please wait...");
					monitor.worked(1);
				}
				 
				// expandAll is fixed to false here, so each row's own expand flag decides.
				boolean expandAll = false;
				
				int counter = 1;
				if (rows != null && !rows.isEmpty()) {
					ITreeObject tempModelObject = null;
					for (Row row : rows) {
						tempModelObject = MdUtil.createTempObject(row, targetClass);
						sortedGridObjects = MdUtil.getSortedObjects(null, screen, function, targetClass, listObject, tempModelObject, false);
						if(expandAll) {
							  tempModelObject.setExpanded(true);
						  } else {
							  tempModelObject.setExpanded(row.isExpand());
					  }
						tempModelObject.setExpandModel(expandModel);
						
						// keep the fields set on creation
						Map<String, Field> currentFields = tempModelObject.getFields();
						// The fields set at creation are merged back after the row fields, so they
						// win when ids are equal.
						tempModelObject.setFields(row.getSortedItemsMapAsFields(sortedGridObjects));
						if (currentFields != null) {
							tempModelObject.getFields().putAll(currentFields);
						}
						tempModelObject.setRequestCodes(listObject.getRequestCodes());
						tempModelObject.setSessionId(g_viewObject.getSessionId());
						tempModelObject.setThread(inOperationTotal.getThread());
						// RFP rows with MHINTS "05" are wrapped in an IH object, and MdObject rows
						// with MDINTS "05" in an ObjectHistory object. From then on, the wrapper
						// receives the extra fields and expansion and is placed in the list.
						if (tempModelObject instanceof RFP && tempModelObject.getFieldValue("MHINTS").equals("05")) {
							IH newtempModelObject = new IH();
							newtempModelObject.setModel(tempModelObject);
							tempModelObject = newtempModelObject;
						}
						if (tempModelObject instanceof MdObject && tempModelObject.getFieldValue("MDINTS").equals("05")) {
							ObjectHistory newtempModelObject = new ObjectHistory();
							newtempModelObject.setModel(tempModelObject);
							tempModelObject = newtempModelObject;
						}
						if(targetClass.equals(RFPDeploymentLog.class)) {
							tempModelObject.getFields().putAll(fieldsForEachRowModel);
						}
						if(targetClass.equals(RFPSendLog.class)) {
							tempModelObject.getFields().putAll(fieldsForEachRowModel);
						}
						// Runs after wrapping and after the log fields are merged, with the list
						// object as the source.
						tempModelObject.fillImportantScreenFields(listObject);
						
						if(tempModelObject instanceof IFSFileObject) {
							// An IFS row whose name matches the first path segment is forced open,
							// so the path walk below starts from it.
							if(pathToExpand!=null && ((IFSFileObject) tempModelObject).isPathName(pathToExpandSplitted[0])) {
								((IFSFileObject) tempModelObject).setExpanded(true);
							}
						}
						
						// On a row refresh, no children are loaded and no PendingObject children
						// are added.
						if(!isRowRefresh) {
						if (tempModelObject.isExpanded() && tempModelObject.hasChildAndIsExpanded()) {
							if (monitor != null) {
								monitor.subTask("Loading expand information - load data from server in progress - please wait");
								monitor.worked(1);
							}
							// Before its children load, the row receives the list's trigger fields
							// and the list as its parent. IFS rows follow the path segments from
							// index 1; other rows load their children through the child-class
							// handleExpand.
							tempModelObject.addTriggerObjectFields(listObject);
							tempModelObject.setParent(listObject);
						if (tempModelObject instanceof IFSFileObject) {
								 handleExpand(tempModelObject, pathToExpandSplitted, 1);
						} else {
									handleExpand(tempModelObject, expandAll, currentViewId);
						}
						if (monitor != null) {
							monitor.subTask("Loading data into view in progress - initial framesize: " + initialFramesize + " - please wait");
							monitor.worked(1);
						}
								} else if ((tempModelObject instanceof IFSFileObject) && tempModelObject.isFieldValue("SUBOBJ")) {
									// Only collapsed IFS rows with SUBOBJ set get a PendingObject
									// here; other collapsed rows get none.
									tempModelObject.add(new PendingObject());
								}
						}
						ContextMenuHelper.setDisabledActionIds(currentViewId, tempModelObject);
						listObject.add(tempModelObject);
						// IFS lists count every row. Other lists count only when a monitor is
						// given, so after the decrement a non-IFS list loaded without a monitor
						// records 0. One with a monitor and 3 rows records 3.
						if (listObject instanceof IFSFileObject) {
							counter += 1;
							continue;
						}
						if (monitor != null) {
							counter += 1;
						}
					}
					counter -= 1;
					listObject.setTotalLoadedObjects(counter);
				}
			}
		} catch (InstantiationException e) {
			MdLog.logError(e);
		} catch (IllegalAccessException e) {
			MdLog.logError(e);
		}
		return listObject;
	}

	/**
	 * Loads treeObject's children with getChildData, then recurses into each child whose path name
	 * equals pathParts[i]. For a, b, c called with i 1, it opens b and then c inside it. Every
	 * child is cast to IFSFileObject. Any exception is logged and ends this branch of the walk.
	 */
	public static void handleExpand(ITreeObject treeObject, String[] pathParts, int i) {
		try {
			getChildData(null, treeObject);
			if (pathParts.length > i) {
				String pathPart = pathParts[i];
				if (treeObject.hasChildren()) {
					TreeObject[] children = treeObject.getChildren();
					for (TreeObject child : children) {
						if (((IFSFileObject) child).isPathName(pathPart))
							handleExpand(child, pathParts, i + 1);
					}
				}
			}
		} catch (Exception e) {
			MdLog.logError(e);
		}
	}

	/**
	 * Loads children through getListObject; the child function is used only when there is no child
	 * header class. Otherwise a header object carrying the loaded headers is added first. Each
	 * child is cleared and then either expanded recursively or, when its SUBOBJ value parses as
	 * true, given a PendingObject child. A child lacking a SUBOBJ field throws; the exception is
	 * logged and later children are not added.
	 */
	public static void handleExpand(ITreeObject treeObject) {
		try {
			Class<?> childHeaderClass = treeObject.getCHILD_HEADER_CLASS();
			ITreeObject listModel = (ITreeObject) getListObject(treeObject, treeObject.getCHILD_CLASS(), childHeaderClass == null);
			ITreeObject[] treeObjects = listModel.getChildren();
			if ((treeObjects != null) && (treeObjects.length > 0)) {
				// header will be the first child in the list
				if (childHeaderClass != null) {
					Map<String, Item> headers = listModel.getHeaders();
					ITreeObject coh = (ITreeObject) treeObject.getCHILD_HEADER_CLASS().newInstance();
					coh.setHeaders(headers);
					treeObject.add(coh);
				}
				// childs
				for (ITreeObject tob : treeObjects) {
					tob.clearChildren();
					if (tob.isExpanded()) {
						handleExpand(tob);
					} else {
						boolean suboby = Boolean.parseBoolean(((IModel) tob).getFields().get("SUBOBJ").getValue());
						if (suboby)
							tob.add(new PendingObject());
					}
					treeObject.add(tob);
				}
			}

		} catch (Exception e) {
			MdLog.logError(e);
		}
	}

	/**
	 * Works like the one-argument handleExpand, but loads children through getChildrenForParent
	 * and passes expandAll and the view id to every recursive call. SUBOBJ is tested with
	 * isFieldValue.
	 */
	public static void handleExpand(ITreeObject g_viewILEObject, boolean expandAll, String currentViewId) {
		try {

			Class<?> childHeaderClass = g_viewILEObject.getCHILD_HEADER_CLASS();
			ITreeObject listModel = (ITreeObject) getChildrenForParent(g_viewILEObject, g_viewILEObject.getCHILD_CLASS(), childHeaderClass == null, expandAll, currentViewId, g_viewILEObject.getCHILD_CLASS().getSimpleName());
			ITreeObject[] treeObjects = listModel.getChildren();
			if ((treeObjects != null) && (treeObjects.length > 0)) {
				// header will be the first child in the list
				if (childHeaderClass != null) {
					Map<String, Item> headers = listModel.getHeaders();
					ITreeObject coh = (ITreeObject) g_viewILEObject.getCHILD_HEADER_CLASS().newInstance();
					coh.setHeaders(headers);
					g_viewILEObject.add(coh);
				}
				// childs
				for (ITreeObject tob : treeObjects) {
					tob.clearChildren();
					if (tob.isExpanded()) {
						handleExpand(tob, expandAll, currentViewId);
					} else {
						if (tob.isFieldValue("SUBOBJ"))
							tob.add(new PendingObject());
					}
					g_viewILEObject.add(tob);
				}
			}

		} catch (Exception e) {
			MdLog.logError(e);
		}
	}

	/**
	 * Variant without a view id: children come from getChildrenForParent with expandAll false, and
	 * expanded children recurse into handleExpand3.
	 */
	public static void handleExpand3(ITreeObject g_viewILEObject) {
		try {
			Class<?> childHeaderClass = g_viewILEObject.getCHILD_HEADER_CLASS();
			ITreeObject listModel = (ITreeObject) getChildrenForParent(g_viewILEObject, g_viewILEObject.getCHILD_CLASS(), childHeaderClass == null, false);
			ITreeObject[] treeObjects = listModel.getChildren();
			if ((treeObjects != null) && (treeObjects.length > 0)) {
				// header will be the first child in the list
				if (childHeaderClass != null) {
					Map<String, Item> headers = listModel.getHeaders();
					ITreeObject coh = (ITreeObject) g_viewILEObject.getCHILD_HEADER_CLASS().newInstance();
					coh.setHeaders(headers);
					g_viewILEObject.add(coh);
				}
				// childs
				for (ITreeObject tob : treeObjects) {
					tob.clearChildren();
					if (tob.isExpanded()) {
						handleExpand3(tob);
					} else {
						if (tob.isFieldValue("SUBOBJ"))
							tob.add(new PendingObject());
					}
					g_viewILEObject.add(tob);
				}
			}

		} catch (Exception e) {
			MdLog.logError(e);
		}
	}

	/**
	 * Loads all child rows for the given tree object from host.
	 *  
	 */
	public static List<ITreeObject> getChildrenForObject(ITreeObject g_viewILEObject, Class<?> targetClass) {
		// Returns an empty list when the reply has no rows or reflection fails.
		List<ITreeObject> tos = new ArrayList<ITreeObject>();
		long timeStart = System.currentTimeMillis();
		try {
			String function = g_viewILEObject.getCHILD_LIST_FUNCTION();
			Operation outOperation = new Operation();
			Container container = new Container("GLOBAL");
			container.add(ListDataController.FIELD_LANGID);
			container.addField("FUNCTION", function);
			outOperation.add(container);
			container = new Container("KEYLIST");
			// Keys come from the tree object itself for its child function.
			container.add(g_viewILEObject.getKeys(function));
			outOperation.add(container);
			Operation inOperationTotal = null;
			boolean moreRows = false;
			// Pages until the server reports no more rows, with no frame size, preference or
			// cancel check.
			do //for host call
			{
				Operation inOperationTemp = ConnectionController.runMiddleware(g_viewILEObject, Operation.class, outOperation, "getChildrenForObject(SM,TC)-");
				String thread = inOperationTemp.getThread();
				if (inOperationTemp.getContainer("SCREEN") != null) {
					moreRows = inOperationTemp.hasMoreRows();
					if (inOperationTotal == null) {
						inOperationTotal = inOperationTemp;
					} else {
						List<Row> rows = inOperationTemp.getRows();
						if (rows != null) {
							inOperationTotal.getContainer("SCREEN").addRows(rows);
						}
						inOperationTotal.getContainer("SCREEN").setFields(inOperationTemp.getContainer("SCREEN").getFields());
					}
					if (moreRows) {
						outOperation.setRequestCode("PAGEDOWN");
						// get thread information
						outOperation.setThread(inOperationTemp.getThread());
					}
				} else {
					moreRows = false;
					inOperationTotal = inOperationTemp;
				}
			} while (moreRows);
			if (inOperationTotal.getContainer("SCREEN") != null) {
				Container screen = inOperationTotal.getContainer("SCREEN");

				List<Row> rows = screen.getRows();
				if (rows != null && !rows.isEmpty()) {
					// An empty anonymous Model serves only as the model argument of
					// getSortedObjects.
					IModel newObject = new Model() {
					};
					SortedGridObjects sortedGridObjects = MdUtil.getSortedObjects(null, screen, function, targetClass, newObject, null, true);
					ITreeObject to;
					for (Row row : rows) {
						// Each row becomes a bare instance holding only its fields. Session,
						// thread, request codes and parent are not set.
						to = (ITreeObject) targetClass.newInstance();
						to.setFields(row.getSortedItemsMapAsFields(sortedGridObjects));
						tos.add(to);
					}
				}
			}
		} catch (InstantiationException e) {
			MdLog.logError(e);
		} catch (IllegalAccessException e) {
			MdLog.logError(e);
		}
		return tos;
	}

	/**
	 * Loads all child rows from host and adds them to the tree object.
	 *  
	 */
	public static void getChildData(Repository repositoryParam, ITreeObject treeObject) throws InstantiationException, IllegalAccessException {
		// For an OptionListItem, the repository supplies the function, keys and child class. For
		// every other object, the tree object supplies them.
		ITreeObject actionObject = null;
		if (treeObject instanceof OptionListItem)
			actionObject = repositoryParam;
		else
			actionObject = treeObject;
		String function = actionObject.getCHILD_LIST_FUNCTION();
		Operation outOperation = new Operation();
		Container container = new Container("GLOBAL");
		container.add(ListDataController.FIELD_LANGID);
		container.addField("FUNCTION", function);
		outOperation.add(container);
		container = new Container("KEYLIST");
		// Server and IFS file objects send one concatenated key. Others send their key list, plus
		// FIELD_ASSIST when they carry an ASSIST field.
		if (treeObject instanceof ServerObject) {
			container.add(treeObject.getConcatinatedKey());
		} else if (treeObject instanceof IFSFileObject) {
			container.add(treeObject.getConcatinatedKey());
		} else {
			container.add(actionObject.getKeys());
			if (actionObject.getFieldsField("ASSIST") != null) {
				container.add(FIELD_ASSIST);
			}
		}

		outOperation.add(container);
		Operation inOperationTotal = null;
		boolean moreRows = false;
		// Pages to the end with no limit. The loop ends on a reply without more rows or without a
		// SCREEN container.
		do {
			Operation inOperationTemp = ConnectionController.runMiddleware(treeObject, Operation.class, outOperation, "getListData_TO_");
			if (inOperationTemp.getContainer("SCREEN") != null) {
				moreRows = inOperationTemp.hasMoreRows();
				if (inOperationTotal == null) {
					inOperationTotal = inOperationTemp;
				} else {
					List<Row> rows = inOperationTemp.getRows();
					if (rows != null) {
						inOperationTotal.getContainer("SCREEN").addRows(rows);
					}
					inOperationTotal.getContainer("SCREEN").setFields(inOperationTemp.getContainer("SCREEN").getFields());
				}
				if (moreRows) {
					outOperation.setRequestCode("PAGEDOWN");
					// get thread information
					outOperation.setThread(inOperationTemp.getThread());
				}
			} else {
				moreRows = false;
				inOperationTotal = inOperationTemp;
			}
		} while (moreRows);
		// first delete existing children of the treeObject
		treeObject.clearChildren();
		// Children are cleared only after the host replied, so a call that throws leaves the old
		// children in place.
		Integer sessionId = treeObject.getSessionId();
		String thread = inOperationTotal.getThread();
		if (inOperationTotal.getContainer("SCREEN") != null) {
			Container screen = inOperationTotal.getContainer("SCREEN");
			Set<Item> requestCodes = inOperationTotal.getRequestCodes();

			SortedGridObjects sortedGridObjects = MdUtil.getSortedObjects(null, screen, function, null, treeObject, null, true);
			// The expand model is read from the combined reply rather than from treeObject.
			ExpandModel expandModel = TreeObject.getExpandModel(inOperationTotal);
			List<Row> rows = screen.getRows();
			if (rows != null && !rows.isEmpty()) {
				ITreeObject tempTo = null;
				ITreeObject to;
				for (Row row : rows) {
					// Two instances of the child class are made per row. tempTo carries the row's
					// data and settings; to receives it through setTreeObject and is what goes
					// into the tree.
					tempTo = (ITreeObject) actionObject.getCHILD_CLASS().newInstance();
					tempTo.setExpanded(row.isExpand());
					tempTo.setExpandModel(expandModel);
					tempTo.setRequestCodes(requestCodes);
					tempTo.setSessionId(sessionId);
					tempTo.setThread(thread);
					tempTo.setHeaders(sortedGridObjects.getSortedHeaders());
					tempTo.setFields(row.getSortedItemsMapAsFields(sortedGridObjects));
					to = (ITreeObject) actionObject.getCHILD_CLASS().newInstance();
					// The instanceof checks run in order, and the first match wins.
					if (tempTo instanceof IHObject || tempTo instanceof IHObjectHeader || tempTo instanceof ObjectAttribute) {
						to.setTreeObject(tempTo, false);
						treeObject.add(to);
					} else if (tempTo instanceof IFSObject) {
						// container still refers to the KEYLIST built above, so key 0 is the first
						// key sent. Its value becomes RPATH, and the row's MDOBJN becomes MDPATH.
						Key key = container.getKeys().get(0);
						tempTo.putField(new Field("RPATH", key.getValue()));
						tempTo.putField(new Field("MDPATH", tempTo.getFieldValue("MDOBJN")));
						// Fields named by ServerObject.LFOLDRaINCPTH are copied from the parent
						// tree object.
						tempTo.copyFieldsFrom(treeObject, ServerObject.LFOLDRaINCPTH);
						to.setTreeObject(tempTo, false);
						treeObject.add(to);
						// Rows with MDDIRF set get a second setTreeObject call on to itself with
						// true.
						if (tempTo.isFieldValue("MDDIRF"))
							to.setTreeObject(to, true);
					} else if (tempTo instanceof RMTObject) {
						// RMT rows also take SERVER from the second key, so the key list needs at
						// least two keys.
						Key key1 = container.getKeys().get(0);
						Key key2 = container.getKeys().get(1);
						tempTo.putField(new Field("RPATH", key1.getValue()));
						tempTo.putField(new Field("MDPATH", tempTo.getFieldValue("MDOBJN")));
						tempTo.putField(new Field("SERVER", key2.getValue()));
						tempTo.copyFieldsFrom(treeObject, ServerObject.LFOLDRaINCPTH);
						to.setTreeObject(tempTo, false);
						treeObject.add(to);
						if (tempTo.isFieldValue("MDDIRF"))
							to.setTreeObject(to, true);
					} else if (tempTo instanceof IFSFileObject) {
						// IFS file rows go in through addAsChild with SUBOBJ as the flag, and the
						// parent is marked expanded.
						to.setTreeObject(tempTo, tempTo.isFieldValue("SUBOBJ"));
						treeObject.addAsChild((IFSFileObject) to);
						treeObject.setExpanded(true);
					} else {
						// Any other child type is added and then has setTreeObject called on
						// itself with true.
						to.setTreeObject(tempTo, false);
						treeObject.add(to);
						to.setTreeObject(to, true);
					}
				}
			}
		}
		// Host messages are shown whether or not the reply had a SCREEN container.
		inOperationTotal.showMessages();
	}

	/**
	 * Gets the IFS or RMT directory listing from host.
	 *  
	 */
	public static List<ITreeObject> getChildren(ITreeObject treeObjectParam, boolean isIFS, String title) throws InstantiationException, IllegalAccessException {
		List<ITreeObject> children = new ArrayList<ITreeObject>();
		String function = null;
		if (isIFS)
			function = "X.IFS.LST";
		else
			function = "X.RMT.LST";
		// The keys are built between saveFields and recoverFields, so treeObjectParam's field
		// state is restored right after the KEYLIST is filled.
		treeObjectParam.saveFields();
		Operation outOperation = new Operation();
		Container container = new Container("GLOBAL");
		container.add(ListDataController.FIELD_LANGID);
		container.addField("FUNCTION", function);
		outOperation.add(container);
		container = new Container("KEYLIST");
		container.add(treeObjectParam.getKeys(function));
		outOperation.add(container);
		treeObjectParam.recoverFields();
		Operation inOperationTotal = null;
		boolean moreRows = false;
		// Pages to the end without a limit or cancel check.
		do {
			Operation inOperationTemp = ConnectionController.runMiddleware(treeObjectParam, Operation.class, outOperation, "getChildren_TO_");
			if (inOperationTemp.getContainer("SCREEN") != null) {
				moreRows = inOperationTemp.hasMoreRows();
				if (inOperationTotal == null) {
					inOperationTotal = inOperationTemp;
				} else {
					List<Row> rowsPage = inOperationTemp.getRows();
					if (rowsPage != null) {
						inOperationTotal.getContainer("SCREEN").addRows(rowsPage);
					}
					inOperationTotal.getContainer("SCREEN").setFields(inOperationTemp.getContainer("SCREEN").getFields());
				}
				if (moreRows) {
					outOperation.setRequestCode("PAGEDOWN");
					// get thread information
					outOperation.setThread(inOperationTemp.getThread());
				}
			} else {
				moreRows = false;
				inOperationTotal = inOperationTemp;
			}
		} while (moreRows);
		if (inOperationTotal.getContainer("SCREEN") != null) {
			Container screen = inOperationTotal.getContainer("SCREEN");

			// Screen-level fields are merged into every child after its row fields, replacing row
			// items with the same id. The same Field instances are shared by all children.
			Map<String, Field> singleFieldsMap = screen.getFieldMap();

			List<Row> rows = screen.getRows();
			SortedGridObjects sortedGridObjects = MdUtil.getSortedObjects(null, screen, function, null, treeObjectParam, null, true);
			if (rows != null && !rows.isEmpty()) {
				ITreeObject to;
				for (Row row : rows) {
					// Children are new instances of the parameter's own runtime class and take
					// only its session id.
					to = (ITreeObject) treeObjectParam.getClass().newInstance();
					to.setFields(row.getSortedItemsMapAsFields(sortedGridObjects));
					to.getFields().putAll(singleFieldsMap);
					to.setSessionId(treeObjectParam.getSessionId());
					children.add(to);
				}
			}
		}
		return children;
	}

	/**
	 * Creates fieldsMap from existing object and set remaining members, just a
	 * model object.
	 *  
	 */
	public static IModel createListObject(IModel g_viewObject, Class<?> targetClass) {
		IModel listObject = null;
		try {
			listObject = (IModel) targetClass.newInstance();
			// No host call: the list is built from the reply g_viewObject already holds, which
			// must exist.
			Operation operation = g_viewObject.getResponseOperation();
			String thread = g_viewObject.getThread();
			listObject.setResponseOperation(operation);
			listObject.setThread(thread);
			listObject.setTriggerObject(g_viewObject);
			listObject.setSessionId(g_viewObject.getSessionId());
			if (operation.getContainer("SCREEN") != null) {
				Container screen = operation.getContainer("SCREEN");
				// Fields and headers are selected with the target's DETAIL_FUNCTION rather than
				// its list function.
				String function = listObject.getDETAIL_FUNCTION();

				listObject.setFields(screen.getFieldMap(function));
				listObject.setRequestCodes(operation.getRequestCodes());
				SortedGridObjects sortedGridObjects = MdUtil.getSortedObjects(null, screen, function, targetClass, listObject, null, true);
				listObject.setHeaders(sortedGridObjects.getSortedHeaders());
				listObject.setList(new Vector<IModel>());
				List<Row> rows = screen.getRows();
				if (rows != null && !rows.isEmpty()) {
					IModel tempModelObject = null;
					for (Row row : rows) {
						tempModelObject = (IModel) targetClass.newInstance();
						tempModelObject.setFields(row.getSortedItemsMapAsFields(sortedGridObjects));
						tempModelObject.setRequestCodes(listObject.getRequestCodes());
						tempModelObject.setSessionId(g_viewObject.getSessionId());
						tempModelObject.setThread(thread);
						listObject.getList().add(tempModelObject);
					}
				}
			}
		} catch (InstantiationException e) {
			MdLog.logError(e);
		} catch (IllegalAccessException e) {
			MdLog.logError(e);
		}
		// showMessages runs after the catch blocks, also when reflection failed part way.
		listObject.showMessages();
		return listObject;
	}

	/**
	 * Variant with a select-all row. For each id in allMarked, it adds a boolean field named id
	 * plus ALL (for example SEL gives SELALL) to an entry at index 0, before the data rows.
	 * allMarked must be non-null when rows exist.
	 */
	public static IModel createListObject(IModel g_viewObject, Class<?> targetClass, String functionToUse, List<String> allMarked) {
		IModel listObject = null;
		try {
			listObject = (IModel) targetClass.newInstance();
			Operation operation = g_viewObject.getResponseOperation();
			String thread = g_viewObject.getThread();
			listObject.setResponseOperation(operation);
			listObject.setThread(thread);
			listObject.setTriggerObject(g_viewObject);
			listObject.setSessionId(g_viewObject.getSessionId());
			if (operation.getContainer("SCREEN") != null) {
				Container screen = operation.getContainer("SCREEN");
				String function = functionToUse;
				if (function == null) {
					function = listObject.getDETAIL_FUNCTION();
				}
				listObject.setFields(screen.getFieldMap(function));
				listObject.setRequestCodes(operation.getRequestCodes());
				// The target class is handed to getSortedObjects only when no function override is
				// given.
				SortedGridObjects sortedGridObjects = MdUtil.getSortedObjects(null, screen, function, functionToUse == null ? targetClass : null, listObject, null, true);
				listObject.setHeaders(sortedGridObjects.getSortedHeaders());
				listObject.setList(new Vector<IModel>());
				List<Row> rows = screen.getRows();
				if (rows != null && !rows.isEmpty()) {
					IModel tempModelObject = (IModel) targetClass.newInstance();
					for (String allMarkedTemp : allMarked) {
						Field field = new Field(allMarkedTemp + "ALL", "select all", "false", "true", "false", "B", 1);
						field.setTooltip("select all");
						tempModelObject.putField(field);
					}
					listObject.getList().add(tempModelObject);
					tempModelObject = null;
					for (Row row : rows) {
						tempModelObject = (IModel) targetClass.newInstance();
						// Rows are mapped with the function, the marked ids and the item
						// descriptions, rather than with the sorted objects alone.
						tempModelObject.setFields(row.getSortedItemsMapAsFields(function, allMarked, sortedGridObjects.getSortedItemDescriptions()));
						tempModelObject.setRequestCodes(listObject.getRequestCodes());
						tempModelObject.setSessionId(g_viewObject.getSessionId());
						tempModelObject.setThread(thread);
						listObject.getList().add(tempModelObject);
					}
				}
			}
		} catch (InstantiationException e) {
			MdLog.logError(e);
		} catch (IllegalAccessException e) {
			MdLog.logError(e);
		}
		listObject.showMessages();
		return listObject;
	}

	/**
	 * Sends the expand or collapse state of the tree object to the host.
	 *  
	 */
	public static void setExpandState(final ITreeObject g_viewILEObject, final boolean expandAll) {
		// The host call runs later on the SWT display thread through asyncExec. This method
		// returns before the state is sent, and the reply is not used.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				ExpandModel expandModel = g_viewILEObject.getExpandModel();
				// Nothing is sent when the object has no expand model or the model has no expand
				// keys.
				if (expandModel != null && expandModel.getExpandKeys() != null) {
					Operation outOperation = new Operation();
					Container container = new Container("GLOBAL");
					// ACTION carries the expand model's grid and SCREEN its screen. FUNCTION is
					// *EXPAND or *COLLAPSE according to expandAll.
					container.addField("ACTION", expandModel.getGrid());
					container.addField("SCREEN", expandModel.getScreen());
					if (expandAll) {
						container.addField("FUNCTION", "*EXPAND");
					} else {
						container.addField("FUNCTION", "*COLLAPSE");
					}
					outOperation.add(container);
					container = new Container("KEYLIST");
					// Only the keys named by the expand model are sent.
					container.add(g_viewILEObject.getKeys(expandModel.getExpandKeys()));
					outOperation.add(container);
					ConnectionController.runMiddleware(g_viewILEObject, Operation.class, outOperation, expandAll ? "_expand" : "_collapse");
				}
			}
		});
	}

	/**
	 * Replaces g_viewObject's list with one entry per row of the given screen. Each entry is a new
	 * instance of g_viewObject's own class sharing its request codes, session and thread. Any
	 * exception is logged, and the entries added so far are kept.
	 */
	public static void createList(IModel g_viewObject, Container screen, SortedGridObjects sortedGridObjects) {
		IModel tempModelObject;
		try {
			g_viewObject.setList(new Vector<IModel>());
			List<Row> rows = screen.getRows();
			if (rows != null && !rows.isEmpty()) {
				for (Row row : rows) {
					tempModelObject = (IModel) g_viewObject.getClass().newInstance();
					tempModelObject.setFields(row.getSortedItemsMapAsFields(sortedGridObjects));
					tempModelObject.setRequestCodes(g_viewObject.getRequestCodes());
					tempModelObject.setSessionId(g_viewObject.getSessionId());
					tempModelObject.setThread(g_viewObject.getThread());
					g_viewObject.getList().add(tempModelObject);
				}
			}
		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}
	}

	/**
	 * Executes the given request code for the view object.
	 */
	public static void runRequestCode(IModel g_viewObject, String requestCode) {
		// A previous reply must exist. Its GLOBAL container is reused and given the new request
		// code in place, so the stored reply changes too.
		Operation currentOperation = g_viewObject.getResponseOperation();
		Operation outOperation = new Operation();

		Container gInfo = currentOperation.getContainer("GLOBAL");
		gInfo.setRequestCode(requestCode);
		outOperation.add(currentOperation.getContainer("GLOBAL"));
		Container sInfo = new Container("SCREEN");
		// The view object's current field list is sent as the SCREEN container.
		sInfo.setFields(g_viewObject.getFieldList());
		outOperation.add(sInfo);
		Operation inOperation = ConnectionController.runMiddleware(g_viewObject, Operation.class, outOperation, requestCode, null);
		// The reply replaces the response operation. No fields or list entries are refreshed from
		// it here.
		g_viewObject.setResponseOperation(inOperation);
		MdLog.logDebug(LOG, "runRequestCode done");
	}

}
