/*
 * Restores a list view from a memento that names a repository and a trigger object.
 * restoreViewState looks up the repository by nickname, and if it connects on startup with a valid
 * session, rebuilds the trigger object by reflection from a stored class name and key/value
 * fields. It gives that object the repository's session id and loads the list model for it,
 * picking the loader from the runtime type of g_viewObject or of the view itself. The model
 * becomes MdStore's transfer model, and when one is already present nothing is restored.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;
import com.md.mdcms.Resource;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.AttributeCommand;
import com.md.mdcms.model.DistributionLevel;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.FieldSearch;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.MdxrefObjects;
import com.md.mdcms.model.MdxrefSource;
import com.md.mdcms.model.Repository;
import com.md.mdcms.model.Subtask;
import com.md.mdcms.model.Task;
import com.md.mdcms.model.TreeObject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.PartInitException;

/**
 * Base class for list views that restore their list model from a memento
 * containing a trigger object
 */
public abstract class MdListView2 extends MdBasicListView {

	protected static Logger LOG = LogManager.getLogger(MdListView2.class);

	// no default constructor
	public MdListView2(String id) {
		g_currentViewId = id;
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

				// Without this child the view cannot open; the exception text names viewId.
				IMemento memRepository = memento.getChild("repository");

				if (memRepository == null) {
					// a memento without repository cannot be restored
					throw new PartInitException(Resource
							.getUserExceptionString(
									UserException.VIEW_RESTORE_PROBLEM, viewId));
				}
				String nickname = memRepository.getString("nickname");
				if (nickname != null) {
					Repository repository = ConnectionController
							.getRepositoryForNickname(nickname, true);
					if (repository != null && repository.isConnectOnStartup()) {
						if (repository != null
								&& (repository.hasValidSessionId())) {
							// Captured here because inside the Runnable below, this refers to the
							// Runnable, and the table-load choice tests the view's own type.
							final IMdView currentView = this;
							BusyIndicator.showWhile(Display.getDefault(),
									new Runnable() {
										@Override
										public void run() {
											// The session id comes from the repository found by
											// nickname; no session id is read from the memento.
											Integer sessionId = repository
													.getSessionId();
											
											// a new triggerObject is
											// constructed, filled from the
											// memento and used to load
											// the list model
											final IModel listObject;
											IMemento memTriggerObject = memento
													.getChild("triggerObject");
											String triggerObjectClassName = memTriggerObject
													.getString("className");
											try {
												// The stored class name must name a class with an
												// accessible no-argument constructor. Otherwise the
												// lookup or instantiation exceptions are caught
												// below, and no transfer model is set.
												final IModel triggerObject = (ITreeObject) Class
														.forName(
																triggerObjectClassName)
														.newInstance();

												triggerObject
														.setSessionId(sessionId);
												
												
												IMemento memTriggerObjectFields = memTriggerObject
														.getChild("fields");
												IMemento[] memTriggerObjectField = memTriggerObjectFields
														.getChildren("field");
												// Each stored field child becomes a Field with the
												// same key and value. An empty list leaves the
												// trigger object with only what construction and
												// setSessionId gave it.
												for (int i = 0; i < memTriggerObjectField.length; i++) {
													IMemento memField = memTriggerObjectField[i];
													// add the field to the new
													// created triggerObject
													String key = memField
															.getString("key");
													String value = memField
															.getString("value");
													triggerObject
															.getFields()
															.put(key,
																	new Field(
																			key,
																			value));
												}

												// Tree view objects load with the trigger object as
												// parent: Task, Subtask, FieldSearch and
												// MdxrefObjects get an initial tree load, and any
												// other tree type uses getListObject with the view
												// id.
												if (g_viewObject instanceof TreeObject) {
													boolean initialTreeLoad = false;
													boolean useListObject2 = false;
													if (g_viewObject instanceof Task) {
														initialTreeLoad = true;
													} else if (g_viewObject instanceof Subtask) {
														initialTreeLoad = true;
													}
													else if (g_viewObject instanceof FieldSearch) {
														initialTreeLoad = true;
													}
													else if (g_viewObject instanceof MdxrefObjects) {
														initialTreeLoad = true;
													}
													if (initialTreeLoad) {
														listObject = ListDataController
																.getInitialTreeLoad(
																		(ITreeObject) triggerObject,
																		(Class<? extends ITreeObject>) g_viewObject
																				.getClass(),
																		false,
																		new NullProgressMonitor(),
																		g_currentViewId,
																		false);
													} else if (useListObject2) {
														listObject = ListDataController
																.getInitialTreeLoad(
																		(ITreeObject) triggerObject,
																		null,
																		g_viewObject
																				.getClass(),
																		null,
																		null,
																		null,
																		false,
																		null,
																		g_currentViewId,
																		null,
																		false);
													} else {
														listObject = ListDataController
																.getListObject(
																		(ITreeObject)triggerObject,
																		(Class<? extends ITreeObject>) g_viewObject
																				.getClass(),
																		false,
																		g_currentViewId);
													}
												} else {
													boolean initialTableLoad = false;
													// This test is on the view itself, so any
													// MdXrefObjectViews gets a table load whatever its
													// view object; the other cases test g_viewObject.
													if (currentView instanceof MdXrefObjectViews) {
														initialTableLoad = true;
													}
													else if (g_viewObject instanceof MdxrefSource) {
														initialTableLoad = true;
													}
													else if (g_viewObject instanceof AttributeCommand) {
														initialTableLoad = true;
													}
													else if (g_viewObject instanceof DistributionLevel) {
														initialTableLoad = true;
													}

													if (initialTableLoad) {
														listObject = ListDataController
																.getInitialTableLoad(
																		triggerObject,
																		null,
																		g_viewObject
																				.getClass(),
																		null,
																		null,
																		null,
																		null,
																		false,
																		new NullProgressMonitor(),
																		false,
																		g_currentViewId,
																		false,
																		false);
													} else {
														// Non-tree view objects that match none of the table
														// cases get the basic list for the trigger object.
														listObject = ListDataController
																.loadBasicList(
																		(ITreeObject)triggerObject,
																		g_viewObject
																				.getClass(),
																		g_currentViewId);
													}
												}
												// Reached only when lookup, construction and loading
												// finished without one of the caught reflective
												// exceptions.
												MdStore.setTransferModel(listObject);
											} catch (InstantiationException e) {
												MdLog.logError(
														"View could not be restored",
														e);
											} catch (IllegalAccessException e) {
												MdLog.logError(
														"View could not be restored",
														e);
											} catch (ClassNotFoundException e) {
												MdLog.logError(
														"View could not be restored",
														e);
											}
										}
									});
						} else {
							// Reached when the repository connects on startup but has no valid
							// session; the view fails to open with a connection message naming the
							// repository.
							throw new PartInitException(Resource
									.getUserExceptionString(
											UserException.CONNECTION_EXCEPTION,
											repository.toString()));
						}
					} else {
						// A repository that does not connect on startup, or no longer exists, gets
						// no restored list, and the view disposes itself.
						dispose();
					}
				}
			}
		}
	}

	/**
	 * Writes nothing, so restoreViewState can only work from a memento that already holds the
	 * repository and triggerObject children.
	 */
	@Override
	protected void saveViewState(IMemento memento) {
	}

}
