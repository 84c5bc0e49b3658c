/*
 * One dropdown entry holding a code, a display value, an optional description and a view mode that
 * getDdlValue uses to choose the text shown.
 */
package com.md.mdcms.views.model;

import com.md.mdcms.MdConstants;

import java.io.Serializable;

public class SelectItem implements Serializable, MdConstants {
	
	private static final long serialVersionUID = 1L;
	private static String DASH = "-";

	private String code;
	private String value;
	/**
	 * 1 shows code-value, 2 the code, 3 the value; the default 0 and any other number fall back to
	 * code-value.
	 */
	private int view;
	private String description;
	
	public SelectItem(String code, String value) {
		this.code = code;
		this.value = value;
	}
	
	public SelectItem() {
	}
	
	public String getDdlValue() {
		// 1 = code-value, 2 = code, 3 = value
		switch (view) {
		case 1:
			return getCodeValue();
		case 2:
			return getCode();
		case 3:
			return getValue();
		default:
			return getCodeValue();
		}	
	}
	
	public String getCodeValue() {
		StringBuilder sb = new StringBuilder();
		// A null code or value is written as the text "null" by StringBuilder.
		sb.append(code);
		sb.append(DASH);
		sb.append(value);
		return sb.toString();
	}
	
	public void setView(String view) {
		// Unknown names and null select view 1, code-value.
		if ("code-value".equals(view)) {
			this.view = 1;
		} else if ("code".equals(view)) {
			this.view = 2;
		} else if ("value".equals(view)) {
			this.view = 3;
		} else {
			this.view = 1;
		}
	}

	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public int getView() {
		return view;
	}
	public void setView(int view) {
		this.view = view;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
