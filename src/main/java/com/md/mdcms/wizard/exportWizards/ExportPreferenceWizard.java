/*
 * Exports the plugin's preferences to a zip file chosen on a single ExportFilePage. On finish,
 * writePreferences asks PreferenceHelper to write the preference file, then lists the permanent
 * plugin folder through PreferencesFilenameFilter and zips the matching files with MdFileUtil. The
 * preference file is then deleted again through the helper. A dialog reports success or failure.
 */
package com.md.mdcms.wizard.exportWizards;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdFileUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.preferences.PreferenceHelper;

import java.io.File;
import java.io.FilenameFilter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

public class ExportPreferenceWizard extends Wizard implements IExportWizard,
		MdConstants {

	private static Logger LOG = LogManager
			.getLogger(ExportPreferenceWizard.class);

	private ExportFilePage exportFilePage;

	private static String title = "Choose file to export the preferences";
	private static String description = "Choose file to export and press finish to "
			+ "export preferences to file";

	@Override
	public void addPages() {
		// The "preferences" type makes the page propose a .zip file name.
		exportFilePage = new ExportFilePage(title, description, "preferences");
		addPage(exportFilePage);
	}

	@Override
	public String getWindowTitle() {
		return "Export MDOpen preferences";
	}

	public void init(final IWorkbench workbench,
			final IStructuredSelection selection) {
		setWindowTitle("MDOpen preferences export");
		setNeedsProgressMonitor(true);
	}

	@Override
	public boolean performFinish() {
		final String exportFileName = exportFilePage.getExportFileName();
		if (writePreferences(exportFileName)) {
			MessageDialog.openInformation(getShell(), "Success",
					"The export file was successfully created");
		} else {
			MessageDialog
					.openInformation(
							getShell(),
							"Failure",
							"The export file could not be created. Please see error log");
		}
		// True is returned even after a failure, so the wizard closes and the user relies on the
		// failure dialog.
		return true;
	}

	private boolean writePreferences(final String exportFileName) {
		try {
			// The preference file is written first so that it is present when the folder is listed
			// and is picked up by the filter.
			PreferenceHelper.writePreferenceFile();

			final File file = new File(MdPlugin.MDCMS_FOLDER_PATH_PERM);

			File[] filesToZip = null;
			// A missing folder leaves filesToZip null, which skips zipping and yields false.
			if (file.exists()) {
				filesToZip = file
						.listFiles(new PreferencesFilenameFilter());
			}
			if (filesToZip != null && filesToZip.length > 0) {
				// If the zip write reports false, control falls through to the deletion below and
				// the method returns false.
				if (MdFileUtil.writeZipFile(exportFileName, filesToZip)) {
					PreferenceHelper.deletePreferencesFile();
					return true;
				}
			}

			PreferenceHelper.deletePreferencesFile();
		} catch (final Exception e) {
			// Any exception is logged and reported as false, which shows the failure dialog.
			MdLog.logError(LOG, e);
		}

		return false;
	}

	/**
	 * Accepts files by fixed names, by prefix and suffix pairs, and by the plugin's named file
	 * constants, so only those files go into the zip.
	 */
	class PreferencesFilenameFilter implements FilenameFilter {

		@Override
		public boolean accept(final File dir, final String name) {
			if (name.endsWith(MdPlugin.REPOSITORY_EXPANDED_FILE_NAME)) {
				return true;
			}

			if (name.startsWith("FAVOURITES")
					&& name.endsWith(".favourites")) {
				return true;
			}

			if (name.startsWith("FILTER")
					&& name.endsWith(".filter")) {
				return true;
			}

			if (name.startsWith("FILTERSEARCH")
					&& name.endsWith(".filter")) {
				return true;
			}

			if (name.startsWith("DEFVAL")
					&& name.endsWith(".default")) {
				return true;
			}

			if (name.equals("ignorelist.mdcms")) {
				return true;
			}

			if (name.equals("com.md.mdcms.prefs")) {
				return true;
			}

			if (name.equals(MdPlugin.REPO_ACTIVE_SORT_FILE_NAME)) {
				return true;
			}

			if (name.equals(MdPlugin.VIEW_SAVE_FILE_NAME)) {
				return true;
			}

			// Among .mdopen names only version.mdopen passes, unless an earlier check already
			// accepted the name.
			if (name.endsWith(".mdopen")) {
				if (name.equals("version.mdopen")) {
					return true;
				}
				return false;
			}

			return false;
		}
	}

}
