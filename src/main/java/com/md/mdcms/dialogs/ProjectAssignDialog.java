package com.md.mdcms.dialogs;

import com.md.mdcms.model.IModel;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows the list the server answers with GRID while objects are assigned to a project, for the user to confirm
 * (OK) or cancel; the opener sends it back. Same dialog as RFPAssignDialog, with its own title.
 */
public class ProjectAssignDialog extends RFPAssignDialog {

	private final int g_totalObjects;

	public ProjectAssignDialog(Shell parentShell, IModel listModel, int totalObjects) {
		super(parentShell, listModel, totalObjects);
		g_totalObjects = totalObjects;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Control area = super.createDialogArea(parent);
		// Set after the parent has built the area, so this title replaces any set there. For
		// example, 3 objects give "Assign objects to project (3 selected)".
		parent.getShell().setText("Assign objects to project (" + g_totalObjects + " selected)");
		return area;
	}
}
