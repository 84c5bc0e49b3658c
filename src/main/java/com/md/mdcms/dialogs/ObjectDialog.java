package com.md.mdcms.dialogs;

import com.md.mdcms.controller.ObjectController;
import com.md.mdcms.model.ITreeObject;

import org.eclipse.swt.widgets.Shell;

/**
 * Add, copy or rename of an object under change control (ObjectController): the add/copy/rename
 * dialog of AddModelDialog, which posts the tree object; getControl tells the controller the
 * server's answer (e.g. DONE or RENAMEDONE), getModel the posted object.
 */
public class ObjectDialog extends AddModelDialog {

	public ObjectDialog(Shell parentShell, ITreeObject treeObject, String requestCode, ObjectController controller) {
		super(parentShell, treeObject, requestCode);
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
