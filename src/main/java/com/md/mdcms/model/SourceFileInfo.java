package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SourceFileInfo extends Model {

	private static final long serialVersionUID = 4513510550464533391L;

	/** 
	 * Detail function for this kind of model
	 */
	public static final String DETAIL_FUNCTION = "X.SRC.GET";

	/** 
	 * Specification of the business relevant properties for the use cases within {@link #EDIT_FUNCTION}.
	 */
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	/** 
	 * Specification of the business relevant properties (keys) that designate a data object from a business 
	 * point of view for the use cases within {@link #SELECT_FUNCTION}.
	 */
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	/**
	 * New-object keys are the same detail-function keys as KEY_PROPERTY.
	 */
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	/** 
	 * Specification of the business relevant properties that should be shown to the user
	 * for the use cases within {@link #SELECT_FUNCTION}.
	 */
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	public SourceFileInfo()
	{
		// Each instance gets the shared static mappings copied into its own field mapping.
		getFieldMapping().putAll(staticFieldMappings);
	}
	/** 
	 * Specification of the mapping between the input fields and the GRID fields
	 */
	public static Map<String, List<String>> staticFieldMappings = new HashMap<String, List<String>>();
	/**
	 * Maps an input field to the grid fields that may supply its value, e.g. OBJLIB is filled from
	 * USRLIB or FILLIB.
	 */
	static
	{
		staticFieldMappings.put("OBJLIB", Arrays.asList("USRLIB", "FILLIB"));
		staticFieldMappings.put("OBJNAM", Arrays.asList("USROBJ", "FILNAM"));
		staticFieldMappings.put("OBJTYP", Arrays.asList("USRTYP"));
		staticFieldMappings.put("OBJATR", Arrays.asList("USRATR"));
	}


}
