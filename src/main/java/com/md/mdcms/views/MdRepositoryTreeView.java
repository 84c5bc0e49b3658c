package com.md.mdcms.views;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.controller.RepositoryController;
import com.md.mdcms.model.Application;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Level;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.ObjectAttribute;
import com.md.mdcms.model.ObjectType;
import com.md.mdcms.model.PendingObject;
import com.md.mdcms.model.Repository;
import com.md.mdcms.model.TransferObject;
import com.md.mdcms.model.TreeObject;
import com.md.mdcms.views.model.MdRepositoryTreeViewer2;
import com.md.mdcms.views.provider.MdRepositoryLabelProvider;
import com.md.mdcms.views.provider.MdTreeContentProvider;

import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdRepositoryTreeView extends MdRepositoryBaseView {

	private static Logger LOG = LogManager.getLogger(MdRepositoryTreeView.class);

	public static final String ID = "com.md.mdcms.views.MdRepositoryTreeView";


	/**
	 * The label provider
	 */
	protected MdRepositoryLabelProvider repositoryLabelProvider;



	// repository settings
	private Action actionAddApplication;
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
	private Action actionLinkedAttributes;


	/**
	 * Collection of initially expanded nodes
	 */
	private Vector<ITreeObject> initialExpandedElements;

	/**
	 * constructor
	 */
	public MdRepositoryTreeView() {
		super("com.md.mdcms.views.MdRepositoryTreeView");
		// This placeholder model is replaced in createPartControl by the model from MdStore.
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

		// A missing transfer model leaves the view empty. Setting parent to null only clears the
		// local parameter and has no effect on the caller.
		g_viewObject = MdStore.getTransferModel();
		if (null == g_viewObject) {
			parent = null;
			return;
		}

		g_parent = parent;

		// specify columns for the table
		final GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.verticalSpacing  = 2;
		layout.marginWidth = 0;
		layout.marginHeight = 2;
		parent.setLayout(layout);

		// create the tree viewer
		repositoryTreeViewer = new MdRepositoryTreeViewer2(parent, 65536);
		repositoryTreeViewer.setAssist(true);
		// set the content provider
		repositoryTreeViewer.setContentProvider(new MdTreeContentProvider());

		// set the label provider
		repositoryLabelProvider = new MdRepositoryLabelProvider();
		repositoryTreeViewer.setLabelProvider(repositoryLabelProvider);


		// set the layout
		final GridData layoutData = new GridData();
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
		repositoryTreeViewer.handleExpand(g_viewObject, true);
		// Only the first level under the view object is opened, not the whole subtree.
		repositoryTreeViewer.expandToLevel(g_invisibleRoot.getChildren()[0],1);
		repositoryTreeViewer.refresh();

		// create the context menu
		hookContextMenu();

		// contribute to the action bars
		contributeToActionBars();

		// register the tree viewer as selection provider
		getViewSite().setSelectionProvider(repositoryTreeViewer);
		// track tree focus
		repositoryTreeViewer.getControl().addFocusListener(new MdRepositoryTreeViewClosure(this));

		// Listeners are attached last, once the viewer, actions and menu exist, so no selection
		// event can reach a half-built view.
		hookListeners();

	} // end of createPartControl()



	//create the selection change listener
	private void createSelectionChangedListener() {
		selectionChangedListener = new ISelectionChangedListener() {
			// This will fire any time a new selection is made.
			@SuppressWarnings("unused")
			@Override
			public void selectionChanged(SelectionChangedEvent event) {

				// get selection from the selection change event
				final ISelection selection = event.getSelection();
				// The instanceof test also rejects null, so both checks together just skip any
				// non-structured selection.
				if ((null == selection) || (!(selection instanceof StructuredSelection))) {
					return;
				}
				final StructuredSelection structSel = (StructuredSelection) selection;

				// The selection is read again from the viewer in setRepositorySelection, not taken
				// from this event.
				processSelections();
			}
		};
	}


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

	public ITreeObject getInitialInput() {
		g_invisibleRoot = new TreeObject();
		return g_invisibleRoot;
	}

	protected void hookListeners() {
		// for Context Menu
		repositoryTreeViewer.getTree().addMouseListener(new MdRepositoryTreeViewClosure3(this));

		fillGlobalActions(actionNewGlobal, actionCopyGlobal, actionDeleteGlobal, null);

		// create the selection change listener
		createSelectionChangedListener();

		repositoryTreeViewer.addPostSelectionChangedListener(selectionChangedListener);
	}

	@SuppressWarnings("deprecation")
	private void processSelections() {

		// The cached selection list is refreshed first, because getSelectedObjectInView reads from
		// it.
		setRepositorySelection();
		IModel selectedObject = getSelectedObjectInView();

		// A left click opens the object for view/edit. Any other selection change only updates the
		// status line.
		if (g_mouseLeftDown) {
			// view-edit the object
			try {
				processLeftMouseClick(selectedObject);
			} catch (Exception exc) {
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

	private void processLeftMouseClick(final IModel selectedObject) throws InstantiationException, IllegalAccessException {

		if (null != selectedObject) {
			// Only these model types open in an editor. Other selections are ignored here.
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

	private void showRepositoryStatus(final IModel selectedObject) {

		// An initialize error wins over an open error. An empty string counts as no error, and the
		// status line is cleared.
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
		try {
			IStructuredSelection selection = (IStructuredSelection)repositoryTreeViewer.getSelection();

			// When the first element is not a tree object, the previous selection list is kept.
			// Any exception also leaves the previous list in place.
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

		ITreeObject selectedObject = null;

		// set the current selected object
		// which could be the repository or not
		if (null != g_selectedObjectsInView) {
			// Only the first selected element is used, even with multi-selection.
			selectedObject = (ITreeObject)g_selectedObjectsInView.get(0);
			if (repositorySelected) {
				// The tree is walked upwards to the repository that owns the selected node.
				selectedObject = RepositoryController.findRepository((ITreeObject)selectedObject);
			} else {
				if (!(selectedObject instanceof ITreeObject)) {
					selectedObject = null;
				}
			}
		} else {
			// With nothing selected, the top node under the invisible root is used as the
			// repository.
			if (repositorySelected) {
				// get the top node
				selectedObject = g_invisibleRoot.getChildren()[0];
			}
		}

		// handle any connection issues
		if (null != selectedObject && !selectedObject.hasValidSessionId() && (selectedObject instanceof Repository)) {
			ConnectionController.establishConnection((Repository) selectedObject, false, true);
		}


		return selectedObject;
	}

	private void hookContextMenu() {

		// hookListeners calls this with the same actions as well.
		fillGlobalActions(actionNewGlobal, actionCopyGlobal, actionDeleteGlobal, null);

		// add menu
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// The menu is emptied each time it opens and refilled by the listener through
		// fillContextMenu, so its entries always follow the current selection.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new MdRepositoryTreeViewClosure4(this));
		Menu menu = menuMgr.createContextMenu(repositoryTreeViewer.getControl());
		repositoryTreeViewer.getControl().setMenu(menu);
	}

	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager) {
	}

	private void fillContextMenu(IMenuManager manager) {

		MdLog.logDebug(LOG, "About to create context menu");

		setRepositorySelection();
		IModel selectedObject = getSelectedObjectInView();

		if (null != selectedObject) {
			if (selectedObject instanceof ITreeObject) {
				g_currentSelectedObject = (ITreeObject)selectedObject;
			}
			MdLog.logDebug(LOG, "selectedObject: "+selectedObject.getName());

			if (selectedObject instanceof Repository) {
				MdLog.logDebug(LOG, "Is repository instance");
				Repository repo = (Repository)selectedObject;

				// A connection is attempted only for a repository that has no errors and no
				// session yet.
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
								// The message from the connection attempt comes first, then the
								// open error, then the initialize error.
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

						if (null != message) {
							getViewSite().getActionBars().getStatusLineManager().
							setErrorMessage(errorIcon, selectedObject.toString()+" "+message);
						} else {
							// With no message, the call passes null and clears any earlier error.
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
			MdLog.logDebug(LOG, "other object than repository");

			if (null != selectedObject) {
				MdLog.logDebug(LOG, "about to get optionList for object: "+selectedObject.getName());
				// get menu options from mdserver
				OptionListController.getOptionListFor(g_actionlist, manager, null, selectedObject, null);
			}

			// object attribute options
			if (selectedObject instanceof ObjectAttribute) {
				// The scripts entry stays visible but is disabled when the object has no ATRSCR
				// flag.
				if(!((Model)selectedObject).isFieldValue("ATRSCR")) {
					disableAction(manager, actionAttributeScripts.getId());
				}

				// verify it is a data group
				if(!((Model)getSelectedObjectInView()).getFieldValue("MDOBJT").equals("*DTAGRP")) {
					manager.remove(actionDataGroupFields.getId());
				}
			}
		}

		// The right-mouse flags are reset after every menu build, so the next click starts clean.
		g_mouseRightDown = false;
		g_mouseRightUp = false;
	}

	private void fillLocalToolBar(IToolBarManager manager) {
	}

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
		actionAddApplication = new MdRepositoryTreeViewClosure5(this);

		// Copy action
		actionCopyApplication = new MdRepositoryTreeViewClosure6(this);

		// Delete action
		actionDeleteApplication = new MdRepositoryTreeViewClosure7(this);

		actionAddLevel = new MdRepositoryTreeViewClosure8(this);

		// Copy action
		actionCopyLevel = new MdRepositoryTreeViewClosure9(this);

		// Delete action
		actionDeleteLevel = new MdRepositoryTreeViewClosure10(this);

		actionAddObjectAttribute = new MdRepositoryTreeViewClosure11(this);

		actionCopyObjectAttribute = new MdRepositoryTreeViewClosure12(this);

		// Delete action
		actionDeleteObjectAttribute = new MdRepositoryTreeViewClosure13(this);

	} // end of makeActions





	private void makeRepositoryActions() {
		// custom list
		actionRFPs = new MdRepositoryTreeViewClosure14(this);

		// custom list
		actionRFPSends = new MdRepositoryTreeViewClosure15(this);

		// source classes
		actionSourceImportDefinitions = new MdRepositoryTreeViewClosure16(this);

	} // end of makeRepositoryActions

	private void makeRepositorySettingsActions() {
		// application hierarchy
		actionApplicationHierarchy = new MdRepositoryTreeViewClosure17(this);

		// object attribute child lists
		actionLinkedAttributes = new MdRepositoryTreeViewClosure18(this);

		// object attribute child lists
		actionDataGroupFields = new MdRepositoryTreeViewClosure19(this);

		// object attribute scripts
		actionAttributeScripts = new MdRepositoryTreeViewClosure20(this);

	}


	private void makeGlobalActions() {

		// View/Edit the model
		actionViewEdit = new MdRepositoryTreeViewClosure21(this);
		actionViewEdit.setText("View/Edit");
		actionViewEdit.setToolTipText("View/Edit");
		actionViewEdit.setImageDescriptor(MdPlugin.getImageDescriptor("icons/viewedit.gif"));

		actionViewEditNewTab = new MdRepositoryTreeViewClosure22(this);
		actionViewEditNewTab.setText("View/Edit in new tab");
		actionViewEditNewTab.setToolTipText("View/Edit in new tab");
		actionViewEditNewTab.setImageDescriptor(MdPlugin.getImageDescriptor("icons/vieweditnt.gif"));

		// New action
		actionNewGlobal = new MdRepositoryTreeViewClosure23(this);

		// Copy action
		actionCopyGlobal = new MdRepositoryTreeViewClosure24(this);

		// Delete action
		actionDeleteGlobal = new MdRepositoryTreeViewClosure25(this);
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


		// The list view opens in a background job. setUser(true) shows the job to the user as a
		// user-started operation.
		Job listJob = new MdRepositoryTreeViewClosure26(this,
				"Opening " + listViewName + " - load in progress...",
				parentObject, clss, childList, listViewName, actionName);
		listJob.setUser(true);
		listJob.schedule();
	}






	public void openListViewActionNew(final String listViewName,
			final Class<?> clss,
			final String listViewId,
			final String actionName) {


		// This works like openListViewAction but uses an explicit view id and no parent object or
		// child-list flag.
		Job listJob = new MdRepositoryTreeViewClosure27(this,
				"Opening " + listViewName + " - load in progress...",
				clss, listViewId, listViewName, actionName);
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
		repositoryTreeViewer.getControl().setFocus();
	}


	public TreeViewer getTreeViewer() {
		return repositoryTreeViewer;
	}


	@Override
	public void refresh() {

		MdLog.logInfo("Repository view refresh......");
		// refresh(true) also updates labels. Expansion state is restored afterwards.
		repositoryTreeViewer.refresh(true);
		expandElements();


	}


	@Override
	protected void expandElements() {
		// Saved expanded nodes are opened again after a refresh.
		Object[] expElem = repositoryTreeViewer.getSavedExpandedElements();

		if (expElem != null) {

			for (int i=0; i < expElem.length; i++) {
				ITreeObject expandedElement = (ITreeObject)expElem[i];
				// A node whose first child is a PendingObject still has its children loading, so
				// it is not expanded. Each saved node must have at least one child, or index 0
				// throws.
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

		Transfer[] transferTypes = new TransferObject[] { TransferObject.getInstance() };

		repositoryTreeViewer.addDropSupport(operations, transferTypes, new MdRepositoryTreeViewClosure28(this));
	}

	/**
	 * These static accessors let the separate closure classes reach private members of this view.
	 */
	static Logger access$0() {
		return LOG;
	}

	static void access$2(MdRepositoryTreeView view, IMenuManager manager) {
		view.fillContextMenu(manager);
	}

	static Action access$3(MdRepositoryTreeView view) {
		return view.actionAddApplication;
	}

	static Action access$4(MdRepositoryTreeView view) {
		return view.actionCopyApplication;
	}

	static Action access$5(MdRepositoryTreeView view) {
		return view.actionDeleteApplication;
	}

	static Action access$6(MdRepositoryTreeView view) {
		return view.actionAddLevel;
	}

	static Action access$7(MdRepositoryTreeView view) {
		return view.actionCopyLevel;
	}

	static Action access$8(MdRepositoryTreeView view) {
		return view.actionDeleteLevel;
	}

	static Action access$9(MdRepositoryTreeView view) {
		return view.actionAddObjectAttribute;
	}

	static Action access$10(MdRepositoryTreeView view) {
		return view.actionCopyObjectAttribute;
	}

	static Action access$11(MdRepositoryTreeView view) {
		return view.actionDeleteObjectAttribute;
	}

	static Action access$12(MdRepositoryTreeView view) {
		return view.actionLinkedAttributes;
	}

	static Action access$13(MdRepositoryTreeView view) {
		return view.actionDataGroupFields;
	}

	/**
	 * This lets a closure run the same left-click handling that selection changes use.
	 */
	static void access$14(MdRepositoryTreeView view, IModel model) throws InstantiationException,
			IllegalAccessException {
		view.processLeftMouseClick(model);
	}

}
