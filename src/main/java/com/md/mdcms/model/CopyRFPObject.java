/*
 * Models the list for copying RFP objects (C.RCPY.LST, with updates through C.RCPY.UPD) and builds
 * the title of its view from the session's repository nickname and a fixed set of header fields.
 * Its property lists come from the list function, but the shown columns are a fixed list.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdStore;
import com.md.mdcms.controller.ConnectionController;

import java.util.Arrays;
import java.util.List;

public class CopyRFPObject extends Model implements MdConstants {

	private static final long serialVersionUID = -7975090029384326912L;

	public static final String LIST_FUNCTION = "C.RCPY.LST";
	public static final String UPDATE_FUNCTION = "C.RCPY.UPD";

	/**
	 * The two select lists line up by index: each ALL name sits at the same position as the column
	 * it is named after, for example ALLRECOMP at index 1 next to RECOMP.
	 */
	public static List<String> selectFieldList = Arrays.asList("MODIFY", "RECOMP", "UPDATE", "DELETE");
	public static String ALLRECOMP = "ALLRECOMP";
	public static String ALLMODIFY = "ALLMODIFY";
	public static String ALLUPDATE = "ALLUPDATE";
	public static String ALLDELETE = "ALLDELETE";

	public static List<String> allSelectFieldList = Arrays.asList(ALLMODIFY, ALLRECOMP, ALLUPDATE, ALLDELETE);

	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = Arrays.asList("MDAGP", "MDLVL", "SELOBJ", "SELTYP");
	
	public static String[] HEADERINFOFIELDS = new String[] {"MDAGP","MDLVL","MDRFP", "SELOBJ","SELTYP"};
	
	public String createTitel(List<Field> singleFields) {
		StringBuffer titel = new StringBuffer();
		// The session id must have an entry in the repositories map; the title begins with that
		// repository's nickname.
		titel.append(ConnectionController.getRepositoriesWithSession().get(getSessionId()).getNickname());
		titel.append(" - ");
		titel.append("Copy RFP Objects for:");
		
		// header fields in fixed order, each as "label:value/"
		for (int i = 0; i < HEADERINFOFIELDS.length; i++) {
			for (Field field : singleFields) {
				if (field.getId().equals(HEADERINFOFIELDS[i])) {
			titel.append(field.getLabel());
			titel.append(":");
			titel.append(field.getValue());
			titel.append("/");
			}
		}
		}
		// Drops the last character: for "...for:Application:APP/Level:10/" this is the final "/",
		// but when no field matched it is the colon of "for:".
		return titel.toString().substring(0, titel.length() -1);
	}

	public String[] getHEADERINFOFIELDS() {
		return HEADERINFOFIELDS;
	}
}
