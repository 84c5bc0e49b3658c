/*
 * Builds the compare-RFP-with-branch dialog for a model: the model is wrapped in a
 * CompareRFPWithBranch work object, its list is loaded through ListDataController, and the loaded
 * list object decides whether a dialog is returned or an error message is shown.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdUtil;
import com.md.mdcms.dialogs.CompareRFPWithBranchDialog;
import com.md.mdcms.dialogs.MdMessageDialog;
import com.md.mdcms.model.CompareRFPWithBranch;
import com.md.mdcms.model.IModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;

public class DialogController implements MdConstants {
	private static Logger LOG = LogManager.getLogger(DialogController.class);

	public static Dialog handelCompareRFPWithBranchDialog(IModel inObject) {

		IModel workObject = new CompareRFPWithBranch();
		workObject.setModel(inObject);

		IModel listObject = ListDataController.loadBasicList(workObject, null, CompareRFPWithBranch.class, new NullProgressMonitor());

		// When the list object reports DONE, no dialog is returned; a message dialog is created
		// only if a non-empty error message came back.
		if (listObject.isFieldValue("DONE") ) {
			String errorMessage = listObject.getErrorMessage();
			if ( errorMessage != null && !errorMessage.equals("") ) {
				new MdMessageDialog (listObject.getHighestSeverity(), "Compare RFP with branch error",listObject.getErrorMessage());
			}
			return null;
		} else {
			// The dialog is only constructed here, not opened.
			return new CompareRFPWithBranchDialog(MdUtil.getShellWithLocation(), listObject);					
		}
	}
}
