/*
 * Builds list models for grid views from the rows of a screen container, and loads bundled
 * function lists, function details, drop-down data and view names from plugin resources into
 * MdStore. Both setListInObject overloads reset the list object's rows and headers, may prepend a
 * "select all" row, then create one new model of the list object's class per row and copy its
 * request codes, session and thread onto it. loadFunctionsAndDdls must read the function list
 * before the function details, because getFunctionDetails takes its function names from the list
 * stored in MdStore; the static functionsLoaded flag turns later calls into no-ops. loadViewNames
 * fills MdStore's view-id-to-name map from a plugin.xml kept in the permanent folder.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.model.CompareRFPWithBranch;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.CustomFieldsInProjectType;
import com.md.mdcms.model.CustomFieldsInTaskType;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.FunctionDetail;
import com.md.mdcms.model.Grid;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.ItemDescription;
import com.md.mdcms.model.JournalAnalysis;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.ProjectTypesUsingCustomField;
import com.md.mdcms.model.RequestObject_Library;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.SortedGridObjects;
import com.md.mdcms.model.StatusTransitionSelection;
import com.md.mdcms.model.TaskTypesUsingCustomField;
import com.md.mdcms.preferences.PreferenceHelper;
import com.md.mdcms.views.helper.ContextMenuHelper;
import com.md.mdcms.views.model.SelectItemData;

import java.io.File;
import java.io.ObjectInputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implements MdConstants so that constants such as FIELD_LANGID can be used here without
 * qualification; every member is static.
 */
public class Controller implements MdConstants{

	private static Logger LOG = LogManager.getLogger(Controller.class);

	/**
	 * Set to true only by loadFunctionsAndDdls, after getFunctions and getFunctionDetails have
	 * both returned; once true, loadFunctionsAndDdls returns at once.
	 */
	public static boolean functionsLoaded = false;

