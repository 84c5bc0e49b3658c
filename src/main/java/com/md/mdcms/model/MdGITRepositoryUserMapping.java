/*
 * Models a mapping of Git repository users, with its property lists read from MdStore for
 * C.CIUS.DET at class load. Each instance maps EXTTYP to KEYTYP. Content assist on the repository
 * id fields lists Git repositories, and MDRID is used as the proposal text.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MdGITRepositoryUserMapping extends Model {
	private static final long serialVersionUID = -4058194948620681802L;

	public final static String LIST_FUNCTION = "C.CIUS.LST";
	public final static String DETAIL_FUNCTION = "C.CIUS.DET";

	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> CONTENT_LABEL_PROPERTY = Arrays.asList("MDRID", "MDURL");
	public static List<String> CONTENT_DESCRIPTION_PROPERTY = Arrays.asList("MDDESC", "MDRID", "MDURL");
	public static Map<String, List<String>> staticFieldMappings = new HashMap<String, List<String>>();

	static {
		staticFieldMappings.put("EXTTYP", Arrays.asList("KEYTYP"));
	}

	public MdGITRepositoryUserMapping() {
		getFieldMapping().putAll(staticFieldMappings);
	}

	@Override
	public String getContentAssistFunction(IModel modelObject, String fieldName) {
		// "C.GIT.LST" equals MdGITRepository.LIST_FUNCTION, so FRID and EXTRID offer repository
		// ids; any other field gets null, meaning no content assist function.
		if (fieldName.equals("FRID") || fieldName.equals("EXTRID"))
			return "C.GIT.LST";
		else
			return null;
	}

	@Override
	public String contentProposalString() {
		return getFieldValue("MDRID");
	}

}
