/*
 * Describes the remove operation; its list and detail codes are the same, so every property list
 * comes from that one function definition.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class RFPRemove extends Model {

    private static final long serialVersionUID = -4058194948620681802L;
    
    public static final String LIST_FUNCTION = "C.RFP.RMV";
    public static final String DETAIL_FUNCTION = "C.RFP.RMV";
    
    /**
     * Read once at class initialization; KEY_PROPERTY and SHOW_PROPERTY both take the function's
     * key list.
     */
    public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
    public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
    public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
    
}
