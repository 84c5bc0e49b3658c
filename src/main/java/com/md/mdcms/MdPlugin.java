/*
 * Acts as the plug-in's activator and keeps process-wide state in public static fields that the
 * rest of the program reads and writes. start runs a fixed sequence. It records the singleton and
 * bundle and sets the logging and version values. It then picks a data root, derives the perm,
 * work, compare, save and capture folders from it and creates them. Next it probes for optional
 * bundles, rewrites the version file and hooks preference changes. runStartupInit then registers
 * workbench listeners, shows the tray tooltip and starts the message thread. stop reverses this by
 * deleting temporary files, stopping that thread, closing sessions and clearing the singleton.
 */
package com.md.mdcms;

import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.Controller;
import com.md.mdcms.controller.MessageControllerThread;
import com.md.mdcms.controller.RepositoryController;
import com.md.mdcms.controller.ViewController;
import com.md.mdcms.editors.listener.MdPerspectiveAdapter;
import com.md.mdcms.editors.listener.PerspectiveEditorObserver;
import com.md.mdcms.ibm.IBMHelper;
import com.md.mdcms.model.AcceptanceGroupTypesPerLevel;
import com.md.mdcms.model.Application;
import com.md.mdcms.model.AttributeCommand;
import com.md.mdcms.model.AttributePipelineParameter;
import com.md.mdcms.model.AttributeScript;
import com.md.mdcms.model.AzureProjectMapping;
import com.md.mdcms.model.CPYFInformation;
import com.md.mdcms.model.CodeReviewTemplate;
import com.md.mdcms.model.ContinuousIntegrationSettings;
import com.md.mdcms.model.CopybookUsed;
import com.md.mdcms.model.CustomFields;
import com.md.mdcms.model.CustomFieldsDdl;
import com.md.mdcms.model.CustomLevelWildcard;
import com.md.mdcms.model.DataGroupField;
import com.md.mdcms.model.DataTransformationList;
import com.md.mdcms.model.DistributionLevel;
import com.md.mdcms.model.Exporters;
import com.md.mdcms.model.ExternalReference;
import com.md.mdcms.model.ExternalReferenceLevel;
import com.md.mdcms.model.FTPServer;
import com.md.mdcms.model.FieldSearch;
import com.md.mdcms.model.FieldsInFile;
import com.md.mdcms.model.FileExtension;
import com.md.mdcms.model.FileExtensionSystemType;
import com.md.mdcms.model.FilesUsed;
import com.md.mdcms.model.Importers;
import com.md.mdcms.model.Level;
import com.md.mdcms.model.Links;
import com.md.mdcms.model.LocationDistributionSettings;
import com.md.mdcms.model.MdGITRepository;
import com.md.mdcms.model.MdGITRepositoryUserMapping;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.MdPipelineServer;
import com.md.mdcms.model.MdSVNRepository;
import com.md.mdcms.model.MdWorkflow;
import com.md.mdcms.model.MdxrefObject;
import com.md.mdcms.model.ModuleUsed;
import com.md.mdcms.model.OS400Location;
import com.md.mdcms.model.OS400LocationGroup;
import com.md.mdcms.model.ObjectAttribute;
import com.md.mdcms.model.ObjectCalledByObject;
import com.md.mdcms.model.ObjectCallingObject;
import com.md.mdcms.model.ObjectCommand;
import com.md.mdcms.model.ObjectType;
import com.md.mdcms.model.ObjectUsingFile;
import com.md.mdcms.model.ObjectUsingModule;
import com.md.mdcms.model.Procedure;
import com.md.mdcms.model.ProcessFlowReport;
import com.md.mdcms.model.ProgramUsingSource;
import com.md.mdcms.model.ProjectPhase;
import com.md.mdcms.model.ProjectTaskStatusBoundary;
import com.md.mdcms.model.ProjectTaskStatusCode;
import com.md.mdcms.model.ProjectTaskStatusTriggers;
import com.md.mdcms.model.ProjectType;
import com.md.mdcms.model.RFPCommand;
import com.md.mdcms.model.RFPDeploymentLog;
import com.md.mdcms.model.RFPDeploymentLogChild;
import com.md.mdcms.model.RFPSend;
import com.md.mdcms.model.RFPSendLog;
import com.md.mdcms.model.Repository;
import com.md.mdcms.model.ReusableObjectCommand;
import com.md.mdcms.model.ReusableObjectScript;
import com.md.mdcms.model.Services;
import com.md.mdcms.model.SystemISetting;
import com.md.mdcms.model.TaskType;
import com.md.mdcms.model.TimeEntry;
import com.md.mdcms.model.UserGroup;
import com.md.mdcms.model.UserGroupTypes;
import com.md.mdcms.model.UserInGroup;
import com.md.mdcms.model.VersionConflictStatus;
import com.md.mdcms.preferences.PreferenceHelper;
import com.md.mdcms.xa.IXAnalysisHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.equinox.p2.operations.RepositoryTracker;
import org.eclipse.equinox.p2.ui.ProvisioningUI;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;
import org.eclipse.ui.IPageListener;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;
import org.osgi.service.prefs.Preferences;

public class MdPlugin extends AbstractUIPlugin implements MdConstants
{
    /**
     * Shared by every log call in this class, including those made from the anonymous listeners
     * and runnables below.
     */
    private static Logger LOG = LogManager.getLogger(MdPlugin.class);

    /**
     * Taken from this class's package, so it equals the package name. It is used for the bundle
     * lookup in start, the folder names under the data root, image lookups and the configuration
     * preference node.
     */
    public static final String PLUGIN_ID = MdPlugin.class.getPackage().getName();
    /**
     * Known version labels, listed from newest to oldest.
     */
    public static final String[] CMS_VERSIONS = { "V8.6", "V8.5", "V8.4.1", "V8.4", "V8.3", "V8.2.8", "V8.2.5", "V8.2", "V8.1", "V8.0.2", "V8", "V7.5", "V7.4", "V7.3", "V7.2", "V7.1.2", "V7.1", "V7.0", "V6.9.1", "V6.9", "V6.8.2", "V6.8.1" };
    /**
     * Display label with a leading V. CMS_VERSION_TO_CHECK holds the same number without it and
     * goes into the update URL, the first line of the version file and the update-site filter.
     */
    public static String CMS_VERSION = "V8.6";
    public static String CMS_VERSION_TO_CHECK = "8.6";
    /**
     * Starts as a copy of CMS_VERSION. This works because static initializers run in textual order
     * and CMS_VERSION is declared above. getVersion later replaces it with the raw Bundle-Version
     * manifest header.
     */
    public static String CMS_SUBVERSION = CMS_VERSION;
    /**
     * Set by loadEclipseProductVersion from the running product's bundle version. It stays null
     * when no product extension matches, and both folder-layout checks in start guard against that
     * null.
     */
    public static String ECLIPSE_VERSION;
    /**
     * Prefix tested against ECLIPSE_VERSION inside loadEclipseProductVersion.
     */
    public static String COMPARE_CHANGE_VERSION = "9.6";

    /**
     * Because this constant is true, loadVersionDefaults always takes its branch and overwrites
     * the logging, FTP and XML flags declared further down.
     */
    public static final boolean EXTERNAL_VERSION = true;

    public static final boolean ADVANCED_DEBUG = false; 

    /**
     * Prefix of ECLIPSE_VERSION that switches the data root to the user home. For example, a
     * product version of 9.8.0 starts with 9.8, so the root becomes the user home joined with
     * mdopen instead of the configuration directory.
     */
    public static final String USER_HOME_VERSION = "9.8"; 

    private static final boolean NEW_LOAD = false;

    private static final String TYPE = "";
    private static final String WRKFLW = "";

    public static final boolean OVERRUN_LOGS = false;
    public static final boolean USE_NEW_LOGFILE_EDITOR_BEHAVIOUR = true;

    public static final boolean DEBUG_SWITCH_ON = true;

    public static final boolean NEW_REPOSITORY_FILE_HANDLING_ENABLED = true;
    public static final boolean REQUEST_DIALOG_A_CHANGE_ENABLED = false;
    public static final boolean USE_NEW_LOAD_TECHNIC = true;

    public static final boolean FILTER_FIELD_CHOOSER_ENABLED = true;
    public static final boolean FILTER_FIELDS_HANDLING_NEW_ENABLED = true;
    public static final boolean FILTER_SAVE_OPTION_ENABLED = true;

    public static final boolean POSITION_TO_OBJECT_ENABLED = true;
    
    public static boolean NEBULA_RICH_TEXT_EDITOR_ENABLED = true;
    public static final boolean BROWSER_ENABLED = true;
    public static final boolean SHOW_ALL_EDITORS = false;
    public static boolean FAKE_BACKWARDS_COMPATIBILITY_CHECK = false;
    public static final boolean OPEN_DIALOG_WITH_JOB = false;
    public static final boolean CONVERT_ON = false;
    public static final boolean TABLE_COLUMN_STORE_ENABLED = false;
    public static final boolean LOG_LOCATION_CHANGE_ENABLED = false;
    public static final boolean USE_STYLED_CELL_LABEL_PROVIDER = true;
    public static final float LETTER_WEIGHT = new Float(5.48);
    public static final boolean SHOW_ACTION_OPEN_URL = false;
    public static boolean USE_CA_3DOT_ICON_FILTER = true;
    public static boolean USE_CA_3DOT_ICON_DIALOG_1 = true;
    public static boolean USE_CA_3DOT_ICON_EDITOR = false;
    public static final boolean USE_NEW_REPOSTIORY_RESET_OPTION = false;
    public static final boolean RUN_LOGIN_AS_JOB = true;
    public static final boolean USE_NEW_EDITOR_FOR_REPOSITORY = true;
    public static final boolean USE_NEW_EDITOR_FOR_REPOSITORY_2 = true;

    public static boolean WORK_WITH_NEW_EDITOR = false;

    public static boolean USE_NEW_EDITOR_FOR_OBJECT = false;
    public static boolean USE_NEW_EDITOR_FOR_OBJECT_HISTORY = false;

    public static boolean USE_NEW_EDITOR_FOR_PROJECT_TASK_SUBTASK = false;

    public static boolean USE_NEW_EDITOR_FOR_RFP = false;
    public static boolean USE_NEW_EDITOR_FOR_RFP_SEND_HISTORY = false;

