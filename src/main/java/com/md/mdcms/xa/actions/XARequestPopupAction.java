/*
 * This factory builds context-menu entries each time a menu opens, based on the active workbench
 * part and the status that PerspectiveController reports for its perspective. Status codes 1 to 5
 * are handled. For views, status 2 adds the Subversive SVN menu and status 4 adds the Git menu,
 * each only when that plugin is installed. For editors with status 1 or 5, X-Analysis menus are
 * added when X-Analysis is available and the editor's selection comes from an X-Analysis editor.
 * Failures are logged at two nested levels, so a broken menu contribution never propagates out of
 * the factory.
 */
package com.md.mdcms.xa.actions;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.EditorController;
import com.md.mdcms.controller.PerspectiveController;
import com.md.mdcms.controller.ViewController;
import com.md.mdcms.git.GitHelper;
import com.md.mdcms.git.actions.GitRequestActionDiff;
import com.md.mdcms.git.actions.GitRequestActionDiff2;
import com.md.mdcms.model.MdSelection;
import com.md.mdcms.model.Repository;
import com.md.mdcms.model.RepositoryXAInformation;
import com.md.mdcms.svn.subclipse.SVNSubclipseHandler;
import com.md.mdcms.svn.subversive.SVNSubversiveHandler;
import com.md.mdcms.xa.MdIXanalysisPluginApiImpl;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.menus.ExtensionContributionFactory;
import org.eclipse.ui.menus.IContributionRoot;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.services.IServiceLocator;

/**
 * Class to manage contributed menus on views
 * 
 *
 */

public class XARequestPopupAction extends ExtensionContributionFactory implements MdConstants {
	/*
	 * Logging
	 */
	protected static Logger LOG = LogManager.getLogger(XARequestPopupAction.class);

	public XARequestPopupAction() {
	}

	/**
	 * Adds nothing when no part is active, no perspective is open or the status is outside 1 to 5;
	 * the menu then shows only other contributions.
	 */
	public void createContributionItems(IServiceLocator serviceLocator, IContributionRoot contributionRoot) {
		IWorkbenchPart workbenchActivePart = null;
		try {
			MdLog.logDebug(LOG,
					"=> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart()");
			// Throws if no window or page is active; the outer catch logs that case.
			workbenchActivePart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
			if (workbenchActivePart != null) {
				IPerspectiveDescriptor perspectiveDescriptor = null;
				String perspectivId = null;
				try {
					MdLog.logDebug(LOG, "=> workbenchActivePart.getSite().getPage().getPerspective()");
					perspectiveDescriptor = workbenchActivePart.getSite().getPage().getPerspective();
					if (perspectiveDescriptor != null) {
						perspectivId = perspectiveDescriptor.getId();
						MdLog.logDebug(LOG, "perspectiveId = " + perspectivId);
						int perspectiveType = PerspectiveController.getPerspectiveStatus(perspectivId);
						// Only status values 1 through 5 lead to any contribution.
						if (perspectiveType > 0 && perspectiveType < 6) {
							if (workbenchActivePart instanceof ViewPart) {
								ViewPart view = (ViewPart) workbenchActivePart;
								if (perspectiveType == 2) {
									if (MdPlugin.POLARION_SVN_INSTALLED) {
										createSVNSubversivePopupMenu(contributionRoot, view);
									}
								}
								if (perspectiveType == 3) {
									if (MdPlugin.TIGRIS_SVN_INSTALLED) {
									}
								}
								if (perspectiveType == 4) {
									if (MdPlugin.GIT_INSTALLED) {
										 createGITPopupMenu(contributionRoot, view);
									}
								}
							} else if (workbenchActivePart instanceof EditorPart) {
								if (MdPlugin.XA_AVAILABLE) {
									if (perspectiveType == 1 || perspectiveType == 5) {
										EditorPart editor = (EditorPart) workbenchActivePart;
										// MdCMS's own editors are excluded, so the X-Analysis
										// entries appear only in other editors.
										if (!EditorController.isMdEditor(editor)) {
											ISelection selection = editor.getSite().getSelectionProvider().getSelection();
											if (selection != null) {
												if (EditorController.isFromXAEditor(selection, editor)) {
													// A connection is made while the menu is being
													// built, before any menu item is chosen, and its
													// result names the repositories offered.
													RepositoryXAInformation repositoryXAInformation = ConnectionController
															.establishConnectionForXA(editor.getClass().getSimpleName());
													if (perspectiveType == 1) {
														if (MdPlugin.XA_AVAILABLE) {
															// The flag is true only for the duration of
															// closeViews, so code that checks
															// MdStore.XA_FROM_POPUP can tell that the view is
															// being closed from this popup.
															MdStore.XA_FROM_POPUP = true;
															ViewController.closeViews("com.md.mdcms.views.MdRepositoryView");
															MdStore.XA_FROM_POPUP = false;
														}
													}
													// Without a repository from the connection step no
													// X-Analysis items are added.
													Repository repository = repositoryXAInformation.getRepository();
													if (repository != null) {
														MdLog.logDebug(LOG,
																"Repository taken for XA options: " + repository.toString());
														createXAPopupMenu(contributionRoot, editor, repositoryXAInformation);
													}
												}
											}
										}
									}
								}
							}
						}
					}
				} catch (Exception e) {
					MdLog.logError(LOG, "Problem determine perspectiveId", e);
				}
			} else {
				MdLog.logWarning("PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart() is null", null);
			}
		} catch (Exception e) {
			MdLog.logError(LOG,
					"Problem trying => PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart()", e);
		}
	}

