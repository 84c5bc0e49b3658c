package com.md.mdcms.views;

import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.CopyController;
import com.md.mdcms.controller.DeleteController;
import com.md.mdcms.controller.EditorController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.Project;
import com.md.mdcms.model.Subtask;
import com.md.mdcms.model.Task;
import com.md.mdcms.model.TimeEntry;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

//-------------------------------------------------------------------------------
/**
 * View for Time Entry
 * 
 * A view contains a table view and belongs to a perspective
 * Uses MVC pattern in combination with supporting controller
 *
 */
//-------------------------------------------------------------------------------
public class MdTimeEntryView extends MdFilterListView2
{
	public static final String ID = "com.md.mdcms.views.MdTimeEntryView";

	private Action actionAdd;
	private Action actionCopy;
	private Action actionDelete;
	private MouseAdapter buttonAdapter;


	//-------------------------------------------------------------------------------
	/**
	 * Constructor
	 */
	//-------------------------------------------------------------------------------
	public MdTimeEntryView()
	{
		super(ID);
		// The filter layout is built here, not taken from the back end; each list below is one
		// column of the filter panel.
		g_isFilterLayoutFromFunction = false; // layout is not received from back-end!
		g_filterFieldNamesOrder = new HashMap<Integer,List<String>>(); 
		// Entries such as "FSTSK;2" carry a suffix after the semicolon that the base class reads;
		// keep the form when editing the list.
		g_filterFieldNamesOrder.put(1, Arrays.asList(new String[]{"FPROJ","FTASK","FSTSK;2","FUSER;2"}));  // column 1 of filter panel
		g_filterFieldNamesOrder.put(2, Arrays.asList(new String[]{"FPHAS","FCMNT","FDATF","FDATT"}));    // column 2 of filter panel
		g_tooltip = true; 
		g_viewObject = new TimeEntry();
	}

	//-------------------------------------------------------------------------------
	/**
	* Initialize (without memento)
	*
	* @param site
	*/
	//-------------------------------------------------------------------------------
	@Override
	public void init(IViewSite site) throws PartInitException 
	{
		super.init(site);
	}

	//-------------------------------------------------------------------------------
	/**
	* Initialize (with memento)
	*
	* @param site
	* @param memento
	*/
	//-------------------------------------------------------------------------------
	public void init(IViewSite site, IMemento memento) throws PartInitException 
	{
		// The saved view state is restored before init(site), so the state is in place when the
		// base class sets the view up.
		restoreViewState(memento, ID);
		init(site);
	}

//-------------------------------------------------------------------------------
/**
* Save state with memento
*
* @param memento
*/
//-------------------------------------------------------------------------------
	public void saveState(IMemento memento) 
	{
		saveViewState(memento);
	}

	//-------------------------------------------------------------------------------
	/**
	 * Create partcontrol
	 *
	 * @param parent
	 */
	//-------------------------------------------------------------------------------
	public void createPartControl(Composite parent)
	{
		createStandardViewHeader(parent, 4);
		// Must be set before createFilterButtons, which skips every request code found in this
		// list.
		this.buttonNotToShow = Arrays.asList(new String[]{"PAGEDOWN"});
		// The filter panel and button row use 12 grid columns; change both numbers together or the
		// buttons wrap differently.
		createFilterPart(new FilterModel(g_viewObject), 12, true); // number of filter columns
		createFilterButtons(12);
	    // Option lists are fetched before the table is built; fillContextMenu later looks them up
	    // by the list function of the view object.
	    this.fetchOptionLists();
	    
		// create table viewer and cell editor
		if (g_tooltip)   // tooltip displays cell value for long texts
		{
			createStandardTableViewerTooltip(4, false, true);
		    ColumnViewerToolTipSupport.enableFor(g_tableViewer); 
			hookListenersTooltip();
		}
		else
		{
			createStandardTableViewer(4, true);
			hookListeners();
		}

		// Actions must exist before fillActions registers them, and before the context menu and
		// action bars refer to them.
		makeActions();	
		fillActions();
		hookContextMenu();
		contributeToActionBars();

		// set selection provider
		setTableSelectionProvider();
		
		// set table label
		updateTableLabel();
	}

