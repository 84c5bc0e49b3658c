/*
 * Describes a validity check whose lists are read from C.CHK.SBM, with a separate C.CHK.UPD code
 * for updates.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class RFPValidityCheck extends Model {

    private static final long serialVersionUID = -1218624489818198268L;
    
    public static final String LIST_FUNCTION = "C.CHK.SBM";
    public static final String DETAIL_FUNCTION = "C.CHK.SBM";
    /**
     * A separate code from the list and detail code; it is not used to read any property list
     * here.
     */
    public static final String UPDATE_FUNCTION = "C.CHK.UPD";

    public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
    public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
    
}
