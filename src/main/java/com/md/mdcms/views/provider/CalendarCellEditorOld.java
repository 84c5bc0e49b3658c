/*
 * Keeps at most one open calendar shell per instance. openDialogBox builds the shell when it is
 * absent or disposed, and otherwise focuses the existing one. Either a double-click on the
 * calendar or OK formats the date into dateFormat, calls doSetValue, closes the shell and clears
 * the field, so the next call builds a new shell. The owner passed in is either an IMdEditorOld,
 * which is marked dirty, or an IMdView.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.editors.IMdEditorOld;
import com.md.mdcms.editors.provider.DialogCellEditor;
import com.md.mdcms.views.IMdView;

import java.text.DecimalFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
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

public class CalendarCellEditorOld extends DialogCellEditor {
	private IMdEditorOld editor;
	private IMdView view;
	private String dateFormat;
	private String dateToReturn;
	private DecimalFormat df2 = new DecimalFormat("00");
	private DecimalFormat df4 = new DecimalFormat("0000");
	private Shell dialog = null;

	public CalendarCellEditorOld(Table table, String dateFormat, Object editorOrView) {
		super(table);
		// Anything that is not an IMdEditorOld is cast to IMdView, so an owner of a third type
		// throws ClassCastException.
		if (editorOrView instanceof IMdEditorOld)
			this.editor = (IMdEditorOld) editorOrView;
		else
			this.view = (IMdView) editorOrView;
		this.dateFormat = dateFormat;
	}

	protected Object openDialogBox(Control cellEditorWindow) {

		if (dialog == null || dialog.isDisposed()) {
			dialog = new Shell(Display.getDefault().getActiveShell(), SWT.DIALOG_TRIM);
			dialog.setLayout(new GridLayout(3, false));
			// The shell is placed at the current mouse pointer position.
			dialog.setLocation(cellEditorWindow.getDisplay().getCursorLocation());
			final DateTime calendar = new DateTime(dialog, SWT.CALENDAR | SWT.BORDER);
			new Label(dialog, SWT.NONE);
			new Label(dialog, SWT.NONE);
			calendar.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDoubleClick(MouseEvent event) {
					// This handler builds the text in a local variable, so getDateToReturn
					// reflects only dates chosen with OK.
					String dateToReturn = dateFormat.replace("DD", df2.format(calendar.getDay()));
					dateToReturn = dateToReturn.replace("MM", df2.format(calendar.getMonth() + 1));
					dateToReturn = dateToReturn.replace("YYYY", df4.format(calendar.getYear()));
					doSetValue(dateToReturn);
					dialog.close();
					// Clearing the field makes the next openDialogBox build a new shell instead of
					// focusing this closed one.
					dialog = null;
				}
			});
			Button ok = new Button(dialog, SWT.PUSH);
			ok.setText("OK");
			ok.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
			ok.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					dateToReturn = dateFormat.replace("DD", df2.format(calendar.getDay()));
					dateToReturn = dateToReturn.replace("MM", df2.format(calendar.getMonth() + 1));
					dateToReturn = dateToReturn.replace("YYYY", df4.format(calendar.getYear()));
					doSetValue(dateToReturn);
					dialog.close();
					dialog = null;
				}
			});
			dialog.setDefaultButton(ok);
			dialog.pack();
			dialog.open();
		} else
			dialog.forceFocus();
		// The editor is marked dirty on every call, whether the shell was opened or refocused,
		// before any date is picked; a view owner is never marked.
		if (editor != null)
			editor.setDirty(true);
		// The shell does not block, so no date is chosen yet; the listeners set the value.
		return null;
	}

	/**
	 * Returns the text last set by the OK button, or null before OK is first pressed.
	 */
	public String getDateToReturn() {
		return dateToReturn;
	}
}
