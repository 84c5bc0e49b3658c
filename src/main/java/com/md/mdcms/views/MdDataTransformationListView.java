package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.DeleteController;
import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.controller.EditorController;
import com.md.mdcms.controller.GeneralDetailController;
import com.md.mdcms.controller.OperationController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.dialogs.SqlStmtDialog;
import com.md.mdcms.model.DataTransformationList;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.SqlStatement;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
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

/**
 * Implementation for a List View for Data Transformation.
 */
public class MdDataTransformationListView extends MdFilterListView2
{
	/**
	 * Constant ID of this view.
	 */
	public static final String ID = "com.md.mdcms.views.MdDataTransformationListView";
	
	/**
	 * Text used for display of the Custom Result value in the Data Tranformation view.
	 */
	private static final String CUSTOM_RESULT_TEXT = 	"Custom Result";
	
	/**
	 * Constants specifying if multi-selection is allowed for this view.
	 */
	private static final boolean MULTI_SELECT = true;
	
	/**
	 * Enable/Disable button.
	 */
	private Button enableDisableButton;
	
	/**
	 * Show SQL button.
	 */
	private Button sqlstmtButton;
    
	/**
	 * Button adapter as listener for the request code buttons of this view.
	 */
	private MouseAdapter buttonAdapter;
	
	/**
	 * View actions.
	 */
	private Action actionDelete;
	private Action actionAddKey;
	private Action actionRemoveKey;
	
