/*
 * Shows projects and their objects in a filterable tree and routes clicks, menus and toolbar
 * actions on them to dialogs, editors and other views. createPartControl builds the filter from
 * FilterModel and then the tree. It then creates the actions and registers them in g_actionlist
 * under option codes, so option lists and column clicks can find them, and it adds the context
 * menu, toolbar and drag support. Each selection change goes through one of the two hook methods
 * into processLeftMouseClick. That method picks its handling from the selected object's type and
 * the clicked column in the inherited g_selectedColumnName, which the listeners clear after every
 * click. Most state is shared through inherited g_ fields such as g_treeViewer, g_actionlist and
 * g_currentSelectedTreeItems.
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
import com.md.mdcms.model.ProjectInvolvedGroup;
import com.md.mdcms.model.RFP;
import com.md.mdcms.model.StatusChange;
import com.md.mdcms.model.Task;
import com.md.mdcms.model.TransferObject;
import com.md.mdcms.views.listener.DragViewListener;
import com.md.mdcms.views.provider.MdProjectLabelProvider;
import com.md.mdcms.views.provider.MdProjectLabelProviderTooltip;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

/*
 * The view class for the Project view
 */
public class MdProjectView extends MdFilterListView {
	/**
	 * View id passed to the superclass and used for saved state, error reporting, detail objects
	 * and closing editors on dispose.
	 */
	public static final String ID = "com.md.mdcms.views.MdProjectView";

	/**
	 * Created in makeActions and stored in g_actionlist by fillActions, so makeActions has to run
	 * first or the map would hold nulls.
	 */
	private Action actionAdd;
	private Action actionCopy;
	private Action actionRenameProject;
	private Action actionProjectTasks;
	private Action actionProjectInvolvedGroups;

