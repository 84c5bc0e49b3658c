/*
 * Contract for the plugin's editors: focus, shell, the model being shown, and a dirty flag that is
 * set directly or through checkIfDirty. Each constant holds two comma-separated field names.
 */
package com.md.mdcms.editors;

import com.md.mdcms.model.IModel;

import org.eclipse.swt.widgets.Shell;

/**
 * Interface for Md plugin editors
 */
public interface IMdEditor {
	public final static String PROJECT_FIELD_NAMES = "MDNPROJ,MDPROJ";
	public final static String TASK_FIELD_NAMES = "MDNTASK,MDTASK";
	public final static String SUBTASK_FIELD_NAMES = "MDNSTSK,MDSTSK";
	
	public void setFocus();

	public Shell getShell();

	public IModel getViewObject();
	
	public void setDirty(boolean dirty);

	public void checkIfDirty();

}
