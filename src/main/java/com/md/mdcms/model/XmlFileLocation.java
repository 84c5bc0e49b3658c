/*
 * Holds the XML folder path and nine option flags as a plain mutable bean. The constructor fills
 * every field except rfsDialog, which starts false and changes only through its setter, and each
 * getter returns the stored field unchanged.
 */
package com.md.mdcms.model;

import java.io.Serializable;

/**
 * Serializable bean holding the XML folder path together with the editor,
 * XML writing and logging options.
 */
public class XmlFileLocation implements Serializable {

	private static final long serialVersionUID = -6122718489055751992L;

	/**
	 * Neither the constructor nor the setter checks or normalizes the path, so null is stored as
	 * is.
	 */
	private String folderPath;
	private boolean askAgain;
	private boolean ftpEnabled;
	private boolean newEditor;
	/**
	 * Not a constructor parameter, so a freshly built instance reports false here until
	 * setRfsDialog(true) is called.
	 */
	private boolean rfsDialog;
	private boolean workInRseMode;
	private boolean writeXml;
	private boolean logInfo;
	private boolean logWarning;
	private boolean logError;

	/**
	 * Parameters follow the field order except that rfsDialog is skipped; because eight booleans
	 * sit side by side, a call that swaps two of them still compiles, so keep argument order in
	 * step with this list.
	 */
	public XmlFileLocation(String folderPath, boolean askAgain, boolean ftpEnabled, boolean newEditor,
			boolean workInRseMode, boolean writeXml, boolean logInfo, boolean logWarning, boolean logError) {
		super();
		this.folderPath = folderPath;
		this.ftpEnabled = ftpEnabled;
		this.askAgain = askAgain;
		this.newEditor = newEditor;
		this.workInRseMode = workInRseMode;
		this.writeXml = writeXml;
		this.logInfo = logInfo;
		this.logWarning = logWarning;
		this.logError = logError;
	}

	public String getFolderPath() {
		return folderPath;
	}

	public void setFolderPath(String folderPath) {
		this.folderPath = folderPath;
	}

	public boolean isAskAgain() {
		return askAgain;
	}

	public void setAskAgain(boolean askAgain) {
		this.askAgain = askAgain;
	}

	public boolean isFtpEnabled() {
		return ftpEnabled;
	}

	public void setFtpEnabled(boolean ftpEnabled) {
		this.ftpEnabled = ftpEnabled;
	}

	public boolean isNewEditor() {
		return newEditor;
	}

	public void setNewEditor(boolean newEditor) {
		this.newEditor = newEditor;
	}

	public boolean isRfsDialog() {
		return rfsDialog;
	}

	public void setRfsDialog(boolean rfsDialog) {
		this.rfsDialog = rfsDialog;
	}

	public boolean isWorkInRseMode() {
		return workInRseMode;
	}

	public void setWorkInRseMode(boolean workInRseMode) {
		this.workInRseMode = workInRseMode;
	}

	public boolean isWriteXml() {
		return writeXml;
	}

	public void setWriteXml(boolean writeXml) {
		this.writeXml = writeXml;
	}

	public boolean isLogInfo() {
		return logInfo;
	}

	public void setLogInfo(boolean logInfo) {
		this.logInfo = logInfo;
	}

	public boolean isLogWarning() {
		return logWarning;
	}

	public void setLogWarning(boolean logWarning) {
		this.logWarning = logWarning;
	}

	public boolean isLogError() {
		return logError;
	}

	public void setLogError(boolean logError) {
		this.logError = logError;
	}

}
