/*
 * Converts custom fields between the grid row form, whose items are named by the constants here,
 * and Field objects. asField reads a row into a Field, and createRowItems writes a Field back as
 * row items. A Field sent through createRowItems and back through asField keeps its id, value,
 * type, label, length, decimals, mandatory flag and drop-down limit, and it comes back marked
 * custom with its id as tooltip.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustomField extends Field implements MdConstants{
	
	private static final long serialVersionUID = 1L;
	public static final String _LABEL_FIELD_NAME = "MDFDSC", _VALUE_FIELD_NAME = "MDFVAL",
			_NAME_FIELD_NAME = "MDFLDN", _TYPE_FIELD_NAME ="MDFLDT", _LENGTH_FIELD_NAME = "MDFLDL", _DECIMAL_POSITION_FIELD_NAME = "MDFLDD",
			_MANDATORY_FIELD_NAME = "MDFREQ", _DDL_MAX_SELECTION = "MDDDLM";
	public static final String _DESCRIPTION_FIELD_NAME="MDDESC"; 
	public static final String _GRID_ID = "SFLFLD";
	
	
	/**
	 * Each item id used here must be in the row: a missing one gives null, and getValue on it
	 * throws. Length, decimals and the drop-down limit must hold integer text, or parseInt throws
	 * NumberFormatException.
	 */
	public static Field asField(Row row){
		Map<String,Item> itemMap = row.getItemMap();
		Field field = new Field();
		field.setId(itemMap.get(CustomField._NAME_FIELD_NAME).getValue());
		field.setValue(itemMap.get(CustomField._VALUE_FIELD_NAME).getValue());
		// The field takes its editable and visible flags from the value item, not from the label
		// or name item.
		field.setEditable(itemMap.get(CustomField._VALUE_FIELD_NAME).getEditable());
		field.setVisible(itemMap.get(CustomField._VALUE_FIELD_NAME).getVisible());
		field.setType(itemMap.get(CustomField._TYPE_FIELD_NAME).getValue());
		field.setLabel(itemMap.get(CustomField._LABEL_FIELD_NAME).getValue());
		field.setLength(Integer.parseInt(itemMap.get(CustomField._LENGTH_FIELD_NAME).getValue()));
		field.setDecimals(Integer.parseInt(itemMap.get(CustomField._DECIMAL_POSITION_FIELD_NAME).getValue()));
		field.setTooltip(itemMap.get(CustomField._NAME_FIELD_NAME).getValue());
		field.setCustom(true);
		// parseBoolean gives true only for "true" in any case, so a blank or any other text counts
		// as not mandatory.
		field.setMandatory(Boolean.parseBoolean(itemMap.get(CustomField._MANDATORY_FIELD_NAME).getValue()));
		field.setDdlMaxSelection(Integer.parseInt(itemMap.get(CustomField._DDL_MAX_SELECTION).getValue()));
		return field;		
	}

	/**
	 * Builds eight items in a fixed order; only the value item takes the field's editable and
	 * visible flags. The label is read-only, and the name, length, decimals, type, mandatory and
	 * drop-down limit items are hidden.
	 */
	public static List<Item> createRowItems(Field field){
		List<Item> rowItems = new ArrayList<Item>();
		Item item = new Item();
		item.setId(CustomField._LABEL_FIELD_NAME);
		item.setValue(field.getLabel());
		item.setEditable("false");
		rowItems.add(item);
		item = new Item();
		item.setId(CustomField._VALUE_FIELD_NAME);
		item.setValue(field.getValue());
		item.setEditable(field.getEditable());
		item.setVisible(field.getVisible());
		rowItems.add(item);
		item = new Item();
		item.setId(CustomField._NAME_FIELD_NAME);
		item.setValue(field.getId());
		item.setEditable("false");
		item.setVisible("false");
		rowItems.add(item);
		item = new Item();
		item.setId(CustomField._LENGTH_FIELD_NAME);
		item.setValue(String.valueOf(field.getLength()));
		item.setEditable("false");
		item.setVisible("false");
		rowItems.add(item);
		item = new Item();
		item.setId(CustomField._DECIMAL_POSITION_FIELD_NAME);
		item.setValue(String.valueOf(field.getDecimals()));
		item.setEditable("false");
		item.setVisible("false");
		rowItems.add(item);
		item = new Item();
		item.setId(CustomField._TYPE_FIELD_NAME);
		item.setValue(field.getType());
		item.setEditable("false");
		item.setVisible("false");
		rowItems.add(item);
		item = new Item();
		item.setId(CustomField._MANDATORY_FIELD_NAME);
		// Written as "true" or "false", which asField reads back through parseBoolean.
		item.setValue(String.valueOf(field.isMandatory()));
		item.setEditable("false");
		item.setVisible("false");
		rowItems.add(item);
		item = new Item();
		item.setId(CustomField._DDL_MAX_SELECTION);
		item.setValue(String.valueOf(field.getDdlMaxSelection()));
		item.setEditable("false");
		item.setVisible("false");
		rowItems.add(item);
		return rowItems;		
	}

}
