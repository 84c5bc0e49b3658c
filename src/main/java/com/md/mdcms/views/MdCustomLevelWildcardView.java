/*
 * Shows custom level wildcard records in a filterable table and offers refresh, add, copy and
 * delete actions on them. The constructor sets g_viewObject to a CustomLevelWildcard.
 * createPartControl wraps that object in a FilterModel for the filter area and uses it to fill the
 * table. Add and copy each run a controller pre-step, open an AddModelDialog and refresh when the
 * returned model reports ok. Delete runs a pre-step, asks for confirmation, deletes, closes the
 * matching editor and refreshes. The view state is restored from the memento on init and written
 * back in saveState.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.CopyController;
import com.md.mdcms.controller.DeleteController;
import com.md.mdcms.controller.EditorController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.model.CustomLevelWildcard;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;

import java.util.Arrays;
import java.util.HashMap;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdCustomLevelWildcardView extends MdFilterListView 
{
	public static final String ID = "com.md.mdcms.views.MdCustomLevelWildcardView"; //$NON-NLS-1$
	
	private Action actionAdd;
	private Action actionCopy;
	private Action actionDelete;
	
	public MdCustomLevelWildcardView() 
	{
		super(ID);
		g_viewObject = new CustomLevelWildcard();
	}
	
	@Override
	public void init(IViewSite site) throws PartInitException 
	{
		super.init(site);
	}
	
	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException 
	{
		// Restores the saved state under this view's ID first, then runs the plain site
		// initialisation.
		restoreViewState(memento, ID);
		init(site);
	}
	
	@Override
	public void saveState(IMemento memento) 
	{
		saveViewState(memento);
	}

	@Override
	public void createPartControl(Composite parent) 
	{
		createStandardViewHeader(parent, 4);
		createFilterPart(new FilterModel(g_viewObject));
		createStandardTableViewer(4,true);
		hookListeners();
		hookContextMenu();
		// makeActions must run before fillActions and contributeToActionBars, because both read
		// the action fields, which are null until created here.
		makeActions();
		fillActions();
		contributeToActionBars();
		setTableSelectionProvider();
	}
	
	@Override
	protected void fillActions()
	{
		// fillContextMenu hands this map to OptionListController, which builds the popup menu from
		// the registered actions.
		g_actionlist.put("REFRESH", actionRefresh);
		g_actionlist.put("ADD", actionAdd);
		g_actionlist.put("COPY", actionCopy);
		g_actionlist.put("DELETE", actionDelete);
		fillGlobalActions(actionAdd, actionCopy, actionDelete, actionRefresh);			
	}
	
	protected void hookListeners()
	{
		hookMouseAndKeyListenersForTableViewer();

		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() 
		{
			public void selectionChanged(SelectionChangedEvent theEvent) 
			{
				IModel selectedObject = null;
				// A selection change is handled only when leftMousePressOK accepts it. The
				// selected row is then opened in the current tab, not a new one.
				if (leftMousePressOK())
				{
					if (leftMousePressOK()) 
					{
						try
						{
							setTableViewerSelection();
							selectedObject = getSelectedObjectInView();
							if (selectedObject != null)
							{
								selectedObject.setOpenInNewTab(false);
								processNormalLeftMouseClick(selectedObject);
								setFocus();
							}
						}
						catch (Exception e)
						{
							// selectedObject is still null here if the failure came before or
							// during getSelectedObjectInView.
							showErrorForDetailSelection(selectedObject, ID, e);
						}
					}
				}
			}
		});
	}
	
	private void hookContextMenu() 
	{
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied before each showing, so menuAboutToShow rebuilds it for the row
		// selected at that moment.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() 
		{
			public void menuAboutToShow(IMenuManager manager)
			{
					MdCustomLevelWildcardView.this.fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
		g_tableViewer.getControl().setMenu(menu);
		// Registering the menu with the site lets workbench extensions contribute items to it.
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
		// Syncs the table selection first, so the options offered match the row under the pointer.
		setTableViewerSelection();
		OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, getSelectedObjectInView(), null);
	}
		
	@Override
	protected void makeActions() 
	{
		super.makeActions();
		makeViewEditActions();
		makeSortOrderActions();
		// This view offers no favourites action.
		actionFavourites = null;

		actionRefresh = new Action() 
		{
			@Override
			public void run() 
			{
				try
				{
					refreshViewWithNewFilter();
				}
				catch (Exception e)
				{
					showErrorForAction(ID, actionRefresh.getId(), e);
				}
			}
		};
		actionRefresh.setText("Refresh "+MdUtil.getViewName(ID));
		actionRefresh.setToolTipText("Refresh "+MdUtil.getViewName(ID));
		actionRefresh.setImageDescriptor(refreshDescriptor);
			
		actionAdd = new Action() 
		{
			@Override
			public void run() 
			{
				try
				{
					IModel model = AddController.preAdd(g_viewObject, g_viewObject.getClass());
					// When the pre-add step reports a problem through isOk, no dialog is opened.
					if (model.isOk() == false) return;
					
					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), model, "Add");
					if (amd.open() == IDialogConstants.OK_ID)
					{
						model = amd.getModel();
						// The table is reloaded only when the dialog's resulting model reports ok;
						// a cancelled dialog changes nothing.
						if (model.isOk()) refresh(); 
					}
				}
				catch (Exception e)
				{
					showErrorForAction(ID, actionAdd.getId(), e);
				}
			}
		};
		
		actionCopy = new Action() 
		{
			@Override
			public void run() 
			{
				try
				{
					IModel selectedObject = getSelectedObjectInView();
					// With no row selected, copy does nothing.
					if (selectedObject == null) return;
					
					IModel model = CopyController.preCopy(selectedObject);
					if (model.isOk() == false) return;
					
					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), model, "Copy");
					if (amd.open() == IDialogConstants.OK_ID)
					{
						model = amd.getModel();
						if (model.isOk()) refresh(); 
					}
				}
				catch (Exception e)
				{
					showErrorForAction(ID, actionCopy.getId(), e);
				}
			}
		};
		
		actionDelete = new Action() 
		{
			@Override
			public void run() 
			{
				try
				{
					IModel selectedObject = getSelectedObjectInView();
					if (selectedObject == null) return;
					
					DeleteController.preDelete(selectedObject);
					// preDelete reports its outcome through the selected object's ok flag, not
					// through a return value.
					if (selectedObject.isOk() == false) return;
										
					if (MessageDialog.openConfirm(g_tableViewer.getControl().getShell(), "Delete confirmation", "Are you sure you want to remove custom level wildcard "+selectedObject.toString()+"?"))
					{
						DeleteController.postDeleteNew(selectedObject);
						if (selectedObject.isOk())
						{
							// Any editor still showing the deleted record is closed before the
							// table is reloaded.
							EditorController.editorRefresh(selectedObject, "CLOSE");
							refresh();
						}
					}
				}
				catch (Exception e)
				{
					showErrorForAction(ID, actionDelete.getId(), e);
				}
			}
		};
		
	}
	
	/**
	 * Passing the focus request to the viewer's control.
	 */
	@Override
	public void setFocus() 
	{
		g_tableViewer.getControl().setFocus();
	}
	
	@Override
	public void dispose() 
	{
		String[] ids = { "com.md.mdcms.editor.PropertiesEditor" };
		// Closes this session's properties editors that belong to this view.
		dispose(ID, g_triggerObject.getSessionId(), ids);
		
		// Also hides the distribution queue attribute detail view that shares this view's
		// secondary ID, if one is open.
		IViewReference viewRef = getSite().getPage().findViewReference("com.md.mdcms.views.MdDistributionQueueAttributeDetailView", g_triggerObject.getSecondaryId());
		if (viewRef != null) getSite().getPage().hideView(viewRef);

		super.dispose();
	}
	
	
	/*--------------------
	 * Model
	 *--------------------
	 */
	private class FilterModel extends Model 
	{
		private static final long serialVersionUID = 1L;
		
		public FilterModel(IModel sourceModel)
		{
			// Maps each field of the view object to the filter field it feeds, for example MDLVL
			// to FLVL.
			fieldMapping = new HashMap<>();
			fieldMapping.put("MDAGP",  Arrays.asList("FAGP"));
			fieldMapping.put("MDLVL",  Arrays.asList("FLVL"));
			fieldMapping.put("MDWILD", Arrays.asList("FWILD"));
			setFields(sourceModel.getFields());
			setSessionId(sourceModel.getSessionId());
		}
	}
}
