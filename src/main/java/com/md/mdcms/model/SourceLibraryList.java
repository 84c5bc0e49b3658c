/*
 * Library and IFS-object list model for content assist. prepareForCA copies the edited field into
 * LIBNAM/LIBTYP or MDPATH/MDTYPE request fields, and switchBackAfterCA removes them.
 * getContentAssistFunction picks the IFS list function for *IFS objects. usedFunction decides
 * whether label, content and proposals use library keys or MDOBJN/MDPATH.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.List;

public class SourceLibraryList extends TreeObject {

	private static final long serialVersionUID = -2457124488920644446L;

	// Declaration for determine the field value to return 
	private static List<String> ALL_LIST = Arrays.asList("JOBQLB", "MLJOBL", "PGMOLB", "TSRCLB", "TOBJLB", "MDLIB", "CPYDEV");
	/**
	 * In prepareForCA, membership in ALL_LIST, SRC_LIST or CMS_LIST decides the LIBTYP a field's
	 * lookup gets: ALL, SRC, or the mixed CMS rules.
	 */
	private static List<String> SRC_LIST = Arrays.asList("FSRCLB", "FISLB");
	private static List<String> CMS_LIST = Arrays.asList("FOBJLB", "ILILIB", "ILISLB");

	public static String LIBDSC = "LIBDSC";


	/**
	 * the list function to call for this kind of model
	 */
	public static String LIST_FUNCTION = "X.LIB.LST";
	public static String LIST_FUNCTION_X_IFS_LST = "X.IFS.LST";

	/**
	 * Specification of the business relevant properties for the use cases within {@link #EDIT_FUNCTION}.
	 */
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
	/**
	 * Specification of the business relevant properties (keys) that designate a data object from a business
	 * point of view for the use cases within {@link #select}.
	 */
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();

	/**
	 * Specification of the business relevant properties that should be shown to the user
	 * for the use cases in CONTENT_DESCRIPTION_PROPERTY.
	 */
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();

	/**
	 * Specification of the business relevant properties that should be shown to the user
	 * for the use cases in CONTENT_LABEL_PROPERTY.
	 */
	public static List<String> CONTENT_LABEL_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();

	/**
	 * Reassigns the static CONTENT_LABEL_PROPERTY, shared by every instance, before delegating:
	 * library keys for X.LIB.LST or a null function, MDOBJN otherwise.
	 */
	public String toLabel() {
		if (usedFunction == null || usedFunction.equals(LIST_FUNCTION)) {
			CONTENT_LABEL_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
		} else {
			CONTENT_LABEL_PROPERTY = Arrays.asList("MDOBJN");
		}
		return super.toLabel();
	}
	/**
	 * For a non-library function, returns contentAssistStart when set, followed by MDOBJN, or by
	 * MDPATH if MDOBJN is null; e.g. "/home/" and "src" give "/home/src".
	 */
	public String getContent() {
		if (usedFunction != null && !usedFunction.equals(LIST_FUNCTION)) {
			boolean showContentAssistStart = contentAssistStart != null;

			StringBuffer sb = new StringBuffer();

			if (showContentAssistStart) {
				sb.append(contentAssistStart);
				showContentAssistStart = false;
			}
			if (getFieldValue("MDOBJN") != null) {
				sb.append(getFieldValue("MDOBJN"));
			} else {
				sb.append(getFieldValue("MDPATH"));
			}

			return sb.toString();
		} else {
			return getFieldValue("LIBNAM");
		}


	}

	/**
	 * Same static swap as toLabel, using the X.IFS.LST keys for any non-library function.
	 */
	public String contentProposalString() {
		if (usedFunction == null || usedFunction.equals(LIST_FUNCTION)) {
			SHOW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
		} else {
			SHOW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION_X_IFS_LST).getModel_keys();
		}


		return super.contentProposalString();
	}

	public void setUsedFunction(String function) {

		usedFunction = function;
	}
	public String getContentAssistFunction(IModel model, String fieldName)
	{




		// X.IFS.LST is returned when MDOBJT is *IFS for ILILIB or ILISLB, or when ILISFL is *IFS
		// for ILISLB; all other cases return null.
		if (fieldName.equals("ILILIB") || fieldName.equals("ILISLB"))
		{
			String mdobjt  = model.getFieldValue("MDOBJT");
			if(mdobjt != null){
				if( mdobjt.equals("*IFS")){
					return LIST_FUNCTION_X_IFS_LST;
				}
			}

		}

		if (fieldName.equals("ILISLB"))
		{
			String ilisfl = model.getFieldValue("ILISFL");
			if(ilisfl != null){
				if( ilisfl.equals("*IFS")){
					return LIST_FUNCTION_X_IFS_LST;
				}
			}

		}
		return null;
	}

	public void prepareForCA(String fieldName) {
		String mdobjtValue = getFieldValue("MDOBJT");
		// Null MDOBJT and ILISFL become empty strings so the equals checks below never throw.
		if(mdobjtValue == null){
			mdobjtValue = "";
		}
		String ilisflValue = getFieldValue("ILISFL");
		if(ilisflValue == null){
			ilisflValue = "";
		}

		if ("FILIB".equals(fieldName)) {
			setFieldValue("LIBTYP", "XRF");
			setFieldValue("LIBNAM", getFieldValue(fieldName));
		} else if (ALL_LIST.contains(fieldName)) {
			if(! mdobjtValue.equals("*IFS")){
				setFieldValue("LIBTYP", "ALL");
			}
			setFieldValue("LIBNAM", getFieldValue(fieldName));
		} else if (SRC_LIST.contains(fieldName)) {
			setFieldValue("LIBTYP", "SRC");
			setFieldValue("LIBNAM", getFieldValue(fieldName));
		} else if (CMS_LIST.contains(fieldName)) {
			if(! mdobjtValue.equals("*IFS") && !mdobjtValue.equals("REMOTE")){
				setFieldValue("LIBTYP", "SRC");
				setFieldValue("LIBNAM", getFieldValue(fieldName));
			}
			// Runs independently of the check above, so SRC and LIBNAM are set if MDOBJT is
			// neither *IFS nor REMOTE, or if ILISFL is not *IFS.
			if(! ilisflValue.equals("*IFS")){

				setFieldValue("LIBTYP", "SRC");
				setFieldValue("LIBNAM", getFieldValue(fieldName));

			}

			// *IFS sends ILILIB as an MDPATH directory; *REMOTE does the same with SERVER from
			// ILSRVD, but only when ILSRVD is non-null; any other type uses LIBTYP XRF.
			if (fieldName.equals("ILILIB")) {
				if (mdobjtValue.equals("*IFS")) {
					setFieldValue("MDPATH", getFieldValue("ILILIB"));
					setFieldValue("MDTYPE", "DIR");
				}else if (mdobjtValue.equals("*REMOTE")) {
					if(getFieldValue("ILSRVD") != null){
						setFieldValue("SERVER", getFieldValue("ILSRVD"));
						setFieldValue("MDPATH", getFieldValue("ILILIB"));
						setFieldValue("MDTYPE", "DIR");
					}

				} else {
					setFieldValue("LIBTYP", "XRF");
					setFieldValue("LIBNAM", getFieldValue(fieldName));
				}

			}
			if (fieldName.equals("ILISLB")) {
				if (ilisflValue.equals("*IFS")) {
					setFieldValue("MDPATH", getFieldValue("ILISLB"));
					setFieldValue("MDTYPE", "DIR");
				} else {
					setFieldValue("LIBTYP", "SRC");
					setFieldValue("LIBNAM", getFieldValue(fieldName));
				}
			}

		}

	}
	/**
	 * Adds a slash after the field value; an empty value or "/" yields "/", e.g. "/home" gives
	 * "/home/", and a null value throws inside the try and yields null.
	 */
	public String createContentAssistConcatStart(IModel modelForProposal, String fieldName) {
		String start = null;
		try{
			start = modelForProposal.getFieldValue(fieldName);
			if(!start.equals("") && !start.equals("/")){
				start = start + '/';
			}else {
				start = "/";
			}
		}catch (Exception ex) {
			start = null;
		}

		return start;
	}


	/**
	 * Removes all four request fields whatever fieldName is, undoing any prepareForCA branch.
	 */
	public void switchBackAfterCA(String fieldName) {
		removeFields("LIBNAM", "LIBTYP", "MDPATH", "MDTYPE");
	}

}
