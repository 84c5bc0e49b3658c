/*
 * Describes version conflict records, with separate list, detail and update functions. The
 * property and shown lists come from the list function's MdStore metadata and the key list from
 * the detail function, all read at class initialization.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.List;

/**
 * Model/Bean for VersionConflictStatus.
 */
public class VersionConflictStatus extends Model implements MdConstants {

	private static final long serialVersionUID = -7975090029384326912L;

	public static final String LIST_FUNCTION = "C.VERS.LST";

	public static final String DETAIL_FUNCTION = "C.VERS.DET";

	public static final String UPDATE_FUNCTION = "C.VERS.UPD";

	/**
	 * Fixed names of the fields sent with the update function; Arrays.asList gives a fixed-size
	 * list, so entries can be replaced but not added or removed.
	 */
	public static final List<String> UPDATE_FIELD_NAMES = Arrays.asList(
		"ROWERR",
		"REQFND",
		"REQBND",
		"MDDRSN",
		"MDDRFP",
		"BIND",
		"CLEAR",
		"MODIFY",
		"RECOMP",
		"UPDATE",
		"DELETE",
		"IGNORE",
		"IGNLVL");

	public static List<String> selectFieldList = Arrays.asList("RECSEL");

	public static List<String> allSelectFieldList = Arrays.asList("ALLRECSEL");

	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();

	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();

}
