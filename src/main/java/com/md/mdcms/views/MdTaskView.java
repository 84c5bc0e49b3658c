/*
 * Provides an Eclipse view that lists tasks in a filterable tree, built on MdFilterListView, and
 * routes clicks, context menus and toolbar actions to detail editors, dialogs and other views.
 * createPartControl builds the header, the filter bar (through the inner FilterModel), the tree
 * and its listeners, then creates the actions, registers them under option codes in g_actionlist
 * and wires the context menu and action bars. A left click goes through a selection listener to
 * processLeftMouseClick, which uses the recorded column name in g_selectedColumnName to open a
 * related object, run an action, show a status dialog or open the detail editor. The add and copy
 * actions open dialogs through controllers and refresh the view when the result reports success.
 * View state is saved to and restored from an IMemento, and dispose hands this view's id, session
 * and two editor ids to the inherited dispose helper.
 */
package com.md.mdcms.views;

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
import com.md.mdcms.model.Project;
import com.md.mdcms.model.RFP;
import com.md.mdcms.model.StatusChange;
import com.md.mdcms.model.Subtask;
import com.md.mdcms.model.Task;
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
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdTaskView extends MdFilterListView {

	/**
	 * Id under which the view is registered; it is also passed to the base class, used for the
	 * saved state, given to detail objects as their list view and named in error reports.
	 */
	public static final String ID = "com.md.mdcms.views.MdTaskView";

	/**
	 * Actions for adding and copying a task and for opening the subtask view; they are created in
	 * makeActions and are null before it runs, so fillActions must be called after it.
	 */
	private Action actionAdd;
	private Action actionCopy;
	private Action actionSubtasks;

	public MdTaskView() {
		super(ID);
		// Selects the tooltip-enabled tree and the hookListenersFavourites click listener in
		// createPartControl; the other branch runs only if this flag is cleared before that call.
		this.g_tooltip = true;
		// An empty Task is the template: the filter model is built from it, option lists and
		// context-menu codes are looked up for its class, and actionAdd creates new objects of its
		// class.
		g_viewObject = new Task();
	}

	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	/**
	 * The saved view state is restored before the site is initialised, so it is already in place
	 * when the part is built.
	 */
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		this.restoreViewState(memento, ID);
		this.init(site);
	}

	/**
	 * Stores the view state that init(IViewSite, IMemento) reads back when the view is opened
	 * again.
	 */
	public void saveState(IMemento memento) {
		this.saveViewState(memento);
	}

	/**
	 * Builds the part in a fixed order: the tree viewer must exist before listeners, the context
	 * menu and the selection provider are attached to it.
	 */
	public void createPartControl(Composite parent) {
		createStandardViewHeader(parent, 1);
		// Content assist is turned on for the template before the filter part is created from it.
		g_viewObject.setHasContentAssist(true);
		createFilterPart(new FilterModel(g_viewObject));
		fetchOptionLists();
		if (g_tooltip) {
			// The tooltip label provider is given as a class for the base to create, whereas the
			// plain branch builds its own provider with the trigger object's session id.
			this.g_treeLabelProviderClass = MdTaskLabelProviderTooltip.class;
			this.createStandardTreeViewerTooltip(1, true, true);
			// JFace shows per-column tooltips only after tooltip support is enabled for the
			// viewer.
			ColumnViewerToolTipSupport.enableFor(g_treeViewer);
			hookListenersFavourites();
		} else {
			g_treeLabelProvider = new MdTaskLabelProvider(
					g_triggerObject.getSessionId());
			this.createStandardTreeViewer(1, true, true);
			this.hookListeners();
		}
		// makeActions must run before fillActions, which stores the action references; run the
		// other way round, the map would receive null entries.
		this.makeActions();
		fillActions();
		hookContextMenu();
		contributeToActionBars();
		setTreeSelectionProvider();
		// Any messages held by the template's response operation are shown once the part exists.
		g_viewObject.getResponseOperation().showMessages(parent);
	}

	@Override
	protected void fillActions() {
		// Base entries are put first, so the codes below replace any base action stored under the
		// same key. Two codes each lead to the add-object and copy-object actions, so either code
		// in an option list reaches the same action.
		super.fillActions();
		g_actionlist.put("ADD", actionAdd);
		g_actionlist.put("COPY", actionCopy);
		g_actionlist.put("ADDMdObject", actionAddObject);
		g_actionlist.put("ADDOBJ", actionAddObject);
		g_actionlist.put("COPYMdObject", actionCopyObject);
		g_actionlist.put("COPYIHObject", actionCopyObject);
		g_actionlist.put("PRJSTSK", actionSubtasks);
		// TASKREMOVE is served by the inherited project-remove action.
		g_actionlist.put("TASKREMOVE", actionProjectRemove);
		// The remove-from-project code never shows in this view's menu: the action is its remove from the
		// task (the menu would show it once for each code).
		g_actionlist.remove("PROJREMOVE");
		g_actionlist.put("LINKS", actionLinkslist);
		// The New, Copy and Delete handlers bound here pick the task or object action from the
		// selected row's type (see makeActions).
		fillGlobalActions(actionNewGlobal, actionCopyGlobal,
				actionDeleteGlobal, actionRefresh);
	}

	/**
	 * Plain selection listener: a selection that counts as a left click goes straight to
	 * processLeftMouseClick, and errors are reported against this view's id.
	 */
	protected void hookListeners() {
		hookMouseAndKeyListenersForTreeViewer();
		g_treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				setTreeViewerSelection();
				// Only when leftMousePressOK returns true is the selection change treated as a
				// click.
				if (leftMousePressOK()) {
					IModel selectedObject = null;
					try {
						selectedObject = getSelectedObjectInView();
						if (selectedObject != null) {
							// Clicks always open in the current tab; in the code shown, only
							// actionViewEditNewTab sets this flag to true.
							selectedObject.setOpenInNewTab(false);
							processLeftMouseClick(selectedObject);
						}
					} catch (Exception e) {
						showErrorForDetailSelection(selectedObject,
								MdTaskView.ID, e);
					}
					// The column name is cleared after every click, even after an error, so a
					// later selection change is not taken as a click on the same column.
					g_selectedColumnName = null;
				}
			}
		});
	}

	/**
	 * Listener for the tooltip tree, which handles PendingMdObject and MdObjectHeader rows before
	 * ordinary ones.
	 */
	protected void hookListenersFavourites() {
		hookMouseAndKeyListenersForTreeViewer();
		g_treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				setTreeViewerSelection();
				if (leftMousePressOK()) {
					ITreeObject selectedObject = null;
					try {
						// The cast assumes every row is an ITreeObject; a ClassCastException falls
						// into the catch below and is reported.
						selectedObject = (ITreeObject) getSelectedObjectInView();
						boolean doNormalLeftMouseClick = true;
						if (selectedObject != null) {
							Object actionObject = null;
							// A PendingMdObject row loads the next children instead of opening
							// anything, and an MdObjectHeader row runs the position process with
							// the current selection.
							if (selectedObject instanceof PendingMdObject) {
								MdTaskView.this.loadNextChildren(selectedObject);													
							} else if (selectedObject instanceof MdObjectHeader) {
								MdTaskView.this.doSetPositionProcess(selectedObject, g_currentSelectedTreeItems);
							} else if (g_selectedColumnName != null) {
								actionObject = doSelectColumnNameHandling(selectedObject);
								if (actionObject != null) {
									doNormalLeftMouseClick = false;
									((IAction) actionObject).run();
								}
								if (doNormalLeftMouseClick) {
									selectedObject.setOpenInNewTab(false);
									processLeftMouseClick(selectedObject);
								}
							}
						}
					} catch (Exception e) {
						showErrorForDetailSelection(selectedObject,
								MdTaskView.ID, e);
					}
					g_selectedColumnName = null;
				}
			}
		});
	}

	/**
	 * Decides what a click or View/Edit does from the object type and the clicked column. Branches
	 * that swap selectedObject for a new model leave doNormalLeftMouseClick true, so the final
	 * block opens the detail editor for the swapped object; a type that is neither Task nor
	 * MdObject/IHObject falls straight through to that block.
	 */
	protected void processLeftMouseClick(IModel selectedObject)
			throws InstantiationException, IllegalAccessException {

		IModel newSelectedObject = null;
		boolean doNormalLeftMouseClick = true;

		if (selectedObject instanceof Task) {

			// urlHandling is tried first; when it returns true the click is fully handled and no
			// editor opens.
			if (urlHandling(selectedObject)) {
				doNormalLeftMouseClick = false;
			} else if (g_selectedColumnName != null) {
				// LINKS opens the link list view for this task, passing TASK to the action.
				if (g_selectedColumnName.equals("LINKS")) {
					prepareAndOpenTableViewWithAction(Links.class,
							"com.md.mdcms.views.MdLinklistView", "actionLinks", selectedObject,
							"TASK");
					doNormalLeftMouseClick = false;
				} else if (g_selectedColumnName.equals("MDTSKS")) {
					// MDTSKS runs a status change: statuses are fetched for this task, the dialog
					// opens only if that fetch is OK, and on OK every view in
					// VIEWS_TO_REFRESH_WITH_STATUS is refreshed; a failed fetch shows its error
					// message at its highest severity instead.
					IModel statusChange = new StatusChange();
					statusChange.setModel(selectedObject);
					StatusChangeController.getStatuses(statusChange);
					if (statusChange.isOk()) {
						StatusChangeDialog statusChangeDialog = new StatusChangeDialog(
								g_parent.getShell(), statusChange);
						if (statusChangeDialog.open() == Dialog.OK) {
							for (String viewId : VIEWS_TO_REFRESH_WITH_STATUS) {
								refreshView(viewId);
							}
						}
					} else {
						new MdMessageDialog(statusChange.getHighestSeverity(),
								"Status change message",
								statusChange.getErrorMessage());
					}
					doNormalLeftMouseClick = false;
				} else if (g_selectedColumnName.equals("MDPROJ")) {
					// The Project built from the task through setModel replaces it, so the final
					// block opens the project rather than the task.
					newSelectedObject = new Project();
					newSelectedObject.setModel(selectedObject);
					selectedObject = (ITreeObject) newSelectedObject;
				} else if (g_selectedColumnName.equals("MDTASK")) {
					// When MDTASK is "0" the clicked row itself is opened by the final block;
					// otherwise a Task built from it with MDSTSK forced to "0" is opened, e.g. a
					// row with MDTASK "12" and MDSTSK "3" opens a Task with MDSTSK "0".
					if (!selectedObject.getFieldValue("MDTASK")
							.equals("0")) {
						newSelectedObject = new Task();
						newSelectedObject.setModel(selectedObject);
						newSelectedObject.setFieldValue("MDSTSK", "0");
						selectedObject = (ITreeObject) newSelectedObject;
					}
				} else if (g_selectedColumnName.equals("MDSTSK")) {
					// Same rule for subtasks: MDSTSK "0" opens the clicked row, any other value
					// opens a Subtask built from it.
					if (!selectedObject.getFieldValue("MDSTSK").equals(
							"0")) {
						newSelectedObject = new Subtask();
						newSelectedObject.setModel(selectedObject);
						selectedObject = (ITreeObject) newSelectedObject;
					}
				}
			} else {
				// A Task click with no recorded column opens the detail editor here and skips the
				// final block.
				IModel detailObject = DetailDataController
						.getDetailObject(selectedObject);
				// The list view id and the current tree items are handed to the detail object,
				// tying the editor back to this view.
				detailObject.setListView(MdTaskView.ID, g_secondaryId);
				detailObject.setObjectStore(g_currentSelectedTreeItems);
				// Each key of the field mapping is linked to the listed detail fields, and each
				// "x;y" entry connects two of them for content assist; the same entries are set in
				// the final block, actionAdd and actionCopy, so a change here must be made in all
				// four places.
				detailObject.getFieldMapping().put("MDGRP",
						Arrays.asList("MDAGRP", "MDTSTG"));
				detailObject.getFieldMapping().put("MDUSER",
						Arrays.asList("MDAUSR", "MDTSTU", "MDREQU"));
				detailObject.getContentAssistConnection().add("MDAGRP;MDAUSR");
				detailObject.getContentAssistConnection().add("MDTSTG;MDTSTU");
				FileSourceController.openSpecial(detailObject);
				doNormalLeftMouseClick = false;
			}

		} else if (selectedObject instanceof MdObject
				|| selectedObject instanceof IHObject) {
			if (g_selectedColumnName != null
					&& g_selectedColumnName.equals("SRCICO")) {
				if (selectedObject instanceof MdObject) {
					if (OptionListController.hasOption(g_viewObject,
							selectedObject, "EDITSRC")) {
						// The source action runs under a busy cursor on the default display.
						BusyIndicator.showWhile(Display.getDefault(),
								new Runnable() {
									public void run() {
										sourceAction(false, true);
									}
								});
						doNormalLeftMouseClick = false;
					}
				} else if (!selectedObject.getFieldValue("SRCTYP")
						.equals("")) {
					BusyIndicator.showWhile(Display.getDefault(),
							new Runnable() {
								public void run() {
									sourceAction(false, true);
								}
							});
					doNormalLeftMouseClick = false;
				}
			} else if (g_selectedColumnName != null) {
				// MDRFP "0" runs the RFPASSIGN action when that code is registered, and any other
				// value opens the RFP built from the row. If RFPASSIGN is missing, the detail
				// editor opens the row itself.
				if (g_selectedColumnName.equals("MDRFP")) {
					Object actionObject = null;
					if (selectedObject.getFieldValue("MDRFP").equals("0")) {
						actionObject = g_actionlist.get("RFPASSIGN");
						if (actionObject != null) {
							doNormalLeftMouseClick = false;
							((IAction) actionObject).run();
						}
					} else {
						newSelectedObject = new RFP();
						newSelectedObject.setModel(selectedObject);
						selectedObject = (ITreeObject) newSelectedObject;
					}
				} else if (g_selectedColumnName.equals("MDOBJA")) {
					newSelectedObject = new ObjectAttribute();
					newSelectedObject.setModel(selectedObject);
					selectedObject = (ITreeObject) newSelectedObject;
				} else if (g_selectedColumnName.equals("MDLVL")) {
					newSelectedObject = new Level();
					newSelectedObject.setModel(selectedObject);
					selectedObject = (ITreeObject) newSelectedObject;
				} else if (g_selectedColumnName.equals("MDOVRE")) {
					// MDOVRE and MDSCR run whichever action is registered under the icon name
					// MdStore maps the field to; with no such action the detail editor opens.
					Object actionObject = g_actionlist
							.get(MdStore.fieldNameToIconNameMap
									.get("MDOVRE"));
					if (actionObject != null) {
						doNormalLeftMouseClick = false;
						((IAction) actionObject).run();
					}
				} else if (g_selectedColumnName.equals("MDSCR")) {
					Object actionObject = g_actionlist
							.get(MdStore.fieldNameToIconNameMap
									.get("MDSCR"));
					if (actionObject != null) {
						doNormalLeftMouseClick = false;
						((IAction) actionObject).run();
					}
				} else {
					doNormalLeftMouseClick = true;
				}
			} else {
				doNormalLeftMouseClick = true;
			}
		}

		if (doNormalLeftMouseClick) {
			IModel detailObject = DetailDataController
					.getDetailObject(selectedObject);
			detailObject.setListView(MdTaskView.ID, g_secondaryId);
			detailObject.setObjectStore(g_currentSelectedTreeItems);
			detailObject.getFieldMapping().put("MDGRP",
					Arrays.asList("MDAGRP", "MDTSTG"));
			detailObject.getFieldMapping().put("MDUSER",
					Arrays.asList("MDAUSR", "MDTSTU", "MDREQU"));
			detailObject.getContentAssistConnection().add("MDAGRP;MDAUSR");
			detailObject.getContentAssistConnection().add("MDTSTG;MDTSTU");
			FileSourceController.openSpecial(detailObject);
		}
	}

	/**
	 * setRemoveAllWhenShown empties the menu before each show, so fillContextMenu rebuilds it from
	 * the current selection every time; registering it with the site lets other plug-ins add
	 * entries.
	 */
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

	/**
	 * Adds refresh to the view's pull-down menu and the inherited items to its toolbar.
	 */
	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(actionRefresh);
	}

	/**
	 * Builds the context menu for the current selection. For a non-header first object, options
	 * come from the option list for its list function, limited by the multi-select codes MdStore
	 * holds for its class; MdObject and IHObject selections also get the base class entries. With
	 * no selection, the template's options are shown.
	 */
	private void fillContextMenu(IMenuManager manager) {
		setTreeViewerSelection();
		List<IModel> selectedObjectsInView = getSelectedObjectsInView();
		IModel firstSelectedObject = MdUtil
				.getFirstSelectedObject(selectedObjectsInView);
		if (firstSelectedObject != null) {
			if (MdUtil.objectNotHeader(firstSelectedObject)) {
				List<String> ENABLE_MULTI_SELECT_REQ_CODE = MdStore.ENABLE_MULTI_SELECT_REQ_CODE.get(firstSelectedObject.getClass().getSimpleName());
				List<String> ENABLE_MULTI_SELECT_REQ_CODE_SP = MdStore.ENABLE_MULTI_SELECT_REQ_CODE_SP.get(firstSelectedObject.getClass().getSimpleName());
				String listFunctionForOptionsToUse = getListFunctionForOptionsToUse(firstSelectedObject);
				OptionListController.getOptionListForNew(g_actionlist, manager,
						g_viewObject, selectedObjectsInView, null, null,
						g_optionlistItemsMap.get(listFunctionForOptionsToUse),
						ENABLE_MULTI_SELECT_REQ_CODE,
						ENABLE_MULTI_SELECT_REQ_CODE_SP);
				if (firstSelectedObject instanceof MdObject
						|| firstSelectedObject instanceof IHObject) {
					selectedObjectsInView = getSelectedMdObjectsAsModels();
					super.fillContextMenu(manager, selectedObjectsInView);
				}
				// Codes listed as not allowed for several rows are disabled on a multi-selection;
				// when rows of different types are selected, the codes enabled for the template's
				// class are disabled.
				if (this.g_hasMultiSelection) {
					List<String> DISABLE_MULTI_SELECT_REQ_CODE = MdStore.DISABLE_MULTI_SELECT_REQ_CODE.get(firstSelectedObject.getClass().getSimpleName());
					disableAction(manager, DISABLE_MULTI_SELECT_REQ_CODE);
				}
				if (this.g_hasDifferentSelectedObjects) {
					disableAction(manager, MdStore.ENABLE_MULTI_SELECT_REQ_CODE
							.get(g_viewObject.getClass().getSimpleName()));
				}
			}
		} else {
			OptionListController.getOptionListFor(g_actionlist, manager,
					g_viewObject, null, null);
		}
		// Both selection flags are reset after each build so they start false the next time the
		// menu opens.
		this.g_hasMultiSelection = false;
		this.g_hasDifferentSelectedObjects = false;
	}
	
	private void fillContextMenuOld(IMenuManager manager) {
		setTreeViewerSelection();
		g_viewToPass = this;
		IModel selectedObject = this.getSelectedObjectInView();
		if (selectedObject != null) {
			IModel objectToProcess = selectedObject;
			if (selectedObject instanceof IHObject) {
				objectToProcess = new MdObject();
				objectToProcess.setModel(selectedObject);
			}
			OptionListController.getOptionListForNew(g_actionlist, manager,
					objectToProcess, objectToProcess, null, null,
					g_optionlistItemsMap.get(objectToProcess.getLIST_FUNCTION()));
			if (selectedObject != null) {
				if (selectedObject instanceof MdObject
						|| selectedObject instanceof IHObject) {
					List<IModel> selectedObjectsInView = this
							.getSelectedMdObjectsAsModels();
					super.fillContextMenu(manager, selectedObjectsInView);
				}
				manager.remove(actionProjectRemove.getId());
			}
		} else {
			OptionListController.getOptionListFor(g_actionlist, manager,
					g_viewObject, null, null);
		}
	}

	@Override
	protected void fillLocalToolBar(IToolBarManager manager) {
		super.fillLocalToolBar(manager);
	}

	@Override
	protected void makeActions() {
		// Base actions and sort-order actions come first, then the view/edit actions overridden
		// below.
		super.makeActions();
		super.makeSortOrderActions();
		this.makeViewEditActions();

		// The global New, Copy and Delete handlers dispatch on the selected row: a Task uses the
		// task actions and an MdObject the object actions; Delete does nothing for a Task, and any
		// other type or an empty selection does nothing.
		actionNewGlobal = new Action() {
			public void run() {
				IModel currentSelection = getSelectedObjectInView();
				if (currentSelection instanceof Task) {
					actionAdd.run();
				} else if (currentSelection instanceof MdObject) {
					actionAddObject.run();
				}
			}
		};

		actionCopyGlobal = new Action() {
			public void run() {
				IModel currentSelection = getSelectedObjectInView();
				if (currentSelection instanceof Task) {
					actionCopy.run();
				} else if (currentSelection instanceof MdObject) {
					actionCopyObject.run();
				}
			}
		};

		actionDeleteGlobal = new Action() {
			public void run() {
				IModel currentSelection = getSelectedObjectInView();
				if (currentSelection instanceof Task) {
					// Tasks are not deleted from this view
				} else if (currentSelection instanceof MdObject) {
					actionDeleteObject.run();
				}
			}
		};

		actionSubtasks = new Action() {
			public void run() {
				openTreeViewAction(Subtask.class, "com.md.mdcms.views.MdSubtaskView", "actionSubtasks");
			}
		};

		// Refresh reloads through refreshViewWithNewFilter and reports failures instead of
		// throwing; the add and copy actions call it after success, so it must keep being created
		// in this method.
		actionRefresh = new Action() {
			public void run() {
				try {
					refreshViewWithNewFilter();
				} catch (Exception e) {
					showErrorForAction(ID, actionRefresh, e);
				}
			}
		};
		actionRefresh.setText("Refresh task view");
		actionRefresh.setToolTipText("Refresh task view");
		actionRefresh.setImageDescriptor(MdPlugin
				.getImageDescriptor("icons/refresh.gif"));

		actionAdd = new Action() {
			public void run() {
				try {
					// A new instance of the template's class is filled from the template. MDPROJ
					// comes from the selected row, or else from the FPROJ filter when it holds no
					// "*": a filter "1234" presets 1234, while "12*" leaves MDPROJ as the template
					// had it.
					ITreeObject addObject = (ITreeObject) g_viewObject
							.getClass().newInstance();
					addObject.setModel(g_viewObject);
					ITreeObject selectedObject = (ITreeObject) getSelectedObjectInView();
					if (selectedObject != null) {
						addObject.setFieldValue("MDPROJ",
								selectedObject.getFieldValue("MDPROJ"));
					} else {
						String filterProjectValue = getFilterFieldText("FPROJ");
						if (!filterProjectValue.contains("*")) {
							addObject.setFieldValue("MDPROJ", filterProjectValue);
						}
					}
					// preAddNew prepares the object as a Task; if it is not OK afterwards the
					// dialog is not opened.
					ITreeObject treeObject = AddController
							.preAddNew(addObject, Task.class);
					treeObject.getFieldMapping().put("MDGRP",
							Arrays.asList("MDAGRP", "MDTSTG"));
					treeObject.getFieldMapping().put("MDUSER",
							Arrays.asList("MDAUSR", "MDTSTU", "MDREQU"));
					treeObject.getContentAssistConnection().add("MDAGRP;MDAUSR");
					treeObject.getContentAssistConnection().add("MDTSTG;MDTSTU");
					if (!treeObject.isOk()) {
						return;
					}
					AddProjTaskSubtaskDialog amd = new AddProjTaskSubtaskDialog(
							MdUtil.getShellWithLocation(), treeObject,
							"Add");
					// The view refreshes only when the dialog ends with OK and the returned model
					// is still OK.
					if (amd.open() == Dialog.OK) {
						treeObject = (ITreeObject) amd.getModel();
						if (treeObject.isOk()) {
							actionRefresh.run();
						}
					}
				} catch (Exception e) {
					showErrorForAction(ID, actionAdd, e);
				}
			}
		};

		actionCopy = new Action() {
			public void run() {
				try {
					// Copy needs a selection; preCopy builds the copy from the selected row, which
					// then gets the same mapping and content-assist entries as the add dialog.
					ITreeObject selectedObject = (ITreeObject) getSelectedObjectInView();
					if (selectedObject == null) {
						return;
					}
					ITreeObject treeObject = CopyController
							.preCopy(selectedObject);
					treeObject.getFieldMapping().put("MDGRP",
							Arrays.asList("MDAGRP", "MDTSTG"));
					treeObject.getFieldMapping().put("MDUSER",
							Arrays.asList("MDAUSR", "MDTSTU", "MDREQU"));
					treeObject.getContentAssistConnection().add("MDAGRP;MDAUSR");
					treeObject.getContentAssistConnection().add("MDTSTG;MDTSTU");
					if (!treeObject.isOk()) {
						return;
					}
					// Unlike add, copy turns content assist on for the object and parents the
					// dialog on the view's shell.
					treeObject.setHasContentAssist(true);
					AddProjTaskSubtaskDialog amd = new AddProjTaskSubtaskDialog(
							g_parent.getShell(), treeObject, "Copy");
					if (amd.open() == Dialog.OK) {
						treeObject = (ITreeObject) amd.getModel();
						if (treeObject.isOk()) {
							actionRefresh.run();
						}
					}
				} catch (Exception e) {
					showErrorForAction(ID, actionCopy, e);
				}
			}
		};

		actionAddObject = new Action() {
			public void run() {
				try {
					// The new MdObject carries the session id and, when a row is selected, its
					// keys; the view refreshes only when the returned object has a non-empty
					// MDREQN.
					MdObject mdObject = new MdObject();
					mdObject.setSessionId(g_triggerObject.getSessionId());
					IModel selectedObject = getSelectedObjectInView();
					if (selectedObject != null) {
						mdObject.fillKeys(selectedObject);
					}
					ITreeObject treeObject = new ObjectController()
							.add(MdUtil.getShellWithLocation(), mdObject);
					if (treeObject != null
							&& MdUtil.isNotNullOrEmpty(treeObject
									.getFieldValue("MDREQN"))) {
						actionRefresh.run();
					}
				} catch (Exception e) {
					showErrorForAction(ID, actionAddObject, e);
				}
			}
		};

		actionCopyObject = new Action() {
			public void run() {
				try {
					// An IHObject row is turned into an MdObject through setModel before copying;
					// the refresh runs unless ObjectController.copy returns true.
					ITreeObject selectedObject = (ITreeObject) getSelectedObjectInView();
					ITreeObject objectToProcess = selectedObject;
					if (selectedObject instanceof IHObject) {
						objectToProcess = new MdObject();
						objectToProcess.setModel(selectedObject);
					}
					boolean canceled = new ObjectController()
							.copy(MdUtil.getShellWithLocation(),
									objectToProcess);
					if (!canceled) {
						actionRefresh.run();
					}
				} catch (Exception e) {
					showErrorForAction(ID, actionCopyObject, e);
				}
			}
		};

	}

	@Override
	protected void makeViewEditActions() {
		// View/Edit opens the selected row in the current tab through processLeftMouseClick, so it
		// follows the same column rules as a click.
		this.actionViewEdit = new Action() {
			public void run() {
				IModel selectedObject = getSelectedObjectInView();
				try {
					// With no selection, selectedObject is null and the resulting exception is
					// reported through showErrorForDetailSelection.
					selectedObject.setOpenInNewTab(false);
					processLeftMouseClick(selectedObject);
				} catch (Exception e) {
					showErrorForDetailSelection(selectedObject, g_currentViewId, e);
				}
			}
		};
		this.actionViewEdit.setId("VWEDT");
		this.actionViewEdit.setText("View/Edit");
		this.actionViewEdit.setToolTipText("View/Edit");
		this.actionViewEdit.setImageDescriptor(MdPlugin
				.getImageDescriptor("icons/viewedit.gif"));

		this.actionViewEditNewTab = new Action() {
			public void run() {
				List<IModel> selectedObjects = getSelectedObjectsInView();
				IModel selectedObject = null;
				try {
					// Each selected row is opened in a new tab in turn; an exception stops the
					// loop, so rows after the failing one stay closed, and the error names the row
					// that failed.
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
		this.actionViewEditNewTab.setId("VWEDTNT");
		this.actionViewEditNewTab.setText("View/Edit in new tab");
		this.actionViewEditNewTab.setToolTipText("View/Edit in new tab");
		this.actionViewEditNewTab.setImageDescriptor(MdPlugin
				.getImageDescriptor("icons/vieweditnt.gif"));

	}

	/**
	 * Model behind the filter bar: on top of the mapping from createFieldMapping, it links MDAGP
	 * to FAGP, MDGRP to FAGRP and MDUSER to FUSER and FAUSR, and connects FAUSR with FAGRP for
	 * content assist.
	 */
	private class FilterModel extends Model {

		private static final long serialVersionUID = 1L;

		public FilterModel(IModel sourceObject) {
			fieldMapping = MdTaskView.this.createFieldMapping(sourceObject);
			this.fieldMapping.put("MDAGP", Arrays.asList("FAGP"));	
			this.fieldMapping.put("MDGRP", Arrays.asList("FAGRP"));
			this.fieldMapping.put("MDUSER", Arrays.asList("FUSER", "FAUSR"));			
			getContentAssistConnection().add("FUSER;FAKE");
			getContentAssistConnection().add("FAUSR;FAGRP");				
			// The filter takes the template's field set and then has an ACTIVE field put into it.
			setFields(sourceObject.getFields());
			getFields().put("ACTIVE",
					new Field("ACTIVE", "false", false));
			// The session id is carried over from the template.
			setSessionId(sourceObject.getSessionId());
		}
	}

	@Override
	public void dispose() {
		// After the base dispose, the inherited dispose helper gets this view's id, the template's
		// session id and the two editor ids listed.
		super.dispose();
		String[] ids = new String[] {"com.md.mdcms.editor.MdObjectEditor", "com.md.mdcms.editor.ProjTaskEditor"};
		this.dispose(MdTaskView.ID, g_viewObject.getSessionId(), ids);
	}

}
