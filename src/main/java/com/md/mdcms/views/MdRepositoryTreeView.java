/*
 * Shows the repository as a tree: createPartControl takes the transfer model from MdStore, puts it
 * under an invisible root, sets the providers, creates the actions, registers them by key in
 * g_actionlist, and hooks the context menu, focus, mouse and post-selection listeners. Selection
 * changes go through processSelections, which opens an editor after a left click and otherwise
 * only updates the status line. Applications, levels and object attributes are added, copied and
 * deleted in three steps: a controller pre-step, then an AddModelDialog or a confirmation, then a
 * change to the tree in memory or a reload of a list. The global New, Copy and Delete actions pass
 * the work on by the selected node's type. List views load in Eclipse Jobs and open back on the UI
 * thread.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.CopyController;
import com.md.mdcms.controller.DeleteController;
import com.md.mdcms.controller.EditorController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.controller.RepositoryController;
import com.md.mdcms.controller.ViewController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.model.Application;
import com.md.mdcms.model.AttributeScript;
import com.md.mdcms.model.DataGroupField;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Level;
import com.md.mdcms.model.LinkAttributeDefinition;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.ObjectAttribute;
import com.md.mdcms.model.ObjectType;
import com.md.mdcms.model.PendingObject;
import com.md.mdcms.model.RFP;
import com.md.mdcms.model.RFPSend;
import com.md.mdcms.model.Repository;
import com.md.mdcms.model.SourceImportDefinition;
import com.md.mdcms.model.TransferObject;
import com.md.mdcms.model.TreeObject;
import com.md.mdcms.views.model.MdRepositoryTreeViewer2;
import com.md.mdcms.views.provider.MdRepositoryLabelProvider;
import com.md.mdcms.views.provider.MdTreeContentProvider;

import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

/**
 * Shared state such as g_viewObject, g_invisibleRoot, g_actionlist, g_selectedObjectsInView,
 * g_currentSelectedObject, repositoryTreeViewer and dropTarget is inherited from
 * MdRepositoryBaseView, and the listeners and actions here read and write it.
 */
public class MdRepositoryTreeView extends MdRepositoryBaseView {

	private static Logger LOG = LogManager.getLogger(MdRepositoryTreeView.class);

	/**
	 * Also passed to showErrorForAction and showErrorForDetailSelection to name this view as the
	 * source of a failure.
	 */
	public static final String ID = "com.md.mdcms.views.MdRepositoryTreeView";


	/**
	 * The label provider
	 */
	protected MdRepositoryLabelProvider repositoryLabelProvider;



	// repository settings
	private Action actionAddApplication;
	/**
	 * The action fields are created in makeActions and copied into g_actionlist by fillActions, so
	 * they must exist before fillActions runs.
	 */
	private Action actionCopyApplication;
	private Action actionDeleteApplication;
	private Action actionAddLevel;
	private Action actionCopyLevel;
	private Action actionDeleteLevel;
	private Action actionAddObjectAttribute;
	private Action actionCopyObjectAttribute;
	private Action actionDeleteObjectAttribute;

	// child list functions
	private Action actionDataGroupFields;
	/**
	 * Registered under LNKATR; the context menu hands g_actionlist to OptionListController.
	 */
	private Action actionLinkedAttributes;


	/**
	 * Collection of initially expanded nodes
	 */
	private Vector<ITreeObject> initialExpandedElements;

	/**
	 * constructor
	 */
	public MdRepositoryTreeView() {
		// g_viewObject starts as an empty Repository and is replaced by MdStore's transfer model
		// in createPartControl.
		super("com.md.mdcms.views.MdRepositoryTreeView");
		g_viewObject = new Repository();
	}


	@Override
	public void init(final IViewSite site) throws PartInitException {
		super.init(site);
	}

	/**
	 * This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */
	@Override
	public void createPartControl(Composite parent) {

		// When MdStore holds no transfer model, no viewer, action or listener is created, so
		// repositoryTreeViewer stays unset (setFocus guards against that).
		g_viewObject = MdStore.getTransferModel();
		if (null == g_viewObject) {
			parent = null;
			return;
		}

		// Kept so the action dialogs can use its shell as their parent.
		g_parent = parent;

		// specify columns for the table
		final GridLayout layout = new GridLayout();
		// A single column with no side margin lets the tree take the full width.
		layout.numColumns = 1;
		layout.verticalSpacing  = 2;
		layout.marginWidth = 0;
		layout.marginHeight = 2;
		parent.setLayout(layout);

		// create the tree viewer
		repositoryTreeViewer = new MdRepositoryTreeViewer2(parent, SWT.FULL_SELECTION);
		repositoryTreeViewer.setAssist(true);
		// set the content provider
		repositoryTreeViewer.setContentProvider(new MdTreeContentProvider());

		// set the label provider
		repositoryLabelProvider = new MdRepositoryLabelProvider();
		repositoryTreeViewer.setLabelProvider(repositoryLabelProvider);


		// set the layout
		final GridData layoutData = new GridData();
		// Grab and fill in both directions so the tree resizes with the view.
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = true;
		layoutData.horizontalAlignment = GridData.FILL;
		layoutData.verticalAlignment = GridData.FILL;
		repositoryTreeViewer.getControl().setLayoutData(layoutData);


		// assign the input to the viewer
		repositoryTreeViewer.setInput(getInitialInput());

		// makeActions:
		// create the actions
		makeActions();

		// fillActions:
		// add the actions to the globals action list
		fillActions();

		// the initial input
		g_invisibleRoot.add((ITreeObject)g_viewObject);
		// The transfer model becomes the invisible root's first child, so getChildren()[0] is this
		// model both here and in the fallbacks in handleCurrentRepositorySelection and
		// actionRFPSends.
		repositoryTreeViewer.handleExpand(g_viewObject, true);
		repositoryTreeViewer.expandToLevel(g_invisibleRoot.getChildren()[0],1);
		repositoryTreeViewer.refresh();

		// create the context menu
		hookContextMenu();

		// contribute to the action bars
		contributeToActionBars();

		// register the tree viewer as selection provider
		getViewSite().setSelectionProvider(repositoryTreeViewer);
		// track tree focus
		repositoryTreeViewer.getControl().addFocusListener(new FocusListener() {
			// Global actions are switched off while the tree lacks focus and back on when it
			// regains it.
			public void focusLost(FocusEvent event) {
				fillGlobalActions(false);
				MdLog.logDebug(LOG, event.getSource().toString());
				MdLog.logDebug(LOG,
						"repositoryTreeViewer:repositoryTreeViewer lost focus");
			}

			public void focusGained(FocusEvent event) {
				fillGlobalActions(true);
				MdLog.logDebug(LOG, event.getSource().toString());
				MdLog.logDebug(LOG,
						"repositoryTreeViewer:repositoryTreeViewer gained focus");
			}
		});

		// Must follow makeActions, because it passes actionNewGlobal, actionCopyGlobal and
		// actionDeleteGlobal, which are null until makeGlobalActions has run.
		hookListeners();

	} // end of createPartControl()



