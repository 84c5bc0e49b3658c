/*
 * Model of a project, filled from the response of C.PROJ.DET or from list row items. It names
 * MdObjectHeader and MdObject, with C.OBJ.LST and C.OBJ.DET, as the types and functions for its
 * children, and exposes these and its property lists through getters. Around content assist on
 * MMUSER, prepareForCA moves the MMAGRP and MMASSN fields to *_SAVE names and switchBackAfterCA
 * puts them back, so the two are called in pairs. Editor field mappings are added only when
 * attachEditorFieldMappings is called.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Project extends DescriptionModel  implements  MdConstants{

	private static final long serialVersionUID = 7015148634596325139L;
	/**
	 * Child types and functions are returned by the getCHILD_* getters below.
	 */
	public static Class<MdObjectHeader> CHILD_HEADER_CLASS = MdObjectHeader.class;
	public static Class<MdObject> CHILD_CLASS = MdObject.class;

	public static String CHILD_LIST_FUNCTION = "C.OBJ.LST";
	public static String CHILD_DETAIL_FUNCTION = "C.OBJ.DET";

	public static final String LIST_FUNCTION = "C.PROJ.LST";
	public static final String DETAIL_FUNCTION = "C.PROJ.DET"; 
	public static final String RENAME_FUNCTION = "C.PROJ.DET"; 

	public static final String CONTENT_ASSIST_FUNCTION = "C.PRJC.LST"; 
	
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	/**
	 * A fixed pair of names rather than the store's key list.
	 */
	public static List<String> SHOW_PROPERTY = Arrays.asList("MDPROJ","MMDSC");
	
	/**
	 * MDUSER maps to two target fields, MMASSN and MMUSER. These mappings are not applied in the
	 * constructor, only through attachEditorFieldMappings.
	 */
	private static Map<String, List<String>> editorFieldMappings=new HashMap<String, List<String>>();
	
	static {
		editorFieldMappings.put("MDGRP", Arrays.asList("MMAGRP"));
		editorFieldMappings.put("MDUSER", Arrays.asList("MMASSN","MMUSER"));
	
	}
	
	/**
	 * The four fields whose labels and values getDeleteInformation lists, in this order.
	 */
	private List<String>projectItemsIds=Arrays.asList("MDPROJ","MDTASK","MDSTSK","MDDESC");
	
	public Project(){
		//create empty instance
	}
	
	/**
	 * Each row item becomes a field keyed by its id, labelled with the value of the header item
	 * that has the same id. A row id with no header entry makes get return null and throws.
	 */
	public Project(Integer sessionId,List<Item>rowItems,Map<String,Item>headerItems){
		setSessionId(sessionId);
		for(Item item:rowItems){
			Field field = item.asField();
			field.setLabel(headerItems.get(item.getId()).getValue());
			getFields().put(item.getId(),field);
		}
	}
	
	public void attachEditorFieldMappings() {
		getFieldMapping().putAll(editorFieldMappings);
	}

	public Class<MdObjectHeader> getCHILD_HEADER_CLASS() {
		return CHILD_HEADER_CLASS;
	}


	public Class<MdObject> getCHILD_CLASS() {
		return CHILD_CLASS;
	}


	public String getCHILD_LIST_FUNCTION() {
		return CHILD_LIST_FUNCTION;
	}


	public String getCHILD_DETAIL_FUNCTION() {
		return CHILD_DETAIL_FUNCTION;
	}


	public String getLIST_FUNCTION() {
		return LIST_FUNCTION;
	}


	public String getDETAIL_FUNCTION() {
		return DETAIL_FUNCTION;
	}


	public List<String> getSHOW_PROPERTY() {
		return SHOW_PROPERTY;
	}


	public List<String> getKEY_PROPERTY() {
		return KEY_PROPERTY;
	}


	public List<String> getKEY_NEW_PROPERTY() {
		return KEY_NEW_PROPERTY;
	}


	public List<String> getMODEL_PROPERTY() {
		return MODEL_PROPERTY;
	}


	public String getCONTENT_ASSIST_FUNCTION() {
		return CONTENT_ASSIST_FUNCTION;
	}
	
	public void prepareForCA(String fieldName) {
		super.prepareForCA(fieldName);
		
		if (fieldName.equals("MMUSER")) {
			// The whole Field object is saved under the new name, not just its value, so its
			// attributes come back unchanged afterwards. Absent fields are skipped.
			Field field = getFieldsField("MMAGRP");
			if (field != null) {
				putField("MMAGRP_SAVE", field);
				removeField("MMAGRP");
			}
			field = getFieldsField("MMASSN");
			if (field != null) {
				putField("MMASSN_SAVE", field);
				removeField("MMASSN");
			}
		}
	}
	
	public void switchBackAfterCA(String fieldName) {
		super.switchBackAfterCA(fieldName);
		
		if (fieldName.equals("MMUSER")) {
			// Restores each saved Field through putField(Field) and then drops its *_SAVE entry. A
			// field that was never saved is skipped.
			Field field = getFieldsField("MMAGRP_SAVE");
			if (field != null) {
				putField(field);
				removeField("MMAGRP_SAVE");
			}
			field = getFieldsField("MMASSN_SAVE");
			if (field != null) {
				putField(field);
				removeField("MMASSN_SAVE");
			}
		}
	}
	
	/**
	 * Returns an error text instead of throwing when MDPROJ is missing, and logs the exception.
	 */
	public String getMdproj(){
		try{
			return getFields().get("MDPROJ").getValue();
		}catch(Exception e){
			MdLog.logError("MDPROJ missing in fields of project", e);
			return "Missing field MDPROJ in project";
		}
		
	}
	
	public void setResponseOperation(Operation responseOperation,boolean fillTreeObject) {
		setResponseOperation(responseOperation);
	}
	
	/**
	 * Fields are filled from the response under DETAIL_FUNCTION. Then every custom field of type
	 * "L" gets MMSTS's value as its screen.
	 */
	public void setResponseOperation(Operation responseOperation){
	    super.setResponseOperation(responseOperation,DETAIL_FUNCTION);	
	    for(String key:getFields().keySet()){
			Field field=getFields().get(key);
			if(field.isCustom() && field.getType().equals("L")){
				field.setScreen(getFieldValue("MMSTS"));
			}
		}
	}
	
	
	
	/**
	 * Builds "Label: 'value' / " for each of the four fields, then cuts the last two characters,
	 * which removes the final "/ ". A single item "Project: 'P1' / " becomes "Project: 'P1' ". A
	 * missing field throws.
	 */
	public String getDeleteInformation(){
		StringBuffer buf=new StringBuffer();
		for(Iterator<String> iterator=projectItemsIds.iterator();iterator.hasNext();){
			String key=iterator.next();
			buf.append(getFields().get(key).getLabel());
			buf.append(": '");
			buf.append(getFields().get(key).getValue());
			buf.append("' / ");
		}
		return buf.toString().substring(0, buf.length()-2);
	}
	
	public String contentProposalString(){
		return getFieldValue("MDPROJ");
	}
	
	
}
