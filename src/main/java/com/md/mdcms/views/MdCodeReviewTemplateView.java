/*
 * Shows code review templates in an Eclipse view with a filter header above a table. The
 * constructor sets the view object that later steps read. createPartControl then builds the
 * header, filter, table, listeners, context menu and actions in a fixed order. Actions are stored
 * in g_actionlist under string keys, and the context menu is rebuilt from that map and the current
 * selection each time it opens. Add, copy and rename open an AddModelDialog and refresh
 * afterwards, delete asks for confirmation first, and dispose closes listed editors for this
 * view's session.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.CopyController;
import com.md.mdcms.controller.DeleteController;
import com.md.mdcms.controller.EditorController;
import com.md.mdcms.controller.GeneralDetailController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.model.CodeReviewTemplate;
import com.md.mdcms.model.CodeReviewTemplateBatches;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

/**
 * A generic md view for displaying a list of items (code review template).
 */
public class MdCodeReviewTemplateView extends MdFilterListView {
	
	/**
	 * Passed to the superclass constructor and used as the view id for restoring state, reporting
	 * errors and disposing.
	 */
	public static final String ID = "com.md.mdcms.views.MdCodeReviewTemplateView";
	
	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}
	
	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {
				
		// Restores the saved state from the memento before the single-argument init runs with the
		// site.
		restoreViewState(memento, ID);

		init(site);
	}

	@Override
	public void saveState(IMemento memento) {
		
		saveViewState(memento);
	}
	
	/**
	 * Each of these stays null until makeActions runs from createPartControl, so the map fill and
	 * the accessors below see null before that.
	 */
	private Action actionAdd, actionCopy, actionDelete, actionRename, actionForceCodeReview, actionForceNewVersion, actionBatches;
	
	public MdCodeReviewTemplateView() {
		
		super(ID);
		// Set here so that createPartControl's filter model and every action already have a model
		// to read and fill keys from.
		g_viewObject = new CodeReviewTemplate();
	}

	/**
	 * Accessors for the action fields used by the separate action classes.
	 */
	static Action forceCodeReviewActionOf(MdCodeReviewTemplateView view) {
		return view.actionForceCodeReview;
	}

	static Action forceNewVersionActionOf(MdCodeReviewTemplateView view) {
		return view.actionForceNewVersion;
	}

	/**
	 * This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) {
		
		createStandardViewHeader(parent, 4);
		
		// The filter model takes its fields and session id from g_viewObject, so the constructor
		// must have set it before this call.
		createFilterPart(new MdCodeReviewTemplateView.FilterModel(g_viewObject));
		
		createStandardTableViewer(4, true);
		
		hookListeners();
		hookContextMenu();
		
		// Must come before fillActions, which stores these action references in g_actionlist;
		// swapping them would store nulls.
		makeActions();
		fillActions();
		contributeToActionBars();
		
		setTableSelectionProvider();
		
		fetchOptionLists();
	}
	
	protected void fillActions() {
		
		g_actionlist.put("REFRESH", actionRefresh);
		g_actionlist.put("ADD", actionAdd);
		g_actionlist.put("COPY", actionCopy);
		g_actionlist.put("DELETE", actionDelete);
		g_actionlist.put("RENAME", actionRename);
		g_actionlist.put("FORCECR", actionForceCodeReview);
		g_actionlist.put("FORCEVER", actionForceNewVersion);
		g_actionlist.put("BATCHES", actionBatches);
		
		// Only add, copy, delete and refresh are passed as global actions; the other registered
		// actions appear only in the menus built from g_actionlist.
		fillGlobalActions(actionAdd, actionCopy, actionDelete, actionRefresh);
	}
	
	protected void hookListeners() {
		
		hookMouseAndKeyListenersForTableViewer();
		
		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				
				// Selection changes are handled only when leftMousePressOK returns true.
				if(leftMousePressOK()) {
					
					IModel selectedObject = null;
					
					try {
						
						// Updates the stored table selection before it is read, so
						// getSelectedObjectInView returns the row just clicked.
						setTableViewerSelection();
						selectedObject = getSelectedObjectInView();
						
						if(selectedObject != null) {				
					
							// A plain click reuses the existing tab; the new-tab action sets true
							// instead.
							selectedObject.setOpenInNewTab(false);
							processLeftMouseClick(selectedObject);
						}
					}
					catch(Exception exc) {
						
						// selectedObject is still null here if the exception was thrown before the
						// selection was read.
						showErrorForDetailSelection(selectedObject, ID, exc);
					}
				}						
			}
		});
	}

	protected void processLeftMouseClick(IModel selectedObject) throws InstantiationException, IllegalAccessException {

		processNormalLeftMouseClick(selectedObject);
		setFocus();
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// Clears the menu each time it opens, so fillContextMenu rebuilds it from the selection at
		// that moment.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
		g_tableViewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, g_tableViewer);
	}

	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(actionRefresh);
	}

	private void fillContextMenu(IMenuManager manager) {
		
		setTableViewerSelection();
		// Builds the menu entries from the registered action map, the view object and the selected
		// row.
		OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, getSelectedObjectInView(), null);
	}

	protected void fillLocalToolBar(IToolBarManager manager) {
		
		super.fillLocalToolBar(manager);
	}

	protected void makeActions() {
		
		super.makeActions();
		makeSortOrderActions();
		// Drops any favourites action that super.makeActions may have created.
		actionFavourites = null;
		makeViewEditActions();
		
		// Created after super.makeActions, so this refresh action replaces any set there.
		actionRefresh = new Action() {
			public void run() {
				try {
					refreshViewWithNewFilter();
				}
				catch(Exception e) {
					
					showErrorForAction(ID, actionRefresh.getId(), e);
				}
			}
		};
		actionRefresh.setText("Refresh code review template view");
		actionRefresh.setToolTipText("Refresh code review template view");
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));
		
		actionAdd = new Action() {
			public void run() {
				
				try {
					refreshMoveUIValueToObject(false);
					IModel model = AddController.preAdd(g_viewObject, g_viewObject.getClass());
					// When preAdd returns a model that is not ok, the dialog is never shown.
					if(!model.isOk()) {
						return;
					}
					
					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), model, "Add");
					
					if(amd.open() == Dialog.OK) {
						
						model = amd.getModel();
						
						// The table refreshes only if the dialog closed with OK and the model
						// returned from it is still ok.
						if(model.isOk()) {
							
							refresh();
						}
					}
				}
				catch(Exception e) {
					
					showErrorForAction(ID, actionAdd.getId(), e);
				}
			}
		};
		
		actionCopy = new Action() {
			public void run() {
				
				try {
					
					IModel currentCopy = getSelectedObjectInView();
					// With no row selected, copy ends silently.
					if(currentCopy == null) {
						return;
					}
					
					// Fills the selected row's keys from g_viewObject before preCopy builds the
					// model for the dialog.
					currentCopy.fillKeys(g_viewObject);
					IModel model = CopyController.preCopy(currentCopy);
					if(!model.isOk()) {
						return;
					}
					
					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), model, "Copy");
					
					if(amd.open() == Dialog.OK) {
						
						model = amd.getModel();
						
						if(model.isOk()) {
							
							refresh();
						}
					}
				}
				catch(Exception e) {
					
					showErrorForAction(ID, actionCopy.getId(), e);
				}
			}
		};
		
		actionDelete = new Action() {
			public void run() {
				
				try {
					IModel selectedObject = getSelectedObjectInView();
					selectedObject.fillKeys(g_viewObject);
					
					// preDelete reports its status on selectedObject itself, which isOk then
					// checks, instead of returning a new model.
					DeleteController.preDelete(selectedObject);
					if(!selectedObject.isOk()) {
						return;
					}

					boolean ok = MessageDialog.openConfirm(
								g_tableViewer.getControl().getShell(),
								"Delete confirmation",
								"Are you sure you want to remove code review template " + selectedObject.toString() + "?");
					if (ok) {
						
						DeleteController.postDeleteNew(selectedObject);
						
						// Open editors for the object get the CLOSE refresh and the table reloads
						// only when postDeleteNew leaves the object ok.
						if(selectedObject.isOk()) {
							
							EditorController.editorRefresh(selectedObject, "CLOSE");
							refresh();
						}
					}
				}
				catch(Exception e) {
					
					showErrorForAction(ID, actionDelete.getId(), e);
				}
			}
		};
		
		actionRename = new Action() {
			public void run() {
				
				try {
					
					IModel currentRename = getSelectedObjectInView();
					if(currentRename == null) {
						return;
					}
					
					// Rename uses the general preAction with the RENAME code and then follows the
					// same dialog and refresh path as add.
					IModel model = GeneralDetailController.preAction(currentRename, "RENAME");
					if(!model.isOk()) {
						return;
					}
					
					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), model, "Rename");
					
					if(amd.open() == Dialog.OK) {
						
						model = amd.getModel();
						
						if(model.isOk()) {
							
							refresh();
						}
					}
				}
				catch(Exception e) {
					
					showErrorForAction(ID, actionRename, e);
				}
			}
		};
		
		actionBatches = new Action() {
			public void run() {
				
				try {
					
					IModel model = getSelectedObjectInView();
					// Opens the batches table view for the selected template, passing the model
					// along.
					prepareAndOpenTableView(CodeReviewTemplateBatches.class, "com.md.mdcms.views.MdCodeReviewTemplateBatchesView", "actionBatches", model);
				}
				catch(Exception e) {
					
					showErrorForAction(ID, actionBatches, e);
				}
			}
		};
		
		actionForceCodeReview = new Action() {
			@Override
			public void run() {

				try {

					IModel model = getSelectedObjectInView();
					if(model != null) {

						// Calls only preAction with the FORCECR code; its returned model is
						// ignored and the table is not refreshed.
						GeneralDetailController.preAction(model, "FORCECR");
					}
				}
				catch(Exception e) {

					showErrorForAction(ID, actionForceCodeReview, e);
				}
			}
		};
		
		actionForceNewVersion = new Action() {
			@Override
			public void run() {

				try {

					IModel model = getSelectedObjectInView();
					if(model != null) {

						// Same as the force code review action, but with the FORCEVER code.
						GeneralDetailController.preAction(model, "FORCEVER");
					}
				}
				catch(Exception e) {

					showErrorForAction(ID, actionForceNewVersion, e);
				}
			}
		};
	}

	protected void makeViewEditActions() {
		
		// Same path as a table click, but with no leftMousePressOK check, and errors are reported
		// under g_currentViewId.
		actionViewEdit = new Action() {
			public void run() {
				
				IModel selectedObject = getSelectedObjectInView();
				try {
					
					selectedObject.setOpenInNewTab(false);
					processLeftMouseClick(selectedObject);
				}
				catch(Exception e) {
					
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
				
				IModel selectedObject = getSelectedObjectInView();
				try {
					
					// The only difference from View/Edit: the detail opens in a new tab.
					selectedObject.setOpenInNewTab(true);
					processLeftMouseClick(selectedObject);
				}
				catch(Exception e) {
					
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
	 * Passing the focus 
	 */
	public void setFocus() {
		// Called at the end of processLeftMouseClick, so focus returns to the table after a detail
		// is opened.
		g_tableViewer.getControl().setFocus();
	}
	
	@Override
	public void dispose() {
		
		// Runs the superclass dispose first, then the view-specific dispose for this id, session
		// and editor list.
		super.dispose();
		String[] editorList = {"com.md.mdcms.editor.MdAttributePipelineEditor",
				"com.md.mdcms.editor.PropertiesEditor"};
		
		dispose(ID, g_viewObject.getSessionId(), editorList);
	}
	
	/**
	 * Filter model for the header. Each entry in fieldMapping maps a view-object field to a list
	 * of filter fields, for example MDAGP to FAGP. It takes the field set and session id of the
	 * model it is built from.
	 */
	public class FilterModel extends Model {

		private static final long serialVersionUID = 1L;

		public FilterModel(IModel sourceModel) {
			fieldMapping = new HashMap<String, List<String>>();
			fieldMapping.put("MDAGP", Arrays.asList("FAGP"));
			fieldMapping.put("MDLVL", Arrays.asList("FLVL"));
			fieldMapping.put("MDOBJA", Arrays.asList("FOBJA"));

			setFields(sourceModel.getFields());
			setSessionId(sourceModel.getSessionId());
		}
		
		public void prepareForCA(String selectionId) {
			
			// For FPSID, SVRTYP is set to P; for FFSID, it is set to F; any other id leaves the
			// fields unchanged.
			if(selectionId.equals("FPSID")) {
				
				setFieldValue("SVRTYP", "P");
			}
			else if(selectionId.equals("FFSID")) {
				
				setFieldValue("SVRTYP", "F");
			}
		}
		
		public void switchBackAfterCA(String fieldName) {
			
			// Removes SVRTYP whatever fieldName is, undoing what prepareForCA added.
			removeField("SVRTYP");
		}
	}
}
