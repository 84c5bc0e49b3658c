/*
 * Supplies the plugin's default preference values to the Eclipse preference runtime, which calls
 * initializeDefaultPreferences on this AbstractPreferenceInitializer. Each default is written into
 * the plugin's IPreferenceStore with setDefault, so it is what a key returns while no user value
 * is stored for it. Many defaults are copied from MdPlugin static fields, and a few depend on the
 * MdPlugin.TEST flag. A private helper reads the bundled changelog.txt resource into one string.
 */
package com.md.mdcms.preferences;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class PreferenceInitializer extends AbstractPreferenceInitializer implements MdConstants {
	
	private static Logger LOG = LogManager.getLogger(PreferenceInitializer.class);

	public PreferenceInitializer() {
    	super();
    }

	@Override
    public void initializeDefaultPreferences() {
		MdLog.logInfo("initializeDefaultPreferences");
		// The store comes from the MdPlugin singleton, and this call is outside the try, so a
		// failure to get the plugin or its store propagates to the caller instead of being logged.
		IPreferenceStore store = MdPlugin.getDefault().getPreferenceStore();
		MdLog.logInfo("initializeDefaultPreferences got default store");
		// All defaults share one try block, so an exception part way through is logged and every
		// key after the failing one is left without a default.
		try {
			store.setDefault("compareLastFileSizePreference", 5);

			store.setDefault("initialFramesize", 100);

			store.setDefault("initialSubsequentFramesize", 100);
			store.setDefault("alwaysLoadAllObjects", false);

			store.setDefault("logLevelPreference", MdPlugin.LOG_LEVEL);
			store.setDefault("switchCustomerDebugOn", false);

			store.setDefault("suppressAsyncServerMsg", false);

			store.setDefault("openMessageView", false);
			store.setDefault("showSeverityColor", false);
			store.setDefault("deleteMessgesOlderThan", 10);

			store.setDefault("outlineView", true);
			store.setDefault("notifications", true);
			store.setDefault("replaceEditor", true);
			store.setDefault("replaceViewForFunction", true);
			store.setDefault("restoreViewOnStartup", false);
			store.setDefault("automaticFilterRefresh", true);
			store.setDefault("richTextEditorAutoExpand", false);
			store.setDefault("optimizeForDarkTheme", false);
			store.setDefault("hideColumnSpecificIcons", false);
			store.setDefault("useFileAssociationPrefsForSQL", false);
			store.setDefault("ignoreWhitespaceInCompare", false);
			store.setDefault("openExcelInsteadSave", false);

			// These defaults mirror MdPlugin static fields, so an unset preference reports
			// whatever those fields held when this method ran.
			store.setDefault("versionPreference", MdPlugin.CMS_VERSION);
			store.setDefault("subversionPreference", MdPlugin.CMS_SUBVERSION);
			// A null Eclipse version is stored as an empty-string default.
			store.setDefault("eclipseVersion", MdPlugin.ECLIPSE_VERSION != null ? MdPlugin.ECLIPSE_VERSION : "");
			store.setDefault("rdiPreference", MdPlugin.IS_RSE);
			store.setDefault("xaAvailablePreference", MdPlugin.XA_AVAILABLE);
			store.setDefault("xaVersionPreference", MdPlugin.XA_VERSION);
			store.setDefault("svnPolarionPreference", MdPlugin.POLARION_SVN_INSTALLED);
			store.setDefault("svnTigrisPreference", MdPlugin.TIGRIS_SVN_INSTALLED);

			store.setDefault("migratedToNewRepositoryFile", false);
			store.setDefault("xaGenereateForXREF", MdPlugin.XA_GENERATEFORXREF);
			store.setDefault("xaXREFLib", MdPlugin.XA_XREFLIB);

			store.setDefault("deleteLogfiles", false);
			store.setDefault("xmlPathPreference", "c:/apps/xml");
			store.setDefault("useNewEditorLookPreference", MdPlugin.USE_NEW_EDITOR);
			// The RSE and RDI mode defaults both take their value from the same IS_RSE flag.
			store.setDefault("workInRSEModePreference", MdPlugin.IS_RSE);
			store.setDefault("workInRDIModePreference", MdPlugin.IS_RSE);
			store.setDefault("doFunctionDynamicLoad", false);
			store.setDefault("showOldDescriptionEditor", false);
			store.setDefault("writeXMLFilesPreference", MdPlugin.WRITE_XML);
			store.setDefault("userNicknameInXmlFilePath", false);
			store.setDefault("deleteXmlFiles", false);

			store.setDefault("writeAsyncMessagesPreference", false);
			store.setDefault("deleteAsyncMessages", true);

			store.setDefault("takeScreenshots", false);
			store.setDefault("deleteScreenshots", true);

			// In test mode both CA icon hiding flags default to false, whatever the plugin's icon
			// flags say.
			if (MdPlugin.TEST) {
				store.setDefault("hideCaIconDialog", false);
				store.setDefault("hideCaIconFilter", false);
			} else {
				store.setDefault("hideCaIconDialog", MdPlugin.USE_CA_3DOT_ICON_DIALOG_1);
				store.setDefault("hideCaIconFilter", MdPlugin.USE_CA_3DOT_ICON_FILTER);
			}
			// The Excel format is stored as a string code. In test mode it is always "3".
			// Otherwise the first true flag in the order indent, indent-with-header,
			// separate-column gives "2", "3" or "4", and no true flag gives "1". For example, with
			// INDENT false, INDENT_WITH_HEADER true and SEPARATE_COLUMN true, the result is "3".
			if (MdPlugin.TEST) {
				store.setDefault("mdxrefExcelFormat", "3");
			} else {
				String initValue = "1";
				if (MdPlugin.MDXREF_EXCEL_INDENT) {
					initValue = "2";
				} else if (MdPlugin.MDXREF_EXCEL_INDENT_WITH_HEADER) {
					initValue = "3";
				} else if (MdPlugin.MDXREF_EXCEL_SEPARATE_COLUMN) {
					initValue = "4";
				}
				store.setDefault("mdxrefExcelFormat", initValue);
			}

			store.setDefault("logFileLocation", MdPlugin.LOG_FILE_LOCATION);
			store.setDefault("excelPassword", "");

			MdLog.logInfo("initializeDefaultPreferences got default store and initialized");
		} catch (Exception e) {
			MdLog.logError(e);
		}
	}

	/**
	 * Reads changelog.txt line by line and appends "\n" then "\r" after each line. On IOException
	 * it returns the exception's localized message in place of the text, so the caller always
	 * receives a string.
	 */
	private String getChangelogText() {
		URL resourceUrl = MdPlugin.getResourceUrl(null, "changelog.txt");
		StringBuffer sb = new StringBuffer();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(resourceUrl.openStream()));
			String line = null;
			while ((line = br.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
				sb.append("\r");
			}
			return sb.toString();
		} catch (IOException e) {
			return e.getLocalizedMessage();
		}
	}
}
