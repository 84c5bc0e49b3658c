/*
 * Tree node for a file or folder on a remote server, held as named fields from the remote list
 * function. Its property lists are read from MdStore for that function when the class loads, while
 * the folder and file display lists are fixed. getConcatinatedKey turns RPATH, MDOBJN and SERVER
 * into the key pair for the entry, toString formats the fields by their type, and a plain flag
 * records whether the entry was already requested.
 */
package com.md.mdcms.model;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * everything on a remote server
 *
 */
public class ServerObject extends TreeObject implements MdConstants {
	private static final long serialVersionUID = 2497573763316773699L;
	
	public static final String[] LFOLDRaINCPTH = new String[] { "LFOLDR", "INCPTH" };
	public static final String[] REMOVE = new String[] {"LFOLDR", "INCPTH", "LPATHFULL" };
	
	public final static String OK = "OK";
	
	public static final String F_ILILIB = "ILILIB";
	public static final String F_LPATH = "LPATH";
	public static final String F_LFOLDR = "LFOLDR";
	public static final String F_INCPTH = "INCPTH";
	public static final String F_MDDATE = "MDDATE";
	public static final String F_MDTIME = "MDTIME";
	public static final String F_MDCMTD = "MDCMTD";
	public static final String F_MDCMTT = "MDCMTT";
	public static final String F_JTPATH = "JTPATH";
	public static final String F_MDDIRF = "MDDIRF";
	public static final String F_JTOBJ = "JTOBJ";
	public static final String F_IFS = "IFS";
	public static final String F_FTP = "FTP";
	public static final String F_LPATHFULL = "LPATHFULL";
	public static final String F_MDFILE = "MDFILE";
	
	/**
	 * fields that are used internal and the user does not want to be exposed
	 */
	public static final List<String> excludeIds = Arrays.asList(new String[] {"RPATH", "MDOBJN", "LPATH", "MDDIRF", "MDCMTD", "MDCMTT", "INCPTH"});
	
	public static Class<ServerObject> CHILD_CLASS = ServerObject.class;
	public static String CHILD_LIST_FUNCTION = "X.RMT.LST";
	
	public static final String LIST_FUNCTION = "X.RMT.LST";
	
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
	public static List<String> SHOW_FOLDER_PROPERTY = Arrays.asList(new String[] {"MDOBJN"});
	public static List<String> SHOW_FILE_PROPERTY = Arrays.asList(new String[] {"MDOBJN", "MDDATE", "MDTIME", "MDSIZE"});

	/**
	 * Starts false; only the setter below changes it.
	 */
	private boolean alreadyRequested;
	
	public ServerObject() {
		super();
	}
	
	/**
	 * Takes over the field map and session id of the given object, so the new node shows the same
	 * entry.
	 */
	public ServerObject(ServerObject serverObject) {
		super();
		setFields(serverObject.getFields());
		setSessionId(serverObject.getSessionId());
	}
	
	/**
	 * MDPATH is a concatenation of the key RPATH and the value of MDOBJN
	 */
	public List<Key> getConcatinatedKey() {
		List<Key> keys = new ArrayList<Key>();

		String rpath = "";
		// A missing or null RPATH counts as empty, so the path is just MDOBJN. MDOBJN and SERVER
		// must exist, or get returns null and the call throws.
		if (getFields().get("RPATH") != null && getFields().get("RPATH").getValue() != null)
			rpath = getFields().get("RPATH").getValue();
		String mdobjn = getFields().get("MDOBJN").getValue();

		// e.g. RPATH "/home/u" and MDOBJN "a.txt" give MDPATH "/home/u/a.txt".
		if (!"".equals(rpath))
			keys.add(new Key("MDPATH", rpath + '/' + mdobjn));
		else
			keys.add(new Key("MDPATH", mdobjn));
		
		String server = getFields().get("SERVER").getValue();
		keys.add(new Key("SERVER", server));
		
		return keys;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		List<String> showProperties;
		// Each field type adds its own separator. With MDOBJN as a plain value and the others
		// typed D, T and N, a file reads "a.txt (D / T / 42 bytes)" after the trimming below,
		// while a folder "src" reads "src".
		if (isFolder()) showProperties = SHOW_FOLDER_PROPERTY;
		else showProperties = SHOW_FILE_PROPERTY;
		if (showProperties != null) {
			Iterator<String> iterator = showProperties.iterator();
			while (iterator.hasNext()) {
				String property = iterator.next();
				try {
					Field field = getFields().get(property);
					String type = field.getType();
					String value = field.getValue();
					if (isFolder()) {
						sb.append(value);
						sb.append(" / ");
					}
					else if ("T".equals(type)) {
						value = DateTimeUtil.convertTimeToExtern(field, getSessionId());
						sb.append(value);
						sb.append(" / ");					}
					else if ("D".equals(type)) {
						sb.append(" (");
						value = DateTimeUtil.convertDateToExtern(field.getValue(), getSessionId());
						sb.append(value);
						sb.append(" / ");
					}
					else if ("N".equals(type)) {
						sb.append(value);
						sb.append(" bytes) /");
					}
					else {
						sb.append(value);
					}
				} catch (Exception e) {
					// field missing here, fall back to the parent's value
					if (this instanceof TreeObject) {
						try {
							IModel parentTreeObject = ((ITreeObject) this).getParent();
							sb.append(parentTreeObject.getFieldValue(property));
							sb.append(" / ");
						} catch (Exception pe) {
							//nothing to be done
						}
					}
				}
			}
		} else {
			return "no SHOW_PROPERTY for this model " + getClass().getName();
		}
		
		String str = sb.toString().trim();
		// Trimming and cutting two characters removes the " /" left after the last appended value.
		if (str.length() > 2) str = str.substring(0, str.length() - 2);
		
		return str;
	}

	public String getFileName() {
		try {
			// Any exception while reading MDOBJN is logged, and the name falls back to "".
			return getFieldValue("MDOBJN");
		} catch (Exception e) {
			MdLog.logError(e);
		}
		return "";
	}
	
	public boolean hasSameLfoldrAndIncpth(IModel objectToCompare) {
		// This object's LFOLDR and INCPTH must be non-null, since equals is called on them; a null
		// value on the other object simply gives false.
		if (getFieldValue("LFOLDR").equals(objectToCompare.getFieldValue("LFOLDR"))) {
			if (getFieldValue("INCPTH").equals(objectToCompare.getFieldValue("INCPTH"))) return true;
		}
		return false;
	}

	public void setAlreadyRequested(boolean alreadyRequested) {
		this.alreadyRequested = alreadyRequested;
	}

	public boolean isAlreadyRequested() {
		return alreadyRequested;
	}
	
}
