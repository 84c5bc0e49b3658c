/*
 * Gives static access to the plug-in preference store and to the file that persists it. Each
 * getter, the setter and checkPreference fetch the store from MdPlugin.getDefault() on every call
 * and catch exceptions instead of throwing. On failure they fall back to null, false, 0 or the
 * given initial value. writePreferenceFile copies the prefs file from the settings folder built by
 * getPreferenceFilePath, and deletePreferencesFile removes that copy. The setGet methods apply a
 * stored value to MdPlugin or MdLog when one is present and otherwise return a fixed fallback.
 */
package com.md.mdcms.preferences;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.preference.IPreferenceStore;

public class PreferenceHelper implements MdConstants {
    private static Logger LOG = LogManager.getLogger(PreferenceHelper.class);

    /**
     * determine path to plugin preferences
     * 
     * @return
     */
    public static String getPreferenceFilePath() {
        // For an instance area of /home/u/ws with a '/' separator, this yields
        // /home/u/ws/.metadata/.plugins/org.eclipse.core.runtime/.settings.
        StringBuilder sb = new StringBuilder();
        sb.append(MdPlugin.OSGI_INSTANCE_AREA);
        sb.append(File.separatorChar);
        sb.append(".metadata");
        sb.append(File.separatorChar);
        sb.append(".plugins");
        sb.append(File.separatorChar);
        sb.append("org.eclipse.core.runtime");
        sb.append(File.separatorChar);
        sb.append(".settings");

        return sb.toString();
    }

    /**
     * @param preferenceConstant
     *            in class PreferenceConstants
     * @return
     */
    public static int getIntPreference(String preferenceConstant, int initialValue) {
        // Only the two frame-size keys are recognized; any other key falls through both checks and
        // returns 0. initialValue is used only when reading the store throws.
        int returnValue = 0;
        // "initialFramesize" "initialSubsequentFramesize"
        if (preferenceConstant.equals(PreferenceConstants.P_INITIAL_FRAMESIZE)) {
            try {
                returnValue = MdPlugin.getDefault().getPreferenceStore().getInt(PreferenceConstants.P_INITIAL_FRAMESIZE);
            } catch (Exception e) {
                MdLog.logError(LOG, e);
                returnValue = initialValue;
            }

        }
        if (preferenceConstant.equals(PreferenceConstants.P_INITIAL_SUBSEQUENT_FRAMESIZE)) {
            try {
                returnValue = MdPlugin.getDefault().getPreferenceStore().getInt(PreferenceConstants.P_INITIAL_SUBSEQUENT_FRAMESIZE);
            } catch (Exception e) {
                MdLog.logError(LOG, e);
                returnValue = initialValue;
            }
        }
        return returnValue;
    }

    /**
     * @param preferenceConstant
     *            in class PreferenceConstants
     * @return
     */
    public static String getStringPreference(String preferenceConstant) {
        IPreferenceStore store = null;
        try {
            store = MdPlugin.getDefault().getPreferenceStore();
            if (store != null) {
                // An unset key reads as its registered default or an empty string; null comes back
                // only when the store is missing or the call throws.
                return store.getString(preferenceConstant);
            } else {
                MdLog.logError(LOG, "preference store is null", null);
            }
        } catch (Exception e) {
            MdLog.logError(LOG, "Exception trying to get preference: " + preferenceConstant, e);
        }
        return null;
    }

    /**
     * @param preferenceConstant
     *            in class PreferenceConstants
     * @return
     */
    public static boolean isPreferenceOn(String preferenceConstant) {
        IPreferenceStore store = null;
        try {
            store = MdPlugin.getDefault().getPreferenceStore();
            if (store != null) {
                // An unset key without a default also reads as false, the same value returned on
                // failure, so callers cannot tell the two apart.
                return store.getBoolean(preferenceConstant);
            } else {
                MdLog.logError(LOG, "preference store is null", null);
            }
        } catch (Exception e) {
            MdLog.logError(LOG, "Exception trying to get preference: " + preferenceConstant, e);
        }
        return false;
    }

