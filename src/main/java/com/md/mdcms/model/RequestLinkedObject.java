/*
 * Describes linked objects listed with C.LNKO.LST and updated with C.LNKO.UPD. Its five select
 * fields pair by position with the five ALL names, for example MODIFY with ALLMODIFY. createTitel
 * builds a window title from the session's repository nickname and the header fields in
 * HEADERINFOFIELDS order.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdStore;
import com.md.mdcms.controller.ConnectionController;

import java.util.Arrays;
import java.util.List;

public class RequestLinkedObject extends Model implements MdConstants {

	private static final long serialVersionUID = -7975090029384326912L;
	final public static String LIST_FUNCTION = "C.LNKO.LST"; //$NON-NLS-1$
	final public static String UPDATE_FUNCTION = "C.LNKO.UPD"; //$NON-NLS-1$
	public static List<String> selectFieldList = Arrays.asList("MODIFY", "NEWOBJ", "RECOMP", "UPDATE", "DELETE");

	public static String ALLMODIFY = "ALLMODIFY";
	public static String ALLNEWOBJ = "ALLNEWOBJ";
	public static String ALLUPDATE = "ALLUPDATE";
	public static String ALLRECOMP = "ALLRECOMP";
	public static String ALLDELETE = "ALLDELETE";
	
	/**
	 * Same order as selectFieldList, so index i in one list matches index i in the other.
	 */
	public static List<String> allSelectFieldList = Arrays.asList(ALLMODIFY, ALLNEWOBJ, ALLRECOMP, ALLUPDATE, ALLDELETE);
	
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();

	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();

	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();

	public static List<String> SHOW_PROPERTY = Arrays.asList("MDLVL", "SELOBJ", "SELTYP");

	/**
	 * The outer loop over HEADERINFOFIELDS fixes the order of the parts, whatever order
	 * singleFields has. A field id that appears twice in singleFields is appended twice. A
	 * matching MDAGP field labelled "App" with value "X" adds "App:X/", and the final '/' is then
	 * cut off. The session must have a repository entry, since its nickname is read straight away.
	 */
	public String createTitel(List<Field> singleFields) {
		StringBuffer titel = new StringBuffer();
		
		titel.append(ConnectionController.getRepositoriesWithSession().get(getSessionId()).getNickname());
		titel.append(" - ");
		
		titel.append("Requst Linke Objects for:");
		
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
		// drop the trailing separator
		return titel.toString().substring(0, titel.length() -1);
	}

	/**
	 * Being static, the array is set when the class loads, before any createTitel call. The getter
	 * returns this same shared array.
	 */
	public static String[] HEADERINFOFIELDS = { "MDAGP", "MDLVL", "MDRFP", "SELOBJ", "SELTYP"};

	public String[] getHEADERINFOFIELDS() {
		return HEADERINFOFIELDS;
	}
	
}
