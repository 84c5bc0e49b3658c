/*
 * Acts as the bundle activator. start() resolves the bundle, logging and version data, chooses a
 * root for local data folders and creates them, checks which optional classes can be loaded,
 * records the running version in a marker file, and loads preferences before queuing the rest of
 * the UI setup on the display thread. stop() deletes temporary folders and surplus save files,
 * stops the message thread, closes sessions and flushes configuration preferences. Most state
 * lives in public static fields that other code reads, so those fields only hold real values once
 * start() has run. The static access helpers at the end let the MdPluginClosure classes reach
 * private members.
 */
package com.md.mdcms;

import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.Controller;
import com.md.mdcms.controller.MessageControllerThread;
import com.md.mdcms.controller.RepositoryController;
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
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;
import org.osgi.service.prefs.Preferences;

public class MdPlugin extends AbstractUIPlugin implements MdConstants {
	
	/**
	 * Shared logger for this class; access$0 hands it to the helper classes so their output
	 * appears under this class name.
	 */
	static private Logger LOG = LogManager.getLogger(MdPlugin.class);
	
	/**
	 * Derived from this class's package when the class loads, so it equals "com.md.mdcms", the
	 * same value as DEFAULT_PLUGIN_ID. It names the bundle lookup, the data folder prefixes and
	 * the configuration preference node.
	 */
	public static final String PLUGIN_ID = MdPlugin.class.getPackage().getName();

	/**
	 * Version labels, each with a leading "V", ordered from V8.6 down to V6.8.1.
	 */
	public static final String[] CMS_VERSIONS = { 
		"V8.6", 
		"V8.5",
		"V8.4.1",
		"V8.4",
		"V8.3",
		"V8.2.8",
		"V8.2.5",
		"V8.2",
		"V8.1",
		"V8.0.2",
		"V8",
		"V7.5", 
		"V7.4",
		"V7.3",
		"V7.2",
		"V7.1.2",
		"V7.1",
		"V7.0",
		"V6.9.1",
		"V6.9",
		"V6.8.2",
		"V6.8.1"
	};
	/**
	 * CMS_VERSION is the label shown by getVersionInformation. CMS_VERSION_TO_CHECK holds the same
	 * number without the "V" and is written to the version marker file and used to build
	 * DEFAULT_UPDATE_URL_STRING.
	 */
	public static String CMS_VERSION = "V8.6";
	public static String CMS_VERSION_TO_CHECK = "8.6";
	/**
	 * Starts as the CMS_VERSION label, but getVersion replaces it early in start() with the
	 * bundle's Bundle-Version header. From then on, readers see the full bundle version.
	 */
	public static String CMS_SUBVERSION = CMS_VERSION;
	/**
	 * Stays null unless loadEclipseProductVersion finds the bundle that contributes the running
	 * product. start() checks its prefix against USER_HOME_VERSION to pick the data folder root.
	 */
	public static String ECLIPSE_VERSION;
	public static String COMPARE_CHANGE_VERSION = "9.6";
	
	/**
	 * The static final booleans are compile-time constants, so any class that reads them must be
	 * rebuilt after one changes. The non-final static flags in this class can be changed at run
	 * time instead.
	 */
	public static final boolean EXTERNAL_VERSION = true;
	
	public static final boolean ADVANCED_DEBUG = false;
	
	/**
	 * Product version prefix that moves the data folders under user.home. For example, a product
	 * bundle version of "9.8.0" starts with "9.8" and selects the home location; "9.7.1" keeps the
	 * configuration directory.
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
		
	public static boolean doLoadFunctionsOnDemand = true;
	
	public static boolean doLoadAsync = true;
	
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
	
	/** Indent header as well */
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
	 * Built with Arrays.asList, so the list has a fixed size: add or remove throws, and only set
	 * works.
	 */
	public static final List<String> ACTIONS_TO_REMOVE = Arrays.asList(new String[] {
			"DELXML"
	});

	public static final String DEFAULT_PLUGIN_ID = "com.md.mdcms";
	
	public static final String CONTROL_FILE = "/MDCMS/MAIL/WorkflowTask.htm";
	
	public static final String HTTP = "http://";
	
	public static final String UPDATE_SITE1 = "eu.updates.example";
	
	public static final String UPDATE_SITE2 = "open.updates.example";

	public static final String SITE = "/site.xml";

	public static final String UPDATE = "update";
	
	public static final String UPDATE_TEST = "update_test";
	
	/**
	 * Built once when the class loads from HTTP, UPDATE_SITE1, "/", UPDATE, "/",
	 * CMS_VERSION_TO_CHECK and SITE. It therefore follows the hard-coded version number, not the
	 * bundle version read later in start().
	 */
	public static final String DEFAULT_UPDATE_URL_STRING = HTTP + UPDATE_SITE1 + "/" + UPDATE + "/" + CMS_VERSION_TO_CHECK + SITE;

	/**
	 * Assigned at the start of start() and cleared near the end of stop(); getDefault returns null
	 * outside that span.
	 */
	private static MdPlugin plugin;
	
    /**
     * Fetched lazily by getConfigPrefs; stop() flushes it and drops the reference.
     */
    private IEclipsePreferences configPrefs;
	
	/**
	 * Resolved in start() by PLUGIN_ID, falling back to DEFAULT_PLUGIN_ID. The class-loading
	 * checks, header reads and status builders all dereference it, so they need start() to have
	 * run.
	 */
	private static Bundle bundle;
	
    public static String XML_FOLDER_PATH;
    
	/**
	 * Root of the local data folders, chosen in start() as either a subfolder of user.home or the
	 * configuration directory. The PERM, WORK, COMPARE, COMPARE_LAST, SAVE and CAPTURE paths below
	 * are all derived from it there.
	 */
	public static String MDCMS_FOLDER_PATH;

	public static String MDCMS_FOLDER_PATH_PERM;
	
	public static String MDCMS_FOLDER_PATH_WORK;

	public static String MDCMS_FOLDER_PATH_COMPARE;

	public static String MDCMS_FOLDER_PATH_COMPARE_LAST;

	public static String MDCMS_FOLDER_PATH_SAVE;

	public static String MDCMS_FOLDER_PATH_CAPTURE;
	
	public static String REPOSITORY_FILE_NAME_OLD = "repository.mdcms";
	
	public static String REPOSITORY_FILE_NAME_NEW = "repository.mdopen";
	
	public static String REPOSITORY_EXPANDED_FILE_NAME = "repository_expand.mdcms";
	
	public static String MESSAGE_FILE_NAME = "message.log";
	
