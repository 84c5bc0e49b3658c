/*
 * History entry for an object attribute, with field lists read from MdStore under LIST_FUNCTION.
 * Its content is MDDOBJ. Label and description are the same text, built by toLabel from MDDOBJ
 * plus MDDATI and MDTIMI converted to external form for the entry's session.
 */
package com.md.mdcms.model;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ObjectAttributeHstCA extends Model {
	private static Logger LOG = LogManager
			.getLogger(ObjectAttributeHstCA.class);
	private static final long serialVersionUID = -3229103775131578884L;
	public static String LIST_FUNCTION = "C.OBJA.HST";
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(
			LIST_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(
			LIST_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(
			LIST_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(
			LIST_FUNCTION).getModel_keys();
	/**
	 * Unlike the sibling CA classes, the content-label list here is the full property list, not
	 * the key list.
	 */
	public static List<String> CONTENT_LABEL_PROPERTY = MdStore
			.getFunctionDetail(LIST_FUNCTION).getModel_properties();

	public ObjectAttributeHstCA() {
	}

	@Override
	public String getContent() {
		return getFieldValue("MDDOBJ");
	}

	@Override
	public String toLabel() {
		// Parts are appended in turn, and a null field value appears as the text null; if a
		// conversion throws, the error is logged and the text built so far is returned, e.g. "X /
		// " when the date conversion fails.
		StringBuffer sb = new StringBuffer();
		try {
			sb.append(getFieldValue("MDDOBJ"));
			sb.append(" / ");
			sb.append(DateTimeUtil.convertDateToExtern(
					getFieldValue("MDDATI"), getSessionId()));
			sb.append(" / ");
			sb.append(DateTimeUtil.convertTimeToExtern(
					getFieldValue("MDTIMI"), getSessionId()));
		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}
		return sb.toString();
	}

	@Override
	public String toDescription() {
		// Same text as the label, so any change to toLabel changes both.
		return toLabel();
	}

}
