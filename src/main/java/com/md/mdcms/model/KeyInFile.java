/*
 * Model for key rows of one list function that also serves as detail function, with properties,
 * keys and show keys read from its stored detail at class load. Its field mapping links file,
 * field and object columns to the USR fields and, for FILLIB and FILNAM, also to the OBJ fields.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyInFile extends Model {

	private static final long serialVersionUID = 9049194966458451648L;

	public static final String LIST_FUNCTION = "X.KEY.LST";
	public static final String DETAIL_FUNCTION = "X.KEY.LST";
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();

	public static Map<String, List<String>> staticFieldMappings = new HashMap<String, List<String>>();
	static {
		// A key may list several names, and different keys may share one: FILNAM and MDOBJN both
		// map to USROBJ.
		staticFieldMappings.put("FILLIB", Arrays.asList("USRLIB", "OBJLIB"));
		staticFieldMappings.put("FILNAM", Arrays.asList("USROBJ", "OBJNAM"));
		staticFieldMappings.put("FLDNAM", Arrays.asList("KEYNAM"));
		staticFieldMappings.put("FILTYP", Arrays.asList("USRTYP"));
		staticFieldMappings.put("MDOBJN", Arrays.asList("USROBJ"));
		staticFieldMappings.put("MDOBJT", Arrays.asList("USRTYP"));
		staticFieldMappings.put("MDOBJA", Arrays.asList("USRATR"));
		staticFieldMappings.put("MDOBJD", Arrays.asList("USRDSC"));
		staticFieldMappings.put("SQLNAM", Arrays.asList("USRSQN"));
		staticFieldMappings.put("SQLTYP", Arrays.asList("USRSQT"));
	}
	
	public KeyInFile() {
		getFieldMapping().putAll(staticFieldMappings );
	}

}
