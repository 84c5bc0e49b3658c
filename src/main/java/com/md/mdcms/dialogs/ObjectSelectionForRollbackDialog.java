/*
 * Confirm first copies the input into the model. It then stores the server's response on the model
 * and attaches its error, and only then tests isOk. On failure the table is refreshed and the
 * error text shown, and the dialog stays open. Every other button is turned into a cancel.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.MdLog;
import com.md.mdcms.controller.ObjectSelectionForRollbackController;
import com.md.mdcms.dialogs.provider.MdObjectSelectionForRollbackViewLabelProvider;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ObjectSelectionForRollback;

import java.util.HashMap;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Rollback of an RFP: lists its objects for selection; Confirm sends the selected ones through
 * ObjectSelectionForRollbackController (C.RRB.UPD). When the server accepts, its messages are
 * shown and the dialog closes, otherwise the error is shown in the dialog.
 */
public class ObjectSelectionForRollbackDialog extends MdGridDialog {

	public ObjectSelectionForRollbackDialog(Shell parentShell, IModel listObject) {
		super(parentShell, listObject, true);
		g_allSelectFieldList = ObjectSelectionForRollback.allSelectFieldList;
		g_selectFieldList = ObjectSelectionForRollback.selectFieldList;
		// Rows keep the order in which the server sent them.
		g_doNotSortWithFirstColumn = true;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		g_parent = parent;
		Composite container = (Composite) super.createDialogArea(parent);
		parent.getShell().setText("Select Objects for Rollback");
		createStandardTableLabel(container, 1);
		g_tableLabel.setText(g_viewObject.createTitel());
		g_uiObjects = new HashMap<String, Object>();
		createDialogFieldsBrandNew(container, 4, true);
		// The rollback label provider and its select field list are set up before the table viewer
		// is created.
		g_tableLabelProvider = new MdObjectSelectionForRollbackViewLabelProvider(g_sessionId);
		g_tableLabelProvider.setAllSelectFieldList(ObjectSelectionForRollback.allSelectFieldList);
		createStandardTableViewer(container, 1);
		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The label of the confirm button comes from the model's CONFIRM request code. Neither
		// button is the default.
		createButton(parent, IDialogConstants.OK_ID, g_viewObject.getRequestCodeLabel("CONFIRM"), false);
		createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, false);
		checkSelections();
	}

	@Override
	protected void buttonPressed(int buttonId) {
		setDialogLocation();
		if (buttonId != IDialogConstants.OK_ID) {
			// CLOSE_ID, like any other id, is passed on as CANCEL_ID so the base class treats it
			// as a cancel.
			super.buttonPressed(IDialogConstants.CANCEL_ID);
			return;
		}
		fillModelFields();
		try {
			g_viewObject.setResponseOperation(ObjectSelectionForRollbackController.process(g_viewObject));
			g_viewObject.attachError();
			if (g_viewObject.isOk()) {
				g_viewObject.showMessages();
				okPressed();
			} else {
				// Refreshing with labels updated lets the rows show what the server changed before
				// the error is displayed.
				g_tableViewer.refresh(true);
				handleErrorText(true);
			}
		} catch (UserException e) {
			// A UserException is only logged. The dialog stays open and shows no error text.
			MdLog.logError(e);
		}
	}
}
