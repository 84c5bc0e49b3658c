/*
 * Uploads an edited local copy of a remote IFS file back to the AS400 when its editor closes, then
 * deletes the copy and tells FileController to clean up. Callers must first hand over the
 * FileThreadObject, which holds the local and remote paths, the connection, the session and the
 * timestamp of the download. Both partClosed callbacks follow the same path: match the closing
 * part's title, compare modification times, stream the bytes to the IFS file, call
 * FileController.saveFile, then delete and clean up. That object is the only state the callbacks
 * read, and it is cleared once cleanup has run.
 */
package com.md.mdcms.views.listener;

import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.IFSFileOutputStream;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdFileUtil;
import com.md.mdcms.MdLog;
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
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;

public class MdEditorPartListener2 implements IPartListener2, MdConstants {
	/**
	 * Set through setFileThreadModel before any close event matters; null means no close event
	 * does anything.
	 */
	private FileThreadObject fileThreadObject;
	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	private int editorPageHashCode;
	/**
	 * Captured once when the listener is constructed and used as the parent of every error dialog.
	 */
	private Shell shell = Display.getDefault().getActiveShell();

	public void partActivated(IWorkbenchPart part) {
	}

	public void partBroughtToTop(IWorkbenchPart part) {
	}

	public void partClosed(IWorkbenchPart part) {
		// Matches by the local file name, so only the editor titled with this copy's name triggers
		// the upload; after cleanup the field is null and later closes are ignored.
		if (fileThreadObject != null && fileThreadObject.getLocalFileName().equals(part.getTitle())) {
			File file = new File(fileThreadObject.getLocalFilePathName()); 
			// A missing or read-only local copy skips the upload but still reaches the delete
			// below.
			if (file.exists() && file.canWrite()) {				
				// Uploads only if the copy changed since download: a stored time of 1000 and a
				// file time of 1500 uploads, while equal times skip straight to deletion.
				if (file.lastModified() > fileThreadObject.getLastModified()) {
					try {
						FileInputStream fis = new FileInputStream(file);
						IFSFile ifsFile = MdFileUtil.createIFSFile(fileThreadObject.getAs400(),
								fileThreadObject.getSessionId(),
								fileThreadObject.getRemotePathName(),
								fileThreadObject.getRemoteFileName());
						boolean ifsFileCreated = false;
						// The remote file is created only when absent; the result is just logged,
						// and the stream below writes either way.
						if (!ifsFile.exists()) {
							ifsFileCreated = ifsFile.createNewFile(); 
						}
						MdLog.logInfo("IFSFile: " + fileThreadObject.getRemotePathName() + 
								" / "+ fileThreadObject.getRemoteFileName() + " / " + "create: " + ifsFileCreated);

						IFSFileOutputStream ifsfos = new IFSFileOutputStream(ifsFile);
						MdFileUtil.copyFileInputStreamToIfsFileOutputStream(fis, ifsfos);
						// Runs only after the byte copy finished without throwing, so the
						// controller sees the new content.
						FileController.saveFile(fileThreadObject.getOperation(), fileThreadObject);
						MdLog.logInfo("file " + fileThreadObject.getRemoteFileName() + " written!");						
					} catch (FileNotFoundException e) {
						MessageDialog.openError(shell, "File not found", e.getLocalizedMessage());
						MdLog.logError(e);
						return;
					} catch (AS400SecurityException e) {
						MessageDialog.openError(shell, "AS400 security Exception", e.getLocalizedMessage());
						MdLog.logError(e);
						return;
					} catch (IOException e) {
						MessageDialog.openError(shell, "IOExcepton", e.getLocalizedMessage());
						MdLog.logError(e);
						return;
					} catch (UserException e) {
						// User errors go to an MdMessage for the session instead of a dialog.
						new MdMessage(fileThreadObject.getSessionId(), Integer.valueOf(30), e.getMessage(), e, true);
						return;
					}				
				}					
			} 
			// The local copy is deleted after a successful upload or when no upload was needed;
			// a failed upload returns above and keeps the copy.
			boolean fileDeleted = file.delete();
			if (fileDeleted) {
				MdLog.logInfo("File : " + file.getAbsolutePath() + " deleted!");
				FileController.cleanupFile(fileThreadObject.getOperation(), fileThreadObject);
				MdLog.logInfo("File " + file.getAbsolutePath() + " cleaned up in editor part!");
				fileThreadObject = null;
			}
		}
	}

