package com.md.mdcms.editors;

import com.md.mdcms.model.IModel;
import com.md.mdcms.views.factory.TextFactory;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;

/**
 * Properties editor on MdEditorOld, the default editor for objects outside the "new editor" list:
 * the title line, the error line and the property table of the object's fields, edited in place
 * and saved through MdEditorOld.
 */
public class PropertiesEditorOld extends MdEditorOld {

	/**
	 * The ID of the editor.
	 */
	public static final String ID = "com.md.mdcms.editor.PropertiesEditorOld";

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// Only model inputs are accepted. Anything else stops the editor from opening.
		if (!(input instanceof IModel)) {
			throw new PartInitException("Invalid Input");
		}
		super.init(site, input);
	}

	@Override
	public void createPartControl(Composite parent) {
		g_parent = parent;
		parent.setLayout(new GridLayout(1, false));
		unwrapEditorInput();
		createEditorTitleComposite(parent);
		// The error line must exist before updateErrorLabel fills it.
		g_errorText = TextFactory.createErrorText(parent, 1);
		createStandardEditorTableViewer(parent, false);
		// Fills the error line once all controls exist.
		updateErrorLabel();
	}
}
