/*
 * Model bound to a single function code for list and detail, whose names come from MdStore at
 * class initialization. Each instance copies the class-wide field-id mappings into its own field
 * mapping.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FieldsInFile extends Model {

	private static final long serialVersionUID = 9049194966458451648L;

	public static final String LIST_FUNCTION = "X.FLD.LST";
	public static final String DETAIL_FUNCTION = "X.FLD.LST";

	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(
			DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(
			DETAIL_FUNCTION).getModel_keys();

	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(
			DETAIL_FUNCTION).getModel_keys();

	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(
			DETAIL_FUNCTION).getModel_keys();

	/**
	 * This map is public, non-final and mutable; instances copy whatever entries it holds when
	 * they are built, so later changes reach only instances created afterwards.
	 */
	public static Map<String, List<String>> staticFieldMappings = new HashMap<String, List<String>>();

	static {

		staticFieldMappings.put("FILLIB", Arrays.asList("USRLIB", "OBJLIB"));
		staticFieldMappings.put("FILNAM", Arrays.asList("USROBJ", "OBJNAM"));
		staticFieldMappings.put("FILTYP", Arrays.asList("USRTYP"));
	}

	public FieldsInFile() {

		getFieldMapping().putAll(staticFieldMappings);

	}

}