	public void partDeactivated(IWorkbenchPart part) {
	}

	public void partOpened(IWorkbenchPart part) {
	}

	public FileThreadObject getFileThreadModel() {
		return fileThreadObject;
	}

	public void setFileThreadModel(FileThreadObject fileThreadModel) {
		this.fileThreadObject = fileThreadModel;
	}

	public int getEditorPageHashCode() {
		return editorPageHashCode;
	}

	public void setEditorPageHashCode(int editorPageHashCode) {
		this.editorPageHashCode = editorPageHashCode;
	}

	public void partActivated(IWorkbenchPartReference partRef) {
	}

	public void partBroughtToTop(IWorkbenchPartReference partRef) {
	}

	public void partClosed(IWorkbenchPartReference partRef) {
		// This variant compares the remote file name with the reference title, unlike the
		// IWorkbenchPart callback, which uses the local name.
		if (fileThreadObject != null && fileThreadObject.getRemoteFileName().equals(partRef.getTitle())) {
			File file = new File(fileThreadObject.getLocalFilePathName()); 
			if (file.exists() && file.canWrite()) {				
				// The same timestamp rule applies: an unchanged copy is not uploaded.
				if (file.lastModified() > fileThreadObject.getLastModified()) {
					try {
						FileInputStream fis = new FileInputStream(file);
						IFSFile ifsFile = MdFileUtil.createIFSFile(fileThreadObject.getAs400(),
								fileThreadObject.getSessionId(),
								fileThreadObject.getRemotePathName(),
								fileThreadObject.getRemoteFileName());
						boolean ifsFileCreated = false;
						if (!ifsFile.exists()) {
							ifsFileCreated = ifsFile.createNewFile(); 
						}
						MdLog.logInfo("IFSFile: " + fileThreadObject.getRemotePathName() + 
								" / "+ fileThreadObject.getRemoteFileName() + " / " + "create: " + ifsFileCreated);

						IFSFileOutputStream ifsfos = new IFSFileOutputStream(ifsFile);
						MdFileUtil.copyFileInputStreamToIfsFileOutputStream(fis, ifsfos);
						FileController.saveFile(fileThreadObject.getOperation(), fileThreadObject);
						MdLog.logInfo("file " + fileThreadObject.getRemoteFileName() + " written!");						
					} catch (FileNotFoundException e) {
						MessageDialog.openError(shell, "File not found", e.getLocalizedMessage());
						MdLog.logError(e);
						return;
					} catch (AS400SecurityException e) {
						MessageDialog.openError(shell, "AS400 security Exception", e.getLocalizedMessage());
						MdLog.logError(e);
						return;
					} catch (IOException e) {
						MessageDialog.openError(shell, "IOExcepton", e.getLocalizedMessage());
						MdLog.logError(e);
						return;
					} catch (UserException e) {
						new MdMessage(fileThreadObject.getSessionId(), Integer.valueOf(30), e.getMessage(), e, true);
						return;
					}				
				}					
			}  
			// As in the other callback, deletion runs only when no upload failed, and
			// cleanup and clearing happen only if the delete succeeds.
			boolean fileDeleted = file.delete();
			if (fileDeleted) {
				MdLog.logInfo("File : " + file.getAbsolutePath() + " deleted!");
				FileController.cleanupFile(fileThreadObject.getOperation(), fileThreadObject);
				MdLog.logInfo("File " + file.getAbsolutePath() + " cleaned up in editor part!");
				fileThreadObject = null;
			}
		}
	}

	public void partDeactivated(IWorkbenchPartReference partRef) {
	}

	public void partOpened(IWorkbenchPartReference partRef) {
	}

	public void partHidden(IWorkbenchPartReference partRef) {
	}

	public void partVisible(IWorkbenchPartReference partRef) {
	}

	public void partInputChanged(IWorkbenchPartReference partRef) {
	}

}
