/*
 * List of bound objects with menu field lists for per-row and all-row selection, plus a fixed
 * SHOW_PROPERTY. createTitel builds a header from the session's repository nickname and whichever
 * header fields appear among the given fields. The getters return this class's static codes and
 * lists. prepareForCA and switchBackAfterCA add, then remove, an MDOBJT copy of MDBNDT.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdStore;
import com.md.mdcms.controller.ConnectionController;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class BoundILEObject extends Model implements MdConstants {

	private static final long serialVersionUID = -7975090029384326912L;

	public static final String LIST_FUNCTION = "C.BMOD.LST";
	public static final String UPDATE_FUNCTION = "C.BMOD.UPD";

	// Felddefinition Menü
	public static List<String> selectFieldList = Arrays.asList("MODIFY", "REMOVE");
	public static String ALLMODIFY = "ALLMODIFY";
	public static String ALLREMOVE = "ALLREMOVE";
	public static List<String> allSelectFieldList = Arrays.asList(ALLMODIFY, ALLREMOVE);

	public static List<String> MODEL_PROPERTY = MdStore
		.getFunctionDetail(LIST_FUNCTION)
		.getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();

	/**
	 * Unlike the key and property lists, the shown fields are fixed here rather than read from
	 * function metadata.
	 */
	public static List<String> SHOW_PROPERTY = Arrays.asList("MDLVL", "SELOBJ", "SELTYP");

	public static String[] HEADERINFOFIELDS = new String[] { "MDAGP", "MDLVL", "MDRFP", "SELOBJ", "SELTYP" };

	public String createTitel(List<Field> singleFields) {
		StringBuffer titel = new StringBuffer();
		titel.append(
			ConnectionController.getRepositoriesWithSession()
				.get(this.getSessionId())
				.getNickname()
		);
		titel.append(" - ");
		titel.append("Bound ILE Objects for:");
		// The outer loop over HEADERINFOFIELDS sets the order of the parts, whatever the order of
		// singleFields, and a field id present twice is appended twice.
		for (int i = 0; i < HEADERINFOFIELDS.length; i++) {
			for (Iterator<Field> iterator = singleFields.iterator(); iterator.hasNext();) {
				Field field = iterator.next();
				if (field.getId().equals(HEADERINFOFIELDS[i])) {
					titel.append(field.getLabel());
					titel.append(":");
					titel.append(field.getValue());
					titel.append("/");
				}
			}
		}
		// Drops the final slash after the last part: "Repo - Bound ILE Objects for:Level:1/"
		// becomes "...:Level:1". With no matching fields, the colon after "for" is cut instead.
		return titel.toString().substring(0, titel.length() - 1);
	}

	@Override
	public String getLIST_FUNCTION() {
		return LIST_FUNCTION;
	}

	@Override
	public List<String> getSHOW_PROPERTY() {
		return SHOW_PROPERTY;
	}

	@Override
	public List<String> getKEY_PROPERTY() {
		return KEY_PROPERTY;
	}

	@Override
	public List<String> getKEY_NEW_PROPERTY() {
		return KEY_NEW_PROPERTY;
	}

	@Override
	public List<String> getMODEL_PROPERTY() {
		return MODEL_PROPERTY;
	}

	public String[] getHEADERINFOFIELDS() {
		return HEADERINFOFIELDS;
	}

	@Override
	public void prepareForCA(String fieldName) {
		this.putField(new Field("MDOBJT", this.getFieldValue("MDBNDT")));
	}

	@Override
	public void switchBackAfterCA(String fieldName) {
		this.removeField("MDOBJT");
	}

}
