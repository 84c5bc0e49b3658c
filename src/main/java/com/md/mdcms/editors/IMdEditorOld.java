/*
 * A broader editor contract with the same three two-name field constants as IMdEditor. Besides
 * focus, shell, model and dirty flag, it covers refreshing the editor and its list, a table
 * viewer, an error text and label, a save switch, the selected column name, and a key and value
 * hook for repository handling.
 */
package com.md.mdcms.editors;

import com.md.mdcms.model.IModel;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Interface for Md plugin editors
 */
public interface IMdEditorOld {
	public final static String PROJECT_FIELD_NAMES = "MDNPROJ,MDPROJ";
	public final static String TASK_FIELD_NAMES = "MDNTASK,MDTASK";
	public final static String SUBTASK_FIELD_NAMES = "MDNSTSK,MDSTSK";
	
	public void refresh();
	public void setDirtyIfSo();
	public void setFocus();

	public Shell getShell();

	public IModel getViewObject();
	
	public void setDirty(boolean dirty);
	/**
	 * Overload that takes a field name and its content, next to the plain boolean form above.
	 */
	public void setDirty(String name, String content);

  public Text getErrorText();
  
  public void setCanSave(boolean canSave);
  
  public void setSelectedColumnName(String selectedColumnName);
  
  public void updateErrorLabel();
  
  public void refreshList();

  public TableViewer getTableViewer();
  
  public void doSpecialRepositoryHandling(final String key, final String value);

}
