/*
 * Describes a send-history object as a tree node whose children are of its own type, so the tree
 * can nest to any depth. Its list and detail codes are the same, so its property lists come from
 * that list definition, while children are fetched through C.SHDO.LST.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class RFPSendHistoryObject extends TreeObject {

    private static final long serialVersionUID = 6487757512283412114L;
    
    /**
     * Refers to its own class, so each level of the tree is built with the same type.
     */
    public static Class<RFPSendHistoryObject> CHILD_CLASS = RFPSendHistoryObject.class;
    
    
    public static final String CHILD_LIST_FUNCTION = "C.SHDO.LST";
    public static final String LIST_FUNCTION = "C.SHO.LST";
    public static final String DETAIL_FUNCTION = "C.SHO.LST";
    
    public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
    public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
    public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
    public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
    
	@Override
	public Class<RFPSendHistoryObject> getCHILD_CLASS() {
		return CHILD_CLASS;
	}

	@Override
	public String getCHILD_LIST_FUNCTION() {
		return CHILD_LIST_FUNCTION;
	}

   
}
