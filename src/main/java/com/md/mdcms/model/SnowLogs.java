package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Model representation of a object details of library List of MCC manager
 */
public class SnowLogs extends Model {

	private static final long serialVersionUID = 3480352513660102473L;

	public static String LIST_FUNCTION = "C.SNOW.LOG";

	/**
	 * Detail function for this kind of model
	 */
	public static String DETAIL_FUNCTION = "C.IFS.DET";

	/**
	 * Specification of the business relevant properties (keys) that designate a data object from a business
	 * point of view for the use cases within {@link #EDIT_FUNCTION}.
	 */
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION)
			.getModel_keys();

	/**
	 * Specification of the business relevant properties for the use cases within {@link #EDIT_FUNCTION}.
	 */
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION)
			.getModel_properties();

	/**
	 * Specification of the business relevant properties that should be shown to the user
	 * for the use cases within {@link #EDIT_FUNCTION}.
	 */
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	@Override
	public String createContentAssistConcatStart(IModel modelForProposal, String fieldName) {
		// A null or failing field lookup yields null rather than an exception, so callers must
		// handle a null start.
		String start = null;
		try {
			start = modelForProposal.getFieldValue(fieldName);
			// An empty value stays empty, so the concatenated proposal gets no leading slash;
			// "src" becomes "src/".
			if (!start.equals("")) {
				start = start + '/';
			}
		} catch (Exception ex) {
			start = null;
		}

		return start;
	}
	@Override
	public String toSpecialString() {
		StringBuffer sb = new StringBuffer();
		// Always these two fields, so the null check below never fails and the fallback message is
		// never returned.
		List<String> showProperties = Arrays.asList("MDPATH", "MDFILE");

		if (showProperties != null) {
			for (String property: showProperties) {
				try {
					// A missing field is skipped silently and adds no separator.
					sb.append(getFields().get(property).getValue());
					sb.append(" / ");
				} catch (Exception ex) {
				}
			}

			String str = sb.toString().trim();
			// After trim the last separator is " /", so cutting two characters drops it; "a / b /
			// " becomes "a / b".
			if (str.length() > 2)
				return str.substring(0, str.length() - 2);
			return str;
		}
		return "no SHOW_PROPERTY for this model " + getClass().getName();
	}
	@Override
	public void prepareForListFunction() {
		String mdobjn = getFieldValue("MDOBJN");
		String mdpath = getFieldValue("MDPATH");

		// ".." moves one level up by cutting at the last slash; a path without a slash becomes
		// empty.
		if ("..".equals(mdobjn)) {
			int lastSep = mdpath.lastIndexOf('/');

			mdpath = mdpath.substring(0, Math.max(lastSep, 0));

		} else {
			// Any other entry is appended as a child folder of the current path.
			mdpath += '/' + mdobjn;
		}

		getFields().get("MDPATH").setValue(mdpath);
	}

	@Override
	public void prepareForCA(String fieldName) {
		if ("NEWFLR".equalsIgnoreCase(fieldName)) {
			String mdbase = getFieldValue("MDBASE");
			String newflr = getFieldValue("NEWFLR");
			// With an empty NEWFLR the path is MDBASE itself.
			if (newflr != null && !"".equals(newflr)) {
				mdbase += '/' + newflr;
			}
			getFields().get("MDPATH").setValue(mdbase);
			try {
				// set fails when MDTYPE is absent, so the field is created instead.
				getFields().get("MDTYPE").setValue("DIR");
			} catch (Exception e) {
				getFields().put("MDTYPE", new Field("MDTYPE", "DIR"));
			}
		}
	}
}