	private void createGITPopupMenu(IContributionRoot contributionRoot, ViewPart view) {
		try {
			// Only the Git repository view gets Git entries.
			if (GitHelper.isRepositoryView(view)) {
				ISelection selection = view.getSite().getSelectionProvider().getSelection();
				if (selection != null) {
					MdSelection mdSelection = new MdSelection(view);
					// One selected entry adds nothing; two entries can add a diff menu, and any
					// other count adds nothing.
					if (mdSelection.getSelectionSize() == 1) {
						// No pop-up implemented
					} else if (mdSelection.getSelectionSize() == 2) {
						// Only for 2 entries requirement diff available for
						// repository and local
						if (GitHelper.createGitRequestMenu(mdSelection)) {
							// Called with withContents false and withDifferences true, so only the
							// diff actions are added.
							createGITRequestMenu(contributionRoot, view, false, true);
						}
					}
				}
			}
		} catch (Exception e) {
			MdLog.logError(e);
		}
	}

	private void createGITRequestMenu(IContributionRoot contributionRoot, ViewPart view, boolean withContents,
			boolean withDifferences) {
		try {
			// The submenu is added to the root before it is filled; entries added afterwards still
			// appear under it.
			final IMenuManager menuRequestContent = new MenuManager("MDCMS GIT request", parameterDescriptor,
					"MDCMS GIT request");
			contributionRoot.addContributionItem(menuRequestContent, null);
			if (withDifferences) {
				// A separator precedes the two diff actions, each of which is built on the current
				// view.
				menuRequestContent.add(new Separator());
				menuRequestContent.add(new ActionContributionItem(new GitRequestActionDiff(view)));
				menuRequestContent.add(new ActionContributionItem(new GitRequestActionDiff2(view)));
			}
		} catch (Exception e) {
			MdLog.logError(e);
		}
	}

	/**
	 * Both catch blocks log the error, so a Subversive failure leaves the menu without SVN entries
	 * but does not stop menu creation.
	 */
	private void createSVNSubversivePopupMenu(IContributionRoot contributionRoot, ViewPart view) {
		try {
			try {
				SVNSubversiveHandler.createSVNPopupMenu(view, contributionRoot);
			} catch (Exception e) {
				MdLog.logError(e);
			}
		} catch (Exception e) {
			MdLog.logError(e);
		}
	}

