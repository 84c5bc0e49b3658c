/*
 * Asks the user to pick a new status for the view object from radio buttons, one per model in its
 * list. Each button is labeled through the OLDSTS lookup list and tagged with its status code.
 * Confirm stays disabled until a radio button is selected. Pressing it writes the chosen code into
 * NEWSTS and calls StatusChangeController.updateStatus; the dialog closes on success and otherwise
 * stays open with the error in the banner.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.Resource;
import com.md.mdcms.controller.StatusChangeController;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.views.factory.LabelFactory;
import com.md.mdcms.views.model.SelectItemData;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class StatusChangeDialog extends MdGridDialog implements MdConstants {

	protected static Logger LOG = LogManager.getLogger(StatusChangeDialog.class);
	private Button confirmButton = null;
	private List<Button> radioButtons = null;
	/**
	 * Status code of the selected radio button, recorded by checkRadioButtons and sent as NEWSTS
	 * on confirm.
	 */
	private String checkedCode = null;

	/**
	 * Create the dialog.
	 * 
	 * @param parentShell
	 */
	public StatusChangeDialog(Shell parentShell, IModel viewObject) {
		super(parentShell, viewObject, false, false);
	}

	/**
	 * Create contents of the dialog.
	 * 
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		g_parent = parent;

		parent.getShell().setText(Resource.getDialogResourceString("STATUS_CHANGE_DIALOG"));

		g_parent.setLayout(MdUtil.createDefaultParentViewLayout(1));

		GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, true);
		g_parent.setLayoutData(gd);

		// **** Create material dialog
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(MdUtil.createDefaultParentViewLayout(12));
		container.setLayoutData(gd);
		createDialogFieldsBrandNew(container, 2, true);

		// **** Create radio buttons
		Composite radioContainer = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginRight = 2;
		layout.marginLeft = 2;
		radioContainer.setLayout(layout);

		gd = new GridData(SWT.FILL, SWT.BEGINNING, true, true, 1, 1);
		radioContainer.setLayoutData(gd);

		// The value of the NEWSTS header item is the caption above the radio buttons.
		Item headerItem = g_viewObject.getHeaders().get("NEWSTS");
		LabelFactory.createDetailLabel(radioContainer, headerItem.getValue());

		radioButtons = new ArrayList<Button>();
		List<IModel> list = g_viewObject.getList();
		int yy = 5;
		// Lookup list that turns each status code into the label shown on its button.
		SelectItemData sid = MdStore.getDdl(g_viewObject.getSessionId(), "OLDSTS", true);

		for (IModel statusModel : list) {
			Button btn = new Button(radioContainer, SWT.RADIO);
			btn.setSelection(false);
			Field field = statusModel.getFieldsField("NEWSTS");
			String statusCode = field.getValue();
			btn.setText(sid.getDdlValue(statusCode));
			btn.setData("CODE", statusCode);

			btn.setBounds(10, yy, 200, 30);
			// Each mouse-up on a button reruns checkRadioButtons, which updates Confirm and the
			// recorded code.
			btn.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseUp(MouseEvent event) {
					checkRadioButtons();
				}
			});
			yy += 25;
			radioButtons.add(btn);
		}
		radioContainer.pack();
		container.pack();
		g_parent.pack();
		checkRadioButtons();
		return container;
	}

	/**
	 * Enables Confirm and records the code of the first selected radio button. With none selected,
	 * Confirm stays disabled and checkedCode keeps its previous value. Does nothing while
	 * confirmButton is null, which holds until createButtonsForButtonBar has run.
	 */
	private void checkRadioButtons() {
		if (confirmButton != null) {
			confirmButton.setEnabled(false);
			for (Button btn : radioButtons) {
				if (btn.getSelection()) {
					confirmButton.setEnabled(true);
					checkedCode = (String) btn.getData("CODE");
					break;
				}
			}
		}
	}

	/**
	 * Create contents of the button bar.
	 * 
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Confirm is the default button and starts disabled until a radio button is selected.
		confirmButton = createButton(parent, IDialogConstants.OK_ID, g_viewObject.getRequestCodeLabel("CONFIRM"), true);
		confirmButton.setEnabled(false);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		setDialogLocation();
		// Any earlier error is hidden before each press is handled.
		g_errorText.setVisible(false);
		if (buttonId == IDialogConstants.CANCEL_ID) {
			super.buttonPressed(buttonId);
		} else {
			// The chosen code overwrites NEWSTS on the view object before the controller call, and
			// isOk afterwards decides whether the dialog closes.
			g_viewObject.putField(new Field("NEWSTS", checkedCode));
			StatusChangeController.updateStatus(g_viewObject);

			if (g_viewObject.isOk()) {
				super.buttonPressed(buttonId);
			} else {
				String errorMessage = g_viewObject.getErrorMessage();
				Color errorColor = g_viewObject.getErrorColor();
				// When the controller gives no message, the plain text "ERROR" is shown so the
				// banner is never empty.
				if (errorMessage == null || errorMessage.equals("")) {
					errorMessage = "ERROR";
				} else {
					errorColor = g_viewObject.getErrorColor();
				}
				g_errorText.setText(errorMessage);
				g_errorText.setBackground(errorColor);
				g_errorText.setVisible(true);
			}
		}
	}
}
