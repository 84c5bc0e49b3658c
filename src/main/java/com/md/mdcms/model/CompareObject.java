/*
 * Row model for C.SREQ.LST, with list and detail both pointing at that one function, so every
 * property list comes from a single metadata entry. Its content is the MDREQN field. Its label
 * puts the row's MDDATE and MDTIME, converted to external form for the session, in front of the
 * inherited label.
 */
package com.md.mdcms.model;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.List;

public class CompareObject extends Model {

    private static final long serialVersionUID = 5994542819826051896L;

    private static final String MDDATE = "MDDATE";
    private static final String MDTIME = "MDTIME";

    public static String LIST_FUNCTION = "C.SREQ.LST";
    /**
     * This is the same function as LIST_FUNCTION, so the model, key and show lists below are all
     * read from one entry.
     */
    public static String DETAIL_FUNCTION = "C.SREQ.LST";

    public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(
	    DETAIL_FUNCTION).getModel_properties();

    public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(
	    DETAIL_FUNCTION).getModel_keys();

    public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(
	    DETAIL_FUNCTION).getModel_keys();
    public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(
	    DETAIL_FUNCTION).getModel_keys();

    public static List<String> CONTENT_LABEL_PROPERTY = Arrays.asList(
	    Field.MDAGP, Field.MDLVL, Field.MDOBJT, Field.MDOBJA, Field.MDUSER,
	    Field.MDREQN, Field.MHDSC);

    @Override
    public String getContent() {
	return getFieldValue(Field.MDREQN);
    }

    @Override
    public List<String> getCONTENT_LABEL_PROPERTY() {
	return CONTENT_LABEL_PROPERTY;
    }

    @Override
    public String getLabel() {

	// Example: a row whose date and time convert to D and T, with inherited label L, yields "D / T
	// / L".
	String basicLabel = super.getLabel();

	try {
	    String date = getFieldValue(MDDATE);
	    String strDate = DateTimeUtil.convertDateToExtern(date,
		    getSessionId());

	    String time = getFieldValue(MDTIME);
	    String strTime = DateTimeUtil.convertTimeToExtern(time,
		    getSessionId());
	    return strDate.concat(" / ").concat(strTime).concat(" / ")
		    .concat(basicLabel);
	} catch (Exception e) {
	    // Any exception while reading or converting the date or time falls back to the plain
	    // inherited label.
	    return basicLabel;
	}
    }
}
