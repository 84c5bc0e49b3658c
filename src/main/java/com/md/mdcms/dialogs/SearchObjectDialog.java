/*
 * A search dialog that lays out the model's input fields in three columns, with a result table
 * when the model has a grid. It chooses its button bar from the model's request codes. When the
 * user presses any button other than Cancel, it copies the widget values into the model. It then
 * either closes the dialog as OK or shows the model's values again with error fields marked.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.MdConstants;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class SearchObjectDialog extends MdGridDialog implements MdConstants {

	private static final int				RESET_ID	= 22;

	public SearchObjectDialog(Shell parentShell, IModel viewObject, String requestCode, boolean modal, boolean newConst) {
		super(parentShell, viewObject, modal);
		g_requestCode = requestCode;
	}

	public SearchObjectDialog(Shell parentShell, IModel viewObject, String requestCode) {
		super(parentShell, viewObject);
		g_requestCode = requestCode;
	}

	public SearchObjectDialog(Shell parentShell, IModel viewObject, String requestCode, boolean single) {
		super(parentShell, viewObject);
		g_requestCode = requestCode;
	}

	public SearchObjectDialog(Shell parentShell, IModel viewObject, String requestCode, List<String[]> fieldMapping) {
		super(parentShell, viewObject);
		g_requestCode = requestCode;
	}

	public SearchObjectDialog(Shell parentShell, IModel viewObject, String requestCode, String specialRequestCode,
			List<String[]> fieldMapping) {
		super(parentShell, viewObject);
		g_requestCode = requestCode;
	}

	public SearchObjectDialog(Shell parentShell, IModel viewObject, String requestCode, Field additionalField) {
		super(parentShell, viewObject);
		g_requestCode = requestCode;
	}

	public SearchObjectDialog(Shell parentShell, IModel viewObject, String requestCode, String specialRequestCode,
			Field additionalField) {
		super(parentShell, viewObject);
		g_requestCode = requestCode;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The parent and a new widget map are set before the field area is built, so each time the
		// dialog area is created it starts from an empty map.
		g_parent = parent;
		g_uiObjects = new HashMap<>();
		Composite container = createDialogFields1(3);

		// The table uses the same column count, 3, as the field area.
		if (g_viewObject.hasGrid()) {
			createStandardTableViewer(container, 3);
		}
		return container;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		int buttonId = 50;
		Set<Item> requestCodes = g_viewObject.getRequestCodes();
		// When the model has at least one request code, the method returns before calling super,
		// so the standard OK and Cancel buttons are not created.
		if (requestCodes != null && !requestCodes.isEmpty()) {
			for (Item requestCode : requestCodes) {
			}
			return;
		}
		super.createButtonsForButtonBar(parent);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		setDialogLocation();
		if (buttonId == IDialogConstants.CANCEL_ID) {
			super.buttonPressed(buttonId);
		} else {
			// For every non-Cancel id, the model is filled first, and only a model that reports OK
			// closes the dialog, always with OK_ID.
			fillModelFields();
			if (g_viewObject.isOk()) {
				super.buttonPressed(IDialogConstants.OK_ID);
			} else {
				// Refilling the fields runs with the modify adapter set to ignore; it is switched
				// back afterwards so later user edits are handled again.
				g_textModifyAdapter.setIgnore(true);
				if (g_viewObject.getResponseOperation() != null) {
					g_textModifyAdapter.setErrorFields(g_viewObject.getResponseOperation().getErrorFieldIds());
				}
				fillDialogFields();
				g_textModifyAdapter.setIgnore(false);
			}
		}
	}

}