	/**
	 * Wraps the Subclipse handler in the same log-and-continue pattern.
	 */
	private void createSVNSubclipsePopupMenu(IContributionRoot contributionRoot, ViewPart view) {
		try {
			SVNSubclipseHandler.createSVNPopupMenu(view, contributionRoot);
		} catch (Exception e) {
			MdLog.logError(e);
		}
	}
	
	private void createXAPopupMenu(IContributionRoot contributionRoot, EditorPart editor, RepositoryXAInformation repositoryXAInformation) {
	    /*
		 * Context menu for X-Analysis editors: adds the MDOpen request actions
		 * for the default and the not default repository
		 */
		 try {
			Repository repository = repositoryXAInformation.getRepository();
			if (MdIXanalysisPluginApiImpl.notNullAndXAEditor(repository, editor)) {
				IStructuredSelection structuredSelection = (IStructuredSelection) editor.getSite()
						.getSelectionProvider().getSelection();
				// Only the first selected element decides whether the menu offers object or source
				// requests, even when several elements are selected.
				String[] selectionDetails = MdIXanalysisPluginApiImpl
						.getSelectionDetails2(repository, structuredSelection.getFirstElement());
				// A selection with source code is a source, otherwise an object
				boolean isObject = true;
				// For example, a null or "" at index 4 keeps isObject true and selects the object
				// actions; any other text selects the source actions.
				if (selectionDetails[4] != null && !selectionDetails[4].equals("")) {
					isObject = false;
				}
				MdLog.logDebug(LOG, "is XAeditor: " + editor.getTitle() + " is XA");
						Repository defaultRepository = repositoryXAInformation.getDefaultRepository();
						Repository notDefaultRepository = repositoryXAInformation.getNotDefaultRepository();
						try {
							// Each action stays null unless its branch below creates it.
							IAction xaActionDefault = null;
							IAction xaAction = null;
							if (isObject) {
								if (defaultRepository != null) {
									xaActionDefault = new XARequestActionDefault(editor, defaultRepository);
								}
								if (notDefaultRepository != null) {
									xaAction = new XARequestAction(editor, repository, notDefaultRepository);
								} else {
									// Without a not-default repository, the generic unlabeled
									// action is offered only when the connection counter is above
									// 1.
									if (repositoryXAInformation.getCounterConnectToXANotDef() > 1) {
										xaAction = new XARequestAction(editor, repository);
									}
								}
							} else {
								// In the source case the default action is created only when the
								// resolved repository is the default one, and it is built with
								// defaultRepository.
								if(repository.isDefaultRepository()) {
									xaActionDefault = new XARequestSourceActionDefault(editor, defaultRepository);
								}
								if (notDefaultRepository != null) {
									xaAction = new XARequestSourceAction(editor, repository, notDefaultRepository);
								} else {
									if (repositoryXAInformation.getCounterConnectToXANotDef() > 1) {
										xaAction = new XARequestSourceAction(editor, repository);
									}
								}
							}
							// The default item is added only for a default repository.
							if(repository.isDefaultRepository()) {
								IContributionItem contributionItem1 = new ActionContributionItem(xaActionDefault);
								contributionRoot.addContributionItem(contributionItem1, null);
							}
							// This condition matches the cases that create xaAction above, so
							// xaAction is non-null whenever this item is added.
							if (notDefaultRepository != null || repositoryXAInformation.getCounterConnectToXANotDef() > 1) {
								IContributionItem contributionItem2 = new ActionContributionItem(xaAction);
								contributionRoot.addContributionItem(contributionItem2, null);
							}

						} catch (Exception e) {
							// Logs failures in building the actions; items already added to the
							// root stay in the menu.
							MdLog.logError(LOG, e);
						}
			}
		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}
	 
	}
}
