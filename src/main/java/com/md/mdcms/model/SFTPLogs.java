/*
 * Model for SFTP log entries that navigates a directory path held in MDPATH. Preparing the list
 * call moves into or out of the MDOBJN entry, and content assist on NEWFLR builds MDPATH from
 * MDBASE and marks the entry as a directory; both rewrite the field values in place.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class SFTPLogs extends Model {

	private static final long serialVersionUID = 3480352513660102473L;
	
	public static String LIST_FUNCTION = "C.SFTP.LOG";
	public static String DETAIL_FUNCTION = "C.IFS.DET";
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	
	@Override
	public String createContentAssistConcatStart(IModel modelForProposal, String fieldName) {
		String start = null;
		try {
			// A null field value makes equals throw, and the catch returns null. Otherwise a slash
			// is added unless the value is empty, e.g. "/logs" becomes "/logs/" while "" stays "".
			start = modelForProposal.getFieldValue(fieldName);
			if (!start.equals("")) start = start + '/';
			return start;
		} catch (Exception e) {
			return null;
		}
	}
	
	public String toSpecialString() {
		StringBuffer sb = new StringBuffer();
		List<String> showProperties = Arrays.asList(new String[] {"MDPATH", "MDFILE"});
		if (showProperties != null) {
			Iterator<String> iterator = showProperties.iterator();
			while (iterator.hasNext()) {
				String property = iterator.next();
				try {
					// A missing field makes get return null and throw here; the catch skips that
					// property, so the result may hold only one of the two values.
					sb.append(getFields().get(property).getValue());
					sb.append(" / ");
				} catch (Exception e) {
					// nothing to be done here
				}
			}
		} else {
			return "no SHOW_PROPERTY for this model " + getClass().getName();
		}
		
		String str = sb.toString().trim();
		// Strips the final " /" separator, e.g. "/a / x.log / " trims to "/a / x.log /" and ends
		// as "/a / x.log".
		if (str.length() > 2) str = str.substring(0, str.length() - 2);
		
		return str;
	}
	
	@Override
	public void prepareForListFunction() {
		String mdobjn = getFieldValue("MDOBJN");
		String mdpath = getFieldValue("MDPATH");
		int lastSep;
		// ".." moves one level up by dropping the last segment, e.g. "/x/y" becomes "/x"; a path
		// without a slash becomes empty.
		if ("..".equals(mdobjn)) {
			lastSep = mdpath.lastIndexOf('/');
			mdpath = mdpath.substring(0, Math.max(lastSep, 0));
		}
		else mdpath = mdpath + '/' + mdobjn;
		getFields().get("MDPATH").setValue(mdpath);
	}
	
	@Override
	public void prepareForCA(String fieldName) {
		if ("NEWFLR".equalsIgnoreCase(fieldName)) {
			String mdbase = getFieldValue("MDBASE");
			String newflr = getFieldValue("NEWFLR");
			if (newflr != null && !"".equals(newflr)) mdbase = mdbase + '/' + newflr;
				
			getFields().get("MDPATH").setValue(mdbase);
			try {
				// If MDTYPE is absent this call throws, so the catch adds a new DIR field instead.
				getFields().get("MDTYPE").setValue("DIR");
			} catch (Exception e) {
				getFields().put("MDTYPE", new Field("MDTYPE", "DIR"));
			}
		}
	}

}
