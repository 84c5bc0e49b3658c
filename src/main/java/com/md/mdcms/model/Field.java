/*
 * Holds one named field of a workspace record: its value as a string plus display metadata such as
 * label, editability, visibility, type code and length. Flags like editable, browse and visible
 * are kept as strings and read back as booleans, with getBrowse and getVisible treating null as
 * "true". The type code is compared against FieldType constants to pick an initial value, a
 * sample-format hint and the printed form. A field can be turned into an Item for header or body
 * use, and three constructors copy another Field while optionally overriding its value or
 * visibility.
 */
package com.md.mdcms.model;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;
import com.md.mdcms.editors.provider.MdEditorUtil;

import java.io.Serializable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.simpleframework.xml.Attribute;

/**
 * Used for an field representation in the workspace.
 * 
 */
public class Field implements Cloneable, Serializable, MdConstants{
	private static Logger LOG = LogManager.getLogger(Field.class);
	private static final long serialVersionUID = -2509542457213820139L;

	@Attribute
	private String id;
	private String id2;
	@Attribute
	private String value;
	
	@Attribute(required = false)
	private String label;
	@Attribute(required = false)
	private String editable;
	@Attribute(required = false)
	private String browse;
	
	@Attribute(required = false)
	private String tooltip;
	@Attribute(required = false)
	private String list;
	@Attribute(required = false)
	private String visible;
	@Attribute(required = false)
	private String focus;

	private String image;

	private String exceptionText;
	private String type;
	private int length;
	private int decimals;
	private int sortSequence;
	private boolean hasError;
	private int severity;
	private String formatedValue;
	private boolean custom;
	private String sort;
	private String sequence;
	private boolean mandatory;
	private int ddlMaxSelection;
	private String screen;

	public Field(){
		
	}
	
	/**
	 * Takes each attribute from the source through its getters, so a null visible or browse
	 * arrives here as "true", and a null label arrives as the source's id (or "" for id SVRDSC).
	 */
	public Field(Field field){
		
		this.id = field.getId();
		this.value = field.getValue();
		this.label = field.getLabel();
		this.editable = field.getEditable();
		this.browse = field.getBrowse();
		this.tooltip = field.getTooltip();
		this.list = field.getList();
		this.visible = field.getVisible();
		this.focus = field.getFocus();
		this.image = field.getImage();
		this.exceptionText = field.getExceptionText();
		this.type = field.getType();
		this.length = field.getLength();
		this.decimals = field.getDecimals();
		this.sortSequence = field.getSortSequence();
		this.hasError = field.hasError;
		this.severity = field.getSeverity();
		this.formatedValue = field.getFormatedValue();
		this.custom = field.isCustom();
		this.sequence = field.getSequence();
		this.mandatory = field.isMandatory();
		this.screen = field.getScreen();
		this.sort = field.getSort();
		this.ddlMaxSelection = field.getDdlMaxSelection();
	}
	
	/**
	 * Same copy as the plain copy constructor, except that visible is forced to "true" or "false"
	 * from the flag.
	 */
	public Field(Field field, boolean visible) {
		this.id = field.getId();
		this.value = field.getValue();
		this.label = field.getLabel();
		this.editable = field.getEditable();
		this.browse = field.getBrowse();
		this.tooltip = field.getTooltip();
		this.list = field.getList();
		this.visible = visible?"true":"false";
		this.focus = field.getFocus();
		this.image = field.getImage();
		this.exceptionText = field.getExceptionText();
		this.type = field.getType();
		this.length = field.getLength();
		this.decimals = field.getDecimals();
		this.sortSequence = field.getSortSequence();
		this.hasError = field.hasError;
		this.severity = field.getSeverity();
		this.formatedValue = field.getFormatedValue();
		this.custom = field.isCustom();
		this.sequence = field.getSequence();
		this.mandatory = field.isMandatory();
		this.screen = field.getScreen();
		this.sort = field.getSort();
		this.ddlMaxSelection = field.getDdlMaxSelection();
	}
	
	public Field(String id, String value) {
		this.id = id;
		this.value = value;
	}

	public Field(String id, String value, String type) {
		this.id = id;
		this.value = value;
		this.type = type;
	}
	
	/**
	 * Stores visible as the text "true" or "false" through String.valueOf.
	 */
	public Field(String id, String value, boolean visible) {
		this.id = id;
		this.value = value;
		setVisible(String.valueOf(visible));
	}

	public Field(String id, String label, String value, String editable,
			String visible, String type, int length) {
		this.id = id;
		this.label = label;
		this.value = value;
		this.editable = editable;
		this.visible = visible;
		this.type = type;
		this.length = length;
	}

