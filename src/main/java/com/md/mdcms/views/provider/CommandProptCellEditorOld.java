/*
 * Shows a calendar shell from a table cell and blocks until the shell is closed, then returns the
 * picked date as text shaped by dateFormat. openDialogBox runs its own event loop. This lets the
 * OK listener store the formatted date in dateToReturn, call doSetValue and close the shell before
 * the method resumes and marks the IMdEditorOld dirty.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.editors.IMdEditorOld;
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

public class CommandProptCellEditorOld extends DialogCellEditor {
	private IMdEditorOld editor;
	private String dateFormat;
	private String dateToReturn;
	private DecimalFormat df2 = new DecimalFormat("00");
	private DecimalFormat df4 = new DecimalFormat("0000");

	public CommandProptCellEditorOld(Table table, String dateFormat, IMdEditorOld editor) {
		super(table);
		this.editor = editor;
		this.dateFormat = dateFormat;
	}
	protected Object openDialogBox(Control cellEditorWindow) {

		final Shell dialog = new Shell(Display.getDefault().getActiveShell(), SWT.DIALOG_TRIM);
		dialog.setLayout(new GridLayout(3, false));
		final DateTime calendar = new DateTime(dialog, SWT.CALENDAR | SWT.BORDER);
		new Label(dialog, SWT.NONE);
		// Two empty labels fill the first row of the three-column grid, placing OK under the
		// calendar.
		new Label(dialog, SWT.NONE);
		Button ok = new Button(dialog, SWT.PUSH);
		ok.setText("OK");
		ok.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		ok.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// DD and MM become two-digit numbers, with DateTime's zero-based month raised by
				// one, and YYYY becomes a four-digit year. Month index 11 gives "12" and day 3
				// gives "03".
				dateToReturn = dateFormat.replace("DD", df2.format(calendar.getDay()));
				dateToReturn = dateToReturn.replace("MM", df2.format(calendar.getMonth() + 1));
				dateToReturn = dateToReturn.replace("YYYY", df4.format(calendar.getYear()));
				doSetValue(dateToReturn);
				dialog.close();
			}
		});
		dialog.setDefaultButton(ok);
		dialog.pack();
		// The call waits until the dialog is closed; the returned date is from this OK press, or
		// null if it was closed without one.
		dateToReturn = null;
		dialog.open();
		// Dispatching pending events here lets the OK press and the shell closing be handled.
		// sleep idles the thread when no events are queued, instead of spinning.
		while (!dialog.isDisposed()) {
			if (!dialog.getDisplay().readAndDispatch()) {
				dialog.getDisplay().sleep();
			}
		}
		// The editor must not be null, because it is dereferenced once a date is chosen.
		if (dateToReturn != null) {
			editor.setDirty(true);
		}
		return dateToReturn;
	}
}