	/**
	 * Fills listObject's list from the rows that screenContainer returns for it, with column order
	 * and headers taken from the given sortedGridObjects. Any exception, including a failed
	 * reflective instantiation or a bad number in parseInt, is logged and ends the method, leaving
	 * the rows added so far in place.
	 */
	protected static void setListInObject(IModel listObject, Container screenContainer, SortedGridObjects sortedGridObjects, IProgressMonitor monitor, int initialFramesize, String currentViewId, long timeNow) {
		long timeSplit = 0;
		long timeShow = 0;

		// The view id is needed by ContextMenuHelper for every row, so a null argument falls back
		// to the list object's own list view id.
		if (currentViewId==null) {
			currentViewId = listObject.getListViewId();
		}

		Map<String,Field> fieldsForEachRowModel = null;

		try {
			// A fresh Vector replaces the old list before the empty-rows check, so repeated calls
			// never pile up rows and an empty result leaves an empty list.
			listObject.setList(new Vector<IModel>());


			listObject.setHeaders(sortedGridObjects.getSortedHeaders());

			// The custom-field list types get two extra header columns; put on the headers map
			// replaces any existing header with the same key.
			if (listObject instanceof ProjectTypesUsingCustomField || listObject instanceof TaskTypesUsingCustomField) {

				listObject.getHeaders().put("MDFLDV2", new Item("false","false", "MDFLDV2", "Example value", "true"));
				listObject.getHeaders().put("MDFLDV3", new Item("false","false", "MDFLDV3", " ", "true"));

			}
			if (listObject instanceof CustomFieldsInProjectType || listObject instanceof CustomFieldsInTaskType) {

				listObject.getHeaders().put("MDFLDV2", new Item("false","false", "MDFLDV2", "Example value", "true"));
				listObject.getHeaders().put("MDFLDV3", new Item("false","false", "MDFLDV3", " ", "true"));
			}


			List<Row> rows = screenContainer.getRows(listObject);

			// With no rows, headers stay set but no select-all row is added, so an empty grid has
			// no rows at all.
			if (rows==null || rows.isEmpty()) {
				return;
			}

			// handle "Select all"-functionality
			// Check if we need to add an "select all" line
			if (listObject.getClass().equals(RequestObject_Library.class)) {
				// The class check is an exact match, so a subclass of RequestObject_Library does
				// not get this row. The prepended model holds only the fields named in
				// allSelectFieldList, each built with the text "all" and a "select all" tooltip;
				// setFirstAllRow marks that index 0 is not a data row.
				IModel tempModel1 = (IModel) RequestObject_Library.class.newInstance();
				for (String allSelectField : RequestObject_Library.allSelectFieldList) {
					Field field = new Field(allSelectField, "all", "false", "true", "true", "B", 1);
					field.setTooltip("select all");
					tempModel1.putField(field);
				}
				listObject.getList().add(tempModel1);
				listObject.setFirstAllRow(true);
			} else if (listObject.getClass().equals(StatusTransitionSelection.class)) {
				IModel tempModel1 = (IModel) StatusTransitionSelection.class.newInstance();
				for (String allSelectField : StatusTransitionSelection.allSelectFieldList) {
					Field field = new Field(allSelectField, "all", "false", "true", "true", "B", 1);
					field.setTooltip("select all");
					tempModel1.putField(field);
				}
				listObject.getList().add(tempModel1);
				listObject.setFirstAllRow(true);
			}else if (listObject instanceof ProjectTypesUsingCustomField || listObject instanceof TaskTypesUsingCustomField) {

				// The select-all row is only added when the list object allows CONFIRM; the field
				// names come from ProjectTypesUsingCustomField.allSelectFieldList for both types,
				// while the row is an instance of the list object's own class.
				if (listObject.isAllowedTo("CONFIRM")) {
					IModel tempModel1 = (IModel) listObject.getClass().newInstance();
					for (String allSelectField : ProjectTypesUsingCustomField.allSelectFieldList) {
						Field field = new Field(allSelectField, "all", "false", "true", "true", "B", 1);
						field.setTooltip("select all");
						tempModel1.putField(field);
					}
					listObject.getList().add(tempModel1);
					listObject.setFirstAllRow(true);
				}

				// Built once and merged into every row model further down, so all rows share these
				// same Field instances; a change to MDFLDN or MDFLDV3 through one row shows in all
				// of them.
				fieldsForEachRowModel = new LinkedHashMap<>();
				Field field1 = listObject.getFieldsField("MDFLDN");
				// A new Field copies label, value, type and length from the list object's MDFLDN,
				// with the two flag arguments forced to "false".
				fieldsForEachRowModel.put("MDFLDN", new Field("MDFLDN", field1.getLabel(), field1.getValue(), "false", "false", field1.getType(), field1.getLength() ));
				Field field2 = new Field("MDFLDV3", "" ,false );
				fieldsForEachRowModel.put("MDFLDV3", field2);



			} else if (listObject instanceof CustomFieldsInProjectType) {

				if (listObject.isAllowedTo("CONFIRM")) {
					IModel tempModel1 = (IModel) listObject.getClass().newInstance();
					for (String allSelectField : CustomFieldsInProjectType.allSelectFieldList) {
						Field field = new Field(allSelectField, "all", "false", "true", "true", "B", 1);
						field.setTooltip("select all");
						tempModel1.putField(field);
					}
					listObject.getList().add(tempModel1);
					listObject.setFirstAllRow(true);
				}

				// Data in MODEL
				fieldsForEachRowModel = new LinkedHashMap<>();
				// Same pattern as for the custom-field list types, but with the project type field
				// MDPRJT taken from the list object.
				Field field1 = listObject.getFieldsField("MDPRJT");
				fieldsForEachRowModel.put("MDPRJT", new Field("MDPRJT", field1.getLabel(), field1.getValue(), "false", "false", field1.getType(), field1.getLength() ));
				Field field2 = new Field("MDFLDV3", "" , false);
				fieldsForEachRowModel.put("MDFLDV3", field2);


			} else if (listObject instanceof CustomFieldsInTaskType) {

				if (listObject.isAllowedTo("CONFIRM")) {
					IModel tempModel1 = (IModel) listObject.getClass().newInstance();
					for (String allSelectField : CustomFieldsInTaskType.allSelectFieldList) {
						Field field = new Field(allSelectField, "all", "false", "true", "true", "B", 1);
						field.setTooltip("select all");
						tempModel1.putField(field);
					}
					listObject.getList().add(tempModel1);
					listObject.setFirstAllRow(true);
				}

				// Data in MODEL
				fieldsForEachRowModel = new LinkedHashMap<>();
				// Same pattern again, with the task type field MDTSKT taken from the list object.
				Field field1 = listObject.getFieldsField("MDTSKT");
				fieldsForEachRowModel.put("MDTSKT", new Field("MDTSKT", field1.getLabel(), field1.getValue(), "false", "false", field1.getType(), field1.getLength() ));
				Field field2 = new Field("MDFLDV3", "" ,false );
				fieldsForEachRowModel.put("MDFLDV3", field2);


			} else if (listObject instanceof	JournalAnalysis ) {
				if (rows!=null && !rows.isEmpty()) {
					// JournalAnalysis gets its select-all row without any permission check.
					IModel tempModel1 = (IModel) listObject.getClass().newInstance();
					for (String allSelectField : JournalAnalysis.allSelectFieldList) {
						Field field = new Field(allSelectField, "all", "false", "true", "true", "B", 1);
						field.setTooltip("select all");
						tempModel1.putField(field);
					}
					listObject.getList().add(tempModel1);
					listObject.setFirstAllRow(true);
				}
			}


			int counter = 1;

			for (Row row : rows) {
				// newInstance needs a public no-argument constructor; if it fails, the exception
				// ends the loop through the outer catch.
				IModel tempModel = (IModel) listObject.getClass().newInstance();



				// The fields a fresh model creates for itself are kept and merged back after the
				// row's fields are set, so on a duplicate key the model's default wins over the
				// row value. Example: if the constructor defines field X and the row also carries
				// X, the row's X is lost.
				Map<String, Field>  existingFields = tempModel.getFields();

				// CompareRFPWithBranch rows are built only from its VISIBLE_HEADER_FIELDS; every
				// other type takes all sorted items of the row.
				if (listObject.getClass().equals(CompareRFPWithBranch.class)) {
					tempModel.setFields(row.getSortedItemsMapAsFields(sortedGridObjects, CompareRFPWithBranch.VISIBLE_HEADER_FIELDS));
				} else {
					tempModel.setFields(row.getSortedItemsMapAsFields(sortedGridObjects));
				}

				tempModel.getFields().putAll(existingFields);

				timeSplit= System.currentTimeMillis();
				timeShow=timeSplit-timeNow;
				timeNow=System.currentTimeMillis();

				// Each row model carries the list object's request codes, session id and thread,
				// so actions on a single row can use them.
				tempModel.setRequestCodes(listObject.getRequestCodes());
				tempModel.setSessionId(listObject.getSessionId());
				tempModel.setThread(listObject.getThread());

				// The value field MDFLDV of each row takes its type, decimals, length and id2 from
				// the list object. Example: MDFLDT "N", MDFLDD "2", MDFLDL "10" gives a numeric
				// field with 2 decimals and length 10. A non-numeric or null MDFLDD or MDFLDL
				// makes parseInt throw, which stops the whole loop.
				if (listObject instanceof ProjectTypesUsingCustomField || listObject instanceof TaskTypesUsingCustomField) {
					// Merged after the row's own fields, so the shared MDFLDN and MDFLDV3 fields
					// replace any row values with those keys.
					tempModel.getFields().putAll(fieldsForEachRowModel);
					Field field = tempModel.getFieldsField("MDFLDV");
					field.setType(listObject.getFieldValue("MDFLDT"));
					field.setDecimals(Integer.parseInt(listObject.getFieldValue("MDFLDD")));
					field.setLength(Integer.parseInt(listObject.getFieldValue("MDFLDL")));
					field.setId2(listObject.getFieldValue("MDFLDN"));
					field.setCustom(true);
				}
				if (listObject instanceof CustomFieldsInProjectType || listObject instanceof CustomFieldsInTaskType) {
					tempModel.getFields().putAll(fieldsForEachRowModel);
				}

				// Marks the context-menu actions that are disabled for this row in the current
				// view.
				ContextMenuHelper.setDisabledActionIds(currentViewId, tempModel);

				listObject.getList().add(tempModel);
			}

		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}
	}

