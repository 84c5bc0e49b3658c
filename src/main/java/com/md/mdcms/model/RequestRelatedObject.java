/*
 * Describes related-object records for a paged list function and an update function. Model
 * properties and keys come from MdStore's detail for the list function when the class is first
 * loaded. Fixed lists name the selection types, the fields shown and the header fields.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.List;

/**
 * This class represents Related Objects (RELOBJ file) model. It's using to get list of {@link RequestRelatedObject} RELOBJ records with grid pagination.<br>
 * Function used: C.OBJR.LST
 * 
 * 
 */
public class RequestRelatedObject extends Model implements MdConstants {

	private static final long serialVersionUID = -7975090029384326912L;

	public static final String LIST_FUNCTION = "C.OBJR.LST";
	public static final String UPDATE_FUNCTION = "C.OBJR.UPD";

	// SELTYP - list
	public static List<String> selectFieldList = Arrays.asList(new String[] { "RECOMP", "MODIFY", "UPDATE", "DELETE" });
	// SELTYP - merge
	public static String ALLRECOMP = "ALLRECOMP";
	public static String ALLMODIFY = "ALLMODIFY";
	public static String ALLUPDATE = "ALLUPDATE";
	public static String ALLDELETE = "ALLDELETE";
	public static List<String> allSelectFieldList = Arrays.asList(new String[] { ALLRECOMP, ALLMODIFY, ALLUPDATE, ALLDELETE });

	/**
	 * Resolved once during class initialization, so the function details MdStore holds at first
	 * use of this class fix these lists for the life of the class.
	 */
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	/**
	 * Taken from the same model keys as KEY_PROPERTY, so new records are identified by the same
	 * fields as existing ones.
	 */
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = Arrays.asList(new String[] { "MDAGP", "MDLVL", "SELOBJ", "SELTYP" });

	/**
	 * Unlike SHOW_PROPERTY, this also includes MDRFP.
	 */
	public static String[] HEADERINFOFIELDS = { "MDAGP", "MDLVL", "MDRFP", "SELOBJ", "SELTYP" };

	/**
	 * Returns the shared static array itself, so a caller that changes an element changes it for
	 * every instance.
	 */
	@Override
	public String[] getHEADERINFOFIELDS() {
		return HEADERINFOFIELDS;
	}
}
