/*
 * Wraps one repository folder as a request model with three fields: a directory flag, the folder
 * name and the URL of its parent. The static property lists are read from the function detail
 * stored under DETAIL_FUNCTION.
 */
package com.md.mdcms.svn.subclipse.model;

import com.md.mdcms.MdStore;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.Model;

import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.tigris.subversion.subclipse.core.resources.RemoteFolder;

/**
 * 
 * ObjectRequest: ein beliebiges Objekt (Datei/Ordner).
 *
 */
public class SVNTObjectRequest extends Model {

	private final static long serialVersionUID = 1L;

	public static final String DETAIL_FUNCTION = "C.RMTO.REQ";
	/**
	 * These run when the class is first loaded, so MdStore must already hold the detail for
	 * DETAIL_FUNCTION.
	 */
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	public SVNTObjectRequest() {}

	/** 
	 * Anfrage für einen Ordner im Repository.
	 * 
	 * @param svnRepositoryFolder
	 */
	public SVNTObjectRequest(RemoteFolder svnRepositoryFolder) {
		Field mdobjn = null;
		Field lfoldr = null;
		Field mddirf = null;

		// LinkedHashMap keeps the order MDDIRF, MDOBJN, LFOLDR in which the fields are added.
		LinkedHashMap<String, Field> fieldMap = new LinkedHashMap<String, Field>();
		

		mddirf = new Field("MDDIRF", String.valueOf(true));
		fieldMap.put(mddirf.getId(), mddirf);
		String url = svnRepositoryFolder.getUrl().toString();
		mdobjn = new Field("MDOBJN", FilenameUtils.getName(url));
		fieldMap.put(mdobjn.getId(), mdobjn);

		// For a URL ending in ".../trunk/lib", MDOBJN is "lib" and LFOLDR is ".../trunk".
		String absolutePath = FilenameUtils.getPathNoEndSeparator(url);
		lfoldr = new Field("LFOLDR", absolutePath);
		fieldMap.put(lfoldr.getId(), lfoldr);

		setFields(fieldMap);
	}

}
