/*
 * Dialog with one editable text field for an ignore-list entry. A Reset button id clears the
 * field, and Cancel closes the dialog. Any other button stores the field's text, which
 * getIgnoreText then returns.
 */
package com.md.mdcms.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AddTextDialog extends MdDialog
{
	/**
	 * Button id handled in buttonPressed, which clears the text field.
	 */
	private final static int RESET_ID = 22;

	private String g_ignoreText;
	private Composite g_composite;
	protected Text g_text;
	
	public AddTextDialog(Shell parentShell)
	{
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		GridData layoutData;

		g_text = new Text(parent, 5);
		g_text.setEditable(true);
		// Entries are limited to 80 characters.
		g_text.setTextLimit(80);
		layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.horizontalAlignment = GridData.FILL;

		// This second GridData replaces the first one; only its settings reach the text field.
		layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = true;
		layoutData.horizontalAlignment = GridData.FILL;
		layoutData.verticalAlignment = GridData.FILL;
		layoutData.horizontalIndent = 5;
		layoutData.verticalIndent = 5;
		layoutData.horizontalAlignment = SWT.BEGINNING;
		layoutData.widthHint = 190;
		
		g_text.setLayoutData(layoutData);

		parent.getShell().setText("Add entry to ignore list");
		
		return parent;
	}

	protected void createButtonsForButtonBar(Composite parent)
	{
		super.createButtonsForButtonBar(parent);
	}

	@Override
	protected void buttonPressed(int buttonId)
	{
		setDialogLocation();
		if (buttonId == RESET_ID)
		{
			g_text.setText("");
		}
		else if (buttonId == IDialogConstants.CANCEL_ID)
		{
			close();
		}
		else
		{
			// The text is copied before the base class closes the dialog and disposes the widget.
			g_ignoreText = g_text.getText();
		}
		super.buttonPressed(buttonId);

	}

	public String getIgnoreText()
	{
		// Stays null until a button other than Reset or Cancel is pressed.
		return g_ignoreText;
	}
}
