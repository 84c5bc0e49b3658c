/*
 * Declares a model whose property and key name lists are read from MdStore under a single function
 * code, which serves both the list and the detail request.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class ProjectRemove extends Model {

    private static final long serialVersionUID = -4058194948620681802L;

    public static final String LIST_FUNCTION = "C.PRJ.RMV";
    /**
     * Same code as LIST_FUNCTION, so both kinds of request resolve to one function detail.
     */
    public static final String DETAIL_FUNCTION = "C.PRJ.RMV";

    /**
     * Runs once, during class initialization.
     */
    public static List<String> MODEL_PROPERTY = MdStore
            .getFunctionDetail(DETAIL_FUNCTION)
            .getModel_properties();

    public static List<String> KEY_PROPERTY = MdStore
            .getFunctionDetail(DETAIL_FUNCTION)
            .getModel_keys();

    /**
     * Takes the key list rather than the property list.
     */
    public static List<String> SHOW_PROPERTY = MdStore
            .getFunctionDetail(DETAIL_FUNCTION)
            .getModel_keys();

}