	/**
	 * The Project instance is the view's request model, used for the filter, the option lists and
	 * the drag listener's type name.
	 */
	public MdProjectView() {
		super(ID);
		g_tooltip = true;
		g_viewObject = new Project();
	}

	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		// The saved state is restored before the site is initialised, and the work is then passed
		// to init(site).
		restoreViewState(memento, ID);
		init(site);
	}

	@Override
	public void saveState(IMemento memento) {
		saveViewState(memento);
	}

	@Override
	public void createPartControl(Composite parent) {
		createStandardViewHeader(parent, 1);
		createFilterPart(new FilterModel(g_viewObject));
		// With g_tooltip set true in the constructor, this branch is the one taken here; each
		// branch pairs its own label provider with its own selection listener.
		if (g_tooltip) {
			g_treeLabelProviderClass = MdProjectLabelProviderTooltip.class;
			createStandardTreeViewerTooltip(1, true, true);
			ColumnViewerToolTipSupport.enableFor(g_treeViewer);
			hookListenersFavourites();
		} else {
			// This label provider is an instance built with the session id, while the tooltip
			// branch passes only a class.
			g_treeLabelProvider = new MdProjectLabelProvider(g_triggerObject.getSessionId()); 
			createStandardTreeViewer(1, true, true);
			hookListeners();
		}
		// Order matters: actions must exist before fillActions maps them and before the menu and
		// action bars add them.
		makeActions();
		fillActions();
		hookContextMenu();
		contributeToActionBars();
		setTreeSelectionProvider();
		// Shows any messages left in the response of loading the view object, using the part's
		// parent composite.
		g_viewObject.getResponseOperation().showMessages(parent);
		fetchOptionLists();
		// Drag support
		int operations = DND.DROP_MOVE;
		Transfer[] transferType = new Transfer[] { TransferObject.getInstance() };
	    g_treeViewer.addDragSupport(operations, transferType, new DragViewListener(g_treeViewer, g_viewObject.getClass().getSimpleName()));		
	}

	/**
	 * Maps the option codes from the option lists to actions; actionAddObject is under both
	 * ADDMdObject and ADDOBJ, and actionCopyObject under both COPYMdObject and COPYIHObject.
	 */
	@Override
	protected void fillActions() {
		super.fillActions();
		g_actionlist.put("ADD", actionAdd);
		g_actionlist.put("COPY", actionCopy);
		g_actionlist.put("RENAME", actionRenameProject);
		g_actionlist.put("ADDMdObject", actionAddObject);
		g_actionlist.put("COPYMdObject", actionCopyObject);
		g_actionlist.put("COPYIHObject", actionCopyObject);
		g_actionlist.put("ADDOBJ", actionAddObject);
		g_actionlist.put("PRJTASK", actionProjectTasks);
		g_actionlist.put("PRJGRP", actionProjectInvolvedGroups);
		g_actionlist.put("LINKS", actionLinkslist);
		// Binds the dispatching New, Copy and Delete actions built in makeActions, plus refresh,
		// to the workbench's global handlers.
		fillGlobalActions(actionNewGlobal, actionCopyGlobal, actionDeleteGlobal, actionRefresh);
	}

	/**
	 * Listener for the tree without tooltips; it acts only when leftMousePressOK accepts the
	 * event, and any exception is reported with the object, which may be null.
	 */
	protected void hookListeners() {
		hookMouseAndKeyListenersForTreeViewer();
		g_treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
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
						showErrorForDetailSelection(selectedObject, ID, ex);
					}
					// reset the clicked column
					g_selectedColumnName = null;
				}
			} 
		});
	}

	/**
	 * Listener for the tooltip tree, which can also hold pending placeholder nodes and header rows
	 * besides normal objects.
	 */
	protected void hookListenersFavourites() {
		hookMouseAndKeyListenersForTreeViewer();
		g_treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				setTreeViewerSelection();
				if (leftMousePressOK()) {
					ITreeObject selectedObject = null;
					try {
						selectedObject = (ITreeObject)getSelectedObjectInView();
						boolean doNormalLeftMouseClick = true;
						if (selectedObject != null) {
							// A pending node loads the next batch of children instead of opening
							// anything.
							if (selectedObject instanceof PendingMdObject) {
								// dummy node for background loading of objects,
								// needs different handling
								loadNextChildren(selectedObject);
							} else if (selectedObject instanceof MdObjectHeader) {
								// treetable holding headers for the favourite objects
								doSetPositionProcess(selectedObject,g_currentSelectedTreeItems);
							} else {
								Object actionObject = null;
								// A click on a known column may resolve to an action; when one is
								// found, it runs in place of the normal detail opening.
								if (g_selectedColumnName != null) {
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
						showErrorForDetailSelection(selectedObject, ID, ex);
					}
					// reset the clicked column
					g_selectedColumnName = null;
				}
			} 
		});
	}

	/**
	 * Chooses what a click opens. Projects go to leftMouseClickProjectHandling; MdObject and
	 * IHObject go by the clicked column, and some columns swap in a wrapper model first. For
	 * example, a click on MDLVL wraps the object in a Level, and the Level is then opened as a
	 * normal click. Other types leave the flag false, so nothing is opened.
	 */
	protected void processLeftMouseClick(IModel selectedObject) throws InstantiationException, IllegalAccessException {
		boolean doNormalLeftMouseClick = false;
		if (selectedObject instanceof Project) {
			doNormalLeftMouseClick = leftMouseClickProjectHandling(selectedObject);
		} else if (selectedObject instanceof MdObject || selectedObject instanceof IHObject) {
			// same logic can be used here for these cases
			if (g_selectedColumnName != null) {
				// For an MdObject the source editor opens only when the EDITSRC option is present,
				// and otherwise nothing happens; an IHObject with an empty SRCTYP opens its
				// details instead.
				if (g_selectedColumnName.equals("SRCICO")) {
					if (selectedObject instanceof MdObject) {
						// load the editor
						if (OptionListController.hasOption(g_viewObject, selectedObject, "EDITSRC")) {
							// showWhile runs sourceAction on the calling thread with a busy cursor
							// shown until it returns.
							BusyIndicator.showWhile(Display.getDefault(),new Runnable() {
								@Override
								public void run() {
									sourceAction(false, true);
								}      				
							});
						}
					} else {
						// source type Empty
						if (selectedObject.getFieldValue("SRCTYP").equals("")) {
							doNormalLeftMouseClick = true;
						} else {
							BusyIndicator.showWhile(Display.getDefault(),new Runnable() {
								@Override
								public void run() {
									sourceAction(false, true);
								}      				
							});          			
						}
					}
				} else if (g_selectedColumnName.equals("MDRFP")) {
					// call the action of the option		
					Object actionObject = null;
					// A value of "0" runs the action registered as RFPASSIGN, if there is one; any
					// other value opens the object wrapped as an RFP model.
					if (selectedObject.getFieldValue("MDRFP").equals("0")) {
						actionObject = g_actionlist.get("RFPASSIGN");
						if (actionObject != null) {
							doNormalLeftMouseClick = false;
							((IAction)actionObject).run();
						}
					} else {
						IModel newSelectedObject = new RFP();
						newSelectedObject.setModel(selectedObject);
						selectedObject = (ITreeObject)newSelectedObject;
						doNormalLeftMouseClick = true;
					}
				} else if (g_selectedColumnName.equals("MDOBJA")) {
					IModel newSelectedObject = new ObjectAttribute();
					newSelectedObject.setModel(selectedObject);
					selectedObject = (ITreeObject)newSelectedObject;
					doNormalLeftMouseClick = true;
				} else if (g_selectedColumnName.equals("MDLVL")) {
					IModel newSelectedObject = new Level();
					newSelectedObject.setModel(selectedObject);
					selectedObject = (ITreeObject)newSelectedObject;
					doNormalLeftMouseClick = true;
				} else if (g_selectedColumnName.equals("MDOVRE")) {
					// The action key is the icon name that MdStore maps to the field name, not the
					// field name itself.
					Object actionObject = g_actionlist.get(MdStore.fieldNameToIconNameMap.get("MDOVRE"));
					if (actionObject != null) {
						doNormalLeftMouseClick = false;
						((IAction)actionObject).run();
					}
				} else if (g_selectedColumnName.equals("MDSCR")) {
					// handle launch
					Object actionObject = g_actionlist.get(MdStore.fieldNameToIconNameMap.get("MDSCR"));
					if (actionObject != null) {
						doNormalLeftMouseClick = false;
						((IAction)actionObject).run();
					}
				} else {
					doNormalLeftMouseClick = true;
				}
			} else {
				doNormalLeftMouseClick = true;
			}
		} 
		// selectedObject may by now be the RFP, ObjectAttribute or Level wrapper and not the
		// clicked row.
		if (doNormalLeftMouseClick) {
			processNormalLeftMouseClick(selectedObject);
		}
	}

	/**
	 * Returns true, meaning the caller should open details, only when URL handling did not take
	 * the click and no column was clicked; every column click is handled here and returns false.
	 */
	private boolean leftMouseClickProjectHandling(IModel selectedObject) throws InstantiationException, IllegalAccessException {
		if (urlHandling(selectedObject)) {
			return false;
		}
		if (g_selectedColumnName != null) {
			// LINKS opens the link list view for this project with the PROJ context.
			if (g_selectedColumnName.equals("LINKS")) {
				prepareAndOpenTableViewWithAction(Links.class, "com.md.mdcms.views.MdLinklistView", 
						"actionLinks", selectedObject, "PROJ");
			} else if (g_selectedColumnName.equals("MMTCNT")) {
				actionProjectTasks.run();
			} else if (g_selectedColumnName.equals("MMSTS")) {
				// Statuses are fetched first, and the dialog opens only if that request is ok;
				// otherwise its highest severity and error message are shown.
				IModel statusChange = new StatusChange();
				statusChange.setModel(selectedObject);
				StatusChangeController.getStatuses(statusChange);
				// if ok then open the dialog
				if (statusChange.isOk()) {
					StatusChangeDialog statusChangeDialog = new StatusChangeDialog(g_parent.getShell(), statusChange);
					// Only on OK are the status-dependent views refreshed; a cancel falls through
					// to the same false result.
					if (statusChangeDialog.open() == Window.OK) {
						// refresh the views with the new status
						for (String viewId : VIEWS_TO_REFRESH_WITH_STATUS) {
							refreshView(viewId); 
						}
						return false;
					}
				} else {
					new MdMessageDialog(statusChange.getHighestSeverity(),"Status change message",statusChange.getErrorMessage());
				}
			} else {
				// launch the details
				IModel detailObject = DetailDataController.getDetailObject(selectedObject);
				detailObject.setListView(ID, g_secondaryId);
				detailObject.setObjectStore(g_currentSelectedTreeItems);
				detailObject.getFieldMapping().put("MDGRP", Arrays.asList("MMAGRP"));
				detailObject.getFieldMapping().put("MDUSER", Arrays.asList("MMASSN","MMUSER"));
				FileSourceController.openSpecial(detailObject);
			}
			return false;
		}
		return true;
	}
	
	/*
	 * Context menu
	 */
	private void hookContextMenu() {
		// setRemoveAllWhenShown empties the menu before each showing, so fillContextMenu rebuilds
		// it from the current selection every time.
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(g_treeViewer.getControl());
		g_treeViewer.getControl().setMenu(menu);
		// Registering with the site lets other plug-ins add entries to this menu.
		getSite().registerContextMenu(menuMgr, g_treeViewer);
	}

	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager) {
		// Pulldown view menu  
		manager.add(actionRefresh);
	}

	/**
	 * Builds the menu from the option list that fits the first selected object, passing the
	 * multi-select rules for its class. MdObject and IHObject selections also get the superclass
	 * entries. A header row as first selection leaves the menu empty.
	 */
	private void fillContextMenu(IMenuManager manager) {
		setTreeViewerSelection();
		List<IModel> selectedObjectsInView = getSelectedObjectsInView();
		IModel firstSelectedObject = MdUtil.getFirstSelectedObject(selectedObjectsInView);
		if (firstSelectedObject != null) {
			if (MdUtil.objectNotHeader(firstSelectedObject)) {
				List<String> ENABLE_MULTI_SELECT_REQ_CODE = MdStore.ENABLE_MULTI_SELECT_REQ_CODE.get(firstSelectedObject.getClass().getSimpleName());
				List<String> ENABLE_MULTI_SELECT_REQ_CODE_SP = MdStore.ENABLE_MULTI_SELECT_REQ_CODE_SP.get(firstSelectedObject.getClass().getSimpleName());
				// The option list to use is resolved from the first object, and its items come
				// from the options fetched by fetchOptionLists.
				String listFunctionForOptionsToUse = getListFunctionForOptionsToUse(firstSelectedObject);
				OptionListController.getOptionListForNew(g_actionlist,manager, g_viewObject, selectedObjectsInView, null, null, 
						g_optionlistItemsMap.get(listFunctionForOptionsToUse), ENABLE_MULTI_SELECT_REQ_CODE, ENABLE_MULTI_SELECT_REQ_CODE_SP);
				if (firstSelectedObject instanceof MdObject || firstSelectedObject instanceof IHObject) {
					// The superclass entries get the selection converted to MdObject models, not
					// the raw selection.
					selectedObjectsInView = getSelectedMdObjectsAsModels();
					super.fillContextMenu(manager, selectedObjectsInView);
					if (firstSelectedObject instanceof MdObject) {
						// RFP Remove is dropped when every selected MdObject has MDRFP "0", and
						// always dropped for IHObject selections.
						if (MdUtil.allValueFromObjectCheckTrue(selectedObjectsInView, "MDRFP", "0")) {
							manager.remove(actionRFPRemove.getId());
						}
					} else {
						manager.remove(actionRFPRemove.getId());
					}    			
				}
				// These flags are cleared after being read, so each menu uses them at most once.
				if (g_hasMultiSelection) {
					List<String> DISABLE_MULTI_SELECT_REQ_CODE = MdStore.DISABLE_MULTI_SELECT_REQ_CODE.get(firstSelectedObject.getClass().getSimpleName());
					disableAction(manager, DISABLE_MULTI_SELECT_REQ_CODE);
				}
				if (g_hasDifferentSelectedObjects) {
					disableAction(manager, MdStore.ENABLE_MULTI_SELECT_REQ_CODE.get(g_viewObject.getClass().getSimpleName())); 
				}
				g_hasMultiSelection = false;
				g_hasDifferentSelectedObjects = false;
			} 
		} else {
			// With nothing selected, only the options of the view object itself are offered.
			OptionListController.getOptionListFor(g_actionlist,manager, g_viewObject, null, null);
		}
	}
	
	/**
	 * Variant for a single selection: an IHObject is copied into a plain MdObject before its
	 * options are fetched, and RFP Remove is dropped when MDRFP parses to zero or less. parseInt
	 * throws NumberFormatException on a non-numeric value.
	 */
	private void fillContextMenuOld2(IMenuManager manager) {
		setTreeViewerSelection();
		g_viewToPass = this;
		IModel selectedObject = getSelectedObjectInView();
		// if null initially everything is disabled
		if (selectedObject != null) {
			// The IHObject is copied into a plain MdObject so that no specialised object is built
			// when the options are fetched.
			IModel objectToProcess = selectedObject;
			if (selectedObject instanceof IHObject) {
				// prevent creation of specialized IHO object holding the
				// information
				objectToProcess = new MdObject();
				objectToProcess.setModel(selectedObject);
			}
			OptionListController.getOptionListForNew(g_actionlist, manager,g_viewObject, objectToProcess, null, null, 
					g_optionlistItemsMap.get(objectToProcess.getLIST_FUNCTION()));
			if (selectedObject instanceof MdObject) {
				List<IModel> selectedObjectsInView = getSelectedMdObjectsAsModels();
				super.fillContextMenu(manager, selectedObjectsInView);
				if (selectedObject instanceof MdObject
						&& Integer.parseInt(selectedObject.getFieldValue("MDRFP")) <= 0) {
					manager.remove(actionRFPRemove.getId());
				}
			} else if (selectedObject instanceof IHObject) {
				List<IModel> selectedObjectsInView = getSelectedMdObjectsAsModels();
				super.fillContextMenu(manager, selectedObjectsInView);
			}
		} else {
			OptionListController.getOptionListFor(g_actionlist,manager, g_viewObject, null, null);
		}
	}

	/**
	 * Variant without the null check or the RFP handling; it otherwise fetches options the same
	 * way as the method above.
	 */
	private void fillContextMenuOld(IMenuManager manager) {
		setTreeViewerSelection();
		g_viewToPass = this;
		IModel selectedObject = getSelectedObjectInView();
		IModel objectToProcess = selectedObject;
		if (selectedObject instanceof IHObject) {
			// prevent creation of specialized IHO object holding the information
			objectToProcess = new MdObject();
			objectToProcess.setModel(selectedObject);
		}
		OptionListController.getOptionListForNew(g_actionlist,manager, g_viewObject, objectToProcess, null, null, 
				g_optionlistItemsMap.get(objectToProcess.getLIST_FUNCTION()));
			if (selectedObject instanceof MdObject) {
				List<IModel> selectedObjectsInView = getSelectedMdObjectsAsModels();
				super.fillContextMenu(manager, selectedObjectsInView);
			} else if (selectedObject instanceof IHObject) {
				List<IModel> selectedObjectsInView = getSelectedMdObjectsAsModels();
				super.fillContextMenu(manager, selectedObjectsInView);
			}    	
	}
	
	/*
	 * The toolbar button
	 */
	@Override
	protected void fillLocalToolBar(IToolBarManager manager) {
		super.fillLocalToolBar(manager);
	}

	/**
	 * The superclass actions are made first, then sort and view/edit actions, and then the actions
	 * of this view, which override inherited fields.
	 */
	@Override
	protected void makeActions() {
		super.makeActions();
		super.makeSortOrderActions();
		makeViewEditActions();
		// New, Copy and Delete pick an action by the selected object's type and do nothing for any
		// other type or an empty selection.
		this.actionNewGlobal = new Action() {
			public void run() {
				IModel currentSelection = getSelectedObjectInView();
				if (currentSelection instanceof Project) {
					actionAdd.run();
				} else if (currentSelection instanceof MdObject) {
					actionAddObject.run();
				}
			}
		};
		this.actionCopyGlobal = new Action() {
			public void run() {
				IModel currentSelection = getSelectedObjectInView();
				if (currentSelection instanceof Project) {
					actionCopy.run();
				} else if (currentSelection instanceof MdObject) {
					actionCopyObject.run();
				}
			}
		};
		this.actionDeleteGlobal = new Action() {
			public void run() {
				IModel currentSelection = getSelectedObjectInView();
				if (currentSelection instanceof MdObject) {
					actionDeleteObject.run();
				}
			}
		};
		// Opens the task tree view for the selection; the MMTCNT column click runs this same
		// action.
		actionProjectTasks = new Action() {
			public void run() {
				openTreeViewAction(Task.class, 
						"com.md.mdcms.views.MdTaskView", "actionProjectTasks");
			}
		};
		actionProjectInvolvedGroups = new Action() {
			public void run() {
				IModel currentSelection = getSelectedObjectInView();
				prepareAndOpenTableView(ProjectInvolvedGroup.class, 
						"com.md.mdcms.views.MdProjectInvolvedGroupsView", "actionProjectInvolvedGroups", currentSelection);
			}
		};
		// Reloads the tree with the current filter values; failures are shown as an action error.
		actionRefresh = new Action() {
			public void run() {
				try {
					refreshViewWithNewFilter();
				} catch (Exception e) {
					showErrorForAction(ID,actionRefresh,e);
				}
			}
		};
		actionRefresh.setText("Refresh project view");
		actionRefresh.setToolTipText("Refresh project view");
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));
		actionAdd = new Action() {
			public void run() {
				try {
					// preAddNew builds the new project from the view object; a result that is not
					// ok stops here without opening the dialog.
					ITreeObject treeObject = AddController.preAddNew((ITreeObject)g_viewObject,Project.class);
					if (!treeObject.isOk()) {
						return;
					}
					// mapping for context and real AGRP and ASSN
					treeObject.getFieldMapping().put("MDGRP", Arrays.asList("MMAGRP"));
					treeObject.getFieldMapping().put("MDUSER", Arrays.asList("MMASSN","MMUSER"));
					AddProjTaskSubtaskDialog amd = new AddProjTaskSubtaskDialog(MdUtil.getShellWithLocation(), treeObject, "Add");
					// The view is refreshed only when the dialog returns OK and the model it
					// returns is ok.
					if (amd.open() == Window.OK) {
						treeObject = (ITreeObject)amd.getModel();
						if (treeObject.isOk()) {
							actionRefresh.run();
						}
					}
				} catch (Exception e) {
					showErrorForAction(ID,actionAdd,e);
				}
			}
		};
		actionAddObject = new Action() {
			public void run() {
				try {
					MdObject mdObject = new MdObject();
					mdObject.setSessionId(g_triggerObject.getSessionId());
					// The new object takes its keys from the current selection when there is one.
					if (getSelectedObjectInView() != null) {
						mdObject.fillKeys(getSelectedObjectInView());
					}
					ITreeObject treeObjectNew = new ObjectController().add(MdUtil.getShellWithLocation(), mdObject);
					// Only a return code of 1 from processRefresh triggers the reload.
					int returnCode = processRefresh(treeObjectNew);
					if (returnCode == 1) {
						actionRefresh.run();
					}
				} catch (Exception e) {
					showErrorForAction(ID,actionAddObject,e);
				}
			}
		};
		// Same flow as add, but it starts from the selected project and opens the dialog on the
		// view's own shell.
		actionCopy = new Action() {
			public void run() {
				try {
					ITreeObject selectedObject = (ITreeObject)getSelectedObjectInView();
					ITreeObject treeObject = CopyController.preCopy(selectedObject);
					if (!treeObject.isOk()) {
						return;
					}
					// mapping for context and real AGRP and ASSN
					treeObject.getFieldMapping().put("MDGRP", Arrays.asList("MMAGRP"));
					treeObject.getFieldMapping().put("MDUSER", Arrays.asList("MMASSN","MMUSER"));
					AddProjTaskSubtaskDialog amd = new AddProjTaskSubtaskDialog(g_parent.getShell(),treeObject, "Copy");
					if (amd.open() == Window.OK) {
						treeObject = (ITreeObject)amd.getModel();
						if (treeObject.isOk()) {
							actionRefresh.run();
						}
					}
				} catch (Exception e) {
					showErrorForAction(ID,actionCopy,e);
				}
			}
		};
		// After a rename that was not cancelled, the new MDPROJ is written into the model of the
		// first selected tree item. The tree is then refreshed and that item reselected. This
		// reads g_currentSelectedTreeItems as a TreeItem array with at least one element.
		this.actionRenameProject = new Action() {
			public void run() {
				try {
					ITreeObject currentObject = (ITreeObject)getSelectedObjectInView();
					if (currentObject != null) {
						boolean canceled = new ObjectController().rename(g_parent.getShell(), currentObject);
						if (!canceled) {
							Object model = null;
							TreeItem[] selectedTreeItems = (TreeItem[])g_currentSelectedTreeItems;
							model = selectedTreeItems[0].getData();
							IModel modelObject = (IModel)model;
							modelObject.setFieldValue("MDPROJ", currentObject.getFieldValue("MDPROJ"));
							g_treeViewer.refresh();
							g_treeViewer.getTree().setSelection(selectedTreeItems[0]);
							g_treeViewer.getTree().showSelection();
							MdUtil.resizeTreeColumns(g_treeViewer);
						}
					}
				} catch (Exception e) {
					showErrorForAction(g_currentViewId,actionRenameProject,e);
				}
			}
		};
		actionCopyObject = new Action() {
			public void run() {
				try {
					ITreeObject selectedObject = (ITreeObject)getSelectedObjectInView();
					ITreeObject objectToProcess = selectedObject;
					if (selectedObject instanceof IHObject) {
						// prevent creation of specialized IHO object holding the information
						objectToProcess = new MdObject();
						objectToProcess.setModel(selectedObject);
					}
					// The view is refreshed only when copy returns false.
					if (!new ObjectController().copy(MdUtil.getShellWithLocation(), objectToProcess)) {
						refresh();
					}
				} catch (Exception e) {
					showErrorForAction(ID,actionCopyObject,e);
				}
			}
		};
	}

	/**
	 * View/Edit takes the same path as a plain left click. The new-tab variant does this for each
	 * selected object in turn, and the first exception ends the loop.
	 */
	@Override
	protected void makeViewEditActions() {
		actionViewEdit = new Action() {
			public void run() {
				IModel selectedObject = getSelectedObjectInView();
				try {
					// With nothing selected, this call throws, and the error is reported through
					// showErrorForDetailSelection.
					selectedObject.setOpenInNewTab(false);
					processLeftMouseClick(selectedObject);
				} catch (Exception e) {  			
					showErrorForDetailSelection(selectedObject,g_currentViewId,e);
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
					for (IModel modelObject : selectedObjects) {
						selectedObject = modelObject;
						selectedObject.setOpenInNewTab(true);
						processLeftMouseClick(selectedObject);
					}
				} catch (Exception e) {  			
					showErrorForDetailSelection(selectedObject,g_currentViewId,e);
				}
			}
		};
		actionViewEditNewTab.setId("VWEDTNT");
		actionViewEditNewTab.setText("View/Edit in new tab");
		actionViewEditNewTab.setToolTipText("View/Edit in new tab");
		actionViewEditNewTab.setImageDescriptor(MdPlugin.getImageDescriptor("icons/vieweditnt.gif"));
	}
	
	/**
	 * Filter model: it copies the view object's field mapping and fields, maps the list columns to
	 * the filter fields, and adds an ACTIVE field set to "false". The session id is taken from the
	 * source object.
	 */
	private class FilterModel extends Model {
		private static final long serialVersionUID = 1L;

		public FilterModel(IModel sourceObject) {
			fieldMapping = createFieldMapping(sourceObject);
			// map the view fields to the filter fields
			fieldMapping.put("MDDSC", Arrays.asList("FDESC"));
			fieldMapping.put("MDGRP", Arrays.asList("FIGRP"));
			// One list field may feed more than one filter field, as MDUSER does here with FINUS
			// and FUSER.
			fieldMapping.put("MDUSER", Arrays.asList("FINUS","FUSER"));
			fieldMapping.put("MDPRI", Arrays.asList("FPRI"));
			fieldMapping.put("MDRFP", Arrays.asList("FRFP"));
			fieldMapping.put("MDSTS", Arrays.asList("FSTS"));
			getContentAssistConnection().add("FUSER;FAKE");
			// connect the group to the assignee
			getContentAssistConnection().add("FINUS;FIGRP");
			setFields(sourceObject.getFields());
			// This field is added after the source fields are copied, so it replaces any ACTIVE
			// field they held.
			getFields().put("ACTIVE", new Field("ACTIVE", "false", false));
			setSessionId(sourceObject.getSessionId());
		}
	}
	
	/**
	 * After the superclass is disposed, the object editor and project/task editor tabs for this
	 * session are closed, but only when a trigger object exists.
	 */
	@Override
	public void dispose() {
		super.dispose();
		// dispose the editor and all tabs (when populated)
		String[] ids = { "com.md.mdcms.editor.MdObjectEditor", "com.md.mdcms.editor.ProjTaskEditor" };
		if (g_triggerObject != null) {
			dispose(ID, g_triggerObject.getSessionId(), ids);
		}
	}

}
