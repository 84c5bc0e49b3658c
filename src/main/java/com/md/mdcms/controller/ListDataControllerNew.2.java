/*
 * Loads server list data into model objects for flat lists and tree views. Each entry point builds
 * a request Operation with a GLOBAL container (language, function, and optional action, request
 * code and thread) plus a KEYLIST or SCREEN container. It sends the request through the
 * middleware, follows PAGEDOWN pages and merges each page's SCREEN rows into one response. The
 * populate methods then turn each row into an instance of the target class and copy session,
 * thread and request codes onto it. They add shared per-row fields, select-all rows, header nodes
 * and pending or "more" nodes, and attach the result to a list or a parent tree node. Tree
 * expansion recurses through handleExpand, fillParentWithChildren and getChildData, and UI updates
 * go to the display thread through closures.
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
import com.md.mdcms.model.IFSFileObject;
import com.md.mdcms.model.IFSObject;
import com.md.mdcms.model.IHObject;
import com.md.mdcms.model.IHObjectHeader;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.Key;
import com.md.mdcms.model.MdObject;
import com.md.mdcms.model.ObjectAttribute;
import com.md.mdcms.model.ObjectSelectionForRollback;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.OptionListItem;
import com.md.mdcms.model.PendingObject;
import com.md.mdcms.model.ProjectTypesUsingCustomField;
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
import com.md.mdcms.views.model.MdTreeViewer;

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
 * All members are static; the class keeps no instance state, and its only field is the logger.
 */
public class ListDataControllerNew extends DataController {
	/**
	 * Logger passed to MdLog.logError by getInitialTreeLoad; the other methods log through
	 * MdLog.logError without it.
	 */
	public static Logger LOG = LogManager.getLogger(ListDataControllerNew.class);

	/**
	 * Shortest form: no view object, action, request code, thread, function override, monitor, new
	 * keys or list view id, so the list function of targetClass is used.
	 */
	public static IModel loadBasicList(IModel triggerObject, Class<?> targetClass) {
		return loadBasicList(triggerObject, null, targetClass, null, null, null, null, false, null, false, null);
	}

	/**
	 * Same as the two-argument form but passes listViewId, which ContextMenuHelper uses to set
	 * disabled actions on each loaded row.
	 */
	public static IModel loadBasicList(IModel triggerObject, Class<?> targetClass, String listViewId) {
		return loadBasicList(triggerObject, null, targetClass, null, null, null, null, false, null, false, listViewId);
	}

