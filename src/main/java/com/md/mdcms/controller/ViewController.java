package com.md.mdcms.controller;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.model.CompileLog;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Repository;
import com.md.mdcms.views.IMdView;
import com.md.mdcms.views.MdMessageView;
import com.md.mdcms.views.MdRepositoryView;
import com.md.mdcms.views.MdView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

/**
 * Use this controller for actions which have to affect views in any way.
 */
public class ViewController implements MdConstants  {

	static Logger LOG = LogManager.getLogger(ViewController.class);

	
	/**
	 * Return a list of all opened views in any perspective.
	 * 
	 * @return		list of opened views
	 */
	public static List<IViewReference> getViewReferences() {
		List<IViewReference> allViewReferences = new ArrayList<>();
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow[] workbenchWindows = workbench.getWorkbenchWindows();
		
		for (IWorkbenchWindow iWorkbenchWindow : workbenchWindows) {
			IWorkbenchPage[] workbenchPages = iWorkbenchWindow.getPages();
			for (IWorkbenchPage iWorkbenchPage : workbenchPages) {
				IViewReference[] iViewReferences = iWorkbenchPage.getViewReferences();
			
				for (IViewReference iViewReference : iViewReferences) {
					allViewReferences.add(iViewReference);
				}
			}
		}
				
		return allViewReferences;
		
	} // end getViewReferences()
	
	
	
	/**
	 * Return a list of all opened views in MDCMS perspective 
	 * 
	 * @return			a list of all opened views
	 */
	public static List<IViewReference> getViewReferencesFromMdcmsPerspective() {
		List<IViewReference> allViewReferences = new ArrayList<>();
		IWorkbench workbench = PlatformUI.getWorkbench();
		try {
			IWorkbenchWindow[] workbenchWindows = workbench.getWorkbenchWindows();
			
			for (IWorkbenchWindow iWorkbenchWindow : workbenchWindows) {
				IWorkbenchPage[] workbenchPages = iWorkbenchWindow.getPages();
				
				for (IWorkbenchPage iWorkbenchPage : workbenchPages) {
					String openPerspectiveId = iWorkbenchPage.getPerspective().getId();
					if (openPerspectiveId.equals("com.md.mdcms.MdcmsPerspective")) {
						IViewReference[] iViewReferences = iWorkbenchPage.getViewReferences();
						
						for (IViewReference iViewReference : iViewReferences) {
							allViewReferences.add(iViewReference);
						} // end for
					} else {
						// Switching to the MDCMS perspective makes its views visible in this page
						// before they are read; the original perspective is shown again
						// afterwards, so the user ends up where they started.
						workbench.showPerspective("com.md.mdcms.MdcmsPerspective", workbench.getActiveWorkbenchWindow());
						
						// The views are read after the switch, so the list reflects the MDCMS
						// perspective and not the one that was open.
						IViewReference[] iViewReferences = iWorkbenchPage.getViewReferences();
						
						for (IViewReference iViewReference : iViewReferences) {
							allViewReferences.add(iViewReference);
						} // end for
						
						workbench.showPerspective(openPerspectiveId, workbench.getActiveWorkbenchWindow());
						
					} // end if
				}
			}
		}catch(WorkbenchException e) {
			MdLog.logError(LOG, e);
		} // end try-catch
				
		return allViewReferences;
		
	} // end getViewReferencesFromMdcmsPerspective()
	
	
	/**
	 * Write repository nickname and view id of all opened views in MDCMS perspective (each in separate line), 
	 * to be able to restore views when IDE is started next time.
	 */
	public static void saveIdOfOpenViews() {
		List<IViewReference> viewReferences = getViewReferencesFromMdcmsPerspective();
		try {

			// The file is truncated on every save, so only the views open at this shutdown are
			// restored, never those from earlier runs.
			File file = new File(MdPlugin.MDCMS_FOLDER_PATH_PERM + File.separatorChar + MdPlugin.VIEW_SAVE_FILE_NAME);
			if (!file.exists()) {
				file.createNewFile();
			} else 
				FileUtils.writeStringToFile(file, "", StandardCharsets.UTF_8, false);
			
			for (IViewReference iViewReference : viewReferences) {
				try {
					
					// Only views whose id is a key of viewIdToRequestCodeMap are stored; other
					// views in the perspective are not restored.
					if (MdStore.viewIdToRequestCodeMap.keySet().contains(iViewReference.getId())) {
						// getView(false) does not create the part, so views that were never
						// instantiated return null and are skipped.
						IMdView mdView = (IMdView) iViewReference.getView(false);
						if (mdView != null) {
							Integer sessionId = mdView.getSessionId();
							// A null or non-positive session id has no repository, so nothing can
							// be written for that view.
							if (sessionId!=null && sessionId>0) {
								Repository repository = ConnectionController.getRepository(sessionId);
								if (repository!=null) {
									MdLog.logDebug(LOG, "Save view for restore: "+repository.getNickname()+";"+iViewReference.getId());

									// Each line has the form "nickname;viewId", appended one by
									// one; a failed write skips only that view because the inner
									// catch continues the loop.
									FileUtils.writeStringToFile(file, repository.getNickname()+";"+iViewReference.getId()+"\n", StandardCharsets.UTF_8, true);	
								} // end if
									
							} // end if
						} // end if
					} // end if
					
				}catch(IOException e) {
					MdLog.logError(LOG, e);
				} // end try-catch					

			} // end for
		}catch(IOException e) {
			MdLog.logError(LOG, e);
		} // end try-catch

	} // end saveIdOfOpenViews()
	

	
	/**
	 * Read id's of all views which have been opened last time MDCMS IDE was started.
	 * 
	 * @return		list of view ids, read from file
	 */
	public static List<String> readIdOfOpenViews() {
		// This stays null when the file does not exist, so callers must handle null as well as an
		// empty list.
		List<String> idListOfOpenViews = null;
		File file = new File(MdPlugin.MDCMS_FOLDER_PATH_PERM + File.separatorChar + MdPlugin.VIEW_SAVE_FILE_NAME);
		if (file.exists()) {
			try {
				idListOfOpenViews = FileUtils.readLines(file, StandardCharsets.UTF_8);
			}catch(IOException e) {
				MdLog.logError(LOG, e);
			} // end try-catch
		} // end if			
		
		return idListOfOpenViews;
		
	} // end readIdOfOpenViews()
		
	
	