	/**
	 * Like the other setListInObject, but determines the sorted grid objects itself
	 * and takes no timing values.
	 * @param listObject
	 * @param screenContainer
	 * @param monitor
	 * @param currentViewId
	 */
	public static void setListInObject(IModel listObject, Container screenContainer, IProgressMonitor monitor, String currentViewId) {

		if (currentViewId == null) {
			currentViewId = listObject.getListViewId();
		}

		// Unlike the other overload, this one derives the column order itself from the list
		// object's list function, class and instance.
		SortedGridObjects sortedGridObjects = MdUtil.getSortedObjects(null, screenContainer, listObject.getLIST_FUNCTION(), listObject.getClass(), listObject, null, true);

		Map<String,Field> fieldsForEachRowModel = null;

		try {
			listObject.setList(new Vector<IModel>());


			listObject.setHeaders(sortedGridObjects.getSortedHeaders());

			if (listObject instanceof ProjectTypesUsingCustomField || listObject instanceof TaskTypesUsingCustomField) {

				listObject.getHeaders().put("MDFLDV2", new Item("false","false", "MDFLDV2", "Example value", "true"));
				listObject.getHeaders().put("MDFLDV3", new Item("false","false", "MDFLDV3", " ", "true"));

			}
			if (listObject instanceof CustomFieldsInProjectType || listObject instanceof CustomFieldsInTaskType) {

				listObject.getHeaders().put("MDFLDV2", new Item("false","false", "MDFLDV2", "Example value", "true"));
				listObject.getHeaders().put("MDFLDV3", new Item("false","false", "MDFLDV3", " ", "true"));
			}


			List<Row> rows = screenContainer.getRows(listObject);

			if (rows==null || rows.isEmpty()) {
				return;
			}

			// handle "Select all"-functionality
			// Check if we need to add an "select all" line
			if (listObject.getClass().equals(RequestObject_Library.class)) {
				// The select-all branches match the first overload: an exact class match for
				// RequestObject_Library and StatusTransitionSelection, a CONFIRM check for the
				// custom-field types, and none for JournalAnalysis.
				IModel tempModel1 = (IModel) RequestObject_Library.class.newInstance();
				for (String allSelectField : RequestObject_Library.allSelectFieldList) {
					Field field = new Field(allSelectField, "all", "false", "true", "true", "B", 1);
					field.setTooltip("select all");
					tempModel1.putField(field);
				}
				listObject.getList().add(tempModel1);
				listObject.setFirstAllRow(true);
			} else if (listObject.getClass().equals(StatusTransitionSelection.class)) {
				IModel tempModel1 = (IModel) StatusTransitionSelection.class.newInstance();
				for (String allSelectField : StatusTransitionSelection.allSelectFieldList) {
					Field field = new Field(allSelectField, "all", "false", "true", "true", "B", 1);
					field.setTooltip("select all");
					tempModel1.putField(field);
				}
				listObject.getList().add(tempModel1);
				listObject.setFirstAllRow(true);
			}else if (listObject instanceof ProjectTypesUsingCustomField || listObject instanceof TaskTypesUsingCustomField) {

				if (listObject.isAllowedTo("CONFIRM")) {
					IModel tempModel1 = (IModel) listObject.getClass().newInstance();
					for (String allSelectField : ProjectTypesUsingCustomField.allSelectFieldList) {
						Field field = new Field(allSelectField, "all", "false", "true", "true", "B", 1);
						field.setTooltip("select all");
						tempModel1.putField(field);
					}
					listObject.getList().add(tempModel1);
					listObject.setFirstAllRow(true);
				}

				// The shared per-row Field copies are built once here and merged into every row,
				// exactly as in the first overload.
				fieldsForEachRowModel = new LinkedHashMap<>();
				Field field1 = listObject.getFieldsField("MDFLDN");
				fieldsForEachRowModel.put("MDFLDN", new Field("MDFLDN", field1.getLabel(), field1.getValue(), "false", "false", field1.getType(), field1.getLength() ));
				Field field2 = new Field("MDFLDV3", "" ,false );
				fieldsForEachRowModel.put("MDFLDV3", field2);



			} else if (listObject instanceof CustomFieldsInProjectType) {

				if (listObject.isAllowedTo("CONFIRM")) {
					IModel tempModel1 = (IModel) listObject.getClass().newInstance();
					for (String allSelectField : CustomFieldsInProjectType.allSelectFieldList) {
						Field field = new Field(allSelectField, "all", "false", "true", "true", "B", 1);
						field.setTooltip("select all");
						tempModel1.putField(field);
					}
					listObject.getList().add(tempModel1);
					listObject.setFirstAllRow(true);
				}

				// Data in MODEL
				fieldsForEachRowModel = new LinkedHashMap<>();
				Field field1 = listObject.getFieldsField("MDPRJT");
				fieldsForEachRowModel.put("MDPRJT", new Field("MDPRJT", field1.getLabel(), field1.getValue(), "false", "false", field1.getType(), field1.getLength() ));
				Field field2 = new Field("MDFLDV3", "" , false);
				fieldsForEachRowModel.put("MDFLDV3", field2);


			} else if (listObject instanceof CustomFieldsInTaskType) {

				if (listObject.isAllowedTo("CONFIRM")) {
					IModel tempModel1 = (IModel) listObject.getClass().newInstance();
					for (String allSelectField : CustomFieldsInTaskType.allSelectFieldList) {
						Field field = new Field(allSelectField, "all", "false", "true", "true", "B", 1);
						field.setTooltip("select all");
						tempModel1.putField(field);
					}
					listObject.getList().add(tempModel1);
					listObject.setFirstAllRow(true);
				}

				// Data in MODEL
				fieldsForEachRowModel = new LinkedHashMap<>();
				Field field1 = listObject.getFieldsField("MDTSKT");
				fieldsForEachRowModel.put("MDTSKT", new Field("MDTSKT", field1.getLabel(), field1.getValue(), "false", "false", field1.getType(), field1.getLength() ));
				Field field2 = new Field("MDFLDV3", "" ,false );
				fieldsForEachRowModel.put("MDFLDV3", field2);


			} else if (listObject instanceof	JournalAnalysis ) {
				if (rows!=null && !rows.isEmpty()) {
					IModel tempModel1 = (IModel) listObject.getClass().newInstance();
					for (String allSelectField : JournalAnalysis.allSelectFieldList) {
						Field field = new Field(allSelectField, "all", "false", "true", "true", "B", 1);
						field.setTooltip("select all");
						tempModel1.putField(field);
					}
					listObject.getList().add(tempModel1);
					listObject.setFirstAllRow(true);
				}
			}


			int counter = 1;

			for (Row row : rows) {
				IModel tempModel = (IModel) listObject.getClass().newInstance();
				Map<String, Field>  existingFields = tempModel.getFields();

				// This overload always takes all sorted items, so CompareRFPWithBranch rows are
				// not limited to VISIBLE_HEADER_FIELDS here.
				tempModel.setFields(row.getSortedItemsMapAsFields(sortedGridObjects));

				tempModel.getFields().putAll(existingFields);

				tempModel.setRequestCodes(listObject.getRequestCodes());
				tempModel.setSessionId(listObject.getSessionId());
				tempModel.setThread(listObject.getThread());

				if (listObject instanceof ProjectTypesUsingCustomField || listObject instanceof TaskTypesUsingCustomField) {
					tempModel.getFields().putAll(fieldsForEachRowModel);
					// Any parse error in MDFLDD or MDFLDL ends the loop and is logged by the catch
					// below.
					Field field = tempModel.getFieldsField("MDFLDV");
					field.setType(listObject.getFieldValue("MDFLDT"));
					field.setDecimals(Integer.parseInt(listObject.getFieldValue("MDFLDD")));
					field.setLength(Integer.parseInt(listObject.getFieldValue("MDFLDL")));
					field.setId2(listObject.getFieldValue("MDFLDN"));
					field.setCustom(true);
				}
				if (listObject instanceof CustomFieldsInProjectType || listObject instanceof CustomFieldsInTaskType) {
					tempModel.getFields().putAll(fieldsForEachRowModel);
				}

				// Disables this row's context-menu actions for the view, as in the first overload.
				ContextMenuHelper.setDisabledActionIds(currentViewId, tempModel);

				listObject.getList().add(tempModel);
			}

		} catch (Exception e) {
			MdLog.logError(LOG,e);
		}
	}

