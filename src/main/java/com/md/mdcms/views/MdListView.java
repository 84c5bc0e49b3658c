/*
 * Restores a list view from its saved workbench state and builds background jobs that load list
 * data. saveViewState writes the repository nickname under a "repository" child, and
 * restoreViewState reads it back and looks up that repository. If the repository connects on
 * startup and has a valid session, restoreViewState loads a list model picked by the runtime type
 * of g_viewObject. The model goes into the listObject field and is handed to MdStore as the
 * transfer model, and when MdStore already holds one, restoring does nothing. prepareView returns
 * an unscheduled job that loads a tree into initialListObject.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;
import com.md.mdcms.Resource;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.ListDataControllerNew;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.Application;
import com.md.mdcms.model.AttributeScript;
import com.md.mdcms.model.EmailBody;
import com.md.mdcms.model.FTPServer;
import com.md.mdcms.model.IFSFileObject;
import com.md.mdcms.model.IH;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Level;
import com.md.mdcms.model.MdObject;
import com.md.mdcms.model.MdSVNRepository;
import com.md.mdcms.model.OS400Location;
import com.md.mdcms.model.ObjectAttribute;
import com.md.mdcms.model.ObjectHistory;
import com.md.mdcms.model.Project;
import com.md.mdcms.model.RFP;
import com.md.mdcms.model.RFPSend;
import com.md.mdcms.model.RFPSendHistory;
import com.md.mdcms.model.RemoteServerScriptRequest;
import com.md.mdcms.model.Repository;
import com.md.mdcms.model.Services;
import com.md.mdcms.model.Task;
import com.md.mdcms.model.TreeObject;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.PartInitException;

/**
 * Base class for list views that restore their list model from a memento
 */
public abstract class MdListView extends MdBasicListView {

	protected static Logger LOG = LogManager.getLogger(MdListView.class);

	protected Class g_editingSupportClass;
	protected Class[] g_editingSupportConstrArgs3, g_editingSupportConstrArgs5;

	protected List<String> g_allSelectFieldList;
	protected List<String> g_selectFieldList;
	/**
	 * Set only by the job from prepareView, and only when its load returns a non-null model.
	 */
	protected IModel initialListObject;
	/**
	 * Written by restoreViewState inside the busy runnable and then handed to MdStore as the
	 * transfer model.
	 */
	protected IModel listObject;
	protected Button g_btnConfirm;

	// no default constructor
	public MdListView(String id) {
		// Only the view id is set, so both select field lists stay null for views built this way.
		g_currentViewId = id;
	}

	
	/**
	 * Constructor for the specific view
	 * 
	 * @param id
	 *            the view id
	 * @param allSelectFieldList
	 *            list containing all fields used for the select
	 * @param selectFieldList
	 *            list containing the selected fields/columns
	 */
	public MdListView(String id, List<String> allSelectFieldList,
			List<String> selectFieldList) {
		g_currentViewId = id;
		g_allSelectFieldList = allSelectFieldList;
		g_selectFieldList = selectFieldList;
	}

