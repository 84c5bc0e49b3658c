/*
 * Describes a pipeline server model for the detail function "C.PSRV.DET". The constructor maps
 * MDRSVR to FRSVR in the inherited field mapping. saveSSHKeys copies a local SSH key pair to the
 * IFS paths stored on the model, under the model's session. showPublicKey opens a PassphraseDialog
 * for the model on the active shell.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdFileUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;
import com.md.mdcms.dialogs.PassphraseDialog;
import com.md.mdcms.exception.UserException;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.widgets.Display;

public class MdPipelineServer extends Model implements MdConstants {
	
	private static Logger LOG = LogManager.getLogger(MdPipelineServer.class);
	
	private static final long serialVersionUID = -4058194948620681802L;
	public static final String LIST_FUNCTION = "C.PSRV.LST";
	public static final String DETAIL_FUNCTION = "C.PSRV.DET";
	public static final String UPDATE_FUNCTION = "C.PSRV.TOK";
	
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	public MdPipelineServer() {
		super();
		
		// A put with the same key replaces any earlier entry, so building several instances leaves
		// a single MDRSVR entry.
		getFieldMapping().put("MDRSVR", Arrays.asList(new String[]{"FRSVR"}));
	}
	
	public static void saveSSHKeys(IModel model) {
		
		// An unset GITAUT copies nothing; only auth type S copies keys.
		if ("S".equals(model.getFieldValue("GITAUT"))) {
			
			String newkeysPath = model.getFieldValue("NEWKEYS");
			if (newkeysPath == null || newkeysPath.isEmpty()) {
				return;
			}
			
			String localPublicKeyPath = null;
			String localPrivateKeyPath = null;
			
			// Both key paths are derived from NEWKEYS. For example, "/k/id_rsa.pub" gives a
			// private key of "/k/id_rsa", and "/k/id_rsa" gives a public key of "/k/id_rsa.pub".
			if (newkeysPath.endsWith(".pub")) {
				localPrivateKeyPath = newkeysPath.replace(".pub", "");
				localPublicKeyPath = newkeysPath;
			}
			else {
				localPrivateKeyPath = newkeysPath;
				localPublicKeyPath = newkeysPath.concat(".pub");
			}
			
			String remotePrivateKeyPath = model.getFieldValue("PRIPTH");
			String remotePublicKeyPath = model.getFieldValue("PUBPTH");
			
			// Each key is copied only when its remote path is non-empty, and the two copies are
			// independent. Errors are logged and not rethrown, so a failed private-key copy does
			// not stop the public-key copy, and the caller is not told about either failure.
			if (remotePrivateKeyPath != null && !remotePrivateKeyPath.equals("")) {
				try {
					MdFileUtil.copyLocalFileToIFSFile(
							model.getSessionId(), localPrivateKeyPath, remotePrivateKeyPath);
				} catch (UserException e) {
					MdLog.logError(LOG, e);
				} catch (IOException e) {
					MdLog.logError(LOG, e);
				}
			}
			
			if (remotePublicKeyPath != null && !remotePublicKeyPath.equals("")) {
				try {
					MdFileUtil.copyLocalFileToIFSFile(
							model.getSessionId(), localPublicKeyPath, remotePublicKeyPath);
				} catch (UserException e) {
					MdLog.logError(LOG, e);
				} catch (IOException e) {
					MdLog.logError(LOG, e);
				}
			}
		}
	}
	
	/**
	 * Must run on the SWT UI thread, because Display.getActiveShell requires it.
	 */
	public static void showPublicKey(IModel g_viewObject) {
		PassphraseDialog dialog = new PassphraseDialog(Display.getDefault().getActiveShell(),
				g_viewObject);
		dialog.open();
	}

}
