/*
 * Shows attribute scripts in a filterable table and lets the user open, add, copy and delete them,
 * and view a script's contents. The constructor turns tooltip mode on and sets the AttributeScript
 * view object. createPartControl then builds the header, filter, table, listeners, context menu
 * and actions in a fixed order. The actions are stored in g_actionlist under string keys, so the
 * selection listeners and the option-list context menu can look them up by key. A left click
 * either runs an action for the clicked column or falls through to the normal open path in
 * processLeftMouseClick.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.CopyController;
import com.md.mdcms.controller.DeleteController;
import com.md.mdcms.controller.EditorController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.model.AttributeScript;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Level;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.ObjectAttribute;

import java.util.Arrays;
import java.util.HashMap;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdAttributeScriptView extends MdFilterListView {

	/**
	 * View id, used when restoring state, when reporting errors and when disposing related
	 * editors.
	 */
	public static final String ID = "com.md.mdcms.views.MdAttributeScriptView"; //$NON-NLS-1$

	/**
	 * Created in makeActions and stored under "ADD" by fillActions, so makeActions must run first
	 * or a null is registered.
	 */
	private Action actionAdd;

	private Action actionCopy;

	private Action actionDelete;

	/**
	 *  The constructor.
	 */

	public MdAttributeScriptView() {
		super(ID);
		// With tooltip mode set, createPartControl takes the one-column header and tooltip table
		// path and hooks hookListenersTooltip rather than hookListeners.
		g_tooltip = true;
		// Template object whose fields, session id and class drive filtering, adding (a new
		// instance of its class is created) and disposal.
		g_viewObject = new AttributeScript();
	}

	/**
	 * Init method.
	 *
	 * @param site          The View site
	 * @throws PartInitException
	 */

	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	/**
	 * Init method, used when creating views based on a memento.
	 *
	 * @param site          The View site
	 * @param memento       Holding previously saved view data
	 * @throws PartInitException
	 */

	public void init(IViewSite site, IMemento memento) throws PartInitException {
		// Saved state is restored before the one-argument init runs.
		restoreViewState(memento, ID);

		init(site);
	}

	/**
	 * Save the current state of the view.
	 * (IMemento) to save information in.
	 *
	 * @param memento       The IMemento
	 */

	public void saveState(IMemento memento) {
		saveViewState(memento);
	}

	/**
	 * This is a callback that will allow us
	 * to create the content part of the view.
	 *
	 * @param parent        The parent
	 */

	public void createPartControl(Composite parent) {
		// The header column count is 1 in tooltip mode and 4 otherwise, and the table viewer below
		// uses the same count.
		if (g_tooltip) {
			createStandardViewHeader(parent, 1);
		} else {
			createStandardViewHeader(parent, 4);
		}

		// The filter model maps the group, level and object attribute columns to the filter fields
		// FAGP, FLVL and FOBJA.
		createFilterPart(new MdAttributeScriptView.FilterModel(g_viewObject));

		if (g_tooltip) {
			createStandardTableViewerTooltip(1, false, false);
			ColumnViewerToolTipSupport.enableFor(g_tableViewer);
			hookListenersTooltip();
		} else {
			createStandardTableViewer(4, true);
			hookListeners();
		}

		// Order matters here: the table viewer must exist before the context menu is attached to
		// its control, and the actions must be made before fillActions registers them and before
		// the action bars add actionRefresh.
		hookContextMenu();
		makeActions();
		fillActions();

		contributeToActionBars();

		setTableSelectionProvider();

		fetchOptionLists();
	}

	/**
	 * Fill actions in action list.
	 */

	protected void fillActions() {
		/*
		 * fill the action list with the actions
		 */
		g_actionlist.put("REFRESH", actionRefresh); //$NON-NLS-1$

		// These keys are what the listeners and OptionListController look up; SCRCNT is the action
		// a click in the content column runs.
		g_actionlist.put("ADD", actionAdd); //$NON-NLS-1$
		g_actionlist.put("COPY", actionCopy); //$NON-NLS-1$
		g_actionlist.put("DELETE", actionDelete); //$NON-NLS-1$
		g_actionlist.put("SCRCNT", actionScriptContents); //$NON-NLS-1$

		fillGlobalActions(actionAdd, actionCopy, actionDelete, actionRefresh);
	}

	/**
	 * Hook table viewer if tooltip.
	 */

	protected void hookListenersTooltip() {
		hookMouseAndKeyListenersForTableViewer();

		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// Declared outside the try so the error handler can report which object failed,
				// though it may still be null at that point.
				IModel selectedObject = null;
				if (leftMousePressOK()) {
					try {
						setTableViewerSelection();
						selectedObject = getSelectedObjectInView();
						if (selectedObject != null) {
							// Handle if left click in a special column
							boolean doNormalLeftMouseClick = true;
							// g_selectedColumnName names the clicked column; it is reset to null
							// after every handled selection, so a column does not carry over to
							// the next click.
							if (g_selectedColumnName != null) {
								Action action = null;
								// Example: a click in an MSSCRV cell runs the SCRCNT action and
								// skips the normal open, while a click in MDOBJA wraps the row in
								// an ObjectAttribute, so the generic column handling works on that
								// object instead of the script.
								if (g_selectedColumnName.equals("MSSCRV")) {
									/*
									 * attribute script value in content column
									 */
									action = (Action) g_actionlist.get("SCRCNT");
								} else if (g_selectedColumnName.equals("MDOBJA")) {
									/*
									 * object attribute column
									 */
									IModel newSelectedObject = new ObjectAttribute();
									newSelectedObject.setModel(selectedObject);
									selectedObject = newSelectedObject;
								} else if (g_selectedColumnName.equals("MDLVL")) {
									/*
									 * level column
									 */
									IModel newSelectedObject = new Level();
									newSelectedObject.setModel(selectedObject);
									selectedObject = newSelectedObject;
								}
								if (action == null) {
									// Generic column handling may return an action for the
									// possibly wrapped object; a null result means no special
									// handling, and the click falls through to the normal open.
									action = (Action) doSelectColumnNameHandling(selectedObject);
								}
								if (action != null) {
									doNormalLeftMouseClick = false;
									action.run();
								}
							}
							if (doNormalLeftMouseClick) {
								selectedObject.setOpenInNewTab(false);
								processLeftMouseClick(selectedObject);
							}
						}
					} catch (Exception ex) {
						showErrorForDetailSelection(selectedObject, ID, ex);
					}
					// The reset and the focus request come after the catch, so they also happen
					// when an error was shown.
					g_selectedColumnName = null;
					setFocus();
				}
			}
		});
	}

	/**
	 * Hook table viewer if not tooltip.
	 */

	protected void hookListeners() {
		hookMouseAndKeyListenersForTableViewer();

		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IModel selectedObject = null;
				// only do selection handling on left mouse click
				if (leftMousePressOK()) {
					try {
						setTableViewerSelection();
						selectedObject = getSelectedObjectInView();
						if (selectedObject != null) {
							// Handle if left click in a special column
							if (g_selectedColumnName != null) {
								// Unlike the tooltip listener, a click in any named column other
								// than MSSCRV does nothing, and the normal open happens only when
								// no column name is set.
								if (g_selectedColumnName.equals("MSSCRV")) {
									((Action) g_actionlist.get("SCRCNT")).run();
								}
							} else {
								selectedObject.setOpenInNewTab(false);
								processLeftMouseClick(selectedObject);
							}
						}
					} catch (Exception ex) {
						showErrorForDetailSelection(selectedObject, ID, ex);
					}
					g_selectedColumnName = null;
				}
			}
		});
	}

	/**
	 * Process left mouse click.
	 *
	 * @param selectedObject    The selected object
	 * @throws InstantiationException, IllegalAccessException
	 */

	protected void processLeftMouseClick(IModel selectedObject)
			throws InstantiationException, IllegalAccessException {
		// Key fields from the view object are copied into the selected object before the generic
		// open handling uses it.
		selectedObject.fillKeys(g_viewObject);
		processNormalLeftMouseClick(selectedObject);
		setFocus();
	}

	/**
	 * Hook context menu.
	 */

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// The menu is emptied and rebuilt each time it opens, so fillContextMenu always reflects
		// the current selection.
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

	/**
	 * Contribute to action bars.
	 */

	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	/**
	 * Fill local pull down.
	 *
	 * @param manager   The manger
	 */

	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(actionRefresh);
	}

	/**
	 * Fill context menu.
	 *
	 * @param manager   The manger
	 */

	private void fillContextMenu(IMenuManager manager) {
		// The selection is refreshed first, so the option list is built for the row that was
		// right-clicked.
		setTableViewerSelection();
		OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, getSelectedObjectInView(), null);
	}

	/**
	 * Fill local tool bar.
	 *
	 * @param manager   The IToolBarManager
	 */

	protected void fillLocalToolBar(IToolBarManager manager) {
		super.fillLocalToolBar(manager);
	}

	/**
	 * Create actions.
	 */

	protected void makeActions() {
		// The frame load and sort actions come from these helpers; view/edit is built by the
		// override below.
		makeFrameLoadAction();
		makeViewEditActions();
		makeSortOrderActions();

		actionRefresh = new Action() {
			public void run() {
				try {
					refreshViewWithNewFilter();
				} catch (Exception e) {
					showErrorForAction(ID, actionRefresh.getId(), e);
				}
			}
		};
		actionRefresh.setText("Refresh attribute script view"); //$NON-NLS-1$
		actionRefresh.setToolTipText("Refresh attribute script view"); //$NON-NLS-1$
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif")); //$NON-NLS-1$

		actionAdd = new Action() {
			public void run() {
				try {
					// A fresh instance of the view object's class, tied to g_triggerObject, goes
					// to AddController; if preAdd reports not ok, the add stops before any dialog
					// opens.
					IModel modelObject = (IModel) g_viewObject.getClass().newInstance();
					modelObject.setModel(g_triggerObject);
					IModel model = AddController.preAdd(modelObject, g_viewObject.getClass());
					if (!model.isOk()) {
						return;
					}
					/*
					 * Object type is fixed to *REMOTE
					 */
					model.getFields().put("MDOBJT", new Field("MDOBJT", "", "*REMOTE", "FALSE", "FALSE", "A", 10));

					// The dialog receives the forced MDOBJT field as its extra argument, and the
					// view is refreshed only when the dialog closes with OK and the model reports
					// ok.
					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), model, "Add",
							model.getFields().get("MDOBJT")); //$NON-NLS-1$
					/*
					 * Open add model dialog.
					 */

					if (amd.open() == Window.OK) {
						model = amd.getModel();
						if (model.isOk()) {
							refresh();
						}
					}
				} catch (Exception e) {
					showErrorForAction(ID, actionAdd.getId(), e);
				}
			}
		};

		actionCopy = new Action() {
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					if (selectedObject == null) {
						return;
					}

					// Keys from the view object are filled in before CopyController builds the new
					// model from the selected row; a not-ok result ends the copy.
					selectedObject.fillKeys(g_viewObject);
					IModel newModel = CopyController.preCopy(selectedObject);
					if (!newModel.isOk()) {
						return;
					}
					/*
					 * Object type is fixed to *REMOTE
					 */
					newModel.getFields().put("MDOBJT", new Field("MDOBJT", "", "*REMOTE", "FALSE", "FALSE", "A", 10));

					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), newModel, "Copy",
							newModel.getFields().get("MDOBJT")); //$NON-NLS-1$
					/*
					 * Open copy input dialog.
					 */

					if (amd.open() == Window.OK) {
						newModel = amd.getModel();
						if (newModel.isOk()) {
							refresh();
						}
					}
				} catch (Exception e) {
					showErrorForAction(ID, actionCopy.getId(), e);
				}
			}
		};

		actionDelete = new Action() {
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					if (selectedObject != null) {
						selectedObject.fillKeys(g_viewObject);
						// If preDelete marks the object not ok, the delete ends without asking the
						// user. After confirmation, ok is checked again after postDeleteNew, and
						// only on success are open editors for the object closed and the table
						// refreshed.
						DeleteController.preDelete(selectedObject);
						if (selectedObject.isOk()) {
							if (MessageDialog.openConfirm(g_tableViewer.getControl().getShell(),
									"Delete confirmation", //$NON-NLS-1$
									"Are you sure you want to remove attribute script " //$NON-NLS-1$
											+ selectedObject.toString() + "?")) //$NON-NLS-1$
							{
								DeleteController.postDeleteNew(selectedObject);
								if (selectedObject.isOk()) {
									EditorController.editorRefresh(selectedObject, "CLOSE");
									refresh();
								}
							}
						}
					}
				} catch (Exception e) {
					showErrorForAction(ID, actionDelete.getId(), e);
				}
			}
		};

		actionScriptContents = new Action() {
			public void run() {
				try {
					IModel selectedObject = (Model) getSelectedObjectInView();
					if (selectedObject != null) {
						// The MSSCRP field of the selected script is turned into an IFS file
						// object, which is passed to sourceAction with both flags false.
						IModel ifsFileObject = MdUtil.createIFSFileObject(selectedObject, "MSSCRP");
						sourceAction(ifsFileObject, false, false);
					}
				} catch (Exception e) {
					showErrorForAction(ID, actionScriptContents, e);
				}
			}
		};
	}

	/**
	 * Create actions for view/edit and view/edit in new tab.
	 */

	protected void makeViewEditActions() {
		// Both view/edit actions share processLeftMouseClick and differ only in the new-tab flag,
		// so key filling and focus work the same as for a left click.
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
		actionViewEdit.setText("View/Edit"); //$NON-NLS-1$
		actionViewEdit.setToolTipText("View/Edit"); //$NON-NLS-1$
		actionViewEdit.setImageDescriptor(MdPlugin.getImageDescriptor("icons/viewedit.gif")); //$NON-NLS-1$

		actionViewEditNewTab = new Action() {
			public void run() {
				IModel selectedObject = getSelectedObjectInView();
				try {
					selectedObject.setOpenInNewTab(true);
					processLeftMouseClick(selectedObject);
				} catch (Exception e) {
					showErrorForDetailSelection(selectedObject, g_currentViewId, e);
				}
			}
		};
		actionViewEditNewTab.setId("VWEDTNT");
		actionViewEditNewTab.setText("View/Edit in new tab"); //$NON-NLS-1$
		actionViewEditNewTab.setToolTipText("View/Edit in new tab"); //$NON-NLS-1$
		actionViewEditNewTab.setImageDescriptor(MdPlugin.getImageDescriptor("icons/vieweditnt.gif")); //$NON-NLS-1$
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */

	public void setFocus() {
		g_tableViewer.getControl().setFocus();
	}

	/**
	 * The dispose method.
	 */

	public void dispose() {
		super.dispose();
		// The properties editor id is passed, together with the view id and session id, to the
		// shared dispose helper.
		String ids[] = { "com.md.mdcms.editor.PropertiesEditor" };
		dispose(ID, g_viewObject.getSessionId(), ids);
	}

	// ************************************************************************
	// Inner class ...
	// ************************************************************************

	private class FilterModel extends Model {

		private static final long serialVersionUID = 1L;

		// ********************************************************************
		// Constructors ...
		// ********************************************************************

		/**
		 * Constructor
		 * 
		 * @param sourceModel The source model
		 */

		public FilterModel(IModel sourceModel) {
			// Each entry maps a table column to the filter fields that hold its value.
			fieldMapping = new HashMap<>();
			fieldMapping.put("MDAGP", Arrays.asList(new String[] { "FAGP" }));
			fieldMapping.put("MDLVL", Arrays.asList(new String[] { "FLVL" }));
			fieldMapping.put("MDOBJA", Arrays.asList(new String[] { "FOBJA" }));

			// The fields and session id are taken from the view object, so the filter runs in the
			// same session.
			setFields(sourceModel.getFields());
			setSessionId(sourceModel.getSessionId());
		}

	} // class FilterModel

}
