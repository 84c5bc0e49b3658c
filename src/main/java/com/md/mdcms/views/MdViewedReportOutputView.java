/*
 * Shows viewed report outputs in a filterable table and opens the selected output's file read-only
 * in an editor. A row click or a View/Edit action fills the row with keys from g_viewObject and
 * fetches a "VIEW" detail object from DetailDataController. It then reads the file named by that
 * object's MDPATH field and passes the text to FileSourceController. The Copy, Delete, Print and
 * Export actions fetch detail objects under their own action codes, and Copy and Export then open
 * a ModelDialog. Saved view state is restored from the memento before init and written back in
 * saveState.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdFileUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.controller.FileSourceController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.dialogs.ModelDialog;
import com.md.mdcms.editors.provider.StringEditorInput;
import com.md.mdcms.model.ExportViewedReportOutput;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.ViewedReportOutput;

import java.util.Arrays;
import java.util.HashMap;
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
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdViewedReportOutputView extends
		MdFilterListView 
{
	/**
	 * Passed to the superclass as the part id, and used for the memento state, the view name in
	 * the Refresh text and error reports.
	 */
	public static final String ID = "com.md.mdcms.views.MdViewedReportOutputView";

	private Action actionDelete;

	private Action actionCopy;

	private Action actionPrint;
	
	private Action actionExport;
	
    public MdViewedReportOutputView()
    {
    	super(ID);
    	// Because this is set to true, createPartControl takes the tooltip branch;
    	// createStandardTableViewer and hookListeners run only when it is false.
    	g_tooltip = true;
    	// Template model whose keys every action fills into a row before requesting details; it
    	// also seeds the FilterModel.
    	g_viewObject = new ViewedReportOutput();
    }

    public void init(IViewSite site) throws PartInitException
    {
    	super.init(site);    	
    } 
    
    public void init(IViewSite site, IMemento memento)
			throws PartInitException 
	{
		// Restores the state saved under ID before delegating to the one-argument init.
		this.restoreViewState(memento, ID);
		init(site);
	}

	public void saveState(IMemento memento)
	{
		this.saveViewState(memento);
	}
	
	public void createPartControl(Composite parent)
	{
		// The order matters: makeActions must run before fillActions, which stores the action
		// fields in g_actionlist. hookContextMenu comes after both because the menu is built from
		// that map.
		createStandardViewHeader(parent, 4);
		this.createFilterPart(this.new FilterModel(g_viewObject));
		fetchOptionLists();
		if(g_tooltip)
		{
			createStandardTableViewerTooltip(4, false, true);
			// Must follow creation of the tooltip table viewer, since it attaches tooltip support
			// to g_tableViewer.
			ColumnViewerToolTipSupport.enableFor(g_tableViewer);
			hookListenersTooltip();
		}
		else
		{
			createStandardTableViewer(4, false, true);
			hookListeners();
		}
		makeActions();
		fillActions();
		hookContextMenu();
		contributeToActionBars();
		setTableSelectionProvider();
	}
		
	@Override
	protected void fillActions() 
	{
		// The keys are the names under which fillContextMenu hands these actions to
		// OptionListController.
		g_actionlist.put("REFRESH", actionRefresh);
		g_actionlist.put("COPY", actionCopy);
		g_actionlist.put("DELETE", actionDelete);
		g_actionlist.put("PRINT", actionPrint);
		g_actionlist.put("EXPORT", actionExport);
		fillGlobalActions(null, actionCopy, actionDelete, actionRefresh);
	}
	
 	protected void hookListenersTooltip()
	 {
		hookMouseAndKeyListenersForTableViewer();
		
		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener()
		{	
			public void selectionChanged(SelectionChangedEvent event) 
			{
				IModel selectedObject = null;
				
				// Acts only when leftMousePressOK returns true.
				if(leftMousePressOK())
				{
					try
					{
						setTableViewerSelection();
						selectedObject = getSelectedObjectInView();
						boolean doNormalLeftMouseClick = true;
						Object actionObject = null;
					
						if(selectedObject != null)
						{
							// If the clicked column maps to an action, that action runs instead of
							// the file being opened.
							actionObject = doSelectColumnNameHandling(selectedObject);
						}
						if(actionObject != null)
						{
							doNormalLeftMouseClick = false;
							IAction action = (IAction)actionObject;
							action.run();
						}
						if(doNormalLeftMouseClick)
						{
							selectedObject.setOpenInNewTab(false);
							processLeftMouseClick(selectedObject);
						}
					
					}
					catch (Exception e)
					{
						showErrorForDetailSelection(selectedObject, ID, e);
					}
					// Cleared after every handled click so the next selection does not reuse the
					// previous column name.
					g_selectedColumnName = null;
					setFocus();
				}
			}
		});
	}
	
	protected void hookListeners()
	{
		hookMouseAndKeyListenersForTableViewer();

		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent event)
			{
				if(leftMousePressOK())
				{
					IModel selectedObject = null;
					
					try
					{
						setTableViewerSelection();
						selectedObject = getSelectedObjectInView();
					
						if(selectedObject != null)
						{
							// Unlike the tooltip variant, there is no column handling, so a row
							// click always opens the file in the current tab.
							selectedObject.setOpenInNewTab(false);
							processLeftMouseClick(selectedObject);
						}
					}
					catch (Exception e)
					{
						showErrorForDetailSelection(selectedObject, ID, e);
					}
				}
			}
		});
	}
	
	protected void processLeftMouseClick(final IModel selectedObject) 
			throws InstantiationException, IllegalAccessException
	{
		// showWhile runs the Runnable synchronously on the UI thread with a busy cursor. Runtime
		// exceptions therefore reach the caller's catch, while the two checked exceptions are only
		// logged inside.
		BusyIndicator.showWhile(Display.getCurrent(), new Runnable()
		{
			@Override
			public void run()
			{
				// The row is filled with keys from g_viewObject before the detail request, as in
				// every action here.
				selectedObject.fillKeys(g_viewObject);
				try
				{
					IModel detailObject = DetailDataController.getDetailObject(selectedObject, "VIEW");
					String fileContent = MdFileUtil.readIfsFile(detailObject, "MDPATH");

					// A null result from readIfsFile skips opening an editor without any message.
					if(fileContent != null)
					{
						StringEditorInput sei = new StringEditorInput(fileContent);
						// The editor input is read-only and uses the MDPATH value as both name and
						// tooltip. It carries the detail object's session id.
						sei.setEditable(false);
						sei.setName(detailObject.getFieldValue("MDPATH"));
						sei.setToolTipText(detailObject.getFieldValue("MDPATH"));
						sei.setSessionId(detailObject.getSessionId());

						FileSourceController.openEditor(sei, detailObject.getFieldValue("MDPATH"));
					}
				}
				catch (InstantiationException e)
				{
					MdLog.logError(LOG, e);
				}
				catch (IllegalAccessException e)
				{
					MdLog.logError(LOG, e);
				}
			}
		});
		setFocus();
	}

	private void hookContextMenu()
	{
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied before each display, so fillContextMenu rebuilds it from the current
		// selection every time.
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
		// Registering the menu with the site lets the workbench add contributions to it for this
		// viewer.
		getSite().registerContextMenu(menuMgr, g_tableViewer);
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
		// Syncs the selection before reading it so the offered options match the row under the
		// menu.
		setTableViewerSelection();
		OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, getSelectedObjectInView(), 
				null);
	}

	protected void fillLocalToolBar(IToolBarManager manager)
	{
		super.fillLocalToolBar(manager);
	}

	@Override
	protected void makeActions()
	{
		makeViewEditActions();
		makeFrameLoadAction();
		makeSortOrderActions();

		// Assigns the inherited refresh field; errors from refresh are shown through
		// showErrorForAction instead of propagating.
		this.actionRefresh = new Action()
		{
			@Override
			public void run()
			{
				try
				{
				refresh();
				}
				catch (Exception e)
				{
					showErrorForAction(ID, actionRefresh, e);
				}
			}
		};
		actionRefresh.setText("Refresh " + MdUtil.getViewName(ID));
		actionRefresh.setToolTipText("Refresh " + MdUtil.getViewName(ID));
		actionRefresh.setImageDescriptor(refreshDescriptor);
		
		actionCopy = new Action() 
		{
			public void run() 
			{
				try
				{
					IModel selectedObject = getSelectedObjectInView();
					
					if(selectedObject != null)
					{
						selectedObject.fillKeys(g_viewObject);
						IModel detailObject = DetailDataController.getDetailObject(selectedObject, "COPY");
						// Adds the field LIBTYP with value "ALL" to the COPY detail object before
						// the dialog displays it.
						Field field = new Field("LIBTYP", "ALL", false);
						detailObject.putField(field);
						ModelDialog dialog = new ModelDialog(g_parent.getShell(), detailObject, 
								"Copy viewed report output", false, false);
						dialog.open();
					}
					setFocus();
				}
				catch (Exception e)
				{
					showErrorForAction(ID, actionCopy, e);
				}
			}
		};

		actionDelete = new Action() 
		{
			public void run() 
			{
				try
				{
					// Delete works on every selected row, issuing one "DELETE" detail request per
					// row, and refreshes only once after the loop. An exception on any row ends
					// the loop, skips the refresh and is reported below.
					List<IModel> selectedObjects = getSelectedObjectsInView();
					
					if(selectedObjects != null && !selectedObjects.isEmpty())
					{
						for (IModel selectedObject : selectedObjects)
						{
							selectedObject.fillKeys(g_viewObject);
							DetailDataController.getDetailObject(selectedObject, "DELETE");					
						}
						refresh();
					}
				}
				catch (Exception e)
				{
					showErrorForAction(ID, actionDelete, e);
				}
			}
		};

		actionPrint = new Action()
		{
			@Override
			public void run()
			{
				try
				{
					IModel selectedObject = getSelectedObjectInView();
					
					if(selectedObject != null)
					{
						selectedObject.fillKeys(g_viewObject);
						// The returned detail object is not used; making the "PRINT" request is
						// the whole action, and no dialog follows.
						DetailDataController.getDetailObject(selectedObject, "PRINT");
					}
					setFocus();
				}
				catch (Exception e)
				{
					// Reports errors with g_currentViewId and the action id, whereas Copy and
					// Delete pass ID and the action itself.
					showErrorForAction(g_currentViewId, actionPrint.getId(), e);
				}
			}
		};
		
		actionExport = new Action()
		{
			@Override
			public void run()
			{
				try
				{
					IModel selectedObject = getSelectedObjectInView();
					if(selectedObject != null)
					{
						// Export wraps the selected row in an ExportViewedReportOutput through
						// setModel and fills keys on the wrapper, not on the row.
						IModel modObj = new ExportViewedReportOutput();
						modObj.setModel(selectedObject);
						modObj.fillKeys(g_viewObject);
						IModel detailObject = DetailDataController.getDetailObject(modObj, "EXPORT");
						// Maps MDGRP to FEGRP and MDUSER to FEUSR in the detail object's field
						// mapping before the dialog opens.
						detailObject.getFieldMapping().put("MDGRP", Arrays.asList("FEGRP"));
						detailObject.getFieldMapping().put("MDUSER", Arrays.asList("FEUSR"));
						ModelDialog dialog = new ModelDialog(g_parent.getShell(), detailObject, 
								"Export viewed report output", false, false);
						dialog.open();
					}
					setFocus();
				}
				catch (Exception e)
				{
					showErrorForAction(g_currentViewId, actionExport.getId(), e);
				}
			}
		};
	}
	
	protected void makeViewEditActions()
	{
		// The two View/Edit actions differ only in the new-tab flag they set before calling
		// processLeftMouseClick.
		actionViewEdit = new Action()
		{
			public void run()
			{
				IModel selectedObject = getSelectedObjectInView();
				try
				{
					selectedObject.setOpenInNewTab(false);
					processLeftMouseClick(selectedObject);
				}
				catch (Exception e)
				{
					showErrorForDetailSelection(selectedObject, g_currentViewId, e);
				}
			}
		};
		actionViewEdit.setId("VWEDT");
		actionViewEdit.setText("View/Edit");
		actionViewEdit.setToolTipText("View/Edit");
		actionViewEdit.setImageDescriptor(MdPlugin.getImageDescriptor("icons/viewedit.gif"));	
		actionViewEditNewTab = new Action()
		{
			public void run()
			{
				IModel selectedObject = getSelectedObjectInView();
				try
				{
					selectedObject.setOpenInNewTab(true);
					processLeftMouseClick(selectedObject);
				}
				catch (Exception e)
				{
					showErrorForDetailSelection(selectedObject, g_currentViewId, e);
				}
			}
		};
		actionViewEditNewTab.setId("VWEDTNT");
		actionViewEditNewTab.setText("View/Edit in new tab");
		actionViewEditNewTab.setToolTipText("View/Edit in new tab");
		actionViewEditNewTab.setImageDescriptor(MdPlugin.getImageDescriptor("icons/vieweditnt.gif"));	
	}

	public void setFocus()
	{
		// Most actions call this afterwards so keyboard focus returns to the table.
		g_tableViewer.getControl().setFocus();
	}
	

    /**
     * Model backing the filter part, built from g_viewObject's fields and session id plus extra
     * field mappings.
     */
    private class FilterModel extends Model
    {
    	private static final long serialVersionUID = 1L;

		public FilterModel(IModel sourceModel)
		{
			super();
			this.fieldMapping = new HashMap<String, List<String>>();
			// The puts below add entries to the map returned by createFieldMapping.
			this.fieldMapping = createFieldMapping(sourceModel);
			// Maps MDOBJN to FOBJN and MDUSER to FUSER.
			this.fieldMapping.put("MDOBJN", Arrays.asList("FOBJN"));
			this.fieldMapping.put("MDUSER", Arrays.asList("FUSER"));
			this.setFields(sourceModel.getFields());
			this.setSessionId(sourceModel.getSessionId());	
		}

		/**
		 * Both overrides are empty, so this model does nothing before or after CA.
		 */
		@Override
		public void prepareForCA(String fieldName)
		{
		}

		@Override
		public void switchBackAfterCA(String fieldName)
		{
		}
    }
}
