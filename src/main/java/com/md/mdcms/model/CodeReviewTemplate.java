/*
 * Row model tied to the C.TMCR list and detail functions, with property lists read from MdStore
 * metadata when the class loads. Around a CA call on a row it adds an SVRTYP field and afterwards
 * removes it. prepareForCA and switchBackAfterCA therefore work as a pair.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CodeReviewTemplate extends Model {

    private static final long serialVersionUID = -8813122076144842317L;

    private static Logger LOG = LogManager.getLogger(CodeReviewTemplate.class);

    public static final String LIST_FUNCTION = "C.TMCR.LST";
    public static final String DETAIL_FUNCTION = "C.TMCR.DET";

    public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(
	    DETAIL_FUNCTION).getModel_properties();
    public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(
	    DETAIL_FUNCTION).getModel_keys();
    public static List<String> KEY_NEW_PROPERTY = MdStore
	    .getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

    public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(
	    DETAIL_FUNCTION).getModel_keys();

    @Override
    public void prepareForCA(String row) {

	// Row MDPSID maps to SVRTYP P and row MDFSID maps to F; any other row leaves SVRTYP as it was.
	if (row.equals("MDPSID")) {
	    setFieldValue(Field.SVRTYP, "P");
	} else if (row.equals("MDFSID")) {
	    setFieldValue(Field.SVRTYP, "F");
	}
    }

    @Override
    public void switchBackAfterCA(String row) {

	// SVRTYP is removed unconditionally, even for rows where prepareForCA set nothing.
	removeField(Field.SVRTYP);
    }

}
