/*
 * Model for SVN log entries that walks a directory path kept in MDPATH. Before the list call the
 * MDOBJN entry is entered or left, and content assist on NEWFLR sets MDPATH from MDBASE and flags
 * the entry as a directory; each writes the new values straight into the fields.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class SVNLogs extends Model {

	private static final long serialVersionUID = 3480352513660102473L;
	
	public static String LIST_FUNCTION = "C.SVN.LOG";
	public static String DETAIL_FUNCTION = "C.IFS.DET";
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	
	@Override
	public String createContentAssistConcatStart(IModel modelForProposal, String fieldName) {
		String start = null;
		try {
			// If the value is null, equals throws and the catch returns null; otherwise a slash is
			// added unless the value is empty, e.g. "trunk" gives "trunk/".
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
					// Missing fields throw here and are skipped by the catch, leaving only the
					// values that exist.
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
		// Cuts the final " /" separator, e.g. "/r / f / " becomes "/r / f".
		if (str.length() > 2) str = str.substring(0, str.length() - 2);
		
		return str;
	}
	
	@Override
	public void prepareForListFunction() {
		String mdobjn = getFieldValue("MDOBJN");
		String mdpath = getFieldValue("MDPATH");
		int lastSep;
		// ".." drops the last path segment; a path without a slash becomes empty.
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
				// An absent MDTYPE makes this throw, and the catch then adds a new DIR field.
				getFields().get("MDTYPE").setValue("DIR");
			} catch (Exception e) {
				getFields().put("MDTYPE", new Field("MDTYPE", "DIR"));
			}
		}
	}

}
