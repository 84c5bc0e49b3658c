/*
 * Contract for object view editors: refresh the view, switch editability from a save flag, expose
 * the model, an error text and a button, and take a name and content through redoFunction.
 */
package com.md.mdcms.editors;

import com.md.mdcms.model.IModel;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;

/**
 * Interface class for md object view editors
 */
public interface IMdEditorBase {
	
	public void refresh();
	public void enableEditorView(boolean canSave);
	public IModel getViewObject();
	public void redoFunction(String name, String content);
	public Text getErrorText();
  public Button getButton1();
}
