/*
 * Model for sending distribution queue entries. Its property lists come from the detail function
 * in MdStore, and its field mapping is seeded when the model is built. Each new instance copies
 * two mappings into its own field mapping: MDRLOC to DQRLOC and MDTLVL to DQTLVL.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DistributionQueueSend extends Model {
    
    private static final long serialVersionUID = 9049194966458451648L;

    public static List<String> selectFieldList = Arrays.asList("SNDFLG");
    
    /**
     * ALLSNDFLG is both this constant and the only entry of allSelectFieldList.
     */
    public static String ALLSNDFLG = "ALLSNDFLG";
    
    public static List<String> allSelectFieldList = Arrays.asList(ALLSNDFLG);
        
    public static final String LIST_FUNCTION = "C.SRD.LST";
    public static final String DETAIL_FUNCTION = "C.SRD.DET";
    public static final String DETAIL_ACTION_FUNCTION = "C.SNDH.DET";
    public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
    public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
    public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
    public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
    
    /**
     * A shared mutable map filled once by the static block; changes made after class load affect
     * every instance created later, because the constructor copies its entries.
     */
    public static Map<String, List<String>> staticFieldMappings = new HashMap<>(); 
    static {
	staticFieldMappings.put("MDRLOC", Arrays.asList("DQRLOC")); 
	staticFieldMappings.put("MDTLVL", Arrays.asList("DQTLVL")); 
    }

    public DistributionQueueSend() {
	// putAll adds these entries on top of what the mapping already holds, and replaces any
	// existing entry with the same key.
	this.getFieldMapping().putAll(staticFieldMappings);
    }

}
