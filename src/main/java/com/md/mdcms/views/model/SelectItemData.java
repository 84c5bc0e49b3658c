/*
 * Holds dropdown entries keyed by code, with parallel lists of display values, codes and string
 * values in which one index refers to one entry. Display values and codes are derived lazily from
 * the map on first access, so setSelectItems must come first, and a later setSelectItems does not
 * rebuild lists already derived. Lookups convert between codes, display strings and combo
 * positions; addCustomValue appends one free-text value to all three lists at once.
 */
package com.md.mdcms.views.model;

import com.md.mdcms.MdConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Combo;

public class SelectItemData implements Serializable, MdConstants {

	private static final long serialVersionUID = 1L;

	private Map<String, SelectItem> selectItems;
	private String[] ddlValues;
	private List<String> ddlStringValues;
	private List<String> ddlCodes;
	private String customValue;
	private boolean withCustomValue;
	
	public String getCodeForStringValue(String value) {
		// Linear search in ddlStringValues returning the code at the matching index, or "" when
		// none matches; ddlStringValues is never derived, so it must be set first.
		int i = 0;
		for (String codeValue : ddlStringValues) {
			if (value.equals(codeValue)) {
				return ddlCodes.get(i);
			}
			i++;
		}
		return "";
	}

	public String getCodeForIndex(int selectionIndex) {
		return ddlCodes.get(selectionIndex);
	}
	
	public String getCodeForCombo(Combo combo) {
		// The combo must have a selection, since -1 is not a valid list position.
		return ddlCodes.get(combo.getSelectionIndex());
	}
	
	public int getIndexWithCode(String fieldCode) {
		// Returns 0 when the code is not found, the same as a match on the first entry.
		int i = 0;
		for (String ddlCode : getDdlCodes()) {
			if (fieldCode.equals(ddlCode)) {
				return i;
			} 
			i++;
		}
		return 0;
	}
	
	public String getDdlValue(String value) {
		SelectItem ddlItem = getSelectItems().get(value);
		// if not found and value is "" - try it with CODE = " "
		if (ddlItem == null && value.equals("")) {
			ddlItem = getSelectItems().get(" ");
		}
		// Missing entries yield "" rather than null.
		if (ddlItem != null) {
			return ddlItem.getDdlValue();
		} else {
			return "";
		}
	}

	public Map<String, SelectItem> getSelectItems() {
		return selectItems;
	}

	public void setSelectItems(Map<String, SelectItem> selectItems) {
		this.selectItems = selectItems;
	}

	public String[] getDdlValues() {
		if (ddlValues == null) {
			// Values follow the map's iteration order, which fixes their index order; getDdlCodes
			// derives codes in that same order.
			Collection<SelectItem> selectItemCollection = selectItems.values();
			ddlValues = new String[selectItems.size()];
			int counter = 0;
			for (SelectItem selectItem : selectItemCollection) {
				ddlValues[counter] = selectItem.getValue();
				counter++;
			}
		}
		return ddlValues;
	}

	public void setDdlValues(String[] ddlValues) {
		this.ddlValues = ddlValues;
	}

	public List<String> getDdlCodes() {
		if (ddlCodes == null) {
			Collection<SelectItem> selectItemCollection = selectItems.values();
			ddlCodes = new ArrayList<String>();
			for (SelectItem selectItem : selectItemCollection) {
				ddlCodes.add(selectItem.getCode());
			}
		}
		return ddlCodes;
	}

	public void setDdlCodes(List<String> ddlCodes) {
		this.ddlCodes = ddlCodes;
	}

	public void addCustomValue(String value) {
		// All three lists must already exist. The value serves as both code and display text:
		// display values ["a","b"] become ["a","b","x"] and codes gain "x" at the same index.
		ddlStringValues.add(value);
		ddlCodes.add(value);
		
		String[] newValues = new String[ddlValues.length + 1];
		for (int i = 0; i < ddlValues.length; i++) {
			newValues[i] = ddlValues[i];
		}
		newValues[newValues.length - 1] = value;
		ddlValues = newValues;
	}

	public String getDescriptionFor(int selectionIndex) {
		// The code at this position is looked up in the map, so the position must belong to an
		// entry that has a SelectItem.
		String ddlCode = getDdlCodes().get(selectionIndex);
		SelectItem selectItem = getSelectItems().get(ddlCode);
		return selectItem.getDescription();
	}

	public List<String> getDdlStringValues() {
		return ddlStringValues;
	}

	public void setDdlStringValues(List<String> ddlStringValues) {
		this.ddlStringValues = ddlStringValues;
	}

	public boolean isWithCustomValue() {
		return withCustomValue;
	}

	public void setWithCustomValue(boolean withCustomValue) {
		this.withCustomValue = withCustomValue;
	}

}
