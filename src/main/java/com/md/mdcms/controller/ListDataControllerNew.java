/*
 * Loads list and tree data from the middleware server into model objects for list views and
 * tree-table views. Each load builds an Operation with a GLOBAL container (language id, function,
 * and optional action, request code and thread) plus a KEYLIST or SCREEN container. It sends the
 * Operation through ConnectionController or the inherited doMiddlewareCall, asks for more pages
 * with the PAGEDOWN request code while the server reports more rows, and merges each page's rows
 * into the first response's SCREEN container. Every row then becomes a model object via
 * MdUtil.getSortedObjects and Row.getSortedItemsMapAsFields, receives the list's request codes,
 * session id and thread, and is added to a flat list (loadBasicList) or to a tree node. Tree
 * loading starts in getInitialTreeLoad, opens nodes through expand, handleExpand and getChildData,
 * and continues through getNextChildren when a trailing "more" object was appended because the
 * server still held rows.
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
 * Holds only static methods and one static logger, so no state is kept between calls.
 * FIELD_LANGID, FIELD_ASSIST, doMiddlewareCall and handleFilterRequest are used unqualified and
 * come from DataController or its supertypes.
 */
public class ListDataControllerNew extends DataController {
	

	/**
	 * Used only by getInitialTreeLoad; the other methods report errors through MdLog.logError
	 * without a logger argument.
	 */
	public static Logger LOG = LogManager.getLogger(ListDataControllerNew.class);

	/**
	 * Shortest form: no view object, action, request code, thread, function override or monitor,
	 * no new keys and no list view id, so rows get no context-menu id and the request carries a
	 * KEYLIST container.
	 */
	public static IModel loadBasicList(IModel triggerObject, 
			Class<?> targetClass) {
		return loadBasicList(triggerObject, null, targetClass, null, null, null, null, false, null, false, null);		
	}
	
	/**
	 * Same as the two-argument form, but passes listViewId on so ContextMenuHelper can set the
	 * disabled action ids of each row for that view.
	 */
	public static IModel loadBasicList(IModel triggerObject, 
			Class<?> targetClass, String listViewId) {
		return loadBasicList(triggerObject, null, targetClass, null, null, null, null, false, null, false, listViewId);		
	}