	/**
	 * use the memento given as parameter to restore the last state of the view
	 * 
	 * @param memento
	 * @param viewId
	 *            the view id to show as exception identification
	 * @throws PartInitException
	 */
	@Override
	protected void restoreViewState(IMemento memento, final String viewId)
			throws PartInitException {
		// a transferred model is reused, so there is nothing to restore
		if (MdStore.hasTransferModel()) {
			// do nothing
		} else {
			// if the view was previously open
			if (memento != null) {

				// saveViewState writes this child only for a repository that connects on startup,
				// so a memento saved without it fails here with VIEW_RESTORE_PROBLEM naming
				// viewId.
				IMemento memRepository = memento.getChild("repository");

				if (memRepository == null) {
					// a memento without repository cannot be restored
					throw new PartInitException(Resource
							.getUserExceptionString(
									UserException.VIEW_RESTORE_PROBLEM, viewId));
				}
				// A repository child with no nickname skips loading without error. The same
				// happens when the nickname resolves to no repository, or to one that does not
				// connect on startup.
				String nickname = memRepository.getString("nickname");
				if (nickname != null) {
					Repository repository = ConnectionController
							.getRepositoryForNickname(nickname, true);
					if (repository != null && repository.isConnectOnStartup()) {
						if (repository != null
								&& (repository.hasValidSessionId())) {
							// showWhile runs the loader synchronously on the calling thread while
							// a busy cursor is shown, so listObject and the transfer model are set
							// before restoreViewState returns.
							BusyIndicator.showWhile(Display.getDefault(),
									new Runnable() {
										@Override
										public void run() {
											// Tree view objects pick one loader through the flags
											// below, tested in order with the first match winning.
											// Non-tree objects take the else branch and go
											// straight to the long loadBasicList form with viewId.
											if (g_viewObject instanceof TreeObject) {
												boolean useListObject2 = false;
												boolean initialTreeLoad = false;
												boolean initialTableLoad = false;
												boolean loadBasicList = false;
												// ObjectHistory is tested first inside the tree
												// branch, so it gets the basic list even though it
												// is a TreeObject.
												if (g_viewObject instanceof ObjectHistory) {
													loadBasicList = true;
												} else if (g_viewObject instanceof Task) {
													initialTreeLoad = true;
												} else if (g_viewObject instanceof MdObject) {
													initialTreeLoad = true;
												} else if (g_viewObject instanceof IFSFileObject) {
													initialTreeLoad = true;
												} else if (g_viewObject instanceof Project) {
													initialTreeLoad = true;
												} else if (g_viewObject instanceof RFP) {
													initialTreeLoad = true;
												} else if (g_viewObject instanceof RFPSend) {
													initialTreeLoad = true;
												} else if (g_viewObject instanceof IH) {
													initialTreeLoad = true;
												} else if (g_viewObject instanceof RFPSendHistory) {
													initialTreeLoad = true;
												}
												else if (g_viewObject instanceof Application) {
													initialTableLoad = true;
												}
												else if (g_viewObject instanceof Level) {
													initialTableLoad = true;
												} else if (g_viewObject instanceof ObjectAttribute) {
													initialTableLoad = true;
													initialTableLoad = true;
												}
												else if (g_viewObject instanceof AttributeScript) {
													initialTableLoad = true;
												}
												else if (g_viewObject instanceof OS400Location) {
													initialTableLoad = true;
												}
												else if (g_viewObject instanceof FTPServer) {
													initialTableLoad = true;
												}
												else if (g_viewObject instanceof Services) {
													initialTableLoad = true;
												}
												else if (g_viewObject instanceof MdSVNRepository) {
													initialTableLoad = true;
												}
												else if (g_viewObject instanceof EmailBody) {
													loadBasicList = true;
												}
												else if (g_viewObject instanceof RemoteServerScriptRequest) {
													loadBasicList = true;
												}
												// Each loader here gets a NullProgressMonitor, so
												// nothing reports progress beyond the busy cursor.
												if (initialTreeLoad) {
													listObject = ListDataController
															.getInitialTreeLoad(
																	repository,
																	g_viewObject
																			.getClass(),
																	false,
																	new NullProgressMonitor(),
																	g_currentViewId,
																	false);
												} else if (initialTableLoad) {
													listObject = ListDataController
															.getInitialTableLoad(
																	repository,
																	null,
																	g_viewObject
																			.getClass(),
																	null, null,
																	null, null,
																	false,
																	new NullProgressMonitor(),
																	false,
																	g_currentViewId,
																	false,
																	false);
												} else if (loadBasicList) {
													listObject = ListDataController
															.loadBasicList(
																	repository,
																	g_viewObject
																			.getClass(),
																	g_currentViewId);
												} else if (useListObject2) {
													listObject = ListDataController
															.getInitialTreeLoad(
																	repository,
																	null,
																	g_viewObject
																			.getClass(),
																	null,
																	null,
																	null,
																	false,
																	null,
																	g_currentViewId,
																	null, false);
												} else {
													// Tree objects that match none of the types above
													// reach this point.
													boolean useListObject3 = false;
													if (g_viewObject instanceof ObjectAttribute) {
														useListObject3 = true;
													}
													if (useListObject3) {
														listObject = ListDataController
																.loadBasicList(
																		repository,
																		g_viewObject
																				.getClass());
													} else {
														listObject = ListDataController
																.getListObject(
																		repository,
																		g_viewObject
																				.getClass(),
																		false);
													}
												}
											} else {
												// no parent needed
												listObject = ListDataController
														.loadBasicList(
																repository,
																null,
																g_viewObject
																		.getClass(),
																null, null,
																null, null,
																false, null,
																false, viewId);
											}
											// Runs after every branch, even when the loader
											// returned null, so the stored transfer model is
											// whatever this restore produced.
											MdStore.setTransferModel(listObject);
										}
									});
						} else {
							// Reached when the repository connects on startup but has no valid
							// session, so the view fails to open with a connection message naming
							// the repository.
							throw new PartInitException(Resource
									.getUserExceptionString(
											UserException.CONNECTION_EXCEPTION,
											repository.toString()));
						}
					}
				}
			}
		}
	}

