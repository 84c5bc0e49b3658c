/*
 * Object attribute entry built on SourceFileList whose content and proposal text are MDOBJA. Most
 * of its work is around content assist on a single field: prepareForCA rewrites fields so the
 * lookup runs in the needed mode, and switchBackAfterCA must follow with the same field name to
 * undo the change. For ILTMSA the object type is forced to *IFS and restored afterwards from
 * savedFields. For ILILIB or ILISLB on an IFS object or source file, MDPATH and MDTYPE are parked
 * in helper fields and replaced with the library value and a directory type.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ObjectAttribute extends SourceFileList {
	private static final long serialVersionUID = -3229103775131578884L;

	/**
	 * Helper fields that hold MDPATH and MDTYPE while content assist on a library field is open;
	 * they are removed again afterwards.
	 */
	private static final String MDPATH_SAVE = "MDPATH_SAVE";
	private static final String MDTYPE_SAVE = "MDTYPE_SAVE";
	public static final String LIST_FUNCTION = "C.OBJA.LST";
	public static final String DETAIL_FUNCTION = "C.OBJA.DET";

	public static List<String> MODEL_PROPERTY = MdStore
			.getFunctionDetail(ObjectAttribute.DETAIL_FUNCTION)
			.getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(
			ObjectAttribute.DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(
			ObjectAttribute.DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = Arrays.asList(new String[] {
			"MDAGP", "MDLVL", "MDOBJA", "ILILIB" });
	public static List<String> CONTENT_LABEL_PROPERTY = Arrays
			.asList(new String[] { "MDOBJA", "ILILIB", "MDOBJT" });

	public ObjectAttribute() {
	}

	@Override
	public String getContent() {
		return getFieldValue("MDOBJA");
	}

	/**
	 * These overrides let callers holding a SourceFileList reference get this class's function
	 * codes and property lists.
	 */
	@Override
	public String getLIST_FUNCTION() {
		return ObjectAttribute.LIST_FUNCTION;
	}

	@Override
	public String getDETAIL_FUNCTION() {
		return ObjectAttribute.DETAIL_FUNCTION;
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

	@Override
	public List<String> getCONTENT_LABEL_PROPERTY() {
		return ObjectAttribute.CONTENT_LABEL_PROPERTY;
	}

	@Override
	public String contentProposalString() {
		return getFieldValue("MDOBJA");
	}

	@Override
	public void prepareForCA(String fieldName) {
		// A new map on each call, so only the latest MDOBJT is kept; it is saved for every field
		// name but read back only for ILTMSA.
		savedFields = new HashMap<String, String>();
		savedFields.put("MDOBJT", getFieldValue("MDOBJT"));
		// Example: with MDOBJT=*PGM and field ILTMSA, MDOBJT becomes *IFS until switchBackAfterCA
		// puts *PGM back.
		if (fieldName.equals("ILTMSA")) {
			setFieldValue("MDOBJT", "*IFS");
		} else if (fieldName.equals("ILILIB") || fieldName.equals("ILISLB")) {
			preCAILILIBHandling(fieldName);
		}
	}

	// For IFS objects, the library value is temporarily used as a directory path
	private void preCAILILIBHandling(String fieldName) {
		String mdobjt = getFieldValue("MDOBJT");
		if (mdobjt != null && mdobjt.equals("*IFS")) {
			String origFieldValue = getFieldValue("MDPATH");
			// Only a non-null path is saved; when nothing was saved, postCAILILIBHandling leaves
			// MDPATH at the library value.
			if (origFieldValue != null) {
				putField(new Field(MDPATH_SAVE, origFieldValue));
			}
			String mdpathCAValue = getFieldValue(fieldName);
			setFieldValue("MDPATH", mdpathCAValue);
			origFieldValue = getFieldValue("MDTYPE");
			if (origFieldValue != null) {
				putField(MDTYPE_SAVE, origFieldValue);
			}
			// MDTYPE is forced to DIR and LIBTYP to *ALL; if MDTYPE had no value before, the
			// restore step removes MDTYPE entirely.
			putField(new Field("MDTYPE", "DIR"));
			putField("LIBTYP", "*ALL");
		}
		// The second library field follows its own source file value; it is only handled here when
		// the object type branch above has not already saved the values.
		if (fieldName.equals("ILISLB") && !(mdobjt != null && mdobjt.equals("*IFS"))) {
			String ilisfl = getFieldValue("ILISFL");
			// Example: with MDOBJT=*PGM, ILISFL=*IFS and field ILISLB, MDPATH takes the ILISLB
			// value and MDTYPE becomes DIR.
			if (ilisfl != null && ilisfl.equals("*IFS")) {
				String origFieldValue = getFieldValue("MDPATH");
				if (origFieldValue != null) {
					putField(new Field(MDPATH_SAVE, origFieldValue));
				}
				String mdpathCAValue = getFieldValue(fieldName);
				setFieldValue("MDPATH", mdpathCAValue);
				origFieldValue = getFieldValue("MDTYPE");
				if (origFieldValue != null) {
					putField(MDTYPE_SAVE, origFieldValue);
				}
				putField(new Field("MDTYPE", "DIR"));
				putField("LIBTYP", "*ALL");
			}
		}
	}

	@Override
	public void switchBackAfterCA(String fieldName) {
		// prepareForCA must have run first for the same field, because the ILTMSA branch reads
		// savedFields, which only prepareForCA fills.
		if (fieldName.equals("ILTMSA")) {
			setFieldValue("MDOBJT", savedFields.get("MDOBJT"));
		} else if (fieldName.equals("ILILIB") || fieldName.equals("ILISLB")) {
			postCAILILIBHandling(fieldName);
		}
	}

	private void postCAILILIBHandling(String fieldName) {
		// This runs whether or not the pre-step rewrote anything; without MDTYPE_SAVE, MDTYPE is
		// removed in either case.
		String origFieldValue = getFieldValue(MDPATH_SAVE);
		if (origFieldValue != null) {
			setFieldValue("MDPATH", origFieldValue);
		}
		origFieldValue = getFieldValue(MDTYPE_SAVE);
		if (origFieldValue != null) {
			setFieldValue("MDTYPE", origFieldValue);
		} else {
			removeFields("MDTYPE");
		}
		// Clears the helper fields and LIBTYP, so the next content-assist call starts with nothing
		// saved.
		removeFields(MDPATH_SAVE, MDTYPE_SAVE, "LIBTYP");
	}
}
