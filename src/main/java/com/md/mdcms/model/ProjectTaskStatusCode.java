/*
 * Declares a model whose property and key name lists are taken from the MdStore entry for its
 * detail function code, once, when the class is initialized.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class ProjectTaskStatusCode extends Model {

    private static final long serialVersionUID = -7832474118045376753L;

    /**
     * Not final, unlike DETAIL_FUNCTION, so it can be reassigned at runtime; none of the lists
     * below depend on it.
     */
    public static String LIST_FUNCTION = "C.TSTS.LST";
    public static final String DETAIL_FUNCTION = "C.TSTS.DET";

    public static List<String> MODEL_PROPERTY = MdStore
            .getFunctionDetail(DETAIL_FUNCTION)
            .getModel_properties();

    public static List<String> KEY_PROPERTY = MdStore
            .getFunctionDetail(DETAIL_FUNCTION)
            .getModel_keys();

    /**
     * Same key list as KEY_PROPERTY.
     */
    public static List<String> KEY_NEW_PROPERTY = MdStore
            .getFunctionDetail(DETAIL_FUNCTION)
            .getModel_keys();

    /**
     * Shown properties are the key names.
     */
    public static List<String> SHOW_PROPERTY = MdStore
            .getFunctionDetail(DETAIL_FUNCTION)
            .getModel_keys();

}
