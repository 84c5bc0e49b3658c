/*
 * Holds the client's shared static state: fixed UI lookup tables, lazily created caches, and
 * read-once handoff slots between views. The static initializer builds the tables once, at class
 * load. Function details are looked up in three steps: the in-memory map, then a local file, then
 * a middleware request. A server result is written to disk, and the cache is cleared by setting it
 * to null. Content-assist proposals are cached under a session and field key. Date, time and
 * drop-down helpers go through ConnectionController to the session's ISeries object, and each
 * transfer slot is emptied by its getter.
 */
package com.md.mdcms;

import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.Controller;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.iseries.ISeries;
import com.md.mdcms.model.AS400Object;
import com.md.mdcms.model.Application;
import com.md.mdcms.model.AttributeScript;
import com.md.mdcms.model.AzureStatusMapping;
import com.md.mdcms.model.CCSID;
import com.md.mdcms.model.CPYFInformation;
import com.md.mdcms.model.CodeReviewResults;
import com.md.mdcms.model.CommandExpression;
import com.md.mdcms.model.CompareObject;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.CopybookUsed;
import com.md.mdcms.model.Database;
import com.md.mdcms.model.DummyObject;
import com.md.mdcms.model.EmptyProposal;
import com.md.mdcms.model.Exporters;
import com.md.mdcms.model.FTPServerCA;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.FieldSearch;
import com.md.mdcms.model.FieldsInFile;
import com.md.mdcms.model.FileField;
import com.md.mdcms.model.FilesUsed;
import com.md.mdcms.model.FunctionDetail;
import com.md.mdcms.model.GeneralCAFunction;
import com.md.mdcms.model.Grid;
import com.md.mdcms.model.IFSObject;
import com.md.mdcms.model.IH;
import com.md.mdcms.model.IHObject;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ImportLibrary;
import com.md.mdcms.model.Importers;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.ItemDescription;
import com.md.mdcms.model.Key;
import com.md.mdcms.model.KeyDescription;
import com.md.mdcms.model.Level;
import com.md.mdcms.model.MDSECUserRoleCA;
import com.md.mdcms.model.MdFieldNameCA;
import com.md.mdcms.model.MdGITBranch;
import com.md.mdcms.model.MdGITCredential;
import com.md.mdcms.model.MdGITRepositoryUserMapping;
import com.md.mdcms.model.MdGITSpecBranch;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.MdObject;
import com.md.mdcms.model.MdRepository;
import com.md.mdcms.model.MdSVNRepository;
import com.md.mdcms.model.MdStatusCA;
import com.md.mdcms.model.MdxrefObject;
import com.md.mdcms.model.MdxrefSource;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.ModuleUsed;
import com.md.mdcms.model.OS400Location;
import com.md.mdcms.model.OS400LocationGroup;
import com.md.mdcms.model.ObjectAttribute;
import com.md.mdcms.model.ObjectAttributeCA;
import com.md.mdcms.model.ObjectAttributeHstCA;
import com.md.mdcms.model.ObjectAttributeXREFSRCCA;
import com.md.mdcms.model.ObjectAuthority;
import com.md.mdcms.model.ObjectCalledByObject;
import com.md.mdcms.model.ObjectCallingObject;
import com.md.mdcms.model.ObjectDeleteTemplate;
import com.md.mdcms.model.ObjectHistory;
import com.md.mdcms.model.ObjectReplication;
import com.md.mdcms.model.ObjectSearch;
import com.md.mdcms.model.ObjectSourceLibraryList;
import com.md.mdcms.model.ObjectType;
import com.md.mdcms.model.ObjectUsingFile;
import com.md.mdcms.model.ObjectUsingModule;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.Option;
import com.md.mdcms.model.Path;
import com.md.mdcms.model.PipeId;
import com.md.mdcms.model.Procedure;
import com.md.mdcms.model.ProgramUsingSource;
import com.md.mdcms.model.Programmer;
import com.md.mdcms.model.Project;
import com.md.mdcms.model.ProjectType;
import com.md.mdcms.model.ProposalData;
import com.md.mdcms.model.RFP;
import com.md.mdcms.model.RFPReceive;
import com.md.mdcms.model.RFPReceiveHistory;
import com.md.mdcms.model.RFPSend;
import com.md.mdcms.model.RFPSendHistory;
import com.md.mdcms.model.RFPSendObject;
import com.md.mdcms.model.RapidCopyStatus;
import com.md.mdcms.model.RapidTemplate;
import com.md.mdcms.model.RemoteObject;
import com.md.mdcms.model.RemoteServerScriptRequest;
import com.md.mdcms.model.ReusableObjectScript;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.RunLocation;
import com.md.mdcms.model.ScriptExpression;
import com.md.mdcms.model.SourceDeleteTemplate;
import com.md.mdcms.model.SourceFileList;
import com.md.mdcms.model.SourceLibraryList;
import com.md.mdcms.model.SourceMemberList;
import com.md.mdcms.model.SourceReplication;
import com.md.mdcms.model.SourceSearch;
import com.md.mdcms.model.Subtask;
import com.md.mdcms.model.Task;
import com.md.mdcms.model.TaskType;
import com.md.mdcms.model.TimeEntry;
import com.md.mdcms.model.UserEmail;
import com.md.mdcms.model.UserGroup;
import com.md.mdcms.model.UserGroupTypes;
import com.md.mdcms.views.MdCodeReviewResultsView;
import com.md.mdcms.views.MdInstallationHistoryView;
import com.md.mdcms.views.MdRFPReceiveView;
import com.md.mdcms.views.MdSessionSpoolfileView;
import com.md.mdcms.views.MdXrefObjectView;
import com.md.mdcms.views.model.SelectItemData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.swt.graphics.Point;

@SuppressWarnings({"unchecked", "rawtypes"})

public class MdStore implements MdConstants {

	private static Logger LOG = LogManager.getLogger(MdStore.class);
	// Used whenever the session has no date format or cannot be reached; getCalendarDateFormat
	// derives its pattern from this value.
	private static String defaultDateFormat = "DD.MM.YYYY";
	// Returned by getTimeSeparator when the session gives no separator, so getSampleTimeFormat
	// then yields "HH:mm:ss".
	private static String defaultTimeSep = ":";

	// Holds only what setFunctionList stores and is never created lazily, so getFunctionList
	// returns null until a setter call.
	private static Operation functionList;
	// Cache from function key to its detail; created on first access through getFunctionDetailMap,
	// and reset by clearFunctionDetailMap setting it to null.
	private static Map<String, FunctionDetail> functionDetailMap;

	// Created empty on the first getOptionsMap call; callers fill and read the returned map
	// directly.
	private static Map<String, Option> optionsMap;

	// Created empty on the first getDialogPositions call; the map is shared by every caller.
	private static Map<String, Point> dialogPositions;

	// Created on demand by getRunningWorkObjects; the remove and lookup methods check for null
	// first, so they do nothing before the first add.
	private static List<IModel> runningWorkObjects;

	public static boolean XA_WARNING_DEFAULT_REPOSITORY_ON = false;
	public static boolean XA_FROM_POPUP = false;

	// Public, but only created by getViewIdToPartNameMap, so code that reads the field directly
	// can see null before that getter has run once.
	public static Map<String, String> viewIdToPartNameMap;

	// Each value holds two texts separated by ';', for example "New Project" and "Create New
	// Project" for key "MDNPROJ". This map is created at declaration, so the static block can fill
	// it without creating it first.
	public static Map<String, String> buttonIdDataMap = new HashMap<String, String>();

	// Maps a fully qualified view class name to the request code sent for that view, for example
	// MdObjectView to "OBJLST".
	public static Map<String, String> viewIdToRequestCodeMap;

	// all function keys which should be disabled if no repository is selected in common Navigator
	public static List<String> repositoryDependingFunctions;

	// all function keys which will be enabled if multiple items are selected
	public static Map<String, List<String>> ENABLE_MULTI_SELECT_REQ_CODE;

	// all function keys which will be enabled if only one item is selected if wanted in serverpath
	public static Map<String, List<String>> ENABLE_MULTI_SELECT_REQ_CODE_SP;

	// all function keys which will be disabled if no item or more than one item is selected
	public static Map<String, List<String>> DISABLE_MULTI_SELECT_REQ_CODE;

	// Maps a field id to the simple class names of the views or dialogs in which content assist
	// for that field is left out.
	public static Map<String, List<String>> supressContentAssistForUI;

	// Lookup List
	public static Map<List<String>, String> lookupList;
	
	// Private, reached through getEditorMapping, which hands back the live map rather than a copy.
	private static Map<String, String> editorMapping;

	// Maps a field id to a request code; the same two keys also appear in fieldNameToIconNameMap
	// with the same codes.
	public static Map<String, String> fieldToActionMap;
	// Fields listed here are checked against the icon rules for fields that have no value; each of
	// them also has an entry in fieldNameToIconNameMap.
	public static List<String> fieldNameNoValueSuppressIcon;
	public static Map<String, String> fieldNameToIconNameMap;
	public static Map<String, String> fieldNameToTooltipMap;
	public static List<String> commandPrompterFields;
	// The git credential field lists below are fixed-size lists from Arrays.asList.
	public static List<String> gitUserPwVisibleFields;
	public static List<String> gitSSHVisibleFields;
	public static List<String> gitSSHPathFields;
	public static List<String> gitBranchField;
	
	// GITBRN is both the only field named here and the only key of dropDownFieldMapping.
	public static List<String> dropDownFieldsNotDDL;
	public static Map<String, String> dropDownFieldMapping;
	public static Map<String, String> screenDependMap;

	// Hashtable for the FavouriteFunctions to AbstractModel
	@SuppressWarnings("rawtypes")
	private static Map<List<String>, List<String>> favouriteFunctionMap;

