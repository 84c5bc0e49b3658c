/*
 * Builds the grid preference page for logging and the Message View: a log level combo, boolean
 * switches, a day count for keeping messages, and three push buttons. The fields load from the
 * plugin's preference store when the page opens and save on OK/Apply. The buttons act as soon as
 * the mouse is pressed: one zips the logs and XML and opens the log folder, one opens the Message
 * View, and one deletes all messages.
 */
package com.md.mdcms.preferences;

import com.md.mdcms.MdFileUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MessageHandler;
import com.md.mdcms.controller.ViewController;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class MdOpenLogging extends MdOpenPreferenceBase implements IWorkbenchPreferencePage {

	/**
	 * Used only to record an IOException from the zip button.
	 */
	private static Logger LOG = LogManager.getLogger(MdOpenLogging.class);

	public static final String ID = "MdOpenLogging";

	public MdOpenLogging() {
		super(FieldEditorPreferencePage.GRID);

		setPreferenceStore(MdPlugin.getDefault().getPreferenceStore());
		setDescription("Logging and Message View settings");
	}

	@Override
	public void createFieldEditors() {

		// log level
		String[][] namesValues = new String[5][1];
		// Each row is {label, stored value}, and here both are the same word, so choosing debug
		// stores "debug" under logLevelPreference.
		namesValues[0] = new String[] { "none", "none" };
		namesValues[1] = new String[] { "debug", "debug" };
		namesValues[2] = new String[] { "info", "info" };
		namesValues[3] = new String[] { "warn", "warn" };
		namesValues[4] = new String[] { "error", "error" };

		ComboFieldEditor cfe = new ComboFieldEditor("logLevelPreference", "Log level: ", namesValues, getFieldEditorParent());
		addField(cfe);

		createEmptyLine(2);

		// switch on debugging for the next 15 minutes
		BooleanFieldEditor bfe = null;
		// The page stores only this flag; the timed behaviour named in the label is not handled
		// here.
		bfe = new BooleanFieldEditor("switchCustomerDebugOn", "Switch on XML writing and debug logging for the next 15 minutes", getFieldEditorParent());
		addField(bfe);

		// ZIP function
		Button btn = new Button(getFieldEditorParent(), SWT.PUSH);
		btn.setText("ZIP xml and log contents and open folder containing it");
		btn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				try {
					// The archive is built before the folder is opened, so it already exists when
					// the file browser appears; without desktop support the zip is still made but
					// no folder opens.
					MdFileUtil.zipLogFolderWithXml();
					if (Desktop.isDesktopSupported()) {
						Desktop desktop = Desktop.getDesktop();
						desktop.open(new File(MdPlugin.LOG_FILE_LOCATION));
					}
				} catch (IOException e) {
					// A failed zip or launch is logged and the handler returns; no dialog is
					// shown.
					MdLog.logError(LOG, e);
				}
			}
		});

		createEmptyLine(2);

		// suppress async server messages
		bfe = null;
		bfe = new BooleanFieldEditor("suppressAsyncServerMsg", "Suppress asynchronous server messages", getFieldEditorParent());
		addField(bfe);

		// show message view
		bfe = null;
		bfe = new BooleanFieldEditor("openMessageView", "Open Message View when opening MdOpen Perspective", getFieldEditorParent());
		addField(bfe);

		// show severity color in message view
		bfe = null;
		bfe = new BooleanFieldEditor("showSeverityColor", "Show severity color in Message View", getFieldEditorParent());
		addField(bfe);

		// delete MdMessages after x days
		IntegerFieldEditor ife = new IntegerFieldEditor("deleteMessgesOlderThan", "How long to keep messages in days", getFieldEditorParent(), 3);
		// Combined with the 3-character text limit, entering 0 marks the page invalid and disables
		// OK/Apply until it is corrected, and 1000 cannot be typed at all.
		ife.setValidRange(1, 999);
		addField(ife);
		
		// open message view
		btn = new Button(getFieldEditorParent(), SWT.PUSH);
		btn.setText("Open Message View");
		btn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				ViewController.openView("com.md.mdcms.views.MdMessageView", null);
			}
		});
		
		// delete all messages button
		btn = new Button(getFieldEditorParent(), SWT.PUSH);
		btn.setText("Delete all Messages");
		btn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				// Deletes the message entries immediately on mouse press, independent of OK or
				// Cancel.
				MessageHandler.deleteMdMessageEntries();
			}
		});
	}

	@Override
	public void init(IWorkbench workbench) {
	}

}
