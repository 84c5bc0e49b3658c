/*
 * Shows a repository as a JFace tree and runs the add, copy, delete and list-view actions for its
 * Applications, Levels and object attributes. createPartControl puts the transfer model from
 * MdStore under an invisible root, builds the actions, registers them in g_actionlist and hooks
 * the context menu, focus, mouse and post-selection listeners. A post-selection event goes through
 * processSelections: a left click opens details for the selected model, and any other selection
 * updates the status line from the repository's errors. Each action reads the current selection,
 * asks the Add, Copy or Delete controller to prepare the model, confirms through a dialog, then
 * updates or reloads the tree nodes and refreshes. Drag and drop shares the dropTarget field with
 * the copy actions: the drop handler sets it and then runs actionCopyLevel or
 * actionCopyObjectAttribute, which put the copy under that target.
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
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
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
 * Shows the contents of a Repository including Applications, Level and Object
 * Definitions and Attributes
 * 
 */
public class MdRepositoryTreeView extends MdRepositoryBaseView {

	private static Logger LOG = LogManager.getLogger(MdRepositoryTreeView.class);

	/**
	 * Passed to the base constructor and used as the source id in every error report this view
	 * raises.
	 */
	public static final String ID = "com.md.mdcms.views.MdRepositoryTreeView";

	/**
	 * Held as a field so the provider set on the viewer can still be reached after
	 * createPartControl.
	 */
	protected MdRepositoryLabelProvider repositoryLabelProvider;

	// Actions

	// Actions Repository Settings
	private Action actionAddApplication;
	/**
	 * These fields stay null until makeActions runs; fillActions and the global dispatch actions
	 * read them, so makeActions must run first.
	 */
	private Action actionCopyApplication;
	private Action actionDeleteApplication;
	private Action actionAddLevel;
	private Action actionCopyLevel;
	private Action actionDeleteLevel;
	private Action actionAddObjectAttribute;
	private Action actionCopyObjectAttribute;
	private Action actionDeleteObjectAttribute;
	private Action actionDataGroupFields;
	private Action actionLinkedAttributes;

	private Vector<ITreeObject> initialExpandedElements;