	public static void loadFunctionsAndDdls() {
		// When the doFunctionDynamicLoad preference is on, nothing is preloaded here and
		// functionsLoaded stays false.
		if (functionsLoaded || PreferenceHelper.isPreferenceOn("doFunctionDynamicLoad")) {
			if (MdPlugin.TEST) {
				MdLog.logInfo("Functions and DDL already loaded");
			}
			return;
		} else {
			if (MdPlugin.TEST) {
				MdLog.logInfo("Functions and DDL Load startet");
			}
			// Order matters: getFunctionDetails reads its rows from the function list that
			// getFunctions stores.
			getFunctions();
			getFunctionDetails();
			functionsLoaded=true;
			if (MdPlugin.TEST) {
				MdLog.logInfo("Functions and DDL Load ended");
			}
		}
	}

	/**
	 * Deserializes an Operation from the bundled resource A.FUN.LIST.mdcms and stores it as the
	 * function list. On failure the error is logged and the stored function list is left
	 * unchanged.
	 */
	private static void getFunctions() {
		Operation inOperation = null;
		try {

			ObjectInputStream ois = new ObjectInputStream(MdPlugin.getResourceUrl("res", "A.FUN.LIST" + ".mdcms").openStream());
			inOperation = (Operation) ois.readObject();
			MdStore.setFunctionList(inOperation);
			if (MdPlugin.TEST) {
				MdLog.logInfo("A.FUN.LST loaded");
			}
		} catch (Exception e) {
			MdLog.logError("Trouble loading A.FUN.LIST",e);
		}

	}

