/*
 * Declares a model using one code for list and detail, with property, key and shown lists read
 * from MdStore under that code when the class is initialized.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class RFPAssign extends Model {

    private static final long serialVersionUID = -4058194948620681802L;

    public static final String LIST_FUNCTION = "C.RFP.ASSN";
    /**
     * Same code as LIST_FUNCTION.
     */
    public static final String DETAIL_FUNCTION = "C.RFP.ASSN";

    public static List<String> MODEL_PROPERTY = MdStore
            .getFunctionDetail(DETAIL_FUNCTION)
            .getModel_properties();

    public static List<String> KEY_PROPERTY = MdStore
            .getFunctionDetail(DETAIL_FUNCTION)
            .getModel_keys();

    /**
     * Shown properties are the key names.
     */
    public static List<String> SHOW_PROPERTY = MdStore
            .getFunctionDetail(DETAIL_FUNCTION)
            .getModel_keys();

}
