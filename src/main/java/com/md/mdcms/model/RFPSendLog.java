/*
 * Describes a send-log tree node whose children are RFPSendLogChild rows under RFPSendLogHeader,
 * both keyed on C.SNDJ. Its property lists come from C.SNDL.DET. getFieldsForEachRowModel reduces
 * this object's fields to three entries for each row.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RFPSendLog extends TreeObject {

    private static final long serialVersionUID = 2263338000904138223L;
    
    public static Class<RFPSendLogHeader> CHILD_HEADER_CLASS = RFPSendLogHeader.class;
    public static Class<RFPSendLogChild> CHILD_CLASS = RFPSendLogChild.class;
    
    /**
     * Non-final statics, so a reassignment affects every instance. These codes match the
     * LIST_FUNCTION and DETAIL_FUNCTION of RFPSendLogChild.
     */
    public static String CHILD_LIST_FUNCTION = "C.SNDJ.LST";
    public static String CHILD_DETAIL_FUNCTION = "C.SNDJ.DET";
    
    public static final String LIST_FUNCTION = "C.SNDL.LST";
    public static final String DETAIL_FUNCTION = "C.SNDL.DET";
    
    public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
    public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
    public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
    public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
    
	@Override
	public Class<RFPSendLogHeader> getCHILD_HEADER_CLASS() {
		return CHILD_HEADER_CLASS;
	}

	@Override
	public Class<RFPSendLogChild> getCHILD_CLASS() {
		return CHILD_CLASS;
	}

    @Override
    public Map<String, Field> getFieldsForEachRowModel() {
    	// A LinkedHashMap keeps the insertion order, so rows list MDAGP, MDRFP and MDBCHN in
    	// exactly that order.
    	Map<String, Field> fields = new LinkedHashMap<String, Field>();
    	// All three fields must exist on this object, because their members are read without a
    	// null check.
    	Field MDAGP = this.getFieldsField("MDAGP");
    	Field MDRFP = this.getFieldsField("MDRFP");
    	Field MDBCHN = this.getFieldsField("MDBCHN");
    	
    	// New Field objects are built from the stored label, value, type and length, with the two
    	// flag arguments fixed at "false". Changing an entry in the returned map therefore
    	// replaces nothing in this object's fields.
    	fields.put("MDAGP", new Field("MDAGP",MDAGP.getLabel(),MDAGP.getValue(),"false","false",MDAGP.getType(), MDAGP.getLength()));
    	fields.put("MDRFP", new Field("MDRFP",MDRFP.getLabel(),MDRFP.getValue(),"false","false",MDRFP.getType(), MDRFP.getLength()));
    	fields.put("MDBCHN", new Field("MDBCHN",MDBCHN.getLabel(),MDBCHN.getValue(),"false","false",MDBCHN.getType(), MDBCHN.getLength()));
    	
    	return fields;
    }
    
}
