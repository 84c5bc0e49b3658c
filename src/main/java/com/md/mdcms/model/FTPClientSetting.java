/*
 * Detail-only model for FTP client settings; its property and key lists come from the C.FTST.DET
 * function at class load and are exposed through the overridden getters.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class FTPClientSetting extends Model {
	private static final long serialVersionUID = 5338648993038132445L;
	public final static String DETAIL_FUNCTION = "C.FTST.DET";
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	/**
	 * The key, new-key and show lists all hold the detail function's key list.
	 */
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

    /**
     * Each getter returns the matching static field of this class.
     */
    @Override public String getDETAIL_FUNCTION() { return DETAIL_FUNCTION; }
	@Override public List<String> getSHOW_PROPERTY() { return SHOW_PROPERTY; }
	@Override public List<String> getKEY_PROPERTY() { return KEY_PROPERTY; }
	@Override public List<String> getKEY_NEW_PROPERTY() { return KEY_NEW_PROPERTY; }
	@Override public List<String> getMODEL_PROPERTY() { return MODEL_PROPERTY; }

}