	/**
	 * Default constructor. 
	 */
	public MdDataTransformationListView()
	{		
		super(ID);
		g_viewObject = new DataTransformationList();
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.part.ViewPart#init(org.eclipse.ui.IViewSite)
	 */
	public void init(IViewSite site) throws PartInitException 
	{
		super.init(site);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.part.ViewPart#init(org.eclipse.ui.IViewSite, org.eclipse.ui.IMemento)
	 */
	public void init(IViewSite site, IMemento memento) throws PartInitException
	{
		// The memento state is restored before the single-argument init, so the saved filter
		// values are in place before the site is set up.
		restoreViewState(memento, ID);
		init(site);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.part.ViewPart#saveState(org.eclipse.ui.IMemento)
	 */
	public void saveState(IMemento memento)
	{
		saveViewState(memento);
	}
	
	/**
	 * This is a callback that will allow us to create the viewer and initialise it.
	 */
	public void createPartControl(Composite parent) 
	{
		createStandardViewHeader(parent, 4);
		
		// PAGEDOWN is listed here so that createFilterButtons never makes a button for it.
		buttonNotToShow = Arrays.asList(new String[]
			{
				"PAGEDOWN"
			});

		// FLDMST keeps its value when "Clear and refresh" clears the filter.
		g_filterFieldsNotToBeCleared = Arrays.asList(new String[]
			{
				"FLDMST"
			});
		
		createFilterPart(new FilterModel(g_viewObject), 4, true);
		// With more than two request codes the button row keeps four columns. Otherwise it uses
		// three, so fewer buttons take less width.
		if ( g_viewObject.getRequestCodes().size() > 2 )
		    createFilterButtons(4);
		else
		    createFilterButtons(3);
		
		createStandardTableViewer(4, MULTI_SELECT);
		
		// Setup table listeners.
		hookListeners();
		hookContextMenu();
		
		// View actions and action handling.
		makeActions();
		fillActions();
		contributeToActionBars();
		setTableSelectionProvider();
	}

	/**
	 * Create filter buttons for this view.
	 * 
	 * @param	columns number of columns of the button row. 
	 */
	private void createFilterButtons(int columns)
	{
		Item item;
		Button button1;
		Button button2;
		
		Composite btncomp = new Composite(g_scrolledForm.getBody(), SWT.NONE);
		createButtonAdapter();
		
		// Create a layout, set & add it to the control.
		GridLayout gd = new GridLayout(columns, false);
		btncomp.setLayout(gd);
		GridData layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = true;
		layoutData.horizontalSpan = columns;
		btncomp.setLayoutData(layoutData);
		
		// Create the two refresh buttons.
		button1 = new Button(btncomp, 1);
        button1.setText("Clear and refresh");
        button1.setImage(refreshImage);
		button1.addMouseListener(new MouseAdapter()
		{
			public void mouseDown(MouseEvent e)
			{
				clearFilter();
				refreshViewWithNewFilter();
			}
		});
		layoutData = new GridData();
		button1.setLayoutData(layoutData);
		
		button2 = new Button(btncomp, 1);
        button2.setText("Refresh"); 
        button2.setImage(refreshImage);
		button2.addMouseListener(new MouseAdapter()
		{
			public void mouseDown(MouseEvent e)
			{
				refreshViewWithNewFilter();
			}
		});
		layoutData = new GridData();
		button2.setLayoutData(layoutData);

		// If the model supports buttons, then add them to the display.
		List<Item> items = g_viewObject.getRequestCodesSorted();
		Iterator<Item> iter = items.iterator();
		while (iter.hasNext())
		{
			item = iter.next();
			if (!buttonNotToShow.contains(item.getId()))
			{
				// ENABLE and DISABLE share one button field. If both codes are present, the field
				// holds the button made last, and that is the one passed to refresh.
				if ( item.getId().equals("ENABLE")
					|| item.getId().equals("DISABLE") )
				{
					enableDisableButton = new Button(btncomp, 1);
					enableDisableButton.setText(item.getValue());
					enableDisableButton.setToolTipText(item.getValue());
					// The request code is stored on the button so that the shared buttonAdapter
					// can tell which button was pressed.
					enableDisableButton.setData("REQUESTCODE", item.getId());
					layoutData = new GridData();
					enableDisableButton.setLayoutData(layoutData);
					enableDisableButton.addMouseListener(buttonAdapter);
				}
				else if ( item.getId().equals("SQLSTMT") )
				{
					sqlstmtButton = new Button(btncomp, 1);
					sqlstmtButton.setText(item.getValue());
					sqlstmtButton.setToolTipText(item.getValue());
					sqlstmtButton.setData("REQUESTCODE", item.getId());
					layoutData = new GridData();
					sqlstmtButton.setLayoutData(layoutData);
					sqlstmtButton.addMouseListener(buttonAdapter);
				}
			}
		}
	}

	/**
	 * This method initializes buttonAdapter.
	 */    
	private void createButtonAdapter()
	{
		// The adapter is created only once, so repeated calls reuse the same listener.
		if (buttonAdapter == null)
		{
			buttonAdapter = new MouseAdapter()
			{
				public void mouseDown(MouseEvent e)
				{
					Button btn = (Button) e.getSource();
					String requestcode = (String) btn.getData("REQUESTCODE");

					if ( requestcode.equals("ENABLE")
						|| requestcode.equals("DISABLE") )
					{
						refresh(false, requestcode, enableDisableButton);
					}
					else if ( requestcode.equals("SQLSTMT") )
					{
						// The SQL statement model is linked to the view model and loaded with its
						// list function before the dialog opens, so the dialog shows the statement
						// for the current filter.
						IModel workObject = new SqlStatement();
						workObject.setModel(g_viewObject);
						OperationController.processFunction(workObject, workObject.getLIST_FUNCTION());
						SqlStmtDialog dialog = new SqlStmtDialog(workObject);
						dialog.open();
					}
				}
			};
		}
	}

	/**
	 * Registers the view actions.
	 */
	protected void fillActions()
	{
		// Add actions to list to be sure, that also menu entries can be disabled.
		g_actionlist.put("REFRESH", actionRefresh);
		g_actionlist.put("DELETE", actionDelete);
		g_actionlist.put("ADDKEY", actionAddKey);
		g_actionlist.put("RMVKEY", actionRemoveKey);

		fillGlobalActions(null, null, null, actionRefresh);
	}

	/**
	 * Setup of listeners for the table viewer.
	 */
	protected void hookListeners() 
	{
		hookMouseAndKeyListenersForTableViewer();
		
		// Listen for mouse click on a list view row element.
		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() 
		{
			public void selectionChanged(SelectionChangedEvent event)
			{
				// The detail editor opens only when leftMousePressOK allows it, so other kinds of
				// selection changes only update the table selection.
				if ( leftMousePressOK() )
				{
					IModel selectedObject = null;
					
					// Update IModel object with selected element in the list.
					try
					{
						setTableViewerSelection();
						selectedObject = getSelectedObjectInView();
						if (selectedObject != null)
						{
							IModel workObject = (IModel) selectedObject.getClass().newInstance();
							workObject.setModel(selectedObject);
							// Add the fields of this view to handle context specific stuff.
							workObject.putFieldsFrom(g_viewObject);
							workObject.putFieldsFrom(g_triggerObject);
							
							// Do not open in a new tab of the editor.
							workObject.setOpenInNewTab(false);
							
							// We will open a detail in either edit or view, depending on the mode we are currently in.
							String actionToUse = ( g_viewObject.getAction().equals("LIST") ? "EDIT" : "VIEW" );
							IModel detailObject = DetailDataController.getDetailObject(workObject, actionToUse, true, true, false);
							detailObject.setListView(g_currentViewId, g_secondaryId);
							EditorController.openSpecial(detailObject);
						}
					} catch (Exception ex) {
						showErrorForDetailSelection(selectedObject, ID, ex);					
					}
					
					// Finally set focus to this current view
					setFocus();
				}
			}
		});
	}

	/**
	 * Setup of the Context Menu added to the table viewer of this view.
	 */
	private void hookContextMenu()
	{
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied before each showing so that fillContextMenu can rebuild it for the
		// current selection.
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
	
	/**
	 * Setup of the Action Bars added to this view.
	 */
	private void contributeToActionBars()
	{
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}
	
	/**
	 * Setup of the part of Action Bars which handles the Pull Down menu.
	 */
	private void fillLocalPullDown(IMenuManager manager)
	{
		manager.add(actionRefresh);
	}
	
	/**
	 * Setup of the part of the Context Menu which handles context action disablements according to action lists for IModel.
	 */
	private void fillContextMenu(IMenuManager manager)
	{
		// Update IModel object with selected element(s) in the list.
		setTableViewerSelection();
		IModel selectedObject = getSelectedObjectInView();
		List<IModel> selectedObjects = getSelectedObjectsInView();
		
		// Refetch the correct option list for the object selected on this view.
		OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, selectedObject, null);
		
		// Handle special disablements independent of detail object.
		if (!MdUtil.allValueFromObjectCheckTrue(selectedObjects, "MDSTS", CUSTOM_RESULT_TEXT))
		{
			disableAction(manager, actionDelete.getId());
		}
		
		// Add Key is disabled when all selected rows already carry "K", and Remove Key when all
		// have an empty MDKEY. A mixed selection leaves both enabled, and processKeyHandling then
		// skips the rows that need no change.
		if (MdUtil.allValueFromObjectCheckTrue(selectedObjects, "MDKEY", "K"))
		{
			disableAction(manager, actionAddKey.getId());
		}
		
		if (MdUtil.allValueFromObjectCheckTrue(selectedObjects, "MDKEY", ""))
		{
			disableAction(manager, actionRemoveKey.getId());
		}
	}
	
	/**
	 * Setup of the part of Action Bars which handles the Tool Bar.
	 */
	protected void fillLocalToolBar(IToolBarManager manager)
	{
		super.fillLocalToolBar(manager);
	}

	/**
	 * Creates the view actions.
	 */
	protected void makeActions()
	{
		makeFrameLoadAction();
		makeSortOrderActions();
		
		// This view doesnt use favourites.
		actionFavourites = null;
		actionFilterFieldChoose = null;
		
		actionRefresh = new Action()
		{
			public void run()
			{
				try
				{
					// The refresh button in the action bar reloads without applying the filter
					// again.
					g_withFilterRefresh = false;
					refresh(false, null, enableDisableButton);
				}
				catch (Exception e) 
				{
					showErrorForAction(ID, actionRefresh, e);
				}
			}
		};
		actionRefresh.setText("Refresh Data Transformation View");
		actionRefresh.setToolTipText("Refresh Data Transformation View");
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));
		
		actionDelete = new Action() 
		{
			public void run() 
			{
				try
				{
					List<IModel> selectedObjects = getSelectedObjectsInView();
					if (selectedObjects == null) 
					{
						return;
					}
					
					for (IModel selectedObject : selectedObjects)
					{
						// Delete selected custom results after confirmation.
						if (selectedObject.getFieldValue("MDSTS").equals(CUSTOM_RESULT_TEXT))
						{
							if (MessageDialog.openConfirm(
									g_tableViewer.getControl().getShell(),
									"Delete confirmation",
									"Are you sure you want to remove Data Tranformation for "
									+ selectedObject.toString() + "?"))
							{
								IModel workObject = (IModel) selectedObject.getClass().newInstance();
								workObject.setModel(selectedObject);
								// Add the fields of this view to handle context specific stuff.
								workObject.putFieldsFrom(g_viewObject);
								workObject.putFieldsFrom(g_triggerObject);
								DeleteController.preDelete(workObject);
							}
						}
					}
					
					// Now refresh the view after delete.
					refresh(false, null, enableDisableButton);
				}
				catch (Exception e)
				{
					showErrorForAction(ID, actionDelete.getId(), e);
				}
			}
		};

		actionAddKey = new Action() 
		{
			public void run() 
			{
				try
				{
					processKeyHandling("ADDKEY");
				}
				catch (Exception e)
				{
					showErrorForAction(ID, actionAddKey.getId(), e);
				}
			}
		};

		actionRemoveKey = new Action() 
		{
			public void run() 
			{
				try
				{
					processKeyHandling("RMVKEY");
				}
				catch (Exception e)
				{
					showErrorForAction(ID, actionRemoveKey.getId(), e);
				}
			}
		};
	}
	
