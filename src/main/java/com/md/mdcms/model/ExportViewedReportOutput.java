/*
 * Model for a viewed-report export list: property names come from the list function's metadata,
 * and key and show names come from the detail function's metadata, all read from MdStore once at
 * class load. Content assist for FEUSR first blanks a group value of *NONE, and nothing restores
 * it afterwards.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExportViewedReportOutput extends Model {

	private static final long serialVersionUID = -6455871527578023610L;
	private static Map<String,String> contentAssistFillFields = new HashMap<String,String>();
	public final static String LIST_FUNCTION = "X.RPTO.LST";
	public final static String DETAIL_FUNCTION = "X.RPTE.DET";
	public static List<String> MODEL_PROPERTY = null;
	public static List<String> KEY_PROPERTY = null;
	public static List<String> SHOW_PROPERTY = null;

    static {
	    // Each fill value holds two names separated by ';'.
	    contentAssistFillFields.put("FEUSR","MDMAIL;USRDSC");
	    contentAssistFillFields.put("FEGRP","MDDESC;GRPDSC");
    	MODEL_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
    	KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
    	// Show names reuse the detail key list, the same as KEY_PROPERTY.
    	SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
    }

	@Override
	public Map<String,String> getContentAssistFillFields() { return contentAssistFillFields;	}

	/*
	 * For the FEUSR content assist a group value of *NONE is cleared.
	 */
	@Override
	public void prepareForCA(String fieldName) {
		if ("FEUSR".equals(fieldName)) {
			String fegrpValue = this.getFieldValue("FEGRP");
			if (fegrpValue.equals("*NONE")) {
				this.setFieldValue("FEGRP", "");
			}
		}
	}

	/**
	 * Does nothing, so a FEGRP value cleared in prepareForCA stays empty after content assist.
	 */
	@Override
	public void switchBackAfterCA(String fieldName) {}

}
