/*
 * Gives a table cell a calendar shell, opened from the cell's dialog button, whose OK button
 * writes the picked day into the cell as text shaped by dateFormat. openDialogBox builds a new
 * shell on each call and returns at once. When OK is pressed later, its listener calls doSetValue,
 * marks the IMdEditor dirty and closes the shell.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.editors.IMdEditor;
import com.md.mdcms.editors.provider.DialogCellEditor;

import java.text.DecimalFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

public class CalendarCellEditor extends DialogCellEditor {
	private IMdEditor editor;
	private String dateFormat;
	private String dateToReturn;
	private DecimalFormat df2 = new DecimalFormat("00");
	private DecimalFormat df4 = new DecimalFormat("0000");

	public CalendarCellEditor(Table table, String dateFormat, IMdEditor editor) {
		super(table);
		this.editor = editor;
		this.dateFormat = dateFormat;
	}
	protected Object openDialogBox(Control cellEditorWindow) {

		final Shell dialog = new Shell(Display.getDefault().getActiveShell(), SWT.DIALOG_TRIM);
		dialog.setLayout(new GridLayout(3, false));
		final DateTime calendar = new DateTime(dialog, SWT.CALENDAR | SWT.BORDER);
		// The two empty labels fill the rest of the first row of the three-column grid, so OK
		// lands below the calendar.
		new Label(dialog, SWT.NONE);
		new Label(dialog, SWT.NONE);
		Button ok = new Button(dialog, SWT.PUSH);
		ok.setText("OK");
		ok.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		ok.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Each token in dateFormat becomes a zero-padded number. DD is the day, MM is
				// getMonth() plus one because DateTime counts months from 0, and YYYY is a
				// four-digit year. So getMonth() 0 gives "01" and year 987 gives "0987".
				dateToReturn = dateFormat.replace("DD", df2.format(calendar.getDay()));
				dateToReturn = dateToReturn.replace("MM", df2.format(calendar.getMonth() + 1));
				dateToReturn = dateToReturn.replace("YYYY", df4.format(calendar.getYear()));
				doSetValue(dateToReturn);
				editor.setDirty(true);
				dialog.close();
			}
		});
		dialog.setDefaultButton(ok);
		dialog.pack();
		// open() does not block, so null is returned below; the OK button sets the value and
		// marks the editor dirty.
		dateToReturn = null;
		dialog.open();
		return dateToReturn;
	}
}
