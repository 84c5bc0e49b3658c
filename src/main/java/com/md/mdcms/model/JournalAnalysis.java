/*
 * Model for rows of a single list function that also serves as detail function. Its properties and
 * show keys are read from that function at class load, and FILLIB and FILNAM are mapped to USRLIB
 * and USROBJ.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JournalAnalysis extends Model {

	private static final long serialVersionUID = 9049194966458451648L;

	/**
	 * Single-entry lists naming the ROWSEL field and the ALLROWSEL field, for callers that take
	 * field lists.
	 */
	public static List<String> selectFieldList = Arrays.asList("ROWSEL");
	public static String ALLROWSEL = "ALLROWSEL";
	public static List<String> allSelectFieldList = Arrays.asList(ALLROWSEL);

	public static final String LIST_FUNCTION = "X.JRNA.LST";
	public static final String DETAIL_FUNCTION = "X.JRNA.LST";
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();

	public static Map<String, List<String>> staticFieldMappings = new HashMap<String, List<String>>();
	static {
		staticFieldMappings.put("FILLIB", Arrays.asList("USRLIB"));
		staticFieldMappings.put("FILNAM", Arrays.asList("USROBJ"));
	}
	
	public JournalAnalysis() {
		
		getFieldMapping().putAll(staticFieldMappings );
	}

}
