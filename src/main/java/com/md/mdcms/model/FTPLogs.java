package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class FTPLogs extends Model {
	private static final long serialVersionUID = 3480352513660102473L;
	public static String LIST_FUNCTION = "C.FTP.LOG";
	public static String DETAIL_FUNCTION = "C.IFS.DET";
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	/*
	 * the field value with a trailing '/' appended, unless it is empty
	 */
	@Override public String createContentAssistConcatStart(IModel modelForProposal, String fieldName) {
		String str = null;
		try {
			str = modelForProposal.getFieldValue(fieldName);
			// Unlike the other models, an empty value stays empty instead of becoming "/".
			if (!str.equals("")) {
				str += '/';
			}
		} catch (Exception e) {
			str = null;
		}
		return str;
	}

    @Override public String toSpecialString() {
    	StringBuffer sb = new StringBuffer();
    	// Always fixed to MDPATH and MDFILE, so the else branch is never reached.
    	List<String> showProperties = Arrays.asList(new String[] { "MDPATH","MDFILE" });
    	if (showProperties != null) {
    		for (Iterator<String> iterator = showProperties.iterator(); iterator
    				.hasNext();) {
    			String property = iterator.next();
    			try {
    				// A missing field is skipped silently.
    				sb.append( getFields().get(property).getValue() );
    				sb.append(" / ");
    			} catch (Exception e) {
    			}
    		}
    		String str = sb.toString().trim();
    		// Trimming leaves a trailing " /"; dropping two characters removes it, e.g. "a / b /"
    		// becomes "a / b".
    		if (str.length() > 2) {
    			str = str.substring(0, str.length() - 2);
    		}
    		return str;
    	} else {
    		return "no SHOW_PROPERTY for this model " + this.getClass().getName();
    	}
    }

	/**
	 * folders can only be entered, their path is modified
	 */
	@Override public void prepareForListFunction() {
		String mdobjn = getFieldValue("MDOBJN");
		String mdpath = getFieldValue("MDPATH");

		// ".." goes up one level, anything else descends into the object
		if (("..").equals(mdobjn)) {
			// A path that holds no '/' to cut back to becomes empty.
			int lastSep = mdpath.lastIndexOf('/');
			mdpath = mdpath.substring(0, Math.max(lastSep, 0));
		} else {
			// Throws on null MDPATH is not reached; a null MDOBJN is appended as text "null".
			mdpath += '/' + mdobjn;
		}
		getFields().get("MDPATH").setValue(mdpath);
	}

	/**
	 * for NEWFLR the path is set to the base path plus the new folder, typed as directory
	 */
	@Override public void prepareForCA(String fieldName) {
		if ("NEWFLR".equalsIgnoreCase(fieldName)) {
			String mdbase = getFieldValue("MDBASE");
			String newflr = getFieldValue("NEWFLR");
			if (newflr != null && !"".equals(newflr)) {
				mdbase += '/' + newflr;
			}
			getFields().get("MDPATH").setValue(mdbase);
			try {
				// Sets MDTYPE if present, otherwise the failure adds it as a new field.
				getFields().get("MDTYPE").setValue("DIR");
			} catch (Exception e) {
				this.getFields().put("MDTYPE",new Field("MDTYPE","DIR"));
			}
		}
	}

}