	public static void getFunctionDetails() {

		// Function names come from the rows of the first grid in the stored list's SCREEN
		// container.
		List<Row> rows = ((Grid) MdStore.getFunctionList().getContainer("SCREEN").getGrids().get(0)).getRows().getRows();

		Operation outOperation = new Operation();
		//GLOBAL
		Container globalContainer = new Container("GLOBAL");
		globalContainer.add(FIELD_LANGID);
		globalContainer.addField("FUNCTION", "A.FUN.DET");
		outOperation.add(globalContainer);
		//KEYLIST
		Container keyContainer = new Container("KEYLIST");
		keyContainer.addKey("MDFUN","");
		outOperation.add(keyContainer);

		// For each row the MDFUN value names a function. Names starting with "J." are neither
		// loaded from file nor checked, so they never produce an error here.
		for (Row row : rows) {
			String mdfun = row.getRowItem("MDFUN").getValue();
			FunctionDetail fd = MdStore.getFunctionDetail(mdfun, false);
			// Only functions with no cached detail are read from a local resource file.
			if (fd ==null &&  !mdfun.startsWith("J.")) {
				loadFunctionDetailFromLocalFile(mdfun);
			}

			// A second lookup after the load attempt logs an error for each function that still
			// has no detail.
			if (!mdfun.startsWith("J.") && MdStore.getFunctionDetail(mdfun, true)==null) {
				MdLog.logError(LOG, "Problem loading / reloading function: " +mdfun, null);
			}
		}
	}

