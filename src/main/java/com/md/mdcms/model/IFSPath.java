/*
 * Models an IFS path entry as a tree node whose children are further paths, listed with X.IFS.LST.
 * For content assist, createContentAssistConcatStart turns the typed field value into a
 * slash-terminated prefix. Once that prefix is set as contentAssistStart, getContent prepends it
 * to MDOBJN. getConcatinatedKey joins RPATH and MDOBJN into a single MDPATH key.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IFSPath extends Model {
	private static final long serialVersionUID = 1274009965337913053L;
	public static Class<IFSPath> CHILD_CLASS = IFSPath.class;
	public static String CHILD_LIST_FUNCTION = "X.IFS.LST";

	public Class<IFSPath> getCHILD_CLASS() {
		return CHILD_CLASS;
	}
	
	public String getCHILD_LIST_FUNCTION() {
		return CHILD_LIST_FUNCTION;
	}
	
	@Override
	public List<String> getCONTENT_LABEL_PROPERTY() {
		return CONTENT_LABEL_PROPERTY;
	}
	
	@Override
	public List<String> getCONTENT_DESCRIPTION_PROPERTY() {
		return CONTENT_DESCRIPTION_PROPERTY;
	}
	
	/**
	 * The content is the optional start prefix followed by MDOBJN, passed through
	 * MdUtil.cleanupMultiSlash; with start "/home/" and MDOBJN "a.txt" the text before cleanup is
	 * "/home/a.txt".
	 */
	public String getContent() {
		boolean showContentAssistStart = contentAssistStart != null;
		
		StringBuffer sb = new StringBuffer();
		if (showContentAssistStart) {
			sb.append(contentAssistStart);
			showContentAssistStart = false;
		}
		sb.append(getFields().get("MDOBJN").getValue());
		return MdUtil.cleanupMultiSlash(sb.toString());
	}
	
	@Override
	public String createContentAssistConcatStart(IModel modelForProposal, String fieldName) {
		String start = null;
		try {
			start = modelForProposal.getFieldValue(fieldName);
			if (start != null) {
				start = start.trim();
			}
			// A null field value throws a NullPointerException here, which the catch turns into a
			// null result; any other exception in the block also yields null.
			if (start.equals("") || start.equals("/")) {
				start = "/";
			} else {
				if (!start.endsWith("/")) {
					start = start + '/';
				}
			}
		} catch (Exception e) {
			start = null;
		}
		return start;
	}
	
	@Override
	public List<Key> getConcatinatedKey() {
		List<Key> keys = new ArrayList<Key>(); 
		String rpath = "";
		// RPATH defaults to "" when the field or its value is absent, so a missing RPATH still
		// gets the separator: MDOBJN "a.txt" gives "/a.txt".
		if (getFields().get("RPATH") != null && getFields().get("RPATH").getValue() != null) {
			rpath = getFields().get("RPATH").getValue();
		}
		String mdobjn = getFields().get("MDOBJN").getValue();
		// Only an RPATH of exactly one space drops the separator, giving just MDOBJN; RPATH
		// "/home" with MDOBJN "a.txt" gives "/home/a.txt".
		if (!" ".equals(rpath)) {
			keys.add(new Key("MDPATH", rpath + '/' + mdobjn));			
		} else {
			keys.add(new Key("MDPATH", mdobjn));			
		}
		return keys;
	}
	
	
	public static final String LIST_FUNCTION = "X.IFS.LST";
	public static final String DETAIL_FUNCTION = "C.IFS.DET";
	
	/**
	 * These lists are read from MdStore once, at class initialisation; the model and show lists
	 * share one source, and so do the two key lists.
	 */
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
    public static List<String> SHOW_FILE_PROPERTY = Arrays.asList("MDPATH", "MDDATE", "MDTIME", "MDSIZE");
    public static List<String> CONTENT_LABEL_PROPERTY = Arrays.asList("MDOBJN");
    public static List<String> CONTENT_DESCRIPTION_PROPERTY = Arrays.asList("MDOBJN");
}