	/**
	 * Creates an instance of targetClass as the list model, fills its fields, headers and row list
	 * from one server response, and returns it. Instances are made with Class.newInstance, so
	 * targetClass needs an accessible no-argument constructor. Only InstantiationException and
	 * IllegalAccessException are caught and logged. In that case the method returns null (if the
	 * list object itself could not be made) or a partly filled list. Any other exception, such as
	 * a NumberFormatException from the custom-field branch, reaches the caller.
	 */
	public static IModel loadBasicList(IModel triggerObject, IModel viewObject, Class<?> targetClass, 
			String action, String requestCodeToUse, String threadToUse, String functionToUse,
			boolean maintainAction, IProgressMonitor monitor, boolean withNewKeys, String listViewId) {

		// The monitor is optional; every monitor call in this method sits behind a null check, and
		// the monitor also decides below whether the row count is capped.
		if (monitor != null) {
			monitor.subTask("Load data from server - load in progress - please wait");
			monitor.worked(1);
		}
		
		long start = System.currentTimeMillis();
		SortedGridObjects sortedGridObjects;
		Map<String, Field> fieldsForEachRowModel = null;

		// Rows get this caller-supplied thread, while the list object gets the thread from the
		// response, so the two can differ and the rows' thread is null when no thread was passed.
		String thread = threadToUse;
		IModel listObject = null;
		try {
			listObject = (IModel) targetClass.newInstance();
			
			// The target class supplies its default list function; functionToUse overrides it, and
			// the chosen value is used both in the request and as the key for reading the
			// response's field map.
			String function = listObject.getLIST_FUNCTION();
			if (functionToUse != null) {
				function = functionToUse;
			}

			Operation inOperation = new Operation();
			Container container = new Container("GLOBAL");
			container.add(FIELD_LANGID);
			// Optional GLOBAL entries are written only when given, so a null action, thread or
			// request code leaves that field out of the request entirely instead of sending it
			// empty.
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

			
			// A REFRESH with a view object resends the view's current field values in a SCREEN
			// container instead of a KEYLIST, so the server gets no keys on a refresh; any other
			// request sends the keys that the list class derives from the trigger object.
			if (requestCodeToUse != null && requestCodeToUse.equals("REFRESH") && viewObject != null) {
				container = new Container("SCREEN");
				Collection<Field> fields = viewObject.getFieldCollection();
				for (Field field : fields) {
					container.addField(field.getId(), field.getValue());
				}
				inOperation.add(container);
			}
			else {
				container = new Container("KEYLIST");
				container.add(listObject.getKeys(triggerObject, function));
				// With withNewKeys the new keys are added to the same KEYLIST container, after the
				// normal keys.
				if (withNewKeys) {
					container.add(listObject.getNewKeys(triggerObject, function));
				}
				inOperation.add(container);
			}
			
			// maintainAction and the monitor are passed through to the inherited doMiddlewareCall;
			// the returned Operation is used as the complete response from here on.
			Operation totalOperation = doMiddlewareCall(triggerObject, inOperation, maintainAction, monitor);
			if (monitor != null) {
				monitor.subTask("Load data in view and open - open view in progress - please wait");
				monitor.worked(1);				
			}
			
			// The list keeps the whole response together with its thread, trigger, session and
			// object store, so later calls on this list can reuse them.
			listObject.setResponseOperation(totalOperation);
			listObject.setThread(totalOperation.getThread());
			listObject.setTriggerObject(triggerObject);
			listObject.setSessionId(triggerObject.getSessionId());
			listObject.setObjectStore(triggerObject.getObjectStore());
			
			
			
			
			// Without a SCREEN container the list object is returned holding only the response,
			// thread, trigger, session and store set above, with no fields, headers or rows.
			if (totalOperation.getContainer("SCREEN") != null) {
				Container screenContainer = totalOperation.getContainer("SCREEN");
				listObject.setFields(screenContainer.getFieldMap(function));
				listObject.setRequestCodes(totalOperation
						.getRequestCodes());
				
				// The final true argument builds the header set for the whole list; inside the row
				// loop the same call is repeated with false for each row.
				sortedGridObjects = MdUtil.getSortedObjects(null, screenContainer,
						function, targetClass, listObject, null, true);
				
				// For BoundILEObject lists where the CONFIRM action is not allowed, the selection
				// columns named in BoundILEObject.selectFieldList are removed before the headers
				// are stored, so those columns are not shown.
				if (targetClass.equals(BoundILEObject.class)) {
					if (!listObject.isAllowedTo("CONFIRM")) {
						sortedGridObjects.removeHeaders(BoundILEObject.selectFieldList);
						listObject.setHeaders(sortedGridObjects.getSortedHeaders());
					}
					else {
						listObject.setHeaders(sortedGridObjects.getSortedHeaders());
					}
				}
				else {
					listObject.setHeaders(sortedGridObjects.getSortedHeaders());
				}
				// A fresh empty list is set here, so the select-all row added in the branches
				// below is always element 0 and the data rows follow it.
				listObject.setList(new Vector<>());



				List<Row> rows = screenContainer.getRows();
				// With no rows the list stays empty, no select-all row is added, and only the
				// RequestRelatedObject header correction further down still runs.
				if (rows != null && !rows.isEmpty()) {
					IModel tempModelObject;
					
					// The cap is read from the plugin's preference store on every call, but it is
					// applied only when a monitor is present, as the check at the end of the row
					// loop shows.
					final int initialFramesize = MdPlugin.getDefault().getPreferenceStore().getInt("initialFramesize");

					// fieldsForEachRowModel collects list-level values that are copied into every
					// row; here it holds copies of the list's MDAGP and MDLVL fields, keeping
					// their label, value, type and length and setting both string flags to
					// "false".
					if (targetClass.equals(RFPValidityCheck.class)) {
						fieldsForEachRowModel = new LinkedHashMap<>();
						Field mdagpField = listObject.getFieldsField("MDAGP");
						Field mdlvlField = listObject.getFieldsField("MDLVL");
						fieldsForEachRowModel.put("MDAGP", new Field("MDAGP", mdagpField.getLabel(), mdagpField.getValue(), 
								"false", "false", mdagpField.getType(), mdagpField.getLength()));
						fieldsForEachRowModel.put("MDLVL", new Field("MDLVL", mdlvlField.getLabel(), mdlvlField.getValue(), 
								"false", "false", mdlvlField.getType(), mdlvlField.getLength()));

					}

					else if (targetClass.equals(RequestRelatedObject.class)) {
						// An extra instance of the target class becomes the select-all row: it
						// gets one field per id in the class's allSelectFieldList, each with value
						// "all", type "B", length 1 and the tooltip "select all".
						IModel tempModelObject1 = (IModel) targetClass.newInstance();
						
						for (String allSelectField : RequestRelatedObject.allSelectFieldList) {
							Field field = new Field(allSelectField, "all", "false", "true", "true", "B", 1);
							field.setTooltip("select all");
							tempModelObject1.putField(field);
						}
						

						listObject.getList().add(tempModelObject1);	
						
						// The select-all row is added before this map is built, so it does not
						// receive MDAGP and MDLVL; only the data rows in the loop below do.
						fieldsForEachRowModel = new LinkedHashMap<>();
						Field mdagpField = listObject.getFieldsField("MDAGP");
						Field mdlvlField = listObject.getFieldsField("MDLVL");
						fieldsForEachRowModel.put("MDAGP", new Field("MDAGP", mdagpField.getLabel(), mdagpField.getValue(), 
								"false", "false", mdagpField.getType(), mdagpField.getLength()));
						fieldsForEachRowModel.put("MDLVL", new Field("MDLVL", mdlvlField.getLabel(), mdlvlField.getValue(), 
								"false", "false", mdlvlField.getType(), mdlvlField.getLength()));

					}
					else if (targetClass.equals(CopyRFPObject.class)) {
						IModel tempModelObject1 = (IModel) targetClass.newInstance();
						
						for (String allSelectField : CopyRFPObject.allSelectFieldList) {
							Field field = new Field(allSelectField, "all", "false", "true", "true", "B", 1);
							field.setTooltip("select all");
							tempModelObject1.putField(field);
						}
						

						listObject.getList().add(tempModelObject1);	
						
						fieldsForEachRowModel = new LinkedHashMap<>();
						Field mdagpField = listObject.getFieldsField("MDAGP");
						Field mdlvlField = listObject.getFieldsField("MDLVL");
						fieldsForEachRowModel.put("MDAGP", new Field("MDAGP", mdagpField.getLabel(), mdagpField.getValue(), 
								"false", "false", mdagpField.getType(), mdagpField.getLength()));
						fieldsForEachRowModel.put("MDLVL", new Field("MDLVL", mdlvlField.getLabel(), mdlvlField.getValue(), 
								"false", "false", mdlvlField.getType(), mdlvlField.getLength()));

					}
					else if (targetClass.equals(RequestLinkedObject.class)) {
						IModel tempModelObject1 = (IModel) targetClass.newInstance();
						
						for (String allSelectField : RequestLinkedObject.allSelectFieldList) {
							Field field = new Field(allSelectField, "all", "false", "true", "true", "B", 1);
							field.setTooltip("select all");
							tempModelObject1.putField(field);
						}
						

						listObject.getList().add(tempModelObject1);	
						
						fieldsForEachRowModel = new LinkedHashMap<>();
						Field mdagpField = listObject.getFieldsField("MDAGP");
						Field mdlvlField = listObject.getFieldsField("MDLVL");
						fieldsForEachRowModel.put("MDAGP", new Field("MDAGP", mdagpField.getLabel(), mdagpField.getValue(), 
								"false", "false", mdagpField.getType(), mdagpField.getLength()));
						fieldsForEachRowModel.put("MDLVL", new Field("MDLVL", mdlvlField.getLabel(), mdlvlField.getValue(), 
								"false", "false", mdlvlField.getType(), mdlvlField.getLength()));

					}

					else if (targetClass.equals(SourceListingForImport.class)) {
						// SourceListingForImport has a single select-all column,
						// SourceListingForImport.ALLIMPORT, instead of a list of them.
						IModel tempModelObject1 = (IModel) targetClass.newInstance();
						
						Field field = new Field(SourceListingForImport.ALLIMPORT, "all", "false", "true", "true", "B", 1);
						field.setTooltip("select all");
						tempModelObject1.putField(field);
						

						listObject.getList().add(tempModelObject1);	
						
						fieldsForEachRowModel = new LinkedHashMap<>();
						Field mdagpField = listObject.getFieldsField("MDAGP");
						Field mdlvlField = listObject.getFieldsField("MDLVL");
						fieldsForEachRowModel.put("MDAGP", new Field("MDAGP", mdagpField.getLabel(), mdagpField.getValue(), 
								"false", "false", mdagpField.getType(), mdagpField.getLength()));
						fieldsForEachRowModel.put("MDLVL", new Field("MDLVL", mdlvlField.getLabel(), mdlvlField.getValue(), 
								"false", "false", mdlvlField.getType(), mdlvlField.getLength()));

					}

					else if (targetClass.equals(VersionConflictStatus.class)) {
						// VersionConflictStatus gets a select-all row with the ALLRECSEL column
						// only when the response's action is "CONF", and it gets no per-row
						// fields, so its rows are not changed in the second branch chain.
						if (totalOperation.getAction().equals("CONF")) {
							IModel tempModelObject1 = (IModel) targetClass.newInstance();
							
							Field field = new Field("ALLRECSEL", "all", "false", "true", "true", "B", 1);
							field.setTooltip("select all");
							tempModelObject1.putField(field);
							

							listObject.getList().add(tempModelObject1);	
						}

					}

					else if (targetClass.equals(BoundILEObject.class)) {
						// The select-all row is added only when CONFIRM is allowed, but MDAGP and
						// MDLVL are copied to the rows either way.
						if (listObject.isAllowedTo("CONFIRM")) {
							IModel tempModelObject1 = (IModel) targetClass.newInstance();
							
							for (String allSelectField : BoundILEObject.allSelectFieldList) {
								Field field = new Field(allSelectField, "all", "false", "true", "true", "B", 1);
								field.setTooltip("select all");
								tempModelObject1.putField(field);
							}
							

							listObject.getList().add(tempModelObject1);	
						}
						
						fieldsForEachRowModel = new LinkedHashMap<>();
						Field mdagpField = listObject.getFieldsField("MDAGP");
						Field mdlvlField = listObject.getFieldsField("MDLVL");
						fieldsForEachRowModel.put("MDAGP", new Field("MDAGP", mdagpField.getLabel(), mdagpField.getValue(), 
								"false", "false", mdagpField.getType(), mdagpField.getLength()));
						fieldsForEachRowModel.put("MDLVL", new Field("MDLVL", mdlvlField.getLabel(), mdlvlField.getValue(), 
								"false", "false", mdlvlField.getType(), mdlvlField.getLength()));
					}
					else if (targetClass.equals(DistributionQueueSend.class)) {
						IModel tempModelObject1 = (IModel) targetClass.newInstance();
						
						for (String allSelectField : DistributionQueueSend.allSelectFieldList) {
							Field field = new Field(allSelectField, "all", "false", "true", "true", "B", 1);
							field.setTooltip("select all");
							tempModelObject1.putField(field);
						}
						

						listObject.getList().add(tempModelObject1);	
						
						fieldsForEachRowModel = new LinkedHashMap<>();
						// Unlike the branches above, DistributionQueueSend copies MDAGP and MDRFP
						// from the trigger object rather than from the list's own screen fields.
						Field mdagpField = triggerObject.getFieldsField("MDAGP");
						Field mdrfpField = triggerObject.getFieldsField("MDRFP");
						fieldsForEachRowModel.put("MDAGP", new Field("MDAGP", mdagpField.getLabel(), mdagpField.getValue(), 
								"false", "false", mdagpField.getType(), mdagpField.getLength()));
						fieldsForEachRowModel.put("MDRFP", new Field("MDRFP", mdrfpField.getLabel(), mdrfpField.getValue(), 
								"false", "false", mdrfpField.getType(), mdrfpField.getLength()));

					}
					else if (targetClass.equals(RFPAcceptanceTestStatus.class)) {
						IModel tempModelObject1 = (IModel) targetClass.newInstance();
						
						
						for (String allSelectField : RFPAcceptanceTestStatus.allSelectFieldList) {
							Field field = new Field(allSelectField, "all", "false", "true", "true", "B", 1);
							field.setTooltip("select all");
							tempModelObject1.putField(field);
						}
						

						listObject.getList().add(tempModelObject1);	
						
						fieldsForEachRowModel = new LinkedHashMap<>();
						Field mdagpField = triggerObject.getFieldsField("MDAGP");
						Field mdrfpField = triggerObject.getFieldsField("MDRFP");
						fieldsForEachRowModel.put("MDAGP", new Field("MDAGP", mdagpField.getLabel(), mdagpField.getValue(), 
								"false", "false", mdagpField.getType(), mdagpField.getLength()));
						fieldsForEachRowModel.put("MDRFP", new Field("MDRFP", mdrfpField.getLabel(), mdrfpField.getValue(), 
								"false", "false", mdrfpField.getType(), mdrfpField.getLength()));

					}
					else if (targetClass.equals(ObjectSelectionForRollback.class)) {
						IModel tempModelObject1 = (IModel) targetClass.newInstance();
						
						for (String allSelectField : ObjectSelectionForRollback.allSelectFieldList) {
							Field field = new Field(allSelectField, "all", "false", "true", "true", "B", 1);
							field.setTooltip("select all");
							tempModelObject1.putField(field);
						}
						

						listObject.getList().add(tempModelObject1);	
						
						fieldsForEachRowModel = new LinkedHashMap<>();
						Field mdagpField = listObject.getFieldsField("MDAGP");
						Field mdlvlField = listObject.getFieldsField("MDLVL");
						fieldsForEachRowModel.put("MDAGP", new Field("MDAGP", mdagpField.getLabel(), mdagpField.getValue(), 
								"false", "false", mdagpField.getType(), mdagpField.getLength()));
						fieldsForEachRowModel.put("MDLVL", new Field("MDLVL", mdlvlField.getLabel(), mdlvlField.getValue(), 
								"false", "false", mdlvlField.getType(), mdlvlField.getLength()));
					}
					else if (targetClass.equals(CustomFieldsInProjectType.class)) {
						// For both custom-field list types everything, including the per-row map,
						// depends on CONFIRM being allowed; otherwise fieldsForEachRowModel stays
						// null, which is why their row branches below check for null.
						if (listObject.isAllowedTo("CONFIRM")) {
							IModel tempModel1 = (IModel) targetClass.newInstance();
							
							for (String allSelectField : CustomFieldsInProjectType.allSelectFieldList) {
								Field field = new Field(allSelectField, "all", "false", "true", "true", "B", 1);
								field.setTooltip("select all");
								tempModel1.putField(field);
							}
							

							listObject.getList().add(tempModel1);	
							
							// Each row gets a copy of the list's project type field MDPRJT.
							fieldsForEachRowModel = new LinkedHashMap<>();
							Field field1 = listObject.getFieldsField("MDPRJT");
							fieldsForEachRowModel.put("MDPRJT", new Field("MDPRJT", field1.getLabel(), field1.getValue(), 
									"false", "false", field1.getType(), field1.getLength()));
						}
					}
					else if (targetClass.equals(CustomFieldsInTaskType.class)) {
						if (listObject.isAllowedTo("CONFIRM")) {
							IModel tempModel1 = (IModel) targetClass.newInstance();
							
							for (String allSelectField : CustomFieldsInProjectType.allSelectFieldList) {
								Field field = new Field(allSelectField, "all", "false", "true", "true", "B", 1);
								field.setTooltip("select all");
								tempModel1.putField(field);
							}
							

							listObject.getList().add(tempModel1);	
							
							fieldsForEachRowModel = new LinkedHashMap<>();
							Field field1 = listObject.getFieldsField("MDTSKT");
							fieldsForEachRowModel.put("MDTSKT", new Field("MDTSKT", field1.getLabel(), field1.getValue(), 
									"false", "false", field1.getType(), field1.getLength()));
						}

					}
					else if ((targetClass.equals(ProjectTypesUsingCustomField.class)) || (targetClass.equals(TaskTypesUsingCustomField.class))) {
						// setFirstAllRow(true) is called only for the lists that carry a
						// select-all row in this branch and the StatusTransitionSelection branch;
						// the other branches add such a row without setting this flag.
						if (listObject.isAllowedTo("CONFIRM")) {
							IModel tempModel1 = (IModel) targetClass.newInstance();
							
							for (String allSelectField : ProjectTypesUsingCustomField.allSelectFieldList) {
								Field field = new Field(allSelectField, "all", "false", "true", "true", "B", 1);
								field.setTooltip("select all");
								tempModel1.putField(field);
							}
							

							listObject.getList().add(tempModel1);	
							listObject.setFirstAllRow(true);
						}
						
						fieldsForEachRowModel = new LinkedHashMap<>();
						// Unlike the other custom-field branches, this map is filled whether or
						// not CONFIRM is allowed, so the row branch below can use it without a
						// null check.
						Field field1 = listObject.getFieldsField("MDFLDN");
						fieldsForEachRowModel.put("MDFLDN", new Field("MDFLDN", field1.getLabel(), field1.getValue(), 
								"false", "false", field1.getType(), field1.getLength()));
						
						// empty placeholder field added to every row
						Field field2 = new Field("MDFLDV3", "", false);
						fieldsForEachRowModel.put("MDFLDV3", field2);
					}
					else if (targetClass.equals(StatusTransitionSelection.class)) {
						if (listObject.isAllowedTo("CONFIRM")) {
							IModel tempModel1 = (IModel) targetClass.newInstance();
							
							for (String allSelectField : StatusTransitionSelection.allSelectFieldList) {
								Field field = new Field(allSelectField, "all", "false", "true", "true", "B", 1);
								field.setTooltip("select all");
								tempModel1.putField(field);
							}
							

							listObject.getList().add(tempModel1);	
							listObject.setFirstAllRow(true);
						}
					}


					// counter starts at 1 and goes up after each row is added. For example, with
					// initialFramesize 100 the 100th row raises it to 101, the check 101 > 100
					// ends the loop, and the list holds 100 data rows plus any select-all row.
					int counter = 1;

					for (Row row : rows) {
						tempModelObject = (IModel) targetClass.newInstance();

						// Recomputed for every row with the false flag, using the same screen
						// container and list object as the header call above.
						sortedGridObjects = MdUtil.getSortedObjects(null, screenContainer, function,
								targetClass, listObject, null, false);

						if (targetClass.equals(BoundILEObject.class)) {
							// BoundILEObject rows are built from the sorted item descriptions and
							// the headers, so the selection columns removed from the headers above
							// are also left out of the rows.
							tempModelObject.setFields(row.getSortedItemsMapAsFields(sortedGridObjects.getSortedItemDescriptions(), sortedGridObjects.getSortedHeaders()));
						}
						else if (targetClass.equals(RFPAcceptanceTestStatus.class)) {
							// For these two classes an extra column id (ROWSEL or SELROW) is
							// passed along with the sorted grid objects when the row's fields are
							// built.
							tempModelObject.setFields(row.getSortedItemsMapAsFields(sortedGridObjects, Arrays.asList("ROWSEL")));
						}
						else if (targetClass.equals(ObjectSelectionForRollback.class)) {
							tempModelObject.setFields(row.getSortedItemsMapAsFields(sortedGridObjects, Arrays.asList("SELROW")));
						}
						else {
							tempModelObject.setFields(row.getSortedItemsMapAsFields(sortedGridObjects));
						}
						tempModelObject.setRequestCodes(listObject
								.getRequestCodes());
						tempModelObject.setSessionId(triggerObject.getSessionId());
						tempModelObject.setThread(thread);
						// The per-row values are added with putAll after the row's own fields are
						// set, so a row field with the same id (for example MDAGP) is overwritten
						// by the list-level value.
						if (targetClass.equals(RFPValidityCheck.class)) {
							tempModelObject.getFields().putAll(fieldsForEachRowModel);
						}
						else if (targetClass.equals(RequestRelatedObject.class)) {
							tempModelObject.getFields().putAll(fieldsForEachRowModel);
						}
						else if (targetClass.equals(CopyRFPObject.class)) {
							tempModelObject.getFields().putAll(fieldsForEachRowModel);
						}
						else if (targetClass.equals(BoundILEObject.class)) {
							tempModelObject.getFields().putAll(fieldsForEachRowModel);
						}
						 
						else if (targetClass.equals(RequestLinkedObject.class)) {
							tempModelObject.getFields().putAll(fieldsForEachRowModel);
						}
						 
						else if (targetClass.equals(SourceListingForImport.class)) {
							tempModelObject.getFields().putAll(fieldsForEachRowModel);
						}
						 
						else if (targetClass.equals(SourceImportDefinition.class)) {
							// For SourceImportDefinition, a row whose MDBSTS value is "B" gets the
							// view icon on that field; every other value leaves the field without
							// an icon.
							if (tempModelObject.getFieldValue("MDBSTS").equals("B")) {
								tempModelObject.getFieldsField("MDBSTS").setImage("icons/view.gif");
							}
						}
						
						else if (targetClass.equals(DistributionQueueSend.class)) {
							tempModelObject.getFields().putAll(fieldsForEachRowModel);
						}
						
						else if (targetClass.equals(RFPAcceptanceTestStatus.class)) {
							tempModelObject.getFields().putAll(fieldsForEachRowModel);
						}
						
						else if (targetClass.equals(CustomFieldsInProjectType.class)) {
							// only filled when the list may be confirmed
							if (fieldsForEachRowModel != null) {
								tempModelObject.getFields().putAll(fieldsForEachRowModel);
							}
						}
						
						else if (targetClass.equals(CustomFieldsInTaskType.class)) {
							if (fieldsForEachRowModel != null) {
								tempModelObject.getFields().putAll(fieldsForEachRowModel);
							}
						}

						else if ((targetClass.equals(ProjectTypesUsingCustomField.class)) || (targetClass.equals(TaskTypesUsingCustomField.class))) {
							// The MDFLDV value field of each row takes its type, decimals, length
							// and secondary id from the list-level MDFLDT, MDFLDD, MDFLDL and
							// MDFLDN fields and is marked custom. MDFLDD and MDFLDL must parse as
							// integers, or Integer.parseInt throws a NumberFormatException that
							// leaves this method.
							tempModelObject.getFields().putAll(fieldsForEachRowModel);
							Field field = tempModelObject.getFieldsField("MDFLDV");
							field.setType(listObject.getFieldValue("MDFLDT"));
							field.setDecimals(Integer.parseInt(listObject.getFieldValue("MDFLDD")));
							field.setLength(Integer.parseInt(listObject.getFieldValue("MDFLDL")));
							field.setId2(listObject.getFieldValue("MDFLDN"));
							field.setCustom(true);
						}
						
						// Sets the row's disabled context-menu actions for the given view id; this
						// must happen before the row is added to the list.
						ContextMenuHelper.setDisabledActionIds(listViewId, tempModelObject);
						
						listObject.getList().add(tempModelObject);	

						// The cap is applied only with a monitor, and never for
						// CompareRFPWithBranch, SourceListingForImport or CopyRFPObject lists;
						// those always load every row of the response.
						if (monitor != null) {
							counter++;
							if (!(listObject instanceof CompareRFPWithBranch) && !(listObject instanceof SourceListingForImport) 
									&& !(listObject instanceof CopyRFPObject)) {
								if (counter > initialFramesize) {
									break;
								}
							}
						}
					}
				}
			}
			
			
			// Runs after the loop, so it sees the finished list whose element 0 is the select-all
			// row.
			if (targetClass.equals(RequestRelatedObject.class)) {
				correctTableHeader(listObject);
			}
		}catch (InstantiationException e) {
			MdLog.logError(e);
		}
		catch (IllegalAccessException e) {
			MdLog.logError(e);
		}
		
		return listObject;
	}

