/*
 * Lays out the Eclipse workbench perspective for this plug-in and, on dispose, closes all sessions
 * through ConnectionController. The workbench calls createInitialLayout when it first builds or
 * resets the perspective. The method splits the space around the editor area into four folders,
 * opens three views in the left one, and reserves placeholders elsewhere so that views opened
 * later appear in fixed spots. The public string constants hold workbench ids for this perspective
 * and for other views and perspectives. dispose touches no state that the layout code sets: it
 * logs only in test mode and then closes the sessions.
 */
package com.md.mdcms.perspectives;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.ConnectionController;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The factory has no instance fields, so every call to createInitialLayout builds the same layout
 * from the same literal ids.
 */
public class MdPerspectiveFactory implements IPerspectiveFactory {

	/**
	 * Only dispose writes to this logger, and only while MdPlugin.TEST is true.
	 */
	private static Logger LOG = LogManager.getLogger(MdPerspectiveFactory.class);

	/**
	 * The id under which this perspective is known; it holds the same string as
	 * MDCMS_PERSPECTIVE_ID below, so comparing against either one matches this perspective.
	 */
	public static final String ID = "com.md.mdcms.MdcmsPerspective"; //$NON-NLS-1$
	public static final String ERROR_LOG_VIEW_ID = "org.eclipse.pde.runtime.LogView"; //$NON-NLS-1$
	/**
	 * NAVIGATOR_VIEW_ID and PROJECT_VIEW_ID are opened in the left folder, and OUTLINE_VIEW_ID
	 * gets a placeholder below it.
	 */
	public static final String NAVIGATOR_VIEW_ID = "org.eclipse.ui.views.ResourceNavigator"; //$NON-NLS-1$
	public static final String PROJECT_VIEW_ID = "org.eclipse.ui.navigator.ProjectExplorer"; //$NON-NLS-1$
	public static final String OUTLINE_VIEW_ID = "org.eclipse.ui.views.ContentOutline"; //$NON-NLS-1$
	public static final String GIT_REPOSITORY_EXPLORING_VIEW_ID = "org.eclipse.egit.ui.GitRepositoryExploring"; //$NON-NLS-1$

	public static final String MDCMS_PERSPECTIVE_ID = "com.md.mdcms.MdcmsPerspective"; //$NON-NLS-1$
	public static final String XA_PERSPECTIVE_ID_START = "com.databorough.xanalysis.perspective"; //$NON-NLS-1$

	public static final String SVN_TIGRIS_PERSPETIVE_ID = "org.tigris.subversion.subclipse.ui.svnPerspective"; //$NON-NLS-1$
	public static final String SVN_REPOSITORY_PERSPECTIVE_ID = "org.eclipse.team.svn.ui.repository.RepositoryPerspective"; //$NON-NLS-1$

