/*
 * Model for the C.HS.VIEW detail function, with no list function of its own. Its field lists are
 * read from MdStore when the class loads.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class ArchiveFileView extends Model {

	private static final long serialVersionUID = 4513510550464533391L;

	public static final String DETAIL_FUNCTION = "C.HS.VIEW";

	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();

	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	
	/**
	 * The key, new-key and show lists all hold the detail function's model keys.
	 */
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	
	/**
	 * Instantiates a new Archive File View.
	 */
	public ArchiveFileView() {
		super();
	}
	
}
