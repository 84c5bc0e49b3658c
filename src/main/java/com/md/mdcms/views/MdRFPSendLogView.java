/*
 * Shows RFP send log entries in a filterable tree, with content assist on the filter and
 * PRINT/PRINTJLOG buttons above the tree. The header label is completed with the trigger object's
 * MHDSC value. A left click on a log or child row builds a new model of the same class, fills it
 * from the row and the trigger object, and opens its detail. The context menu comes from
 * OptionListController for the selected row. The FilterModel adds content assist parameters for
 * FOBJN and FOBJT before an assist request and removes them afterwards.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.ButtonController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.RFPSendLog;
import com.md.mdcms.model.RFPSendLogChild;
import com.md.mdcms.views.provider.MdRFPSendLogLabelProvider;

import java.util.HashMap;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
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

public class MdRFPSendLogView extends MdFilterListView
{
	public static final String ID = "com.md.mdcms.views.MdRFPSendLogView"; //$NON-NLS-1$

	public MdRFPSendLogView()
	{
		super(ID);
		g_viewObject = new RFPSendLog();
	}

	public void init(IViewSite site) throws PartInitException
	{
		super.init(site);
	}

	public void init(IViewSite site, IMemento memento)
			throws PartInitException
	{
		restoreViewState(memento,ID);
		init(site);
	}

	public void saveState(IMemento memento)
	{
		saveViewState(memento);
	}

	public void createPartControl(Composite parent)
	{
		createStandardViewHeader(parent,1);

        // Content assist is switched on before the filter model is built from this same object.
        g_viewObject.setHasContentAssist(true);
        createFilterPart(new FilterModel(g_viewObject));
		// The print buttons go on the form body after the filter part and before the tree.
		createOtherButtons();
		g_treeLabelProvider = new MdRFPSendLogLabelProvider(g_triggerObject.getSessionId());
		createStandardTreeViewer(1,true,true);
		// View header info text.
		String postAddition = g_triggerObject.getFieldValue("MHDSC");
		setTableLabel(null,true,false,false,false,null,postAddition);
		hookListeners();
		
		// Create the popup menu's and actions to be shown for this list view.
		makeActions();
		hookContextMenu();
		contributeToActionBars();
		// fillActions runs after makeActions because it registers actionRefresh, which would
		// otherwise still be unset.
		fillActions();
		setTreeSelectionProvider();

		// Show the messages returned by the filtering.
		g_viewObject.getResponseOperation().showMessages(parent);

		// Print buttons are enabled only once the buttons exist and the filtered data has been
		// loaded.
		enablePrintBtns();
		setFocus();
		return;
	}

    private void createOtherButtons()
    {
        Composite btnComposite = new Composite(g_scrolledForm.getBody(), SWT.NONE);
        // Two columns let the PRINT and PRINTJLOG buttons sit side by side.
        btnComposite.setLayout(new GridLayout(2,false));
        
        g_printbtn = new Button(btnComposite, 1);
        g_printbtn.setText(g_viewObject.getRequestCodeLabel("PRINT"));
        g_printbtn.setImage(printImage);
        g_printbtn.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseDown(MouseEvent e)
            {
                // The button label and the pushed request use the same request code, "PRINT", so
                // the text always matches what is sent.
                ButtonController.buttonPushed("PRINT",g_viewObject);
            }
        });
        GridData gd = new GridData();
        g_printbtn.setLayoutData(gd);
        g_printjlogbtn = new Button(btnComposite, 1);
        g_printjlogbtn.setText(g_viewObject.getRequestCodeLabel("PRINTJLOG"));
        g_printjlogbtn.setImage(printImage);
        g_printjlogbtn.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseDown(MouseEvent e)
            {
                ButtonController.buttonPushed("PRINTJLOG",g_viewObject);
            }
        });
        gd = new GridData();
        g_printjlogbtn.setLayoutData(gd);
    }

	protected void fillActions()
	{
		// Unlike the history view, the inherited actions are not registered, only "REFRESH" is,
		// and no new, copy or delete global handlers are set.
		g_actionlist.put("REFRESH",actionRefresh);
		fillGlobalActions(null,null,null,actionRefresh);
	}

	protected void hookListeners()
	{
		hookMouseAndKeyListenersForTreeViewer();
		g_treeViewer
				.addSelectionChangedListener(new ISelectionChangedListener()
				{
					public void selectionChanged(SelectionChangedEvent event)
					{
						setTreeViewerSelection();
						if (leftMousePressOK())
						{
							IModel selectedObject = null;
							try
							{
								selectedObject = getSelectedObjectInView();
								if (selectedObject != null)
								{
									selectedObject.setOpenInNewTab(false);
									processLeftMouseClick(selectedObject);
								}
							}
							catch (Exception ex)
							{
								showErrorForDetailSelection(selectedObject,ID,ex);
							}
							// Focus is not reset here because processLeftMouseClick already calls
							// setFocus.
							g_selectedColumnName = null;
						}
					}
				});
	}

	protected void processLeftMouseClick(IModel selectedObject) throws InstantiationException, IllegalAccessException
	{
		// The detail opens on a fresh instance of the row's own class rather than on the row
		// itself. For any other class nothing opens, but focus is still set.
		IModel modelToDisplay = null;
		
		if (selectedObject instanceof RFPSendLog)
		{
			modelToDisplay = new RFPSendLog();
		}
		else if (selectedObject instanceof RFPSendLogChild)
		{
			modelToDisplay = new RFPSendLogChild();
		}
		if (modelToDisplay != null)
		{
			// Fill the new instance to display
			modelToDisplay.setModel(selectedObject);
			// Take over the fields of the trigger object
			modelToDisplay.putFieldsFrom(g_triggerObject,-1);
			modelToDisplay.setOpenInNewTab(selectedObject.isOpenInNewTab());
			processNormalLeftMouseClick(modelToDisplay,true);
		}
		setFocus();
	}

	private void hookContextMenu()
	{
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener()
		{
			public void menuAboutToShow(IMenuManager manager)
			{
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(g_treeViewer.getControl());
		g_treeViewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, g_treeViewer);
	}

	private void contributeToActionBars()
	{
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager)
	{
		manager.add(actionRefresh);
	}

	private void fillContextMenu(IMenuManager manager)
	{
		setTreeViewerSelection();
		// The view reference is stored before the option list is built, so option actions can
		// reach this view.
		g_viewToPass = this;
		IModel selectedObject = getSelectedObjectInView();
		OptionListController.getOptionListFor(g_actionlist,
				manager, g_viewObject, selectedObject, null);
	}

	protected void fillLocalToolBar(IToolBarManager manager)
	{
		super.fillLocalToolBar(manager);
	}

	protected void makeActions()
	{ 
		// Unlike the history view, super.makeActions is not called, so only the frame load,
		// view/edit and refresh actions are created here.
		makeFrameLoadAction();
		makeViewEditActions();
		actionRefresh = new Action()
		{
			public void run()
			{
				try
				{
					refreshViewWithNewFilter();
				}
				catch (Exception e)
				{
					showErrorForAction(ID,actionRefresh,e);
				}
			}
		};
		actionRefresh.setText("Refresh RFP Send Log View"); //$NON-NLS-1$
		actionRefresh.setToolTipText("Refresh RFP Send Log View"); //$NON-NLS-1$
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor(
				"icons/refresh.gif")); //$NON-NLS-1$
	}

	// Private classes
	private class FilterModel extends Model
	{
		private static final long serialVersionUID = 1L;
		public FilterModel(IModel sourceObject)
		{
			// An empty mapping means no field is renamed between the list model and the filter
			// inputs.
			fieldMapping = new HashMap<>();
			setFields(sourceObject.getFields());
			// We want the active records only
			getFields().put("ACTIVE", new Field("ACTIVE", "true", false));
			setSessionId(sourceObject.getSessionId());
		}
		/**
		 * In order to submit more input data for content assist, we copy the
		 * current view input fields to the content assist control parameters.
		 */
		public void prepareForCA(String fieldName)
		{
			putField("MDFUN","C.SNDL.LST");
			if (fieldName.equals("FOBJN"))
			{
				putField("MDFLD","FOBJN");
				putField("MDVAL",getFieldValue("FOBJN"));
				// Add the constraint fields
				putField("MDCFLD0","MDAGP");
				putField("MDCSTR0","true");
				putField("MDCVAL0",getFieldValue("MDAGP"));
				putField("MDCFLD1","MDRFP");
				putField("MDCSTR1","false");
				putField("MDCVAL1",getFieldValue("MDRFP"));
				putField("MDCFLD2","");
				putField("MDCSTR2","false");
				putField("MDCVAL2","");
			}
			else if (fieldName.equals("FOBJT"))
			{
				putField("MDFLD","FOBJT");
				putField("MDVAL",getFieldValue("FOBJT"));
				// Add the constraint fields
				putField("MDCFLD0","MDAGP");
				putField("MDCSTR0","true");
				putField("MDCVAL0",getFieldValue("MDAGP"));
				putField("MDCFLD1","MDRFP");
				putField("MDCSTR1","false");
				putField("MDCVAL1",getFieldValue("MDRFP"));
				putField("MDCFLD2","");
				putField("MDCSTR2","false");
				putField("MDCVAL2","");
			}
		}
		public void switchBackAfterCA(String fieldName)
		{
			// For the same two field names, this takes back the parameters set by prepareForCA,
			// and SPECCA with them, so they are not left among the filter fields after the assist.
			if (fieldName.equals("FOBJN") || fieldName.equals("FOBJT"))
				removeFields("SPECCA","MDFUN", "MDFLD","MDVAL","MDCFLD0","MDCFLD1","MDCSTR0","MDCSTR1","MDCVAL0","MDCVAL1");
		}
	}
	
	public void dispose()
	{
		String[] ids = {"com.md.mdcms.editor.PropertiesEditor"};
		// Related editors are disposed using the trigger object's session id, before the base
		// dispose, which is the reverse of the history view's order.
		dispose(ID, g_triggerObject.getSessionId(), ids);
		super.dispose();
	}
}
