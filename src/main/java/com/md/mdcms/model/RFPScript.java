/*
 * Describes a script entry whose property lists come from the detail function, and derives extra
 * fields before a call. prepareForCA fills MDPATH from the MSSCRF value and sets MDTYPE according
 * to which field triggered the call.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.List;

public class RFPScript extends Model {

    private static final long serialVersionUID = 2643758007482783104L;
    
    public static final String LIST_FUNCTION = "C.SCRR.LST";
    public static final String DETAIL_FUNCTION = "C.SCRR.DET";
    
    public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
    public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
    public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
    public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
    /**
     * Deletion is keyed on MSSCRP alone, unlike the key lists, which come from the function
     * definition.
     */
    public static List<String> DELETE_PROPERTY = Arrays.asList("MSSCRP");
    
    @Override
	public void prepareForCA(String fieldName){
		// MDPATH always starts with a slash
		String value = getFields().get("MSSCRF").getValue();
		// For example, "src/app" becomes "/src/app", while "/src/app" is kept as it is.
		if(value.startsWith("/")){
			getFields().put("MDPATH", new Field("MDPATH",value));
		}else{
			getFields().put("MDPATH", new Field("MDPATH","/"+value));
		}
		
		// MDPATH is always built from MSSCRF, whichever field is passed in. For any other field
		// name, including null, MDTYPE is left unchanged.
		if("MSSCRF".equals(fieldName)){
			getFields().put("MDTYPE", new Field("MDTYPE","DIR"));
		}else if("MSSCRP".equals(fieldName)){
			getFields().put("MDTYPE", new Field("MDTYPE","FILE"));
		}
	}
    
}
