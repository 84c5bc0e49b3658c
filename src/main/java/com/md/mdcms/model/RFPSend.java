/*
 * Describes a send entry as a tree node whose children are RFPSendObject rows under an
 * RFPSendObjectHeader. The getter overrides return the static class and function codes, so tree
 * code can load children without knowing this type. The property lists are read from the detail
 * function when the class is initialized.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class RFPSend extends TreeObject {

    private static final long serialVersionUID = 6762823607924696317L;
    
    public static Class<RFPSendObjectHeader> CHILD_HEADER_CLASS = RFPSendObjectHeader.class;
    public static Class<RFPSendObject> CHILD_CLASS = RFPSendObject.class;
    
    /**
     * These two codes are non-final statics, so reassigning either one changes what every instance
     * reports through the getters below.
     */
    public static String CHILD_LIST_FUNCTION = "C.SRO.LST";
    public static String CHILD_DETAIL_FUNCTION = "C.SRO.DET";
    
    public static final String LIST_FUNCTION = "C.SNDR.LST";
    public static final String DETAIL_FUNCTION = "C.SNDR.DET";
    public static final String ADD_FUNCTION = "C.SNDR.ADD";
    /**
     * This is the same code that RFPSendMerge uses for all of its functions.
     */
    public static final String MERGE_FUNCTION = "C.SNDR.MRG";
    
    public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
    public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
    public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
    public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
    
	@Override
	public Class<RFPSendObjectHeader> getCHILD_HEADER_CLASS() {
		return CHILD_HEADER_CLASS;
	}

	@Override
	public Class<RFPSendObject> getCHILD_CLASS() {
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
    
    
}