	/**
	 * Delete the file which kept the info about opened views when IDE was started last time.
	 */
	public static void deleteIdOfOpenViews() {
		File file = new File(MdPlugin.MDCMS_FOLDER_PATH_PERM + File.separatorChar + MdPlugin.VIEW_SAVE_FILE_NAME);
		if (file.exists()) {
			try {
				FileUtils.forceDelete(file);
			}catch(IOException e) {
				MdLog.logError(LOG, e);
			} // end try-catch
		} // end if		
		
	} // end deleteIdOfOpenViews()

	
	/**
	 * Open the specified view + secondary id.
	 * 
	 * Set also the transfer - model and close all matching views with the same id before opening. 
	 * 
	 * @param viewId			id of the view
	 * @param secondaryIdToUse	secondary id of the view
	 * @param listObject		object, representing the list of elements
	 * 
	 * @throws PartInitException
	 */
	public static void openView(String viewId, String secondaryIdToUse, IModel listObject) throws PartInitException {
		// This value is used only for logging; the secondary id actually shown is built further
		// down.
		String fullViewRef = viewId+":"+secondaryIdToUse;

		String filterName = null;
		if (listObject.getTriggerObject()!=null) {
			filterName = listObject.getTriggerObject().getSelectedFilterName();
			if (filterName!=null)
				// Replace the character ':' with '#COLON#'
				filterName = filterName.replace(":", "#COLON#");
		} // end if
		
		MdLog.logDebug(LOG, "openListView: "+fullViewRef+" / filterName: '"+filterName+"'");
			
		try {
			// Hide the matching views
			List<IViewReference> foundViewRefs = findViewReference(viewId, listObject.getSecondaryId(), secondaryIdToUse);
			// There can be multiple
			if (foundViewRefs !=null && !foundViewRefs.isEmpty()) {
				for (IViewReference foundViewRef : foundViewRefs) {
					if (foundViewRef !=null) {
						// With a filter, only views whose combo shows the same filter text are
						// hidden; without one, every matching view is hidden.
						if (filterName !=null) {
							IMdView mdView = (IMdView)foundViewRef.getView(false);
							if (mdView !=null) {							
								Combo filterCombo = mdView.getFilterCombo();
								// The combo may be null if no filters exist
								if (filterCombo!=null && filterCombo.getText().equals(filterName)) {
									MdLog.logDebug(LOG, "getPage().hideView("+fullViewRef+" / filterName: '"+filterName+"')");
									getPage().hideView(foundViewRef);
								} // end if	
							} // End if
						} else {
							MdLog.logDebug(LOG, "getPage().hideView("+fullViewRef+")");
							getPage().hideView(foundViewRef);						
						} // end if
					}
				} // end for				
			} // end if
		}catch(Exception e) {
			MdLog.logError(LOG, e);
		} // end try-catch	
		
		// Add the filter name (if exists)
		StringBuffer sb = new StringBuffer();
		sb.append(secondaryIdToUse);
		if (filterName != null) {
			sb.append(filterName);
			// A random suffix keeps secondary ids unique, so several views with the same filter
			// can stay open at once. Example: "5" + "F1" + "123" gives "5F1123".
			sb.append(MdUtil.getRandomId(1000));
		} // end if
		String secondaryId = sb.toString();
						
		// The transfer model and secondary id are handed over through MdStore, so they must be set
		// before showView creates the view and reads them.
		MdStore.setTransferModel(listObject);
		MdStore.setTransferSecondaryViewId(secondaryId);	
		
		MdLog.logDebug(LOG, "transfer model set: "+listObject.getClass().getSimpleName()+" / "+listObject.getSessionId()+" / "+ secondaryId);
		
		// Show the list (sync will wait for result, Activate calls setFocus of the view)
		Display.getDefault().syncExec(new Runnable()  {
			public void run() {
				try {
					MdLog.logDebug(LOG, "Try to showView (VIEW_ACTIVATE): "+viewId+" secondaryId: "+secondaryId);
					getPage().showView(viewId, secondaryId, IWorkbenchPage.VIEW_ACTIVATE);
				}catch(Exception e) {
					MdLog.logError(LOG, "Unable to showView (VIEW_ACTIVATE): "+viewId+" secondaryId: "+secondaryId, e);
					
					// The first showView failure is logged and the same call is tried once more; a
					// second failure is only logged.
					try {
						MdLog.logDebug(LOG, "Try to showView (VIEW_ACTIVATE -2): "+viewId+" secondaryId: "+secondaryId);
						getPage().showView(viewId, secondaryId, IWorkbenchPage.VIEW_ACTIVATE);						
					}catch(Exception e2) {
						MdLog.logError(LOG, "Unable to showView (VIEW_CREATE): "+viewId+" secondaryId: "+secondaryId, e);
					}
					
				} // end try-catch
				
			} // end run()
			
		} ); // end Display..
		
	} // end openView
	
	
	/**
	 * Open the specified view, with primary and optional secondary id. 
	 * 
	 * @param viewId		id of the view
	 * @param secondaryId	secondary id of the view
	 * @return				the opened view
	 */
	public static IViewPart openView(String viewId, String secondaryId) {
		IViewPart viewPart = null;
		try {
			// A null secondary id uses the single-instance showView form.
			if (secondaryId !=null) {
				viewPart = getPage().showView(viewId, secondaryId, IWorkbenchPage.VIEW_ACTIVATE);
			} else
				viewPart = getPage().showView(viewId);
		}catch(PartInitException e) {
			MdLog.logError(LOG, e);
		} // end try-catch
		
		return viewPart;
		
	} // end openView()

	
	/**
	 * Using job mechanism to load the list elements as fast as possible.
	 * 
	 * @param sourceClassName		
	 * @param listViewName
	 * @param objectClass
	 * @param listId
	 * @param actionName
	 * @param selectedObject
	 */
	public static void prepareAndOpenTableView(String sourceClassName, final String listViewName, 
			final Class<?> objectClass, final String listId, final String actionName, final IModel selectedObject) {
		
		// The list is loaded in a background job marked as user-initiated, so its progress is
		// shown to the user.
		Job listJob = new Job("Opening "+ listViewName + " - load in progress...") {
			IModel listObject = null;

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Requesting remote information...", IProgressMonitor.UNKNOWN);

				// The remote load runs on the job thread; a null result means nothing is opened.
				listObject = ListDataController.getInitialTableLoad(selectedObject, objectClass, monitor);
				if (listObject != null) {
					monitor.subTask("Creating " + listViewName + " - opening in progress, please wait...");
					monitor.worked(1);
					// syncExec blocks this job until the view is opened, so monitor.done() only follows
					// the UI work.
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							try {
								// listObject is read when this runs, not when it is constructed, so the job must have
								// set it by then.
								ViewController.openView(listId, selectedObject.getSecondaryIdExtended(), listObject);
							} catch (PartInitException e) {
								MdLog.logError(ViewController.LOG, e);
							}
						}
					});

				}
				monitor.done();
				return Status.OK_STATUS;
			}
		};
		listJob.setUser(true);
		listJob.schedule();
	
	} // end prepareAndOpenTableView()
	

	/**
	 * Using job mechanism to load the list elements as fast as possible.
	 * 
	 * @param objectClass
	 * @param listViewId
	 * @param actionName
	 * @param selectedObject
	 * @param functionToUse
	 * @param actionToUse
	 */
	public static void prepareAndOpenTableViewWithFunctionAction(final Class<?> objectClass, final String listViewId, 
			final String actionName, final IModel selectedObject, final String functionToUse, final String actionToUse) {
					
		// The view name is derived from the id and used only for the job title.
		final String listViewName = MdUtil.getViewName(listViewId);
		
		Job listJob = new Job("Opening "+ listViewName + " - load in progress...") {
			IModel listObject = null;

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Requesting remote information...", IProgressMonitor.UNKNOWN);

				IModel viewObjectOfNewView = null;
				try {
					// A fresh instance of the target class is handed to the loader; the class needs an
					// accessible no-argument constructor or the load is skipped and only logged.
					viewObjectOfNewView = (IModel) objectClass.newInstance();
					listObject = ListDataController.getInitialTableLoad(selectedObject, objectClass, monitor, functionToUse, actionToUse, listViewId, viewObjectOfNewView);
					// A result flagged with an ERROR field is not opened; its messages are shown instead.
					if (listObject != null && !listObject.isFieldValue("ERROR")) {
						monitor.subTask("Creating " + listViewName + " - opening in progress, please wait...");
						monitor.worked(1);
						Display.getDefault().syncExec(new Runnable() {
							@Override
							public void run() {
								try {
									// The view's secondary id comes from the loaded list object, not from
									// the selection.
									ViewController.openView(listViewId, listObject.getSecondaryIdExtended(), listObject);
								} catch (final PartInitException e) {
									MdLog.logError(ViewController.LOG, e);
								}
							}
						});

					}
					else if (listObject != null) {
						// Runs on the job thread, not inside syncExec.
						listObject.showMessages();
					}
				}
				catch (IllegalAccessException e) {
					MdLog.logError(e);
				}
				catch (InstantiationException e) {
					MdLog.logError(e);
				}

				// Reached even after a reflection failure, so the job always reports OK.
				monitor.done();
				return Status.OK_STATUS;
			}
		};
		listJob.setUser(true);
		listJob.schedule();
		
	} // end prepareAndOpenTableViewWithFunctionAction()

	
	
	/**
	 * Using job mechanism to load the list elements as fast as possible.
	 * 
	 * @param listViewName
	 * @param objectClass
	 * @param listViewId
	 * @param actionName
	 * @param selectedObject
	 */
	public static void prepareAndOpenTreeView(final String listViewName, final Class<?> objectClass, 
			final String listViewId, final String actionName, final IModel selectedObject) {
		Job listJob = new Job("Opening "+ listViewName + " - load in progress...") {
			IModel listObject = null;

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Requesting remote information...", IProgressMonitor.UNKNOWN);

				// Both boolean flags are passed as false to the tree loader.
				listObject = ListDataController.getInitialTreeLoad(selectedObject, objectClass, false, monitor, listViewId, false);
				if (listObject != null) {
					monitor.subTask("Creating " + listViewName + " - opening in progress, please wait...");
					monitor.worked(1);
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							try {
								// Unlike the table variant, the secondary id is taken from the selected
								// object.
								ViewController.openView(listViewId, selectedObject.getSecondaryIdExtended(), listObject);
							} catch (final PartInitException e) {
								MdLog.logError(ViewController.LOG, e);
							}
						}
					});

				}
				// The job returns OK whether or not anything was loaded.
				monitor.done();
				return Status.OK_STATUS;
			}
		};
		listJob.setUser(true);
		listJob.schedule();	
	} // end prepareAndOpenTreeView()

	
	
	/**
	 * Close all views where the specified session-id is used.
	 * 
	 * @param sessionIdToFind		session-id
	 */
	public static void closeAllViewsFor(Integer sessionIdToFind) {
		try {
			List<IViewReference> viewReferences = getViewReferences();

			for (IViewReference iViewReference : viewReferences) {
				// First of all, get the view itself
				IViewPart viewPart = iViewReference.getView(false);
				// Check if the view is already initialized or not
				if (viewPart!=null && viewPart instanceof IMdView) {
					IMdView mdView = (IMdView) viewPart; 

					// Leave the repository map and the message view alone
					if (mdView instanceof MdRepositoryView ||
					    mdView instanceof MdMessageView)
						continue;
										
					Integer sessionId = mdView.getSessionId();
					if (sessionId !=null) {
						if (sessionId.equals(sessionIdToFind)) {
							getPage().hideView(viewPart);
						} // end if
						// A session id on the view itself decides the match; the view's model is
						// only asked when the view has none.
						continue;
					} // end if
					
					IModel iModel = mdView.getViewObject();
			        // If getViewObject returns null, this throws and the outer catch stops the
			        // loop, leaving the remaining views open.
			        sessionId = iModel.getSessionId();
			        if (sessionId != null) {
						if (sessionId.equals(sessionIdToFind)) {
							getPage().hideView(viewPart);
						} // end if			        	
			        } // end if

				} // end if

			} // end for
			
		}catch(Exception e) {
			MdLog.logError(e);
		} // end try-catch
		
	} // end closeAllViewsFor()

	
	
	/**
	 * Close the specified views.
	 * 
	 * @param viewIds	list of view id's, to close
	 */
	public static void closeViews(String... viewIds) {
		try {
			List<IViewReference> viewReferences = getViewReferences();
			for (IViewReference iViewReference : viewReferences) {
				MdLog.logViewAttributes(LOG, iViewReference);
				// Each open view is compared with every id given; an empty argument list closes
				// nothing.
				for (String viewId : viewIds) {
					if (iViewReference.getId().equals(viewId)) {
						final IViewPart viewPart = iViewReference.getView(false);
						if (viewPart != null) {
							// hideView is run on the UI thread because this method may be called
							// from a background job.
							Display.getDefault().syncExec(new Runnable()  {
								public void run() {
									MdLog.logDebug(LOG, "hideView: "+viewPart.getTitle());
									getPage().hideView(viewPart);
								} // end run()								
							}); // end Display..
						} // end if
					} // end if
				} // end for				
			} // end for
			
		}catch(Exception e) {
			MdLog.logError(e);
		} // end try-catch
		
	} // end closeViews()
	
	
	/**
	 * Open compile-log view.
	 * 
	 * @param createSourceObject		the object, representing the list
	 */
	public static void openCompileLogView(final IModel createSourceObject) {
		// asyncExec returns at once; the compile log is loaded and shown later on the UI thread.
		Display.getDefault().asyncExec(new Runnable()  {
			public void run() {	
				IModel object = new CompileLog();
				object.setModel(createSourceObject);
				
				// List compile-log object
				IModel listObject = ListDataController.loadBasicList(object, CompileLog.class);
				try {
					openView("com.md.mdcms.views.MdCompileLogView", object.getSecondaryIdExtended(), listObject);
				} catch(PartInitException e) {
					MdLog.logError(LOG, e);
				} // end try-catch
	    	} // end run()
		}); // end Display..
		

	} // end method
	
	
	/**
	 * Refresh data in the specified list view. 
	 * 
	 * @param viewId			id of the list view
	 * @param sessionId			session-id
	 * @param secondaryIdToUse	additional part of the secondary id
	 */
	public static void refreshView(final String viewId, final Integer sessionId, final String secondaryIdToUse) {
		Display.getDefault().asyncExec(new Runnable()  {
			public void run() {
				long startTime = System.currentTimeMillis();
				
				// The session id is turned into the prefix of the secondary id; for example
				// session 5 matches secondary ids that begin with "5".
				String secondaryIdFromSession = String.valueOf(sessionId);
				List<IViewReference> foundViewRefList = findViewReference(viewId, secondaryIdFromSession, secondaryIdToUse);

				if (foundViewRefList !=null) {
					for (IViewReference foundViewRef : foundViewRefList) {
						IViewPart viewPart = foundViewRef.getView(false);
						if (viewPart !=null) {
							// The cast assumes every view with this id implements IMdView.
							IMdView view  = (IMdView)viewPart; 
							view.refresh();
						} // end if						
					} // end for					
				} // end if
					
				long showTime = System.currentTimeMillis() - startTime;
				
				MdLog.logDebug(LOG, "Total time to refresh the list: " + showTime);

		    } // end run()
		}); // end Display..

	} // end refreshView()
	
	
	/**
	 * Get the repository map view.
	 * 
	 * @return repository view
	 */
	public static MdRepositoryView findRepositoryView() {
		List<IViewReference> viewReferenceList = findViewReference("com.md.mdcms.views.MdRepositoryView",	null, null);		
		if (viewReferenceList != null) {
			// findViewReference never returns an empty list, so get(0) is safe once null has been
			// ruled out; only the first repository view is used.
			return (MdRepositoryView)viewReferenceList.get(0).getView(false);
		} // end if
    	
		return null;
    	
	} // end findRepositoryView
	
	
    /**
     * Find the view with the specified id and secondary id and return the list-view object.
     * If listViewSecondaryId is specified, the secondary id must begin with this string.
     * 
     * @param listViewId   
     * @param listViewSecondaryId				
     * @return				list view object.
     */
	public static IMdView findView(String listViewId, String listViewSecondaryId) {
		return findView(listViewId, listViewSecondaryId, null);
	} // end findView()
		

    /**
     * Find the view with the specified id and secondary id and return the list-view object.
     * The search looks:
     * 1.	If at least listViewSecondaryId is specified, the id must begin with this string.
     *	    This is helpful to look at all views with the same secondary-id, not taking into account suffixes.
     * 2.	If also additionalId is specified, the secondary-id must also contain it.
     * 
     * @param listViewId  				
     * @param listViewSecondaryId
     * @param additionalId				
     * @return				list view object.
     */
	public static IMdView findView(String listViewId, String listViewSecondaryId, 
			String additionalId) {
		
		// Get the first of the view-reference-list and cast it to the list-view.			
		List<IViewReference> viewReferenceList = findViewReference(
				listViewId, listViewSecondaryId, additionalId);
		if (viewReferenceList != null) {
			// Only the first match is returned; the cast assumes the view extends MdView, and the
			// result may be null if the view was not created.
			return (MdView)viewReferenceList.get(0).getView(false);
		} // end if
    	
		return null;
    	
	} // end findView()
	
	
	/**
	 * Find the views with the specified id and secondary id.
	 * The search looks:
	 * 1.	If at least listViewSecondaryId is specified, the id must begin with this string.
	 *	    This is helpful to look at all views with the same secondary-id, not taking into account suffixes.
	 * 2.	If also additionalId is specified, the secondary-id must also contain it.
	 * 
	 * @param listViewId   
	 * @param listViewSecondaryId
	 * @param additonalId				
	 * @return				List of found view references, or null if none was found.
	 */
	public static List<IViewReference> findViewReference(String listViewId, String listViewSecondaryId, 
			String additonalId) {
    	
		List<IViewReference> allViewReferences = getViewReferences();
    	
		List<IViewReference> foundViewReferences = new ArrayList<IViewReference>();
		for (IViewReference iViewReference : allViewReferences) {
			String refListViewId = iViewReference.getId();
			String refSecondaryId = iViewReference.getSecondaryId();
			// The primary id has to match exactly; the secondary id is compared by prefix and
			// substring, as the method description explains.
			if (refListViewId.equals(listViewId)) {
				if (listViewSecondaryId != null) {
	   				// Views without a secondary id never match once a prefix is given.
	   				if (refSecondaryId != null && refSecondaryId.startsWith(listViewSecondaryId)) {
	   					if (additonalId != null) {
	   						if (refSecondaryId.contains(additonalId)) {
	   							foundViewReferences.add(iViewReference);
	   						} // end if
	   					} else {
	   						foundViewReferences.add(iViewReference);
	   					} // end if						   					
	   				} // end if   					
				} else {
					foundViewReferences.add(iViewReference);
				} // end if					
			} // end if				
		} // end for
			
		// An empty result becomes null, so callers check for null instead of isEmpty.
		if (foundViewReferences.isEmpty())
			foundViewReferences = null;
			
		return foundViewReferences;
	    	
	} // end findViewReference()

	
	/**
	 * Hide all the views of the site's page which have the specified secondary id.
	 *
	 * @param site			the site whose page is searched
	 * @param secondaryId	secondary id of the views to hide
	 */
	public static void disposeAllViews(IWorkbenchSite site, String secondaryId) {
		MdLog.logDebug(LOG, "disposeAllViews entered");
		IViewReference viewRefs[] = site.getPage().getViewReferences();
		// Matching views are collected first and hidden afterwards, so the page is not changed
		// while its references are being walked.
		Vector<IViewReference> viewsToHide = new Vector<IViewReference>();
		for (IViewReference iViewReference : viewRefs) {
			MdLog.logViewAttributes(LOG, iViewReference);
			// The secondary id has to match exactly here, unlike the prefix match in
			// findViewReference.
			if (iViewReference.getSecondaryId()!=null && iViewReference.getSecondaryId().equals(secondaryId))
				viewsToHide.add(iViewReference);
		} // end for
		
		for (IViewReference iViewReference : viewsToHide) {
			MdLog.logInfo(LOG, "Try to hideView: "+iViewReference.getId()+" / "+secondaryId);
			try {
				site.getPage().hideView(iViewReference);
			}catch(Exception e) {
				// Just continue with the next view
				MdLog.logError(LOG, "Exception trying to hideView: "+iViewReference.getId()+" / "+secondaryId, e);
			} // end try-catch
			
		} // end for

		MdLog.logDebug(LOG, "disposeAllViews exit");
		
	} // end disposeAllViews()

	
	/**
	 * Get workbench page of the application.
	 * 
	 * @return		workbench page of the application.
	 */
	public static IWorkbenchPage getPage() {
		try {
			IWorkbench workbench = PlatformUI.getWorkbench();
			IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
			// getActivePage can still return null when the window has no active page.
			if( workbenchWindow != null )
				return workbenchWindow.getActivePage();
			else {
				MdLog.logDebug(LOG, "No active workbench window available => try to take first workbenchWindow");
				// Throws when no window exists at all; the catch turns that into a null result.
				workbenchWindow = workbench.getWorkbenchWindows()[0];
				if( workbenchWindow != null )
					return workbenchWindow.getActivePage();
			} // end if
			MdLog.logDebug(LOG, "No active workbench window available at all, give up");
			return null;
				
		}catch(Exception e) {
			MdLog.logError(LOG, "Not possible to get page", e);
		} // end try-catch
		
		return null;
		
	} // end getPage()
	
	
	/**
	 * Get workbench window of the application.
	 * 
	 * @return					workbench window of the application.
	 */
	public static IWorkbenchWindow getWorkbenchWindow() {
		// This is the active workbenchWindow
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
		if( workbenchWindow != null )
			return workbenchWindow;
		else {
			MdLog.logDebug(LOG, "No active workbench window available => try to take first workbenchWindow");
			// Unlike getPage, nothing is caught here, so the lack of any window throws
			// ArrayIndexOutOfBoundsException.
			return workbench.getWorkbenchWindows()[0];
		} // end if
		
	} // end getWorkbenchWindow()


	/**
	 * Refresh all projects of the workspace.
	 */
	public static void refreshNavigatorResources() {
		try {
		  // Get all projects in the workspace
		  final IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		  // Loop over all projects
		  for(int i=0;i<projects.length;i++){
		    // DEPTH_INFINITE refreshes every resource of the project; the first CoreException
		    // stops the loop, and later projects are not refreshed.
		    projects[i].refreshLocal(IResource.DEPTH_INFINITE, null);
		  } // end for
		} catch(CoreException e) {
		  MdLog.logError(e);
		} // end try-catch
		
	} // end refreshNavigatorResources()
	
	
	/**
	 * Refresh the filters of the given list/tree view in the repository view.
	 * 
	 * @param listViewId e.g. "com.md.mdcms.views.MdTreeView"
	 * @param filterName e.g. "FILTER_XXX"
	 * @param sessionId
	 */
	public static void refreshRepositoryView(String listViewId,
			String filterName, Integer sessionId) {
		MdRepositoryView rv = findRepositoryView();
		// Nothing happens when no repository view is open.
		if (rv != null) {
			rv.refreshFilters(listViewId, filterName, sessionId);	
		}
		
	} // end refreshRepositoryView()



} // end class
