/*
 * Describes an object model tied to the detail function "C.OBJ.DET", extending MdObjectImpl. Its
 * static property lists are filled by calling MdStore.getFunctionDetail(DETAIL_FUNCTION) while the
 * class loads and using the result directly, so the store has to be loaded before this class is
 * first used. completeOperation copies the model's list into the screen grid SFL01.
 * fillSyncroFields copies the object type and name into the selection fields. prepareForCA and
 * switchBackAfterCA are meant as a pair: the first sets temporary library fields around content
 * assist and the second removes them.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MdObject extends MdObjectImpl {

	public static Logger LOG = LogManager.getLogger(MdObject.class);
	private static final long serialVersionUID = 7006137053146144370L;
	public static final Class<MdObject> CHILD_CLASS = MdObject.class;
	
	public static final String CHILD_LIST_FUNCTION = "C.DIRO.LST";
	public static final String CHILD_DETAIL_FUNCTION = "C.OBJ.DET";
	
	public static final String LIST_FUNCTION = "C.OBJ.LST";
	public static final String DETAIL_FUNCTION = "C.OBJ.DET";
	public static final String DELETE_FUNCTION = "C.OBJ.DEL";
	public static final String RENAME_FUNCTION = "C.OBJ.RNM";
	public static final List<String> UNIQUE_FIELDS_FOR_EDITOR = Arrays.asList(new String[]{"MDREQN"});
	
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = Arrays.asList(new String[]{"MDOBJN", "MDAGP", "MDLVL", "MDOBJA"});
	public static List<String> SHOW_DELETE_PROPERTY = Arrays.asList(new String[]{"MDDELS", "MDDELO"});
	
	/**
	 * One static map is shared by all instances, and getFieldMapping returns the map itself, so
	 * any change a caller makes through it affects every instance.
	 */
	private static Map<String, List<String>> fieldMapping = new HashMap<String, List<String>>();
	static {
		fieldMapping.put("MDPROJ", Arrays.asList(new String[]{"MDNPROJ"}));
		fieldMapping.put("MDTASK", Arrays.asList(new String[]{"MDNTASK"}));
		fieldMapping.put("MDSTSK", Arrays.asList(new String[]{"MDNSTSK"}));
	}
	
	public Map<String, List<String>> getFieldMapping() {
		return fieldMapping;
	}
	
	/**
	 * LinkedHashMap keeps insertion order, so MDOBJT is always handled before MDOBJN; this matters
	 * because fillSyncroFields stops at the first empty value.
	 */
	private static Map<String, String> fieldSyncroMapping = new LinkedHashMap<String, String>();
	static {
		fieldSyncroMapping.put("MDOBJT", "SELTYP");
		fieldSyncroMapping.put("MDOBJN", "SELNAM");
	}
	
	public static Map<String, String> getFieldSyncroMapping() {
		return fieldSyncroMapping;
	}
	
	public Class<MdObject> getCHILD_CLASS() {
		return CHILD_CLASS;
	}

	public void setResponseOperation(Operation responseOperation) {
		super.setResponseOperation(responseOperation, DETAIL_FUNCTION);
	}
	
	/**
	 * Returns before touching the grid when the list is null or empty, so the grid keeps whatever
	 * rows it already had. Otherwise its rows are replaced and numbered from 1: three list entries
	 * become rows 1, 2 and 3.
	 */
	public void completeOperation(Container screenContainer) {
		// add already added projects to list
		List<IModel> projects = getList();
		if (projects == null || projects.isEmpty()) {
			return;
		}
		
		int counter = 1;
		Grid grid = screenContainer.getGrid(DESIRED_GRID_ID);
		Rows rows = new Rows();
		for (IModel project : projects) {
			rows.add(project.asRow(counter));
			counter++;
		}
		grid.setRows(rows);
	}
	
	public void fillSyncroFields() {
		Set<String> keys = fieldSyncroMapping.keySet();
		String fieldValue;
		for (String key : keys) {
			fieldValue = getFieldValue(key);
			// This is a return, not a continue. If MDOBJT is empty, MDOBJN is not copied either.
			// If MDOBJT is set and MDOBJN is empty, SELTYP is updated and SELNAM is left
			// unchanged.
			if (fieldValue == null || fieldValue.equals("")) {
				return;
			}
			putField(fieldSyncroMapping.get(key), getFieldValue(key));
		}
	}
	
	/**
	 * fieldName must not be null, because equals is called on it. Only MDFOLB and MDFSLB are
	 * handled: LIBNAM is copied only when the field's value is non-null, while LIBTYP is always
	 * set to ALL for those two fields.
	 */
	public void prepareForCA(String fieldName) {
		if (fieldName.equals("MDFOLB") || fieldName.equals("MDFSLB")) {
			String fieldValue = getFieldValue(fieldName);
			if (fieldValue != null ) {
				setFieldValue("LIBNAM", fieldValue);
			}
			setFieldValue("LIBTYP", "ALL");
		}
	}
	
	public void switchBackAfterCA(String fieldName) {
		// Both fields are removed whatever fieldName is, even when prepareForCA did not add them.
		removeFields(new String[]{"LIBNAM", "LIBTYP"});
	}
}