	/*
	 * targetClass - the class to be loaded into the list - and returned as a IModel
	 */
	public static IModel loadBasicList(IModel triggerObject, IModel viewObject, Class<?> targetClass,
			String action, String requestCodeToUse, String threadToUse, String functionToUse, boolean maintainAction,
			IProgressMonitor monitor, boolean withNewKeys, String listViewId) {

		// Progress is reported only when a monitor is given; the monitor also decides below
		// whether the row count is capped by initialFramesize.
		if (monitor != null) {
			monitor.subTask("Load data from server - load in progress - please wait");
			monitor.worked(1);
		}

		System.currentTimeMillis();
		Map<String, Field> fieldsForEachRowModel = null;
		Container container;

		String thread = threadToUse;

		IModel listObject = null;
		try {
			// A fresh instance of targetClass becomes the returned list object, and its
			// LIST_FUNCTION names the server function unless functionToUse overrides it. If this
			// instantiation fails, the caught exception is logged and null is returned.
			listObject = (IModel) targetClass.newInstance();
			String function = listObject.getLIST_FUNCTION();
			if (functionToUse != null) {
				function = functionToUse;
			}

			Operation inOperation = new Operation();
			// Optional entries (action, thread, request code) are added only when non-null, so
			// absent values are left out rather than sent empty.
			container = new Container("GLOBAL");
			container.add(FIELD_LANGID);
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
			inOperation.add(container);

			// A REFRESH with a view object sends the view's current field values in a SCREEN
			// container instead of keys; every other call sends a KEYLIST built from the trigger
			// object. Unlike createRequestOperation1, this method sends exactly one of the two
			// containers.
			if (requestCodeToUse != null && requestCodeToUse.equals("REFRESH") && viewObject != null) {
				// handle SCREEN container
				container = new Container("SCREEN");
				Collection<Field> fields = viewObject.getFieldCollection();
				for (Field field : fields) {
					container.addField(field.getId(), field.getValue());
				}
				inOperation.add(container);
			} else {
				// handle KEYLIST container
				container = new Container("KEYLIST");
				container.add(listObject.getKeys(triggerObject, function));
				// withNewKeys appends the list class's new keys after the normal keys in the same
				// KEYLIST.
				if (withNewKeys) {
					container.add(listObject.getNewKeys(triggerObject, function));
				}
				inOperation.add(container);
			}
			// The combined request goes through doMiddlewareCall with maintainAction, and its
			// response is attached to the list object before any row is read.
			Operation totalOperation = doMiddlewareCall(triggerObject, inOperation, maintainAction, monitor);

			if (monitor != null) {
				monitor.subTask("Load data in view and open - open view in progress - please wait");
				monitor.worked(1);
			}

			// The list takes session and object store from the trigger and its thread from the
			// response; the rows below get the caller's threadToUse instead.
			listObject.setResponseOperation(totalOperation);
			listObject.setThread(totalOperation.getThread());
			listObject.setTriggerObject(triggerObject);
			listObject.setSessionId(triggerObject.getSessionId());
			listObject.setObjectStore(triggerObject.getObjectStore());

			// Without a SCREEN container in the response, the list gets no fields, headers or rows
			// and is returned with only the response data set.
			if (totalOperation.getContainer("SCREEN") != null) {
				Container screenContainer = totalOperation.getContainer("SCREEN");
				listObject.setFields(screenContainer.getFieldMap(function));
				listObject.setRequestCodes(totalOperation.getRequestCodes());
				// The header pass (last argument true) computes the sorted column headers; rows
				// later use separate per-row passes with false.
				SortedGridObjects sortedGridObjects = MdUtil.getSortedObjects(null, screenContainer, function,
						targetClass, listObject, null, true);
				// For BoundILEObject without CONFIRM rights, the columns named in selectFieldList
				// are removed from the headers, so those selection columns are not shown.
				if (targetClass.equals(BoundILEObject.class)) {
					if (listObject.isAllowedTo("CONFIRM")) {
						listObject.setHeaders(sortedGridObjects.getSortedHeaders());
					} else {
						sortedGridObjects.removeHeaders(BoundILEObject.selectFieldList);
						listObject.setHeaders(sortedGridObjects.getSortedHeaders());
					}
				} else {
					listObject.setHeaders(sortedGridObjects.getSortedHeaders());
				}
				// The list is recreated empty before rows are added, so any select-all row sits at
				// index 0 ahead of the data rows.
				listObject.setList(new Vector<IModel>());

				List<Row> rows = screenContainer.getRows();
				if (rows != null && !rows.isEmpty()) {
					// initialFramesize from the plugin preferences caps how many rows are loaded
					// when a monitor is present; see the loop below.
					int initialFramesize = MdPlugin.getDefault().getPreferenceStore().getInt("initialFramesize");
					Field field1;
					Field field2;
					// Per-class setup: some classes get a leading select-all pseudo-row, and most
					// of these branches build fieldsForEachRowModel, a map of fields merged into
					// every row. Classes not named here get neither, and the map stays null.
					if (targetClass.equals(RFPValidityCheck.class)) {
						// handle the fields that are constant in each row
						fieldsForEachRowModel = new LinkedHashMap<String, Field>();
						// MDAGP and MDLVL are read from the list's own SCREEN fields and rebuilt
						// as new Field objects with the same label, value, type and length, with
						// both string flags set to "false".
						field1 = listObject.getFieldsField("MDAGP");
						field2 = listObject.getFieldsField("MDLVL");
						fieldsForEachRowModel.put("MDAGP", new Field("MDAGP", field1.getLabel(),
								field1.getValue(), "false", "false", field1.getType(), field1.getLength()));
						fieldsForEachRowModel.put("MDLVL", new Field("MDLVL", field2.getLabel(),
								field2.getValue(), "false", "false", field2.getType(), field2.getLength()));
					} else if (targetClass.equals(RequestRelatedObject.class)) {
						// specific handling - add first row with all select - to simplify all for all selection
						IModel tempModelObject1 = (IModel) targetClass.newInstance();
						Field field;
						for (String allSelectField : RequestRelatedObject.allSelectFieldList) {
							field = new Field(allSelectField, "all", "false", "true", "true", "B", 1);
							field.setTooltip("select all");
							tempModelObject1.putField(field);
						}
						listObject.getList().add(tempModelObject1);

						// handle the fields that are constant in each row
						fieldsForEachRowModel = new LinkedHashMap<String, Field>();
						field1 = listObject.getFieldsField("MDAGP");
						field2 = listObject.getFieldsField("MDLVL");
						fieldsForEachRowModel.put("MDAGP", new Field("MDAGP", field1.getLabel(),
								field1.getValue(), "false", "false", field1.getType(), field1.getLength()));
						fieldsForEachRowModel.put("MDLVL", new Field("MDLVL", field2.getLabel(),
								field2.getValue(), "false", "false", field2.getType(), field2.getLength()));
					} else if (targetClass.equals(CopyRFPObject.class)) {
						// specific handling - add first row with all select - to simplify all for all selection
						IModel tempModelObject1 = (IModel) targetClass.newInstance();
						Field field;
						for (String allSelectField : CopyRFPObject.allSelectFieldList) {
							field = new Field(allSelectField, "all", "false", "true", "true", "B", 1);
							field.setTooltip("select all");
							tempModelObject1.putField(field);
						}
						listObject.getList().add(tempModelObject1);

						// handle the fields that are constant in each row
						fieldsForEachRowModel = new LinkedHashMap<String, Field>();
						field1 = listObject.getFieldsField("MDAGP");
						field2 = listObject.getFieldsField("MDLVL");
						fieldsForEachRowModel.put("MDAGP", new Field("MDAGP", field1.getLabel(),
								field1.getValue(), "false", "false", field1.getType(), field1.getLength()));
						fieldsForEachRowModel.put("MDLVL", new Field("MDLVL", field2.getLabel(),
								field2.getValue(), "false", "false", field2.getType(), field2.getLength()));
					} else if (targetClass.equals(RequestLinkedObject.class)) {
						// specific handling - add first row with all select - to simplify all for all selection
						IModel tempModelObject1 = (IModel) targetClass.newInstance();
						Field field;
						for (String allSelectField : RequestLinkedObject.allSelectFieldList) {
							field = new Field(allSelectField, "all", "false", "true", "true", "B", 1);
							field.setTooltip("select all");
							tempModelObject1.putField(field);
						}
						listObject.getList().add(tempModelObject1);

						// handle the fields that are constant in each row
						fieldsForEachRowModel = new LinkedHashMap<String, Field>();
						field1 = listObject.getFieldsField("MDAGP");
						field2 = listObject.getFieldsField("MDLVL");
						fieldsForEachRowModel.put("MDAGP", new Field("MDAGP", field1.getLabel(),
								field1.getValue(), "false", "false", field1.getType(), field1.getLength()));
						fieldsForEachRowModel.put("MDLVL", new Field("MDLVL", field2.getLabel(),
								field2.getValue(), "false", "false", field2.getType(), field2.getLength()));
					} else if (targetClass.equals(SourceListingForImport.class)) {
						// specific handling - add first row with all import selection - to simplify all for all selection
						IModel tempModelObject1 = (IModel) targetClass.newInstance();
						// Only one select-all field here, named by
						// SourceListingForImport.ALLIMPORT, instead of a field list.
						Field field = new Field(SourceListingForImport.ALLIMPORT, "all", "false", "true", "true", "B", 1);
						field.setTooltip("select all");
						tempModelObject1.putField(field);
						listObject.getList().add(tempModelObject1);

						// handle the fields that are constant in each row
						fieldsForEachRowModel = new LinkedHashMap<String, Field>();
						field1 = listObject.getFieldsField("MDAGP");
						field2 = listObject.getFieldsField("MDLVL");
						fieldsForEachRowModel.put("MDAGP", new Field("MDAGP", field1.getLabel(),
								field1.getValue(), "false", "false", field1.getType(), field1.getLength()));
						fieldsForEachRowModel.put("MDLVL", new Field("MDLVL", field2.getLabel(),
								field2.getValue(), "false", "false", field2.getType(), field2.getLength()));
					} else if (targetClass.equals(VersionConflictStatus.class)) {
						// add first row with all select - to simplify all for all selection - only for conflict resolution
						if (totalOperation.getAction().equals("CONF")) {
							IModel tempModelObject1 = (IModel) targetClass.newInstance();
							Field field = new Field("ALLRECSEL", "all", "false", "true", "true", "B", 1);
							field.setTooltip("select all");
							tempModelObject1.putField(field);
							listObject.getList().add(tempModelObject1);
						}
					} else if (targetClass.equals(BoundILEObject.class)) {
						// Only users allowed to CONFIRM get the select-all row, in line with the
						// header columns removed above for everyone else; the MDAGP/MDLVL copies
						// are built either way.
						if (listObject.isAllowedTo("CONFIRM")) {
							// specific handling only for confirm - add first row with all select - to simplify all for all selection
							IModel tempModelObject1 = (IModel) targetClass.newInstance();
							Field field;
							for (String allSelectField : BoundILEObject.allSelectFieldList) {
								field = new Field(allSelectField, "all", "false", "true", "true", "B", 1);
								field.setTooltip("select all");
								tempModelObject1.putField(field);
							}
							listObject.getList().add(tempModelObject1);
						}

						// handle the fields that are constant in each row
						fieldsForEachRowModel = new LinkedHashMap<String, Field>();
						field1 = listObject.getFieldsField("MDAGP");
						field2 = listObject.getFieldsField("MDLVL");
						fieldsForEachRowModel.put("MDAGP", new Field("MDAGP", field1.getLabel(),
								field1.getValue(), "false", "false", field1.getType(), field1.getLength()));
						fieldsForEachRowModel.put("MDLVL", new Field("MDLVL", field2.getLabel(),
								field2.getValue(), "false", "false", field2.getType(), field2.getLength()));
					} else if (targetClass.equals(DistributionQueueSend.class)) {
						// specific handling (Send Queue) - add first row with all select - to simplify all for all selection
						IModel tempModelObject1 = (IModel) targetClass.newInstance();
						Field field;
						for (String allSelectField : DistributionQueueSend.allSelectFieldList) {
							field = new Field(allSelectField, "all", "false", "true", "true", "B", 1);
							field.setTooltip("select all");
							tempModelObject1.putField(field);
						}
						listObject.getList().add(tempModelObject1);

						// handle the fields that are constant in each row
						fieldsForEachRowModel = new LinkedHashMap<String, Field>();
						// Here the shared values come from the trigger object rather than the
						// list, and the second field is MDRFP instead of MDLVL.
						field1 = triggerObject.getFieldsField("MDAGP");
						field2 = triggerObject.getFieldsField("MDRFP");
						fieldsForEachRowModel.put("MDAGP", new Field("MDAGP", field1.getLabel(),
								field1.getValue(), "false", "false", field1.getType(), field1.getLength()));
						fieldsForEachRowModel.put("MDRFP", new Field("MDRFP", field2.getLabel(),
								field2.getValue(), "false", "false", field2.getType(), field2.getLength()));
					} else if (targetClass.equals(RFPAcceptanceTestStatus.class)) {
						// specific handling - add first row with all select - to simplify all for all selection
						IModel tempModelObject1 = (IModel) targetClass.newInstance();
						Field field;
						for (String allSelectField : RFPAcceptanceTestStatus.allSelectFieldList) {
							field = new Field(allSelectField, "all", "false", "true", "true", "B", 1);
							field.setTooltip("select all");
							tempModelObject1.putField(field);
						}
						listObject.getList().add(tempModelObject1);

						// handle the fields that are constant in each row
						fieldsForEachRowModel = new LinkedHashMap<String, Field>();
						// As for DistributionQueueSend, MDAGP and MDRFP are copied from the
						// trigger object.
						field1 = triggerObject.getFieldsField("MDAGP");
						field2 = triggerObject.getFieldsField("MDRFP");
						fieldsForEachRowModel.put("MDAGP", new Field("MDAGP", field1.getLabel(),
								field1.getValue(), "false", "false", field1.getType(), field1.getLength()));
						fieldsForEachRowModel.put("MDRFP", new Field("MDRFP", field2.getLabel(),
								field2.getValue(), "false", "false", field2.getType(), field2.getLength()));
					} else if (targetClass.equals(ObjectSelectionForRollback.class)) {
						// add first row with all select - to simplify all for all selection - only for rollback handling
						IModel tempModelObject1 = (IModel) targetClass.newInstance();
						Field field;
						for (String allSelectField : ObjectSelectionForRollback.allSelectFieldList) {
							field = new Field(allSelectField, "all", "false", "true", "true", "B", 1);
							field.setTooltip("select all");
							tempModelObject1.putField(field);
						}
						listObject.getList().add(tempModelObject1);

						// handle the fields that are constant in each row
						fieldsForEachRowModel = new LinkedHashMap<String, Field>();
						field1 = listObject.getFieldsField("MDAGP");
						field2 = listObject.getFieldsField("MDLVL");
						fieldsForEachRowModel.put("MDAGP", new Field("MDAGP", field1.getLabel(),
								field1.getValue(), "false", "false", field1.getType(), field1.getLength()));
						fieldsForEachRowModel.put("MDLVL", new Field("MDLVL", field2.getLabel(),
								field2.getValue(), "false", "false", field2.getType(), field2.getLength()));
					} else if (targetClass.equals(CustomFieldsInProjectType.class)) {
						// specific handling only for confirm - add first row with all select - to simplify all for all selection
						if (listObject.isAllowedTo("CONFIRM")) {
							IModel tempModelObject1 = (IModel) targetClass.newInstance();
							Field field;
							for (String allSelectField : CustomFieldsInProjectType.allSelectFieldList) {
								field = new Field(allSelectField, "all", "false", "true", "true", "B", 1);
								field.setTooltip("select all");
								tempModelObject1.putField(field);
							}
							listObject.getList().add(tempModelObject1);
						}
						// handle the fields that are constant in each row
						fieldsForEachRowModel = new LinkedHashMap<String, Field>();
						field1 = listObject.getFieldsField("MDPRJT");
						fieldsForEachRowModel.put("MDPRJT", new Field("MDPRJT", field1.getLabel(),
								field1.getValue(), "false", "false", field1.getType(), field1.getLength()));
					} else if (targetClass.equals(CustomFieldsInTaskType.class)) {
						// specific handling only for confirm - add first row with all select - to simplify all for all selection
						if (listObject.isAllowedTo("CONFIRM")) {
							IModel tempModelObject1 = (IModel) targetClass.newInstance();
							Field field;
							for (String allSelectField : CustomFieldsInProjectType.allSelectFieldList) {
								field = new Field(allSelectField, "all", "false", "true", "true", "B", 1);
								field.setTooltip("select all");
								tempModelObject1.putField(field);
							}
							listObject.getList().add(tempModelObject1);
						}
						// handle the fields that are constant in each row
						fieldsForEachRowModel = new LinkedHashMap<String, Field>();
						field1 = listObject.getFieldsField("MDTSKT");
						fieldsForEachRowModel.put("MDTSKT", new Field("MDTSKT", field1.getLabel(),
								field1.getValue(), "false", "false", field1.getType(), field1.getLength()));
					} else if (targetClass.equals(ProjectTypesUsingCustomField.class) || targetClass.equals(TaskTypesUsingCustomField.class)) {
						// specific handling only for confirm - add first row with all select - to simplify all for all selection
						if (listObject.isAllowedTo("CONFIRM")) {
							IModel tempModelObject1 = (IModel) targetClass.newInstance();
							Field field;
							
							for (String allSelectField : ProjectTypesUsingCustomField.allSelectFieldList) {
								field = new Field(allSelectField, "all", "false", "true", "true", "B", 1);
								field.setTooltip("select all");
								tempModelObject1.putField(field);
							}

							listObject.getList().add(tempModelObject1);
							listObject.setFirstAllRow(true);
						}
						// handle the fields that are constant in each row
						fieldsForEachRowModel = new LinkedHashMap<String, Field>();
						// MDFLDN is copied from the list, and MDFLDV3 is added to every row as an
						// empty field.
						Field fieldFLDN = listObject.getFieldsField("MDFLDN");
						fieldsForEachRowModel.put("MDFLDN", new Field("MDFLDN", fieldFLDN.getLabel(),
								fieldFLDN.getValue(), "false", "false", fieldFLDN.getType(), fieldFLDN.getLength()));
						fieldsForEachRowModel.put("MDFLDV3", new Field("MDFLDV3", "", false));
					} else if (targetClass.equals(StatusTransitionSelection.class)) {
						// specific handling only for confirm - add first row with all select - to simplify all for all selection
						if (listObject.isAllowedTo("CONFIRM")) {
							IModel tempModelObject1 = (IModel) targetClass.newInstance();
							Field field;
							// Select-all row and first-all-row flag only with CONFIRM rights; no
							// shared fields are built for this class.
							for (String allSelectField : StatusTransitionSelection.allSelectFieldList) {
								field = new Field(allSelectField, "all", "false", "true", "true", "B", 1);
								field.setTooltip("select all");
								tempModelObject1.putField(field);
							}
							listObject.getList().add(tempModelObject1);
							listObject.setFirstAllRow(true);
						}
					}

					// counter starts at 1 and advances only when a monitor is present. For
					// example, with initialFramesize 3 the counter is 4 after the third row; 4
					// exceeds 3, so the loop stops with three data rows. Without a monitor, every
					// row is loaded.
					int counter = 1;
					for (Row row : rows) {
						IModel tempModelObject = (IModel) targetClass.newInstance();
						// The per-row pass (last argument false) is recomputed for each row and
						// replaces the header-pass result held in sortedGridObjects.
						sortedGridObjects = MdUtil.getSortedObjects(null, screenContainer, function,
								targetClass, listObject, null, false);
						// BoundILEObject rows are mapped by item descriptions and headers.
						// RFPAcceptanceTestStatus and ObjectSelectionForRollback pass one extra
						// column id (ROWSEL or SELROW), and all other classes use the plain sorted
						// mapping.
						if (targetClass.equals(BoundILEObject.class)) {
							tempModelObject.setFields(row.getSortedItemsMapAsFields(sortedGridObjects.getSortedItemDescriptions(), sortedGridObjects.getSortedHeaders()));
						} else if (targetClass.equals(RFPAcceptanceTestStatus.class)) {
							tempModelObject.setFields(row.getSortedItemsMapAsFields(sortedGridObjects, Arrays.asList("ROWSEL")));
						} else if (targetClass.equals(ObjectSelectionForRollback.class)) {
							tempModelObject.setFields(row.getSortedItemsMapAsFields(sortedGridObjects, Arrays.asList("SELROW")));
						} else {
							tempModelObject.setFields(row.getSortedItemsMapAsFields(sortedGridObjects));
						}
						// Every row shares the list's request-code set and the trigger's session
						// id.
						tempModelObject.setRequestCodes(listObject.getRequestCodes());
						tempModelObject.setSessionId(triggerObject.getSessionId());
						tempModelObject.setThread(thread);

						// Shared fields are merged after the row fields, so a row item with the
						// same id, such as MDAGP, is replaced. The same Field instances go into
						// every row, so changing one row's shared field changes it in all rows.
						if (targetClass.equals(RFPValidityCheck.class)) {
							tempModelObject.getFields().putAll(fieldsForEachRowModel);
						} else if (targetClass.equals(RequestRelatedObject.class)) {
							tempModelObject.getFields().putAll(fieldsForEachRowModel);
						} else if (targetClass.equals(CopyRFPObject.class)) {
							tempModelObject.getFields().putAll(fieldsForEachRowModel);
						} else if (targetClass.equals(BoundILEObject.class)) {
							tempModelObject.getFields().putAll(fieldsForEachRowModel);
						} else if (targetClass.equals(RequestLinkedObject.class)) {
							tempModelObject.getFields().putAll(fieldsForEachRowModel);
						} else if (targetClass.equals(SourceListingForImport.class)) {
							tempModelObject.getFields().putAll(fieldsForEachRowModel);
						} else if (targetClass.equals(SourceImportDefinition.class)) {
							// SourceImportDefinition rows whose MDBSTS value equals "B" get
							// icons/view.gif on that field.
							if (tempModelObject.getFieldValue("MDBSTS").equals("B")) {
								tempModelObject.getFieldsField("MDBSTS").setImage("icons/view.gif");
							}
						} else if (targetClass.equals(DistributionQueueSend.class)) {
							tempModelObject.getFields().putAll(fieldsForEachRowModel);
						} else if (targetClass.equals(RFPAcceptanceTestStatus.class)) {
							tempModelObject.getFields().putAll(fieldsForEachRowModel);
						} else if (targetClass.equals(CustomFieldsInProjectType.class)) {
							tempModelObject.getFields().putAll(fieldsForEachRowModel);
						} else if (targetClass.equals(CustomFieldsInTaskType.class)) {
							tempModelObject.getFields().putAll(fieldsForEachRowModel);
						} else if (targetClass.equals(ProjectTypesUsingCustomField.class) || targetClass.equals(TaskTypesUsingCustomField.class)) {
							// The value field MDFLDV takes its type, decimals, length and second
							// id from the list-level MDFLDT, MDFLDD, MDFLDL and MDFLDN, so each
							// row's value follows the custom field definition. MDFLDD and MDFLDL
							// must be integer strings; otherwise a NumberFormatException is not
							// caught here and leaves loadBasicList.
							Field field;
							tempModelObject.getFields().putAll(fieldsForEachRowModel);
							field = tempModelObject.getFieldsField("MDFLDV");
							field.setType(listObject.getFieldValue("MDFLDT"));
							field.setDecimals(Integer.parseInt(listObject.getFieldValue("MDFLDD")));
							field.setLength(Integer.parseInt(listObject.getFieldValue("MDFLDL")));
							field.setId2(listObject.getFieldValue("MDFLDN"));
							field.setCustom(true);
						}

						// Context menu actions are disabled per row for the given list view before
						// the row is added.
						ContextMenuHelper.setDisabledActionIds(listViewId, tempModelObject);
						listObject.getList().add(tempModelObject);
						if (monitor != null) {
							counter++;
							// These three list classes ignore the frame size and load every row.
							if (listObject instanceof CompareRFPWithBranch || listObject instanceof SourceListingForImport ||
									listObject instanceof CopyRFPObject) {
								// these lists are always loaded completely
							} else if (counter > initialFramesize) {
								break;
							}
						}
					}
				}
			}
			// Only RequestRelatedObject lists have their headers reduced to the columns of the
			// first data row.
			if (targetClass.equals(RequestRelatedObject.class)) {
				// handle the requestCodes in header
				correctTableHeader(listObject);
			}
		} catch (InstantiationException e) {
			MdLog.logError(e);
		} catch (IllegalAccessException e) {
			MdLog.logError(e);
		}
		return listObject;
	}

