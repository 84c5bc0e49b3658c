/*
 * Carries the state of a file that is open for editing: local paths, remote name and path, the
 * AS400 connection, request name, flags, session id and operation. The RemoteFileInformation
 * constructor copies these values once, including the local input file's absolute path, while the
 * editor part, its part listener and the cleanup request code are only filled in through setters.
 * Because it extends Model, it can be passed wherever a model is expected.
 */
package com.md.mdcms.model;

import com.ibm.as400.access.AS400;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;

public class FileThreadObject extends Model{
	private static final long serialVersionUID = 1L;
	private IEditorPart editorPart;
	/**
	 * Stored next to the editor part so both can be reached from this object; nothing in this
	 * class registers it.
	 */
	private IPartListener editorPartListener;
	private String localFileName;
	private String localFilePathName;
	private String localFilePathSaveName;
	private String localInputFullFilePath;
	private String remotePathName;
	private String remoteFileName;
	private AS400 as400;
	private boolean newsrc;
	private boolean readonly;
	private long creationTime;
	private long lastModified;
	/**
	 * An Integer rather than an int, so it stays null when the no-argument constructor is used and
	 * nothing is set.
	 */
	private Integer sessionId;
	private Operation operation;
	private String mdreqn;
	private String cleanupRequestCode;

	
	/**
	 * Leaves every field at its default (null, false or 0); callers fill it through the setters.
	 */
	public FileThreadObject() {
		super();
	}
	
	/**
	 * Unlike FileThreadModel, this copies the session id and the operation as well.
	 */
	public FileThreadObject(RemoteFileInformation remoteFileInformation) {
		super();
		this.sessionId = remoteFileInformation.getSessionId();
		this.operation = remoteFileInformation.getOperation();
		this.localFileName = remoteFileInformation.getLocalFileName_mdobjn();
		this.localFilePathName = remoteFileInformation.getLocalFilePathName();
		this.localFilePathSaveName = remoteFileInformation.getLocalFilePathSaveName();
		// The local input file must be non-null; its absolute path is fixed here and later file
		// moves do not change it.
		this.localInputFullFilePath  = remoteFileInformation.getLocalInputFile().getAbsolutePath();
		this.remoteFileName = remoteFileInformation.getRemoteFileName_filnam();
		this.remotePathName = remoteFileInformation.getRemotePathName_pthnam();
		this.as400 = remoteFileInformation.getAs400();
		this.mdreqn = remoteFileInformation.getMdreqn();
		// Both timestamps start from the local file's last-modified time and stay equal until
		// setLastModified is called.
		this.creationTime = remoteFileInformation.getLocalInputFile().lastModified();
		this.lastModified = creationTime;
		this.newsrc = remoteFileInformation.isNewsrc();
		this.readonly = remoteFileInformation.isReadonly();
	}

	public IEditorPart getEditorPart() {
		return editorPart;
	}
	public void setEditorPart(IEditorPart editorPart) {
		this.editorPart = editorPart;
	}
	
	public IPartListener getEditorPartListener() {
		return editorPartListener;
	}

	public void setEditorPartListener(IPartListener editorPartListener) {
		this.editorPartListener = editorPartListener;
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
	public String getLocalInputFullFilePath() {
		return localInputFullFilePath;
	}
	public void setLocalInputFullFilePath(String localInputFullFilePath) {
		this.localInputFullFilePath = localInputFullFilePath;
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

	/**
	 * Overrides Model's session accessors with this class's own field, so the session value lives
	 * here.
	 */
	@Override
	public Integer getSessionId() {
		return sessionId;
	}

	@Override
	public void setSessionId(Integer sessionId) {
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

	/**
	 * Null unless setCleanupRequestCode was called.
	 */
	public String getCleanupRequestCode() {
		return cleanupRequestCode;
	}

	public void setCleanupRequestCode(String cleanupRequestCode) {
		this.cleanupRequestCode = cleanupRequestCode;
	}
	
	
}
