/*
 * Describes a repository model that chooses the content-assist list function for the repository id
 * field. The choice depends on the repository type MDREPT, and a value typed in the editor is
 * preferred over the model's stored value.
 */
package com.md.mdcms.model;

import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MdRepository extends Model {

	private static Logger LOG = LogManager.getLogger(MdRepository.class);
	
	private static final long serialVersionUID = -4058194948620681802L;
	
	protected static String INVALID_SELECTION = "invalid selection";
	public static List<String> SHOW_PROPERTY = Arrays.asList(new String[]{"MDRID"});
	public static List<String> CONTENT_LABEL_PROPERTY = Arrays.asList(new String[]{"MDRID", "MDDESC"});
	public static List<String> CONTENT_DESCRIPTION_PROPERTY = Arrays.asList(new String[]{"MDDESC", "MDRID", "MDURL"});
	
	@Override
	public String getContentAssistFunction(IModel modelObject, String fieldName) {
		String functionToReturn = null;
		
		// Only MDRID gets a function; for every other field the method returns null.
		if (fieldName.equals("MDRID")) {
			
			Object editorFieldsObject = modelObject.getEditorFields();
			String mdreptValueEditor = null;
			if (editorFieldsObject != null && editorFieldsObject instanceof Field[]) {
				Field[] editorFields = (Field[]) editorFieldsObject;
				// The whole array is scanned, so if several fields have the id MDREPT, the last
				// one wins.
				for (Field field : editorFields) {
					if (field.getId().equals("MDREPT")) {
						mdreptValueEditor = field.getValue();
					}
				}
			}
			
			String mdreptValueToUse = mdreptValueEditor;
			// Falls back to the stored field only when the editor gave no MDREPT value.
			if (mdreptValueToUse == null) {
				mdreptValueToUse = modelObject.getFieldValue("MDREPT");
			}
			
			if (mdreptValueToUse != null) {
				// "*SVN" selects the SVN list. Any other non-null value, including an empty one,
				// selects the Git list, and a null type leaves the result null.
				if (mdreptValueToUse.equals("*SVN")) {
					functionToReturn = "C.SVN.LST";
				}
				else {
					functionToReturn = "C.GIT.LST";
				}
			}
		}
		
		return functionToReturn;
	}
	
}
