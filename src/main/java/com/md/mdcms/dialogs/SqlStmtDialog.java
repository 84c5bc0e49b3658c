/*
 * Displays the SQL statement lines from the view object's response in a read-only, wrapping text
 * box. A button copies the whole text to the system clipboard, and OK closes the dialog.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.MdConstants;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Grid;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.Row;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

public class SqlStmtDialog extends MdDialog implements MdConstants {

	private Text text;
	/**
	 * Created on the default display in the constructor and used only by the copy button.
	 */
	private final Clipboard clipboard;


	/**
	 * Create the dialog.
	 *
	 * @wbp.parser.constructor
	 */
	public SqlStmtDialog(IModel modelObject) {
		super(Display.getDefault().getActiveShell(), modelObject,false, true);
		clipboard = new Clipboard(Display.getDefault());
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		Point defaultSize = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		return new Point(defaultSize.x, defaultSize.y);
	}

	/**
	 * Create contents of the dialog.
	 *
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);

		g_parent = parent;

		GridLayout layout = new GridLayout(2, false);
		layout.marginRight = 5;
		layout.marginLeft = 5;
		container.setLayout(layout);

		parent.getShell().setText("Sql Stmt Dialog");

		text = new Text(container, SWT.BORDER | SWT.WRAP | SWT.MULTI | SWT.V_SCROLL);
		text.setLayoutData(new GridData(GridData.FILL_BOTH));
		text.setEditable(false);

		fillText();

		return parent;
	}

	/**
	 * Joins the MDLINE item of each row of the first grid in the SCREEN container, one per line,
	 * and always appends one final newline, so with no response the text is just that newline.
	 * Whenever a response is present, its SCREEN container must exist and hold at least one grid.
	 */
	private void fillText() {
		Operation responseOperation = g_viewObject.getResponseOperation();
		StringBuffer sb = new StringBuffer();
		if (responseOperation != null) {
			Container screenContainer = responseOperation.getContainer("SCREEN");
			Grid grid = screenContainer.getGrids().get(0);
			List<Row> rowList = grid.getRows().getRows();
			for (Row row : rowList) {
				sb.append(row.getItemValue("MDLINE"));
				sb.append("\n");
			}
		}
		sb.append("\n");
		text.setText(sb.toString());
	}

	/**
	 * Create contents of the button bar.
	 *
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Id 15 is a custom button id that buttonPressed handles itself instead of passing it to
		// the base class.
		createButton(parent, 15, "Copy text to clipboard", false);
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		setDialogLocation();
		// Copying leaves the dialog open; every other id, OK included, goes to the base class.
		if (buttonId == 15) {
			String textData = text.getText();
			TextTransfer textTransfer = TextTransfer.getInstance();
			clipboard.setContents(new Object[] { textData }, new Transfer[] { textTransfer });
		} else {
			super.buttonPressed(buttonId);
		}
	}
}
