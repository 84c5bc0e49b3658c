/*
 * Model for records listed by C.GITC.LST and edited through C.GITC.DET, built on MdRepository; its
 * content assist hooks and createRepository do nothing. Each instance maps FPATH to GITPTH through
 * a shared static mapping that the constructor copies in. toSpecialString joins the list
 * function's properties for display. The static saveSSHKeys copies a local key pair to the remote
 * paths named in the model when GITAUT is "S".
 */
package com.md.mdcms.model;

import com.md.mdcms.MdFileUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;
import com.md.mdcms.exception.UserException;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MdGITCredential extends MdRepository {
	
	private static Logger LOG = LogManager.getLogger(MdGITCredential.class);

	private static final long serialVersionUID = -4058194948620681802L;
	
	private static String INVALID_SELECTION = "invalid selection";
	
	public static final String LIST_FUNCTION = "C.GITC.LST";
	public static final String DETAIL_FUNCTION = "C.GITC.DET";
	
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> CONTENT_LABEL_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
	public static List<String> CONTENT_DESCRIPTION_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();

	/**
	 * Shared by all instances: the static block puts FPATH mapped to GITPTH, and each constructor
	 * copies this into the instance's own field mapping.
	 */
	private static Map<String,List<String>>	staticfieldMapping = new HashMap<>();
	static {
		staticfieldMapping.put("FPATH", Arrays.asList(new String[] {"GITPTH"}));
	}

	@Override
	public String contentProposalString() {
		return getFieldValue("CREDID");
	}
	
	public MdGITCredential() {
		getFieldMapping().putAll(staticfieldMapping);
	}

	@Override
	public String toSpecialString() {
		StringBuffer sb = new StringBuffer();
		// RECKEY is removed from the list before joining. The remaining values are joined with " /
		// " and the trailing separator is cut, so "id1" and "main" give "id1 / main".
		List<String> showProperties = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
		showProperties.remove("RECKEY");
		if(showProperties != null) {
			for (Iterator<String> iterator = showProperties.iterator(); iterator.hasNext();) {
				String property = iterator.next();
				try {
					sb.append(getFields().get(property).getValue());
					sb.append(" / ");
				} catch (Exception e) { /* no property? - ignore */ }
			}
			String str = sb.toString().trim();
			if (str.length() > 2) {
				str = str.substring(0, str.length() - 2);
			}
			return str;
		}
		return "no SHOW_PROPERTY for this model " + this.getClass().getName();
	}
	
	/**
	 * Empty override, so no fields are added before content assist or removed after it.
	 */
	@Override
	public void prepareForCA(String fieldName) {
	}
	
	@Override
	public void switchBackAfterCA(String fieldName) {
	}
	
	public void createRepository(String urlToCheck, boolean defaultRepository) {
		// do nothing
	}
	
	/**
	 * Works only on a model whose GITAUT is "S" and whose NEWKEYS is non-empty, and it uses the
	 * model's session id for each IFS copy. Failures are logged, not thrown, so the caller cannot
	 * tell whether the keys were saved.
	 */
	public static void saveSSHKeys(IModel model) {
		// if GITAUT is not "S" - do nothing
		if(!model.getFieldValue("GITAUT").equals("S"))
			return;
		
		// no local key path in NEWKEYS - do nothing
		String newkeysPath = model.getFieldValue("NEWKEYS");
		if(newkeysPath == null || newkeysPath.isEmpty())
			return;
		
		// derive local private and public key paths from NEWKEYS
		String localPublicKeyPath = null;
		String localPrivateKeyPath = null;
		// Either file of the pair may be given. "keys/id.pub" gives the private path "keys/id",
		// and "keys/id" gives the public path "keys/id.pub".
		if(newkeysPath.endsWith(".pub")) {
			localPrivateKeyPath = newkeysPath.replace(".pub", "");
			localPublicKeyPath = newkeysPath;
		} else {
			localPrivateKeyPath = newkeysPath;
			localPublicKeyPath = newkeysPath.concat(".pub");
		}
		
		// get value of field PRIPTH - if value not empty - use value as path for private key and put saved key
		// get value of field PUBPTH - if value not empty - use value as path for public key and put saved key
		String remotePrivateKeyPath = model.getFieldValue("PRIPTH");
		String remotePublicKeyPath = model.getFieldValue("PUBPTH");
		if(remotePrivateKeyPath != null && !remotePrivateKeyPath.equals("")) {
			try {
				// A failed private key copy is only logged, so the public key copy below is still
				// tried.
				MdFileUtil.copyLocalFileToIFSFile(model.getSessionId(), localPrivateKeyPath, remotePrivateKeyPath);
			} catch (UserException e) {
		        MdLog.logError(LOG, e);
			} catch (IOException e) {
		        MdLog.logError(LOG, e);
			}
		}
		
		if(remotePublicKeyPath != null && !remotePublicKeyPath.equals("")) {
			try {
				MdFileUtil.copyLocalFileToIFSFile(model.getSessionId(), localPublicKeyPath, remotePublicKeyPath);
			} catch (UserException e) {
		        MdLog.logError(LOG, e);
			} catch (IOException e) {
		        MdLog.logError(LOG, e);
			}
		}
		
	}

}
