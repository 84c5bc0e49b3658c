/*
 * Row model tied to the C.TOCR.LST list function and the C.TOCR.DET detail function, with its
 * property lists taken from MdStore metadata.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CodeReviewResults extends Model {

    private static final long serialVersionUID = -8813122076144842317L;

    private static Logger LOG = LogManager.getLogger(CodeReviewResults.class);

    public static final String LIST_FUNCTION = "C.TOCR.LST";
    public static final String DETAIL_FUNCTION = "C.TOCR.DET";

    /**
     * All four lists are read from the detail function's metadata when the class is initialized,
     * and KEY_NEW_PROPERTY and SHOW_PROPERTY both reuse the key list.
     */
    public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(
	    DETAIL_FUNCTION).getModel_properties();
    public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(
	    DETAIL_FUNCTION).getModel_keys();
    public static List<String> KEY_NEW_PROPERTY = MdStore
	    .getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

    public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(
	    DETAIL_FUNCTION).getModel_keys();

    /**
     * This model needs no temporary fields around a CA call, so both hooks do nothing.
     */
    @Override
    public void prepareForCA(String row) {

    }

    @Override
    public void switchBackAfterCA(String row) {

    }

}
