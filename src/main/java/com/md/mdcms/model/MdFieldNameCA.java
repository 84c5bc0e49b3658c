/*
 * Content assist model tied to C.TFLD.CA for both list and detail. Its show, key and property
 * lists are taken from MdStore when the class is loaded.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.List;

public class MdFieldNameCA extends Model {
	
	private static final long serialVersionUID = 9121799150794068847L;
	
	public static String LIST_FUNCTION = "C.TFLD.CA";
	public static String DETAIL_FUNCTION = "C.TFLD.CA";
	
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
    public static List<String> CONTENT_LABEL_PROPERTY = Arrays.asList(new String[]{"MDFLDN", "MDDESC"});
    public static List<String> CONTENT_DESCRIPTION_PROPERTY = Arrays.asList(new String[]{"MDFLDN", "MDDESC"});
    
    @Override
    public String contentProposalString() {
        return getFieldValue("MDFLDN");
    }
}
