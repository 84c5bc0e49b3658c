/*
 * Asks for a new log file directory when the current one cannot be used, showing the caller's
 * error message above a text field and a browse button. A directory picked through the browser is
 * written to the static MdPlugin.LOG_FILE_LOCATION at once, before OK is pressed. Text typed by
 * hand only takes effect when OK is pressed with a non-empty field. The dialog is
 * application-modal and parented to the display's active shell.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.Font;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.views.factory.LabelFactory;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Shows dialog to set a new logfile location.
 * 
 */
public class SetLogfileDialog extends MdDialog implements MdConstants {

	protected Composite g_parent;
	private String g_errorMessage;
	private Label g_errorLabel;
	private Text g_text;

	public SetLogfileDialog(String errorMessage) {
		super(Display.getDefault().getActiveShell());
		setShellStyle(SWT.APPLICATION_MODAL | SWT.BORDER | SWT.MIN | SWT.TITLE | SWT.RESIZE);
		this.g_errorMessage = errorMessage;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		this.g_parent = parent;
		parent.getShell().setText("Current logfile location is not valid. Please choose another location.");
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout layout = new GridLayout(2, false);
		layout.marginRight = 2;
		layout.marginLeft = 2;
		container.setLayout(layout);

		GridData gd = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 1, 1);
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;

		container.setLayoutData(gd);

		this.g_errorLabel = LabelFactory.createErrorLabel(container, 2);
		if (this.g_errorMessage != null) {
			this.g_errorLabel.setText(this.g_errorMessage);
		}
		// The error row is shown even when no message was given, which leaves a blank banner.
		this.g_errorLabel.setVisible(true);

		// This layout data is shared by the label and the text field. Its span of 2 puts each of
		// them on a full row of its own.
		GridData data3 = new GridData(SWT.FILL, SWT.FILL, true, false);
		data3.horizontalSpan = 2;
		data3.minimumHeight = 35;
		Label label = new Label(container, SWT.FILL);
		label.setText("Logfile location: ");
		label.setLayoutData(data3);
		label.setFont(Font.getFontRegistry().get(Font.LABEL_10));

		final Text text = new Text(container, SWT.FILL);
		this.g_text = text;
		text.setText("");
		text.setLayoutData(data3);

		Button button = new Button(container, SWT.PUSH);
		button.setText("Browse for location");
		button.setEnabled(true);
		button.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {
			}

			@Override
			public void mouseDown(MouseEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(g_parent.getShell());
				String location = dialog.open();
				// open() returns null when the user cancels
				if (location != null) {
					text.setText(location);
					// The location is committed here and not only on OK, so pressing Cancel after
					// browsing keeps the picked directory.
					MdPlugin.LOG_FILE_LOCATION = text.getText();
				}
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}
		});

		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		setDialogLocation();
		if (buttonId == IDialogConstants.OK_ID && this.g_text != null && !this.g_text.isDisposed()
				&& this.g_text.getText().length() > 0) {
			MdPlugin.LOG_FILE_LOCATION = this.g_text.getText();
		}
		// Every button, including OK, then gets the standard dialog handling.
		super.buttonPressed(buttonId);
	}
}
