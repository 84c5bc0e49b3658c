/*
 * General attribute holder mapped from XML by the Simple framework. Boolean-like flags stay
 * strings and are read with Boolean.parseBoolean, and a missing visible attribute counts as
 * visible. Items convert to and from Field, copying display attributes only, and the copy
 * constructor duplicates every field. The static favourites are ready-made option items.
 */
package com.md.mdcms.model;

import java.io.Serializable;

import org.eclipse.jface.action.IAction;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One item of a header, a row, an array or an option list. The server sends different attribute
 * sets for each of these (id/value for rows, code/value for drop-downs, key1..3 for tables,
 * severity/async/fieldId for messages, type/function/icon for option lists), so every attribute is
 * optional and unknown ones are ignored.
 */
@Root(strict = false)
public class Item implements Serializable {

	/**
	 * A fixed id keeps serialized items compatible across builds.
	 */
	private static final long serialVersionUID = 3372516453468196147L;

	/**
	 * Default favourite options written by MdUtil.initializeFavourites.
	 */
	public static final Item VIEW_ITEM = favourite("VIEWSRC", "View source");
	/**
	 * These shared instances can still be changed through setters, and any change is seen by every
	 * user of the constant. The copy constructor gives an independent item that also keeps the
	 * favourite flag.
	 */
	public static final Item EDIT_ITEM = favourite("EDITSRC", "Edit source");
	public static final Item COMP_ITEM = favourite("COMPSRC", "Compile");
	public static final Item ARC_ITEM = favourite("ARCSRC", "View archived source");

	@Attribute(required = false)
	private String id;
	@Attribute(required = false)
	private String value;
	@Attribute(required = false)
	private String type;
	/**
	 * An Integer, so a missing length stays null; getLength turns that into 0.
	 */
	@Attribute(required = false)
	private Integer length;
	@Attribute(required = false)
	private String editable;
	@Attribute(required = false)
	private String visible;
	@Attribute(required = false)
	private String browse;
	@Attribute(required = false)
	private String focus;
	@Attribute(required = false)
	private String tooltip;
	@Attribute(required = false)
	private String list;
	@Attribute(required = false)
	private String sort;
	@Attribute(required = false)
	private String sequence;
	@Attribute(required = false)
	private String function;
	@Attribute(required = false)
	private String icon;
	@Attribute(required = false)
	private String action;
	@Attribute(required = false)
	private String code;
	@Attribute(required = false)
	private String key1;
	@Attribute(required = false)
	private String key2;
	@Attribute(required = false)
	private String key3;
	@Attribute(required = false)
	private String severity;
	@Attribute(required = false)
	private String async;
	@Attribute(required = false)
	private String fieldId;
	@Attribute(required = false)
	private String row;

	/**
	 * These three are not XML attributes and are set only by code. actionOption is transient, so
	 * it is null after deserialization.
	 */
	private int sortSequence;
	private boolean favourite;
	private transient IAction actionOption;

	public Item() {
		// needed by simple
	}

	public Item(String id, String value) {
		this.id = id;
		this.value = value;
	}

	public Item(String id, String value, String type) {
		this.id = id;
		this.value = value;
		this.type = type;
	}

	public Item(String id, String value, boolean visible) {
		this.id = id;
		this.value = value;
		// Stored as the string "true" or "false", the same form the XML attribute has.
		this.visible = String.valueOf(visible);
	}

	public Item(String browse, String editable, String id, String value, String visible) {
		this.browse = browse;
		this.editable = editable;
		this.id = id;
		this.value = value;
		this.visible = visible;
	}

	/**
	 * A favourite option with its icon named after the option id, as the views name action icons.
	 */
	private static Item favourite(String id, String value) {
		Item item = new Item(id, value);
		// For example, favourite("COMPSRC", "Compile") gets the icon "COMPSRC.gif".
		item.icon = id + ".gif";
		item.favourite = true;
		return item;
	}

	/**
	 * Takes over the display attributes of the field (as Field.asFieldItem does).
	 */
	public Item(Field field) {
		this.id = field.getId();
		this.value = field.getValue();
		this.type = field.getType();
		this.length = field.getLength();
		// Only display attributes are taken over. function, icon, action, code, the keys,
		// severity, async, fieldId and row stay null, and favourite stays false.
		this.editable = field.getEditable();
		this.visible = field.getVisible();
		this.browse = field.getBrowse();
		this.focus = field.getFocus();
		this.tooltip = field.getTooltip();
		this.list = field.getList();
		this.sort = field.getSort();
		this.sequence = field.getSequence();
		this.sortSequence = field.getSortSequence();
	}