    /**
     * @param preferenceConstant
     *            in class PreferenceConstants
     * @param booleanValue
     */
    public static void setPreference(String preferenceConstant, boolean booleanValue) {
        IPreferenceStore store = null;
        try {
            store = MdPlugin.getDefault().getPreferenceStore();
            if (store != null) {
                store.setValue(preferenceConstant, booleanValue);
            } else {
                MdLog.logError(LOG, "preference store is null", null);
            }
        } catch (Exception e) {
            MdLog.logError(LOG, "Exception trying to set preference: " + preferenceConstant + " / value: " + booleanValue, e);
        }
    }

    /**
     * @param preferenceConstant
     *            in class PreferenceConstants
     */
    public static void checkPreference(String preferenceConstant) {
        IPreferenceStore store = null;
        try {
            store = MdPlugin.getDefault().getPreferenceStore();
            if (store != null) {
                // Only logs the current value at debug level; nothing is returned, and exceptions
                // are discarded without logging.
                boolean booleanPreference = store.getBoolean(preferenceConstant);
                MdLog.logDebug(LOG, "Preference: " + preferenceConstant + " is: " + booleanPreference);
            } else {
                MdLog.logError(LOG, "preference store is null", null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * copy the plugin preference file to the .mdcms area<br>
     * @return
     */
    public static boolean writePreferenceFile() {
        try {
            File preferenceFile = new File(getPreferenceFilePath() + File.separatorChar + "com.md.mdcms.prefs");
            // If no file exists, nothing is copied and the method still returns true; false means
            // a path step or the copy threw.
            if (preferenceFile.exists()) {
                File destDir = new File(MdPlugin.MDCMS_FOLDER_PATH_PERM);
                if (!destDir.exists()) {
                    destDir.mkdirs();
                }
                // Overwrites an earlier copy in the destination folder and keeps the source's
                // modification date, which is what the true argument requests.
                FileUtils.copyFileToDirectory(preferenceFile, destDir, true);
            }
            return true;
        } catch (Exception e) {
            MdLog.logError(LOG, e);
            return false;
        }
    }

    /**
     * delete the preference file under .mdcms
     */
    public static void deletePreferencesFile() {
        // Same name as the copy made by writePreferenceFile; a missing file is skipped and a
        // failed delete is only logged.
        File file = new File(MdPlugin.MDCMS_FOLDER_PATH_PERM + File.separatorChar + "com.md.mdcms.prefs");
        if (file.exists()) {
            try {
                FileUtils.forceDelete(file);
            } catch (IOException e) {
                MdLog.logError(LOG, e);
            }
        }
    }

    /**
     * A null or empty stored path is replaced by a fixed default, which is written back and
     * returned while MdPlugin.XML_FOLDER_PATH stays unchanged. Only a non-empty stored path is
     * copied into that field. Nothing is caught here, so a failing store lookup propagates.
     */
    public static String setGetXmlFolderPath() {
        MdLog.logDebug(LOG, "getXmlFolderPath entered");
        IPreferenceStore store = MdPlugin.getDefault().getPreferenceStore();
        String pref_xml_path = store.getString(PreferenceConstants.P_XML_PATH);
        if (pref_xml_path == null || "".equals(pref_xml_path)) {
            pref_xml_path = "c:/apps/xml";
            store.setValue(PreferenceConstants.P_XML_PATH, "c:/apps/xml");
        } else {
            MdPlugin.XML_FOLDER_PATH = pref_xml_path;
        }
        MdLog.logDebug(LOG, "getXmlFolderPath exit: " + pref_xml_path);
        return pref_xml_path;
    }

    /**
     * An empty stored level returns "error" without storing it or calling MdLog.setLogLevel, so
     * the logger keeps its current level. The debug line is written before any new level is
     * applied.
     */
    public static String setGetLogLevel() {
        IPreferenceStore store = MdPlugin.getDefault().getPreferenceStore();
        String logLevel = store.getString(PreferenceConstants.P_LOG_LEVEL);
        MdLog.logDebug(LOG, "stored logLevel: " + logLevel);
        if (logLevel == null || "".equals(logLevel)) {
            logLevel = "error";
        } else {
            MdLog.setLogLevel(logLevel);
        }
        return logLevel;
    }

}
