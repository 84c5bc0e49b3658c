/*
 * Models reusable object scripts for a list function and a detail function. Before work on a
 * field, prepareForCA either sets ALLUSR, for MSUSER, or saves MDPATH and rewrites MDPATH and
 * MDTYPE to match the field. switchBackAfterCA then clears ALLUSR, or drops MDTYPE and restores
 * the saved MDPATH. It depends on the matching prepareForCA call having run first.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.HashMap;
import java.util.List;

/**
 * This class represents Reusable Object Script model. It's using to get list of {@link ReusableObjectScript} records<br>
 * Function used: C.RSCR.LST <br>
 * and to get details Reusable Object Script<br>
 * Function used: C.RSCR.DET
 * 
 */
public class ReusableObjectScript extends Model {
	private static final long serialVersionUID = -4508937799724949337L;
	public static final String LIST_FUNCTION = "C.RSCR.LST";
	public static final String DETAIL_FUNCTION = "C.RSCR.DET";

	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	/**
	 * Example: with fieldName "MSSCRF" and MSSCRF "lib", MDPATH becomes "/lib" and MDTYPE "DIR";
	 * with MSSCRF "/lib" it stays "/lib". With "MSSCRP" a slash is always prefixed and MDTYPE is
	 * "FILE".
	 */
	@Override
	public void prepareForCA(String fieldName) {
		if (fieldName.equals("MSUSER")) {
			setFieldValue("ALLUSR", "true");
		} else {
			String msscrfValue = getFieldValue("MSSCRF");
			String mdpathValue = getFieldValue("MDPATH");
			// A new map is made on each call, so only the MDPATH from the latest call can be
			// restored.
			savedFields = new HashMap<String, String>();
			savedFields.put("MDPATH", mdpathValue);
			if ("MSSCRF".equals(fieldName)) {
				if (msscrfValue.startsWith("/")) {
					getFields().put("MDPATH", new Field("MDPATH", msscrfValue));
				} else {
					getFields().put("MDPATH", new Field("MDPATH", '/' + msscrfValue));
				}
				getFields().put("MDTYPE", new Field("MDTYPE", "DIR"));
			} else if ("MSSCRP".equals(fieldName)) {
				getFields().put("MDPATH", new Field("MDPATH", '/' + msscrfValue));
				getFields().put("MDTYPE", new Field("MDTYPE", "FILE"));
			}
			// For "MDPATH" or "MDOBJN", MDPATH becomes "/" plus its old value, with type DIR or
			// FILE. Other names only save MDPATH and change nothing.
			if ("MDPATH".equals(fieldName)) {
				getFields().put("MDPATH", new Field("MDPATH", '/' + mdpathValue));
				getFields().put("MDTYPE", new Field("MDTYPE", "DIR"));
			} else if ("MDOBJN".equals(fieldName)) {
				getFields().put("MDPATH", new Field("MDPATH", '/' + mdpathValue));
				getFields().put("MDTYPE", new Field("MDTYPE", "FILE"));
			}
		}
	}

	/**
	 * The else branch reads savedFields, which only a preceding non-MSUSER prepareForCA call sets.
	 */
	@Override
	public void switchBackAfterCA(String fieldName) {
		if (fieldName.equals("MSUSER")) {
			setFieldValue("ALLUSR", "false");
		} else {
			removeFields("MDTYPE");
			setFieldValue("MDPATH", savedFields.get("MDPATH"));
		}
	}
}