	// All four lists below are fixed-size lists from Arrays.asList; calling add or remove on them
	// throws UnsupportedOperationException.
	public static List<String> INTERFEERING_REQUEST_CODES;
	public static List<String> EDITABLE_TABLE_COLUMNS;
	public static List<String> SPECIAL_HEADER_ICONS;
	public static List<String> NO_SORT_IDS;

	// Keyed by session id, a slash and the field name (for example "3/MDLVL"), and filled by
	// getContentProposalModels. It is created in the static block, so it is never null.
	private static Map<String, ProposalData> proposalDataMap;
	// Only clearAsyncMessages in this class touches it, and that method sets it to null.
	private static Vector<MdMessage> asyncMessages;

	// The three transfer fields are read-once slots. Each getter returns the value and resets the
	// field to null, while the matching has method only peeks.
	private static IModel transferModel;
	private static IModel transferFilterModel;
	private static String transferSecondaryViewId;

	static {
		
		// buttonIdDataMap already exists from its declaration. Every other map filled in this
		// block must be created first, so the order of creation and filling matters.
		buttonIdDataMap.put("MDNPROJ", "New Project;Create New Project");
		buttonIdDataMap.put("MDRFP", "New RFP;Create New RFP");
		buttonIdDataMap.put("MDNTASK", "New Task;Create New Task");
		buttonIdDataMap.put("MDNSTSK", "New Subtask;Create New Subtask");
		buttonIdDataMap.put("MTCCMD", "Command Prompter;Open Command Prompter");
			
		
		
		// The keys are full class names with the package, unlike most other tables here, which use
		// getSimpleName.
		viewIdToRequestCodeMap = new HashMap<String, String>();
		viewIdToRequestCodeMap.put("com.md.mdcms.views.MdObjectView", "OBJLST");
		viewIdToRequestCodeMap.put("com.md.mdcms.views.MdObjectHistoryView", "OBJHLST");
		viewIdToRequestCodeMap.put("com.md.mdcms.views.MdProjectView", "PROJLST");
		viewIdToRequestCodeMap.put("com.md.mdcms.views.MdTaskView", "TASKLST");
		viewIdToRequestCodeMap.put("com.md.mdcms.views.MdRFPView", "RFPLST");
		viewIdToRequestCodeMap.put("com.md.mdcms.views.MdRFPSendView", "SNDRLST");		
		viewIdToRequestCodeMap.put("com.md.mdcms.views.MdInstallationHistoryView", "HSTLST");
		viewIdToRequestCodeMap.put("com.md.mdcms.views.MdRFPSendHistoryView", "SNDHLST");
		viewIdToRequestCodeMap.put("com.md.mdcms.views.MdRFPReceiveView", "RCVRLST");
		viewIdToRequestCodeMap.put("com.md.mdcms.views.MdRFPReceiveHistoryView", "RCVHLST");
		viewIdToRequestCodeMap.put("com.md.mdcms.views.MdTimeEntryView", "PTIMLST");
		viewIdToRequestCodeMap.put("com.md.mdcms.views.MdXrefObjectView", "OBJSLST");
		viewIdToRequestCodeMap.put("com.md.mdcms.views.MdXrefSourceView", "SRCSLST");
		viewIdToRequestCodeMap.put("com.md.mdcms.views.MdProcedureView", "OBJPLST");
		viewIdToRequestCodeMap.put("com.md.mdcms.views.MdIFSView", "IFSDLST");
		viewIdToRequestCodeMap.put("com.md.mdcms.views.MdExternalReferenceView", "EXTREF");
		viewIdToRequestCodeMap.put("com.md.mdcms.views.MdFieldSearchView", "FLDSLST");
		viewIdToRequestCodeMap.put("com.md.mdcms.views.MdApplicationView", "APPLST");
		viewIdToRequestCodeMap.put("com.md.mdcms.views.MdLevelView", "LVLLST");
		viewIdToRequestCodeMap.put("com.md.mdcms.views.MdObjectAttributeView", "ATRLST");
		viewIdToRequestCodeMap.put("com.md.mdcms.views.MdAttributeCommandView", "CMDALST");
		viewIdToRequestCodeMap.put("com.md.mdcms.views.MdAttributePipelineView", "PIPELST");
		viewIdToRequestCodeMap.put("com.md.mdcms.views.MdAttributeScriptView", "SCRALST");
		viewIdToRequestCodeMap.put("com.md.mdcms.views.MdObjectCommandView", "RCMDLST");
		viewIdToRequestCodeMap.put("com.md.mdcms.views.MdObjectScriptView", "RSCRLST");
		viewIdToRequestCodeMap.put("com.md.mdcms.views.MdOS400LocationView", "SYNCLST");
		viewIdToRequestCodeMap.put("com.md.mdcms.views.MdOS400LocationGroupView", "LGRPLST");
		viewIdToRequestCodeMap.put("com.md.mdcms.views.MdDistributionLevelView", "DSTQLST");
		viewIdToRequestCodeMap.put("com.md.mdcms.views.MdServicesView", "SVCLLST");
		viewIdToRequestCodeMap.put("com.md.mdcms.views.MdFTPServerView", "RSRVLST");
		viewIdToRequestCodeMap.put("com.md.mdcms.views.MdPipelineServerView", "PSRVLST");
		viewIdToRequestCodeMap.put("com.md.mdcms.views.MdGITCredentialView", "GITCLST");
		viewIdToRequestCodeMap.put("com.md.mdcms.views.MdGITRepositoryView", "GITLST");
		viewIdToRequestCodeMap.put("com.md.mdcms.views.MdSVNRepositoryView", "SVNLST");
		viewIdToRequestCodeMap.put("com.md.mdcms.views.MdExternalReferenceLevelView", "EXTSET");
		viewIdToRequestCodeMap.put("com.md.mdcms.views.MdFileExtensionView", "ERFELST");
		viewIdToRequestCodeMap.put("com.md.mdcms.views.MdContinuousIntegrationSettingsView", "CILST");
		viewIdToRequestCodeMap.put("com.md.mdcms.views.MdEmailBodyView", "MBDYLST");
		viewIdToRequestCodeMap.put("com.md.mdcms.views.MdRemoteServerScriptRequestView", "SCRPLST");
		viewIdToRequestCodeMap.put("com.md.mdcms.views.MdProjectPhasesView", "PHASLST");
		viewIdToRequestCodeMap.put("com.md.mdcms.views.MdProjectTypesView", "PRJTLST");
		viewIdToRequestCodeMap.put("com.md.mdcms.views.MdTaskTypesView", "TSKTLST");
		viewIdToRequestCodeMap.put("com.md.mdcms.views.MdUserGroupTypesView", "GRPTLST");
		viewIdToRequestCodeMap.put("com.md.mdcms.views.MdUserGroupsView", "UGRPLST");		
		viewIdToRequestCodeMap.put("com.md.mdcms.views.MdAcceptanceGroupTypesPerLevelView", "AGTLLST");	
		viewIdToRequestCodeMap.put("com.md.mdcms.views.MdProjectTaskStatusCodeView", "TSTSLST");	
		viewIdToRequestCodeMap.put("com.md.mdcms.views.MdProjectTaskStatusBoundariesView", "STSBLST");	
		viewIdToRequestCodeMap.put("com.md.mdcms.views.MdProjectTaskStatusTriggersView", "STSTLST");
		viewIdToRequestCodeMap.put("com.md.mdcms.views.MdCustomFieldsView", "TFLDLST");	
		viewIdToRequestCodeMap.put("com.md.mdcms.views.MdViewedReportOutputView", "RPTOLST");
		viewIdToRequestCodeMap.put("com.md.mdcms.views.MdSessionSpoolfileView", "SPLFLST");
		
		
		// Arrays.asList returns a fixed-size list, so this set of function keys cannot grow or
		// shrink at runtime.
		repositoryDependingFunctions = Arrays.asList("C.OBJ.LST", "C.PROJ.LST", "C.TASK.LST", "C.STSK.LST");

		// The keys are model simple class names from getSimpleName, so renaming a model class
		// changes its key. Each value lists the request codes that stay enabled when several rows
		// are selected.
		ENABLE_MULTI_SELECT_REQ_CODE = new HashMap<String, List<String>>();

		ENABLE_MULTI_SELECT_REQ_CODE.put(MdObject.class.getSimpleName(), Arrays.asList("COMMIT", "COMPARE3", "COMPSRC", "DELETE", "EDITSRC", "LOCKREQ", "PROJASSIGN", "PROJREMOVE", "RELLOCK", "RELSLOCK", "REMOVE", "REVERTR", "RFPASSIGN", "STSKREMOVE", "TASKREMOVE", "UNLOCKREQ", "VIEWCMT", "VIEWEDITNT", "VIEWSPLF", "VIEWSRC"));
		ENABLE_MULTI_SELECT_REQ_CODE.put(RFP.class.getSimpleName(), Arrays.asList("MERGE"));
		ENABLE_MULTI_SELECT_REQ_CODE.put(RFPSend.class.getSimpleName(), Arrays.asList("MERGE", "CLOSE", "RESET"));
		ENABLE_MULTI_SELECT_REQ_CODE.put(MdxrefObject.class.getSimpleName(), Arrays.asList("REFRESH", "REQOBJ", "VWEDTNT", "VIEWEDITNT", "VIEWSRC", "XREFUPD"));
		ENABLE_MULTI_SELECT_REQ_CODE.put(RapidCopyStatus.class.getSimpleName(), Arrays.asList("REFRESH", "RPEND", "RPHOLD", "RPINIT", "RPRST", "RPDNY"));
		ENABLE_MULTI_SELECT_REQ_CODE.put(CodeReviewResults.class.getSimpleName(), Arrays.asList("OVERRIDE"));

		// This map covers the same kind of key with a much shorter list; only MdObject and
		// CodeReviewResults appear in it.
		ENABLE_MULTI_SELECT_REQ_CODE_SP = new HashMap<String, List<String>>();

		ENABLE_MULTI_SELECT_REQ_CODE_SP.put(MdObject.class.getSimpleName(), Arrays.asList("COMPSRC"));
		ENABLE_MULTI_SELECT_REQ_CODE_SP.put(CodeReviewResults.class.getSimpleName(), Arrays.asList("OVERRIDE"));

		// The lists are the reverse of the enable map: request codes to turn off when there is no
		// selection or more than one row is selected, per model simple name.
		DISABLE_MULTI_SELECT_REQ_CODE = new HashMap<String, List<String>>();

		DISABLE_MULTI_SELECT_REQ_CODE.put(MdObject.class.getSimpleName(),
				Arrays.asList("ADD", "ADDOBJ", "BMODLST", "CLNKOLST", "CLOGLST", "CMDOLST", "COMPLAST", "COMPWCMT", "COPY", "INSHST",
						"OBJHLST", "OBJSLST", "RAPFLST", "REF", "RENAME", "RFPLST", "RFPOPEN", "RFPOPSM", "SCROLST", "VERSLST", "VWEDT", "VIEWEDIT"));

		DISABLE_MULTI_SELECT_REQ_CODE.put(IHObject.class.getSimpleName(),
				Arrays.asList("COMPLAST", "CMDOLST", "SCROLST", "FLDMLST", "OBJSLST"));
		
		DISABLE_MULTI_SELECT_REQ_CODE.put(RFPSendObject.class.getSimpleName(),
				Arrays.asList("ADD", "ADDOBJ", "COPY","CLOSE", "CMDOLST", "DELETE", "EXCEL", "RESET", "SCROLST", "RAPFLST", "OBJSLST"));
		DISABLE_MULTI_SELECT_REQ_CODE.put(Project.class.getSimpleName(),
				Arrays.asList("ADD", "ADDOBJ", "ADDMdObject", "ADDMdObject", "COPY", "COPYMdObject", "COPYIHObject", "RENAME", "EXCEL", "IMPLIB", "IMPIFS",
						"IMPRMT", "PRJTASK", "PRJGRP", "PTIMLST", "VWEDT"));
		DISABLE_MULTI_SELECT_REQ_CODE.put(Task.class.getSimpleName(),
				Arrays.asList("ADD", "ADDOBJ", "ADDMdObject", "COPY", "COPYMdObject", "COPYIHObject", "EXCEL", "IMPLIB", "IMPIFS", "IMPRMT",
						"PRJSTSK", "PTIMLST", "TASKREMOVE", "VWEDT", "VIEWEDIT"));
		DISABLE_MULTI_SELECT_REQ_CODE.put(Subtask.class.getSimpleName(),
				Arrays.asList("ADD", "ADDOBJ", "ADDMdObject", "COPY","COPYMdObject","COPYIHObject", "EXCEL", "IMPLIB", "IMPIFS", "IMPRMT",
						"PRJSTSK", "PTIMLST", "STSKREMOVE", "VWEDT", "VIEWEDIT"));
		DISABLE_MULTI_SELECT_REQ_CODE.put(RFP.class.getSimpleName(),
				Arrays.asList("ADD", "ADDOBJ", "ADDMdObject", "CLOSE", "CMDRLST", "CMPBRN", "COMPSRC", "COPY", "EXCEL", "IMPIFS","IMPLIB", "IMPRMT", "PROJLST", "RAPSLST",
						"RESET", "RFPLLST", "SCRRLST", "SEND","SPLFLST", "TASKLST", "VERSLST", "VWEDT", "VIEWEDIT"));
		DISABLE_MULTI_SELECT_REQ_CODE.put(IH.class.getSimpleName(),
				Arrays.asList("COPY", "EXCEL", "CMDRLST", "CMPBRN", "PROJLST", "RAPSLST", "RFPALST", "RFPLLST", "ROLLBACK", "SCRRLST", "SPLFLST", "SEND", "TASKLST", "VWEDT", "VIEWEDIT"));
		DISABLE_MULTI_SELECT_REQ_CODE.put(RFPSend.class.getSimpleName(),
				Arrays.asList("ADD", "ADDOBJ", "ADDMdObject","COPY","COPYOBJ", "CMDOLST", "CMDRLST", "DELETE", "EXCEL", "PROJLST", "SCRRLST", "SEND", "SNDHLST", "SNDLLST", "SPLFLST", "TASKLST", "VWEDT"));

		DISABLE_MULTI_SELECT_REQ_CODE.put(RapidCopyStatus.class.getSimpleName(),
				Arrays.asList("RPRELST", "RPALW", "VIEW"));

		// The values are view or dialog simple names, so a lookup compares against
		// getClass().getSimpleName() of the UI part.
		supressContentAssistForUI = new HashMap<String, List<String>>();
		supressContentAssistForUI.put("FOBJN", Arrays.asList(MdXrefObjectView.class.getSimpleName()));
		supressContentAssistForUI.put("FLVL", Arrays.asList(MdRFPReceiveView.class.getSimpleName()));
		supressContentAssistForUI.put("FRFP", Arrays.asList(MdRFPReceiveView.class.getSimpleName(),MdInstallationHistoryView.class.getSimpleName(), MdCodeReviewResultsView.class.getSimpleName()));
		supressContentAssistForUI.put("FFILN", Arrays.asList(MdSessionSpoolfileView.class.getSimpleName()));
		supressContentAssistForUI.put("MDRID", Arrays.asList(AddModelDialog.class.getSimpleName()));
		
		
		// A List is used as the HashMap key, which relies on List.equals and hashCode. A direct
		// get therefore needs an equal list in the same order; finding a single field id means
		// scanning the keys with contains. Each value is a model simple name, then ';', then flag
		// letters, for example "Level;UD" for MLNLVL combines the U and D notes above.
		lookupList = new HashMap<List<String>, String>();
		//filter modelClassName with note 
		// U = multiple
		// K = KEYLIST
		// D = DELIMITER
		// C = CHECK
		lookupList.put(Arrays.asList("ILRRDB"), Database.class.getSimpleName()+";U");
		lookupList.put(Arrays.asList("MDAGP","FAGP"), Application.class.getSimpleName()+";U");
		// Some keys add a "For" plus a class name to a field id, so they stay distinct from the
		// bare id (such as FOBJA) registered in another entry with a different model.
		lookupList.put(Arrays.asList("FOBJNForMdRFPDeploymentLogView","FOBJTForMdRFPDeploymentLogView"), GeneralCAFunction.class.getSimpleName()+";D"); 
		lookupList.put(Arrays.asList("MDOBJN","FOBJN","MDFILE","MDFNAM","FSFIL","FFILN","FILNAM","OBJNAM","MDSYSO","MDMBR"), AS400Object.class.getSimpleName()+";CK"); 
		lookupList.put(Arrays.asList("MDCCSD"), CCSID.class.getSimpleName()+";U");
		lookupList.put(Arrays.asList("MTCCMD","MDCMDS"), CommandExpression.class.getSimpleName()+";U");
		lookupList.put(Arrays.asList("NEWFLR","CFGPTH","DEVFLR"), IFSObject.class.getSimpleName()+";C");
		// Level is registered in three entries with different flags (D, UD and UK), so the entry
		// that matches decides how the same lookup model behaves for each field.
		lookupList.put(Arrays.asList("MDFLVL","FLVL","FTLVL","FFLVL","MDPRLV"), Level.class.getSimpleName()+";D");
		lookupList.put(Arrays.asList("MLNLVL","ILDLVL","MLBLVL"), Level.class.getSimpleName()+";UD");
		lookupList.put(Arrays.asList("MDLVL"), Level.class.getSimpleName()+";UK");
		lookupList.put(Arrays.asList("MDOBJT","FOBJT","FFILT","FILTYP","OBJTYP","USRTYP"), ObjectType.class.getSimpleName()+";D");
		lookupList.put(Arrays.asList("MDOBJAForRequestDialog"), RemoteObject.class.getSimpleName()+";D");
		lookupList.put(Arrays.asList("FSATRForMdXrefSourceView"), ObjectAttributeXREFSRCCA.class.getSimpleName()+";D");
		lookupList.put(Arrays.asList("FOBJAForMdXrefObjectView","FOBJAForMdModulesUsedView","FOBJAForMdObjectCallingObjectsView","FOBJAForMdObjectsCalledByObjectView","FOBJAForMdObjectsUsingFileView", "FOBJAForMdObjectsUsingModuleView","FOBJAForMdCPYFInformationView", "FOBJAForMdProcedureView","FOBJAForMdExportedProceduresView","FOBJAForMdImportedProceduresView", "FOBJAForMdExportersView","FOBJAForMdImportersView","FFILAForMdFilesUsedView","FSATR","FILATR","OBJATR","USRATR"), ObjectAttributeCA.class.getSimpleName()+";D");
		lookupList.put(Arrays.asList("MDOBJA","FOBJA","MDLATR","MDPIPA"), ObjectAttribute.class.getSimpleName()+";D");
		lookupList.put(Arrays.asList("ILTMOA","ILTMSA"), ObjectAuthority.class.getSimpleName()+";D");
		lookupList.put(Arrays.asList("ILTMOR"), ObjectReplication.class.getSimpleName()+";D");
		lookupList.put(Arrays.asList("ILTMOS"), ObjectSearch.class.getSimpleName()+";D");
		lookupList.put(Arrays.asList("ILTMRP"), RapidTemplate.class.getSimpleName()+";D");
		lookupList.put(Arrays.asList("MSOBJA"), RemoteObject.class.getSimpleName()+";D");
		lookupList.put(Arrays.asList("MDPATH","IMPFLR"), Path.class.getSimpleName()+";C");
		lookupList.put(Arrays.asList("MDTSTU","MDUSER","FUSER","MHUSER","MOUSER","MSUSER","MTUSER","DQSOOO"), Programmer.class.getSimpleName()+";U");
		lookupList.put(Arrays.asList("MDAUSR"), Programmer.class.getSimpleName()+";U");
		lookupList.put(Arrays.asList("FINUS", "FAUSR","FIUSR","FASSN","MMASSN","MDREQU","MMUSER"), Programmer.class.getSimpleName()+";UK");
		lookupList.put(Arrays.asList("MDPROJ"), Project.class.getSimpleName()+";UK");
		lookupList.put(Arrays.asList("MDNPROJ","FPROJ"), Project.class.getSimpleName()+";UK");
		//Fetch Project Data
		lookupList.put(Arrays.asList("MDLPRJ"), Project.class.getSimpleName()+";F");
		
		lookupList.put(Arrays.asList("MMPRJT","FPRJT","MDPRJT"), ProjectType.class.getSimpleName()+";U");
		lookupList.put(Arrays.asList("MDFOLB","MDFSLB"), ObjectSourceLibraryList.class.getSimpleName()+";U");
		lookupList.put(Arrays.asList("ILTMOD"), ObjectDeleteTemplate.class.getSimpleName()+";U");
		lookupList.put(Arrays.asList("ILTMSD"), SourceDeleteTemplate.class.getSimpleName()+";U");
		lookupList.put(Arrays.asList("MSSCRP","MDOBJNForReusableObjectScript"), RemoteServerScriptRequest.class.getSimpleName()+";S");
		lookupList.put(Arrays.asList("MSSCRF","MDPATHForReusableObjectScript"), RemoteServerScriptRequest.class.getSimpleName()+";C");
		lookupList.put(Arrays.asList("MDRFP","FRFP","FTRFP","FFRFP"), RFP.class.getSimpleName()+";D");
		lookupList.put(Arrays.asList("MORLOC","MSRLOC"), RunLocation.class.getSimpleName()+";U");
		lookupList.put(Arrays.asList("MDSTSK","MDNSTSK","FSTSK","MDLSTK"), Subtask.class.getSimpleName()+";D");
		lookupList.put(Arrays.asList("ILTMSR"), SourceReplication.class.getSimpleName()+";D");
		lookupList.put(Arrays.asList("ILTMSS"), SourceSearch.class.getSimpleName()+";D");
		lookupList.put(Arrays.asList("MDRLOC","DQRLOC","RLNAME","FRLOC","FLOC","MDPRRL"), OS400Location.class.getSimpleName()+";U");
		lookupList.put(Arrays.asList("FGRP"), OS400LocationGroup.class.getSimpleName()+";U");
		lookupList.put(Arrays.asList("MDTASK","MDNTASK","FTASK","MDLTSK"), Task.class.getSimpleName()+";D");
		lookupList.put(Arrays.asList("MDTSKT","FTSKT"), TaskType.class.getSimpleName()+";U");
		lookupList.put(Arrays.asList("FEUSR"), UserEmail.class.getSimpleName()+";U"); 
		lookupList.put(Arrays.asList("MDAGRP", "FEGRP"), UserGroup.class.getSimpleName()+";U");
		lookupList.put(Arrays.asList("MDGRP", "MMAGRP","FIGRP","FAGRP"), UserGroup.class.getSimpleName()+";UK");
		lookupList.put(Arrays.asList("MDTSTG"), UserGroup.class.getSimpleName()+";U");
		lookupList.put(Arrays.asList("MDGRPT","ILGRPT"), UserGroupTypes.class.getSimpleName()+";D");
		lookupList.put(Arrays.asList("MDLIB","FILIB","MDFLIB","FOBJL","IMPLIB","FFILL","FILLIB","OBJLIB","FCPYL","FTLIB","FTSLB"), ImportLibrary.class.getSimpleName()+";UD");
		// IFSObject appears in several entries; the ones ending in ";C" and the ones ending in
		// ";D" give different flag letters for path fields and file-name fields.
		lookupList.put(Arrays.asList("FSPATH","TSPATH","EXTPTH","MDSSHF","MAPPTH"), IFSObject.class.getSimpleName()+";C");
		lookupList.put(Arrays.asList("MDPATH1", "MDPATH2", "MDPATH3"), IFSObject.class.getSimpleName()+";C");
		lookupList.put(Arrays.asList("FSFILE","TSFILE","EXTNAM"), IFSObject.class.getSimpleName()+";D");
		lookupList.put(Arrays.asList("MDFILE1","MDFILE2","MDFILE3"), IFSObject.class.getSimpleName()+";D");
		lookupList.put(Arrays.asList("ILILIB","ILISLB"), SourceLibraryList.class.getSimpleName()+";C");
		lookupList.put(Arrays.asList("JOBQLB","MLJOBL","PGMOLB","FSRCLB","TSRCLB","FOBJLB","TOBJLB","FISLB","FSLIB","CPYDEV"), SourceLibraryList.class.getSimpleName()+";D");
		lookupList.put(Arrays.asList("MDSLIB1","MDSLIB2","MDSLIB3"), SourceLibraryList.class.getSimpleName()+";D");
		lookupList.put(Arrays.asList("FSRCFL","ILISFL","FISFL"), SourceFileList.class.getSimpleName()+";D");
		lookupList.put(Arrays.asList("MDSFIL1","MDSFIL2","MDSFIL3"), SourceFileList.class.getSimpleName()+";D");
		lookupList.put(Arrays.asList("FSRCMB"), SourceMemberList.class.getSimpleName()+";D");
		lookupList.put(Arrays.asList("MDSMBR1","MDSMBR2","MDSMBR3"), SourceMemberList.class.getSimpleName()+";D");
		lookupList.put(Arrays.asList("MDREQN2","MDREQN3"), CompareObject.class.getSimpleName()+";D");
		lookupList.put(Arrays.asList("MDFLD1","MDFLD2","MDFLD3"), FileField.class.getSimpleName()+";D");
		lookupList.put(Arrays.asList("EXTRID","FRID"), MdSVNRepository.class.getSimpleName()+";U");
		lookupList.put(Arrays.asList("EXTRIDForMdGITRepositoryUserMappingView","FRIDForMdGITRepositoryUserMappingView"), MdGITRepositoryUserMapping.class.getSimpleName()+";U");
		lookupList.put(Arrays.asList("GITBRN"), MdGITBranch.class.getSimpleName()+";UD");
		lookupList.put(Arrays.asList("BRNNAM"), MdGITSpecBranch.class.getSimpleName()+";U");
		lookupList.put(Arrays.asList("ILRSVR","MDRSVR","FRSVR","IMPSVR","ILSRVD","MDPSID","MDFSID","FPSID","FFSID"), FTPServerCA.class.getSimpleName()+";U");
		lookupList.put(Arrays.asList("MDPVAL"), ScriptExpression.class.getSimpleName()+";U");
		lookupList.put(Arrays.asList("MDRID"), MdRepository.class.getSimpleName()+";U");
		lookupList.put(Arrays.asList("MDFLDN"), MdFieldNameCA.class.getSimpleName()+";U");
		lookupList.put(Arrays.asList("MDSTAT"), MdStatusCA.class.getSimpleName()+";U");
		lookupList.put(Arrays.asList("MDSTSN"), AzureStatusMapping.class.getSimpleName()+";U");
		lookupList.put(Arrays.asList("MDASSR"), MDSECUserRoleCA.class.getSimpleName()+";U");
		lookupList.put(Arrays.asList("PIPEID"), PipeId.class.getSimpleName()+";U");
		lookupList.put(Arrays.asList("MDDOBJ"), ObjectAttributeHstCA.class.getSimpleName()+";U");
		lookupList.put(Arrays.asList("CREDID"), MdGITCredential.class.getSimpleName()+";U");
		
		
		
		
		// The "Default" key gives the editor used for models with no entry of their own.
		// "AzureProjectMapping", "AttributePipeline", "SourceImportDefinition" and
		// "MdPipelineServer" are plain strings, not getSimpleName calls.
		editorMapping = new HashMap<String, String>();
		editorMapping.put("Default", "com.md.mdcms.editor.PropertiesEditor");
		editorMapping.put("AzureProjectMapping", "com.md.mdcms.editor.PropertiesEditor3");
		editorMapping.put(MdObject.class.getSimpleName(), "com.md.mdcms.editor.MdObjectEditor");
		editorMapping.put(RFPSendObject.class.getSimpleName(), "com.md.mdcms.editor.MdObjectEditor");
		editorMapping.put(IHObject.class.getSimpleName(), "com.md.mdcms.editor.MdObjectEditor");
		editorMapping.put(ObjectHistory.class.getSimpleName(), "com.md.mdcms.editor.MdObjectEditor"); 
		editorMapping.put(Project.class.getSimpleName(), "com.md.mdcms.editor.ProjTaskEditor");
		editorMapping.put(Subtask.class.getSimpleName(), "com.md.mdcms.editor.ProjTaskEditor");
		editorMapping.put(Task.class.getSimpleName(), "com.md.mdcms.editor.ProjTaskEditor");
		editorMapping.put(RFP.class.getSimpleName(), "com.md.mdcms.editor.MdRFPEditor");
		editorMapping.put(IH.class.getSimpleName(), "com.md.mdcms.editor.MdRFPEditor");
		editorMapping.put("AttributePipeline", "com.md.mdcms.editor.MdAttributePipelineEditor");
		editorMapping.put("SourceImportDefinition", "com.md.mdcms.editor.MdSourceImportDefinitionEditor");
		editorMapping.put("MdPipelineServer", "com.md.mdcms.editor.MdProjectMappingEditor");
		
		
		
		// The keys are model field ids, and each value is a request code.
		fieldToActionMap = new HashMap<String, String>();
		fieldToActionMap.put("MDOVRE", "CMDOLST");
		fieldToActionMap.put("MDSCR", "SCROLST");

		fieldNameNoValueSuppressIcon = Arrays.asList("MDRFP", "MDLVL", "CUSTURL", "JIRAREF", "SNOWREF", "WFURL", "MHTSTS", "MHSNDS", "MDPROJ", "MDTASK", "MDSTSK");

		// Maps a field id to an icon name; several fields share an icon, for example four URL
		// fields map to "URL" and three link fields map to "LNKLST".
		fieldNameToIconNameMap = new HashMap<String, String>();

		fieldNameToIconNameMap.put("MDRFP", "RFPOPEN");
		fieldNameToIconNameMap.put("MDRFP0", "RFPASSIGN");
		fieldNameToIconNameMap.put("MDLVL", "LVLLST");
		fieldNameToIconNameMap.put("MDOBJA", "ATRLST");
		fieldNameToIconNameMap.put("MMTCNT", "TASKLST");

		fieldNameToIconNameMap.put("MDOVRE", "CMDOLST");
		fieldNameToIconNameMap.put("MDSCR", "SCROLST");
		fieldNameToIconNameMap.put("MHCMD", "CMDRLST");
		fieldNameToIconNameMap.put("MHSCR", "SCRRLST");
		fieldNameToIconNameMap.put("MHTSTS", "RFPALST");
		fieldNameToIconNameMap.put("MHSNDS", "SEND");

		fieldNameToIconNameMap.put("MDPROJ", "PROJLST");
		fieldNameToIconNameMap.put("MDTASK", "TASKLST");
		fieldNameToIconNameMap.put("MDSTSK", "PRJSTSK");
		fieldNameToIconNameMap.put("CUSTURL", "URL");
		fieldNameToIconNameMap.put("JIRAREF", "URL");
		fieldNameToIconNameMap.put("SNOWREF", "URL");
		fieldNameToIconNameMap.put("WFURL", "URL");
		fieldNameToIconNameMap.put("LINKS", "LNKLST");
		fieldNameToIconNameMap.put("PLINKS", "LNKLST");
		fieldNameToIconNameMap.put("TLINKS", "LNKLST");

		// Not every icon key has a tooltip (PLINKS and TLINKS have none), and MSSCRV has a tooltip
		// but no icon entry.
		fieldNameToTooltipMap = new HashMap<String, String>();
		fieldNameToTooltipMap.put("MDRFP", "Open RFP");
		fieldNameToTooltipMap.put("MDRFP0", "Assign to RFP");
		fieldNameToTooltipMap.put("MDLVL", "Open Level");
		fieldNameToTooltipMap.put("MDOBJA", "Open Attribute");
		fieldNameToTooltipMap.put("MMTCNT", "Open Task View");
		fieldNameToTooltipMap.put("MDOVRE", "Open Commands");
		fieldNameToTooltipMap.put("MDSCR", "Open Scripts");
		fieldNameToTooltipMap.put("MHCMD", "RFP Commands");
		fieldNameToTooltipMap.put("MHSCR", "RFP Scripts");
		fieldNameToTooltipMap.put("MHTSTS", "Test Status");
		fieldNameToTooltipMap.put("MHSNDS", "Send Status");
		fieldNameToTooltipMap.put("MDPROJ", "Open Project");
		fieldNameToTooltipMap.put("MDTASK", "Open Task");
		fieldNameToTooltipMap.put("MDSTSK", "Open Subtask");
		fieldNameToTooltipMap.put("CUSTURL", "Open Custom URL");
		fieldNameToTooltipMap.put("JIRAREF", "Open JIRA Issue");
		fieldNameToTooltipMap.put("SNOWREF", "Open Service Now Task");
		fieldNameToTooltipMap.put("WFURL", "Open Workflow");
		fieldNameToTooltipMap.put("MSSCRV", "View Script");
		fieldNameToTooltipMap.put("LINKS", "View Linklist");
		
		commandPrompterFields = Arrays.asList("MTCCMD", "MDCMDS");
		gitUserPwVisibleFields = Arrays.asList("MDRUSR", "MDPWDE", "MDNPWD");
		gitSSHVisibleFields = Arrays.asList("SSHKEYE", "NEWKEYS", "MDPHRE", "NEWPHR");
		gitSSHPathFields = Arrays.asList("NEWKEYS");
		gitBranchField = Arrays.asList("GITBRN");

		dropDownFieldsNotDDL = Arrays.asList("GITBRN");
		
		// Pairs GITBRN with another field id, SFLBRN; GITBRN is also the single entry in
		// gitBranchField and dropDownFieldsNotDDL.
		dropDownFieldMapping = new HashMap<String, String>();
		dropDownFieldMapping.put("GITBRN", "SFLBRN");
		
		// A one-pair map from one screen id to another.
		screenDependMap = new HashMap<String, String>();
		screenDependMap.put("RC0300", "RC0309");
		
		// Initialize the FavouriteFunctionMap
		favouriteFunctionMap = new HashMap<List<String>, List<String>>();
		// Each key is a list of model simple names. The first function in each value is what
		// getFavouriteFunction returns, for example "C.RFP.LST" for RFP but "C.HST.LST" for IH.
		favouriteFunctionMap.put(Arrays.asList(ReusableObjectScript.class.getSimpleName()), Arrays.asList("C.RSCR.LST"));
		favouriteFunctionMap.put(Arrays.asList(AttributeScript.class.getSimpleName()), Arrays.asList("C.SCRA.LST"));
		favouriteFunctionMap.put(Arrays.asList(Application.class.getSimpleName()), Arrays.asList("C.AGP.LST"));
		favouriteFunctionMap.put(Arrays.asList(ObjectAttribute.class.getSimpleName()), Arrays.asList("C.OBJA.LST"));
		favouriteFunctionMap.put(Arrays.asList(RFPReceive.class.getSimpleName()), Arrays.asList("C.RCVR.LST"));
		favouriteFunctionMap.put(Arrays.asList(RFPReceiveHistory.class.getSimpleName()), Arrays.asList("C.RCVH.LST"));
		favouriteFunctionMap.put(Arrays.asList(ObjectHistory.class.getSimpleName()), Arrays.asList("C.OBJH.LST"));
		favouriteFunctionMap.put(Arrays.asList(TimeEntry.class.getSimpleName()), Arrays.asList("C.PTIM.LST"));
		favouriteFunctionMap.put(Arrays.asList(MdObject.class.getSimpleName()), Arrays.asList("C.OBJ.LST", "C.OBJH.LST"));
		favouriteFunctionMap.put(Arrays.asList(IHObject.class.getSimpleName()), Arrays.asList("C.OBJH.LST", "C.OBJ.LST"));
		favouriteFunctionMap.put(Arrays.asList(Project.class.getSimpleName()), Arrays.asList("C.PROJ.LST", "C.OBJ.LST", "C.OBJH.LST"));
		favouriteFunctionMap.put(Arrays.asList(Task.class.getSimpleName()), Arrays.asList("C.TASK.LST", "C.OBJ.LST", "C.OBJH.LST"));
		favouriteFunctionMap.put(Arrays.asList(Subtask.class.getSimpleName()), Arrays.asList("C.STSK.LST", "C.OBJ.LST", "C.OBJH.LST"));
		favouriteFunctionMap.put(Arrays.asList(RFP.class.getSimpleName()), Arrays.asList("C.RFP.LST", "C.OBJ.LST", "C.HST.LST", "C.OBJH.LST"));
		favouriteFunctionMap.put(Arrays.asList(IH.class.getSimpleName()), Arrays.asList("C.HST.LST", "C.OBJH.LST", "C.RFP.LST", "C.OBJ.LST"));
		favouriteFunctionMap.put(Arrays.asList(RFPSend.class.getSimpleName()), Arrays.asList("C.SNDR.LST", "C.SRO.LST"));
		favouriteFunctionMap.put(Arrays.asList(RFPSendObject.class.getSimpleName()), Arrays.asList("C.SRO.LST", "C.SNDR.LST"));
		favouriteFunctionMap.put(Arrays.asList(RFPSendHistory.class.getSimpleName()), Arrays.asList("C.SNDH.LST", "C.SHO.LST"));
		
		// One key holds eleven cross-reference model names, so every one of them resolves to the
		// same favourite function, "X.OBJS.LST".
		favouriteFunctionMap.put(Arrays.asList(CPYFInformation.class.getSimpleName(), Exporters.class.getSimpleName(), FilesUsed.class.getSimpleName(),
						Importers.class.getSimpleName(), ModuleUsed.class.getSimpleName(), ObjectCallingObject.class.getSimpleName(),
						ObjectCalledByObject.class.getSimpleName(), ObjectUsingFile.class.getSimpleName(), ObjectUsingModule.class.getSimpleName(), 
						ProgramUsingSource.class.getSimpleName(), MdxrefObject.class.getSimpleName()), Arrays.asList("X.OBJS.LST"));
		favouriteFunctionMap.put(Arrays.asList(MdxrefSource.class.getSimpleName()), Arrays.asList("X.SRCS.LST"));
		favouriteFunctionMap.put(Arrays.asList(Procedure.class.getSimpleName()), Arrays.asList("X.OBJP.LST"));
		favouriteFunctionMap.put(Arrays.asList(FieldSearch.class.getSimpleName()), Arrays.asList("X.FLDS.LST"));
		favouriteFunctionMap.put(Arrays.asList(FieldsInFile.class.getSimpleName()), Arrays.asList("X.FLD.LST"));
		favouriteFunctionMap.put(Arrays.asList(CopybookUsed.class.getSimpleName()), Arrays.asList("X.OBJC.LST"));

		// Arrays.asList again, so these lists are read-only in size; code can test them with
		// contains but cannot extend them.
		INTERFEERING_REQUEST_CODES = Arrays.asList("COPY", "ADD"); 
		EDITABLE_TABLE_COLUMNS = Arrays.asList("SRCMBR", "COMPICO","USRCNT","MDFSTS","MDTGTS","MINVAL","MAXVAL","MODREQ","MSSCRP","MSSCRV","MDUSER","MDSTAT","MDUPD","MDFLDN","MDEXCP","MDSTSN","MDINT"); 
		SPECIAL_HEADER_ICONS = Arrays.asList("MSSCRV", "COMPICO"); 
		NO_SORT_IDS = Arrays.asList("MSSCRV", "COMPICO", "SRCICO", "SRCCHT", "SRCCRT");

		// Created eagerly, so the get and put calls in getContentProposalModels never see a null
		// map.
		proposalDataMap = new HashMap<String, ProposalData>();
	}

