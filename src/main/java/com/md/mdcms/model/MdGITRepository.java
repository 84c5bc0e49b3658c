/*
 * Models a Git repository record that is exchanged with the middleware through function codes,
 * with its static property lists read from MdStore for the detail function when the class loads.
 * createRepositoryDetail sets the session and URL, and then getDetail sends a GLOBAL container
 * holding the language and function plus a KEYLIST of keys. getDetail stores the response, then
 * either stops on an "invalid selection" error for MDURL or shows the returned messages. Branch
 * content assist adds a temporary STARTSWITH filter that switchBackAfterCA removes, so the two are
 * called as a pair. Static helpers copy local SSH key files to remote paths and open a passphrase
 * dialog.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdFileUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.dialogs.PassphraseDialog;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.views.model.SelectItemData;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class MdGITRepository extends MdRepository {
	private static Logger LOG = LogManager.getLogger(MdGITRepository.class);
	private static final long serialVersionUID = -4058194948620681802L;
	private static String INVALID_SELECTION = "invalid selection";

	public final static String LIST_FUNCTION = "C.GIT.LST";
	public final static String DETAIL_FUNCTION = "C.GIT.DET";
	public final static String CONTENT_ASSIST_FUNCTION2 = "C.GIT.PTH ";
	public final static String CONTENT_ASSIST_FUNCTION = "X.GITB.CA ";

	/**
	 * These initialisers run once, when the class is first initialised, so MdStore must already
	 * hold the function detail for DETAIL_FUNCTION by then.
	 */
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> CONTENT_LABEL_PROPERTY = Arrays.asList("MDRID", "MDDESC");
	public static List<String> CONTENT_DESCRIPTION_PROPERTY = Arrays.asList("MDDESC", "MDRID", "MDURL");

	/**
	 * Shared by all instances: FPATH is mapped to GITPTH and copied into each new instance's field
	 * mapping.
	 */
	private static Map<String, List<String>> staticfieldMapping = new HashMap<String, List<String>>();

	static {
		staticfieldMapping.put("FPATH", Arrays.asList("GITPTH"));
	}

	public MdGITRepository() {
		super();
		// putAll copies the map entries, but the value lists stay shared with the static map.
		getFieldMapping().putAll(staticfieldMapping);
	}

	@Override
	public String contentProposalString() {
		return getFieldValue("MDRID");
	}

	/**
	 * Returns false only when the server rejects MDURL as an invalid selection; other messages are
	 * shown and the result is still true.
	 */
	public boolean createRepositoryDetail(String repositoryUrl, Integer sessionId) {
		setSessionId(sessionId);
		putField(new Field("MDURL", repositoryUrl));
		return getDetail();
	}

	@Override
	public void prepareForCA(String fieldName) {
		// branch content assist filters by the already typed prefix
		if (fieldName.equals("GITBRN")) {
			// Trimming turns a typed value such as "dev  " into the prefix filter "dev".
			putField("STARTSWITH", getFieldValue("GITBRN").trim());
		}
	}

	@Override
	public void switchBackAfterCA(String fieldName) {
		if (fieldName.equals("GITBRN")) {
			removeField("STARTSWITH");
		}
	}

	public void createRepository(String urlToCheck, boolean defaultRepository) {
	}

	@Override
	public boolean isOk() {
		// A negative highest code counts as success, 0 to 29 pass, and 30 or above fail; for
		// example 29 passes and 30 fails.
		if (getResponseOperation().getHighestMsgCode() < 0) {
			return true;
		}
		if (getResponseOperation().getHighestMsgCode() > 29) {
			return false;
		}
		return true;
	}

	private boolean getDetail() {
		Operation outOperation = new Operation();
		Container container = new Container("GLOBAL");
		container.add(FIELD_LANGID);
		container.addField("FUNCTION", DETAIL_FUNCTION);
		outOperation.add(container);
		container = new Container("KEYLIST");
		container.add(getKeys());
		outOperation.add(container);
		Operation inOperation = ConnectionController.runMiddleware(new DummyObject(getSessionId()), Operation.class,
				outOperation, "get svn details");
		// The response is stored before the messages are checked, so isOk, getDdl and
		// getGridRowItemValue read from it afterwards.
		setResponseOperation(inOperation);
		List<MdMessage> messages = inOperation.getMessages(); // any field error
		if (messages != null && !messages.isEmpty()) {
			for (MdMessage msg : messages) {
				// Only the first field id of each message is compared; the first match returns
				// false before showMessages runs, so the remaining messages are not displayed.
				if (msg.getValue().equalsIgnoreCase(INVALID_SELECTION)
						&& msg.getFieldIds()[0].equalsIgnoreCase("MDURL")) {
					MessageDialog.openError(Display.getDefault().getActiveShell(), "SVN repository is not defined",
							"The svn repository for url: " + getFieldValue("MDURL") + " is not defined in svn repository list."
									+ "\n\nPlease add svn repository and retry.");
					return false;
				}
			}
			showMessages();
		}

		return true;
	}

	public String getGridRowItemValue(String gridId) {
		// Reads the BRNNAM column of row 1 in the stored response's grid, so getDetail must have
		// run first.
		return getResponseOperation().getGridRowItemValue(gridId, "BRNNAM", 1);
	}

	@Override
	public SelectItemData getDdl(String fieldName) {
		// MdStore maps the field to a grid id inside the SCREEN container, and each row becomes a
		// select item labelled by BRNNAM.
		String gridId = MdStore.dropDownFieldMapping.get(fieldName);
		Rows rows = getResponseOperation().getContainer("SCREEN").getGrid(gridId).getRows();
		return MdUtil.createSelectItemData(rows, "BRNNAM");
	}

	public void setRepositoryUrl(String svnPath) {
		putField(new Field("MDURL", svnPath));
	}

	public String getRepositoryUrl() {
		return getFieldValue("MDURL");
	}

	@Override
	public String getName() {
		return getFieldValue("MDRUSR");
	}

	public String getPassword() {
		return getFieldValue("MDPWD1");
	}

	public static void saveSSHKeys(IModel model) {
		// Keys are copied only when GITAUT is "S" and NEWKEYS is non-empty.
		if (model.getFieldValue("GITAUT").equals("S")) {
			String newkeysPath = model.getFieldValue("NEWKEYS");
			if (newkeysPath != null && !newkeysPath.isEmpty()) {
				String localPublicKeyPath = null;
				String localPrivateKeyPath = null;

				// For "id_rsa.pub" the private key is "id_rsa"; for "id_rsa" the public key
				// becomes "id_rsa.pub".
				if (newkeysPath.endsWith(".pub")) {
					localPrivateKeyPath = newkeysPath.replace(".pub", "");
					localPublicKeyPath = newkeysPath;
				} else {
					localPrivateKeyPath = newkeysPath;
					localPublicKeyPath = newkeysPath.concat(".pub");
				}
				String remotePrivateKeyPath = model.getFieldValue("PRIPTH");
				String remotePublicKeyPath = model.getFieldValue("PUBPTH");
				if (remotePrivateKeyPath != null && !remotePrivateKeyPath.equals("")) {
					// Copy errors are logged and not rethrown, so the public key copy is still
					// attempted and the caller gets no failure signal.
					try {
						MdFileUtil.copyLocalFileToIFSFile(model.getSessionId(), localPrivateKeyPath, remotePrivateKeyPath);
					} catch (UserException e) {
						MdLog.logError(LOG, e);
					} catch (IOException e) {
						MdLog.logError(LOG, e);
					}
				}
				if (remotePublicKeyPath != null && !remotePublicKeyPath.equals("")) {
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
	}

	public static void showPublicKey(IModel viewObject) {
		PassphraseDialog dialog = new PassphraseDialog(Display.getDefault().getActiveShell(), viewObject);
		dialog.open();
	}
}
