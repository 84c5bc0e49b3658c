/*
 * Saves the text of an LPEX editor view to a file in the AS400 integrated file system. The
 * connection and the remote file description come in through the two setters, and both must be set
 * before doSave runs, because it reads them without checks. doSave logs the active saveables and
 * configuration attributes at debug level and builds the IFSFile from the remote path and name,
 * creating the file if it is missing. It then points the view's save writer at an IFSFileWriter,
 * runs the saveToWriter action, and closes and detaches the writer. Any failure is logged and
 * reported by cancelling the progress monitor.
 */
package com.md.mdcms.ibm.editor;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.IFSFileWriter;
import com.ibm.lpex.alef.LpexAbstractTextEditor;
import com.ibm.lpex.alef.examples.BasicLpexEditor;
import com.ibm.lpex.core.LpexView;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.model.RemoteFileInformation;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.Saveable;

public class IFSFileEditor extends BasicLpexEditor implements MdConstants {

	// use log4j for logger
	private static Logger LOG = LogManager.getLogger(IFSFileEditor.class);

	/** The editor 'id'. */
	public static final String ID = "com.md.mdcms.editors.lpex.ifsfileeditor";
	/**
	 * Connection used by doSave to build the remote IFSFile; it stays null until setAS400 is
	 * called.
	 */
	private AS400 as400 = null;
	private RemoteFileInformation remoteFileInformation;

	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
	}

	/**
	 * Writes the LPEX buffer to the remote IFS file. Failures are logged and the progress monitor is
	 * cancelled, so the caller knows the save did not complete.
	 */
	@Override
	public void doSave(IProgressMonitor progressMonitor) {

		this.getEditorInput();

		// The saveables and configuration attributes are only written to the debug log; the save
		// itself does not use them.
		Saveable[] activeSaveables = this.getActiveSaveables();
		for (Saveable saveable : activeSaveables) {
			MdLog.logDebug(LOG, "saveable: " + saveable);
			MdLog.logDebug(LOG, "saveable class: " + saveable.getClass().getName());

			if (saveable instanceof LpexAbstractTextEditor.TextEditorSavable) {
				LpexAbstractTextEditor.TextEditorSavable textEditorSavable = (LpexAbstractTextEditor.TextEditorSavable) saveable;
				MdLog.logDebug(LOG, "isDirty: " + textEditorSavable.isDirty());
			}
		}

		IConfigurationElement configurationElement = this.getConfigurationElement();
		String[] confElemAttrs = configurationElement.getAttributeNames();
		for (String confElemAttr : confElemAttrs) {
			MdLog.logDebug(LOG, "confElemAttr: " + confElemAttr);
			MdLog.logDebug(LOG, "confElemAttrValue: " + configurationElement.getAttribute(confElemAttr));
		}

		// The name is rebuilt so that it ends in exactly one extension: with extension "txt" and
		// file name "SRC.txt", replace gives "SRC" and the IFSFile is named "SRC.txt". replace
		// removes every occurrence of the extension, not only the last one.
		String extension = "." + this.remoteFileInformation.getExtension();
		String fileName = this.remoteFileInformation.getRemoteFileName_filnam().replace(extension, "");
		IFSFile ifsFile = new IFSFile(this.as400, this.remoteFileInformation.getRemotePathName_pthnam(), fileName + extension);
		try {
			// A missing file is created first so the writer has a target; a false result from
			// createNewFile is only logged.
			if (!ifsFile.exists()) {
				boolean created = ifsFile.createNewFile();
				MdLog.logDebug(LOG, "created: " + created);
			}
			IFSFileWriter ifsFileWriter = new IFSFileWriter(ifsFile);

			LpexView lpexView = this.getLpexView();
			// The LPEX saveToWriter action writes the buffer to whatever writer is set here, so
			// the writer must be set before the action runs.
			lpexView.setSaveWriter(ifsFileWriter);

			lpexView.doAction(lpexView.actionId("saveToWriter"));
			try {
				// Closing flushes the written text to the server; a failure here cancels the
				// monitor but does not stop the writer from being detached below.
				ifsFileWriter.close();
			} catch (Exception e) {
				MdLog.logError(LOG, e);
				markSaveFailed(progressMonitor);
			}
			// Detaching the closed writer keeps a later save from writing through it.
			lpexView.setSaveWriter(null);

		} catch (AS400SecurityException e) {
			MdLog.logError(LOG, e);
			markSaveFailed(progressMonitor);
		} catch (IOException e) {
			MdLog.logError(LOG, e);
			markSaveFailed(progressMonitor);
		}
	}

	/**
	 * A null monitor is ignored, so every failure path can call this helper whatever monitor the
	 * caller passed in.
	 */
	private static void markSaveFailed(IProgressMonitor progressMonitor) {
		if (progressMonitor != null) {
			progressMonitor.setCanceled(true);
		}
	}

	public void setAS400(AS400 as400) {
		this.as400 = as400;

	}

	public void setRemoteFileInformation(RemoteFileInformation remoteFileInformation) {
		this.remoteFileInformation = remoteFileInformation;

	}
}
