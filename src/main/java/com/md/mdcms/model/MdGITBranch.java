/*
 * Content assist model for X.GITB.CA, used as both list and detail function. Property and key
 * lists come from MdStore at class load, and KEY_NEW_PROPERTY and SHOW_PROPERTY also use the key
 * list.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.List;

public class MdGITBranch extends Model {
	
	private static final long serialVersionUID = -4058194948620681802L;
	
	public static final String LIST_FUNCTION = "X.GITB.CA";
	public static final String DETAIL_FUNCTION = "X.GITB.CA";
	
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> CONTENT_LABEL_PROPERTY = Arrays.asList(new String[]{"GITBRN"});
	public static List<String> CONTENT_DESCRIPTION_PROPERTY = Arrays.asList(new String[]{"GITBRN"});

	@Override
	public String contentProposalString() {
		return getFieldValue("GITBRN");
	}
	
}
