/*
 * Turns server containers into client list models, and loads the bundled function metadata,
 * drop-down lists and view names into the shared MdStore. Both setListInObject overloads follow
 * the same path: reset the target model's list and headers, maybe prepend a synthetic "select all"
 * row, then build one model per server row, copy in session data and disable context actions for
 * the view. loadFunctionsAndDdls runs getFunctions before getFunctionDetails, because the details
 * step walks the function list that the first step stores. loadViewNames parses a copy of
 * plugin.xml to map view ids to names.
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
import java.io.Serializable;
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

public class Controller implements MdConstants {

	private static Logger LOG = LogManager.getLogger(Controller.class);
	
	/**
	 * Set to true only after both load steps in loadFunctionsAndDdls return. It is public and
	 * static, so any code can read or reset it, and no synchronization guards it.
	 */
	public static boolean functionsLoaded = false; 

	/**
	 * This method sets the list in the Library implementations based on a
	 * container from the server
	 * 
	 * @param listObject
	 * @param screenContainer
	 * @param sortedGridObjects
	 * @param monitor
	 * @param pageNumber
	 * @param viewId
	 * @param timeNow
	 */
	protected static void setListInObject(IModel listObject, Container screenContainer, SortedGridObjects sortedGridObjects, IProgressMonitor monitor, int pageNumber, String viewId, long timeNow) {
		
		long timeSplit = 0;

		// A null viewId falls back to the model's own list view id. Each built row is later passed
		// to ContextMenuHelper with this id.
		if (viewId == null) {
			viewId = listObject.getListViewId();
		}

		// Extra fields shared by every row of the custom-field list types. They are assigned in
		// the type branches below and read in the row loop under matching instanceof checks; for
		// other types they stay null.
		Map<String, Field> fieldsForEachRowModel = null;
		
		try {
			// The list and headers are replaced on every call, so earlier rows are dropped even
			// when the server returns none.
			listObject.setList(new Vector<IModel>());
			listObject.setHeaders(sortedGridObjects.getSortedHeaders());
			// Both custom-field usage types get two extra header columns, MDFLDV2 labelled
			// "Example value" and MDFLDV3 with a blank label, on top of the server headers.
			if (listObject instanceof ProjectTypesUsingCustomField || listObject instanceof TaskTypesUsingCustomField) {
				listObject.getHeaders().put("MDFLDV2", new Item("false", "false", "MDFLDV2", "Example value", "true"));
				listObject.getHeaders().put("MDFLDV3", new Item("false", "false", "MDFLDV3", " ", "true"));
			}
			if (listObject instanceof CustomFieldsInProjectType || listObject instanceof CustomFieldsInTaskType) {
				listObject.getHeaders().put("MDFLDV2", new Item("false", "false", "MDFLDV2", "Example value", "true"));
				listObject.getHeaders().put("MDFLDV3", new Item("false", "false", "MDFLDV3", " ", "true"));
			}
			List<Row> rows = screenContainer.getRows(listObject);

			// With null or empty rows the list stays empty, no all-row is added, and
			// setFirstAllRow is not called, so its earlier value remains.
			if (rows != null && !rows.isEmpty()) {
				// Exact class equality is used here, so a subclass of RequestObject_Library does
				// not get the all-row from this branch. By the argument order seen where MDFLDN is
				// rebuilt, each select field has label "all", value "false", type "B" and length
				// 1.
				if (listObject.getClass().equals(RequestObject_Library.class)) {
					IModel tempModel1 = RequestObject_Library.class.newInstance();
					for (String allSelectField : RequestObject_Library.allSelectFieldList) {
						Field field = new Field(allSelectField, "all", "false", "true", "true", "B", 1);
						field.setTooltip("select all");
						tempModel1.putField(field);
					}
					listObject.getList().add(tempModel1);
					// Marks index 0 of the list as the synthetic all-row, so real server rows
					// start at index 1.
					listObject.setFirstAllRow(true);
				} else if (listObject.getClass().equals(StatusTransitionSelection.class)) {
					IModel tempModel1 = StatusTransitionSelection.class.newInstance();
					for (String allSelectField : StatusTransitionSelection.allSelectFieldList) {
						Field field = new Field(allSelectField, "all", "false", "true", "true", "B", 1);
						field.setTooltip("select all");
						tempModel1.putField(field);
					}
					listObject.getList().add(tempModel1);
					listObject.setFirstAllRow(true);
				} else if (listObject instanceof ProjectTypesUsingCustomField || listObject instanceof TaskTypesUsingCustomField) {
					if (listObject.isAllowedTo("CONFIRM")) {
						IModel tempModel1 = listObject.getClass().newInstance();
						for (String allSelectField : ProjectTypesUsingCustomField.allSelectFieldList) {
							Field field = new Field(allSelectField, "all", "false", "true", "true", "B", 1);
							field.setTooltip("select all");
							tempModel1.putField(field);
						}
						listObject.getList().add(tempModel1);
						listObject.setFirstAllRow(true);
					}
					fieldsForEachRowModel = new LinkedHashMap<String, Field>();
					Field field1 = listObject.getFieldsField("MDFLDN");
					// A read-only copy of the list model's MDFLDN field is made, keeping its
					// label, value, type and length. If the model has no MDFLDN field this throws,
					// and the outer catch leaves the list empty.
					fieldsForEachRowModel.put("MDFLDN", new Field("MDFLDN", field1.getLabel(), field1.getValue(), "false", "false", field1.getType(), field1.getLength()));
					Field field2 = new Field("MDFLDV3", "", false);
					fieldsForEachRowModel.put("MDFLDV3", field2);
				} else if (listObject instanceof CustomFieldsInProjectType) {
					if (listObject.isAllowedTo("CONFIRM")) {
						IModel tempModel1 = listObject.getClass().newInstance();
						for (String allSelectField : CustomFieldsInProjectType.allSelectFieldList) {
							Field field = new Field(allSelectField, "all", "false", "true", "true", "B", 1);
							field.setTooltip("select all");
							tempModel1.putField(field);
						}
						listObject.getList().add(tempModel1);
						listObject.setFirstAllRow(true);
					}
					fieldsForEachRowModel = new LinkedHashMap<String, Field>();
					Field field1 = listObject.getFieldsField("MDPRJT");
					fieldsForEachRowModel.put("MDPRJT", new Field("MDPRJT", field1.getLabel(), field1.getValue(), "false", "false", field1.getType(), field1.getLength()));
					Field field2 = new Field("MDFLDV3", "", false);
					fieldsForEachRowModel.put("MDFLDV3", field2);
				} else if (listObject instanceof CustomFieldsInTaskType) {
						if (listObject.isAllowedTo("CONFIRM")) {
							IModel tempModel1 = listObject.getClass().newInstance();
							for (String allSelectField : CustomFieldsInTaskType.allSelectFieldList) {
								Field field = new Field(allSelectField, "all", "false", "true", "true", "B", 1);
								field.setTooltip("select all");
								tempModel1.putField(field);
							}
							listObject.getList().add(tempModel1);
							listObject.setFirstAllRow(true);
						}
					fieldsForEachRowModel = new LinkedHashMap<String, Field>();
					Field field1 = listObject.getFieldsField("MDTSKT");
					fieldsForEachRowModel.put("MDTSKT", new Field("MDTSKT", field1.getLabel(), field1.getValue(), "false", "false", field1.getType(), field1.getLength()));
					Field field2 = new Field("MDFLDV3", "", false);
					fieldsForEachRowModel.put("MDFLDV3", field2);
				} else if (listObject instanceof JournalAnalysis && rows != null && !rows.isEmpty()) {
					IModel tempModel1 = listObject.getClass().newInstance();
					for (String allSelectField : JournalAnalysis.allSelectFieldList) {
						Field field = new Field(allSelectField, "all", "false", "true", "true", "B", 1);
						field.setTooltip("select all");
						tempModel1.putField(field);
					}
					listObject.getList().add(tempModel1);
					listObject.setFirstAllRow(true);
				}
				
				for (Row row : rows) {
					// Each row model is created through the no-argument constructor, so every list
					// model class needs one or the outer catch stops the build.
					IModel tempModel = listObject.getClass().newInstance();
					// The defaults set by the constructor are captured before setFields and put
					// back after it. For a key present in both, the default field therefore
					// replaces the value from the server row.
					Map<String, Field> existingFields = tempModel.getFields();
					// CompareRFPWithBranch rows are built with its VISIBLE_HEADER_FIELDS passed
					// along; every other class uses the plain overload.
					if (listObject.getClass().equals(CompareRFPWithBranch.class)) {
						tempModel.setFields(row.getSortedItemsMapAsFields(sortedGridObjects, CompareRFPWithBranch.VISIBLE_HEADER_FIELDS));
					} else {
						tempModel.setFields(row.getSortedItemsMapAsFields(sortedGridObjects));
					}
					tempModel.getFields().putAll(existingFields);
					// l is the milliseconds since the previous row, or since the caller's timeNow
					// for the first row; timeNow then restarts the measurement.
					timeSplit = System.currentTimeMillis(); 
					long l = timeSplit - timeNow;
					timeNow = System.currentTimeMillis(); 
					// Each row carries the same request codes, session id and thread as the list
					// model.
					tempModel.setRequestCodes(listObject.getRequestCodes());
					tempModel.setSessionId(listObject.getSessionId());
					tempModel.setThread(listObject.getThread());
					if (listObject instanceof ProjectTypesUsingCustomField || listObject instanceof TaskTypesUsingCustomField) {
						// putAll shares the same MDFLDN and MDFLDV3 Field instances across all
						// rows, so changing one row's field changes every row.
						tempModel.getFields().putAll(fieldsForEachRowModel);
						// The row's MDFLDV field takes its type, decimals, length and id2 from the
						// list model's MDFLDT, MDFLDD, MDFLDL and MDFLDN. For example, MDFLDD "2"
						// and MDFLDL "15" give 2 decimals and length 15. A blank or non-numeric
						// value makes parseInt throw, and a row without MDFLDV throws on null;
						// either ends the loop with the rows added so far kept.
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
					
					// Applied per row, so disabled context actions can differ between rows of the
					// same view.
					ContextMenuHelper.setDisabledActionIds(viewId, tempModel);
					listObject.getList().add(tempModel);
				}
			}

		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}
	}
			
	/**
	 * This method sets the list in the Library implementations based on a
	 * container from the server
	 * 
	 * @param listObject
	 * @param screenContainer
	 * @param monitor
	 * @param viewId
	 */
	public static void setListInObject(IModel listObject, Container screenContainer, IProgressMonitor monitor, String viewId) {

		if (viewId == null) {
			viewId = listObject.getListViewId();
		}
		// Unlike the first overload, this one computes the sorted grid objects itself from the
		// model's list function instead of receiving them.
		SortedGridObjects sortedGridObjects = MdUtil.getSortedObjects(null, screenContainer, listObject.getLIST_FUNCTION(),
				listObject.getClass(), listObject, null, true);

		Map<String, Field> fieldsForEachRowModel = null;
		try {
			listObject.setList(new Vector<IModel>());
			listObject.setHeaders(sortedGridObjects.getSortedHeaders());
			if (listObject instanceof ProjectTypesUsingCustomField || listObject instanceof TaskTypesUsingCustomField) {
				listObject.getHeaders().put("MDFLDV2", new Item("false", "false", "MDFLDV2", "Example value", "true"));
				listObject.getHeaders().put("MDFLDV3", new Item("false", "false", "MDFLDV3", " ", "true"));
			}
			if (listObject instanceof CustomFieldsInProjectType || listObject instanceof CustomFieldsInTaskType) {
				listObject.getHeaders().put("MDFLDV2", new Item("false", "false", "MDFLDV2", "Example value", "true"));
				listObject.getHeaders().put("MDFLDV3", new Item("false", "false", "MDFLDV3", " ", "true"));
			}
			List<Row> rows = screenContainer.getRows(listObject);

			if (rows != null && !rows.isEmpty()) {
				if (listObject.getClass().equals(RequestObject_Library.class)) {
					IModel tempModel1 = RequestObject_Library.class.newInstance();
					for (String allSelectField : RequestObject_Library.allSelectFieldList) {
						Field field = new Field(allSelectField, "all", "false", "true", "true", "B", 1);
						field.setTooltip("select all");
						tempModel1.putField(field);
					}
					listObject.getList().add(tempModel1);
					listObject.setFirstAllRow(true);
				} else if (listObject.getClass().equals(StatusTransitionSelection.class)) {
					IModel tempModel1 = StatusTransitionSelection.class.newInstance();
					for (String allSelectField : StatusTransitionSelection.allSelectFieldList) {
						Field field = new Field(allSelectField, "all", "false", "true", "true", "B", 1);
						field.setTooltip("select all");
						tempModel1.putField(field);
					}
					listObject.getList().add(tempModel1);
					listObject.setFirstAllRow(true);
				} else if (listObject instanceof ProjectTypesUsingCustomField || listObject instanceof TaskTypesUsingCustomField) {
					if (listObject.isAllowedTo("CONFIRM")) {
						IModel tempModel1 = listObject.getClass().newInstance();
						for (String allSelectField : ProjectTypesUsingCustomField.allSelectFieldList) {
							Field field = new Field(allSelectField, "all", "false", "true", "true", "B", 1);
							field.setTooltip("select all");
							tempModel1.putField(field);
						}
						listObject.getList().add(tempModel1);
						listObject.setFirstAllRow(true);
					}
					fieldsForEachRowModel = new LinkedHashMap<String, Field>();
					Field field1 = listObject.getFieldsField("MDFLDN");
					fieldsForEachRowModel.put("MDFLDN", new Field("MDFLDN", field1.getLabel(), field1.getValue(), "false", "false", field1.getType(), field1.getLength()));
					Field field2 = new Field("MDFLDV3", "", false);
					fieldsForEachRowModel.put("MDFLDV3", field2);
				} else if (listObject instanceof CustomFieldsInProjectType) {
					if (listObject.isAllowedTo("CONFIRM")) {
						IModel tempModel1 = listObject.getClass().newInstance();
						for (String allSelectField : CustomFieldsInProjectType.allSelectFieldList) {
							Field field = new Field(allSelectField, "all", "false", "true", "true", "B", 1);
							field.setTooltip("select all");
							tempModel1.putField(field);
						}
						listObject.getList().add(tempModel1);
						listObject.setFirstAllRow(true);
					}
					fieldsForEachRowModel = new LinkedHashMap<String, Field>();
					Field field1 = listObject.getFieldsField("MDPRJT");
					fieldsForEachRowModel.put("MDPRJT", new Field("MDPRJT", field1.getLabel(), field1.getValue(), "false", "false", field1.getType(), field1.getLength()));
					Field field2 = new Field("MDFLDV3", "", false);
					fieldsForEachRowModel.put("MDFLDV3", field2);
				} else if (listObject instanceof CustomFieldsInTaskType) {
						if (listObject.isAllowedTo("CONFIRM")) {
							IModel tempModel1 = listObject.getClass().newInstance();
							for (String allSelectField : CustomFieldsInTaskType.allSelectFieldList) {
								Field field = new Field(allSelectField, "all", "false", "true", "true", "B", 1);
								field.setTooltip("select all");
								tempModel1.putField(field);
							}
							listObject.getList().add(tempModel1);
							listObject.setFirstAllRow(true);
						}
					fieldsForEachRowModel = new LinkedHashMap<String, Field>();
					Field field1 = listObject.getFieldsField("MDTSKT");
					fieldsForEachRowModel.put("MDTSKT", new Field("MDTSKT", field1.getLabel(), field1.getValue(), "false", "false", field1.getType(), field1.getLength()));
					Field field2 = new Field("MDFLDV3", "", false);
					fieldsForEachRowModel.put("MDFLDV3", field2);
				} else if (listObject instanceof JournalAnalysis && rows != null && !rows.isEmpty()) {
					IModel tempModel1 = listObject.getClass().newInstance();
					for (String allSelectField : JournalAnalysis.allSelectFieldList) {
						Field field = new Field(allSelectField, "all", "false", "true", "true", "B", 1);
						field.setTooltip("select all");
						tempModel1.putField(field);
					}
					listObject.getList().add(tempModel1);
					listObject.setFirstAllRow(true);
				}
				
				for (Row row : rows) {
					IModel tempModel = listObject.getClass().newInstance();
					Map<String, Field> existingFields = tempModel.getFields();
					// No CompareRFPWithBranch special case and no timing here; every class uses
					// the plain overload, while defaults are still merged back as above.
					tempModel.setFields(row.getSortedItemsMapAsFields(sortedGridObjects));
					tempModel.getFields().putAll(existingFields);
					tempModel.setRequestCodes(listObject.getRequestCodes());
					tempModel.setSessionId(listObject.getSessionId());
					tempModel.setThread(listObject.getThread());
					if (listObject instanceof ProjectTypesUsingCustomField || listObject instanceof TaskTypesUsingCustomField) {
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
					
					ContextMenuHelper.setDisabledActionIds(viewId, tempModel);
					listObject.getList().add(tempModel);
				}
			}

		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}
	}

	
	public static void loadFunctionsAndDdls() {
		// Nothing is loaded when the flag is already set or the "doFunctionDynamicLoad" preference
		// is on. The log lines appear only when MdPlugin.TEST is set.
		if (functionsLoaded || PreferenceHelper.isPreferenceOn("doFunctionDynamicLoad")) {
			if (MdPlugin.TEST) {
				MdLog.logInfo("Functions and DDL already loaded");
			}
			return;
		}
		if (MdPlugin.TEST) {
			MdLog.logInfo("Functions and DDL Load startet");
		}	
		// Order matters: getFunctionDetails reads the list that getFunctions stores. An exception
		// from getFunctionDetails is not caught here, so functionsLoaded then stays false and the
		// next call tries again.
		getFunctions();
		getFunctionDetails();
		functionsLoaded = true;
		if (MdPlugin.TEST) {
			MdLog.logInfo("Functions and DDL Load ended");
		}
	}

	/**
	 * Fetch functions and store them as objects
	 */
	private static void getFunctions() {
		Operation inOperation = null;
		try {
			// The function list is a serialized Operation read from the bundled "res" resource
			// A.FUN.LIST.mdcms. A failure is always logged and the store is not updated.
			ObjectInputStream ois = new ObjectInputStream(MdPlugin.getResourceUrl("res", "A.FUN.LIST.mdcms").openStream());
			inOperation = (Operation) ois.readObject();
			MdStore.setFunctionList(inOperation);
			if (MdPlugin.TEST) {
				MdLog.logInfo("A.FUN.LST loaded");
			}
		} catch (Exception e) {
			MdLog.logError("Trouble loading A.FUN.LIST", e);
		}		
	}

	/**
	 * Read from object and load function details object
	 * 
	 */
	public static void getFunctionDetails() {
		// Reads the rows of the first grid of the SCREEN container in the stored function list. A
		// missing container or grid throws out of this method.
		List<Row> rows = MdStore.getFunctionList().getContainer("SCREEN").getGrids().get(0).getRows().getRows();
		Operation outOperation = new Operation();
		Container globalContainer = new Container("GLOBAL");
		globalContainer.add(FIELD_LANGID);
		globalContainer.addField("FUNCTION", "A.FUN.DET");
		outOperation.add(globalContainer);
		Container keyContainer = new Container("KEYLIST");
		keyContainer.addKey("MDFUN", "");
		outOperation.add(keyContainer);
		
		for (Row row : rows) {
			String mdfun = row.getRowItem("MDFUN").getValue();
			// A detail is loaded from its local file only when the store does not yet hold it.
			// Functions starting with "J." are skipped both here and in the check below.
			if (MdStore.getFunctionDetail(mdfun, false) == null && !mdfun.startsWith("J.")) { // only one time needed
				loadFunctionDetailFromLocalFile(mdfun); 
			} 
			// The second lookup passes true instead of false; a null result there is logged as a
			// load problem for that function.
			if (!mdfun.startsWith("J.") && MdStore.getFunctionDetail(mdfun, true) == null) {
				MdLog.logError(LOG, "Problem loading / reloading function: " + mdfun, null);
			}
		}
	}
	
	/**
	 * Reads the Function details objects from local package mdcms files
	 *
	 * @return the loaded function detail, or null if it could not be read
	 */
	public static FunctionDetail loadFunctionDetailFromLocalFile(String mdfun) {
		FunctionDetail functionDetail = null;
		try {
			// The resource name is the function id plus ".mdcms"; for example "A.FUN.DET" is read
			// from "A.FUN.DET.mdcms".
			String pathString = mdfun.concat(".mdcms");
			ObjectInputStream ois = new ObjectInputStream(MdPlugin.getResourceUrl("res", pathString).openStream());
			functionDetail = (FunctionDetail) ois.readObject();
			ois.close();
		} catch (Exception e) {
			// Read errors are logged only in TEST mode; otherwise the method quietly returns null.
			if (MdPlugin.TEST) {
				MdLog.logError(e);
			}
		}
		// Only a detail that was read successfully goes into MdStore, so a failed read leaves any
		// stored entry untouched.
		if (functionDetail != null) {
			MdStore.putFunctionDetail(mdfun, functionDetail);
			if (MdPlugin.TEST) {
				MdLog.logInfo(mdfun + " loaded");
			}
		}
		return functionDetail;
	}
	
	/**
	 * Walks every stored function detail and fetches a drop-down list for each item description
	 * whose field type is "L".
	 */
	private static void loadDdls() {
		Collection<FunctionDetail> functionDetails = MdStore.getFunctionDetailMapValues();
		for (Iterator<FunctionDetail> iterator = functionDetails.iterator(); iterator.hasNext();) {
			FunctionDetail functionDetail = iterator.next();
			for (Iterator<ItemDescription> iterator2 = functionDetail.getSortedItemDescription().iterator(); iterator2.hasNext();) {
				ItemDescription itemDescription = iterator2.next();
				if ("L".equals(itemDescription.getFLDTYP())) {
					createDdl(itemDescription.getFLDNAM());
				}
			}
		}
	}
	
	/**
	 * A serializable pair of a field name and its drop-down select data.
	 */
	private static class DdlData implements Serializable {
		private static final long serialVersionUID = 1L;
		String fieldName;
		SelectItemData selectItemData;
		public DdlData(String fn, SelectItemData sid) {
			this.fieldName = fn;
			this.selectItemData = sid;
		}		
	}
	
	
	private static void createDdl(String fieldName) {
		// The fetched data is discarded here; fetchDdl itself stores nothing.
		fetchDdl(fieldName);
	}

	/**
	 * Read a list
	 * @param fieldName
	 */
	public static SelectItemData fetchDdl(String fieldName) {
		SelectItemData selectItemData = null;
		Container container = new Container();
		container.setType("GLOBAL");
		container.getFields().add(FIELD_LANGID);
		container.getFields().add(new Field("FUNCTION", "GETDDLIST"));
		container.getFields().add(new Field("REQUESTCODE", fieldName));

		Operation operation = new Operation();
		operation.getContainers().add(container);
		try {
			// The list is read from the bundled resource "DDL_" plus the field name plus ".mdcms";
			// for example field "MDSTAT" maps to "DDL_MDSTAT.mdcms".
			String pathString = "DDL_".concat(fieldName).concat(".mdcms");
			ObjectInputStream ois = new ObjectInputStream(MdPlugin.getResourceUrl("res", pathString).openStream());
			selectItemData = (SelectItemData) ois.readObject();
			ois.close();
			if (MdPlugin.TEST) {
				MdLog.logInfo("DDL " + fieldName + " created");
			}
		} catch (Exception e) {
			// As with function details, errors are logged only in TEST mode, and the caller
			// receives null.
			if (MdPlugin.TEST) {
				MdLog.logError(e);
			}
		}
		return selectItemData;
	}
	
	public static void loadViewNames() {
		try {
			// The copy in the permanent folder is what gets parsed.
			File pluginFile = new File(MdPlugin.MDCMS_FOLDER_PATH_PERM + "/" + "plugin.xml");
			// The bundled plugin.xml is copied only when no copy exists, so an existing copy is
			// kept even if the bundled file differs.
			if (!pluginFile.exists()) {
				FileUtils.copyURLToFile(MdPlugin.getResourceUrl(null, "plugin.xml"), pluginFile);
			}
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(pluginFile);
			// Normalizing merges adjacent text nodes before the view elements are queried.
			doc.getDocumentElement().normalize();
			// Matches view elements at any depth. Each one must have both id and name attributes:
			// a missing one throws on null, and the catch ends the scan with earlier views already
			// stored.
			NodeList nodeList = doc.getElementsByTagName("view");
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				NamedNodeMap namedNodeMap = node.getAttributes();
				Node idNode = namedNodeMap.getNamedItem("id");
				String idValue = idNode.getNodeValue();
				Node nameNode = namedNodeMap.getNamedItem("name");
				String nameValue = nameNode.getNodeValue();
				// A repeated id overwrites the earlier name, so the last view element with that id
				// wins.
				MdStore.getViewIdToPartNameMap().put(idValue, nameValue);
			}
		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}
	}	
}
