/*
 * Model contract for a sortable file or folder entry, with field access and completion from a
 * repository path and ignore controller.
 */
package com.md.mdcms.model;

import com.md.mdcms.controller.IgnoreEntryController;

public interface IFileInformation extends ITreeObject, Comparable<IFileInformation> {
	public boolean isFieldValue(String fieldName);
	public void putField(Field field);
	public boolean isFolder();
	public boolean hasActionDelete();
	public String getFieldValue(String fieldName);
	public void completeWith(String repositoryPath, IgnoreEntryController ignoreController);
}
