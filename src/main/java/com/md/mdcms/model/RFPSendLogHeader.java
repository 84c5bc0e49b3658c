/*
 * Describes the header for send-log rows; every property list is read from the C.SNDJ.LST
 * definition when the class is initialized.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class RFPSendLogHeader extends ModelHeader {

    private static final long serialVersionUID = 1613441118142591109L;
    
    /**
     * Non-final, but reassigning it later does not change the lists below, which were already
     * read.
     */
    public static String LIST_FUNCTION = "C.SNDJ.LST";
    
    public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
    public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
    public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
    public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
    
}
