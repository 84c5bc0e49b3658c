/*
 * Declares a CustomFieldWithProjectTask subtype with its own list and detail codes and a separate
 * update code. Its shown, key and new-key lists are all the detail entry's key names.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class ProjectTypesUsingCustomField extends CustomFieldWithProjectTask {

    private static final long serialVersionUID = 4377306375032742557L;

    public static final String LIST_FUNCTION = "C.FPJT.LST";
    public static final String DETAIL_FUNCTION = "C.FPJT.DET";
    /**
     * Kept apart from the list and detail codes, which the lists below do not use.
     */
    public static final String UPDATE_FUNCTION = "C.CFT.UPD";

    /**
     * The lookup runs once, at class initialization.
     */
    public static List<String> SHOW_PROPERTY = MdStore
            .getFunctionDetail(DETAIL_FUNCTION)
            .getModel_keys();

    public static List<String> KEY_PROPERTY = MdStore
            .getFunctionDetail(DETAIL_FUNCTION)
            .getModel_keys();

    public static List<String> KEY_NEW_PROPERTY = MdStore
            .getFunctionDetail(DETAIL_FUNCTION)
            .getModel_keys();

}