    public static final boolean USE_NEW_REFRESH_PROCESS_ADDCOPY = false;
    public static final boolean USE_NEW_IFS_FILTER = false;
    public static final boolean USE_PEEK_READ_IN_ISERIES_SESSION = false;
    public static final boolean USE_PEEK_READ_PEEK_IN_ISERIES_SESSION = false;
    public static final boolean SHOW_FILTER_IN_REPOSITORY_VIEW = true;
    public static boolean MDXREF_EXCEL_INDENT = true;
    public static boolean MDXREF_EXCEL_INDENT_WITH_HEADER = false;

    public static boolean MDXREF_EXCEL_SEPARATE_COLUMN = false;
    public static boolean USE_EXISTING_REMOTE_SERVER_CONNECTION = true;
    public static boolean DO_INITCALL_WITH_PCML = true;
    public static boolean EXCEL_RFP_SHOW_CHILDREN = true;
    public static boolean ENABLE_ACTION_EXPAND_ALL = true;
    public static boolean COLUMN_ORDER_WITH_FAVOURITES_ENABLED = false;
    public static boolean COLUMN_ORDER_SAVING_ENABLED = true;
    public static boolean MULTI_ATTACHMENT_METHOD = true;
    public static boolean OPEN_ATTACHMENT_WITH_JOB = true;

    /**
     * Built with Arrays.asList, so the list has a fixed size: add or remove calls on it throw
     * UnsupportedOperationException.
     */
    public static final List<String> ACTIONS_TO_REMOVE = Arrays.asList(new String[] { "DELXML" });

    public static final String DEFAULT_PLUGIN_ID = "com.md.mdcms";
    public static final String CONTROL_FILE = "/MDCMS/MAIL/WorkflowTask.htm";
    public static final String HTTP = "http://";
    public static final String UPDATE_SITE1 = "update1.vendor.example";
    public static final String UPDATE_SITE2 = "update2.vendor.example";
    public static final String SITE = "/site.xml";
    public static final String UPDATE = "update";
    public static final String UPDATE_TEST = "update_test";
    /**
     * Assembled once at class initialization: the scheme prefix, the first update host, the update
     * segment, CMS_VERSION_TO_CHECK and the site descriptor name, joined by slashes.
     * CMS_VERSION_TO_CHECK is not final, so this relies on it being declared above and holds its
     * value as of class load.
     */
    public static final String DEFAULT_UPDATE_URL_STRING = new StringBuilder(HTTP)
            .append(UPDATE_SITE1)
            .append("/")
            .append(UPDATE)
            .append("/")
            .append(CMS_VERSION_TO_CHECK)
            .append(SITE)
            .toString();

    /**
     * Singleton set at the start of start and cleared near the end of stop. getDefault returns
     * null outside that window.
     */
    private static MdPlugin plugin;

    /**
     * Created lazily by getConfigPrefs. stop flushes it to the configuration scope and drops the
     * reference.
     */
    private IEclipsePreferences configPrefs;

    /**
     * Static handle on this plug-in's bundle, set in start. It is used for class probes, header
     * reads, resource lookups and status plug-in ids.
     */
    private static Bundle bundle;

    /**
     * Current XML output folder. It is replaced when xmlPathPreference changes and points at the
     * log location while customer debug is switched on.
     */
    public static String XML_FOLDER_PATH;
    /**
     * Data root: either the user-home folder or the configuration directory, chosen in start. All
     * the MDCMS_FOLDER_PATH_* values below are derived from it.
     */
    public static String MDCMS_FOLDER_PATH;
    /**
     * Layout under the root: the package name plus .perm, .work, .compare or .save. compare-last
     * sits inside perm and capture inside save. stop deletes the work and compare folders
     * outright, so anything that must survive a restart belongs in perm or save.
     */
    public static String MDCMS_FOLDER_PATH_PERM;
    public static String MDCMS_FOLDER_PATH_WORK;
    public static String MDCMS_FOLDER_PATH_COMPARE;
    public static String MDCMS_FOLDER_PATH_COMPARE_LAST;
    public static String MDCMS_FOLDER_PATH_SAVE;
    public static String MDCMS_FOLDER_PATH_CAPTURE;

    /**
     * File names only. Pruning in stop looks only at files whose names start with repository_save_
     * in the save folder.
     */
    public static String REPOSITORY_FILE_NAME_OLD = "repository.mdcms";
    public static String REPOSITORY_FILE_NAME_NEW = "repository.mdopen";
    public static String REPOSITORY_EXPANDED_FILE_NAME = "repository_expand.mdcms";
    public static String MESSAGE_FILE_NAME = "message.log";
    public static String SUPPRESSED_MESSAGE_FILE_NAME = "suppressedMessages.md";
    public static String REPO_ACTIVE_SORT_FILE_NAME = "repo_active_sort.md";
    public static String VIEW_SAVE_FILE_NAME = "viewsave.mdcms";

    /**
     * Fallback written into xmlPathPreference by setXmlFolderPath when that preference is blank.
     * The _EXT folder is deleted as a whole in stop.
     */
    public static final String DEFAULT_XML_PATH = "c:/apps/xml";
    public static final String DEFAULT_XML_PATH_EXT = "c:/apps/xml/ext";

    /**
     * Forced to false by loadVersionDefaults and afterwards driven only by
     * useNewEditorLookPreference events.
     */
    public static boolean USE_NEW_EDITOR = false;
    /**
     * Set by testForXA. XA_VERSION is n/a when the probe succeeds and null when it fails, until an
     * xaVersionPreference event overwrites it.
     */
    public static boolean XA_AVAILABLE = false;

    public static String XA_VERSION = null;

    /**
     * Changed by the xaGenereateForXREF preference. While it is true, a blank xaXREFLib value is
     * refused and the current library name is kept.
     */
    public static boolean XA_GENERATEFORXREF = false;

    public static String XA_XREFLIB = "XATSTB";

    /**
     * Result of the class probe in testForRSE.
     */
    public static boolean IS_RSE = false;

    public static boolean IBM_HOST_FOUND = false;

    /**
     * Set by the class probes at start. The two SVN flags can later be overwritten by the
     * svnPolarionPreference and svnTigrisPreference events.
     */
    public static boolean POLARION_SVN_INSTALLED = false;

    public static boolean TIGRIS_SVN_INSTALLED = false;

    public static boolean GIT_INSTALLED = false;

    /**
     * Both FTP flags are reset to false by loadVersionDefaults.
     */
    public static boolean FTP_ENABLED_DEFAULT = false;

    public static boolean FTP_ENABLED = false;

    public static boolean WRITE_XML = false;

    /**
     * These defaults do not last: loadVersionDefaults turns debug, info, warning and error all on,
     * and the customer debug preference can flip them again at run time.
     */
    public static boolean LOG_NONE = false;
    public static boolean LOG_DEBUG = false;
    public static boolean LOG_INFO = false;
    public static boolean LOG_WARNING = true;
    public static boolean LOG_ERROR = true;

    public static String LOG_LEVEL = "error";

    /**
     * Filled from MdLog.logLocation at start, then from logFileLocation preference events.
     * Customer debug copies it into XML_FOLDER_PATH.
     */
    public static String LOG_FILE_LOCATION = "";
    public static String LOG_FILE_LOCATION_DEFAULT = "c:/apps/mdopen_logs/";
    public static String LOG_FILE_LOCATION_DEFAULT_EXT = "c:/apps/mdopen_logs_ext/";
    public static String LOG_FILE_LOCATION_SAVE = "";

    public static int IFS_FILE_CCSID = 1252;

    public static int COMPARE_ITEM_VERSION = 1;

    /**
     * Gates the registration of the perspective and part observers in runStartupInit.
     */
    public static boolean OBSERVE_PERSPECTIVE = false;

    /**
     * Set by createMDOpenVersionFile when the stored version lines differ from the running
     * version.
     */
    public static boolean NEW_VERSION_DETECTED_ON_LOAD = false;

    /**
     * Filled from system properties in loadSystemInformation. OS is lower-cased, and
     * OSGI_INSTANCE_AREA has its file: scheme removed.
     */
    public static String OS;
    public static String OSGI_WS;
    public static String SUN_DESKTOP;
    public static String OSGI_NL_USER;
    public static String OSGI_INSTANCE_AREA;

    /**
     * Gates extra diagnostics: class-loader printing, dumps of system properties and bundle
     * headers, window-event logging and the two icon preferences.
     */
    public static boolean TEST = false;

    public static List<String> DETAILS_BLOCKED_FOR_OBJECT = Arrays.asList(new String[] { "" });

