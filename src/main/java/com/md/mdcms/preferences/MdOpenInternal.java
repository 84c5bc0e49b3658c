/*
 * Builds a flat preference page of internal settings. Almost every field and button is created
 * only when MdPlugin.TEST is set; with the flag off, the page holds just invisible spacer buttons.
 * Fields are bound to the plugin's preference store under the same keys that
 * MdOpenPreferenceBase.createInternalFieldEditors uses, so both places edit the same stored
 * values. The two push buttons act as soon as the mouse is pressed, outside the OK/Apply/Cancel
 * cycle.
 */
package com.md.mdcms.preferences;

import com.md.mdcms.FavouriteHandler;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class MdOpenInternal extends MdOpenPreferenceBase implements IWorkbenchPreferencePage {

	public static final String ID = "MdOpenInternal";

	public MdOpenInternal() {
		// FLAT style: each field editor is handled as its own component rather than being aligned
		// into a shared label/value grid.
		super(FieldEditorPreferencePage.FLAT);

		setPreferenceStore(MdPlugin.getDefault().getPreferenceStore());
		setDescription("Preferences only visible and available in internal plugin");
	}

	@Override
	public void createFieldEditors() {

		BooleanFieldEditor bfe = null;
		StringFieldEditor sfe = null;
		Text text = null;
		Button btn = null;

		createEmptyLine(2);

		// The spacer calls between these blocks still run when TEST is off.
		if (MdPlugin.TEST) {
			// use X ify information for MDXREF
			bfe = null;
			bfe = new BooleanFieldEditor("xaGenereateForXREF", "Use generateXADiagramForXREF function", getFieldEditorParent());
			addField(bfe);

			// use X ify cross reference
			sfe = new StringFieldEditor("xaXREFLib", "Name of the cross reference library to be used: ", getFieldEditorParent());
			text = sfe.getTextControl(getFieldEditorParent());
			addField(sfe);
		}

		createEmptyLine(3);

		if (MdPlugin.TEST) {
			// XML path
			DirectoryFieldEditor pathEditor = new DirectoryFieldEditor("xmlPathPreference", "Xml path folder: ", getFieldEditorParent());
			// Besides its text field, the directory editor adds a browse button; the chosen folder
			// path is saved under xmlPathPreference.
			addField(pathEditor);

			createEmptyLine(3);

			if (MdPlugin.TEST) {
				// use new editor look
				bfe = new BooleanFieldEditor("useNewEditorLookPreference", "Use new editor look", getFieldEditorParent());
				addField(bfe);

				// working in RSE
				bfe = new BooleanFieldEditor("workInRSEModePreference", "Work in RSE mode", getFieldEditorParent());
				addField(bfe);

				// working in RDI
				bfe = new BooleanFieldEditor("workInRDIModePreference", "Work in RDI mode", getFieldEditorParent());
				addField(bfe);

				// dynamic load of the functions
				bfe = new BooleanFieldEditor("doFunctionDynamicLoad", "Load the functions dynamic", getFieldEditorParent());
				addField(bfe);
			}

			// write xml files
			bfe = new BooleanFieldEditor("writeXMLFilesPreference", "Write xml files", getFieldEditorParent());
			addField(bfe);

			createEmptyLine(3);

			// log file location
			sfe = new StringFieldEditor("logFileLocation", "Log file location folder: ", getFieldEditorParent());
			text = sfe.getTextControl(getFieldEditorParent());
			// Read-only: the stored log folder is shown here but cannot be typed over.
			text.setEditable(false);
			addField(sfe);
		}

		if (MdPlugin.TEST) {
			// clear all favourites
			btn = new Button(getFieldEditorParent(), SWT.PUSH);
			btn.setText("Clear all favourites");
			btn.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseDown(MouseEvent event) {
					// Runs on mouse press and deletes the favourites at once, with no
					// confirmation, so Cancel on the page does not bring them back.
					FavouriteHandler.deleteFavourites();
				}

			});

			createEmptyLine(2);

			// excel password
			sfe = new StringFieldEditor("excelPassword", "Excel protection password: ", getFieldEditorParent());
			text = sfe.getTextControl(getFieldEditorParent());
			sfe.getTextControl(getFieldEditorParent()).setEditable(true);
			// Keeps the field editable and masks the typed characters with '*' on screen.
			sfe.getTextControl(getFieldEditorParent()).setEchoChar('*');
			addField(sfe);

			// show theme
			btn = new Button(getFieldEditorParent(), SWT.PUSH);
			btn.setText("Show theme");
			btn.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseDown(MouseEvent event) {
					MdUtil.showTheme();
				}

			});

			createEmptyLine(2);
		}

	}

	@Override
	public void init(IWorkbench workbench) {
	}

}