	/*
	 * correct header if no requestCode (col) is possible
	 */
	private static void correctTableHeader(IModel listObject) {
		// Rebuilds the header map in the field order of the first data row. Ids without a header
		// are skipped, headers for ids not in that row are dropped, and headers of invisible
		// fields keep their place with empty text. An empty list leaves an empty header map.
		Map<String, Item> headersNew = new LinkedHashMap<String, Item>();
		Map<String, Item> headers = listObject.getHeaders();
		List<IModel> list = listObject.getList();
		if (list != null && !list.isEmpty()) {
			// Index 1 is used because index 0 holds the select-all row that loadBasicList adds for
			// RequestRelatedObject whenever rows exist, so a non-empty list here has at least two
			// entries.
			IModel firstListObject = list.get(1);
			if (firstListObject != null) {
				Collection<Field> modelObjectFields = firstListObject.getFieldCollection();
				for (Field field : modelObjectFields) {
					String id = field.getId();
					Item headerItem = headers.get(id);
					if (headerItem != null) {
						if (!field.canVisible()) {
							headerItem.setValue("");
						}
						headersNew.put(id, headerItem);
					}
				}
			}
		}
		listObject.setHeaders(headersNew);
	}
	
	/**
	 * Shortcut without view object, action, request code, thread or selected path.
	 */
	public static ITreeObject getInitialTreeLoad(IModel triggerObject, Class<?> targetClass, 
			boolean useChildListFunction, IProgressMonitor monitor, String listViewId, boolean isRowRefresh) {
		return getInitialTreeLoad(triggerObject, null, targetClass, null, null, null, useChildListFunction, monitor,
				listViewId, null, isRowRefresh);
	}
	
