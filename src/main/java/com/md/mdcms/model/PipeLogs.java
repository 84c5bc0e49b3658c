/*
 * Model for a path-and-file listing whose key, model and show property lists are read from the
 * store's entry for DETAIL_FUNCTION when the class is first loaded. It builds and rewrites
 * slash-separated paths held in its fields. One method builds a content assist prefix, one joins
 * MDPATH and MDFILE for display, and one moves MDPATH into or out of the folder named by MDOBJN
 * before a list call. The last, before content assist on NEWFLR, sets MDPATH to the folder being
 * created and marks MDTYPE as DIR.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class PipeLogs extends Model {

	private static final long serialVersionUID = 3480352513660102473L;

	public static String LIST_FUNCTION="C.PIPE.LOG";
	public static String DETAIL_FUNCTION="C.IFS.DET";

	/**
	 * KEY_PROPERTY and SHOW_PROPERTY both take the detail function's key list. MODEL_PROPERTY
	 * takes its property list.
	 */
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();


	
	/**
	 * Returns the field's value with a '/' appended unless it is empty, so "SRC" becomes "SRC/"
	 * and "" stays "". Any exception is swallowed: a null value makes equals throw, and null is
	 * then returned.
	 */
	public String createContentAssistConcatStart(IModel modelForProposal,
			String fieldName) {
			String start = null;
			try {
				start = modelForProposal.getFieldValue(fieldName);
				if (!start.equals("")) {
					start += '/';
				}
			} catch (Exception e) {
			}
			return start;
		}

	
	public String toSpecialString() {
		StringBuffer sb = new StringBuffer();
		List<String> showProperties = Arrays.asList(new String[] {
				"MDPATH", "MDFILE" });
		if (showProperties != null) {
			for (Iterator<String> iterator = showProperties.iterator(); iterator
					.hasNext();) {
				String property = iterator.next();
				try {
					// A property whose field is missing throws here and is skipped, so its
					// separator is not appended either.
					sb.append(getFields().get(property).getValue());
					sb.append(" / ");
				} catch (Exception e) {
				}
			}
			// Each value is followed by " / ", and trimming leaves a trailing " /", which the next
			// two lines cut. For example, "a / b / " becomes "a / b /" and then "a / b".
			String str = sb.toString().trim();
			if (str.length() > 2) {
				str = str.substring(0, str.length() - 2);
			}
			return str;
		} else {
			return "no SHOW_PROPERTY for this model "
					+ this.getClass().getName();
		}
	}
	
	public void prepareForListFunction() {
		String mdobjn=getFieldValue("MDOBJN");
		String mdpath=getFieldValue("MDPATH");
		// With ".", the path goes up one level by cutting at the last slash, so "/a/b" becomes
		// "/a". A path with no slash gives -1, which Math.max turns into 0, leaving "". Any other
		// name is appended, so "/a" with "c" becomes "/a/c".
		if ("..".equals(mdobjn)){
		int lastSep=mdpath.lastIndexOf('/');
		mdpath=mdpath.substring(0, Math.max(lastSep, 0));
		}else{
			mdpath+="/"+mdobjn;
		}
		getFields().get("MDPATH").setValue(mdpath);
	}

	public void prepareForCA(String fieldName) {
		if ("NEWFLR".equalsIgnoreCase(fieldName)) {
			String mdbase=getFieldValue("MDBASE");
			String newflr=getFieldValue("NEWFLR");
			// An empty or null NEWFLR leaves MDPATH equal to MDBASE.
			if(newflr!=null && !"".equals(newflr)){mdbase+="/"+newflr;}
			getFields().get("MDPATH").setValue(mdbase);
			try{
				// A missing MDTYPE field makes get return null and setValue throw, so the catch
				// adds a new MDTYPE field instead.
				getFields().get("MDTYPE").setValue("DIR");
			}catch(Exception ex){getFields().put("MDTYPE", new Field("MDTYPE","DIR"));}
		}
	}
}
