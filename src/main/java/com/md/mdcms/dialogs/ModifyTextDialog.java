package com.md.mdcms.dialogs;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog to change an entry of the ignore list: the entry dialog of AddTextDialog, filled with
 * the entry; the changed text is read afterwards through getIgnoreText.
 */
public class ModifyTextDialog extends AddTextDialog {

	private final String g_textToModify;

	public ModifyTextDialog(Shell parentShell, String textToModify) {
		super(parentShell);
		g_textToModify = textToModify;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Control area = super.createDialogArea(parent);
		parent.getShell().setText("Modify entry of ignore list");
		// g_text exists only once the parent has built its area, so the entry and title are set
		// after that call.
		g_text.setText(g_textToModify);
		return area;
	}
}