	// Scans the keys in HashMap order and returns the whole value list of the first key that
	// contains the model's simple name; each name appears in only one key. If there is no match,
	// it logs a warning with the full class name and returns a one-element list holding the
	// model's LIST_FUNCTION.
	public static List<String> getFavouriteFunctions(IModel viewObject) {
		if (viewObject != null) {
			String viewObjectClassName = viewObject.getClass().getSimpleName();
			for (List<String> viewOptionFunctionMapKey : favouriteFunctionMap.keySet()) {
				if (viewOptionFunctionMapKey.contains(viewObjectClassName)) {
					return favouriteFunctionMap.get(viewOptionFunctionMapKey);
				}
			}
		}
		MdLog.logWarning(LOG, "no favouriteFunction found for: " + viewObject.getClass().getName(), null);
		return Arrays.asList(viewObject.getLIST_FUNCTION());
	}

	// Uses the same scan as getFavouriteFunctions but returns only element 0, for example
	// "C.TASK.LST" for a Task model. If there is no match it falls back to getLIST_FUNCTION,
	// without logging.
	public static String getFavouriteFunction(IModel viewObject) {
		if (viewObject != null) {
			String viewObjectClassName = viewObject.getClass().getSimpleName();
			for (List<String> viewOptionFunctionMapKey : favouriteFunctionMap.keySet()) {
				if (viewOptionFunctionMapKey.contains(viewObjectClassName)) {
					return favouriteFunctionMap.get(viewOptionFunctionMapKey).get(0);
				}
			}
		}
		return viewObject.getLIST_FUNCTION();
	}

