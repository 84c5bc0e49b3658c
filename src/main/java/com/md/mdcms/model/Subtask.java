/*
 * A subtask model that exposes its static functions and property lists through overridden getters,
 * so shared model code can work with it. Its child rows are MdObject entries read through the
 * object list and detail functions. For MDREQU content assist it moves four assignment fields
 * aside and later puts them back. Responses are always handled as detail responses. Project and
 * task fields can be copied from a triggering object.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.List;

public class Subtask extends DescriptionModel {

	private static final long serialVersionUID = -3215538935077868903L;

	/**
	 * The child header and child row classes are paired with the C.OBJ.LST and C.OBJ.DET functions
	 * below.
	 */
	public static final Class<MdObjectHeader> CHILD_HEADER_CLASS = MdObjectHeader.class;
	public static final Class<MdObject> CHILD_CLASS = MdObject.class;
	public static final String CHILD_LIST_FUNCTION = "C.OBJ.LST";
	public static final String CHILD_DETAIL_FUNCTION = "C.OBJ.DET";

	public static final String LIST_FUNCTION = "C.STSK.LST";
	public static final String DETAIL_FUNCTION = "C.STSK.DET";
	public static final String CONTENT_ASSIST_FUNCTION = "C.STKC.LST";

	/**
	 * Every property list, keys and shown fields included, is read from the detail function, not
	 * the list function.
	 */
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(
			DETAIL_FUNCTION).getModel_properties();

	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(
			DETAIL_FUNCTION).getModel_keys();

	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(
			DETAIL_FUNCTION).getModel_keys();

	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(
			DETAIL_FUNCTION).getModel_keys();

	public static final List<String> CONTENT_LABEL_PROPERTY = Arrays
			.asList(new String[] { "MDSTSK", "MDDESC" });

	public Subtask() {
		super();
		// Grid field visibility is switched on for every new subtask.
		this.gridFieldsVis = true;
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

	/**
	 * These getters return the static lists, so changing a static list changes what every instance
	 * reports.
	 */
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
	
	@Override
	public String contentProposalString() {
		// Proposals show the MDSTSK value, so the field must be present in the model.
		return getFields().get("MDSTSK").getValue();
	}

	/**
	 * The field list here holds only MDIREFURL.
	 */
	public static List<String> FIELDS_FOR_ALL_OBJECTS = Arrays.asList(new String[] { "MDIREFURL" });

	// for the MDREQU content assist the assignment fields are set aside under *_SAVE keys
	@Override
	public void prepareForCA(String fieldName) {
		// The parent preparation runs first. After that, MDAGRP, MDTSTG, MDAUSR and MDTSTU are
		// each stored under a key with a _SAVE suffix and removed, so they are absent while the
		// lookup runs. Fields that are missing are skipped.
		super.prepareForCA(fieldName);
		if (fieldName.equals("MDREQU")) {
           Field field = getFieldsField("MDAGRP");
           if (field != null) {
               putField("MDAGRP_SAVE", field);
               removeField("MDAGRP");
           }
           field = getFieldsField("MDTSTG");
           if (field != null) {
               putField("MDTSTG_SAVE", field);
               removeField("MDTSTG");
           }
           field = getFieldsField("MDAUSR");
           if (field != null) {
               putField("MDAUSR_SAVE", field);
               removeField("MDAUSR");
           }
           field = getFieldsField("MDTSTU");
           if (field != null) {
        	   putField("MDTSTU_SAVE", field);
        	   removeField("MDTSTU");
           }
		}
   }

    @Override
    public void switchBackAfterCA(String fieldName) {
		// The parent switch-back runs first. Then each saved field is added back with
		// putField(field) and its _SAVE key is dropped. Only fields that prepareForCA stored are
		// restored.
		super.switchBackAfterCA(fieldName);
		if (fieldName.equals("MDREQU")) {
	       	Field field = getFieldsField("MDAGRP_SAVE");
            if (field != null) {
               putField(field);
               removeField("MDAGRP_SAVE");
            }
            field = getFieldsField("MDTSTG_SAVE");
            if (field != null) {
                putField(field);
                removeField("MDTSTG_SAVE");
            }
            field = getFieldsField("MDAUSR_SAVE");
            if (field != null) {
               putField(field);
               removeField("MDAUSR_SAVE");
            }
            field = getFieldsField("MDTSTU_SAVE");
            if (field != null) {
              putField(field);
              removeField("MDTSTU_SAVE");
            }
		 }
	 }

	@Override
    public void setResponseOperation(Operation responseOperation, boolean fillTreeObject) {
       	// The tree flag is ignored, so both overloads behave the same.
       	setResponseOperation(responseOperation);
	}

	@Override
	public void setResponseOperation(Operation responseOperation) {
		// The response is always applied as a C.STSK.DET response, whatever function produced it.
		super.setResponseOperation(responseOperation, DETAIL_FUNCTION);
		for (String key : getFields().keySet()) {
			Field field = getFields().get(key);
			// Custom fields of type "L" get their screen set to the current MDTSKS value.
			if (field.isCustom() && field.getType().equals("L")) {
				field.setScreen(getFieldValue("MDTSKS"));
			}
		}
	}
	
	/**
	 * creates parent fields from the task structure and adds the parent info
	 * fields to the task.
	 */
	@Override
	public void addTriggerObjectFields(IModel triggerObject) {
		Field field = triggerObject.getFieldsField("MDPROJ");
		if (field != null) {
			// MDPROJ is copied only when this subtask already has an MDPROJ field, and it keeps
			// that field's visibility.
			Field subtaskField = getFieldsField("MDPROJ");
			if (subtaskField != null) {
	   			getFields().put("MDPROJ", new Field (field, (subtaskField != null) ? subtaskField.canVisible() : false));		
			}
		}			
		field = triggerObject.getFieldsField("MDTASK");
		if (field != null) {
			// MDTASK is copied whenever the trigger has one. It takes this subtask's visibility,
			// or false if the subtask has no MDTASK field yet.
			Field subtaskField = getFieldsField("MDTASK");
			getFields().put("MDTASK", new Field (field, (subtaskField != null) ? subtaskField.canVisible() : false));				
		}			
	}	

}
