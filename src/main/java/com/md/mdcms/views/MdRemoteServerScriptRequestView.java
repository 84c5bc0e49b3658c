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
import com.md.mdcms.model.Field;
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

public class MdRemoteServerScriptRequestView extends MdFilterListView
{

	public static final String ID = "com.md.mdcms.views.MdRemoteServerScriptRequestView";

	private Action actionAdd;
	private Action actionCopy;
	private Action actionDelete;
	private Action actionRename;
	private Action actionCrtflr;

	/*--------------------------------------------------------------------------
	 * Class constructor method
	 *--------------------------------------------------------------------------*/
	public MdRemoteServerScriptRequestView()
	{
		super(MdRemoteServerScriptRequestView.ID);
		g_viewObject = new RemoteServerScriptRequest();
	}

	/*--------------------------------------------------------------------------
	 * Method: init
	 *--------------------------------------------------------------------------*/
	public void init(IViewSite site) throws PartInitException
	{
		super.init(site);
	}

	/*--------------------------------------------------------------------------
	 * Method: init (state)
	 *--------------------------------------------------------------------------*/
	public void init(IViewSite site, IMemento memento) throws PartInitException
	{
		// The saved view state is restored from the memento before the site is initialised, so
		// inherited state is in place before anything in init can read it.
		restoreViewState(memento, ID);
		init(site);
	}

	/*--------------------------------------------------------------------------
	 * Method: saveState
	 *--------------------------------------------------------------------------*/
	public void saveState(IMemento memento)
	{
		saveViewState(memento);
	}
	
	/*--------------------------------------------------------------------------
	 * Method: createPartControl
	 *--------------------------------------------------------------------------*/
	public void createPartControl(Composite parent)
	{
		// Label (viewHeader)
		createStandardViewHeader(parent, 1);

		// Create a Filter part
		createFilterPart(new FilterModel(g_viewObject));

		// Table (tabular data)
		createStandardTableViewer(1, true);

		// The order matters: actions are created before fillActions registers them, and before
		// contributeToActionBars adds actionRefresh to the menus.
		hookListeners();
		hookContextMenu();
		makeActions();
		fillActions();
		contributeToActionBars();
		setTableSelectionProvider();
	}
	
