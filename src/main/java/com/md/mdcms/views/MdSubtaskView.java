/*
 * Shows subtasks and their objects in a filterable tree view and routes clicks and menu picks to
 * editors, dialogs and actions. createPartControl builds the view in a fixed order: header, filter
 * part, option lists, tree viewer with its listeners and context menu, then actions, action
 * registration and action bars. A tree selection goes through processLeftMouseClick, which picks
 * what to open from the selected object's type and the inherited g_selectedColumnName; each
 * listener clears that column name once it is done. Actions made in makeActions are stored in
 * g_actionlist under request codes, and the option-list controller uses that map to build the
 * context menu.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.CopyController;
import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.controller.FileSourceController;
import com.md.mdcms.controller.ObjectController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.controller.StatusChangeController;
import com.md.mdcms.dialogs.AddProjTaskSubtaskDialog;
import com.md.mdcms.dialogs.MdMessageDialog;
import com.md.mdcms.dialogs.StatusChangeDialog;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IHObject;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Level;
import com.md.mdcms.model.Links;
import com.md.mdcms.model.MdObject;
import com.md.mdcms.model.MdObjectHeader;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.ObjectAttribute;
import com.md.mdcms.model.PendingMdObject;
import com.md.mdcms.model.RFP;
import com.md.mdcms.model.StatusChange;
import com.md.mdcms.model.Subtask;
import com.md.mdcms.views.provider.MdTaskLabelProvider;
import com.md.mdcms.views.provider.MdTaskLabelProviderTooltip;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

/**
 * Gets its tree viewer, action map, selection state and column name from inherited fields, and
 * fills them in for the subtask case.
 */
public class MdSubtaskView extends MdFilterListView {

	public final static String ID = "com.md.mdcms.views.MdSubtaskView";

	/**
	 * Subtask-level add and copy actions; they are built in makeActions and reached through the
	 * ADD and COPY codes and through the global new and copy actions.
	 */
	private Action actionAdd;
	private Action actionCopy;

