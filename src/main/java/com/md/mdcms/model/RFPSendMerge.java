/*
 * Describes the send-merge operation; its list, detail and merge codes are all C.SNDR.MRG, so all
 * four property lists come from that one definition.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class RFPSendMerge extends Model {

    private static final long serialVersionUID = -2901614209503568240L;
    public static final String LIST_FUNCTION = "C.SNDR.MRG";
    public static final String DETAIL_FUNCTION = "C.SNDR.MRG";
    public static final String MERGE_FUNCTION = "C.SNDR.MRG";
    
    
    /**
     * Read at class initialization through MERGE_FUNCTION, which has the same value as the other
     * two codes.
     */
    public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(MERGE_FUNCTION).getModel_properties();
    public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(MERGE_FUNCTION).getModel_keys();
    public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(MERGE_FUNCTION).getModel_keys();
    public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(MERGE_FUNCTION).getModel_keys();

}
