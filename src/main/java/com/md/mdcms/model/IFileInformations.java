package com.md.mdcms.model;

import com.md.mdcms.MdConstants;

/**
 * Totals (file count and size) of the files collected for a commit, for the progress monitor.
 */
public interface IFileInformations extends MdConstants {

	/**
	 * Counts the files under the root file (a File; other objects are ignored).
	 */
	public void addRootFile(Object rootFile);

	/**
	 * Counts one file whose size is the model's FILSIZE field.
	 */
	public void add(IModel model);

	public void add(int fileCountToAdd);
}
