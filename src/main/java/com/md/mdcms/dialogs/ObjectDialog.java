package com.md.mdcms.dialogs;

import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.CopyController;
import com.md.mdcms.controller.ObjectController;
import com.md.mdcms.controller.RenameController;
import com.md.mdcms.model.ITreeObject;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;

/**
 * Add, copy or rename of an object under change control or a project (ObjectController): the
 * fields as AddModelDialog shows them; OK posts the tree object with the request code and closes
 * when the server accepts. getControl tells the controller the server's answer (e.g. DONE or
 * RENAMEDONE), getModel the posted object.
 */
public class ObjectDialog extends AddModelDialog {

	public ObjectDialog(Shell parentShell, ITreeObject treeObject, String requestCode, ObjectController controller) {
		super(parentShell, treeObject, requestCode);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Cancel and any other button follow the base dialog.
		if (buttonId != IDialogConstants.OK_ID) {
			super.buttonPressed(buttonId);
			return;
		}
		setDialogLocation();
		// The user's input goes into the tree object before it is posted.
		fillModelFields();
		ITreeObject treeObject = getModel();
		// The request code is matched without regard to case. Any code other than RENAME or COPY
		// is posted as an add.
		if ("RENAME".equalsIgnoreCase(g_requestCode)) {
			RenameController.postRename(treeObject);
		} else if ("COPY".equalsIgnoreCase(g_requestCode)) {
			CopyController.postCopy(treeObject);
		} else {
			AddController.postAddNew(treeObject);
		}
		// On rejection the error is shown and the dialog stays open.
		if (treeObject.isOk()) {
			okPressed();
		} else {
			handleErrorText(true);
		}
	}

	/**
	 * @return the posted tree object (null after cancel)
	 */
	@Override
	public ITreeObject getModel() {
		return (ITreeObject) super.getModel();
	}

	public String getControl() {
		return getModel().getControlFieldValue();
	}
}
