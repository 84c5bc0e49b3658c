/*
 * Describes the model for the detail function "C.DATA.M" on top of SourceIFSLocations, with
 * property lists read from MdStore when the class loads. SHOW_PROPERTY uses the function's model
 * keys. The two content-assist methods only delegate to the parent.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class MdObject_DATA_M extends SourceIFSLocations {

	private static final long serialVersionUID = -7235737796404264626L;
	
	public static final String DETAIL_FUNCTION = "C.DATA.M";
	public static List<String> MODEL_PROPERTY =  MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY =  MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys(); 
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys(); 
	
	public void prepareForCA(String fieldName) {
		super.prepareForCA(fieldName);
	}
	
	public void switchBackAfterCA(String fieldName) {
		
		super.switchBackAfterCA(fieldName);
	}
}
