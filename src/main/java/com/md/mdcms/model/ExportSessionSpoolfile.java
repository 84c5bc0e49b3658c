/*
 * Model for exporting session spool files. It declares which fields content assist fills for the
 * user and group fields. Before the user field is prompted, it blanks a group value of *NONE.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExportSessionSpoolfile extends Model {
    
    private static final long serialVersionUID = -6455871527578023610L;

    /**
     * Each value packs two field names separated by ';', for example FEUSR to "MDMAIL;USRDSC"; one
     * map is shared by all instances through getContentAssistFillFields.
     */
    private static Map<String, String> contentAssistFillFields = new HashMap<>();

    static {
	contentAssistFillFields.put("FEUSR", "MDMAIL;USRDSC");
	contentAssistFillFields.put("FEGRP", "MDDESC;GRPDSC");
    }

    public ExportSessionSpoolfile() {
	super();
    }

    public static final String LIST_FUNCTION = "X.SPLF.LST";
    public static final String DETAIL_FUNCTION = "X.SPLF.DET";
    /**
     * MODEL_PROPERTY comes from the list function, while the keys and shown fields come from the
     * detail function.
     */
    public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
    public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
    public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

    @Override
    public Map<String, String> getContentAssistFillFields() {
	return contentAssistFillFields;
    }
    
    @Override
    public void prepareForCA(String fieldName) {

	if ("FEUSR".equals(fieldName)) {
	    // Only the literal *NONE is blanked; any other group value is left as it is for the user
	    // prompt.
	    if (getFieldValue("FEGRP").equals("*NONE")) {
		setFieldValue("FEGRP", "");
	    }
	}
    }

    /**
     * Left empty, so a blanked FEGRP is not put back after the prompt.
     */
    @Override
    public void switchBackAfterCA(String fieldName) {
	
    }

}
