/*
 * Holds the string keys under which plug-in preferences live in the preference store, one public
 * constant per setting. Pages bind field editors to these keys, and PreferenceHelper reads or
 * writes them by key. A key's string must stay unchanged, or values already stored under it are no
 * longer found. The names carry no prefix and uniqueness is kept by hand, so two constants with
 * the same string would share one stored value.
 */
package com.md.mdcms.preferences;

/**
 * Constant definitions for plug-in preferences<br>
 *
 * how to check a preference programmatically ?<br>
 *  1. Constant in class PreferenceConstants<br>
 *     public static final String P_WRITE_XML_FILES = "writeXMLFilesPreference";<br>
 *
 *  PreferenceHelper.checkPreference(PreferenceConstants.P_WRITE_XML_FILES);<br>
 */
public class PreferenceConstants {

    public static final String P_FUNCTION_DYNAMIC_LOAD = "doFunctionDynamicLoad";

    public static final String P_SHOW_OLD_DESCRIPTION_EDITOR = "showOldDescriptionEditor";

    /**
     * Shown read-only as "CMS Version" on MdOpenVersionInstallationInfo, together with
     * P_SUBVERSION and P_ECLIPSE_VERSION.
     */
    public static final String P_VERSION = "versionPreference";

    public static final String P_SUBVERSION = "subversionPreference";

    public static final String P_CHANGELOG = "changelogText";

    public static final String P_ECLIPSE_VERSION = "eclipseVersion";

    /**
     * The *_BOOLEAN keys are displayed on the version page through read-only text editors, so
     * their stored value appears as text rather than as a checkbox.
     */
    public static final String P_RDI_BOOLEAN = "rdiPreference";

    public static final String P_XA_AVAILABLE_BOOLEAN = "xaAvailablePreference";

    /**
     * Holds the entry chosen in the X-Analysis version combo. That combo is built only when
     * X-Analysis is available, and it uses each version string as both label and value.
     */
    public static final String P_XA_VERSION = "xaVersionPreference";

    public static final String P_XA_USE_GENERATEFORXREF = "xaGenereateForXREF";

    public static final String P_XA_XREFLIB = "xaXREFLib";

    public static final String P_POLARION_SVN_BOOLEAN = "svnPolarionPreference";

    public static final String P_TIGRIS_SVN_BOOLEAN = "svnTigrisPreference";

    public static final String P_LAST_COMPARE_TO_KEEP = "compareLastFileSizePreference";

    /**
     * Read by PreferenceHelper.setGetXmlFolderPath; when the stored value is empty, a fixed
     * default folder path is written back under this key.
     */
    public static final String P_XML_PATH = "xmlPathPreference";

    public static final String P_USE_NEW_EDITOR_LOOK = "useNewEditorLookPreference";

    public static final String P_WORK_IN_RSE_MODE_RSE = "workInRSEModePreference";

    public static final String P_WORK_IN_RSE_MODE_RDI = "workInRDIModePreference";

    /**
     * Used as the example in the class comment; checkPreference only logs its boolean value at
     * debug level.
     */
    public static final String P_WRITE_XML_FILES = "writeXMLFilesPreference";

    public static final String P_RICH_TEXT_EDITOR_AUTO_EXPAND = "richTextEditorAutoExpand";

    public static final String P_USE_NICKNAME_IN_XML_FILE_PATH = "userNicknameInXmlFilePath";

    public static final String P_WRITE_ASYNC_MESSAGES = "writeAsyncMessagesPreference";

    /**
     * Read by PreferenceHelper.setGetLogLevel, which passes a non-empty stored value to
     * MdLog.setLogLevel.
     */
    public static final String P_LOG_LEVEL = "logLevelPreference";

    public static final String P_LOG_FILE_LOCATION = "logFileLocation";

    /**
     * This key and P_INITIAL_SUBSEQUENT_FRAMESIZE are the only keys getIntPreference reads; any
     * other key passed there yields 0.
     */
    public static final String P_INITIAL_FRAMESIZE = "initialFramesize";

    public static final String P_INITIAL_SUBSEQUENT_FRAMESIZE = "initialSubsequentFramesize";

    public static final String P_NOTIFICATIONS = "notifications";

    public static final String P_REPLACE_EDITOR = "replaceEditor";

    public static final String P_REPLACE_VIEW_FOR_FUNCTION = "replaceViewForFunction";

    public static final String P_RESTORE_VIEW_ON_STARTUP = "restoreViewOnStartup";

    public static final String P_FILTER_AUTOMATIC_REFRESH = "automaticFilterRefresh";

    public static final String P_OUTLINE_VIEW = "outlineView";

    public static final String P_EXCEL_PASSWORD = "excelPassword";

    public static final String P_COMPARE_ITEM_TYPE = "compareItemType";

    public static final String P_OPTIMIZE_FOR_DARK_THEME = "optimizeForDarkTheme";

    public static final String P_HIDE_COLUMN_SPECIFIC_ICONS = "hideColumnSpecificIcons";

    public static final String P_USE_FILE_ASSOCIATION_PREFS_FOR_SQL = "useFileAssociationPrefsForSQL";

    public static final String P_IGNORE_WHITESPACES_IN_COMPARE = "ignoreWhitespaceInCompare";

    public static final String P_OPEN_EXCEL_INSTEAD_SAVE = "openExcelInsteadSave";

    public static final String P_SWITCH_CUSTOMER_DEBUG_ON = "switchCustomerDebugOn";

    public static final String P_SUPPRESS_ASYNC_SERVER_MSG = "suppressAsyncServerMsg";

    public static final String P_OPEN_MESSAGE_VIEW = "openMessageView";

    public static final String P_DELETE_MESSAGES_OLDER_THAN = "deleteMessgesOlderThan";

    public static final String P_SHOW_SEVERITY_COLOR = "showSeverityColor";

    public static final String P_DELETE_ALL_MESSAGES = "deleteAllMessages";

    public static final String P_TAKE_SCREENSHOTS = "takeScreenshots";

    public static final String P_DELETE_SCREENSHOTS_WITH_SHUTDOWN = "deleteScreenshots";

    public static final String P_HIDE_CA_ICON_FILTER = "hideCaIconFilter";

    public static final String P_HIDE_CA_ICON_DIALOG = "hideCaIconDialog";

    public static final String P_MDXREF_EXCEL_FORMAT = "mdxrefExcelFormat";

    public static final String P_DELETE_XML_FILES_WITH_SHUTDOWN = "deleteXmlFiles";

    public static final String P_DELETE_ASYNC_MESSAGES_WITH_SHUTDOWN = "deleteAsyncMessages";

    public static final String P_DELETE_LOGFILES_WITH_SHUTDOWN = "deleteLogfiles";

    public static final String P_ALWAYS_LOAD_ALL_OBJECTS = "alwaysLoadAllObjects";

    // internal
    public static final String P_MIGRATED_TO_NEW_REPOSITORY_FILE = "migratedToNewRepositoryFile";
}