	/**
	 * Writes the exact child and key that restoreViewState reads. The repository is looked up by
	 * the view object's session id, so if that id maps to no repository, nothing is saved. The
	 * next restore with that memento then throws VIEW_RESTORE_PROBLEM, unless a transfer model is
	 * already present.
	 */
	@Override
	protected void saveViewState(IMemento memento) {
		// if repository exists - it has also a session
		Repository repository = ConnectionController
				.getRepositoriesWithSession().get(g_viewObject.getSessionId());
		if (repository != null && repository.isConnectOnStartup()) {
			IMemento memRepository = memento.createChild("repository");
			memRepository.putString("nickname", repository.getNickname());
		} else {
			MdLog.logDebug(LOG, "would do the dispose");
		}
	}

	// job for testing the progress monitor behavior
	private Job testJob() {
		// The job loops 100 times with a 200 ms sleep, about 20 seconds in total, against a task
		// of unknown size, so progress is shown as indeterminate.
		Job testJob = new Job("Running testjob") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Start testjob", IProgressMonitor.UNKNOWN);
				for (int i = 0; i < 100; i++) {
					try {
						Thread.sleep(200);
						MdLog.logDebug(LOG, "wating 200");
					} catch (InterruptedException e) {
						MdLog.logError(LOG, e);
					}
					MdLog.logDebug(LOG, "i: " + i);
				}
				monitor.done();
				return Status.OK_STATUS;
			}

		};
		// Marking it a user job lets the Eclipse progress service show it to the user; the caller
		// still has to schedule it.
		testJob.setUser(true);
		return testJob;
	}

	/**
	 * Returns a job that is built but not scheduled; whoever receives it must schedule it, and
	 * initialListObject changes only after it has run.
	 */
	private Job prepareView(final String listViewName, final Class<?> objectClass,
			final String listViewId, String actionName, final IModel selectedObject) {
		Job listJob = new Job("Opening " + listViewName
				+ " - load and open in progress") {
			// This field belongs to the anonymous job and hides the view's listObject, so this
			// load never touches the model that restoreViewState fills.
			IModel listObject = null;

			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				monitor.beginTask("Load data and open view", IProgressMonitor.UNKNOWN);
				MdLog.logDebug(LOG, "listJob start loading initialTreeLoad");
				// The job's own monitor is handed to the loader, unlike the NullProgressMonitor
				// used when restoring, and selectedObject serves as the starting object.
				listObject = ListDataControllerNew.getInitialTreeLoad(selectedObject, objectClass, false, monitor, listViewId, false);

				// There are three outcomes. A model is stored in initialListObject and OK is
				// returned, or a null result after cancellation returns CANCEL_STATUS. A null
				// result without cancellation still returns OK and leaves initialListObject as it
				// was.
				if (listObject != null) {
					monitor.subTask("Opening " + listViewName
							+ " - in progress - please wait");
					monitor.worked(1);
					initialListObject = listObject;
				} else if (monitor.isCanceled()) {
					monitor.done();
					return Status.CANCEL_STATUS;
				}
				monitor.done();
				return Status.OK_STATUS;
			}

		};
		listJob.setUser(true);
		return listJob;
	}

}
