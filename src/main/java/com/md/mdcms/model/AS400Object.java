/*
 * Model for an AS400 object entry. Its static field lists are read from the MdStore metadata of
 * X.OBJ.LST when the class is first loaded, so that lookup must succeed before the class can be
 * used.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AS400Object extends Model {

	private static final long serialVersionUID = 5994542819826051896L;

	public static String LIST_FUNCTION = "X.OBJ.LST";

	/**
	 * The list and detail functions have the same name, so both refer to the same metadata.
	 */
	public static String DETAIL_FUNCTION = "X.OBJ.LST";

	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();

	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	
	/**
	 * The key, new-key and show lists all hold the same model keys as KEY_PROPERTY.
	 */
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	
	public static List<String> CONTENT_LABEL_PROPERTY = Arrays.asList("MDOBJN", "MDOBJT", "OBJATR", "MDOBJD");

	/**
	 * Static map shared by every instance; it pairs MDOBJN with the extra field MDOBJT.
	 */
	public static Map<String, List<String>> OTHER_CONTENT_TO_SET = new HashMap<String, List<String>>();
	static {
		OTHER_CONTENT_TO_SET.put("MDOBJN", Arrays.asList("MDOBJT"));
	}

	public AS400Object() {
		super();
	}
	
	@Override
	public String getContent() {
		// The content is the MDOBJN field value, the first of the content label fields.
		return getFieldValue("MDOBJN");
	}
}
