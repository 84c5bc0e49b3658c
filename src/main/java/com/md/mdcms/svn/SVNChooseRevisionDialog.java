/*
 * Asks the user for an SVN revision number to commit to. createDialogArea builds a label and a
 * text field of at most 10 characters. buttonPressed parses that text when OK is pressed, and
 * getRevisionNumber is read once the dialog has closed.
 */
package com.md.mdcms.svn;

import com.md.mdcms.MdConstants;
import com.md.mdcms.dialogs.MdDialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog to choose a revision number
 */

public class SVNChooseRevisionDialog extends MdDialog implements MdConstants {

	/**
	 * Sentinel for no usable revision. It stays -1 when the dialog is cancelled or the text does
	 * not parse.
	 */
	private long revisionNumber = -1;
	private Text revisionText = null;

	public SVNChooseRevisionDialog() {
		super(Display.getDefault().getActiveShell());
		// Only border and title trim are requested.
		this.setShellStyle(SWT.BORDER | SWT.TITLE);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The parent is kept in the inherited g_parent field. The widgets go straight into it with
		// a two-column grid, so the label and the text field share one row.
		g_parent = parent;
		parent.getShell().setText("Enter the revision to commit files to");
		
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.verticalSpacing = 1;
		layout.marginWidth = 2;
		layout.marginHeight = 2;
		parent.setLayout(layout);
		GridData layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.horizontalAlignment = SWT.FILL;
		
		Label revisionLabel = new Label(parent, SWT.NONE);
		revisionLabel.setText("Commit to revision number ...");
		revisionLabel.setLayoutData(layoutData);
		
		this.revisionText = new Text(parent, SWT.NONE);
		// Ten characters is at most "9999999999", which fits in a long, so parsing cannot
		// overflow. A leading minus, as in "-12345678", also parses.
		this.revisionText.setTextLimit(10);
		this.revisionText.addKeyListener(new KeyListener() {
			public void keyReleased(KeyEvent event) {
			}

			public void keyPressed(KeyEvent event) {
			}
		});
		this.revisionText.setLayoutData(layoutData);
		
		return parent;
	}

	@Override
	protected void buttonPressed(final int buttonID) {
		// Only OK parses the text: "1234" gives 1234, while "" or "12a" leaves the current value
		// unchanged.
		if (buttonID == IDialogConstants.OK_ID) {
			try {
				revisionNumber = Long.parseLong(this.revisionText.getText());
			} catch (Exception e) { // do nothing - revisionNumber is initialized to -1 anyway
			}
		}
		// The superclass runs after the parse, so the number is already set when the dialog
		// closes.
		super.buttonPressed(buttonID);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
	}

	public long getRevisionNumber() {
		return revisionNumber;
	}
}
