/*
 * Shows a filterable table of email body objects with folder navigation, and adds context,
 * pull-down and toolbar actions to create folders and to add, copy, rename, delete and open
 * entries. createPartControl builds the header, filter and table, then wires listeners, the
 * context menu and the actions, and registers the actions in g_actionlist. Selecting a row goes
 * through processLeftMouseClick: a folder reloads the table with its contents, and any other entry
 * loads a detail object and opens it in an editor. Each create, copy, rename and delete action
 * loops on the model's control field. DETAIL shows an AddModelDialog, IFS opens the script editor,
 * and any other value is logged; the action then ends and the list is refreshed. All of them take
 * key fields from the shared g_viewObject.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.CopyController;
import com.md.mdcms.controller.DeleteController;
import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.controller.EditorController;
import com.md.mdcms.controller.FileSourceController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.controller.RenameController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.model.EmailBody;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.RemoteServerScriptRequest;
import com.md.mdcms.views.factory.LabelFactory;
import com.md.mdcms.views.provider.MdListViewLabelProvider;
import com.md.mdcms.views.provider.MdViewContentProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdEmailBodyView extends MdFilterListView {

	/**
	 * The view id is passed to the superclass and used when restoring state, reporting errors,
	 * recording the list view on opened objects and disposing editors.
	 */
	public static final String ID = "com.md.mdcms.views.MdEmailBodyView";
	
	/**
	 * Built in makeActions, so these fields are null until it has run; fillActions and
	 * contributeToActionBars depend on that order.
	 */
	private Action actionAdd;
	private Action actionCopy;
	private Action actionDelete;
	private Action actionRename;
	private Action actionCrtflr;
	
	/**
	 * The fresh EmailBody is the key source for every action, the model behind the filter part,
	 * and the class that refresh asks ListDataController to load.
	 */
	public MdEmailBodyView() {
		super(ID);
		g_viewObject = new EmailBody();
	}
	
    public void init(IViewSite site) throws PartInitException {
        super.init(site);
    }
    
    /**
     * View state is restored from the memento before init(site) runs super.init.
     */
    public void init(IViewSite site, IMemento memento) throws PartInitException {
		restoreViewState(memento, ID);
		init(site);
	}        

    public void saveState(IMemento memento) {
    	saveViewState(memento);    	
    }
    
    /**
     * The header, filter and table must exist before hookListeners and hookContextMenu attach to
     * g_tableViewer. makeActions must run before fillActions and contributeToActionBars, which add
     * actionRefresh and the other actions and would otherwise get null.
     */
    public void createPartControl(Composite parent) {
		
		// The header
		createStandardViewHeader(parent, 1);
		
		// The filter part
		createFilterPart(new FilterModel(g_viewObject));
		
		// The table
		createStandardTableViewer(1, true);
		
		hookListeners();
		hookContextMenu();
		makeActions();
		fillActions();		
		contributeToActionBars();
		setTableSelectionProvider();
    }
    
    /**
     * Builds the same view by hand: a one-column grid with the table label above a scrollable
     * table that fills the remaining space.
     */
    public void createPartControlOld(Composite parent) {
		GridLayout l = new GridLayout();
		l.numColumns = 1;
		l.verticalSpacing = 2;
		l.marginWidth = 0;
		l.marginHeight = 2;
		parent.setLayout(l);

		// Create label for table
		g_tableLabel = LabelFactory.createViewTableLabel(parent, 1);
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		g_tableLabel.setLayoutData(gd);

		// Create table
		g_tableViewer = new TableViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		g_tableViewer.setContentProvider(new MdViewContentProvider());
		g_tableLabelProvider = new MdListViewLabelProvider();
		g_tableViewer.setLabelProvider(g_tableLabelProvider);
		g_tableSortListener = new TableSortListener();
		g_tableViewer.setUseHashlookup(true);
		g_tableViewer.setInput(getViewSite());
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		g_tableViewer.getControl().setLayoutData(gd);

		g_parent = parent;

		// If MdStore holds a transfer model, it is shown at once with headers refreshed.
		if (MdStore.hasTransferModel()) {
			setInput(MdStore.getTransferModel(), true);
		}

		hookListeners();
		makeActions();
		hookContextMenu();
		contributeToActionBars();
		fillActions();
		setTableSelectionProvider();
	}
    
    /**
     * Keys are the option name followed by "EmailBody". fillContextMenu hands this map to
     * OptionListController, which decides which actions appear for the current row.
     */
    protected void fillActions() {
		g_actionlist.put("REFRESHEmailBody", actionRefresh);
		g_actionlist.put("ADDEmailBody", actionAdd);
		g_actionlist.put("COPYEmailBody", actionCopy);
		g_actionlist.put("DELETEEmailBody", actionDelete);
		g_actionlist.put("RENAMEEmailBody", actionRename);
		g_actionlist.put("CRTFLREmailBody", actionCrtflr);
		
		// Only add, copy, delete and refresh become global actions; rename and create-folder are
		// reachable only through the option map.
		fillGlobalActions(actionAdd, actionCopy, actionDelete, actionRefresh);
	}
    
	protected void hookListeners() {
		hookMouseAndKeyListenersForTableViewer();
		
		// Table viewer listeners
		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// Selection changes are ignored unless leftMousePressOK returns true.
				if (leftMousePressOK()) {
					IModel selectedObject = null;
					try {
						// The viewer selection is synced before getSelectedObjectInView reads it.
						setTableViewerSelection();
						selectedObject = getSelectedObjectInView();
						if (selectedObject != null) {
							selectedObject.setOpenInNewTab(false); // Use false by default to open in same tab
							processLeftMouseClick(selectedObject);
						}
					} catch (Exception e) {
						// selectedObject can still be null here if the failure happened before it
						// was assigned.
						showErrorForDetailSelection(selectedObject, MdEmailBodyView.ID, e);
					}
				}
			}
		});
		
	}
    
	/**
	 * Opens the selected entry. The key fields from the view object are applied first, so both
	 * branches carry them.
	 */
	protected void processLeftMouseClick(IModel selectedObject) throws InstantiationException, IllegalAccessException
	{
		EmailBody o = null;
		selectedObject.fillKeys(g_viewObject);
		if (selectedObject.isFolder()) {
			o = (EmailBody) selectedObject;
			// Folder rows are cast to EmailBody, so a folder must be that type. The folder's list
			// then replaces the table input without refreshing headers.
			o.prepareForListFunction();

			IModel newObject;
			newObject = ListDataController.loadBasicList(selectedObject, EmailBody.class);
			setInput(newObject, false);
		} else {
			// A list of two-element field-name pairs that transformKeys applies to the selected
			// object before the detail request.
			List<String[]> xl = new ArrayList<String[]>();
			xl.add(new String[] { "MDOBJN", "MDFILE" });
			xl.add(new String[] { RemoteServerScriptRequest.LIST_FUNCTION, "MDFUN" });
			
			selectedObject.transformKeys(xl);
			IModel newObject;

			// The detail is requested in "EDIT" mode. DETAIL and IFS both open it through
			// FileSourceController, and IFS also forces the script editor. Any other control value
			// opens nothing, yet focus still returns to the table.
			newObject = DetailDataController.getDetailObject(selectedObject, "EDIT");
			
			String control = newObject.getControlFieldValue();
			if ("DETAIL".equals(control)) {
				// Records this view and its secondary id on the object being opened.
				newObject.setListView(MdEmailBodyView.ID, this.g_secondaryId);
				FileSourceController.openSpecial(newObject);
			} else if ("IFS".equals(control)) {
				newObject.setListView(MdEmailBodyView.ID, this.g_secondaryId);
				newObject.setEditorId("com.md.mdcms.editor.ScriptEditor");
				FileSourceController.openSpecial(newObject);
			}
			
			setFocus();
		}
	}
	
	/**
	 * setRemoveAllWhenShown empties the menu before each display, so fillContextMenu rebuilds it
	 * from the current selection every time.
	 */
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
		g_tableViewer.getControl().setMenu(menu);
		// Registering with the site lets other plugins contribute entries to this menu.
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
		
		// Check selected object for folder flag
		IModel selectedObject = getSelectedObjectInView();
		String row = null;
		if (selectedObject != null) {
			try {
				// If reading MDOPTT throws, the exception is swallowed and row stays null; with no
				// selection it is null too.
				row = selectedObject.getFieldValue("MDOPTT");
			} catch (Exception e) {
				;
			}
		}

		// Called even when nothing is selected, in which case both the selected object and the row
		// value are null.
		OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, selectedObject, null, row, null);
		
		if (selectedObject != null)
		{
			// For folders the view/edit entries are removed by id. These ids ("VWEDT", "VWEDTNT")
			// are set in makeViewEditActions and must match.
			if (selectedObject.isFolder())
			{
				manager.remove(actionViewEdit.getId());
				manager.remove(actionViewEditNewTab.getId());
			}
		}
	}

	protected void fillLocalToolBar(IToolBarManager manager) {
		manager.add(actionRefresh);
	}
	
	protected void makeActions() {
		
		// Make view/edit actions
		makeViewEditActions();
		
		// Refresh action
		actionRefresh = new Action() {
			public void run() {
				refresh();
			}
		};
		actionRefresh.setText("Refresh email body view");
		actionRefresh.setToolTipText("Refresh email body view");
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));

		// Add folder
		actionCrtflr = new Action() {
			public void run() {
				try {
					
					// Set key fields
					List<String[]> xl = new ArrayList<String[]>();
					xl.add(new String[] { EmailBody.LIST_FUNCTION, "MDFUN" });
					// transformKeys is applied to the shared g_viewObject itself, which the other
					// actions and refresh also use.
					g_viewObject.transformKeys(xl);
					
					// Get new object
					IModel newObject = AddController.preAddNew2(g_viewObject, EmailBody.class, "CRTFLR");
					String control = newObject.getControlFieldValue();
					// The control value drives the loop. For example, preAddNew2 returns DETAIL,
					// so the dialog opens; on OK the model it returns says IFS, so the next pass
					// opens the script editor, sets DONE and falls through to refresh. Cancelling
					// the dialog returns without refreshing.
					while (!"DONE".equals(control)) {
						if ("DETAIL".equals(control)) {
							// The "AddFolder" and "CRTFLR" arguments tell the dialog apart from
							// the plain add dialog below.
							AddModelDialog amd = new AddModelDialog(g_parent.getShell(), newObject, "AddFolder", "CRTFLR", xl);
							if (amd.open() == Window.OK) {
								newObject = amd.getModel();
								control = newObject.getControlFieldValue();
							} else {
								return;
							}
						} else if ("IFS".equals(control)) {
							xl = new ArrayList<String[]>();
							xl.add(new String[] { EmailBody.LIST_FUNCTION, "MDFUN" });
							newObject.transformKeys(xl);
							newObject.setListView(MdEmailBodyView.ID, g_secondaryId);
							newObject.setEditorId("com.md.mdcms.editor.ScriptEditor");
							FileSourceController.openSpecial(newObject);
							control = "DONE";
						} else {
							MdLog.logInfo("Control: " + control + " not handled!");
							control = "DONE";
						}
					}
					refresh();
				} catch (Exception e) {
					showErrorForAction(MdEmailBodyView.ID, actionCrtflr.getId(), e);
				}
			}
		};

		// Add action
		actionAdd = new Action() {
			public void run() {
				try {

					// Set key fields
					List<String[]> xl = new ArrayList<String[]>();
					xl.add(new String[] { EmailBody.LIST_FUNCTION, "MDFUN" });
					g_viewObject.transformKeys(xl);
					
					// Get new object
					IModel newObject = AddController.preAdd(g_viewObject, EmailBody.class);
					String control = newObject.getControlFieldValue();
					while (!"DONE".equals(control)) {
						if ("DETAIL".equals(control)) {
							AddModelDialog amd = new AddModelDialog(g_parent.getShell(), newObject, "Add", xl);
							if (amd.open() == Window.OK) {
								newObject = amd.getModel();
								control = newObject.getControlFieldValue();
							} else {
								return;
							}
						} else if ("IFS".equals(control)) {
							xl = new ArrayList<String[]>();
							xl.add(new String[] { EmailBody.LIST_FUNCTION, "MDFUN" });
							newObject.transformKeys(xl);
							newObject.setListView(MdEmailBodyView.ID, g_secondaryId);
							newObject.setEditorId("com.md.mdcms.editor.ScriptEditor");
							FileSourceController.openSpecial(newObject);
							control = "DONE";
						} else {
							MdLog.logInfo("Control: " + control + " not handled!");
							control = "DONE";
						}
					}
					refresh();
				} catch (Exception e) {
					showErrorForAction(MdEmailBodyView.ID, actionAdd.getId(), e);
				}
			}
		};

		// Copy action
		actionCopy = new Action() {
			public void run() {
				try {
					// Copy does nothing when no row is selected; rename and delete have no such
					// check.
					IModel selectedObject = (Model) getSelectedObjectInView();
					if (selectedObject != null) {
						
						// Set key fields
						selectedObject.fillKeys(g_viewObject);
						List<String[]> xl = new ArrayList<String[]>();
						xl.add(new String[] { "MDOBJN", "MDFILE" });
						xl.add(new String[] { EmailBody.LIST_FUNCTION, "MDFUN" });						
						selectedObject.transformKeys(xl);
						
						// Copy object
						IModel newObject;
						newObject = CopyController.preCopy(selectedObject);
						// The first control value is read straight from the CONTROL field; later
						// passes use getControlFieldValue on the dialog's model.
						String control = newObject.getFields().get("CONTROL").getValue();
						while (!"DONE".equals(control)) {
							if ("DETAIL".equals(control)) {
								// If the copied object is not OK, the action returns at once, as
								// on cancel.
								if (newObject.isOk()) {
									// The dialog receives a fresh list holding only the function
									// pair, not the name pair used for the server request.
									xl = new ArrayList<String[]>();
									xl.add(new String[] { EmailBody.LIST_FUNCTION, "MDFUN" });
									AddModelDialog amd = new AddModelDialog(g_parent.getShell(), newObject, "Copy", xl);
									if (amd.open() == Window.OK) {
										newObject = amd.getModel();
										control = newObject.getControlFieldValue();
									} else {
										return;
									}
								} else {
									return;
								}
							} else if ("IFS".equals(control)) {
								xl = new ArrayList<String[]>();
								xl.add(new String[] { EmailBody.LIST_FUNCTION, "MDFUN" });
								newObject.transformKeys(xl);
								newObject.setListView(MdEmailBodyView.ID, g_secondaryId);
								newObject.setEditorId("com.md.mdcms.editor.ScriptEditor");
								FileSourceController.openSpecial(newObject);
								control = "DONE";
							} else {
								MdLog.logInfo("Control: " + control + " not handled!");
								control = "DONE";
							}
						}
						// Refresh happens only on this path, after the loop ends without a cancel.
						refresh();
					}

				} catch (Exception e) {
					showErrorForAction(MdEmailBodyView.ID, actionCopy.getId(), e);
				}
			}
		};

		// Rename action
		actionRename = new Action() {
			public void run() {
				try {
					
					// Set key fields
					IModel selectedObject = (Model) getSelectedObjectInView();
					// With no selection, this call throws; the exception is caught below and
					// reported through showErrorForAction.
					selectedObject.fillKeys(g_viewObject);
					List<String[]> xl = new ArrayList<String[]>();
					xl.add(new String[] { "MDOBJN", "MDFILE" });
					xl.add(new String[] { EmailBody.LIST_FUNCTION, "MDFUN" });
					selectedObject.transformKeys(xl);
					
					// Rename object
					IModel newObject;
					// preRename returns the model that the loop works on.
					newObject = RenameController.preRename(selectedObject);
					String control = newObject.getFields().get("CONTROL").getValue();
					while (!"DONE".equals(control)) {
						if ("DETAIL".equals(control)) {
							if (newObject.isOk()) {
								xl = new ArrayList<String[]>();
								xl.add(new String[] { EmailBody.LIST_FUNCTION, "MDFUN" });
								AddModelDialog amd = new AddModelDialog(g_parent.getShell(), newObject, "Rename", "RENAME", xl);
								if (amd.open() == Window.OK) {
									newObject = amd.getModel();
									control = newObject.getControlFieldValue();
								} else {
									return;
								}
							} else {
								return;
							}
						} else if ("IFS".equals(control)) {
							xl = new ArrayList<String[]>();
							xl.add(new String[] { EmailBody.LIST_FUNCTION, "MDFUN" });
							newObject.transformKeys(xl);
							newObject.setListView(MdEmailBodyView.ID, g_secondaryId);
							newObject.setEditorId("com.md.mdcms.editor.ScriptEditor");
							FileSourceController.openSpecial(newObject);
							control = "DONE";
						} else {
							MdLog.logInfo("Control: " + control + " not handled!");
							control = "DONE";
						}
					}
					refresh();
				} catch (Exception e) {
					showErrorForAction(MdEmailBodyView.ID, actionRename.getId(), e);
				}
			}
		};

		// Delete action
		actionDelete = new Action() {
			public void run() {
				try {
					
					// Store Model according to selection in view
					IModel selectedObject = (Model) getSelectedObjectInView();
					
					// Set object type and values for transform keys
					IModel deleteObject = (IModel) selectedObject.getClass().newInstance();
					
					// Set delete model with selected one
					deleteObject.setModel(selectedObject);
					
					// Set key fields
					deleteObject.fillKeys(g_viewObject);
					List<String[]> xl = new ArrayList<String[]>();
					xl.add(new String[] { "MDOBJN", "MDFILE" });
					xl.add(new String[] { EmailBody.LIST_FUNCTION, "MDFUN" });
					deleteObject.transformKeys(xl);
					
					// Send to server
					DeleteController.preDelete(deleteObject);
					
					// If the server marks the object not OK, the action ends with no dialog, no
					// editor close and no refresh.
					if (deleteObject.isOk()) {
						// Show Dialog
						String control = deleteObject.getFields().get("CONTROL").getValue();
						// Unlike the other actions there is no IFS branch here, so an IFS control
						// is logged as unhandled and ends the loop.
						while (!"DONE".equals(control)) {
							if ("DETAIL".equals(control)) {
								// As in copy and rename, a non-OK model makes the action return
								// at once, as on cancel.
								if (deleteObject.isOk()) {
									xl = new ArrayList<String[]>();
									xl.add(new String[] { EmailBody.LIST_FUNCTION, "MDFUN" });
									AddModelDialog amd = new AddModelDialog(g_parent.getShell(), deleteObject, "Delete", "DELETE", xl);
									if (amd.open() == Window.OK) {
										deleteObject = amd.getModel();
										control = deleteObject.getControlFieldValue();
									} else {
										return;
									}
								} else {
									return;
								}
							} else {
								MdLog.logInfo("Control: " + control + " not handled!");
								control = "DONE";
							}
						}
						// Editors showing the deleted object are told to close before the list
						// reloads.
						EditorController.editorRefresh(deleteObject, "CLOSE");
						refresh();
					}
				} catch (Exception e) {
					showErrorForAction(MdEmailBodyView.ID, actionDelete.getId(), e);
				}
			}
		};

	}

	/**
	 * Both actions go through processLeftMouseClick and differ only in the open-in-new-tab flag
	 * they set first.
	 */
	@Override
	protected void makeViewEditActions() {
		
		// View edit action
		actionViewEdit = new Action() {
			public void run() {
				IModel selectedObject = getSelectedObjectInView();
				try {
					// If nothing is selected this throws, and the error goes to
					// showErrorForDetailSelection with a null object.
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
		
		// View edit in new tab action 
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
		actionViewEditNewTab.setText("View/Edit in new tab");
		actionViewEditNewTab.setToolTipText("View/Edit in new tab");		
		actionViewEditNewTab.setImageDescriptor(MdPlugin.getImageDescriptor("icons/vieweditnt.gif"));
	}
	
	public void setFocus() {
		g_tableViewer.getControl().setFocus();
	}

	/**
	 * Reloads the list from g_triggerObject as objects of g_viewObject's class, with a busy cursor
	 * shown meanwhile. Failures become an MdMessage tagged with the view id plus ".refresh".
	 */
	public void refresh() {
		BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
			public void run() {
				try {
					IModel newObject = ListDataController.loadBasicList(g_triggerObject, g_viewObject.getClass());
					setInput(newObject, true);
				} catch (Exception e) {
					new MdMessage(g_sessionId, 30, MdEmailBodyView.ID +".refresh", e, true);
				}
			}
		});
	}

	/**
	 * After the list is unwrapped into the table, the label shows the model's MDPATH. For example,
	 * an MDPATH of "/bodies" gives "eMail Bodies - Path: /bodies".
	 */
	public void setInput(IModel newObject, boolean refreshHeaders) {
		unwrapListObjectRefreshHeaders(newObject, refreshHeaders);
		String caption = "eMail Bodies - Path: "
									+ newObject.getFieldValue("MDPATH");
		setTableLabel(caption, false, false, false);
	}
	
	/**
	 * After the superclass is disposed, the script and properties editors for this view and
	 * session are passed to dispose as well.
	 */
	public void dispose() {
		super.dispose();
		String[] ids = new String[] { "com.md.mdcms.editor.ScriptEditor", "com.md.mdcms.editor.PropertiesEditor" };
		dispose(MdEmailBodyView.ID, g_viewObject.getSessionId(), ids);
	}
	
}
