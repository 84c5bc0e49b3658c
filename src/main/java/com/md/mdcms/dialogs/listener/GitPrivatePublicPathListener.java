/*
 * Checks a key-pair path as the user types it into a text widget. On each change it clears the
 * dialog's error text, checks that the path exists, then looks for the matching file: ".pub" is
 * stripped to find the private key, or appended to find the public key. Only the first missing
 * file is reported through the dialog. Exceptions are logged, not thrown, and setIgnore suspends
 * the check.
 */
package com.md.mdcms.dialogs.listener;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.dialogs.IDialog;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

public class GitPrivatePublicPathListener implements ModifyListener, MdListener, MdConstants {
	
	private Logger LOG = LogManager.getLogger(GitPrivatePublicPathListener.class);
	
	private static final String FILE_NOT_EXISTS = "File does not exist. Please correct." ;

	private static final String PRIVATE_FILE_NOT_EXISTS  = "Private key file does not exist. Please check." ;
	private static final String PUBLIC_FILE_NOT_EXISTS   = "Public key file with ending '*.pub' does not exist. Please check." ;
	private static final String PASSPHRASE_NOT_SET  	 = "Passphrase is empty. Please provide." ;
	
	/**
	 * When true, modifyText does nothing; it is toggled through setIgnore.
	 */
	private boolean ignore;
	
	private IDialog mdDialog ;
	
	public GitPrivatePublicPathListener(IDialog dialog) {
		mdDialog = dialog  ;
	}

	@Override
	public void modifyText(ModifyEvent event) {
		if (!ignore) {
			try {
				// Cleared first so an earlier message does not stay once the new path checks out.
				mdDialog.setErrorText(null);
				
				Text text = (Text)event.getSource();
				String path = text.getText();
				
				if (path != null) {
					File file = new File (path);
					if (!file.exists()) {
						mdDialog.setErrorText(FILE_NOT_EXISTS);
					}
					else {
						if (path.endsWith(".pub")) {
							// replace removes every ".pub" in the path, so "keys/id.pub" gives
							// "keys/id".
							String keyPath = path.replace(".pub", "");
							File keyFile = new File (keyPath);
							if (!keyFile.exists()) {
								mdDialog.setErrorText(PRIVATE_FILE_NOT_EXISTS);	
							}
						}
						else {
							String keyPath = path.concat(".pub");
							File keyFile = new File (keyPath);
							if (!keyFile.exists()) {
								mdDialog.setErrorText(PUBLIC_FILE_NOT_EXISTS);
							}
						}
					}
				}
			}
			catch (Exception e) {
				MdLog.logError(LOG, e);
			}
		}
		
	}
	
	@Override
	public void setIgnore(boolean ignore) {
		this.ignore = ignore ;
	}



}
