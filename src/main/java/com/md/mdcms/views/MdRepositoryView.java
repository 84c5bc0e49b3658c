/*
 * Builds the workbench view that shows the stored repository locations as a tree, connects to
 * them, loads their server option lists and opens the list, table and detail views that those
 * options stand for. createPartControl sets up the viewer, creates the actions, builds the input
 * and then hooks the context menu and listeners. On a full rebuild, createInput_2_2 schedules one
 * staggered background job per qualifying repository to connect and expand it. After a manual
 * connect, createInput_1_2 reloads just that repository. Clicks and context menus put the target
 * node into g_currentSelectedObject before an action runs and clear it afterwards, so actions read
 * their target from that shared field. The toolbar and pulldown are rebuilt from g_iconActions,
 * which the default repository's icon option list fills.
 */
package com.md.mdcms.views;

import com.md.mdcms.FilterHandler;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.controller.EditorController;
import com.md.mdcms.controller.FileSourceController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.ObjectRequestControllerRel2;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.controller.RepositoryController;
import com.md.mdcms.controller.ViewController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.dialogs.AddRSEConnectionDialog;
import com.md.mdcms.dialogs.AttachmentDialog;
import com.md.mdcms.dialogs.ChangePasswordDialog;
import com.md.mdcms.dialogs.ImportLocalObjectDialog;
import com.md.mdcms.dialogs.MdWorkflowDialog;
import com.md.mdcms.dialogs.SetAllPasswordsDialog;
import com.md.mdcms.ibm.IBMHelper;
import com.md.mdcms.model.AcceptanceGroupTypesPerLevel;
import com.md.mdcms.model.Application;
import com.md.mdcms.model.AttributeScript;
import com.md.mdcms.model.CustomFields;
import com.md.mdcms.model.DistributionLevel;
import com.md.mdcms.model.EmailBody;
import com.md.mdcms.model.FTPServer;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.FieldSearch;
import com.md.mdcms.model.FileExtension;
import com.md.mdcms.model.FilterObject;
import com.md.mdcms.model.IFSFileObject;
import com.md.mdcms.model.IH;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.Level;
import com.md.mdcms.model.MdGITCredential;
import com.md.mdcms.model.MdGITRepository;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.MdObject;
import com.md.mdcms.model.MdPipelineServer;
import com.md.mdcms.model.MdSVNRepository;
import com.md.mdcms.model.MdWorkflow;
import com.md.mdcms.model.MdxrefObject;
import com.md.mdcms.model.MdxrefSource;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.OS400Location;
import com.md.mdcms.model.OS400LocationGroup;
import com.md.mdcms.model.ObjectAttribute;
import com.md.mdcms.model.ObjectHistory;
import com.md.mdcms.model.ObjectType;
import com.md.mdcms.model.OptionListItem;
import com.md.mdcms.model.PendingObject;
import com.md.mdcms.model.Procedure;
import com.md.mdcms.model.Project;
import com.md.mdcms.model.ProjectPhase;
import com.md.mdcms.model.ProjectTaskStatusBoundary;
import com.md.mdcms.model.ProjectTaskStatusCode;
import com.md.mdcms.model.ProjectTaskStatusTriggers;
import com.md.mdcms.model.ProjectType;
import com.md.mdcms.model.RFP;
import com.md.mdcms.model.RFPReceive;
import com.md.mdcms.model.RFPReceiveHistory;
import com.md.mdcms.model.RFPSend;
import com.md.mdcms.model.RFPSendHistory;
import com.md.mdcms.model.RemoteServerScriptRequest;
import com.md.mdcms.model.Repository;
import com.md.mdcms.model.Services;
import com.md.mdcms.model.SessionSpoolfile;
import com.md.mdcms.model.SourceImportDefinition;
import com.md.mdcms.model.SystemISetting;
import com.md.mdcms.model.Task;
import com.md.mdcms.model.TaskType;
import com.md.mdcms.model.TreeObject;
import com.md.mdcms.model.UserGroup;
import com.md.mdcms.model.UserGroupTypes;
import com.md.mdcms.model.ViewedReportOutput;
import com.md.mdcms.preferences.PreferenceHelper;
import com.md.mdcms.svnkit.SVNHelperRen1;
import com.md.mdcms.views.compare.CompareInputExample;
import com.md.mdcms.views.model.MdRepositoryTreeViewer;
import com.md.mdcms.views.provider.MdRepositoryLabelProvider;
import com.md.mdcms.views.provider.MdTreeContentProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareUI;
import org.eclipse.core.internal.registry.ConfigurationElementHandle;
import org.eclipse.core.internal.registry.ExtensionHandle;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Extends MdRepositoryBaseView, which supplies the inherited action fields, g_actionlist,
 * g_invisibleRoot, g_currentSelectedObject, the mouse flags and the view helpers used throughout.
 */
public class MdRepositoryView extends MdRepositoryBaseView {
	private static Logger LOG = LogManager.getLogger(MdRepositoryView.class);

	/**
	 * View id handed to the base constructor and passed as the source id whenever an action error
	 * is reported.
	 */
	public static final String ID = "com.md.mdcms.views.MdRepositoryView";
	/**
	 * Id of the platform error log view, which actionErrorLog opens.
	 */
	public static final String ERROR_LOG_VIEW_ID = "org.eclipse.pde.runtime.LogView";
	/**
	 * Context menu entry that is added only for saved filter nodes; it is created in
	 * makeFilterActions.
	 */
	private IAction actionRemoveFilterObject;

	/**
	 * Tree of repositories under g_invisibleRoot; created once in createPartControl and registered
	 * as the view's selection provider.
	 */
	private MdRepositoryTreeViewer g_repositoryViewer;
	protected MdRepositoryLabelProvider g_labelProvider;

	/**
	 * Actions for the toolbar and the pulldown menu. The list holds only actionAdd when no
	 * repository exists. It is replaced from the default repository's icon option list after that
	 * repository connects, and set to null on disconnect, which leaves the toolbar empty.
	 */
	private List<IAction> g_iconActions; // icon
	/**
	 * Non-null only while the import dialog is open inside actionImportLocalObjects, so a second
	 * run during that time does nothing; it is reset to null when the run ends.
	 */
	private ImportLocalObjectDialog g_importLocalObjectDialog = null;
	/**
	 * True only during the first createInput in createPartControl. While it is true, repositories
	 * marked connect-on-startup are opened even when they are flagged stay-disconnected.
	 */
	private boolean g_startup = true;
	private ISelectionChangedListener g_selectionChangedListener;
	/**
	 * Open jobs that are still pending or running, keyed by repository unique id; createInput_2_2
	 * adds an entry when it schedules a job, and the job removes the entry when it ends.
	 */
	private Map<String, Job> g_repositoryOpenJobs = null;
	/**
	 * Repository for each key of g_repositoryOpenJobs, so that a job receiving the stayDiscAll
	 * answer can find and mark the repositories of the other pending jobs.
	 */
	private Map<String, Repository> g_jobRepositories = null;
	/**
	 * Once set, the done listener in createOpenJob also skips its canceled dialog.
	 */
	private boolean g_stopAllLoginAttempt = false; // set to TRUE if one connection
												   // answered with "stayDiscAll"

	/**
	 * The constructor.
	 * 
	 */
	public MdRepositoryView() {
		super(MdRepositoryView.ID);

		g_viewObject = new Repository();
	}

	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(Composite parent) {
		g_parent = parent;

		// A single-column grid with no side margins, so the tree spans the view's width; the
		// tree's GridData below grabs all remaining space.
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.verticalSpacing = 2;
		layout.marginWidth = 0;
		layout.marginHeight = 2;
		parent.setLayout(layout);

		g_repositoryViewer = new MdRepositoryTreeViewer(parent, SWT.FULL_SELECTION, this);

		g_repositoryViewer.setContentProvider(new MdTreeContentProvider());

		g_labelProvider = new MdRepositoryLabelProvider();

		g_repositoryViewer.setLabelProvider(g_labelProvider);

		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);

		g_repositoryViewer.getControl().setLayoutData(layoutData);

		// Actions must exist before fillActions, createInput and the context menu, which all
		// reference them; actionAdd in particular is needed for the toolbar when no repository
		// exists.
		makeActions();

		// Fills g_actionlist from the base class only if it is still empty.
		this.fillActions();

		// Builds the tree with every repository while g_startup is still true, so
		// connect-on-startup repositories are scheduled for opening. The flag is cleared right
		// after, so later rebuilds honour stay-disconnected.
		this.createInput(null);
		g_startup = false;

		this.hookContextMenu();

		// Lets the workbench and other parts see the tree's selection.
		getViewSite().setSelectionProvider(g_repositoryViewer);

		g_repositoryViewer.getControl().addFocusListener(new FocusListener() {

			public void focusLost(FocusEvent event) {
				fillGlobalActions(false);
			}

			public void focusGained(FocusEvent event) {
				fillGlobalActions(true);
			}

		});

		this.hookListeners();

		// The openMessageView preference opens the message view at startup by running its action
		// directly.
		if (MdPlugin.getDefault().getPreferenceStore().getBoolean("openMessageView")) {
			actionMessageView.run();
		}

		// Reopens the views recorded at the last shutdown; openViews restores only those whose
		// repository already has a valid session.
		if (PreferenceHelper.isPreferenceOn("restoreViewOnStartup")) {
			MdLog.logDebug(LOG, "Try to restore last open views");
			this.openViews();
		}

