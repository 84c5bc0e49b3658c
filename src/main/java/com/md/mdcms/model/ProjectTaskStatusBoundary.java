/*
 * Declares a model for one function code pair whose property and key name lists come from the
 * detail entry in MdStore. The lists are captured once, when the class is initialized.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class ProjectTaskStatusBoundary extends Model {

    private static final long serialVersionUID = 1518974732752782116L;

    public static final String LIST_FUNCTION = "C.STSB.LST";
    public static final String DETAIL_FUNCTION = "C.STSB.DET";

    public static List<String> MODEL_PROPERTY = MdStore
            .getFunctionDetail(DETAIL_FUNCTION)
            .getModel_properties();

    public static List<String> KEY_PROPERTY = MdStore
            .getFunctionDetail(DETAIL_FUNCTION)
            .getModel_keys();

    /**
     * Holds the same key list as KEY_PROPERTY, so the keys for a new record equal the keys of an
     * existing one.
     */
    public static List<String> KEY_NEW_PROPERTY = MdStore
            .getFunctionDetail(DETAIL_FUNCTION)
            .getModel_keys();

    /**
     * Reuses the key names as the shown properties.
     */
    public static List<String> SHOW_PROPERTY = MdStore
            .getFunctionDetail(DETAIL_FUNCTION)
            .getModel_keys();

}
