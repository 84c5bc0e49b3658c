/*
 * Describes a send-history tree node whose children are RFPSendHistoryObject rows, reusing the
 * same header class as RFPSend. Its property lists come from one detail code, C.SRD.DET, while
 * getDETAIL_ACTION_FUNCTION reports a different one, C.SNDH.DET. The constructor copies six field
 * mappings into each instance.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RFPSendHistory extends TreeObject {

    private static final long serialVersionUID = 6762823607924696317L;
    
    public static Class<RFPSendObjectHeader> CHILD_HEADER_CLASS = RFPSendObjectHeader.class;
    public static Class<RFPSendHistoryObject> CHILD_CLASS = RFPSendHistoryObject.class;
    
    /**
     * C.SHO.LST is also RFPSendHistoryObject's own list and detail code, so children are listed
     * with the same function that defines the child's properties.
     */
    public static final String CHILD_LIST_FUNCTION = "C.SHO.LST";
    public static final String CHILD_DETAIL_FUNCTION = "C.SHO.DET";
    
    public static final String LIST_FUNCTION = "C.SNDH.LST";
    public static final String DETAIL_FUNCTION = "C.SRD.DET";
    public static final String DETAIL_ACTION_FUNCTION = "C.SNDH.DET";
    
    public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
    public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
    public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
    public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
    
    /**
     * Two different source names share each target: DQRLOC and MDRLOC both map to MHRLOC, and
     * DQTLVL and MDTLVL both map to MHTLVL.
     */
    public static Map<String, List<String>> staticFieldMappings = new HashMap<>();
    
    static {
    	staticFieldMappings.put("MDAGP", Arrays.asList("MHAGP"));
    	staticFieldMappings.put("MDRFP", Arrays.asList("MHRFP"));
    	staticFieldMappings.put("DQRLOC", Arrays.asList("MHRLOC"));
    	staticFieldMappings.put("DQTLVL", Arrays.asList("MHTLVL"));
    	staticFieldMappings.put("MDRLOC", Arrays.asList("MHRLOC"));
    	staticFieldMappings.put("MDTLVL", Arrays.asList("MHTLVL"));
    }
    
    public RFPSendHistory() {
    	this.getFieldMapping().putAll(staticFieldMappings);
    }

	@Override
	public Class<RFPSendObjectHeader> getCHILD_HEADER_CLASS() {
		return CHILD_HEADER_CLASS;
	}

	@Override
	public Class<RFPSendHistoryObject> getCHILD_CLASS() {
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

	@Override
	public String getDETAIL_ACTION_FUNCTION() {
		return DETAIL_ACTION_FUNCTION;
	}
   
}