	//-------------------------------------------------------------------------------
	/**
	* Update table label
	*/
	//-------------------------------------------------------------------------------
	@Override
	protected void updateTableLabel() 
	{
		// The label ends with the total hours taken from the view object's "TOTHRS" field, so it
		// is refreshed before the table in refreshTableView.
		setTableLabel(null, true, false, false, false, 
				      " - ", 
				      g_viewObject.getFieldLabel("TOTHRS") + ": " + g_viewObject.getFieldValue("TOTHRS"));
	}

	//-------------------------------------------------------------------------------
	/**
	 * Create filter buttons
	 */
	//-------------------------------------------------------------------------------
	private void createFilterButtons(int columns)
	{
		Composite btncomp = new Composite(this.g_scrolledForm.getBody(), SWT.NONE);
		
		// The adapter is made once and shared by all request-code buttons; each button carries its
		// own code under "REQUESTCODE".
		createButtonAdapter();
		
		GridLayout gd = new GridLayout(columns, false);
		btncomp.setLayout(gd);
		GridData layoutData = new GridData();
	    layoutData.grabExcessHorizontalSpace = true;
	    layoutData.grabExcessVerticalSpace = true;
	    layoutData.horizontalSpan = columns; 
	    btncomp.setLayoutData(layoutData);	
	    
		Button button1;
		button1 = new Button(btncomp, 1);
		button1.setText("Clear and refresh");
		button1.setImage(refreshImage);
		button1.addMouseListener(new MouseAdapter() 
		{
			// mouse click on button to clear filter and refresh
			@Override
			public void mouseDown(MouseEvent e)
			{
				clearFilter();
				refreshViewWithNewFilter();
			}				
		});
		layoutData = new GridData();
		button1.setLayoutData(layoutData);
			
		Button btn;
	    // One button per request code in sorted order, placed between "Clear and refresh" and
	    // "Refresh".
	    for (Item item : g_viewObject.getRequestCodesSorted())
	    {
	    	if (!this.buttonNotToShow.contains(item.getId()))
	    	{
				btn = new Button(btncomp, 1);
				btn.setText(item.getValue());
				btn.setToolTipText(item.getValue());
				btn.setData("REQUESTCODE", item.getId());
			    layoutData = new GridData();
			    btn.setLayoutData(layoutData);
				btn.addMouseListener(buttonAdapter);
	    	}
		}
		
		Button button2 = new Button(btncomp, 1);
		button2.setText("Refresh");
		button2.setImage(refreshImage);
		button2.addMouseListener(new MouseAdapter() 
		{
			// mouse click on button
			@Override
			public void mouseDown(MouseEvent e)
			{
				refreshViewWithNewFilter();
			}
		});
		layoutData = new GridData();
		button2.setLayoutData(layoutData);
	}

	//-------------------------------------------------------------------------------
	/**
	 * Create button adapter
	 */
	//-------------------------------------------------------------------------------
	private void createButtonAdapter()
	{
		// Only built when missing, so calling createFilterButtons again reuses the same adapter.
		if (buttonAdapter == null)
		{
			this.buttonAdapter = new MouseAdapter() 
			{
				@Override
				public void mouseDown(MouseEvent e) 
				{
					Button btn = (Button)e.getSource();
					String requestcode = (String)btn.getData("REQUESTCODE");
					// The request code is passed with false to refresh; a button without stored
					// data passes null.
					refresh(false, requestcode);
				}
			};
		}
	}

	//-------------------------------------------------------------------------------
	/**
	* Refresh table viewer
	*/
	//-------------------------------------------------------------------------------
	protected void refreshTableView()
	{
		updateTableLabel();
		super.refreshTableView();
	}

	//-------------------------------------------------------------------------------
	/**
	 * Fill actions for local toolbar and pull-down menu
	 */
	//-------------------------------------------------------------------------------
	@Override
	protected void fillActions()
	{
		// add for methods in super classes:
		g_actionlist.put("REFRESH", actionRefresh);	
		g_actionlist.put("ADD", actionAdd);	
		g_actionlist.put("COPY", actionCopy);
		g_actionlist.put("DELETE", actionDelete);
		fillGlobalActions(actionAdd, actionCopy, actionDelete, actionRefresh);
	}