	/**
	 * Applies ADDKEY or RMVKEY to each selected row through a fresh copy of its model, then
	 * refreshes the list once after the loop. A null selection returns before the refresh.
	 */
	protected void processKeyHandling(String action) throws IllegalAccessException, InstantiationException
	{
		List<IModel> selectedObjects = getSelectedObjectsInView();
		if (selectedObjects == null) 
		{
			return;
		}
		
		for (IModel selectedObject : selectedObjects)
		{
			if (
				( action.equals("RMVKEY")
				&& selectedObject.getFieldValue("MDKEY").equals("K") )
				||
				( action.equals("ADDKEY")
				&& !selectedObject.getFieldValue("MDKEY").equals("K") )
			)
			{
				// A new instance of the row's own class is filled from the row and from the view
				// and trigger fields, so the controller gets the list and filter context without
				// changing the row object that the table still shows.
				IModel workObject = (IModel) selectedObject.getClass().newInstance();
				workObject.setModel(selectedObject);
				// Add the fields of this view to handle context specific stuff.
				workObject.putFieldsFrom(g_viewObject);
				workObject.putFieldsFrom(g_triggerObject);
				GeneralDetailController.preAction(workObject, action);
			}
		}
		
		// Now refresh the view after the key change.
		refresh(false, null, enableDisableButton);
	}
	
	/**
	 * Passing the focus request to the table viewer.
	 */
	public void setFocus() 
	{
		g_tableViewer.getControl().setFocus();
	}		

	/**
	 * Disposes this view together with its related editors.
	 */
	@Override
	public void dispose()
	{
		super.dispose();
		String[] ids = new String[1];
		ids[0] = "com.md.mdcms.editor.PropertiesEditor";
		// PropertiesEditor instances opened from this view's session are disposed together with
		// the view.
		dispose(ID, g_viewObject.getSessionId(), ids);
	}
	
	/**
	 * Specific Filter model class for this view.
	 */
	private class FilterModel extends Model 
	{
		private static final long serialVersionUID = 1L;
		
		public FilterModel(IModel sourceModel)
		{
			super();
			
			// Share the fields of the source data.
			fieldMapping = new HashMap<>();
			setFields(sourceModel.getFields());
			getFields().put("ACTIVE", new Field("ACTIVE", "true", false));
			
			// Ensure this filter model will have the same session number as the source model.
			setSessionId(sourceModel.getSessionId());
		}
	}
	
}
