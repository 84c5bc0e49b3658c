package com.md.mdcms.editors;

import com.md.mdcms.model.IModel;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;

/**
 * Same as PropertiesEditor but built on MdEditor2; inputs that are not IModel are rejected in init
 * before the base class sees them.
 */
public class PropertiesEditor2 extends MdEditor2 {

	/**
	 * The ID of the editor.
	 */
	public static final String ID = "com.md.mdcms.editor.PropertiesEditor2";

	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.EditorPart#init(org.eclipse.ui.IEditorSite, org.eclipse.ui.IEditorInput)
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		if (!(input instanceof IModel)) {
			throw new PartInitException("Invalid Input");
		}
		super.init(site, input);
	}

	/**
	 * Create contents of the editor part
	 * @param parent
	 */
	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		this.createPartControlEnd();
	}


}
