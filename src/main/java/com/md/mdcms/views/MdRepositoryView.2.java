/*
 * Builds and drives the repository tree view: a JFace tree whose hidden root holds one Repository
 * per stored location, each starting with a PendingObject placeholder until its option lists are
 * loaded. Connecting happens either synchronously under a busy cursor (createInput) or in
 * background Jobs that are staggered and tracked in two maps keyed by the repository's unique id
 * (createInput_2_2, createOpenJob). Selection, mouse clicks and the context menu decide which
 * action runs and for which repository, handing it over through g_currentSelectedObject. The
 * option lists fetched from the server fill g_actionlist and g_iconActions, which the pull-down
 * menu, toolbar and context menu are rebuilt from. Filter entries under option items and the
 * filter combos of open list views are refreshed together through refreshFilters.
 */
package com.md.mdcms.views;

import com.md.mdcms.FilterHandler;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.controller.RepositoryController;
import com.md.mdcms.controller.ViewController;
import com.md.mdcms.dialogs.ImportLocalObjectDialog;
import com.md.mdcms.ibm.IBMHelper;
import com.md.mdcms.model.Application;
import com.md.mdcms.model.FilterObject;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Level;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.ObjectAttribute;
import com.md.mdcms.model.ObjectType;
import com.md.mdcms.model.OptionListItem;
import com.md.mdcms.model.PendingObject;
import com.md.mdcms.model.Repository;
import com.md.mdcms.model.TreeObject;
import com.md.mdcms.preferences.PreferenceHelper;
import com.md.mdcms.views.model.MdRepositoryTreeViewer;
import com.md.mdcms.views.provider.MdRepositoryLabelProvider;
import com.md.mdcms.views.provider.MdTreeContentProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class MdRepositoryView extends MdRepositoryBaseView{
	
	/**
	 * Shared by all instances and by the static updateFilterCombo.
	 */
	static Logger LOG = LogManager.getLogger(MdRepositoryView.class);
	/**
	 * View id handed to the base class and used as the part name when reporting detail-selection
	 * errors.
	 */
	public static final String ID = "com.md.mdcms.views.MdRepositoryView";     //$NON-NLS-1$
	public static final String ERROR_LOG_VIEW_ID = "org.eclipse.pde.runtime.LogView"; //$NON-NLS-1$

	private IAction actionRemoveFilterObject;
	/**
	 * Tree of repositories; its input is always g_invisibleRoot, replaced on every rebuild.
	 */
	private MdRepositoryTreeViewer g_repositoryViewer;
    protected MdRepositoryLabelProvider g_labelProvider;
    /**
     * Actions shown in the local toolbar and pull-down; replaced whenever the default repository's
     * icon list is fetched, or reduced to actionAdd when no repository exists.
     */
    private List<IAction> g_iconActions;
    private ISelectionChangedListener g_selectionChangedListener;
    private ImportLocalObjectDialog g_importLocalObjectDialog = null;
    /**
     * True only while the first createInput call in createPartControl runs, so connect-on-startup
     * repositories are opened exactly at that point.
     */
    private boolean g_startup=true;
    /**
     * Background open jobs keyed by repository unique id; created lazily by getRepositoryOpenJobs
     * and emptied as jobs finish.
     */
    private Map<String, Job> g_repositoryOpenJobs= null;
    /**
     * Repositories of the running open jobs, keyed by the same unique id as g_repositoryOpenJobs
     * so a job name can be mapped back to its repository.
     */
    private Map<String, Repository> g_jobRepositories= null;
    /**
     * Set by an open job when the connection attempt answers "stayDiscAll"; read through access$9.
     */
    private boolean g_stopAllLoginAttempt = false;
    
	/**
	 * A fresh Repository serves as the view object before any tree exists.
	 */
	public MdRepositoryView() {
		super(ID);
		g_viewObject = new Repository();
	}
	
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}
	
    /**
     * Order matters here: actions must exist before fillActions and createInput, g_startup must
     * still be true during createInput, and the selection provider and listeners are only hooked
     * once the viewer has its input.
     */
    public void createPartControl(Composite parent) {  
        this.g_parent = parent;
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.verticalSpacing = 2;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 2;
        parent.setLayout(gridLayout);        
        // Tree viewer gets this view as its owner so it can call back into it.
        g_repositoryViewer = new MdRepositoryTreeViewer(parent, 0x10000, this);
        g_repositoryViewer.setContentProvider(new MdTreeContentProvider());
        g_labelProvider = new MdRepositoryLabelProvider();
        g_repositoryViewer.setLabelProvider(g_labelProvider);        
        GridData gridData = new GridData(4,4, true, true);    
        g_repositoryViewer.getControl().setLayoutData(gridData);	
        makeActions();        
        fillActions();        
        // Runs the initial build synchronously under a busy cursor, opening connect-on-startup
        // repositories.
        createInput(null);
        g_startup = false;
        hookContextMenu();
        getViewSite().setSelectionProvider(g_repositoryViewer);
        g_repositoryViewer.getControl().addFocusListener(new MdRepositoryViewClosure(this));        
        
        hookListeners();
        // Opens the message view right away when the plugin preference "openMessageView" is on.
        if (MdPlugin.getDefault().getPreferenceStore().getBoolean("openMessageView")){
        	actionMessageView.run();	
        }
        
        // Restoring list views needs repositories that already have sessions, so it runs after
        // createInput.
        if (PreferenceHelper.isPreferenceOn("restoreViewOnStartup")) {
        	MdLog.logDebug(LOG, "Try to restore last open views");
        	openViews();
        }
        
        // After a newer plugin version was detected on load, every page showing the plugin's
        // perspective is reset to its default layout.
        if (MdPlugin.NEW_VERSION_DETECTED_ON_LOAD) {
			IWorkbenchPage[] pgs = getViewSite().getWorkbenchWindow().getPages();
	        for(IWorkbenchPage page : pgs) {
	        	IPerspectiveDescriptor pdesc =  page.getPerspective();
	        	
	        	if (pdesc.getId().equals("com.md.mdcms.MdcmsPerspective")) {
	        		page.resetPerspective();
	        	}
	        }
        }        
    }
    
    /**
     * Each stored entry has the form "nickname;viewId", split on ";" into index 0 and 1; a
     * repository is skipped unless found by nickname and holding a valid session. The view id is
     * turned into a request code through MdStore.viewIdToRequestCodeMap, and the action registered
     * under that code in g_actionlist is run with g_currentSelectedObject pointing at the
     * repository. After each entry with a known request code the calling thread sleeps 500 ms, so
     * restoring three views blocks for about 1.5 seconds.
     */
    private void openViews() {
    	// Reopen the stored list views ("nickname;viewId") of repositories with a valid session
    	List<String> listViewIds = ViewController.readIdOfOpenViews();
    	
    	if (listViewIds != null) {
    		for (String nicknameListviewId : listViewIds) {
    			String[] nicknameListviewIdArr = nicknameListviewId.split(";"); //$NON-NLS-1$
    			Repository repository = ConnectionController.getRepositoryForNickname(nicknameListviewIdArr[0], false);
    			
    			if (repository != null && repository.hasValidSessionId()) {
        			String requestcode = MdStore.viewIdToRequestCodeMap.get(nicknameListviewIdArr[1]);
        			
        			MdLog.logDebug(LOG, "Restore view with requestcode: " + requestcode); //$NON-NLS-1$
        			
        			// The action reads its target repository from this field, so it must be set
        			// before action.run().
        			g_currentSelectedObject=repository;
        		
        			if (requestcode != null) {
        				Action action = (Action) g_actionlist.get(requestcode);
        				
        				if (action != null) {
        					MdLog.logDebug(LOG, "Restore view action: " + action.getId()); //$NON-NLS-1$
        					action.run();
        				}
        				
        				try {
        					Thread.sleep(500);
        				} catch (InterruptedException e) {
        					MdLog.logDebug(LOG, "Thread sleep problem: " + e.getMessage()); //$NON-NLS-1$
        				}
        			}
        		}
    		}
    	}
    }

    /**
     * BusyIndicator.showWhile runs the runnable on the calling thread and shows a busy cursor
     * meanwhile; the call returns only after the rebuild is done. Passing null rebuilds every
     * repository.
     */
    public void createInput(final Repository inRepository) {
    	BusyIndicator.showWhile(Display.getDefault(), new MdRepositoryViewClosure2(this, inRepository));
    }
    
    /**
     * Synchronous rebuild: resets the tree from getInitialInput, connects and loads option lists
     * for qualifying repositories, refreshes the action bars and then restores expansion. When
     * stayDisconnectedAll is true every repository is only marked to stay disconnected and nothing
     * is loaded.
     */
    protected void createInput_2(boolean stayDisconnectedAll) {
    	MdLog.logDebug(LOG, "createInput_2 entered");
    	//initialize tree
        Repository currentRepo;
        ITreeObject[] tos;
        ITreeObject repo;
    	// setInput replaces g_invisibleRoot through getInitialInput, so tos holds the freshly
    	// loaded repositories, each with a PendingObject child.
    	g_repositoryViewer.setInput(getInitialInput());
    	
    	tos = g_invisibleRoot.getChildren();
        if(tos!=null && tos.length>0){
        	for(ITreeObject to : tos){
        		MdLog.logDebug(LOG, "createInput_2 -> repository: "+to);
        		currentRepo = (Repository)to;
        		if(stayDisconnectedAll){
        			MdLog.logDebug(LOG, "createInput_2 -> setStayDisconnected(TRUE)");
            		currentRepo.setStayDisconnected("true");
            	}
        		else {            	
	        		// A repository is opened when it is set to connect on startup and either this
	        		// is the startup build or it is not marked to stay disconnected, or when it is
	        		// not marked to stay disconnected and was just edited. Example: at startup
	        		// with connectOnStartup "true" and stayDisconnected "true" it still opens;
	        		// later, the same repository stays closed.
	        		if((g_startup && currentRepo.getConnectOnStartup().equals("true") || 
	        				currentRepo.getStayDisconnected().equals("false") && currentRepo.getConnectOnStartup().equals("true"))
	        				|| currentRepo.getStayDisconnected().equals("false") && ConnectionController.wasRepositoryJustEdited(currentRepo)){
	    	    		MdLog.logDebug(LOG, "createInput_2 -> start fetch optionLists");
	    	    		repo = to;
	    	    		// Only the default repository also supplies the icon list that fills
	    	    		// toolbar and pull-down.
	    	    		if(OptionListController.getOptionListFor(Repository.PERSISTENT_LIST_FUNCTION,repo,
	    	    				g_actionlist).equals("OK")){    				
	    	    			if(currentRepo.isDefaultRepository()){
	    	    				g_iconActions = new ArrayList<IAction>();
	    	    				OptionListController.getOptionListFor(Repository.ICON_LIST_FUNCTION, repo.getSessionId(), g_actionlist,g_iconActions);
	    	    			}
	    	    		} 
	    	    		else {    	    				    	    			
		    				MdLog.logDebug(LOG, "createInput_2 -> stayDisconnectedAll = true");
		    				// One failed persistent-list fetch switches the rest of this loop into
		    				// stay-disconnected mode, so every later repository is marked "true"
		    				// without a connection attempt.
		    				stayDisconnectedAll = true;
		    				currentRepo.setStayDisconnected("true");
		    			}    			    	    		
	    	    	}
        		}
        	}
        }
        else {
        	// With no repositories at all, the only toolbar entry is the add action.
        	MdLog.logDebug(LOG, "createInput_2 -> iconActions.add(actionAdd)");
			g_iconActions = new ArrayList<IAction>();
			g_iconActions.add(actionAdd);        	
        }
        
        // Clears the just-edited marker so the next rebuild does not treat the same repository as
        // edited again.
        ConnectionController.putToRepositoryJustEdited(null);
        // Must follow the loop because the icon list may have replaced g_iconActions.
        contributeToActionBars();
        List<String> expandedOptions;        
        int index = 0;
        if(tos!=null && tos.length>0){
        	MdLog.logDebug(LOG, "createInput_2 -> (tos != null && tos.length > 0)");
        	for(ITreeObject to : tos){
        		currentRepo= (Repository)to;
        		MdLog.logDebug(LOG, "createInput_2 -> repository: "+currentRepo);
        		
        		// Expansion stored per nickname wins; otherwise only the first repository (index
        		// 0) is expanded one level, and only if its children are already loaded rather
        		// than a PendingObject placeholder.
        		expandedOptions = RepositoryController.getExpandedElements(currentRepo.getNickname());
        		if(expandedOptions!=null && !expandedOptions.isEmpty()){	
        			MdLog.logDebug(LOG, "createInput_2 -> (expandedOptions != null && !expandedOptions.isEmpty())");
        			expandRepositoryOptions(currentRepo, expandedOptions);
        		}
        		else if(index==0){
        			if(currentRepo.hasChildren() && currentRepo.getChildren()[0] instanceof PendingObject) {
        				currentRepo.setExpanded(false);
        			}
        			else {
        				MdLog.logDebug(LOG, "createInput_2 -> expandToLevel(repository, 1)");
        				currentRepo.setExpanded(true);
        				g_repositoryViewer.expandToLevel(currentRepo, 1);
        			}
        		}
        		index++;
        	}
        }
        MdLog.logDebug(LOG, "createInput_2 exit");
    }
    
    /**
     * Background variant of createInput_2: it rebuilds the tree and schedules one open job per
     * qualifying repository instead of connecting inline, then returns without touching the action
     * bars or expansion. Uses the same qualifying condition as createInput_2.
     */
    protected void createInput_2_2(boolean stayDisconnectedAll) {
    	MdLog.logDebug(LOG, "createInput_2_2 entered");
    	//initialize tree
        Repository currentRepo;
        ITreeObject[] tos;
    	g_repositoryViewer.setInput(getInitialInput());
    	tos = g_invisibleRoot.getChildren();
        if(tos!=null && tos.length>0){
        	int counter = 0;
        	Job job;
        	for(ITreeObject to : tos){
        		MdLog.logDebug(LOG, "createInput_2_2 -> repository: "+to);
        		currentRepo = (Repository)to;
        		if(stayDisconnectedAll){
        			MdLog.logDebug(LOG, "createInput_2_2 -> setStayDisconnected(TRUE)");
        			currentRepo.setStayDisconnected("true");
        		}
        		else {            	
	        		if((g_startup && currentRepo.getConnectOnStartup().equals("true") || 
	        				currentRepo.getStayDisconnected().equals("false") && currentRepo.getConnectOnStartup().equals("true"))
	        				|| currentRepo.getStayDisconnected().equals("false") && ConnectionController.wasRepositoryJustEdited(currentRepo)){
	    	    		MdLog.logDebug(LOG, "createInput_2 -> start fetch optionLists");
	    	    		
	    	    		// The job is registered in both maps under the unique id before
	    	    		// scheduling, so the job can find and remove its own entries when it ends.
	    	    		job = createOpenJob(g_repositoryViewer, currentRepo);
	    	    		this.getRepositoryOpenJobs().put(
	    						currentRepo.getUniqueId(), job);
	    		    	getJobRepositories().put(currentRepo.getUniqueId(), currentRepo);
	    				MdLog.logDebug(LOG, "Running open jobs: "+this.getRepositoryOpenJobs().size());
	    				
	    				// stagger the open jobs by 3 seconds each
	    				long waittime = counter*3000;
	    				// Delay grows by 3000 ms per scheduled job: the first runs at once, the
	    				// second after 3 s, the third after 6 s.
	    				job.schedule(waittime);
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
        MdLog.logDebug(LOG, "createInput_2_2 exit");
    }    
    
    /**
     * Opens one repository in a user-visible background Job without registering it in the open-job
     * maps. UI work before and after the connection attempt is pushed to the display thread with
     * syncExec; connection and option-list loading run on the job thread.
     */
    public void handleOpenJob(final MdRepositoryTreeViewer treeViewer, final Repository repository){
    	Job job = new Job("Expand tree - load in progress") {
			@Override
			protected IStatus run(IProgressMonitor monitor) 
			{
				monitor.beginTask("Load data from server - request in progress", IProgressMonitor.UNKNOWN);
				
				MdMessage mdMessage;
				String errorValue;
				boolean triedToConnectAlready = false;
				
				Display.getDefault().syncExec(new MdRepositoryViewClosure3x1(this, treeViewer, repository));	
				
				try 
				{
					// A cancel request made before connecting returns at once, skipping the second
					// syncExec and leaving the monitor's task open.
					if(monitor.isCanceled())
					{			
						return Status.CANCEL_STATUS;
					}
					
					mdMessage = ConnectionController.establishConnectionNs(repository ,false, true);
					
					if(mdMessage!=null && mdMessage.getErrorValue()!=null){
						errorValue = mdMessage.getErrorValue();
						if(errorValue.equals("stayDiscAll"))
							errorValue = errorValue;
					}
					triedToConnectAlready = true;				
					// A valid session after connecting means the repository is kept connected; a
					// failed persistent-list fetch marks it to stay disconnected again.
					if(repository.hasValidSessionId()){
						repository.setStayDisconnected("false");
						
						if(OptionListController.getOptionListFor(Repository.PERSISTENT_LIST_FUNCTION, repository,
			    	    				g_actionlist).equals("OK")){    				
			    	    			if(repository.isDefaultRepository()){
			    	    				g_iconActions = new ArrayList<IAction>();
			    	    				OptionListController.getOptionListFor(Repository.ICON_LIST_FUNCTION, 
			    	    						repository.getSessionId(), g_actionlist,g_iconActions);
			    	    			}
			    	    	}
			    		else {
				    		MdLog.logDebug(LOG, "createInput_2 -> stayDisconnectedAll = true");
				    		repository.setStayDisconnected("true");
				    	}
					}
				} catch (Exception exc) {
					MdLog.logError(LOG, exc);
				}
				
				Display.getDefault().syncExec(new MdRepositoryViewClosure3x2(this, repository, treeViewer));	
				
				if (monitor.isCanceled())
				{
					monitor.done();
					return Status.CANCEL_STATUS;
				}
				monitor.done();
				return Status.OK_STATUS;
			}
		};

		job.setUser(true);
		job.schedule();   
    }
    
    /**
     * Builds, but does not schedule, the open job for one repository; the caller schedules it. The
     * job name begins with the unique id followed by " - ", which the "stayDiscAll" branch relies
     * on to recover ids of the other running jobs. A job-change listener is attached before
     * returning.
     */
    public Job createOpenJob(
			final MdRepositoryTreeViewer treeViewer,
			final Repository repository) {
		Job job = new Job(repository.getUniqueId()
				+ " - Open repository " + repository
				+ " in progress") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask(
						"Load data from server - request in progress",
						IProgressMonitor.UNKNOWN);

				MdMessage mdMessage;

				boolean triedToConnectAlready = false;
				
				MdLog.logDebug(LOG, "run job: "+repository.getUniqueId()
						+ " - Open repository " + repository
						+ " in progress");

				Display.getDefault().syncExec(new MdRepositoryViewClosure4x1(this, treeViewer, repository));

				try {					
					mdMessage = ConnectionController.establishConnectionNs(
									repository, false, true);
					// Clears any warning flag left from an earlier aborted round before the result
					// of this attempt is evaluated.
					repository.removeField("WARN");
					
					if (mdMessage != null && mdMessage.getErrorValue() != null) {
						// "stayDiscAll" stops the whole round: the shared flag is set, this
						// monitor is cancelled, and every repository whose open job is still
						// registered gets the field "WARN" set to "true".
						if (mdMessage.getErrorValue().equals("stayDiscAll")) {
							g_stopAllLoginAttempt  = true;
							
							monitor.done();
							getRepositoryOpenJobs().remove(this);
							getJobRepositories().remove(repository);
							MdLog.logDebug(LOG,"Running open jobs: "+getRepositoryOpenJobs().size());
							monitor.setCanceled(true);
							
							// mark the repositories of the remaining open jobs with a warning
							Collection<Job> jobList = g_repositoryOpenJobs.values();
							String uniqueId;
							String jobName;
							Repository repositoryToWarn;
							
							for(Job running : jobList){
								jobName = running.getName();
								// Recovers the unique id from the job name built above. Example:
								// name "R1 - Open repository X in progress" has its first '-' at
								// index 3, so substring(0, 2) yields "R1".
								uniqueId = jobName.substring(0,jobName.indexOf("-")-1);
								MdLog.logDebug(LOG, "uniqueId of repository to be warned: "+uniqueId);
								repositoryToWarn = getJobRepositories().get(uniqueId);
								if(repositoryToWarn!=null){
									repositoryToWarn.setFieldValue("WARN", "true");
								}
							}
						}
					}
					triedToConnectAlready = true;
					if (repository.hasValidSessionId()) {
						repository.setStayDisconnected("false");
						if (OptionListController.getOptionListFor(
								Repository.PERSISTENT_LIST_FUNCTION, repository,
								g_actionlist).equals("OK")) {
							if (repository.isDefaultRepository()) {
								g_iconActions = new ArrayList<IAction>();
								OptionListController.getOptionListFor(
										Repository.ICON_LIST_FUNCTION,
										repository.getSessionId(), g_actionlist,
										g_iconActions);
							}
						} else {
							MdLog.logDebug(LOG,
									"createInput_2 -> stayDisconnectedAll = true");
							repository.setStayDisconnected("true");
							// A repository whose option list cannot be loaded also loses its
							// registered session.
							ConnectionController
									.removeRepositoryFromRepositoriesWithSessions(repository
											.getSessionId());
						}
					}
				} catch (Exception exc) {
					MdLog.logError(LOG, exc);
				}

				Display.getDefault().syncExec(new MdRepositoryViewClosure4x2(this, repository, treeViewer));

				// Both exit paths drop this job's entries from the two maps, so the count logged
				// afterwards is the number of open jobs still pending.
				if (monitor.isCanceled()) {
					monitor.done();
					getRepositoryOpenJobs().remove(
							repository.getUniqueId());
					getJobRepositories().remove(
							repository.getUniqueId());
					MdLog.logDebug(LOG,
							"Running open jobs: "
									+ getRepositoryOpenJobs().size());
					return Status.CANCEL_STATUS;
				}
				monitor.done();
				getRepositoryOpenJobs().remove(
						repository.getUniqueId());
				getJobRepositories().remove(
						repository.getUniqueId());
				MdLog.logDebug(LOG,
						"Running open jobs: " + getRepositoryOpenJobs().size());
				return Status.OK_STATUS;
			}
		};
		job.setUser(true);

		// The listener gets this view, not the job.
		job.addJobChangeListener(new MdRepositoryViewClosure5(this));
		
		return job;
	}

    /**
     * Expands, one level each, the option items of a repository whose ids appear in
     * expandedOptions. Nothing happens while the first child is still a PendingObject, because the
     * options are not loaded yet. Every child is cast to OptionListItem, so a loaded repository
     * must hold only option items; the viewer is refreshed after each expansion.
     */
    private void expandRepositoryOptions(Repository currentRepo, List<String> expandedOptions) {
		OptionListItem repositoryOptionListItem;
		
		if(currentRepo.hasChildren() && !(currentRepo.getChildren()[0] instanceof PendingObject)){
    		ITreeObject[] repositoryChildren = currentRepo.getChildren();
    		if(repositoryChildren!=null){
    			MdLog.logDebug(LOG, "expandRepositoryOptions -> (repositoryChildren != null)");
    			for(ITreeObject repositoryChild : repositoryChildren){
    				repositoryOptionListItem = (OptionListItem)repositoryChild;
    				for(String expandedOption : expandedOptions){
    					if(expandedOption.equals(repositoryOptionListItem.getId())){
    						MdLog.logDebug(LOG, "expandRepositoryOptions -> expandToLevel: "+repositoryChild);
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
     * Rebuilds the root around one changed repository: when inRepository is to stay connected, the
     * matching root child is replaced by it and its option lists are reloaded; otherwise
     * inRepository receives a PendingObject placeholder. Afterwards connected, expanded
     * repositories are expanded one level and their stored option expansion is restored.
     */
    private void createInput_1(Repository inRepository){
    	MdLog.logDebug(LOG, "createInput_1 entered");
    	ITreeObject newInvisibleRoot = new TreeObject();
    	Repository repository;
    	if(g_invisibleRoot.hasChildren()){
    		MdLog.logDebug(LOG, "g_invisibleRoot.hasChildren -> true");
    		for(ITreeObject iTreeObject : g_invisibleRoot.getChildren()){
    			repository = (Repository)iTreeObject;
	    		if(inRepository.getStayDisconnected().equals("false")){
		    		MdLog.logDebug(LOG, "createInput_1 -> stayDisconnected -> FALSE");
		    		// Repository equality decides which existing child is swapped for
		    		// inRepository, so the tree keeps its order while holding the updated object.
		    		if(repository.equals(inRepository)){
		    			MdLog.logDebug(LOG, "createInput_1 -> repository.equals(inRepository)");
		    			repository = inRepository;
		    			inRepository.setExpanded(true);
	    				repository.setExpanded(true);
	    				repository.setStayDisconnected("false");
	    				OptionListController.getOptionListFor(Repository.PERSISTENT_LIST_FUNCTION,repository,
	    						g_actionlist);
	    				if(repository.isDefaultRepository())
						{
							g_iconActions = new ArrayList<IAction>();
							OptionListController.getOptionListFor(Repository.ICON_LIST_FUNCTION,repository.getSessionId(), 
									g_actionlist,g_iconActions);
						}
			    	}	    				    		
	    		} else{
	    			MdLog.logDebug(LOG, "createInput_1 -> inRepository.add(new PendingObject())");
	    			inRepository.add(new PendingObject());
	    		} 
	    		MdLog.logDebug(LOG, "createInput_1 -> newInvisibleRoot.add("+repository+")");
				newInvisibleRoot.add(repository);
    		}
    		// Setting the new root as input rebuilds every tree item, so expansion has to be
    		// reapplied in the loop below.
    		g_invisibleRoot = newInvisibleRoot;
    		g_repositoryViewer.setInput(g_invisibleRoot);    		
    		
    		for(ITreeObject iTreeObject : g_invisibleRoot.getChildren()){
    			repository = (Repository)iTreeObject;
    			if(repository.getStayDisconnected().equals("false") && repository.isExpanded()){
    				MdLog.logDebug(LOG, "createInput_1 -> expandToLevel(repository, 1)");
	    			g_repositoryViewer.expandToLevel(repository, 1);
	    			List<String> expandedOptions = RepositoryController.getExpandedElements(repository.getNickname());
					if(expandedOptions!=null && !expandedOptions.isEmpty())
						expandRepositoryOptions(repository, expandedOptions);
    			}
    		}
    	}
    	else{
    		// Empty tree: toolbar and pull-down show only the add action.
    		g_iconActions = new ArrayList<IAction>();
			g_iconActions.add(actionAdd);
    	}
    	contributeToActionBars();
    	MdLog.logDebug(LOG, "createInput_1 exit");
    }
    
    /**
     * Loads option lists for one repository that is already connected and restores its stored
     * option expansion. When the persistent list is not "OK" its session is dropped and it is
     * collapsed, and the action bars are left untouched.
     */
    private void createInput_1_2(Repository inRepository){
    	MdLog.logDebug(LOG, "createInput_1_2 entered");
		MdLog.logDebug(LOG, "createInput_1_2 -> stayDisconnected -> FALSE");
		inRepository.setExpanded(true);
		if(OptionListController.getOptionListFor(Repository.PERSISTENT_LIST_FUNCTION,inRepository, 
				g_actionlist).equals("OK")){
			if(inRepository.isDefaultRepository())
			{
				g_iconActions = new ArrayList<IAction>();
				OptionListController.getOptionListFor(Repository.ICON_LIST_FUNCTION,inRepository.getSessionId(), 
						g_actionlist,g_iconActions);
			}
			List<String> expandedOptions = RepositoryController.getExpandedElements(inRepository.getNickname());
			if(expandedOptions!=null && !expandedOptions.isEmpty())
				expandRepositoryOptions(inRepository, expandedOptions);
			// Contributed only on success, since a new icon list may have replaced g_iconActions.
			contributeToActionBars();
		} 
		else{
			ConnectionController.removeRepositoryFromRepositoriesWithSessions(inRepository.getSessionId());
			inRepository.setExpanded(false);
		}		
		MdLog.logDebug(LOG, "createInput_1_2 exit");
    }
    
	/**
	 * Keeps actions already in g_actionlist: the base class fill only runs when
	 * MdUtil.isNullOrEmpty reports the list as empty.
	 */
	protected void fillActions () {
		if(MdUtil.isNullOrEmpty(g_actionlist))
			super.fillActions();
	}
	
	/**
	 * Always creates a new invisible root and fills it with every stored repository, each given a
	 * PendingObject child so it shows as expandable before its option lists are loaded. A
	 * repository that throws while being added is logged and left out; the rest are still added.
	 */
	public ITreeObject getInitialInput() {
		MdLog.logDebug(LOG, "getInitialInput entered");
		g_invisibleRoot = new TreeObject();
		List<Repository> repositories = RepositoryController.getRepositoriesAll(null);
		if (repositories != null) {
			MdLog.logDebug(LOG, "getInitialInput -> repositories != null");
			for (Repository repository : repositories) {
				try {
					MdLog.logDebug(LOG, "getInitialInput -> addPending object to repository");
					repository.add(new PendingObject());
					g_invisibleRoot.add(repository);
				} catch (Exception exc) {
					MdLog.logError(exc);
				}
			}
		}
		MdLog.logDebug(LOG, "getInitialInput exit - invisibleRoot: " + g_invisibleRoot);
		return g_invisibleRoot;
	}
	
	/**
	 * Mouse listener and selection listener both get this view; the global new, copy and delete
	 * actions are registered here and again in hookContextMenu.
	 */
	protected void hookListeners(){
		g_repositoryViewer.getTree().addMouseListener(new MdRepositoryViewClosure6(this));
		fillGlobalActions(actionNewGlobal, actionCopyGlobal, actionDeleteGlobal, null);
		createSelectionChangedListener();
		g_repositoryViewer.addSelectionChangedListener( g_selectionChangedListener);
	}
    
	private void createSelectionChangedListener(){
		g_selectionChangedListener = new MdRepositoryViewClosure7(this);
	}
	
	/**
	 * Refreshes the stored selection, then either runs the click handling when the left button was
	 * pressed or shows the repository's error status. Any exception is reported against this
	 * view's id together with the selected object.
	 */
	private void processSelections(){
		setRepositorySelection();
    	IModel selectedObject = getSelectedObjectInView();
    	try{
	    	if (g_mouseLeftDown){
	    		processLeftMouseClick(selectedObject);
	    	}else if(!(selectedObject instanceof FilterObject)){
	    		showRepositoryStatus(selectedObject);
	    	}
		}catch (Exception exc){
			showErrorForDetailSelection(selectedObject, "com.md.mdcms.views.MdRepositoryView", exc);
		}
	}
	
	/**
	 * Runs what a left click on the tree means: model objects go to processObjects and regain
	 * focus, option items run their action, and filter entries run their parent option's action
	 * with the saved filter values. The mouse flags and g_currentSelectedObject are reset at the
	 * end, so an action must read its target repository while run() is executing.
	 */
	private void processLeftMouseClick(IModel selectedObject) throws InstantiationException, IllegalAccessException  {
		if (selectedObject == null) { return; }		
		Action action;
		FilterObject filterObject;
		// Uses the non-short-circuit '|', so all five instanceof checks are evaluated; the result
		// is the same as with '||'.
		if (selectedObject instanceof Repository | selectedObject instanceof Application 
										| selectedObject instanceof Level |
				    selectedObject instanceof ObjectType | selectedObject instanceof ObjectAttribute) {
			processObjects(selectedObject);
			setFocus();
		}
		else if (selectedObject instanceof OptionListItem) {
			action = ((OptionListItem)selectedObject).getJfaceAction();
			if (action != null) {
				// The action targets the repository above the clicked item; filter fields and
				// filter name are cleared so it opens unfiltered.
				g_currentSelectedObject = RepositoryController.findRepository((ITreeObject)selectedObject);
				g_currentSelectedObject.setFilterFields(null);
				g_currentSelectedObject.setSelectedFilterName(null);
				action.run();
			}
		}
		else if (selectedObject instanceof FilterObject) {
			// run the parent option's action with the saved filter values
			action = ((OptionListItem)((ITreeObject)selectedObject).getParent()).getJfaceAction();
			if (action != null) {
				g_currentSelectedObject = RepositoryController.findRepository((ITreeObject)selectedObject);
				g_currentSelectedObject.setFilterFields(FilterHandler.getSavedFilterIdValueMap((FilterObject)selectedObject));
				filterObject = (FilterObject)selectedObject;
				g_currentSelectedObject.setSelectedFilterName(filterObject.getLabel());
				
				action.run();
			}
		}

		g_mouseLeftDown = false;
		g_mouseRightDown = false;
		g_currentSelectedObject = null;		
	}
	
	/**
	 * Initialize errors take priority over open errors on the status line; any other selection, or
	 * a repository without errors, clears the status message.
	 */
	private void showRepositoryStatus(IModel selectedObject) {
		if(selectedObject instanceof Repository)	{
			Repository repo = (Repository)selectedObject;
			
			if(repo.getInitializeError()!=null && !repo.getInitializeError().equals("")) {
				getViewSite().getActionBars().getStatusLineManager().setErrorMessage(
						errorIcon,repo.getInitializeError());
			}
			else if(repo.getOpenError()!=null && !repo.getOpenError().equals("")) {
				getViewSite().getActionBars().getStatusLineManager().setErrorMessage(
						errorIcon,repo.getOpenError());
			}
			else {
				getViewSite().getActionBars().getStatusLineManager().setErrorMessage(null,null);
			}
		}
		else {
			getViewSite().getActionBars().getStatusLineManager().setErrorMessage(null,null);
		}
	}
	
	/**
	 * Updates g_selectedObjectsInView only when the first element is an ITreeObject; an empty
	 * selection has no first element and keeps the previous list. Exceptions here are swallowed.
	 */
	protected void setRepositorySelection(){
        try{
            IStructuredSelection selection = (IStructuredSelection)g_repositoryViewer.getSelection();            
            if(selection.getFirstElement() instanceof ITreeObject){            	
            	g_selectedObjectsInView = selection.toList();
            }            
        } catch (Exception exc){}
    }
    
    /**
     * Returns the first selected object, or its owning repository when isRepository is true; with
     * no stored selection it falls back to the first repository in the tree, but only when
     * isRepository is true. A repository without a valid session is connected before it is
     * returned.
     */
    protected ITreeObject handleCurrentRepositorySelection(boolean isRepository){
		ITreeObject selectedObject = null;
		if (g_selectedObjectsInView != null){
			selectedObject = (ITreeObject)g_selectedObjectsInView.get(0);
			if (isRepository) { selectedObject = RepositoryController.findRepository(selectedObject); }
			else { 
				if(!(selectedObject instanceof ITreeObject)) {selectedObject = null;}
			}
		}
		else{
			if (isRepository) { selectedObject = (ITreeObject)g_invisibleRoot.getChildren()[0];	}
		}
		if(selectedObject!=null && !selectedObject.hasValidSessionId() && selectedObject instanceof Repository){
			ConnectionController.establishConnection((Repository)selectedObject, false, true) ;
		}
		return selectedObject;
	}
    
    /**
     * setRemoveAllWhenShown empties the popup menu before each showing, so the menu listener has
     * to fill it again every time.
     */
    private void hookContextMenu() {
		fillGlobalActions(actionNewGlobal, actionCopyGlobal, actionDeleteGlobal, null);
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new MdRepositoryViewClosure8(this));
		Menu menu = menuMgr.createContextMenu(g_repositoryViewer.getControl());
		g_repositoryViewer.getControl().setMenu(menu);
	}
    
    /**
     * Rebuilds the view's pull-down and toolbar from the current g_iconActions, then updates the
     * action bars so the changes appear.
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
     * Menu order: icon actions first, then disconnect-all, then the test entries, which appear
     * only when MdPlugin.TEST is on and the connected user id matches a fixed id, compared
     * ignoring case.
     */
    private void fillLocalPullDown(IMenuManager manager) {
		manager.removeAll();
		if(!(g_iconActions==null || g_iconActions.isEmpty())){			
			for (IAction action : g_iconActions) {
				manager.add(action);
			}
		}
		manager.add(actionDisconnectAll);
		String userId = ConnectionController.getUserId();
		
		if (MdPlugin.TEST && userId.equalsIgnoreCase("TSTUSR")) {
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
     * Builds the popup menu for the current selection. A repository that should connect on
     * startup, is not marked to stay disconnected, has no errors and no session is connected
     * first, with the outcome shown on the status line. The menu then depends on the type:
     * disconnected repositories get location management and connect, connected ones get their
     * server option list under "C.REPO.LST" plus reset, an empty selection gets add, filters get
     * remove, and other objects get their option list.
     */
    private void fillContextMenu(IMenuManager manager)	{
    	MdLog.logDebug(LOG, "About to create context menu");
    	setRepositorySelection();
    	IModel selectedObject = getSelectedObjectInView();
    	if(selectedObject!=null){
    		MdLog.logDebug(LOG, "selectedObject: "+selectedObject.getName());
    		if(selectedObject instanceof Repository){
    			MdLog.logDebug(LOG, "Is repository instance");
    			Repository repo = (Repository)selectedObject;    			
    			if(repo.isConnectOnStartup() && repo.getStayDisconnected().equals("false")) {
	        			if(!repo.hasErrors() && !repo.hasValidSessionId()){
		        			MdLog.logDebug(LOG, "establish connection first");
		        			MdMessage mdMessage = ConnectionController.establishConnection((Repository)selectedObject,false,false);
		        			String message = null;
		        			
		        			// Status text is chosen as the message value if non-empty, else the
		        			// open error, else the initialize error; with none of them the status
		        			// line is cleared.
		        			if(mdMessage!=null) {
		        				MdLog.logDebug(LOG, "mdMessage: "+mdMessage.getValue());
		        				
			        			if(getViewSite().getActionBars().getStatusLineManager() !=null){
		        					if(!"".equals(mdMessage.getValue())){
				        				message = selectedObject.toString()+" "+mdMessage.getValue();
				        			}
			        				else {
			        					if(!"".equals(repo.getOpenError())){
				        					message = selectedObject.toString()+" "+repo.getOpenError();
				        				}
			        					else {
			        						if(!"".equals(repo.getInitializeError())){
				        						message = selectedObject.toString()+" "+repo.getInitializeError();
				        					}	
						        		}	        						        				
			        				}
		        				}	        				
		        			}		        			
		        			else {
		        				if(getViewSite().getActionBars().getStatusLineManager() !=null){
			        				if(!"".equals(repo.getOpenError())){
			        					message = repo.getOpenError();
			        				}
			        				else {
			        					if(!"".equals(repo.getInitializeError())){
			        						message = repo.getInitializeError();
			        					}	
						        	}	        				
		        				}
		        			}
		        				        			
		        			if(message!=null){
		        				getViewSite().getActionBars().getStatusLineManager().setErrorMessage(errorIcon,selectedObject.toString()+" "+message);
		        			}
		        			else{		        				
		        				getViewSite().getActionBars().getStatusLineManager().setErrorMessage(null,message);
		        			}
			        	}
	        	}
    		}
    	}
    	if(selectedObject instanceof Repository){
    		MdLog.logDebug(LOG, "is Repository");
    		if(!selectedObject.hasValidSessionId()){
    			MdLog.logDebug(LOG, "no valid sessionId");
    			manager.add(actionAdd);    
    			// The Remote System Explorer entry needs the plugin flag, running inside RSE and
    			// at least one existing IBM i connection, all three true.
    			if (MdPlugin.USE_EXISTING_REMOTE_SERVER_CONNECTION
						&& MdPlugin.IS_RSE
						&& IBMHelper.hasIBMiConnections()) {
					manager.add(actionAddRSE);
				}
    			manager.add(actionCopy);
    			manager.add(actionDelete);
    			manager.add(new Separator());
    			manager.add(actionSetPassword);
    			manager.add(new Separator());
    			manager.add(actionConnect);
    		}
    		else{
    			MdLog.logDebug(LOG, "about to get optionList for repository");
    			if (MdPlugin.USE_EXISTING_REMOTE_SERVER_CONNECTION
						&& MdPlugin.IS_RSE
						&& IBMHelper.hasIBMiConnections()) {
					manager.add(actionAddRSE);
				}
    			OptionListController.getOptionListFor(g_actionlist, manager,null,
    					selectedObject,"C.REPO.LST");
				// The SVN repositories entry is disabled when neither SVN plugin is installed.
				if (!MdPlugin.POLARION_SVN_INSTALLED && !MdPlugin.TIGRIS_SVN_INSTALLED) {
					disableAction(manager, actionSVNRepositories.getId());
				}
				manager.add(actionResetConnection);
    		}   		
    	}
    	else{
    		MdLog.logDebug(LOG, "other object than repository");
    		if(selectedObject==null){
    			manager.add(actionAdd);
    			if (MdPlugin.USE_EXISTING_REMOTE_SERVER_CONNECTION
						&& MdPlugin.IS_RSE
						&& IBMHelper.hasIBMiConnections()) {
					manager.add(actionAddRSE);
				}
    		}
    		else{
    			MdLog.logDebug(LOG, "about to get optionList for object: "+selectedObject.getName());
    			if(selectedObject instanceof FilterObject){    				
    				manager.add(actionRemoveFilterObject);
    			}
    			else if (!(selectedObject instanceof OptionListItem)){				
    				OptionListController.getOptionListFor(g_actionlist, manager,null,
    					selectedObject,null);
    			}
    			
    			// The attribute scripts entry is disabled for attributes whose "ATRSCR" field is
    			// not set.
    			if(selectedObject instanceof ObjectAttribute && !((Model)selectedObject).isFieldValue("ATRSCR")){ //$NON-NLS-1$
    				disableAction(manager, actionAttributeScripts.getId());
    			}
    		}
    	}
    	// Resets the right-button flags once the menu is built, so the next selection event is not
    	// taken for a right click.
    	g_mouseRightDown = false;
    	g_mouseRightUp = false;
	}
    
    /**
     * Clears the toolbar before adding, so repeated calls do not duplicate icons.
     */
    private void fillLocalToolBar(IToolBarManager manager) {
    	manager.removeAll();
		if(!(g_iconActions==null || g_iconActions.isEmpty())){
			for (IAction action : g_iconActions) {
				manager.add(action);
			}
		}
	}
    
    /**
     * Base-class actions come first, then this view's groups; test actions exist only when
     * MdPlugin.TEST is on, matching the test entries in fillLocalPullDown.
     */
    protected void makeActions() {
    	super.makeActions();
    	makeGlobalActions();
    	makeRepositoryActions();
    	makeRepositoryXREFActions();
    	makeRepositorySettingsActions();
    	makeSessionActions();
    	makeFilterActions();
    	makeActionsForRepository();
    	if (MdPlugin.TEST) { makeActionsForTesting(); }
    }
    
    private void makeActionsForRepository(){
		actionAdd = new MdRepositoryViewClosure9(this);
		actionAdd.setText("Add repository location"); //$NON-NLS-1$
		actionAdd.setToolTipText("Add repository location"); //$NON-NLS-1$
		actionAdd.setImageDescriptor(MdPlugin.getImageDescriptor("icons/add.gif")); //$NON-NLS-1$
		
		actionAddRSE = new MdRepositoryViewClosure10(this);
		actionAddRSE.setText("Add Remote System Explorer Connections"); //$NON-NLS-1$
		actionAddRSE.setToolTipText("Add Remote System Explorer Connections"); //$NON-NLS-1$
		actionAddRSE.setImageDescriptor(MdPlugin.getImageDescriptor("icons/server.gif")); //$NON-NLS-1$
		
		actionCopy = new MdRepositoryViewClosure11(this);
		actionCopy.setText("Copy"); //$NON-NLS-1$
		actionCopy.setToolTipText("Copy"); //$NON-NLS-1$
		actionCopy.setImageDescriptor(MdPlugin.getImageDescriptor("icons/copy.gif")); //$NON-NLS-1$
	    		
		actionDelete = new MdRepositoryViewClosure12(this);
	    actionDelete.setText("Remove repository location"); //$NON-NLS-1$
	    actionDelete.setToolTipText("Remove repository location"); //$NON-NLS-1$
	    actionDelete.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(
	    	ISharedImages.IMG_TOOL_DELETE));		
	}
	
    private void makeRepositoryActions(){    	
	    actionObjects = new MdRepositoryViewClosure13(this);
	    actionObjectHistory = new MdRepositoryViewClosure14(this);
	    actionProjects = new MdRepositoryViewClosure15(this);
	    actionTasks= new MdRepositoryViewClosure16(this);
	    actionRFPs = new MdRepositoryViewClosure17(this);
	    actionRFPSends = new MdRepositoryViewClosure18(this);
	    actionInstallationHistory = new MdRepositoryViewClosure19(this);
	    actionRFPSendHistory = new MdRepositoryViewClosure20(this);
	    actionRFPReceive = new MdRepositoryViewClosure21(this);
	    actionRFPReceiveHistory = new MdRepositoryViewClosure22(this);
	    actionSourceImportDefinitions = new MdRepositoryViewClosure23(this);
	    actionImportLocalObjects = new MdRepositoryViewClosure24(this);
	}	
    
    private void makeRepositoryXREFActions(){
	    actionMdXrefObjects = new MdRepositoryViewClosure25(this);
	    actionMdXrefSource = new MdRepositoryViewClosure26(this);
	    actionProcedures = new MdRepositoryViewClosure27(this);
	    actionIFS = new MdRepositoryViewClosure28(this);
	    actionFieldSearch = new MdRepositoryViewClosure29(this);
	}
    
    private void makeRepositorySettingsActions(){    	
    	actionApplicationHierarchy = new MdRepositoryViewClosure30(this);
	    actionDistributionQueues = new MdRepositoryViewClosure31(this);
	    actionOS400Location = new MdRepositoryViewClosure32(this);
	    actionOS400LocationGroup = new MdRepositoryViewClosure33(this);
	    actionServices = new MdRepositoryViewClosure34(this);
	    actionScripts = new MdRepositoryViewClosure35(this);
	    actionFTPServers = new MdRepositoryViewClosure36(this);
	    actionSVNRepositories = new MdRepositoryViewClosure37(this);
	    actionPipelineServer = new MdRepositoryViewClosure38(this);
	    actionGITCredentials = new MdRepositoryViewClosure39(this);
	    actionGITRepositories = new MdRepositoryViewClosure40(this);
	    actionFileExtension = new MdRepositoryViewClosure41(this);
	    actionAttributeScripts = new MdRepositoryViewClosure42(this);
	    actionSystemISettings = new MdRepositoryViewClosure43(this);
	    actionTaskTypes = new MdRepositoryViewClosure44(this);
	    actionProjectTypes = new MdRepositoryViewClosure45(this);
	    actionProjectPhases = new MdRepositoryViewClosure46(this);
	    actionCustomFields = new MdRepositoryViewClosure47(this);
	    actionMdWorkflow = new MdRepositoryViewClosure48(this);
	    actionUserGroupTypes = new MdRepositoryViewClosure49(this);
	    actionUserGroups = new MdRepositoryViewClosure50(this);
	    actionAcceptanceGroupTypesPerLevel = new MdRepositoryViewClosure51(this);
	    actionProjectTaskStatusCode = new MdRepositoryViewClosure52(this);
	    actionProjectTaskStatusBoundaries = new MdRepositoryViewClosure53(this);
	    actionProjectTaskStatusTriggers = new MdRepositoryViewClosure54(this);
	    actionEmailBodies = new MdRepositoryViewClosure55(this);
	    actionRemoteServerScriptRequests = new MdRepositoryViewClosure56(this);
	}

	private void makeSessionActions() {
		actionPreferences = new MdRepositoryViewClosure57(this);

		actionMessageView = new MdRepositoryViewClosure58(this);

		actionErrorLog = new MdRepositoryViewClosure59(this);

		actionCloseEditors = new MdRepositoryViewClosure60(this);

		actionDisconnect = new MdRepositoryViewClosure61(this);
		actionDisconnect.setText("Disconnect from repository"); //$NON-NLS-1$
		actionDisconnect.setToolTipText("Disconnect from repository"); //$NON-NLS-1$
		actionDisconnect.setImageDescriptor(MdPlugin.getImageDescriptor("icons/disconnect_co.gif")); //$NON-NLS-1$

		actionConnect = new MdRepositoryViewClosure62(this);
		actionConnect.setText("Connect to repository"); //$NON-NLS-1$
		actionConnect.setToolTipText("Connecto to repository"); //$NON-NLS-1$
		actionConnect.setImageDescriptor(MdPlugin.getImageDescriptor("icons/connect.gif")); //$NON-NLS-1$

		actionResetConnection = new MdRepositoryViewClosure63(this);
		actionResetConnection.setText("Reset Connection to repository"); //$NON-NLS-1$
		actionResetConnection.setToolTipText("Reset Connection to repository"); //$NON-NLS-1$
		actionResetConnection.setImageDescriptor(MdPlugin.getImageDescriptor("icons/discover.gif")); //$NON-NLS-1$
		
		actionSetPassword = new MdRepositoryViewClosure64(this);
		actionSetPassword.setText("Set repository user/password"); //$NON-NLS-1$
		actionSetPassword.setToolTipText("Set repository user/password"); //$NON-NLS-1$
		actionSetPassword.setImageDescriptor(MdPlugin.getImageDescriptor("icons/client.gif")); //$NON-NLS-1$
		
		actionChangePassword = new MdRepositoryViewClosure65(this);
		actionChangePassword.setText("Change repository user/password"); //$NON-NLS-1$
		actionChangePassword.setToolTipText("Change repository user/password"); //$NON-NLS-1$
		actionChangePassword.setImageDescriptor(MdPlugin.getImageDescriptor("icons/client.gif")); //$NON-NLS-1$

		actionLockedObjects = new MdRepositoryViewClosure66(this);
		actionLockedObjects.setText("Show locked objects"); //$NON-NLS-1$
		actionLockedObjects.setToolTipText("Show locked objects"); //$NON-NLS-1$
		actionLockedObjects.setImageDescriptor(MdPlugin.getImageDescriptor("icons/lock.gif")); //$NON-NLS-1$
		
		actionDisconnectAll = new MdRepositoryViewClosure67(this);
		actionDisconnectAll.setText("Disconnect from all repositories"); //$NON-NLS-1$
		actionDisconnectAll.setToolTipText("Disconnect from all repositories"); //$NON-NLS-1$
		actionDisconnectAll.setImageDescriptor(MdPlugin.getImageDescriptor("icons/disconnect_co.gif")); //$NON-NLS-1$
		
		actionSessionSpoolfiles = new MdRepositoryViewClosure68(this);
		
		actionDeleteXmlFiles = new MdRepositoryViewClosure69(this);
		actionDeleteXmlFiles.setText("Delete xml and async files"); //$NON-NLS-1$
		actionDeleteXmlFiles.setToolTipText("Delete xml and async files"); //$NON-NLS-1$
		actionDeleteXmlFiles.setImageDescriptor(MdPlugin.getImageDescriptor("icons/delete.gif")); //$NON-NLS-1$

		actionDeleteScreenshots = new MdRepositoryViewClosure70(this);
		actionDeleteScreenshots.setText("Delete screenshots"); //$NON-NLS-1$
		actionDeleteScreenshots.setToolTipText("Delete screenshots"); //$NON-NLS-1$
		actionDeleteScreenshots.setImageDescriptor(MdPlugin.getImageDescriptor("icons/delete.gif")); //$NON-NLS-1$

		actionViewedReportOutput = new MdRepositoryViewClosure71(this);
		
		actionExportRepositories = new MdRepositoryViewClosure72(this);
	    actionExportRepositories.setText("Export repositories to file"); //$NON-NLS-1$
	    actionExportRepositories.setToolTipText("Export repositories to file"); //$NON-NLS-1$
	    actionExportRepositories.setImageDescriptor(MdPlugin.getImageDescriptor("icons/export.gif")); //$NON-NLS-1$
	    
	    actionImportRepositories = new MdRepositoryViewClosure73(this);
    	actionImportRepositories.setText("Import repositories from file"); //$NON-NLS-1$
	    actionImportRepositories.setToolTipText("Import repositories from file"); //$NON-NLS-1$
	    actionImportRepositories.setImageDescriptor(MdPlugin.getImageDescriptor("icons/import.gif")); //$NON-NLS-1$
	}
	
	private void makeFilterActions() {
		actionRemoveFilterObject = new MdRepositoryViewClosure74(this);
		actionRemoveFilterObject.setText("Remove filter from list"); //$NON-NLS-1$
		actionRemoveFilterObject.setToolTipText("Remove filter from list"); //$NON-NLS-1$
		actionRemoveFilterObject.setImageDescriptor(MdPlugin.getImageDescriptor("icons/remove.gif")); //$NON-NLS-1$
	}
	
	private void makeGlobalActions() {
		actionNewGlobal = new MdRepositoryViewClosure75(this);
	    
		actionCopyGlobal = new MdRepositoryViewClosure76(this);
	    
		actionDeleteGlobal = new MdRepositoryViewClosure77(this);
	}
	
    /**
     * When MdStore.XA_FROM_POPUP is set, the view neither closes sessions nor calls super.dispose.
     * Otherwise all sessions are closed before the base class disposes, and an exception from the
     * base class is only logged as a warning.
     */
    public void dispose(){
    	MdLog.logDebug(LOG, "dispose com.md.mdcms.views.MdRepositoryView: ");
    	if(!MdStore.XA_FROM_POPUP){    	
	    	ConnectionController.closeAllISeriesSessions(false);
	    	try {
	    		super.dispose();    	
	    	}catch(Exception exc) { MdLog.logWarning(LOG, "dispose", exc); }
    	}
	
    }

	/**
	 * Exceptions are swallowed, e.g. when focus is requested after the control was disposed.
	 */
	public void setFocus() {
		try{
			g_repositoryViewer.getControl().setFocus();
		}
		catch(Exception exc){}
	}
	
	public MdRepositoryTreeViewer getTreeViewer(){
		return g_repositoryViewer;
	}
		
	/**
	 * Merges an added or edited repository into the root and returns the index at which it now
	 * sits. An equal existing child is updated in place; otherwise the repository is appended.
	 * When it becomes the default, every other child loses the default mark, and unless the user
	 * had an active sort the default is moved to index 0. Example: children [A(default), B, C] and
	 * new default D: A, B, C lose the mark, D is appended at index 3, then moved to the front, and
	 * 0 is returned.
	 */
	public int refreshRepository(Repository newRepository){
		boolean addedRepository = true;
		Repository grIChild;
		boolean newIsDefaultRepository = newRepository.isDefaultRepository();
		boolean defaultRepositoryChanged = false;
		int indexOfAddedRepository = 0;
		int indexOfDefaulRepository = 0;				
		int counter = 0;
		
		for (ITreeObject grChild : g_invisibleRoot.getChildren()) {
			grIChild = (Repository)grChild;
			if (grIChild.equals(newRepository)) {				
				addedRepository = false;
				// The default flag is compared before updateEditFields copies the new values, so a
				// change of default status is still visible here.
				if (newRepository.isDefaultRepository() != grIChild.isDefaultRepository()){
					defaultRepositoryChanged = true;
					indexOfDefaulRepository = counter;
				}
				grIChild.updateEditFields(newRepository);
				indexOfAddedRepository = counter;
			} 
			else if (newIsDefaultRepository) { grIChild.setDefaultRepository(false);	} 
			else { 
				// When the new repository is not the default, the index of the existing default is
				// remembered; only the reordering condition below reads it.
				if(grIChild.isDefaultRepository())
					indexOfDefaulRepository = counter;
			}			
			counter += 1;
		}	
		if(addedRepository) {
			g_invisibleRoot.add(newRepository);
			indexOfAddedRepository = counter;
			if(newIsDefaultRepository){
				defaultRepositoryChanged = true;
				indexOfDefaulRepository = counter;
			}
		}
		
		ConnectionController.putToRepositoryJustEdited(null);
		
		// Index 0 needs no move; the check also requires the new repository to be the default and
		// its default status to have changed.
		if(indexOfDefaulRepository > 0 && newIsDefaultRepository && defaultRepositoryChanged
				&& !RepositoryController.hadActiveSort()){
			reorganizeRepositories(indexOfDefaulRepository);
			indexOfAddedRepository = 0;
		}
				
		g_repositoryViewer.refresh(true);
		
		return indexOfAddedRepository;	
	}
	
	/**
	 * Moves the child at the given index to the front and keeps the others in order. Example: [A,
	 * B, C] with index 2 gives [C, A, B]. The root is cleared and refilled because its children
	 * are only reachable as an array.
	 */
	private void reorganizeRepositories(int indexOfDefaulRepository){
		ITreeObject[] children = g_invisibleRoot.getChildren();
		List<ITreeObject> childrenList = new LinkedList<ITreeObject>(Arrays.asList(children));
		ITreeObject defaultChild = childrenList.remove(indexOfDefaulRepository);
		childrenList.add(0,defaultChild);		
		
		g_invisibleRoot.clearChildren();
		for(ITreeObject iTreeObject: childrenList){
			g_invisibleRoot.add(iTreeObject);
		}
		
		
	}
			
	/**
	 * Resets the mouse and target state, then rebuilds through background open jobs; the viewer
	 * refresh runs right away, before those jobs finish.
	 */
	public void refreshAsync() {
		MdLog.logInfo("RepositoryView refreshAsync......");
		g_mouseLeftDown = false;
    	g_mouseRightDown = false;
    	g_currentSelectedObject=null;    	
		createInput_2_2(false);
		g_repositoryViewer.refresh(true);
		MdLog.logDebug(LOG, "RepositoryView refreshedAsync!");
	}
	
	/**
	 * Same reset, but rebuilds synchronously under a busy cursor, so the tree is complete when the
	 * refresh runs.
	 */
	public void refresh() {
		MdLog.logInfo("RepositoryView refresh......");
		g_mouseLeftDown = false;
    	g_mouseRightDown = false;
    	g_currentSelectedObject=null;
    	createInput(null);
    	g_repositoryViewer.refresh(true);
    	MdLog.logDebug(LOG, "RepositoryView refreshed!");
	}
	
	/**
	 * Creates the actions offered only in test mode; the first one logs the id, content
	 * description, names, titles and state of every open view reference in one message.
	 */
	private void makeActionsForTesting() {
		actionShowAllViews = new Action() {
			public void run() {
				List<IViewReference> viewReferences = ViewController.getViewReferences();
				StringBuffer sb = new StringBuffer();
				
				sb.append(">>>=== Open ViewReferences ===<<<");
				
				for (IViewReference iViewReference : viewReferences) {
					sb.append("View id               : " + iViewReference.getId()); //$NON-NLS-1$
					sb.append("\n");
					
					try { 
						// Reading the content description can throw for a view in an unusable
						// state, so that one line is skipped instead of aborting the list.
						sb.append("View contentDescriptor: " + iViewReference.getContentDescription()); //$NON-NLS-1$
						sb.append("\n");
					}catch (Exception invalidstateexc) {
						// ignore on purpose
					}
					
					sb.append("View partName         : " + iViewReference.getPartName()); //$NON-NLS-1$
					sb.append("\n");
					sb.append("View secondaryId      : " + iViewReference.getSecondaryId()); //$NON-NLS-1$
					sb.append("\n");
					sb.append("View title            : " + iViewReference.getTitle()); //$NON-NLS-1$
					sb.append("\n");
					sb.append("View titleToolTip     : " + iViewReference.getTitleToolTip()); //$NON-NLS-1$
					sb.append("\n");
					sb.append("View fastView         : " + iViewReference.isFastView()); //$NON-NLS-1$
					sb.append("\n");
					sb.append("View dirty            : " + iViewReference.isDirty()); //$NON-NLS-1$
					sb.append("\n");
					sb.append("\n");
				}
				
				sb.append(">>>=== Open ViewReferences ===<<<");
				
				MdLog.logDebug(LOG, sb.toString());
			}
		};
		actionShowAllViews.setText("Show all views"); //$NON-NLS-1$
		actionShowAllViews.setToolTipText("Show all views"); //$NON-NLS-1$
		actionShowAllViews.setImageDescriptor(MdPlugin.getImageDescriptor("icons/edit.gif")); //$NON-NLS-1$
		
		actionShowExtensions = new MdRepositoryViewClosure79(this);
		actionShowExtensions.setText("Show extensions"); //$NON-NLS-1$
		actionShowExtensions.setToolTipText("Show extensions"); //$NON-NLS-1$
		actionShowExtensions.setImageDescriptor(MdPlugin.getImageDescriptor("icons/extension.gif")); //$NON-NLS-1$
		
		actionCleanFunctions = new MdRepositoryViewClosure80(this);
		actionCleanFunctions.setText("Clean all functions"); //$NON-NLS-1$
		actionCleanFunctions.setToolTipText("Clean all functions"); //$NON-NLS-1$
		actionCleanFunctions.setImageDescriptor(MdPlugin.getImageDescriptor("icons/clean.gif")); //$NON-NLS-1$
		
		actionCompareTest = new MdRepositoryViewClosure81(this);
		actionCompareTest.setText("Compare Test"); //$NON-NLS-1$
		actionCompareTest.setToolTipText("Compare Test");
		actionCompareTest.setImageDescriptor(MdPlugin.getImageDescriptor("icons/compare.gif")); //$NON-NLS-1$
		
		actionOwnerDrawViewExample = new MdRepositoryViewClosure82(this);
		actionOwnerDrawViewExample.setText("Owner draw view"); //$NON-NLS-1$
		actionOwnerDrawViewExample.setToolTipText("Owner draw view");
		actionOwnerDrawViewExample.setImageDescriptor(MdPlugin.getImageDescriptor("icons/person.gif")); //$NON-NLS-1$
		
		actionProgressMonitorExample = new MdRepositoryViewClosure83(this);
		actionProgressMonitorExample.setText("Progress monitor example"); //$NON-NLS-1$
		actionProgressMonitorExample.setToolTipText("Progress monitor example");
		actionProgressMonitorExample.setImageDescriptor(MdPlugin.getImageDescriptor("icons/statement.gif")); //$NON-NLS-1$
		
		actionTestError = new MdRepositoryViewClosure84(this);
		actionTestError.setText("Show error"); //$NON-NLS-1$
		actionTestError.setToolTipText("Show error"); //$NON-NLS-1$
		actionTestError.setImageDescriptor(MdPlugin.getImageDescriptor("icons/error_tsk.gif")); //$NON-NLS-1$
		
		actionStartMessageListener = new MdRepositoryViewClosure85(this);
		actionStartMessageListener.setText("Start message listener"); //$NON-NLS-1$
		actionStartMessageListener.setToolTipText("Start message listener"); //$NON-NLS-1$
		actionStartMessageListener.setImageDescriptor(MdPlugin.getImageDescriptor("icons/run.gif")); //$NON-NLS-1$
		// Starts disabled.
		actionStartMessageListener.setEnabled(false);
		
		actionStopMessageListener = new MdRepositoryViewClosure86(this);
		actionStopMessageListener.setText("Stop message listener"); //$NON-NLS-1$
		actionStopMessageListener.setToolTipText("Stop message listener"); //$NON-NLS-1$
		actionStopMessageListener.setImageDescriptor(MdPlugin.getImageDescriptor("icons/stop.gif")); //$NON-NLS-1$
		
		actionSVNTests = new MdRepositoryViewClosure87(this);
		actionSVNTests.setText("SVN Test"); //$NON-NLS-1$
		actionSVNTests.setToolTipText("SVN Test"); //$NON-NLS-1$
		actionSVNTests.setImageDescriptor(MdPlugin.getImageDescriptor("icons/svn.gif")); //$NON-NLS-1$
		
		actionAS400ErrorListViewExample = new MdRepositoryViewClosure88(this);
		actionAS400ErrorListViewExample.setText("AS400 errorList example"); //$NON-NLS-1$
		actionAS400ErrorListViewExample.setToolTipText("AS400 errorList example");
		actionAS400ErrorListViewExample.setImageDescriptor(MdPlugin.getImageDescriptor("icons/error_tsk.gif")); //$NON-NLS-1$
		
		actionAttachmentDialog = new MdRepositoryViewClosure89(this);
		actionAttachmentDialog.setText("Attachment dialog example"); //$NON-NLS-1$
		actionAttachmentDialog.setToolTipText("Attachment dialog example");
		actionAttachmentDialog.setImageDescriptor(MdPlugin.getImageDescriptor("icons/attach.gif")); //$NON-NLS-1$
		
		actionFileExplorer = new MdRepositoryViewClosure90(this);
		actionFileExplorer.setText("File explorer view example"); //$NON-NLS-1$
		actionFileExplorer.setToolTipText("File explorer view example");
		actionFileExplorer.setImageDescriptor(MdPlugin.getImageDescriptor("icons/file_tree.gif")); //$NON-NLS-1$
		
		actionZestViewerTest = new MdRepositoryViewClosure91(this);
		actionZestViewerTest.setText("Zest view example"); //$NON-NLS-1$
		actionZestViewerTest.setToolTipText("Zest view view example"); //$NON-NLS-1$
		actionZestViewerTest.setImageDescriptor(MdPlugin.getImageDescriptor("icons/graphic.gif")); //$NON-NLS-1$
		
		actionDraw2Test = new MdRepositoryViewClosure92(this);
		actionDraw2Test.setText("Draw2d example"); //$NON-NLS-1$
		actionDraw2Test.setToolTipText("Draw2d example"); //$NON-NLS-1$
		actionDraw2Test.setImageDescriptor(MdPlugin.getImageDescriptor("icons/draw2d.gif")); //$NON-NLS-1$
		
		actionDraw2Test2 = new MdRepositoryViewClosure93(this);
		actionDraw2Test2.setText("Draw2d2 example"); //$NON-NLS-1$
		actionDraw2Test2.setToolTipText("Draw2d2 example"); //$NON-NLS-1$
		actionDraw2Test2.setImageDescriptor(MdPlugin.getImageDescriptor("icons/draw2d.gif")); //$NON-NLS-1$
		
		actionFlowchartView = new MdRepositoryViewClosure94(this);
		actionFlowchartView.setText("Flowchart view example"); //$NON-NLS-1$
		actionFlowchartView.setToolTipText("Flowchart view example"); //$NON-NLS-1$
		actionFlowchartView.setImageDescriptor(MdPlugin.getImageDescriptor("icons/draw2d.gif")); //$NON-NLS-1$
		
		actionDraw2TestImage = new MdRepositoryViewClosure95(this);
		actionDraw2TestImage.setText("Draw2dImage example"); //$NON-NLS-1$
		actionDraw2TestImage.setToolTipText("Draw2dImage example"); //$NON-NLS-1$
		actionDraw2TestImage.setImageDescriptor(MdPlugin.getImageDescriptor("icons/draw2d.gif")); //$NON-NLS-1$
	}

	/**
	 * Created on first use, so jobs can register even before anything else has touched the map.
	 */
	public Map<String, Job> getRepositoryOpenJobs() {
		if(g_repositoryOpenJobs==null)
			g_repositoryOpenJobs = new HashMap<String, Job>();
		return g_repositoryOpenJobs;
	}

	public Map<String, Repository> getJobRepositories() {
		if(g_jobRepositories==null)
			g_jobRepositories = new HashMap<String, Repository>();
		return g_jobRepositories;
	}
	
	/**
	 * Refreshes the filter children and the filter combos of the options
	 * that belong to the passed listViewId
	 * 
	 * @param listViewId
	 * @param filterName
	 * @param sessionId
	 */
	public void refreshFilters(final String listViewId, final String filterName, final Integer sessionId) {
		String optionId = MdStore.viewIdToRequestCodeMap.get(listViewId);
		ITreeObject invisibleRoot = this.getInvisibleRoot();
		
		if (invisibleRoot != null && invisibleRoot.hasChildren()) {
			for (ITreeObject invisibleRootChildTo : invisibleRoot.getChildren()) {
				if (invisibleRootChildTo instanceof Repository && invisibleRootChildTo.hasChildren()) {
					for (ITreeObject repositoryChildTo : invisibleRootChildTo.getChildren()) {
						if (repositoryChildTo instanceof OptionListItem) {
							OptionListItem optionListItem = 
									(OptionListItem)repositoryChildTo;
							if(optionListItem.getFunction() != null && optionListItem.getFunction().equals("*FOLDER")
									&& optionListItem.hasChildren()) {
								for (ITreeObject optionListItemChildTo : optionListItem.getChildren()) {
									if (optionListItemChildTo instanceof OptionListItem) {
										OptionListItem childOptionListItem = (OptionListItem) optionListItemChildTo;
										
										if (childOptionListItem.getId() != null && childOptionListItem.getId().equals(optionId)) {
											this.updateFilterChildren((OptionListItem)optionListItemChildTo);
											updateFilterCombo(listViewId, optionListItemChildTo.getSessionId(), filterName);
										}
									}
								}
							} else if (optionListItem.getId() != null && optionListItem.getId().equals(optionId)) {
								this.updateFilterChildren(optionListItem);
								updateFilterCombo(listViewId, optionListItem.getSessionId(), filterName);
							}
						}
					}
				}
			}
			
			g_repositoryViewer.refresh();
		}
	}
	
	/**
	 * Clears before adding, so filters are not duplicated on repeated refreshes.
	 */
	private void updateFilterChildren(final OptionListItem optionListItem) {
		optionListItem.clearChildren();
		FilterHandler.addFilterChildren(optionListItem);
	}
	
	/**
	 * Updates the filter combo of every open view with this id and session. The combo is left
	 * alone while the view suspends its filter listener, or when filterName already equals the
	 * combo text. Modify listeners are taken off while the items are replaced and the previous
	 * filter name is reselected, then put back, so repopulating does not fire them. Exceptions are
	 * logged, not thrown.
	 */
	public static void updateFilterCombo(final String listViewId, final Integer sessionId, final String filterName) {
		MdLog.logDebug(LOG, "updateFilterCombo: " + listViewId + " / filterName: "+filterName);
		
		try {
			List<IViewReference> viewReferenceList = ViewController.findViewReference(listViewId
					, String.valueOf(sessionId), null);

			if(viewReferenceList != null) {
				for (IViewReference viewReference : viewReferenceList) {
					IMdView mdView = (IMdView) viewReference.getView(false);
		
					if(mdView != null){
						Combo filterCombo = mdView.getFilterCombo();
		
						if (filterCombo != null) {
							boolean updateCombo = true; 
							if (filterName != null) {
								if (mdView.isSuspendFilterFieldListener()) {  updateCombo = false; }
								if (filterCombo.getText().equals(filterName)) { updateCombo = false; }
							} 
							else {
								if (mdView.isSuspendFilterFieldListener()) { updateCombo = false; }
							}
							
							if (updateCombo) {
								Listener[] listeners = MdUtil.removeListeners(filterCombo, SWT.Modify);
								String previousFilterName = filterCombo.getText();
								Composite filterButtonComposite = mdView.getFilterButtonComposite();
								
								filterCombo.setItems(FilterHandler.getFilterSearchNames(listViewId, sessionId));
								filterButtonComposite.layout(new Control[]{filterCombo});
								// Keeps the user's choice across the reload by looking up the
								// previous text in the new items.
								filterCombo.select(FilterHandler.getSelectionIndex(filterCombo.getItems(), previousFilterName));							
								MdUtil.addListeners(filterCombo, SWT.Modify, listeners);
							}
						}	
					}	
				}
			}
		} catch(Exception exc) {
			MdLog.logError(LOG, exc);
		}
	}

	/**
	 * Static bridge to the private createInput_1_2, taking the view as first argument.
	 */
	static void access$0(MdRepositoryView view, Repository repository) {
		view.createInput_1_2(repository);
	}

	/**
	 * Static bridge returning the private tree viewer.
	 */
	static MdRepositoryTreeViewer access$1(MdRepositoryView view) {
		return view.g_repositoryViewer;
	}

	static void access$5(MdRepositoryView view) {
		view.contributeToActionBars();
	}

	static void access$6(MdRepositoryView view, Repository repository, List list) {
		view.expandRepositoryOptions(repository, list);
	}

	/**
	 * Static bridge reading the flag set when a connection answered "stayDiscAll".
	 */
	static boolean access$9(MdRepositoryView view) {
		return view.g_stopAllLoginAttempt;
	}

	/**
	 * Static bridge to processSelections.
	 */
	static void access$10(MdRepositoryView view) {
		view.processSelections();
	}

	/**
	 * Static bridge to fillContextMenu for the given menu manager.
	 */
	static void access$11(MdRepositoryView view, IMenuManager manager) {
		view.fillContextMenu(manager);
	}

	static ImportLocalObjectDialog access$12(MdRepositoryView view) {
		return view.g_importLocalObjectDialog;
	}

	/**
	 * Static bridge that stores the import dialog in the view.
	 */
	static void access$13(MdRepositoryView view, ImportLocalObjectDialog importLocalObjectDialog) {
		view.g_importLocalObjectDialog = importLocalObjectDialog;
	}
}