	public static String SUPPRESSED_MESSAGE_FILE_NAME = "suppressedMessages.md";
	
	public static String REPO_ACTIVE_SORT_FILE_NAME = "repo_active_sort.md";
	
	public static String VIEW_SAVE_FILE_NAME = "viewsave.mdcms";

	public static final String DEFAULT_XML_PATH = "c:/apps/xml";

	/**
	 * stop() deletes this whole folder through deleteXmlAndAsyncFiles on every shutdown.
	 */
	public static final String DEFAULT_XML_PATH_EXT = "c:/apps/xml/ext";

	public static boolean USE_NEW_EDITOR = false;

	/**
	 * Set by testForXA: XA_AVAILABLE becomes true and XA_VERSION becomes "n/a" only when both the
	 * class probe and the service reference load succeed; otherwise XA_AVAILABLE is false and
	 * XA_VERSION is null.
	 */
	public static boolean XA_AVAILABLE = false;
	
	public static String XA_VERSION = null;
	
	public static boolean XA_GENERATEFORXREF = false;
	
	public static String XA_XREFLIB = "XATSTB";

	/**
	 * Set by testForRSE according to whether a named class can be loaded through this bundle.
	 */
	public static boolean IS_RSE = false;

	public static boolean IBM_HOST_FOUND = false;

	/**
	 * POLARION_SVN_INSTALLED, TIGRIS_SVN_INSTALLED and GIT_INSTALLED are each set by their own
	 * class-loading check during start().
	 */
	public static boolean POLARION_SVN_INSTALLED = false;

	public static boolean TIGRIS_SVN_INSTALLED = false;
	
	public static boolean GIT_INSTALLED = false;

	public static boolean FTP_ENABLED_DEFAULT = false;
	
	public static boolean FTP_ENABLED = false;
	
	public static boolean WRITE_XML = false;
	
	/**
	 * These initial values are only the starting point: loadVersionDefaults sets LOG_DEBUG and
	 * LOG_INFO to true during start(), before preferences are read.
	 */
	public static boolean LOG_NONE = false;

	public static boolean LOG_DEBUG = false;
	
	public static boolean LOG_INFO = false;
	
	public static boolean LOG_WARNING = true;
	
	public static boolean LOG_ERROR = true;
	
	public static String LOG_LEVEL = "error";
		
	/**
	 * Filled from MdLog.logLocation() right after the bundle is resolved, before the logger is
	 * started.
	 */
	public static String LOG_FILE_LOCATION = "";

	public static String LOG_FILE_LOCATION_DEFAULT = "c:/apps/mdopen_logs/";

	public static String LOG_FILE_LOCATION_DEFAULT_EXT = "c:/apps/mdopen_logs_ext/";

	public static String LOG_FILE_LOCATION_SAVE = "";

	public static int IFS_FILE_CCSID = 1252;
	
	public static int COMPARE_ITEM_VERSION = 1;
	
	public static boolean OBSERVE_PERSPECTIVE = false;
	
	/**
	 * Set by createMDOpenVersionFile when the stored marker file names a different version or
	 * subversion than the running one.
	 */
	public static boolean NEW_VERSION_DETECTED_ON_LOAD = false;
	
	/**
	 * OS, OSGI_WS, SUN_DESKTOP, OSGI_NL_USER and OSGI_INSTANCE_AREA are filled by
	 * loadSystemInformation from system properties. OS is stored in lower case.
	 */
	public static String OS;
	
	public static String OSGI_WS;
	
	public static String SUN_DESKTOP;

	public static String OSGI_NL_USER;
	
	public static String OSGI_INSTANCE_AREA;
	
	/**
	 * Gates diagnostic output: class loader printing, bundle header dumps, the full system
	 * property listing and two preference reads in loadStoredConfiguration.
	 */
	public static boolean TEST = false;
	
	public static List<String> DETAILS_BLOCKED_FOR_OBJECT = Arrays.asList(new String[] {
			""
	});

	/**
	 * Simple names of model classes, so a type can be tested by string membership. The list is
	 * fixed-size because it comes from Arrays.asList.
	 */
	public static List<String> DETAILS_USE_NEW_EDITOR_LOOK_IN_PROD = Arrays.asList(new String[] {
			Application.class.getSimpleName(),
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
			Links.class.getSimpleName()
	});
	
	/**
	 * Created by showNotification; stays null until that runs.
	 */
	public ToolTip bubbleTrayTooltip;
	
	/**
	 * Pop-up menu created by showNotification on its own shell; access$5 and access$6 read and
	 * replace it.
	 */
	private Menu menu;
	
	/**
	 * Static so that the static start and stop helpers can reach it. It is assigned only through
	 * access$3 and must be set before startMessageControllerThread is called.
	 */
	private static MessageControllerThread messageControllerThread;

	private IWindowListener windowsListener;
	
