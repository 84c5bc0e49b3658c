/*
 * Library model listed by C.SID.LST with details from C.SID.LIB, and offered in content assist
 * through X.LIB.LST. As a content proposal its text is the LIBNAM value, labelled by the LIBNAM
 * and LIBDSC fields.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ImportLibrary extends SourceLibraryList implements MdConstants {
	private static final long serialVersionUID = -4058194948620681802L;
	public static final String LIST_FUNCTION = "C.SID.LST";
	public static final String DETAIL_FUNCTION = "C.SID.LIB";
	public static final String CONTENT_ASSIST_FUNCTION = "X.LIB.LST";
	
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> CONTENT_LABEL_PROPERTY = Arrays.asList("LIBNAM" , LIBDSC);
	public ImportLibrary() {
	}

	public String getContent() {
		return getFieldValue("LIBNAM");
	}

	/**
	 * Builds one field per row item, labelled with the value of the header item that has the same
	 * id. Every row item id needs a header entry, because a missing one makes headerItems.get
	 * return null before getValue is called.
	 */
	public ImportLibrary(final Integer sessionId, final List<Item> rowItems, final Map<String, Item> headerItems) {
		super();
		setSessionId(sessionId);
		for (Item item : rowItems) {
			Field field = item.asField();
			field.setLabel(headerItems.get(item.getId()).getValue());
			this.getFields().put(item.getId(), field);
		}
	}
}
