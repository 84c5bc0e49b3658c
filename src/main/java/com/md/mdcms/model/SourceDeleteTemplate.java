package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.List;

/**
 * Model for the template list; list and detail use the same function, so key and model properties
 * come from the list definition.
 */
public class SourceDeleteTemplate extends Model {

	private static final long serialVersionUID = 9121799150794068847L;

	/** 
	 * the list function to call for this kind of model.
	 */
	public static String LIST_FUNCTION = "C.TMSD.LST";

	/** 
	 * Detail function for this kind of model
	 */
	public static String DETAIL_FUNCTION = "C.TMSD.LST";


	/** 
	 * Specification of the business relevant properties (keys) that designate a data object from a business 
	 * point of view for the use cases within {@link #EDIT_FUNCTION}.
	 */
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	/** 
	 * Specification of the business relevant properties for the use cases within {@link #EDIT_FUNCTION}.
	 */
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	/** 
	 * Specification of the business relevant properties that should be shown to the user
	 * for the use cases within {@link #EDIT_FUNCTION}.
	 */
	public static List<String> SHOW_PROPERTY = Arrays.asList("MDTEMP");

	/**
	 * The label shows the template name and description; the description alone serves as content
	 * description.
	 */
	public static List<String> CONTENT_LABEL_PROPERTY = Arrays.asList("MDTEMP", "MDDESC");
	
	public static List<String> CONTENT_DESCRIPTION_PROPERTY = Arrays.asList("MDDESC");

	
}
