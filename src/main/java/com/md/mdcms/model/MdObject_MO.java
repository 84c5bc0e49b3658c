/*
 * Describes the model for the detail function "C.OBJ.MO" on top of SourceLibraryList. It declares
 * only property lists: three are read from MdStore when the class loads, and the shown fields
 * match those of MdObject.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.List;

public class MdObject_MO extends SourceLibraryList {
	
	private static final long serialVersionUID = -7235737796404264626L;

	public static final String DETAIL_FUNCTION = "C.OBJ.MO";
	public static List<String> MODEL_PROPERTY =  MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY =  MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys(); 
	public static List<String> SHOW_PROPERTY = Arrays.asList(new String[]{"MDOBJN", "MDAGP", "MDLVL", "MDOBJA"});
	
}