    /**
     * Holds the simple class names of model types, with no package. Because the entries come from
     * getSimpleName, renaming one of these classes keeps its entry in step.
     */
    public static List<String> DETAILS_USE_NEW_EDITOR_LOOK_IN_PROD = Arrays.asList(new String[]
    { Application.class.getSimpleName(),
            Level.class.getSimpleName(),
            ObjectType.class.getSimpleName(),
            ObjectAttribute.class.getSimpleName(),
            AttributeScript.class.getSimpleName(),
            DistributionLevel.class.getSimpleName(),
            SystemISetting.class.getSimpleName(),
            OS400Location.class.getSimpleName(),
            FTPServer.class.getSimpleName(),
            MdSVNRepository.class.getSimpleName(),
            MdGITRepository.class.getSimpleName(),
            DataGroupField.class.getSimpleName(),
            MdWorkflow.class.getSimpleName(),
            VersionConflictStatus.class.getSimpleName(),
            LocationDistributionSettings.class.getSimpleName(),
            Services.class.getSimpleName(),
            RFPDeploymentLog.class.getSimpleName(),
            RFPSendLog.class.getSimpleName(),
            CustomLevelWildcard.class.getSimpleName(),
            RFPDeploymentLogChild.class.getSimpleName(),
            RFPSend.class.getSimpleName(),
            MdxrefObject.class.getSimpleName(),
            OS400LocationGroup.class.getSimpleName(),
            UserGroupTypes.class.getSimpleName(),
            UserGroup.class.getSimpleName(),
            AcceptanceGroupTypesPerLevel.class.getSimpleName(),
            TaskType.class.getSimpleName(),
            ProjectType.class.getSimpleName(),
            CPYFInformation.class.getSimpleName(),
            Exporters.class.getSimpleName(),
            Importers.class.getSimpleName(),
            FieldSearch.class.getSimpleName(),
            FieldsInFile.class.getSimpleName(),
            FilesUsed.class.getSimpleName(),
            ModuleUsed.class.getSimpleName(),
            ObjectCalledByObject.class.getSimpleName(),
            ObjectCallingObject.class.getSimpleName(),
            ObjectUsingFile.class.getSimpleName(),
            ObjectUsingModule.class.getSimpleName(),
            Procedure.class.getSimpleName(),
            CopybookUsed.class.getSimpleName(),
            ProcessFlowReport.class.getSimpleName(),
            CustomFields.class.getSimpleName(),
            CustomFieldsDdl.class.getSimpleName(),
            ProjectTaskStatusBoundary.class.getSimpleName(),
            TimeEntry.class.getSimpleName(),
            DataTransformationList.class.getSimpleName(),
            ExternalReference.class.getSimpleName(),
            ExternalReferenceLevel.class.getSimpleName(),
            FileExtension.class.getSimpleName(),
            FileExtensionSystemType.class.getSimpleName(),
            ContinuousIntegrationSettings.class.getSimpleName(),
            ReusableObjectCommand.class.getSimpleName(),
            ReusableObjectScript.class.getSimpleName(),
            ObjectCommand.class.getSimpleName(),
            AttributeCommand.class.getSimpleName(),
            RFPCommand.class.getSimpleName(),
            ProjectPhase.class.getSimpleName(),
            UserInGroup.class.getSimpleName(),
            ProgramUsingSource.class.getSimpleName(),
            ProjectTaskStatusCode.class.getSimpleName(),
            ProjectTaskStatusTriggers.class.getSimpleName(),
            AttributePipelineParameter.class.getSimpleName(),
            MdPipelineServer.class.getSimpleName(),
            AzureProjectMapping.class.getSimpleName(),
            MdGITRepositoryUserMapping.class.getSimpleName(),
            CodeReviewTemplate.class.getSimpleName(),
            Links.class.getSimpleName(),
    }); 

    /**
     * Balloon tooltip created by showNotification. Both tray menu actions reuse it, and
     * startControlJobNew hands it to the message thread.
     */
    public ToolTip bubbleTrayTooltip;

    /**
     * Tray pop-up menu. When it has been disposed, the tray's MenuDetect listener builds a new
     * one.
     */
    private Menu menu;

    /**
     * Created and started in startControlJobNew and stopped in stop. The customer debug listener
     * also calls it to mark the debug start time.
     */
    private static com.md.mdcms.controller.MessageControllerThread messageControllerThread;

    /**
     * Built in runStartupInit.
     */
    private IWindowListener windowsListener;

    /**
     * When false, runStartupInit loads every function and DDL up front instead of on demand.
     */
    public static boolean doLoadFunctionsOnDemand = true;

    /**
     * When true, start queues runStartupInit on the UI thread instead of calling it directly.
     */
    public static boolean doLoadAsync = true;

    public void start(BundleContext context) throws Exception
    {
        // Runs first so that the base class has set up the bundle context and the preference store
        // before anything below uses them.
        super.start(context);

        // Must be set before loadStoredConfiguration, which reaches the preference store through
        // getDefault().
        plugin = this; 
        bundle = Platform.getBundle(PLUGIN_ID);

        // Retries the lookup with the literal bundle id if the lookup by PLUGIN_ID yields nothing.
        if (bundle == null)
            bundle = Platform.getBundle("com.md.mdcms");

        // The log location is resolved before the logger starts, so the logger can use it.
        LOG_FILE_LOCATION = MdLog.logLocation();

        MdLog.loggerStart();

        // Order matters. loadVersionDefaults turns the log flags on before the version details are
        // logged. getVersion sets CMS_SUBVERSION, which createMDOpenVersionFile writes later.
        // loadEclipseProductVersion sets the ECLIPSE_VERSION that the root choice below depends
        // on.
        loadVersionDefaults();
        getVersion();
        loadEclipseProductVersion();
        showDifferentInfo();

        // The configuration directory is always used as the source for the perm transfer, even
        // when the new root is the user home.
        String oldFolderPath = getConfigDir().getAbsolutePath();
        String newFolderPath = System.getProperty("user.home");

        MdLog.logError(LOG, new StringBuilder("User home directory ('user.home') is ").append(newFolderPath).toString(), null);

        // If loadEclipseProductVersion found no matching product bundle, ECLIPSE_VERSION is still
        // null and the configuration directory is used.
        if (ECLIPSE_VERSION != null && ECLIPSE_VERSION.startsWith(USER_HOME_VERSION))
            MDCMS_FOLDER_PATH = new StringBuilder(newFolderPath).append(File.separator).append("mdopen").toString(); //$NON-NLS-1$
        else
            MDCMS_FOLDER_PATH = oldFolderPath;

        // Former perm location under the configuration directory. It is read only by the transfer
        // below.
        String oldFolderPerm = new StringBuilder(oldFolderPath)
                .append(File.separator)
                .append(PLUGIN_ID)
                .append(".perm")
                .toString();

        // For example, with a user-home root the perm folder becomes that home, then mdopen, then
        // the package name with .perm added.
        MDCMS_FOLDER_PATH_PERM = new StringBuilder(MDCMS_FOLDER_PATH)
                .append(File.separator)
                .append(PLUGIN_ID)
                .append(".perm")
                .toString();

        MDCMS_FOLDER_PATH_WORK = new StringBuilder(MDCMS_FOLDER_PATH)
                .append(File.separator)
                .append(PLUGIN_ID)
                .append(".work")
                .toString();

        MDCMS_FOLDER_PATH_COMPARE = new StringBuilder(MDCMS_FOLDER_PATH)
                .append(File.separator)
                .append(PLUGIN_ID)
                .append(".compare")
                .toString();

        MDCMS_FOLDER_PATH_SAVE = new StringBuilder(MDCMS_FOLDER_PATH)
                .append(File.separator)
                .append(PLUGIN_ID)
                .append(".save")
                .toString();

        // compare-last sits inside perm rather than in the compare folder, so it survives stop
        // deleting the compare folder.
        MDCMS_FOLDER_PATH_COMPARE_LAST = new StringBuilder(MDCMS_FOLDER_PATH_PERM)
                .append(File.separator)
                .append("compare")
                .toString();

        // capture sits inside the save folder. stop removes it only when the deleteScreenshots
        // preference is on.
        MDCMS_FOLDER_PATH_CAPTURE = new StringBuilder(MDCMS_FOLDER_PATH)
                .append(File.separator)
                .append(PLUGIN_ID)
                .append(".save")
                .append(File.separator)
                .append("capture")
                .toString();

        File folder = new File(MDCMS_FOLDER_PATH_PERM);

        // The perm folder exists before the transfer, so the transfer's emptiness check runs
        // against a real directory.
        createDirs(folder);

        // Copies old perm contents only in the user-home layout, where the old and new perm paths
        // differ.
        if (ECLIPSE_VERSION != null && ECLIPSE_VERSION.startsWith(USER_HOME_VERSION))
            transferPermFolderContents(oldFolderPerm, MDCMS_FOLDER_PATH_PERM);

        folder = new File(MDCMS_FOLDER_PATH_WORK);

        createDirs(folder);

        folder = new File(MDCMS_FOLDER_PATH_COMPARE);

        createDirs(folder);

        folder = new File(MDCMS_FOLDER_PATH_COMPARE_LAST);

        createDirs(folder);

        folder = new File(MDCMS_FOLDER_PATH_SAVE);

        createDirs(folder);

        folder = new File(MDCMS_FOLDER_PATH_CAPTURE);

        createDirs(folder);

        // Runs after the folders exist. createMDOpenVersionFile needs the perm folder and
        // CMS_SUBVERSION, and loadStoredConfiguration registers the listener that keeps the static
        // flags current.
        loadSystemInformation();
        testForRSE();
        testForXA();
        testForPolarionSVN();
        testForTigrisSVN();
        testForGit();
        createMDOpenVersionFile();
        loadStoredConfiguration();
        cleanupFavourites();

        // The deferred path runs runStartupInit on the UI thread, where Display.getCurrent and the
        // active workbench window that runStartupInit relies on are available.
        if (doLoadAsync) {

            Display.getDefault().asyncExec(new Runnable()
            {
                @Override
                public void run()
                {
                    runStartupInit();
                }

            });

        }

        else {

            runStartupInit();

        }

    }

    /**
     * Copies the whole old perm folder into the new one through Commons IO.
     */
    private static void transferPermFolderContents(String oldFolderPath, String newFolderPath) {

        MdLog.logDebug(LOG, new StringBuilder("transferPermFolderContents ")
                .append(oldFolderPath)
                .append(" to ")
                .append(newFolderPath).toString());

        try {

            File oldFolder = new File(oldFolderPath);
            File newFolder = new File(newFolderPath);

            // Copies only when the old folder exists and the new one is empty, so a second start,
            // or a user-home folder already in use, is never overwritten. Any failure is logged
            // and start continues.
            boolean allowTransfer = oldFolder.exists() && MdFileUtil.folderIsEmpty(newFolder);

            if (allowTransfer)
                FileUtils.copyDirectory(oldFolder, newFolder);

            else 
                MdLog.logDebug(LOG, "old perm folder does not exist or new perm folder is not empty");

        }

        catch (Exception e) {
            MdLog.logError(LOG, "Something went wrong copyying perm folder contents", e);
        }

    }