	/**
	 * The Subtask held in g_viewObject is a template: its fields seed the filter, its class is
	 * instantiated by actionAdd, and its session id is used for option lists and dispose.
	 */
	public MdSubtaskView() {
		super(ID);
		g_tooltip = true;
		g_viewObject = new Subtask();
	}

	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		// Restores the state saved for this view ID before the plain init runs.
		restoreViewState(memento, ID);
		init(site);
	}

	@Override
	public void saveState(IMemento memento) {
		saveViewState(memento);
	}

	public void createPartControl(Composite parent) {
		// Order matters here: makeActions must run before fillActions, because fillActions stores
		// the action fields and those are only created in makeActions; the context menus are
		// hooked earlier, but they are only filled when shown.
		createStandardViewHeader(parent, 1);
		// The filter part works on a FilterModel copy built from the view object's fields, with
		// filter field aliases added.
		createFilterPart(new FilterModel(g_viewObject));
		fetchOptionLists();
		// g_tooltip decides the setup: the tooltip label provider goes with hookListenersTooltip
		// and hookContextMenu, and the plain provider goes with hookListeners and the older
		// context menu.
		if (g_tooltip) {
			g_treeLabelProviderClass = MdTaskLabelProviderTooltip.class;
			createStandardTreeViewerTooltip(1, true, true);
			ColumnViewerToolTipSupport.enableFor(g_treeViewer);
			hookListenersTooltip();
			hookContextMenu();
		} else {
			g_treeLabelProvider = new MdTaskLabelProvider(g_triggerObject.getSessionId());
			createStandardTreeViewer(1, true, true);
			hookListeners();
			hookContextMenuOld();
		}
		makeActions();
		fillActions();
		contributeToActionBars();
		setTreeSelectionProvider();

		// Shows any messages left on the view object's response operation after the option lists
		// were fetched.
		g_viewObject.getResponseOperation().showMessages(parent);
	}

	@Override
	protected void fillActions() {
		super.fillActions();
		g_actionlist.put("ADD", actionAdd);
		g_actionlist.put("COPY", actionCopy);
		g_actionlist.put("ADDMdObject", actionAddObject);
		g_actionlist.put("ADDOBJ", actionAddObject);
		g_actionlist.put("COPYMdObject", actionCopyObject);
		g_actionlist.put("STSKREMOVE", actionProjectRemove);
		// The remove-from-project code never shows in this view's menu: the action is its remove from the
		// subtask (the menu would show it once for each code).
		g_actionlist.remove("PROJREMOVE");
		g_actionlist.put("LINKS", actionLinkslist);
		
		// Hands the four global actions (new, copy, delete and refresh) to the base view, so they
		// must already exist when this runs.
		fillGlobalActions(actionNewGlobal, actionCopyGlobal, actionDeleteGlobal, actionRefresh);
	}

	protected void hookListeners() {
		// Plain selection handling: only a press accepted by leftMousePressOK opens the selected
		// object, always in the current tab.
		hookMouseAndKeyListenersForTreeViewer();
		g_treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				setTreeViewerSelection();
				if (leftMousePressOK()) {
					IModel selectedObject = null;
					try {
						selectedObject = getSelectedObjectInView();
						if (selectedObject != null) {
							selectedObject.setOpenInNewTab(false);
							processLeftMouseClick(selectedObject);
						}
					} catch (Exception ex) {
						// Any failure while opening is reported against this view ID for the
						// object that was selected.
						showErrorForDetailSelection(selectedObject, MdSubtaskView.ID, ex);
					}			
					// The clicked column is cleared so the next selection does not act on a stale
					// column.
					g_selectedColumnName = null;
				}
			}
		});
	}
	

	protected void hookListenersTooltip() {
		// Tooltip-mode selection handling: a PendingMdObject placeholder loads the next batch of
		// children, a header row runs the position process, and any other row may first resolve
		// the clicked column to an action.
		hookMouseAndKeyListenersForTreeViewer();
		g_treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				setTreeViewerSelection();
				if (leftMousePressOK()) {
					ITreeObject selectedObject = null;
					try {
						// A selection that is not an ITreeObject fails this cast and ends up in
						// the catch below.
						selectedObject = (ITreeObject) getSelectedObjectInView();
						boolean doNormalLeftMouseClick = true;
						if (selectedObject != null) {
							Object actionObject = null;
							if (selectedObject instanceof PendingMdObject) {
								loadNextChildren(selectedObject);
							} else if (selectedObject instanceof MdObjectHeader) {
								doSetPositionProcess(selectedObject, g_currentSelectedTreeItems);
							} else {
								if (g_selectedColumnName != null) {
									// If the clicked column maps to an action, that action runs
									// instead of the normal open; for example, a column resolved
									// to a registered action skips processLeftMouseClick entirely.
									actionObject = doSelectColumnNameHandling(selectedObject);
								}
								if (actionObject != null) {
									doNormalLeftMouseClick = false;
									((IAction)actionObject).run();
								}
								if (doNormalLeftMouseClick) {
									selectedObject.setOpenInNewTab(false);
									processLeftMouseClick(selectedObject);
								}
							}
						}
					} catch (Exception ex) {
						showErrorForDetailSelection(selectedObject, MdSubtaskView.ID, ex);
					}
					// Cleared only after processLeftMouseClick, because that method still reads
					// the clicked column.
					g_selectedColumnName = null;
				}
			}
		});
	}

	/**
	 * Returns nothing and decides for itself whether to run the normal open: Subtask rows go to
	 * leftMouseClickSubtaskHandling, MdObject and IHObject rows branch on the clicked column, and
	 * rows of any other type open nothing; exceptions are only logged.
	 */
	protected void processLeftMouseClick(IModel selectedObject) {
		boolean doNormalLeftMouseClick = false;
		try {
			if (selectedObject instanceof Subtask) {
				doNormalLeftMouseClick = leftMouseClickSubtaskHandling(selectedObject);
			} else if (selectedObject instanceof MdObject || selectedObject instanceof IHObject) {
				if (g_selectedColumnName != null) {
					// The source icon column edits the source under a busy cursor when the EDITSRC
					// option is available for this object; otherwise it opens the object's detail
					// through FileSourceController.
					if (g_selectedColumnName.equals("SRCICO")) {
						if (OptionListController.hasOption(g_viewObject, selectedObject, "EDITSRC")) {
							BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
								@Override
								public void run() {
									sourceAction(false, true);
								}
							});
						} else {
							IModel detailObject = DetailDataController.getDetailObject(selectedObject);
							detailObject.setListView(MdSubtaskView.ID, g_secondaryId);
							detailObject.setObjectStore(g_currentSelectedTreeItems);
							FileSourceController.openSpecial(detailObject);
						}
					} else if (g_selectedColumnName.equals("MDRFP")) {
						Object actionObject = null;
						// In the RFP column a value of "0" runs the RFPASSIGN action if it is
						// registered; any other value swaps the selection for an RFP model built
						// from it, so the normal open shows the RFP instead of the object.
						if (selectedObject.getFieldValue("MDRFP").equals("0")) {
							actionObject = g_actionlist.get("RFPASSIGN");
							if (actionObject != null) {
								doNormalLeftMouseClick = false;
								((IAction)actionObject).run();
							}
						} else {
							IModel newSelectedObject = new RFP();
							newSelectedObject.setModel(selectedObject);
							selectedObject = ((ITreeObject)newSelectedObject);
							doNormalLeftMouseClick = true;
						}
					} else if (g_selectedColumnName.equals("MDOBJA")) {
						IModel newSelectedObject = new ObjectAttribute();
						newSelectedObject.setModel(selectedObject);
						selectedObject = ((ITreeObject)newSelectedObject);
						doNormalLeftMouseClick = true;
					} else if (g_selectedColumnName.equals("MDLVL")) {
						IModel newSelectedObject = new Level();
						newSelectedObject.setModel(selectedObject);
						selectedObject = ((ITreeObject)newSelectedObject);
						doNormalLeftMouseClick = true;		
					} else if (g_selectedColumnName.equals("MDOVRE")) {
						// The column name is mapped to an icon name, which is then used as the
						// action key; if no action is registered under it, nothing opens.
						Object actionObject = g_actionlist.get(MdStore.fieldNameToIconNameMap.get("MDOVRE"));
						if (actionObject != null) {
							doNormalLeftMouseClick = false;
							((IAction)actionObject).run();
						}			
					} else if (g_selectedColumnName.equals("MDSCR")) {
						Object actionObject = g_actionlist.get(MdStore.fieldNameToIconNameMap.get("MDSCR"));
						if (actionObject != null) {
							doNormalLeftMouseClick = false;
							((IAction)actionObject).run();
						}			
					} else {
						// Any other column, or no column at all, opens the object normally.
						doNormalLeftMouseClick = true;
					}
				} else {
					doNormalLeftMouseClick = true;
				}
			}
			if (doNormalLeftMouseClick) {
				processNormalLeftMouseClick(selectedObject);
			}
		} catch (Exception e) {
			MdLog.logError(e);
		}
	}

	/**
	 * Returns true only when the caller should still run the normal open; every handled case
	 * returns false.
	 */
	private boolean leftMouseClickSubtaskHandling(IModel selectedObject) throws InstantiationException, IllegalAccessException {
		// A URL handled for this subtask ends the click here.
		if (urlHandling(selectedObject)) return false;
		if (g_selectedColumnName != null) {
			if (g_selectedColumnName.equals("LINKS")) {
				// The links column opens the link list view for this subtask with the TASK
				// context.
				prepareAndOpenTableViewWithAction(Links.class, "com.md.mdcms.views.MdLinklistView", "actionLinks", selectedObject, "TASK");
				return false;
			} else if (g_selectedColumnName.equals("MDTSKS")) {
				// The status column fetches the allowed statuses first; the dialog opens only when
				// that fetch is ok, and only an OK from the dialog refreshes every view listed in
				// VIEWS_TO_REFRESH_WITH_STATUS.
				IModel statusChange = new StatusChange();
				statusChange.setModel(selectedObject);
				StatusChangeController.getStatuses(statusChange);
				if (statusChange.isOk()) {
					StatusChangeDialog statusChangeDialog = new StatusChangeDialog(g_parent.getShell(), statusChange);
					if (statusChangeDialog.open() == Dialog.OK) {
						for (String viewId : VIEWS_TO_REFRESH_WITH_STATUS) {
							refreshView(viewId);
						}
						return false;
					}
				} else {
					new MdMessageDialog(statusChange.getHighestSeverity(), "Status change message",
							statusChange.getErrorMessage());
				}
				return false;
			} else {
				return true;
			}
		}
		// With no column clicked, the subtask detail opens with the selected tree items as its
		// object store.
		IModel detailObject = DetailDataController.getDetailObject(selectedObject);
		detailObject.setListView(MdSubtaskView.ID, g_secondaryId);
		detailObject.setObjectStore(g_currentSelectedTreeItems);
		// The group and user lookups are mapped onto the subtask's assigned, tester and requester
		// fields, and content assist pairs each group field with its user field; actionAdd and
		// actionCopy repeat the same four lines, so keep them matching.
		detailObject.getFieldMapping().put("MDGRP", Arrays.asList(new String[] { "MDAGRP", "MDTSTG" }));
		detailObject.getFieldMapping().put("MDUSER", Arrays.asList(new String[] { "MDAUSR", "MDTSTU", "MDREQU" }));
		detailObject.getContentAssistConnection().add("MDAGRP;MDAUSR");
		detailObject.getContentAssistConnection().add("MDTSTG;MDTSTU");
		FileSourceController.openSpecial(detailObject);
		return false;
	}

	private void hookContextMenuOld() {
		// setRemoveAllWhenShown makes the menu rebuild from the current selection each time it
		// opens, and registering it lets other plug-ins add their own entries.
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenuOld(manager);		
			}
		});
		Menu menu = menuMgr.createContextMenu(g_treeViewer.getControl());
		g_treeViewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, g_treeViewer);
	}
	
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);	
			}
		});
		Menu menu = menuMgr.createContextMenu(g_treeViewer.getControl());
		g_treeViewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, g_treeViewer);
	}

	private void contributeToActionBars() {
		// The view's pull-down menu holds only the refresh action; the toolbar is left to the base
		// view.
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(actionRefresh);
	}

	/**
	 * Builds the menu from the option list that fits the first selected object; for example, when
	 * a subtask is selected, the multi-select code lists keyed by the class name Subtask decide
	 * which entries stay usable when several items are picked.
	 */
	private void fillContextMenu(IMenuManager manager) {
		setTreeViewerSelection();
		List<IModel> selectedObjectsInView = getSelectedObjectsInView();
		IModel firstSelectedObject = getSelectedObjectInView();
		if (firstSelectedObject != null) {
			List<IModel> objectsToProcess = null;
			objectsToProcess = selectedObjectsInView;
			List<String>ENABLE_MULTI_SELECT_REQ_CODE = MdStore.ENABLE_MULTI_SELECT_REQ_CODE.get(firstSelectedObject.getClass().getSimpleName());
			List<String>ENABLE_MULTI_SELECT_REQ_CODE_SP = MdStore.ENABLE_MULTI_SELECT_REQ_CODE_SP.get(firstSelectedObject.getClass().getSimpleName());
			String listFunctionForOptionsToUse = getListFunctionForOptionsToUse(firstSelectedObject);
			OptionListController.getOptionListForNew(g_actionlist, manager, g_viewObject, objectsToProcess, null, null
					, g_optionlistItemsMap.get(listFunctionForOptionsToUse), ENABLE_MULTI_SELECT_REQ_CODE
					, ENABLE_MULTI_SELECT_REQ_CODE_SP);
			// For object rows, the base view adds its object entries using every selected object
			// as a model.
			if (firstSelectedObject instanceof MdObject || firstSelectedObject instanceof IHObject) {
				selectedObjectsInView = getSelectedMdObjectsAsModels();
				super.fillContextMenu(manager, selectedObjectsInView);
			}
			// Codes listed for the first object's class are disabled on a multi-selection, and the
			// view object's multi-select codes are disabled when the selected objects differ in
			// type.
			if (g_hasMultiSelection) {
				List<String> DISABLE_MULTI_SELECT_REQ_CODE = MdStore.DISABLE_MULTI_SELECT_REQ_CODE.get(firstSelectedObject.getClass().getSimpleName());
				disableAction(manager, DISABLE_MULTI_SELECT_REQ_CODE);
			}
			if (g_hasDifferentSelectedObjects) {
				disableAction(manager, MdStore.ENABLE_MULTI_SELECT_REQ_CODE.get(g_viewObject.getClass().getSimpleName()));
			}
		} else {
			OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, null, null);
		}
		// Both flags are reset so the next menu starts from a clean state.
		g_hasMultiSelection = false;
		g_hasDifferentSelectedObjects = false;
	}

	private void fillContextMenuOld2(IMenuManager manager) {
		setTreeViewerSelection();
		g_viewToPass = this;
		IModel selectedObject = getSelectedObjectInView();
		if (selectedObject != null) {
			IModel objectToProcess = selectedObject;
			if (selectedObject instanceof IHObject) {
				objectToProcess = new MdObject();
				objectToProcess.setModel(selectedObject);
			}
			OptionListController.getOptionListForNew(g_actionlist, manager, objectToProcess, objectToProcess, null
					, null, g_optionlistItemsMap.get(objectToProcess.getLIST_FUNCTION()));
			manager.remove(actionProjectRemove.getId());
			if (selectedObject instanceof MdObject || selectedObject instanceof IHObject) {
				List<IModel> selectedObjectsInView = getSelectedMdObjectsAsModels();
				super.fillContextMenu(manager, selectedObjectsInView);
			}
		} else {
			OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, null, null);
		}
	}

	/**
	 * Older menu builder used with the plain tree viewer; an IHObject selection is wrapped as an
	 * MdObject before the option list is built, and the project-remove entry is taken out whenever
	 * something is selected.
	 */
	private void fillContextMenuOld(IMenuManager manager) {
		setTreeViewerSelection();
		g_viewToPass = this;
		IModel selectedObject = getSelectedObjectInView();
		IModel objectToProcess = selectedObject;
		if (selectedObject instanceof IHObject) {
			objectToProcess = new MdObject();
			objectToProcess.setModel(selectedObject);
		}
		OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, objectToProcess, null);
		if (selectedObject != null) {
			manager.remove(actionProjectRemove.getId());		
			if (selectedObject instanceof MdObject || selectedObject instanceof IHObject) {
				List<IModel> selectedObjectsInView = getSelectedMdObjectsAsModels();
				super.fillContextMenu(manager, selectedObjectsInView);
			}
		}		
	}



	protected void fillLocalToolBar(IToolBarManager manager) {
		super.fillLocalToolBar(manager);
	}

	@Override
	protected void makeActions() {
		// Base, sort-order and view/edit actions are made before this view's own actions.
		super.makeActions();
		super.makeSortOrderActions();
		makeViewEditActions();

		// The global new and copy actions route by the selection's type: a Subtask goes to the
		// subtask action and an MdObject to the object action; any other type does nothing.
		actionNewGlobal = new Action() {
			public void run() {
				IModel currentSelection = getSelectedObjectInView();
				if (currentSelection instanceof Subtask) {
					actionAdd.run();
				} else if (currentSelection instanceof MdObject) {
					actionAddObject.run();
				}
			}
		};

		actionCopyGlobal = new Action() {
			public void run() {
				IModel currentSelection = getSelectedObjectInView();
				if (currentSelection instanceof Subtask) {
					actionCopy.run();
				} else if (currentSelection instanceof MdObject) {
					actionCopyObject.run();
				}
			}
		};		
		
		actionDeleteGlobal = new Action() {
			public void run() {
				IModel currentSelection = getSelectedObjectInView();
				if (currentSelection instanceof Subtask) {
					actionCopy.run();
				} else if (currentSelection instanceof MdObject) {
					actionDeleteObject.run();
				}
			}
		};
		
		// Refresh reloads the tree with the current filter and reports any failure through
		// showErrorForAction.
		actionRefresh = new Action() {
			public void run() {
				try {
					refreshViewWithNewFilter();
				} catch (Exception e) {
					showErrorForAction(MdSubtaskView.ID, actionRefresh, e);
				}
			}
		};
		actionRefresh.setText("Refresh subtask view");
		actionRefresh.setToolTipText("Refresh subtask view");
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));

		// Adds a subtask: a fresh instance of the view object's class gets the view object's
		// model, and project and task are taken from the selection or, when nothing is selected,
		// from the view object's trigger object.
		actionAdd = new Action() {
			public void run() {
				try {
					ITreeObject addObject = (ITreeObject) g_viewObject.getClass().newInstance();
					addObject.setModel(g_viewObject);
					ITreeObject selectedObject = (ITreeObject)getSelectedObjectInView();
					if (selectedObject != null) {
						addObject.setFieldValue("MDPROJ", selectedObject.getFieldValue("MDPROJ"));
						addObject.setFieldValue("MDTASK", selectedObject.getFieldValue("MDTASK"));
					} else{
						addObject.setFieldValue("MDPROJ", ((ITreeObject)g_viewObject).getTriggerObject().getFieldValue("MDPROJ"));
						addObject.setFieldValue("MDTASK", ((ITreeObject)g_viewObject).getTriggerObject().getFieldValue("MDTASK"));
					}
					// preAddNew prepares the new subtask; if it is not ok, the add stops before
					// the dialog opens.
					ITreeObject treeObject = AddController.preAddNew(addObject, Subtask.class);
					treeObject.getFieldMapping().put("MDGRP", Arrays.asList(new String[] { "MDAGRP", "MDTSTG" }));
					treeObject.getFieldMapping().put("MDUSER", Arrays.asList(new String[] { "MDAUSR", "MDTSTU", "MDREQU" }));
					treeObject.getContentAssistConnection().add("MDAGRP;MDAUSR");
					treeObject.getContentAssistConnection().add("MDTSTG;MDTSTU");
					if (!treeObject.isOk())	{
						return;
					}
					AddProjTaskSubtaskDialog amd = new AddProjTaskSubtaskDialog(MdUtil.getShellWithLocation(), treeObject, "Add");
					// The view refreshes only when the dialog closes with OK and the model it
					// returns is ok.
					if (amd.open() == Window.OK) {
						treeObject = (ITreeObject)amd.getModel();
						if (treeObject.isOk()) {
							actionRefresh.run();
						}
					}
				} catch (Exception e) {
					showErrorForAction(MdSubtaskView.ID, actionAdd, e);
				}
			}
		};
		
		// Copies the selected subtask: preCopy builds the copy, which gets the same field mapping
		// and is shown in the add dialog in Copy mode.
		actionCopy = new Action() {
			public void run() {
				try {					
					ITreeObject selectedObject = (ITreeObject)getSelectedObjectInView();
					ITreeObject treeObject = CopyController.preCopy(selectedObject);
					treeObject.getFieldMapping().put("MDGRP", Arrays.asList(new String[] { "MDAGRP", "MDTSTG" }));
					treeObject.getFieldMapping().put("MDUSER", Arrays.asList(new String[] { "MDAUSR", "MDTSTU", "MDREQU" }));
					treeObject.getContentAssistConnection().add("MDAGRP;MDAUSR");
					treeObject.getContentAssistConnection().add("MDTSTG;MDTSTU");
					if (!treeObject.isOk())	{
						return;
					}
					AddProjTaskSubtaskDialog amd = new AddProjTaskSubtaskDialog(g_parent.getShell(), treeObject, "Copy");
					if (amd.open() == Window.OK) {
						treeObject = (ITreeObject)amd.getModel();
						if (treeObject.isOk()) {
							actionRefresh.run();
						}
					}
				} catch (Exception e) {
					showErrorForAction(MdSubtaskView.ID, actionCopy, e);
				}
			}
		};
		
		// Adds an object: keys are filled from the selection when there is one, and the view
		// refreshes only when the returned object carries a non-empty MDREQN.
		actionAddObject = new Action() {
			public void run() {
				try {
					MdObject mdObject = new MdObject();
					mdObject.setSessionId(g_triggerObject.getSessionId());
					if (getSelectedObjectInView() != null) {
						mdObject.fillKeys(getSelectedObjectInView());
					}
					ObjectController objectController = new ObjectController();
					ITreeObject treeObject = objectController.add(MdUtil.getShellWithLocation(), mdObject);
					if ((treeObject != null) && (MdUtil.isNotNullOrEmpty(treeObject.getFieldValue("MDREQN")))) {
						actionRefresh.run();
					}
				} catch (Exception e) {
					showErrorForAction(MdSubtaskView.ID, actionAddObject, e);
				}
			}
		};
		
		// Copies an object: an IHObject selection is wrapped as an MdObject first, and the view
		// refreshes when copy returns false.
		actionCopyObject = new Action() {
			public void run() {
				try {
					ITreeObject selectedObject = (ITreeObject)getSelectedObjectInView();
					ITreeObject objectToProcess = selectedObject;
					if (selectedObject instanceof IHObject) {
						objectToProcess = new MdObject();
						objectToProcess.setModel(selectedObject);
					}
					ObjectController objectController = new ObjectController();
					if (!objectController.copy(MdUtil.getShellWithLocation(), objectToProcess)) {
						actionRefresh.run();
					}
				} catch (Exception e) {
					showErrorForAction(MdSubtaskView.ID, actionCopyObject, e);
				}
			}
		};
		
	}

	@Override
	protected void makeViewEditActions() {
		actionViewEdit = new Action() {
			public void run() {
				IModel selectedObject = getSelectedObjectInView();
				try {
					selectedObject.setOpenInNewTab(false);
					processLeftMouseClick(selectedObject);
				} catch (Exception e) {
					showErrorForDetailSelection(selectedObject, g_currentViewId, e);
				}
			}
		};	
		actionViewEdit.setId("VWEDT");
		actionViewEdit.setText("View/Edit");
		actionViewEdit.setToolTipText("View/Edit");
		actionViewEdit.setImageDescriptor(MdPlugin.getImageDescriptor("icons/viewedit.gif"));
		
		actionViewEditNewTab = new Action() {
			public void run() {
				List<IModel> selectedObjects = getSelectedObjectsInView();
				IModel selectedObject = null;
				try {
					// Each selected object opens in a new tab; because the catch is outside the
					// loop, the first failure skips the rest.
					for (IModel modelObject : selectedObjects) {
						selectedObject = modelObject;
						selectedObject.setOpenInNewTab(true);
						processLeftMouseClick(selectedObject);
					}
				} catch (Exception e) {
					showErrorForDetailSelection(selectedObject, g_currentViewId, e);
				}
			}
		};
		actionViewEditNewTab.setId("VWEDTNT");
		actionViewEditNewTab.setText("View/Edit in new tab");
		actionViewEditNewTab.setToolTipText("View/Edit in new tab");
		actionViewEditNewTab.setImageDescriptor(MdPlugin.getImageDescriptor("icons/vieweditnt.gif"));

	}

	/**
	 * Filter model for this view: it starts from the source object's field mapping and fields,
	 * maps project, user, group and AGP lookups onto the filter fields, adds an ACTIVE field set
	 * to "false", and takes the source's session id.
	 */
	private class FilterModel extends Model {
		private static final long serialVersionUID = 7582536265229208218L;

		public FilterModel(IModel sourceObject) {
			this.fieldMapping = createFieldMapping(sourceObject);
			fieldMapping.put("MDAGP", Arrays.asList(new String[] { "FAGP" }));
			fieldMapping.put("MDPROJ", Arrays.asList(new String[] { "FPROJ" }));
			fieldMapping.put("MDUSER", Arrays.asList(new String[] { "FUSER", "FAUSR" }));
			fieldMapping.put("MDGRP", Arrays.asList(new String[] { "FAGRP" }));
			getContentAssistConnection().add("FUSER;FAKE");
			getContentAssistConnection().add("FAUSR;FAGRP");
			this.setFields(sourceObject.getFields());
			this.getFields().put("ACTIVE", new Field("ACTIVE", "false", false));
			this.setSessionId(sourceObject.getSessionId());
		}
	} 
	
	/**
	 * Passes the ids of the object and project/task editors with this session id to the base
	 * dispose before the normal part dispose.
	 */
	public void dispose() {
		String[] ids = {"com.md.mdcms.editor.MdObjectEditor", "com.md.mdcms.editor.ProjTaskEditor"};
		dispose(ID, g_viewObject.getSessionId(), ids);
		super.dispose();
	}
}