	// Drops the whole Vector reference instead of emptying it, so any later reader must handle
	// null.
	public static void clearAsyncMessages() {
		asyncMessages = null;
		MdLog.logDebug(LOG, "clearAsyncMessages() => asyncMessages are cleared!");
	}

	// Returns the live static map, so a change made by a caller affects every later editor lookup.
	public static Map<String, String> getEditorMapping() {
		return editorMapping;
	}
	
	public static synchronized Operation getFunctionList() {
		return functionList;
	}

	public static void setFunctionList(Operation functionList) {
		MdStore.functionList = functionList;
	}

	// Always asks the server through the given session, skipping both the memory map and the local
	// file. This overload also does not store the result in functionDetailMap, although it still
	// writes the file.
	public static FunctionDetail getFunctionDetail(String function, Integer sessionId) {
		return loadFunctionDetail(function, sessionId);
	}

	public static FunctionDetail getFunctionDetail(String function) {
		return getFunctionDetail(function, true);
	}

	// Three steps: the in-memory map, then Controller.loadFunctionDetailFromLocalFile, then a
	// server query over the open sessions, but only when doReload is true. A detail found in the
	// local file is returned without being added to the map.
	public static FunctionDetail getFunctionDetail(String function, boolean doReload) {
		FunctionDetail functionDetail = getFunctionDetailMap().get(function);
		if (functionDetail == null) {
			functionDetail = Controller.loadFunctionDetailFromLocalFile(function);
		}
		if (functionDetail == null && doReload) {
			functionDetail = loadFunctionDetail(function);
		}
		return functionDetail;
	}