	@Override
	public void createInitialLayout(IPageLayout layout) {
		// Both topLeft and top are positioned against the editor area, so its id is fetched before
		// any folder is created. The bottom folder is also placed against the editor area after
		// top has taken its share.
		String editorArea = layout.getEditorArea();
		// For a left/right split the ratio is the share given to the left part. At 0.2 the folder
		// takes 20% of the width the editor area held, so with 1000 px it gets 200 px and the
		// editor keeps 800. Eclipse clips ratios to the range 0.05 to 0.95.
		IFolderLayout topLeft = layout.createFolder("topLeft", IPageLayout.LEFT, (float) 0.2, editorArea); //$NON-NLS-1$
		// Views added with addView are open when the perspective is first shown, unlike the
		// placeholders further down. This view id is written as a literal rather than taken from a
		// constant.
		topLeft.addView("com.md.mdcms.views.MdRepositoryView"); //$NON-NLS-1$
		topLeft.addView(NAVIGATOR_VIEW_ID);
		topLeft.addView(PROJECT_VIEW_ID);
		// This folder is placed against the folder id "topLeft", so it must be created after
		// topLeft, and the string must match that folder's id exactly. For a top/bottom split the
		// upper part gets the ratio: a 1000 px column becomes 300 px for topLeft and 700 px for
		// bottomLeft.
		IFolderLayout bottomLeft = layout.createFolder("bottomLeft", IPageLayout.BOTTOM, (float) 0.3, "topLeft"); //$NON-NLS-1$ //$NON-NLS-2$
		// A placeholder only reserves a spot, so this folder shows no view until one of these
		// views is opened. With ":*" every instance of the tree view lands here, whatever its
		// secondary id.
		bottomLeft.addPlaceholder("com.md.mdcms.views.MdRepositoryTreeView:*"); //$NON-NLS-1$
		bottomLeft.addPlaceholder(OUTLINE_VIEW_ID);

		// placeholders for views opened later, with any secondary id
		IFolderLayout top = layout.createFolder("top", IPageLayout.TOP, (float) 0.5, editorArea); //$NON-NLS-1$
		// Each entry reserves this folder for every instance of one view type. A view type that
		// has no entry here or in another folder opens wherever the workbench places it by
		// default, so a new view that should open in this folder needs its own line.
		top.addPlaceholder("com.md.mdcms.views.MdObjectView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdObjectHistoryView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdProjectView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdTaskView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdSubtaskView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdRFPView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdInstallationHistoryView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdRFPSendView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdRFPSendHistoryView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdRFPReceiveView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdRFPReceiveHistoryView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdTimeEntryView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdLinklistView:*"); //$NON-NLS-1$
		// Like the other entries, the id carries the ":*" suffix so that instances opened with any
		// secondary id match it.
		top.addPlaceholder("com.md.mdcms.views.MdSourceImportDefinitionsView:*");
		top.addPlaceholder("com.md.mdcms.views.MdXrefObjectView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdXrefSourceView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdProcedureView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdIFSView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdExternalReferenceView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdFieldSearchView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdObjectsUsingFileView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdFilesUsedView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdFieldsInFileView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdKeysInFileView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdObjectCallingObjectsView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdObjectsCalledByObjectView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdModulesUsedView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdObjectsUsingModuleView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdJoinFieldsInFileView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdCPYFInformationView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdCopybooksUsedView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdJournalAnalysisView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdProgramsUsingSourceView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdExportersView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdImportersView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdRepositoryTreeView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdApplicationView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdLevelView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdObjectAttributeView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdAttributeCommandView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdAttributePipelineView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdAttributeScriptView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdObjectCommandView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdObjectScriptView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdOS400LocationView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdOS400LocationGroupView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdDistributionLevelView:*");
		top.addPlaceholder("com.md.mdcms.views.MdFTPServerView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdPipelineServerView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdProjectWebhookView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdUserMappingView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdProjectMappingView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdFieldMappingView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdStatusMappingView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdStatusExportView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdCodeReviewTemplateView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdCodeReviewTemplateBatchesView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdCodeReviewMetricsView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdCodeReviewResultsView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdServicesView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdGITCredentialView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdGITRepositoryView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdSVNRepositoryView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdExternalReferenceLevelView:*"); //$NON-NLS-1$
		top.addPlaceholder("com.md.mdcms.views.MdFileExtensionView:*");
		top.addPlaceholder("com.md.mdcms.views.MdFileExtensionSystemTypeView:*");
		top.addPlaceholder("com.md.mdcms.views.MdContinuousIntegrationSettingsView:*");
		top.addPlaceholder("com.md.mdcms.views.MdGitWebhookDeliveriesView:*");
		top.addPlaceholder("com.md.mdcms.views.MdGitWebhookObjectsView:*");
		top.addPlaceholder("com.md.mdcms.views.MdEmailBodyView:*");
		top.addPlaceholder("com.md.mdcms.views.MdRemoteServerScriptRequestView:*");
		top.addPlaceholder("com.md.mdcms.views.MdProjectPhasesView:*");
		top.addPlaceholder("com.md.mdcms.views.MdProjectTypesView:*");
		top.addPlaceholder("com.md.mdcms.views.MdTaskTypesView:*");
		top.addPlaceholder("com.md.mdcms.views.MdUserGroupTypesView:*");
		top.addPlaceholder("com.md.mdcms.views.MdUserGroupsView:*");
		top.addPlaceholder("com.md.mdcms.views.MdAcceptanceGroupTypesPerLevelView:*");
		top.addPlaceholder("com.md.mdcms.views.MdProjectTaskStatusCodeView:*");
		top.addPlaceholder("com.md.mdcms.views.MdProjectTaskStatusBoundariesView:*");
		top.addPlaceholder("com.md.mdcms.views.MdProjectTaskStatusTriggersView:*");
		top.addPlaceholder("com.md.mdcms.views.MdCustomFieldsView:*");
		top.addPlaceholder("com.md.mdcms.views.MdLockedObjectsView:*");
		top.addPlaceholder("com.md.mdcms.views.MdViewedReportOutputView:*");
		top.addPlaceholder("com.md.mdcms.views.MdSessionSpoolfileView:*");
		top.addPlaceholder("com.md.mdcms.views.MdCompileLogView:*");
		top.addPlaceholder("com.md.mdcms.views.MdSpoolfileView:*");
		top.addPlaceholder("com.md.mdcms.views.MdTraceRequestView:*");
		top.addPlaceholder("com.md.mdcms.views.MdDataTransformationListView:*");
		top.addPlaceholder("com.md.mdcms.views.MdCustomDataTransformationView:*");
		top.addPlaceholder("com.md.mdcms.views.MdReusableObjectCommandView:*");
		top.addPlaceholder("com.md.mdcms.views.MdReusableObjectScriptView:*");
		top.addPlaceholder("com.md.mdcms.views.MdProjectInvolvedGroupsView:*");
		top.addPlaceholder("com.md.mdcms.views.MdRFPCommandView:*");
		top.addPlaceholder("com.md.mdcms.views.MdRFPScriptView:*");
		top.addPlaceholder("com.md.mdcms.views.MdGeneralLogsView:*");
		top.addPlaceholder("com.md.mdcms.views.MdMailLogsView:*");
		top.addPlaceholder("com.md.mdcms.views.MdFTPLogView:*");
		top.addPlaceholder("com.md.mdcms.views.MdJiraLogsView:*");
		top.addPlaceholder("com.md.mdcms.views.MdSnowLogsView:*");
		top.addPlaceholder("com.md.mdcms.views.MdSVNLogsView:*");
		top.addPlaceholder("com.md.mdcms.views.MdGITLogsView:*");
		top.addPlaceholder("com.md.mdcms.views.MdRFPSendLogView:*");
		top.addPlaceholder("com.md.mdcms.views.MdRFPDeploymentLogView:*");
		top.addPlaceholder("com.md.mdcms.views.MdPipelineServerLogsView:*");
		top.addPlaceholder("com.md.mdcms.views.MdFTPLogsView:*");
		top.addPlaceholder("com.md.mdcms.views.MdSFTPLogsView:*");
		top.addPlaceholder("com.md.mdcms.views.MdCustomFieldsDdlView:*");
		top.addPlaceholder("com.md.mdcms.views.MdCustomFieldsForProjectTypesView:*");
		top.addPlaceholder("com.md.mdcms.views.MdCustomFieldsForTaskTypesView:*");
		top.addPlaceholder("com.md.mdcms.views.MdCustomLevelWildcardView:*");
		top.addPlaceholder("com.md.mdcms.views.MdDataGroupFieldView:*");
		top.addPlaceholder("com.md.mdcms.views.MdDistributionQueueAttributeDetailView:*");
		top.addPlaceholder("com.md.mdcms.views.MdGITRepositoryUserMappingView:*");
		top.addPlaceholder("com.md.mdcms.views.MdLinkAttributeDefinitionView:*");
		top.addPlaceholder("com.md.mdcms.views.MdProjectTypesUsingCustomFieldView:*");
		top.addPlaceholder("com.md.mdcms.views.MdRapidCopyStatusView:*");
		top.addPlaceholder("com.md.mdcms.views.MdRapidRecordErrorsView:*");
		top.addPlaceholder("com.md.mdcms.views.MdRFPAcceptanceTestStatusView:*");
		top.addPlaceholder("com.md.mdcms.views.MdRFPValidityCheckView:*");
		top.addPlaceholder("com.md.mdcms.views.MdRFPValidityCheckViewOld:*");
		top.addPlaceholder("com.md.mdcms.views.MdSourceListingForImportView:*");
		top.addPlaceholder("com.md.mdcms.views.MdStatusTransitionsView:*");
		top.addPlaceholder("com.md.mdcms.views.MdStatusTransitionsSelectionView:*");
		top.addPlaceholder("com.md.mdcms.views.MdTaskTypesForProjectTypesView:*");
		top.addPlaceholder("com.md.mdcms.views.MdTaskTypesUsingCustomFieldView:*");
		top.addPlaceholder("com.md.mdcms.views.MdUserInGroupView:*");
		// By this point the editor area is the lower part left over after top took its share.
		// BOTTOM with 0.25 gives the upper 25% to the editor and the remaining 75% to this folder:
		// 400 px left over become 100 px of editor and 300 px of folder.
		IFolderLayout bottom = layout.createFolder("bottom", IPageLayout.BOTTOM, (float) 0.25, editorArea); //$NON-NLS-1$
		// Without the ":*" suffix this placeholder matches only an MdMessageView opened with no
		// secondary id. An instance opened with a secondary id does not land in this folder.
		bottom.addPlaceholder("com.md.mdcms.views.MdMessageView"); //$NON-NLS-1$
	}

	/**
	 * Runs two steps in a fixed order: an optional log line, then the closing of every session
	 * held by ConnectionController.
	 */
	public void dispose() {
		// The TEST flag guards only the log line. The session close below runs whether it is set
		// or not.
		if (MdPlugin.TEST) {
			MdLog.logInfo(LOG, "perspective dispose"); //$NON-NLS-1$
		}

		// The call runs on every dispose, and the boolean argument is always false from here. Any
		// code that still needs a session after this perspective is disposed has to open a new
		// one.
		ConnectionController.closeAllISeriesSessions(false);
	}

}
