/*
 * Models a path entry browsed folder by folder, with keys and properties from C.IFS.DET and
 * listing through C.SCRP.LST. prepareForListFunction moves MDPATH into MDOBJN, or up a level on
 * "..", and prepareForCA points MDPATH at a new folder. getContent puts the inherited
 * contentAssistStart prefix in front of MDOBJN, or in front of MDPATH when MDOBJN is null.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Model RemoteServerScriptRequest
 */
public class RemoteServerScriptRequest extends Model {

	private static final long serialVersionUID = 3480352513660102473L;

	public static String LIST_FUNCTION = "C.SCRP.LST"; //$NON-NLS-1$
	
	public static String DETAIL_FUNCTION = "C.IFS.DET"; //$NON-NLS-1$

	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();

	public static List<String> SHOW_PROPERTY = Arrays.asList("MDOBJN");

	public static List<String> CONTENT_LABEL_PROPERTY = Arrays.asList("MDOBJN");
	public static List<String> CONTENT_DESCRIPTION_PROPERTY = Arrays.asList("MDOBJN");

	@Override
	public String getContent() {

		boolean showContentAssistStart = contentAssistStart != null;

		StringBuffer sb = new StringBuffer();
		if (showContentAssistStart) {
			sb.append(contentAssistStart);
			showContentAssistStart = false;
		}
		
		if (getFieldValue("MDOBJN") != null) {
			sb.append(getFieldValue("MDOBJN")); //$NON-NLS-1$
		} else {
			sb.append(getFieldValue("MDPATH")); //$NON-NLS-1$
		}	

		// Prefix "/home/" and MDOBJN "x" join to "/home/x" before the cleanup call.
		return MdUtil.cleanupMultiSlash(sb.toString());
	}

	@Override
	public String createContentAssistConcatStart(IModel modelForProposal, String fieldName) {

		String start = null;

		try {
			// The trimmed value gets a trailing '/', so "/home" becomes "/home/" and an empty
			// value becomes "/". If the lookup or trim throws, as trim does on null, the method
			// returns null.
			start = modelForProposal.getFieldValue(fieldName).trim();

			if (!start.equals("")) {
				start += '/';
			} else {
				start = "/";
			}
		} catch (Exception e) {
			return null;
		}

		return start;
	}

	@Override
	public String toSpecialString() {
		StringBuffer sb = new StringBuffer();
		// Joins MDPATH and MDFILE with " / " and skips any that throws: "/a" and "f.txt" give "/a
		// / f.txt".
		List<String> showProperties = Arrays.asList("MDPATH", "MDFILE");
		if (showProperties != null) {
			for (Iterator<String> iterator = showProperties.iterator(); iterator.hasNext();) {

				String property = iterator.next();
				try {
					sb.append(getFields().get(property).getValue());

					sb.append(" / ");
				} catch (Exception e) {
				}
			}
			String str = sb.toString().trim();
			if (str.length() > 2) {
				str = str.substring(0, str.length() - 2);
			}
			return str;
		} else {
			return "no SHOW_PROPERTY for this model " + this.getClass().getName();
		}
	}

	@Override
	public void prepareForListFunction() {
		String mdobjn = getFieldValue("MDOBJN");
		String mdpath = getFieldValue("MDPATH");

		// ".." navigates to the parent folder
		if ("..".equals(mdobjn)) {
			// Cuts the last path part; a path with no '/' becomes empty.
			int lastSep = mdpath.lastIndexOf('/');
			// For example "/a/b" becomes "/a", and "/a" becomes "" because its only '/' is at
			// index 0.
			mdpath = mdpath.substring(0, Math.max(lastSep, 0));
		} else {
			// Going down appends the name: "/a" with MDOBJN "b" becomes "/a/b".
			mdpath = mdpath + '/' + mdobjn;
		}

		getFields().get("MDPATH").setValue(mdpath);

	}
	
	
	@Override
	public void prepareForCA(String fieldName) {
		// Only the NEWFLR field, in any letter case, is handled. A null or empty NEWFLR leaves
		// MDPATH equal to MDBASE, while "/base" with "new" gives "/base/new".
		if ("NEWFLR".equalsIgnoreCase(fieldName)) {
			String mdbase = getFieldValue("MDBASE");
			String newflr = getFieldValue("NEWFLR");
			
			if (newflr != null && !"".equals(newflr)) {
				mdbase += '/' + newflr;
			}
			
			getFields().get("MDPATH").setValue(mdbase);
			
			try {
				// If setting MDTYPE throws, for example because the field is absent, a new MDTYPE
				// field holding DIR is stored.
				getFields().get("MDTYPE").setValue("DIR");
			} catch (Exception e) {
				getFields().put("MDTYPE", new Field("MDTYPE", "DIR"));
			}
			
		}
	}
	
}