	// Returns the live values view of the map; entries added later by putFunctionDetail appear in
	// it.
	public static Collection<FunctionDetail> getFunctionDetailMapValues() {
		return getFunctionDetailMap().values();
	}

	public static void putFunctionDetail(String function, FunctionDetail functionDetail) {
		getFunctionDetailMap().put(function, functionDetail);
	}

	// Lazy creation means clearFunctionDetailMap can just null the field, and the next access
	// starts with an empty map.
	private static Map<String, FunctionDetail> getFunctionDetailMap() {
		if (functionDetailMap == null) {
			functionDetailMap = new HashMap<String, FunctionDetail>();
		}
		return functionDetailMap;
	}

	public static void clearFunctionDetailMap() {
		functionDetailMap = null;
	}

	// Lazily creates the map; the same instance is returned until the process ends, because
	// nothing here resets it.
	public static Map<String, Option> getOptionsMap() {
		if (optionsMap == null) {
			optionsMap = new HashMap<String, Option>();
		}
		return optionsMap;
	}

	// The only place that creates viewIdToPartNameMap; see the note on the field.
	public static Map<String, String> getViewIdToPartNameMap() {
		if (viewIdToPartNameMap == null) {
			viewIdToPartNameMap = new HashMap<String, String>();
		}
		return viewIdToPartNameMap;
	}