	/**
	 * Reads a serialized FunctionDetail from the resource named after the function. Example:
	 * "A.FUN.DET" reads "A.FUN.DET.mdcms". Read errors are logged only in TEST mode and give null;
	 * on success the detail is stored in MdStore under the same name and returned.
	 */
	public static FunctionDetail loadFunctionDetailFromLocalFile(String mdfun) {

		FunctionDetail functionDetail=null;
		try {
			String pathString = mdfun + ".mdcms";
			ObjectInputStream ois = new ObjectInputStream(MdPlugin.getResourceUrl("res", pathString).openStream());
			functionDetail = (FunctionDetail) ois.readObject();
			ois.close();
		} catch (Exception e) {
			if (MdPlugin.TEST) {
				MdLog.logError(e);
			}
		}

		if (functionDetail!=null) {
			MdStore.putFunctionDetail(mdfun, functionDetail);
			if (MdPlugin.TEST) {
				MdLog.logInfo(mdfun + " loaded");
			}
		}

		return functionDetail;
	}

	/**
	 * Create from all functions DDL
	 */
	private static void loadDdls() {
		// Walks every cached function detail and, within it, every item description in sorted
		// order.
		Collection<FunctionDetail> functionDetails = MdStore.getFunctionDetailMapValues();
		Iterator<FunctionDetail> iterator = functionDetails.iterator();
		while (iterator.hasNext()) {
			FunctionDetail functionDetail = iterator.next();

			Iterator<ItemDescription> iterator2 = functionDetail.getSortedItemDescription().iterator();
			while (iterator2.hasNext()) {
				ItemDescription itemDescription = iterator2.next();

				// Only item descriptions of field type "L" lead to a drop-down load; the constant
				// comes first in equals, so a null type is simply skipped.
				if ("L".equals(itemDescription.getFLDTYP())) {
					createDdl(itemDescription.getFLDNAM());
				}

			}

		}

	}