	public static ITreeObject getInitialTreeLoad(IModel parentObject, IModel viewObject, Class<?> targetClass, 
			String actionToUse, String requestCodeToUse, String threadToUse, boolean useChildListFunction, 
			IProgressMonitor monitor, String listViewId, String selectedPath, boolean isRowRefresh) {
		
		try {
			// The frame size defaults to 100 and is read from the initialFramesize preference only
			// when a monitor is present; doMiddlewareRequest3 stops paging once this many rows
			// have arrived.
			int initialFramesize = 100;
			if (monitor != null) {
				initialFramesize = PreferenceHelper.getIntPreference("initialFramesize", initialFramesize);
				monitor.subTask("Load data from server - load in progress - initial framesize: " + initialFramesize + " - please wait");
				monitor.worked(1);
			}
			
			// The master child instance serves as the request template and as the returned
			// container for all row objects; CHILD_LIST_FUNCTION replaces LIST_FUNCTION when
			// useChildListFunction is set.
			ITreeObject masterChildObject = (ITreeObject) targetClass.newInstance();
			String function = masterChildObject.getLIST_FUNCTION();
			if (useChildListFunction) {
				function = masterChildObject.getCHILD_LIST_FUNCTION();
			}
			// KEYLIST is built from the parent. A SCREEN container would be added only for
			// REFRESH, and this call passes no request code.
			Operation requestOperation = createRequestOperation1(parentObject, viewObject, masterChildObject, null, function, null, null, useChildListFunction);
			
			String[] selectedPathSplits = null;
			if (selectedPath != null) {
				// A selected path such as "a/b/c" splits into ["a","b","c"]. The first name is
				// matched against the top-level rows, and the rest are followed by handleExpand
				// one level at a time.
				selectedPathSplits = selectedPath.split("/");
			}
			
			// Paging and row building are separate steps: the merged response comes back first,
			// then populateListObject1 turns its rows into tree objects.
			Operation responseOperation = doMiddlewareRequest3(requestOperation, parentObject, masterChildObject, 
					selectedPathSplits, initialFramesize, monitor);
			
			if (monitor != null) {
				monitor.subTask("Load list view in progress - please wait");
				monitor.worked(1);
			}
			masterChildObject = populateListObject1(parentObject, viewObject, masterChildObject, targetClass, 
					responseOperation, function, selectedPathSplits, listViewId, initialFramesize, isRowRefresh, monitor);
			
			return masterChildObject;
		} catch (Exception e) {
			// Any exception is logged with LOG, and null is returned instead of a partial tree.
			MdLog.logError(LOG, e);
		}
		return null;
	}
	
	private static ITreeObject populateListObject1(IModel parentObject, IModel viewObject, ITreeObject masterChildObject, 
			Class<?> targetClass, Operation responseOperation, String function, String[] selectedPathSplits,
			String listViewId, int initialFramesize, boolean isRowRefresh, IProgressMonitor monitor) throws IllegalAccessException, InstantiationException {

		// The response is stored as both working and response operation, and the parent becomes
		// the trigger, before any row is read, so the row setup below can draw on the master's
		// request codes and screen fields.
		String thread = responseOperation.getThread();
		masterChildObject.setWorkingOperation(responseOperation);
		masterChildObject.setResponseOperation(responseOperation);
		masterChildObject.setThread(responseOperation.getThread());
		masterChildObject.setTriggerObject(parentObject);
		masterChildObject.setSessionId(parentObject.getSessionId());
		
		Container screenContainer;
		
		if (responseOperation.getContainer("SCREEN") != null) {
			screenContainer = responseOperation.getContainer("SCREEN");
			masterChildObject.setFields(screenContainer.getFieldMap(function));
			masterChildObject.setRequestCodes(responseOperation.getRequestCodes());
			// The header pass also yields the server's sort field, column index and direction,
			// which are kept on the master.
			SortedGridObjects sortedGridObjects = MdUtil.getSortedObjects(null, screenContainer, function,
					targetClass, masterChildObject, null, true);
			masterChildObject.setSortedFieldName(sortedGridObjects.getSortedFieldName());
			masterChildObject.setSortedColumnIndex(sortedGridObjects.getSortedColumnIndex());
			masterChildObject.setAscendingSort(sortedGridObjects.isAscendingSort());
			
			masterChildObject.setHeaders(sortedGridObjects.getSortedHeaders());
			
			if (masterChildObject instanceof RFPDeploymentLog || masterChildObject instanceof RFPSendLog) {
			}
			
			// Shared per-row fields and the expand model come from the master object itself rather
			// than from per-class code as in loadBasicList; a null map is skipped.
			Map<String, Field> fieldsForEachRowModel = masterChildObject.getFieldsForEachRowModel();
			ExpandModel expandModel = masterChildObject.getExpandModel();
			List<Row> rows = screenContainer.getRows();
			
			if (monitor != null) {
				monitor.subTask("Load list - load in progress - please wait");
				monitor.worked(1);
			}

			// expandAll is false in this method, so each row's own expand flag from the server
			// sets its initial state.
			boolean expandAll = false; // if set, all nodes of the first level are expanded
			int counter = 1;
			if (rows != null && !rows.isEmpty()) {
				ITreeObject childObject = null;
				for (Row row : rows) {
					// Fields that createTempObject already put on the new object are saved and
					// merged back after the row fields, so they override row items with the same
					// id.
					childObject = MdUtil.createTempObject(row, targetClass);
					sortedGridObjects = MdUtil.getSortedObjects(null, screenContainer, function,
							targetClass, masterChildObject, childObject, false);
					if (expandAll) {
						childObject.setExpanded(true);
					} else {
						childObject.setExpanded(row.isExpand());
					}
					childObject.setExpandModel(expandModel);
					Map<String, Field> currentFields = childObject.getFields();
					childObject.setFields(row.getSortedItemsMapAsFields(sortedGridObjects));
					if (currentFields != null) {
						childObject.getFields().putAll(currentFields);
					}

					childObject.setRequestCodes(masterChildObject.getRequestCodes());
					childObject.setSessionId(parentObject.getSessionId());
					childObject.setThread(thread);
					// The return value of specialListLoadHandlingFunctionality replaces
					// childObject, so all later steps work on the returned object.
					childObject = MdUtil.specialListLoadHandlingFunctionality(childObject);

					if (fieldsForEachRowModel != null) {
						childObject.getFields().putAll(fieldsForEachRowModel);
					}

					childObject.fillImportantScreenFields(masterChildObject);

					// For IFS file rows, a row matching the first segment of the selected path is
					// opened.
					if (childObject instanceof IFSFileObject && selectedPathSplits != null) {
						IFSFileObject ifsFileObject = (IFSFileObject) childObject;
						if (ifsFileObject.isPathName(selectedPathSplits[0])) {
							childObject.setExpanded(true);
						}
					}
					
					// On a row refresh no child data is loaded; only the row itself is rebuilt.
					if (!isRowRefresh) {
						// handle additional expand - if the row got a expand icon
						if (childObject.isExpanded() && childObject.hasChildAndIsExpanded()) {
							if (monitor != null) {
								monitor.subTask("Load expand data from server - load in progress - please wait");
								monitor.worked(1);
							}
							childObject.addTriggerObjectFields(masterChildObject);
							childObject.setParent(masterChildObject);
							// IFS file rows follow the selected path through getChildData; other
							// rows reload their children with fillParentWithChildren and recurse
							// into expanded ones.
							if (childObject instanceof IFSFileObject) {
								handleExpand(childObject, selectedPathSplits, 1, monitor);
							} else {
								handleExpand(childObject, expandAll, listViewId, monitor);
							}
							if (monitor != null) {
								monitor.subTask("Load expand of children in progress - load in progress - please wait");
								monitor.worked(1);
							}
						} else if (childObject instanceof IFSFileObject && childObject.isFieldValue("SUBOBJ")) {
							childObject.add(new PendingObject()); // show expand icon
						}
					}

					// set disabled actionIds for menu actions
					ContextMenuHelper.setDisabledActionIds(listViewId, childObject);
					masterChildObject.add(childObject);
					// counter advances for each added row when the master is an IFS file object or
					// a monitor is present. For example, five rows with a monitor give counter 6,
					// stored as 5; when neither condition holds, counter stays 1 and 0 is stored.
					if (masterChildObject instanceof IFSFileObject) {
						counter++;
					} else if (monitor != null) {
						counter++;
					}
					// Cancelling stops after the current row has been added and counted, leaving a
					// partial tree.
					if (monitor != null && monitor.isCanceled()) {
						break;
					}
				}
				counter--; // adjust counter because it started at 1
				masterChildObject.setTotalLoadedObjects(counter);
			}
		}
		return masterChildObject;
	}


