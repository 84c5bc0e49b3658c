package com.md.mdcms.dialogs;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;

/**
 * Lets the user pick a local file and puts its path into the related field.
 */
class ComparisonDialogClosure2 implements MouseListener {

	private final ComparisonDialog dialog;

	ComparisonDialogClosure2(ComparisonDialog dialog) {
		this.dialog = dialog;
	}

	public void mouseUp(MouseEvent event) {
	}

	/**
	 * Works on mouse down so one click opens the file chooser.
	 */
	public void mouseDown(MouseEvent event){
		FileDialog fileDialog = new FileDialog(dialog.g_parent.getShell());
		String importFile = fileDialog.open();
		// Nothing selected
		if (importFile == null) {
			// Cancelled chooser leaves the field and model unchanged.
			return;
		}
	    Button btn = (Button) event.getSource();
	    String fieldName = (String) btn.getData("fieldName");
	    // The text property is the "text value"
	    (( Text ) (dialog.g_uiObjects.get(fieldName))).setText(importFile);
		dialog.g_viewObject.setFieldValue(fieldName, importFile);
	}

	public void mouseDoubleClick(MouseEvent event) {
	}

}