	@Override
	public void start(BundleContext context) throws Exception {
		// The superclass must start first so that the preference store and state location used
		// later by getConfigDir and loadStoredConfiguration are available.
		super.start(context);
		// Set before anything else because loadStoredConfiguration reaches this instance through
		// getDefault().
		plugin = this;
		
		// Looks up the package-derived id first; the default id is tried only when that lookup
		// returns null.
		bundle = Platform.getBundle(PLUGIN_ID);
		if (bundle == null) {
			bundle = Platform.getBundle(DEFAULT_PLUGIN_ID);
		}

		// The log location is fixed before the logger starts, so that all later startup messages
		// go to that location.
		LOG_FILE_LOCATION = MdLog.logLocation();
		
		MdLog.loggerStart();

		// Version data is read before the folder root is chosen, because the root decision below
		// depends on ECLIPSE_VERSION from loadEclipseProductVersion. getVersion also sets
		// CMS_SUBVERSION, which createMDOpenVersionFile compares and writes later.
		loadVersionDefaults();

		getVersion();
		
		loadEclipseProductVersion();

		showDifferentInfo();

		String oldFolderPerm = null;
		// The configuration directory serves both as the fallback root and as the place where an
		// older perm folder may already exist.
		String oldFolderPath = getConfigDir().getAbsolutePath();
		String newFolderPath = System.getProperty("user.home");

		MdLog.logError(LOG, "User home directory ('user.home') is " + newFolderPath, null);
		// ECLIPSE_VERSION is set only when the running product's bundle is found; while it is
		// null the configuration folder is used.
		if (ECLIPSE_VERSION != null && ECLIPSE_VERSION.startsWith(USER_HOME_VERSION)) {
			// For example, when user.home is H the root becomes H, a separator, and "mdopen". If
			// ECLIPSE_VERSION is null or has another prefix, the configuration directory itself is
			// the root.
			MDCMS_FOLDER_PATH = newFolderPath + File.separator + "mdopen";
		} else {
			MDCMS_FOLDER_PATH = oldFolderPath;
		}
		// The old perm path is always built from the configuration directory, so when the root did
		// not move it is the same folder as MDCMS_FOLDER_PATH_PERM.
		oldFolderPerm = oldFolderPath + File.separator + PLUGIN_ID + ".perm";
		// Each folder is the root plus the plugin id and a suffix; for root R this gives
		// R/com.md.mdcms.perm, R/com.md.mdcms.work, R/com.md.mdcms.compare and
		// R/com.md.mdcms.save.
		MDCMS_FOLDER_PATH_PERM = MDCMS_FOLDER_PATH + File.separator + PLUGIN_ID + ".perm";
		MDCMS_FOLDER_PATH_WORK = MDCMS_FOLDER_PATH + File.separator + PLUGIN_ID + ".work";
		MDCMS_FOLDER_PATH_COMPARE = MDCMS_FOLDER_PATH + File.separator + PLUGIN_ID + ".compare";
		MDCMS_FOLDER_PATH_SAVE = MDCMS_FOLDER_PATH + File.separator + PLUGIN_ID + ".save";
		
		// COMPARE_LAST sits inside the PERM folder, not beside COMPARE, so stop() deleting COMPARE
		// leaves it untouched.
		MDCMS_FOLDER_PATH_COMPARE_LAST = MDCMS_FOLDER_PATH_PERM + File.separator + "compare";
		// CAPTURE lies inside the SAVE folder: R/com.md.mdcms.save/capture.
		MDCMS_FOLDER_PATH_CAPTURE = MDCMS_FOLDER_PATH + File.separator + PLUGIN_ID + ".save" + File.separator + "capture";
		
		File folder = new File(MDCMS_FOLDER_PATH_PERM);
		// The new perm folder is created before the transfer, so that on the first run the copy
		// step finds an existing, empty target.
		createDirs(folder);
		if (ECLIPSE_VERSION != null && ECLIPSE_VERSION.startsWith(USER_HOME_VERSION)) {
			// Runs only with the home-folder layout. Once the new perm folder holds files, the
			// copy is skipped, so later starts never overwrite it.
			transferPermFolderContents(oldFolderPerm, MDCMS_FOLDER_PATH_PERM);
		}
		// Folders are recreated on every start; WORK and COMPARE are deleted as a whole in stop()
		// and come back here.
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
		
		loadSystemInformation();
		
		// Each check sets a static flag that other code reads; none of them aborts startup when
		// the class is missing or loading fails.
		testForRSE();
		
		testForXA();
		
		testForPolarionSVN();
		
		testForTigrisSVN();
		
		testForGit();

		// Must run after getVersion, so that CMS_SUBVERSION already holds the bundle version to
		// compare and write.
		createMDOpenVersionFile();
		
		// Preferences are read after the folders exist, since the preference step logs
		// MDCMS_FOLDER_PATH_PERM.
		loadStoredConfiguration();
		
		cleanupFavourites();

		// With doLoadAsync, MdPluginClosure is queued through asyncExec and runs on the UI thread
		// only after start() returns. Otherwise runStartupInit runs immediately on the calling
		// thread, which must then be the UI thread because that method uses Display.getCurrent().
		if (doLoadAsync) {
		
			/** Will only be called after start method finishes! */
			Display.getDefault().asyncExec(new MdPluginClosure(this));
			
		} else {

			runStartupInit();
		}
		
	}

	/**
	 * Copies the whole old perm folder into the new one, but only when the old folder exists and
	 * the new one is empty. Any exception is logged and startup continues.
	 */
	private static void transferPermFolderContents(String oldFolderPath, String newFolderPath) {

		MdLog.logDebug(LOG, "transferPermFolderContents " + oldFolderPath + " to " + newFolderPath);
		try {
			File oldFolder = new File(oldFolderPath); 
			File newFolder = new File(newFolderPath);
			if (oldFolder.exists() && MdFileUtil.folderIsEmpty(newFolder)) {
				FileUtils.copyDirectory(oldFolder, newFolder);
			} else {
				MdLog.logDebug(LOG, "old perm folder does not exist or new perm folder is not empty");
			}
		} catch (Exception e) {
			MdLog.logError(LOG, "Something went wrong copyying perm folder contents", e);
		}
	}

	/**
	 * Registers workbench, page and perspective listeners and queues MdPluginClosure6. It needs an
	 * active workbench window, which is dereferenced directly here and for the perspective
	 * listener.
	 */
	public void runStartupInit() {
		
		// When functions are not loaded on demand, they are loaded eagerly here, before the view
		// names.
		if (!doLoadFunctionsOnDemand){
			Controller.loadFunctionsAndDdls();	
		}
		
		Controller.loadViewNames();	
		
		if (TEST) { printClassLoaders(); }
		
		try {
			// Built inside a try block, so a failure is logged and the listener registrations that
			// follow still happen.
			windowsListener = new MdPluginClosure2(this);
		} catch (Exception e) {
			MdLog.logError(e);
		}

		PlatformUI.getWorkbench().getActiveWorkbenchWindow().addPageListener(new MdPluginClosure3(this));

		PlatformUI.getWorkbench().addWorkbenchListener(new MdPluginClosure4(this));
		
		if (OBSERVE_PERSPECTIVE) { 
			IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			
			// One PerspectiveEditorObserver is registered as the part listener and is also wrapped
			// by MdPerspectiveAdapter as the perspective listener, so both kinds of event reach
			// the same object.
			PerspectiveEditorObserver workkbenchPartListener = new PerspectiveEditorObserver();
			
			MdPerspectiveAdapter perspectiveListener = new MdPerspectiveAdapter(workkbenchPartListener);
			
			// Add the listener
			IPartService service
				= ((IPartService) workbenchWindow.getService( IPartService.class ));
			
			service.addPartListener(workkbenchPartListener );
			
			workbenchWindow.addPerspectiveListener((IPerspectiveListener) perspectiveListener);
		}

		PlatformUI.getWorkbench().getActiveWorkbenchWindow().addPerspectiveListener(new MdPluginClosure5(this));

		if (TEST) {
			Dictionary<String, String> dics = bundle.getHeaders();
			Enumeration<String> keys = dics.keys();
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();
				MdLog.logDebug(LOG, "Key: " + key); 
				MdLog.logDebug(LOG, "Value: " + bundle.getHeaders().get(key)); 
			}
		}

