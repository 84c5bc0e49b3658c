/*
 * Deletes the temporary local file behind a read-only editor when that editor closes. The setters
 * must supply the FileThreadObject, the editor id and the title first, and a closing part matches
 * only when both its site id and its title equal those values.
 */
package com.md.mdcms.views.listener;

import com.md.mdcms.MdLog;
import com.md.mdcms.model.FileThreadObject;

import java.io.File;

import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;

public class MdReadOnlyPartListener implements IPartListener {
	private FileThreadObject fileThreadObject;
	private String title;
	private String editorId;

	public void partActivated(IWorkbenchPart part) {
	}

	public void partBroughtToTop(IWorkbenchPart part) {
	}

	public void partClosed(IWorkbenchPart part) {
		if (fileThreadObject != null) {
			if (part.getSite().getId().equals(editorId) && part.getTitle().equals(title)) {
				// Uses the local input path, not the local file path used by the editable-editor
				// listener.
				File file = new File(fileThreadObject.getLocalInputFullFilePath()); 
				// If the file is already gone, nothing is cleared, so a later matching close
				// checks again.
				if (file.exists()) {				
					boolean fileDeleted = file.delete();
					if (fileDeleted) {
						MdLog.logInfo("File : " + file.getAbsolutePath() + " deleted!");						
					}					
					// Cleared even when the delete fails; the title is kept.
					fileThreadObject = null;
					editorId = null;
				}
			}
		}	
	}

	public void partDeactivated(IWorkbenchPart part) {
	}

	public void partOpened(IWorkbenchPart part) {
	}

	public FileThreadObject getFileThreadObject() {
		return fileThreadObject;
	}

	public void setFileThreadObject(FileThreadObject fileThreadObject) {
		this.fileThreadObject = fileThreadObject;
	}

	public String getEditorId() {
		return editorId;
	}

	public void setEditorId(String editorId) {
		this.editorId = editorId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
