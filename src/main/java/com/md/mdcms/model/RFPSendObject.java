/*
 * Describes one object row within a send entry and exposes its codes and property lists through
 * getter overrides, so MdObjectImpl code can work without static lookups. Its children are of its
 * own type, fetched through C.SRDO.LST, and detailed through C.OBJ.DET. Model properties come from
 * the list function, while keys come from the detail function. A single static field mapping is
 * shared by all instances.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class RFPSendObject extends MdObjectImpl {

    private static final long serialVersionUID = 6487757512283412114L;
    
    public static final Class<RFPSendObject> CHILD_CLASS = RFPSendObject.class;
    public static final String CHILD_LIST_FUNCTION = "C.SRDO.LST";
    public static final String CHILD_DETAIL_FUNCTION = "C.OBJ.DET";
    public static final String LIST_FUNCTION = "C.SRO.LST";
    public static final String DETAIL_FUNCTION = "C.SRO.DET";
    
    /**
     * Model properties are taken from the list code, whereas the key lists below use the detail
     * code.
     */
    public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
    public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
    public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
    /**
     * Shows MDLVL but deletes on MDRFP; the two lists share MDAGP and MDOBJN.
     */
    public static List<String> SHOW_PROPERTY = Arrays.asList("MDAGP","MDLVL","MDOBJN");
    public static List<String> DELETE_PROPERTY = Arrays.asList("MDAGP","MDRFP","MDOBJN");
    
    /**
     * Static and returned directly by getFieldMapping, so a change made through any instance is
     * seen by all of them, unlike the per-instance copy that RFPSendHistory makes.
     */
    private static HashMap<String,List<String>> fieldMapping = new HashMap<>();
    
    static {
    	// Each MDxxx name maps to its MDNxxx counterpart, for example MDPROJ to MDNPROJ.
    	fieldMapping.put("MDPROJ", Arrays.asList("MDNPROJ"));
    	fieldMapping.put("MDTASK", Arrays.asList("MDNTASK"));
    	fieldMapping.put("MDSTSK", Arrays.asList("MDNSTSK"));
    }
    
    @Override
	public HashMap<String, List<String>> getFieldMapping() {
		return fieldMapping;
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

	@Override
	public String getLIST_FUNCTION() {
		return LIST_FUNCTION;
	}

	@Override
	public String getDETAIL_FUNCTION() {
		return DETAIL_FUNCTION;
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

	@Override
	public List<String> getDELETE_PROPERTY() {
		return DELETE_PROPERTY;
	}
    
	@Override
	public void setResponseOperation(Operation responseOperation){
		// Delegates to the two-argument form and always names this class's detail code, C.SRO.DET.
		super.setResponseOperation(responseOperation , DETAIL_FUNCTION);
	}
	
	
}
