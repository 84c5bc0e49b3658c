/*
 * Task detail record model whose function codes, property lists and child object types are fixed
 * in static fields and handed out through the overridden getters. The property and key lists come
 * from MdStore's description of C.TASK.DET, while the show and content-label lists are fixed.
 * prepareForCA and switchBackAfterCA work as a pair for content assist on MDREQU. The first moves
 * four assignment fields aside under _SAVE ids, and the second puts them back, so they must be
 * called in that order with the same field id. setResponseOperation fills the record from the
 * detail response and then ties custom list fields to the task's MDTSKS value.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.List;

/**
 * represents a task detail record
 *
 */
public class Task extends DescriptionModel {
	private static final long serialVersionUID = -4639185656765940599L;
	
	public static Class<MdObjectHeader> CHILD_HEADER_CLASS 	= MdObjectHeader.class;
	public static Class<MdObject> CHILD_CLASS 				= MdObject.class;
	public static String CHILD_LIST_FUNCTION 							= "C.OBJ.LST";
	public static String CHILD_DETAIL_FUNCTION 							= "C.OBJ.DET";
	
	public static final String LIST_FUNCTION = "C.TASK.LST";
	public static final String DETAIL_FUNCTION = "C.TASK.DET";
	public static String CONTENT_ASSIST_FUNCTION = "C.TSKC.LST";
	
	/**
	 * These three lists are read once, when the class is initialised, so MdStore must already hold
	 * the C.TASK.DET function detail by then; KEY_NEW_PROPERTY is filled by the same lookup as
	 * KEY_PROPERTY.
	 */
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = Arrays.asList("MDPROJ","MMDSC","MDTASK","MDDESC");
	public static List<String> CONTENT_LABEL_PROPERTY = Arrays.asList("MDTASK","MDDESC");
	
	public static List<String> FIELDS_FOR_ALL_OBJECTS = Arrays.asList("MDIREFURL");

	public Task(){
		gridFieldsVis = true;
	}
	
	@Override
	public Class<MdObjectHeader> getCHILD_HEADER_CLASS() {
		return CHILD_HEADER_CLASS;
	}

	@Override
	public Class<MdObject> getCHILD_CLASS() {
		return CHILD_CLASS;
	}

	@Override
	public String getCHILD_LIST_FUNCTION() {
		return CHILD_LIST_FUNCTION;
	}

	@Override
	public String getCHILD_DETAIL_FUNCTION() {
		return CHILD_DETAIL_FUNCTION;
	}

	
	@Override
	public String getLIST_FUNCTION() {
		return LIST_FUNCTION;
	}

	@Override
	public String getDETAIL_FUNCTION() {
		return DETAIL_FUNCTION;
	}

	@Override
	public List<String> getSHOW_PROPERTY() {
		return SHOW_PROPERTY;
	}
	
	@Override
	public List<String> getKEY_PROPERTY() {
		return KEY_PROPERTY;
	}
	
	@Override
	public List<String> getKEY_NEW_PROPERTY() {
		return KEY_NEW_PROPERTY;
	}

	@Override
	public List<String> getMODEL_PROPERTY() {
		return MODEL_PROPERTY;
	}	
	
	@Override
	public List<String> getCONTENT_LABEL_PROPERTY() {
		return CONTENT_LABEL_PROPERTY;
	}

	@Override
	public String getCONTENT_ASSIST_FUNCTION() {
		return CONTENT_ASSIST_FUNCTION;
	}
	
	/**
	 * The MDTASK field must be present, because its value is read without a null check and becomes
	 * the proposal text.
	 */
	public String contentProposalString() {
		return getFields().get("MDTASK").getValue();
	}
	
	/**
	 * Only ids in FIELDS_FOR_ALL_OBJECTS (just MDIREFURL) are copied from the list object, and ids
	 * the list object lacks are skipped rather than cleared here.
	 */
	public void fillImportantScreenFields(IModel listObject) {
		for (String fid : FIELDS_FOR_ALL_OBJECTS) {
			Field sourceField = listObject.getFieldsField(fid);
			if (sourceField != null) {
				putField(sourceField);
			}
		}
	}
	
	@Override
	public void prepareForCA(String fieldId) {
		super.prepareForCA(fieldId);
		// fieldId must be non-null; any id other than MDREQU leaves the fields untouched after the
		// base class step.
		if (fieldId.equals("MDREQU")) {
			Field savedField;
			savedField = getFieldsField("MDAGRP");
			if (savedField != null) {
				// For example, an MDAGRP field is re-stored under MDAGRP_SAVE and then dropped, so
				// it is absent from the record while MDREQU content assist runs.
				putField("MDAGRP_SAVE", savedField);
				removeField("MDAGRP");
			}
			savedField = getFieldsField("MDTSTG");
			if (savedField != null) {
				putField("MDTSTG_SAVE", savedField);
				removeField("MDTSTG");
			}
			savedField = getFieldsField("MDAUSR");
			if (savedField != null) {
				putField("MDAUSR_SAVE", savedField);
				removeField("MDAUSR");
			}
			savedField = getFieldsField("MDTSTU");
			if (savedField != null) {
				putField("MDTSTU_SAVE", savedField);
				removeField("MDTSTU");
			}
		}
	}

	@Override
	public void switchBackAfterCA(String fieldId) {
		super.switchBackAfterCA(fieldId);
		if (fieldId.equals("MDREQU")) {
			Field savedField;
			// Each saved Field object is re-added with putField(Field) and its _SAVE entry
			// removed; a missing _SAVE entry is skipped.
			savedField = getFieldsField("MDAGRP_SAVE");
			if (savedField != null) {
				putField(savedField);
				removeField("MDAGRP_SAVE");
			}
			savedField = getFieldsField("MDTSTG_SAVE");
			if (savedField != null) {
				putField(savedField);
				removeField("MDTSTG_SAVE");
			}
			savedField = getFieldsField("MDAUSR_SAVE");
			if (savedField != null) {
				putField(savedField);
				removeField("MDAUSR_SAVE");
			}
			savedField = getFieldsField("MDTSTU_SAVE");
			if (savedField != null) {
				putField(savedField);
				removeField("MDTSTU_SAVE");
			}
		}
	}
	
	@Override
	public void setResponseOperation(Operation responseOperation,boolean fillTreeObject) {
		// fillTreeObject is ignored, and both overloads end in the same detail handling.
		setResponseOperation(responseOperation);
	}
	
	@Override
	public void setResponseOperation(Operation responseOperation) {
		// The response is first applied against C.TASK.DET; only after that are the loaded fields
		// walked.
		super.setResponseOperation(responseOperation,DETAIL_FUNCTION);
	    for(String key : getFields().keySet()){
	    	Field field = getFields().get(key);
	    	
	    	// Each custom field of type "L" gets this task's MDTSKS value as its screen, so all
	    	// such fields share one value.
	    	if(field.isCustom() && field.getType().equals("L")) {
	    		field.setScreen(getFieldValue("MDTSKS"));
	    	}
	    }
	}
}