	//create the selection change listener
	private void createSelectionChangedListener() {
		// Only a non-null StructuredSelection reaches processSelections, which then reads the
		// viewer's current selection itself rather than the one in the event.
		selectionChangedListener = new ISelectionChangedListener() {
			// This will fire any time a new selection is made.
			@SuppressWarnings("unused")
			@Override
			public void selectionChanged(SelectionChangedEvent event) {

				// get selection from the selection change event
				final ISelection selection = event.getSelection();
				if ((null == selection) || (!(selection instanceof StructuredSelection))) {
					return;
				}
				final StructuredSelection structSel = (StructuredSelection) selection;

				processSelections();
			}
		};
	}


	/**
	 * put stores the field values as they are now, so this must run after makeActions; otherwise
	 * every key maps to null.
	 */
	@Override
	protected void fillActions() {

		// custom repository
		g_actionlist.put("ADDApplication", actionAddApplication);
		g_actionlist.put("COPYApplication", actionCopyApplication);
		g_actionlist.put("DELETEApplication", actionDeleteApplication);
		g_actionlist.put("ADDLevel", actionAddLevel);
		g_actionlist.put("COPYLevel", actionCopyLevel);
		g_actionlist.put("DELETELevel", actionDeleteLevel);
		g_actionlist.put("ADDOBJA", actionAddObjectAttribute);
		g_actionlist.put("COPYObjectAttribute", actionCopyObjectAttribute);
		g_actionlist.put("DELETEObjectAttribute", actionDeleteObjectAttribute);

		// custom list
		g_actionlist.put("RFPLST", actionRFPs);
		g_actionlist.put("SNDRLST", actionRFPSends);

		// custom view settings list
		g_actionlist.put("APPLST", actionApplications);
		g_actionlist.put("LVLLST", actionLevels);
		g_actionlist.put("OBJALST", actionObjectAttributes);

		// object attribute child list
		g_actionlist.put("ATRCMD", actionAttributeCommand);
		g_actionlist.put("ATRSCR", actionAttributeScripts);
		g_actionlist.put("DTAGRP", actionDataGroupFields);
		g_actionlist.put("LNKATR", actionLinkedAttributes);

	}

	/**
	 * Each call makes a new root and stores it in g_invisibleRoot, dropping the reference to the
	 * previous tree contents.
	 */
	public ITreeObject getInitialInput() {
		g_invisibleRoot = new TreeObject();
		return g_invisibleRoot;
	}

	/**
	 * Mouse presses go to the base view's handleMouseDown and handleMouseUp; processSelections
	 * later branches on g_mouseLeftDown.
	 */
	protected void hookListeners() {
		// for Context Menu
		repositoryTreeViewer.getTree().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				handleMouseDown(e);
			}

