/*
 * Keeps a locally edited copy of a remote AS400 IFS file in sync. The thread starts on
 * construction and polls the local file every two seconds. When the file's modification time is
 * newer than the one recorded in the FileThreadObject, the file is copied to the IFS and
 * FileController.saveFile is called. Polling stops when the local file is gone or an error remains
 * in exc, and errors are reported on the SWT UI thread. Afterwards, unless read-only, the lock for
 * the session and request is released and the editor part listener is cleared.
 */
package com.md.mdcms;

import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.IFSFileOutputStream;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.FileController;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.FileThreadObject;
import com.md.mdcms.model.MdMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class FileSaveThread extends Thread implements MdConstants {

	private FileThreadObject fileThreadObject;

	private Shell shell = Display.getDefault().getActiveShell();

	/**
	 * A non-null value ends the polling loop; only the security-exception dialog can set it back
	 * to null.
	 */
	private Exception exc = null;

	private File file = null;

	public FileSaveThread(FileThreadObject fto) {
		this.fileThreadObject = fto;
		start();
	}

	/**
	 * Uploads the local file whenever it changes, as long as it exists and no
	 * error occurred, then releases the lock.
	 */
	public void run() {
		file = new File(fileThreadObject.getLocalFilePathName());
		while (file.exists() && exc == null) {
			// Example: a recorded time of 1000 and a file time of 5000 trigger an upload, after
			// which 5000 is recorded so the same change is not sent twice.
			if (file.lastModified() > fileThreadObject.getLastModified()) {
				MdLog.logInfo("FileSaveThread ==> Save and release lock");
				try {
					FileInputStream fis = new FileInputStream(file);
					IFSFile ifsFile = MdFileUtil.createIFSFile(fileThreadObject.getAs400(), fileThreadObject.getSessionId(),
							fileThreadObject.getRemotePathName(), fileThreadObject.getRemoteFileName());
					boolean ifsFileCreated = false;
					if (!ifsFile.exists()) {
						ifsFileCreated = ifsFile.createNewFile();
					}
					MdLog.logInfo("IFSFile: " + fileThreadObject.getRemotePathName() + " / " + fileThreadObject.getRemoteFileName() + " / create: "
							+ ifsFileCreated);
					IFSFileOutputStream ifsfos = new IFSFileOutputStream(ifsFile);
					MdFileUtil.copyFileInputStreamToIfsFileOutputStream(fis, ifsfos);
					MdLog.logInfo("file " + fileThreadObject.getRemoteFileName() + " written in saveThread!");
					FileController.saveFile(fileThreadObject.getOperation(), fileThreadObject);
					MdLog.logInfo("file " + fileThreadObject.getRemoteFileName() + " saved in Operaton in saveThread!");
					fileThreadObject.setLastModified(file.lastModified());
				} catch (FileNotFoundException e) {
					exc = e;
					Display.getDefault().asyncExec(new Runnable() {

						@Override
						public void run() {
							MessageDialog.openError(shell, "File not found", exc.getLocalizedMessage());
						}
					});
					MdLog.logError(e);
				} catch (AS400SecurityException e) {
					exc = e;
					// syncExec blocks until the user answers, so the loop test sees whether exc
					// was cleared; a yes resumes polling and, since the recorded time was not
					// updated, retries the upload.
					Display.getDefault().syncExec(new Runnable() {

						@Override
						public void run() {
							MessageDialog.openError(shell, "AS400 security Exception", exc.getLocalizedMessage());
							boolean ok = MessageDialog.openQuestion(shell, "Save not possible - AS400 security Exception",
									"Save not possible - " + exc.getLocalizedMessage()
											+ "\n\rDo you want to try to save again or discard changes and close file?");
							if (ok) {
								exc = null;
							}
						}
					});
					MdLog.logError(e);
				} catch (IOException e) {
					exc = e;
					Display.getDefault().syncExec(new Runnable() {

						@Override
						public void run() {
							MdFileUtil.askSaveQuestion(shell, fileThreadObject, exc);
						}
					});
					MdLog.logError(e);
				} catch (UserException e) {
					// exc stays null here, so polling continues and the unchanged recorded time
					// makes the next pass retry.
					new MdMessage(fileThreadObject.getSessionId(), 30, e.toString(), e, true);
				}
			}
			try {
				sleep(2000);
			} catch (InterruptedException e) {
				MdLog.logError(e);
			}
		}
		// Exceptions from the lock release are swallowed so the listener is still cleared and the
		// end logged.
		if (!fileThreadObject.isReadonly()) {
			try {
				Display.getDefault().syncExec(new Runnable() {

					@Override
					public void run() {
						new ConnectionController().releaseLock(fileThreadObject.getSessionId(), fileThreadObject.getMdreqn());
					}
				});
			} catch (Exception e) {
				// do nothing
			}
		}
		fileThreadObject.setEditorPartListener(null);
		MdLog.logInfo("Thread for " + fileThreadObject.getRemoteFileName() + " finished!");
	}

}
