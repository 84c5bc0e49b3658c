/*
 * Model for directory-path entries whose content-assist list function depends on the related
 * server field. getContent joins an optional assist prefix with MDOBJN, or MDPATH when MDOBJN is
 * null, and collapses repeated slashes.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Path extends IFSPath {

	private static final long serialVersionUID = 9121799150794068847L;
	
	/**
	 * Maps a path field to the field holding its server: MDPATH to SERVER and IMPFLR to IMPSVR.
	 */
	public static final Map<String, String> fieldNameToServerFieldNameMap = new HashMap<String, String>();
	public static String LIST_FUNCTION = "X.DIR.LST";
	public static List<String> KEY_PROPERTY;
	public static List<String> MODEL_PROPERTY;
	public static List<String> SHOW_PROPERTY;

	static {
		fieldNameToServerFieldNameMap.put("MDPATH", "SERVER");
		fieldNameToServerFieldNameMap.put("IMPFLR", "IMPSVR");
		// Read once when the class loads, so MdStore must already hold details for X.DIR.LST.
		// SHOW_PROPERTY reuses the model keys.
		KEY_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
		MODEL_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
		SHOW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();		
	}
	
	@Override
	public String getContent() {
		boolean showContentAssistStart = (this.contentAssistStart != null);
		StringBuffer sb = new StringBuffer();
		if (showContentAssistStart) {
			sb.append(this.contentAssistStart);
			showContentAssistStart = false;
		} 
		
		if (getFieldValue("MDOBJN") != null) {
			sb.append(getFieldValue("MDOBJN"));
		}
		else {
			sb.append(getFieldValue("MDPATH"));
		}
			
		return MdUtil.cleanupMultiSlash(sb.toString());
	}

	@Override
	public String createContentAssistConcatStart(IModel modelForProposal, String fieldName) {
		// With a SERVER value the superclass builds the prefix; otherwise the content proposal
		// string is used.
		if (modelForProposal.getFieldValue("SERVER") != null) {
			return super.createContentAssistConcatStart(modelForProposal, fieldName);
		} 
		
		return contentProposalString();
	}

	@Override
	public String getContentAssistFunction(IModel model, String fieldName) {
		// For "IMPFLR" this reads IMPSVR. A value ending in "IFS", or an empty value, gives
		// X.IFS.LST, another value gives X.RMT.LST, and null gives X.DIR.LST.
		String serverValue = model.getFieldValue(fieldNameToServerFieldNameMap.get(fieldName));
		if (serverValue != null) {
			if (serverValue.endsWith("IFS") || serverValue.equals("")) {
				return "X.IFS.LST";
			} else if (!serverValue.equals("")) {
				return "X.RMT.LST";
			} else {
				return "";
			}
		} else {
			return Path.LIST_FUNCTION;
		}
	}	
	
}
