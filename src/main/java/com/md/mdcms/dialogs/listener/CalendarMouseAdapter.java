/*
 * Opens a small calendar popup at the mouse pointer when the attached control is pressed, and
 * writes the picked date into the given text field using a pattern of DD, MM and YYYY tokens. The
 * popup is held in one field, so a second press focuses the open popup instead of building
 * another. A double click on a day or the OK button fills the text, closes the popup and clears
 * that field so the next press builds a fresh one.
 */
package com.md.mdcms.dialogs.listener;

import java.text.DecimalFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CalendarMouseAdapter extends MouseAdapter {
	
	private Text text;
	private String dateFormat;
	private DecimalFormat df2 = new DecimalFormat("00");
	private DecimalFormat df4 = new DecimalFormat("0000");
	/**
	 * Null or disposed means no popup is open; both close paths set this back to null.
	 */
	private Shell dialog = null;

	public CalendarMouseAdapter(final Text pText, final String pDateFormat) {
		text 		= pText;
		dateFormat 	= pDateFormat;
	}
	
	@Override
	public void mouseDown(final MouseEvent pEvent) {
		// make sure only one instance of a dialog can be opened
		if (dialog == null || dialog.isDisposed()) {
			dialog = new Shell(Display.getDefault().getActiveShell(), SWT.TITLE | SWT.CLOSE | SWT.BORDER);
			dialog.setLayout(new GridLayout(3, false));
			dialog.setLocation(pEvent.display.getCursorLocation());
			final DateTime calendar = new DateTime(dialog, SWT.CALENDAR | SWT.BORDER);
			// The grid has three columns, so these two empty labels fill the first row beside the
			// calendar and the OK button starts the second row.
			new Label(dialog, SWT.NONE);
			new Label(dialog, SWT.NONE);

			// if you double clicked on a date
			calendar.addMouseListener(new MouseAdapter() {
				public void mouseDoubleClick(final MouseEvent pEvent) {
					// Tokens are replaced in the order DD, MM, YYYY, each at every occurrence, and
					// tokens missing from the pattern are simply skipped. For day 5, zero-based
					// month 2 and year 987 the parts are 05, 03 and 0987.
					String dateToReturn = dateFormat.replace("DD",
							df2.format(calendar.getDay()));
					dateToReturn = dateToReturn.replace("MM",
							df2.format(calendar.getMonth() + 1));
					dateToReturn = dateToReturn.replace("YYYY",
							df4.format(calendar.getYear()));
					text.setText(dateToReturn);
					dialog.close();
					dialog = null;
				}
			});
			// if you clicked OK button
			Button ok = new Button(dialog, SWT.PUSH);
			ok.setText("OK");
			ok.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,	false));
			ok.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					String dateToReturn = dateFormat.replace("DD",
							df2.format(calendar.getDay()));
					dateToReturn = dateToReturn.replace("MM",
							df2.format(calendar.getMonth() + 1));
					dateToReturn = dateToReturn.replace("YYYY",
							df4.format(calendar.getYear()));
					text.setText(dateToReturn);
					dialog.close();
					dialog = null;
				}
			});
			// Making OK the default button lets the Enter key fill the text the same way a click
			// does.
			dialog.setDefaultButton(ok);
			dialog.pack();
			dialog.open();
		}
		else {
			dialog.forceFocus();
		}
	}
}