    public void runStartupInit()
    {
        // Eager loading happens only when on-demand loading is switched off.
        if (!doLoadFunctionsOnDemand)
            Controller.loadFunctionsAndDdls();

        Controller.loadViewNames();

        if (TEST)
            printClassLoaders();

        try {

            // Its callbacks only log, and only when TEST is on. windowActivated also queues an
            // empty runnable.
            windowsListener = new IWindowListener()
            {
                @Override
                public void windowOpened(IWorkbenchWindow window)
                {
                    if (TEST)
                        MdLog.logDebug(LOG, new StringBuilder("windowOpened: ").append(window.toString()).toString());
                }

                @Override
                public void windowDeactivated(IWorkbenchWindow window)
                {
                    if (TEST)
                        MdLog.logDebug(LOG, new StringBuilder("windowDeactivated: ").append(window.toString()).toString());
                }

                @Override
                public void windowClosed(IWorkbenchWindow window)
                {
                    if (TEST)
                        MdLog.logDebug(LOG, new StringBuilder("windowClosed: ").append(window.toString()).toString());
                }

                @Override
                public void windowActivated(IWorkbenchWindow window)
                {
                    if (TEST)
                        MdLog.logDebug(LOG, new StringBuilder("windowActivated: ").append(window.toString()).toString());

                    Display.getDefault().asyncExec(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                        }
                    });
                }
            };

        } catch (Exception e) {
            MdLog.logError(e);
        }

        // Needs an active workbench window at this point. pageOpened only queries the opened
        // page's perspective, and the other callbacks do nothing.
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().addPageListener(new IPageListener()
        {
            @Override
            public void pageActivated(IWorkbenchPage page)
            {
            }

            @Override
            public void pageClosed(IWorkbenchPage page)
            {
            }

            @Override
            public void pageOpened(IWorkbenchPage page)
            {
                if (page != null)
                    page.getPerspective();
            }
        });

        // Registered on the workbench so that it runs once during shutdown.
        PlatformUI.getWorkbench().addWorkbenchListener(new IWorkbenchListener() {
            @Override
            public boolean preShutdown(IWorkbench workbench, boolean forced)
            {
                MdLog.logInfo(LOG, "workbench pre Shutdown");

                try {

                    // With restoreViewOnStartup on, the ids of open views are saved for the next
                    // start; otherwise any saved ids are deleted, so no stale list is restored
                    // later.
                    if (PreferenceHelper.isPreferenceOn("restoreViewOnStartup")) {

                        MdLog.logDebug(LOG, "Save ids of open views during shutdown");

                        ViewController.saveIdOfOpenViews();

                    }

                    else {

                        MdLog.logDebug(LOG, "Delete ids of open views during shutdown");

                        ViewController.deleteIdOfOpenViews();

                    }

                } catch (Exception e) {
                    MdLog.logError(LOG, e);
                }

                // Always returns true, so this listener never vetoes shutdown, even when saving or
                // deleting the ids throws.
                return true;
            }

            @Override
            public void postShutdown(IWorkbench workbench)
            {
                MdLog.logInfo(LOG, "workbench post Shutdown");
            }
        });

        // When enabled, one PerspectiveEditorObserver serves as the part listener and is also
        // wrapped by the perspective adapter, so part and perspective events reach the same
        // object.
        if (OBSERVE_PERSPECTIVE) {

            IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

            PerspectiveEditorObserver workkbenchPartListener = new PerspectiveEditorObserver();

            MdPerspectiveAdapter perspectiveListener = new MdPerspectiveAdapter(workkbenchPartListener);

            IPartService service = workbenchWindow.getService(IPartService.class);

            service.addPartListener(workkbenchPartListener);

            workbenchWindow.addPerspectiveListener(perspectiveListener);

        }

        // Both callbacks of this perspective listener are empty.
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().addPerspectiveListener(new IPerspectiveListener()
        {
            @Override
            public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective, String changeId)
            {
            }

            @Override
            public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective)
            {                
            }
        });

        // Under TEST, every manifest header key and value of the bundle is logged.
        if (TEST) {

            Dictionary<String, String> dics = bundle.getHeaders();

            Enumeration<String> keys = dics.keys();

            while (keys.hasMoreElements()) {

                String key = keys.nextElement();

                MdLog.logDebug(LOG, new StringBuilder("Key: ").append(key).toString());

                MdLog.logDebug(LOG, new StringBuilder("Value: ").append(bundle.getHeaders().get(key)).toString());

            }

        }

        // Queued rather than run inline. showNotification builds the tooltip first, and
        // startControlJobNew queues a further runnable, so the thread gets the tooltip that was
        // just created.
        Display.getCurrent().asyncExec(new Runnable()
        {
            @Override
            public void run()
            {
                showNotification();
                startControlJobNew();
            }
        });

    }

    /**
     * Writes the class loaders of this class, of the log4j Logger and of ArrayList to standard
     * output. Any exception is swallowed.
     */
    public void printClassLoaders() {

        try {

            System.out.println(new StringBuilder("Classloader of this class:").append(MdPlugin.class.getClassLoader()).toString());

            System.out.println(new StringBuilder("Classloader of Logging:").append(Logger.class.getClassLoader()).toString());

            System.out.println(new StringBuilder("Classloader of ArrayList:").append(ArrayList.class.getClassLoader()).toString());

        } 

        catch (Exception e) { }

    }

    /**
     * Keeps a two-line file in perm: the first line is CMS_VERSION_TO_CHECK and the second
     * CMS_SUBVERSION. Comparing the old contents with the running values decides
     * NEW_VERSION_DETECTED_ON_LOAD, and then the file is rewritten.
     */
    private void createMDOpenVersionFile()
    {
        File file = new File(new StringBuilder(MDCMS_FOLDER_PATH_PERM)
                .append(File.separatorChar)
                .append("version.mdopen")
                .toString());

        try {

            if (file.exists()) {

                List<String> lines = FileUtils.readLines(file, StandardCharsets.UTF_8);

                int counter = 0;

                // Only the first two lines are checked; any later lines are ignored. For example,
                // a stored 8.5 first line against a running 8.6 sets the flag and stops the loop.
                // An empty file leaves the flag false.
                for (String line : lines) {

                    if (counter == 0) {

                        if (!line.equals(CMS_VERSION_TO_CHECK)) {

                            NEW_VERSION_DETECTED_ON_LOAD = true;

                            break;

                        }

                    }

                    else if (counter == 1) {

                        if (!line.equals(CMS_SUBVERSION)) {

                            NEW_VERSION_DETECTED_ON_LOAD = true;

                            break;

                        }

                    }

                    // Counts lines so that the first and second lines go to their own checks.
                    counter++;

                }

                // Truncates the existing file so that the appends below replace its contents
                // instead of adding to them.
                FileUtils.writeStringToFile(file, "", StandardCharsets.UTF_8, false);

            }

            else {

                file.createNewFile();

            }

            // Writes the version, a newline and the subversion, with no trailing newline. Together
            // with the truncation this means the next start reads exactly these two lines.
            FileUtils.write(file, CMS_VERSION_TO_CHECK, StandardCharsets.UTF_8, true);
            FileUtils.write(file, "\n", StandardCharsets.UTF_8, true);
            FileUtils.write(file, CMS_SUBVERSION, StandardCharsets.UTF_8, true);

        } catch (IOException e) {
            MdLog.logError(LOG, e);
        }

    }

    private void loadSystemInformation()
    {
        // os.name is lower-cased here so that later tests can compare it case-insensitively.
        OS = System.getProperty("os.name").toLowerCase();
        OSGI_WS = System.getProperty("osgi.ws");
        SUN_DESKTOP = System.getProperty("sun.desktop");
        OSGI_NL_USER = System.getProperty("osgi.nl.user");
        OSGI_INSTANCE_AREA = System.getProperty("osgi.instance.area");

        // Strips the file: prefix and converts the rest with Path.toOSString, so that
        // OSGI_INSTANCE_AREA holds a plain platform path. Null or empty values are kept as they
        // are.
        if (OSGI_INSTANCE_AREA != null && !OSGI_INSTANCE_AREA.equals(""))
            OSGI_INSTANCE_AREA = new Path(OSGI_INSTANCE_AREA.replace("file:", "")).toOSString();

        MdUtil.detectOs();
        MdUtil.showTheme();
    }

    /**
     * Logs the build id. Under TEST it also logs every system property as a key and value pair.
     */
    private void showDifferentInfo()
    {
        MdLog.logDebug(LOG, System.getProperty("eclipse.buildId"));

        if (TEST) {

            Properties props = System.getProperties();

            for (Object key : props.keySet()) {

                String keyString = (String) key;

                MdLog.logDebug(LOG, new StringBuilder("key: ").append(key).append(" / ").append(
                        " value: ").append(
                                props.getProperty(keyString)).toString());

            }

        }
    }

    /**
     * Finds the extension of the products extension point whose unique id equals the
     * eclipse.product property, then takes the version of the bundle that contributed it as
     * ECLIPSE_VERSION.
     */
    private void loadEclipseProductVersion()
    {
        MdLog.logDebug(LOG, "ECLIPSE_PRODUCT");

        String product = System.getProperty("eclipse.product");
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint point = registry.getExtensionPoint("org.eclipse.core.runtime.products");

        if (point != null) {

            IExtension[] extensions = point.getExtensions();

            for (IExtension ext : extensions) {

                // Nothing matches when the eclipse.product system property is absent.
                if (product != null && product.equals(ext.getUniqueIdentifier())) {
                    IContributor contributor = ext.getContributor();

                    if (contributor != null) {
                        Bundle bundle = Platform.getBundle(contributor.getName());

                        if (bundle != null) {
                            MdLog.logDebug(LOG, new StringBuilder("bundle version: ").append(bundle.getVersion()).toString());
                            Version version = bundle.getVersion();
                            MdLog.logDebug(LOG, new StringBuilder("Major: ").append(version.getMajor()).toString());
                            MdLog.logDebug(LOG, new StringBuilder("Minor: ").append(version.getMinor()).toString());
                            MdLog.logDebug(LOG, new StringBuilder("Micro: ").append(version.getMicro()).toString());
                            MdLog.logDebug(LOG, new StringBuilder("Qualifier: ").append(version.getQualifier()).toString());

                            // Version.toString gives major.minor.micro, followed by a dot and the
                            // qualifier when one is set. For example, 9.8.0.v1 starts with the
                            // USER_HOME_VERSION prefix 9.8.
                            ECLIPSE_VERSION = bundle.getVersion().toString();

                            boolean compareChangeVersion = ECLIPSE_VERSION.startsWith(COMPARE_CHANGE_VERSION);

                        }
                    }
                }
            }

        }

        MdLog.logDebug(LOG, "ECLIPSE_PRODUCT");
    }

    private void cleanupFavourites()
    {
        // Delegates favourites setup to MdUtil.initializeFavourites.
        MdUtil.initializeFavourites();
    }

    /**
     * Queues the thread creation on the UI thread again. Because it is queued behind
     * showNotification, bubbleTrayTooltip is already assigned when it is handed over, unless
     * showNotification failed.
     */
    private void startControlJobNew()
    {
        Display.getCurrent().asyncExec(new Runnable()
        {
            @Override
            public void run()
            {
                // A new thread object is created on every call and the static field is
                // overwritten, so stop and the getter always see the latest one.
                messageControllerThread = new MessageControllerThread();
                messageControllerThread.setBubbleTrayTooltip(bubbleTrayTooltip);
                messageControllerThread.start();
            }

        });

    }

    /**
     * mkdirs also creates any missing parents, and an existing folder is left untouched.
     * Exceptions are logged rather than passed up, so start goes on even when a folder cannot be
     * made.
     */
    private void createDirs(File folder)
    {
        try {

            if (!folder.exists())
                folder.mkdirs();

        } catch (Exception e) {
            MdLog.logError(LOG, new StringBuilder("Error trying to create folder ").append(folder.getAbsolutePath()).toString(), e);
        }
    }

    /**
     * Uses Bundle.loadClass, so the probe succeeds only if the class is visible from this bundle's
     * class space. A ClassNotFoundException means absent; any other exception also counts as
     * absent but is logged as an error.
     */
    private void testForRSE()
    {
        try {

            bundle.loadClass("com.ibm.etools.iseries.subsystems.qsys.api.IBMiConnection");
            IS_RSE = true;
            MdLog.logDebug(LOG, "RSE is installed");

        }

        catch (ClassNotFoundException snf) {

            IS_RSE = false;

            MdLog.logInfo("RSE class com.ibm.etools.iseries.subsystems.qsys.api.IBMiConnection not found => non RSE!");

        }

        catch (Exception e) {

            IS_RSE = false;

            MdLog.logError("RSE test, other exception", e);

        }

    }

    private void testForXA()
    {
        try {

            // The same probe pattern as testForRSE. On success it also asks IXAnalysisHelper to
            // load its service reference, and if that call throws, the generic catch resets both
            // XA fields.
            bundle.loadClass("com.freschelegacy.xanalysis.broker.IXanalysisPluginApi");

            XA_AVAILABLE = true;
            XA_VERSION = "n/a";

            MdLog.logDebug(LOG, "IXanalysisPluginApi is installed");

            IXAnalysisHelper.getInstance().loadIXanalyseServiceReference();

        }

        catch (ClassNotFoundException snf) {

            XA_AVAILABLE = false;
            XA_VERSION = null;

            MdLog.logInfo("IXanalysisPluginApi class com.freschelegacy.xanalysis.broker.IXanalysisPluginApi not found => no XAnalysis!");

        }

        catch (Exception e) {

            XA_AVAILABLE = false;
            XA_VERSION = null;

            MdLog.logError("testForXA, other exception", e);

        }

    }

    /**
     * The same probe pattern, for the SVN client whose UI model class is named below. Preference
     * events can override the result later.
     */
    private void testForPolarionSVN()
    {
        try {
            bundle.loadClass("org.eclipse.team.svn.ui.repository.model.RepositoryFolder");
            POLARION_SVN_INSTALLED = true;
            MdLog.logDebug(LOG, "Polarion SVN is installed");
        }

        catch (ClassNotFoundException cnf) {

            MdLog.logInfo("SVN class org.eclipse.team.svn.ui.repository.model.RepositoryFolder not found => Polarion svn not installed!");

            POLARION_SVN_INSTALLED = false;

        }

        catch (Exception e) {

            MdLog.logError("SVN test, other exception", e);

            POLARION_SVN_INSTALLED = false;

        }

    }

    /**
     * The same probe pattern, for the second SVN client. TIGRIS_SVN_INSTALLED can later be
     * overwritten by svnTigrisPreference events.
     */
    private void testForTigrisSVN()
    {
        try {
            bundle.loadClass("org.tigris.subversion.subclipse.core.resources.RemoteFolder");
            TIGRIS_SVN_INSTALLED = true;
            MdLog.logDebug(LOG, "Tigris SVN is installed");
        }

        catch (ClassNotFoundException cnf) {

            MdLog.logInfo("SVN class org.tigris.subversion.subclipse.core.resources.RemoteFolder not found => Tigris svn not installed!");

            TIGRIS_SVN_INSTALLED = false;

        }

        catch (Exception e) {

            MdLog.logError("SVN test, other exception", e);

            TIGRIS_SVN_INSTALLED = false;

        }

    }

    /**
     * The same probe pattern, for the Git UI repository tree class.
     */
    private void testForGit()
    {
        try {
            bundle.loadClass("org.eclipse.egit.ui.internal.repository.tree.WorkingDirNode");
            GIT_INSTALLED = true;
            MdLog.logDebug(LOG, "GIT is installed");
        }

        catch (ClassNotFoundException cnf) {

            MdLog.logInfo("GIT class org.eclipse.egit.ui.internal.repository.tree.WorkingDirNode not found => git not installed!");

            GIT_INSTALLED = false;

        }

        catch (Exception e) {

            MdLog.logError("GIT test, other exception", e);

            GIT_INSTALLED = false;

        }

    }

    /**
     * Static and called before the logger's version output. It fixes the editor, FTP and XML flags
     * to off and every log flag to on for the external build.
     */
    private static void loadVersionDefaults()
    {
        MdLog.logInfo("LOAD Version defaults: ");

        if (EXTERNAL_VERSION) {

            MdLog.logInfo("loadVersionDefaults: externalVersion");

            USE_NEW_EDITOR = false;

            FTP_ENABLED_DEFAULT = false;
            FTP_ENABLED = false;

            WRITE_XML = false;

            LOG_DEBUG = true;
            LOG_INFO = true;
            LOG_WARNING = true;
            LOG_ERROR = true;

        }

    }

    private void getVersion()
    {
        // Logs each part of the OSGi bundle version. CMS_SUBVERSION, however, comes from the raw
        // manifest header string, not from this Version object.
        Version version = bundle.getVersion();

        MdLog.logDebug(LOG, new StringBuilder("Version major: ").append(version.getMajor()).toString());
        MdLog.logDebug(LOG, new StringBuilder("Version minor: ").append(version.getMinor()).toString());
        MdLog.logDebug(LOG, new StringBuilder("Version micro: ").append(version.getMicro()).toString());
        MdLog.logDebug(LOG, new StringBuilder("Version qualifier: ").append(version.getQualifier()).toString());

        MdLog.logDebug(LOG, new StringBuilder("Version : ").append(version.toString()).toString());
        String versionString = bundle.getHeaders().get("Bundle-Version");
        // This overwrites the CMS_VERSION copy set at class load. createMDOpenVersionFile and the
        // update checks compare against this value.
        CMS_SUBVERSION = versionString;
        MdLog.logDebug(LOG, new StringBuilder("CMS_SUBVERSION: ").append(CMS_SUBVERSION).toString());
    }

    private void loadStoredConfiguration()
    {
        IPreferenceStore store = null;
        try {

            // getDefault() works here because start assigned plugin before calling this method.
            store = getDefault().getPreferenceStore();

            if (store != null) {

                MdLog.logDebug(LOG, "Got the preference store!");

                PreferenceHelper.setGetXmlFolderPath();
                PreferenceHelper.setGetLogLevel();

                MdLog.logInfo(LOG, new StringBuilder("MDOpen folder path: ").append(MDCMS_FOLDER_PATH_PERM).toString());

                // Resets customer debug to its default on every start. This listener is not
                // registered yet, so it does not react to this reset.
                store.setToDefault("switchCustomerDebugOn");

                // Under TEST only, the two icon flags are the inverse of their hide preferences.
                if (TEST) {

                    USE_CA_3DOT_ICON_DIALOG_1 = !store.getBoolean("hideCaIconDialog");

                    USE_CA_3DOT_ICON_FILTER = !store.getBoolean("hideCaIconFilter");

                }

                // Maps preference changes onto the static flags. Each event is matched by property
                // name, and the new value is handled as a string.
                store.addPropertyChangeListener(new IPropertyChangeListener()
                {
                    @Override
                    public void propertyChange(PropertyChangeEvent event)
                    {
                        String property = event.getProperty();

                        // Booleans and numbers arrive through toString and are parsed per branch
                        // with Boolean.valueOf, so any text other than true, ignoring case,
                        // becomes false.
                        String value = event.getNewValue().toString();

                        if (property.equals("xaVersionPreference")) {

                            XA_VERSION = value;

                        }

                        else if (property.equals("xaGenereateForXREF")) {

                            XA_GENERATEFORXREF = Boolean.valueOf(value);

                        }

                        else if (property.equals("xaXREFLib")) {

                            // Reads the XA_GENERATEFORXREF value that is current when this event
                            // arrives. While generation is on, a blank library name shows a
                            // message and leaves XA_XREFLIB unchanged.
                            if (XA_GENERATEFORXREF && value.trim().equals("")) {

                                new MdMessage("",
                                        "MDOpen preferences", 
                                        10,
                                        "Generate XA Diagram for XREF",
                                        "If you selected to generate XA Diagram for XREF you need to enter a name for cross reference library to use",
                                        true);

                            }

                            else {

                                XA_XREFLIB = value;

                            }

                        }

                        else if (property.equals("logFileLocation")) {

                            LOG_FILE_LOCATION = value;

                        }

                        else if (property.equals("logLevelPreference")) {

                            MdLog.setLogLevel(value);

                        }

                        else if (property.equals("xmlPathPreference")) {

                            // Asks before switching folders. The delete must use XML_FOLDER_PATH
                            // before it is reassigned on the next step, or the new folder would be
                            // removed instead.
                            boolean reallyDelete = MessageDialog.openConfirm(
                                    MdUtil.getShellWithLocation(),
                                    "Delete xml files?",
                                    new StringBuilder("Would you like to delete the xml files in the old file location: ")
                                            .append(XML_FOLDER_PATH).append("?").append("\n").append("\n").append("Please confirm to delete all the xml files!").toString());

                            if (reallyDelete)
                                MdFileUtil.deleteFolder(XML_FOLDER_PATH);

                            XML_FOLDER_PATH = value;

                        }

                        else if (property.equals("useNewEditorLookPreference")) {

                            USE_NEW_EDITOR = Boolean.valueOf(value);

                        }

                        else if (property.equals("doFunctionDynamicLoad")) {

                            // true clears the cached function details so that they are fetched on
                            // demand. false resets functionsLoaded and reloads everything eagerly
                            // right away.
                            boolean doFunctionDynamicLoad = Boolean.valueOf(value);

                            if (doFunctionDynamicLoad)
                                MdStore.clearFunctionDetailMap();

                            else {

                                Controller.functionsLoaded = false;

                                Controller.loadFunctionsAndDdls();

                            }

                        }

                        else if (property.equals("writeXMLFilesPreference")) {

                            WRITE_XML = Boolean.valueOf(value);

                        }

                        else if (property.equals("svnPolarionPreference")) {

                            POLARION_SVN_INSTALLED = Boolean.valueOf(value);

                        }

                        else if (property.equals("svnTigrisPreference")) {

                            TIGRIS_SVN_INSTALLED = Boolean.valueOf(value);

                        }

                        else if (property.equals("compareLastFileSizePreference") ||
                                property.equals("initialFramesize") ||
                                property.equals("initialSubsequentFramesize") ||
                                property.equals("excelPassword") ||
                                property.equals("useFileAssociationPrefsForSQL") ||
                                property.equals("ignoreWhitespaceInCompare") ||
                                property.equals("suppressAsyncServerMsg") ||
                                property.equals("openMessageView") ||
                                property.equals("showSeverityColor") ||
                                property.equals("takeScreenshots")) {

                            // do nothing only storing is enough here

                        }

                        else if (property.equals("hideCaIconFilter")) {

                            // As at start, the icon flags follow these preferences only under
                            // TEST.
                            if (TEST)
                                USE_CA_3DOT_ICON_FILTER = !Boolean.valueOf(value);

                        }

                        else if (property.equals("hideCaIconDialog")) {

                            if (TEST)
                                USE_CA_3DOT_ICON_DIALOG_1 = !Boolean.valueOf(value);

                        }

                        else if (property.equals("mdxrefExcelFormat")) {

                            // 1 turns all three layout flags off, 2 sets indent and 3 sets indent
                            // with a header. Any other value, for example 4 or an empty string,
                            // selects the separate column.
                            if (value.equals("1")) {

                                MDXREF_EXCEL_INDENT = false;
                                MDXREF_EXCEL_INDENT_WITH_HEADER = false;
                                MDXREF_EXCEL_SEPARATE_COLUMN = false;

                            }

                            else if (value.equals("2")) {

                                MDXREF_EXCEL_INDENT = true;
                                MDXREF_EXCEL_INDENT_WITH_HEADER = false;
                                MDXREF_EXCEL_SEPARATE_COLUMN = false;

                            }
                            else if (value.equals("3")) {

                                MDXREF_EXCEL_INDENT = false;
                                MDXREF_EXCEL_INDENT_WITH_HEADER = true;
                                MDXREF_EXCEL_SEPARATE_COLUMN = false;

                            }

                            else {

                                MDXREF_EXCEL_INDENT = false;
                                MDXREF_EXCEL_INDENT_WITH_HEADER = false;
                                MDXREF_EXCEL_SEPARATE_COLUMN = true;

                            }

                        }

                        else if (property.equals("switchCustomerDebugOn")) {

                            // Switching on routes XML output to the log location, enables every
                            // log flag at debug level and turns async message writing on.
                            if (Boolean.valueOf(value)) {

                                XML_FOLDER_PATH = LOG_FILE_LOCATION;

                                WRITE_XML = true;
                                LOG_DEBUG = true;
                                LOG_INFO = true;
                                LOG_WARNING = true;
                                LOG_ERROR = true;
                                MdLog.setLogLevel("debug");

                                getDefault().getPreferenceStore().setValue("writeAsyncMessagesPreference", true);

                                // Gives the message thread the time at which debug started. This
                                // uses the thread created by startControlJobNew.
                                messageControllerThread.setDebugStartTime(System.currentTimeMillis());

                                MdLog.logDebug(LOG, "Customer debug switched on");
                            }

                            else {

                                // Switching off keeps only error logging, with warnings also off.
                                // Setting logLevelPreference to error raises a further event when
                                // the stored value differs, which the logLevelPreference branch
                                // above handles.
                                WRITE_XML = false;
                                LOG_DEBUG = false;
                                LOG_INFO = false;
                                LOG_WARNING = false;
                                LOG_ERROR = true;

                                getDefault().getPreferenceStore().setValue("logLevelPreference", "error");

                                // Restores the XML folder from its preference, undoing the
                                // redirect made when debug was switched on.
                                PreferenceHelper.setGetXmlFolderPath();

                                getDefault().getPreferenceStore().setValue("writeAsyncMessagesPreference", false);

                                PreferenceHelper.setGetLogLevel();

                                MdLog.logDebug(LOG, "Customer debug switched off");

                            }

                        }

                    }
                });

                // Checks the two work-mode preferences through PreferenceHelper after the listener
                // has been registered.
                PreferenceHelper.checkPreference("workInRDIModePreference");
                PreferenceHelper.checkPreference("workInRSEModePreference");

            }

        } catch (Exception e) {
            // Any failure while setting up the store is logged and start continues without the
            // listener.
            MdLog.logError(LOG, "Problem in loading preference store!", e);
        }
    }

    /**
     * A non-blank preference becomes XML_FOLDER_PATH. A blank one stores DEFAULT_XML_PATH into the
     * preference only, and XML_FOLDER_PATH keeps whatever value it already had.
     */
    @SuppressWarnings("unused")
    private void setXmlFolderPath(IPreferenceStore store)
    {
        MdLog.logDebug(LOG, "set xml_main_path");

        String pref_xml_path = store.getString("xmlPathPreference");

        if (pref_xml_path != null && !"".equals(pref_xml_path)) {

            XML_FOLDER_PATH = pref_xml_path;

        }

        else {

            pref_xml_path = DEFAULT_XML_PATH;

            store.setValue("xmlPathPreference", DEFAULT_XML_PATH);

        }

        MdLog.logDebug(LOG, new StringBuilder("xml_folder_path set to: ").append(pref_xml_path).toString());
    }

    /**
     * Builds the update-site URI from the same parts as DEFAULT_UPDATE_URL_STRING, but without the
     * site descriptor, and adds it to the p2 repository tracker under a fixed nickname.
     */
    @SuppressWarnings("unused")
    private void registerUpdateSite()
    {
        MdLog.logInfo(LOG, "searchUpdateURL");
        ProvisioningUI provisioningUI = ProvisioningUI.getDefaultUI();
        RepositoryTracker tracker = provisioningUI.getRepositoryTracker();

        StringBuffer sb = new StringBuffer();
        sb.append(HTTP);
        sb.append(UPDATE_SITE1);
        sb.append("/");
        sb.append(UPDATE);
        sb.append("/");
        sb.append(CMS_VERSION_TO_CHECK);

        try {

            // A malformed URI raises URISyntaxException, which is logged; nothing is added in that
            // case.
            tracker.addRepository(new URI(sb.toString()), "MDOpen update site Europe", provisioningUI.getSession());

        } catch (URISyntaxException e) {
            MdLog.logError(LOG, e);
        }

    }

    /**
     * Creates the tray entry with its balloon tooltip and right-click menu. Any exception is
     * logged, which leaves bubbleTrayTooltip null or not attached to a tray item.
     */
    private void showNotification()
    {
        try {

            MdLog.logDebug(LOG, "about to create bubbleTrayTooltip");

            // A new Shell parents both the tooltip and the pop-up menu. It is never opened.
            Shell shell = new Shell(Display.getDefault());

            bubbleTrayTooltip = new ToolTip(shell, SWT.BALLOON | SWT.ICON_INFORMATION);

            if (bubbleTrayTooltip != null) {

                MdLog.logDebug(LOG, "bubbleTrayTooltip created");

                bubbleTrayTooltip.setMessage("Currently no MDOpen notifications");

                Tray tray = Display.getCurrent().getSystemTray();

                // getSystemTray returns null on platforms without a tray. The tooltip is still
                // created then, but no tray item or menu is added.
                if (tray != null) {

                    TrayItem item = new TrayItem(tray, SWT.NONE);

                    ImageDescriptor descriptor = getImageDescriptor("/logo.jpg");
                    // The image comes from /logo.jpg in this bundle, through getImageDescriptor.
                    Image image = descriptor.createImage();
                    item.setImage(image);

                    item.setToolTip(bubbleTrayTooltip);

                    // The dispose listener only logs. The MenuDetect handler below checks
                    // isDisposed and builds a replacement with the same listener and items.
                    menu = new Menu(shell, SWT.POP_UP);
                    menu.addDisposeListener(new DisposeListener()
                    {

                        @Override
                        public void widgetDisposed(DisposeEvent e)
                        {
                            MdLog.logDebug(LOG, "Menu disposed");

                        }

                    });
                    createMenuItems();

                    item.addListener(SWT.MenuDetect, new Listener()
                    {
                        // Runs on each right-click of the tray item, so the menu shown is always
                        // one that is not disposed.
                        public void handleEvent(Event event)
                        {
                            if (menu.isDisposed()) {

                                // recreate the menu once it has been disposed

                                menu = new Menu(shell, SWT.POP_UP);
                                menu.addDisposeListener(new DisposeListener()
                                {

                                    @Override
                                    public void widgetDisposed(DisposeEvent e)
                                    {
                                        MdLog.logDebug(LOG, "Menu disposed");

                                    }

                                });
                                createMenuItems();

                            }

                            menu.setVisible(true);
                        }
                    });
                }
            }
        } catch (Exception e) {
            MdLog.logError(LOG, e);
        }
    }

    /**
     * Adds both actions to the current menu field, which is why this must be called after each new
     * Menu is assigned. Both actions write into the same bubbleTrayTooltip.
     */
    private void createMenuItems()
    {
        MenuItem menuItem1 = new MenuItem(menu, SWT.PUSH);
        menuItem1.setText("MDOpen version information");
        menuItem1.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event e)
            {
                // Fetches the update version through getVersionInformation each time the item is
                // chosen, so the text reflects the current check.
                String msg = getVersionInformation();

                bubbleTrayTooltip.setText("MDOpen version information");
                bubbleTrayTooltip.setMessage(msg);
                bubbleTrayTooltip.setVisible(true);
            }
        });

        MenuItem menuItem2 = new MenuItem(menu, SWT.PUSH);
        menuItem2.setText("Notifications");
        menuItem2.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event e)
            {
                String msg = "";

                msg = getCurrentNotificationMessage(true);

                bubbleTrayTooltip.setText("MDOpen notifications");

                bubbleTrayTooltip.setMessage(msg);

                // Keeps the notifications balloon open until the user closes it. The setting is
                // never reset, so later version balloons stay open as well.
                bubbleTrayTooltip.setAutoHide(false);

                bubbleTrayTooltip.setVisible(true);
            }
        });
    }

    /**
     * Only the update message adds text here. A null or empty update message, for example when the
     * versions are equal, yields the fixed text Currently no notifications.
     */
    public static String getCurrentNotificationMessage(boolean withHost)
    {
        String msg1 = getUpdateMessage();

        String msg2 = null;

        StringBuffer sb = new StringBuffer();

        if (msg1 != null && !msg1.equals("")) {

            sb.append(msg1);

            sb.append("\n");

        }

        if (msg2 != null) {

            sb.append(msg2);

        }

        // trim drops the newline appended after the update message.
        String msg = sb.toString().trim();

        MdLog.logDebug(LOG, new StringBuilder("1 current notification msg: '").append(msg).append("'").toString());

        if (msg != null && !"".equals(msg)) {

            MdLog.logDebug(LOG, new StringBuilder("2 current notification msg: '").append(msg).append("'").toString());

        }

        else {

            msg = "Currently no notifications";

        }

        MdLog.logDebug(LOG, new StringBuilder("3 current notification msg: '").append(msg).append("'").toString());

        return msg;

    }

    /**
     * Lists the version and subversion. Unlike getUpdateMessage, it does not call compareVersions,
     * so any update version that differs from CMS_SUBVERSION, even an older one, is reported as
     * available.
     */
    private String getVersionInformation()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(new StringBuilder("MDOpen version: ").append(CMS_VERSION).toString());
        sb.append("\n");
        sb.append(new StringBuilder("MDOpen subversion: ").append(CMS_SUBVERSION).toString());
        sb.append("\n");

        String newVersion = NotificationHelper.getUpdateVersion();

        // An EXCEPTION prefix marks a failed check. The marker is removed and the rest of the text
        // is shown in place of a version line.
        if (newVersion.startsWith("EXCEPTION")) {

            sb.append(newVersion.replace("EXCEPTION", ""));

        }

        else if (newVersion.equals(CMS_SUBVERSION)) {

            sb.append("Your current version is up-to-date");

        }

        else {

            // Shown for every non-error version that differs from CMS_SUBVERSION.
            sb.append(new StringBuilder("Update version: ").append(newVersion).append(" available").toString());

        }

        return sb.toString();
    }

    /**
     * Scans the p2 known repositories for URIs naming either update host and CMS_VERSION_TO_CHECK
     * but not _test, and returns each match with the site descriptor appended as a URL. Errors are
     * logged, and the URLs gathered so far are returned.
     */
    @SuppressWarnings("unused")
    private static List<URL> searchUpdateURLs()
    {
        MdLog.logInfo(LOG, "searchUpdateURLs");

        List<URL> updateUrls = new ArrayList<URL>();

        try {

            ProvisioningUI provisioningUI = ProvisioningUI.getDefaultUI();
            RepositoryTracker tracker = provisioningUI.getRepositoryTracker();

            URI[] repositories = tracker.getKnownRepositories(provisioningUI.getSession());

            MdLog.logInfo(LOG, "Available update sites urls start");

            String uriString = null;

            for (URI uri : repositories) {

                MdLog.logInfo(LOG, new StringBuilder("uri: ").append(uri.toString()).toString());

                uriString = uri.toString();

                // For example, a known repository on the first host whose path contains 8.6 is
                // added as that URI followed by the site descriptor name, while one containing
                // update_test is skipped.
                if (uriString.contains(UPDATE_SITE1) && uriString.contains(CMS_VERSION_TO_CHECK) && !uriString.contains("_test")) {

                    uriString = new StringBuilder(uriString).append(SITE).toString();
                    updateUrls.add(new URL(uriString));

                }

                if (uriString.contains(UPDATE_SITE2) && uriString.contains(CMS_VERSION_TO_CHECK) && !uriString.contains("_test")) {

                    uriString = new StringBuilder(uriString).append(SITE).toString();
                    updateUrls.add(new URL(uriString));

                }

            }

        } catch (Exception e) {
            MdLog.logError(LOG, e);
        }

        MdLog.logInfo(LOG, "Available update sites urls end");

        return updateUrls;
    }

    /**
     * Returns null when the installed version equals the update version. Returns an empty string
     * when the installed version is newer.
     */
    private static String getUpdateMessage()
    {
        // The same error-prefix convention as getVersionInformation: an EXCEPTION-prefixed result
        // becomes the message without its marker.
        String newVersion = NotificationHelper.getUpdateVersion();

        StringBuffer sb = new StringBuffer();

        if (newVersion.startsWith("EXCEPTION")) {

            sb.append(newVersion.replace("EXCEPTION", ""));

        }

        else if (newVersion.equals(CMS_SUBVERSION)) {

            return null;
        }

        else if (NotificationHelper.compareVersions(CMS_SUBVERSION, newVersion) < 0) {

            sb.append(new StringBuilder("Update version: ").append(newVersion).append(" available").toString());

        }

        return sb.toString().trim();
    }

    /**
     * Checks an IBMi connection for the upper-cased host of every repository. It returns one line
     * per failing host, joined by newlines, or null when every host connects. For example, with
     * repositories on hosts A, B and A where A fails, the result names A once and the second A
     * repository is skipped.
     */
    private static String testRepositoryConnections()
    {
        List<String> hostsNotFound = new ArrayList<String>();

        StringBuffer sb = new StringBuffer();

        boolean hostNotFound = false;

        try {

            List<Repository> repositories = RepositoryController.getRepositoriesAll(null);

            for (Repository repository : repositories) {

                String host = repository.getHost();

                // Only failing hosts are recorded, so a host that connects is checked again for
                // each of its repositories.
                if (!hostsNotFound.contains(host)) {

                    if (!IBMHelper.checkIBMiConnection(host.toUpperCase())) {

                        hostsNotFound.add(host);

                        // hostNotFound works as an is-not-first flag here, so a newline goes only
                        // between lines and not before the first.
                        if (hostNotFound) {

                            sb.append("\n");

                        }

                        sb.append(new StringBuilder("No IBMiConnection found for host: ").append(repository.getHost()).toString());

                        hostNotFound = true;

                    }

                }

            }

        } catch (Exception e) {
            MdLog.logError(e);
        }

        if (hostNotFound) {

            return sb.toString();

        }

        return null;

    }

    /**
     * Builds a MultiStatus that carries the exception's severity and message. It adds child
     * entries for vendor, name, id and version taken from the manifest headers, then the cause
     * chain.
     */
    public MultiStatus getServiceInfo(CoreException e)
    {
        String symbolicName = bundle.getSymbolicName();

        String bundleName = bundle.getHeaders().get("Bundle-Name").toString();

        String bundleVendor = bundle.getHeaders().get("Bundle-Vendor").toString();

        String bundleVersion = bundle.getHeaders().get("Bundle-Version").toString();

        // Every vendor, name, id and version child uses the same severity as the CoreException's
        // status.
        MultiStatus vitalInfoStatus = new MultiStatus(symbolicName, e.getStatus().getSeverity(), e.getMessage(), null);

        IStatus is = createStatus(e.getStatus().getSeverity(), new StringBuilder("Plug-in Vendor: ").append(bundleVendor).toString());
        vitalInfoStatus.add(is);

        is = createStatus(e.getStatus().getSeverity(), new StringBuilder("Plug-in Name: ").append(bundleName).toString());
        vitalInfoStatus.add(is);

        is = createStatus(e.getStatus().getSeverity(), new StringBuilder("Plug-in ID: ").append(symbolicName).toString());
        vitalInfoStatus.add(is);

        is = createStatus(e.getStatus().getSeverity(), new StringBuilder("Version: ").append(bundleVersion).toString());
        vitalInfoStatus.add(is);

        // Starts the cause walk with the top message, so a cause that repeats it word for word is
        // not listed.
        collectMessages(vitalInfoStatus, e, e.getMessage());

        return vitalInfoStatus;
    }

    /**
     * Walks getCause recursively, adding one INFO entry per cause. It stops at a null or empty
     * message or at one equal to the previous message. For example, top message A with causes B
     * and then C adds caused by: B and caused by: C, while top A with cause A adds nothing.
     */
    private void collectMessages(MultiStatus vitalInfoStatus, Throwable t, String lastMessage)
    {
        Throwable t1 = t.getCause();

        if (t1 != null) {

            String t1Message = t1.getMessage();

            if (t1Message == null || "".equals(t1Message))
                return;

            if (t1Message.equals(lastMessage))
                return;

            vitalInfoStatus.add(createStatus(IStatus.INFO, new StringBuilder("caused by: ").append(t1Message).toString()));

            collectMessages(vitalInfoStatus, t1, t1Message);

        }

    }

    /**
     * Builds a status with this bundle's symbolic name, code 0 and no exception.
     */
    protected IStatus createStatus(int severity, String msg)
    {
        return new Status(severity, bundle.getSymbolicName(), 0, msg, null);
    }

    /**
     * Same as the overload above, but with a caller-chosen code and exception.
     */
    public IStatus createStatus(int severity, int code, String message, Throwable exception)
    {
        return new Status(severity, bundle.getSymbolicName(), code, message, exception);
    }

    public void stop(BundleContext context) throws Exception
    {
        // The file cleanup runs first, while the static folder paths are still set. Each delete
        // catches its own errors, so one failure does not block the rest of stop.
        deleteWorkFiles();
        deletePluginXml();
        deleteCompareFiles();
        deleteXmlAndAsyncFiles();
        deleteScreenshotFiles();
        deleteRepositorySaveFilesOld();
        deleteRepositorySaveFilesNew();

        // Stops the message thread before sessions are closed.
        stopMessageControllerThread();

        try {
            ConnectionController.closeAllISeriesSessions(false);
        } catch (Exception e) {
            MdLog.logError(LOG, e);
        }

        // Writes any pending configuration-scope changes and drops the node, so a later
        // getConfigPrefs creates it again.
        if (configPrefs != null) {
            configPrefs.flush();
            configPrefs = null;
        }

        // After this, getDefault returns null. super.stop runs last so that the base class shuts
        // down after this plug-in's own cleanup.
        plugin = null;

        super.stop(context);
    }

    /**
     * Starts a separate thread running DeleteLogFileThread, so the caller does not wait for it.
     */
    private void deleteLogFiles()
    {
        Thread deleteLogFileThread = new Thread(new DeleteLogFileThread());
        deleteLogFileThread.start();
    }

    /**
     * Keeps only the newest repository_save_*.mdcms file in the save folder. Files are sorted by
     * lastModified, oldest first, and deleted from the front while more than one remains. For
     * example, with three files the two oldest are deleted and the newest is kept.
     */
    private void deleteRepositorySaveFilesOld()
    {
        File saveFolder = new File(MDCMS_FOLDER_PATH_SAVE);

        if (saveFolder.exists()) {

            // keep only the repository save files
            File[] repositorySaveFiles = saveFolder.listFiles(new FilenameFilter()
            {
                @Override
                public boolean accept(File dir, String name)
                {
                    if (name.startsWith("repository_save_") && name.endsWith(".mdcms"))
                        return true;

                    return false;
                }
            });

            Arrays.sort(repositorySaveFiles, new Comparator<File>()
            {
                @Override
                public int compare(File object1, File object2)
                {
                    return Long.compare(object1.lastModified(), object2.lastModified());
                }
            });

            int sizeOfSaveFiles = repositorySaveFiles.length;

            for (File file : repositorySaveFiles) {

                // The count falls with each deletion, so the last, newest file is never removed. A
                // folder holding zero or one matching file is left as it is.
                if (sizeOfSaveFiles > 1) {

                    file.delete();
                    sizeOfSaveFiles--;
                }

            }

        }

    }

    /**
     * Same pruning as deleteRepositorySaveFilesOld, but for .mdopen save files. The two kinds are
     * pruned separately, so one newest file of each kind can remain.
     */
    private void deleteRepositorySaveFilesNew()
    {
        File saveFolder = new File(MDCMS_FOLDER_PATH_SAVE);

        if (saveFolder.exists()) {

            // keep only the repository save files
            File[] repositorySaveFiles = saveFolder.listFiles(new FilenameFilter()
            {
                @Override
                public boolean accept(File dir, String name)
                {
                    if (name.startsWith("repository_save_") && name.endsWith(".mdopen"))
                        return true;

                    return false;
                }
            });

            Arrays.sort(repositorySaveFiles, new Comparator<File>()
            {
                @Override
                public int compare(File object1, File object2)
                {
                    return Long.compare(object1.lastModified(), object2.lastModified());
                }
            });

            int sizeOfSaveFiles = repositorySaveFiles.length;

            for (File file : repositorySaveFiles) {

                if (sizeOfSaveFiles > 1) {

                    file.delete();
                    sizeOfSaveFiles--;
                }

            }

        }

    }

    /**
     * Removes the whole capture folder only when the deleteScreenshots preference is on. Errors
     * are logged.
     */
    private void deleteScreenshotFiles()
    {
        try {

            boolean deleteScreenshots = PreferenceHelper.isPreferenceOn("deleteScreenshots");

            if (deleteScreenshots) {

                File captureFolder = new File(MDCMS_FOLDER_PATH_CAPTURE);

                FileUtils.deleteDirectory(captureFolder);

            }

        } catch (Exception e) {
            MdLog.logError(LOG, e);
        }

    }

    /**
     * Deletes the DEFAULT_XML_PATH_EXT folder, not XML_FOLDER_PATH.
     */
    private void deleteXmlAndAsyncFiles()
    {
        try {

            MdFileUtil.deleteFolder(DEFAULT_XML_PATH_EXT);

        } catch (Exception e) {
            MdLog.logError(LOG, e);
        }

    }

    /**
     * Removes the whole compare folder. compare-last lives under perm and so is kept. start
     * recreates the compare folder on the next launch.
     */
    private void deleteCompareFiles()
    {
        MdLog.logInfo(LOG, "Pre: Try to delete local compare files!");

        try {

            File rootFile = new File(MDCMS_FOLDER_PATH_COMPARE);

            FileUtils.deleteDirectory(rootFile);

            MdLog.logInfo("local compare files succesfully deleted.");

        } catch (IOException e) {
            MdLog.logError(LOG, e);
            MdLog.logInfo(LOG, "local compare files delete exception!");
        }

        MdLog.logInfo(LOG, "Post: Try to delete local compare files!");

    }

    /**
     * deleteQuietly returns false instead of throwing when the file is missing or cannot be
     * removed, and both outcomes are only logged.
     */
    private void deletePluginXml()
    {
        MdLog.logInfo("Pre: Try to delete plugin.xml in perm folder for view definitions load!");

        try {

            File pluginFile = new File(new StringBuilder(MDCMS_FOLDER_PATH_PERM).append("/").append("plugin.xml").toString());

            if (FileUtils.deleteQuietly(pluginFile))
                MdLog.logInfo(LOG, "plugin.xml in perm succesfully deleted.");

            else
                MdLog.logInfo(LOG, "plugin.xml in perm not deleted.");

        } catch (Exception e) {
            MdLog.logError(LOG, e);
        }

        MdLog.logInfo("Post: Try to delete plugin.xml in perm folder for view definitions load!");

    }

    /**
     * Removes the whole work folder at every stop. start recreates it on the next launch.
     */
    private void deleteWorkFiles()
    {
        MdLog.logInfo("Pre: Try to delete local work files!");

        try {

            File rootFile = new File(MDCMS_FOLDER_PATH_WORK);

            FileUtils.deleteDirectory(rootFile);

            MdLog.logInfo(LOG, "local work files succesfully deleted.");

        } catch (IOException e) {
            MdLog.logError(LOG, e);
            MdLog.logInfo("local work files delete exception!");
        }

        MdLog.logInfo(LOG, "Post: Try to delete local work files!");

    }

    /**
     * Starts the current thread object. Thread.start throws IllegalThreadStateException if that
     * object has already been started.
     */
    public static void startMessageControllerThread()
    {
        messageControllerThread.start();
    }

    /**
     * Runs synchronously on the UI thread, so the caller waits while the thread is asked to stop
     * and joined.
     */
    public static void stopMessageControllerThread()
    {
        try {

            Display.getDefault().syncExec(new Runnable()
            {
                @Override
                public void run()
                {
                    // Asks the thread's loop to finish, then waits before interrupting.
                    messageControllerThread.setHasMoreWorkToDo(false);

                    try {
                        // give the thread up to 3 seconds to finish before interrupting it
                        messageControllerThread.join(3000);
                    } catch (InterruptedException e) {
                        LOG.error("stopping messageControllerThread", e);
                    }

                    // Interrupts after the wait whether or not the thread has ended, so a thread
                    // blocked in a wait or sleep is also released.
                    messageControllerThread.interrupt();
                }

            });

        } catch (Exception e) {
            LOG.error("stopping messageControllerThread", e);
        }

    }

    /**
     * Null before start assigns the singleton and after stop clears it.
     */
    public static MdPlugin getDefault()
    {
        return plugin;
    }

    /**
     * Resolves the path inside this plug-in through AbstractUIPlugin.imageDescriptorFromPlugin.
     */
    public static ImageDescriptor getImageDescriptor(String path)
    {
        return imageDescriptorFromPlugin(PLUGIN_ID, path);
    }

    /**
     * Joins the folder and file names with a slash, or uses the file name alone when the folder is
     * null, and returns the first bundle entry found for that path.
     */
    public static URL getResourceUrl(String folderName, String fileName)
    {
        String pathString = null;

        try {

            if (folderName != null)
                pathString = new StringBuilder(folderName).append('/').append(fileName).toString();
            else
                pathString = fileName;

            IPath path = new Path(pathString);

            // When nothing matches, reading the first element throws. The exception is caught, a
            // message with the path is logged, and null is returned.
            URL[] url = FileLocator.findEntries(bundle, path);
            return url[0];

        } catch (Exception e) {
            MdLog.logError(new StringBuilder("Url for pathString: ").append(pathString).append(" not found!").toString(),
                    new Exception(new StringBuilder("Url for pathString: ").append(pathString).append(" not found!").toString()));
        }

        return null;

    }

    /**
     * Prefers the platform configuration location when it is a file URL. Otherwise it falls back
     * to this plug-in's state location. start calls it to find the old data root.
     */
    public File getConfigDir()
    {
        Location location = Platform.getConfigurationLocation();

        if (location != null) {
            URL configURL = location.getURL();

            // Only file-protocol URLs can be turned into a File here, so other protocols take the
            // state-location fallback.
            if (configURL != null && configURL.getProtocol().startsWith("file")) {
                MdLog.logInfo(new StringBuilder("configDir: ").append(configURL.getFile()).toString());

                return new File(configURL.getFile());
            }
        }

        MdLog.logInfo(new StringBuilder("configDir: ").append(getStateLocation().toFile()).toString());

        return getStateLocation().toFile();

    }

    /**
     * Returns the configuration-scope node for PLUGIN_ID, creating it on first use. stop flushes
     * and clears it.
     */
    public Preferences getConfigPrefs()
    {
        if (configPrefs == null)
            configPrefs = ConfigurationScope.INSTANCE.getNode(PLUGIN_ID);

        return configPrefs;

    }

    /**
     * Returns the bundle resolved in start, or null before start has run.
     */
    public static Bundle getMDPluginBundle()
    {
        return bundle;
    }

    /**
     * Returns false when suppressAsyncServerMsg is set and true otherwise. It reads the preference
     * store on each call, so changes apply at once.
     */
    public static boolean showPopup()
    {
        if (getDefault().getPreferenceStore().getBoolean("suppressAsyncServerMsg")) {
            return false;
        }

        return true;
    }

    /**
     * Returns the thread most recently created by startControlJobNew, or null before that runnable
     * has run.
     */
    public static MessageControllerThread getMessageControllerThread()
    {
        return messageControllerThread;
    }
}
