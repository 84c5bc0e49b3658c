/*
 * Builds a folder tree for IFS file entries from the slash-separated path field MDPATH and the
 * name field MDOBJN. Entries given to add, or already lying flat in the children when
 * createAdditionalElements runs, are split on slashes. createNextChild reuses or creates one
 * folder node per segment, and addAsChild attaches the entry under the deepest folder. The other
 * methods join path and name into keys or display paths, and read the filter fields.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class IFSFileObject extends TreeObject implements MdConstants {

	public static Logger LOG = LogManager.getLogger(IFSFileObject.class);
	
	private static final long serialVersionUID = 7006137053146144370L;

	/**
	 * Filter fields read by isFilterFilled: a string field counts as set when not blank, and a
	 * numeric one when above zero.
	 */
	private static final List<String> FILTER_STRING_FIELD_NAMES = Arrays.asList(new String[] {"FOBJN",
			"FCONT"});

	private static final List<String> FILTER_NUMERIC_FIELD_NAMES = Arrays.asList(new String[] {"FDATF","FDATT",
			"FSIZF","FSIZT"});

	private static final List<String> FILTER_OTHER_STRING_FIELDS = Arrays.asList(new String[] {"FAGP"});

	private static final List<String> FILTER_OTHER_NUMERIC_FIELDS = Arrays.asList(new String[] {"FLVL"});
	
	public static Class<IFSFileObject> CHILD_CLASS = IFSFileObject.class;
	public static String CHILD_LIST_FUNCTION = "X.IFSD.LST ";
	public static String CHILD_DETAIL_FUNCTION = "X.IFSD.LST ";

	public static final String LIST_FUNCTION = "X.IFSS.LST";

	public static final String DETAIL_FUNCTION = "X.IFSS.LST";

	public static final String REFRESH_FUNCTION = "X.IFS.REF";

	/**
	 * Read from MdStore while the class initialises, so the detail for LIST_FUNCTION must be
	 * loaded by then; the key, new-key and show lists below all take the model keys.
	 */
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();

	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();

	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();

	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();


	@Override
	public Class<IFSFileObject> getCHILD_CLASS() {
		return CHILD_CLASS;
	}

	@Override
	public void add( ITreeObject treeObject ) {
		ITreeObject lastParent = this;
		if ( !(treeObject instanceof PendingObject) && !(treeObject instanceof ExpandObject)) {
			String mdpathValue = treeObject.getFieldValue("MDPATH");
			String[] mdpathSplitValues = mdpathValue.split("/");
			for(String mdpathSplitValue : mdpathSplitValues) {
				if(mdpathSplitValue != null && !mdpathSplitValue.equals("")) { 
					lastParent = createNextChild(lastParent, mdpathSplitValue);
				}
			}
		}
		addAsChild(lastParent, treeObject);
	}

	@Override
	public void createAdditionalElements() {
		ITreeObject root = new IFSFileObject();
		ITreeObject[] voChildren = getChildren();
		if(voChildren != null && voChildren.length > 0) {
			ITreeObject lastParent = root;
			for (ITreeObject ifsobject : voChildren) {
				// Reset for each entry so every path is walked from the top, not from the previous
				// entry's folder.
				lastParent = root;
				String mdpathValue = ifsobject.getFieldValue("MDPATH");
				String[] mdpathSplitValues = mdpathValue.split("/");
				for(String mdpathSplitValue : mdpathSplitValues) {
					if(mdpathSplitValue != null && !mdpathSplitValue.equals("")) { 
							lastParent = createNextChild(lastParent, mdpathSplitValue);
					}
				}
				lastParent.add(ifsobject);
			}
			clearChildren();
			setChildren(root.getChildren());
		}
	}

	/**
	 * Returns the existing non-pending child whose MDOBJN equals the segment, or else creates an
	 * expanded folder node with size 0. Its MDPATH is the parent's path plus the parent's name and
	 * a slash. Under a root without MDPATH, folder a gets "/" and the root's MDPATH becomes "/";
	 * folder b under a then gets "/a/".
	 */
	private ITreeObject createNextChild(ITreeObject to, String mdpathSplitValue) {
		ITreeObject[] tosChildren = to.getChildren();
		MdLog.logDebug(LOG,"to: "+ to.getFieldValue("MDOBJN"));
		if(to.getFieldValue("MDOBJN")==null){
			MdLog.logDebug(LOG,"MDOBJN == null");
		}
		for (ITreeObject toChild: tosChildren) {
			if (!(toChild instanceof PendingObject) && toChild.getFieldValue("MDOBJN").equals(mdpathSplitValue)) {
				return toChild;
			}
		}

		IFSFileObject ifsfo = new IFSFileObject();
		ifsfo.setSessionId(to.getSessionId());
		ifsfo.putField(new Field("MDOBJN",mdpathSplitValue));
		ifsfo.putField(new Field("OPTION_VIEWICO",""));
		ifsfo.putField(new Field("MDSIZE","0"));
		ifsfo.putField(new Field("LSTMOD",""));
		ifsfo.putField(new Field("OBJCNT",""));
		ifsfo.putField(new Field("MDDIRF","true"));
		ifsfo.putField(new Field("SUBOBJ","true"));

		String mdpathValue = to.getFieldValue("MDPATH");
		String mdobjnValue = to.getFieldValue("MDOBJN");
		if(mdpathValue == null) {
			mdpathValue = "/";
			to.setFieldValue("MDPATH", "/");
		} else if(mdobjnValue != null) {
			mdpathValue += mdobjnValue + "/";
		}
		ifsfo.putField(new Field("MDPATH",mdpathValue));
		ifsfo.setExpanded(true);
		to.addAsChild(ifsfo);
		return ifsfo;
	}

	/**
	 * When the parent still holds a pending placeholder, its list is replaced by an empty one, so
	 * the placeholder is dropped before the real entry is added.
	 */
	public void addAsChild(ITreeObject lastParent, ITreeObject treeObject) {
		if(lastParent.getChildren() == null) {
			lastParent.setChildren(new ArrayList<ITreeObject>());
		}
		if(lastParent.hasChildren() && lastParent.hasPendingObject()) {
			lastParent.setChildren(new ArrayList<ITreeObject>());
		}
		lastParent.addChild(treeObject);
	}

	@Override
	public int getChildrenLength() {
		int childrenCounter = 0;
		for (ITreeObject to : getChildren()) {
			if (!(to instanceof PendingObject)) {
				childrenCounter++;
				childrenCounter += to.getChildrenLength();
			}
		}
		return childrenCounter;
	}

	@Override
	public List<Key> getConcatinatedKey() {
		List<Key> keys = new ArrayList<Key>();
		String mdpathValue = getFieldValue("MDPATH");
		String mdobjnValue = getFieldValue("MDOBJN");
		if(!"".equals(mdpathValue)) {
			if("/".equals(mdpathValue)) {
				keys.add(new Key("MDPATH",mdpathValue + mdobjnValue));
			} else if (mdpathValue.endsWith("/")) {
				keys.add(new Key("MDPATH",mdpathValue + mdobjnValue));
			} else {
				keys.add(new Key("MDPATH",mdpathValue + '/' + mdobjnValue));
			}
		} else {
			keys.add(new Key("MDPATH",mdobjnValue));
		}
		return keys;
	}

	@Override
	public void saveFields() {
		String mdpathValue = getFieldValue("MDPATH");
		String mdobjnValue = getFieldValue("MDOBJN");
		this.setFieldValue("MDPATH_SAVE", mdpathValue);
		String mdpathValueNew = null;
		if(!"".equals(mdpathValue)) {
			if("/".equals(mdpathValue)) {
				mdpathValueNew = mdpathValue + mdobjnValue;
			} else if (mdpathValue.endsWith("/")) {
				mdpathValueNew = mdpathValue + mdobjnValue;
			} else {
				mdpathValueNew = mdpathValue + '/' + mdobjnValue;
			}
		} else {
			mdpathValueNew = mdobjnValue;
		}
		this.setFieldValue("MDPATH", mdpathValueNew);
	}

	@Override
	public void recoverFields() {
		String mdpathValue = getFieldValue("MDPATH_SAVE");
		this.setFieldValue("MDPATH", mdpathValue);
	}

	/**
	 * Joins path and name with one slash and drops the first character: MDPATH "/a" with MDOBJN
	 * "b" gives "a/b", and MDPATH "/" gives "b".
	 */
	public String getFullPath() {
		StringBuffer sb = new StringBuffer();
		if(!getFieldValue("MDPATH").equals("/")) {
			sb.append(getFieldValue("MDPATH"));
			if(!getFieldValue("MDPATH").endsWith("/")) {
				sb.append("/");
			}
		} else {
			sb.append("/");
		}
		sb.append(getFieldValue("MDOBJN"));
		return sb.toString().substring(1,sb.length());
	}

	/**
	 * A collapsed node contributes only its path, minus the first character: collapsed with "/a/"
	 * gives "a/", and expanded with name b gives "a/b". An empty result is returned as is, because
	 * substring(1) would fail on it.
	 */
	public String getFullExpandPath() {
		StringBuffer sb = new StringBuffer();
		if(!getFieldValue("MDPATH").equals("/")) {
			sb.append(getFieldValue("MDPATH"));
			if(this.isExpanded() && !getFieldValue("MDPATH").endsWith("/")) {
				sb.append("/");
			}
		} else if(this.isExpanded()) {
			sb.append("/");
		}
		if(this.isExpanded()) {
			sb.append(getFieldValue("MDOBJN"));			
		}
		String pathToReturn = sb.toString();
		if(pathToReturn.length()>0) {
			return pathToReturn.substring(1,pathToReturn.length());
		} else {
			return pathToReturn;
		}
	}
	
	@Override
	public boolean specialIFSHandling(List<Row> rows, String folderName) {

		for(Row row : rows) {
			if(row.getItemValue("MDOBJN").equals(folderName)) {
				return false;
			}
		}
		return true;
	}

	
	public boolean isPathName(String folderName) {
		if(folderName != null && getFieldValue("MDOBJN").equals(folderName)) {
			return true;
		} 
		return false;
	}
	
	/**
	 * With FPATH set, only the name, content, date and size group decides. With FPATH blank, a set
	 * FAGP or FLVL forces false: FOBJN "x" with FLVL 2 gives false, while FOBJN "x" alone gives
	 * true.
	 */
	public boolean isFilterFilled() {
		boolean expandFilterTrue = false;
		boolean otherFilterTrue = false;
		for(String ffn : FILTER_STRING_FIELD_NAMES) {
			if(!getFieldValue(ffn).trim().equals("")) {
					expandFilterTrue = true;
			}
		}
		if(!expandFilterTrue) {
			for(String ffn : FILTER_NUMERIC_FIELD_NAMES) {
				if(getIntegerFieldValue(ffn) > 0) {
					expandFilterTrue = true;
				}
			}
		}
		for(String ffn : FILTER_OTHER_STRING_FIELDS) {
			if(!getFieldValue(ffn).trim().equals("")) {
				otherFilterTrue = true;
			}
		}
		if(!otherFilterTrue) {
			for(String ffn : FILTER_OTHER_NUMERIC_FIELDS) {
				if(getIntegerFieldValue(ffn) > 0) {
					otherFilterTrue = true;
				}
			}
		}
		if(!getFieldValue("FPATH").trim().equals("")) {
			if(expandFilterTrue) {
				return true;
			}
		} else {
			if(otherFilterTrue) {
				return false;
			}
			if(expandFilterTrue) {
				return true;
			}
		}
		return false;
	}
}
