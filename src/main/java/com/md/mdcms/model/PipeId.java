/*
 * Model for rows of the C.PSRV.LST function. Its key and model properties come from MdStore when
 * the class loads, labels and descriptions use MDRSVR, MDDESC and MDADDR, and content proposals
 * use the MDRSVR value.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.List;

public class PipeId extends Model {
	
	private static final long serialVersionUID = 3480352513660102473L;
	
	public static String LIST_FUNCTION = "C.PSRV.LST";
	public static String DETAIL_FUNCTION = "C.PSRV.LST";
	/**
	 * Evaluated at class load, so MdStore must already hold details for C.PSRV.LST.
	 */
	public static List<String> KEY_PROPERTY = 
			MdStore.getFunctionDetail(PipeId.DETAIL_FUNCTION).getModel_keys();
	
	public static List<String> MODEL_PROPERTY = 
			MdStore.getFunctionDetail(PipeId.DETAIL_FUNCTION).getModel_properties();
	
	public static List<String> SHOW_PROPERTY = 
			MdStore.getFunctionDetail(PipeId.DETAIL_FUNCTION).getModel_keys();

	
	public static List<String> CONTENT_LABEL_PROPERTY = 
			Arrays.asList(new String[]{"MDRSVR", "MDDESC", "MDADDR"});
	
	public static List<String> CONTENT_DESCRIPTION_PROPERTY = 
			Arrays.asList(new String[]{"MDRSVR", "MDDESC", "MDADDR"});
	
	@Override
	public String contentProposalString() {
		return this.getFieldValue("MDRSVR") ;
	}
	
	
}