	/**
	 * Loads this node's children with getChildData, then descends into each child whose path name
	 * equals folderNames[folderCounter]. For example, with ["a","b","c"] and counter 1, a's
	 * children are loaded and b recurses with 2; b's children are loaded and c recurses with 3;
	 * c's children are loaded with no further descent, since 3 is not less than the length.
	 */
	public static void handleExpand(ITreeObject parentObject, String[] folderNames, int folderCounter, IProgressMonitor monitor) {
		try {
			getChildData(null, parentObject, monitor);
			
			if (folderNames.length > folderCounter) {
				String folderName = folderNames[folderCounter];
				if (parentObject.hasChildren()) {
					TreeObject[] children = parentObject.getChildren();
					for (TreeObject child : children) {
						// Every child is cast to IFSFileObject before its path name is compared;
						// failures are logged by the catch below.
						if (((IFSFileObject)child).isPathName(folderName)) {
							handleExpand(child, folderNames, folderCounter + 1, monitor);
						}
					}
				}
			}
		} catch (Exception e) {
			MdLog.logError(e);
		}
	}
	
	/**
	 * Reloads the node's children from the server, using the child list function only when the
	 * node has no child header class, then walks them depth first.
	 */
	public static void handleExpand(ITreeObject parentObject, boolean expandAll, String currentViewId, IProgressMonitor monitor) {
		try {

			Class<?> childHeaderClass = parentObject.getCHILD_HEADER_CLASS();
			fillParentWithChildren(parentObject, parentObject.getCHILD_CLASS(), childHeaderClass == null, expandAll, currentViewId, parentObject.getCHILD_CLASS().getSimpleName(), monitor);
			// A cancelled monitor stops the recursion before the children are visited.
			if (monitor != null && monitor.isCanceled()) {
				return;
			}

			ITreeObject[] children = parentObject.getChildren();
			if (children != null && children.length > 0) {
				for (ITreeObject child : children) {
					// Each child's children are cleared before deciding, so expanded children are
					// refilled from scratch and collapsed SUBOBJ children end up with exactly one
					// PendingObject.
					child.clearChildren();
					if (child.isExpanded()) {
						handleExpand(child, expandAll, currentViewId, monitor);
					} else if (child.isFieldValue("SUBOBJ")) {
						child.add(new PendingObject()); // show expand icon
					}
				}
			}

		} catch (Exception e) {
			MdLog.logError(e);
		}
	}
	
	public static void fillParentWithChildren(ITreeObject parentObject, Class<?> targetClass, boolean useChildListFunction,
			boolean expandAll, String listViewId, String childObjectClassName, IProgressMonitor monitor) {
		// Convenience form with no view object, action, request code or thread.
		fillParentWithChildren(parentObject, null, targetClass, null, null, null, useChildListFunction, expandAll, listViewId, monitor);
	}
	
	/*
	 * loads the children of a parent
	 * @useChildListFunction - if true the child_function is used, otherwise the list_function
	 */
	public static void fillParentWithChildren(ITreeObject parentObject, IModel viewObject, Class<?> targetClass, String actionToUse,
			String requestcodeToUse, String threadToUse, boolean useChildListFunction, boolean expandAll, String listViewId, 
			IProgressMonitor monitor) {
		
		if (monitor != null) {
			monitor.subTask("Load data from server - load in progress - please wait");
			monitor.worked(1);
		}

		ITreeObject masterChildObject = null;
		try {
			// The new master child is linked to the parent before its keys are built for the
			// request.
			masterChildObject = (ITreeObject) targetClass.newInstance();
			if (parentObject instanceof ITreeObject) {
				masterChildObject.setParent(parentObject);
			}
			
			String function = masterChildObject.getLIST_FUNCTION();
			if (useChildListFunction) {
				function = masterChildObject.getCHILD_LIST_FUNCTION();
			}

			Operation requestOperation = createRequestOperation1(parentObject, viewObject, masterChildObject, actionToUse, function, requestcodeToUse, threadToUse, useChildListFunction);

			// call the middleware with specified actionId, function etc.
			Operation responseOperation = doMiddlewareRequest1(requestOperation, null, parentObject, masterChildObject, false, monitor, "expand-getChildrenForParent");
			if (monitor != null) {
				monitor.subTask("Load list - load in progress, please wait");
				monitor.worked(1);
			}
			populateParentWithChildren2(parentObject, masterChildObject, requestOperation, responseOperation, targetClass, function, listViewId, monitor);
		} catch (InstantiationException e) {
			MdLog.logError(e);
		} catch (IllegalAccessException e) {
			MdLog.logError(e);
		}
	}

	private static void populateParentWithChildren2(ITreeObject parentObject, ITreeObject masterChildObject,
			Operation requestOperation, Operation responseOperation, Class<?> targetClass, String function, 
			String listViewId, IProgressMonitor monitor)
			throws IllegalAccessException, InstantiationException {
				
		// Rows of the merged response become children added directly to parentObject; the master
		// only holds the response, headers and request codes.
		String thread = responseOperation.getThread();
		masterChildObject.setResponseOperation(responseOperation);
		masterChildObject.setThread(responseOperation.getThread());
		masterChildObject.setTriggerObject(parentObject);
		masterChildObject.setSessionId(parentObject.getSessionId());

		Container screenContainer;
		if (responseOperation.getContainer("SCREEN") != null) {
			screenContainer = responseOperation.getContainer("SCREEN");
			masterChildObject.setFields(screenContainer.getFieldMap(function));
			masterChildObject.setRequestCodes(responseOperation.getRequestCodes());
			SortedGridObjects sortedGridObjects = MdUtil.getSortedObjects(null, screenContainer, function,
					targetClass, masterChildObject, null, false);
			masterChildObject.setHeaders(sortedGridObjects.getSortedHeaders());

			ExpandModel expandModel = masterChildObject.getExpandModel();
			List<Row> rows = screenContainer.getRows();

			int counter = 0;
			if (rows != null && !rows.isEmpty()) {
				ITreeObject childObject = null;
				for (Row row : rows) {
					childObject = MdUtil.createTempObject(row, targetClass);
					sortedGridObjects = MdUtil.getSortedObjects(null, screenContainer, function,
							targetClass, masterChildObject, childObject, false);
					
					childObject.setExpanded(row.isExpand());
					childObject.setExpandModel(expandModel);
					childObject.setFields(row.getSortedItemsMapAsFields(sortedGridObjects));
					childObject.setRequestCodes(masterChildObject.getRequestCodes());
					childObject.setSessionId(parentObject.getSessionId());
					childObject.setThread(thread);

					ContextMenuHelper.setDisabledActionIds(listViewId, childObject);

					// Before the first child is added, createHeader adds a header node when the
					// parent declares a child header class; no viewer is passed, so no UI update
					// is posted.
					if (counter++ == 0) {
						createHeader(null, parentObject, masterChildObject, childObject);
					}

					// Collapsed SUBOBJ children get a pending node so an expand arrow shows
					// without a server call.
					if (!childObject.isExpanded() && childObject.isFieldValue("SUBOBJ")) {
						childObject.add(new PendingObject()); // temporary pending node for the expand icon
					}
					
					parentObject.add(childObject);
				}
				// When the server held back rows, a final "more" node is built from the request,
				// which already carries PAGEDOWN and the response thread set during paging, and is
				// appended after the children.
				if (masterChildObject.hasMoreObjectsOnServer()) {
					// add more node if we have more rows
					childObject = MdUtil.createTempObject(null, targetClass);
					MdUtil.populate(childObject, requestOperation, function, targetClass, expandModel, masterChildObject);
					parentObject.add(childObject);
				}
			}
		}
	}
	
