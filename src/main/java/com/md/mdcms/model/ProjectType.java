/*
 * Declares a model with list and detail codes whose shown, key and new-key lists are the key names
 * from MdStore's detail entry.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class ProjectType extends Model {

    private static final long serialVersionUID = 4377306375032742557L;

    public static String LIST_FUNCTION = "C.PRJT.LST";
    /**
     * Non-final, but the lists below read it only once, at class initialization, so a later
     * reassignment leaves them unchanged.
     */
    public static String DETAIL_FUNCTION = "C.PRJT.DET";

    public static List<String> SHOW_PROPERTY = MdStore
            .getFunctionDetail(DETAIL_FUNCTION)
            .getModel_keys();

    public static List<String> KEY_PROPERTY = MdStore
            .getFunctionDetail(DETAIL_FUNCTION)
            .getModel_keys();

    /**
     * Holds the same key names as KEY_PROPERTY.
     */
    public static List<String> KEY_NEW_PROPERTY = MdStore
            .getFunctionDetail(DETAIL_FUNCTION)
            .getModel_keys();

}
