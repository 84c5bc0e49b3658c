/*
 * Row model for C.CLOG.LST, which serves as both its list and its detail function.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class CompileLog extends Model {

    private static final long serialVersionUID = -5740836599654548267L;

    /**
     * CHILD_CLASS names this same class as its child type.
     */
    public static Class<CompileLog> CHILD_CLASS = CompileLog.class;

    public static final String LIST_FUNCTION = "C.CLOG.LST";
    public static final String DETAIL_FUNCTION = "C.CLOG.LST";

    public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(
	    DETAIL_FUNCTION).getModel_properties();

    public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(
	    DETAIL_FUNCTION).getModel_keys();

    /**
     * The show list uses every model property, not just the keys.
     */
    public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(
	    DETAIL_FUNCTION).getModel_properties();

}