	// Replaces null values with "" so the request holds no nulls. Existing values, including "",
	// are left as they are. The first pass covers fields and keys of each container except GLOBAL,
	// so GLOBAL values may stay null. The next two passes reach the row items inside the grids of
	// KEYLIST and SCREEN. Each pass has its own try, so an exception is logged and the later
	// passes still run.
	public static void prepareForRequestXml(Operation operation) {
		try {
			List<Container> containers = operation.getContainers();
			if (containers != null) {
				for (Container container : containers) {
					if (!"GLOBAL".equals(container.getType())) {
						List<Field> fields = container.getFields();
						if (fields != null) {
							for (Field field2 : fields) {
								if (field2.getValue() != null) {
									continue;
								}
								field2.setValue("");
							}
						}
						List<Key> keys = container.getKeys();
						if (keys != null) {
							for (Key key : keys) {
								if (key.getValue() != null) {
									continue;
								}
								key.setValue("");
							}
						}
					}
				}
			}
		} catch (Exception e) {
			MdLog.logError(e);
		}

		// replace null item values with empty strings
		try {
			// A missing KEYLIST container is skipped. A grid whose getRows() is null throws here,
			// and the catch below ends this pass.
			Container cont = operation.getContainer("KEYLIST");
			if (cont != null) {
				List<Grid> grids = cont.getGrids();

				if (grids != null) {
					for (Grid grid : grids) {

						List<Row> rows = grid.getRows().getRows();

						if (rows != null) {
							for (Row row : rows) {
								List<Item> items = row.getRowItems();
								if (items != null) {
									for (Item item : items) {
										if (item.getValue() != null) {
											continue;
										}
										item.setValue("");
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			MdLog.logError(e);
		}

		// replace null item values with empty strings
		try {
			// Same walk as the KEYLIST pass, now over SCREEN grids; the fields and keys of SCREEN
			// were already handled in the first pass.
			Container cont = operation.getContainer("SCREEN");
			if (cont != null) {
				List<Grid> grids = cont.getGrids();

				if (grids != null) {
					for (Grid grid : grids) {
						List<Row> rows = grid.getRows().getRows();

						if (rows != null) {
							for (Row row : rows) {
								List<Item> items = row.getRowItems();
								if (items != null) {
									for (Item item : items) {
										if (item.getValue() != null) {
											continue;
										}
										item.setValue("");
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			MdLog.logError(e);
		}
	}

	// Returns the response unchanged.
	public static String prepareResponseForOutputOnScreen(String response) {
		return response;
	}

	// On a cache miss it builds a request whose GLOBAL container holds the language field and
	// FUNCTION, and whose KEYLIST container is empty. The request goes through
	// ConnectionController with the prefix "getProposalFor_", and each row of the first SCREEN
	// grid becomes one proposal. A result with no rows is stored as a single EmptyProposal. If a
	// wrapper instance cannot be made, it returns null and caches nothing.
	public static ProposalData getContentProposalModels(String fieldName, IModel contentAssistModel) {
		ProposalData proposalData = null;

		// Proposals are cached per session and field name, so the first model to request a field
		// in a repository's session fixes the proposals for that session until the process
		// restarts.
		String proposalKey = contentAssistModel.getSessionId() + "/" + fieldName;
		if (proposalDataMap.get(proposalKey) != null) {
			return proposalDataMap.get(proposalKey);
		} 
		
		proposalData = new ProposalData();

		// The model's content-assist function is preferred, and LIST_FUNCTION is used when it is
		// null.
		String function = contentAssistModel.getCONTENT_ASSIST_FUNCTION();
		if (function == null) {
			function = contentAssistModel.getLIST_FUNCTION();
		}

		Operation outOperation = new Operation();
		Container container = new Container("GLOBAL");
		container.add(FIELD_LANGID);
		container.addField("FUNCTION", function);
		outOperation.add(container);
		container = new Container("KEYLIST");
		outOperation.add(container);
		Operation inOperation = ConnectionController.runMiddleware(contentAssistModel, Operation.class, outOperation, "getProposalFor_");
		// Messages from the reply are shown before the rows are read, even when the reply holds no
		// proposals.
		inOperation.showMessages();
		// contentProposal
		List<Row> rows = inOperation.getContainer("SCREEN").getGrids().get(0).getRows().getRows();
		List<IModel> models = new ArrayList<IModel>();
		IModel currentModel = null;
		if (rows != null && !rows.isEmpty()) {
			Iterator<Row> rowsIt = rows.iterator();

			while ( rowsIt.hasNext() ) {
				Row row = rowsIt.next();
				HashMap<String, Item> itemsMap = row.getItemMap();

				try {
					// The model class needs a public no-argument constructor. If reflection fails
					// here, the error is only logged, and currentModel then stays null or keeps
					// the previous row's instance.
					currentModel = (IModel) contentAssistModel.getClass().newInstance();
				} catch (Exception e) {
					MdLog.logError(contentAssistModel.toString(), e);
				}
				// Each row item is turned into a Field keyed by its item id, so the new model has
				// exactly the columns the server sent for that row.
				LinkedHashMap<String, Field> fieldMap = new LinkedHashMap<String, Field>();

				Collection<Item> itemsList = itemsMap.values();
				for (Item item : itemsList) {
					fieldMap.put(item.getId(), item.asField());
				}
				currentModel.setFields(fieldMap);

				try {
					// A second instance of the same class wraps the filled model. If the class is
					// not a Model, the ClassCastException is caught here and the method returns
					// null.
					Model model = (Model) contentAssistModel.getClass().newInstance();
					model.setModel(currentModel);
					models.add(model);
				} catch (Exception e) {
					MdLog.logError(contentAssistModel.toString(), e);
					return null;
				}
			}
		} else {
			// Setting models to null rather than leaving it empty sends the no-rows case to the
			// EmptyProposal branch below.
			models = null;
		}
		proposalData.setOperation(inOperation);
		if (models == null) {
			// A one-element array holding an EmptyProposal, so a field with no proposals still
			// gets a non-empty proposal array.
			IContentProposal[] emptyProposals = new EmptyProposal[1];
			emptyProposals[0] = new EmptyProposal();
			proposalData.setProposals(emptyProposals);
		} else {
			proposalData.setProposals(models.toArray(new IContentProposal[models.size()]));
		}
		// Cached even when it holds only the EmptyProposal, so a field with no proposals is not
		// asked for again in that session.
		proposalDataMap.put(proposalKey, proposalData);

		return proposalData;
	}

	// Any failure along the session chain, such as an unknown session id causing a
	// NullPointerException, is swallowed, and the default is returned, as it is for a null or
	// empty format.
	public static String getDateFormat(Integer sessionId) {
		if (sessionId != null) {
			try {
				String dateFormat = ConnectionController.getRepositoriesWithSession().get(sessionId).getiSeriesSession().getDateFormat();
				if (dateFormat != null && !"".equals(dateFormat)) {
					return dateFormat;
				}
			} catch (Exception e) {
				// Nothing to do
			}
		}
		return defaultDateFormat;
	}
	
	/**
	 * To get Date Format with lower cases
	 */
	public static String getCalendarDateFormat(Integer sessionId) {
		String dateFormat = getDateFormat(sessionId);
		// Lowercases only D and Y, so "DD.MM.YYYY" becomes "dd.MM.yyyy" and the upper-case M for
		// month is kept.
		String calendarDateFormat = dateFormat.replace("D", "d");
		calendarDateFormat = calendarDateFormat.replace("Y", "y");
		return calendarDateFormat;
	}

	// Works like getDateFormat: a null session id, an unreachable session, or a null or empty
	// separator all give ":".
	public static String getTimeSeparator(Integer sessionId) {
		if (sessionId != null) {
			try {
				String timeSep = ConnectionController.getRepositoriesWithSession().get(sessionId).getiSeriesSession().getTimeSeparator();
				if (timeSep != null && !"".equals(timeSep)) {
					return timeSep;
				}
			} catch (Exception e) {
				// Nothing to do
			}
		}
		return defaultTimeSep;
	}

	// Builds hour, minute and second with the session separator; for example "." gives "HH.mm.ss".
	// getTimeSeparator never returns null, so only a null session id reaches the final default.
	public static String getSampleTimeFormat(Integer sessionId) {
		if (sessionId != null) {
			String timeSep = getTimeSeparator(sessionId);
			if (timeSep != null) {
				try {
					StringBuffer sb = new StringBuffer();
					sb.append("HH");
					sb.append(timeSep);
					sb.append("mm");
					sb.append(timeSep);
					sb.append("ss");
					return sb.toString();
				} catch (Exception e) {
					return "HH:mm:ss";
				}
			}
		}
		return "HH:mm:ss";
	}

	/**
	 * Removes the drop down list of the given field from the IBM i session
	 */
	public static void removeDdl(Integer sessionId, String fieldName, boolean fix) {
		ISeries iseries = getISeriesSession(sessionId);
		if (iseries != null) {
			iseries.removeDdl(fieldName, fix);
		}
	}
	
	// Passes the Field itself to the session, which then decides the drop-down list; a null
	// session object makes this throw.
	public static SelectItemData getDdl(Integer sessionId, Field field) {
		ISeries iseries = getISeriesSession(sessionId);
		return iseries.getDdl(field);
	}

	public static SelectItemData getDdl(Integer sessionId, String fieldName, boolean fix) {
		ISeries iseries = getISeriesSession(sessionId);
		return iseries.getDdl(fieldName, true);
	}

	// Looks up the repository for the session id and returns its ISeries object. An ISeries whose
	// session id is null or 0 is given this id, so later calls on it run against the matching
	// session. A null ISeries is logged and returned as null.
	private static ISeries getISeriesSession(Integer sessionId) {
		ISeries iseries = ConnectionController.getRepositoriesWithSession().get(sessionId).getiSeriesSession();
		if (iseries == null) {
			MdLog.logInfo("getDdl: IBM i session is null");
		} else if(iseries.getSessionId() == null || iseries.getSessionId() == 0) {			
			iseries.setSessionId(sessionId);
		}
		return iseries;
	}

	// The codes and display strings in SelectItemData are parallel lists, so an index from
	// getDdlIndex also selects the display text in getDdlValue. An out-of-range index throws
	// IndexOutOfBoundsException.
	public static String getDdlCode(Integer sessionId, Field field, int index) {
		SelectItemData sid = getDdl(sessionId, field);
		if (sid != null) {
			return sid.getDdlCodes().get(index);
		}
		return "";
	}

	// Same index as getDdlCode but reads the display string list; it returns "" only when no
	// SelectItemData is found.
	public static String getDdlValue(Integer sessionId, Field field, int index) {
		SelectItemData sid = getDdl(sessionId, field);
		if (sid != null) {
			return sid.getDdlStringValues().get(index);
		}
		return "";
	}
	
	public static String getDdlValue(Integer sessionId, String fieldName, int index, boolean fix) {
		SelectItemData sid = getDdl(sessionId, fieldName, fix);
		if (sid != null) {
			return sid.getDdlStringValues().get(index);
		}
		return "";
	}

	// Returns the position of the code, or -1 from indexOf when the value is not among the codes.
	// A caller must check for -1 before passing the index to getDdlValue.
	public static int getDdlIndex(Integer sessionId, Field field, String value) {
		return getDdl(sessionId, field).getDdlCodes().indexOf(value);
	}

	// Same as the Field overload but finds the list by field name.
	public static int getDdlIndex(Integer sessionId, String fieldName, String value, boolean fix) {
		return getDdl(sessionId, fieldName, fix).getDdlCodes().indexOf(value);
	}

	// Read-once: the first call returns the stored id and clears it, and a second call returns
	// null. Call hasTransferSecondaryViewId first to check without consuming the value.
	public static String getTransferSecondaryViewId() {
		String secondaryIdToReturn = transferSecondaryViewId;
		transferSecondaryViewId = null;
		return secondaryIdToReturn;
	}
	
	public static boolean hasTransferSecondaryViewId() {
		if (transferSecondaryViewId != null) return true;
		return false;
	}

	public static void setTransferSecondaryViewId(String transferSecondaryViewId) {
		MdStore.transferSecondaryViewId = transferSecondaryViewId;
	}

	// Returns the pending model and clears the slot, so only one reader receives it;
	// hasTransferModel checks without clearing.
	public static IModel getTransferModel() {
		IModel modelToReturn = transferModel;
		transferModel = null;
		return modelToReturn;
	}

	public static void setTransferModel(IModel transferModel) {
		MdStore.transferModel = transferModel;
	}

	public static boolean hasTransferModel() {
		if (transferModel != null) return true;
		return false;
	}
	
	// Same read-once handoff as getTransferModel, for the filter model.
	public static IModel getTransferFilterModel() {
		IModel modelToReturn = transferFilterModel;
		transferFilterModel = null;
		return modelToReturn;
	}

	public static void setTransferFilterModel(IModel transferFilterModel) {
		MdStore.transferFilterModel = transferFilterModel;
	}

	public static boolean hasTransferFilterModel() {
		if (transferFilterModel != null) return true;
		return false;
	}
	
	// Uses the first list element as the sample for every column. For each header whose field is
	// not visible on that element, the header's value is set to "". The list must hold at least
	// one element, or get(0) throws.
	public static void addAttributes(IModel listObject) {
		Map<String, Item> headers = listObject.getHeaders();
		for (String key : headers.keySet()) {
			boolean add = listObject.getList().get(0).getFieldsField(key).canVisible();
			if (!add) {
				listObject.getHeaders().get(key).setValue("");
			}
		}
	}

	// Returns the KEYNAM of the first key description with a non-empty KEYGRD. A function with no
	// such entry throws a UserException naming the function key. getFunctionDetail may query the
	// server here.
	public static String getKEYNAMFor(String functionKey) throws UserException {
		List<KeyDescription> keyList = getFunctionDetail(functionKey).getKeyFieldDescription();
		if (keyList != null && !keyList.isEmpty()) {
			for (KeyDescription keyDescription : keyList) {
				if (keyDescription.getKEYGRD() == null || keyDescription.getKEYGRD().equals("")) {
					continue;
				}
				return keyDescription.getKEYNAM();
			}
		}
		throw new UserException(Resource.getUserExceptionString(UserException.NO_KEYNAM_FOUND_FOR_FUNCTION, functionKey));
	}
	

	// Collects KEYNAM from every key description with a KEYGRD. A non-empty list where none has a
	// KEYGRD returns an empty list; the UserException is thrown only when the key list is null or
	// empty.
	public static List<String> getKEYNAMSFor(String functionKey) throws UserException {
		List<KeyDescription> keyList = getFunctionDetail(functionKey).getKeyFieldDescription();
		List<String> keynams = new ArrayList<String>();
		if (keyList != null && !keyList.isEmpty()) {
			for (KeyDescription keyDescription : keyList) {
				if (keyDescription.getKEYGRD() == null || keyDescription.getKEYGRD().equals("")) {
					continue;
				}
				keynams.add(keyDescription.getKEYNAM());
			}
			return keynams;
		}
		throw new UserException(Resource.getUserExceptionString(UserException.NO_KEYNAM_FOUND_FOR_FUNCTION, functionKey));
	}

	// Takes the first non-empty FLDGRD from the sorted item descriptions; "SFL01" is returned when
	// there are none.
	public static String getFLDSGRDFor(String function) {
		List<ItemDescription> itemList = getFunctionDetail(function).getSortedItemDescriptionGrid();
		if (itemList != null && !itemList.isEmpty()) {
			for (ItemDescription itemDescription : itemList) {
				if (itemDescription.getFLDGRD() == null || itemDescription.getFLDGRD().equals("")) {
					continue;
				}
				return itemDescription.getFLDGRD();
			}
		}
		return "SFL01";
	}

	// Same first-match rule over the key descriptions' KEYGRD, with the same "SFL01" default.
	public static String getKEYGRDFor(String function) {
		List<KeyDescription> keyList = getFunctionDetail(function).getKeyFieldDescription();
		if (keyList != null && !keyList.isEmpty()) {
			for (KeyDescription keyDescription : keyList) {
				if (keyDescription.getKEYGRD() == null || keyDescription.getKEYGRD().equals("")) {
					continue;
				}
				return keyDescription.getKEYGRD();
			}
		}
		return "SFL01";
	}

	// Returns the first KEYMAX that parses to a positive number; blank and non-positive values are
	// skipped. For example "", "0", "50" gives 50, and no match gives 150. A non-numeric KEYMAX
	// throws NumberFormatException, which is not caught.
	public static int getKEYMAXFor(String function) {
		List<KeyDescription> keyList = getFunctionDetail(function).getKeyFieldDescription();
		if (keyList != null && !keyList.isEmpty()) {
			for (KeyDescription keyDescription : keyList) {
				if (keyDescription.getKEYMAX() == null || keyDescription.getKEYMAX().equals("")) {
					continue;
				}
				int keymax = Integer.parseInt(keyDescription.getKEYMAX());
				if (keymax > 0) {
					return keymax;
				}
			}
		}
		return 150;
	}

	// FLDMAX is already an int here. The first positive value wins, and 150 is the default.
	public static int getFLDSMAXFor(String function) {
		List<ItemDescription> itemList = getFunctionDetail(function).getSortedItemDescriptionGrid();
		if (itemList != null && !itemList.isEmpty()) {
			for (ItemDescription itemDescription : itemList) {
				int fldsmax = itemDescription.getFLDMAX();
				if (fldsmax > 0) {
					return fldsmax;
				}
			}
		}
		return 150;
	}

	// Sends function "A.FUN.DET" with the MDFUN key set to the requested function through the
	// given session. On a reply it builds the detail with generateDetails and serializes it to
	// "<function>.mdcms" in the load folder. Unlike the overload without a session, it does not
	// put the result into functionDetailMap.
	private static FunctionDetail loadFunctionDetail(String function, Integer sessionId) {
		Operation outOperation = new Operation();
		Container globalContainer = new Container("GLOBAL");
		globalContainer.add(FIELD_LANGID);
		globalContainer.addField("FUNCTION", "A.FUN.DET");
		outOperation.add(globalContainer);
		Container keyContainer = new Container("KEYLIST");
		keyContainer.addKey("MDFUN", function);
		outOperation.add(keyContainer);
		FunctionDetail functionDetail = new FunctionDetail();
		Operation inOperation = null;
		IModel dummyObject = new DummyObject(sessionId);
		inOperation = ConnectionController.runMiddleware(dummyObject, Operation.class, outOperation, (function + "_"));
		if (inOperation != null) {
			functionDetail.setOperation(inOperation);
			functionDetail.generateDetails();
			try {
				File file = new File(MdPlugin.MDCMS_FOLDER_PATH_PERM + File.separator + "load" + File.separator + function + ".mdcms");
				LOG.info("Out File = " + file.getAbsoluteFile());
				File folder = new File(MdPlugin.MDCMS_FOLDER_PATH_PERM + File.separator + "load");
				// The load folder is created on first use, so the FileOutputStream below has a
				// parent directory.
				if (!folder.exists()) {
					folder.mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(new File(MdPlugin.MDCMS_FOLDER_PATH_PERM + File.separator + "load" + File.separator + function + ".mdcms"));
				// Java serialization writes the whole FunctionDetail. An object that cannot be
				// serialized, or an I/O error, is caught and only logged, and the detail is still
				// returned.
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(functionDetail);
				oos.flush();
				oos.close();
				fos.flush();
				fos.close();
			} catch (Exception e) {
				MdLog.logError(e);
			}
			MdLog.logDebug(LOG, function + " fetched");
			return functionDetail;
		}
		return null;
	}

	// Tries each open session in the map's key order and stops at the first non-null reply; the
	// same request object is sent on each attempt. On success it writes the same serialized file
	// as the session overload and also caches the detail. Null means no session answered.
	private static FunctionDetail loadFunctionDetail(String function) {
		Operation outOperation = new Operation();
		Container globalContainer = new Container("GLOBAL");
		globalContainer.add(FIELD_LANGID);
		globalContainer.addField("FUNCTION", "A.FUN.DET");
		outOperation.add(globalContainer);
		Container keyContainer = new Container("KEYLIST");
		keyContainer.addKey("MDFUN", function);
		outOperation.add(keyContainer);
		FunctionDetail functionDetail = new FunctionDetail();
		Operation inOperation = null;
		for (Integer sessionId : ConnectionController.getRepositoriesWithSession().keySet()) {
			IModel dummyObject = new DummyObject(sessionId);
			inOperation = ConnectionController.runMiddleware(dummyObject, Operation.class, outOperation, (function + "_"));
			if (inOperation != null) {
				break;
			}
		}
		if (inOperation != null) {
			functionDetail.setOperation(inOperation);
			functionDetail.generateDetails();
			try {
				File file = new File(MdPlugin.MDCMS_FOLDER_PATH_PERM + File.separator + "load" + File.separator + function + ".mdcms");
				LOG.info("Out File = " + file.getAbsoluteFile());
				File folder = new File(MdPlugin.MDCMS_FOLDER_PATH_PERM + File.separator + "load");
				if (!folder.exists()) {
					folder.mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(new File(MdPlugin.MDCMS_FOLDER_PATH_PERM + File.separator + "load" + File.separator + function + ".mdcms"));
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(functionDetail);
				oos.flush();
				oos.close();
				fos.flush();
				fos.close();
			} catch (Exception e) {
				MdLog.logError(e);
			}
			// Puts the result in the memory cache, so the next getFunctionDetail call for this key
			// is answered by the map without a server request.
			putFunctionDetail(function, functionDetail);
			MdLog.logDebug(LOG, function + " set");
			return functionDetail;
		}
		return null;
	}

	public static Map<String, Point> getDialogPositions() {
		if (dialogPositions == null) {
			dialogPositions = new HashMap<String, Point>();
		}
		return dialogPositions;
	}

	public static List<IModel> getRunningWorkObjects() {
		if (runningWorkObjects == null) {
			runningWorkObjects = new ArrayList<IModel>();
		}
		return runningWorkObjects;
	}

	// ArrayList allows duplicates, so adding the same model twice leaves two entries.
	public static void addToRunningWorkObjects(IModel rwoIn) {
		getRunningWorkObjects().add(rwoIn);
	}

	// Finds a match with equals and keeps the last match. The removal happens after the loop, so
	// the list is not changed during the iteration. List.remove(Object) then drops the first
	// element equal to it, meaning one entry per call.
	public static void removeFromRunningWorkObjects(IModel rwoIn) {
		IModel rwoToRemove = null;
		if (runningWorkObjects != null && runningWorkObjects.size() > 0) {
			
			for (IModel rwo : runningWorkObjects) {
				if (rwo.equals(rwoIn)) {
					rwoToRemove = rwo;
				}
			}
		}

		if (rwoToRemove != null) {
			runningWorkObjects.remove(rwoToRemove);
		}
	}

	// Membership is decided by MdUtil.checkModelsEqual, not equals; it returns false when the list
	// is null or empty.
	public static boolean isRunningWorkObject(IModel rwoIn) {
		IModel rwoExisting = null;
		if (runningWorkObjects != null && runningWorkObjects.size() > 0) {
			for (IModel rwo : runningWorkObjects) {
				if (MdUtil.checkModelsEqual(rwo, rwoIn)) {
					rwoExisting = rwo;
				}
			}
		}

		if (rwoExisting != null) {
			return true;
		}
		return false;
	}
}
