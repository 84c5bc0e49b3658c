/*
 * Defines the one- and two-letter type codes that Field compares its type against, plus helpers
 * that test a code for each kind.
 */
package com.md.mdcms.model;

public class FieldType {
	public static final String TEXT = "A";
	public static final String DATE = "D";
	public static final String TIME = "T";
	public static final String DROPDOWN = "L";
	public static final String CHECKBOX = "B";
	public static final String NUMBER = "N";
	public static final String PASSWORD = "Z";
	public static final String URL = "U";
	public static final String ICON = "I";
	public static final String USER = "P";
	public static final String DATETIME = "DT";
	
	/**
	 * These helpers call equals on the argument, so type must be non-null; isUrl alone checks for
	 * null and returns false.
	 */
	public static boolean isText(String type) {
		return type.equals(TEXT);
	}
	
	public static boolean isDate(String type) {
		return type.equals(DATE);
	}

	public static boolean isTime(String type) {
		return type.equals(TIME);
	}

	public static boolean isDropdown(String type) {
		return type.equals(DROPDOWN);
	}

	public static boolean isCheckbox(String type) {
		return type.equals(CHECKBOX);
	}

	public static boolean isNumber(String type) {
		return type.equals(NUMBER);
	}

	public static boolean isPassword(String type) {
		return type.equals(PASSWORD);
	}

	public static boolean isUrl(String type) {
		return type != null && type.equals(URL);
	}

	public static boolean isIcon(String type) {
		return type.equals(ICON);
	}

	public static boolean isUser(String type) {
		return type.equals(USER);
	}
}
