/*
 * A model for the list function "C.GWHD.LST" and the detail function "C.GWHD.DET". Its property
 * lists are read from the detail function at class load.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class GitWebhookDelivery extends Model{

    private static final long serialVersionUID = 9049194966458451648L;
    public static final String LIST_FUNCTION = "C.GWHD.LST";
    public static final String DETAIL_FUNCTION = "C.GWHD.DET";
    public static List<String>  MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
    public static List<String>  KEY_PROPERTY   = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
    /**
     * KEY_PROPERTY, KEY_NEW_PROPERTY and SHOW_PROPERTY all hold the list returned by
     * getModel_keys.
     */
    public static List<String>  KEY_NEW_PROPERTY   = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
    public static List<String>  SHOW_PROPERTY  = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

}
