/*
 * Models a server object that is either a folder or a file, as isFolder decides. Its list
 * function, key lists and property lists come from the function detail of X.RMT.LST when the class
 * is first loaded. getConcatinatedKey joins RPATH, MDOBJN and SERVER into the MDPATH and SERVER
 * keys that identify the entry. toString builds a one-line label from the folder or file property
 * list, formatting time, date and size fields by their type.
 */
package com.md.mdcms.model;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class RMTObject extends ServerObject {

	private static final long serialVersionUID = 2497573763316773699L;

	/**
	 * Children are of this same class and are listed with the same function as the object itself,
	 * so a folder's contents come back as further RMTObject instances.
	 */
	public static Class<RMTObject> CHILD_CLASS = RMTObject.class;

	public static String CHILD_LIST_FUNCTION = "X.RMT.LST"; //$NON-NLS-1$

	public static final String LIST_FUNCTION = "X.RMT.LST"; //$NON-NLS-1$

	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();

	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();

	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();

	public static List<String> SHOW_FOLDER_PROPERTY = Arrays.asList("MDOBJN");
	public static List<String> SHOW_FILE_PROPERTY = Arrays.asList("MDOBJN", "MDDATE", "MDTIME", "MDSIZE");

	@Override
	public Class<RMTObject> getCHILD_CLASS() {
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

	@Override
	public List<String> getSHOW_PROPERTY() {
		return SHOW_PROPERTY;
	}

	@Override
	public List<String> getKEY_PROPERTY() {
		return KEY_PROPERTY;
	}

	@Override
	public List<String> getKEY_NEW_PROPERTY() {
		return KEY_NEW_PROPERTY;
	}

	@Override
	public List<String> getMODEL_PROPERTY() {
		return MODEL_PROPERTY;
	}

	/**
	 * A missing RPATH field or null value counts as empty, and MDPATH is then the bare name.
	 * MDOBJN and SERVER are read without such a check, so both fields must be present. For
	 * example, RPATH "/home/a" and MDOBJN "x.txt" give MDPATH "/home/a/x.txt".
	 */
	@Override
	public List<Key> getConcatinatedKey() {
		List<Key> keys = new ArrayList<Key>();
		String rpath = ""; //$NON-NLS-1$
		if (getFields().get("RPATH") != null && getFields().get("RPATH").getValue() != null) { //$NON-NLS-1$ //$NON-NLS-2$
			rpath = getFields().get("RPATH").getValue(); //$NON-NLS-1$
		}
		String mdobjn = getFields().get("MDOBJN").getValue(); //$NON-NLS-1$
		
		if (!"".equals(rpath)) {
			keys.add(new Key("MDPATH", rpath + '/' + mdobjn));
		} else {
			keys.add(new Key("MDPATH", mdobjn)); //$NON-NLS-1$
		}
		String server = getFields().get("SERVER").getValue(); //$NON-NLS-1$
		keys.add(new Key("SERVER", server)); //$NON-NLS-1$
		return keys;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();

		List<String> showProperties;
		// The label ignores SHOW_PROPERTY and uses the folder list or the file list instead.
		if (isFolder()) {
			showProperties = SHOW_FOLDER_PROPERTY;
		} else {
			showProperties = SHOW_FILE_PROPERTY;
		}
		
		
		if (showProperties != null) {
			for (Iterator<String> iterator = showProperties.iterator(); iterator.hasNext();) {
				String property = iterator.next();
				try {
					Field field = getFields().get(property);
					String type = field.getType();
					String value = field.getValue();

					
					// Folder values are each followed by " / ". File values are formatted by field
					// type, and an N-type field closes the bracket that a D-type field opens: a
					// name of another type, then D, T and N fields, read "name (d / t / 12 bytes)
					// /".
					if (isFolder()) {
						sb.append(value);
						sb.append(" / ");

					} else {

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
					}
				} catch (Exception e) {
					// fall back to the parent's value for this property
					if (this instanceof TreeObject) {
						try {
							IModel parent = ((ITreeObject) this).getParent();
							sb.append(parent.getFieldValue(property));
							sb.append(" / ");
						} catch (Exception e1) {
						}
					}
				}
			}
			// Trimming and cutting the last two characters removes the final "/" separator, so
			// "name /" becomes "name". Texts of two characters or fewer stay as they are.
			String str = sb.toString().trim();
			if (str.length() > 2) {
				str = str.substring(0, str.length() - 2);
			}
			
			if (isAlreadyRequested()) {
				str += " -> already requested";
			}
			
			return str;
		} else {
			return "no SHOW_PROPERTY for this model " + this.getClass().getName();
		}
	}
	

}
