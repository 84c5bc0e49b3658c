/*
 * Declares a model whose property and key name lists are read from MdStore for its detail function
 * code, once, during class initialization.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class ProjectTaskStatusTriggers extends Model {

    /**
     * Shares its value with ProjectTaskStatusBoundary's serialVersionUID.
     */
    private static final long serialVersionUID = 1518974732752782116L;

    public static final String LIST_FUNCTION = "C.STST.LST";
    public static final String DETAIL_FUNCTION = "C.STST.DET";

    public static List<String> MODEL_PROPERTY = MdStore
            .getFunctionDetail(DETAIL_FUNCTION)
            .getModel_properties();

    public static List<String> KEY_PROPERTY = MdStore
            .getFunctionDetail(DETAIL_FUNCTION)
            .getModel_keys();

    /**
     * New-record keys equal the existing-record keys.
     */
    public static List<String> KEY_NEW_PROPERTY = MdStore
            .getFunctionDetail(DETAIL_FUNCTION)
            .getModel_keys();

    /**
     * Shown properties are the key names, not the full property list.
     */
    public static List<String> SHOW_PROPERTY = MdStore
            .getFunctionDetail(DETAIL_FUNCTION)
            .getModel_keys();

}
