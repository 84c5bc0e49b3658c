package com.md.mdcms.dialogs;

import com.md.mdcms.model.IModel;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows the list the server answers with GRID while objects are removed from an RFP, for the user to confirm
 * (OK) or cancel; the opener sends it back. Same dialog as RFPAssignDialog, with its own title.
 */
public class RFPRemoveDialog extends RFPAssignDialog {

	private final int g_totalObjects;

	public RFPRemoveDialog(Shell parentShell, IModel listModel, int totalObjects) {
		super(parentShell, listModel, totalObjects);
		g_totalObjects = totalObjects;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Control area = super.createDialogArea(parent);
		// Set after the parent has built the area, so this title replaces any set there. For
		// example, 4 objects give "Remove objects from RFP (4 selected)".
		parent.getShell().setText("Remove objects from RFP (" + g_totalObjects + " selected)");
		return area;
	}
}
