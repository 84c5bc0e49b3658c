/*
 * Shows the custom fields of a task type in an editable table and saves the edits when the user
 * presses a CONFIRM button. The constructor sets up the base list view with the model object, its
 * field lists and the editing-support class. createPartControl then builds the header, label
 * provider, table, button, actions, context menu and action bars, in that order. Before saving,
 * the button listener copies any open cell edit into the model, then calls the controller and
 * shows a green or red status line. The context menu offers only the refresh action, which runs
 * under a busy cursor.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.CustomFieldsForProjectTypeController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.model.CustomFieldsInTaskType;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.Operation;
import com.md.mdcms.views.provider.MdProjectFieldsForCustTypeLabelProviderDV;
import com.md.mdcms.views.provider.MdTaskFieldsForCustTypeEditingSupport;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Custom Fields for TaskTypes view
 */
public class MdCustomFieldsForTaskTypesView extends MdCustomListView 
{

    public static Logger LOG = LogManager.getLogger(MdCustomFieldsForTaskTypesView.class);
	
    /**
	 * The ID of the view as specified by the extension.
	 */
	public static final String ID = "com.md.mdcms.views.MdCustomFieldsForTaskTypesView";			
	
	//************************************
	@Override
	public void init(IViewSite site) throws PartInitException 
	{
        super.init(site);
	}  

	public void init(IViewSite site, IMemento memento) throws PartInitException 
	{
        // The saved state for this ID is restored before the regular init(site) runs.
        restoreViewState(memento, ID);
        init(site);
    } 	
	
    public void saveState(IMemento memento) 
    {
    	// Counterpart of restoreViewState in init(site, memento).
    	saveViewState(memento);
    }

	/**
	 * Constructor
	 */
	public MdCustomFieldsForTaskTypesView() {
		// Both the full select-field list and the selected subset go to the base view; the full
		// list is also handed to the label provider in createPartControl.
		super(ID, CustomFieldsInTaskType.allSelectFieldList, CustomFieldsInTaskType.selectFieldList);
		g_viewObject = new CustomFieldsInTaskType();
		// The editing support is given as a class, not an instance; the argument-type arrays below
		// are filled to match it.
		g_editingSupportClass = MdTaskFieldsForCustTypeEditingSupport.class;
		// Slot 2 and slot 4 of the editing-support argument arrays receive the view type it takes.
		g_editingSupportConstrArgs3[2] = MdCustomListView.class;
		g_editingSupportConstrArgs5[4] = MdCustomListView.class;
	}

