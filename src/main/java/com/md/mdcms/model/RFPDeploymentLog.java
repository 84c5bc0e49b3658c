/*
 * Declares a deployment log tree node with RFPDeploymentLogChild children and
 * RFPDeploymentLogHeader headers. The child codes equal the child class's own list and detail
 * codes. Key and property lists are read from MdStore, while shown and label fields are fixed. For
 * per-row models it builds copies of only the MDAGP and MDRFP fields.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RFPDeploymentLog extends TreeObject {
	
	private static final long serialVersionUID = 2263338000904138223L;
	
	/**
	 * Differs from this class's list and detail codes.
	 */
	public static final String CONTENT_ASSIST_FUNCTION = "S.SQLB.LST";

	
	public static Class<RFPDeploymentLogHeader> CHILD_HEADER_CLASS = RFPDeploymentLogHeader.class;
	public static Class<RFPDeploymentLogChild> CHILD_CLASS = RFPDeploymentLogChild.class;

	/**
	 * Same strings as RFPDeploymentLogChild.LIST_FUNCTION and DETAIL_FUNCTION.
	 */
	public static String CHILD_LIST_FUNCTION = "C.RFPJ.LST";
	public static String CHILD_DETAIL_FUNCTION = "C.RFPJ.DET";

	
	public static final String LIST_FUNCTION = "C.RFPL.LST";
	public static final String DETAIL_FUNCTION = "C.RFPL.DET";

	public static List<String> MODEL_PROPERTY = MdStore
			.getFunctionDetail(DETAIL_FUNCTION)
			.getModel_properties();

	public static List<String> KEY_PROPERTY = MdStore
			.getFunctionDetail(DETAIL_FUNCTION)
			.getModel_keys();

	public static List<String> KEY_NEW_PROPERTY = MdStore
			.getFunctionDetail(DETAIL_FUNCTION)
			.getModel_keys();
	
	/**
	 * Fixed field names rather than the MdStore key list used by many other models.
	 */
	public static List<String> SHOW_PROPERTY = Arrays.asList(
			"MDAGP", 
			"MDLVL", 
			"MDRFP", 
			"MHDSC");
	
	public static List<String> CONTENT_LABEL_PROPERTY = Arrays.asList(
			"MDAGP", 
			"MDLVL", 
			"MDRFP", 
			"MDUSER", 
			"MHDSC");

	
	@Override
	public Class<RFPDeploymentLogHeader> getCHILD_HEADER_CLASS() {
		return CHILD_HEADER_CLASS;
	}

	@Override
	public Class<RFPDeploymentLogChild> getCHILD_CLASS() {
		return CHILD_CLASS;
	}
	
	@Override
	public Map<String, Field> getFieldsForEachRowModel() {

		// LinkedHashMap keeps insertion order, so callers iterating the result always see MDAGP
		// before MDRFP.
		Map<String, Field> fieldsForEachRowModel = new LinkedHashMap<String, Field>();
		
		// If getFieldsField returns null for either name, the getter calls below throw
		// NullPointerException.
		Field field1 = getFieldsField("MDAGP");
		Field field2 = getFieldsField("MDRFP");

		// Builds a new Field from the source's label, value, type and length with "false" for both
		// flag arguments, so the row map shares no Field instance with this object.
		fieldsForEachRowModel.put("MDAGP",
				new Field(
						"MDAGP",
						field1.getLabel(),
						field1.getValue(),
						"false",
						"false",
						field1.getType(),
						field1.getLength()
						));
		fieldsForEachRowModel.put("MDRFP",
				new Field(
						"MDRFP",
						field2.getLabel(),
						field2.getValue(),
						"false",
						"false",
						field2.getType(),
						field2.getLength()
						));
		// Holds exactly these two entries, whatever other fields this object has.
		return fieldsForEachRowModel;
	}
}
