package com.md.mdcms.dialogs;

import com.md.mdcms.model.IModel;

import org.eclipse.swt.widgets.Shell;

/**
 * The workflow settings of a repository (MdWorkflow, C.WFLW.DET), sent with the request code the
 * user picks, e.g. to save them; getDialogReturnCode tells which button ended the dialog.
 */
public class MdWorkflowDialog extends ModelDialog {

	public MdWorkflowDialog(Shell parentShell, IModel workflow) {
		// The title is fixed and both flags are passed to ModelDialog as true.
		super(parentShell, workflow, "MDCMS Workflow", true, true);
	}
}
