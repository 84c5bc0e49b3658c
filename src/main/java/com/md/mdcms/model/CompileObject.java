/*
 * Tree node for the C.SRC.COMP function, reading its model and key property lists from that
 * function's metadata when the class loads.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class CompileObject extends TreeObject {

    private static final long serialVersionUID = -5740836599654548267L;

    /**
     * CHILD_CLASS names this same class as its child type.
     */
    public static Class<CompileObject> CHILD_CLASS = CompileObject.class;

    /**
     * Only a detail function is declared; no LIST_FUNCTION is defined here.
     */
    public static final String DETAIL_FUNCTION = "C.SRC.COMP";

    public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(
	    DETAIL_FUNCTION).getModel_properties();

    public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(
	    DETAIL_FUNCTION).getModel_keys();

}
