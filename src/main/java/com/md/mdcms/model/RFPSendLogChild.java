package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.List;

/**
 * Describes one row under a send log. Its model and key lists are read from C.SNDJ.DET, and it
 * shows a fixed set of four columns.
 */
public class RFPSendLogChild extends TreeObject {

    private static final long serialVersionUID = 2263338000904138223L;
    
    public static final String LIST_FUNCTION = "C.SNDJ.LST";
    public static final String DETAIL_FUNCTION = "C.SNDJ.DET";
    
    public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
    public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
    public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
    /**
     * A fixed list of four names, rather than the function's key list that the other lists use.
     */
    public static List<String> SHOW_PROPERTY = Arrays.asList("MDAGP","MDLVL","MDRFP","MHDSC");
    
}
