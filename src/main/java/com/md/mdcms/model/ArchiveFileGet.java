/*
 * SourceIFSLocations model tied to the C.HS.GET detail function. Its static field lists are read
 * from MdStore when this class loads.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class ArchiveFileGet extends SourceIFSLocations {

	private static final long serialVersionUID = 4513510550464533391L;

	public static final String DETAIL_FUNCTION = "C.HS.GET";

	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();

	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	
	/**
	 * The key, new-key and show lists are all the same model keys as KEY_PROPERTY.
	 */
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	
	/**
	 * Instantiates a new Archive File Get.
	 */
	public ArchiveFileGet() {
		super();
	}

}