	public static void getChildData(Repository repository, ITreeObject treeObject, IProgressMonitor monitor) throws InstantiationException, IllegalAccessException {

		ITreeObject workObject;
		// For an OptionListItem the repository supplies the function, keys and child class;
		// otherwise the node itself does.
		if (treeObject instanceof OptionListItem) {
			workObject = repository;
		} else {
			workObject = treeObject;
		}
		
		String function = workObject.getCHILD_LIST_FUNCTION();
		Operation outOperation = new Operation();
		Container container;

		// fill GLOBAL container
		container = new Container("GLOBAL");
		container.add(FIELD_LANGID);
		container.addField("FUNCTION", function);
		outOperation.add(container);

		// fill KEYLIST container
		container = new Container("KEYLIST");
		
		// Server and IFS file nodes send their single concatenated key; other nodes send their key
		// list plus the ASSIST field when they carry one.
		if (treeObject instanceof ServerObject) {
			container.add(treeObject.getConcatinatedKey());
		} else if (treeObject instanceof IFSFileObject) {
			container.add(treeObject.getConcatinatedKey());
		} else {
			container.add(workObject.getKeys());
			if (workObject.getFieldsField("ASSIST") != null) {
				container.add(FIELD_ASSIST);
			}
		}
		outOperation.add(container);

		Container screenContainer;
		Operation totalOperation = null, inOperation;
		boolean moreRows = false;
		// Pages are fetched until the server reports no more rows or the monitor is cancelled.
		// Rows are appended to the first page's SCREEN container, and its fields are replaced by
		// the latest page's fields.
		do { // call additional with pagedown
			inOperation = ConnectionController.runMiddleware(treeObject, Operation.class, outOperation, "getListData_TO_");
			if (inOperation.getContainer("SCREEN") != null) {
				moreRows = inOperation.hasMoreRows();
				if (totalOperation == null) {
					totalOperation = inOperation;
				} else {
					List<Row> rows = inOperation.getRows();
					if (rows != null) {
						screenContainer = totalOperation.getContainer("SCREEN");
						screenContainer.addRows(rows);
					}
					totalOperation.getContainer("SCREEN").setFields(
							inOperation.getContainer("SCREEN").getFields());
				}
				if (moreRows) {
					outOperation.setRequestCode("PAGEDOWN");
					outOperation.setThread(inOperation.getThread());
				}
			} else {
				totalOperation = inOperation;
			}
		} while (moreRows && (monitor == null || !monitor.isCanceled()));
		
		List<Row> rows;
		// Existing children are cleared only after all pages have arrived, so the node keeps its
		// old children while the requests run.
		treeObject.clearChildren();
		Key key;

		Integer sessionId = treeObject.getSessionId();
		String thread = totalOperation.getThread();
		if (totalOperation.getContainer("SCREEN") != null) {
			screenContainer = totalOperation.getContainer("SCREEN");
			Set<Item> requestCodes = totalOperation.getRequestCodes();
			// One header pass serves all rows here, unlike the per-row passes in the other
			// loaders.
			SortedGridObjects sortedGridObjects = MdUtil.getSortedObjects(null, screenContainer, function, null, treeObject, null, true);
			ExpandModel expandModel = TreeObject.getExpandModel(totalOperation);
			rows = screenContainer.getRows();
			if (rows != null && !rows.isEmpty()) {
				ITreeObject tempChildObject = null;
				for (Row row : rows) {
					// Two child instances are made per row: tempChildObject holds the row data,
					// and "to" wraps it through setTreeObject before it is attached.
					tempChildObject = (ITreeObject) workObject.getCHILD_CLASS().newInstance();
					tempChildObject.setExpanded(row.isExpand());
					tempChildObject.setExpandModel(expandModel);
					tempChildObject.setRequestCodes(requestCodes);
					tempChildObject.setSessionId(sessionId);
					tempChildObject.setThread(thread);
					tempChildObject.setHeaders(sortedGridObjects.getSortedHeaders());
					tempChildObject.setFields(row.getSortedItemsMapAsFields(sortedGridObjects));
					
					ITreeObject to = (ITreeObject) workObject.getCHILD_CLASS().newInstance();
					// Branch order matters for objects matching several types: the first matching
					// instanceof check wins.
					if (tempChildObject instanceof IHObject || tempChildObject instanceof IHObjectHeader || tempChildObject instanceof ObjectAttribute) {
						to.setTreeObject(tempChildObject, false);
						treeObject.add(to);
					} else if (tempChildObject instanceof IFSObject) {
						// IFS rows take RPATH from the first key of the KEYLIST sent, MDPATH from
						// their MDOBJN value and the parent's LFOLDRaINCPTH fields; rows with
						// MDDIRF set get a second setTreeObject call with true.
						key = (Key) container.getKeys().get(0);
						tempChildObject.putField(new Field("RPATH", key.getValue()));
						tempChildObject.putField(new Field("MDPATH", tempChildObject.getFieldValue("MDOBJN")));
						tempChildObject.copyFieldsFrom(treeObject, ServerObject.LFOLDRaINCPTH);
						to.setTreeObject(tempChildObject, false);
						treeObject.add(to);
						if (tempChildObject.isFieldValue("MDDIRF")) {
							to.setTreeObject(to, true);
						}
					} else if (tempChildObject instanceof RMTObject) { // remote handling
						// Remote rows get the same treatment plus SERVER from the second key sent.
						key = (Key) container.getKeys().get(0);
						Key serverKey = (Key) container.getKeys().get(1);
						tempChildObject.putField(new Field("RPATH", key.getValue()));
						tempChildObject.putField(new Field("MDPATH", tempChildObject.getFieldValue("MDOBJN")));
						tempChildObject.putField(new Field("SERVER", serverKey.getValue()));
						tempChildObject.copyFieldsFrom(treeObject, ServerObject.LFOLDRaINCPTH);
						to.setTreeObject(tempChildObject, false);
						treeObject.add(to);
						if (tempChildObject.isFieldValue("MDDIRF")) {
							to.setTreeObject(to, true);
						}
					} else if (tempChildObject instanceof IFSFileObject) {
						// IFS file rows pass their SUBOBJ flag to setTreeObject and are attached
						// with addAsChild, and the node is marked expanded.
						to.setTreeObject(tempChildObject, tempChildObject.isFieldValue("SUBOBJ"));
						treeObject.addAsChild((IFSFileObject)to);
						treeObject.setExpanded(true);
					} else {
						to.setTreeObject(tempChildObject, false);
						treeObject.add(to);
						to.setTreeObject(to, true);
					}
				}
			}
		}
		
		// Messages in the merged response are shown after the children have been rebuilt.
		totalOperation.showMessages();
	}

	private static Operation doMiddlewareRequest3(Operation requestOperation, IModel parentObject, 
			ITreeObject masterChildObject, String[] selectedPathSplits, int initialFramesize, 
			IProgressMonitor monitor) {
		
		// Pages a list request until enough rows for the first frame have arrived, and records on
		// the master whether the server holds more.
		Operation totalResponseOperation = null;
		Operation responseOperation;
		List<Row> rows;
		int totalRowCount;
		boolean moreRows = false;
		boolean progress = false;
		boolean moreRowsNeeded = false;
		boolean underInitialFramesize = true;
		
		totalRowCount = 0;
		boolean initCall = true;
		boolean skipResponseHandling = false;

		do { // call additional with pagedown
			skipResponseHandling = false;
			responseOperation = ConnectionController.runMiddleware(parentObject, Operation.class, 
					requestOperation, "getListObject(SM,TC)-", monitor);
			if (responseOperation.getContainer("SCREEN") != null) {
				
				// Only the first response is offered to handleFilterRequest; if it handles it,
				// that response is discarded and the loop runs once more.
				if (initCall) {
					if (handleFilterRequest(parentObject, requestOperation, responseOperation)) {
						skipResponseHandling = true;
					}
					initCall = false;
				}
				
				if (!skipResponseHandling) {
					moreRows = responseOperation.hasMoreRows();
					if (totalResponseOperation == null) {
						totalResponseOperation = responseOperation;
					} else {
						rows = responseOperation.getRows();
						if (rows != null) {
							totalResponseOperation.getContainer("SCREEN").addRows(rows);
						}
						totalResponseOperation.getContainer("SCREEN").setFields(
								responseOperation.getContainer("SCREEN").getFields());
					}
					
					rows = responseOperation.getRows();
					if (rows != null) {
						totalRowCount += rows.size();
					}
					
					// A PROGRESS control value marks the master as in progress and ends paging;
					// otherwise, more rows put PAGEDOWN and the response thread on the request for
					// the next call.
					String controlFieldValue = totalResponseOperation.getControlFieldValue();
					if (controlFieldValue != null && controlFieldValue.equals("PROGRESS")) {
						masterChildObject.setProgress(true);
						progress = true;
					} else if (moreRows) {
						requestOperation.setRequestCode("PAGEDOWN");
						requestOperation.setThread(responseOperation.getThread());
					}
					
					// With a selected path, specialIFSHandling reports whether more rows are
					// needed for the first folder name; while it returns true, paging continues
					// past the frame size.
					if (selectedPathSplits != null) {
						String folderName = selectedPathSplits[0];
						moreRowsNeeded = masterChildObject.specialIFSHandling(rows, folderName);
					}
				}
			} else {
				totalResponseOperation = responseOperation;
			}
			
			if (!skipResponseHandling) {
				// For example, with frame size 100 and pages of 40 rows the totals are 40, 80 and
				// 120; after the third page underInitialFramesize is false and paging stops, even
				// if the server has more.
				if (totalRowCount >= initialFramesize) {
					underInitialFramesize = false;
				}
				if (moreRowsNeeded) {
					underInitialFramesize = true;
				}
				
				if (monitor != null) {
					monitor.isCanceled();
				}
			}
		} while (skipResponseHandling || (masterChildObject instanceof IFSFileObject && moreRows) ||
				(moreRows && underInitialFramesize && !progress && 
				(monitor == null || !monitor.isCanceled())));
		
		// moreRows from the last page becomes the master's more-objects flag, which the populate
		// methods read to add a "more" node. IFS file masters ignore the frame size and keep
		// paging while rows remain.
		masterChildObject.setMoreObjectsOnServer(moreRows);
		return totalResponseOperation;
	}
	
