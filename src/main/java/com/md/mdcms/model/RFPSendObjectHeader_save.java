/*
 * Mirrors RFPSendObjectHeader member for member. It reads the same C.SRO.LST definition and holds
 * its own header items, which stay null until they are set.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class RFPSendObjectHeader_save extends ModelHeader {

    private static final long serialVersionUID = 1019279558215382102L;
    
    public static String LIST_FUNCTION = "C.SRO.LST";
    
    public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
    public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
    public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
    public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
    /**
     * Per-instance state; the setter stores the given reference as it is, so changes the caller
     * makes to that list are visible here.
     */
    private List<Item> headerItems;
    
    @Override
    public List<Item> getHeaderItems() {
		return headerItems;
	}

	@Override
	public void setHeaderItems(List<Item> headerItems) {
		this.headerItems = headerItems;
	}

	/**
	 * Returns the current static code, while the lists above keep whatever was read at class
	 * initialization.
	 */
	@Override
	public String getLIST_FUNCTION() {
		return LIST_FUNCTION;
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
    
    
}