	/**
	 * Rebuilds the list headers in the field order of the first data row: it keeps only the header
	 * items whose ids appear among that row's fields and blanks the text of a header whose field
	 * cannot be shown. For example, with headers A, B, C and a row with fields C, A, where A is
	 * not visible, the result is C, then A with an empty value. If the list is empty, the headers
	 * end up empty.
	 */
	private static void correctTableHeader(IModel listObject) {
		Map<String, Item> headersNew = new LinkedHashMap<>();
		Map<String, Item> headers = listObject.getHeaders();
		
		List<IModel> list = listObject.getList();
		if (list != null && !list.isEmpty()) {
			// index 0 holds the "select all" row
			IModel firstListObject = list.get(1);
			if (firstListObject != null) {
				Collection<Field> modelObjectFields = firstListObject.getFieldCollection();
				String id;
				for (Field field : modelObjectFields) {
					id = field.getId();
					// A row field with no matching header item is skipped, so headers for ids the
					// row does not carry are dropped.
					Item headerItem = headers.get(id);
					if (headerItem != null) {
						// The header Item object is changed in place, so the blanked value also
						// shows in the original header map that was read above.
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
	 * Convenience form that uses triggerObject as the parent and passes no view object, action,
	 * request code, thread or selected path.
	 */
	public static ITreeObject getInitialTreeLoad(IModel triggerObject, Class<?> targetClass, 
			boolean useChildListFunction, IProgressMonitor monitor, String listViewId, boolean isRowRefresh) {
		return getInitialTreeLoad(triggerObject, null, targetClass, null, null, null, useChildListFunction, monitor, listViewId, null, isRowRefresh);		
	}

	/**
	 * Loads the first level of a tree-table view: it builds the request, pages through the
	 * response until the frame size is reached, and turns the rows into children of a new instance
	 * of targetClass, which it returns. Every exception is logged and null is returned, so callers
	 * must check for null.
	 */
	public static ITreeObject getInitialTreeLoad(IModel parentObject, IModel viewObject, Class<?> targetClass, 
			String actionToUse, String requestCodeToUse, String threadToUse, 
			boolean useChildListFunction, IProgressMonitor monitor, String listViewId, String selectedPath, boolean isRowRefresh) {
		try {
			// The frame size is 100 unless a monitor is present, in which case the
			// initialFramesize preference is read with 100 as its default.
			int initialFramesize = 100;
			
			if (monitor != null) {
				initialFramesize = PreferenceHelper.getIntPreference("initialFramesize", initialFramesize);
				monitor.subTask("Load data from server - load in progress - initial framesize: " + initialFramesize + " - please wait");
				monitor.worked(1);
			}
			
			ITreeObject masterChildObject = (ITreeObject) targetClass.newInstance();
			
			// useChildListFunction chooses the class's child list function instead of its list
			// function; the chosen function is used in the request and in every later
			// getSortedObjects call.
			String function = masterChildObject.getLIST_FUNCTION();
			if (useChildListFunction) {
				function = masterChildObject.getCHILD_LIST_FUNCTION();
			}
			
			// Action, request code and thread are passed as null here, so the request carries only
			// the language id, the function and the keys, and no SCREEN container is added.
			Operation requestOperation = createRequestOperation1(parentObject, viewObject, masterChildObject, null, function, null, null, useChildListFunction);
			
			String[] selectedPathSplits = null;
			
			if (selectedPath != null) {
				// A path such as "a/b/c" becomes ["a", "b", "c"]. The first element is used to
				// find the top-level IFS row, and the rest are passed to handleExpand one level at
				// a time.
				selectedPathSplits = selectedPath.split("/");
			}
			
			// Pages until the frame size is reached, or longer when an IFS path still has to be
			// found; it also records on masterChildObject whether the server holds more rows.
			Operation responseOperation = doMiddlewareRequest3(requestOperation, parentObject, masterChildObject, selectedPathSplits, initialFramesize, monitor);
			
			if (monitor != null) {
				monitor.subTask("Load list view in progress - please wait");
				monitor.worked(1);				
			}
			
			// Returns masterChildObject again with the response's rows added as its children.
			masterChildObject = populateListObject1(parentObject, viewObject, masterChildObject,
					targetClass, responseOperation, function, selectedPathSplits, listViewId, initialFramesize, isRowRefresh, monitor);
			
			return masterChildObject;
			

			
		}catch (Exception e) {
			MdLog.logError(LOG, e);
		}
		return null;
	}


	/**
	 * Copies response metadata onto the master object, then turns each row into a child: fields
	 * from the row and the temporary object are merged, list-level fields are added, and expanded
	 * rows get their children loaded right away unless isRowRefresh is set. Loading stops early
	 * when the monitor is canceled.
	 */
	private static ITreeObject populateListObject1(IModel parentObject, IModel viewObject, ITreeObject masterChildObject, 
			Class<?> targetClass, Operation responseOperation, 
			String function, String[] selectedPathSplits, String listViewId, int initialFramesize, boolean isRowRefresh,
			IProgressMonitor monitor) throws IllegalAccessException, InstantiationException {
		Map<String, Field> fieldsForEachRowModel;
		// The response's thread is read once here and given to every child.
		String thread = responseOperation.getThread();		
		masterChildObject.setWorkingOperation(responseOperation);
		
		masterChildObject.setResponseOperation(responseOperation);
		masterChildObject.setThread(responseOperation.getThread());
		masterChildObject.setTriggerObject(parentObject);
		masterChildObject.setSessionId(parentObject.getSessionId());
		
		if (responseOperation.getContainer("SCREEN") != null) {
			Container screenContainer = responseOperation.getContainer("SCREEN");
			// The sort field, column index, sort direction and headers from getSortedObjects are
			// stored on the master object, so the view can restore the server's sort order.
			masterChildObject.setFields(screenContainer.getFieldMap(function));
			masterChildObject.setRequestCodes(responseOperation.getRequestCodes());
			
			SortedGridObjects sortedGridObjects = MdUtil.getSortedObjects(null, screenContainer,
					function, targetClass, masterChildObject, null, true);
			masterChildObject.setSortedFieldName(sortedGridObjects.getSortedFieldName());
			masterChildObject.setSortedColumnIndex(sortedGridObjects.getSortedColumnIndex());
			masterChildObject.setAscendingSort(sortedGridObjects.isAscendingSort());
			masterChildObject.setHeaders(sortedGridObjects.getSortedHeaders());

			// Supplied by the master object's class and may be null; when present, its fields are
			// copied into every child after the row and special handling.
			fieldsForEachRowModel = masterChildObject.getFieldsForEachRowModel();

			ExpandModel expandModel = masterChildObject.getExpandModel();
			
			List<Row> rows = screenContainer.getRows();
			if (monitor != null) {
				monitor.subTask("Load list - load in progress - please wait");
				monitor.worked(1);				
			}
			
			// expandAll is never set to true in this method, so each child's expanded state comes
			// from its row.
			boolean expandAll = false;
			int counter = 1;
			if (rows != null && !rows.isEmpty()) {
				ITreeObject childObject = null;
				for (Row row : rows) {

						// createTempObject builds the child from the row; fields it already set
						// are saved below and put back after the row's fields replace the map.
						childObject = MdUtil.createTempObject(row, targetClass);
						
						sortedGridObjects = MdUtil.getSortedObjects(null, screenContainer,
								function, targetClass, masterChildObject, childObject, false);
						
						if (expandAll) {
							childObject.setExpanded(true);
						}
						else {
							childObject.setExpanded(row.isExpand());
						}
						
						childObject.setExpandModel(expandModel);
						
						Map<String, Field> currentFields = childObject.getFields();
						childObject.setFields(row.getSortedItemsMapAsFields(sortedGridObjects));
						
						// The saved fields are added after the row fields, so for a shared id the
						// value set by createTempObject wins over the row's value.
						if (currentFields != null) {
							childObject.getFields().putAll(currentFields);
						}
						
						childObject.setRequestCodes(masterChildObject
								.getRequestCodes());
						
						childObject.setSessionId(parentObject.getSessionId());
						
						childObject.setThread(thread);
						
						// The special handling may return a different object, so the result is
						// assigned back before the per-row fields and the screen fields are
						// applied.
						childObject = MdUtil.specialListLoadHandlingFunctionality(childObject);

						if (fieldsForEachRowModel != null) {
							childObject.getFields().putAll(fieldsForEachRowModel);
						}
						
						childObject.fillImportantScreenFields(masterChildObject);
						
						// expand the IFS folder that starts the selected path
						if (childObject instanceof IFSFileObject && selectedPathSplits != null && ((IFSFileObject) childObject).isPathName(selectedPathSplits[0])) {
								childObject.setExpanded(true);
						}
						
						// A row refresh leaves children unloaded; otherwise an expanded child that
						// hasChildAndIsExpanded reports true has its children fetched at once.
						if (!isRowRefresh) {
							if (childObject.isExpanded() && childObject.hasChildAndIsExpanded()) {
								if (monitor != null) {
									monitor.subTask("Load expand data from server - load in progress - please wait");
									monitor.worked(1);				
								}
								// The child gets the master's trigger fields and the master as
								// parent before expanding, since the expand request takes its keys
								// from the child.
								childObject.addTriggerObjectFields(masterChildObject);

								childObject.setParent(masterChildObject);

								// IFS nodes follow the selected path from its second element,
								// index 1; other nodes expand through their child class with
								// expandAll false.
								if (childObject instanceof IFSFileObject) {
									handleExpand(childObject, selectedPathSplits, 1, monitor);
								}
								else {
									handleExpand(childObject, expandAll, listViewId, monitor);
								}
								if (monitor != null) {
									monitor.subTask("Load expand of children in progress - load in progress - please wait");
									monitor.worked(1);				
								}
							}
							else if (childObject instanceof IFSFileObject && childObject.isFieldValue("SUBOBJ")) {
								childObject.add(new PendingObject());
							}
						}
							
						ContextMenuHelper.setDisabledActionIds(listViewId, childObject);
						masterChildObject.add(childObject);
						
						// The counter only moves for IFS master objects or when a monitor is
						// present; otherwise the total loaded count stored after the loop stays 0.
						if (masterChildObject instanceof IFSFileObject) {
							counter++;
						}
						else if (monitor != null) {
							counter++;
						}


						// Cancelling stops after the current row has been added, so the rows
						// loaded so far are kept.
						if (monitor != null) {
							if (monitor.isCanceled()) {
								break;
							}
						}
				}
				
				// counter started at 1
				counter--;
				// For example, three rows with a monitor raise the counter from 1 to 4, and 3 is
				// stored.
				masterChildObject.setTotalLoadedObjects(counter);
			}
		}
		return masterChildObject;
	}

	/**
	 * Loads the children of an IFS node with getChildData, then recurses into each child whose
	 * path name equals the next path element. For ["a", "b", "c"] starting at index 1, it loads
	 * a's children, goes into "b", loads b's children, goes into "c" with index 3, loads c's
	 * children and stops because 3 equals the length. Errors are logged and stop the walk at that
	 * level.
	 */
	public static void handleExpand(ITreeObject parentObject, String[] folderNames, int folderCounter, IProgressMonitor monitor) {
		try {
			getChildData(null, parentObject, monitor);
			
			String folderName;
			
			if (folderNames.length > folderCounter) {
				folderName = folderNames[folderCounter];
				if (parentObject.hasChildren()) {
					TreeObject [] objects = parentObject.getChildren();
					for (TreeObject child : objects) {
						// Each child is cast to IFSFileObject, so this walk needs a tree whose
						// children are all IFS file objects.
						if (((IFSFileObject) child).isPathName(folderName)) {
							handleExpand(child, folderNames, folderCounter + 1, monitor);
						}
					}
				}
			}

		}catch (Exception e) {
			MdLog.logError(e);
		}
	}
	
	
	/**
	 * Reloads a node's children from the server and recurses into every child that is expanded, so
	 * a whole expanded subtree is rebuilt. Collapsed children whose SUBOBJ field is set get a
	 * PendingObject instead. Errors are logged and the rest of the subtree is skipped.
	 */
	public static void handleExpand(ITreeObject parentObject, boolean expandAll, String currentViewId,
			IProgressMonitor monitor) {
		
		try {
			Class<?> childHeaderClass;
			childHeaderClass = parentObject.getCHILD_HEADER_CLASS();
			// The child list function is used only when the node's class has no child header
			// class; fillParentWithChildren adds the new children directly to parentObject.
			fillParentWithChildren(parentObject, parentObject.getCHILD_CLASS(), childHeaderClass == null, expandAll, currentViewId, parentObject.getCHILD_CLASS().getSimpleName(), monitor);
			if (monitor != null) {
				if (monitor.isCanceled()) {
					return;
				}
			}
			// Cancelling right after the fetch returns before recursing, so the new children stay
			// but are not expanded further.
			ITreeObject [] children = parentObject.getChildren(); 
			if (children != null && children.length > 0) {
				for (ITreeObject child : children) {
					// Each child's own children are cleared first, so a PendingObject added while
					// the child was being built is not kept next to the reloaded or re-added
					// children.
					child.clearChildren();
					
					if (child.isExpanded()) {
						handleExpand(child, expandAll, currentViewId, monitor);
					}
					else if (child.isFieldValue("SUBOBJ")) {
						child.add(new PendingObject());
					}
				}
			}
		}catch (Exception e) {
			MdLog.logError(e);
		}
		
	}
	
	
	/**
	 * Short form that passes no view object, action, request code or thread; the child class name
	 * argument is not passed on.
	 */
	public static void fillParentWithChildren(ITreeObject parentObject, Class<?> targetClass, boolean useChildListFunction, 
			boolean expandAll, String listViewId, String childObjectClassName, IProgressMonitor monitor) {

		fillParentWithChildren(parentObject, null, targetClass, null, null, null, useChildListFunction, expandAll, listViewId, monitor);
	}
	
	
	
	
	/**
	 * Fetches the children of parentObject for targetClass and adds them to parentObject. Only
	 * InstantiationException and IllegalAccessException are caught and logged; parentObject is
	 * left as it was if the fetch ends that way.
	 */
	public static void fillParentWithChildren(ITreeObject parentObject, IModel viewObject, 
			Class<?> targetClass, String actionToUse, String requestcodeToUse, String threadToUse,
			boolean useChildListFunction, 
			boolean expandAll, String listViewId, IProgressMonitor monitor) {
		
		if (monitor != null) {
			monitor.subTask("Load data from server - load in progress - please wait");
			monitor.worked(1);				
		}
		
		ITreeObject masterChildObject = null;
		try {
			// The new instance stands for the whole child list: it builds the keys and holds the
			// response, and parentObject is set as its parent before the keys are read.
			masterChildObject = (ITreeObject) targetClass.newInstance();
			if (parentObject instanceof ITreeObject) {
				masterChildObject.setParent(parentObject);
			}
			
			String function = masterChildObject.getLIST_FUNCTION();
			if (useChildListFunction) {
				function = masterChildObject.getCHILD_LIST_FUNCTION();
			}
			Operation requestOperation = createRequestOperation1(parentObject, viewObject, masterChildObject, actionToUse, function, requestcodeToUse, threadToUse, useChildListFunction);	
			
			// getAll is false here, so for MdObject children only the first page is loaded unless
			// the alwaysLoadAllObjects preference is on; the rest is reached through the trailing
			// "more" object.
			Operation responseOperation = doMiddlewareRequest1(requestOperation, null, parentObject, masterChildObject, false, monitor, "expand-getChildrenForParent");
			if (monitor != null) {
				monitor.subTask("Load list - load in progress, please wait");
				monitor.worked(1);				
			}
			populateParentWithChildren2(parentObject, masterChildObject,
					requestOperation, responseOperation,
					targetClass, function, listViewId, monitor);
		}catch (InstantiationException e) {
			MdLog.logError(e);
		}
		catch (IllegalAccessException e) {
			MdLog.logError(e);
		}
	}


	/**
	 * Adds one child to parentObject for each row of the response, adds a header object before the
	 * first row when the parent's class defines one, and appends a "more" object when rows remain
	 * on the server. Existing children of parentObject are not cleared here.
	 */
	private static void populateParentWithChildren2(ITreeObject parentObject,
			ITreeObject masterChildObject,
			Operation requestOperation, Operation responseOperation,
			Class<?> targetClass, String function, String listViewId, IProgressMonitor monitor) throws IllegalAccessException, InstantiationException {
		String thread = responseOperation.getThread();		
		
		masterChildObject.setResponseOperation(responseOperation);
		masterChildObject.setThread(responseOperation.getThread());
		masterChildObject.setTriggerObject(parentObject);
		masterChildObject.setSessionId(parentObject.getSessionId());
		
		if (responseOperation.getContainer("SCREEN") != null) {
			Container screenContainer = responseOperation.getContainer("SCREEN");
			masterChildObject.setFields(screenContainer.getFieldMap(function));
			masterChildObject.setRequestCodes(responseOperation.getRequestCodes());
			
			// Here the header set is built with the false flag, unlike the first-level load, and
			// no sort state is copied to the master.
			SortedGridObjects sortedGridObjects = MdUtil.getSortedObjects(null, screenContainer,
					function, targetClass, masterChildObject, null, false);
			masterChildObject.setHeaders(sortedGridObjects.getSortedHeaders());
			
			ExpandModel expandModel = masterChildObject.getExpandModel();
			
			List<Row> rows = screenContainer.getRows();
			
			// counter marks only the first row, so createHeader runs once per fetch, before the
			// first child is added.
			int counter = 0;
			if (rows != null && !rows.isEmpty()) {
				ITreeObject childObject = null;
				for (Row row : rows) {

						childObject = MdUtil.createTempObject(row, targetClass);
						
						sortedGridObjects = MdUtil.getSortedObjects(null, screenContainer,
								function, targetClass, masterChildObject, childObject, false);
						
						childObject.setExpanded(row.isExpand());
						
						childObject.setExpandModel(expandModel);
						
						childObject.setFields(row.getSortedItemsMapAsFields(sortedGridObjects));
						
						childObject.setRequestCodes(masterChildObject
								.getRequestCodes());
						
						childObject.setSessionId(parentObject.getSessionId());
						
						childObject.setThread(thread);
						
						ContextMenuHelper.setDisabledActionIds(listViewId, childObject);
							
						// With a null viewer createHeader changes no columns; it only adds the
						// child header object to parentObject when the parent's class has one.
						if (counter == 0) {
							createHeader(null, parentObject, masterChildObject, childObject);
						}						

						counter++;
						// Only collapsed children get the PendingObject placeholder; expanded ones
						// are expanded by the caller, handleExpand.
						if (!childObject.isExpanded()) {
							if (childObject.isFieldValue("SUBOBJ")) {
								childObject.add(new PendingObject());
							}
						}
						
						parentObject.add(childObject);
				}
				
				// The flag was set by doMiddlewareRequest1 while paging. The trailing object is
				// filled by MdUtil.populate from the same request, which by now carries PAGEDOWN
				// and the last thread, so it can later fetch the next page.
				if (masterChildObject.hasMoreObjectsOnServer()) {
					childObject = MdUtil.createTempObject(null, targetClass);
					MdUtil.populate(childObject, requestOperation, function,
							targetClass, expandModel, masterChildObject);
					parentObject.add(childObject);
				}					
			}
		}
	}

	/**
	 * Fetches and rebuilds the children of treeObject using its CHILD_LIST_FUNCTION. For an
	 * OptionListItem the repository supplies the function, keys and child class. All pages are
	 * read until the server reports no more rows or the monitor is canceled, and then messages in
	 * the response are shown.
	 */
	public static void getChildData(Repository repository, ITreeObject treeObject, IProgressMonitor monitor) throws InstantiationException, IllegalAccessException {
		boolean moreRows = false;
		ITreeObject workObject;
		if (treeObject instanceof OptionListItem) {
			workObject = repository;		
		}
		else {
			workObject= treeObject;
		}
		String function = workObject.getCHILD_LIST_FUNCTION();
		Operation outOperation = new Operation();
		Container container = new Container("GLOBAL");
		container.add(FIELD_LANGID);
		container.addField("FUNCTION", function);
		
		outOperation.add(container);

		container = new Container("KEYLIST");
		// Server and IFS file nodes send their single concatenated key; other nodes send the key
		// list of the working object, plus the ASSIST field when that object has one.
		if (treeObject instanceof ServerObject) {
			container.add(treeObject.getConcatinatedKey());	
		}
		else if (treeObject instanceof IFSFileObject) {
			container.add(treeObject.getConcatinatedKey());	
		}
		else {
			container.add(workObject.getKeys());
			if (workObject.getFieldsField("ASSIST") != null) {
				container.add(FIELD_ASSIST);
			}
		}
		outOperation.add(container);
		
		Operation totalOperation = null;
		// The same request object is reused for each page: once a page reports more rows, its
		// request code becomes PAGEDOWN and its thread becomes the one the server returned.
		do {
			Operation inOperation = ConnectionController.runMiddleware(treeObject, Operation.class,
					outOperation, "getListData_TO_");
			if (inOperation.getContainer("SCREEN") != null) {
				// Later pages add their rows to the first response's SCREEN container and replace
				// its fields with the latest page's fields, so the field values come from the last
				// page.
				moreRows = inOperation.hasMoreRows();
				if (totalOperation == null) {
					totalOperation = inOperation;
				}
				else {
					List<Row> rows = inOperation.getRows();
					if (rows != null) {
						totalOperation.getContainer("SCREEN").addRows(rows);
					}
					totalOperation.getContainer("SCREEN").setFields(inOperation.getContainer("SCREEN").getFields());
				}
				if (moreRows) {
					outOperation.setRequestCode("PAGEDOWN");
					outOperation.setThread(inOperation.getThread());
				}					

			}
			else {
				// A response without a SCREEN container replaces everything collected so far and
				// ends the loop.
				moreRows = false;
				totalOperation = inOperation;
			}
			// The cancel check is made only when more rows are pending; a canceled load keeps the
			// pages already merged.
			if (moreRows) {
				if (monitor != null) {
					if (monitor.isCanceled()) {
						break;
					}
				}
			}
		} while (moreRows);
		
		// Existing children are removed before the response is inspected, so a response without a
		// SCREEN container or without rows leaves the node with no children.
		treeObject.clearChildren();
		Integer sessionId = treeObject.getSessionId();
		String thread = totalOperation.getThread();

		
		if (totalOperation.getContainer("SCREEN") != null) {
			Container screenContainer = totalOperation.getContainer("SCREEN");
			Set<Item> requestCodes = totalOperation.getRequestCodes();
			SortedGridObjects sortedGridObjects = MdUtil.getSortedObjects(null, screenContainer,
					function, null, treeObject, null, true);
			// The expand model is derived once from the merged response and shared by every child
			// built below.
			ExpandModel expandModel = TreeObject.getExpandModel(totalOperation);

			List<Row> rows = screenContainer.getRows();
			if (rows != null && !rows.isEmpty()) {
				ITreeObject to = null;		
				ITreeObject tempChildObject = null;
				for (Row row : rows) {
					// Each row produces two instances of the child class: the first is filled from
					// the row, and the second is attached to the tree and takes the first as its
					// tree object.
					tempChildObject = (ITreeObject) workObject.getCHILD_CLASS().newInstance();
					tempChildObject.setExpanded(row.isExpand());	
					tempChildObject.setExpandModel(expandModel);
					tempChildObject.setRequestCodes(requestCodes);
					tempChildObject.setSessionId(sessionId);
					tempChildObject.setThread(thread);
					tempChildObject.setHeaders(sortedGridObjects.getSortedHeaders());

					tempChildObject.setFields(row.getSortedItemsMapAsFields(sortedGridObjects));

					to = (ITreeObject) workObject.getCHILD_CLASS().newInstance();

					// The first matching branch wins, so the order of these instanceof checks
					// decides the handling of any child class that matches several of them.
					if (tempChildObject instanceof IHObject || tempChildObject instanceof IHObjectHeader
							|| tempChildObject instanceof ObjectAttribute) {
						to.setTreeObject(tempChildObject, false);
						treeObject.add(to);
					}
					else if (tempChildObject instanceof IFSObject) {
						// container still refers to the KEYLIST container built above, so RPATH is
						// the first key that was sent and MDPATH is the child's own MDOBJN name.
						Key key = container.getKeys().get(0);
						tempChildObject.putField(new Field("RPATH", key.getValue()));
						tempChildObject.putField(new Field("MDPATH", tempChildObject.getFieldValue("MDOBJN")));
						tempChildObject.copyFieldsFrom(treeObject, ServerObject.LFOLDRaINCPTH);
						
						to.setTreeObject(tempChildObject, false);	
						treeObject.add(to);
						// When MDDIRF is set, the attached node is passed to setTreeObject with
						// true, as is done for every child in the last branch.
						if (tempChildObject.isFieldValue("MDDIRF")) {
							to.setTreeObject(to, true);
						}
					}
					else if (tempChildObject instanceof RMTObject) {
						// Remote objects need at least two keys in the request: the first becomes
						// RPATH and the second becomes SERVER.
						Key key1 = container.getKeys().get(0);
						Key key2 = container.getKeys().get(1);
						tempChildObject.putField(new Field("RPATH", key1.getValue()));
						tempChildObject.putField(new Field("MDPATH", tempChildObject.getFieldValue("MDOBJN")));
						tempChildObject.putField(new Field("SERVER", key2.getValue()));
						tempChildObject.copyFieldsFrom(treeObject, ServerObject.LFOLDRaINCPTH);
						
						to.setTreeObject(tempChildObject, false);	
						treeObject.add(to);
						if (tempChildObject.isFieldValue("MDDIRF")) {
							to.setTreeObject(to, true);
						}
					}
					else if (tempChildObject instanceof IFSFileObject) {
						// IFS file children use addAsChild and keep the SUBOBJ flag as the second
						// argument, and the parent is marked expanded once any such child exists.
						to.setTreeObject(tempChildObject, tempChildObject.isFieldValue("SUBOBJ"));
						treeObject.addAsChild((IFSFileObject) to);
						treeObject.setExpanded(true);
					}
					else {
						to.setTreeObject(tempChildObject, false);
						treeObject.add(to);
						to.setTreeObject(to, true);
					}

				}
			}
		}	
		// Runs whether or not the response had a SCREEN container; a null totalOperation at this
		// point would throw a NullPointerException instead.
		totalOperation.showMessages();
	}

	

		
	/**
	 * Pages a first-level request and returns the merged response. Paging continues while the
	 * server has more rows, the loaded row count is under the frame size, no PROGRESS control
	 * value was seen and the monitor is not canceled. IFS lists ignore the frame size and load
	 * every page. The final more-rows flag is stored on masterChildObject so a "more" object can
	 * be added later.
	 */
	private static Operation doMiddlewareRequest3(Operation requestOperation, IModel parentObject, 
			ITreeObject masterChildObject, String[] selectedPathSplits,
			int initialFramesize, IProgressMonitor monitor) {
		Operation totalResponseOperation = null;
		boolean moreRows = false; 
		boolean progress = false;
		boolean moreRowsNeeded = false;
		boolean underInitialFramesize = true;
		int totalRowCount = 0;
		boolean initCall = true;
		boolean skipResponseHandling = false;
		do {
			skipResponseHandling = false;
			Operation responseOperation = ConnectionController.runMiddleware(parentObject, Operation.class, requestOperation, "getListObject(SM,TC)-", monitor);
			if (responseOperation.getContainer("SCREEN") != null) {
				// Only the first SCREEN response is checked with handleFilterRequest. When it
				// returns true, that response is not merged or counted, and the loop repeats the
				// request.
				if (initCall) {
					if (handleFilterRequest(parentObject, requestOperation, responseOperation)) {
						skipResponseHandling = true;
					}
					initCall = false;
				}
				if (!skipResponseHandling) {					
					moreRows = responseOperation.hasMoreRows();
					// Pages after the first add their rows to the first response's SCREEN
					// container, and that container's fields are replaced by the latest page's
					// fields.
					if (totalResponseOperation == null) {
						totalResponseOperation = responseOperation;
					}
					else {
						List<Row> rows = responseOperation.getRows();
						if (rows != null) {
							totalResponseOperation.getContainer("SCREEN").addRows(rows);
						}
						totalResponseOperation.getContainer("SCREEN").setFields(responseOperation.getContainer("SCREEN").getFields());
					}

					List<Row> rows = responseOperation.getRows();
					if (rows != null) {
						totalRowCount += rows.size();
					}
					
					// A PROGRESS control value marks the master as in progress and stops paging,
					// because the request is not switched to PAGEDOWN and the loop condition needs
					// progress to be false.
					String controlFieldValue = totalResponseOperation.getControlFieldValue();
					if (controlFieldValue != null && controlFieldValue.equals("PROGRESS")){
						masterChildObject.setProgress(true);
						progress = true;
					}
					else if (moreRows) {
						requestOperation.setRequestCode("PAGEDOWN");
						requestOperation.setThread(responseOperation.getThread());
					}
					// When a path is selected, the IFS handling of this page's rows decides
					// whether more pages are needed to reach the first path element.
					if (selectedPathSplits != null) {
						moreRowsNeeded = masterChildObject.specialIFSHandling(rows, selectedPathSplits[0]);
					}
				}
			}
			else {
				moreRows = false;
				totalResponseOperation = responseOperation;
			}
			if (!skipResponseHandling) {
				// For example, with a frame size of 100 and pages of 40 rows, the count goes 40,
				// 80, 120, so paging stops after the third page and moreRows stays true for
				// setMoreObjectsOnServer.
				if (totalRowCount >= initialFramesize) {
					underInitialFramesize = false;
				}
				
				// A pending IFS path match overrides the frame size, so paging continues until the
				// path element is found or the server has no more rows.
				if (moreRowsNeeded) {
					underInitialFramesize = true;
				}
			}
		} while (skipResponseHandling || (masterChildObject instanceof IFSFileObject && moreRows) || (moreRows && underInitialFramesize && !progress && (monitor == null || !monitor.isCanceled())));
		
		// When the loop ends because the frame size was reached, moreRows is still true, so the
		// server is recorded as holding more rows.
		masterChildObject.setMoreObjectsOnServer(moreRows);
		return totalResponseOperation;
	}
	

	
	
	
	/**
	 * Short form that takes the child class of parentObject and passes no view object, action,
	 * request code or thread.
	 */
	public static void expand(MdTreeViewer treeViewer, ITreeObject parentObject, String listViewId, IProgressMonitor monitor) throws IllegalAccessException, InstantiationException {
		expand(treeViewer, parentObject, null, null, null, null, null, false, listViewId, monitor);
	}
	/**
	 * Expand treeViewer as treeTable and get data
	 * 
	 * @param treeViewer viewer
	 * @param parentObject object to expand, e.g. repository object
	 * @param viewObject object whose fields are sent with a refresh request, may be null
	 * @param targetClass class to expand, if null the child class of parentObject is used
	 * @param actionToUse action used for call
	 * @param requestCodeToUse request code used for call
	 * @param threadToUse thread used for call
	 * @param useChildListFunction replaced by whether parentObject has no child header class
	 */
	public static void expand(MdTreeViewer treeViewer, ITreeObject parentObject, IModel viewObject, Class<?> targetClass, 
			String actionToUse, String requestCodeToUse, String threadToUse,
			boolean useChildListFunction, String listViewId, IProgressMonitor monitor) throws IllegalAccessException, InstantiationException {
		
		if (monitor != null) {
			monitor.subTask("Load data from server for: " + parentObject + " - request in progress - please wait");
			monitor.worked(1);				
		}
		try {
			// Without a target class the parent's child class is used; this class must be an
			// ITreeObject, since the new instance is cast to one on the next lines.
			if (targetClass == null) {
				targetClass = parentObject.getCHILD_CLASS();
			}
			IModel masterChildObject = (IModel) targetClass.newInstance();
			masterChildObject.setSessionId(parentObject.getSessionId());
			((ITreeObject) masterChildObject).setParent(parentObject);
			
			// parentObject must be a TreeObject for this cast. The useChildListFunction argument
			// is always replaced by whether the parent has no child header class.
			Class<?> childHeaderClass = ((TreeObject) parentObject).getCHILD_HEADER_CLASS();
			useChildListFunction = (childHeaderClass == null);
			
			String functionToUse = masterChildObject.getLIST_FUNCTION();
			if (useChildListFunction) {
				functionToUse = ((ITreeObject) masterChildObject).getCHILD_LIST_FUNCTION();
			}
	
			
			Operation requestOperation = createRequestOperation1(parentObject, viewObject, masterChildObject, actionToUse, functionToUse, requestCodeToUse, threadToUse, useChildListFunction);
			// getAll is false, so for MdObject lists paging stops after the first page unless the
			// alwaysLoadAllObjects preference is on.
			Operation responseOperation = doMiddlewareRequest1(requestOperation, null, parentObject, masterChildObject, false, monitor, "expandTree");
			
			if (monitor != null) {
				monitor.subTask("Load list model for: " + parentObject + " - load in progress - please wait");
				monitor.worked(1);				
			}
			// Unlike fillParentWithChildren, this path passes the viewer, so the table columns can
			// be changed when the first child arrives.
			populateParentWithChildren1(treeViewer, requestOperation,
					responseOperation, parentObject, masterChildObject,
					functionToUse, listViewId, monitor);
		} catch (InstantiationException e) {
			MdLog.logError(e);
		}
		catch (IllegalAccessException e) {
			MdLog.logError(e);
		}
	}

	/**
	 * Adjusts the tree-table columns for the first child of an expand and records the result in
	 * the viewer's g_expandState (1, 2 or 3). With a child header class it also adds a header
	 * object to the trigger node. triggerObject must be a TreeObject. Column changes are queued
	 * with asyncExec, so they run later on the UI thread.
	 */
	private static void createHeader(MdTreeViewer treeViewer, IModel triggerObject, IModel listObject, ITreeObject childObject) throws IllegalAccessException, InstantiationException {
		Class<?> childHeaderClass = ((TreeObject) triggerObject).getCHILD_HEADER_CLASS();
		// With a child header class, the columns are expanded from the list headers and the state
		// is set to 1.
		if (childHeaderClass != null) {
			Map<String, Item> headers = listObject.getHeaders();
			if (treeViewer != null) {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						treeViewer.expandTreeTableColumns(headers);
						treeViewer.g_expandState = 1;
					}
				});
			}
			// The header object is added to the trigger before any of the children, because the
			// caller calls this method before adding the first child.
			ITreeObject childHeaderObject = (ITreeObject) ((ITreeObject) triggerObject).getCHILD_HEADER_CLASS().newInstance();
			childHeaderObject.setHeaders(headers);
			((ITreeObject) triggerObject).add(childHeaderObject);
		}
		else {
			// Without a child header class the columns come from the first child's fields. State 1
			// moves to 2, and any other state, including a null viewer, leads to 3 or to nothing.
			// The state is read here on the calling thread, before any queued runnable has
			// necessarily run.
			if (treeViewer != null && treeViewer.g_expandState == 1) {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						treeViewer.expandTreeTableColumns(treeViewer.transformToHeaderItems(childObject.getFields()));
						treeViewer.g_expandState = 2;
					}
				});
			}
			else {
				if (treeViewer != null) {
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							treeViewer.expandTreeTableColumns(treeViewer.transformToHeaderItems(childObject.getFields()));
							treeViewer.g_expandState = 3;
						}
					});			
				}
			}
		}
	}
	
	/**
	 * Replaces the children of triggerObject with the rows of an expand response. The first row
	 * triggers the column and header setup, children whose SUBOBJ field is set get a
	 * PendingObject, and a trailing "more" object is added when the server still holds rows.
	 */
	private static void populateParentWithChildren1(MdTreeViewer treeViewer, Operation requestOperation,
			Operation responseOperation, IModel triggerObject, IModel listObject,
			String functionToUse, String currentViewId, IProgressMonitor monitor) throws IllegalAccessException, InstantiationException {
		SortedGridObjects sortedGridObjects;
		if (responseOperation.getContainer("SCREEN") != null) {
			Container screenContainer = responseOperation.getContainer("SCREEN");
			List<Row> rows = screenContainer.getRows();
			
			((ITreeObject) triggerObject).clearChildren();
			if (rows != null && !rows.isEmpty()) {
				listObject.setResponseOperation(responseOperation);
				ExpandModel expandModel = listObject.getExpandModel();
				// The list object's own class is used as the row class, so every child has the
				// same type as the master instance made in expand.
				sortedGridObjects = MdUtil.getSortedObjects(null, screenContainer,
						functionToUse, listObject.getClass(), listObject, null, true);
				listObject.setHeaders(sortedGridObjects.getSortedHeaders());

				String thread = responseOperation.getThread();
				ITreeObject childObject = null;

				listObject.setRequestCodes(responseOperation
						.getRequestCodes());
				
				int counter = 0;
				for (Row row : rows) {
						childObject = MdUtil.createTempObject(row, listObject.getClass());
						sortedGridObjects = MdUtil.getSortedObjects(null, screenContainer,
								functionToUse, listObject.getClass(), listObject, childObject, false);
						childObject.setExpanded(row.isExpand());
						childObject.setExpandModel(expandModel);
						childObject.setFields(row.getSortedItemsMapAsFields(sortedGridObjects));
						childObject.setRequestCodes(listObject
								.getRequestCodes());
						childObject.setSessionId(listObject.getSessionId());
						childObject.setThread(thread);
						ContextMenuHelper.setDisabledActionIds(currentViewId, childObject);

						// The header setup runs once per expand, before the first child is added
						// to the trigger.
						if (counter == 0) {
							createHeader(treeViewer, triggerObject, listObject, childObject);
						}
						counter++;
						((ITreeObject) triggerObject).add(childObject);
						// The placeholder is added to every child whose SUBOBJ field is set,
						// because rows loaded on expand are not expanded further here.
						if (childObject.isFieldValue("SUBOBJ")) {
							childObject.add(new PendingObject());
						}
				}
				
				// The flag was set during paging by doMiddlewareRequest1. The trailing object
				// keeps the paged request (PAGEDOWN and the last thread) so it can fetch the next
				// rows.
				if (listObject.hasMoreObjectsOnServer()) {
					childObject = MdUtil.createTempObject(null, listObject.getClass());
					MdUtil.populate(childObject, requestOperation, functionToUse,
							listObject.getClass(), expandModel, (ITreeObject) listObject);
					((ITreeObject) triggerObject).add(childObject);
				}	
			}
		}
	}

	/**
	 * Sends the request and merges the pages into one response. With parentResponseOperation the
	 * new rows are appended to that existing response. After each page it stores whether the
	 * server has more rows. For MdObject lists it stops after one page unless getAll is set or the
	 * alwaysLoadAllObjects preference is on.
	 */
	private static Operation doMiddlewareRequest1(Operation requestOperation, Operation parentResponseOperation, 
			ITreeObject triggerObject, IModel listObject, boolean getAll,
			IProgressMonitor monitor, String callDescription) {
		Operation totalResponseOperation = null;
		// When a parent response is given, even the first page is appended to it rather than
		// becoming the base of the merge.
		if (parentResponseOperation != null) {
			totalResponseOperation = parentResponseOperation;
		}
		boolean moreRows = false; 
		do {
			Operation responseOperation = ConnectionController.runMiddleware(triggerObject, Operation.class, requestOperation, callDescription, monitor);
			if (responseOperation.getContainer("SCREEN") != null) {
				// The same request object is reused for each page, with its request code set to
				// PAGEDOWN and its thread set to the latest one, so callers must not expect it
				// unchanged afterwards.
				moreRows = responseOperation.hasMoreRows();
				if (totalResponseOperation == null) {
					totalResponseOperation = responseOperation;
				}
				else {
					List<Row> rows = responseOperation.getRows();
					if (rows != null) {
						totalResponseOperation.getContainer("SCREEN").addRows(rows);
					}
					totalResponseOperation.getContainer("SCREEN").setFields(responseOperation.getContainer("SCREEN").getFields());
				}
				
				if (moreRows) {
					requestOperation.setRequestCode("PAGEDOWN");
					requestOperation.setThread(responseOperation.getThread());
				}
				// The more-rows flag goes to the list object when one is given; otherwise, as in
				// getNextChildren, it goes to the trigger node, and the trigger's child object
				// decides whether the MdObject cap applies.
				if (listObject != null) {
					listObject.setMoreObjectsOnServer(moreRows);
					if (listObject instanceof MdObject) {
						if (!getAll && !PreferenceHelper.isPreferenceOn("alwaysLoadAllObjects")) {
							moreRows = false;
						}
					}
				}
				else {
					triggerObject.setMoreObjectsOnServer(moreRows);
					if (triggerObject.getChildObject() instanceof MdObject) {
						if (!getAll && !PreferenceHelper.isPreferenceOn("alwaysLoadAllObjects")) {
							moreRows = false;
						}
					}
				}
			}
			else {
				moreRows = false;
				totalResponseOperation = responseOperation;
			}
			// A canceled monitor ends paging after the current page has been merged.
			if (moreRows) {
				if (monitor != null) {
					if (monitor.isCanceled()) {
						break;
					}
				}
			}
		} while (moreRows);
		return totalResponseOperation;
	}
	
	/**
	 * Pages like doMiddlewareRequest1 but checks the monitor before handling each page, so a
	 * response that arrives after cancel is not merged. If the first call is canceled, the result
	 * is null. PAGEDOWN and the thread are set on the merged response. For MdObject lists, when
	 * the alwaysLoadAllObjects preference is off, paging stops and the more-objects flag is set to
	 * true.
	 */
	private static Operation doMiddlewareRequest1Save(Operation requestOperation, IModel triggerObject, IModel listObject,  
			IProgressMonitor monitor, String callDescription) {
		Operation totalResponseOperation = null;
		boolean moreRows = false; 
		do {
			Operation responseOperation = ConnectionController.runMiddleware(triggerObject, Operation.class, requestOperation, callDescription, monitor);
			if (monitor != null) {
				if (monitor.isCanceled()) {
					break;
				}
			}

			if (responseOperation.getContainer("SCREEN") != null) {
				moreRows = responseOperation.hasMoreRows();
				if (totalResponseOperation == null) {
					totalResponseOperation = responseOperation;
				}
				else {
					List<Row> rows = responseOperation.getRows();
					if (rows != null) {
						totalResponseOperation.getContainer("SCREEN").addRows(rows);
					}
					totalResponseOperation.getContainer("SCREEN").setFields(responseOperation.getContainer("SCREEN").getFields());
				}
				
				if (moreRows) {
					totalResponseOperation.setRequestCode("PAGEDOWN");
					totalResponseOperation.setThread(responseOperation.getThread());
					if (listObject instanceof MdObject) {
						if (!PreferenceHelper.isPreferenceOn("alwaysLoadAllObjects")) {
							moreRows = false;
							listObject.setMoreObjectsOnServer(true);
						}
					}
				}
			}
			else {
				totalResponseOperation = responseOperation;
			}
		} while (moreRows);
		return totalResponseOperation;
	}
	
	/**
	 * Builds the request used by the tree loads: a GLOBAL container with the language id, the
	 * optional action, the function, the optional request code and the optional thread, and a
	 * KEYLIST with the keys the list object derives from the parent for that function.
	 */
	private static Operation createRequestOperation1(IModel parentObject, IModel viewObject,
			IModel listObject, String actionToUse, String functionToUse, String requestcodeToUse, String threadToUse,
			boolean useChildListFunction) throws IllegalAccessException, InstantiationException {
		Operation requestOperation = new Operation();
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
		Container keyContainer = new Container("KEYLIST");
		keyContainer.add(listObject.getKeys(parentObject, functionToUse));
		requestOperation.add(keyContainer);
		
		
		// Only a REFRESH with a view object adds a SCREEN container with the view's field values;
		// the keys are still sent, unlike the refresh in loadBasicList.
		if (viewObject != null && requestcodeToUse != null && requestcodeToUse.equals("REFRESH")) {
			Container screenContainer = new Container("SCREEN");		
			Collection<Field> fields = viewObject.getFieldCollection();
			for (Field field : fields) {
				screenContainer.addField(field.getId(), field.getValue());
			}
			requestOperation.add(screenContainer);
			return requestOperation;
		}

		return requestOperation;
	}
	
	/**
	 * Load the next children from the server into the parent of the selected object
	 * 
	 * @param treeViewer viewer
	 * @param selectedObject placeholder object holding the request for the next children
	 * @param listViewId id of the list view
	 * @param loadAll load all remaining children
	 * @param monitor progress monitor, may be null
	 */
	public static void getNextChildren(MdTreeViewer treeViewer, ITreeObject selectedObject, String listViewId, boolean loadAll, IProgressMonitor monitor){

		if (monitor != null) {
			monitor.subTask("Load data from server - load in progress - please wait");
			monitor.worked(1);				
		}
		try {
			// The selected object is the trailing "more" entry; its parent holds the response that
			// the new rows are appended to.
			ITreeObject parentObject = selectedObject.getParent();
			Operation parentResponseOperation = parentObject.getResponseOperation();
			
			// The flag is cleared first and set again from the server's answer during paging, so a
			// new trailing entry appears only if rows still remain.
			parentObject.setMoreObjectsOnServer(false);
			Operation requestOperation = selectedObject.getNextRequestOperation();
			// The request stored in the "more" entry continues the earlier paging. loadAll is
			// passed as getAll, so with it set every remaining page is read even for MdObject
			// lists.
			parentResponseOperation = doMiddlewareRequest1(requestOperation, parentResponseOperation, parentObject, null, loadAll, monitor, "nextChildrenForParent");
			
			if (monitor != null) {
				monitor.subTask("Load list - load in progress - please wait");
				monitor.worked(1);				
			}
			
			// With no merged response, the selected entry is added to the parent again.
			if (parentResponseOperation != null) {
				populateParentWithChildren(treeViewer, requestOperation,
						parentResponseOperation, selectedObject, parentObject,
						loadAll, listViewId, monitor);
			}
			else {
				parentObject.add(selectedObject);
			}
			
		} catch (Exception e) {
			MdLog.logError(e);
		}
	}

	/**
	 * Turns the rows of the merged response into children of the parent. The child class name and
	 * the function come from the TARGET_CLASS_NAME and FUNCTION fields of the "more" entry, and
	 * the expand model, request codes and session come from that entry as well. A class name that
	 * cannot be found throws ClassNotFoundException to getNextChildren, which logs it.
	 */
	private static void populateParentWithChildren(MdTreeViewer treeViewer, Operation requestOperation,
			Operation responseOperation, ITreeObject selectedObject,
			ITreeObject parentObject, boolean loadAll, String listViewId, IProgressMonitor monitor
			) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
		SortedGridObjects sortedGridObjects;
		if (responseOperation.getContainer("SCREEN") != null) {
			String thread = responseOperation.getThread();
			ITreeObject childObject = null;
			Container screenContainer = responseOperation.getContainer("SCREEN");
			List<Row> rows = screenContainer.getRows();

			if (rows != null && !rows.isEmpty()) {
				Class<?> targetClass = Class.forName(selectedObject.getFieldValue("TARGET_CLASS_NAME"));
				for (Row row : rows) {
					childObject = MdUtil.createTempObject(row, targetClass);	
					sortedGridObjects = MdUtil.getSortedObjects(null, screenContainer,
							selectedObject.getFieldValue("FUNCTION"), targetClass, (IModel) parentObject.getChildObject(), childObject, false);
					childObject.setExpanded(row.isExpand());
					childObject.setExpandModel(selectedObject.getExpandModel());
					childObject.setFields(row.getSortedItemsMapAsFields(sortedGridObjects));
					childObject.setRequestCodes(selectedObject.getRequestCodes());
					childObject.setSessionId(selectedObject.getSessionId());
					childObject.setThread(thread);
					ContextMenuHelper.setDisabledActionIds(listViewId, childObject);

					parentObject.add(childObject);
					
					// Expanded children are loaded at once with loadAll as expandAll. The viewer
					// is then refreshed and opened one level on the UI thread with syncExec, which
					// blocks this thread until the UI has run it.
					if (childObject.isExpanded()) {
						handleExpand(childObject, loadAll, listViewId, monitor);
						final ITreeObject treeObjectToExpand = childObject;
						Display.getDefault().syncExec(new Runnable() {
							@Override
							public void run() {
								treeViewer.refresh(true);
								treeViewer.expandToLevel(treeObjectToExpand, 1);
							}
						});
					}
					else if (childObject.isFieldValue("SUBOBJ")) {
						childObject.add(new PendingObject());
					}
				}
				
				// The hasMoreObjectsOnServer flag was set on the parent during paging; if rows
				// remain, a new trailing entry built from the same request is appended after the
				// new children.
				if (parentObject.hasMoreObjectsOnServer()) {
					childObject = MdUtil.createTempObject(null, targetClass);
					MdUtil.populate(childObject, requestOperation,
							selectedObject.getFieldValue("FUNCTION"), targetClass, selectedObject.getExpandModel(), selectedObject);
					parentObject.add(childObject);
				}	
			}
		}
	}

}
