/*
 * Holds what a file-handling thread needs: local and save paths, remote name and path, the AS400
 * connection, the request name and the newsrc and readonly flags, all copied from a
 * RemoteFileInformation when built. The editor part, session id and operation are not copied; they
 * stay unset until their setters are called.
 */
package com.md.mdcms.model;

import com.ibm.as400.access.AS400;

import org.eclipse.ui.IEditorPart;

public class FileThreadModel{
	/**
	 * Null until setEditorPart is called.
	 */
	private IEditorPart editorPart;
	private String localFileName;
	private String localFilePathName;
	private String localFilePathSaveName;
	private String remotePathName;
	private String remoteFileName;
	private AS400 as400;
	private boolean newsrc;
	private boolean readonly;
	private long creationTime;
	private long lastModified;
	/**
	 * A primitive int, so it reads 0 until setSessionId is called; the constructor does not take
	 * it from the file information.
	 */
	private int sessionId;
	private Operation operation;
	private String mdreqn;
	
	/**
	 * The file information must have a local input file, since its modification time is read here.
	 */
	public FileThreadModel(RemoteFileInformation fileInformation) {
		super();
		this.localFileName = fileInformation.getLocalFileName_mdobjn();
		this.localFilePathName = fileInformation.getLocalFilePathName();
		this.localFilePathSaveName = fileInformation.getLocalFilePathSaveName();
		this.remoteFileName = fileInformation.getRemoteFileName_filnam();
		this.remotePathName = fileInformation.getRemotePathName_pthnam();
		this.as400 = fileInformation.getAs400();
		this.mdreqn = fileInformation.getMdreqn();
		// Both timestamps start from the local file's last-modified time, so they are equal until
		// setLastModified is called.
		this.creationTime = fileInformation.getLocalInputFile().lastModified();
		this.lastModified = creationTime;
		this.newsrc = fileInformation.isNewsrc();
		this.readonly = fileInformation.isReadonly();
	}	
	
	public IEditorPart getEditorPart() {
		return editorPart;
	}
	public void setEditorPart(IEditorPart editorPart) {
		this.editorPart = editorPart;
	}
	
	public String getLocalFileName() {
		return localFileName;
	}
	public void setLocalFileName(String localFileName) {
		this.localFileName = localFileName;
	}
	public String getLocalFilePathName() {
		return localFilePathName;
	}
	public void setLocalFilePathName(String localFilePathName) {
		this.localFilePathName = localFilePathName;
	}
	public String getLocalFilePathSaveName() {
		return localFilePathSaveName;
	}
	public void setLocalFilePathSaveName(String localFilePathSaveName) {
		this.localFilePathSaveName = localFilePathSaveName;
	}
	public String getRemotePathName() {
		return remotePathName;
	}
	public void setRemotePathName(String remotePathName) {
		this.remotePathName = remotePathName;
	}
	public String getRemoteFileName() {
		return remoteFileName;
	}
	public void setRemoteFileName(String remoteFileName) {
		this.remoteFileName = remoteFileName;
	}
	public AS400 getAs400() {
		return as400;
	}
	public void setAs400(AS400 as400) {
		this.as400 = as400;
	}
	public boolean isNewsrc() {
		return newsrc;
	}
	public void setNewsrc(boolean newsrc) {
		this.newsrc = newsrc;
	}
	public boolean isReadonly() {
		return readonly;
	}
	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	public long getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(long creationTime) {
		this.creationTime = creationTime;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public int getSessionId() {
		return sessionId;
	}

	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}

	public Operation getOperation() {
		return operation;
	}

	public void setOperation(Operation operation) {
		this.operation = operation;
	}

	public String getMdreqn() {
		return mdreqn;
	}

	public void setMdreqn(String mdreqn) {
		this.mdreqn = mdreqn;
	}
	
	
}