		// After a new plugin version was detected, every workbench page that shows the mdcms
		// perspective is reset to its default layout.
		if (MdPlugin.NEW_VERSION_DETECTED_ON_LOAD) {
			IWorkbenchPage[] workbenchPages = getViewSite().getWorkbenchWindow().getPages();
			for (IWorkbenchPage iWorkbenchPage : workbenchPages) {
				IPerspectiveDescriptor perspectiveDescriptor = iWorkbenchPage.getPerspective();
				if (perspectiveDescriptor.getId().equals("com.md.mdcms.MdcmsPerspective")) {
					iWorkbenchPage.resetPerspective();
				}
			}
		}
	}

	/**
	 * Each stored entry has the form nickname;viewId. The nickname selects the repository.
	 * MdStore.viewIdToRequestCodeMap turns the view id into a request code, and the action stored
	 * under that code in g_actionlist is run with g_currentSelectedObject set to the repository.
	 * Entries whose repository is unknown or has no valid session are skipped. Example: the entry
	 * "DEV;com.md.mdcms.views.MdTaskView" reruns the action mapped to that view id against
	 * repository DEV.
	 */
	private void openViews() {
		List<String> openViewList = ViewController.readIdOfOpenViews();
		if (openViewList != null) {
			for (String openView : openViewList) {
				String[] splitNicknameListViewId = openView.split(";");
				Repository repository = ConnectionController.getRepositoryForNickname(splitNicknameListViewId[0], false);

				if (repository != null && repository.hasValidSessionId()) {
					String requestcode = MdStore.viewIdToRequestCodeMap.get(splitNicknameListViewId[1]);
					MdLog.logDebug(LOG, "Restore view with requestcode: " + requestcode);
					g_currentSelectedObject = repository;
					if (requestcode != null) {
						Action action = (Action) g_actionlist.get(requestcode);
						if (action != null) {
							MdLog.logDebug(LOG, "Restore view action: " + action.getId());
							action.run();
						}
						try {
							// Pauses half a second after each mapped request code, even when no
							// action was found for it, before the next entry is handled.
							Thread.sleep(500);
						} catch (InterruptedException e) {
							MdLog.logDebug(LOG, "Thread sleep problem: " + e.getMessage());
						}
					}
				}
			}

		}

	}

	/**
	 * Create viewer
	 */
	public void createInput(final Repository inRepository) {
		// Runs on the display thread under a busy cursor. A non-null repository is reloaded alone
		// through createInput_1_2, as after a manual connect. Null rebuilds the whole tree through
		// createInput_2_2, with stay-disconnected honoured.
		BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
			public void run() {
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						// Initialize viewer with new content
						if (inRepository != null) {
							createInput_1_2(inRepository);
						}
						else {
							createInput_2_2(false);
						}
						// Runs after either branch, so nodes changed by the option-list loads are
						// redrawn.
						g_repositoryViewer.refresh();
					}
				});
			}
		});
	}

	/**
	 * Create viewer with initial data
	 */
	protected void createInput_2(boolean stayDisconnectedAll) {
		// Synchronous variant that loads the option lists inline instead of in jobs. After that it
		// rebuilds the action bars and restores expansion. Where expanded options were saved,
		// those are used; otherwise only the first repository is expanded one level, and only when
		// its first child is a real option item rather than the pending placeholder.
		MdLog.logDebug(LOG, "createInput_2 entered");
		// setInput replaces the whole tree with a new root from getInitialInput, which also
		// becomes g_invisibleRoot.
		g_repositoryViewer.setInput(getInitialInput());
		ITreeObject[] tos = g_invisibleRoot.getChildren();
		if (tos != null && tos.length > 0) {
			for (ITreeObject repository : tos) {
				MdLog.logDebug(LOG, "createInput_2 -> repository: " + repository);
				// Every child of the root is a Repository, because getInitialInput adds nothing
				// else.
				Repository currentRepo = (Repository) repository;
				if (stayDisconnectedAll) {
					MdLog.logDebug(LOG, "createInput_2 -> setStayDisconnected(TRUE)");
					currentRepo.setStayDisconnected("true");
				}
				else {
					// && binds tighter than ||. A repository qualifies when it is marked
					// connect-on-startup and either the view is starting or it is not
					// stay-disconnected, or when it is not stay-disconnected and was just edited.
					// Example: at startup, connectOnStartup "true" with stayDisconnected "true"
					// satisfies the first part, so the repository is opened.
					if ((g_startup || currentRepo.getStayDisconnected().equals("false"))
							&& currentRepo.getConnectOnStartup().equals("true")
							|| currentRepo.getStayDisconnected().equals("false")
									&& ConnectionController.wasRepositoryJustEdited(currentRepo)) {
						MdLog.logDebug(LOG, "createInput_2 -> start fetch optionLists");
						// Any answer other than "OK" sets stayDisconnectedAll, so every later
						// repository in this loop is only flagged stay-disconnected and is not
						// contacted.
						if (OptionListController.getOptionListFor(Repository.PERSISTENT_LIST_FUNCTION, repository, g_actionlist).equals("OK")) {
							if (currentRepo.isDefaultRepository()) {
								// Only the default repository's icon list feeds the toolbar, and a
								// new list replaces the previous icons.
								g_iconActions = new ArrayList<IAction>();
								OptionListController.getOptionListFor(Repository.ICON_LIST_FUNCTION, repository.getSessionId(), g_actionlist,
										g_iconActions);
							}
						}
						else {
							MdLog.logDebug(LOG, "createInput_2 -> stayDisconnectedAll = true");
							stayDisconnectedAll = true;
							currentRepo.setStayDisconnected("true");
						}
					}
				}
			}
		}
		else {
			MdLog.logDebug(LOG, "createInput_2 -> iconActions.add(actionAdd)");
			// With no repositories, the toolbar and pulldown offer just the add action.
			g_iconActions = new ArrayList<IAction>();
			g_iconActions.add(actionAdd);
		}

		// Clears the just-edited repository, so later rebuilds no longer treat it as edited.
		ConnectionController.putToRepositoryJustEdited(null);
		contributeToActionBars();

		int index = 0;
		if (tos != null && tos.length > 0) {
			MdLog.logDebug(LOG, "createInput_2 -> (tos != null && tos.length > 0)");
			for (ITreeObject to : tos) {
				Repository repository = (Repository) to;
				MdLog.logDebug(LOG, "createInput_2 -> repository: " + repository);
				List<String> expandedOptions = RepositoryController.getExpandedElements(repository.getNickname());
				if (expandedOptions == null || expandedOptions.isEmpty()) {
					// index counts repositories, so the default expansion applies only to the
					// first one.
					if (index == 0) {
						if (repository.hasChildren() && repository.getChildren()[0] instanceof PendingObject) {
							repository.setExpanded(false);
						}
						else {
							MdLog.logDebug(LOG, "createInput_2 -> expandToLevel(repository, 1)");
							repository.setExpanded(true);
							g_repositoryViewer.expandToLevel(repository, 1);
						}
					}
				}
				else {
					MdLog.logDebug(LOG, "createInput_2 -> (expandedOptions != null && !expandedOptions.isEmpty())");
					expandRepositoryOptions(repository, expandedOptions);
				}
				index++;
			}
		}
		MdLog.logDebug(LOG, "createInput_2 exit");
	}

	/**
	 * Create viewer with initial data, opening the repositories in staggered jobs
	 */
	protected void createInput_2_2(boolean stayDisconnectedAll) {
		// Uses the same qualifying rule as createInput_2, but instead of loading inline it gets an
		// open job from createOpenJob for each qualifying repository. Each job is registered in
		// both job maps under the repository's unique id and scheduled with a delay that grows by
		// three seconds per job. Example: three qualifying repositories start after 0, 3000 and
		// 6000 ms. Expansion is left to each job's UI step. A true stayDisconnectedAll only flags
		// every repository stay-disconnected and schedules nothing.
		MdLog.logDebug(LOG, "createInput_2_2 entered");
		g_repositoryViewer.setInput(getInitialInput());
		ITreeObject[] tos = g_invisibleRoot.getChildren();
		long waittime = 3000;
		int counter = 0;
		if (tos != null && tos.length > 0) {
			for (ITreeObject repository : tos) {
				MdLog.logDebug(LOG, "createInput_2_2 -> repository: " + repository);
				Repository currentRepo = (Repository) repository;
				if (stayDisconnectedAll) {
					MdLog.logDebug(LOG, "createInput_2_2 -> setStayDisconnected(TRUE)");
					currentRepo.setStayDisconnected("true");
				}
				else {
					if ((g_startup || currentRepo.getStayDisconnected().equals("false"))
							&& currentRepo.getConnectOnStartup().equals("true")
							|| currentRepo.getStayDisconnected().equals("false")
									&& ConnectionController.wasRepositoryJustEdited(currentRepo)) {
						MdLog.logDebug(LOG, "createInput_2 -> start fetch optionLists");
						// createOpenJob returns the job unscheduled; the schedule call below
						// applies the stagger.
						Job openJob = createOpenJob(g_repositoryViewer, currentRepo);
						// Both maps use the same key, and the job removes both entries when it
						// ends.
						getRepositoryOpenJobs().put(currentRepo.getUniqueId(), openJob);
						getJobRepositories().put(currentRepo.getUniqueId(), currentRepo);
						MdLog.logDebug(LOG, "Running open jobs: " + getRepositoryOpenJobs().size());
						// counter counts only scheduled jobs, so skipped repositories add no
						// delay.
						openJob.schedule(counter * waittime);
						counter++;
					}
				}
			}
		}
		else {
			MdLog.logDebug(LOG, "createInput_2_2 -> iconActions.add(actionAdd)");
			g_iconActions = new ArrayList<IAction>();
			g_iconActions.add(actionAdd);
		}

		ConnectionController.putToRepositoryJustEdited(null);
		contributeToActionBars();
		MdLog.logDebug(LOG, "createInput_2_2 exit");
	}

	/**
	 * Connects one repository in a user-visible background job that is scheduled at once. The job
	 * expands the node on the display thread and then connects. With a valid session it clears
	 * stay-disconnected and loads the persistent option list, plus the icon list for the default
	 * repository; a failed list load marks the repository stay-disconnected. A second
	 * display-thread step rebuilds the action bars and restores or collapses the expansion. Unlike
	 * createOpenJob, it keeps no job-map entries and adds no done listener.
	 */
	public void handleOpenJob(final MdRepositoryTreeViewer treeViewer, final Repository repository) {
		Job listJob = new Job("Expand tree - load in progress") {

			protected IStatus run(IProgressMonitor monitor) {

				monitor.beginTask("Load data from server - request in progress", IProgressMonitor.UNKNOWN);

				// SWT widgets may only be touched on the display thread, so the job hands its tree
				// calls over with syncExec and waits for them.
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						treeViewer.expandToLevel(repository, 1);
						refresh(true);
					}
				});

				try {
					// Cancellation is checked only before connecting and after the UI step, so a
					// cancel during the connect takes effect at the end.
					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}
					// The outcome is judged by hasValidSessionId below, not by the returned
					// message.
					MdMessage mdMessage = ConnectionController.establishConnectionNs(repository, false, true);
					if (mdMessage != null && mdMessage.getErrorValue() != null) {
						mdMessage.getErrorValue().equals("stayDiscAll");
					}
					if (repository.hasValidSessionId()) {
						repository.setStayDisconnected("false");
						if (OptionListController.getOptionListFor(Repository.PERSISTENT_LIST_FUNCTION, repository, g_actionlist).equals("OK")) {
							if (repository.isDefaultRepository()) {
								g_iconActions = new ArrayList<IAction>();
								OptionListController.getOptionListFor(Repository.ICON_LIST_FUNCTION, repository.getSessionId(), g_actionlist,
										g_iconActions);
							}
						}
						else {
							MdLog.logDebug(LOG, "createInput_2 -> stayDisconnectedAll = true");
							repository.setStayDisconnected("true");
						}
					}
				} catch (Exception e) {
					// Connection or option-list errors are only logged. The UI step still runs and
					// collapses the node if no session exists.
					MdLog.logError(LOG, e);
				}

				Display.getDefault().syncExec(new Runnable() {
					public void run() {

						// Only the default repository contributes icons, so only its job rebuilds
						// the action bars.
						if (repository.isDefaultRepository()) {
							contributeToActionBars();
						}
						if (repository.hasValidSessionId()) {
							List<String> expandedOptions = RepositoryController.getExpandedElements(repository.getNickname());
							if (expandedOptions == null || expandedOptions.isEmpty()) {
								// If the first child is still the pending placeholder, no option
								// items were loaded, so the node is marked collapsed instead of
								// being expanded.
								if (repository.hasChildren() && repository.getChildren()[0] instanceof PendingObject) {
									repository.setExpanded(false);
								}
								else {
									MdLog.logDebug(LOG, "createInput_2 -> expandToLevel(repository, 1)");
									repository.setExpanded(true);
									g_repositoryViewer.expandToLevel(repository, 1);
								}
							}
							else {
								MdLog.logDebug(LOG, "createInput_2 -> (expandedOptions != null && !expandedOptions.isEmpty())");
								expandRepositoryOptions(repository, expandedOptions);
							}
						}
						else {
							repository.setExpanded(false);
							g_repositoryViewer.setExpandedState(repository, false);
						}
						treeViewer.refresh(true);
					}
				});

				if (monitor.isCanceled()) {
					monitor.done();
					return Status.CANCEL_STATUS;
				}
				monitor.done();
				return Status.OK_STATUS;
			}
		};

		listJob.setUser(true);

		listJob.schedule();

	}

	/**
	 * Builds the open job for one repository without scheduling it; createInput_2_2 schedules it.
	 * The job name starts with the repository's unique id followed by " - ", and the stayDiscAll
	 * branch parses the id back out of that name. The steps mirror handleOpenJob. In addition, a
	 * stayDiscAll answer cancels this job and warns the other pending ones, and a failed
	 * option-list load also drops the session. Both map entries are removed at each of the two
	 * return points.
	 */
	public Job createOpenJob(final MdRepositoryTreeViewer treeViewer, final Repository repository) {

		Job openJob = new Job(repository.getUniqueId() + " - Open repository " + repository + " in progress") {

			protected IStatus run(IProgressMonitor monitor) {

				monitor.beginTask("Load data from server - request in progress", IProgressMonitor.UNKNOWN);

				MdLog.logDebug(LOG, "run job: " + repository.getUniqueId() + " - Open repository " + repository + " in progress");

				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						treeViewer.expandToLevel(repository, 1);
						refresh(true);
					}
				});

				try {
					MdMessage mdMessage = ConnectionController.establishConnectionNs(repository, false, true);
					// Clears a WARN flag that an earlier job may have set, before this attempt's
					// outcome is known.
					repository.removeField("WARN");
					if (mdMessage != null && mdMessage.getErrorValue() != null) {
						if (mdMessage.getErrorValue().equals("stayDiscAll")) {
							// Makes the done listener skip the canceled dialog for this job and
							// for every later canceled job.
							g_stopAllLoginAttempt = true;
							monitor.done();

							// This job leaves both maps before the loop below, so only the other
							// pending jobs are warned.
							getRepositoryOpenJobs().remove(repository.getUniqueId());
							getJobRepositories().remove(repository.getUniqueId());
							MdLog.logDebug(LOG, "Running open jobs: " + getRepositoryOpenJobs().size());
							// Marking the monitor canceled makes the job return CANCEL_STATUS at
							// the end, after the UI step has still run.
							monitor.setCanceled(true);
							// mark the repositories of the still pending open jobs
							for (Job job : g_repositoryOpenJobs.values()) {
								String jobName = job.getName();
								// Recovers the unique id from the job name. Example: in "42 - Open
								// repository DEV in progress" the first '-' is at index 3, so
								// substring(0, 2) gives "42".
								String uniqueId = jobName.substring(0, jobName.indexOf("-") - 1);
								MdLog.logDebug(LOG, "uniqueId of repository to be warned: " + uniqueId);
								Repository repositoryToWarn = getJobRepositories().get(uniqueId);
								if (repositoryToWarn != null) {
									repositoryToWarn.setFieldValue("WARN", "true");
								}
							}
						}
					}
					if (repository.hasValidSessionId()) {
						repository.setStayDisconnected("false");
						if (OptionListController.getOptionListFor(Repository.PERSISTENT_LIST_FUNCTION, repository, g_actionlist).equals("OK")) {
							if (repository.isDefaultRepository()) {
								g_iconActions = new ArrayList<IAction>();
								OptionListController.getOptionListFor(Repository.ICON_LIST_FUNCTION, repository.getSessionId(), g_actionlist,
										g_iconActions);
							}
						}
						else {
							MdLog.logDebug(LOG, "createInput_2 -> stayDisconnectedAll = true");
							repository.setStayDisconnected("true");
							// A failed option-list load also removes the repository from the
							// connection controller's repositories with sessions.
							ConnectionController.removeRepositoryFromRepositoriesWithSessions(repository.getSessionId());
						}
					}
				} catch (Exception e) {
					MdLog.logError(LOG, e);
				}

				Display.getDefault().syncExec(new Runnable() {
					public void run() {

						if (repository.isDefaultRepository()) {
							contributeToActionBars();
						}
						if (repository.hasValidSessionId()) {
							List<String> expandedOptions = RepositoryController.getExpandedElements(repository.getNickname());
							if (expandedOptions == null || expandedOptions.isEmpty()) {
								// If the first child is still the pending placeholder, no option
								// items arrived, so the node stays marked collapsed.
								if (repository.hasChildren() && repository.getChildren()[0] instanceof PendingObject) {
									repository.setExpanded(false);
								}
								else {
									MdLog.logDebug(LOG, "createInput_2 -> expandToLevel(repository, 1)");
									repository.setExpanded(true);
									g_repositoryViewer.expandToLevel(repository, 1);
								}
							}
							else {
								MdLog.logDebug(LOG, "createInput_2 -> (expandedOptions != null && !expandedOptions.isEmpty())");
								expandRepositoryOptions(repository, expandedOptions);
							}
						}
						else {
							repository.setExpanded(false);
							g_repositoryViewer.setExpandedState(repository, false);
						}
						treeViewer.refresh(true);
					}
				});

				// Reached after a stayDiscAll answer or a user cancel; the cleanup matches the
				// normal path below.
				if (monitor.isCanceled()) {
					monitor.done();

					getRepositoryOpenJobs().remove(repository.getUniqueId());
					getJobRepositories().remove(repository.getUniqueId());
					MdLog.logDebug(LOG, "Running open jobs: " + getRepositoryOpenJobs().size());
					return Status.CANCEL_STATUS;
				}
				monitor.done();

				getRepositoryOpenJobs().remove(repository.getUniqueId());
				getJobRepositories().remove(repository.getUniqueId());
				MdLog.logDebug(LOG, "Running open jobs: " + getRepositoryOpenJobs().size());

				return Status.OK_STATUS;
			}
		};

		openJob.setUser(true);

		// Runs when the job ends. run itself returns only OK or CANCEL, so a non-OK result means
		// the job was canceled. In that case an information dialog is opened asynchronously on the
		// display thread, unless a stayDiscAll answer was received.
		openJob.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							if (!g_stopAllLoginAttempt) {
								MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled",
										"The job has been canceled");
							}
						}
					});
				}
			}
		});

		return openJob;
	}

	/**
	 * Expands, one level each, the repository's option items whose id appears in expandedOptions,
	 * and refreshes the viewer after each match. It does nothing while the first child is the
	 * pending placeholder. Every child is cast to OptionListItem, so the repository's children
	 * must be option items. Example: saved ids [A, C] against children A, B, C expand A and C.
	 */
	private void expandRepositoryOptions(Repository repository, List<String> expandedOptions) {
		if (repository.hasChildren() && !(repository.getChildren()[0] instanceof PendingObject)) {
			ITreeObject[] repositoryChildren = repository.getChildren();
			if (repositoryChildren != null) {
				MdLog.logDebug(LOG, "expandRepositoryOptions -> (repositoryChildren != null)");
				for (ITreeObject repositoryChild : repositoryChildren) {
					OptionListItem repositoryOptionListItem = (OptionListItem) repositoryChild;
					for (String expandedOption : expandedOptions) {
						if (expandedOption.equals(repositoryOptionListItem.getId())) {
							MdLog.logDebug(LOG, "expandRepositoryOptions -> expandToLevel: " + repositoryChild);
							repositoryChild.setExpanded(true);
							g_repositoryViewer.expandToLevel(repositoryChild, 1);

							g_repositoryViewer.refresh();
						}
					}
				}
			}
		}
	}

	/**
	 * Create viewer with initial data
	 */
	private void createInput_1(Repository inRepository) {
		// Rebuilds the root from the current children. When inRepository is not stay-disconnected,
		// the matching entry is replaced by inRepository, marked expanded, and its option lists
		// are loaded. Otherwise inRepository receives a pending placeholder inside the loop. After
		// setInput, connected repositories that are marked expanded are expanded again, and their
		// saved option expansion is restored.
		MdLog.logDebug(LOG, "createInput_1 entered");

		ITreeObject newInvisibleRoot = new TreeObject();
		if (g_invisibleRoot.hasChildren()) {
			MdLog.logDebug(LOG, "g_invisibleRoot.hasChildren -> true");
			for (ITreeObject iTreeObject : g_invisibleRoot.getChildren()) {
				Repository repository = (Repository) iTreeObject;
				if (inRepository.getStayDisconnected().equals("false")) {
					MdLog.logDebug(LOG, "createInput_1 -> stayDisconnected -> FALSE");
					if (repository.equals(inRepository)) {
						MdLog.logDebug(LOG, "createInput_1 -> repository.equals(inRepository)");
						repository = inRepository;
						inRepository.setExpanded(true);
						repository.setExpanded(true);
						repository.setStayDisconnected("false");
						OptionListController.getOptionListFor(Repository.PERSISTENT_LIST_FUNCTION, repository, g_actionlist);
						if (repository.isDefaultRepository()) {
							g_iconActions = new ArrayList<IAction>();
							OptionListController.getOptionListFor(Repository.ICON_LIST_FUNCTION, repository.getSessionId(), g_actionlist,
									g_iconActions);
						}
					}
				}
				else {
					MdLog.logDebug(LOG, "createInput_1 -> inRepository.add(new PendingObject())");
					inRepository.add(new PendingObject());
				}
				MdLog.logDebug(LOG, "createInput_1 -> newInvisibleRoot.add(" + repository + ")");
				// Every repository is kept in its old order; only the matched one is swapped for
				// inRepository.
				newInvisibleRoot.add(repository);
			}
			g_invisibleRoot = newInvisibleRoot;
			// setInput on the new root discards the viewer's previous expansion, which the loop
			// below restores from the model flags.
			g_repositoryViewer.setInput(g_invisibleRoot);
			for (ITreeObject iTreeObject : g_invisibleRoot.getChildren()) {
				Repository repository = (Repository) iTreeObject;
				if (repository.getStayDisconnected().equals("false")) {
					if (repository.isExpanded()) {
						MdLog.logDebug(LOG, "createInput_1 -> expandToLevel(repository, 1)");
						g_repositoryViewer.expandToLevel(repository, 1);
						List<String> expandedOptions = RepositoryController.getExpandedElements(repository.getNickname());
						if (expandedOptions != null && !expandedOptions.isEmpty()) {
							expandRepositoryOptions(repository, expandedOptions);
						}
					}
				}
			}
		}
		else {
			g_iconActions = new ArrayList<IAction>();
			g_iconActions.add(actionAdd);
		}
		contributeToActionBars();
		MdLog.logDebug(LOG, "createInput_1 exit");

	}

	/**
	 * Create viewer with initial data
	 */
	private void createInput_1_2(Repository inRepository) {
		// Reloads one repository after a manual connect: it marks the repository expanded and
		// fetches its persistent option list. On "OK", the default repository also refreshes
		// g_iconActions, the saved option expansion is restored and the action bars are rebuilt.
		MdLog.logDebug(LOG, "createInput_1_2 entered");
		MdLog.logDebug(LOG, "createInput_1_2 -> stayDisconnected -> FALSE");
		inRepository.setExpanded(true);
		if (OptionListController.getOptionListFor(Repository.PERSISTENT_LIST_FUNCTION, inRepository, g_actionlist).equals("OK")) {
			if (inRepository.isDefaultRepository()) {
				g_iconActions = new ArrayList<IAction>();
				OptionListController.getOptionListFor(Repository.ICON_LIST_FUNCTION, inRepository.getSessionId(), g_actionlist, g_iconActions);
			}

			List<String> expandedOptions = RepositoryController.getExpandedElements(inRepository.getNickname());
			if (expandedOptions != null && !expandedOptions.isEmpty()) {
				expandRepositoryOptions(inRepository, expandedOptions);
			}
			contributeToActionBars();
		}
		else {
			// On failure the session is dropped and the node collapsed, while the
			// stay-disconnected flag and the action bars are left as they are.
			ConnectionController.removeRepositoryFromRepositoriesWithSessions(inRepository.getSessionId());
			inRepository.setExpanded(false);
		}
		MdLog.logDebug(LOG, "createInput_1_2 exit");
	}

	/**
	 * Delegates to the base class only when MdUtil.isNullOrEmpty holds for g_actionlist, so an
	 * already filled action map is kept on later calls.
	 */
	protected void fillActions() {
		if (MdUtil.isNullOrEmpty(g_actionlist)) {
			super.fillActions();
		}
	}

	/**
	 * Creates a new root, stores it in g_invisibleRoot and adds every stored repository with a
	 * PendingObject child, so no option list is loaded yet. A repository that throws while being
	 * added is logged and left out. A null list from the controller leaves the root empty, which
	 * later code treats as having no repositories.
	 */
	public ITreeObject getInitialInput() {
		MdLog.logDebug(LOG, "getInitialInput entered");
		ITreeObject invisibleRoot = new TreeObject();
		g_invisibleRoot = invisibleRoot;

		List<Repository> repositories = RepositoryController.getRepositoriesAll(null);
		if (repositories != null) {
			MdLog.logDebug(LOG, "getInitialInput -> repositories != null");
			for (Repository repository : repositories) {
				try {
					MdLog.logDebug(LOG, "getInitialInput -> addPending object to repository");
					repository.add(new PendingObject());
					// The placeholder is attached before the repository goes under the root.
					invisibleRoot.add(repository);
				} catch (Exception e) {
					MdLog.logError(e);
					continue;
				}
			}
		}

		MdLog.logDebug(LOG, "getInitialInput exit - invisibleRoot: " + invisibleRoot);
		return invisibleRoot;
	}

	/**
	 * Mouse down and up go to handleMouseDown and handleMouseUp. processSelections later reads
	 * g_mouseLeftDown to choose between running the clicked node's action and only updating the
	 * status line.
	 */
	protected void hookListeners() {
		g_repositoryViewer.getTree().addMouseListener(new MouseAdapter() {
			public void mouseDown(final MouseEvent e) {
				handleMouseDown(e);
			}

			public void mouseUp(final MouseEvent e) {
				handleMouseUp(e);
			}
		});

		fillGlobalActions(actionNewGlobal, actionCopyGlobal, actionDeleteGlobal, null);

		createSelectionChangedListener();
		g_repositoryViewer.addSelectionChangedListener(g_selectionChangedListener);
	}

	/**
	 * Only structured selections are processed; processSelections reads the selection again from
	 * the viewer instead of using the event's.
	 */
	private void createSelectionChangedListener() {
		g_selectionChangedListener = new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				final ISelection selection = event.getSelection();
				if (selection != null && selection instanceof StructuredSelection) {

					processSelections();
				}
			}
		};
	}

	/**
	 * Copies the viewer's selection into g_selectedObjectsInView. Then it either handles a click
	 * when g_mouseLeftDown is set, or shows the selected repository's error on the status line,
	 * skipping filter nodes. Exceptions from either branch go to showErrorForDetailSelection
	 * instead of reaching the viewer.
	 */
	private void processSelections() {
		setRepositorySelection();
		IModel selectedObject = getSelectedObjectInView();
		if (g_mouseLeftDown) {
			try {
				processLeftMouseClick(selectedObject);
			} catch (Exception exc) {
				showErrorForDetailSelection(selectedObject, ID, exc);
			}
		}
		else {
			if (!(selectedObject instanceof FilterObject)) {
				try {
					showRepositoryStatus(selectedObject);
				} catch (Exception exc) {
					showErrorForDetailSelection(selectedObject, ID, exc);
				}
			}
		}
	}

	/**
	 * Dispatches a left click by node type. Repository, application, level, object type and object
	 * attribute nodes go to processObjects and take focus back. The single '|' evaluates every
	 * instanceof test but gives the same result as '||'. Afterwards the mouse flags and
	 * g_currentSelectedObject are reset, so an action sees its target only while its run executes.
	 * A null selection leaves the flags untouched.
	 */
	private void processLeftMouseClick(IModel selectedObject) throws InstantiationException, IllegalAccessException {
		if (selectedObject != null) {
			if (selectedObject instanceof Repository
					| selectedObject instanceof Application
					| selectedObject instanceof Level
					| selectedObject instanceof ObjectType
					| selectedObject instanceof ObjectAttribute) {

				processObjects(selectedObject);
				setFocus();
			}
			else if (selectedObject instanceof OptionListItem) {
				// An option item without a mapped JFace action does nothing on click.
				Action action = ((OptionListItem) selectedObject).getJfaceAction();
				if (action != null) {
					g_currentSelectedObject = RepositoryController.findRepository((ITreeObject) selectedObject);
					// The filter fields and filter name are cleared, so no earlier filter carries
					// into this run.
					g_currentSelectedObject.setFilterFields(null);
					g_currentSelectedObject.setSelectedFilterName(null);
					action.run();
				}
			}
			else if (selectedObject instanceof FilterObject) {
				// A filter node's parent must be an OptionListItem; otherwise the cast throws and
				// processSelections reports the error.
				Action action = ((OptionListItem) ((ITreeObject) selectedObject).getParent()).getJfaceAction();
				if (action != null) {
					g_currentSelectedObject = RepositoryController.findRepository((ITreeObject) selectedObject);
					g_currentSelectedObject.setFilterFields(FilterHandler.getSavedFilterIdValueMap((FilterObject) selectedObject));
					FilterObject filterObject = (FilterObject) selectedObject;
					g_currentSelectedObject.setSelectedFilterName(filterObject.getLabel());
					action.run();
				}
			}
			g_mouseLeftDown = false;
			g_mouseRightDown = false;
			g_currentSelectedObject = null;
		}
	}

	/**
	 * Shows the initialize error first, else the open error, else clears the status line;
	 * selecting any non-repository node also clears it. Example: an empty initialize error and the
	 * open error "timeout" show "timeout".
	 */
	private void showRepositoryStatus(IModel selectedObject) {
		if (selectedObject instanceof Repository) {
			Repository repo = (Repository) selectedObject;
			if ((repo.getInitializeError() != null && !repo.getInitializeError().equals(""))) {
				getViewSite().getActionBars().getStatusLineManager().setErrorMessage(errorIcon, repo.getInitializeError());
			}
			else if ((repo.getOpenError() != null && !repo.getOpenError().equals(""))) {
				getViewSite().getActionBars().getStatusLineManager().setErrorMessage(errorIcon, repo.getOpenError());
			}
			else {
				getViewSite().getActionBars().getStatusLineManager().setErrorMessage(null, null);
			}
		}
		else {
			getViewSite().getActionBars().getStatusLineManager().setErrorMessage(null, null);
		}
	}

	/**
	 * Keeps the previous selection when the new one is empty or does not start with a tree node,
	 * because getFirstElement is then null or of another type.
	 */
	protected void setRepositorySelection() {
		try {
			IStructuredSelection selection = (IStructuredSelection) g_repositoryViewer.getSelection();
			if (selection.getFirstElement() instanceof ITreeObject) {
				g_selectedObjectsInView = selection.toList();
			}
		} catch (Exception e) {
			// keep the previous selection
		}
	}

	/**
	 * Returns the first selected node, or that node's repository when isRepository is true. With
	 * nothing recorded, it falls back to the first repository, or to null when isRepository is
	 * false. A repository without a valid session is connected before it is returned.
	 */
	protected ITreeObject handleCurrentRepositorySelection(boolean isRepository) {
		ITreeObject selectedObject = null;
		if (g_selectedObjectsInView != null) {
			// In a multiple selection only the first node counts.
			selectedObject = (ITreeObject) g_selectedObjectsInView.get(0);
			if (isRepository) {
				selectedObject = RepositoryController.findRepository(selectedObject);
			}
			else {
				if (!(selectedObject instanceof ITreeObject)) {
					selectedObject = null;
				}
			}
		}
		else {
			if (isRepository) {
				// This fallback needs at least one repository under the root.
				selectedObject = g_invisibleRoot.getChildren()[0];
			}
		}
		if (!selectedObject.hasValidSessionId() && selectedObject instanceof Repository) {
			ConnectionController.establishConnection((Repository) selectedObject, false, true);
		}
		return selectedObject;
	}

	/**
	 * setRemoveAllWhenShown makes JFace empty the menu before each showing, so fillContextMenu
	 * rebuilds it every time for the current selection.
	 */
	private void hookContextMenu() {
		this.fillGlobalActions(actionNewGlobal, actionCopyGlobal, actionDeleteGlobal, null);
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);

		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(g_repositoryViewer.getControl());
		g_repositoryViewer.getControl().setMenu(menu);
	}

	/**
	 * Rebuilds the view's pulldown and toolbar from g_iconActions and pushes the change; it is
	 * called whenever g_iconActions is replaced or cleared.
	 */
	private void contributeToActionBars() {
		MdLog.logDebug(LOG, "contributeToActionBars entered");
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());

		bars.updateActionBars();
		MdLog.logDebug(LOG, "contributeToActionBars exit");
	}

	/**
	 * Icon actions come first, then Disconnect All, which is always added. The test group follows
	 * only when MdPlugin.TEST is set and the user id equals TESTER in any case.
	 */
	private void fillLocalPullDown(IMenuManager manager) {
		manager.removeAll();
		if (g_iconActions != null && !g_iconActions.isEmpty()) {
			for (IAction action : g_iconActions) {
				manager.add(action);
			}
		}
		manager.add(actionDisconnectAll);
		String userId = ConnectionController.getUserId();
		// Because of short-circuit evaluation, the user id is compared only when MdPlugin.TEST is
		// set.
		if (MdPlugin.TEST && userId.equalsIgnoreCase("TESTER")) {
			manager.add(new Separator("Tests"));
			manager.add(actionDeleteXmlFiles);
			manager.add(actionDeleteScreenshots);
			manager.add(actionCleanFunctions);
			manager.add(actionShowAllViews);
			manager.add(actionShowExtensions);

			manager.add(new Separator());
			manager.add(actionCompareTest);
			manager.add(actionAS400ErrorListViewExample);
			manager.add(actionAttachmentDialog);
			manager.add(actionFileExplorer);
			manager.add(actionZestViewerTest);
			manager.add(actionDraw2Test);
			manager.add(actionDraw2Test2);
			manager.add(actionFlowchartView);
		}
	}

	/**
	 * First records the viewer's selection. A repository that is set to connect on startup, is not
	 * stay-disconnected, and has neither errors nor a session is connected at this point, and the
	 * outcome is written to the status line. The entries added then depend on the node: a
	 * repository without a session, a repository with one, no selection, a saved filter, or any
	 * other node.
	 */
	private void fillContextMenu(IMenuManager manager) {
		MdLog.logDebug(LOG, "About to create context menu");
		this.setRepositorySelection();
		IModel selectedObject = this.getSelectedObjectInView();
		// the menu's actions act on the node the menu is shown for
		g_currentSelectedObject = (ITreeObject) selectedObject;
		if (selectedObject != null) {
			MdLog.logDebug(LOG, "selectedObject: " + selectedObject.getName());
			if (selectedObject instanceof Repository) {
				MdLog.logDebug(LOG, "Is repository instance");
				Repository repo = (Repository) selectedObject;
				// The status message takes the connect message's value first, then the open error,
				// then the initialize error. With a null connect message, only the two errors are
				// checked. When none applies, the status line is cleared.
				if (repo.isConnectOnStartup() && repo.getStayDisconnected().equals("false") && !repo.hasErrors() && !repo.hasValidSessionId()) {
					MdLog.logDebug(LOG, "establish connection first");
					MdMessage mdMessage = ConnectionController.establishConnection((Repository) selectedObject, false, false);
					String message = null;
					if (mdMessage != null) {
						MdLog.logDebug(LOG, "mdMessage: " + mdMessage.getValue());
						if (getViewSite().getActionBars().getStatusLineManager() != null) {
							if (!"".equals(mdMessage.getValue())) {
								message = selectedObject.toString() + " " + mdMessage.getValue();
							}
							else if (!"".equals(repo.getOpenError())) {
								message = selectedObject.toString() + " " + repo.getOpenError();
							}
							else if (!"".equals(repo.getInitializeError())) {
								message = selectedObject.toString() + " " + repo.getInitializeError();
							}
						}
					}
					else if (getViewSite().getActionBars().getStatusLineManager() != null) {
						if (!"".equals(repo.getOpenError())) {
							message = repo.getOpenError();
						}
						else if (!"".equals(repo.getInitializeError())) {
							message = repo.getInitializeError();
						}
					}
					if (message != null) {
						getViewSite().getActionBars().getStatusLineManager().setErrorMessage(errorIcon,
								selectedObject.toString() + " " + message);
					}
					else {
						getViewSite().getActionBars().getStatusLineManager().setErrorMessage(null, message);
					}
				}
			}
		}
		if (selectedObject instanceof Repository) {
			MdLog.logDebug(LOG, "is Repository");
			// Without a session, only local management entries are offered, ending with Connect.
			if (!selectedObject.hasValidSessionId()) {
				MdLog.logDebug(LOG, "no valid sessionId");
				manager.add(actionAdd);
				// The Remote System Explorer entry needs the plugin option, an RSE environment and
				// hasIBMiConnections to hold.
				if (MdPlugin.USE_EXISTING_REMOTE_SERVER_CONNECTION && MdPlugin.IS_RSE && IBMHelper.hasIBMiConnections()) {
					manager.add(actionAddRSE);
				}
				manager.add(actionCopy);
				manager.add(actionDelete);
				manager.add(new Separator());
				manager.add(actionSetPassword);
				manager.add(new Separator());
				manager.add(actionConnect);
			}
			else {
				MdLog.logDebug(LOG, "about to get optionList for repository");
				if (MdPlugin.USE_EXISTING_REMOTE_SERVER_CONNECTION && MdPlugin.IS_RSE && IBMHelper.hasIBMiConnections()) {
					manager.add(actionAddRSE);
				}
				// With a session, the entries are built from g_actionlist for the server option
				// list C.REPO.LST.
				OptionListController.getOptionListFor(g_actionlist, manager, null, selectedObject, "C.REPO.LST");
				// The SVN repositories entry stays in the menu but is disabled unless one of the
				// two SVN plugins is installed.
				if (!MdPlugin.POLARION_SVN_INSTALLED && !MdPlugin.TIGRIS_SVN_INSTALLED) {
					disableAction(manager, actionSVNRepositories.getId());
				}

				manager.add(actionResetConnection);
			}
		}
		else {
			MdLog.logDebug(LOG, "other object than repository");
			if (selectedObject == null) {
				manager.add(actionAdd);
				if (MdPlugin.USE_EXISTING_REMOTE_SERVER_CONNECTION && MdPlugin.IS_RSE && IBMHelper.hasIBMiConnections()) {
					manager.add(actionAddRSE);
				}
			}
			else {
				MdLog.logDebug(LOG, "about to get optionList for object: " + selectedObject.getName());
				// Filter nodes offer only removal, and option items get no further entries.
				if (selectedObject instanceof FilterObject) {
					manager.add(actionRemoveFilterObject);
				}
				else if (!(selectedObject instanceof OptionListItem)) {
					OptionListController.getOptionListFor(g_actionlist, manager, null, selectedObject, null);
				}
			}
			if (selectedObject instanceof ObjectAttribute) {
				// An object attribute whose ATRSCR field check fails gets the attribute scripts
				// entry disabled.
				if (!((Model) selectedObject).isFieldValue("ATRSCR")) {
					disableAction(manager, actionAttributeScripts.getId());
				}
			}
		}

		// Resetting the right-button flags here ends the right click once the menu has been built.
		this.g_mouseRightDown = false;
		this.g_mouseRightUp = false;
	}

	/**
	 * The toolbar shows only g_iconActions, so it stays empty while that list is null or empty.
	 */
	private void fillLocalToolBar(IToolBarManager manager) {
		manager.removeAll();
		if (g_iconActions != null && !g_iconActions.isEmpty()) {
			for (IAction action : g_iconActions) {
				manager.add(action);
			}
		}
	}

	/**
	 * Builds every action before any menu or tree input uses them. The testing actions exist only
	 * when MdPlugin.TEST is set, and the test pulldown adds them under the same flag.
	 */
	protected void makeActions() {
		super.makeActions();
		this.makeGlobalActions();
		this.makeRepositoryActions();
		this.makeRepositoryXREFActions();
		this.makeRepositorySettingsActions();
		this.makeSessionActions();
		this.makeFilterActions();
		this.makeActionsForRepository();
		if (MdPlugin.TEST) {
			this.makeActionsForTesting();
		}
	}

	private void makeActionsForRepository() {

		// Opens the add dialog on a blank repository. On OK the model is stored with
		// addRepository, merged into the tree by refreshRepository, and the returned index is
		// scrolled into view.
		actionAdd = new Action() {
			public void run() {
				try {
					Repository repo = new Repository();
					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), repo, "Add");

					// Cancel leaves both the store and the tree unchanged.
					if (amd.open() != Window.OK) {
						return;
					}
					repo = (Repository) amd.getModel();
					repo.clean();
					if (repo != null) {
						RepositoryController.addRepository(repo, -1);
						int index = refreshRepository(repo);
						// The index is the tree position, which becomes 0 when a new default
						// repository is moved to the top.
						TreeItem treeItem = g_repositoryViewer.getTree().getItems()[index];
						g_repositoryViewer.getTree().showItem(treeItem);
					}
				} catch (Exception e) {
					showErrorForAction(ID, actionAdd, e);
				}
			}
		};
		actionAdd.setText("Add repository location");
		actionAdd.setToolTipText("Add repository location");
		actionAdd.setImageDescriptor(MdPlugin.getImageDescriptor("icons/add.gif"));

		// Opens the Remote System Explorer import dialog, or activates its shell and sets
		// returnCode to -10 if it is already open. On OK, each listed repository that is an RSE
		// connection with an editable RSE_CONNECTION field gets its own add dialog, and canceling
		// one of these ends the run. At the end, g_dialog is cleared when returnCode is above -2,
		// that is after the dialog closed (OK is 0, CANCEL is 1), but not when an open dialog was
		// only brought forward.
		actionAddRSE = new Action() {
			public void run() {
				try {
					List<Repository> rseRepositoryList = IBMHelper.getRseRepositoryList(g_invisibleRoot);
					int returnCode = -1;
					if (g_dialog == null) {
						g_dialog = new AddRSEConnectionDialog(MdUtil.getShellWithLocation(), rseRepositoryList);
						returnCode = g_dialog.open();
					}
					else {
						returnCode = -10;
						// A dialog whose shell is already gone is replaced by a new one.
						if (g_dialog.getShell() != null) {
							g_dialog.getShell().forceActive();
						}
						else {
							g_dialog = new AddRSEConnectionDialog(MdUtil.getShellWithLocation(), rseRepositoryList);
							returnCode = g_dialog.open();
						}
					}
					if (returnCode == Window.OK) {
						for (Repository repo : rseRepositoryList) {
							// Only RSE connections whose RSE_CONNECTION field can still be edited
							// are offered for adding.
							if (repo.isRSEConnection() && repo.getFieldsField("RSE_CONNECTION").canEdit()) {
								AddModelDialog amd = new AddModelDialog(g_parent.getShell(), repo, "Add", "from remote system explorer",
										new Field());
								if (amd.open() == Window.OK) {
									repo = (Repository) amd.getModel();
									repo.clean();
									if (repo != null) {
										RepositoryController.addRepository(repo, -1);
										int index = refreshRepository(repo);
										TreeItem treeItem = g_repositoryViewer.getTree().getItems()[index];
										g_repositoryViewer.getTree().showItem(treeItem);
									}
								}
								else {
									return;
								}
							}
						}
					}
					if (returnCode > -2) {
						g_dialog = null;
					}
				} catch (Exception e) {
					g_dialog = null;
					showErrorForAction(ID, actionAdd, e);
				}
			}
		};

		actionAddRSE.setText("Add Remote System Explorer Connections");
		actionAddRSE.setToolTipText("Add Remote System Explorer Connections");
		actionAddRSE.setImageDescriptor(MdPlugin.getImageDescriptor("icons/server.gif"));

		// Builds a new repository from the selected one's fields. The copy is never the default,
		// has an empty unique id and a relabelled password field, and password_registered is set
		// to "true". After the dialog it is stored, merged and scrolled to like an added
		// repository.
		actionCopy = new Action() {
			public void run() {
				try {
					Repository repo = new Repository(getSelectedObjectInView().getFieldList());
					if (repo.isDefaultRepository()) {
						repo.setDefaultRepository(false);
					}
					repo.getFieldsField("password").setLabel("Set New Password");
					repo.setFieldValue("password_registered", "true");
					repo.setUniqueId("");
					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), repo, "Copy");

					if (amd.open() != Window.OK) {
						return;
					}
					repo = (Repository) amd.getModel();
					repo.clean();
					if (repo != null) {
						RepositoryController.addRepository(repo, -1);

						// The placeholder is added only when the copy does not already start with
						// one.
						if (!repo.hasChildren() || !(repo.getChildren()[0] instanceof PendingObject)) {
							repo.add(new PendingObject());
						}
						int index = refreshRepository(repo);
						TreeItem treeItem = g_repositoryViewer.getTree().getItems()[index];
						g_repositoryViewer.getTree().showItem(treeItem);
					}
				} catch (Exception e) {
					showErrorForAction(ID, actionCopy, e);
				}
			}
		};
		actionCopy.setText("Copy");
		actionCopy.setToolTipText("Copy");
		actionCopy.setImageDescriptor(MdPlugin.getImageDescriptor("icons/copy.gif"));

		// After confirmation, the editors, views and session tied to the repository are closed.
		// Failures there are logged and do not stop the removal from the store and the tree.
		actionDelete = new Action() {
			public void run() {
				try {
					Repository repository = (Repository) getSelectedObjectInView();

					if (MessageDialog.openConfirm(g_repositoryViewer.getControl().getShell(), "Delete confirmation",
							"Are you sure you want to remove repository location " + repository.toString() + "?")) {
						// close all editors/views that have a connection to the repository
						try {
							EditorController.disposeAllEditorsOfViews(getSite(), repository.getSessionId());
							ViewController.disposeAllViews(getSite(), repository.getSecondaryId());
							ConnectionController.closeSession(repository.getSessionId(), false, true);
						} catch (Exception e) {
							MdLog.logError(LOG, "Error trying to close all the views depending on the repository: " + repository.toString()
									+ " / " + repository.getSecondaryId(), e);
						}

						// Removal from the store happens even if closing the views or the session
						// failed above.
						RepositoryController.removeRepository(repository);
						g_invisibleRoot.remove(repository);
						g_repositoryViewer.refresh();
					}
				} catch (Exception e) {
					showErrorForAction(ID, actionDelete, e);
				}
			}
		};

		actionDelete.setText("Remove repository location");
		actionDelete.setToolTipText("Remove repository location");
		actionDelete.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));

	}

	private void makeRepositoryActions() {

		// When no node is current, the action falls back to the first repository in the tree, so
		// at least one repository must exist.
		actionObjects = new Action() {
			public void run() {
				if (g_currentSelectedObject == null) {
					g_currentSelectedObject = (ITreeObject) g_invisibleRoot.getChildren()[0];
				}

				prepareAndOpenTreeView(MdObject.class, "com.md.mdcms.views.MdObjectView", "actionObjects", g_currentSelectedObject);
			}
		};

		actionObjectHistory = new Action() {
			public void run() {
				if (g_currentSelectedObject == null) {
					g_currentSelectedObject = (ITreeObject) g_invisibleRoot.getChildren()[0];
				}

				prepareAndOpenTableView(ObjectHistory.class, "com.md.mdcms.views.MdObjectHistoryView", "actionObjectHistory",
						g_currentSelectedObject);
			}
		};

		actionProjects = new Action() {
			public void run() {
				if (g_currentSelectedObject == null) {
					g_currentSelectedObject = (ITreeObject) g_invisibleRoot.getChildren()[0];
				}

				prepareAndOpenTreeView(Project.class, "com.md.mdcms.views.MdProjectView", "actionProjects", g_currentSelectedObject);
			}
		};

		actionTasks = new Action() {
			public void run() {
				if (g_currentSelectedObject == null) {
					g_currentSelectedObject = (ITreeObject) g_invisibleRoot.getChildren()[0];
				}

				prepareAndOpenTreeView(Task.class, "com.md.mdcms.views.MdTaskView", "actionTasks", g_currentSelectedObject);
			}
		};

		actionRFPs = new Action() {
			public void run() {
				if (g_currentSelectedObject == null) {
					g_currentSelectedObject = (ITreeObject) g_invisibleRoot.getChildren()[0];
				}

				prepareAndOpenTreeView(RFP.class, "com.md.mdcms.views.MdRFPView", "actionRFPs", g_currentSelectedObject);
			}
		};

		actionRFPSends = new Action() {
			public void run() {
				if (g_currentSelectedObject == null) {
					g_currentSelectedObject = (ITreeObject) g_invisibleRoot.getChildren()[0];
				}

				prepareAndOpenTreeView(RFPSend.class, "com.md.mdcms.views.MdRFPSendView", "actionRFPSends", g_currentSelectedObject);
			}
		};

		actionInstallationHistory = new Action() {
			public void run() {
				if (g_currentSelectedObject == null) {
					g_currentSelectedObject = (ITreeObject) g_invisibleRoot.getChildren()[0];
				}

				prepareAndOpenTreeView(IH.class, "com.md.mdcms.views.MdInstallationHistoryView",
						"actionInstallationHistories", g_currentSelectedObject);
			}
		};

		actionRFPSendHistory = new Action() {
			public void run() {
				if (g_currentSelectedObject == null) {
					g_currentSelectedObject = (ITreeObject) g_invisibleRoot.getChildren()[0];
				}

				prepareAndOpenTreeView(RFPSendHistory.class, "com.md.mdcms.views.MdRFPSendHistoryView", "actionRFPSendHistory",
						g_currentSelectedObject);
			}
		};

		actionRFPReceive = new Action() {
			public void run() {
				// There is no fallback here: g_currentSelectedObject is passed even when it is
				// null.
				prepareAndOpenTableView(RFPReceive.class, "com.md.mdcms.views.MdRFPReceiveView", "actionRFPReceive", g_currentSelectedObject);
			}
		};

		actionRFPReceiveHistory = new Action() {
			public void run() {
				prepareAndOpenTableView(RFPReceiveHistory.class, "com.md.mdcms.views.MdRFPReceiveHistoryView", "actionRFPReceiveHistory",
						g_currentSelectedObject);
			}
		};

		// Under a busy cursor, loads the basic list of source import definitions for the current
		// node and opens the definitions view under the node's extended secondary id. Distinct
		// secondary ids give distinct view instances in the workbench.
		actionSourceImportDefinitions = new Action() {
			@Override
			public void run() {
				BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
					public void run() {
						try {
							IModel listObject = ListDataController.loadBasicList(g_currentSelectedObject, SourceImportDefinition.class,
									new NullProgressMonitor());
							ViewController.openView("com.md.mdcms.views.MdSourceImportDefinitionsView",
									g_currentSelectedObject.getSecondaryIdExtended(), listObject);
						} catch (Exception e) {
							showErrorForAction(ID, actionSourceImportDefinitions, e);
						}
					}
				});
			}
		};

		// Runs the import dialog only when none is open. When the dialog reports return code 800
		// and files were chosen, they are sent as LOCAL object requests on the current node's
		// session, together with the dialog's point.
		actionImportLocalObjects = new Action() {

			@Override
			public void run() {
				try {
					if (g_importLocalObjectDialog == null) {
						g_importLocalObjectDialog = new ImportLocalObjectDialog(g_parent.getShell());
						g_importLocalObjectDialog.open();
						Point dialogPoint = g_importLocalObjectDialog.getDialogPoint();

						// Any other return code closes the dialog without importing anything.
						if (g_importLocalObjectDialog.getDialogReturnCode() == 800) {
							Set<File> files = g_importLocalObjectDialog.getSelectedFiles();
							if (files != null && !files.isEmpty()) {
								List<Object> selectionList = new ArrayList<Object>();
								for (File file : files) {
									selectionList.add(file);
								}
								new ObjectRequestControllerRel2().controlObjectRequests("LOCAL", selectionList,
										g_currentSelectedObject.getSessionId(), false, dialogPoint);
							}
						}
					}
				} catch (Exception e) {
					showErrorForAction(ID, actionImportLocalObjects, e);
				}
				// Reset even after an error, so the next run can open the dialog again.
				g_importLocalObjectDialog = null;
			}
		};

	}

	private void makeRepositoryXREFActions() {

		// getId() is this action's own id, used as the key instead of a literal.
		actionMdXrefObjects = new Action() {
			public void run() {
				if (g_currentSelectedObject == null) {
					g_currentSelectedObject = (ITreeObject) g_invisibleRoot.getChildren()[0];
				}
				prepareAndOpenTreeView(MdxrefObject.class, "com.md.mdcms.views.MdXrefObjectView", getId(), g_currentSelectedObject);
			}
		};

		actionMdXrefSource = new Action() {
			public void run() {
				if (g_currentSelectedObject == null) {
					g_currentSelectedObject = (ITreeObject) g_invisibleRoot.getChildren()[0];
				}

				prepareAndOpenTableView(MdxrefSource.class, "com.md.mdcms.views.MdXrefSourceView", "actionMdXrefSource",
						g_currentSelectedObject);
			}
		};

		actionProcedures = new Action() {
			public void run() {
				prepareAndOpenTableView(Procedure.class, "com.md.mdcms.views.MdProcedureView", "actionProcedures", g_currentSelectedObject);
			}
		};

		actionIFS = new Action() {
			public void run() {
				if (g_currentSelectedObject == null) {
					g_currentSelectedObject = (ITreeObject) g_invisibleRoot.getChildren()[0];
				}

				prepareAndOpenTreeView(IFSFileObject.class, "com.md.mdcms.views.MdIFSView", "actionIFS", g_currentSelectedObject);
			}
		};

		actionFieldSearch = new Action() {
			public void run() {
				prepareAndOpenTreeView(FieldSearch.class, "com.md.mdcms.views.MdFieldSearchView", getId(), g_currentSelectedObject);
			}
		};
	}

	private void makeRepositorySettingsActions() {

		// Opens the repository tree view on a new Repository built from the node's repository,
		// under that repository's secondary id.
		actionApplicationHierarchy = new Action() {
			@Override
			public void run() {
				BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
					public void run() {
						try {
							Repository repository = new Repository((Repository) RepositoryController.findRepository(g_currentSelectedObject));
							ViewController.openView("com.md.mdcms.views.MdRepositoryTreeView", repository.getSecondaryId(), repository);
						} catch (Exception e) {
							showErrorForAction(ID, actionApplicationHierarchy, e);
						}
					}
				});
			}
		};

		actionDistributionQueues = new Action() {
			public void run() {
				prepareAndOpenTableView(DistributionLevel.class, "com.md.mdcms.views.MdDistributionLevelView", "actionDistributionQueues",
						g_currentSelectedObject);
			}
		};

		actionOS400Location = new Action() {
			public void run() {
				prepareAndOpenTableView(OS400Location.class, "com.md.mdcms.views.MdOS400LocationView", "actionOS400Location",
						g_currentSelectedObject);
			}
		};
		actionOS400LocationGroup = new Action() {
			public void run() {
				prepareAndOpenTreeView(OS400LocationGroup.class, "com.md.mdcms.views.MdOS400LocationGroupView", "actionOS400LocationGroup",
						g_currentSelectedObject);
			}
		};

		actionServices = new Action() {
			public void run() {
				// A repository with a negative session id gets its unique id parsed as the session
				// id before the view opens. Example: unique id "7" with session -1 becomes session
				// 7. A non-numeric unique id throws NumberFormatException.
				if (g_currentSelectedObject instanceof Repository) {
					if (g_currentSelectedObject.getSessionId() < 0) {
						g_currentSelectedObject.setSessionId(Integer.parseInt(((Repository) g_currentSelectedObject).getUniqueId()));
					}
				}
				prepareAndOpenTableView(Services.class, "com.md.mdcms.views.MdServicesView", "actionServices", g_currentSelectedObject);
			}
		};

		actionScripts = new Action() {
			public void run() {
				prepareAndOpenTableView(AttributeScript.class, "com.md.mdcms.views.MdAttributeScriptView", "actionScripts",
						g_currentSelectedObject);
			}
		};

		actionFTPServers = new Action() {
			public void run() {
				prepareAndOpenTableView(FTPServer.class, "com.md.mdcms.views.MdFTPServerView", "actionFTPServers", g_currentSelectedObject);
			}
		};
		actionSVNRepositories = new Action() {
			public void run() {
				prepareAndOpenTableView(MdSVNRepository.class, "com.md.mdcms.views.MdSVNRepositoryView", "actionSVNRepositories",
						g_currentSelectedObject);
			}
		};

		actionPipelineServer = new Action() {
			public void run() {
				prepareAndOpenTableView(MdPipelineServer.class, "com.md.mdcms.views.MdPipelineServerView", "actionPipelineServer",
						g_currentSelectedObject);
			}
		};

		actionGITCredentials = new Action() {
			public void run() {
				prepareAndOpenTableView(MdGITCredential.class, "com.md.mdcms.views.MdGITCredentialView", "actionGITCredentials",
						g_currentSelectedObject);
			}
		};
		actionGITRepositories = new Action() {
			public void run() {
				prepareAndOpenTableView(MdGITRepository.class, "com.md.mdcms.views.MdGITRepositoryView", "actionGITRepositories",
						g_currentSelectedObject);
			}
		};

		actionFileExtension = new Action() {
			public void run() {
				prepareAndOpenTableView(FileExtension.class, "com.md.mdcms.views.MdFileExtensionView", "actionFileExtension",
						g_currentSelectedObject);
			}
		};

		actionAttributeScripts = new Action() {
			public void run() {
				prepareAndOpenTableView(AttributeScript.class, "com.md.mdcms.views.MdAttributeScriptView", "actionAttributeScripts",
						g_currentSelectedObject);
			}
		};

		// Builds a request model on the repository's session that carries the host as field MDASHN
		// and an EDIT request code. It fetches the detail object for that model and opens it in a
		// new tab; the trigger object is set on the request model only after the fetch.
		actionSystemISettings = new Action() {
			public void run() {
				try {
					IModel selectedObject = RepositoryController.findRepository(g_currentSelectedObject);
					IModel model = new SystemISetting();
					model.setSessionId(selectedObject.getSessionId());
					model.getFields().put("MDASHN", new Field("MDASHN", ((Repository) selectedObject).getHost()));
					model.getRequestCodes().add(new Item("EDIT", "edit"));

					IModel detailObject = DetailDataController.getDetailObject(model);
					model.setTriggerObject(selectedObject);
					detailObject.setOpenInNewTab(true);
					FileSourceController.openSpecial(detailObject);
				} catch (Exception e) {
					showErrorForAction(ID, actionSystemISettings, e);
				}
			}
		};

		actionTaskTypes = new Action() {
			public void run() {
				prepareAndOpenTableView(TaskType.class, "com.md.mdcms.views.MdTaskTypesView", "actionTaskTypes", g_currentSelectedObject);
			}
		};

		actionProjectTypes = new Action() {
			public void run() {
				prepareAndOpenTableView(ProjectType.class, "com.md.mdcms.views.MdProjectTypesView", "actionProjectTypes", g_currentSelectedObject);
			}
		};

		actionProjectPhases = new Action() {
			public void run() {
				prepareAndOpenTableView(ProjectPhase.class, "com.md.mdcms.views.MdProjectPhasesView", "actionProjectPhases",
						g_currentSelectedObject);
			}
		};

		actionCustomFields = new Action() {
			public void run() {
				prepareAndOpenTableView(CustomFields.class, "com.md.mdcms.views.MdCustomFieldsView", "actionCustomFields", g_currentSelectedObject);
			}
		};

		// Loads the workflow detail for the repository's session and shows it in a modal dialog.
		actionMdWorkflow = new Action() {
			public void run() {
				try {
					IModel selectedObject = RepositoryController.findRepository(g_currentSelectedObject);
					IModel model = new MdWorkflow();
					model.setSessionId(selectedObject.getSessionId());
					IModel detailObject = DetailDataController.getDetailObject(model);
					model.setTriggerObject(selectedObject);

					MdWorkflowDialog dialog = new MdWorkflowDialog(g_parent.getShell(), detailObject);
					dialog.open();
					dialog.getDialogReturnCode();
				} catch (Exception e) {
					showErrorForAction(ID, actionMdWorkflow, e);
				}
			}
		};

		actionUserGroupTypes = new Action() {
			public void run() {
				prepareAndOpenTableView(UserGroupTypes.class, "com.md.mdcms.views.MdUserGroupTypesView", "actionUserGroupTypes",
						g_currentSelectedObject);
			}
		};

		actionUserGroups = new Action() {
			public void run() {
				prepareAndOpenTableView(UserGroup.class, "com.md.mdcms.views.MdUserGroupsView", "actionUserGroups", g_currentSelectedObject);
			}
		};

		actionAcceptanceGroupTypesPerLevel = new Action() {
			public void run() {
				prepareAndOpenTableView(AcceptanceGroupTypesPerLevel.class, "com.md.mdcms.views.MdAcceptanceGroupTypesPerLevelView",
						"actionAcceptanceGroupTypesPerLevel", g_currentSelectedObject);
			}
		};

		actionProjectTaskStatusCode = new Action() {
			public void run() {
				prepareAndOpenTableView(ProjectTaskStatusCode.class, "com.md.mdcms.views.MdProjectTaskStatusCodeView", "actionProjectTaskStatusCode",
						g_currentSelectedObject);

			}
		};
		actionProjectTaskStatusBoundaries = new Action() {
			public void run() {
				prepareAndOpenTableView(ProjectTaskStatusBoundary.class, "com.md.mdcms.views.MdProjectTaskStatusBoundariesView",
						"actionProjectTaskStatusBoundaries", g_currentSelectedObject);
			}
		};
		actionProjectTaskStatusTriggers = new Action() {
			public void run() {
				prepareAndOpenTableView(ProjectTaskStatusTriggers.class, "com.md.mdcms.views.MdProjectTaskStatusTriggersView",
						"actionProjectTaskStatusTriggers", g_currentSelectedObject);
			}
		};

		// Email bodies load their list against the repository instead of the selected node and
		// open their view under the list's own secondary id; remote server script requests below
		// do the same.
		actionEmailBodies = new Action() {
			@Override
			public void run() {
				BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
					public void run() {
						try {
							IModel parentModel = RepositoryController.findRepository(g_currentSelectedObject);
							IModel listObject = ListDataController.loadBasicList(parentModel, EmailBody.class);
							ViewController.openView("com.md.mdcms.views.MdEmailBodyView", listObject.getSecondaryId(), listObject);
						} catch (Exception e) {
							showErrorForAction(ID, actionEmailBodies, e);
						}
					}
				});
			}
		};

		actionRemoteServerScriptRequests = new Action() {
			@Override
			public void run() {
				BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
					public void run() {
						try {
							IModel parentModel = RepositoryController.findRepository(g_currentSelectedObject);
							IModel listObject = ListDataController.loadBasicList(parentModel, RemoteServerScriptRequest.class);
							ViewController.openView("com.md.mdcms.views.MdRemoteServerScriptRequestView", listObject.getSecondaryId(), listObject);
						} catch (Exception e) {
							showErrorForAction(ID, actionRemoteServerScriptRequests, e);
						}
					}
				});
			}
		};

	}

	private void makeSessionActions() {

		// Opens the preference dialog on the page MdOpenPreferences; errors are reported through a
		// new MdMessage.
		actionPreferences = new Action() {
			public void run() {
				try {
					PreferenceDialog pref = PreferencesUtil.createPreferenceDialogOn(Display.getDefault().getActiveShell(),
							"MdOpenPreferences", null, null);
					if (pref != null)
						pref.open();
				} catch (Exception e) {
					new MdMessage(g_sessionId, 30, "Open MDOpen preferences", e, true);
				}
			}
		};

		actionMessageView = new Action() {
			public void run() {
				try {
					ViewController.getPage().showView("com.md.mdcms.views.MdMessageView");
				} catch (Exception e) {
					new MdMessage(g_sessionId, 30, "Open MdMessageView View", e, true);
				}
			}
		};

		actionErrorLog = new Action() {
			public void run() {
				try {
					ViewController.getPage().showView(ERROR_LOG_VIEW_ID);
				} catch (Exception e) {
					new MdMessage(g_sessionId, 30, "Open Error Log View", e, true);
				}
			}
		};

		actionCloseEditors = new Action() {
			public void run() {
				try {
					// Closes the editors of the current node's session, or of the first repository
					// when no node is current.
					if (g_currentSelectedObject == null) {
						g_currentSelectedObject = (ITreeObject) g_invisibleRoot.getChildren()[0];
					}
					EditorController.closeAllEditorsFor(g_currentSelectedObject.getSessionId(), true);
				} catch (Exception e) {
					new MdMessage(g_sessionId, 30, "Close all editors", e, true);
				}
			}
		};

		// Resolves the repository of the selected node, then closes its editors, views and
		// session. Only if the session is really gone is the node reset: its children are replaced
		// by one pending placeholder, the subtree is collapsed, the stored repository is updated
		// through fixRepository, and for the default repository the toolbar icons are removed.
		actionDisconnect = new Action() {
			public void run() {
				// The selected node may be any node below a repository; findRepository climbs up
				// to that repository.
				g_currentSelectedObject = (Repository) RepositoryController.findRepository((ITreeObject) getSelectedObjectInView());
				EditorController.closeAllEditorsFor(g_currentSelectedObject.getSessionId(), false);
				ViewController.closeAllViewsFor(g_currentSelectedObject.getSessionId());
				ConnectionController.closeSession(g_currentSelectedObject.getSessionId(), true, true);
				// If the session survived closeSession, the tree is left untouched;
				// g_currentSelectedObject is cleared either way.
				if (!g_currentSelectedObject.hasValidSessionId()) {
					g_currentSelectedObject.clearChildren();
					g_currentSelectedObject.add(new PendingObject());
					g_repositoryViewer.collapseToLevel(g_currentSelectedObject, TreeViewer.ALL_LEVELS);
					RepositoryController.fixRepository((Repository) g_currentSelectedObject, false, "true", false);
					if (((Repository) g_currentSelectedObject).isDefaultRepository()) {
						g_iconActions = null;
						contributeToActionBars();
					}
					g_repositoryViewer.refresh();
				}
				g_currentSelectedObject = null;
			}
		};

		actionDisconnect.setText("Disconnect from repository");
		actionDisconnect.setToolTipText("Disconnect from repository");
		actionDisconnect.setImageDescriptor(MdPlugin.getImageDescriptor("icons/disconnect_co.gif"));

		// Makes sure a placeholder child exists, then connects. On a valid session it clears
		// stay-disconnected and reloads this repository through createInput, which sends a
		// non-null repository to createInput_1_2.
		actionConnect = new Action() {
			public void run() {
				Repository repository = (Repository) getSelectedObjectInView();
				MdLog.logDebug(LOG, "actionConnect to repository: " + repository);
				if (!repository.hasChildren()) {
					MdLog.logDebug(LOG, "getInitialInput -> addPending object to repository");
					repository.add(new PendingObject());
				}
				repository.showChildren();
				ConnectionController.establishConnection(repository, false, true, false, true);
				if (repository.hasValidSessionId()) {
					MdLog.logDebug(LOG, "repository hasValidSessionId: " + repository);
					repository.setStayDisconnected("false");
					createInput(repository);
				}
			}
		};
		actionConnect.setText("Connect to repository");
		actionConnect.setToolTipText("Connecto to repository");
		actionConnect.setImageDescriptor(MdPlugin.getImageDescriptor("icons/connect.gif"));

		// Closes the session's editors and views before asking the connection controller to
		// re-establish that session id.
		actionResetConnection = new Action() {
			public void run() {
				Repository repository = (Repository) getSelectedObjectInView();
				EditorController.closeAllEditorsFor(repository.getSessionId(), false);
				ViewController.closeAllViewsFor(repository.getSessionId());
				ConnectionController.reEstablishConnection(repository.getSessionId());
			}
		};
		actionResetConnection.setText("Reset Connection to repository");
		actionResetConnection.setToolTipText("Reset Connection to repository");
		actionResetConnection.setImageDescriptor(MdPlugin.getImageDescriptor("icons/discover.gif"));

		actionSetPassword = new Action() {
			public void run() {
				SetAllPasswordsDialog dialog = new SetAllPasswordsDialog(g_parent.getShell(), g_invisibleRoot,
						(Repository) getSelectedObjectInView(), 2);
				dialog.open();
			}
		};
		actionSetPassword.setText("Set repository user/password");
		actionSetPassword.setToolTipText("Set repository user/password");
		actionSetPassword.setImageDescriptor(MdPlugin.getImageDescriptor("icons/client.gif"));

		actionChangePassword = new Action() {
			public void run() {
				ChangePasswordDialog pwd = new ChangePasswordDialog(g_parent.getShell(),
						(Repository) RepositoryController.findRepository(g_currentSelectedObject));
				pwd.open();
			}
		};
		actionChangePassword.setText("Change repository user/password");
		actionChangePassword.setToolTipText("Change repository user/password");
		actionChangePassword.setImageDescriptor(MdPlugin.getImageDescriptor("icons/client.gif"));

		// Resolves the repository, connecting it if needed. It looks up the connection
		// controller's repository for that session and opens the locked objects view for it under
		// the node's secondary id.
		actionLockedObjects = new Action() {
			@Override
			public void run() {
				BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
					public void run() {
						try {
							IModel currentSelection = handleCurrentRepositorySelection(true);
							Repository repository = ConnectionController.getRepositoriesWithSession()
									.get(currentSelection.getSessionId());
							ViewController.openView("com.md.mdcms.views.MdLockedObjectsView", currentSelection.getSecondaryId(), repository);
						} catch (Exception e) {
							showErrorForAction(ID, actionLockedObjects, e);
						}
					}
				});
			}
		};
		actionLockedObjects.setText("Show locked objects");
		actionLockedObjects.setToolTipText("Show locked objects");
		actionLockedObjects.setImageDescriptor(MdPlugin.getImageDescriptor("icons/lock.gif"));

		// Editors and views are closed for every repository, connected or not. Only connected
		// repositories are collapsed, logged off, reset to a pending placeholder and updated
		// through fixRepository. g_iconActions is cleared as soon as one connected repository is
		// handled, so the toolbar ends up empty.
		actionDisconnectAll = new Action() {
			public void run() {
				ITreeObject[] repos = g_invisibleRoot.getChildren();
				for (ITreeObject to : repos) {
					EditorController.closeAllEditorsFor(to.getSessionId(), false);
					ViewController.closeAllViewsFor(to.getSessionId());

					if (to.hasValidSessionId()) {
						g_repositoryViewer.collapseToLevel(to, TreeViewer.ALL_LEVELS);
						g_repositoryViewer.refresh();
						ConnectionController.closeSession(to.getSessionId(), true, true);
						to.clearChildren();
						to.add(new PendingObject());
						RepositoryController.fixRepository((Repository) to, false, "true", false);
						g_iconActions = null;
						contributeToActionBars();
					}
				}
				g_repositoryViewer.refresh();
			}
		};
		actionDisconnectAll.setText("Disconnect from all repositories");
		actionDisconnectAll.setToolTipText("Disconnect from all repositories");
		actionDisconnectAll.setImageDescriptor(MdPlugin.getImageDescriptor("icons/disconnect_co.gif"));

		actionSessionSpoolfiles = new Action() {
			public void run() {
				try {
					ITreeObject selectedObject = (Repository) RepositoryController.findRepository(g_currentSelectedObject);
					prepareAndOpenTableView(SessionSpoolfile.class, "com.md.mdcms.views.MdSessionSpoolfileView", "actionSessionSpoolfiles",
							selectedObject);
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionSessionSpoolfiles, e);
				}
			}
		};

		// Empties the req, res and async folders under the XML folder of the current repository,
		// or of the default repository when no node is current. With preference
		// userNicknameInXmlFilePath on, the nickname with spaces turned to underscores is added as
		// a subfolder. Example: nickname "My Repo" gives XML_FOLDER_PATH + "/My_Repo" + separator
		// + "req". Missing folders are skipped, and cleanDirectory keeps the folders themselves.
		actionDeleteXmlFiles = new Action() {
			public void run() {
				try {
					Repository repository = ConnectionController.getDefaultRepository();
					if (g_currentSelectedObject != null) {
						repository = (Repository) RepositoryController.findRepository(g_currentSelectedObject);
					}
					String nickname = null;
					String nicknameAddOn = "";
					if (repository != null && PreferenceHelper.isPreferenceOn("userNicknameInXmlFilePath")) {
						nickname = repository.getNickname().replace(" ", "_");
						if (nickname != null && !nickname.equals("")) {
							nicknameAddOn = "/" + nickname;
						}
					}
					File reqPath = new File(MdPlugin.XML_FOLDER_PATH + nicknameAddOn + File.separator + "req");
					if (reqPath.exists()) {
						FileUtils.cleanDirectory(reqPath);
					}
					File resPath = new File(MdPlugin.XML_FOLDER_PATH + nicknameAddOn + File.separator + "res");
					if (resPath.exists()) {
						FileUtils.cleanDirectory(resPath);
					}
					File asyncPath = new File(MdPlugin.XML_FOLDER_PATH + nicknameAddOn + File.separator + "async");
					if (asyncPath.exists()) {
						FileUtils.cleanDirectory(asyncPath);
					}
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionDeleteXmlFiles, e);
				}
			}
		};

		actionDeleteXmlFiles.setText("Delete xml and async files");
		actionDeleteXmlFiles.setToolTipText("Delete xml and async files");
		actionDeleteXmlFiles.setImageDescriptor(MdPlugin.getImageDescriptor("icons/delete.gif"));

		// Empties the capture folder; if the folder is missing, cleanDirectory throws and the
		// failure is shown as an action error.
		actionDeleteScreenshots = new Action() {
			public void run() {
				try {
					File reqPath = new File(MdPlugin.MDCMS_FOLDER_PATH_CAPTURE);
					FileUtils.cleanDirectory(reqPath);
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionDeleteScreenshots, e);
				}
			}
		};

		actionDeleteScreenshots.setText("Delete screenshots");
		actionDeleteScreenshots.setToolTipText("Delete screenshots");
		actionDeleteScreenshots.setImageDescriptor(MdPlugin.getImageDescriptor("icons/delete.gif"));

		actionViewedReportOutput = new Action() {
			public void run() {
				try {
					ITreeObject selectedObject = (Repository) RepositoryController.findRepository(g_currentSelectedObject);
					prepareAndOpenTableView(ViewedReportOutput.class, "com.md.mdcms.views.MdViewedReportOutputView", "actionViewedReportOutput",
							selectedObject);
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionViewedReportOutput, e);
				}
			}
		};

		actionExportRepositories = new Action() {
			public void run() {
				try {
					RepositoryController.exportRepositoryFile();
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionExportRepositories, e);
				}
			}
		};

		actionExportRepositories.setText("Export repositories to file");
		actionExportRepositories.setToolTipText("Export repositories to file");
		actionExportRepositories.setImageDescriptor(MdPlugin.getImageDescriptor("icons/export.gif"));

		actionImportRepositories = new Action() {
			public void run() {
				try {
					RepositoryController.importRepositoryFile(null);
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionImportRepositories, e);
				}
			}
		};

		actionImportRepositories.setText("Import repositories from file");
		actionImportRepositories.setToolTipText("Import repositories from file");
		actionImportRepositories.setImageDescriptor(MdPlugin.getImageDescriptor("icons/import.gif"));

	}

	private void makeFilterActions() {

		// Deletes the saved filter named by the node's label for its list view and session, then
		// rebuilds the filter nodes and the open filter combos through refreshFilters.
		actionRemoveFilterObject = new Action() {
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					FilterObject filterObject = (FilterObject) selectedObject;
					FilterHandler.deleteFilterSearchValuesMain(filterObject.getLabel(), filterObject.getListViewId(), selectedObject.getSessionId());
					// a blank filter name makes sure the filter combos get updated
					refreshFilters(filterObject.getListViewId(), "    ", selectedObject.getSessionId());
				} catch (Exception e) {
					showErrorForAction(ID, actionMdWorkflow, e);
				}
			}
		};

		actionRemoveFilterObject.setText("Remove filter from list");
		actionRemoveFilterObject.setToolTipText("Remove filter from list");
		actionRemoveFilterObject.setImageDescriptor(MdPlugin.getImageDescriptor("icons/remove.gif"));

	}

	/**
	 * The global new, copy and delete actions act only when a repository is selected and then
	 * delegate to the add, copy and delete actions; for other selections they do nothing.
	 */
	private void makeGlobalActions() {
		actionNewGlobal = new Action() {
			@Override
			public void run() {
				IModel currentSelection = getSelectedObjectInView();
				if (currentSelection instanceof Repository) {
					actionAdd.run();
				}
			}
		};

		actionCopyGlobal = new Action() {
			@Override
			public void run() {
				IModel currentSelection = getSelectedObjectInView();
				if (currentSelection instanceof Repository) {
					actionCopy.run();
				}
			}
		};

		actionDeleteGlobal = new Action() {
			@Override
			public void run() {
				IModel currentSelection = getSelectedObjectInView();
				if (currentSelection instanceof Repository) {
					actionDelete.run();
				}
			}
		};
	}

	/**
	 * Skipped entirely when MdStore.XA_FROM_POPUP is set. Otherwise closeAllISeriesSessions runs
	 * before the base dispose, and a failure in the base dispose is only logged as a warning.
	 */
	public void dispose() {
		MdLog.logDebug(LOG, "dispose " + ID + ": ");
		if (!MdStore.XA_FROM_POPUP) {
			ConnectionController.closeAllISeriesSessions(false);
			try {
				super.dispose();
			} catch (Exception e) {
				MdLog.logWarning(LOG, "dispose", e);
			}
		}
	}

	public void setFocus() {
		try {
			g_repositoryViewer.getControl().setFocus();
		} catch (Exception e) {
			// never mind if error happens
		}
	}

	public MdRepositoryTreeViewer getTreeViewer() {
		return g_repositoryViewer;
	}

	/**
	 * Merges an added or edited repository into the tree and returns its index for scrolling. A
	 * matching entry takes over the new edit fields; without a match, the repository is appended.
	 * If the new repository is the default, every other entry loses the default flag. If it became
	 * the default at a position above 0 and no sort was active, it is moved to the front and 0 is
	 * returned. Example: [A(default), B, C] plus a new default D: A, B and C are made non-default,
	 * D is appended at index 3, moved first, and 0 is returned.
	 */
	public int refreshRepository(Repository newRepository) {
		boolean defaultRepositoryChanged = false;
		boolean newIsDefaultRepository = newRepository.isDefaultRepository();
		boolean addedRepository = true;
		int indexOfAddedRepository = 0;
		int counter = 0;
		int indexOfDefaulRepository = 0;
		for (ITreeObject treeObject : g_invisibleRoot.getChildren()) {
			Repository repository = (Repository) treeObject;
			// equals decides whether this is an edit of an existing entry or an addition.
			if (repository.equals(newRepository)) {
				addedRepository = false;
				if (newRepository.isDefaultRepository() != repository.isDefaultRepository()) {
					defaultRepositoryChanged = true;
					indexOfDefaulRepository = counter;
				}
				repository.updateEditFields(newRepository);
				indexOfAddedRepository = counter;
			}
			else {
				if (newIsDefaultRepository) {
					repository.setDefaultRepository(false);
				}
				else if (repository.isDefaultRepository()) {
					indexOfDefaulRepository = counter;
				}
			}
			counter++;
		}
		if (addedRepository) {
			g_invisibleRoot.add(newRepository);
			indexOfAddedRepository = counter;
			if (newIsDefaultRepository) {
				defaultRepositoryChanged = true;
				indexOfDefaulRepository = counter;
			}
		}

		ConnectionController.putToRepositoryJustEdited(null);
		// Example of an edit: for [A(default), B, C] with B saved as default,
		// indexOfDefaulRepository is 1, A's flag is cleared, B moves to the front and 0 is
		// returned.
		if (indexOfDefaulRepository > 0 && newIsDefaultRepository && defaultRepositoryChanged && !RepositoryController.hadActiveSort()) {
			reorganizeRepositories(indexOfDefaulRepository);
			indexOfAddedRepository = 0;
		}

		g_repositoryViewer.refresh(true);

		return indexOfAddedRepository;
	}

	/**
	 * Moves the child at the given index to the front and adds all children back in that order.
	 * The list copy is taken before the root is cleared.
	 */
	private void reorganizeRepositories(int indexOfDefaulRepository) {
		ITreeObject[] children = g_invisibleRoot.getChildren();
		List<ITreeObject> childrenList = new LinkedList<ITreeObject>(Arrays.asList(children));
		// Example: children [A, B, C] with index 2 become [C, A, B].
		ITreeObject defaultChild = childrenList.remove(indexOfDefaulRepository);
		childrenList.add(0, defaultChild);
		g_invisibleRoot.clearChildren();
		for (ITreeObject iTreeObject : childrenList) {
			g_invisibleRoot.add(iTreeObject);
		}
	}
	
	/**
	 * Rebuilds the tree without the busy cursor and the syncExec that createInput adds, so the
	 * caller must already be on the display thread, because the rebuild touches the viewer. The
	 * mouse flags and the current node are reset first, so no earlier click state carries over.
	 */
	public void refreshAsync() {
		MdLog.logInfo("RepositoryView refreshAsync......");
		g_mouseLeftDown = false;
		g_mouseRightDown = false;
		g_currentSelectedObject = null;
		createInput_2_2(false);
		g_repositoryViewer.refresh(true);
		MdLog.logDebug(LOG, "RepositoryView refreshedAsync!");
	}

	/**
	 * Same reset as refreshAsync, then createInput(null), which wraps the rebuild in a busy cursor
	 * and a syncExec.
	 */
	public void refresh() {
		MdLog.logInfo("RepositoryView refresh......");
		g_mouseLeftDown = false;
		g_mouseRightDown = false;
		g_currentSelectedObject = null;
		createInput(null);
		g_repositoryViewer.refresh(true);
		MdLog.logDebug(LOG, "RepositoryView refreshed!");
	}

	private void makeActionsForTesting() {
		// Logs the id, content description, part name, secondary id, title, tooltip, fast-view
		// state and dirty state of every open view; a content description that throws is skipped.
		actionShowAllViews = new Action() {
			public void run() {

				List<IViewReference> viewReferences = ViewController.getViewReferences();
				StringBuffer sb = new StringBuffer();
				sb.append(">>>=== Open ViewReferences ===<<<");

				for (IViewReference iViewReference : viewReferences) {
					sb.append("View id               : " + iViewReference.getId());
					sb.append("\n");

					try {
						sb.append("View contentDescriptor: " + iViewReference.getContentDescription());
						sb.append("\n");
					} catch (Exception e) {
					}

					sb.append("View partName         : " + iViewReference.getPartName());
					sb.append("\n");

					sb.append("View secondaryId      : " + iViewReference.getSecondaryId());
					sb.append("\n");

					sb.append("View title            : " + iViewReference.getTitle());
					sb.append("\n");

					sb.append("View titleToolTip     : " + iViewReference.getTitleToolTip());
					sb.append("\n");

					sb.append("View fastView         : " + iViewReference.isFastView());
					sb.append("\n");

					sb.append("View dirty            : " + iViewReference.isDirty());
					sb.append("\n");

					sb.append("\n");
				}
				sb.append(">>>=== Open ViewReferences ===<<<");

				MdLog.logDebug(LOG, sb.toString());
			}
		};
		actionShowAllViews.setText("Show all views");
		actionShowAllViews.setToolTipText("Show all views");
		actionShowAllViews.setImageDescriptor(MdPlugin.getImageDescriptor("icons/edit.gif"));

		// On the display thread, scans the extensions of org.eclipse.ui.views contributed by
		// bundles whose name starts with com.md.mdcms, and prints the category attribute of their
		// configuration elements to standard output.
		actionShowExtensions = new Action() {
			public void run() {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						MdLog.logDebug(LOG, "extensions");
						MdLog.logDebug(LOG, "VIEW NAMES");
						IExtensionRegistry registry = Platform.getExtensionRegistry();

						IExtensionPoint point = registry.getExtensionPoint("org.eclipse.ui.views");

						if (point != null) {
							IExtension[] extensions = point.getExtensions();

							StringBuffer sb = new StringBuffer();

							for (IExtension e : extensions) {
								for (IExtension extension : extensions) {
									if (extension.getContributor().getName().startsWith("com.md.mdcms")) {
										if (extension instanceof ExtensionHandle) {
											ExtensionHandle handle = (ExtensionHandle) extension;
										}
										IConfigurationElement[] configurationElements = extension.getConfigurationElements();
										for (IConfigurationElement configurationElement : configurationElements) {
											if (configurationElement instanceof ConfigurationElementHandle) {
												ConfigurationElementHandle ceh = (ConfigurationElementHandle) configurationElement;
												String[] attributeNames = ceh.getAttributeNames();
												for (String attributeName : attributeNames) {
													if (attributeName.equalsIgnoreCase("category")
															&& ceh.getAttributeAsIs(attributeName) != null) {
														System.out.println(ceh.getAttributeAsIs(attributeName));
													}
												}
											}
										}
									}
									sb.append("\n");
									MdLog.logDebug(LOG, sb.toString());

								}
							}
						}
						MdLog.logDebug(LOG, "VIEW NAMES");
						MdLog.logDebug(LOG, "extensions");
					}
				});
			}
		};
		actionShowExtensions.setText("Show extensions");
		actionShowExtensions.setToolTipText("Show extensions");
		actionShowExtensions.setImageDescriptor(MdPlugin.getImageDescriptor("icons/extension.gif"));

		// Works only with preference doFunctionDynamicLoad on: it clears the in-memory function
		// details and empties the load folder under the permanent folder path. Errors are logged.
		actionCleanFunctions = new Action() {
			public void run() {
				try {
					if(PreferenceHelper.isPreferenceOn("doFunctionDynamicLoad")) {
						MdStore.clearFunctionDetailMap();
						File file = new File(MdPlugin.MDCMS_FOLDER_PATH_PERM + File.separator + "load");
						FileUtils.cleanDirectory(file);
					}
				} catch (Exception e) {
					MdLog.logError(LOG, e);
				}
			}
		};
		actionCleanFunctions.setText("Clean all functions");
		actionCleanFunctions.setToolTipText("Clean all functions");
		actionCleanFunctions.setImageDescriptor(MdPlugin.getImageDescriptor("icons/clean.gif"));

		// Opens a compare editor on the sample input with both sides editable.
		actionCompareTest = new Action() {
			public void run() {
				CompareConfiguration cc = new CompareConfiguration();
				cc.setLeftEditable(true);
				cc.setRightEditable(true);
				CompareInputExample compareInputExample = new CompareInputExample(cc);
				CompareUI.openCompareEditor(compareInputExample);
			}
		};
		actionCompareTest.setText("Compare Test");
		actionCompareTest.setToolTipText("Compare Test");
		actionCompareTest.setImageDescriptor(MdPlugin.getImageDescriptor("icons/compare.gif"));

		actionOwnerDrawViewExample = new Action() {
			public void run() {
				try {
					getSite().getPage().showView("com.md.mdcms.views.ownerdrawview");
				} catch (PartInitException e) {
					showErrorForAction(ID + ".actionOwnerDrawViewExample", "run", e);
				}
			}
		};
		actionOwnerDrawViewExample.setText("Owner draw view");
		actionOwnerDrawViewExample.setToolTipText("Owner draw view");
		actionOwnerDrawViewExample.setImageDescriptor(MdPlugin.getImageDescriptor("icons/person.gif"));

		// The job reports 100 units: 30 steps of one unit, then a sub-monitor worth 40 units split
		// into 20 steps, then 30 more steps. Each step sleeps 500 ms, so the 80 steps take about
		// 40 seconds.
		actionProgressMonitorExample = new Action() {
			public void run() {
				try {
					Job exJob = new Job("Progress Monitor example") {
						protected IStatus run(IProgressMonitor monitor) {
							try {
								monitor.beginTask("Main Task", 100);
								doSomeWork(monitor, 30);

								SubMonitor subMonitor = SubMonitor.convert(monitor, 40);
								try {
									subMonitor.beginTask("Sub Task", 20);
									doSomeWork(subMonitor, 20);
								} finally {
									subMonitor.done();
								}

								doSomeWork(monitor, 30);
							} finally {
								monitor.done(); // Always call done()
							}
							return Status.OK_STATUS;
						}

						private void doSomeWork(IProgressMonitor monitor, int counter) {
							for (int j = 0; j < counter; j++) {
								monitor.setTaskName("j: " + j);
								monitor.worked(1);
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					};
					exJob.setUser(true);
					exJob.schedule();
				} catch (Exception e) {
					showErrorForAction(ID + ".actionProgressMonitorExample", "run", e);
				}
			}
		};
		actionProgressMonitorExample.setText("Progress monitor example");
		actionProgressMonitorExample.setToolTipText("Progress monitor example");
		actionProgressMonitorExample.setImageDescriptor(MdPlugin.getImageDescriptor("icons/statement.gif"));

		actionTestError = new Action() {
			public void run() {
				try {
					throwIt();
				} catch (Exception e) {
					new MdMessage(g_sessionId, 30, "Test error message", e, true);
				}
			}
		};
		actionTestError.setText("Show error");
		actionTestError.setToolTipText("Show error");
		actionTestError.setImageDescriptor(MdPlugin.getImageDescriptor("icons/error_tsk.gif"));

		// The start and stop actions toggle each other's enabled state, and start begins disabled.
		actionStartMessageListener = new Action() {
			public void run() {
				MdPlugin.startMessageControllerThread();
				actionStartMessageListener.setEnabled(false);
				actionStopMessageListener.setEnabled(true);
			}
		};
		actionStartMessageListener.setText("Start message listener");
		actionStartMessageListener.setToolTipText("Start message listener");
		actionStartMessageListener.setImageDescriptor(MdPlugin.getImageDescriptor("icons/run.gif"));
		actionStartMessageListener.setEnabled(false);

		actionStopMessageListener = new Action() {
			public void run() {
				MdPlugin.stopMessageControllerThread();
				actionStopMessageListener.setEnabled(false);
				actionStartMessageListener.setEnabled(true);
			}
		};
		actionStopMessageListener.setText("Stop message listener");
		actionStopMessageListener.setToolTipText("Stop message listener");
		actionStopMessageListener.setImageDescriptor(MdPlugin.getImageDescriptor("icons/stop.gif"));

		actionSVNTests = new Action() {
			public void run() {
				SVNHelperRen1 svnHelper = new SVNHelperRen1();
				svnHelper.getAllEntries(3183L, 3239L);
			}
		};
		actionSVNTests.setText("SVN Test");
		actionSVNTests.setToolTipText("SVN Test");
		actionSVNTests.setImageDescriptor(MdPlugin.getImageDescriptor("icons/svn.gif"));

		// Logs the ids of all editor references on the page.
		actionAS400ErrorListViewExample = new Action() {
			public void run() {
				for (IEditorReference er : getSite().getPage().getEditorReferences()) {
					MdLog.logDebug(LOG, "Id: " + er.getId());
				}
			}
		};
		actionAS400ErrorListViewExample.setText("AS400 errorList example");
		actionAS400ErrorListViewExample.setToolTipText("AS400 errorList example");
		actionAS400ErrorListViewExample.setImageDescriptor(MdPlugin.getImageDescriptor("icons/error_tsk.gif"));

		actionAttachmentDialog = new Action() {
			public void run() {
				try {
					AttachmentDialog attDia = new AttachmentDialog(Display.getDefault().getActiveShell(), "Attachment Test Dialog",
							g_invisibleRoot.getChildren()[0]);
					attDia.open();
				} catch (Exception e) {
					MdLog.logError(e);
				}

			}
		};
		actionAttachmentDialog.setText("Attachment dialog example");
		actionAttachmentDialog.setToolTipText("Attachment dialog example");
		actionAttachmentDialog.setImageDescriptor(MdPlugin.getImageDescriptor("icons/attach.gif"));

		actionFileExplorer = new Action() {
			public void run() {
				try {
					getSite().getPage().showView("com.md.mdcms.views.FileExplorerView");
				} catch (PartInitException e) {
					MdLog.logError(e);
				}
			}

		};
		actionFileExplorer.setText("File explorer view example");
		actionFileExplorer.setToolTipText("File explorer view example");
		actionFileExplorer.setImageDescriptor(MdPlugin.getImageDescriptor("icons/file_tree.gif"));

		actionZestViewerTest = new Action() {
			public void run() {
				try {
					getSite().getPage().showView("org.eclipse.wb.swt.ex1.View");
				} catch (PartInitException e) {
					MdLog.logError(e);
				}
			}
		};
		actionZestViewerTest.setText("Zest view example");
		actionZestViewerTest.setToolTipText("Zest view view example");
		actionZestViewerTest.setImageDescriptor(MdPlugin.getImageDescriptor("icons/graphic.gif"));

		actionDraw2Test = new Action() {
			public void run() {
				try {
					getSite().getPage().showView("org.eclipse.wb.swt.ex1.ViewDraw2d");
				} catch (PartInitException e) {
					MdLog.logError(e);
				}
			}
		};
		actionDraw2Test.setText("Draw2d example");
		actionDraw2Test.setToolTipText("Draw2d example");
		actionDraw2Test.setImageDescriptor(MdPlugin.getImageDescriptor("icons/draw2d.gif"));

		actionDraw2Test2 = new Action() {
			public void run() {
				try {
					getSite().getPage().showView("org.eclipse.wb.swt.ex1.ViewDraw2d2");
				} catch (PartInitException e) {
					MdLog.logError(e);
				}
			}
		};
		actionDraw2Test2.setText("Draw2d2 example");
		actionDraw2Test2.setToolTipText("Draw2d2 example");
		actionDraw2Test2.setImageDescriptor(MdPlugin.getImageDescriptor("icons/draw2d.gif"));

		actionFlowchartView = new Action() {
			public void run() {
				try {
					getSite().getPage().showView("org.eclipse.wb.swt.ex1.FlowchartView");
				} catch (PartInitException e) {
					MdLog.logError(e);
				}
			}
		};
		actionFlowchartView.setText("Flowchart view example");
		actionFlowchartView.setToolTipText("Flowchart view example");
		actionFlowchartView.setImageDescriptor(MdPlugin.getImageDescriptor("icons/draw2d.gif"));

		actionDraw2TestImage = new Action() {
			public void run() {
				try {
					getSite().getPage().showView("org.eclipse.wb.swt.ex1.ViewDraw2dImage");
				} catch (PartInitException e) {
					MdLog.logError(e);
				}
			}
		};
		actionDraw2TestImage.setText("Draw2dImage example");
		actionDraw2TestImage.setToolTipText("Draw2dImage example");
		actionDraw2TestImage.setImageDescriptor(MdPlugin.getImageDescriptor("icons/draw2d.gif"));

	}

	/**
	 * Created lazily. Both maps are changed from the display thread when jobs are scheduled and
	 * from the jobs' worker threads when they end.
	 */
	public Map<String, Job> getRepositoryOpenJobs() {
		if (g_repositoryOpenJobs == null) {
			g_repositoryOpenJobs = new HashMap<String, Job>();
		}
		return g_repositoryOpenJobs;
	}

	/**
	 * Created lazily; it is the companion of getRepositoryOpenJobs with the same keys.
	 */
	public Map<String, Repository> getJobRepositories() {
		if (g_jobRepositories == null) {
			g_jobRepositories = new HashMap<String, Repository>();
		}
		return g_jobRepositories;
	}

	/**
	 * Finds the option items whose id equals the request code mapped to listViewId. It checks each
	 * repository's direct option items and, for *FOLDER items with children, the items one level
	 * inside. Each match has its filter children rebuilt and the filter combos of its open list
	 * views updated with filterName, and the viewer is refreshed once at the end. A list view
	 * without a mapping gives a null optionId, which matches no item.
	 */
	public void refreshFilters(String listViewId, String filterName, Integer sessionId) {
		String optionId = MdStore.viewIdToRequestCodeMap.get(listViewId);
		ITreeObject invisibleRoot = getInvisibleRoot();
		if (invisibleRoot != null && invisibleRoot.hasChildren()) {
			for (ITreeObject invisibleRootChildTo : invisibleRoot.getChildren()) {
				if (invisibleRootChildTo instanceof Repository) {
					if (invisibleRootChildTo.hasChildren()) {
						for (ITreeObject repositoryChildTo : invisibleRootChildTo.getChildren()) {
							if (repositoryChildTo instanceof OptionListItem) {
								OptionListItem optionListItem = (OptionListItem) repositoryChildTo;
								if (optionListItem.getFunction() != null && optionListItem.getFunction().equals("*FOLDER")
										&& optionListItem.hasChildren()) {
									for (ITreeObject optionListItemChildTo : optionListItem.getChildren()) {
										if (optionListItemChildTo instanceof OptionListItem) {
											OptionListItem optionListItem2 = (OptionListItem) optionListItemChildTo;
											// Items are matched by id only, so the same option is
											// updated in every repository that has it.
											if (optionListItem2.getId() != null && optionListItem2.getId().equals(optionId)) {
												updateFilterChildren((OptionListItem) optionListItemChildTo);
												updateFilterCombo(listViewId, optionListItemChildTo.getSessionId(), filterName);
											}
										}
									}
								}
								else {
									// Any item that is not a folder with children is compared
									// directly, including an empty *FOLDER item.
									if (optionListItem.getId() != null && optionListItem.getId().equals(optionId)) {
										updateFilterChildren(optionListItem);
										updateFilterCombo(listViewId, optionListItem.getSessionId(), filterName);
									}
								}
							}
						}
					}
				}
			}
			g_repositoryViewer.refresh();
		}
	}

	/**
	 * Replaces the item's filter children with those that FilterHandler.addFilterChildren supplies
	 * for it.
	 */
	private void updateFilterChildren(OptionListItem optionListItem) {
		optionListItem.clearChildren();
		FilterHandler.addFilterChildren(optionListItem);
	}

	/**
	 * Updates the filter combo of every open view that matches listViewId and the session. A view
	 * is skipped while its filter field listener is suspended, or when filterName is given and
	 * already shown in the combo. Otherwise the combo's items are reloaded from the saved filter
	 * names, the layout is refreshed and the previously shown text is selected again.
	 */
	public static void updateFilterCombo(String listViewId, Integer sessionId, String filterName) {
		MdLog.logDebug(LOG, "updateFilterCombo: " + listViewId + " / filterName: " + filterName);
		try {
			List<IViewReference> viewReferenceList = ViewController.findViewReference(listViewId, sessionId + "", null);
			if (viewReferenceList != null) {
				for (IViewReference viewReference : viewReferenceList) {
					// getView(false) does not create a view that was never instantiated; it
					// returns null, so such views are skipped.
					IMdView mdView = (IMdView) viewReference.getView(false);
					if (mdView != null) {
						Combo filterCombo = mdView.getFilterCombo();
						if (filterCombo != null) {
							boolean updateCombo = true;
							if (filterName != null) {
								if (mdView.isSuspendFilterFieldListener()) {
									updateCombo = false;
								}
								// When filterName equals the combo's text, the view already shows
								// it and no reload is done.
								if (filterCombo.getText().equals(filterName)) {
									updateCombo = false;
								}
							}
							else {
								if (mdView.isSuspendFilterFieldListener()) {
									updateCombo = false;
								}
							}
							if (updateCombo) {
								// The Modify listeners are removed first, so setItems and select
								// do not trigger the view's filter handling; they are added back
								// afterwards.
								Listener[] listeners = MdUtil.removeListeners(filterCombo, SWT.Modify);
								String filterName2 = filterCombo.getText();
								Composite filterButtonComposite = mdView.getFilterButtonComposite();
								filterCombo.setItems(FilterHandler.getFilterSearchNames(listViewId, sessionId));
								filterButtonComposite.layout(new Control[] { filterCombo });
								// The selection is restored from the combo's own earlier text, not
								// from filterName; filterName only decides whether the update
								// runs.
								filterCombo.select(FilterHandler.getSelectionIndex(filterCombo.getItems(), filterName2));
								MdUtil.addListeners(filterCombo, SWT.Modify, listeners);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// One try block covers the whole loop, so an error is logged and any views not yet
			// reached are left unchanged.
			MdLog.logError(LOG, e);
		}
	}
}