	/**
	 * Expands a tree node with its own child class and no view object, action, request code or
	 * thread.
	 */
	public static void expand(MdTreeViewer treeViewer, ITreeObject parentObject, String listViewId, IProgressMonitor monitor) throws IllegalAccessException, InstantiationException {
		expand(treeViewer, parentObject, null, null, null, null, null, false, listViewId, monitor);
	}
	
	public static void expand(MdTreeViewer treeViewer, ITreeObject parentObject, IModel viewObject, Class<?> targetClass, 
			String actionToUse, String requestCodeToUse, String threadToUse, boolean useChildListFunction, 
			String listViewId, IProgressMonitor monitor) throws IllegalAccessException, InstantiationException {
		
		if (monitor != null) {
			monitor.subTask("Load data from server for: " + parentObject + " - request in progress - please wait");
			monitor.worked(1);
		}
		
		try {
			// A null targetClass falls back to the parent's child class.
			if (targetClass == null) {
				targetClass = parentObject.getCHILD_CLASS();
			}
			IModel masterChildObject = (IModel) targetClass.newInstance();
			masterChildObject.setSessionId(parentObject.getSessionId());
			((ITreeObject) masterChildObject).setParent(parentObject);

			// The passed useChildListFunction is replaced: the child list function is used exactly
			// when the parent has no child header class. The cast requires the parent to be a
			// TreeObject.
			Class<?> childHeaderClass = ((TreeObject)parentObject).getCHILD_HEADER_CLASS();
			useChildListFunction = childHeaderClass == null ? true : false;
			String functionToUse = masterChildObject.getLIST_FUNCTION();
			if (useChildListFunction) {
				functionToUse = ((ITreeObject) masterChildObject).getCHILD_LIST_FUNCTION();
			}
			Operation requestOperation = createRequestOperation1(parentObject, viewObject, masterChildObject, actionToUse, functionToUse, requestCodeToUse, threadToUse, useChildListFunction);
			// Paging follows doMiddlewareRequest1 with loadAll false, so MdObject children may
			// stop after one page.
			Operation responseOperation = doMiddlewareRequest1(requestOperation, null, parentObject, masterChildObject, false, monitor, "expandTree");
			
			if (monitor != null) {
				monitor.subTask("Load list model for: " + parentObject + " - load in progress - please wait");
				monitor.worked(1);
			}
			
			populateParentWithChildren1(treeViewer, requestOperation, responseOperation, parentObject, masterChildObject, functionToUse, listViewId, monitor);
		} catch (InstantiationException e) {
			MdLog.logError(e);
		} catch (IllegalAccessException e) {
			MdLog.logError(e);
		}
	}

	private static void createHeader(MdTreeViewer treeViewer, IModel parentObject, IModel masterChildObject, ITreeObject childObject) throws IllegalAccessException, InstantiationException {
		// With a child header class, the headers are posted asynchronously to the viewer and a
		// header object is added to the parent; callers invoke this before adding the first child,
		// so the header node comes first. Without one, the viewer gets the second or third closure
		// depending on g_expandState, and nothing happens without a viewer.
		Class<?> childHeaderClass = ((TreeObject)parentObject).getCHILD_HEADER_CLASS();
		if (childHeaderClass != null) { // with header handling
			Map<String, Item> headers = masterChildObject.getHeaders();
			if (treeViewer != null) {
				Display.getDefault().asyncExec(new ListDataControllerNewClosure(treeViewer, headers));
			}
			
			ITreeObject childHeaderObject = (ITreeObject) ((ITreeObject)parentObject).getCHILD_HEADER_CLASS().newInstance();
			childHeaderObject.setHeaders(headers);
			((ITreeObject) parentObject).add(childHeaderObject);
		} else if (treeViewer != null && treeViewer.g_expandState == 1) {
			Display.getDefault().asyncExec(new ListDataControllerNewClosure2(treeViewer, childObject));
		} else if (treeViewer != null) { // without header 
			Display.getDefault().asyncExec(new ListDataControllerNewClosure3(treeViewer, childObject));
		}
	}

	private static void populateParentWithChildren1(MdTreeViewer treeViewer, Operation requestOperation, Operation responseOperation, 
			IModel parentObject, IModel masterChildObject, String function, String currentViewId, IProgressMonitor monitor) throws IllegalAccessException, InstantiationException {
		Container screenContainer;
		SortedGridObjects sortedGridObjects = null;
		if (responseOperation.getContainer("SCREEN") != null) {
			screenContainer = responseOperation.getContainer("SCREEN");
			List<Row> rows = screenContainer.getRows();
			((ITreeObject) parentObject).clearChildren(); // remove pending (template) object for expand icon
			// An empty result leaves the parent with no children, because the pending node was
			// already cleared.
			if (rows != null && !rows.isEmpty()) {

				masterChildObject.setResponseOperation(responseOperation);
				ExpandModel expandModel = masterChildObject.getExpandModel();
				// The master's own class is used as target class, so the children have the same
				// type as the master.
				sortedGridObjects = MdUtil.getSortedObjects(null, screenContainer, function,
						masterChildObject.getClass(), masterChildObject, null, true);
				masterChildObject.setHeaders(sortedGridObjects.getSortedHeaders());

				String thread = responseOperation.getThread();
				Set<Item> requestCodes = responseOperation.getRequestCodes();
				masterChildObject.setRequestCodes(requestCodes);

				int counter = 0;
				for (Row row : rows) {
					ITreeObject childObject = MdUtil.createTempObject(row, masterChildObject.getClass());
					sortedGridObjects = MdUtil.getSortedObjects(null, screenContainer, function,
							masterChildObject.getClass(), masterChildObject, childObject, false);
					
					childObject.setExpanded(row.isExpand());
					childObject.setExpandModel(expandModel);
					childObject.setFields(row.getSortedItemsMapAsFields(sortedGridObjects));
					childObject.setRequestCodes(masterChildObject.getRequestCodes());
					childObject.setSessionId(masterChildObject.getSessionId());
					childObject.setThread(thread);
					
					ContextMenuHelper.setDisabledActionIds(currentViewId, childObject);
					
					// The header is created once, just before the first child is added.
					if (counter++ == 0) {
						createHeader(treeViewer, parentObject, masterChildObject, childObject);
					}

					((ITreeObject) parentObject).add(childObject);

					// Unlike populateParentWithChildren2, a SUBOBJ child gets a pending node here
					// even when it is expanded.
					if (childObject.isFieldValue("SUBOBJ")) {
						childObject.add(new PendingObject()); // temporary pending node for the expand icon
					}
				}
				
				// The "more" node is appended last and reuses the paged request and the master's
				// expand model.
				if (masterChildObject.hasMoreObjectsOnServer()) { // if we have more rows
					ITreeObject expandOrMoreNodeObject = MdUtil.createTempObject(null, masterChildObject.getClass());
					MdUtil.populate(expandOrMoreNodeObject, requestOperation, function, masterChildObject.getClass(), expandModel, (ITreeObject) masterChildObject);
					((ITreeObject) parentObject).add(expandOrMoreNodeObject);
				}
			}
		}
	}
	