	//-------------------------------------------------------------------------------
	/**
	 * Hook listeners
	 */
	//-------------------------------------------------------------------------------
	protected void hookListeners()
	{
		// mouse double click => open properties editor
		hookMouseAndKeyListenersForTableViewer();
		
		// mouse single click in table row => select row
		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener()
			{
				public void selectionChanged(SelectionChangedEvent event)
				{
					IModel selectedObject = null;
					// Selection changes from anything but a left mouse press are ignored, so
					// keyboard moves do not open editors.
					if (leftMousePressOK()) // only if left mouse is pressed
					{
						try
						{
							setTableViewerSelection();
	
							// get selected item
							selectedObject = getSelectedObjectInView();
							if (selectedObject != null)
							{						
								// set openinnewtab to false
								selectedObject.setOpenInNewTab(false);
								
								processNormalLeftMouseClick(selectedObject);
								setFocus();
							}
						}
						catch (Exception ex) {showErrorForDetailSelection(selectedObject, ID, ex);}
					}
				}
			}
		);
		
	}

	//-------------------------------------------------------------------------------
	/**
	 * Hook listeners with tooltip
	 */
	//-------------------------------------------------------------------------------
	protected void hookListenersTooltip()
	{
		// mouse double click => open properties editor
		hookMouseAndKeyListenersForTableViewer();
		
		// mouse single click in table row => select row and open properties editor
		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener()
			{
				public void selectionChanged(SelectionChangedEvent event)
				{
					IModel selectedObject = null;
					if (leftMousePressOK()) // only if left mouse is pressed
					{
						try
						{
							setTableViewerSelection();
																				
							// get selected item
							selectedObject = getSelectedObjectInView();
									
							boolean doNormalLeftMouseClick = true;
							Object actionObject = null; 
							
							if (selectedObject != null)
							{
								// do selection of column name 
								actionObject = doSelectColumnNameHandling(selectedObject); 
							}
				
							// A non-null result from the column-name handling is run as an action
							// and replaces the normal click, so a row never gets both.
							if (actionObject != null) // column name process is performed or a branch is selected or expanded
							{
								// process result
								doNormalLeftMouseClick = false;
								((IAction)actionObject).run();
							}
				
							if (doNormalLeftMouseClick && selectedObject != null)
							{
								// set openinnewtab to false
								selectedObject.setOpenInNewTab(false);
								
								processLeftMouseClick(selectedObject);
							}
						}
						catch (Exception ex) {showErrorForDetailSelection(selectedObject, ID, ex);}
						
						// Cleared after every left click, even when handling threw, so a stale
						// column name cannot steer the next click into a parent editor.
						g_selectedColumnName = null;
						setFocus();
					}
				}
    	}
		);
		
	}

	//-------------------------------------------------------------------------------
	/**
	 * When clicked (left) then open properties editor for selected item
	 */
	//-------------------------------------------------------------------------------
	protected void processLeftMouseClick(IModel selectedObject) throws InstantiationException, 
	                                                                                              IllegalAccessException
	{
		// Never set to false here, so processNormalLeftMouseClick always runs, either with the row
		// or with the parent object built above.
		boolean doProcessNormalLeftMouseClick = true;
		if (g_selectedColumnName != null)
		{
			// if parent node of project selected => open projects editor
			if (g_selectedColumnName.equals("MDPROJ")) 
			{
				// Project, Task and Subtask copies are filled from the clicked row through
				// setModel, so the editor opens on the parent record named by the clicked column.
				IModel newSelectedObject = new Project();
				newSelectedObject.setModel(selectedObject);  
				selectedObject = (ITreeObject) newSelectedObject;
			}
			// if parent node of task selected => open task editor
			else if (g_selectedColumnName.equals("MDTASK")) 
			{
				// A task code of "0" is left as the row itself, so the normal click path opens the
				// row's own editor instead of a Task editor.
				if (!selectedObject.getFieldValue("MDTASK").equals("0"))
				{
					IModel newSelectedObject = new Task();
					newSelectedObject.setModel(selectedObject);
					// The Task copy gets subtask "0" so the editor opens on the task level, not on
					// the subtask the time entry was booked on.
					newSelectedObject.setFieldValue("MDSTSK", "0");
					selectedObject = (ITreeObject) newSelectedObject; 
				}
			}
			// if parent node of subtask selected => open subtask editor
			else if (g_selectedColumnName.equals("MDSTSK")) 
			{
				// As for tasks, subtask "0" means no subtask, so no Subtask editor is built and
				// the row itself is processed.
				if (!selectedObject.getFieldValue("MDSTSK").equals("0"))
				{
					IModel newSelectedObject = new Subtask();
					newSelectedObject.setModel(selectedObject);
					selectedObject = (ITreeObject) newSelectedObject; 
				}
			}
		}	
		
		if (doProcessNormalLeftMouseClick)
		{
			processNormalLeftMouseClick(selectedObject);
		}
	}


	//-------------------------------------------------------------------------------
	/**
	 * Hook context menu
	 */
	//-------------------------------------------------------------------------------
	private void hookContextMenu()
	{
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied and rebuilt on every show, so the entries follow the current
		// selection.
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

	//-------------------------------------------------------------------------------
	/**
	 * Contribute to action bars
	 */
	//-------------------------------------------------------------------------------
	private void contributeToActionBars() 
	{
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());	
	}

	//-------------------------------------------------------------------------------
	/**
	 * Fill pull-down menu
	 *
	 * @param manager 
	 */
	//-------------------------------------------------------------------------------
	private void fillLocalPullDown(IMenuManager manager) 
	{
		manager.add(actionRefresh);
	}	

	//-------------------------------------------------------------------------------
	/**
	 * Fill context menu
	 *
	 * @param manager 
	 */
	//-------------------------------------------------------------------------------
	private void fillContextMenu(IMenuManager manager) 
	{
		// The selection is updated first so the menu is built for the row under the pointer; with
		// no row the default option list is shown.
		setTableViewerSelection();
		IModel selectedObject = getSelectedObjectInView();
		if (selectedObject != null)
		{
			OptionListController.getOptionListForNew(g_actionlist, manager, g_viewObject, selectedObject, null, null, g_optionlistItemsMap.get(g_viewObject.getLIST_FUNCTION()));
		}
		else
		{
			// show default option list
			OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, null, null);
		}
	}

	//-------------------------------------------------------------------------------
	/**
	 * Fill local toolbar
	 *
	 * @param manager 
	 */
	//-------------------------------------------------------------------------------
	@Override
		protected void fillLocalToolBar(IToolBarManager manager) 
	{
		super.fillLocalToolBar(manager);
	}

	//-------------------------------------------------------------------------------
	/** 
	 * Create actions that can be invoked via different mechanisms
	 */
	//-------------------------------------------------------------------------------
	@Override
		protected void makeActions() 
	{
		// sort order and filter choose actions
		super.makeActions();
		super.makeSortOrderActions();
		// Cleared so this view offers no filter-field chooser; its filter layout is fixed in the
		// constructor.
		this.actionFilterFieldChoose = null;

		// mapping of standard view object edit actions
		makeViewEditActions();

		// refresh table view with filter info
		actionRefresh = new Action() 
			{
			public void run() 
			{
				try
				{
					refreshViewWithNewFilter();
				}
				catch (Exception e) {showErrorForAction(ID, actionRefresh.getId(), e);}
			}
		};
		actionRefresh.setText("Refresh " + MdUtil.getViewName(ID));
		actionRefresh.setToolTipText("Refresh " + MdUtil.getViewName(ID));
		actionRefresh.setImageDescriptor(refreshDescriptor);

		// add
		actionAdd = new Action() 
		{
			public void run() 
			{
				try
				{
					// A fresh object of the same class as the view object is filled with the
					// current filter values, so pre-add can prefill the new entry.
					IModel workObject = g_viewObject.getClass().newInstance();
					workObject.setSessionId(g_viewObject.getSessionId());
					// put filter fields in work object for pre-add purposes
					FilterModel filterFields = new FilterModel(g_viewObject);
					workObject.putTransformedFilterFields(g_viewObject, filterFields.getFieldMapping());
					
					IModel model = AddController.preAdd(workObject, g_viewObject.getClass());
					// When pre-add reports failure the dialog is not opened.
					if (!model.isOk())
					{
						return;
					}

					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), model, "Add");					
					if (amd.open() == Window.OK) 
					{
						model =  amd.getModel();
						if (model.isOk())
						{
				    		refresh(); // required in order to immediately show newly added object
						}
					}
				}
				catch (Exception e) {showErrorForAction(ID, actionAdd.getId(), e);}
			}
		};

		// copy
		actionCopy = new Action() 
		{
			public void run() 
			{
				try
				{
					IModel selectedObject = getSelectedObjectInView();
					// Copy needs a selected row; with none the action does nothing.
					if (selectedObject == null)
					{
						return;
					}
					IModel model = CopyController.preCopy(selectedObject);
					if (!model.isOk())
					{
						return;
					}
					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), model, "Copy");					
					if (amd.open() == Window.OK) 
					{
						model =  amd.getModel();
						if (model.isOk())
						{
							refresh(); // required in order to immediately show copied object
						}
					}
				}
				catch (Exception e) {showErrorForAction(ID, actionCopy.getId(), e);}
			}
		};

		// delete
		actionDelete = new Action() 
			{
			public void run() 
			{
				try
				{
					IModel selectedObject = getSelectedObjectInView();
					if (selectedObject != null)
					{
						DeleteController.preDelete(selectedObject);
						// The user is asked only if the pre-delete check leaves the object ok.
						if (selectedObject.isOk())
						{
							if (MessageDialog.openConfirm(g_tableViewer.getControl().getShell(),
									                      "Delete confirmation", // title
									                      "Are you sure you want to remove Time Entry " + selectedObject.toString() + "?")) // message
							{
								DeleteController.postDeleteNew(selectedObject);
								if (selectedObject.isOk())
								{
								    // Open editors for the removed entry are closed before the
								    // table is refreshed.
								    EditorController.editorRefresh(selectedObject, "CLOSE");
									refresh(); // required in order to immediately show after-delete situation
								}
							}
						}
					}
				}
				catch (Exception e) {showErrorForAction(ID, actionDelete.getId(), e);}
			}
		};
	}


	//-------------------------------------------------------------------------------
	/**
	* Set focus on table viewer
	*/
	//-------------------------------------------------------------------------------
	@Override
	public void setFocus() 
	{
		g_tableViewer.getControl().setFocus();
	}


	//-------------------------------------------------------------------------------
	/**
	 * dispose (called by framework when view is closed)
	 */
	//-------------------------------------------------------------------------------
	@Override
	public void dispose() 
	{
		String[] ids = {"com.md.mdcms.editor.PropertiesEditor"};
		// Editors of the listed id for this session are closed before the base dispose runs.
		super.dispose(ID, g_triggerObject.getSessionId(), ids);
		super.dispose();
	}

	//-------------------------------------------------------------------------------
	/**
	 * Inner class for filter model
	 */
	//-------------------------------------------------------------------------------
	private class FilterModel extends Model
	{
		private static final long serialVersionUID = 1L;

		//-------------------------------------------------------------------------------
		/**
		 * Constructor
		 * @param sourceModel 
		 */
		//-------------------------------------------------------------------------------
		public FilterModel(IModel sourceModel)
		{
			super();
			// create field mapping for the filter fields of this view
			this.fieldMapping = new HashMap<String, List<String>>();  // source field id , target field id , target field id , etc.
			// This replaces the empty map created just above; the "MDPROJ" entry below then
			// overrides what createFieldMapping returns for that key.
			fieldMapping = createFieldMapping(sourceModel);
			
			// special mapping for this inner model only!
			fieldMapping.put("MDPROJ", Arrays.asList(new String[] { "FPROJ" })); 

			this.setSessionId(sourceModel.getSessionId());
		}
	}

}
