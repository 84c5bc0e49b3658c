/*
 * Model whose keys and properties come from its detail function at class load, with fields
 * describing entries under a slash-separated path. Before a list call it moves MDPATH into the
 * chosen entry or, for '..', up one level. Before content assist on NEWFLR it points MDPATH at the
 * new folder and sets MDTYPE to DIR. It also builds a content-assist prefix and a label from
 * MDPATH and MDFILE.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class JiraLogs extends Model {
	
	private static final long serialVersionUID = 3480352513660102473L;

	public static String LIST_FUNCTION = "C.JIRA.LOG";
	public static String DETAIL_FUNCTION = "C.IFS.DET";

	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(JiraLogs.DETAIL_FUNCTION)
		.getModel_keys();

	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(JiraLogs.DETAIL_FUNCTION).getModel_properties();

	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(JiraLogs.DETAIL_FUNCTION)
			.getModel_keys();

	
	@Override
	public String createContentAssistConcatStart(IModel modelForProposal,
			String extendedContentFromField) {
		String startForConcat = null;
		try {
			startForConcat = modelForProposal.getFieldValue(extendedContentFromField);
			// A non-empty value gets a slash appended, so src gives src/, and an empty one is
			// returned as is. A null value makes equals throw, and any exception yields null.
			if( ! startForConcat.equals("")) {	
				startForConcat += '/';
			}
			
		} catch (Exception e) {
			startForConcat = null;
		}
		return startForConcat;
	}

	@Override
	public String toSpecialString() {
		StringBuffer sb = new StringBuffer();
		List<String> showProperties = Arrays.asList("MDPATH", "MDFILE");
		if (showProperties != null) {
			for (Iterator<String> iterator = showProperties.iterator(); iterator
					.hasNext();) {
				String property = iterator.next();
				try {
					sb.append(super.getFields().get(property)
							.getValue());
					sb.append(" / ");
				} catch (Exception npe) {
					
				}

			}
			// Trim drops the space after the last separator and the cut removes ' /', so path and
			// file give path / file.
			String str = sb.toString().trim();
			if(str.length()>2){
				str = str.substring(0, str.length()-2);
			}
			return str;
		} else {
			return "no SHOW_PROPERTY for this model "
					+ this.getClass().getName();
		}
	}
	@Override
	public void prepareForListFunction(){
		String name = getFieldValue("MDOBJN");
		String path = getFieldValue("MDPATH");
		if("..".equals(name)) {
			// For '..' the last segment is cut, so /a/b gives /a. With no slash, lastIndexOf is
			// -1, clamped to 0, giving an empty path. Otherwise /a and c give /a/c.
			int lastSep = path.lastIndexOf('/');
			path = path.substring(0, Math.max(lastSep, 0));
		} else {
			path += '/' + name ;
		}
		getFields().get("MDPATH").setValue( path ); 
	}

	// Builds MDPATH from MDBASE and the new folder name before content assist
    @Override
	public void prepareForCA(String fieldKey) {
		
		if( "NEWFLR".equalsIgnoreCase(fieldKey) ) {
			String mdbase = getFieldValue("MDBASE");
			String newflr = getFieldValue("NEWFLR");
			if (newflr != null && ! ("".equals(newflr))) {
				mdbase += '/' + newflr;
			}
			
			getFields().get("MDPATH").setValue(mdbase);

			// If MDTYPE cannot be set, as when no such field exists yet, a new DIR field is put in
			// its place.
			try {
				getFields().get("MDTYPE").setValue("DIR");
			} catch (Exception e) {
				getFields().put("MDTYPE", new Field("MDTYPE", "DIR"));
			}
		}

	}
	
	
}
