/*
 * Tree node whose children are IHObject rows grouped under an IHObjectHeader and loaded with
 * C.HSTO.LST. Its own property and key lists come from the C.RFP.DET function detail in MdStore
 * when the class is initialised. addTriggerObjectFields seeds the node from another model by
 * copying up to six F-prefixed fields under MD-prefixed ids, for example FPROJ becomes MDPROJ.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class IH extends TreeObject {
	private static final long serialVersionUID = -904906694198039050L;
	public static Class<IHObjectHeader> CHILD_HEADER_CLASS = IHObjectHeader.class;
	public static Class<IHObject> CHILD_CLASS = IHObject.class;
	public static final String CHILD_LIST_FUNCTION = "C.HSTO.LST";
	public static final String LIST_FUNCTION = "C.HST.LST";
	public static final String DETAIL_FUNCTION = "C.RFP.DET";
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	/**
	 * SHOW_PROPERTY is taken from the model keys, so it is the same list as KEY_PROPERTY rather
	 * than the model properties.
	 */
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	
	@Override
	public Class<IHObjectHeader> getCHILD_HEADER_CLASS() {
		return CHILD_HEADER_CLASS;
	}
	
	@Override
	public Class<IHObject> getCHILD_CLASS() {
		return CHILD_CLASS;
	}
	
	@Override
	public String getCHILD_LIST_FUNCTION() {
		return CHILD_LIST_FUNCTION;
	}
	
	@Override
	public void addTriggerObjectFields(IModel triggerObject) {
		Field field = triggerObject.getFieldsField("FPROJ");
		if (field != null) {
			Field newField = new Field(field, false);
			newField.setId("MDPROJ");
			getFields().put("MDPROJ", newField);
		}
		field = triggerObject.getFieldsField("FTASK");
		if (field != null) {
			Field newField = new Field(field, false);
			newField.setId("MDTASK");
			getFields().put("MDTASK", newField);
		}
		field = triggerObject.getFieldsField("FSTSK");
		if (field != null) {
			Field newField = new Field(field, false);
			newField.setId("MDSTSK");
			getFields().put("MDSTSK", newField);
		}
		field = triggerObject.getFieldsField("FOBJN");
		if (field != null) {
			Field newField = new Field(field, false);
			newField.setId("MDOBJN");
			getFields().put("MDOBJN", newField);
		}
		field = triggerObject.getFieldsField("FOBJA");
		if (field != null) {
			Field newField = new Field(field, false);
			newField.setId("MDOBJA");
			getFields().put("MDOBJA", newField);
		}
		field = triggerObject.getFieldsField("FOFLT");
		if (field != null) {
			Field newField = new Field(field, false);
			newField.setId("MDOFLT");
			getFields().put("MDOFLT", newField);
		}
	}
}