	/**
	 * The constructor.
	 */
	public MdRepositoryTreeView() {
		super(MdRepositoryTreeView.ID);

		// A placeholder model; createPartControl replaces it with the transfer model from MdStore,
		// possibly with null.
		g_viewObject = new Repository();
	}

	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}
	

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(Composite parent) { 
		
		// A null transfer model leaves the part empty: no viewer, actions or listeners are
		// created, so every later method that touches repositoryTreeViewer, except setFocus,
		// assumes this branch ran.
		if ((g_viewObject = MdStore.getTransferModel()) == null) {
			// Only the local parameter is cleared; the part simply gets no controls.
			parent = null;
	
		} else {
			// Kept so that every Add or Copy dialog opened by an action gets its parent shell from
			// here.
			g_parent = parent;
	
			// set contraints
			GridLayout layout = new GridLayout();
			// A single column with no side margins lets the tree alone fill the part.
			layout.numColumns = 1;
			layout.verticalSpacing = 2;
			layout.marginWidth = 0;
			layout.marginHeight = 2;
			parent.setLayout(layout);
	
			repositoryTreeViewer = new MdRepositoryTreeViewer2(parent, SWT.FULL_SELECTION);
			repositoryTreeViewer.setAssist(true);
	
			repositoryTreeViewer
					.setContentProvider(new MdTreeContentProvider());
			repositoryLabelProvider = new MdRepositoryLabelProvider();
			repositoryTreeViewer.setLabelProvider(repositoryLabelProvider);
	
			GridData layoutData = new GridData();
			layoutData.grabExcessHorizontalSpace = true;
			layoutData.grabExcessVerticalSpace = true;
			layoutData.horizontalAlignment = GridData.FILL;
			layoutData.verticalAlignment = GridData.FILL;
			repositoryTreeViewer.getControl().setLayoutData(layoutData);
			// getInitialInput creates g_invisibleRoot, so this call must come before the root is
			// filled below.
			repositoryTreeViewer.setInput(getInitialInput());
	
			// makeActions must precede fillActions, because fillActions stores the action fields
			// in g_actionlist and they are null before creation.
			makeActions();
			fillActions();
	
			// The transfer model becomes the root's only child added here; children[0] is later
			// taken as the default repository by handleCurrentRepositorySelection and
			// actionRFPSends.
			g_invisibleRoot.add((ITreeObject) g_viewObject);
	
			// handleExpand loads the model's children, and expandToLevel with 1 then shows exactly
			// one level under the root's first child.
			repositoryTreeViewer.handleExpand(g_viewObject, true);
			repositoryTreeViewer.expandToLevel(g_invisibleRoot.getChildren()[0],
					1);
	
			repositoryTreeViewer.refresh();
			hookContextMenu();
			contributeToActionBars();
	
			// Makes the tree's selection visible to the rest of the workbench.
			getViewSite().setSelectionProvider(repositoryTreeViewer);
	
			// Passes true to fillGlobalActions when the tree gains focus and false when it loses
			// it, so the global bindings follow the focus.
			repositoryTreeViewer.getControl().addFocusListener(
					new FocusListener() {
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
	
			// Runs last because it binds actionNewGlobal, actionCopyGlobal and actionDeleteGlobal,
			// which makeActions must already have created.
			hookListeners();
			
		}
			
	}


	private void createSelectionChangedListener() {
		// Only a StructuredSelection leads anywhere; processSelections then reads the selection
		// back from the viewer rather than from the event.
		selectionChangedListener = new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {

				ISelection selection = event.getSelection();

				if (null != selection) {

					if (selection instanceof StructuredSelection) {

						StructuredSelection ss = (StructuredSelection) selection;

						processSelections(); 

					}

				}
			}
		};
	}
	
	/**
	 * Maps option keys to action objects; the map is handed to
	 * OptionListController.getOptionListFor each time the context menu is built.
	 */
	@Override
	protected void fillActions() {
		// Customize via Action list
		g_actionlist.put("ADDApplication", actionAddApplication);
		g_actionlist.put("COPYApplication", actionCopyApplication);
		g_actionlist.put("DELETEApplication", actionDeleteApplication);

		g_actionlist.put("ADDLevel", actionAddLevel);
		g_actionlist.put("COPYLevel", actionCopyLevel);
		g_actionlist.put("DELETELevel", actionDeleteLevel);
		g_actionlist.put("ADDOBJA", actionAddObjectAttribute);
		g_actionlist.put("COPYObjectAttribute", actionCopyObjectAttribute);
		g_actionlist.put("DELETEObjectAttribute", actionDeleteObjectAttribute);

		g_actionlist.put("RFPLST", actionRFPs);
		g_actionlist.put("SNDRLST", actionRFPSends);
		g_actionlist.put("APPLST", actionApplications);
		g_actionlist.put("LVLLST", actionLevels);
		g_actionlist.put("OBJALST", actionObjectAttributes);
		g_actionlist.put("ATRCMD", actionAttributeCommand);
		g_actionlist.put("ATRSCR", actionAttributeScripts);
		g_actionlist.put("DTAGRP", actionDataGroupFields);
		g_actionlist.put("LNKATR", actionLinkedAttributes);

	}

	/**
	 * Define the initial input data
	 * 
	 * @return
	 */
	public ITreeObject getInitialInput() {
		
		// Each call replaces the root, discarding any nodes the previous root held.
		g_invisibleRoot = new TreeObject();
		return g_invisibleRoot;
	}


	protected void hookListeners() {
		 
		// Every press and release goes to the base handlers; processSelections depends on
		// g_mouseLeftDown, which no method here assigns.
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


		this.fillGlobalActions(this.actionNewGlobal, this.actionCopyGlobal, this.actionDeleteGlobal, null);
		
		createSelectionChangedListener();
		// A post-selection listener is used, so for keyboard navigation the details open only
		// after the selection has settled rather than at every step.
		repositoryTreeViewer
				.addPostSelectionChangedListener(selectionChangedListener);
		
	}
	
	private void processSelections() {
		
		// Updates g_selectedObjectsInView first, so the object read next matches the tree's
		// current selection.
		setRepositorySelection();
		
		IModel selectedObject = getSelectedObjectInView();
		
		// A left click opens the details, while any other change only updates the status line;
		// failures in both paths are reported through showErrorForDetailSelection instead of
		// reaching the viewer.
		if (g_mouseLeftDown) {
			
			try {
				
				processLeftMouseClick(selectedObject);
				
			} catch (Exception exc) {
				
				showErrorForDetailSelection(selectedObject, MdRepositoryTreeView.ID, exc);
				
			}
			
		} else {
			
			try {
				
				showRepositoryStatus(selectedObject);

			} catch (Exception exc) {
				
				showErrorForDetailSelection(selectedObject, MdRepositoryTreeView.ID, exc);
				
			}
		}
	}
	
	private void processLeftMouseClick( IModel selectedObject ) throws InstantiationException, IllegalAccessException {
		
		// Only these five model types open details; null or any other type is ignored, and focus
		// then returns to the tree.
		if ((selectedObject != null) &&	((selectedObject instanceof Repository) | 
					(selectedObject instanceof Application) | 
					(selectedObject instanceof Level) | 
					(selectedObject instanceof ObjectType) | 
					(selectedObject instanceof ObjectAttribute))) {
			
			processObjects(selectedObject);
			
			setFocus();
		}
	}
	
	private void showRepositoryStatus(IModel selectedObject) {

		// An initialize error takes precedence over an open error; with neither, or for a
		// non-Repository selection, the status line error is cleared.
		if (selectedObject instanceof Repository) {
			
			Repository repo = (Repository) selectedObject;
			if ((repo.getInitializeError() != null) && (!repo.getInitializeError().equals(""))) {

				this.getViewSite().getActionBars().getStatusLineManager()
						.setErrorMessage(errorIcon, repo.getInitializeError());
				
			} else if ((repo.getOpenError() != null) && (!repo.getOpenError().equals(""))) {

				getViewSite()
						.getActionBars()
						.getStatusLineManager()
						.setErrorMessage(errorIcon, repo.getOpenError());
				
			} else {
				
				getViewSite().getActionBars().getStatusLineManager()
						.setErrorMessage(null, null);
			}
			
		} else {

			getViewSite().getActionBars().getStatusLineManager()
					.setErrorMessage(null, null);
		}
	}
	
	protected void setRepositorySelection() {
		
		try {
			
			// The list is replaced only when the first element is an ITreeObject; an empty
			// selection gives a null first element and keeps the previous list, and any exception
			// is dropped with the previous list kept.
			IStructuredSelection selection = (IStructuredSelection) repositoryTreeViewer.getSelection();
			
			if (selection.getFirstElement() instanceof ITreeObject) {
				
				g_selectedObjectsInView = selection.toList();
			}
			
		} catch (Exception exc) { }
		
	}	
	
	/**
	 * With no recorded selection and isRepository false, the current selected object is used; if
	 * that is null too, the session check below throws a NullPointerException.
	 */
	protected ITreeObject handleCurrentRepositorySelection(boolean isRepository) {

		ITreeObject selectedObject = null;
		
		if (g_selectedObjectsInView != null) {
			
			// Only the first element counts, even when several nodes are selected.
			selectedObject = (ITreeObject) g_selectedObjectsInView.get(0);
			
			if (isRepository) {
				// Replaces the node with the repository found for it through RepositoryController,
				// for example an Application with its owning repository.
				selectedObject = RepositoryController.findRepository(selectedObject);
				
			} else {
				
				if (!(selectedObject instanceof ITreeObject)) {
					
					selectedObject = null;
				}
			}
			
		} else {
			
			if (isRepository) {
				
				// With nothing recorded, the transfer model added in createPartControl is taken as
				// the repository.
				selectedObject = g_invisibleRoot.getChildren()[0];
			} else {
				
				selectedObject = g_currentSelectedObject;
			}
		}
		
		// A Repository without a valid session gets a connection attempt before it is returned;
		// other types are returned as they are.
		if (!selectedObject.hasValidSessionId() && selectedObject instanceof Repository) {
			
			ConnectionController.establishConnection((Repository) selectedObject, false, true);
		}
		return selectedObject;
	}


	private void hookContextMenu() {
		
		this.fillGlobalActions(this.actionNewGlobal, this.actionCopyGlobal, this.actionDeleteGlobal, null);
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		
		// The menu is emptied each time it opens and rebuilt by fillContextMenu, so its entries
		// always match the selection at that moment.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		
		Menu menu = menuMgr.createContextMenu(repositoryTreeViewer.getControl());
		repositoryTreeViewer.getControl().setMenu(menu);
		
	}

	/**
	 * Both fill methods called here have empty bodies, so the view adds nothing to its own
	 * pull-down menu or toolbar.
	 */
	private void contributeToActionBars() {
		
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
		
	}

	private void fillLocalPullDown(IMenuManager manager) {
		
	}

	/**
	 * Sets all actions for right mouse or righ-like mouse click.
	 * @param manager IMenuManager
	 */
	private void fillContextMenu(IMenuManager manager) {

		MdLog.logDebug(LOG,"About to create context menu");

		// derive the selection from the currently selected item of the tree
		setRepositorySelection();

		IModel selectedObject = getSelectedObjectInView();
		
		if (selectedObject != null) {
			
			if (selectedObject instanceof ITreeObject) {
			
				// The object stored here is what actionSourceImportDefinitions,
				// actionAttributeScripts, actionApplicationHierarchy and openListViewActionNew
				// work on, so those actions follow the last context-menu selection.
				g_currentSelectedObject = (ITreeObject) selectedObject;
			}

			MdLog.logDebug(LOG,"selectedObject: " + selectedObject.getName());

			if (selectedObject instanceof Repository) {
				MdLog.logDebug(LOG,"Is repository instance");

				Repository repo = (Repository) selectedObject;
				// A connection is tried only for a repository that has no recorded errors and no
				// valid session.
				if ((!repo.hasErrors()) && (!repo.hasValidSessionId())) {
					
					MdLog.logDebug(LOG,"establish connection first");

					MdMessage mdMessage = ConnectionController.establishConnection((Repository) selectedObject,
							false, false); //Attempt to connect

					String message = null;
					
					if (mdMessage != null) {
						
						MdLog.logDebug(LOG,"mdMessage: " + mdMessage.getValue());
						
						if (this.getViewSite().getActionBars() .getStatusLineManager() != null) {

							// The connection message comes first, then the open error, then the
							// initialize error; a null open error counts as non-empty, is picked,
							// and so clears the status line instead.
							if (!"".equals(mdMessage.getValue())) {
								
								message = mdMessage.getValue();
								
							} else if (!"".equals(repo.getOpenError())) {
								
								message = repo.getOpenError();
	
							} else if (!"".equals(repo.getInitializeError())) {
								
								message = repo.getInitializeError();
	
							}
						}
						
					} else {
						
						if (this.getViewSite().getActionBars().getStatusLineManager() != null) {

							if (!"".equals(repo.getOpenError())) {
							
								message = repo.getOpenError();
	
							} else if (!"".equals(repo.getInitializeError())) {
								
								message = repo.getInitializeError();
	
							}
						}
					}

					// A message is shown with the object's name in front, for example "repo1
					// timeout"; without one the status line error is cleared.
					if (message != null) {
						
						this.getViewSite().getActionBars().getStatusLineManager().setErrorMessage(errorIcon, selectedObject.toString() + " " + message);
						
					} else {
						
						this.getViewSite().getActionBars().getStatusLineManager().setErrorMessage(null, message);

					}
				}
			}
		}
		
		// A Repository gets no entries added here, so its menu only shows what the base class
		// contributes, if anything.
		if (selectedObject instanceof Repository) {

			MdLog.logDebug(LOG,"is Repository");
			
			if (!((Repository) selectedObject).hasValidSessionId()) {

				MdLog.logDebug(LOG,"no valid sessionId");

			}
			
		} else {
			
			MdLog.logDebug(LOG, "other object than repository");

			if (selectedObject != null) {

				MdLog.logDebug(LOG, "about to get optionList for object: " + selectedObject.getName());
				// Fills the menu from the g_actionlist mapping for the selected object.
				OptionListController.getOptionListFor(
						this.g_actionlist, 
						manager, 
						null, 
						selectedObject, 
						null);
				
			}
		
			if (selectedObject instanceof ObjectAttribute) {
	
				// The attribute scripts entry is disabled unless the attribute's ATRSCR field is
				// set.
				if (!((Model) selectedObject).isFieldValue("ATRSCR")) {
					
					disableAction(manager, this.actionAttributeScripts.getId());
				}
				
				// The data group entry is removed entirely unless the attribute's MDOBJT field
				// equals "*DTAGRP".
				if (!((Model) this.getSelectedObjectInView()).getFieldValue("MDOBJT").equals("*DTAGRP")) {

					manager.remove(this.actionDataGroupFields.getId());
				}
			}
			
		}

		// The right-button flags are cleared after each menu build, so the next build starts
		// fresh.
		g_mouseRightDown = false;
		g_mouseRightUp = false;
	}

	private void fillLocalToolBar(IToolBarManager manager) {

	}

	/**
	 * creates the actions for the tree view in addition to from MdRepositoryBaseView.makeActions().
	 */
	protected void makeActions() {
		
		// The base actions come first, then the global, repository and settings actions, then the
		// add, copy and delete actions below.
		super.makeActions();
		
		this.makeGlobalActions();
		this.makeRepositoryActions();		
		this.makeRepositorySettingsActions();
		
		actionAddApplication = new Action() {
			
			public void run() {

				try {
					
					ITreeObject currentSelection = (ITreeObject) getSelectedObjectInView();

					ITreeObject parentObject;
					
					// An Application adds a sibling under its own parent; any other selection,
					// such as the repository, becomes the parent itself.
					if (currentSelection instanceof Application) {
						/* set the selection to the application item if it is an application object */
						parentObject = currentSelection.getParent();
						
					} else {

						/* if the action is activated on repository or other object in the tree, the application item is decided to be on top of the tree 
						 * return the selection to the root so we can add an Application on the same level */
						parentObject = currentSelection;

					}

					// A connection is tried once; the cast expects the parent to be a Repository,
					// and a different type ends in the catch block below.
					if (!parentObject.hasValidSessionId()) {

						ConnectionController.establishConnection((Repository) parentObject, false, true);

					}

					// Without a session after the attempt, the action ends without any message.
					if (!parentObject.hasValidSessionId()) {

						return;

					}

					ITreeObject treeObject = AddController
							.preAddNew(parentObject, (Class<?>) Application.class);
					// preAddNew reports through isOk whether the add may go on; false stops the
					// action before any dialog opens.
					if (!treeObject.isOk()) {
						
						return;
						
					}

					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), treeObject, "Add");
					
					int result = amd.open();
					// A result of 0 is the dialog's OK button; any other result leaves the tree
					// untouched.
					if (result == 0) {
						
						treeObject = (ITreeObject) amd.getModel();

						// The model returned by the dialog is inserted straight into the parent
						// node, and refresh then re-expands the saved elements.
						parentObject.add(treeObject);
						repositoryTreeViewer.handleExpand(parentObject, true);
						refresh();
					}
					
				} catch (Exception e) {
					
					showErrorForAction(MdRepositoryTreeView.ID, actionAddApplication, e);
					
				}
			}
		};

		actionCopyApplication = new Action() {
			
			public void run() {

				try {
					ITreeObject currentSelection = (ITreeObject) getSelectedObjectInView();
					// The copy is placed under the same parent as the original once the dialog
					// returns OK.
					ITreeObject treeObject = CopyController.preCopy(currentSelection);
					if (!treeObject.isOk()) {
						
						return;
						
					}
					
					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), treeObject, "Copy");
					int result = amd.open();
					if (result == 0) {
						
						treeObject = (ITreeObject) amd.getModel();

						currentSelection.getParent().add(treeObject);
						repositoryTreeViewer.refresh();
					}
					
				} catch (Exception e) {

					showErrorForAction(MdRepositoryTreeView.ID, actionCopyApplication, e);
					
				}
			}
		};
		
		actionDeleteApplication = new Action() {
			
			public void run() {
				
				try {

					ITreeObject currentSelection = (TreeObject) getSelectedObjectInView();

					// preDelete marks the object through isOk; because of the short-circuit, the
					// confirmation dialog appears only when that check passes.
					DeleteController.preDelete(currentSelection);

					if (currentSelection.isOk()
							&& MessageDialog.openConfirm(
									repositoryTreeViewer.getControl().getShell(), 
									"Delete confirmation",
									"Are you sure you want to remove application " + currentSelection.toString()
											+ "?")) {

						// isOk is checked again after postDeleteNew, so the node is removed only
						// if the delete itself succeeded.
						DeleteController.postDeleteNew(currentSelection);
						if (currentSelection.isOk()) {

							ITreeObject parentObject = currentSelection.getParent();
							parentObject.remove(currentSelection);
							repositoryTreeViewer.refresh(true);
							// Editors open on the deleted object are told to close.
							EditorController.editorRefresh(
									currentSelection, "CLOSE");
						}
					}
					
				} catch (Exception e) {

					showErrorForAction(MdRepositoryTreeView.ID, actionDeleteApplication, e);
					
				}
			}
		};

		actionAddLevel = new Action() {
			
			public void run() {

				try {
					ITreeObject currentSelection = (ITreeObject) getSelectedObjectInView();
					ITreeObject parentObject;
					
					// A Level adds a sibling under its parent; any other selection becomes the
					// parent.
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
					if (result == 0) {
						
						treeObject = (ITreeObject) amd.getModel();
		
						// Rather than inserting the dialog's model, the children of the parent's
						// own parent are reloaded, so the new Level appears through that reload.
						ITreeObject repository = parentObject.getParent();
						ListDataController.getChildData(null, repository);
						refresh();
						
					}
				} catch (Exception e) {

					showErrorForAction(MdRepositoryTreeView.ID, actionAddLevel, e);
				}
			}
		};
		
		actionCopyLevel = new Action() {
			
			public void run() {

				try {

					ITreeObject currentSelection = (ITreeObject) getSelectedObjectInView();
					
					ITreeObject parentObject;
					
					// An Application becomes the parent itself; any other selection uses its own
					// parent.
					if (currentSelection instanceof Application) {
						
						/* set the selection to the Application item if it is an Application object */
						parentObject = currentSelection;
						
					} else {
						
						/* otherwise the parent of the selected object is used */
						parentObject = currentSelection.getParent();
						
					}		
					
					ITreeObject treeObject = CopyController.preCopy(currentSelection);
					
					// dropTarget is set only by the drop handler just before it runs this action,
					// and dragStart and dragFinished reset it; when set, the copy gets the
					// target's keys and parent.
					if (dropTarget != null) {
						
						dropTarget.putKeysInto(treeObject);
						treeObject.setParent((ITreeObject) dropTarget);
						parentObject = (ITreeObject) dropTarget;
						
					}
					
					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), treeObject, "Copy");
					int result = amd.open();
					
					if (result == 0) {

						treeObject = (ITreeObject) amd.getModel();
				
						// As with adding, the tree is updated by reloading the parent's parent
						// instead of adding the returned model.
						ITreeObject repository = parentObject.getParent();
						
						ListDataController.getChildData(null, repository);
						repositoryTreeViewer.refresh();
						
					}

				} catch (Exception e) {

					showErrorForAction(MdRepositoryTreeView.ID, actionCopyLevel, e);

				}
			}
		};
		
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
		
		actionAddObjectAttribute = new Action() {
			
			public void run() {

				try {
					ITreeObject currentSelection = (ITreeObject) getSelectedObjectInView();
					ITreeObject parentObject;
					
					// For an ObjectAttribute under an ObjectType under a Level, the parent's
					// parent is that Level; the result is whatever node lies two steps up.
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
					
					if (result == 0) {

						treeObject = (ObjectAttribute) amd.getModel();
				
						// The parent's children are reloaded instead of inserting the dialog's
						// model.
						ListDataController.getChildData(null, parentObject);
						refresh();
						
					}
				} catch (Exception e) {

					showErrorForAction(MdRepositoryTreeView.ID, actionAddObjectAttribute, e);
					
				}
			}
		};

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

					// The same rules apply as for copying a Level: a drop target overrides the
					// parent chosen above.
					ITreeObject treeObject = CopyController.preCopy(currentSelection);
					if (dropTarget != null) {
						dropTarget.putKeysInto(treeObject);
						treeObject.setParent((ITreeObject) dropTarget);
						parentObject = (ITreeObject) dropTarget;
					}

					AddModelDialog amd = new AddModelDialog(
							g_parent.getShell(), treeObject, "Copy");
					int result = amd.open();
					if (result == 0) {
						treeObject = (ITreeObject) amd.getModel();

						ListDataController.getChildData(null, parentObject);
						refresh();
					}
					
				} catch (Exception e) {

					showErrorForAction(MdRepositoryTreeView.ID, actionCopyObjectAttribute, e);
					
				}
			}
		};

		actionDeleteObjectAttribute = new Action() {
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

							// The node is not removed directly; the children two levels up are
							// reloaded, so the removal shows through that reload.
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
	}
	
	private void makeRepositoryActions() {
	
		actionRFPs = new Action() {
			@Override
			public void run() { 

				ITreeObject currentSelection = (ITreeObject) getSelectedObjectInView();
				// Opens the RFP tree view for the current selection.
				prepareAndOpenTreeView(RFP.class, "com.md.mdcms.views.MdRFPView", "actionRFPs", currentSelection);
			}
		};

		actionRFPSends = new Action() {
			@Override
			public void run() {
				
				// Without a context-menu selection, the transfer model under the invisible root is
				// used.
				if (g_currentSelectedObject == null) {
					
					g_currentSelectedObject = g_invisibleRoot.getChildren()[0];

				}
				openListViewActionNew("RFP Send View", RFPSend.class, "com.md.mdcms.views.MdRFPSendView", "actionRFPSendList");
			}
		};

		actionSourceImportDefinitions = new Action() {
			@Override
			public void run() {
				
				// BusyIndicator runs the load on the UI thread and shows a busy cursor until it
				// returns.
				BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
					public void run() {

						try {
							// Uses g_currentSelectedObject, set in fillContextMenu, not the live
							// tree selection.
							IModel listObject = ListDataController.loadBasicList(g_currentSelectedObject, (Class<?>) SourceImportDefinition.class);
							ViewController.openView("com.md.mdcms.views.MdSourceImportDefinitionsView", g_currentSelectedObject.getSecondaryIdExtended(), (IModel) listObject);

						} catch (Exception e) {

							showErrorForAction(MdRepositoryTreeView.ID, actionSourceImportDefinitions, e);
							
						}
					}
				});
			}
		};
	}
	
	/**
	 * Creates the repository settings related actions.
	 */
	private void makeRepositorySettingsActions() {

		actionApplicationHierarchy = new Action() {
			@Override
			public void run() {

				BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
					
					public void run() {

						try {
							// Expands only a collapsed node: handleExpand loads its children, and
							// expandToLevel with 1 opens one level.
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

		actionDataGroupFields = new Action() {
			public void run() {
				
				try {
					
					IModel selectedObject = getSelectedObjectInView();
					// The view's secondary id is the extended one here, while
					// actionAttributeScripts uses getSecondaryId.
					IModel listObject = ListDataController .loadBasicList((ITreeObject) selectedObject, DataGroupField.class);
					ViewController.openView("com.md.mdcms.views.MdDataGroupFieldView", listObject.getSecondaryIdExtended(), listObject);
					
				} catch (Exception e) {

					showErrorForAction(MdRepositoryTreeView.ID, actionDataGroupFields, e);
					
				}
			}
		};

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
	
		actionViewEdit = new Action() {
			public void run() {

				IModel selectedObject = getSelectedObjectInView();
				
				try {

					selectedObject = getSelectedObjectInView();
					// Clearing the new-tab flag sends the object through the same path as a left
					// click, with the same five-type filter.
					selectedObject.setOpenInNewTab(false);
					processLeftMouseClick(selectedObject);

				} catch (Exception exc) {
					
					showErrorForDetailSelection(selectedObject, MdRepositoryTreeView.ID, exc);
					
				}
			}
		};
		actionViewEdit.setText("View/Edit");
		actionViewEdit.setToolTipText("View/Edit");
		actionViewEdit.setImageDescriptor(MdPlugin
				.getImageDescriptor("icons/viewedit.gif"));
		
		actionViewEditNewTab = new Action() {
			public void run() {

				IModel selectedObject = getSelectedObjectInView();
				
				try {

					// The flag goes back to false only after a normal return; when an exception is
					// raised it stays true.
					selectedObject.setOpenInNewTab(true);
					processLeftMouseClick(selectedObject);
					selectedObject.setOpenInNewTab(false);
					
				} catch (Exception exc) {
					
					showErrorForDetailSelection(selectedObject, MdRepositoryTreeView.ID, exc);
					
				}
			}
		};
		actionViewEditNewTab.setText("View/Edit in new tab");
		actionViewEditNewTab.setToolTipText("View/Edit in new tab");
		actionViewEditNewTab.setImageDescriptor(MdPlugin
				.getImageDescriptor("icons/vieweditnt.gif"));
		
		actionNewGlobal = 	new Action() {
			@Override
			public void run() {
				
				//only use main actions (not the command like actions)
				IModel currentSelection = (IModel) getSelectedObjectInView();
				
				// Dispatches on the selected type; a Repository or any other type does nothing,
				// and New on an Application adds a sibling Application.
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
		
		actionCopyGlobal = new Action() {
			@Override
			public void run() {
				IModel currentSelection = (IModel) getSelectedObjectInView();
				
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
		
		actionDeleteGlobal = new Action() {
			@Override
			public void run() {
				IModel currentSelection = (IModel) getSelectedObjectInView();
				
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
		
	}
	
	public void openListViewAction(final String viewName,
			final IModel selectedObject, final Class<?> objectClass,
			final boolean useChildListFunction, final String viewId) {

		// The load runs in a background job so the UI thread is not blocked while the list is
		// fetched.
		final Job listJob = new Job("Opening " + viewName
				+ " - load in progress...") {
			IModel listObject = null;
			protected IStatus run(IProgressMonitor monitor) {
				
				monitor.beginTask("Getting remote information...", IProgressMonitor.UNKNOWN);
				
				this.listObject = ListDataController.getListObject(selectedObject, objectClass, useChildListFunction);

				if (this.listObject != null) {
				
					monitor.subTask("Creating " + viewName
							+ " - opening in progress, please wait...");
					monitor.worked(1); // Works only for ProgressMonitors that show a percentage in the progress bar. 
					
					
					// Views must be opened on the UI thread, so syncExec hands the opening over
					// and the job waits for it to finish.
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							try {
								ViewController.openView(viewId, listObject
										.getSecondaryId(), listObject);
								
							} catch (PartInitException e) {

								showErrorForAction(MdRepositoryTreeView.ID, "action" + viewId, e);

							}
						}
					});
				}
				// OK is returned even when no list object came back; in that case no view opens
				// and nothing is reported.
				monitor.done();
				
				return Status.OK_STATUS;
			}
		};
		// Marks the job as user-started so its progress is shown to the user.
		listJob.setUser(true);
		listJob.schedule();
	}

	public void openListViewActionNew(final String listViewName, final Class<?> objectClass, final String listViewId, final String actionName) {

	    final Job listJob = new Job("Opening " + listViewName + " - load in progress...") {
	        IModel listObject = null;
	        protected IStatus run(IProgressMonitor monitor) {
	            
	            monitor.beginTask("Requesting remote information...", IProgressMonitor.UNKNOWN);
	            // Runs on the job thread; with no recorded selection it falls back to
	            // g_currentSelectedObject.
	            IModel selectedObject = handleCurrentRepositorySelection(false);
	            
	            this.listObject = ListDataController.getInitialTreeLoad(selectedObject, objectClass, false, monitor, listViewId, false);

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
	
	
	
	public void dispose() {
		
		super.dispose();
		
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		// The viewer is null when createPartControl found no transfer model.
		if (repositoryTreeViewer != null) {
			repositoryTreeViewer.getControl().setFocus();
		}

	}

	public TreeViewer getTreeViewer() {
		return repositoryTreeViewer;
	}	

	public void refresh() {
		MdLog.logInfo("Repository view refresh......");
		// refresh(true) also updates the labels; the refresh collapses nodes, and expandElements
		// then opens the saved ones again.
		repositoryTreeViewer.refresh(true);
		expandElements();
	}


	protected void expandElements() {
		// expand elements
			
		Object[] expElem = repositoryTreeViewer.getSavedExpandedElements();
		if (expElem != null) {
			for (int i = 0; i < expElem.length; i++) {
				ITreeObject expandedElement = (ITreeObject) expElem[i];
				// Elements whose first child is still a PendingObject are left collapsed; every
				// saved element needs at least one child for this index to exist.
				if (!(expandedElement.getChildren()[0] instanceof PendingObject)) {
					repositoryTreeViewer.expandToLevel(expandedElement, 1);
				}
				repositoryTreeViewer.getTree().redraw();
			}
		}
	}
	
	public class DragRepositoryObjectViewListener implements DragSourceListener {

		public void dragStart(DragSourceEvent event) {
			// Clearing dropTarget at the start keeps a target from an earlier drop out of this
			// drag.
			g_isDrag = true;
			dropTarget = null;

			IStructuredSelection selection = (IStructuredSelection) repositoryTreeViewer
					.getSelection();
			Object object = selection.getFirstElement();
			// Only a Level or ObjectAttribute may be dragged; anything else sets doit to false and
			// cancels the drag.
			if (object != null
					&& ((object instanceof Level) | (object instanceof ObjectAttribute))) {

			} else {
				event.doit = false;
			}
		}

		public void dragSetData(DragSourceEvent event) {

			IStructuredSelection selection = (IStructuredSelection) repositoryTreeViewer
					.getSelection();
			IModel model = null;
			if (selection.getFirstElement() != null
					&& selection.getFirstElement() instanceof IModel) {
				model = (IModel) selection.getFirstElement();

				// The model becomes the drag payload only when the first selected element is an
				// IModel.
				event.data = model;
			}
		}

		public void dragFinished(DragSourceEvent event) {
			int detail = event.detail;
			g_isDrag = false;
			dropTarget = null;
		}

	}

	private void addDropSupport() {
		// Each constant is a distinct single bit, so their sum equals their bitwise OR.
		int operations = DND.DROP_MOVE + DND.DROP_COPY + DND.DROP_DEFAULT;
		Transfer[] transferTypes = new TransferObject[] { TransferObject
				.getInstance() };
		repositoryTreeViewer.addDropSupport(operations, transferTypes,
				new DropTargetAdapter() {

					private final TransferObject transferObject = TransferObject
							.getInstance();

					public void drop(DropTargetEvent event) {
						MdLog.logDebug(LOG, "drop");

						if (transferObject.isSupportedType(event.currentDataType)) {
							IModel dropSource = (IModel) transferObject
									.nativeToJava(event.currentDataType);

							// The node under the cursor becomes the shared target that the copy
							// actions read.
							dropTarget = (IModel) event.item.getData();

							if (dropSource instanceof Level) {

								// The dragged Level is copied into a fresh Level and set as the
								// view's selection, so actionCopyLevel works on it and places the
								// copy under dropTarget.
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
					

					public void dropAccept(DropTargetEvent event) {

						if (transferObject
								.isSupportedType(event.currentDataType)) {

							IModel dropObject = (IModel) transferObject
									.nativeToJava(event.currentDataType);
							Widget widget = event.item;
							Object widgetObj = widget.getData();

							if (dropObject instanceof Level) {
								// A Level may only be copied onto a Repository, and an
								// ObjectAttribute only onto a Level or ObjectType; other targets
								// get no feedback.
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

									// Hovering over a Repository expands it so a nested target can
									// be reached; an Application gets select feedback.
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

									// For an attribute, Repository and Application nodes expand on
									// hover, while Level and ObjectType nodes are highlighted as
									// drop targets.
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
						// A default operation is turned into a copy, the only operation the drop
						// handler carries out.
						if (event.detail == DND.DROP_DEFAULT)
						{
							event.detail = DND.DROP_COPY;
						}

						MdLog.logDebug(LOG, "dragOperationChanged after: "
								+ event.detail);
					}
				});
	}

}
