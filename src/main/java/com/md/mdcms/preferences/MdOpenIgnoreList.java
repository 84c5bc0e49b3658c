/*
 * Preference page with a button that opens the ignore list dialog, guarded by a static field so
 * that only one dialog is opened at a time. A hidden string editor fills the grid, and the default
 * and apply buttons are removed. createFieldEditorsSave builds a different set of buttons, clear
 * favourites and an unguarded ignore list button, and is not called by the page itself.
 */
package com.md.mdcms.preferences;

import com.md.mdcms.FavouriteHandler;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.dialogs.IgnoreListDialog;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class MdOpenIgnoreList extends MdOpenPreferenceBase implements IWorkbenchPreferencePage
{
	public static final String ID = "MdOpenIgnoreList";

	/**
	 * Static, so it is shared by every instance of this page; openDialog and setOpenDialog read
	 * and write it.
	 */
	private static IgnoreListDialog g_dialog = null;

	public MdOpenIgnoreList()
	{
		super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(MdPlugin.getDefault().getPreferenceStore());
		setDescription("Ignore list settings");
	}

	public void createFieldEditors()
	{
		createEmptyLine(2);

		// create invisible filler String field editor
		StringFieldEditor sfe = null;
		Text text = null;

		Button btn = null;

		btn = new Button(getFieldEditorParent(), SWT.PUSH);
		btn.setText("Ignore list");		
		btn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				// open the dialog only if none is open yet
				if ( g_dialog == null ) {
					g_dialog = new IgnoreListDialog();
					g_dialog.open();
					// Reset right after open() returns, so the guard only blocks a second open
					// while that call is still running.
					g_dialog = null;
				}
			}
		});
		
		// Hidden, non-editable editor under the key "FILLER" that fills the second grid column
		// next to the button.
		sfe = new StringFieldEditor("FILLER", "", getFieldEditorParent());
		text = sfe.getTextControl(getFieldEditorParent());
		text.setEditable(false);
		text.setVisible(false);
		addField(sfe);
		
		// remove default and apply button for this preference page
		noDefaultAndApplyButton();
	}

	public void createFieldEditorsSave()
	{
		createEmptyLine(2);

		Button btn = new Button(getFieldEditorParent(), SWT.PUSH);
		btn.setText("Clear all favourites");
		btn.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent event) {
				FavouriteHandler.deleteFavourites();
			}
		} );

		btn = new Button(getFieldEditorParent(), SWT.PUSH);
		btn.setText("Ignore list");
		btn.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent event) {
				IgnoreListDialog dialog = new IgnoreListDialog();
				dialog.open();
			}
		} );
	}

	@Override
	public void init(IWorkbench workbench)
	{
	}

	/**
	 * Returns the dialog currently stored in the shared field, or null.
	 */
	static IgnoreListDialog openDialog()
	{
		return g_dialog;
	}

	static void setOpenDialog(IgnoreListDialog dialog)
	{
		g_dialog = dialog;
	}
}
