/*
 * Describes a receive-history record for the shared Model machinery, with its property and key
 * lists read from the detail function's definition when the class is initialized. Each new
 * instance also receives three fixed field-name mappings, so code built on the base mapping sees
 * them from construction onward.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RFPReceiveHistory extends Model {

    private static final long serialVersionUID = -4058194948620681802L;
    
    public static final String LIST_FUNCTION = "C.RCVH.LST";
    public static final String DETAIL_FUNCTION = "C.RCVH.DET";
    
    /**
     * These lists are read once, during class initialization, so MdStore must already hold the
     * detail function's definition by the time this class is first used.
     */
    public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
    public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
    public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
    public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
    
    /**
     * Public and mutable; the constructor copies its entries into each instance, so a change here
     * only reaches instances built afterwards.
     */
    public static Map<String, List<String>> staticFieldMappings = new HashMap<>();
    
    static {
    	staticFieldMappings.put("MDAGP", Arrays.asList("MHAGP"));
    	staticFieldMappings.put("MDLVL", Arrays.asList("MHTLVL"));
    	staticFieldMappings.put("MDRFP", Arrays.asList("MHTRFP"));
    }
    
    public RFPReceiveHistory() {
    	this.getFieldMapping().putAll(staticFieldMappings);
    }
    
}
