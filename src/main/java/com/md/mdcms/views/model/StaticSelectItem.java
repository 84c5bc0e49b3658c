/*
 * Lazily builds one shared SelectItemData for a boolean dropdown whose codes and values are
 * "false" and "true"; each entry uses view "value", so getDdlValue returns the plain word.
 */
package com.md.mdcms.views.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StaticSelectItem {

	/**
	 * Created on first request and shared by all callers, so changes made through one caller are
	 * seen by all.
	 */
	private static SelectItemData booleanSelectItem;

	public static SelectItemData getBooleanSelectItem() {
		if (booleanSelectItem == null) {
			createBooleanSelectItem();
		}
		return booleanSelectItem;
	}

	private static void createBooleanSelectItem() {
		booleanSelectItem = new SelectItemData();
		// Values and codes are set explicitly in the same order, so index 0 is false and 1 is true
		// whatever order the HashMap iterates in.
		String[] ddlValues = {"false","true"};
		HashMap<String, SelectItem> selectItems = new HashMap<String,SelectItem>();
		SelectItem selectItem = new SelectItem("false", "false");
		selectItem.setView("value");
		selectItems.put("false", selectItem);
		selectItem = new SelectItem("true", "true");
		selectItem.setView("value");
		selectItems.put("true", selectItem);
		List<String> ddlCodes = new ArrayList<String>();
		ddlCodes.add("false");
		ddlCodes.add("true");
		booleanSelectItem.setWithCustomValue(false);
		booleanSelectItem.setDdlValues(ddlValues);
		booleanSelectItem.setSelectItems(selectItems);
		booleanSelectItem.setDdlCodes(ddlCodes);
	}

}
