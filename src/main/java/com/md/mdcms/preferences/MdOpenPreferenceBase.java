/*
 * Shared superclass for the plugin's field-editor preference pages. It passes the layout style to
 * FieldEditorPreferencePage and offers two helpers: createEmptyLine adds invisible buttons as
 * spacers, and createInternalFieldEditors builds a block of internal and debugging settings,
 * nearly all of it only when MdPlugin.TEST is set. The fields are bound by key to whatever
 * preference store the subclass has already set. The helpers need getFieldEditorParent(), which is
 * only ready while the page builds its contents, so they belong inside createFieldEditors.
 */
package com.md.mdcms.preferences;

import com.md.mdcms.FavouriteHandler;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPreferencePage;

public abstract class MdOpenPreferenceBase extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Logs the IOException from the two file-browser buttons.
	 */
	private static Logger LOG = LogManager.getLogger(MdOpenPreferenceBase.class);

	/**
	 * style is FieldEditorPreferencePage.FLAT or GRID, as passed by the subclasses.
	 */
	public MdOpenPreferenceBase(int style) {
		super(style);
	}

	protected void createInternalFieldEditors() {

		BooleanFieldEditor bfe = null;
		StringFieldEditor sfe = null;
		Text text = null;
		Button btn = null;

		createEmptyLine(3);

		// label for the internal section, its text field is hidden
		sfe = new StringFieldEditor("internalLabel", "Internal/debugging preferences", getFieldEditorParent());
		text = sfe.getTextControl(getFieldEditorParent());
		// The label text appears as a section heading. The text box is hidden, and this editor is
		// never passed to addField, so nothing is loaded or stored under internalLabel.
		sfe.getTextControl(getFieldEditorParent()).setEditable(false);
		sfe.getTextControl(getFieldEditorParent()).setVisible(false);

		// With TEST off, the method adds only the heading and the spacers.
		if (MdPlugin.TEST) {

			// Every editor passed to addField from here on loads its value from the store under
			// its key when the page opens and saves on OK/Apply.
			bfe = new BooleanFieldEditor("migratedToNewRepositoryFile", "Migrated to new repository file version", getFieldEditorParent());
			addField(bfe);

			// use X ify information for MDXREF
			bfe = new BooleanFieldEditor("xaGenereateForXREF", "Use generateXADiagramForXREF function", getFieldEditorParent());
			addField(bfe);

			// use X ify cross reference
			sfe = new StringFieldEditor("xaXREFLib", "Name of the cross reference library to be used: ", getFieldEditorParent());
			text = sfe.getTextControl(getFieldEditorParent());
			addField(sfe);

			// delete logfiles
			bfe = new BooleanFieldEditor("deleteLogfiles", "Delete logfiles with exit of Eclipse", getFieldEditorParent());
			addField(bfe);
		}

		createEmptyLine(3);

		if (MdPlugin.TEST) {
			// XML path
			DirectoryFieldEditor pathEditor = new DirectoryFieldEditor("xmlPathPreference", "Xml path folder: ", getFieldEditorParent());
			// Adds a browse button next to the text field; the chosen folder is stored as a path
			// string.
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

				// show old description editor as well
				bfe = new BooleanFieldEditor("showOldDescriptionEditor", "Show also old description field", getFieldEditorParent());
				addField(bfe);
			}

			// write xml files
			bfe = new BooleanFieldEditor("writeXMLFilesPreference", "Write xml files", getFieldEditorParent());
			addField(bfe);

			// User Nickname in xml file path
			bfe = new BooleanFieldEditor("userNicknameInXmlFilePath", "Use Nickname in xml file path", getFieldEditorParent());
			addField(bfe);

			// delete xml files
			bfe = new BooleanFieldEditor("deleteXmlFiles", "Delete xml files with exit of Eclipse", getFieldEditorParent());
			addField(bfe);

			// write async messages
			bfe = new BooleanFieldEditor("writeAsyncMessagesPreference", "Write async messages", getFieldEditorParent());
			addField(bfe);

			// delete async messages
			bfe = new BooleanFieldEditor("deleteAsyncMessages", "Delete async messages with exit of Eclipse", getFieldEditorParent());
			addField(bfe);

			// take screenshots caused by messages
			bfe = new BooleanFieldEditor("takeScreenshots", "Take screenshots caused by messages", getFieldEditorParent());
			addField(bfe);

			// delete screenshots with exit of Eclipse
			bfe = new BooleanFieldEditor("deleteScreenshots", "Delete screenshots with exit of Eclipse", getFieldEditorParent());
			addField(bfe);

			// hide Content Assist Icon in Filters
			bfe = new BooleanFieldEditor("hideCaIconFilter", "Do not show Content Assist icon in filters", getFieldEditorParent());
			addField(bfe);

			// hide Content Assist Icon in Dialogs, Editors
			bfe = new BooleanFieldEditor("hideCaIconDialog", "Do not show Content Assist icon in dialogs, editors", getFieldEditorParent());
			addField(bfe);

			// Export format of MDXREF Excel
			String[][] labelAndValues = { { "Old format", "1" }, { "New format indent", "2" }, { "New format indent with header", "3" }, { "New format separate column", "4" } };
			RadioGroupFieldEditor rgfe = new RadioGroupFieldEditor("mdxrefExcelFormat", "MDXREF Excel format", 2, labelAndValues, getFieldEditorParent());
			addField(rgfe);

			createEmptyLine(3);

			// log file location
			sfe = new StringFieldEditor("logFileLocation", "Log file location folder: ", getFieldEditorParent());
			text = sfe.getTextControl(getFieldEditorParent());
			// Read-only display of the stored log folder.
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
					// Runs on mouse press and deletes the favourites immediately, outside the
					// OK/Apply/Cancel cycle.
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

			// open work directory in windows explorer
			btn = new Button(getFieldEditorParent(), SWT.PUSH);
			btn.setText("Open windows explorer in work directory");
			btn.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDown(MouseEvent event) {
					try {
						// Without desktop support, the click does nothing; a failed launch of the
						// system file browser is logged, not shown.
						if (Desktop.isDesktopSupported()) {
							Desktop desktop = Desktop.getDesktop();
							desktop.open(new File(MdPlugin.MDCMS_FOLDER_PATH));
						}
					} catch (IOException e) {
						MdLog.logError(LOG, e);
					}
				}
			});

			// open preference directory in windows explorer
			btn = new Button(getFieldEditorParent(), SWT.PUSH);
			btn.setText("Open windows explorer in preference directory");
			btn.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDown(MouseEvent event) {
					try {
						if (Desktop.isDesktopSupported()) {
							Desktop desktop = Desktop.getDesktop();
							// Opens the path returned by PreferenceHelper.getPreferenceFilePath(),
							// with the same desktop check and logging as the work directory
							// button.
							desktop.open(new File(PreferenceHelper.getPreferenceFilePath()));
						}
					} catch (IOException e) {
						MdLog.logError(LOG, e);
					}
				}
			});

			createEmptyLine(2);
		}

	}

	/**
	 * Adds columsToCreate invisible buttons to the field editor parent. Invisible SWT controls
	 * still take up layout cells, so in a two-column grid a count of 2 fills one blank row and 3
	 * fills a row plus one cell of the next. A count of zero or less adds nothing.
	 */
	protected void createEmptyLine(int columsToCreate) {

		Button btn = null;
		for (int i = 0; i < columsToCreate; i++) {
			btn = new Button(getFieldEditorParent(), SWT.NONE);
			btn.setVisible(false);
		}
	}

}