	private static Operation doMiddlewareRequest1(Operation requestOperation, Operation parentResponseOperation, 
			ITreeObject parentObject, IModel masterChildObject, boolean loadAll, IProgressMonitor monitor, String callDescription) {
		// Sends the request and follows PAGEDOWN pages, merging their rows into one response. When
		// parentResponseOperation is given, new rows are appended to it, so a next-page load
		// extends the parent's earlier response.
		Operation responseOperation;
		List<Row> rowsResponse;
		boolean moreRows = false;
		Operation totalResponseOperation = null;
		if (parentResponseOperation != null) {
			totalResponseOperation = parentResponseOperation;
		}
		// call additional with pagedown
		do { 
			responseOperation = ConnectionController.runMiddleware(parentObject, Operation.class, requestOperation, callDescription, monitor);
			if (responseOperation.getContainer("SCREEN") != null) {
				moreRows = responseOperation.hasMoreRows();
				if (totalResponseOperation == null) {
					totalResponseOperation = responseOperation;
				} else {
					rowsResponse = responseOperation.getRows();
					if (rowsResponse != null) {
						totalResponseOperation.getContainer("SCREEN").addRows(rowsResponse);
					}
					totalResponseOperation.getContainer("SCREEN").setFields(
							responseOperation.getContainer("SCREEN").getFields());
				}
						
				// PAGEDOWN and the thread are written to the request before the possible cut-off
				// below, so a held-back request is ready to fetch the next page.
				if (moreRows) {
					requestOperation.setRequestCode("PAGEDOWN");
					requestOperation.setThread(responseOperation.getThread());
				}

				// The more-objects flag goes on the master when one is given, otherwise on the
				// parent. MdObject lists stop after one page unless loadAll is set or
				// alwaysLoadAllObjects is on, and the flag still records that rows remain.
				if (masterChildObject != null) {
					masterChildObject.setMoreObjectsOnServer(moreRows);
					if (masterChildObject instanceof MdObject && !loadAll && !PreferenceHelper.isPreferenceOn("alwaysLoadAllObjects")) {
						moreRows = false;
					}
				} else {
					parentObject.setMoreObjectsOnServer(moreRows);
					if (parentObject.getChildObject() instanceof MdObject && !loadAll && !PreferenceHelper.isPreferenceOn("alwaysLoadAllObjects")) {
						moreRows = false;
					}
				}
			} else {
				totalResponseOperation = responseOperation;
			}
		} while (moreRows && (monitor == null || !monitor.isCanceled()));
		
		return totalResponseOperation;
	}

	private static Operation doMiddlewareRequest1Save(Operation requestOperation, IModel parentObject, 
			IModel masterChildObject, IProgressMonitor monitor, String callDescription) {
		Operation responseOperation;
		List<Row> rowsResponse;
		boolean moreRows = false;
		Operation totalResponseOperation = null;
		// call additional with pagedown
		do { 
			responseOperation = ConnectionController.runMiddleware(parentObject, Operation.class, requestOperation, callDescription, monitor);
			if (monitor != null && monitor.isCanceled()) {
				return totalResponseOperation;
			}
			if (responseOperation.getContainer("SCREEN") != null) {
				moreRows = responseOperation.hasMoreRows();
				if (totalResponseOperation == null) {
					totalResponseOperation = responseOperation;
				} else {
					rowsResponse = responseOperation.getRows();
					if (rowsResponse != null) {
						totalResponseOperation.getContainer("SCREEN").addRows(rowsResponse);
					}
					totalResponseOperation.getContainer("SCREEN").setFields(
							responseOperation.getContainer("SCREEN").getFields());
				}
				
				if (moreRows) {
					totalResponseOperation.setRequestCode("PAGEDOWN");
					totalResponseOperation.setThread(responseOperation.getThread());
					
					if (masterChildObject instanceof MdObject && !PreferenceHelper.isPreferenceOn("alwaysLoadAllObjects")) {
						moreRows = false;
						masterChildObject.setMoreObjectsOnServer(true);
					}
				}
			} else {
				totalResponseOperation = responseOperation;
			}
		} while (moreRows);
		
		return totalResponseOperation;
	}

	private static Operation createRequestOperation1(IModel parentObject, IModel viewObject, 
			IModel masterChildObject, String actionToUse, String functionToUse, String requestcodeToUse, 
			String threadToUse, boolean useChildListFunction) throws IllegalAccessException, InstantiationException {
		// 1.create request operation
		Operation requestOperation = new Operation();

		// fill GLOBAL container
		Container globalContainer = new Container("GLOBAL");
		globalContainer.add(FIELD_LANGID);
		if (actionToUse != null) {
			globalContainer.addField("ACTION", actionToUse);
		}
		globalContainer.addField("FUNCTION", functionToUse);
		if (requestcodeToUse != null) {
			globalContainer.addField("REQUESTCODE", requestcodeToUse);
		}
		if (threadToUse != null) {
			globalContainer.addField("THREAD", threadToUse);
		}
		requestOperation.add(globalContainer);
	
		// fill KEYLIST container
		Container keyContainer = new Container("KEYLIST");
		List<Key> keys;
		keys = masterChildObject.getKeys(parentObject, functionToUse);
		keyContainer.add(keys);
		requestOperation.add(keyContainer);

		// handle screen container for refresh
		if (viewObject != null && requestcodeToUse != null && requestcodeToUse.equals("REFRESH")) {
			Container screenContainer = new Container("SCREEN");
			Collection<Field> fields = viewObject.getFieldCollection();
			for (Field field : fields) {
				screenContainer.addField(field.getId(), field.getValue());
			}
			requestOperation.add(screenContainer);
		}

		return requestOperation;
	}

	/**
	 * getNextChildren
	 * 
	 * @param treeViewer
	 * @param selectedObject
	 * @param listViewId
	 * @param loadAll
	 * @param monitor
	 */
	public static void getNextChildren(MdTreeViewer treeViewer, ITreeObject selectedObject, String listViewId, 
			boolean loadAll, IProgressMonitor monitor) {
		
		// Continues a partly loaded list under the parent of selectedObject, using the request
		// stored on selectedObject and appending to the parent's earlier response.
		if (monitor != null) {
			monitor.subTask("Load data from server - load in progress - please wait");
			monitor.worked(1);
		}

		try {
			ITreeObject parentObject = selectedObject.getParent();
			Operation parentResponseOperation = parentObject.getResponseOperation();
			// The parent's more flag is reset, so only this request's paging decides whether
			// another "more" node is added.
			parentObject.setMoreObjectsOnServer(false);
			Operation requestOperation = selectedObject.getNextRequestOperation();
			// masterChildObject is null, so doMiddlewareRequest1 updates the parent's flag and
			// checks the parent's child object for the MdObject cut-off.
			parentResponseOperation = doMiddlewareRequest1(requestOperation, parentResponseOperation, parentObject, null, loadAll, monitor, "nextChildrenForParent");
			if (monitor != null) {
				monitor.subTask("Load list - load in progress - please wait");
				monitor.worked(1);
			}
			
			if (parentResponseOperation != null) {
				populateParentWithChildren(treeViewer, requestOperation, parentResponseOperation, selectedObject, parentObject, loadAll, listViewId, monitor);
			} else {
				parentObject.add(selectedObject);
			}
		} catch (Exception e) {
			MdLog.logError(e);
		}
	}

	private static void populateParentWithChildren(MdTreeViewer treeViewer, Operation requestOperation, 
			Operation parentResponseOperation, ITreeObject selectedObject, ITreeObject parentObject, 
			boolean loadAll, String listViewId, IProgressMonitor monitor) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
		Container screenContainer;
		if (parentResponseOperation.getContainer("SCREEN") != null) {
			String thread = parentResponseOperation.getThread();
			screenContainer = parentResponseOperation.getContainer("SCREEN");
			SortedGridObjects sortedGridObjects = null;

			List<Row> rows = screenContainer.getRows();
			if (rows != null && !rows.isEmpty()) {
				// The target class and function come from selectedObject's TARGET_CLASS_NAME and
				// FUNCTION fields; an unknown class name throws ClassNotFoundException, which
				// getNextChildren logs.
				Class<?> targetClass = Class.forName(selectedObject.getFieldValue("TARGET_CLASS_NAME"));
				for (Row row : rows) { // all children with same level
					ITreeObject childObject = MdUtil.createTempObject(row, targetClass);
					
					sortedGridObjects = MdUtil.getSortedObjects(null, screenContainer, selectedObject.getFieldValue("FUNCTION"),
							targetClass, (IModel) parentObject.getChildObject(), childObject, false);
					
					childObject.setExpanded(row.isExpand());
					childObject.setExpandModel(selectedObject.getExpandModel());
					childObject.setFields(row.getSortedItemsMapAsFields(sortedGridObjects));
					childObject.setRequestCodes(selectedObject.getRequestCodes());
					childObject.setSessionId(selectedObject.getSessionId());
					childObject.setThread(thread);
					ContextMenuHelper.setDisabledActionIds(listViewId, childObject);
					parentObject.add(childObject);
					// Expanded children load their own children at once, with loadAll passed as
					// expandAll, and the viewer is then updated through syncExec, so this call
					// waits for the UI thread.
					if (childObject.isExpanded()) {
						handleExpand(childObject, loadAll, listViewId, monitor);
						
						ITreeObject treeObjectToExpand = childObject;
						Display.getDefault().syncExec(new ListDataControllerNewClosure4(treeViewer, treeObjectToExpand));
					} else if (childObject.isFieldValue("SUBOBJ")) {
						childObject.add(new PendingObject()); // temporary pending node for the expand icon
					}
				}

				// When the server still holds rows, a new "more" node is built from the same
				// request and appended after the new children.
				if (parentObject.hasMoreObjectsOnServer()) {
					ITreeObject expandOrMoreNodeObject = MdUtil.createTempObject(null, targetClass);
					MdUtil.populate(expandOrMoreNodeObject, requestOperation, selectedObject.getFieldValue("FUNCTION"), targetClass, selectedObject.getExpandModel(), selectedObject);
					parentObject.add(expandOrMoreNodeObject);
				}
			}
		}
	}
}
