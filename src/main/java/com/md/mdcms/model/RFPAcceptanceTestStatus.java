/*
 * Declares an RFP acceptance test status model backed only by a list function. Its property and
 * key lists come from that code in MdStore, and it names the row and all-rows selection fields.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.List;

public class RFPAcceptanceTestStatus extends Model {
	
	private static final long serialVersionUID = -1218624489818198268L;
	
	/**
	 * Single-entry list naming the per-row selection field.
	 */
	public static List<String> selectFieldList = Arrays.asList("ROWSEL");
	
	/**
	 * Non-final; allSelectFieldList copies its value at class initialization, so a later
	 * reassignment does not reach that list.
	 */
	public static String ALLROWSEL = "ALLROWSEL";
	public static List<String> allSelectFieldList = Arrays.asList(ALLROWSEL);

	public static final String LIST_FUNCTION = "C.RFPA.LST";
	
	/**
	 * There is no detail code, so the lists are read with LIST_FUNCTION.
	 */
	public static List<String> MODEL_PROPERTY = MdStore
			.getFunctionDetail(LIST_FUNCTION)
			.getModel_properties();

	public static List<String> KEY_PROPERTY = MdStore
			.getFunctionDetail(LIST_FUNCTION)
			.getModel_keys();

}