	/**
	 * Same as Item(Field), but visibility is forced to "true" or "false" from the flag.
	 */
	public Item(Field field, boolean visible) {
		this(field);
		// Replaces the visibility copied from the field.
		this.visible = String.valueOf(visible);
	}

	public Item(Item item) {
		this.id = item.id;
		this.value = item.value;
		this.type = item.type;
		this.length = item.length;
		this.editable = item.editable;
		this.visible = item.visible;
		this.browse = item.browse;
		this.focus = item.focus;
		this.tooltip = item.tooltip;
		this.list = item.list;
		this.sort = item.sort;
		this.sequence = item.sequence;
		this.function = item.function;
		this.icon = item.icon;
		this.action = item.action;
		this.code = item.code;
		this.key1 = item.key1;
		this.key2 = item.key2;
		this.key3 = item.key3;
		this.severity = item.severity;
		this.async = item.async;
		this.fieldId = item.fieldId;
		this.row = item.row;
		this.sortSequence = item.sortSequence;
		this.favourite = item.favourite;
		// Every field is copied, but actionOption refers to the same IAction object in both items.
		this.actionOption = item.actionOption;
	}

	/**
	 * The item as a field with the same id, value and display attributes.
	 */
	public Field asField() {
		// The option, message and table attributes are not carried over to the field.
		Field field = new Field(id, value);
		field.setType(type);
		// Uses getLength so a missing length reaches the field as 0.
		field.setLength(getLength());
		field.setEditable(editable);
		field.setVisible(visible);
		field.setBrowse(browse);
		field.setFocus(focus);
		field.setTooltip(tooltip);
		field.setList(list);
		field.setSort(sort);
		field.setSequence(sequence);
		field.setSortSequence(sortSequence);
		return field;
	}

	/**
	 * A missing visible attribute reads as visible, as in Field.
	 */
	public boolean canVisible() {
		// null gives true, "TRUE" gives true, and "" or "yes" gives false.
		return visible == null || Boolean.parseBoolean(visible);
	}

	/**
	 * True only for the value "true" in any case.
	 */
	public boolean isItemValue() {
		// A null value gives false.
		return Boolean.parseBoolean(value);
	}

	public boolean isAsync() {
		// A missing async attribute gives false.
		return Boolean.parseBoolean(async);
	}

	@Override
	public String toString() {
		// Null fields print as "null", for example "null / null".
		return id + " / " + value;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getLength() {
		return length == null ? 0 : length;
	}

	public void setLength(int length) {
		// After this call getLength returns the stored number, 0 included.
		this.length = length;
	}

	public String getEditable() {
		return editable;
	}

	public void setEditable(String editable) {
		this.editable = editable;
	}

	/**
	 * A missing visible attribute reads as "true".
	 */
	public String getVisible() {
		return visible == null ? "true" : visible;
	}

	public void setVisible(String visible) {
		this.visible = visible;
	}

	public String getBrowse() {
		return browse;
	}

	public String getFocus() {
		return focus;
	}

	public void setFocus(String focus) {
		this.focus = focus;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	public void setList(String list) {
		this.list = list;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getSequence() {
		return sequence;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

	public int getSortSequence() {
		return sortSequence;
	}

	public void setSortSequence(int sortSequence) {
		this.sortSequence = sortSequence;
	}

	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getAction() {
		return action;
	}

	public String getCode() {
		return code;
	}

	public String getKey1() {
		return key1;
	}

	public String getKey2() {
		return key2;
	}

	public String getKey3() {
		return key3;
	}

	public String getSeverity() {
		return severity;
	}

	public void setSeverity(String severity) {
		this.severity = severity;
	}

	public void setAsync(String async) {
		this.async = async;
	}

	public String getFieldId() {
		return fieldId;
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}

	public String getRow() {
		return row;
	}

	public boolean isFavourite() {
		return favourite;
	}

	public void setFavourite(boolean favourite) {
		this.favourite = favourite;
	}

	public void setActionOption(IAction actionOption) {
		this.actionOption = actionOption;
	}
}