	/**
	 * Replaces only the value; everything else is read through the getters, as in the plain copy
	 * constructor.
	 */
	public Field(Field field, String value) {
		this.id = field.getId();
		this.value = value;
		this.label = field.getLabel();
		this.editable = field.getEditable();
		this.browse = field.getBrowse();
		this.tooltip = field.getTooltip();
		this.list = field.getList();
		this.visible = field.getVisible();
		this.focus = field.getFocus();
		this.image = field.getImage();
		this.exceptionText = field.getExceptionText();
		this.type = field.getType();
		this.length = field.getLength();
		this.decimals = field.getDecimals();
		this.sortSequence = field.getSortSequence();
		this.hasError = field.hasError;
		this.severity = field.getSeverity();
		this.formatedValue = field.getFormatedValue();
		this.custom = field.isCustom();
		this.sequence = field.getSequence();
		this.mandatory = field.isMandatory();
		this.screen = field.getScreen();
		this.sort = field.getSort();
		this.ddlMaxSelection = field.getDdlMaxSelection();
	}
	
	/**
	 * Every field is a primitive or a String, so the shallow copy from super.clone() shares
	 * nothing that can change; because Field implements Cloneable the catch is not reached, and
	 * null would come back only from it.
	 */
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			MdLog
					.logError(LOG, e);
		}
		return null;
	}

	/**
	 * Uses the raw label, so an unset label prints as "null / value" rather than falling back to
	 * the id as getLabel does.
	 */
	@Override
	public String toString() {
		return label + " / " + value;
	}

	public String getEditable() {
		return editable;
	}

	/**
	 * Boolean.valueOf is true only for "true" in any letter case; null or any other text counts as
	 * not editable.
	 */
	public boolean canEdit() {
		return Boolean.valueOf(editable);
	}

	public boolean canBrowse() {
		return Boolean.valueOf(browse);
	}


	public String getTooltip() {
		return tooltip;
	}

	public void setEditable(String editable) {
		this.editable = editable;
	}

	/**
	 * A missing browse flag reads as "true" here, while canBrowse reads the raw field, where null
	 * gives false.
	 */
	public String getBrowse() {
		if (browse == null) {
			return "true";
		}
		return browse;
	}

	/**
	 * Boolean.parseBoolean ignores case, so "TRUE" yields true; null yields false.
	 */
	public boolean getBooleanValue() {
		if (value != null) {
			return Boolean.parseBoolean(value);
		}
		return false;
	}

	public String getFocus() {
		return focus;
	}

	public String getId() {
		return id;
	}

	/**
	 * With no label the id serves as one, except for id SVRDSC, which gets an empty label; id must
	 * be non-null in that case.
	 */
	public String getLabel() {
		if (label != null) {
			return label;
		} else {
			if (this.id.equals("SVRDSC")) {
				return "";
			} else {
				return id;
			}
		}
	}

	public String getList() {
		return list;
	}

	/**
	 * Parses the value only when every character is a digit: "42" gives 42, while "-5", "4.2", ""
	 * and null give 0. A digit run beyond int range, such as "3000000000", passes the check and
	 * makes Integer.parseInt throw NumberFormatException.
	 */
	public int getIntValue() {

		int returnValue = 0;
		boolean isAllDigit = true;

		if (value != null) {
			for (int i = 0; i < value.length(); i++) {
				if (!Character.isDigit(value.charAt(i))) {
					isAllDigit = false;
					break;
				}
			}
			if (isAllDigit && !value.isEmpty()) {
				returnValue = Integer.parseInt(value);
			}
			return returnValue;
		} else
			return returnValue;
	}

	/**
	 * Unlike getBooleanValue, this matches case exactly: "true" gives true, while "TRUE" and
	 * anything else give false.
	 */
	public boolean isTrue() {
		if (value != null) {
			if (value.equals("true") || value.equals("false")) {
				return Boolean.valueOf(value);
			}
		}
		return false;
	}

	

	public String getValue() {
		return value;
	}

	/**
	 * Null means visible, so only an explicitly set value can hide the field.
	 */
	public String getVisible() {
		return visible == null ? "true" : visible;
	}

	/**
	 * False only when visible is set and does not parse as true, for example "false" or "no"; null
	 * stays visible.
	 */
	public boolean canVisible() {
		if (visible != null && !Boolean.parseBoolean(visible)) {
			return false;
		}
		return true;
	}

	/**
	 * Each isXxxType check compares the type code to the matching FieldType constant and returns
	 * false when no type is set.
	 */
	public boolean isTextType() {
		if (type != null) {
			return FieldType.TEXT.equals(type);
		}
		return false;
	}
	
	public boolean isDateType() {
		if (type != null) {
			return FieldType.DATE.equals(type);
		}
		return false;
	}

	public boolean isTimeType() {
		if (type != null) {
			return FieldType.TIME.equals(type);
		}
		return false;
	}

	public boolean isDropDownType() {
		if (type != null) {
			return FieldType.DROPDOWN.equals(type);
		}
		return false;
	}

	public boolean isCheckboxType() {
		if (type != null) {
			return FieldType.CHECKBOX.equals(type);
		}
		return false;
	}

	public boolean isNumberType() {
		if (type != null) {
			return FieldType.NUMBER.equals(type);
		}
		return false;
	}

	public boolean isPasswordType() {
		if (type != null) {
			return FieldType.PASSWORD.equals(type);
		}
		return false;
	}

	public boolean isUrlType() {
		if (type != null) {
			return FieldType.URL.equals(type);
		}
		return false;
	}

	public boolean isIconType() {
		if (type != null) {
			return FieldType.ICON.equals(type);
		}
		return false;
	}

	public boolean isUserType() {
		if (type != null) {
			return FieldType.USER.equals(type);
		}
		return false;
	}

	/**
	 * Matches the two-letter code "DT" exactly, so a plain "D" date does not count.
	 */
	public boolean isDatetimeType() {
		if (type != null) {
			return FieldType.DATETIME.equals(type);
		}
		return false;
	}

	/**
	 * Blank value per type: "false" for checkboxes, "0" for date, time and number, a single space
	 * for drop-downs, and an empty string for anything else, including a null type.
	 */
	public String getInitValue() {
		if (isCheckboxType()) {
			return "false";
		} else if (isDateType() || isTimeType() || isNumberType()) {
			return "0";
		} else if (isDropDownType()) {
			return " ";
		} else {
			return "";
		}
	}

	public void setBrowse(String browse) {
		this.browse = browse;
	}

	public void setFocus(String focus) {
		this.focus = focus;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setList(String list) {
		this.list = list;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setVisible(String visible) {
		this.visible = visible;
	}

	public String getExceptionText() {
		return exceptionText;
	}

	public void setExceptionText(String exceptionText) {
		this.exceptionText = exceptionText;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Builds an Item for a header row: a null value falls back to getLabel, and so to the id when
	 * no label is set, while an empty value becomes the marker "NOVALUE". Unlike asFieldItem, it
	 * copies neither sequence nor sort.
	 */
	public Item asHeaderItem() {
		Item item = new Item();
		item.setEditable(this.getEditable());
		item.setFieldId(this.getId());
		item.setFocus(this.getFocus());
		item.setId(this.getId());
		item.setLength(this.getLength());
		item.setList(this.getList());
		item.setSortSequence(this.getSortSequence());
		item.setTooltip(this.getTooltip());
		item.setType(this.getType());
		
		item.setValue(this.getValue());
		item.setVisible(this.getVisible());
		if (item.getValue() == null) {
			item.setValue(getLabel());
		} else {
			if ("".equals(item.getValue())) {
				item.setValue("NOVALUE");
			}
		}
		return item;
	}

	/**
	 * Copies the value unchanged, even when null or empty, and also carries sequence and sort.
	 */
	public Item asFieldItem() {
		Item item = new Item();
		item.setEditable(this.getEditable());
		item.setFieldId(this.getId());
		item.setFocus(this.getFocus());
		item.setId(this.getId());
		item.setLength(this.getLength());
		item.setList(this.getList());
		item.setSortSequence(this.getSortSequence());
		item.setTooltip(this.getTooltip());
		item.setType(this.getType());
		item.setValue(this.getValue());
		item.setVisible(this.getVisible());
		item.setSequence(this.getSequence());
		item.setSort(this.getSort());
		return item;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public boolean isHasError() {
		return hasError;
	}

	public void setHasError(boolean hasError) {
		this.hasError = hasError;
	}

	public int getSeverity() {
		return severity;
	}

	public void setSeverity(int severity) {
		this.severity = severity;
	}

	public int getSortSequence() {
		return sortSequence;
	}

	public void setSortSequence(int sortSequence) {
		this.sortSequence = sortSequence;
	}

	public String getFormatedValue() {
		return formatedValue;
	}

	public void setFormatedValue(String formatedValue) {
		this.formatedValue = formatedValue;
	}

	/**
	 * Picks one of four icon paths, editable or not by canEdit and checked or not by
	 * getBooleanValue; for example, a read-only field with value "true" gets
	 * icons/checked_disabled.gif.
	 */
	public String getCheckboxImagePath() {
		if (canEdit()) {
			if (getBooleanValue()) {
				return "icons/checked.gif";
			}

			else {
				return "icons/unchecked.gif";
			}
		} else {
			if (getBooleanValue()) {
				return "icons/checked_disabled.gif";
			}

			else {
				return "icons/unchecked_disabled.gif";
			}
		}
	}
	
	
	/**
	 * Treats a field as secret if its type is "Z" (FieldType.PASSWORD), its id is NEWTOK or
	 * NEWTTK, or its label contains "password" or "passphrase" in any case, such as "New
	 * Password"; id must be non-null when the type is not "Z".
	 */
	public boolean isPassword() {
		if (type != null && type.equals("Z")) {
			return true;
		}
		if (id.equals("NEWTOK") || id.equals("NEWTTK")) {
			return true;
		}

		if (label != null) {
			if (label.toLowerCase().contains("password") ||
					label.toLowerCase().contains("passphrase")) {
				return true;
			}
		}

		
		return false;
	}
	
	public boolean isCustom() {
		return custom;
	}

	public void setCustom(boolean custom) {
		this.custom = custom;
	}

	public int getDecimals() {
		return decimals;
	}

	public void setDecimals(int decimals) {
		this.decimals = decimals;
	}
	
	/**
	 * Passes -1 as the text length, so text and user fields get an empty hint from this overload.
	 */
	public String getSampleFormat(Integer sessionId) {
		return getSampleFormat(sessionId, -1);
	}
	
	/**
	 * Returns "" when type is null and for types with no branch below, such as checkbox or
	 * drop-down.
	 */
	public String getSampleFormat(Integer sessionId, int textLength) {
		StringBuffer formatBuff = new StringBuffer();
		if (type != null) {
			if (isNumberType()) {
				formatBuff.append("(e.g. ");
				// Example: length 7 with 2 decimals gives 5 nines, a point and 2 nines, "(e.g.
				// 99999.99)".
				if (decimals > 0) {
					int prefixLength = length-decimals;
					for (int i = 0; i < prefixLength;i++) {
						formatBuff.append("9");
					}
					formatBuff.append(".");
					for (int i = 0; i < decimals;i++) {
						formatBuff.append("9");
					}
				} else if (length <= 10) {
					for (int i = 0; i < length;i++){
						formatBuff.append("9");
					}
				} else {
					formatBuff.append(length);
					formatBuff.append(" x 9");
				}
				formatBuff.append(")");
			} else if (isDateType()) {
				formatBuff.append("(");
				// Date and time hints come from the session's formats held by MdStore.
				String dateFormat = MdStore.getDateFormat(sessionId);
				formatBuff.append(dateFormat);
				formatBuff.append(")");
			} else if (isTimeType()) {
				formatBuff.append("(");
				String timeFormat = MdStore.getSampleTimeFormat(sessionId);
				formatBuff.append(timeFormat);
				formatBuff.append(")");
			} else if (isUrlType()){
				formatBuff.append("(e.g. http://www.domain.com)");
			} 
			else if (isTextType()) {
				
				// Text and user hints appear only when a positive textLength is given.
				if (textLength > 0)
					formatBuff.append("text length maximum "+ textLength);
			}
			else if (isUserType()) {
				if (textLength > 0)
					formatBuff.append("'USER', use CTRL+SPACE for content assist");
			}
			
			
			
			return formatBuff.toString();
		} else {
			return "";
		}
	}

	/**
	 * Date "D" and time "T" values go through DateTimeUtil for the session, and drop-down "L"
	 * values are replaced by their label text from MdEditorUtil. Every other type, including "DT"
	 * and null, returns the stored value as is.
	 */
	public String getPrintValue(Integer sessionId) {
		String returnValue = this.value;
		if (type != null) {
			if (type.equals("D")) {
				returnValue = DateTimeUtil.convertDateToExtern(this.value, sessionId);
			} else if (type.equals("T")) {
				returnValue = DateTimeUtil.convertTimeToExtern(this.value, sessionId);
			} else if (type.equals("L")) {
				returnValue = MdEditorUtil.getDropDownLabelText(sessionId, this);
			}
		}
		return returnValue;
	}
	
	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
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

	public boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public String getScreen() {
		return screen;
	}

	public void setScreen(String screen) {
		this.screen = screen;
	}

	public int getDdlMaxSelection() {
		return ddlMaxSelection;
	}

	public void setDdlMaxSelection(int ddlMaxSelection) {
		this.ddlMaxSelection = ddlMaxSelection;
	}

	public String getId2() {
		return id2;
	}

	public void setId2(String id2) {
		this.id2 = id2;
	}
	
	
}