	/**
	 * This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) 
	{
		// The header is laid out in 4 columns; initSingleFields uses the same count, and the
		// CONFIRM button spans 2 of them.
		createStandardViewHeader(parent, 4);
		// The title comes from the model object, so g_viewObject must already be set by the
		// constructor.
		g_tableLabel.setText(g_viewObject.createTitel());
		
		initSingleFields(4);
		
		//create a label provider
		g_tableLabelProvider = new MdProjectFieldsForCustTypeLabelProviderDV(
				g_viewObject, 
				g_triggerObject.getSessionId(),
				CustomFieldsInTaskType.allSelectFieldList);
    	
    	// Runs after g_tableLabelProvider is assigned just above, so the viewer is built with that
    	// provider in place.
    	createStandardTableViewer();
    	
    	// The button is added to g_parent after the table, so in the grid it comes below it.
    	createButtons();
    	
    	// makeActions must run before fillActions and contributeToActionBars, because both use
    	// actionRefresh and would otherwise get null.
    	makeActions();
    	
		fillActions();
		hookContextMenu();
		contributeToActionBars();
		
		//make the selection available to other such as Properties View
		getSite().setSelectionProvider(g_tableViewer);
		
		setFocus();		
    }
	
	private void createButtons()
	{
		// A single listener can serve every button, because each button stores its request code
		// under the "function" data key.
		ButtonMouseListener btnMouseListener = new ButtonMouseListener();
		g_btnConfirm = new Button(g_parent, SWT.BORDER | SWT.RADIO | SWT.PUSH);
		g_btnConfirm.setData("function", "CONFIRM");
		g_btnConfirm.setText(g_viewObject.getRequestCodeLabel("CONFIRM"));
		// The label and visibility come from the model's request code, so a user not allowed to
		// CONFIRM never sees the button.
		g_btnConfirm.setVisible(g_viewObject.isAllowedTo("CONFIRM"));
		// Left-aligned, fills vertically, spans 2 of the 4 columns, with a width hint of 200
		// pixels.
		GridData gd = new GridData(SWT.LEFT, SWT.FILL, false, false, 2, 1);
		gd.widthHint = 200;
		g_btnConfirm.setLayoutData(gd);
		g_btnConfirm.addMouseListener(btnMouseListener);
	}
	
	// Events**********************************************************************
	class ButtonMouseListener extends MouseAdapter 
	{
		@Override
		public void mouseDown(MouseEvent mouseEvent) 
		{
			// Base-class mouse handling runs first, before the status line is reset.
			handleMouseDown(mouseEvent);
			try 
			{
				// The previous status message and colour are cleared so that each click shows only
				// its own result.
				g_errorText.setVisible(false);
				g_errorText.setText("");
				g_errorText.setBackground(null);
				
				Button btn = (Button) mouseEvent.getSource();
				String function = (String) btn.getData("function");
				if ("CONFIRM".equals(function))
				{
					// If a cell editor is still open, its value is written into the model first;
					// without this the save would not include the edit in progress.
					if (g_tableViewer.isCellEditorActive())
						((MdTaskFieldsForCustTypeEditingSupport)g_editorSupport3).applyCellEditorValueToField();
					
					// The controller returns an Operation whose control field is "OK" on success;
					// any other value is shown as a failure. A null value throws and is reported
					// through the catch below.
					Operation outOperation = CustomFieldsForProjectTypeController.process(g_viewObject);					
					g_errorText.setVisible(true);
					if (outOperation.getControlFieldValue().equals("OK")) {						
						g_errorText.setText("Successfully saved");
						g_errorText.setBackground(SWTResourceManager.getColor(SWT.COLOR_GREEN)); 
					}
					else {
						g_errorText.setText("Save failed");
						g_errorText.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));  
					}					
				}
			} 
			catch (Exception ex) 
			{
				// Any exception during the click is reported through MdMessage for this session
				// instead of leaving the listener.
				new MdMessage(
					g_sessionId, 
					30, 
					"processing next request", 
					ex, 
					true);
			}
		}
	}	
	
	/*
	 * Perform the context menu
	 */
	private void hookContextMenu() 
	{
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// With remove-all-when-shown, the menu is emptied and rebuilt by fillContextMenu each time
		// it opens.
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
		// Registering the menu with the site lets other contributions add to the table's popup
		// menu.
		getSite().registerContextMenu(menuMgr, g_tableViewer);
	}

	/*
	 * add the 'local' toolbar to the actionbar
	 */
	private void contributeToActionBars() 
	{
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	/*
	 * add the pulldown options
	 */
	private void fillLocalPullDown(IMenuManager manager) 
	{
		manager.add(actionRefresh);
	}

	/*
	 * add the popup options
	 */
	private void fillContextMenu(IMenuManager manager) 
	{		
		// The selection is synced first, so the options offered match the row under the menu.
		setTableViewerSelection();
		// The options are taken from g_actionlist, which fillActions fills with the refresh action
		// only.
		OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, getSelectedObjectInView(), null);
	}	

	/*
	 * add the options to the toolbar
	 */
	@Override
	protected void fillLocalToolBar(IToolBarManager manager) 
	{
		super.fillLocalToolBar(manager);	
	}

	/*
	 * Define all possible actions
	 *
	 */
	@Override
	protected void makeActions() 
	{
		// The base frame-load action is created first; this view adds only the refresh action
		// itself.
		makeFrameLoadAction();
		
		actionRefresh = new Action() {
			@Override
			public void run() {
				// The refresh runs under a busy cursor on the default display; errors are caught
				// inside the Runnable and reported through MdMessage.
				BusyIndicator.showWhile(
						Display.getDefault(),
					    new Runnable() {
					      public void run() {					    	  
								try {
									refresh();
								} catch (Exception ex) {
									new MdMessage(g_sessionId, 30, ID + ".refresh", ex, true);
								}
					      }
					    });
			}
		};
		actionRefresh.setText("REFRESH");
		actionRefresh.setToolTipText("REFRESH");
		actionRefresh.setImageDescriptor(
				MdPlugin.getImageDescriptor("icons/refresh.gif"));		
	}
	
	/*
	 * Add each action to the local listprovider (used on the context menu)
	 */
	@Override
	protected void fillActions()
	{
		// The key ties the action to the option code the context menu uses.
		g_actionlist.put("REFRESH", actionRefresh);
	}	
}