	private static void createDdl(String fieldName) {

		fetchDdl(fieldName);

	}

	/**
	 * Reads the drop-down data for one field from a bundled resource. Example: field "MDPRJT"
	 * reads "DDL_MDPRJT.mdcms". Returns null if the resource cannot be read; the error is logged
	 * only in TEST mode.
	 */
	public static SelectItemData fetchDdl(String fieldName) {
		DdlData ddlData = null;
		SelectItemData selectItemData = null;

		Container container = new Container();
		container.setType("GLOBAL");
		container.getFields().add(FIELD_LANGID);
		container.getFields().add(new Field("FUNCTION", "GETDDLIST"));
		container.getFields().add(new Field("REQUESTCODE", fieldName));
		Operation operation = new Operation();
		operation.getContainers().add(container);
		try {
			String pathString = "DDL_" + fieldName + ".mdcms";
			ObjectInputStream ois = new ObjectInputStream(MdPlugin.getResourceUrl("res", pathString).openStream());
			selectItemData = (SelectItemData) ois.readObject();
			ois.close();
			if (MdPlugin.TEST) {
				MdLog.logInfo("DDL " + fieldName + " created");
			}

		} catch (Exception e) {
			if (MdPlugin.TEST) {
				MdLog.logError(e);
			}
		}

		return selectItemData;
	}


	/**
	 * Fills MdStore's map from view id to view name with the id and name attributes of every
	 * "view" element in plugin.xml.
	 */
	public static void loadViewNames(){

		try {
			// copy the bundled plugin.xml to the permanent folder on first use
			File pluginFile = new File(MdPlugin.MDCMS_FOLDER_PATH_PERM + "/" + "plugin.xml");

			// The copy is only made when no file exists yet, so an existing copy is kept and a
			// changed bundled file is not read until the copy is removed.
			if (!pluginFile.exists()) {
				FileUtils.copyURLToFile(MdPlugin.getResourceUrl(null, "plugin.xml"), pluginFile);
			}

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// External general and parameter entities are not loaded, and entity references are
			// not expanded while parsing.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			//parse using builder to get DOM representation of the XML file
			Document doc = db.parse(pluginFile);

			// normalize merges adjacent text nodes before the view elements are read.
			doc.getDocumentElement().normalize();
			NodeList nodeList = doc.getElementsByTagName("view");

			for (int i=0; i< nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				NamedNodeMap namedNodeMap = node.getAttributes();
				Node idNode = namedNodeMap.getNamedItem("id");
				// A view element without an id or name attribute throws a NullPointerException
				// here; the catch logs it and the remaining views are not read.
				String idValue = idNode.getNodeValue();
				Node nameNode = namedNodeMap.getNamedItem("name");
				String nameValue = nameNode.getNodeValue();
				// A repeated view id overwrites the name stored for it earlier, so the last
				// matching element wins.
				MdStore.getViewIdToPartNameMap().put(idValue, nameValue);
			}

		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}

	}



}
