/*
 * Opens a calendar popup at the mouse pointer when the attached widget is selected, and puts the
 * chosen date into the given text field, formatted by a pattern with DD, MM and YYYY tokens. The
 * popup shell is kept in a field so that repeated selections bring the existing popup to focus
 * rather than opening a second one. Both ways of choosing, a double click on a day or the OK
 * button, write the text, close the shell and reset the field to null.
 */
package com.md.mdcms.dialogs.listener;

import com.md.mdcms.MdConstants;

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

public class CalendarSelectionAdapter extends SelectionAdapter implements MdConstants {
	
	private Text text;
	private String dateFormat;
	private DecimalFormat df2 = new DecimalFormat("00");
	private DecimalFormat df4 = new DecimalFormat("0000");
	/**
	 * Shared by widgetSelected and both inner listeners; null or a disposed shell means a new
	 * popup must be built.
	 */
	private Shell dialog = null;

	public CalendarSelectionAdapter(final Text pText, final String pDateFormat) {
		text 		= pText;
		dateFormat 	= pDateFormat;
	}
	
	public void widgetSelected(final SelectionEvent pEvent) {
		// make sure only one instance of a dialog can be opened
		if (dialog == null || dialog.isDisposed()) {
			dialog = new Shell(Display.getDefault().getActiveShell(), SWT.TITLE | SWT.CLOSE | SWT.BORDER);
			dialog.setLayout(new GridLayout(3, false));
			dialog.setLocation(pEvent.display.getCursorLocation());
			final DateTime calendar = new DateTime(dialog, SWT.CALENDAR | SWT.BORDER);
			// These two placeholder labels complete the first row of the three-column grid, so the
			// OK button lands alone in the next row.
			new Label(dialog, SWT.NONE);
			new Label(dialog, SWT.NONE);

			// if you double clicked on a date
			calendar.addMouseListener(new MouseAdapter() {
				public void mouseDoubleClick(final MouseEvent myEvent) {
					// DD is replaced first, then MM, then YYYY, at every occurrence. The month is
					// zero-based, so month index 11 becomes 12 after the +1 and prints as 12; day
					// 3 prints as 03 through the 00 pattern.
					String dateToReturn = dateFormat.replace("DD",
							df2.format(calendar.getDay()));
					dateToReturn = dateToReturn.replace("MM",
							df2.format(calendar.getMonth() + 1));
					dateToReturn = dateToReturn.replace("YYYY",
							df4.format(calendar.getYear()));
					text.setText(dateToReturn);
					dialog.close();
					// Setting the field to null right after close lets the next selection build a
					// new popup without depending on the disposed check.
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
			// With OK as default, pressing Enter in the popup selects it and returns the date like
			// a click.
			dialog.setDefaultButton(ok);
			dialog.pack();
			dialog.open();
		}
		else {
			dialog.forceFocus();
		}
	}
}
