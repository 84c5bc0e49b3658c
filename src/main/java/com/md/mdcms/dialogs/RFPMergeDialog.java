package com.md.mdcms.dialogs;

import com.md.mdcms.model.IModel;

import java.util.Arrays;
import java.util.HashMap;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Merge of RFPs: shows the merge list the server returned (header fields and one row per RFP,
 * whose selection and fields can be edited). On OK the input is written into the list model,
 * which the opener sends back through RFPMergeController until the merge is DONE.
 */
public class RFPMergeDialog extends MdGridDialog {

	public RFPMergeDialog(Shell parentShell, IModel listModel, int totalRFPs) {
		super(parentShell, listModel);
		// For example, 2 RFPs give "Merge RFPs (2 selected)".
		g_title = "Merge RFPs (" + totalRFPs + " selected)";
		g_allSelectFieldList = Arrays.asList(new String[] { "SELROWALL" });
		g_selectFieldList = Arrays.asList(new String[] { "SELROW" });
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		g_parent = parent;
		g_uiObjects = new HashMap<String, Object>();
		g_container = createDialogFields1(4);
		// The table is always built here, with or without a grid.
		createStandardTableViewer(g_container, 4);
		return parent;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		setDialogLocation();
		if (buttonId == IDialogConstants.OK_ID) {
			// Only OK writes the input into the list model. Cancel leaves the model as the server
			// sent it.
			fillModelFields();
		}
		super.buttonPressed(buttonId);
	}
}
