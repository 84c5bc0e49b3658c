package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * model to display E-Mail template body objects
 */

public class EmailBody extends Model {

	private static final long serialVersionUID = 3032170637590879553L;
	public static String LIST_FUNCTION = "C.MBDY.LST";
	public static String DETAIL_FUNCTION = "C.IFS.DET";
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();	

	@Override
	public String toSpecialString() {
		StringBuffer sb = new StringBuffer();
		List<String> showProperties = Arrays.asList("MDPATH", "MDFILE");
		if (showProperties != null) {
			Iterator<String> iterator = showProperties.iterator();
			while (iterator.hasNext()) {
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
			// this model should have at least one property for show is the tree
			return "no SHOW_PROPERTY for this model " + this.getClass().getName();
		}
	}

	@Override
	public void prepareForListFunction() {

		String mdobjn = getFieldValue("MDOBJN");
		String mdpath = getFieldValue("MDPATH");

		// ".." moves up one level by dropping the last path segment; any other name is appended as
		// a child. A path with no '/' becomes empty.
		if ("..".equals(mdobjn)) {
			int lastSep = mdpath.lastIndexOf('/');
			mdpath = mdpath.substring(0, Math.max(lastSep, 0));
		} else {
			mdpath = mdpath + '/' + mdobjn;
		}

		getFields().get("MDPATH").setValue(mdpath);
	}
	
	@Override
	public void prepareForCA(String fieldName) {
		// For a create directory prompt, MDPATH becomes MDBASE plus the new folder name (unchanged
		// when the name is empty), and MDTYPE is set to DIR or added if missing.
		if ("NEWFLR".equalsIgnoreCase(fieldName)) {
			// this is a CA on create directory function
			String mdbase = getFieldValue("MDBASE");
			String newflr = getFieldValue("NEWFLR");
			// append the new folder with / as separator
			if (newflr != null && !("".equals(newflr))) {
				mdbase = mdbase + '/' + newflr;
			}
			getFields().get("MDPATH").setValue(mdbase);
			// set value
			try {
				getFields().get("MDTYPE").setValue("DIR");
			} catch (Exception e) {
				getFields().put("MDTYPE", new Field("MDTYPE", "DIR"));
			}
		}
	}
}
