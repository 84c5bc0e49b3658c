/*
 * Describes user e-mail records for the generic Model layer. Its property and key lists are read
 * once from the MdStore metadata of its list function when the class is initialized.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.List;

/**
 * Model/Bean for UserEmail
 */
public class UserEmail extends Model {

	private static final long serialVersionUID = -7832474118045376753L;

	public static String LIST_FUNCTION = "X.EUSR.LST";

	public static final String DETAIL_FUNCTION = "X.EUSR.LST";

	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();

	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();

	public static List<String> SHOW_PROPERTY = Arrays.asList("MDUSER", "MDNAME", "MDMAIL");

	@Override
	public String getContent() {
		// The MDUSER field alone serves as the record's content.
		return getFieldValue("MDUSER");
	}

}