		// Display.getCurrent() returns non-null only on the UI thread, which is another reason
		// this method must run there.
		Display.getCurrent().asyncExec(new MdPluginClosure6(this));
	}

	/**
	 * Writes to standard output rather than the log; any exception is ignored.
	 */
	public void printClassLoaders() {
		try {		
			System.out.println("Classloader of this class:"+MdPlugin.class.getClassLoader());
			System.out.println("Classloader of Logging:"+Logger.class.getClassLoader());
			System.out.println("Classloader of ArrayList:"+ArrayList.class.getClassLoader());
		} catch (Exception ex) { 
			// ignore excpetions 
		}
	} 	
	
	/**
	 * The marker file in the perm folder holds two lines: CMS_VERSION_TO_CHECK, then
	 * CMS_SUBVERSION.
	 */
	private void createMDOpenVersionFile() {

		File file = new File(MDCMS_FOLDER_PATH_PERM + File.separatorChar + "version.mdopen");
		
		try {
			if (file.exists()) {

				List<String> lines = FileUtils.readLines(file, StandardCharsets.UTF_8);

				int counter = 0;
				// Only the first two lines are compared. A mismatch on either sets
				// NEW_VERSION_DETECTED_ON_LOAD and stops reading. For example, a stored "8.5" on
				// the first line against a running 8.6 sets the flag on the first line.
				for (String line : lines) {

					if (counter == 0) {
						if (!line.equals(CMS_VERSION_TO_CHECK)) {
							NEW_VERSION_DETECTED_ON_LOAD = true;
							break;
						}
					} else if (counter == 1) {
						if (!line.equals(CMS_SUBVERSION)) {
							NEW_VERSION_DETECTED_ON_LOAD = true;
							break;
						}
					}
					counter++;
				}

				// Truncates the file, so that the appends below leave only the current pair.
				FileUtils.writeStringToFile(file, "", StandardCharsets.UTF_8, false);
				
			} else {
				// A missing file means no earlier record exists; the flag stays false and the file
				// is only created.
				file.createNewFile();
			}
			
			// Appends to the emptied file: the version, a newline, then the subversion, with no
			// trailing newline.
			FileUtils.write(file, CMS_VERSION_TO_CHECK, StandardCharsets.UTF_8, true);
			FileUtils.write(file, "\n", StandardCharsets.UTF_8, true);
			FileUtils.write(file, CMS_SUBVERSION, StandardCharsets.UTF_8, true);
			
		} catch (IOException e) {
			MdLog.logError(LOG, e);
		}
	}

	private void loadSystemInformation() {
		// The os.name property is stored in lower case.
		OS = System.getProperty("os.name").toLowerCase();
		OSGI_WS = System.getProperty("osgi.ws");
		SUN_DESKTOP = System.getProperty("sun.desktop");
		OSGI_NL_USER = System.getProperty("osgi.nl.user");
		OSGI_INSTANCE_AREA = System.getProperty("osgi.instance.area");
		if (OSGI_INSTANCE_AREA != null && !OSGI_INSTANCE_AREA.equals("")) {
			// Removes the URL scheme prefix; for example "file:/C:/ws/" becomes "C:/ws/".
			// String.replace removes every occurrence, not only the leading one.
			OSGI_INSTANCE_AREA = OSGI_INSTANCE_AREA.replace("file:/", "");
		}
		MdUtil.detectOs();
		MdUtil.showTheme();
	}

	/**
	 * Logs the build id, and in TEST mode every system property with its value.
	 */
	private void showDifferentInfo() {
		
		MdLog.logDebug(LOG, System.getProperty("eclipse.buildId"));

		// Switch on if you want to see all system properties
		if (TEST) { 
			Properties props = System.getProperties();
			for (Object key : props.keySet()) {
				String keyString = (String)key;
				MdLog.logDebug(LOG, "key: " + key + " / " + " value: " + props.getProperty(keyString));
			}
		}
		
	}

	private void loadEclipseProductVersion() {
		
		MdLog.logDebug(LOG, "ECLIPSE_PRODUCT");
		
		// If eclipse.product is unset, product is null and no product extension matches.
		String product = System.getProperty("eclipse.product");
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint point = registry.getExtensionPoint("org.eclipse.core.runtime.products");
		if (point != null) {
		    IExtension[] extensions = point.getExtensions();
		    for (IExtension ext : extensions) {
		        if (product != null && product.equals(ext.getUniqueIdentifier())) {
		            IContributor contributor = ext.getContributor();
		            if (contributor != null) {
		                // This local variable hides the static bundle field, which is left
		                // unchanged.
		                Bundle bundle = Platform.getBundle(contributor.getName());
		                if (bundle != null) {
		                	MdLog.logDebug(LOG, "bundle version: " + bundle.getVersion());
		                	
		                	Version version = bundle.getVersion();
		                	MdLog.logDebug(LOG, "Major: " + version.getMajor());
		                	MdLog.logDebug(LOG, "Minor: " + version.getMinor());
		                	MdLog.logDebug(LOG, "Micro: " + version.getMicro());
		                	MdLog.logDebug(LOG, "Qualifier: " + version.getQualifier());
		                    // The full version string is stored, for example "9.8.0" followed by
		                    // any qualifier, so start() can test its prefix.
		                    ECLIPSE_VERSION = bundle.getVersion().toString();
		    				if (ECLIPSE_VERSION.startsWith(COMPARE_CHANGE_VERSION)) {
		    				}
		                }
		            }
		        }
		    }
		}
		
		MdLog.logDebug(LOG, "ECLIPSE_PRODUCT");
	}
	
	/** Clean up favourite files */
	private void cleanupFavourites() {
		MdUtil.initializeFavourites();
	}

	/**
	 * Queues MdPluginClosure7 on the current display. It is reached through access$2 and needs the
	 * UI thread, because Display.getCurrent() is used.
	 */
	private void startControlJobNew() {

		Display.getCurrent().asyncExec(new MdPluginClosure7(this));
	}

	/**
	 * mkdirs also creates any missing parent folders; an exception is only logged.
	 */
	private void createDirs(File folder) {
		try {
			if (!folder.exists()) {
				folder.mkdirs();
			}
		} catch (Exception e) {
			MdLog.logError(LOG, "Error trying to create folder " + folder.getAbsolutePath(), e);
		}
	}

	/**
	 * Loading through this bundle tests whether the class is visible from it.
	 * ClassNotFoundException is the normal "absent" case and is logged as info; any other
	 * exception is logged as an error. Both leave the flag false.
	 */
	private void testForRSE() {
		try {
			bundle.loadClass("com.ibm.etools.iseries.subsystems.qsys.api.IBMiConnection");
			IS_RSE = true;
			MdLog.logDebug(LOG, "RSE is installed");
		} catch (ClassNotFoundException e) {
			IS_RSE = false;
			MdLog.logInfo("RSE class com.ibm.etools.iseries.subsystems.qsys.api.IBMiConnection not found => non RSE!");
		} catch (Exception e) {
			IS_RSE = false;
			MdLog.logError("RSE test, other exception", e);
		}
	}

	/**
	 * XA_VERSION is set to "n/a" because no version is read. If loading the service reference
	 * throws, the catch blocks reset both fields, so XA_AVAILABLE ends true only when the class
	 * and the service reference both load.
	 */
	private void testForXA() {
		try {
			bundle.loadClass("com.freschelegacy.xanalysis.broker.IXanalysisPluginApi");
			XA_AVAILABLE = true;
			
			XA_VERSION = "n/a";
			
			MdLog.logDebug(LOG, "IXanalysisPluginApi is installed");
			
			IXAnalysisHelper.getInstance().loadIXanalyseServiceReference(); 
			
		} catch (ClassNotFoundException e) {
			XA_AVAILABLE = false;
			XA_VERSION = null;
			MdLog.logInfo("IXanalysisPluginApi class com.freschelegacy.xanalysis.broker.IXanalysisPluginApi not found => no XAnalysis!");
		} catch (Exception e) {
			XA_AVAILABLE = false;
			XA_VERSION = null;
			MdLog.logError("testForXA, other exception", e);
		}
	}	

	/**
	 * Same probe pattern as testForRSE, for the class named in loadClass; the flag is false on any
	 * failure.
	 */
	private void testForPolarionSVN() {
		try {
			bundle.loadClass("org.eclipse.team.svn.ui.repository.model.RepositoryFolder");
			POLARION_SVN_INSTALLED = true;
			MdLog.logDebug(LOG, "Polarion SVN is installed");
		} catch (ClassNotFoundException e) {
			MdLog.logInfo("SVN class org.eclipse.team.svn.ui.repository.model.RepositoryFolder not found => Polarion svn not installed!");
			POLARION_SVN_INSTALLED = false;
		} catch (Exception e) {
			MdLog.logError("SVN test, other exception", e);
			POLARION_SVN_INSTALLED = false;
		}
	}	

	/**
	 * Same probe pattern, setting TIGRIS_SVN_INSTALLED from the class named in loadClass.
	 */
	private void testForTigrisSVN() {
		try {
			bundle.loadClass("org.tigris.subversion.subclipse.core.resources.RemoteFolder");
			TIGRIS_SVN_INSTALLED = true;
			MdLog.logDebug(LOG, "Tigris SVN is installed");
		} catch (ClassNotFoundException e) {
			MdLog.logInfo("SVN class org.tigris.subversion.subclipse.core.resources.RemoteFolder not found => Tigris svn not installed!");
			TIGRIS_SVN_INSTALLED = false;
		} catch (Exception e) {
			MdLog.logError("SVN test, other exception", e);
			TIGRIS_SVN_INSTALLED = false;
		}
	}	
	
	/**
	 * Same probe pattern, setting GIT_INSTALLED from the class named in loadClass.
	 */
	private void testForGit() {
		try {
			bundle.loadClass("org.eclipse.egit.ui.internal.repository.tree.WorkingDirNode");
			GIT_INSTALLED = true;
			MdLog.logDebug(LOG, "GIT is installed");
		} catch (ClassNotFoundException e) {
			MdLog.logInfo("GIT class org.eclipse.egit.ui.internal.repository.tree.WorkingDirNode not found => git not installed!");
			GIT_INSTALLED = false;
		} catch (Exception e) {
			MdLog.logError("GIT test, other exception", e);
			GIT_INSTALLED = false;
		}
	}	

	/**
	 * Runs after the logger has started. It turns debug and info logging on and switches FTP, XML
	 * writing and the new editor off, overriding the field initialisers. These values then stand
	 * until other code changes them.
	 */
	private static void loadVersionDefaults() {
		
		MdLog.logInfo("LOAD Version defaults: ");

		MdLog.logInfo("loadVersionDefaults: externalVersion");
		
		USE_NEW_EDITOR = false;

		FTP_ENABLED_DEFAULT = false;

		FTP_ENABLED = false;

		WRITE_XML = false;

		//Defaults: LOG_NONE = false; LOG_DEBUG = false; LOG_INFO = false; LOG_WARNING = true; LOG_ERROR = true
		LOG_DEBUG = true;

		LOG_INFO = true;

		LOG_WARNING = true;

		LOG_ERROR = true;
	}
	
	/**
	 * Logs the parsed version parts, then stores the raw Bundle-Version header text, qualifier
	 * included, as CMS_SUBVERSION.
	 */
	private void getVersion() {
		Version version = bundle.getVersion();
		
		MdLog.logDebug(LOG, "Version major: " + version.getMajor());
		MdLog.logDebug(LOG, "Version minor: " + version.getMinor());
		MdLog.logDebug(LOG, "Version micro: " + version.getMicro());
		MdLog.logDebug(LOG, "Version qualifier: " + version.getQualifier());
		MdLog.logDebug(LOG, "Version : " + version.toString());

		String versionString = (String) bundle.getHeaders().get("Bundle-Version");
		CMS_SUBVERSION = versionString;
		MdLog.logDebug(LOG, "CMS_SUBVERSION: " + CMS_SUBVERSION);
		
	}
	
	private void loadStoredConfiguration() {

		IPreferenceStore store = null;
		try {
			// getDefault() returns this instance here because start() assigned plugin before
			// calling this method.
			store = getDefault().getPreferenceStore();
			
			if (store != null) {
				MdLog.logDebug(LOG, "Got the preference store!");
				
				PreferenceHelper.setGetXmlFolderPath();

				PreferenceHelper.setGetLogLevel();
				
				MdLog.logInfo(LOG, "MDOpen folder path: " + MDCMS_FOLDER_PATH_PERM);

				// Reset to its default on every start, so this preference does not carry over from
				// one session to the next.
				store.setToDefault("switchCustomerDebugOn");
				
				if (TEST) {				
					// TEST only: each stored preference is inverted, so a stored true hides the
					// icon by setting its flag to false.
					USE_CA_3DOT_ICON_DIALOG_1 = !store.getBoolean("hideCaIconDialog");
					USE_CA_3DOT_ICON_FILTER = !store.getBoolean("hideCaIconFilter");	
				}
				
				// The listener is added only when a store was obtained; any exception in this
				// block is logged and startup goes on.
				store.addPropertyChangeListener(new MdPluginClosure8(this));
				
				PreferenceHelper.checkPreference("workInRDIModePreference");				
				PreferenceHelper.checkPreference("workInRSEModePreference");	
				
			}
			
		} catch (Exception e) {
			MdLog.logError(LOG, "Problem in loading preference store!", e);
		}
	}

	private void setXmlFolderPath(IPreferenceStore store) {

		MdLog.logDebug(LOG, "set xml_main_path");
		
		String pref_xml_path = store.getString("xmlPathPreference");

		if (pref_xml_path != null && !"".equals(pref_xml_path)){
			XML_FOLDER_PATH = pref_xml_path;
		} else {
			pref_xml_path = DEFAULT_XML_PATH;
			store.setValue("xmlPathPreference", DEFAULT_XML_PATH);
		}
		
		MdLog.logDebug(LOG, "xml_folder_path set to: " + pref_xml_path);		

	}

	@SuppressWarnings("unused")
	private void registerUpdateSite() {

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
			tracker.addRepository(new URI(sb.toString()), "MDOpen update site Europe", provisioningUI.getSession());
		} catch (URISyntaxException e) {
			MdLog.logError(LOG, e);
		}	
		
	}

	/**
	 * Builds a balloon tooltip on a new shell, then, if a system tray exists, a tray item with the
	 * bundle's /logo.jpg image and a pop-up menu. Any exception is logged.
	 */
	private void showNotification() {
		
		try {
			MdLog.logDebug(LOG, "about to create bubbleTrayTooltip");

			Shell shell = new Shell(Display.getDefault());

			bubbleTrayTooltip = new ToolTip(shell, SWT.BALLOON | SWT.ICON_INFORMATION);
			if (bubbleTrayTooltip != null) {
				MdLog.logDebug(LOG, "bubbleTrayTooltip created");

				bubbleTrayTooltip.setMessage("Currently no MDOpen notifications");

				// getSystemTray returns null on platforms without a tray; the tooltip is then
				// created but no tray item or menu is created.
				Tray tray = Display.getCurrent().getSystemTray();
				if (tray != null) {
						TrayItem item = new TrayItem(tray, SWT.NONE);

						ImageDescriptor descriptor = MdPlugin.getImageDescriptor("/logo.jpg"); //$NON-NLS-1$
						Image image = descriptor.createImage();
						item.setImage(image);

						item.setToolTip(bubbleTrayTooltip);	
						
						// The menu must exist before createMenuItems, which adds its items to this
						// field.
						menu = new Menu(shell, SWT.POP_UP);
						menu.addDisposeListener(new MdPluginClosure9(this));
						
						createMenuItems();
						
						// MenuDetect on the tray item is handled by MdPluginClosure10, which
						// receives the shell that owns the menu.
						item.addListener(SWT.MenuDetect, new MdPluginClosure10(this, shell));
				}
			}
			
		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}
		
	}

	/**
	 * Requires menu to be set. Adds two push items whose selection handlers are MdPluginClosure11
	 * and MdPluginClosure12.
	 */
	private void createMenuItems() {
	    MenuItem menuItem1 = new MenuItem(menu, SWT.PUSH);
	    menuItem1.setText("MDOpen version information");
	    menuItem1.addListener(SWT.Selection, new MdPluginClosure11(this));	
	    
	    MenuItem menuItem2 = new MenuItem(menu, SWT.PUSH);
	    menuItem2.setText("Notifications");
	    menuItem2.addListener(SWT.Selection, new MdPluginClosure12(this));				
	}

	/**
	 * Builds the text from getUpdateMessage; the trim drops the newline appended after it. A null
	 * or empty update message yields "Currently no notifications". For example, with
	 * CMS_SUBVERSION "8.6.1" and a reported "8.6.2", the result is "Update version: 8.6.2
	 * available".
	 */
	public static String getCurrentNotificationMessage(boolean withHost) {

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

		String msg = sb.toString().trim();

		MdLog.logDebug(LOG, "1 current notification msg: '" + msg + "'");
		
		/** Default message if null or empty string */
		if (msg == null || "".equals(msg)) {
			msg = "Currently no notifications";
		} else {
			MdLog.logDebug(LOG, "2 current notification msg: '" + msg + "'");
		}

		MdLog.logDebug(LOG, "3 current notification msg: '" + msg + "'");
		return msg;
	}

	/**
	 * Returns the version line, the subversion line and an update line. Unlike getUpdateMessage,
	 * any version that differs is shown as available, without an ordering check. A reply such as
	 * "EXCEPTIONno connection" is shown as "no connection".
	 */
	private String getVersionInformation() {

		StringBuffer sb = new StringBuffer();
		
		sb.append("MDOpen version: " + CMS_VERSION);
		sb.append("\n");
		
		sb.append("MDOpen subversion: " + CMS_SUBVERSION);
		sb.append("\n");
		
		String newVersion = NotificationHelper.getUpdateVersion();
		
		if (newVersion.startsWith("EXCEPTION")) {
			sb.append(newVersion.replace("EXCEPTION", ""));
		} else {
			if (newVersion.equals(CMS_SUBVERSION)) {
				sb.append("Your current version is up-to-date");
			} else {
				sb.append("Update version: " + newVersion + " available");
			}
		}	

		return sb.toString();
	}
	
	private static List<URL> searchUpdateURLs() {
		
		MdLog.logInfo(LOG, "searchUpdateURLs");

		List<URL> updateUrls = new ArrayList<>();
		try {
			ProvisioningUI provisioningUI = ProvisioningUI.getDefaultUI();
			RepositoryTracker tracker = provisioningUI.getRepositoryTracker();
			
			URI[] repositories = tracker.getKnownRepositories(provisioningUI.getSession());
			
			MdLog.logInfo(LOG, "Available update sites urls start");
			String uriString = null;
			for (URI uri : repositories) {
				MdLog.logInfo(LOG, "uri: " + uri.toString());

				uriString = uri.toString();
				
				if (uriString.contains(UPDATE_SITE1) && uriString.contains(CMS_VERSION_TO_CHECK) && !uriString.contains("_test")) {
					uriString += SITE;
					
					updateUrls.add(new URL(uriString));
				}
				
				if (uriString.contains(UPDATE_SITE2) && uriString.contains(CMS_VERSION_TO_CHECK) && !uriString.contains("_test")) {
					uriString += SITE;
					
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
	 * Returns null when the reported version equals CMS_SUBVERSION. A reply starting with
	 * "EXCEPTION" returns the rest of its text. Otherwise a message is returned only when
	 * CMS_SUBVERSION sorts before the reply by String.compareTo, character by character: "8.6.1"
	 * against "8.6.2" gives the message, and the reverse gives an empty string.
	 */
	private static String getUpdateMessage() {
		
		String newVersion = NotificationHelper.getUpdateVersion();

		StringBuffer sb = new StringBuffer();
		
		if (newVersion.startsWith("EXCEPTION")) {
			sb.append(newVersion.replace("EXCEPTION", ""));
		} else {
			if (newVersion.equals(CMS_SUBVERSION)) {
				return null;
			} else {
				if (CMS_SUBVERSION.compareTo(newVersion) < 0) {
					sb.append("Update version: " + newVersion + " available");					
				}
			}
		}

		return sb.toString().trim();
	}

	private static String testRepositoryConnections() {

		List<String> hostsNotFound = new ArrayList<>();
		
		StringBuffer sb = new StringBuffer();
		boolean hostNotFound = false;
		try {
			List<Repository> repositories = RepositoryController.getRepositoriesAll(null);
			for (Repository repository : repositories) {
				String host = repository.getHost();
				
				if (!hostsNotFound.contains(host)) {
					if (!IBMHelper.checkIBMiConnection(host.toUpperCase())) {
						hostsNotFound.add(host);
						
						if (hostNotFound) {
							sb.append("\n");
						}
						sb.append("No IBMiConnection found for host: " + repository.getHost());
						hostNotFound = true;
					}
				}
			}
			
		} catch (Exception e) {
			MdLog.logError(e);
		}
		
		if (hostNotFound) {
			return sb.toString();
		} else {
			return null;
		}		
	}	
	
	/**
	 * Builds a MultiStatus under the bundle's symbolic name, using the exception's severity and
	 * message. It adds four children taken from the vendor, name, id and version manifest data,
	 * then one child per distinct cause message.
	 */
	public MultiStatus getServiceInfo(CoreException exception) {

		String symbolicName = bundle.getSymbolicName();
		String bundleName = ((String) bundle.getHeaders().get("Bundle-Name")).toString();
		String bundleVendor = ((String) bundle.getHeaders().get("Bundle-Vendor")).toString();
		String bundleVersion = ((String) bundle.getHeaders().get("Bundle-Version")).toString();

		MultiStatus vitalInfoStatus = new MultiStatus(symbolicName, exception.getStatus().getSeverity(), exception.getMessage(), null);

		vitalInfoStatus.add(createStatus(exception.getStatus().getSeverity(), "Plug-in Vendor: " + bundleVendor));
		vitalInfoStatus.add(createStatus(exception.getStatus().getSeverity(), "Plug-in Name: " + bundleName));
		vitalInfoStatus.add(createStatus(exception.getStatus().getSeverity(), "Plug-in ID: " + symbolicName));
		vitalInfoStatus.add(createStatus(exception.getStatus().getSeverity(), "Version: " + bundleVersion));

		collectMessages(vitalInfoStatus, exception, exception.getMessage());
		
		return vitalInfoStatus;

	}

	/**
	 * Walks the cause chain one level per call. It stops at a missing cause, an empty message, or
	 * a message equal to the level above. For example, "load failed" caused by "timeout", itself
	 * caused by another "timeout", adds one "caused by: timeout" child and stops, so deeper causes
	 * are never visited.
	 */
	private void collectMessages(MultiStatus vitalInfoStatus, Throwable throwable, String lastMessage) {

		Throwable t1 = throwable.getCause();

		if (t1 != null) {

			// add to MultiStatus
			String t1Message = t1.getMessage();

			if (t1Message == null || "".equals(t1Message)) {
				return;
			}

			if (t1Message.equals(lastMessage)) {
				return;
			}

			vitalInfoStatus.add(createStatus(IStatus.INFO, "caused by: " + t1Message));

			collectMessages(vitalInfoStatus, t1, t1Message);

		}
	}

	/**
	 * Child status with code 0 and no exception, tagged with the bundle's symbolic name.
	 */
	protected IStatus createStatus(int severity, String msg) {
		Status status = new Status(severity, bundle.getSymbolicName(), 0, msg, null);
		return status;
	}

	public IStatus createStatus(int severity, int code, String message, Throwable exception) {
		return new Status(severity, bundle.getSymbolicName(), code, message, exception);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		
		// Every deletion uses folder paths computed in start(), so start() must have completed for
		// them to point anywhere.
		deleteWorkFiles();
		
		deletePluginXml();
		
		deleteCompareFiles();
		
		deleteXmlAndAsyncFiles();
		
		deleteScreenshotFiles();
		
		deleteRepositorySaveFilesOld();
		
		deleteRepositorySaveFilesNew();	
		
		// The message thread is stopped before sessions are closed; a failure in session closing
		// is logged so the rest of shutdown still runs.
		stopMessageControllerThread();
		
		try {
			ConnectionController.closeAllISeriesSessions(false);		
		} catch (Exception e) {

			MdLog.logError(LOG, e);
		}
		
		// Flushing persists the configuration node. Clearing the field makes a later
		// getConfigPrefs call fetch the node again.
		if(configPrefs != null) {
			configPrefs.flush();
			configPrefs = null;
		}
		// Cleared before the superclass stops, so getDefault returns null from here on.
		plugin = null;
		super.stop(context);
	}

	@SuppressWarnings("unused")
	private void deleteLogFiles() {

		Thread deleteLogFileThread = new Thread(new DeleteLogFileThread());
		deleteLogFileThread.start();

	}
	
	/**
	 * Keeps only the last file in the order given by MdPluginClosure14 among those accepted by
	 * MdPluginClosure13. With four matches, the first three are deleted and the fourth is kept;
	 * with zero or one match nothing is deleted.
	 */
	private void deleteRepositorySaveFilesOld() {

		File saveFolder = new File(MDCMS_FOLDER_PATH_SAVE);
		if (saveFolder.exists()) {

			File[] repositorySaveFiles = saveFolder.listFiles(new MdPluginClosure13(this));
			
			Arrays.sort(repositorySaveFiles, new MdPluginClosure14(this));
			
			int sizeOfSaveFiles = repositorySaveFiles.length;
			
			for (File file : repositorySaveFiles) {
				if (sizeOfSaveFiles > 1) {
					file.delete();
					sizeOfSaveFiles--;
				} else {
					break;
				}
			}
	
		}

	}
	
	/**
	 * Same keep-the-last rule as deleteRepositorySaveFilesOld, with MdPluginClosure15 choosing the
	 * files and MdPluginClosure16 ordering them.
	 */
	private void deleteRepositorySaveFilesNew() {
		
		File saveFolder = new File(MDCMS_FOLDER_PATH_SAVE);
		if (saveFolder.exists()) {
		
			File[] repositorySaveFiles = saveFolder.listFiles(new MdPluginClosure15(this));
		
			Arrays.sort(repositorySaveFiles, new MdPluginClosure16(this));
		
			int sizeOfSaveFiles = repositorySaveFiles.length;
		
			for (File file : repositorySaveFiles) {
				if (sizeOfSaveFiles > 1) {
					file.delete();
					sizeOfSaveFiles--;
				} else {
					break;
				}
			}
		
		}
		
	}	

	/**
	 * Runs only when the "deleteScreenshots" preference is on. It removes the whole capture
	 * folder, which start() recreates on the next run.
	 */
	private void deleteScreenshotFiles() {
		try {
			if (PreferenceHelper.isPreferenceOn("deleteScreenshots")) {
				File captureFolder = new File(MDCMS_FOLDER_PATH_CAPTURE);
				FileUtils.deleteDirectory(captureFolder);
			}
		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}
	}
	
	/**
	 * Deletes the fixed DEFAULT_XML_PATH_EXT folder, whatever XML_FOLDER_PATH holds.
	 */
	private void deleteXmlAndAsyncFiles() {
		try {
			MdFileUtil.deleteFolder(DEFAULT_XML_PATH_EXT);
		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}		
	}

	/**
	 * Removes the whole compare folder; COMPARE_LAST lives under PERM and survives.
	 */
	private void deleteCompareFiles() {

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
	 * deleteQuietly returns false, rather than throwing, when the file is missing or cannot be
	 * removed, so both outcomes are only logged.
	 */
	private void deletePluginXml() {
		
		MdLog.logInfo("Pre: Try to delete plugin.xml in perm folder for view definitions load!");

		try {
			File pluginFile = new File(MDCMS_FOLDER_PATH_PERM + "/" + "plugin.xml");
			if (FileUtils.deleteQuietly(pluginFile)) {
				MdLog.logInfo(LOG, "plugin.xml in perm succesfully deleted.");
			} else {
				MdLog.logInfo(LOG, "plugin.xml in perm not deleted.");				
			}
		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}	
		
		MdLog.logInfo("Post: Try to delete plugin.xml in perm folder for view definitions load!");
	}

	/**
	 * Removes the entire work folder; start() recreates it empty on the next run.
	 */
	private void deleteWorkFiles() {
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
	 * Starts the thread stored through access$3. A Thread object can be started only once; a
	 * second call throws IllegalThreadStateException.
	 */
	public static void startMessageControllerThread() {
		messageControllerThread.start();
	}
	
	/**
	 * Runs MdPluginClosure17 synchronously on the UI thread, blocking until it finishes; any
	 * exception is logged.
	 */
	public static void stopMessageControllerThread() {
		try {
			Display.getDefault().syncExec(new MdPluginClosure17());
		} catch (Exception e) {

			LOG.error("stopping messageControllerThread", e);
		}
	}

	public static MdPlugin getDefault() {
		return plugin;
	}

	/**
	 * Resolves the path against the root of the bundle named PLUGIN_ID.
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/**
	 * Joins the folder and file name with '/', or uses the file name alone when the folder is
	 * null; for example "icons" and "a.gif" give "icons/a.gif". The first matching entry is
	 * returned. When nothing matches, indexing the result fails, and the catch logs the path and
	 * returns null.
	 */
	public static URL getResourceUrl(String folderName, String fileName) {
		String pathString = null;
	
		try {
	
			if (folderName != null) {
				pathString = folderName + '/' + fileName;
			} else {
				pathString = fileName;
			}
	
			IPath path = new Path(pathString);
	
			URL[] url = FileLocator.findEntries(getMDPluginBundle(), path);
	
			return url[0];
		} catch (Exception e) {
			MdLog.logError("Url for pathString: " + pathString + " not found!", new Exception("Url for pathString: " + pathString + " not found!"));
		}
	
		return null;
	}

	/**
	 * A file-based configuration location is used directly, for example "file:/C:/cfg/" gives
	 * "/C:/cfg/". Without one, the plugin's state location is used instead.
	 */
	public File getConfigDir() {
		Location location = Platform.getConfigurationLocation();

		if (location != null) {
			URL configURL = location.getURL();
			if (configURL != null && configURL.getProtocol().startsWith("file")) {
				MdLog.logInfo("configDir: " + configURL.getFile());
				return new File(configURL.getFile());
			}
		}

		MdLog.logInfo("configDir: " + getStateLocation().toFile());
		return getStateLocation().toFile();
	}
	
	  /**
	   * Fetches the configuration-scope node once and reuses it until stop() flushes it and clears
	   * the field.
	   */
	  public Preferences getConfigPrefs() {
		    if(configPrefs == null) {
		      configPrefs = ConfigurationScope.INSTANCE.getNode(PLUGIN_ID);
		    }
		    return configPrefs;
		  }

	public static Bundle getMDPluginBundle() {
		return bundle;
	}

	/**
	 * Returns the inverse of the "suppressAsyncServerMsg" preference. It needs a started plugin,
	 * since getDefault() is dereferenced.
	 */
	public static boolean showPopup() {
		
		if (MdPlugin.getDefault().getPreferenceStore().getBoolean("suppressAsyncServerMsg")) {
			return false;
		}
		
		return true;
	}
	
	public static MessageControllerThread getMessageControllerThread() {
		return messageControllerThread;
	}

	/**
	 * The static helpers from here to the end let the MdPluginClosure classes use this class's
	 * private logger, methods and fields.
	 */
	static Logger access$0() {
		return LOG;
	}

	static void access$1(MdPlugin plugin) {
		plugin.showNotification();
	}

	static void access$2(MdPlugin plugin) {
		plugin.startControlJobNew();
	}

	/**
	 * The only place where messageControllerThread is assigned.
	 */
	static void access$3(MessageControllerThread messageControllerThread) {
		MdPlugin.messageControllerThread = messageControllerThread;
	}

	static MessageControllerThread access$4() {
		return messageControllerThread;
	}

	static Menu access$5(MdPlugin plugin) {
		return plugin.menu;
	}

	static void access$6(MdPlugin plugin, Menu menu) {
		plugin.menu = menu;
	}

	static void access$7(MdPlugin plugin) {
		plugin.createMenuItems();
	}

	static String access$8(MdPlugin plugin) {
		return plugin.getVersionInformation();
	}
	
}
