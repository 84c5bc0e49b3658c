/*
 * Base model for the lists that tie custom fields to project or task types, with a single INCLUDE
 * select column and its matching ALLINCLUDE name. Both overrides act only when the instance is a
 * ProjectTypesUsingCustomField or a TaskTypesUsingCustomField.
 */
package com.md.mdcms.model;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CustomFieldWithProjectTask extends Model {
	private static final long serialVersionUID = 4377306375032742557L;

	public static List<String> selectFieldList = Arrays.asList("INCLUDE");
	public static String ALLINCLUDE = "ALLINCLUDE";

	public static List<String> allSelectFieldList = Arrays.asList(ALLINCLUDE);
	
	
	@Override
	public Map<String, Field> getFieldsForEachRowModel() {
		// Returns null for every other type; for the two types checked here it returns, in
		// insertion order, a copy of the MDFLDN name field and an empty MDFLDV3 field.
		Map<String, Field> fieldsForEachRowModel = null;
		if(this instanceof ProjectTypesUsingCustomField || this instanceof TaskTypesUsingCustomField){
			fieldsForEachRowModel = new LinkedHashMap<String, Field>();
			
			Field nameField = getFieldsField(CustomField._NAME_FIELD_NAME);
			// The copy keeps the name field's label, value, type and length, and it passes "false"
			// for both flag arguments.
			fieldsForEachRowModel.put(CustomField._NAME_FIELD_NAME, new Field(CustomField._NAME_FIELD_NAME,nameField.getLabel(),nameField.getValue(),"false","false",nameField.getType(), nameField.getLength()));	

			Field v3Field = new Field("MDFLDV3","",false);
			fieldsForEachRowModel.put("MDFLDV3", v3Field);
		}
		return fieldsForEachRowModel;
	}

	@Override
	public void populateWithCustomField(IModel modelObject) {
		if(this instanceof ProjectTypesUsingCustomField || this instanceof TaskTypesUsingCustomField){
			// Shapes the target model's MDFLDV field to match this custom field's type, decimals
			// and length, and records the custom field name in id2. Blank or non-numeric decimals
			// or length make parseInt throw.
			Field field = modelObject.getFieldsField("MDFLDV");
			field.setType(this.getFieldValue(CustomField._TYPE_FIELD_NAME));
			field.setDecimals(Integer.parseInt(this.getFieldValue(CustomField._DECIMAL_POSITION_FIELD_NAME)));
			field.setLength(Integer.parseInt(this.getFieldValue(CustomField._LENGTH_FIELD_NAME)));
			field.setId2(this.getFieldValue(CustomField._NAME_FIELD_NAME));
			field.setCustom(true);
		}
		
	}
	
}