	/*--------------------------------------------------------------------------
	 * Method: createPartControlOld
	 *--------------------------------------------------------------------------*/
	public void createPartControlOld(Composite parent)
	{
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.verticalSpacing = 2;
		layout.marginWidth = 0;
		layout.marginHeight = 2;
		parent.setLayout(layout);
		g_tableLabel = LabelFactory.createViewTableLabel(parent, 1);
		GridData layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.horizontalAlignment = GridData.FILL;
		g_tableLabel.setLayoutData(layoutData);
		g_tableViewer = new TableViewer(parent,
			SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		g_tableViewer.setContentProvider(new MdViewContentProvider());
		g_tableLabelProvider = new MdListViewLabelProvider();
		g_tableViewer.setLabelProvider(g_tableLabelProvider);
		g_tableSortListener = new TableSortListener();
		g_tableViewer.setUseHashlookup(true);
		g_tableViewer.setInput(getViewSite());
		layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = true;
		layoutData.horizontalAlignment = GridData.FILL;
		layoutData.verticalAlignment = GridData.FILL;
		g_tableViewer.getControl().setLayoutData(layoutData);

		// Save the parent for creating shells
		g_parent = parent;

		// A pending transfer model, when one is present, becomes the initial table input before
		// any listeners are attached.
		if (MdStore.hasTransferModel() == true)
		{
			setInput(MdStore.getTransferModel(), true);
		}
		hookListeners();
		makeActions();
		hookContextMenu();
		contributeToActionBars();
		fillActions();
		setTableSelectionProvider();
	}

	protected void fillActions()
	{
		// These keys are the names OptionListController uses to look up actions when it builds the
		// context menu. makeActions must run before this method, or null actions are stored.
		g_actionlist.put("REFRESH", actionRefresh);
		g_actionlist.put("ADD", actionAdd);
		g_actionlist.put("COPY", actionCopy);
		g_actionlist.put("DELETE", actionDelete);
		g_actionlist.put("RENAME", actionRename);
		g_actionlist.put("CRTFLR", actionCrtflr);
		fillGlobalActions(actionAdd, actionCopy, actionDelete, actionRefresh);
	}

	protected void hookListeners()
	{
		hookMouseAndKeyListenersForTableViewer();

		// Add the singleClickListener
		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent event)
			{
				// The selection is processed only when leftMousePressOK allows it. Any failure in
				// the selection path is reported for the selected object instead of being thrown.
				if (leftMousePressOK() == true)
				{
					IModel selectedObject = null;

					try
					{
						// Else process the single mouse click event
						setTableViewerSelection();

						// Get the selected object from the table
						selectedObject = getSelectedObjectInView();
						if (selectedObject != null)
						{
							// Don't open the file in a new tab
							selectedObject.setOpenInNewTab(false);

							// Now fill the key list from the table
							selectedObject.fillKeys(g_viewObject);

							// Now process the left mouse click
							processLeftMouseClick(selectedObject);

							// Set the focus
							setFocus();
						}
					}
					catch (Exception ex)
					{
						showErrorForDetailSelection(selectedObject, MdRemoteServerScriptRequestView.ID, ex);
					}
				}
			}
		});
	}

	protected void processLeftMouseClick(IModel selectedObject)
		throws InstantiationException, IllegalAccessException
	{
		// Fill the key list
		selectedObject.fillKeys(g_viewObject);

		// If the object is a folder then we just need to get the folder list
		// from the omdcgi server and display it in the table
		if (selectedObject.isFolder() == true)
		{
			// Ask the file to prepare itself for the request
			((RemoteServerScriptRequest)selectedObject).prepareForListFunction();

			// Convert the model into an object that the server
			// understands and load the basic list into a model
			IModel listObject = ListDataController.loadBasicList(selectedObject,
															RemoteServerScriptRequest.class);

			// Set table input
			setInput(listObject, false);
		}
		else
		{
			// For mapping List Function (C.SCRP.LST) to MDFUN
			List<String[]> fieldMappings = new ArrayList<String[]>();
			// MDOBJN is mapped to MDFILE and the list function to MDFUN, so the key fields carry
			// the names the detail request expects.
			fieldMappings.add(new String[]{"MDOBJN", "MDFILE"});
			fieldMappings.add(new String[]{"C.SCRP.LST", "MDFUN"});
			selectedObject.transformKeys(fieldMappings);

			// Now check if we should open the details or script editor
			IModel model = DetailDataController.getDetailObject(selectedObject, "EDIT");

			// Get the control field value
			String control = model.getControlFieldValue();
			// A control value other than DETAIL or IFS opens nothing, and only the focus is reset.
			if ("DETAIL".equals(control) == true)
			{
				model.setListView(MdRemoteServerScriptRequestView.ID, g_secondaryId);
				FileSourceController.openSpecial(model);
			}
			else if ("IFS".equals(control) == true)
			{
				model.setListView(MdRemoteServerScriptRequestView.ID, g_secondaryId);
				model.setEditorId("com.md.mdcms.editor.ScriptEditor");
				FileSourceController.openSpecial(model);
			}
		}

		// Set the focus
		setFocus();
	}

	/*--------------------------------------------------------------------------
	 * Method: hookContextMenu
	 *--------------------------------------------------------------------------*/
	private void hookContextMenu()
	{
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener()
		{
			public void menuAboutToShow(IMenuManager manager)
			{
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
		g_tableViewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, g_tableViewer);
	}

	/*--------------------------------------------------------------------------
	 * Method: contributeToActionBars
	 *--------------------------------------------------------------------------*/
	private void contributeToActionBars()
	{
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	/*--------------------------------------------------------------------------
	 * Method: fillLocalPullDown
	 *--------------------------------------------------------------------------*/
	private void fillLocalPullDown(IMenuManager manager)
	{
		manager.add(actionRefresh);
	}

	/*--------------------------------------------------------------------------
	 * Method: fillContextMenu
	 *--------------------------------------------------------------------------*/
	private void fillContextMenu(IMenuManager manager)
	{
		// Set the table viewer selection
		setTableViewerSelection();

		// Get the selected components
		IModel selectedObject = getSelectedObjectInView();

		// MDOPTT supplies the option-row value for building the context menu. If it cannot be
		// read, the value stays null and the menu is still built.
		String row = null;
		try
		{
			if (selectedObject != null)
			{
				row = selectedObject.getFieldValue("MDOPTT");
			}
		}
		catch (Exception ex)
		{
			// Intentionally blank!
		}

		// Now get the option list
		OptionListController.getOptionListFor(g_actionlist, manager,
			g_viewObject, selectedObject, null, row, null);

		// Remove the Edit options if it is a folder
		if (selectedObject != null)
		{
			// The option list is built first and the View/Edit entries are then removed by their
			// ids, VWEDT and VWEDTNT, for folders. Those ids must match the ones set in
			// makeViewEditActions.
			if (selectedObject.isFolder() == true)
			{
				manager.remove(actionViewEdit.getId());
				manager.remove(actionViewEditNewTab.getId());
			}
		}
	}

	/*--------------------------------------------------------------------------
	 * Method: fillLocalToolBar
	 *--------------------------------------------------------------------------*/
	protected void fillLocalToolBar(IToolBarManager manager)
	{
		manager.add(actionRefresh);
	}

	/*--------------------------------------------------------------------------
	 * Method: makeActions
	 *--------------------------------------------------------------------------*/
	protected void makeActions()
	{
		// Make the frame load action
		makeFrameLoadAction();

		// Make the 'View/Edit' and 'View/Edit in new tab' actions
		makeViewEditActions();

		actionRefresh = new Action()
		{
			public void run()
			{
				refresh();
			}
		};
		actionRefresh.setText("Refresh remote server script request view");
		actionRefresh.setToolTipText("Refresh remote server script request view");
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));

		actionCrtflr = new Action()
		{
			public void run()
			{
				try
				{
					// For mapping List Function (C.SCRP.LST) to MDFUN
					List<String[]> fieldMappings = new ArrayList<String[]>();
					fieldMappings.add(new String[]{"C.SCRP.LST", "MDFUN"});
					// The view object's list-function key is mapped to MDFUN before the add
					// request is built from it.
					g_viewObject.transformKeys(fieldMappings);

					IModel model = AddController.preAddNew2(g_viewObject,
						RemoteServerScriptRequest.class, "CRTFLR");
					String control = model.getControlFieldValue();
					// This loop is driven by the server's CONTROL value: DETAIL opens a dialog and
					// reads a new control value, IFS opens the script editor, and any other value
					// is logged and ends the loop. It ends only on DONE, on an unhandled value, or
					// when the dialog is cancelled.
					while ("DONE".equals(control) == false)
					{
						if ("DETAIL".equals(control) == true)
						{
							// Nice! - Allow the user to enter the field details
							AddModelDialog amd = new AddModelDialog(g_parent.getShell(),
								model, "AddFolder",
								"CRTFLR", fieldMappings);
							int result = amd.open();
							// A result of 0 from the dialog means it completed; any other result
							// returns at once, so the list is not refreshed after a cancel.
							if (result == Window.OK)
							{
								// If the function was completed save the model
								model = amd.getModel();
								control = model.getControlFieldValue();
							}
							else
							{
								// Form was cancelled so return to the calling method
								return;
							}
						}
						else if ("IFS".equals(control) == true)
						{
							// For mapping List Function (C.SCRP.LST) to MDFUN
							fieldMappings = new ArrayList<String[]>();
							fieldMappings.add(new String[]{"C.SCRP.LST", "MDFUN"});
							model.transformKeys(fieldMappings);

							// Allow the user to enter information into the editor
							model.setListView(MdRemoteServerScriptRequestView.ID, g_secondaryId);
							model.setEditorId("com.md.mdcms.editor.ScriptEditor");
							FileSourceController.openSpecial(model);
							control = "DONE";
						}
						else
						{
							MdLog.logInfo("Control: " + control + " not handled!");
							control = "DONE";
						}
					}

					// Refresh the list view
					refresh();
				}
				catch (Exception ex)
				{
					showErrorForAction(MdRemoteServerScriptRequestView.ID, actionCrtflr, ex);
				}
			}
		};

		actionAdd = new Action()
		{
			public void run()
			{
				try
				{
					// For mapping List Function (C.SCRP.LST) to MDFUN
					List<String[]> fieldMappings = new ArrayList<String[]>();
					fieldMappings.add(new String[]{"C.SCRP.LST", "MDFUN"});
					g_viewObject.transformKeys(fieldMappings);

					IModel model = AddController.preAdd(g_viewObject,
						RemoteServerScriptRequest.class);
					String control = model.getControlFieldValue();
					// When the model is not ok in the DETAIL branch, no dialog is shown and the
					// loop ends.
					while ("DONE".equals(control) == false)
					{
						if ("DETAIL".equals(control) == true)
						{
							// Check if the model has the details to be filled in
							if (model.isOk() == true)
							{
								// Nice! - Allow the user to enter the field details
								AddModelDialog amd = new AddModelDialog(g_parent.getShell(),
									model, "Add", fieldMappings);
								int result = amd.open();
								if (result == Window.OK)
								{
									// If the function was completed save the model
									model = amd.getModel();
								}
								else
								{
									// Form was cancelled so return to the calling method
									return;
								}
							}
							else
							{
								// No details to fill in, so leave the loop
								break;
							}

							// Get the control value from the model
							control = model.getControlFieldValue();
						}
						else if ("IFS".equals(control) == true)
						{
							// For mapping List Function (C.SCRP.LST) to MDFUN
							fieldMappings = new ArrayList<String[]>();
							fieldMappings.add(new String[]{"C.SCRP.LST", "MDFUN"});
							model.transformKeys(fieldMappings);

							// Allow the user to enter information into the editor
							model.setListView(MdRemoteServerScriptRequestView.ID, g_secondaryId);
							model.setEditorId("com.md.mdcms.editor.ScriptEditor");
							FileSourceController.openSpecial(model);
							control = "DONE";
						}
						else
						{
							MdLog.logInfo("Control: " + control + " not handled!");
							control = "DONE";
						}
					}

					// Refresh the list view
					refresh();
				}
				catch (Exception ex)
				{
					showErrorForAction(MdRemoteServerScriptRequestView.ID, actionAdd, ex);
				}
			}
		};

		actionCopy = new Action()
		{
			public void run()
			{
				try
				{
					// Get the selected object
					IModel selectedObject = (Model)getSelectedObjectInView();
					if (selectedObject != null)
					{
						// Fill the key list
						selectedObject.fillKeys(g_viewObject);

						// For mapping List Function (C.SCRP.LST) to MDFUN
						List<String[]> fieldMappings = new ArrayList<String[]>();
						fieldMappings.add(new String[]{"MDOBJN", "MDFILE"});
						fieldMappings.add(new String[]{"C.SCRP.LST", "MDFUN"});
						selectedObject.transformKeys(fieldMappings);

						IModel model = CopyController.preCopy(selectedObject);
						// This reads CONTROL straight from the field map, so a model without a
						// CONTROL field throws here and the error is shown for the action.
						Field control = model.getFields().get("CONTROL");
						String controlValue = control.getValue();
						while ("DONE".equals(controlValue) == false)
						{
							if ("DETAIL".equals(controlValue) == true)
							{
								// Check if we have details to fill
								if (model.isOk() == true)
								{
									fieldMappings = new ArrayList<String[]>();
									fieldMappings.add(new String[]{"C.SCRP.LST", "MDFUN"});

									// Nice! - Allow the user to enter the field details
									AddModelDialog amd = new AddModelDialog(g_parent.getShell(),
										model, "Copy", fieldMappings);
									int result = amd.open();
									if (result == Window.OK)
									{
										// If the function was completed save the model
										model = amd.getModel();
									}
									else
									{
										// Form was cancelled so return to the calling method
										return;
									}
								}
								else
								{
									// No details to fill in, so leave the loop
									break;
								}

								// Get the control from the model
								controlValue = model.getControlFieldValue();
							}
							else if ("IFS".equals(controlValue) == true)
							{
								// For mapping List Function (C.SCRP.LST) to MDFUN
								fieldMappings = new ArrayList<String[]>();
								fieldMappings.add(new String[]{"C.SCRP.LST", "MDFUN"});
								model.transformKeys(fieldMappings);

								// Allow the user to enter information into the editor
								model.setListView(MdRemoteServerScriptRequestView.ID, g_secondaryId);
								model.setEditorId("com.md.mdcms.editor.ScriptEditor");
								FileSourceController.openSpecial(model);
								controlValue = "DONE";
							}
							else
							{
								MdLog.logInfo("Control: " + controlValue + " not handled!");
								controlValue = "DONE";
							}
						}

						// Refresh the list view
						refresh();
					}
				}
				catch (Exception ex)
				{
					showErrorForAction(MdRemoteServerScriptRequestView.ID, actionCopy, ex);
				}
			}
		};

		actionRename = new Action()
		{
			public void run()
			{
				try
				{
					// No null check is made here, so an empty selection throws and the error is
					// reported through showErrorForAction.
					IModel selectedObject = (Model)getSelectedObjectInView();

					// Fill the key list
					selectedObject.fillKeys(g_viewObject);

					// For mapping List Function to MDFUN
					List<String[]> fieldMappings = new ArrayList<String[]>();
					fieldMappings.add(new String[]{"MDOBJN", "MDFILE"});
					fieldMappings.add(new String[]{RemoteServerScriptRequest.LIST_FUNCTION, "MDFUN"});
					selectedObject.transformKeys(fieldMappings);

					IModel model = RenameController.preRename(selectedObject);
					Field control = model.getFields().get("CONTROL");
					String controlValue = control.getValue();
					while ("DONE".equals(controlValue) == false)
					{
						if ("DETAIL".equals(controlValue) == true)
						{
							// Check if we have details to fill
							if (model.isOk() == true)
							{
								fieldMappings = new ArrayList<String[]>();
								fieldMappings.add(new String[]{RemoteServerScriptRequest.LIST_FUNCTION, "MDFUN"});

								// Nice! - Allow the user to enter the field details
								AddModelDialog amd = new AddModelDialog(g_parent.getShell(),
									model, "Rename",
									"RENAME", fieldMappings);
								int result = amd.open();
								if (result == Window.OK)
								{
									// If the function was completed save the model
									model = amd.getModel();
								}
								else
								{
									// Form was cancelled so return to the calling method
									return;
								}
							}
							else
							{
								// No details to fill in, so leave the loop
								break;
							}

							// Get the control from the model
							controlValue = model.getControlFieldValue();
						}
						else if ("IFS".equals(controlValue) == true)
						{
							// For mapping List Function to MDFUN
							fieldMappings = new ArrayList<String[]>();
							fieldMappings.add(new String[]{RemoteServerScriptRequest.LIST_FUNCTION, "MDFUN"});
							model.transformKeys(fieldMappings);

							// Allow the user to enter information into the editor
							model.setListView(MdRemoteServerScriptRequestView.ID, g_secondaryId);
							model.setEditorId("com.md.mdcms.editor.ScriptEditor");
							FileSourceController.openSpecial(model);
							controlValue = "DONE";
						}
						else
						{
							MdLog.logInfo("Control: " + controlValue + " not handled!");
							controlValue = "DONE";
						}
					}

					// Refresh the list view
					refresh();
				}
				catch (Exception ex)
				{
					showErrorForAction(MdRemoteServerScriptRequestView.ID, actionRename, ex);
				}
			}
		};

		actionDelete = new Action()
		{
			public void run()
			{
				try
				{
					// Get the selected object
					IModel selectedObject = (Model)getSelectedObjectInView();
					if (selectedObject != null)
					{
						// The delete works on a fresh instance of the selected object's own class,
						// filled from the selection, so the key transforms below do not alter the
						// row that is shown in the table.
						IModel deleteObject = (IModel)selectedObject.getClass().newInstance();
						deleteObject.setModel(selectedObject);
						deleteObject.fillKeys(g_viewObject);

						// For mapping List Function to MDFUN
						List<String[]> fieldMappings = new ArrayList<String[]>();
						fieldMappings.add(new String[]{"MDOBJN", "MDFILE"});
						fieldMappings.add(new String[]{RemoteServerScriptRequest.LIST_FUNCTION, "MDFUN"});
						deleteObject.transformKeys(fieldMappings);

						DeleteController.preDelete(deleteObject);
						// The delete dialog loop and the editor close run only when preDelete left
						// the object ok; otherwise the action ends without a refresh.
						if (deleteObject.isOk() == true)
						{
							Field control = deleteObject.getFields().get("CONTROL");
							String controlValue = control.getValue();
							// Unlike add, copy and rename, this loop has no IFS branch, so an IFS
							// value is logged and ends it. When the object is not ok, the action
							// ends without closing the editor or refreshing.
							while ("DONE".equals(controlValue) == false)
							{
								if ("DETAIL".equals(controlValue) == true)
								{
									// Check if we have details to fill
									if (deleteObject.isOk() == true)
									{
										fieldMappings = new ArrayList<String[]>();
										fieldMappings.add(new String[]{RemoteServerScriptRequest.LIST_FUNCTION, "MDFUN"});

										// Nice! - Allow the user to enter the field details
										AddModelDialog amd = new AddModelDialog(g_parent.getShell(),
											deleteObject, "Delete",
											"DELETE", fieldMappings);
										int result = amd.open();
										if (result == Window.OK)
										{
											// If the function was completed save the model
											deleteObject = amd.getModel();

											// Get the control from the model
											controlValue = deleteObject.getControlFieldValue();
										}
										else
										{
											// Form was cancelled so return to the calling method
											return;
										}
									}
									else
									{
										// Not deleted, so leave the editor open
										return;
									}
								}
								else
								{
									MdLog.logInfo("Control: " + controlValue + " not handled!");
									controlValue = "DONE";
								}
							}

							// The model has completed
							// Find out if the file is open in the editor and close if it is
							EditorController.editorRefresh(deleteObject, "CLOSE");

							// Refresh the list view
							refresh();
						}
					}
				}
				catch (Exception ex)
				{
					showErrorForAction(MdRemoteServerScriptRequestView.ID, actionDelete, ex);
				}
			}
		};
	}

	/*--------------------------------------------------------------------------
	 * Method: makeViewEditActions
	 *--------------------------------------------------------------------------*/
	protected void makeViewEditActions()
	{
		actionViewEdit = new Action()
		{
			public void run()
			{
				// Get the selected component
				IModel selectedObject = getSelectedObjectInView();
				// Both View/Edit actions request a new tab. A null selection throws inside the try
				// and is reported with the current view id.
				try
				{
					// Nice! - Pass the open in new tab request to edit the file
					selectedObject.setOpenInNewTab(true);

					// Now process the left mouse click
					processLeftMouseClick(selectedObject);
				}
				catch (Exception ex)
				{
					showErrorForDetailSelection(selectedObject, g_currentViewId, ex);
				}
			}
		};
		actionViewEdit.setId("VWEDT");
		actionViewEdit.setText("View/Edit");
		actionViewEdit.setToolTipText("View/Edit");
		actionViewEdit.setImageDescriptor(
			MdPlugin.getImageDescriptor("icons/viewedit.gif"));

		actionViewEditNewTab = new Action()
		{
			public void run()
			{
				// Get the selected component
				IModel selectedObject = getSelectedObjectInView();
				try
				{
					// Nice! - Pass the open in new tab request to edit the file
					selectedObject.setOpenInNewTab(true);

					// Now process the left mouse click
					processLeftMouseClick(selectedObject);
				}
				catch (Exception ex)
				{
					showErrorForDetailSelection(selectedObject, g_currentViewId, ex);
				}
			}
		};
		actionViewEditNewTab.setId("VWEDTNT");
		actionViewEditNewTab.setText("View/Edit in new tab");
		actionViewEditNewTab.setToolTipText("View/Edit in new tab");
		actionViewEditNewTab.setImageDescriptor(
			MdPlugin.getImageDescriptor("icons/vieweditnt.gif"));
	}

	/*--------------------------------------------------------------------------
	 * Method: setFocus
	 *--------------------------------------------------------------------------*/
	public void setFocus()
	{
		g_tableViewer.getControl().setFocus();
	}

	/*--------------------------------------------------------------------------
	 * Method: refresh
	 *--------------------------------------------------------------------------*/
	public void refresh()
	{
		// The list reload runs under a busy cursor. Failures are shown as a session message with
		// code 30, and the existing table input is kept.
		BusyIndicator.showWhile(Display.getDefault(), new Runnable()
		{
			public void run()
			{
				try
				{
					// Reload the list for the current trigger object
					IModel listObject = ListDataController.loadBasicList(g_triggerObject,
																g_viewObject.getClass());

					// Set table input
					setInput(listObject, true);
				}
				catch (Exception ex)
				{
					new MdMessage(g_sessionId, 30,
						"com.md.mdcms.views.MdRemoteServerScriptRequestView.refresh", ex, true);
				}
			}
		});
	}

	/*--------------------------------------------------------------------------
	 * Method: setInput
	 *--------------------------------------------------------------------------*/
	public void setInput(IModel listObject, boolean refreshHeaders)
	{
		unwrapListObjectRefreshHeaders(listObject, refreshHeaders);

		// Set the label text
		String caption = "Remote Server Scripts - Path: " + g_viewObject.getFieldValue("MDPATH");
		setTableLabel(caption, false, false, false);
	}

	/*--------------------------------------------------------------------------
	 * Method: dispose
	 *--------------------------------------------------------------------------*/
	public void dispose()
	{
		super.dispose();
		// After the base disposal, the script and properties editors belonging to this view's
		// session are disposed as well.
		String[] ids = {"com.md.mdcms.editor.ScriptEditor", "com.md.mdcms.editor.PropertiesEditor"};
		dispose(ID, g_viewObject.getSessionId(), ids);
	}
}
