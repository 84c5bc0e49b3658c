package com.md.mdcms.model;

/**
 * The description of a custom field chosen in the custom filter drop-down. The TABLE reply joins
 * it as "value;key2;key1;key3": the field's label, its type, its code and its length.
 */
public class CustomDdlDescription {

	private String label;
	private String type;
	private int length;

	public CustomDdlDescription(String description) {
		// A limit of -1 keeps trailing empty parts, so positions stay fixed: "Name;A;;" gives 4
		// parts.
		String[] parts = description.split(";", -1);
		label = parts[0];
		// The type is null when the description has no ";".
		type = parts.length > 1 ? parts[1] : null;
		// Only a number after trimming counts: " 10" gives 10, and anything else gives 0. More
		// digits than an int holds make parseInt throw.
		length = parts.length > 3 && parts[3].trim().matches("\\d+") ? Integer.parseInt(parts[3].trim()) : 0;
	}

	/**
	 * Makes the custom filter value field (FCVAL) look like the chosen custom field.
	 */
	public void populateField(Field field) {
		field.setLabel(label);
		field.setType(type);
		field.setLength(length);
	}
}
