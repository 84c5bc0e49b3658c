/*
 * Describes one IFS entry from the list function and exposes its function names and MdStore
 * property lists through the overridden getters. For content assist,
 * createContentAssistConcatStart turns another model's field into a slash-ended prefix, and
 * getContent appends this entry's name to it. getConcatinatedKey builds the MDPATH key from RPATH
 * and MDOBJN. toString renders folders and files differently.
 */
package com.md.mdcms.model;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class IFSObject extends ServerObject {

	private static final long serialVersionUID = 1274009965337913053L;
	public static Class<IFSObject> CHILD_CLASS = IFSObject.class;
	public static String CHILD_LIST_FUNCTION = "X.IFS.LST";

	public static final String LIST_FUNCTION = "X.IFS.LST";

	public static final String DETAIL_FUNCTION = "C.IFS.DET";

	/**
	 * Loaded from MdStore at class initialisation; the key and new-key lists are the model keys,
	 * and the show list is the model properties.
	 */
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();

	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();

	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();

	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();

	public static List<String> SHOW_FILE_PROPERTY = Arrays.asList(new String[] { "MDPATH", "MDDATE", "MDTIME", "MDSIZE" });

	/** The label that should be shown in a proposal box */
	public static List<String> CONTENT_LABEL_PROPERTY = Arrays.asList(new String[] { "MDOBJN" });

	/** The description of that should be shown in a proposal box */
	public static List<String> CONTENT_DESCRIPTION_PROPERTY = Arrays.asList(new String[] { "MDOBJN" });

	@Override
	public Class<IFSObject> getCHILD_CLASS() {
		return CHILD_CLASS;
	}

	@Override
	public String getCHILD_LIST_FUNCTION() {
		return CHILD_LIST_FUNCTION;
	}

	@Override
	public String getLIST_FUNCTION() {
		return LIST_FUNCTION;
	}

	public String get_DETAIL_FUNCTION() {
		return DETAIL_FUNCTION;
	}

	@Override
	public List<String> getSHOW_PROPERTY() {
		return SHOW_PROPERTY;
	}

	@Override
	public List<String> getKEY_PROPERTY() {
		return KEY_PROPERTY;
	};

	@Override
	public List<String> getKEY_NEW_PROPERTY() {
		return KEY_NEW_PROPERTY;
	}

	@Override
	public List<String> getMODEL_PROPERTY() {
		return MODEL_PROPERTY;
	}

	@Override
	public List<String> getCONTENT_LABEL_PROPERTY() {
		return CONTENT_LABEL_PROPERTY;
	}

	@Override
	public List<String> getCONTENT_DESCRIPTION_PROPERTY() {
		return CONTENT_DESCRIPTION_PROPERTY;
	}

	@Override
	public String getContent() {
		boolean showContentAssistStart = (contentAssistStart != null);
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
			if (start.equals("") || start.equals("/")) {
				start = "/";
			} else if (!start.endsWith("/")) {
				start += '/';
			}
		} catch (Exception ignored) {
			return null;
		}
		return start;
	}

	@Override
	public List<Key> getConcatinatedKey() {
		List<Key> keys = new ArrayList<Key>();

		String rpath = "";
		if (getFields().get("RPATH") != null && getFields().get("RPATH").getValue() != null) {
			rpath = getFields().get("RPATH").getValue();
		}
		String mdobjn = getFields().get("MDOBJN").getValue();
		if (!"".equals(rpath)) {
			keys.add(new Key("MDPATH", rpath + '/' + mdobjn));
		} else {
			keys.add(new Key("MDPATH", mdobjn));
		}

		return keys;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		List<String> showProperties;
		if (isFolder()) {
			showProperties = KEY_PROPERTY;
		} else {
			showProperties = SHOW_FILE_PROPERTY;
		}
		if (showProperties != null) {
			for (String property : showProperties) {
				try {
					Field field = getFields().get(property);
					String type = field.getType();
					String value = field.getValue();

					if (!isFolder()) {
						if ("T".equals(type)) {
							value = DateTimeUtil.convertTimeToExtern(field, getSessionId());
							sb.append(value);
							sb.append(" / ");
						} else if ("D".equals(type)) {
							sb.append(" (");
							value = DateTimeUtil.convertDateToExtern(field.getValue(), getSessionId());
							sb.append(value);
							sb.append(" / ");
						} else if ("N".equals(type)) {
							sb.append(value);
							sb.append(" bytes) /");
						} else {
							sb.append(value);
						}
					} else {
						sb.append(value);
						sb.append(" / ");
					}
				} catch (Exception ignored) {
					if (this instanceof TreeObject) {
						try {
							IModel parent = ((ITreeObject) this).getParent();
							sb.append(parent.getFieldValue(property));
							sb.append(" / ");
						} catch (Exception ignored1) {
						}
					}

				}
			}

			String str = sb.toString().trim();
			// Cuts the separator left after the last value; strings of two characters or fewer are
			// kept whole.
			if (str.length() > 2) {
				str = str.substring(0, str.length() - 2);
			}
			if (isAlreadyRequested()) {
				str += " -> already requested";
			}
			return str;
		} else {
			return "no SHOW_PROPERTY for this model " + getClass().getName();
		}
	}

}