			@Override
			public void mouseUp(MouseEvent e) {
				handleMouseUp(e);
			}
		});

		fillGlobalActions(actionNewGlobal, actionCopyGlobal, actionDeleteGlobal, null);

		// create the selection change listener
		createSelectionChangedListener();

		// A post-selection listener fires once the selection has settled (JFace delays it during
		// keyboard navigation), not on every intermediate change.
		repositoryTreeViewer.addPostSelectionChangedListener(selectionChangedListener);
	}

	@SuppressWarnings("deprecation")
	private void processSelections() {

		// Refreshes g_selectedObjectsInView from the viewer before getSelectedObjectInView reads
		// it.
		setRepositorySelection();
		IModel selectedObject = getSelectedObjectInView();

		// After a left mouse press the selected object is opened; for any other selection change
		// only the repository status is shown.
		if (g_mouseLeftDown) {
			// view-edit the object
			try {
				processLeftMouseClick(selectedObject);
			} catch (Exception exc) {
				// Exceptions are shown to the user rather than thrown back into the viewer's
				// listener loop.
				showErrorForDetailSelection(selectedObject, ID, exc);
			}
		}
		else {
			// show the current repository specific status
			try {
				showRepositoryStatus(selectedObject);
			} catch (Exception exc) {
				showErrorForDetailSelection(selectedObject, ID, exc);
			}
		}
	}

	/**
	 * Only Repository, Application, Level, ObjectType and ObjectAttribute nodes are opened; null
	 * and other types do nothing. Focus returns to the tree after processObjects.
	 */
	private void processLeftMouseClick(final IModel selectedObject) throws InstantiationException, IllegalAccessException {

		if (null != selectedObject) {
			if (selectedObject instanceof Repository ||
					selectedObject instanceof Application ||
					selectedObject instanceof Level ||
					selectedObject instanceof ObjectType ||
					selectedObject instanceof ObjectAttribute) {
				processObjects(selectedObject);
				setFocus();
			}
		}
	}

	/**
	 * The initialize error takes precedence over the open error, and null or "" counts as no
	 * error. For example, an initialize error of "" and an open error of "timeout" shows
	 * "timeout". A non-repository node always clears the status line.
	 */
	private void showRepositoryStatus(final IModel selectedObject) {

		if (selectedObject instanceof Repository) {
			final Repository repo = (Repository)selectedObject;
			if (null != repo.getInitializeError() &&
					!repo.getInitializeError().equals("")) {

				// show the current error
				getViewSite().getActionBars().getStatusLineManager().setErrorMessage(errorIcon, repo.getInitializeError());
			} else if (null != repo.getOpenError() &&
					!repo.getOpenError().equals("")) {

				// show the current error
				getViewSite().getActionBars().getStatusLineManager().setErrorMessage(errorIcon, repo.getOpenError());
			} else {
				// clear any previous errors
				getViewSite().getActionBars().getStatusLineManager().setErrorMessage(null, null);
			}
		} else {
			// clear any previous errors
			getViewSite().getActionBars().getStatusLineManager().setErrorMessage(null, null);
		}

	}

	/**
	 * set the current selected list of selected objects
	 */
	protected void setRepositorySelection() {
		// If the first element is not an ITreeObject (an empty selection gives null here), the
		// previous list is kept; any exception, such as a failed cast, is silently ignored.
		try {
			IStructuredSelection selection = (IStructuredSelection)repositoryTreeViewer.getSelection();

			if (!(selection.getFirstElement() instanceof ITreeObject)) {
				return;
			}
			g_selectedObjectsInView = selection.toList();

		} catch (Exception e) {
		}

	}

	/**
	 *
	 * @param repositorySelected
	 * @return ITreeObject - the selected object in the repository view whether repository or not
	 */
	protected ITreeObject handleCurrentRepositorySelection(boolean repositorySelected) {

		// Returns the first selected node, or the repository above it when repositorySelected is
		// true. With no stored selection it returns the top node or g_currentSelectedObject. A
		// repository without a valid session gets a connection attempt before it is returned.
		ITreeObject selectedObject = null;

		// set the current selected object
		// which could be the repository or not
		if (null != g_selectedObjectsInView) {
			// The list is only stored when its first element is an ITreeObject, so index 0 exists
			// and the cast holds. Only the first node of a multi-selection is used.
			selectedObject = (ITreeObject)g_selectedObjectsInView.get(0);
			if (repositorySelected) {
				selectedObject = RepositoryController.findRepository(selectedObject);
			} else {
				if (!(selectedObject instanceof ITreeObject)) {
					selectedObject = null;
				}
			}
		} else {
			// With no selection stored yet, a repository request falls back to the transfer model
			// added as the root's first child in createPartControl.
			if (repositorySelected) {
				// get the top node
				selectedObject = g_invisibleRoot.getChildren()[0];
			} else {
				selectedObject = g_currentSelectedObject;
			}
		}

		// handle any connection issues
		if (null != selectedObject && !selectedObject.hasValidSessionId() && (selectedObject instanceof Repository)) {
			// Callers such as openListViewActionNew receive the repository only after this
			// connection attempt has run.
			ConnectionController.establishConnection((Repository) selectedObject, false, true);
		}


		return selectedObject;
	}

	private void hookContextMenu() {

		fillGlobalActions(actionNewGlobal, actionCopyGlobal, actionDeleteGlobal, null);

		// add menu
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// The menu is emptied before each showing, so fillContextMenu rebuilds the entries for the
		// current selection every time it opens.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		// The menu is attached to the tree control itself, so it appears on a right-click anywhere
		// in the tree.
		Menu menu = menuMgr.createContextMenu(repositoryTreeViewer.getControl());
		repositoryTreeViewer.getControl().setMenu(menu);
	}

	private void contributeToActionBars() {
		// Both fillers have empty bodies, so this view adds nothing to its pull-down menu or
		// toolbar.
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager) {
	}

	private void fillContextMenu(IMenuManager manager) {

		MdLog.logDebug(LOG, "About to create context menu");

		// Reads the viewer's current selection so the menu matches what is selected now, not a
		// stale list.
		setRepositorySelection();
		IModel selectedObject = getSelectedObjectInView();

		if (null != selectedObject) {
			if (selectedObject instanceof ITreeObject) {
				// Remembered for actions that read g_currentSelectedObject later, such as
				// actionAttributeScripts, actionSourceImportDefinitions and
				// actionApplicationHierarchy.
				g_currentSelectedObject = (ITreeObject)selectedObject;
			}
			MdLog.logDebug(LOG, "selectedObject: "+selectedObject.getName());

			if (selectedObject instanceof Repository) {
				MdLog.logDebug(LOG, "Is repository instance");
				Repository repo = (Repository)selectedObject;

				// A repository without errors but without a session is connected first, and the
				// result goes to the status line.
				if (!repo.hasErrors()) {
					if (!repo.hasValidSessionId()) {
						MdLog.logDebug(LOG, "establish connection first");

						// establish connection
						MdMessage mdMessage = ConnectionController.establishConnection((Repository)selectedObject, false, false);

						String message = null;

						if (null != mdMessage) {
							MdLog.logDebug(LOG, "mdMessage: "+mdMessage.getValue());
							// get status
							if (null != getViewSite().getActionBars().getStatusLineManager()) {
								// The first non-empty value wins, in this order: the connection
								// message, then the open error, then the initialize error. Each
								// choice here is prefixed with the node's text.
								if (!"".equals(mdMessage.getValue())) {
									message = selectedObject.toString()+" "+mdMessage.getValue();
								} else if (!"".equals(repo.getOpenError())) {
									message = selectedObject.toString()+" "+repo.getOpenError();
								} else if (!"".equals(repo.getInitializeError())) {
									message = selectedObject.toString()+" "+repo.getInitializeError();
								}
							}
						} else {
							// get status
							if (null != getViewSite().getActionBars().getStatusLineManager()) {
								if (!"".equals(repo.getOpenError())) {
									message = repo.getOpenError();
								} else if (!"".equals(repo.getInitializeError())) {
									message = repo.getInitializeError();
								}
							}
						}

						// With no message chosen, the status line error is cleared.
						if (null != message) {
							getViewSite().getActionBars().getStatusLineManager().
							setErrorMessage(errorIcon, selectedObject.toString()+" "+message);
						} else {
							getViewSite().getActionBars().getStatusLineManager().
							setErrorMessage(null, message);
						}

					}
				}
			}

		}

		// check if we have a valid connection
		if (selectedObject instanceof Repository) {
			MdLog.logDebug(LOG, "is Repository");
			if (!((Repository) selectedObject).hasValidSessionId()) {
				MdLog.logDebug(LOG, "no valid sessionId");
			}
		} else {
			// Any non-repository node skips the connection step. A non-null node gets its entries
			// from OptionListController, which receives g_actionlist and the menu manager.
			MdLog.logDebug(LOG, "other object than repository");

			if (null != selectedObject) {
				MdLog.logDebug(LOG, "about to get optionList for object: "+selectedObject.getName());
				// get menu options from mdserver
				OptionListController.getOptionListFor(g_actionlist, manager, null, selectedObject, null);
			}

			// object attribute options
			if (selectedObject instanceof ObjectAttribute) {
				// These checks run after the option list has filled the menu, so they act on its
				// entries. The script entry is disabled unless ATRSCR is set, and the data group
				// entry is removed unless MDOBJT equals *DTAGRP.
				if(!((Model)selectedObject).isFieldValue("ATRSCR")) {
					disableAction(manager, actionAttributeScripts.getId());
				}

				// verify it is a data group
				if(!((Model)getSelectedObjectInView()).getFieldValue("MDOBJT").equals("*DTAGRP")) {
					manager.remove(actionDataGroupFields.getId());
				}
			}
		}

		// Both right-button flags are cleared after each menu build, so every new menu starts from
		// cleared button state.
		g_mouseRightDown = false;
		g_mouseRightUp = false;
	}

	private void fillLocalToolBar(IToolBarManager manager) {
	}

	/**
	 * Build order: base actions, global, repository and settings actions, then the add, copy and
	 * delete actions. The global actions read those fields only when they run, so creating them
	 * first is harmless.
	 */
	@Override
	protected void makeActions() {

		// call super once
		super.makeActions();


	    // call the global actions once
		makeGlobalActions();

		// call the repository specific once
		makeRepositoryActions();

		makeRepositorySettingsActions();

	    // custom repository
		actionAddApplication = new Action() {

			public void run() {

				try {

					ITreeObject currentSelection = (ITreeObject) getSelectedObjectInView();

					ITreeObject parentObject;

					if (currentSelection instanceof Application) {
						/* set the selection to the application item if it is an application object */
						parentObject = currentSelection.getParent();

					} else {

						/* if the action is activated on repository or other object in the tree, the application item is decided to be on top of the tree
						 * return the selection to the root so we can add an Application on the same level */
						parentObject = currentSelection;

					}

					if (!parentObject.hasValidSessionId()) {

						ConnectionController.establishConnection((Repository) parentObject, false, true);

					}

					if (!parentObject.hasValidSessionId()) {

						return;

					}

					// preAddNew prepares a new Application for the parent; if the result is not
					// ok, no dialog opens.
					ITreeObject treeObject = AddController
							.preAddNew(parentObject, (Class<?>) Application.class);
					if (!treeObject.isOk()) {

						return;

					}

					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), treeObject, "Add");

					int result = amd.open();
					// On OK the dialog's model is added to the parent in memory and the parent is
					// expanded, so no list is reloaded.
					if (result == Window.OK) {

						treeObject = (ITreeObject) amd.getModel();

						parentObject.add(treeObject);
						repositoryTreeViewer.handleExpand(parentObject, true);
						refresh();
					}

				} catch (Exception e) {

					// Any exception, including one from a null selection or a failed cast, is
					// reported against this action instead of being thrown.
					showErrorForAction(MdRepositoryTreeView.ID, actionAddApplication, e);

				}
			}
		};

		// Copy action
		actionCopyApplication = new Action() {

			// preCopy derives the copy from the selection; on OK the result is added as a sibling
			// under the selection's parent.
			public void run() {

				try {
					ITreeObject currentSelection = (ITreeObject) getSelectedObjectInView();
					ITreeObject treeObject = CopyController.preCopy(currentSelection);
					if (!treeObject.isOk()) {

						return;

					}

					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), treeObject, "Copy");
					int result = amd.open();
					if (result == Window.OK) {

						treeObject = (ITreeObject) amd.getModel();

						currentSelection.getParent().add(treeObject);
						repositoryTreeViewer.refresh();
					}

				} catch (Exception e) {

					showErrorForAction(MdRepositoryTreeView.ID, actionCopyApplication, e);

				}
			}
		};

		// Delete action
		actionDeleteApplication = new Action() {

			// isOk is checked after preDelete and again after postDeleteNew, so each controller
			// step gates the next one. The node is removed from its parent and any editor on it is
			// closed only when both pass and the user confirms.
			public void run() {

				try {

					ITreeObject currentSelection = (TreeObject) getSelectedObjectInView();

					DeleteController.preDelete(currentSelection);

					if (currentSelection.isOk()
							&& MessageDialog.openConfirm(
							repositoryTreeViewer.getControl().getShell(),
							"Delete confirmation",
							"Are you sure you want to remove application " + currentSelection.toString()
							+ "?")) {

						DeleteController.postDeleteNew(currentSelection);
						if (currentSelection.isOk()) {

							ITreeObject parentObject = currentSelection.getParent();
							parentObject.remove(currentSelection);
							repositoryTreeViewer.refresh(true);
							EditorController.editorRefresh(
									currentSelection, "CLOSE");
						}
					}

				} catch (Exception e) {

					showErrorForAction(MdRepositoryTreeView.ID, actionDeleteApplication, e);

				}
			}
		};

		// Unlike an added application, a new level is not attached in memory. The parent's parent
		// is reloaded through getChildData and the tree refreshed.
		actionAddLevel = new Action() {

			public void run() {

				try {
					ITreeObject currentSelection = (ITreeObject) getSelectedObjectInView();
					ITreeObject parentObject;

					if (currentSelection instanceof Level) {

						/* set the selection to the Level item if it is an Level object */
						parentObject = currentSelection.getParent();

					} else {

						/* if the action is activated in other than a Level object, than the Level item is decided to be on top of the tree
						 * return the selection to the root so we can add a Level on the same level */
						parentObject = currentSelection;
					}

					ITreeObject treeObject = AddController.preAddNew(parentObject, (Class<?>) Level.class);

					if (!treeObject.isOk()) {
						return;
					}

					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), treeObject, "Add");
					int result = amd.open();
					if (result == Window.OK) {

						treeObject = (ITreeObject) amd.getModel();

						ITreeObject repository = parentObject.getParent();
						ListDataController.getChildData(null, repository);
						refresh();

					}
				} catch (Exception e) {

					showErrorForAction(MdRepositoryTreeView.ID, actionAddLevel, e);
				}
			}
		};

		// Copy action
		actionCopyLevel = new Action() {

			// The parent is the Application itself when one is selected, or else the selection's
			// parent. After OK the parent's parent is reloaded, not the parent.
			public void run() {

				try {

					ITreeObject currentSelection = (ITreeObject) getSelectedObjectInView();

					ITreeObject parentObject;

					if (currentSelection instanceof Application) {

						/* set the selection to the Application item if it is an Application object */
						parentObject = currentSelection;

					} else {

						/* otherwise the parent of the selected object is used */
						parentObject = currentSelection.getParent();

					}

					ITreeObject treeObject = CopyController.preCopy(currentSelection);

					// The drop handler in addDropSupport sets dropTarget before running this
					// action. A non-null value gives the copy the target's keys and parent and
					// makes the target the parent to reload under.
					if (dropTarget != null) {

						dropTarget.putKeysInto(treeObject);
						treeObject.setParent((ITreeObject) dropTarget);
						parentObject = (ITreeObject) dropTarget;

					}

					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), treeObject, "Copy");
					int result = amd.open();

					if (result == Window.OK) {

						treeObject = (ITreeObject) amd.getModel();

						ITreeObject repository = parentObject.getParent();

						ListDataController.getChildData(null, repository);
						repositoryTreeViewer.refresh();

					}

				} catch (Exception e) {

					showErrorForAction(MdRepositoryTreeView.ID, actionCopyLevel, e);

				}
			}
		};

		// Delete action
		actionDeleteLevel = new Action() {

			public void run() {

				try {

					ITreeObject currentSelection = (TreeObject) getSelectedObjectInView();
					DeleteController.preDelete(currentSelection);
					if (currentSelection.isOk()
							&& MessageDialog.openConfirm(
							repositoryTreeViewer.getControl().getShell(),
							"Delete confirmation",
							"Are you sure you want to remove level " + currentSelection.toString() + "?")) {

						DeleteController.postDeleteNew(currentSelection);
						if (currentSelection.isOk()) {

							ITreeObject parentObject = currentSelection.getParent();
							parentObject.remove(currentSelection);
							repositoryTreeViewer.refresh(true);
							EditorController.editorRefresh(
									currentSelection, "CLOSE");

						}
					}


				} catch (Exception e) {

					showErrorForAction(MdRepositoryTreeView.ID, actionDeleteLevel, e);

				}
			}
		};

		// The Level is either the selection or its grandparent. For example, selecting a node two
		// levels below a Level resolves to that Level, whose children are reloaded after OK.
		actionAddObjectAttribute = new Action() {

			public void run() {

				try {
					ITreeObject currentSelection = (ITreeObject) getSelectedObjectInView();
					ITreeObject parentObject;

					if (currentSelection instanceof Level) {

						/* set the selection to the Level item if it is an Level object */
						parentObject = currentSelection;

					} else {

						/* otherwise the Level two steps up in the tree is used */
						parentObject = currentSelection.getParent().getParent();
					}

					ITreeObject treeObject = AddController.preAddNew(parentObject, (Class<?>) ObjectAttribute.class);

					if (!treeObject.isOk()) {
						return;
					}

					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), treeObject, "Add");
					int result = amd.open();

					if (result == Window.OK) {

						treeObject = (ObjectAttribute) amd.getModel();

						ListDataController.getChildData(null, parentObject);
						refresh();

					}
				} catch (Exception e) {

					showErrorForAction(MdRepositoryTreeView.ID, actionAddObjectAttribute, e);

				}
			}
		};

		// Same Level choice as adding; a drop onto a Level or ObjectType (the only targets
		// dropAccept allows) redirects the copy there instead.
		actionCopyObjectAttribute = new Action() {
			public void run() {

				try {

					ITreeObject currentSelection = (ITreeObject) getSelectedObjectInView();
					ITreeObject parentObject;

					if (currentSelection instanceof Level) {

						/* set the selection to the Level item if it is an Level object */
						parentObject = currentSelection;

					} else {

						/* otherwise the Level two steps up in the tree is used */
						parentObject = currentSelection.getParent().getParent();
					}

					ITreeObject treeObject = CopyController.preCopy(currentSelection);
					if (dropTarget != null) {
						dropTarget.putKeysInto(treeObject);
						treeObject.setParent((ITreeObject) dropTarget);
						parentObject = (ITreeObject) dropTarget;
					}

					AddModelDialog amd = new AddModelDialog(
							g_parent.getShell(), treeObject, "Copy");
					int result = amd.open();
					if (result == Window.OK) {
						treeObject = (ITreeObject) amd.getModel();

						ListDataController.getChildData(null, parentObject);
						refresh();
					}

				} catch (Exception e) {

					showErrorForAction(MdRepositoryTreeView.ID, actionCopyObjectAttribute, e);

				}
			}
		};

		// Delete action
		actionDeleteObjectAttribute = new Action() {
			// Same three steps as the other deletes, but the grandparent's children are reloaded
			// instead of the node being removed in memory.
			public void run() {

				try {

					ITreeObject currentSelection = (TreeObject) getSelectedObjectInView();
					DeleteController.preDelete( currentSelection);
					if (currentSelection.isOk()
							&& MessageDialog.openConfirm(
							repositoryTreeViewer.getControl().getShell(),
							"Delete confirmation",
							"Are you sure you want to remove object attribute "	+ currentSelection.toString() + "?")) {

						DeleteController.postDeleteNew(currentSelection);
						if (currentSelection.isOk()) {

							ITreeObject parentObject = currentSelection.getParent().getParent();
							ListDataController.getChildData(null, parentObject);
							repositoryTreeViewer.refresh(true);
							EditorController.editorRefresh(
									currentSelection, "CLOSE");
						}
					}
				} catch (Exception e) {

					showErrorForAction(MdRepositoryTreeView.ID, actionDeleteObjectAttribute, e);

				}
			}
		};

	} // end of makeActions





	/**
	 * Sets up three actions: RFPs opens a tree view for the selection, RFP sends load in a
	 * background job, and source import definitions load on the UI thread.
	 */
	private void makeRepositoryActions() {
		// custom list
		actionRFPs = new Action() {
			@Override
			public void run() {

				ITreeObject currentSelection = (ITreeObject) getSelectedObjectInView();
				prepareAndOpenTreeView(RFP.class, "com.md.mdcms.views.MdRFPView", "actionRFPs", currentSelection);
			}
		};

		// custom list
		actionRFPSends = new Action() {
			@Override
			public void run() {

				// handleCurrentRepositorySelection(false) returns g_currentSelectedObject when no
				// selection is stored, so this fallback to the top node gives the job an object.
				if (g_currentSelectedObject == null) {

					g_currentSelectedObject = g_invisibleRoot.getChildren()[0];

				}
				openListViewActionNew("RFP Send View", RFPSend.class, "com.md.mdcms.views.MdRFPSendView", "actionRFPSendList");
			}
		};

		// source classes
		actionSourceImportDefinitions = new Action() {
			@Override
			public void run() {

				// BusyIndicator runs the load on the UI thread with a busy cursor, so the UI waits
				// until the list has loaded and the view is open.
				BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
					public void run() {

						try {
							IModel listObject = ListDataController.loadBasicList(g_currentSelectedObject, (Class<?>) SourceImportDefinition.class);
							ViewController.openView("com.md.mdcms.views.MdSourceImportDefinitionsView", g_currentSelectedObject.getSecondaryIdExtended(), listObject);

						} catch (Exception e) {

							showErrorForAction(MdRepositoryTreeView.ID, actionSourceImportDefinitions, e);

						}
					}
				});
			}
		};

	} // end of makeRepositoryActions

	private void makeRepositorySettingsActions() {
		// application hierarchy
		actionApplicationHierarchy = new Action() {
			@Override
			public void run() {

				BusyIndicator.showWhile(Display.getDefault(), new Runnable() {

					public void run() {

						try {
							// Only a collapsed node is loaded and expanded one level; an already
							// expanded node is left unchanged.
							if (!g_currentSelectedObject.isExpanded()) {

								repositoryTreeViewer.handleExpand(g_currentSelectedObject, true);
								repositoryTreeViewer.expandToLevel(g_currentSelectedObject, 1);
								repositoryTreeViewer.refresh();
							}
						} catch (Exception e) {

							showErrorForAction(MdRepositoryTreeView.ID, actionApplicationHierarchy, e);

						}
					}
				});
			}
		};

		// object attribute child lists
		actionLinkedAttributes = new Action() {
			@Override
			public void run() {

				try {

					IModel selectedObject = getSelectedObjectInView();
					prepareAndOpenTableView(LinkAttributeDefinition.class, "com.md.mdcms.views.MdLinkAttributeDefinitionView", "actionLinkedAttributes", selectedObject);

				} catch (Exception e) {

					showErrorForAction(MdRepositoryTreeView.ID, actionLinkedAttributes, e);

				}
			}

		};

		// object attribute child lists
		actionDataGroupFields = new Action() {
			public void run() {

				try {

					IModel selectedObject = getSelectedObjectInView();
					// Loads the DataGroupField list for the selected attribute and opens the view
					// under the list's extended secondary id, so separate lists can open as
					// separate view instances.
					IModel listObject = ListDataController .loadBasicList((ITreeObject) selectedObject, DataGroupField.class);
					ViewController.openView("com.md.mdcms.views.MdDataGroupFieldView", listObject.getSecondaryIdExtended(), listObject);

				} catch (Exception e) {

					showErrorForAction(MdRepositoryTreeView.ID, actionDataGroupFields, e);

				}
			}
		};

		// object attribute scripts
		actionAttributeScripts = new Action() {

			public void run() {

				BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
					public void run() {
						try {

							IModel listObject = ListDataController
									.loadBasicList(g_currentSelectedObject,
									(Class<?>) AttributeScript.class);
							ViewController.openView("com.md.mdcms.views.MdAttributeScriptView", listObject
									.getSecondaryId(), listObject);

						} catch (Exception e) {

							showErrorForAction(MdRepositoryTreeView.ID, actionAttributeScripts, e);


						}
					}
				});
			}
		};

	}


	private void makeGlobalActions() {

		// View/Edit the model
		actionViewEdit = new Action() {
			public void run() {

				IModel selectedObject = getSelectedObjectInView();

				try {

					selectedObject = getSelectedObjectInView();
					// The tab flag is set on the object before processLeftMouseClick opens it.
					selectedObject.setOpenInNewTab(false);
					processLeftMouseClick(selectedObject);

				} catch (Exception exc) {

					showErrorForDetailSelection(selectedObject, MdRepositoryTreeView.ID, exc);

				}
			}
		};
		actionViewEdit.setText("View/Edit");
		actionViewEdit.setToolTipText("View/Edit");
		actionViewEdit.setImageDescriptor(MdPlugin.getImageDescriptor("icons/viewedit.gif"));

		actionViewEditNewTab = new Action() {
			public void run() {

				IModel selectedObject = getSelectedObjectInView();

				try {

					selectedObject.setOpenInNewTab(true);
					processLeftMouseClick(selectedObject);
					// Reset after opening so a later plain open of the same object is not marked
					// for a new tab.
					selectedObject.setOpenInNewTab(false);

				} catch (Exception exc) {

					showErrorForDetailSelection(selectedObject, MdRepositoryTreeView.ID, exc);

				}
			}
		};
		actionViewEditNewTab.setText("View/Edit in new tab");
		actionViewEditNewTab.setToolTipText("View/Edit in new tab");
		actionViewEditNewTab.setImageDescriptor(MdPlugin.getImageDescriptor("icons/vieweditnt.gif"));

		// New action
		actionNewGlobal = new Action() {
			@Override
			public void run() {

				//only use main actions (not the command like actions)
				IModel currentSelection = getSelectedObjectInView();

				// A Repository selection does nothing. Application, Level and ObjectAttribute each
				// run their add action, and any other type, null included, is ignored.
				boolean dent = currentSelection instanceof Repository;

				if (dent) {

				} else if (currentSelection instanceof Application) {
					actionAddApplication.run();
				} else if (currentSelection instanceof Level) {
					actionAddLevel.run();
				} else if (currentSelection instanceof ObjectAttribute) {
					actionAddObjectAttribute.run();
				}
			}
		};

		// Copy action
		actionCopyGlobal = new Action() {
			// Chooses the copy action by type, like actionNewGlobal; Repository and any other type
			// do nothing.
			@Override
			public void run() {
				IModel currentSelection = getSelectedObjectInView();

				boolean dent = currentSelection instanceof Repository;

				if (dent) {

				} else if (currentSelection instanceof Application) {

					actionCopyApplication.run();

				} else if (currentSelection instanceof Level) {

					actionCopyLevel.run();

				} else if (currentSelection instanceof ObjectAttribute) {

					actionCopyObjectAttribute.run();

				}
			}
		};

		// Delete action
		actionDeleteGlobal = new Action() {
			// Chooses the delete action by type; each of those actions asks for confirmation
			// before anything is removed.
			@Override
			public void run() {
				IModel currentSelection = getSelectedObjectInView();

				boolean dent = currentSelection instanceof Repository;

				if (dent) {

				} else if (currentSelection instanceof Application) {
					actionDeleteApplication.run();
				} else if (currentSelection instanceof Level) {
					actionDeleteLevel.run();
				} else if (currentSelection instanceof ObjectAttribute) {
					actionDeleteObjectAttribute.run();
				}
			}
		};
	} // end of makeGlobalActions

	/**
	 * Opens a list view in a background job
	 * @param listViewName
	 */
	public void openListViewAction(final String listViewName,
			final IModel parentObject,
			final Class<?> clss,
			final boolean childList,
			final String actionName) {


		// The list is fetched on the job's worker thread, then the view opens through syncExec on
		// the UI thread. actionName is used as the view id. Without a list nothing opens, and
		// OK_STATUS is returned in both cases.
		Job listJob = new Job("Opening " + listViewName
				+ " - load in progress...") {
			IModel listObject = null;
			protected IStatus run(IProgressMonitor monitor) {

				monitor.beginTask("Getting remote information...", IProgressMonitor.UNKNOWN);

				this.listObject = ListDataController.getListObject(parentObject, clss, childList);

				if (this.listObject != null) {

					monitor.subTask("Creating " + listViewName
							+ " - opening in progress, please wait...");
					monitor.worked(1); // Works only for ProgressMonitors that show a percentage in the progress bar.


					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							try {
								ViewController.openView(actionName, listObject
										.getSecondaryId(), listObject);

							} catch (PartInitException e) {

								showErrorForAction(MdRepositoryTreeView.ID, "action" + actionName, e);

							}
						}
					});
				}
				monitor.done();

				return Status.OK_STATUS;
			}
		};
		// A user job shows its progress to the user in a dialog rather than only in the
		// background.
		listJob.setUser(true);
		listJob.schedule();
	}






	public void openListViewActionNew(final String listViewName,
			final Class<?> clss,
			final String listViewId,
			final String actionName) {


		Job listJob = new Job("Opening " + listViewName + " - load in progress...") {
			IModel listObject = null;
			protected IStatus run(IProgressMonitor monitor) {

				monitor.beginTask("Requesting remote information...", IProgressMonitor.UNKNOWN);
				// Resolved inside the job, so any connection attempt for a repository without a
				// session runs on the worker thread.
				IModel selectedObject = handleCurrentRepositorySelection(false);

				// getInitialTreeLoad receives the monitor and the view id; a null result means no
				// view is opened.
				this.listObject = ListDataController.getInitialTreeLoad(selectedObject, clss, false, monitor, listViewId, false);

				if (this.listObject != null) {

					monitor.subTask("Creating " + listViewName + " - opening in progress, please wait...");
					monitor.worked(1); // Works only for ProgressMonitors that show a percentage in the progress bar.

					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							try {
								ViewController.openView(listViewId, listObject.getSecondaryId(), listObject);

							} catch (PartInitException exc) {

								showErrorForAction(MdRepositoryTreeView.ID, actionName, exc);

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
	}






	@Override
	public void dispose() {
		super.dispose();
	}






	/**
	 * Passing the focus request to the viewer's control.
	 */
	@Override
	public void setFocus() {
		// The viewer is null when createPartControl returned early for lack of a transfer model.
		if (repositoryTreeViewer != null) {
			repositoryTreeViewer.getControl().setFocus();
		}
	}


	public TreeViewer getTreeViewer() {
		return repositoryTreeViewer;
	}


	@Override
	public void refresh() {

		MdLog.logInfo("Repository view refresh......");
		// true also updates the labels of existing items; expandElements then restores the saved
		// expansion.
		repositoryTreeViewer.refresh(true);
		expandElements();


	}


	@Override
	protected void expandElements() {
		// Each saved node whose first child is not a PendingObject placeholder is expanded one
		// level, so nodes whose children are not yet loaded stay collapsed.
		Object[] expElem = repositoryTreeViewer.getSavedExpandedElements();

		if (expElem != null) {

			for (int i=0; i < expElem.length; i++) {
				ITreeObject expandedElement = (ITreeObject)expElem[i];
				if (!(expandedElement.getChildren()[0] instanceof PendingObject)) {
					// let all expand to only one level only
					repositoryTreeViewer.expandToLevel(expandedElement, 1);
				}
				repositoryTreeViewer.getTree().redraw();
			}
		}
	}


	/**
	 * Adds drop support to the tree
	 */
	private void addDropSupport() {

		int operations = 19;

		// Only TransferObject data is accepted by the tree.
		Transfer[] transferTypes = new TransferObject[] { TransferObject.getInstance() };

		repositoryTreeViewer.addDropSupport(operations, transferTypes, new DropTargetAdapter() {

			private final TransferObject transferObject = TransferObject
					.getInstance();

			// The target item's data becomes dropTarget. A Level or ObjectAttribute wrapping the
			// dropped model is then made the view selection, and the matching copy action reads
			// both to place the copy.
			public void drop(DropTargetEvent event) {
				MdLog.logDebug(LOG, "drop");

				if (transferObject.isSupportedType(event.currentDataType)) {
					IModel dropSource = (IModel) transferObject
							.nativeToJava(event.currentDataType);

					dropTarget = (IModel) event.item.getData();

					if (dropSource instanceof Level) {

						IModel newObject = new Level();
						newObject.setModel(dropSource);
						setSelectedObjectInView(newObject);
						actionCopyLevel.run();
					}

					if (dropSource instanceof ObjectAttribute) {

						IModel newObject = new ObjectAttribute();
						newObject.setModel(dropSource);
						setSelectedObjectInView(newObject);
						actionCopyObjectAttribute.run();
					}

				}

				return;

			}


			// Sets DROP_COPY for a Level dropped on a Repository, or an ObjectAttribute dropped on
			// a Level or ObjectType. Every other case only clears the feedback and leaves
			// event.detail as it was.
			public void dropAccept(DropTargetEvent event) {

				if (transferObject
						.isSupportedType(event.currentDataType)) {

					IModel dropObject = (IModel) transferObject
							.nativeToJava(event.currentDataType);
					Widget widget = event.item;
					Object widgetObj = widget.getData();

					if (dropObject instanceof Level) {
						if (widgetObj instanceof Repository) {
							event.detail = DND.DROP_COPY;

						} else {

							event.feedback = DND.FEEDBACK_NONE;
						}
					}

					else if (dropObject instanceof ObjectAttribute) {
							if ((widgetObj instanceof Level) || (widgetObj instanceof ObjectType)) {
							event.detail = DND.DROP_COPY;
							} else {

							event.feedback = DND.FEEDBACK_NONE;
							}
					} else {

						event.feedback = DND.FEEDBACK_NONE;
					}
				}

			}

			// Feedback only: a Level expands a Repository and selects an Application; an
			// ObjectAttribute expands a Repository or Application and selects a Level or
			// ObjectType.
			public void dragOver(DropTargetEvent event) {
				if (transferObject
						.isSupportedType(event.currentDataType)) {

					IModel dropObject = (IModel) transferObject
							.nativeToJava(event.currentDataType);
					Widget widget = event.item;
					Object widgetObj = widget.getData();

					if (dropObject instanceof Level) {
						MdLog.logDebug(LOG, "isLevel");

						if (widgetObj instanceof Repository) {
							MdLog.logDebug(LOG, "over Repository");

							event.feedback = DND.FEEDBACK_EXPAND;

						}

						else if (widgetObj instanceof Application) {
							MdLog.logDebug(LOG, "over Application");
							event.feedback = DND.FEEDBACK_SELECT;
						}

						else {
							event.feedback = DND.FEEDBACK_NONE;
						}

					}

					else if (dropObject instanceof ObjectAttribute) {
						MdLog.logDebug(LOG, "isObjectAttribute");

						if (widgetObj instanceof Repository) {
							MdLog.logDebug(LOG, "over Repository");

							event.feedback = DND.FEEDBACK_EXPAND;

						}

						else if (widgetObj instanceof Application) {
							MdLog.logDebug(LOG, "over Application");
							event.feedback = DND.FEEDBACK_EXPAND;
						}

						else if (widgetObj instanceof Level) {
							MdLog.logDebug(LOG, "over Level");
							event.feedback = DND.FEEDBACK_SELECT;
						}

						else if (widgetObj instanceof ObjectType) {
							MdLog.logDebug(LOG, "over ObjectType");
							event.feedback = DND.FEEDBACK_SELECT;

						} else {
							event.feedback = DND.FEEDBACK_NONE;
						}
					} else {
						event.feedback = DND.FEEDBACK_NONE;

					}

				}
			}

			public void dragOperationChanged(DropTargetEvent event) {
				MdLog.logDebug(LOG, "dragOperationChanged before: "
						+ event.detail);
				// A drag without modifier keys gives DROP_DEFAULT; turning it into a copy makes a
				// plain drag copy.
				if (event.detail == DND.DROP_DEFAULT) {
					event.detail = DND.DROP_COPY;
				}

				MdLog.logDebug(LOG, "dragOperationChanged after: "
						+ event.detail);
			}
		});
	}

	/**
	 * These package-level static helpers give other classes in the package the logger, the
	 * context-menu builder, the action fields and the left-click handler without making them
	 * public.
	 */
	static Logger logger() {
		return LOG;
	}

	static void fillContextMenuOn(MdRepositoryTreeView view, IMenuManager manager) {
		// Builds the menu exactly as the menu listener does, including the connection attempt for
		// a repository node.
		view.fillContextMenu(manager);
	}

	static Action actionAddApplicationOf(MdRepositoryTreeView view) {
		return view.actionAddApplication;
	}

	static Action actionCopyApplicationOf(MdRepositoryTreeView view) {
		return view.actionCopyApplication;
	}

	static Action actionDeleteApplicationOf(MdRepositoryTreeView view) {
		return view.actionDeleteApplication;
	}

	static Action actionAddLevelOf(MdRepositoryTreeView view) {
		return view.actionAddLevel;
	}

	static Action actionCopyLevelOf(MdRepositoryTreeView view) {
		return view.actionCopyLevel;
	}

	static Action actionDeleteLevelOf(MdRepositoryTreeView view) {
		return view.actionDeleteLevel;
	}

	static Action actionAddObjectAttributeOf(MdRepositoryTreeView view) {
		return view.actionAddObjectAttribute;
	}

	static Action actionCopyObjectAttributeOf(MdRepositoryTreeView view) {
		return view.actionCopyObjectAttribute;
	}

	static Action actionDeleteObjectAttributeOf(MdRepositoryTreeView view) {
		return view.actionDeleteObjectAttribute;
	}

	static Action actionLinkedAttributesOf(MdRepositoryTreeView view) {
		return view.actionLinkedAttributes;
	}

	static Action actionDataGroupFieldsOf(MdRepositoryTreeView view) {
		return view.actionDataGroupFields;
	}

	static void processLeftMouseClickOn(MdRepositoryTreeView view, IModel model) throws InstantiationException,
			IllegalAccessException {
		// Passes the checked exceptions from processLeftMouseClick through unchanged.
		view.processLeftMouseClick(model);
	}

}
